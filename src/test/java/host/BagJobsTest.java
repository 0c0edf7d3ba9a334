package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item2;
import game.android.battle.ItemStack;
import game.android.battle.UsableItem;
import standin.server.World;

/**
 * The bag jobs (issue 19) as a player runs them: each test enters the world with a new character,
 * whose bag the data file fills (world.txt, "# bag:"), and works the bag through the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class BagJobsTest {
	private final Start host = new Start();
	private StandIns standIns;
	private World.Account account;

	@Before
	public void enterWorld() throws Exception {
		standIns = new StandIns();
		account = standIns.enterWorld(host);
	}

	@After
	public void leave() {
		standIns.stop();
	}

	/** The bag comes with the world: each slot as the server keeps it, each item of its kind. */
	@Test
	@Config(instrumentedPackages = "host.job.bag.enter")
	public void theBagComesWithTheWorld() throws Exception {
		ItemStack[] slots = GameState.instance.player.slots;
		Equipment sword = (Equipment) slots[20].item;
		assertEquals("Iron Sword", sword.name);
		assertEquals(2, sword.itemType);
		assertEquals(12, sword.physAtk);
		assertEquals(10, sword.durability);
		assertTrue(slots[21].item instanceof Equipment);
		UsableItem potion = (UsableItem) slots[22].item;
		assertEquals(5, slots[22].count);
		assertEquals(20, potion.maxStack);
		assertEquals(50, potion.effect.value);
		assertEquals(2, ((Item2) slots[23].item).category);
		assertEquals(10, slots[24].count);
		assertEquals("A plain stone", slots[24].item.description);
		assertNull(slots[25]);
		assertEquals(5, account.playing.bag.stream().filter(s -> s != null).count());
	}
}

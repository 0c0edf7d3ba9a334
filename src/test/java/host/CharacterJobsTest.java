package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import java.lang.reflect.Field;
import java.util.Arrays;

import game.android.battle.GameState;
import game.main.GameView;
import app.android.barrier.TabPanel;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.chatinput.Widget;
import mmo3.android.trade.ItemPanel;
import mmo3.android.trade.ShortcutPanel;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.World;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class CharacterJobsTest {
	private final Start host = new Start();
	private StandIns standIns;
	private World.Account account;

	@Before
	public void enterWorld() throws Exception {
		standIns = new StandIns("stubs/server/character-world.txt");
		account = standIns.enterWorld(host);
	}

	@After
	public void leave() {
		standIns.stop();
	}

	@Test
	@Config(instrumentedPackages = "host.job.character.points")
	public void freePointsGoToAnAttribute() throws Exception {
		tap(30, 30); // the portrait: the character menu
		tap(389, 32); // tab 2, the attributes
		tap(650, 240); // + constitution
		host.turn(500);
		tap(650, 255); // + strength
		tap(528, 360); // distribute
		tap(400, 360); // sure
		World.Hero hero = account.playing;
		PlayerCharacter player = GameState.instance.player;
		for (int i = 0; i < 30 && player.pendingBonus != 3; i++) {
			host.turn(100);
		}
		host.play("shot character-points");
		assertEquals("[11, 11, 10, 10, 10, 10]", Arrays.toString(hero.base));
		assertEquals(3, hero.freePoints);
		assertEquals(11, player.baseConstitution);
		assertEquals(11, player.baseStrength);
		assertEquals(3, player.pendingBonus);
	}

	@Test
	@Config(instrumentedPackages = "host.job.character.sign")
	public void signIsKept() throws Exception {
		tap(30, 30);
		tap(325, 32); // tab 1, the data
		tap(590, 269); // edit the sign
		tap(398, 231); // its input field
		host.play("text Brave one");
		host.turn(500);
		tap(400, 330); // ok
		PlayerCharacter player = GameState.instance.player;
		for (int i = 0; i < 30 && !"Brave one".equals(player.label2); i++) {
			host.turn(100);
		}
		host.play("shot character-sign");
		assertEquals("Brave one", account.playing.sign);
		assertEquals("Brave one", player.label2);
	}

	/**
	 * The reset item (client slot 20 in character-world.txt), used from the bag: the points given
	 * before go back to the free points, in the server and the client, and the item is used up.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.character.reset")
	public void theResetItemGivesThePointsBack() throws Exception {
		freePointsGoToAnAttribute();
		tap(261, 32); // tab 0, the bag
		ItemPanel bag = (ItemPanel) field(TouchDispatcher.topLayer(), TabPanel.class, "layout");
		ItemGrid grid = (ItemGrid) field(bag, ItemPanel.class, "itemGrid");
		tap(grid.getSlot(0));
		tap(grid.getSlot(0));
		PopupDialog menu = (PopupDialog) TouchDispatcher.topLayer();
		tap((Widget) ((java.util.List<?>) field(menu.list, ContainerWidget.class, "children")).get(0)); // use
		PlayerCharacter player = GameState.instance.player;
		for (int i = 0; i < 30 && player.pendingBonus != 5; i++) {
			host.turn(100);
		}
		host.turn(1000);
		host.play("shot character-reset");
		assertEquals("[10, 10, 10, 10, 10, 10]", Arrays.toString(account.playing.base));
		assertEquals(5, account.playing.freePoints);
		assertEquals(10, player.baseConstitution);
		assertEquals(5, player.pendingBonus);
		assertNull(account.playing.bag.get(0));
		assertNull(player.slots[20]);
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Taps the middle of a widget, where the screen shows it. */
	private void tap(Widget w) throws Exception {
		int[] at = w.getAbsolutePosition();
		host.play("tap " + (at[0] + w.width / 2) + " " + (at[1] + w.height / 2));
		host.turn(300);
	}

	/**
	 * Shortcut slot 1 takes the potion (a drug of the bag); leaving the tab keeps it in the
	 * player's table, and the tab shows it again when it opens anew.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.character.shortcut")
	public void aShortcutKeepsTheDrug() throws Exception {
		tap(30, 30);
		tap(517, 32); // tab 4, the shortcuts
		tap(525, 198); // slot 1
		tap(298, 107); // the drugs of the choice
		tap(300, 171); // the first: the potion
		tap(261, 32); // tab 0: the shortcuts are kept
		int[][] table = GameState.instance.player.teamTable;
		assertEquals(2, table[0][1]);
		assertEquals(2001, table[1][1]);
		ContainerWidget top = tap(517, 32);
		host.play("shot character-shortcut");
		ShortcutPanel panel = (ShortcutPanel) field(top, TabPanel.class, "layout");
		assertEquals(2001, ((ItemSlot[]) field(panel, ShortcutPanel.class, "slotViews"))[1].getTile().id);
	}

	private ContainerWidget tap(int x, int y) throws Exception {
		host.play("tap " + x + " " + y);
		host.turn(1500);
		ContainerWidget top = TouchDispatcher.topLayer();
		assertNotNull(top);
		return top;
	}
}

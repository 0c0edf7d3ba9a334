package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.android.barrier.ShopPanel;
import game.android.battle.GameState;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.World;

/**
 * The mall and shop jobs as a player runs them from the world's HUD: each test enters the world with
 * a new character, taps its way in and checks the result in the client and on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShopJobsTest {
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

	/**
	 * HUD 7 (the mall button, x 180-240 of the bottom bar) asks for the silver mall; the server's
	 * goods open it; Buy (the detail's button) and OK buy one Potion for 10 silver.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.shop.mallbuy")
	public void mallBuysAnItem() throws Exception {
		World.Hero hero = account.playing;
		assertTrue("the mall, not " + openMall(), TouchDispatcher.topLayer() instanceof ShopPanel);
		host.play("shot mall");
		assertEquals(15001, tap(577, 330).layer);
		tap(400, 315);
		waitFor(() -> hero.silver != 200);
		host.play("shot mall-bought");
		assertEquals(190, hero.silver);
		assertEquals(1, standIns.server.world().items.count(hero, 2101));
		PlayerCharacter player = GameState.instance.player;
		assertEquals(190, player.getCounterB());
		assertEquals(1, player.sumCount(2101));
	}

	/** Too little silver: the client's own check shows its dialog, and nothing is sent or bought. */
	@Test
	@Config(instrumentedPackages = "host.job.shop.mallpoor")
	public void mallRefusesWithoutTheMoney() throws Exception {
		World.Hero hero = account.playing;
		hero.silver = 5;
		openMall();
		assertEquals(5, GameState.instance.player.getCounterB());
		tap(577, 330);
		ContainerWidget top = tap(400, 315);
		host.play("shot mall-poor");
		assertTrue("the shortage dialog, not " + top, top instanceof PopupDialog);
		host.turn(1000);
		assertEquals(5, hero.silver);
		assertEquals(0, standIns.server.world().items.count(hero, 2101));
		assertEquals(0, GameState.instance.player.sumCount(2101));
	}

	private ContainerWidget openMall() throws Exception {
		tap(210, 450);
		waitFor(() -> TouchDispatcher.topLayer() instanceof ShopPanel);
		host.turn(1500);
		return TouchDispatcher.topLayer();
	}

	private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
			host.turn(100);
		}
	}

	/** Taps at x, y and lets the job come in; returns the layer on top. */
	private ContainerWidget tap(int x, int y) throws Exception {
		host.play("tap " + x + " " + y);
		host.turn(1500);
		ContainerWidget top = TouchDispatcher.topLayer();
		assertNotNull(top);
		return top;
	}
}

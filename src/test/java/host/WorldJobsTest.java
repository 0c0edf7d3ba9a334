package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.android.barrier.CharacterMenu;
import app.android.barrier.SettingMenu;
import app.android.barrier.TabPanel;
import game.main.GameView;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.ItemPanel;
import mmo3.android.ui.list.ContainerWidget;
import standin.server.World;

/**
 * The in-world jobs opened from the HUD as a player does: each test enters the world with a new
 * character (as StartFlowTest does), taps the HUD button of the job's token (buttons are 60 px
 * squares on the 800x480 screen) and checks where it arrives. The program keeps one game per
 * class loader, so each test names a package of its own to instrument: that gives it a sandbox of
 * its own, with the program's classes fresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class WorldJobsTest {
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

	@Test
	@Config(instrumentedPackages = "host.job.character")
	public void portraitOpensCharacterMenuOnTheBag() throws Exception {
		ContainerWidget top = tap(30, 30);
		assertTrue("the character menu, not " + top, top instanceof CharacterMenu);
		assertEquals(12008, top.layer);
		assertEquals(11, GameView.currentState);
		// It opens on the bag.
		Field layout = TabPanel.class.getDeclaredField("layout");
		layout.setAccessible(true);
		assertTrue("the bag", layout.get(top) instanceof ItemPanel);
	}

	@Test
	@Config(instrumentedPackages = "host.job.chat")
	public void chatInputSendsTheLine() throws Exception {
		tap(590, 390);
		host.play("text hello all");
		for (int i = 0; i < 50 && account.chat.isEmpty(); i++) {
			host.turn(100);
		}
		assertEquals("[hello all]", account.chat.toString());
	}

	@Test
	@Config(instrumentedPackages = "host.job.settings")
	public void systemMenuOpensSettings() throws Exception {
		// The system tooltip (15002) comes in left of its button; its list starts at x 615, y 4,
		// and its row 3 (Settings) is under y 158. The list's scroll arrows cover x 624-660.
		assertEquals(15002, tap(710, 30).layer);
		ContainerWidget top = tap(619, 158);
		assertTrue("the settings, not " + top, top instanceof SettingMenu);
		assertEquals(12014, top.layer);
		assertEquals(11, GameView.currentState);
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

package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;

import app.android.barrier.TitleScreen;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.archive.SoundManager;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.LabelPanel;

/** The title's brightness and music toggles and its UC user-centre button, before any sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class TitleSettingsJobsTest {
	private final Start host = new Start();
	private StandIns standIns;

	@After
	public void leave() {
		standIns.stop();
	}

	@Test
	@Config(instrumentedPackages = "host.job.settings.title")
	public void titleTogglesDimTheScreenAndTheMusic() throws Exception {
		standIns = new StandIns();
		host.launch();
		assertTrue("title", StandIns.reach(host, 1, 20000));
		host.turn(2000);
		boolean dimmed = MainActivity.instance.brightnessDimmed, music = SoundManager.isEnabled();
		// The brightness button, then the music button, at the title's top left.
		host.play("tap 24 18");
		host.turn(1000);
		host.play("tap 120 18");
		host.turn(1000);
		host.play("shot title_toggles");
		assertEquals(!dimmed, MainActivity.instance.brightnessDimmed);
		assertEquals(!music, SoundManager.isEnabled());
		// The UC user-centre button, at the top right where its icon and word show: before any
		// sign-in it signs in through the UC stand-in and opens the user centre; the game stays
		// at the title, and the game server has no login.
		ContainerWidget title = TouchDispatcher.find(12002);
		Widget uc = null;
		for (int i = 0; i < title.getChildCount(); i++) {
			if (title.getChildAt(i) instanceof LabelPanel) {
				uc = title.getChildAt(i);
			}
		}
		assertTrue("on the screen", uc.width > 0 && uc.x + uc.width <= 800);
		Field loginState = TitleScreen.class.getDeclaredField("loginState");
		loginState.setAccessible(true);
		assertEquals(-10, loginState.getInt(null));
		StandIns.tapAt(host, uc);
		assertTrue("signed in", StandIns.until(host, 10000, () -> loginState.getInt(null) == 0));
		assertEquals(1, GameView.currentState);
		assertEquals(0, standIns.server.world().accounts().stream().mapToInt(a -> a.logins).sum());
	}
}

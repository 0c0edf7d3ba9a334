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

import game.main.MainActivity;
import mmo3.android.archive.SoundManager;

/** The title's brightness and music toggles, before any sign-in. */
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
		host.play("tap 72 18");
		host.turn(1000);
		host.play("shot title_toggles");
		assertEquals(!dimmed, MainActivity.instance.brightnessDimmed);
		assertEquals(!music, SoundManager.isEnabled());
	}
}

package host;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.android.barrier.SettingMenu;
import mmo3.android.screen.TouchDispatcher;
import standin.server.World;

/** Settings and the other jobs of the activities area, from the HUD as a player runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ActivityJobsTest {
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
	@Config(instrumentedPackages = "host.job.activity.settings")
	public void aHiddenScrollArrowLeavesTheRowUnderItToTheTap() throws Exception {
		// The system tooltip's row 3 (Settings), tapped where its hidden scroll arrow lies (x 624-660).
		host.play("tap 710 30");
		host.turn(1500);
		host.play("tap 640 158");
		host.turn(1500);
		assertTrue("the settings, not " + TouchDispatcher.topLayer(), TouchDispatcher.topLayer() instanceof SettingMenu);
	}
}

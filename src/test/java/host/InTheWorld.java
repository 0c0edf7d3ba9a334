package host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import standin.server.World;

/**
 * What the host tests of the jobs in the world share: the host and its runner's settings, the
 * stand-ins, and before each test a new character "Hero" in the world (the account that plays it).
 * Each test method still gives its own instrumentedPackages, for a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class InTheWorld {
	final Start host = new Start();
	StandIns standIns;
	World.Account account;

	/**
	 * The stand-in server's data file whose world each test enters before it starts: the default one,
	 * unless a test class says another; none where each test enters a world of its own.
	 */
	String data() {
		return World.DATA;
	}

	@Before
	public void enterWorld() throws Exception {
		if (data() != null) {
			enter(data());
		}
	}

	/** Starts the stand-ins with this data file (and these lines after it) and enters their world with a new character. */
	World.Account enter(String data, String... more) throws Exception {
		standIns = new StandIns(data, more);
		return account = standIns.enterWorld(host);
	}

	@After
	public void leave() {
		if (standIns != null) {
			standIns.stop();
		}
	}

}

package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import game.main.GameView;
import mmo3.android.screen.TouchDispatcher;
import standin.server.GameServer;
import standin.server.World;

/**
 * The start flow from the launcher activity against the stand-in game server in this JVM: title,
 * UC sign-in, an empty character list, a character created with a typed name, the world with the
 * HUD, and logout back to the title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartFlowTest {
	private final Start host = new Start();

	@Test
	public void walksFromTitleToWorldAndBack() throws Exception {
		StandIns standIns = new StandIns();
		GameServer server = standIns.server;
		try {
			host.launch();
			assertTrue("title", StandIns.reach(host, 1, 20000));
			// The title takes taps once it has come in.
			host.turn(2000);
			host.play("tap 400 300");
			// No characters yet: creation opens.
			assertTrue("create, not " + GameView.currentState, StandIns.reach(host, 16, 15000));
			World.Account account = server.world().accounts().get(0);
			assertEquals(0, account.characters.size());
			// The panel comes in; its name field opens the input bar.
			host.turn(2000);
			host.play("tap 230 330");
			host.turn(500);
			host.play("text Hero");
			host.turn(500);
			host.play("tap 260 375");
			assertTrue("list, not " + GameView.currentState, StandIns.reach(host, 6, 5000));
			assertEquals(1, account.characters.size());
			assertEquals("Hero", account.characters.get(0).name);
			// The new list comes in; its login button enters the world.
			host.turn(2000);
			host.play("tap 655 388");
			assertTrue("world, not " + GameView.currentState, StandIns.reach(host, 11, 15000));
			assertNotNull(account.playing);
			assertEquals("Hero", account.playing.name);
			// The HUD (layer 20000) comes in; its logout button.
			host.turn(2000);
			assertNotNull("the HUD", TouchDispatcher.find(20000));
			host.play("tap 650 90");
			assertTrue("back at the title, not " + GameView.currentState, StandIns.reach(host, 1, 15000));
			for (int i = 0; i < 50 && account.playing != null; i++) {
				host.turn(100);
			}
			assertNull(account.playing);
			assertEquals(1, server.world().accounts().size());
		} finally {
			standIns.stop();
		}
	}
}

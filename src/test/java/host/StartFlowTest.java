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
import lantenor.services.ServicesStandIn;
import mmo3.android.net.NetRequest;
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
		GameServer server = GameServer.start();
		ServicesStandIn services = new ServicesStandIn(0);
		System.setProperty("game.server", server.address());
		// Read once, when the class loads: another test of this JVM may have loaded it already.
		String override = NetRequest.serverOverride;
		NetRequest.serverOverride = server.address();
		System.setProperty("lantenor.pay.url", services.baseUrl() + "gs/");
		System.setProperty("lantenor.cdkey.url", services.baseUrl() + "gamelog/usecdkey.do");
		System.setProperty("lantenor.log.url", services.baseUrl() + "gamelog/gamelog.do");
		try {
			host.launch();
			assertTrue("title", reach(1, 20000));
			// The title takes taps once it has come in.
			host.turn(2000);
			host.play("tap 400 300");
			// No characters yet: creation opens.
			assertTrue("create, not " + GameView.currentState, reach(16, 15000));
			World.Account account = server.world().accounts().get(0);
			assertEquals(0, account.characters.size());
			// The panel comes in; its name field opens the input bar.
			host.turn(2000);
			host.play("tap 230 330");
			host.turn(500);
			host.play("text Hero");
			host.turn(500);
			host.play("tap 285 352");
			assertTrue("list, not " + GameView.currentState, reach(6, 5000));
			assertEquals(1, account.characters.size());
			assertEquals("Hero", account.characters.get(0).name);
			// The new list comes in; its login button enters the world.
			host.turn(2000);
			host.play("tap 640 360");
			assertTrue("world, not " + GameView.currentState, reach(11, 15000));
			assertNotNull(account.playing);
			assertEquals("Hero", account.playing.name);
			// The HUD (layer 20000) comes in; its logout button.
			host.turn(2000);
			assertNotNull("the HUD", TouchDispatcher.find(20000));
			host.play("tap 650 90");
			assertTrue("back at the title, not " + GameView.currentState, reach(1, 15000));
			for (int i = 0; i < 50 && account.playing != null; i++) {
				host.turn(100);
			}
			assertNull(account.playing);
			assertEquals(1, server.world().accounts().size());
		} finally {
			// The game thread stays, idle; the stand-ins stop.
			GameView.paused = true;
			server.stop();
			services.stop();
			NetRequest.serverOverride = override;
			System.clearProperty("game.server");
			System.clearProperty("lantenor.pay.url");
			System.clearProperty("lantenor.cdkey.url");
			System.clearProperty("lantenor.log.url");
		}
	}

	/** Lets time go by until the game view is in this state, at most ms. */
	private boolean reach(int state, long ms) throws InterruptedException {
		for (long waited = 0; waited < ms && GameView.currentState != state; waited += 100) {
			host.turn(100);
		}
		return GameView.currentState == state;
	}
}

package host;

import game.main.GameView;
import lantenor.services.ServicesStandIn;
import mmo3.android.net.NetRequest;
import standin.server.GameServer;

/**
 * The stand-in game server and pay/log services on free loopback ports, with the settings that point
 * the client at them, for the tests that run the program in its host.
 */
final class StandIns {
	final GameServer server;
	private final ServicesStandIn services;
	/** Read once, when the class loads: another test of this JVM may have loaded it already. */
	private final String override = NetRequest.serverOverride;

	StandIns() throws Exception {
		server = GameServer.start();
		services = new ServicesStandIn(0);
		System.setProperty("game.server", server.address());
		NetRequest.serverOverride = server.address();
		System.setProperty("lantenor.pay.url", services.baseUrl() + "gs/");
		System.setProperty("lantenor.cdkey.url", services.baseUrl() + "gamelog/usecdkey.do");
		System.setProperty("lantenor.log.url", services.baseUrl() + "gamelog/gamelog.do");
	}

	/** The game thread stays, idle; the stand-ins stop and the settings go. */
	void stop() {
		GameView.paused = true;
		server.stop();
		services.stop();
		NetRequest.serverOverride = override;
		System.clearProperty("game.server");
		System.clearProperty("lantenor.pay.url");
		System.clearProperty("lantenor.cdkey.url");
		System.clearProperty("lantenor.log.url");
	}

	/** Lets time go by in the host until the game view is in this state, at most ms. */
	static boolean reach(Start host, int state, long ms) throws InterruptedException {
		for (long waited = 0; waited < ms && GameView.currentState != state; waited += 100) {
			host.turn(100);
		}
		return GameView.currentState == state;
	}
}

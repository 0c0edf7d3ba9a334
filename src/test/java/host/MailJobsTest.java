package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import game.android.battle.ChatMessage;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.ChatChannelPanel;
import standin.server.World;

/**
 * Chat and mail as a player runs them: each test enters the world with a new character (StandIns),
 * taps its way to the job and checks the result in the client and in the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {Start.HostSurfaceView.class, Start.HostClock.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class MailJobsTest {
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
	@Config(instrumentedPackages = "host.job.mail.chatSend")
	public void chatLineGoesToTheChannelAndShows() throws Exception {
		host.play("tap 590 390");
		host.turn(1000);
		host.play("shot chat-input");
		host.play("text hello all");
		for (int i = 0; i < 50 && ChatChannelPanel.messageLists[6].isEmpty(); i++) {
			host.turn(100);
		}
		host.play("shot chat-sent");
		assertEquals("[hello all]", account.chat.toString());
		ChatMessage line = (ChatMessage) ChatChannelPanel.messageLists[6].get(0);
		assertEquals("hello all", line.content);
		assertEquals("Hero", line.senderName);
	}

	@Test
	@Config(instrumentedPackages = "host.job.mail.probe")
	public void probe() throws Exception {
		host.play("tap 510 450");
		host.turn(2000);
		host.play("tap 400 240");
		host.turn(1500);
		host.play("shot mail-read");
		host.play("tap 700 278");
		host.turn(1500);
		host.play("shot mail-take");
		Dump.dump(TouchDispatcher.topLayer(), "");
	}
}

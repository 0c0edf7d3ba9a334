package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import game.android.battle.ChatMessage;
import game.android.battle.GameState;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.ChatChannelPanel;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.TextLabel;
import standin.server.Characters;
import standin.server.Items;
import standin.server.Wire;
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
	public void chatLineGoesToTheChannelChosenAndShows() throws Exception {
		World.Account bob = Characters.enter(standIns.server.world(), "bob", "Bob", 2);
		// The chat input button, then the bar's channel button (left) and Local in its list.
		host.play("tap 590 390");
		host.turn(1000);
		host.play("tap 39 448");
		host.turn(1000);
		host.play("tap 30 129");
		host.turn(1000);
		assertEquals("Local", 1, ChatChannelPanel.channelTypes[ChatChannelPanel.selectedChannel]);
		host.play("text hello all");
		for (int i = 0; i < 50 && ChatChannelPanel.messageLists[1].isEmpty(); i++) {
			host.turn(100);
		}
		host.play("shot chat-sent");
		assertEquals("[hello all]", account.chat.toString());
		ChatMessage line = (ChatMessage) ChatChannelPanel.messageLists[1].get(0);
		assertEquals("hello all", line.content);
		assertEquals("Hero", line.senderName);
		assertEquals("Bob on the same map hears it", 1, bob.outbox.size());
		// An empty line is not sent.
		host.play("tap 590 390");
		host.turn(1000);
		host.play("text ");
		host.turn(1500);
		assertEquals(1, account.chat.size());
	}

	@Test
	@Config(instrumentedPackages = "host.job.mail.box")
	public void mailboxReadsAndTakesTheWelcomeMail() throws Exception {
		World.Hero hero = account.playing;
		int potions = standIns.server.world().items.count(hero, 2001);
		// The mail button of the feature row lists the received mail; the first row is the welcome.
		host.play("tap 510 450");
		host.turn(2000);
		host.play("tap 400 240");
		for (int i = 0; i < 30 && hero.mail.get(0).state != 5; i++) {
			host.turn(100);
		}
		assertEquals("read, its gift still in it", 5, hero.mail.get(0).state);
		host.turn(1000);
		// Receive, then the dialog's Receive.
		host.play("tap 700 278");
		host.turn(1500);
		host.play("tap 400 322");
		for (int i = 0; i < 30 && hero.mail.get(0).state != 4; i++) {
			host.turn(100);
		}
		host.turn(1000);
		host.play("shot mail-taken");
		assertEquals(4, hero.mail.get(0).state);
		assertEquals("the mail's 100 copper", 300 + 100, hero.money);
		assertEquals(potions + 3, standIns.server.world().items.count(hero, 2001));
		assertEquals("the client's bag", potions + 3, GameState.instance.player.sumCount(2001));
	}

	@Test
	@Config(instrumentedPackages = "host.job.mail.fullChat")
	public void fullChatShowsTheLinkAndWhispersToTheSender() throws Exception {
		World world = standIns.server.world();
		World.Account bob = Characters.enter(world, "bob", "Bob", 2);
		// Bob links the first thing of his bag (client slot 0x14) in the global channel.
		Characters.run(world, bob, 25, new Wire.Out().i8(6).i32(0).utf("").i32(-1).utf("").i8(0).i8(0)
				.utf("look \\b14 here").i16(0));
		host.turn(2000);
		// The full chat, its General tab, the link in Bob's line.
		host.play("tap 30 390");
		host.turn(2000);
		host.play("tap 213 32");
		host.turn(1500);
		host.play("shot chat-full");
		host.play("tap 260 268");
		host.turn(2000);
		host.play("shot chat-link");
		assertTrue("the linked item, not " + texts(TouchDispatcher.topLayer()),
				texts(TouchDispatcher.topLayer()).contains("Iron Sword"));
		// OK; Bob's head opens his menu: Whisper, and the line.
		host.play("tap 400 265");
		host.turn(1000);
		host.play("tap 683 296");
		host.turn(1500);
		host.play("tap 500 239");
		host.turn(1000);
		host.play("text psst");
		for (int i = 0; i < 50 && ChatChannelPanel.messageLists[5].isEmpty(); i++) {
			host.turn(100);
		}
		ChatMessage whisper = (ChatMessage) ChatChannelPanel.messageLists[5].get(0);
		assertEquals("psst", whisper.content);
		assertEquals("Bob", whisper.targetName);
		DataInputStream in = bob.outbox.getLast().in();
		assertEquals("Bob hears the whisper", 5, in.readByte());
		assertEquals(account.playing.id, in.readInt());
	}

	/** The texts of the labels under a widget. */
	private static String texts(Widget w) throws Exception {
		StringBuilder all = new StringBuilder(w instanceof TextLabel ? ((TextLabel) w).getText() + "|" : "");
		if (w instanceof ContainerWidget) {
			Field f = ContainerWidget.class.getDeclaredField("children");
			f.setAccessible(true);
			for (Object c : (List<?>) f.get(w) == null ? Collections.emptyList() : (List<?>) f.get(w)) {
				all.append(texts((Widget) c));
			}
		}
		return all.toString();
	}

	@Test
	@Config(instrumentedPackages = "host.job.mail.chatBar")
	public void chatBarSendsAnEmojiAndAnItemLink() throws Exception {
		// The chat input; its smile button: a face, then an item of the bag (the first, selected).
		host.play("tap 590 390");
		host.turn(1000);
		host.play("tap 715 448");
		host.turn(1500);
		host.play("tap 660 106");
		host.turn(1500);
		host.play("tap 295 201");
		host.turn(1500);
		host.play("tap 715 448");
		host.turn(1500);
		host.play("tap 660 196");
		host.turn(1500);
		host.play("tap 606 402");
		host.turn(1500);
		// Send.
		host.play("tap 760 448");
		for (int i = 0; i < 50 && ChatChannelPanel.messageLists[6].isEmpty(); i++) {
			host.turn(100);
		}
		host.play("shot chat-bar");
		assertEquals("[\\e00\\b14]", account.chat.toString());
		ChatMessage line = (ChatMessage) ChatChannelPanel.messageLists[6].get(0);
		assertEquals("the link row of the item", "Iron Sword", line.labels[0]);
	}
}

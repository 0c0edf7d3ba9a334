package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.lantenor.game.uc.R;

import app.android.barrier.ChatInfo;
import app.android.barrier.MailMenu;
import app.android.barrier.TabPanel;
import game.android.battle.ChatMessage;
import game.android.battle.GameState;
import game.main.MainActivity;
import mmo3.android.chatinput.Widget;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.ChatChannelPanel;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.TextLabel;
import standin.server.Characters;
import standin.server.Items;
import standin.server.MailJobs;
import standin.server.Wire;
import standin.server.World;

/**
 * Chat and mail as a player runs them: each test enters the world with a new character (StandIns),
 * taps its way to the job and checks the result in the client and in the stand-in server.
 */
public class MailJobsTest extends InTheWorld {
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
		StandIns.until(host, 5000, () -> !ChatChannelPanel.messageLists[1].isEmpty());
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

	/** The full chat's Team tab, for a hero of no guild: the line typed in its input box goes out on the team channel. */
	@Test
	@Config(instrumentedPackages = "host.job.mail.chatTab")
	public void chatTabChosenIsTheChannelTheLineGoesOn() throws Exception {
		World.Account bob = Characters.enter(standIns.server.world(), "bob", "Bob", 2);
		// The full chat, its Team tab, the input box under its lines, the line.
		tap(30, 390, 2000);
		TabPanel chat = (TabPanel) TouchDispatcher.find(12015);
		StandIns.tapAt(host, chat.getTab(6));
		StandIns.tapAt(host, StandIns.byId((ContainerWidget) StandIns.layout(chat), 1));
		host.play("text hello team");
		StandIns.until(host, 5000, () -> !ChatChannelPanel.messageLists[0].isEmpty());
		host.play("shot chat-team");
		assertEquals("[hello team]", account.chat.toString());
		assertEquals("the channel the server gave the line", 2, ((ChatMessage) ChatChannelPanel.messageLists[0].get(0)).kind);
		assertEquals("under the Team tab", 1, ChatChannelPanel.messageLists[2].size());
		assertTrue("Bob, on the same map but of no team, hears nothing", bob.outbox.stream().noneMatch(c -> c.opcode == 2));
	}

	@Test
	@Config(instrumentedPackages = "host.job.mail.box")
	public void mailboxReadsAndTakesTheWelcomeMail() throws Exception {
		World.Hero hero = account.playing;
		int potions = standIns.server.world().items.count(hero, 2001);
		// The mail button of the feature row lists the received mail; the first row is the welcome.
		host.play("tap 510 450");
		host.turn(2000);
		host.play("tap 400 162");
		StandIns.until(host, 3000, () -> hero.mail.get(0).state == 5);
		assertEquals("read, its gift still in it", 5, hero.mail.get(0).state);
		host.turn(1000);
		// Receive, then the dialog's Receive.
		host.play("tap 620 212");
		host.turn(1500);
		host.play("tap 400 322");
		StandIns.until(host, 3000, () -> hero.mail.get(0).state == 4);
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
		// The full chat, its General tab (its eight tabs overflow the title bar: the scroll button
		// brings the first back into view), the link in Bob's line.
		host.play("tap 30 390");
		host.turn(2000);
		host.play("tap 762 32");
		host.turn(2000);
		host.play("tap 275 32");
		host.turn(1500);
		host.play("shot chat-full");
		host.play("tap 245 218");
		host.turn(2000);
		host.play("shot chat-link");
		assertTrue("the linked item, not " + texts(TouchDispatcher.topLayer()),
				texts(TouchDispatcher.topLayer()).contains("Iron Sword"));
		// OK; Bob's head opens his menu: Whisper, and the line.
		host.play("tap 400 265");
		host.turn(1000);
		host.play("tap 708 248");
		host.turn(1500);
		host.play("tap 550 191");
		host.turn(1000);
		host.play("text psst");
		StandIns.until(host, 5000, () -> !ChatChannelPanel.messageLists[5].isEmpty());
		ChatMessage whisper = (ChatMessage) ChatChannelPanel.messageLists[5].get(0);
		assertEquals("psst", whisper.content);
		assertEquals("Bob", whisper.targetName);
		DataInputStream in = bob.outbox.getLast().in();
		assertEquals("Bob hears the whisper", 5, in.readByte());
		assertEquals(account.playing.id, in.readInt());
		// The full chat closed by its back button: the HUD's bottom row is back, and its Mail button opens the mailbox
		// rather than walking the hero.
		StandIns.tapAt(host, ((TabPanel) TouchDispatcher.find(12015)).getBackButton());
		StandIns.until(host, 3000, () -> TouchDispatcher.find(12015) == null);
		assertTrue(((Widget) StandIns.field(ChatInfo.instance, "bottomBar")).isActive());
		int x = account.playing.x, y = account.playing.y;
		host.play("tap 510 450");
		assertTrue("the mailbox", StandIns.until(host, 3000, () -> TouchDispatcher.topLayer() instanceof MailMenu));
		host.play("shot chat-closed");
		assertEquals(x, account.playing.x);
		assertEquals(y, account.playing.y);
	}

	@Test
	@Config(instrumentedPackages = "host.job.mail.compose")
	public void composedMailReachesBobWithItsAttachmentAndGold() throws Exception {
		World world = standIns.server.world();
		World.Hero hero = account.playing, bob = Characters.enter(world, "bob", "Bob", 2).playing;
		int potions = world.items.count(hero, 2001), gold = hero.gold;
		// The mailbox, Send mail: the receiver, 5 gold and the text through the input dialogs.
		tap(510, 450, 2500);
		tap(80, 297, 2000);
		tap(320, 165, 1000);
		host.play("text Aldric");
		tap(337, 201, 1000);
		host.play("text 5");
		tap(400, 295, 1000);
		host.play("text Hello Bob");
		// Aldric, whom no account plays: Send and OK are refused, the server's reason shows, the
		// draft and its Send button stay; then the receiver Bob.
		Widget page = (Widget) StandIns.field(TouchDispatcher.topLayer(), "layout");
		tap(656, 404, 1500);
		tap(400, 295, 0);
		assertTrue(StandIns.until(host, 5000, () -> "No player plays a character of this name".equals(StandIns.tip())));
		host.play("shot mail-refused");
		StandIns.tapAt(host, StandIns.byId(TouchDispatcher.topLayer(), 8001));
		assertTrue(((Widget) StandIns.field(page, "sendButton")).isVisibleNow());
		assertEquals(gold, hero.gold);
		tap(320, 165, 1000);
		host.play("text Bob");
		// The first attach slot: the potions of the bag, OK; then Send and OK.
		tap(200, 404, 1500);
		tap(194, 138, 1000);
		tap(606, 402, 1500);
		tap(656, 404, 1500);
		tap(400, 295, 0);
		StandIns.until(host, 5000, () -> bob.mail.size() >= 2);
		host.turn(1000);
		host.play("shot mail-sent");
		MailJobs.Mail mail = bob.mail.get(bob.mail.size() - 1);
		assertEquals("Hello Bob", mail.content);
		assertEquals("Hero", mail.senderName);
		assertEquals(2001, mail.attachments.get(0).def.id);
		assertEquals(1, mail.attachments.get(0).count);
		assertEquals(5, mail.gold);
		assertEquals(gold - 5, hero.gold);
		assertEquals(potions - 1, world.items.count(hero, 2001));
		assertEquals("the client's bag", potions - 1, GameState.instance.player.sumCount(2001));
		assertEquals("the client's purse", gold - 5, GameState.instance.player.getCounterA());
		assertTrue(texts(TouchDispatcher.topLayer()).contains(MainActivity.instance.getString(R.string.tip_send_success)));
	}

	/** The compose page's friend picker (72): Bob, a friend, is picked as the receiver, and the mail reaches him. */
	@Test
	@Config(instrumentedPackages = "host.job.mail.friends")
	public void composePicksTheReceiverAmongTheFriends() throws Exception {
		World world = standIns.server.world();
		World.Hero bob = Characters.enter(world, "bob", "Bob", 2).playing;
		account.playing.friends.add(bob.id);
		tap(510, 450, 2500);
		tap(80, 297, 2000);
		// The friends button beside the receiver: the list comes from the server (72), Bob is picked.
		Object page = StandIns.field(TouchDispatcher.topLayer(), "layout");
		StandIns.tapAt(host, (Widget) StandIns.field(page, "mailListButton"));
		host.turn(1500);
		host.play("shot mail-friends");
		assertEquals(1, GameState.instance.player.friendList.maxSlots);
		StandIns.tapAt(host, label(TouchDispatcher.topLayer(), "Bob"));
		assertEquals("Bob", ((TextLabel) StandIns.field(page, "receiverInput")).getText());
		// The text, Send and OK: the mail goes to the id picked.
		tap(400, 295, 1000);
		host.play("text Hi friend");
		tap(656, 404, 1500);
		tap(400, 295, 0);
		StandIns.until(host, 5000, () -> bob.mail.size() >= 2);
		assertEquals("Hi friend", bob.mail.get(bob.mail.size() - 1).content);
		assertEquals(bob.id, bob.mail.get(bob.mail.size() - 1).recipientId);
	}

	/**
	 * Twelve mails: the list shows the first page of ten, and dragged to its end it asks for the
	 * next (90, offset 10); then batch, select all, accept select take every mail's attachments.
	 */
	@Test
	@Config(instrumentedPackages = "host.job.mail.takeall")
	public void mailboxPagesAndTakesEveryAttachment() throws Exception {
		World world = standIns.server.world();
		notesOfBob(world, 11, 30);
		World.Hero hero = account.playing;
		int copper = hero.money, potions = world.items.count(hero, 2001);
		tap(510, 450, 2500);
		MenuList rows = (MenuList) StandIns.field(StandIns.field(TouchDispatcher.topLayer(), "layout"), "mailItems");
		assertEquals("the first page", 10, rows.getItemCount());
		for (int i = 0; i < 3 && rows.getItemCount() < 12; i++) {
			host.play("drag 500 360 500 150");
			host.turn(1500);
		}
		assertEquals("every mail the server keeps", 12, rows.getItemCount());
		host.play("shot mail-paged");
		tap(164, 386, 1000);
		StandIns.tapAt(host, label(TouchDispatcher.topLayer(), MainActivity.instance.getString(R.string.select_all)));
		StandIns.tapAt(host, label(TouchDispatcher.topLayer(), MainActivity.instance.getString(R.string.accept_select)));
		// The question, answered by its own "accept select".
		StandIns.until(host, 3000, () -> texts(TouchDispatcher.topLayer()).contains("Receive mail"));
		StandIns.tapAt(host, label(TouchDispatcher.topLayer(), MainActivity.instance.getString(R.string.accept_select)));
		StandIns.until(host, 5000, () -> hero.mail.stream().noneMatch(mail -> mail.copper > 0));
		host.turn(1500);
		host.play("shot mail-takeall");
		// The welcome's 100 copper and 3 potions, and Bob's 30 copper.
		assertEquals(copper + 130, hero.money);
		assertEquals(potions + 3, world.items.count(hero, 2001));
		assertEquals("the client's purse", copper + 130, GameState.instance.player.getCounterC());
		assertEquals("the client's bag", potions + 3, GameState.instance.player.sumCount(2001));
	}

	/** The label of this text under a widget, or null. */
	private static TextLabel label(Widget w, String text) throws Exception {
		if (w instanceof TextLabel && text.equals(((TextLabel) w).getText())) {
			return (TextLabel) w;
		}
		Field f = ContainerWidget.class.getDeclaredField("children");
		f.setAccessible(true);
		List<?> children = w instanceof ContainerWidget ? (List<?>) f.get(w) : null;
		for (Object c : children == null ? Collections.emptyList() : children) {
			TextLabel found = label((Widget) c, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	@Config(instrumentedPackages = "host.job.mail.gm")
	public void gmContactIsKeptAsAMailToTheGm() throws Exception {
		// The mailbox's GM tab: the issue type Bug, the text, Send.
		tap(510, 450, 2500);
		tap(323, 32, 2000);
		tap(230, 200, 1500);
		tap(480, 114, 1000);
		tap(300, 315, 1000);
		host.play("text The door is stuck");
		tap(656, 404, 0);
		List<MailJobs.Mail> toGm = account.playing.toGm;
		StandIns.until(host, 5000, () -> !toGm.isEmpty());
		host.turn(1000);
		host.play("shot mail-gm");
		assertEquals("The door is stuck", toGm.get(0).content);
		assertEquals(MainActivity.instance.getString(R.string.gm_channel_bug), toGm.get(0).title);
		assertEquals("gm", toGm.get(0).recipientName);
		assertTrue(texts(TouchDispatcher.topLayer()).contains(MainActivity.instance.getString(R.string.tip_gm_finish_advice)));
	}

	@Test
	@Config(instrumentedPackages = "host.job.mail.delete")
	public void mailIsDeletedOneAndInBatch() throws Exception {
		notesOfBob(standIns.server.world(), 2, 0);
		List<MailJobs.Mail> box = account.playing.mail;
		// The mailbox (newest first): the welcome's delete button, Sure, and OK for its attachments.
		tap(510, 450, 2500);
		tap(706, 252, 1500);
		tap(400, 278, 1500);
		tap(400, 265, 0);
		StandIns.until(host, 5000, () -> box.size() != 3);
		assertEquals("Note 0", box.get(0).content);
		host.turn(1000);
		// Batch, tick both notes, Delete select, Delete.
		tap(164, 386, 1000);
		tap(706, 162, 700);
		tap(706, 207, 700);
		tap(506, 386, 1500);
		tap(400, 265, 0);
		StandIns.until(host, 5000, () -> box.isEmpty());
		host.turn(1000);
		host.play("shot mail-deleted");
		assertTrue(box.isEmpty());
		assertTrue(texts(TouchDispatcher.topLayer()).contains(MainActivity.instance.getString(R.string.tip_has_no_mail)));
	}

	@Test
	@Config(instrumentedPackages = "host.job.mail.speaker")
	public void loudspeakerLineReachesEveryoneAndUsesOneUp() throws Exception {
		World world = standIns.server.world();
		World.Hero hero = account.playing;
		World.Account bob = Characters.enter(world, "bob", "Bob", 2);
		world.items.give(hero, 5001, 1);
		world.push(account, Items.SLOTS, 0, world.items.slots(hero));
		StandIns.until(host, 5000, () -> GameState.instance.player.countSpeakerTargets() != 0);
		// The chat input, the bar's speaker, Speaker on, and the line.
		tap(590, 390, 1000);
		tap(670, 448, 1500);
		tap(620, 96, 1000);
		host.play("text hear me");
		StandIns.until(host, 5000, () -> !account.chat.isEmpty());
		host.turn(1500);
		host.play("shot chat-speaker");
		assertEquals("[hear me]", account.chat.toString());
		assertEquals("the loudspeaker used up", 0, world.items.count(hero, 5001));
		assertEquals(0, GameState.instance.player.countSpeakerTargets());
		DataInputStream in = bob.outbox.getLast().in();
		in.readByte();
		assertEquals(hero.id, in.readInt());
		in.readUTF();
		in.readInt();
		in.readUTF();
		assertEquals("Bob of another school hears it, highlighted", 1, in.readByte());
	}

	/** Taps at x, y and lets ms go by. */
	private void tap(int x, int y, long ms) throws Exception {
		host.play("tap " + x + " " + y);
		host.turn(ms);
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
		StandIns.until(host, 5000, () -> !ChatChannelPanel.messageLists[6].isEmpty());
		host.play("shot chat-bar");
		assertEquals("[\\e00\\b14]", account.chat.toString());
		ChatMessage line = (ChatMessage) ChatChannelPanel.messageLists[6].get(0);
		assertEquals("the link row of the item", "Iron Sword", line.labels[0]);
	}

	/** Bob (of another account) sends Hero n mails "Note 0", "Note 1"...; the first carries this copper. */
	private static void notesOfBob(World world, int n, int copper) {
		World.Account bob = Characters.enter(world, "bob", "Bob", 2);
		for (int i = 0; i < n; i++) {
			Characters.run(world, bob, 92, new Wire.Out().i32(0).utf("Hero").utf("").utf("Note " + i).i32(0).i32(0).i32(i == 0 ? copper : 0)
					.i32(0).i32(0).i32(0).i16(-1).i16(0).i16(-1).i16(0).i16(-1).i16(0).i8(0).i16(0));
		}
	}
}

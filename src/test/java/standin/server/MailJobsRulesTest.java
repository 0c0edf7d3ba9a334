/*
 * Checks chat and mail against a world loaded from World.DATA. Two accounts are entered through
 * Characters.enter, Ann in school 1 and Bob in school 2. Each test builds a request with Wire.Out,
 * hands it to the world through run, and picks a reply by opcode with last. A reply of opcode 0
 * carries a short result code, and -1 there means the request was refused. JUnit makes a new
 * instance for each test, so every test starts from a freshly loaded world.
 */
package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Hero;

/** The rules of chat and mail in the stand-in server, two characters in the world of the data file. */
public class MailJobsRulesTest {
	private final World world = new World(Paths.get(World.DATA));
	/**
	 * Field initialisers run in textual order, so world already exists when enter uses it, and Ann
	 * is entered before Bob.
	 */
	private final Account ann = enter("ann", "Ann", 1);
	private final Account bob = enter("bob", "Bob", 2);

	private Account enter(String account, String name, int school) {
		return Characters.enter(world, account, name, school);
	}

	private World.Answer run(Account a, int opcode, Wire.Out payload) {
		return Characters.run(world, a, opcode, payload);
	}

	/**
	 * Keeps the final command of that opcode, or null if none came, so a non-null result means
	 * such a reply was sent at least once.
	 */
	private static Command last(World.Answer answer, int opcode) {
		Command found = null;
		for (Command c : answer.commands) {
			found = c.opcode == opcode ? c : found;
		}
		return found;
	}

	private World.Answer say(Account a, int kind, int target, String text) {
		// Opcode 25 payload: kind byte, an int, a string, the target id, a name string, two bytes,
		// the text, a short. The whisper test puts a name in the fifth field with target 0 to
		// address a character by name.
		return run(a, 25, new Wire.Out().i8(kind).i32(0).utf("").i32(target).utf("").i8(0).i8(0).utf(text).i16(0));
	}

	private static Wire.Out mail(String to, int copper, int slot, int count) {
		// Copper goes in money[2]; nothing is asked in return.
		return mail(to, new int[] { 0, 0, copper, 0, 0, 0 }, slot, count);
	}

	/** A mail giving money[0..2] (gold, silver, copper) and asking money[3..5]. */
	private static Wire.Out mail(String to, int[] money, int slot, int count) {
		Wire.Out out = new Wire.Out().i32(0).utf(to).utf("Hi").utf("For you");
		for (int m : money) {
			out.i32(m);
		}
		// Slot and count of the attached item (the tests use -1, 0 for none), then two more pairs
		// sent as -1, 0.
		out.i16(slot).i16(count).i16(-1).i16(0).i16(-1).i16(0);
		return out.i8(0).i16(0);
	}

	@Test
	public void chatReachesTheChannelOnly() throws IOException {
		// Kind 4 goes to the sender's school only, so Bob in school 2 receives nothing.
		assertTrue("the sender sees it", last(say(ann, 4, -1, "school line"), 2) != null);
		assertTrue("another school does not", bob.outbox.isEmpty());
		// The text carries a link marker; Bob's broadcast is then expected to describe the item in
		// Ann's bag slot 0.
		say(ann, 6, -1, "global line \\b14");
		// Fields are read in wire order: kind, sender id, sender name, three fields skipped, then
		// the link's flag, a byte, an int and the item's name.
		DataInputStream in = bob.outbox.getLast().in();
		assertEquals(6, in.readByte());
		assertEquals(ann.playing.id, in.readInt());
		assertEquals("Ann", in.readUTF());
		in.readInt();
		in.readUTF();
		in.readByte();
		assertEquals("the linked bag slot 0", 1, in.readByte());
		in.readByte();
		in.readInt();
		assertEquals(ann.playing.bag.get(0).def.name, in.readUTF());
		ann.outbox.clear();
		bob.outbox.clear();
		// A whisper to Bob's id lands in Bob's outbox only, which is why exactly one entry is
		// expected after clearing.
		assertTrue(last(say(ann, 5, bob.playing.id, "psst"), 2) != null);
		assertEquals(1, bob.outbox.size());
		assertEquals(-1, last(say(ann, 5, 999, "nobody"), 0).in().readShort());
		assertEquals(-1, last(say(ann, 6, -1, "  "), 0).in().readShort());
		// Only the three accepted lines are kept: the school line, the global line and "psst"; the
		// unknown target and the blank text are not.
		assertEquals(3, ann.chat.size());
	}

	@Test
	public void mailCarriesCopperAndItemsAndIsTakenOnce() throws IOException {
		Hero a = ann.playing, b = bob.playing;
		// 500 copper, so 900 is refused and 200 leaves 300.
		a.money = 500;
		int potions = world.items.count(a, 2001);
		int slot = -1;
		// Takes the last bag index holding item 2001; BAG_FIRST plus this index is the client's
		// slot number.
		for (int i = 0; i < a.bag.size(); i++) {
			slot = a.bag.get(i) != null && a.bag.get(i).def.id == 2001 ? i : slot;
		}
		assertEquals("too much copper", -1, last(run(ann, 92, mail("Bob", 900, -1, 0)), 0).in().readShort());
		assertEquals("no such character", -1, last(run(ann, 92, mail("Nobody", 1, -1, 0)), 0).in().readShort());
		assertTrue(last(run(ann, 92, mail("Bob", 200, Items.BAG_FIRST + slot, 2)), 92) != null);
		assertEquals(300, a.money);
		assertEquals(potions - 2, world.items.count(a, 2001));
		// The new mail is expected to be the last in Bob's list, in state 1 before it is taken.
		MailJobs.Mail sent = b.mail.get(b.mail.size() - 1);
		assertEquals(1, sent.state);
		// Opcode 90 with kind 2 and page 0 lists player mail; only the mail just sent is expected
		// there.
		DataInputStream list = last(run(bob, 90, new Wire.Out().i8(2).i16(0)), 90).in();
		assertEquals(2, list.readByte());
		assertEquals("one player mail", 1, list.readShort());
		int bobPotions = world.items.count(b, 2001);
		int money = b.money;
		// Opcode 93 takes the mail: two potions and 200 copper move to Bob, and the state becomes
		// 4, after which a second take is refused.
		assertTrue(last(run(bob, 93, new Wire.Out().i32(sent.id)), 93) != null);
		assertEquals(bobPotions + 2, world.items.count(b, 2001));
		assertEquals(money + 200, b.money);
		assertEquals(4, sent.state);
		assertEquals("nothing left", -1, last(run(bob, 93, new Wire.Out().i32(sent.id)), 0).in().readShort());
		assertEquals(sent.id, last(run(bob, 94, new Wire.Out().i32(sent.id)), 94).in().readInt());
		assertTrue(!b.mail.contains(sent));
		// The list is captured before opcode 95 sends to "gm", and the sent content is expected to
		// appear in it.
		List<MailJobs.Mail> gm = a.toGm;
		run(ann, 95, mail("gm", 0, -1, 0));
		assertEquals("For you", gm.get(0).content);
	}

	@Test
	public void mailGivesAndAsksGoldAndSilver() throws IOException {
		Hero a = ann.playing, b = bob.playing;
		// 50 gold and 20 silver, so asking to send 60 gold or 30 silver is refused, while 30 gold
		// and 20 silver leaves 20 gold and no silver.
		a.gold = 50;
		a.silver = 20;
		assertEquals("too much gold", -1, last(run(ann, 92, mail("Bob", new int[] { 60, 0, 0, 0, 0, 0 }, -1, 0)), 0).in()
				.readShort());
		assertEquals("too much silver", -1, last(run(ann, 92, mail("Bob", new int[] { 0, 30, 0, 0, 0, 0 }, -1, 0)), 0)
				.in().readShort());
		World.Answer sent = run(ann, 92, mail("Bob", new int[] { 30, 20, 0, 0, 0, 0 }, -1, 0));
		assertTrue(last(sent, 92) != null);
		assertEquals("the purse: gold left", 20, last(sent, Items.PURSE).in().readInt());
		assertEquals(0, a.silver);
		MailJobs.Mail gift = b.mail.get(b.mail.size() - 1);
		int gold = b.gold, silver = b.silver;
		assertTrue(last(run(bob, 93, new Wire.Out().i32(gift.id)), 93) != null);
		assertEquals(gold + 30, b.gold);
		assertEquals(silver + 20, b.silver);
		// A mail that asks 10 gold for a potion: taken only by one who has it.
		int slot = -1;
		for (int i = 0; i < a.bag.size(); i++) {
			slot = a.bag.get(i) != null && a.bag.get(i).def.id == 2001 ? i : slot;
		}
		// money[3] asks 10 gold in return for one potion: Bob with 9 gold is refused, and with 10
		// he ends at 0 while Ann goes from 20 to 30.
		run(ann, 92, mail("Bob", new int[] { 0, 0, 0, 10, 0, 0 }, Items.BAG_FIRST + slot, 1));
		MailJobs.Mail asking = b.mail.get(b.mail.size() - 1);
		b.gold = 9;
		assertEquals("Not enough gold", -1, last(run(bob, 93, new Wire.Out().i32(asking.id)), 0).in().readShort());
		b.gold = 10;
		assertTrue(last(run(bob, 93, new Wire.Out().i32(asking.id)), 93) != null);
		assertEquals(0, b.gold);
		assertEquals("paid to Ann", 30, a.gold);
	}

	@Test
	public void theListComesInPagesOfTen() throws IOException {
		for (int i = 0; i < 12; i++) {
			run(ann, 92, mail("Bob", 0, -1, 0));
		}
		// Kind 0 from offset 10: the reply echoes the kind, gives the total of 13 (a welcome mail
		// plus the twelve sent), the offset, then the 3 mails left on that page.
		DataInputStream page = last(run(bob, 90, new Wire.Out().i8(0).i16(10)), 90).in();
		assertEquals(0, page.readByte());
		assertEquals("the welcome and twelve", 13, page.readShort());
		assertEquals(10, page.readShort());
		assertEquals("the rest", 3, page.readByte());
		assertEquals(-1, last(run(bob, 91, new Wire.Out().i32(999)), 0).in().readShort());
	}

	@Test
	public void aWhisperReachesWhomTheFriendsListShowsOnline() throws IOException {
		// 900001 is a character of the data file; the friends page (opcode 72) is expected to show
		// it online.
		ann.playing.friends.add(900001);
		DataInputStream page = last(run(ann, 72, new Wire.Out().i8(1).i8(0).i8(25)), 72).in();
		page.skipBytes(4);
		assertEquals(900001, page.readInt());
		page.readUTF();
		page.readByte();
		assertEquals("Aldric of the data file shows online", 1, page.readByte());
		DataInputStream line = last(say(ann, 5, 900001, "hail"), 2).in();
		assertEquals(5, line.readByte());
		line.readInt();
		line.readUTF();
		assertEquals(900001, line.readInt());
		assertEquals("Aldric", line.readUTF());
		// Target id 0 with the name "Brenna" in the fifth field whispers by name.
		World.Answer byName = run(ann, 25, new Wire.Out().i8(5).i32(0).utf("").i32(0).utf("Brenna").i8(0).i8(0).utf("hi").i16(0));
		assertTrue("by name", last(byName, 2) != null);
		assertEquals("no client hears them", 0, bob.outbox.size());
		// Opcode 7 takes Bob out of the world, so a whisper to his character is refused with "Bob
		// is not online".
		run(bob, 7, new Wire.Out());
		DataInputStream refused = last(say(ann, 5, bob.characters.get(0).id, "gone?"), 0).in();
		assertEquals(-1, refused.readShort());
		refused.readByte();
		assertEquals("Bob is not online", refused.readUTF());
		assertEquals(Arrays.asList("hail", "hi"), ann.chat);
	}
}

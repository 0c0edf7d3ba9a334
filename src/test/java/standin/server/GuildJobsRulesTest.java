package standin.server;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Hero;

/** The guild rules of the stand-in server: create, apply, cancel, and their refusals. */
public class GuildJobsRulesTest {
	private final World world = new World(Paths.get(World.DATA));
	private final Account account = new Account("a", "u1");
	private final Hero hero = new Hero(7, "Hero", 0, 1, 1, 1, 0);

	private List<Command> send(int opcode, byte[] payload) {
		return world.handle(account, Arrays.asList(new Command(opcode, 5, -1, payload))).commands;
	}

	/** The hero plays (account "a") with this gold and copper. */
	private void play(int gold, int money) {
		account.characters.add(hero);
		account.playing = hero;
		world.byName.put("a", account);
		hero.gold = gold;
		hero.money = money;
	}

	/** The hero plays with 10 gold and this copper and founds Ironhold: its id. */
	private int founded(int money) {
		play(10, money);
		send(69, new Wire.Out().utf("Ironhold").toBytes());
		return hero.guildId;
	}

	/** The opcode of the last reply (not a push: serial 0, unless a result) and, for a refusal, its text. */
	private static String last(List<Command> replies) throws Exception {
		Command reply = replies.stream().filter(command -> command.serial != 0 || command.opcode == 0).reduce((a, b) -> b).get();
		if (reply.opcode != 0) {
			return String.valueOf(reply.opcode);
		}
		java.io.DataInputStream in = reply.in();
		in.readShort();
		in.readByte();
		return in.readUTF();
	}

	@Test
	public void createApplyAndCancel() throws Exception {
		// A guild asks 10 gold, kept, and 200 copper, paid (cost row 4).
		play(9, 200);
		assertEquals("Not enough money", last(send(69, new Wire.Out().utf("Ironhold").toBytes())));
		hero.gold = 10;
		assertEquals("The name is taken", last(send(69, new Wire.Out().utf("Oakshield").toBytes())));
		assertEquals("The name is empty", last(send(69, new Wire.Out().utf(" ").toBytes())));
		// An application goes to the guild looked at last; a second one waits on it.
		send(134, new Wire.Out().i32(1).toBytes());
		assertEquals("121", last(send(133, new Wire.Out().i8(1).utf("let me in").toBytes())));
		assertEquals(-1, hero.guildId);
		assertEquals("Your application to Oakshield waits", last(send(69, new Wire.Out().utf("Ironhold").toBytes())));
		assertEquals("121", last(send(75, new Wire.Out().i32(0).utf("").toBytes())));
		assertEquals(0, hero.guildId);
		assertEquals("No application to cancel", last(send(75, new Wire.Out().i32(0).utf("").toBytes())));
		// Made: its founder leads it, and the list has both.
		assertEquals("120", last(send(69, new Wire.Out().utf("Ironhold").toBytes())));
		assertEquals(100, hero.guildPosition);
		assertEquals("Ironhold", hero.guildName);
		assertEquals(10, hero.gold);
		assertEquals(0, hero.money);
		assertEquals("You are in a guild", last(send(69, new Wire.Out().utf("Other").toBytes())));
		java.io.DataInputStream page = send(127, new Wire.Out().i16(0).i8(1).utf("").i32(0).i8(0).toBytes()).get(0).in();
		assertEquals(2, page.readShort());
	}

	@Test
	public void leaderTakesAnApplicantSetsItsPositionAndTheGuildIsGiven() throws Exception {
		hero.silver = 5;
		int guild = founded(700);
		OtherClient other = new OtherClient(world, "Joiner", 8);
		Hero joiner = other.account.playing;
		other.send(134, new Wire.Out().i32(guild).toBytes());
		other.send(133, new Wire.Out().i8(1).utf("hello").toBytes());
		// The applicants' page shows it with its text; the leader takes it.
		DataInputStream page = send(128, new Wire.Out().i32(guild).i16(0).i8(3).toBytes()).get(0).in();
		page.readInt();
		assertEquals(1, page.readShort());
		assertEquals("Not within your rights", last(other.send(129, new Wire.Out().i32(8).i8(1).utf("").toBytes())));
		assertEquals("129", last(send(129, new Wire.Out().i32(8).i8(1).utf("").toBytes())));
		assertEquals(guild, joiner.guildId);
		assertEquals(10, joiner.guildPosition);
		// Positions: the leader raises it; it may not raise itself, nor put the leader out.
		send(129, new Wire.Out().i32(8).i8(20).toBytes());
		assertEquals(20, joiner.guildPosition);
		assertEquals("Not your own position", last(other.send(129, new Wire.Out().i32(8).i8(90).toBytes())));
		assertEquals("Not within your rights", last(other.send(129, new Wire.Out().i32(7).i8(-1).toBytes())));
		assertEquals("Hand the lead on first", last(send(129, new Wire.Out().i32(7).i8(-1).toBytes())));
		// Tax by the leader only; copper given goes into the guild.
		assertEquals("133", last(send(65, new Wire.Out().i16(15).toBytes())));
		assertEquals("Only the leader may set it", last(other.send(65, new Wire.Out().i16(5).toBytes())));
		assertEquals("Not enough money", last(send(131, new Wire.Out().i32(0).i32(0).i32(900).i32(0).i32(0).toBytes())));
		assertEquals("Not enough money", last(send(131, new Wire.Out().i32(11).i32(0).i32(0).i32(0).i32(0).toBytes())));
		assertEquals("Not enough of it", last(send(131, new Wire.Out().i32(0).i32(0).i32(0).i32(4001).i32(1).toBytes())));
		// Material: the stones leave the bag (its slots come first) and go into the guild's store.
		world.items.newHero(hero);
		world.items.give(hero, 4001, 10);
		List<Command> stones = send(131, new Wire.Out().i32(0).i32(0).i32(0).i32(4001).i32(4).toBytes());
		assertEquals(111, stones.get(0).opcode);
		assertEquals("131", last(stones));
		assertEquals(6, world.items.count(hero, 4001));
		List<Command> given = send(131, new Wire.Out().i32(4).i32(5).i32(300).i32(0).i32(0).toBytes());
		assertEquals(115, given.get(0).opcode);
		DataInputStream detail = given.get(1).in();
		assertEquals(guild, detail.readInt());
		assertEquals(6, hero.gold);
		assertEquals(0, hero.silver);
		assertEquals(200, hero.money);
		GuildJobs.Guild kept = ((GuildJobs) world.jobs.stream().filter(GuildJobs.class::isInstance).findFirst().get()).guilds.get(guild);
		assertEquals(4, kept.gold);
		assertEquals(4, kept.store.get(4001).intValue());
		// The notice by the leader (74), not by a member.
		assertEquals("Only the leader may change it", last(other.send(74, new Wire.Out().utf("x").utf("Ironhold").toBytes())));
		assertEquals("126", last(send(74, new Wire.Out().utf("Muster at noon").utf("Ironhold").toBytes())));
		assertEquals("Muster at noon", kept.notice);
		// The member leaves; the leader disbands what is left.
		assertEquals("129", last(other.send(129, new Wire.Out().i32(8).i8(-1).toBytes())));
		assertEquals(0, joiner.guildId);
		assertEquals("130", last(send(130, new byte[0])));
		assertEquals(0, hero.guildId);
		assertEquals("No such guild", last(send(134, new Wire.Out().i32(guild).toBytes())));
	}

	/** A guild invitation (73 without a serial) by the leader: the invited player answers yes (49). */
	@Test
	public void invitationAnswered() throws Exception {
		int guild = founded(200);
		OtherClient other = new OtherClient(world, "Joiner", 8);
		byte[] joiner = new Wire.Out().i32(8).toBytes();
		assertEquals("Not within your rights", last(world.handle(other.account, Arrays.asList(new Command(73, 0, -1, new Wire.Out().i32(7).toBytes()))).commands));
		world.handle(account, Arrays.asList(new Command(73, 0, -1, joiner)));
		// Its player hears the question (27 kind 5, guild and inviter), then says yes.
		List<Command> heard = other.send(49, new Wire.Out().i32(guild).i32(7).i8(1).toBytes());
		DataInputStream question = heard.stream().filter(command -> command.opcode == 27).findFirst().get().in();
		assertEquals("Ironhold", question.readUTF());
		assertEquals("Hero invites you into Ironhold", question.readUTF());
		assertEquals(5, question.readByte());
		assertEquals(guild, question.readInt());
		assertEquals(guild, other.account.playing.guildId);
		assertEquals(10, other.account.playing.guildPosition);
		assertEquals("No invitation to Ironhold", last(other.send(49, new Wire.Out().i32(guild).i32(7).i8(1).toBytes())));
		assertEquals("Joiner is in a guild", last(world.handle(account, Arrays.asList(new Command(73, 0, -1, joiner))).commands));
	}

	/**
	 * The leader's guild-war jobs: war on the guild looked at last (96), the registration (135: the
	 * cost, then paid from the guild's funds), entering the guilds' hall (126) and the guild rename
	 * card (11 kind 2).
	 */
	@Test
	public void warRegistrationHallAndRename() throws Exception {
		world.items.newHero(hero);
		int guild = founded(250);
		assertEquals("Choose another guild first", last(send(96, new byte[0])));
		// The own guild's detail (78) before a destroying battle is no guild looked at.
		assertEquals("134", last(send(78, new Wire.Out().i32(guild).toBytes())));
		assertEquals("Choose another guild first", last(send(96, new byte[0])));
		send(134, new Wire.Out().i32(1).toBytes());
		assertEquals("Ironhold makes war on Oakshield", last(send(96, new byte[0])));
		assertEquals("At war with Oakshield already", last(send(96, new byte[0])));
		// The cost asked (3 gold, 40 copper), refused while the guild lacks it, then paid.
		DataInputStream cost = send(135, new byte[] { 1 }).get(0).in();
		assertEquals(0, cost.readShort());
		assertEquals(3, cost.readInt());
		cost.readInt();
		assertEquals(40, cost.readInt());
		assertEquals("The guild has not enough money", last(send(135, new byte[] { 2 })));
		send(131, new Wire.Out().i32(4).i32(0).i32(50).i32(0).i32(0).toBytes());
		assertEquals("135", last(send(135, new byte[] { 2 })));
		GuildJobs.Guild kept = ((GuildJobs) world.jobs.stream().filter(GuildJobs.class::isInstance).findFirst().get()).guilds.get(guild);
		assertEquals(1, kept.gold);
		assertEquals(10, kept.copper);
		assertEquals("Registered already", last(send(135, new byte[] { 1 })));
		// The hall: for the guild's own members.
		assertEquals("Not your guild", last(send(126, new Wire.Out().i32(1).toBytes())));
		assertEquals("1", last(send(126, new Wire.Out().i32(guild).toBytes())));
		assertEquals(8, hero.mapId);
		assertEquals("You are there already", last(send(126, new Wire.Out().i32(guild).toBytes())));
		// The rename card: the leader's, once; a name another guild has is refused.
		world.items.give(hero, 9993, 1);
		OtherClient other = new OtherClient(world, "Joiner", 8);
		assertEquals("Only the leader may rename the guild", last(other.send(11, new Wire.Out().i8(2).utf("Mine").toBytes())));
		assertEquals("The name is taken", last(send(11, new Wire.Out().i8(2).utf("Oakshield").toBytes())));
		assertEquals("8", last(send(11, new Wire.Out().i8(2).utf("Stonewall").toBytes())));
		assertEquals("Stonewall", hero.guildName);
		assertEquals("Stonewall", kept.name);
		assertEquals("No guild rename card", last(send(11, new Wire.Out().i8(2).utf("Again").toBytes())));
		assertEquals("Hero", hero.name);
	}
}

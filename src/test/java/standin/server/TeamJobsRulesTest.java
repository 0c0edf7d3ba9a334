/*
 * Checks how a World relays what several characters do: seeing each other on the map, the arena
 * queue and its reward table, the leaderboards, teams, and PK and duel fights. Here enter builds
 * the Account and Hero directly instead of logging in, places the hero on world.firstMap,
 * registers it in byName and sends ENTER, dropping the answer. The send helper wraps one Command
 * and returns the replies. Calling handle with an empty list returns what has been queued for an
 * account since its last call. The last helper extracts the result text from opcode 0.
 */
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

/** The rules of the other characters, the arena queue and the leaderboards of the stand-in server. */
public class TeamJobsRulesTest {
	/**
	 * One world per test instance is shared by every account the test enters.
	 */
	private final World world = new World(Paths.get(World.DATA));

	private Account enter(String name, int id) {
		Account account = new Account(name, "u" + id);
		Hero hero = new Hero(id, name, 0, 1, 1, 1, 0);
		// Without a map the hero would not be among the characters the world shows on firstMap.
		hero.mapId = world.firstMap;
		account.characters.add(hero);
		world.byName.put(name, account);
		world.handle(account, Arrays.asList(new Command(World.ENTER, 0, -1, new Wire.Out().i32(id).toBytes())));
		return account;
	}

	private static List<Command> send(World world, Account account, int opcode, byte[] payload) {
		return world.handle(account, Arrays.asList(new Command(opcode, 3, -1, payload))).commands;
	}

	@Test
	public void charactersOnTheMapSeeEachOtherComeAndGo() throws Exception {
		Account first = enter("first", 11);
		// The second sees the data file's two and the first; the first hears it come, then go.
		List<Command> seen = world.handle(enter("second", 12), Arrays.asList()).commands;
		// The answer to the second's ENTER was dropped by enter, so nothing more is queued for it.
		assertEquals(0, seen.size());
		List<Command> heard = world.handle(first, Arrays.asList()).commands;
		assertEquals(TeamJobs.UNIT_IN, heard.get(0).opcode);
		// The UNIT_IN payload starts with the id of the character that came, here 12.
		assertEquals(12, heard.get(0).in().readInt());
		// The logout of the second is what queues UNIT_OUT for the first.
		send(world, world.account("second"), World.LOGOUT, new byte[0]);
		heard = world.handle(first, Arrays.asList()).commands;
		assertEquals(TeamJobs.UNIT_OUT, heard.get(0).opcode);
		assertEquals(12, heard.get(0).in().readInt());
	}

	@Test
	public void twoWaitingMakeAnArenaMatch() throws Exception {
		Account first = enter("first", 11);
		Account second = enter("second", 12);
		// Opcode 178 with byte 1 joins the arena queue. The first to wait hears an int 1 and a
		// byte 1.
		DataInputStream queue = send(world, first, 178, new byte[] { 1 }).get(0).in();
		assertEquals(1, queue.readInt());
		assertEquals(1, queue.readByte());
		send(world, second, 178, new byte[] { 1 });
		// Once the second joins, both leave the queue, so arenaSince is back to 0 for both and the
		// first hears the match.
		assertEquals(0, first.arenaSince);
		assertEquals(0, second.arenaSince);
		DataInputStream matched = world.handle(first, Arrays.asList()).commands.get(0).in();
		assertEquals(0, matched.readInt());
		assertEquals(2, matched.readByte());
	}

	/** The reward tab (177) and the arena's button 4 (178, empty) both hear the data file's table (178). */
	@Test
	public void arenaRewardTableFromTheDataFile() throws Exception {
		Account first = enter("first", 11);
		// Both requests must answer with the same table under opcode 178.
		for (Command reply : Arrays.asList(send(world, first, 177, new byte[] { 1 }).get(0), send(world, first, 178, new byte[0]).get(0))) {
			assertEquals(178, reply.opcode);
			DataInputStream table = reply.in();
			assertEquals(2, table.readInt());
			assertEquals(1, table.readInt());
			assertEquals(1, table.readInt());
			assertEquals(1, table.readInt());
			assertEquals(1, table.readByte());
			// Each block is prefixed by its length as a short and is skipped by it.
			table.skipBytes(table.readShort());
			assertEquals(1, table.readInt());
			assertEquals(1, table.readByte());
			table.skipBytes(table.readShort());
			assertEquals(5, table.readInt());
			assertEquals(0, table.readByte());
			assertEquals(2, table.readInt());
			assertEquals(1, table.readInt());
			assertEquals(3, table.readInt());
		}
	}

	@Test
	public void leaderboardsRankByLevelInPages() throws Exception {
		Account first = enter("first", 11);
		DataInputStream level = send(world, first, 182, new Wire.Out().i8(4).i16(1).toBytes()).get(0).in();
		assertEquals(3, level.readShort());
		assertEquals(1, level.readShort());
		assertEquals(4, level.readByte());
		assertEquals(2, level.readByte());
		// The first row on page 1 of the level board is the data file's Brenna, at level 22.
		assertEquals(900002, level.readInt());
		assertEquals("Brenna", level.readUTF());
		assertEquals(22, level.readInt());
		DataInputStream arena = send(world, first, 176, new Wire.Out().i8(3).i16(0).i16(20).toBytes()).get(0).in();
		assertEquals(0, arena.readInt());
		arena.readInt();
		assertEquals(3, arena.readInt());
		arena.readInt();
		assertEquals(3, arena.readShort());
		DataInputStream pets = send(world, first, 182, new Wire.Out().i8(3).i16(0).toBytes()).get(0).in();
		assertEquals(0, pets.readShort());
	}

	@Test
	public void teamsFormLoseMembersAndRefuseKicksInTheArena() throws Exception {
		Account leader = enter("leader", 11);
		Account member = enter("member", 12);
		// Character 900001 is a character from the data file that no account plays, so the
		// invitation is refused by name.
		assertEquals("Aldric does not answer", last(send(world, leader, 50, new Wire.Out().i32(900001).toBytes())));
		// Accepting with no invitation pending is refused.
		assertEquals("Nobody asked", last(send(world, member, 59, new Wire.Out().i32(11).i8(1).toBytes())));
		send(world, leader, 50, new Wire.Out().i32(12).toBytes());
		send(world, member, 59, new Wire.Out().i32(11).i8(1).toBytes());
		assertEquals(11, member.playing.teamId);
		// Both take the leader's id, 11, as their team id.
		assertEquals(11, leader.playing.teamId);
		assertEquals("member is in a team", last(send(world, leader, 50, new Wire.Out().i32(12).toBytes())));
		send(world, leader, 178, new byte[] { 1 });
		// While the leader waits in the arena, the kick (51) is refused. Leaving the queue with
		// 178 and byte 2 lets it through.
		assertEquals("Not while in the arena", last(send(world, leader, 51, new Wire.Out().i32(11).i32(12).toBytes())));
		send(world, leader, 178, new byte[] { 2 });
		assertEquals("", last(send(world, leader, 51, new Wire.Out().i32(11).i32(12).toBytes())));
		assertEquals(0, member.playing.teamId);
		// Kicking the only member leaves the leader with no team either.
		assertEquals(0, leader.playing.teamId);
		assertEquals("You are in no team", last(send(world, member, 52, new Wire.Out().i32(0).i32(12).toBytes())));
		// PK needs level 15 on both sides.
		assertEquals("Both need level 15", last(send(world, leader, 122, new Wire.Out().i8(2).i32(12).i8(-1).toBytes())));
	}

	/**
	 * A PK needs both at level 15 or more, at most 5 apart, and starts the fight on both sides at
	 * once (210); a duel starts only once the one asked takes it, and then for both.
	 */
	@Test
	public void fightsStartForBothSides() throws Exception {
		Account attacker = enter("attacker", 11);
		Account target = enter("target", 12);
		attacker.playing.level = 16;
		target.playing.level = 22;
		// Levels 16 and 22 are 6 apart, so the PK is refused. At 21 they are 5 apart, which is
		// allowed.
		assertEquals("More than 5 levels apart", last(send(world, attacker, 122, new Wire.Out().i8(2).i32(12).i8(-1).toBytes())));
		target.playing.level = 21;
		List<Command> started = send(world, attacker, 122, new Wire.Out().i8(2).i32(12).i8(-1).toBytes());
		assertEquals(TeamJobs.FIGHT_START, started.get(0).opcode);
		TeamJobs teams = (TeamJobs) world.jobs.stream().filter(area -> area instanceof TeamJobs).findFirst().get();
		// fights maps a fighter's id to its opponent's id, so target 12 points to attacker 11.
		assertEquals(Integer.valueOf(11), teams.fights.get(12));
		Command heard = world.handle(target, Arrays.asList()).commands.get(0);
		DataInputStream in = heard.in();
		assertEquals(2, in.readByte());
		assertEquals(11, in.readInt());
		// Clearing fights lets the duel start from no fight at all.
		teams.fights.clear();
		// The duel: asked (207), then taken (48): the fight starts for the asker (pushed) and the one asked.
		send(world, target, 122, new Wire.Out().i8(3).i32(11).i8(-1).toBytes());
		// Asking (122 with 3) does not start the fight.
		assertEquals(null, teams.fights.get(12));
		send(world, attacker, 48, new Wire.Out().i32(12).i8(1).toBytes());
		// Taking the duel (48) records each side under the other's id.
		assertEquals(Integer.valueOf(11), teams.fights.get(12));
		assertEquals(Integer.valueOf(12), teams.fights.get(11));
		// A character without a battle pet shows none (110, empty).
		assertEquals(0, send(world, attacker, 110, new Wire.Out().i32(12).toBytes()).get(0).payload.length);
	}

	/** The text of the result (opcode 0) among the replies. */
	private static String last(List<Command> replies) throws Exception {
		// The get throws when no reply has opcode 0. The short and the byte before the text are
		// skipped.
		DataInputStream in = replies.stream().filter(reply -> reply.opcode == 0).findFirst().get().in();
		in.readShort();
		in.readByte();
		return in.readUTF();
	}
}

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
	private final World world = new World(Paths.get(World.DATA));

	private Account enter(String name, int id) {
		Account account = new Account(name, "u" + id);
		Hero hero = new Hero(id, name, 0, 1, 1, 1, 0);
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
		assertEquals(0, seen.size());
		List<Command> heard = world.handle(first, Arrays.asList()).commands;
		assertEquals(TeamJobs.UNIT_IN, heard.get(0).opcode);
		assertEquals(12, heard.get(0).in().readInt());
		send(world, world.account("second"), World.LOGOUT, new byte[0]);
		heard = world.handle(first, Arrays.asList()).commands;
		assertEquals(TeamJobs.UNIT_OUT, heard.get(0).opcode);
		assertEquals(12, heard.get(0).in().readInt());
	}

	@Test
	public void twoWaitingMakeAnArenaMatch() throws Exception {
		Account first = enter("first", 11);
		Account second = enter("second", 12);
		DataInputStream queue = send(world, first, 178, new byte[] { 1 }).get(0).in();
		assertEquals(1, queue.readInt());
		assertEquals(1, queue.readByte());
		send(world, second, 178, new byte[] { 1 });
		assertEquals(0, first.arenaSince);
		assertEquals(0, second.arenaSince);
		DataInputStream matched = world.handle(first, Arrays.asList()).commands.get(0).in();
		assertEquals(0, matched.readInt());
		assertEquals(2, matched.readByte());
	}

	@Test
	public void leaderboardsRankByLevelInPages() throws Exception {
		Account first = enter("first", 11);
		DataInputStream level = send(world, first, 182, new Wire.Out().i8(4).i16(1).toBytes()).get(0).in();
		assertEquals(3, level.readShort());
		assertEquals(1, level.readShort());
		assertEquals(4, level.readByte());
		assertEquals(2, level.readByte());
		assertEquals(900002, level.readInt());
		assertEquals("Brenna", level.readUTF());
		assertEquals(22, level.readInt());
		DataInputStream pets = send(world, first, 182, new Wire.Out().i8(3).i16(0).toBytes()).get(0).in();
		assertEquals(0, pets.readShort());
	}
}

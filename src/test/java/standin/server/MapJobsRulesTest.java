package standin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** The stand-in's rules of the map area (MapJobs): steps, rename, reset and revive, files. */
public class MapJobsRulesTest {
	private final World world = new World(Paths.get("src/test/resources/standin/visitor-world.txt"));
	private final Account account;
	private final Hero hero;

	public MapJobsRulesTest() throws IOException {
		account = world.handle(null, Arrays.asList(command(World.LOGIN, new Wire.Out().utf("").utf("ann").utf("pw")))).account;
		world.handle(account, Arrays.asList(command(World.CREATE,
				new Wire.Out().utf("Ann").i8(0).i8(1).i8(0).i8(0).i8(0).i32(0))));
		hero = account.characters.get(0);
		world.handle(account, Arrays.asList(command(World.ENTER, new Wire.Out().i32(hero.id))));
	}

	private static Command command(int opcode, Wire.Out payload) {
		return new Command(opcode, 1, -1, payload.toBytes());
	}

	private List<Command> run(int opcode, Wire.Out payload) {
		return world.handle(account, Arrays.asList(command(opcode, payload))).commands;
	}

	@Test
	public void stepsKeepTheTileOnTheMapOnly() {
		run(MapJobs.STEP, new Wire.Out().i32(hero.id).i32(5 * 24).i32(7 * 24).i8(4));
		assertEquals(5, hero.x);
		assertEquals(7, hero.y);
		// Off the map, or another unit's step: nothing changes.
		run(MapJobs.STEP, new Wire.Out().i32(hero.id).i32(40 * 24).i32(0).i8(4));
		run(MapJobs.STEP, new Wire.Out().i32(hero.id + 1).i32(0).i32(0).i8(4));
		assertEquals(5, hero.x);
		assertEquals(7, hero.y);
		// After a logout, the new entry puts the character there.
		run(World.LOGOUT, new Wire.Out());
		for (Command command : run(World.ENTER, new Wire.Out().i32(hero.id))) {
			if (command.opcode == World.STEP) {
				assertArrayEquals(new Wire.Out().i32(hero.id).i32(5 * 24).i32(7 * 24).i8(127).toBytes(), command.payload);
				return;
			}
		}
		throw new AssertionError("no step onto the kept tile");
	}

	@Test
	public void renameRefusesEmptyAndTakenNames() throws IOException {
		assertEquals(1, hero.visitor);
		assertEquals(-1, code(run(MapJobs.RENAME, new Wire.Out().i8(1).utf("  "))));
		assertEquals(-1, code(run(MapJobs.RENAME, new Wire.Out().i8(1).utf("Ann"))));
		assertEquals("Ann", hero.name);
		List<Command> answer = run(MapJobs.RENAME, new Wire.Out().i8(1).utf("Bea"));
		assertEquals(World.PLAYER, answer.get(0).opcode);
		assertEquals("Bea", hero.name);
		assertEquals(0, hero.visitor);
		// Once no visitor's, a rename takes the rename item.
		assertEquals(-1, code(run(MapJobs.RENAME, new Wire.Out().i8(1).utf("Cid"))));
		assertTrue(world.items.give(hero, MapJobs.RENAME_ITEM, 1));
		run(MapJobs.RENAME, new Wire.Out().i8(1).utf("Cid"));
		assertEquals("Cid", hero.name);
		assertEquals(0, world.items.count(hero, MapJobs.RENAME_ITEM));
	}

	@Test
	public void resetAndReviveNeedTheirConditions() throws IOException {
		hero.x = 30;
		// Revive in place: only the dead, and only for a charm.
		assertEquals(-1, code(run(MapJobs.RESET, new Wire.Out().i8(1))));
		hero.dead = true;
		assertEquals(-1, code(run(MapJobs.RESET, new Wire.Out().i8(1))));
		assertTrue(hero.dead);
		assertTrue(world.items.give(hero, MapJobs.CHARM, 1));
		run(MapJobs.RESET, new Wire.Out().i8(1));
		assertFalse(hero.dead);
		assertEquals(30, hero.x);
		assertEquals(0, world.items.count(hero, MapJobs.CHARM));
		// Return to town: alive at the start of the first map, the scene in answer.
		hero.dead = true;
		List<Command> answer = run(MapJobs.RESET, new Wire.Out().i8(0));
		assertFalse(hero.dead);
		assertEquals(12, hero.x);
		assertEquals(10, hero.y);
		assertEquals(World.STATE, answer.get(answer.size() - 1).opcode);
		assertArrayEquals(new byte[] { 12 }, answer.get(answer.size() - 1).payload);
	}

	@Test
	public void filesAreServedForSpritesOnly() throws IOException {
		// A figure's container comes with its sheet, asked for or not: an npc's (one source, layer
		// 15, the figure, part 3, sheet g_3.f) and a pet's of kind 3 (its own layer, 0, cw, and the
		// sheet cw_3.f, not the npc 3's g_3.f).
		List<Command> answer = run(MapJobs.FILES,
				new Wire.Out().i8(3).utf("a_npc_3.s").utf("a_cw_3.s").utf("other.txt"));
		DataInputStream in = answer.get(0).in();
		assertEquals(4, in.readUnsignedByte());
		String[][] files = { { "a_npc_3.s", "g_3.f" }, { "a_cw_3.s", "cw_3.f" } };
		byte[] layers = { 15, 0 };
		for (int i = 0; i < files.length; i++) {
			assertEquals(files[i][0], in.readUTF());
			byte[] container = new byte[in.readInt()];
			in.readFully(container);
			assertArrayEquals(new byte[] { 1, layers[i], 0, 3, 0 }, Arrays.copyOf(container, 5));
			assertEquals(files[i][1], in.readUTF());
			byte[] sheet = new byte[in.readInt()];
			in.readFully(sheet);
			assertEquals((byte) 0x89, sheet[4 + 8 + 4]);
		}
	}

	private static int code(List<Command> answer) throws IOException {
		return answer.get(0).in().readShort();
	}
}

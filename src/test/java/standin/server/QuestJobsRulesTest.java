package standin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Hero;

/** The rules of the quest area of the stand-in server: what a character may take, hand in and give up. */
public class QuestJobsRulesTest {
	private final World world = new World(Paths.get(World.DATA));
	private final Account account = new Account("a", "u1");
	private final Hero hero = new Hero(1, "Hero", 0, 1, 0, 0, 0);

	public QuestJobsRulesTest() {
		account.playing = hero;
	}

	/** Runs one request; returns the replies. */
	private List<Command> ask(int opcode, byte[] payload) {
		return world.handle(account, Arrays.asList(new Command(opcode, 0, -1, payload))).commands;
	}

	/** The code of a generic result (opcode 0), or the opcode of another reply. */
	private static int code(List<Command> replies) throws Exception {
		Command reply = replies.get(0);
		return reply.opcode == 0 ? new DataInputStream(reply.in()).readShort() : reply.opcode;
	}

	@Test
	public void takeHandInAndGiveUp() throws Exception {
		byte[] quest1 = new Wire.Out().i16(1).i32(1).toBytes();
		assertEquals(QuestJobs.ACCEPT, code(ask(QuestJobs.ACCEPT, quest1)));
		assertEquals(Arrays.asList(1), hero.quests);
		// Taken once only; a quest above the character's level and an unknown one are refused.
		assertEquals(-1, code(ask(QuestJobs.ACCEPT, quest1)));
		assertEquals(-1, code(ask(QuestJobs.ACCEPT, new Wire.Out().i16(30).i32(1).toBytes())));
		assertEquals(-1, code(ask(QuestJobs.ACCEPT, new Wire.Out().i16(999).i32(1).toBytes())));
		assertEquals(Arrays.asList(1), hero.quests);
		// Handed in: done, with its experience and money; then neither offered nor taken again.
		assertEquals(QuestJobs.SUBMIT, code(ask(QuestJobs.SUBMIT, new Wire.Out().i16(1).i32(-1).toBytes())));
		assertEquals(Arrays.asList(1), hero.questsDone);
		assertEquals(100, hero.experience);
		assertEquals(50, hero.money);
		assertEquals(-1, code(ask(QuestJobs.ACCEPT, quest1)));
		assertEquals(-1, code(ask(QuestJobs.SUBMIT, new Wire.Out().i16(1).i32(-1).toBytes())));
		// Given up: the quest leaves the character (reply 24 with its id); one not held is refused.
		ask(QuestJobs.ACCEPT, new Wire.Out().i16(5).i32(1).toBytes());
		// Quest 5 is finished at level 6 only.
		assertEquals(-1, code(ask(QuestJobs.SUBMIT, new Wire.Out().i16(5).i32(-1).toBytes())));
		List<Command> given = ask(QuestJobs.GIVE_UP, new Wire.Out().i32(5).toBytes());
		assertEquals(QuestJobs.GIVEN_UP, code(given));
		assertEquals(5, given.get(0).in().readShort());
		assertEquals(0, hero.quests.size());
		assertEquals(-1, code(ask(QuestJobs.GIVE_UP, new Wire.Out().i32(5).toBytes())));
	}

	/**
	 * A quest may lead to another NPC than its giver (its record's target tile); the account's settings blob, where the
	 * newbie guide keeps its step, comes back as uploaded on entering, before the quests held, and not on a refresh.
	 */
	@Test
	public void aQuestLeadsToItsTargetAndTheSettingsComeBackOnEntering() throws Exception {
		World guide = new World(Paths.get("src/test/resources/host/guide-world.txt"));
		account.characters.add(hero);
		hero.mapId = 2;
		hero.quests.add(1);
		byte[] blob = { 1, 1, 0, 0, 1, 0, 2 };
		guide.handle(account, Arrays.asList(new Command(World.SETTINGS, 0, -1, new Wire.Out().bytes(blob).i32(0).i16(20).toBytes())));
		List<Command> entered = guide.handle(account, Arrays.asList(new Command(World.ENTER, 1, -1, new Wire.Out().i32(1).toBytes()))).commands;
		int settings = -1, quest = -1;
		for (int i = 0; i < entered.size(); i++) {
			settings = settings < 0 && entered.get(i).opcode == World.SETTINGS ? i : settings;
			quest = quest < 0 && entered.get(i).opcode == QuestJobs.ACCEPT ? i : quest;
		}
		assertTrue(settings >= 0 && settings < quest);
		assertArrayEquals(blob, entered.get(settings).payload);
		DataInputStream in = entered.get(quest).in();
		in.readShort();
		in.readShort();
		in.readUTF();
		in.readByte();
		in.readUTF();
		in.readUTF();
		in.readByte();
		assertEquals(2, in.readShort()); // the target's map and tile: the keeper (3), not the guide (1) who gives it
		assertEquals(3, in.readByte());
		List<Command> refreshed = guide.handle(account, Arrays.asList(new Command(MapJobs.REFRESH, 1, -1, new Wire.Out().i32(2).toBytes()))).commands;
		assertTrue(refreshed.stream().noneMatch(c -> c.opcode == World.SETTINGS));
	}

	@Test
	public void theQuestListOffersWhatTheLevelAllows() throws Exception {
		DataInputStream in = ask(QuestJobs.LISTS, new byte[] { 4 }).get(0).in();
		assertEquals(4, in.readByte());
		assertEquals(2, in.readInt());
		hero.level = 15;
		hero.questsDone.add(1);
		in = ask(QuestJobs.LISTS, new byte[] { 4 }).get(0).in();
		in.readByte();
		assertEquals(2, in.readInt()); // 5 and 30; 1 is done
	}

	@Test
	public void dungeonsAndActivitiesOfTheLevelAndTheirWay() throws Exception {
		hero.mapId = 1;
		// Level 1: no dungeon (the caves are of level 5), the fair (level 1) but not the arena (20).
		DataInputStream in = ask(QuestJobs.LISTS, new byte[] { 2 }).get(0).in();
		assertEquals(2, in.readByte());
		assertEquals(0, in.readInt());
		in = ask(QuestJobs.LISTS, new byte[] { 1 }).get(0).in();
		in.readByte();
		assertEquals(1, in.readInt());
		assertEquals(1, in.readInt());
		assertEquals("River fair", in.readUTF());
		hero.level = 30;
		in = ask(QuestJobs.LISTS, new byte[] { 2 }).get(0).in();
		in.readByte();
		assertEquals(2, in.readInt());
		// The way (30: i16 map, i8 point) moves the character onto the map's start; its map again or
		// an unknown one is refused.
		assertEquals(World.PLAYER, code(ask(QuestJobs.MAP_JUMP, new Wire.Out().i16(7).i8(1).toBytes())));
		assertEquals(7, hero.mapId);
		assertEquals(5, hero.x);
		assertEquals(-1, code(ask(QuestJobs.MAP_JUMP, new Wire.Out().i16(7).i8(1).toBytes())));
		assertEquals(-1, code(ask(QuestJobs.MAP_JUMP, new Wire.Out().i16(99).i8(1).toBytes())));
		assertEquals(7, hero.mapId);
	}

	@Test
	public void travelOnTheWorldMap() throws Exception {
		hero.mapId = 1;
		// A city one may enter, with a map: the character stands on its start, the map loads.
		List<Command> answer = ask(QuestJobs.JUMP, new Wire.Out().i32(7).i8(0).i8(0).toBytes());
		assertEquals(World.PLAYER, code(answer));
		assertEquals(World.MAP, answer.get(1).opcode);
		assertEquals(1, answer.get(answer.size() - 1).payload.length);
		assertEquals(7, hero.mapId);
		assertEquals(5, hero.x);
		// The city one stands in, one of category 2 and an unknown one are refused.
		for (int city : new int[] { 7, 3, 99 }) {
			assertEquals(-1, code(ask(QuestJobs.JUMP, new Wire.Out().i32(city).i8(0).i8(0).toBytes())));
		}
		assertEquals(7, hero.mapId);
	}

	@Test
	public void theFlagOfAGuildWar() throws Exception {
		// Riverton is at war (StateData type 1 with its scene), the meadow not (2).
		hero.mapId = 1;
		List<Command> scene = ask(QuestJobs.JUMP, new Wire.Out().i32(7).i8(0).i8(0).toBytes());
		DataInputStream war = scene.stream().filter(c -> c.opcode == QuestJobs.WAR_STATE).findFirst().get().in();
		war.readLong();
		assertEquals(QuestJobs.WAR_ON, war.readInt());
		// The flag post stands on 8, 5: planted from within 4 tiles by a guild member, once per guild.
		assertEquals(-1, flag(8, 5)); // no guild
		hero.guildId = 3;
		assertEquals(-1, flag(13, 5)); // too far
		assertEquals(0, flag(5, 5));
		assertEquals(Integer.valueOf(3), wars().get(7));
		assertEquals(-1, flag(8, 6));
		hero.guildId = 4;
		assertEquals(0, flag(8, 6));
		assertEquals(Integer.valueOf(4), wars().get(7));
		// The tent (tile 3 on 8, 7) falls to guild 4, whose flag stands; not twice, not to guild 3 (no flag).
		assertEquals(1, occupy(3, 9, 7));
		assertEquals(0, occupy(3, 9, 7));
		hero.guildId = 3;
		assertEquals(0, occupy(3, 9, 7));
		assertEquals(Integer.valueOf(4), tents().get(7 * 256 + 3));
		// No war on the meadow.
		hero.mapId = 1;
		assertEquals(-1, flag(16, 10));
		assertEquals(0, occupy(3, 16, 10));
	}

	/** A tent attacked from this tile (191): the answer's result byte. */
	private int occupy(int tent, int x, int y) {
		List<Command> answer = ask(QuestJobs.OCCUPY,
				new Wire.Out().i32(1).i8(tent).i8(0).i32(Integer.reverse(x)).i32(Integer.reverse(y)).toBytes());
		assertEquals(QuestJobs.OCCUPY, answer.get(0).opcode);
		return answer.get(0).payload[0];
	}

	/** The guild that holds each tent (QuestJobs.tents). */
	private java.util.Map<Integer, Integer> tents() {
		return ((QuestJobs) world.jobs.stream().filter(QuestJobs.class::isInstance).findFirst().get()).tents;
	}

	/** The guild whose flag stands on each map at war (QuestJobs.wars). */
	private java.util.Map<Integer, Integer> wars() {
		return ((QuestJobs) world.jobs.stream().filter(QuestJobs.class::isInstance).findFirst().get()).wars;
	}

	/** The flag planted from this tile (192, bit-reversed as the client sends it): its state byte, or a refusal's code. */
	private int flag(int x, int y) throws Exception {
		List<Command> answer = ask(QuestJobs.FLAG, new Wire.Out().i32(Integer.reverse(x)).i32(Integer.reverse(y)).toBytes());
		return answer.get(0).opcode == QuestJobs.FLAG ? answer.get(0).payload[0] : code(answer);
	}
}

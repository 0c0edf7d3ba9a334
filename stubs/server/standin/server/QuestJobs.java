package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Answer;
import standin.server.World.Hero;

/**
 * Stands in for the game's server: schedules, quests and NPC menus, the world map and travel, guild war on the map.
 * Data lines: "quest id name minLevel map npcTile exp money description summary [finishLevel [targetTile]]" (the
 * quest, the NPC, map and tile, that gives it and takes it back, unless another NPC of that map is its target, and
 * the level that finishes it); a new character's level is CharacterJobs' "character level n";
 * "war map" a guild war on the map, whose flag is its npc of role 84 and its tents those of role 83 (World.NpcInfo.role).
 */
final class QuestJobs extends Jobs {
	/** Request opcodes (game.main.Packet): the lists of the schedule, accept, submit, finish, give up. */
	static final int LISTS = 109, ACCEPT = 20, SUBMIT = 21, FINISH = 22, GIVE_UP = 66;
	/** The same from the NPC's quest panel: take (createIntShortWithCount), hand in (makeIntPairCommand, ofIntInt). */
	static final int TAKE = 10, HAND_IN = 179;
	/**
	 * Reply opcodes: the schedule's list (mmo3.android.trade.MissionPanel.onResult), a quest given up, the NPCs'
	 * quests; a quest taken is answered with 20 (its record) and one handed in with 21 (its id) whichever request
	 * it was (game.main.Packet.execute).
	 */
	static final int LIST = 179, GIVEN_UP = 24, NPC_DETAILS = 28, CITIES = 29;
	/** Travel on the world map (buildJumpRequest: i32 city, i8 x, i8 y). */
	static final int JUMP = 32;
	/** The way to a dungeon or activity of the schedule (GameView.requestMapJump: createMapJump i16 map, i8 point). */
	static final int MAP_JUMP = 30;
	/** Guild war on the map: the war's state (ResultDispatcher, StateData.parse), a flag planted (FlagSubmitRequest). */
	static final int WAR_STATE = 190, FLAG = 192;
	/** A tent attacked (OccupyCityPacket: i32 the character's id, i8 the tent's tile, i8 mode, its tile x, y bit-reversed). */
	static final int OCCUPY = 191;
	/** StateData.type: 1 a war on the map (InfoPanel.layoutNpc offers the flag and tents), 2 none. */
	static final int WAR_ON = 1, WAR_NONE = 2;
	/** The farthest, in tiles each way, that a character plants the flag from. */
	static final int FLAG_REACH = 4;
	/** The most quests a character holds (PlayerCharacter.skillBook). */
	static final int MAX_QUESTS = 20;

	/** A quest of the data file. */
	static final class Quest {
		int id, minLevel, map, npcTile, exp, money;
		/** The level the character must reach to finish it; 0 = done once held. */
		int finishLevel;
		/** The tile of the NPC, on its map, that the quest leads to and takes it back; 0 = the one that gives it. */
		int targetTile;
		String name, description, summary;
	}

	final Map<Integer, Quest> quests = new LinkedHashMap<>();
	/** The cities of the world map: id (the map's, for a city one may enter), name, category, x, y, 4 neighbours. */
	final List<int[]> cities = new ArrayList<>();
	final List<String> cityNames = new ArrayList<>();
	/**
	 * The daily tasks: index, name, description, level range "min-max", cost, level, minutes, times a day, and
	 * the map its "Find way" leads to (optional: none, no way).
	 */
	final List<String[]> daily = new ArrayList<>();
	/** The schedule's dungeons and activities, their data lines. */
	final List<String[]> dungeons = new ArrayList<>(), activities = new ArrayList<>();
	/** The maps at war, and the guild whose flag stands on each (0 none). */
	final Map<Integer, Integer> wars = new LinkedHashMap<>();
	/** The guild that holds each tent (npc of role 83), by map * 256 + its tile. */
	final Map<Integer, Integer> tents = new LinkedHashMap<>();

	QuestJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (f[0].equals("city")) {
			cityNames.add(f[2]);
			int[] c = new int[8];
			c[0] = World.num(f[1]);
			for (int i = 1; i < 8; i++) {
				c[i] = World.num(f[i + 2]);
			}
			cities.add(c);
			return true;
		}
		if (f[0].equals("war")) {
			wars.put(World.num(f[1]), 0);
			return true;
		}
		if (f[0].equals("daily")) {
			daily.add(f);
			return true;
		}
		if (f[0].equals("dungeon") || f[0].equals("activity")) {
			(f[0].equals("dungeon") ? dungeons : activities).add(f);
			return true;
		}
		if (!f[0].equals("quest")) {
			return false;
		}
		Quest q = new Quest();
		q.id = World.num(f[1]);
		q.name = f[2];
		q.minLevel = World.num(f[3]);
		q.map = World.num(f[4]);
		q.npcTile = World.num(f[5]);
		q.exp = World.num(f[6]);
		q.money = World.num(f[7]);
		q.description = f[8];
		q.summary = f[9];
		q.finishLevel = f.length > 10 ? World.num(f[10]) : 0;
		q.targetTile = f.length > 11 ? World.num(f[11]) : 0;
		quests.put(q.id, q);
		return true;
	}

	/**
	 * With the world: on entering only, the account's settings blob (139) and the quests the character holds (20, each
	 * a QuestData.read record); the NPCs of the map that give quests (28): u8 n, per NPC i8 tile and Npc.readDetails:
	 * UTF name, UTF text, i8 n +
	 * QuestData.read records (its quests), i8 counts of dialogs, items, shop rows, quest rows, skills, targets,
	 * roles and role groups (none); then the cities of the world map (29).
	 */
	@Override
	void enter(Account account, Hero hero, Command request, Answer answer) {
		World.MapInfo map = world.map(hero.mapId);
		// On entering, the settings blob the account uploaded last (139, as it was), before the quests held: the newbie
		// guide's step is in it.
		if (request.opcode == World.ENTER && account.settings != null) {
			World.reply(answer, request, World.SETTINGS, account.settings);
		}
		for (int id : request.opcode == World.ENTER ? hero.quests : new ArrayList<Integer>()) {
			World.reply(answer, request, ACCEPT, record(quests.get(id), false));
		}
		Wire.Out out = new Wire.Out();
		int n = 0;
		for (World.NpcInfo npc : map.npcs) {
			Wire.Out records = new Wire.Out();
			int count = 0;
			for (Quest q : quests.values()) {
				if (q.map == map.id && q.npcTile == npc.tile) {
					records.bytes(record(q, false));
					count++;
				}
			}
			if (count > 0) {
				out.i8(npc.tile).utf(npc.name).utf("").i8(count).bytes(records.toBytes());
				out.i8(0).i8(0).i8(0).i8(0).i8(0).i8(0).i8(0).i8(0);
				n++;
			}
		}
		World.reply(answer, request, NPC_DETAILS, new Wire.Out().i8(n).bytes(out.toBytes()).toBytes());
		// The cities (29): i16 n, per city Skill.read (i16 id, UTF name, i8 category, i8 flag, i16 x, i16 y,
		// 4 x i16 neighbour) and i8 1 where the character has been (its map).
		Wire.Out list = new Wire.Out().i16(cities.size());
		for (int i = 0; i < cities.size(); i++) {
			int[] c = cities.get(i);
			list.i16(c[0]).utf(cityNames.get(i)).i8(c[1]).i8(0).i16(c[2]).i16(c[3]);
			list.i16(c[4]).i16(c[5]).i16(c[6]).i16(c[7]).i8(c[1] == 1 && world.map(c[0]) != null ? 1 : 0);
		}
		World.reply(answer, request, CITIES, list.toBytes());
		if (!wars.isEmpty()) {
			// StateData.parse: i32 lead, next, type, n npcs (none), n ids (none), tail, end.
			int type = wars.containsKey(hero.mapId) ? WAR_ON : WAR_NONE;
			World.reply(answer, request, WAR_STATE, new Wire.Out().i32(0).i32(0).i32(type).i32(0).i32(0).i32(0).i32(0).toBytes());
		}
	}

	/**
	 * The flag planted (192: the character's tile x and y, each bit-reversed, OccupyCityPacket.reverseBits): on a map
	 * at war, by a guild member within reach of the flag, whose guild's flag is not standing there yet. The answer's
	 * i8 (FlagSubmitRequest.showResult) is 0 when planted; a flag not planted is refused with its reason (the
	 * generic result, which the client shows: showResult's dialog of a negative state has no text).
	 */
	private void flag(Hero hero, Command request, int x, int y, Answer answer) {
		World.NpcInfo flag = null;
		for (World.NpcInfo npc : world.map(hero.mapId).npcs) {
			flag = npc.role == 84 ? npc : flag;
		}
		String refused = !wars.containsKey(hero.mapId) || flag == null ? "No guild war on this map"
				: hero.guildId <= 0 ? "Only a guild's member plants its flag"
						: wars.get(hero.mapId) == hero.guildId ? "Your guild's flag stands here already"
								: Math.abs(x - flag.x) > FLAG_REACH || Math.abs(y - flag.y) > FLAG_REACH ? "Too far from the flag" : null;
		if (refused != null) {
			World.refuseShown(answer, request, refused);
			return;
		}
		wars.put(hero.mapId, hero.guildId);
		World.reply(answer, request, FLAG, new byte[] {0});
	}

	/**
	 * Travel to a city (32): one may enter (category 1), with a map, not the one the character is on. The character
	 * stands on the map's start; the answer is the world's scene of it (World.scene: the player, the map, its npcs,
	 * what the areas send, the step onto the start and the map load).
	 */
	private void jump(Account account, Hero hero, Command request, int city, Answer answer) {
		World.MapInfo map = null;
		for (int[] c : cities) {
			if (c[0] == city && c[1] == 1) {
				map = world.map(city);
			}
		}
		if (map == null) {
			World.refuse(answer, request, "That city cannot be entered");
			return;
		}
		if (map.id == hero.mapId) {
			World.refuse(answer, request, "You are there already");
			return;
		}
		hero.mapId = map.id;
		hero.x = map.startX;
		hero.y = map.startY;
		world.scene(account, hero, request, answer);
	}

	/**
	 * A tent attacked (191): on a map at war, by a member of the guild whose flag stands there, within reach of a tent
	 * its guild does not hold yet; the answer (OccupyCityPacket.handleResult: i8 result, i8 code) is 1, 0 when taken
	 * and 0, -1 when not.
	 */
	private void occupy(Hero hero, Command request, int tile, int x, int y, Answer answer) {
		World.NpcInfo tent = null;
		for (World.NpcInfo npc : world.map(hero.mapId).npcs) {
			tent = npc.role == 83 && (byte) npc.tile == tile ? npc : tent;
		}
		int key = hero.mapId * 256 + (tile & 255);
		boolean taken = tent != null && hero.guildId > 0 && Integer.valueOf(hero.guildId).equals(wars.get(hero.mapId))
				&& !Integer.valueOf(hero.guildId).equals(tents.get(key)) && Math.abs(x - tent.x) <= FLAG_REACH
				&& Math.abs(y - tent.y) <= FLAG_REACH;
		if (taken) {
			tents.put(key, hero.guildId);
		}
		World.reply(answer, request, OCCUPY, new byte[] {(byte) (taken ? 1 : 0), (byte) (taken ? 0 : -1)});
	}

	@Override
	boolean handle(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		Hero hero = account.playing;
		if (hero == null) {
			return false;
		}
		switch (request.opcode) {
		case JUMP:
			jump(account, hero, request, in.readInt(), answer);
			return true;
		case MAP_JUMP: {
			// The way of a dungeon or an activity of the schedule to its map: the character stands on the map's start.
			World.MapInfo map = world.map(in.readShort());
			if (map == null || map.id == hero.mapId) {
				World.refuse(answer, request, map == null ? "No such map" : "You are there already");
				return true;
			}
			hero.mapId = map.id;
			hero.x = map.startX;
			hero.y = map.startY;
			world.scene(account, hero, request, answer);
			return true;
		}
		case OCCUPY: {
			in.readInt();
			int tile = in.readByte();
			in.readByte();
			occupy(hero, request, tile, Integer.reverse(in.readInt()), Integer.reverse(in.readInt()), answer);
			return true;
		}
		case FLAG:
			flag(hero, request, Integer.reverse(in.readInt()), Integer.reverse(in.readInt()), answer);
			return true;
		case LISTS:
			lists(hero, request, in.readByte(), answer);
			return true;
		case TAKE:
			// The NPC's quest panel (mmo3.android.ui.MissionPanel): i16 quest, i32 the NPC's tile. Another
			// request of this opcode (the pets' i32, i16) is not a quest of an NPC of the map.
			if (request.payload.length != 6 || !offeredHere(hero, in.readShort(), in.readInt())) {
				return false;
			}
			in = request.in();
			// fall through
		case ACCEPT: {
			Quest q = quests.get((int) in.readShort());
			if (q == null) {
				World.refuse(answer, request, "No such quest");
			} else if (hero.quests.contains(q.id) || hero.questsDone.contains(q.id)) {
				World.refuse(answer, request, "The quest is taken already");
			} else if (hero.level < q.minLevel) {
				World.refuse(answer, request, "Level " + q.minLevel + " is needed");
			} else if (hero.quests.size() >= MAX_QUESTS) {
				World.refuse(answer, request, "Too many quests");
			} else {
				hero.quests.add(q.id);
				World.reply(answer, request, ACCEPT, record(q, false));
			}
			return true;
		}
		case SUBMIT:
		case FINISH:
		case HAND_IN: {
			// i16 quest, i32 the reward item chosen; the auto-submit form of 179 has an i32 quest.
			int id = request.payload.length == 8 ? in.readInt() : in.readShort();
			Quest q = quests.get(id);
			if (!hero.quests.contains(id)) {
				World.refuse(answer, request, "The quest is not held");
				return true;
			}
			if (hero.level < q.finishLevel) {
				World.refuse(answer, request, "The quest is not finished");
				return true;
			}
			hero.quests.remove((Integer) id);
			hero.questsDone.add(id);
			hero.experience += q.exp;
			hero.money += q.money;
			World.reply(answer, request, SUBMIT, new Wire.Out().i16(id).toBytes());
			return true;
		}
		case GIVE_UP: {
			int id = in.readInt();
			if (!hero.quests.remove((Integer) id)) {
				World.refuse(answer, request, "The quest is not held");
			} else {
				World.reply(answer, request, GIVEN_UP, new Wire.Out().i16(id).toBytes());
			}
			return true;
		}
		default:
			return false;
		}
	}

	/** Whether the NPC of this tile on the character's map gives this quest. */
	private boolean offeredHere(Hero hero, int quest, int tile) {
		Quest q = quests.get(quest);
		return q != null && q.map == hero.mapId && q.npcTile == tile;
	}

	/**
	 * The lists of the schedule (109: i8 kind), reply 179: i8 kind, i32 n, the records. Kind 4: the quests the
	 * character may take (level reached, neither held nor done), each i16 length + QuestData.parseFull record;
	 * kind 3: the daily tasks (TimeTaskScreen.onResult); kind 2 the dungeons and 1 the activities of the character's
	 * level (MissionPanel.readDeliveryList and readMissionList).
	 */
	private void lists(Hero hero, Command request, int kind, Answer answer) {
		Wire.Out out = new Wire.Out().i8(kind);
		if (kind == 4) {
			int n = 0;
			Wire.Out records = new Wire.Out();
			for (Quest q : quests.values()) {
				if (q.minLevel <= hero.level && !hero.quests.contains(q.id) && !hero.questsDone.contains(q.id)) {
					byte[] record = record(q, true);
					records.i16(record.length).bytes(record);
					n++;
				}
			}
			out.i32(n).bytes(records.toBytes());
		} else if (kind == 3) {
			// FindWayInfo.read: i32 type, i32 index, UTF name, UTF description, UTF level range, i32 cost, level,
			// minutes, times, i32 items (none), i16 length + quest block (QuestData.read: its target map is where
			// "Find way" leads, GameView.findWay; 0 = none), i16 next quest, i8 its type.
			out.i32(daily.size());
			for (String[] f : daily) {
				out.i32(3).i32(World.num(f[1])).utf(f[2]).utf(f[3]).utf(f[4]).i32(World.num(f[5]));
				out.i32(World.num(f[6])).i32(World.num(f[7])).i32(World.num(f[8])).i32(0);
				byte[] way = new byte[0];
				if (f.length > 9) {
					Quest q = new Quest();
					q.id = World.num(f[1]);
					q.name = f[2];
					q.description = q.summary = f[3];
					q.map = World.num(f[9]);
					way = record(q, false);
				}
				out.i16(way.length).bytes(way).i16(0).i8(0);
			}
		} else {
			List<String[]> rows = new ArrayList<>();
			for (String[] f : kind == 2 ? dungeons : kind == 1 ? activities : new ArrayList<String[]>()) {
				if (World.num(f[kind == 2 ? 4 : 5]) <= hero.level) {
					rows.add(f);
				}
			}
			out.i32(rows.size());
			for (String[] f : rows) {
				out.bytes(kind == 2 ? dungeon(f) : activity(f));
			}
		}
		World.reply(answer, request, LIST, out.toBytes());
	}

	/**
	 * A dungeon, line "dungeon id name description minLevel exp money map point", as readDeliveryList reads it: i32 id,
	 * UTF name, description, level text, i32 silver, exp, copper, honour, i32 items (none), the way to its map (way).
	 */
	private byte[] dungeon(String[] f) {
		Wire.Out out = new Wire.Out().i32(World.num(f[1])).utf(f[2]).utf(f[3]).utf("Level " + f[4] + "+");
		out.i32(0).i32(World.num(f[5])).i32(World.num(f[6])).i32(0).i32(0);
		return out.bytes(way(f, 7)).toBytes();
	}

	/**
	 * An activity, line "activity id name kind description minLevel time exp money map point" (kind 1: one goes to its
	 * map), as readMissionList reads it: i32 id, UTF name, i8 kind, UTF description, i32 silver, exp, copper, honour,
	 * i32 items (none), UTF time and level texts, and for kind 1 the way to its map.
	 */
	private byte[] activity(String[] f) {
		int kind = World.num(f[3]);
		Wire.Out out = new Wire.Out().i32(World.num(f[1])).utf(f[2]).i8(kind).utf(f[4]).i32(0).i32(World.num(f[7]));
		out.i32(World.num(f[8])).i32(0).i32(0).utf(f[6]).utf("Level " + f[5] + "+");
		return kind == 1 ? out.bytes(way(f, 9)).toBytes() : out.toBytes();
	}

	/** The way to a map: i16 length + a QuestData.read record whose target is the map and point, i16 id and i8 type 1. */
	private byte[] way(String[] f, int at) {
		Quest q = new Quest();
		q.id = World.num(f[1]);
		q.name = f[2];
		q.description = f[2];
		q.summary = "";
		q.map = World.num(f[at]);
		q.npcTile = World.num(f[at + 1]);
		byte[] record = record(q, false);
		return new Wire.Out().i16(record.length).bytes(record).i16(q.id).i8(1).toBytes();
	}

	/**
	 * A quest as QuestData.readFields reads it: i16 id, i16 sub type, UTF name, i8 min level, UTF description,
	 * UTF summary, i8 category, i16 target map, i8 target NPC tile, i32 exp, gold, money, honour, UTF accept,
	 * finish and result texts, i8 counts of accept and finish conditions, start and finish actions (a level
	 * to reach, or none: the quest is done once held), variables (none); parseFull reads i16 next quest id and i8
	 * its type after it.
	 */
	static byte[] record(Quest q, boolean full) {
		Wire.Out out = new Wire.Out().i16(q.id).i16(0).utf(q.name).i8(q.minLevel).utf(q.description)
				.utf(q.summary).i8(0).i16(q.map).i8(q.targetTile > 0 ? q.targetTile : q.npcTile).i32(q.exp).i32(0)
				.i32(q.money).i32(0);
		out.utf(q.description).utf(q.summary).utf(q.summary).i8(0).i8(0).i8(0);
		if (q.finishLevel > 0) {
			out.i8(1).i8(1).i8(0).i8(1).i8(q.finishLevel); // Condition.read: type 1 (level), not inverted, 1 byte
		} else {
			out.i8(0);
		}
		out.i8(0);
		if (full) {
			out.i16(0).i8(0);
		}
		return out.toBytes();
	}
}

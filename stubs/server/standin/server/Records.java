package standin.server;

import java.util.List;

import standin.server.World.Hero;
import standin.server.World.MapInfo;
import standin.server.World.NpcInfo;

/**
 * Stands in for the game's server: the records it sends, each written in the order in which the
 * client's own reading code reads it (named at each method).
 */
final class Records {
	private Records() {
	}

	/**
	 * The look of a character without equipment, as PlayerCharacter.buildEquipState makes it:
	 * 12 bytes, bit 0 the top bit of byte 0 (Layout.writeBits). School in 3 bits at 0 and gender in
	 * 1 bit at 3 (ImageLoader.readSchool/readGender), hair in 6 bits at 6 with its colour in 2 bits
	 * at 4, face in 4 bits at 14, the defaults of PlayerCharacter.slotTable for school and gender
	 * (7 bits at 28, 4 bits at 74, 3 bits at 80, 1 in 2 bits at 64), and bare hands (shape 10 in
	 * 4 bits at 43, PlayerCharacter.resetEquipBits).
	 */
	static byte[] look(Hero hero) {
		byte[] bits = new byte[12];
		put(bits, 0, 3, hero.school);
		put(bits, 3, 1, hero.gender);
		put(bits, 6, 6, hero.hair);
		put(bits, 4, 2, hero.hairColor);
		put(bits, 14, 4, hero.face);
		for (int[] row : SLOT_TABLE) {
			if (row[0] == hero.school && row[1] == hero.gender) {
				put(bits, 28, 7, row[6]);
				put(bits, 74, 4, row[5]);
				put(bits, 80, 3, row[4]);
				put(bits, 64, 2, 1);
				break;
			}
		}
		put(bits, 43, 4, 10);
		return bits;
	}

	/** PlayerCharacter.slotTable: school, gender, -, -, 3 bits at 80, 4 bits at 74, 7 bits at 28. */
	private static final int[][] SLOT_TABLE = { { 5, 1, 9, 1, 1, 6, 26 }, { 5, 0, 9, 1, 1, 6, 1 },
			{ 1, 1, 9, 7, 5, 1, 2 }, { 1, 0, 9, 7, 5, 1, 3 }, { 2, 1, 8, 1, 2, 2, 4 }, { 2, 0, 8, 1, 2, 2, 5 },
			{ 3, 1, 1, 2, 3, 3, 6 }, { 3, 0, 1, 2, 3, 3, 7 }, { 4, 1, 5, 6, 4, 4, 8 }, { 4, 0, 5, 6, 4, 4, 9 } };

	/** Layout.writeBits: count bits of value at bit offset bit, most significant first. */
	private static void put(byte[] data, int bit, int count, int value) {
		for (int i = 0; i < count; i++) {
			int pos = bit + i;
			int mask = 0x80 >> (pos & 7);
			if (((value >> (count - 1 - i)) & 1) != 0) {
				data[pos >> 3] |= mask;
			} else {
				data[pos >> 3] &= ~mask;
			}
		}
	}

	/**
	 * The character list (payload of 5 and 19, the tail of 3): u8 n, then per character
	 * PlayerCharacter.readHeader: i32 id, UTF name, i8 look length + look, i8 level, UTF map name,
	 * i8 status, UTF motto, i8 extra (1..4: a visitor's character, asked to rename on entering).
	 */
	static void characters(Wire.Out out, List<Hero> heroes, World world) {
		out.i8(heroes.size());
		for (Hero hero : heroes) {
			byte[] look = look(hero);
			out.i32(hero.id).utf(hero.name).i8(look.length).bytes(look).i8(hero.level);
			MapInfo map = world.map(hero.mapId);
			out.utf(map == null ? "" : map.name).i8(0).utf("").i8(hero.visitor);
		}
	}

	/**
	 * The playing character (opcode 8), PlayerCharacter.load. The bytes it names hp and mp are the
	 * hair and its colour (buildEquipState writes them into those fields of the look). The shorts
	 * it names mapLocation, mapIndex and mapOrder get the map id and the tile x and y.
	 */
	static byte[] player(Hero hero) {
		byte[] look = look(hero);
		Wire.Out out = new Wire.Out();
		out.i32(hero.id).utf(hero.name).i8(hero.hair).i8(hero.hairColor);
		out.i8(look.length).bytes(look).i8(hero.level);
		out.i16(CharacterJobs.battleSlot(hero)); // the battle pet's slot (PlayerCharacter.targetSlot; 0 none)
		out.i32(hero.teamId); // team: its leader's id
		out.i32((hero.booth.isEmpty() ? 0 : 4) | (hero.following ? 2 : 0)); // status bits: 4 a booth (Unit.isMarked), 2 a follower (Unit.isFollower)
		out.i8(hero.dead ? 100 : 0); // its state (Unit.setState: 100 dead)
		out.i16(0); // state flags
		for (int i = 0; i < 6; i++) {
			out.i16(hero.base[i]); // constitution, strength, intelligence, agility, vigour, will
		}
		out.i32(hero.dead ? 0 : 1).i32(0); // timers: the first above 0 lets a living character act (canMoveNow)
		out.i32(0); // fame
		out.i32(100).i32(100); // energy, max energy
		out.i16(hero.freePoints).i16(0); // free points, penalty
		out.i16(hero.mapId).i16(hero.x).i16(hero.y).i16(0).i16(0);
		out.i32(0); // battle points
		out.i16(0); // skipped by the reader
		out.utf(hero.sign); // signature
		out.utf(hero.guildName).i32(hero.guildId).utf("").i8(hero.guildPosition).i8(hero.guildPosition).i16(1);
		out.i8(0); // no buffs
		out.i32(hero.towerTop).i32(hero.towerLevel); // extraA, extraB: the tower's highest level to challenge, the one stood on
		out.i8(0).i8(0); // UnitData: pet not identified, pets not merged (guide hints)
		out.i32(0); // status value
		long now = System.currentTimeMillis();
		out.i64(now).i32(0).i64(0); // server clock: start, interval, end
		return out.toBytes();
	}

	/**
	 * The map (opcode 17): i16 map id, then WorldMap.load: UTF name, i16 flags, i8 type, i8 tile
	 * width, i8 tile height, i8 width, i8 height (tiles), i32 background, u8 images (UTF path, UTF
	 * alpha: the ground tile of the client's m_s.pak), i8 regions (4 x u8: image, columns, rows,
	 * transform; cells are numbered region by region, WorldMap.locateCell), i16 length + walk bits
	 * (bit w*row+col, 1 = blocked; all open), i8 layers: a tile layer (2: a cell a tile, row by row,
	 * TileLayer.readFrom) and the layer of units (4: i16 objects, none; UnitLayer.readFrom draws
	 * the npcs and the players over the ground).
	 */
	static byte[] map(MapInfo map) {
		Wire.Out out = new Wire.Out();
		out.i16(map.id).utf(map.name).i16(0).i8(0).i8(map.tileSize).i8(map.tileSize);
		out.i8(map.width).i8(map.height).i32(map.background);
		out.i8(1).utf(GROUND_TILE).utf("");
		out.i8(1).i8(0).i8(1).i8(1).i8(0);
		int walk = (map.width * map.height + 7) / 8;
		out.i16(walk).bytes(new byte[walk]);
		out.i8(2);
		out.i8(2).bytes(new byte[map.width * map.height]);
		out.i8(4).i16(0);
		return out.toBytes();
	}

	/** The ground tile, an image of the client's own archive m_s.pak (res/raw). */
	static final String GROUND_TILE = "tile_1.png";

	/**
	 * The npcs of the map (opcode 18): u8 n, then Npc.read each: i8 tile id, i8 kind, i16 x,
	 * i16 y, i16 npc id, i8 last state, i8 pending state, i16 speed (its war role), UTF label, UTF display name,
	 * i8 flags (low nibble) + direction (high nibble), i8 flags, i8 level, i8 anchor, and the tail
	 * of its kind: 3, a person one talks to (GameState.touchNpc leaves kind 4, scenery, alone): i16
	 * dialog id, i8 two flags (none); 1, a monster: i16 its group of opponents, i16 a value (0); 5 and
	 * 0 (the pet keeper, CharacterJobs) an i8 (0).
	 */
	static byte[] npcs(List<NpcInfo> npcs, int tileSize) {
		Wire.Out out = new Wire.Out();
		out.i8(npcs.size());
		for (NpcInfo npc : npcs) {
			out.i8(npc.tile).i8(npc.kind).i16(npc.x * tileSize).i16(npc.y * tileSize).i16(npc.npcId);
			out.i8(0).i8(0).i16(npc.role).utf(npc.name).utf(npc.name);
			out.i8(npc.direction << 4).i8(0).i8(npc.level).i8(0).bytes(npc.kind == 5 || npc.kind == 0 ? new byte[1] : new byte[4]);
		}
		return out.toBytes();
	}

	/**
	 * The server list (opcode 9), as Packet.readServers reads it: i16 version status (0 = this
	 * version is fine), UTF notice, u8 n, then per server UTF name, UTF address "host:port" (the
	 * client makes "http://" + address + "/m3/h?" of it), i32 socket port, i8 state, i32 load.
	 * Every server of the list is this stand-in, at its one address.
	 */
	static byte[] servers(List<String> names, String address, int socketPort) {
		Wire.Out out = new Wire.Out().i16(0).utf("").i8(names.size());
		for (String name : names) {
			out.utf(name).utf(address).i32(socketPort).i8(0).i32(0);
		}
		return out.toBytes();
	}

	/** Opcode 0, the generic result: i16 code, u8 request opcode, UTF text. */
	static byte[] result(int code, int requestOpcode, String text) {
		return new Wire.Out().i16(code).i8(requestOpcode).utf(text).toBytes();
	}
}

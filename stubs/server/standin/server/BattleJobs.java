package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Wire.Command;
import standin.server.World.Answer;
import standin.server.World.Hero;
import standin.server.World.NpcInfo;

/**
 * Stands in for the game's server: battles and their reports, pets.
 * Data lines: "fight map tile group label" (the npc of that map and tile is a monster: its menu row label starts a
 * battle against its group), "monster group id name image level hp attack defense speed" (an opponent of a group).
 */
final class BattleJobs extends Jobs {
	/** The opponents of each group: id, image, level, hp, attack, defense, speed; their names. */
	private final Map<Integer, List<int[]>> groups = new LinkedHashMap<>();
	private final Map<Integer, List<String>> names = new LinkedHashMap<>();
	/** The menu row of each monster npc (map * 256 + tile). */
	private final Map<Integer, String> labels = new LinkedHashMap<>();

	BattleJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (f[0].equals("fight")) {
			for (NpcInfo npc : world.map(World.num(f[1])).npcs) {
				if (npc.tile == World.num(f[2])) {
					npc.kind = 1;
					npc.group = World.num(f[3]);
				}
			}
			labels.put(World.num(f[1]) * 256 + World.num(f[2]), f[4]);
			return true;
		}
		if (!f[0].equals("monster")) {
			return false;
		}
		int group = World.num(f[1]);
		int[] m = new int[7];
		m[0] = World.num(f[2]);
		for (int i = 1; i < 7; i++) {
			m[i] = World.num(f[i + 3]);
		}
		groups.computeIfAbsent(group, g -> new ArrayList<>()).add(m);
		names.computeIfAbsent(group, g -> new ArrayList<>()).add(f[3]);
		return true;
	}

	/**
	 * With the world: the monsters of the map (28, as QuestJobs sends the people): per monster i8 tile and
	 * Npc.readDetails: UTF name, UTF text, no quests or dialogs, one menu row (UTF label, i16 its group, i16 quest 0:
	 * always shown, i8 mask), no shop or quest rows, skills or targets, its opponents (Role.read each) and their
	 * group (i16 id, 10 x i16 opponent id, 0 for none).
	 */
	@Override
	void enter(Hero hero, World.MapInfo map, Command request, Answer answer) {
		Wire.Out out = new Wire.Out();
		int n = 0;
		for (NpcInfo npc : map.npcs) {
			List<int[]> group = groups.get(npc.group);
			if (npc.kind != 1 || group == null) {
				continue;
			}
			out.i8(npc.tile).utf(npc.name).utf("").i8(0).i8(0);
			out.i8(1).utf(labels.get(map.id * 256 + npc.tile)).i16(npc.group).i16(0).i8(0);
			out.i8(0).i8(0).i8(0).i8(0).i8(group.size());
			for (int i = 0; i < group.size(); i++) {
				int[] m = group.get(i);
				out.i16(m[0]).utf(names.get(npc.group).get(i)).i8(0).i16(m[1]).i8(m[2]).i32(0).i16(0);
				out.i16(0).i16(0).i16(0).i16(0).i16(0).i32(m[3]).i32(0);
				out.i16(m[4]).i16(0).i16(m[6]).i16(m[5]).i16(0).i16(0).i32(0).i16(100).i16(0).i16(0).i16(0).i8(0);
			}
			out.i8(1).i16(npc.group);
			for (int i = 0; i < 10; i++) {
				out.i16(i < group.size() ? group.get(i)[0] : 0);
			}
			n++;
		}
		if (n > 0) {
			World.reply(answer, request, QuestJobs.NPC_DETAILS, new Wire.Out().i8(n).bytes(out.toBytes()).toBytes());
		}
	}
}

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
 * Stands in for the game's server: battles and their reports, pets.
 * Data lines: "foe id name image level hp attack defense speed exp" (a monster: Role.read's record), "fighter map
 * tile group service foeId..." (the npc of map and tile becomes kind 5 and offers the fight service: its group of
 * foes, Npc.getBranches / GameState.createRoles). A foe's exp is what a won battle should give; the report is kept but
 * gives nothing yet (what in it says the battle was won is not read here).
 */
final class BattleJobs extends Jobs {
	/** The battle report the client sends on leaving a battle (GameView state 20): createIntByte, buildItemList. */
	static final int REPORT_FLAG = 103, REPORT = 104;
	/** Reply NPC_DETAILS (Packet.execute 28: Npc.readDetails). */
	static final int NPC_DETAILS = 28;

	final Map<Integer, String[]> foes = new LinkedHashMap<>();
	final List<String[]> fighters = new ArrayList<>();

	BattleJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (f[0].equals("foe")) {
			foes.put(World.num(f[1]), f);
			return true;
		}
		if (!f[0].equals("fighter")) {
			return false;
		}
		fighters.add(f);
		for (World.NpcInfo npc : world.map(World.num(f[1])).npcs) {
			if (npc.tile == World.num(f[2])) {
				npc.kind = 5;
			}
		}
		return true;
	}

	/**
	 * The fight npcs' details (28), Npc.readDetails: UTF name, UTF text, i8 0 quests, i8 0 dialogs, i8 1 item row
	 * (UTF service, i16 group, i16 0 condition, i8 0), i8 0 shop rows, i8 0 quest rows, i8 0 skills, i8 0 targets,
	 * i8 n roles (Role.read), i8 1 group (i16 id, 10 x i16 role tile ids, 0 none; slots 10.. are the foes' side).
	 */
	@Override
	void enter(Account account, Hero hero, Command request, Answer answer) {
		Wire.Out out = new Wire.Out();
		int n = 0;
		for (String[] f : fighters) {
			if (World.num(f[1]) != hero.mapId) {
				continue;
			}
			int tile = World.num(f[2]);
			World.NpcInfo npc = null;
			for (World.NpcInfo each : world.map(hero.mapId).npcs) {
				npc = each.tile == tile ? each : npc;
			}
			out.i8(tile).utf(npc.name).utf("").i8(0).i8(0);
			out.i8(1).utf(f[4]).i16(World.num(f[3])).i16(0).i8(0);
			out.i8(0).i8(0).i8(0).i8(0).i8(f.length - 5);
			for (int i = 5; i < f.length; i++) {
				String[] foe = foes.get(World.num(f[i]));
				out.i16(World.num(foe[1])).utf(foe[2]).i8(0).i16(World.num(foe[3])).i8(World.num(foe[4])).i32(0).i16(0);
				out.i16(0).i16(0).i16(0).i16(0).i16(0).i32(World.num(foe[5])).i32(0);
				out.i16(World.num(foe[6])).i16(0).i16(World.num(foe[8])).i16(World.num(foe[7])).i16(0).i16(0).i32(0);
				out.i16(100).i16(0).i16(0).i16(0).i8(0);
			}
			out.i8(1).i16(World.num(f[3]));
			for (int i = 0; i < 10; i++) {
				out.i16(i + 5 < f.length ? World.num(f[i + 5]) : 0);
			}
			n++;
		}
		if (n > 0) {
			World.reply(answer, request, NPC_DETAILS, new Wire.Out().i8(n).bytes(out.toBytes()).toBytes());
		}
	}

	/** The last report of each account's battle: the flags of side 1 and side 0 (103), the events (104). */
	final Map<Account, int[]> reports = new java.util.HashMap<>();

	/**
	 * The report of a battle left (GameView state 20): two createIntByte (i32 side, i8 flag) and buildItemList (i16 n
	 * events); sent without a serial, it is kept and not answered.
	 */
	@Override
	boolean handle(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		int[] report = reports.computeIfAbsent(account, a -> new int[3]);
		switch (request.opcode) {
		case REPORT_FLAG:
			int side = in.readInt();
			report[side == 1 ? 0 : 1] = in.readByte();
			return true;
		case REPORT:
			report[2] = in.readShort();
			return true;
		default:
			return false;
		}
	}
}

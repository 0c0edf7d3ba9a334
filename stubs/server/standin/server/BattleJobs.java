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
 * Data lines: "attack weapon skillId name category power cost" (the default attack of a weapon category, 12 bare
 * hands: Skill.read's record, sent on entering the world), "foe id name image level hp attack defense speed exp" (a monster: Role.read's record), "fighter map
 * tile group service foeId..." (the npc of map and tile becomes kind 5 and offers the fight service: its group of
 * foes, Npc.getBranches / GameState.createRoles). The foe line may end with "item" (an item id): what beating it gives.
 * The client resolves the battle itself; its report (104) says the outcome and the foes beaten, and a won battle
 * gives each beaten foe's exp and item, if it is a foe of a fight npc on the character's map. A foe line's 12th field,
 * 1, lets the foe be caught (Role.npcFlag: Role.isCatchable); "foe 2 Kitten 1 1 30 5 1 5 0 0 1" (no exp, no item).
 */
final class BattleJobs extends Jobs {
	/** The battle report the client sends on leaving a battle (GameView state 20): createIntByte, buildItemList. */
	static final int REPORT_FLAG = 103, REPORT = 104;
	/** Reply NPC_DETAILS (Packet.execute 28: Npc.readDetails). */
	static final int NPC_DETAILS = 28;

	/** Reply ATTACKS (Packet.execute 157): the default attack of each weapon category. */
	static final int ATTACKS = 157;

	final Map<Integer, String[]> foes = new LinkedHashMap<>();
	/** The "attack weapon skillId name category power cost" lines: the default attacks (12 bare hands). */
	final List<String[]> attacks = new ArrayList<>();
	final List<String[]> fighters = new ArrayList<>();

	BattleJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (f[0].equals("attack")) {
			attacks.add(f);
			return true;
		}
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
	 * (UTF service, i16 group, i16 0 condition, i8 0), i8 0 shop rows, i8 0 quest rows, i8 n skills (Skill2.readSkill:
	 * the default attacks, on one target), i8 0 targets, i8 n roles (each with the attacks as its skills, level 1) (Role.read; its npcParam is the foe id, which the report names), i8 1 group (i16 id, 10 x i16 role tile ids, 0 none; slots 10.. are the foes' side).
	 */
	@Override
	void enter(Account account, Hero hero, Command request, Answer answer) {
		if (!attacks.isEmpty()) {
			Wire.Out skills = new Wire.Out().i8(attacks.size());
			for (String[] a : attacks) {
				skills.i8(World.num(a[1])).i16(World.num(a[2])).utf(a[3]).i8(World.num(a[4])).i8(0);
				skills.i16(World.num(a[5])).i16(World.num(a[6])).i16(0).i16(0).i16(0).i16(0);
			}
			World.reply(answer, request, ATTACKS, skills.toBytes());
		}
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
			out.i8(0).i8(0).i8(attacks.size());
			for (String[] a : attacks) {
				out.i16(World.num(a[2])).i16(0).utf(a[3]).i8(1).i16(World.num(a[6])).i16(0).i16(0).i32(0).i16(100);
				out.i32(World.num(a[5])).i8(1).i8(0).i8(0).i8(0).i16(0).i16(0).i8(World.num(a[4])).i16(0).i8(0).i8(1);
				out.i8(0).utf("").i8(0).i8(0).i8(0);
			}
			out.i8(0).i8(f.length - 5);
			for (int i = 5; i < f.length; i++) {
				String[] foe = foes.get(World.num(f[i]));
				out.i16(World.num(foe[1])).utf(foe[2]).i8(foe.length > 11 ? World.num(foe[11]) : 0).i16(World.num(foe[3])).i8(World.num(foe[4])).i32(World.num(foe[1])).i16(0);
				out.i16(0).i16(0).i16(0).i16(0).i16(0).i32(World.num(foe[5])).i32(0);
				out.i16(World.num(foe[6])).i16(0).i16(World.num(foe[8])).i16(World.num(foe[7])).i16(0).i16(0).i32(0);
				out.i16(100).i16(0).i16(0).i16(0).i8(attacks.size());
				for (String[] a : attacks) {
					out.i16(World.num(a[2])).i8(1);
				}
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

	/** Packet.autoCommand (i32 skill, i8 1 on / 0 off): the player's battle goes on by itself or not. */
	static final int AUTO = 246;
	/** Whether each account's battles go on by themselves (the last autoCommand). */
	final Map<Account, Boolean> auto = new java.util.HashMap<>();

	/** The last report of each account's battle: the flags of side 1 and side 0 (103), the outcome (104). */
	final Map<Account, int[]> reports = new java.util.HashMap<>();

	/**
	 * The report of a battle left (GameView state 20), sent without a serial: two createIntByte (i32 side, i8 flag),
	 * then buildItemList (i8 outcome, 1 won; i8 1 the player fell; i8 n, n x i32 foe id beaten; i8 m, m x (i16 length,
	 * an order the battle queued: {@link #order}); i8 c, c x i32 foe id caught (Packet.buildItemList). A fallen player is
	 * dead (Hero.dead: the world shows the revive window). A won battle gives the beaten foes' exp
	 * (Hero.experience, which the player record does not carry) and items; the bag slots changed (111) follow.
	 */
	@Override
	boolean handle(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		int[] report = reports.computeIfAbsent(account, a -> new int[3]);
		switch (request.opcode) {
		case REPORT_FLAG:
			int side = in.readInt();
			report[side == 1 ? 0 : 1] = in.readByte();
			return true;
		case AUTO:
			in.readInt();
			auto.put(account, in.readByte() == 1);
			return true;
		case REPORT: {
			Hero hero = account.playing;
			report[2] = in.readByte();
			hero.dead |= in.readByte() == 1;
			int n = in.readByte();
			List<Integer> changed = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				String[] foe = foeHere(hero, in.readInt());
				if (report[2] != 1 || foe == null) {
					continue;
				}
				hero.experience += World.num(foe[9]);
				if (foe.length > 10 && world.items.give(hero, World.num(foe[10]), 1)) {
					for (int slot = 0; slot < hero.bag.size(); slot++) {
						Items.Stack stack = hero.bag.get(slot);
						if (stack != null && stack.def.id == World.num(foe[10]) && !changed.contains(slot + 20)) {
							changed.add(slot + 20);
						}
					}
				}
			}
			hero.skillsUsed.clear();
			int battlePet = hero.battlePet, nets = 0, pets = hero.pets.size();
			for (int i = in.available() > 0 ? in.readByte() : 0; i > 0; i--) {
				byte[] order = new byte[in.readShort()];
				in.readFully(order);
				int slot = order(hero, new DataInputStream(new java.io.ByteArrayInputStream(order)));
				nets += order[0] == CATCH && slot >= Items.BAG_FIRST ? 1 : 0;
				if (slot >= Items.BAG_FIRST && !changed.contains(slot)) {
					changed.add(slot);
				}
			}
			for (int i = in.available() > 0 ? in.readByte() : 0; i > 0; i--) {
				caught(hero, foeHere(hero, in.readInt()), nets-- > 0);
			}
			if (!changed.isEmpty()) {
				answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero, changed.stream().mapToInt(Integer::intValue).toArray())));
			}
			for (Jobs jobs : world.jobs) {
				if (jobs instanceof CharacterJobs && (hero.battlePet != battlePet || hero.pets.size() != pets)) {
					answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
					answer.commands.add(new Command(Items.SLOTS, 0, 0, ((CharacterJobs) jobs).petSlots(hero)));
				}
			}
			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * An order the battle queued (BattleScreen.getPendingMessages): 34 an item used (i16 its client slot, negative
	 * when a pet used it, i8 target) takes one of that stack, if it is an item usable in battle (type 2, use & 2);
	 * 33 a skill used (i16 its id, negative when another unit used it, i8 target) is noted in Hero.skillsUsed
	 * if the character knows it; 117 a pet called (i16 its client slot, 84..) makes it the battle pet (Hero.battlePet)
	 * if it may go to battle, and the player record and the pet slots follow the report; 114 a net thrown
	 * (BattleScreen.encodeBattleAction: i8 the foe's slot, i32 the item, i16 its client slot) takes one of that
	 * stack, if it is that item and a catching item (type 9, category 11). Returns the bag slot changed, -1 for none.
	 */
	int order(Hero hero, DataInputStream in) throws IOException {
		int kind = in.readUnsignedByte();
		if (kind == 33) {
			int skill = in.readShort();
			if (hero.skills.contains(skill)) {
				hero.skillsUsed.add(skill);
			}
		}
		if (kind == 117) {
			int slot = in.readShort() - CharacterJobs.PET_FIRST;
			CharacterJobs.Pet pet = slot < 0 || slot >= hero.pets.size() ? null : hero.pets.get(slot);
			if (pet != null && pet.take <= hero.level && pet.tired < 100 && pet.hp > 0) {
				hero.battlePet = pet.id;
			}
		}
		if (kind == CATCH) {
			in.readByte();
			int item = in.readInt(), slot = in.readShort();
			Items.Stack stack = slot < Items.BAG_FIRST || slot >= Items.BAG_FIRST + hero.bag.size() ? null : hero.bag.get(slot - Items.BAG_FIRST);
			if (stack != null && stack.def.id == item && stack.def.type == 9 && stack.def.num("category", 0) == 11) {
				stack.count--;
				hero.bag.set(slot - Items.BAG_FIRST, stack.count > 0 ? stack : null);
				return slot;
			}
		}
		if (kind == 34) {
			int slot = Math.abs(in.readShort());
			Items.Stack stack = slot < Items.BAG_FIRST || slot >= Items.BAG_FIRST + hero.bag.size() ? null : hero.bag.get(slot - Items.BAG_FIRST);
			if (stack != null && stack.def.type == 2 && (stack.def.num("use", 0) & 2) != 0) {
				stack.count--;
				hero.bag.set(slot - Items.BAG_FIRST, stack.count > 0 ? stack : null);
				return slot;
			}
		}
		return -1;
	}

	/** The order of a net thrown (114), and how many pets a character keeps (GameState.petSlotCount). */
	static final int CATCH = 114, PETS = 3;

	/**
	 * A foe the battle's report says was caught becomes the character's pet (its name and level, its hp, taken to
	 * battle from its level) if a net was thrown for it, it may be caught and the character has room for a pet.
	 */
	void caught(Hero hero, String[] foe, boolean net) {
		if (net && foe != null && foe.length > 11 && World.num(foe[11]) == 1 && hero.pets.size() < PETS) {
			CharacterJobs.Pet pet = new CharacterJobs.Pet(foe[2], World.num(foe[4]));
			pet.hp = World.num(foe[5]);
			pet.take = pet.level;
			pet.icon = World.num(foe[3]);
			hero.pets.add(pet);
		}
	}

	/** The foe of this id if a fight npc on the character's map has it in its group, else null. */
	String[] foeHere(Hero hero, int id) {
		for (String[] f : fighters) {
			for (int i = 5; i < f.length && World.num(f[1]) == hero.mapId; i++) {
				if (World.num(f[i]) == id) {
					return foes.get(id);
				}
			}
		}
		return null;
	}
}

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
 * Stands in for the game's server: attributes and points, title, skills and the character's data.
 * Its data lines: "character points free constitution strength intelligence agility vigour will"
 * (what a new character starts with), "character level n" (its level, 1 without the line) and
 * "character item id count" (an item a new character gets); the skills the world knows, "character
 * skill id type name [key=value ...]" ({@link Skill}), and "character knows skillId" (a skill a new
 * character has); "character pet name level [key=value ...]" (a pet a new character gets, {@link Pet});
 * "character teaches list option skillId ..." (a teacher's list, {@link #TEACHER}); "character keeper
 * map tile" (that npc keeps the pets' rest, {@link #petRest}).
 */
public final class CharacterJobs extends Jobs {
	/** Packet.createAttributeDistribute (points given or taken back) and buildStatBlock (all taken back). */
	static final int DISTRIBUTE = 80, TAKE_BACK = 81;
	/** Packet.createIntShortWithCount: use the item of a bag slot (i32 target, -1 = the character; i16 slot). */
	static final int USE = 10;
	/** Packet.ofString: the character's sign (UTF); PetInfoPanel reads the reply as 74. */
	static final int SIGN = 64, SIGN_REPLY = 74;
	/** The item that resets the points (ResetItemHintAction looks for it in the bag). */
	static final int RESET_ITEM = 10317;
	/**
	 * The skills: Packet.ofIntShort activates one (i32 owner: 0 the character, else a pet's id; i16
	 * skill, 0 = none), learnSkill learns one from a book (i32 pet or -1, i16 book item, i16 skill,
	 * i8 bag slot), forgetSkill forgets one (i32 owner, i16 skill), packShortByte upgrades one (i16
	 * the character's id, i8 the skill's upgrade option). The replies 161 and 82 (and the push 161
	 * of a skill the character has or gains): u8 1 + the Skill2.readSkill record of the old skill
	 * (or u8 0), the same of the new one, i32 the owner, i16 its activated skill (Packet.execute).
	 * The reply 86: PetSkillView reads the forgotten skill's id as the i32 at byte 24.
	 */
	static final int SKILL = 161, LEARN = 82, FORGET = 86, UPGRADE = 68;
	/**
	 * A teacher's list (the skill tab's upgrade button: SchoolMenuBuilder, or 10000 36 for the
	 * battle pet): packShortByte (UPGRADE's opcode: i16 the list, i8 its option) is answered with
	 * the list (Packet's 68: i16 list, u8 option, u8 n, n x Skill.brief) and learnSkill (i32 the
	 * pet or -1, i16 the list, i16 the skill, i8 the option) teaches the next of its lines.
	 */
	static final int TEACHER = 68;
	/**
	 * A pet's equipment (slots 20-22 of Items.Def "slot", EquipItem.equipped): PET_EQUIP
	 * (Packet.createIntIntShortIntShort: i32 pet, i32 the worn item's id or -1, i16 the slot, i32
	 * the item's id, i16 its bag slot) puts on the piece of the bag slot, the worn one going there;
	 * PET_TAKE_OFF (BagJobs.EQUIP's opcode, Packet.buildIntShortTriple: i32 pet, i32 item id, i16
	 * the slot, i32 -1, i16 an empty bag slot) takes it off into that slot. The client has moved
	 * the pieces already; the replies carry nothing more (60: no items gained, u8 0).
	 */
	static final int PET_EQUIP = 98, PET_TAKE_OFF = 60;
	/**
	 * The push of the combat power's formulas (GameState.combatFormulas, which playerPower and
	 * petPower read): u8 n, n x (UTF key: a weapon category, 12 bare hands, 21/22 a physical or
	 * magic pet; UTF its 20 factors, comma separated). From the lines "character formula key factors".
	 */
	static final int FORMULAS = 225;
	/**
	 * Packet.createStringPair: rename a pet (UTF its name, UTF the new one, 1 to 20 characters) for
	 * the cost table's row 3; the purse (Items.PURSE), then the reply 119: i16 its slot, UTF the name.
	 */
	static final int RENAME = 74, RENAMED = 119;

	private int startPoints, startLevel = 1;
	private final int[] startBase = { 10, 10, 10, 10, 10, 10 };
	private final List<int[]> startItems = new ArrayList<>();

	/**
	 * A skill as the data file gives it: type is Skill2.skillType, the skill tab's page (3 the first,
	 * 2 the second, 1 the third, whose skills may be activated: PetSkillView); the keys (numbers but desc; missing ones 0): icon, mp (its cost),
	 * level (Skill2.currentSkillLevel), category, school, next (the skill an upgrade turns it
	 * into), item (the option byte of the upgrade, Skill2.upgradeItemId), desc.
	 */
	public static final class Skill {
		public final int id, type;
		/** Skill2.readSkillBrief: a teacher's entry (costs gold, silver, copper, potential, needs: the level; the level it is taught to, 0 its top). */
		public byte[] brief(int taught) {
			Wire.Out out = new Wire.Out().i16(id).utf(name).i8(num("school")).i16(num("mp")).i8(num("needs")).i16(0);
			out.i32(num("gold")).i32(num("silver")).i32(num("copper")).i32(0).i16(num("potential"));
			return out.i8(num("category")).i8(type).i8(0).i8(0).i8(taught).utf(more.getOrDefault("desc", "")).i8(0).i8(0).toBytes();
		}

		public final String name;
		final Map<String, String> more = new LinkedHashMap<>();

		Skill(String[] f, int from) {
			id = World.num(f[from]);
			type = World.num(f[from + 1]);
			name = f[from + 2];
			keys(f, from + 3, more);
		}

		public int num(String key) {
			String v = more.get(key);
			return v == null || v.isEmpty() ? 0 : World.num(v);
		}

		/** The record Skill2.readSkill reads. */
		public byte[] record() {
			Wire.Out out = new Wire.Out().i16(id).i16(num("icon")).utf(name).i8(type).i16(num("mp")).i16(0).i16(0);
			out.i32(0).i16(0).i32(0).i8(0).i8(0).i8(0).i8(0).i16(0).i16(0); // threat, power, range, look, bonuses
			out.i8(num("category")).i16(0).i8(0).i8(num("level")).i8(num("school")).utf(more.getOrDefault("desc", ""));
			return out.i8(0).i8(0).i8(0).toBytes(); // extraA, extraB, no effects
		}
	}

	/** key=value fields from index i on (a value with spaces is the next field: desc= "..."). */
	static void keys(String[] f, int i, Map<String, String> into) {
		for (; i < f.length; i++) {
			int eq = f[i].indexOf('=');
			String key = eq < 0 ? f[i] : f[i].substring(0, eq);
			into.put(key, eq < 0 ? "" : eq == f[i].length() - 1 && i + 1 < f.length ? f[++i] : f[i].substring(eq + 1));
		}
	}

	/**
	 * A character's pet, kept with the character (Hero.pets, the client's pet slots 84-91 in this
	 * order). Its record is what EquipItem.readFields reads; the slot carries it as an item of type 4
	 * (Item2.read). From a "character pet name level [key=value ...]" line; keys: icon (the item's
	 * icon), take (the least level of its owner), hp, mp, potential, grade (0 not identified), tired
	 * (EquipItem.enhanceLevel, 100 resting), look (byte 0 of its look, ImageLoader.createPetImage),
	 * skills (skill ids, comma separated), battle (no value: the character's battle pet, Hero.battlePet).
	 */
	public static final class Pet {
		private static int lastId = 70000;
		public final int id;
		public String name;
		public int level, take, hp, mp, potential, grade, tired, look, icon, slot;
		/** Its skills (ids of the "character skill" lines) and the activated one (0: none). */
		public final List<Integer> skills = new ArrayList<>();
		public int activeSkill;
		/** What it wears: EquipItem.equipped, the items of slot 20, 21 and 22 (Items.Def "slot"). */
		public final Items.Stack[] worn = new Items.Stack[3];

		public Pet(String name, int level) {
			synchronized (Pet.class) {
				id = ++lastId;
			}
			this.name = name;
			this.level = level;
		}

		/** EquipItem.readFields, with the id first; skills from the world's skill lines. */
		public byte[] record(CharacterJobs area) {
			Wire.Out out = new Wire.Out().i32(id).utf(name).i16(0).i8(level).i8(take).i32(hp).i32(mp).i32(1).i32(0).i32(100);
			out.i8(grade).i8(0).i8(tired).i16(0).i16(0).i16(0).i16(0).i16(0); // gender, str, int, agi, resists
			out.i32(0).i32(0).i32(0).i32(0).i32(0).i32(0).i32(0).i32(0); // power, constitution, spirit, aptitudes
			out.i16(potential).i16(potential).i32(0).i32(0).i16(0).i16(0).i16(0).i16(0);
			out.i32(0).i32(0).i32(0).i32(0).i32(hp).i32(mp); // exp, gold, drop, hit bonus; hp, mp bonus (its maxHp, maxMp)
			for (int i = 0; i < 7; i++) {
				out.i32(0); // attack .. dodge bonus
			}
			out.i16(slot).i8(3).bytes(new byte[] { (byte) look, 0, 0 }); // slotIndex (its client slot, as petSlots last sent it), the look
			out.i16(0); // no main skill
			List<byte[]> known = new ArrayList<>();
			for (int skill : skills) {
				Skill def = area.skills.get(skill);
				if (def != null) {
					known.add(def.record());
				}
			}
			out.i8(known.size());
			for (byte[] record : known) {
				out.i16(record.length).bytes(record);
			}
			int n = 0;
			for (Items.Stack stack : worn) {
				n += stack == null ? 0 : 1;
			}
			out.i8(n);
			for (Items.Stack stack : worn) {
				if (stack != null) {
					byte[] record = Items.record(stack);
					out.i16(record.length).bytes(record);
				}
			}
			return out.i8(0).i8(0).i16(0).toBytes(); // no buffs, no pending skills, no mission nodes
		}

		/** The pet as the item of its slot (Item3.readItem, kind 4, the pet record after it). */
		public byte[] item(CharacterJobs area) {
			byte[] pet = record(area);
			Wire.Out out = new Wire.Out().i8(4).i16(1).i32(id).utf(name).utf("").i8(4).i8(1).i16(icon).i8(0);
			return out.i32(0).i8(level).i8(0).i64(0).i16(pet.length).bytes(pet).toBytes();
		}
	}

	/** The first of the client's pet slots (PlayerCharacter.slots 84-91). */
	public static final int PET_FIRST = 84, PET_SLOTS = 8;
	/** The skills of the world, by id. */
	final Map<Integer, Skill> skills = new LinkedHashMap<>();
	private final List<Integer> startSkills = new ArrayList<>();
	private final List<String[]> startPets = new ArrayList<>();
	private final Map<String, String> formulas = new LinkedHashMap<>();
	/** The teachers' lists ("list option": the first skills of their lines). */
	private final Map<String, List<Integer>> teachers = new LinkedHashMap<>();

	/** The slots command (Items.SLOTS) of the character's pet slots: its pets, then empty slots. */
	public byte[] petSlots(Hero hero) {
		Wire.Out out = new Wire.Out().i16(PET_SLOTS);
		for (int i = 0; i < PET_SLOTS; i++) {
			out.i16(PET_FIRST + i);
			if (i < hero.pets.size()) {
				hero.pets.get(i).slot = PET_FIRST + i;
				byte[] item = hero.pets.get(i).item(this);
				out.i16(1).i16(item.length).bytes(item);
			} else {
				out.i16(0).i16(0);
			}
			Items.sellPrice(out, null); // a pet is not sold from the bag
		}
		return out.toBytes();
	}

	/** The client slot of the battle pet (84 + its place among the pets), 0 without one. */
	public static int battleSlot(Hero hero) {
		Pet pet = pet(hero, hero.battlePet);
		return pet == null ? 0 : PET_FIRST + hero.pets.indexOf(pet);
	}

	/** The pet of this id among the character's, null if none. */
	public static Pet pet(Hero hero, int id) {
		for (Pet pet : hero.pets) {
			if (pet.id == id) {
				return pet;
			}
		}
		return null;
	}

	CharacterJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (!f[0].equals("character")) {
			return false;
		}
		if (f[1].equals("points")) {
			startPoints = World.num(f[2]);
			for (int i = 0; i < startBase.length; i++) {
				startBase[i] = World.num(f[3 + i]);
			}
		} else if (f[1].equals("level")) {
			startLevel = World.num(f[2]);
		} else if (f[1].equals("item")) {
			startItems.add(new int[] { World.num(f[2]), World.num(f[3]) });
		} else if (f[1].equals("skill")) {
			Skill skill = new Skill(f, 2);
			skills.put(skill.id, skill);
		} else if (f[1].equals("knows")) {
			startSkills.add(World.num(f[2]));
		} else if (f[1].equals("pet")) {
			startPets.add(f);
		} else if (f[1].equals("vip")) {
			startVip = World.num(f[2]); // "character vip LEVEL": a new character is VIP at that level for ActivityJobs.VIP_DAYS
		} else if (f[1].equals("teaches")) {
			List<Integer> line = new ArrayList<>();
			for (int i = 4; i < f.length; i++) {
				line.add(World.num(f[i]));
			}
			teachers.put(World.num(f[2]) + " " + World.num(f[3]), line);
		} else if (f[1].equals("formula")) {
			formulas.put(f[2], f[3]);
		} else if (f[1].equals("keeper")) {
			keeper(World.num(f[2]), World.num(f[3])).kind = 0; // after the npc's line
		} else {
			throw new IllegalArgumentException("unknown character line: " + String.join(" ", f));
		}
		return true;
	}

	@Override
	void newHero(Hero hero) {
		hero.level = startLevel;
		hero.freePoints = startPoints;
		System.arraycopy(startBase, 0, hero.base, 0, startBase.length);
		for (int[] item : startItems) {
			world.items.give(hero, item[0], item[1]);
		}
		hero.skills.addAll(startSkills);
		for (String[] f : startPets) {
			Pet pet = new Pet(f[2], World.num(f[3]));
			Map<String, String> more = new LinkedHashMap<>();
			keys(f, 4, more);
			pet.icon = World.num(more.getOrDefault("icon", "0"));
			pet.take = World.num(more.getOrDefault("take", "0"));
			pet.hp = World.num(more.getOrDefault("hp", "100"));
			pet.mp = World.num(more.getOrDefault("mp", "100"));
			pet.potential = World.num(more.getOrDefault("potential", "0"));
			pet.grade = World.num(more.getOrDefault("grade", "0"));
			pet.tired = World.num(more.getOrDefault("tired", "0"));
			pet.look = World.num(more.getOrDefault("look", "0"));
			for (String skill : more.getOrDefault("skills", "").split(",")) {
				if (!skill.isEmpty()) {
					pet.skills.add(World.num(skill));
				}
			}
			petWears(pet, more.get("wears"));
			hero.pets.add(pet);
			if (more.containsKey("battle")) {
				hero.battlePet = pet.id;
			}
		}
		if (startVip > 0) {
			vips().put(hero, new long[] { startVip, System.currentTimeMillis() + ActivityJobs.VIP_DAYS * 24L * 3600 * 1000 });
		}
	}

	/** On entering: the pets in their slots (Items.SLOTS), the character's skills (SKILL pushes), the formulas. */
	@Override
	void enter(Account account, Hero hero, Command request, Answer answer) {
		answer.commands.add(new Command(Items.SLOTS, 0, 0, petSlots(hero)));
		for (int skill : hero.skills) {
			answer.commands.add(new Command(SKILL, 0, 0, skillChange(0, skill, 0, hero.activeSkill)));
		}
		Wire.Out out = new Wire.Out().i8(formulas.size());
		formulas.forEach((key, factors) -> out.utf(key).utf(factors));
		answer.commands.add(new Command(FORMULAS, 0, 0, out.toBytes()));
	}

	@Override
	boolean handle(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		Hero hero = account.playing;
		if (hero == null) {
			return false;
		}
		if (petList(hero, request, in, answer) || petRepair(hero, request, answer) || petFusion(hero, request, answer) || petGrade(hero, request, answer)
				|| petAdvance(hero, request, answer) || petRecover(hero, request, answer)
				|| petEnhance(hero, request, answer) || petRest(hero, request, answer)) {
			return true;
		}
		switch (request.opcode) {
		case DISTRIBUTE:
		case TAKE_BACK:
			distribute(hero, request, in, answer);
			return true;
		case SIGN:
			// The sign dialog takes at most 20 characters.
			hero.sign = in.readUTF();
			if (hero.sign.length() > 20) {
				hero.sign = hero.sign.substring(0, 20);
			}
			answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
			World.reply(answer, request, SIGN_REPLY, new byte[0]);
			return true;
		case USE: {
			int target = in.readInt();
			int slot = in.readShort();
			Items.Stack stack = Items.at(hero, slot);
			if (stack != null && stack.def.type == 12 && slot >= Items.BAG_FIRST && (target == -1 || pet(hero, target) != null)) {
				learn(hero, target == -1 ? 0 : target, slot, stack, stack.def.num("skill", 0), request, USE, answer);
				return true;
			}
			if (target != -1 || stack == null || stack.def.id != RESET_ITEM || slot < Items.BAG_FIRST) {
				return false; // another use: the bag's (BagJobs)
			}
			resetPoints(hero, slot, stack, request, answer);
			return true;
		}
		case LEARN: {
			int target = in.readInt();
			int item = in.readShort();
			int skill = in.readShort();
			int option = in.readByte();
			if (teachers.containsKey(item + " " + option)) {
				teach(hero, target == -1 ? 0 : target, teachers.get(item + " " + option), skill, request, answer);
				return true;
			}
			int slot = Items.BAG_FIRST + option;
			Items.Stack stack = Items.at(hero, slot);
			if (stack == null || stack.def.id != item || stack.def.num("skill", 0) != skill
					|| target != -1 && pet(hero, target) == null) {
				World.refuse(answer, request, "No such book");
			} else {
				learn(hero, target == -1 ? 0 : target, slot, stack, skill, request, LEARN, answer);
			}
			return true;
		}
		case SKILL: {
			int owner = in.readInt();
			int skill = in.readShort();
			List<Integer> known = owner == 0 ? hero.skills : pet(hero, owner) == null ? null : pet(hero, owner).skills;
			int active = owner == 0 ? hero.activeSkill : known == null ? 0 : pet(hero, owner).activeSkill;
			int shown = skill == 0 ? active : skill;
			if (known == null || !known.contains(shown) || skills.get(shown).type != 1) {
				World.refuse(answer, request, "No such skill to activate");
				return true;
			}
			if (owner == 0) {
				hero.activeSkill = skill;
			} else {
				pet(hero, owner).activeSkill = skill;
			}
			World.reply(answer, request, SKILL, skillChange(shown, shown, owner, skill));
			return true;
		}
		case FORGET: {
			int owner = in.readInt();
			Integer skill = (int) in.readShort();
			Pet pet = pet(hero, owner);
			List<Integer> known = owner == 0 ? hero.skills : pet == null ? null : pet.skills;
			if (known == null || !known.remove(skill)) {
				World.refuse(answer, request, "No such skill to forget");
				return true;
			}
			if (owner == 0 && hero.activeSkill == skill) {
				hero.activeSkill = 0;
			} else if (pet != null && pet.activeSkill == skill) {
				pet.activeSkill = 0;
			}
			World.reply(answer, request, FORGET, new Wire.Out().bytes(new byte[24]).i32(skill).toBytes());
			return true;
		}
		case UPGRADE: {
			int role = in.readShort();
			int option = in.readByte();
			if (teachers.containsKey(role + " " + option)) {
				Pet pet = pet(hero, hero.battlePet);
				List<Integer> known = role < 10000 || role >= 11000 ? hero.skills : pet == null ? new ArrayList<>() : pet.skills;
				Wire.Out out = new Wire.Out().i16(role).i8(option).i8(teachers.get(role + " " + option).size());
				for (int first : teachers.get(role + " " + option)) {
					int[] lesson = lesson(known, first);
					Skill shown = skills.get(lesson[1] != 0 ? lesson[1] : lesson[0]);
					out.bytes(shown.brief(lesson[1] != 0 ? Math.max(1, shown.num("level")) : 0));
				}
				World.reply(answer, request, TEACHER, out.toBytes());
				return true;
			}
			Skill from = null;
			for (int id : hero.skills) {
				Skill known = skills.get(id);
				if (role == (short) hero.id && known.num("item") == option && skills.containsKey(known.num("next"))) {
					from = known;
				}
			}
			if (from == null) {
				return false; // another use of the opcode
			}
			int to = from.num("next");
			hero.skills.set(hero.skills.indexOf(from.id), to);
			if (hero.activeSkill == from.id) {
				hero.activeSkill = to;
			}
			answer.commands.add(new Command(SKILL, 0, 0, skillChange(from.id, to, 0, hero.activeSkill)));
			World.reply(answer, request, UPGRADE, new byte[0]);
			return true;
		}
		case PET_EQUIP:
		case PET_TAKE_OFF: {
			if (request.opcode == PET_TAKE_OFF && request.payload.length != 16) {
				return false; // the player's own equipment (BagJobs)
			}
			Pet pet = pet(hero, in.readInt());
			int worn = in.readInt();
			int slot = in.readShort();
			int item = in.readInt();
			int bag = in.readShort();
			Items.Stack piece = Items.at(hero, bag);
			boolean equip = request.opcode == PET_EQUIP;
			Items.Stack on = pet == null || slot < 20 || slot > 22 ? null : pet.worn[slot - 20];
			if (pet == null || bag < Items.BAG_FIRST || bag >= Items.BAG_FIRST + hero.bag.size() || (equip
					? piece == null || piece.def.id != item || piece.def.type != 1 || piece.def.num("slot", 0) != slot
							|| (on == null ? -1 : on.def.id) != worn
					: on == null || on.def.id != worn || piece != null)) {
				World.refuse(answer, request, equip ? "This cannot be put on the pet" : "Nothing to take off");
				return true;
			}
			pet.worn[slot - 20] = equip ? piece : null;
			Items.put(hero, bag, on);
			World.reply(answer, request, request.opcode, equip ? new byte[0] : new byte[1]);
			return true;
		}
		case RENAME: {
			String name = in.readUTF();
			String to = in.readUTF().trim();
			for (int i = 0; i < hero.pets.size(); i++) {
				if (hero.pets.get(i).name.equals(name)) {
					if (to.isEmpty() || to.length() > 20) {
						World.refuse(answer, request, "A pet's name has 1 to 20 characters"); // the dialog's room
						return true;
					}
					int[] cost = world.items.costs[3]; // what the rename dialog shows (PetInfoPanel.buildPetStatus)
					if (hero.gold < cost[0] || hero.silver < cost[1] || hero.money < cost[2]) {
						World.refuse(answer, request, "Not enough money to rename");
						return true;
					}
					hero.gold -= cost[0];
					hero.silver -= cost[1];
					hero.money -= cost[2];
					hero.pets.get(i).name = to;
					answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
					World.reply(answer, request, RENAMED, new Wire.Out().i16(PET_FIRST + i).utf(to).toBytes());
					return true;
				}
			}
			return false; // another pair of texts (the guild's notice)
		}
		default:
			return false;
		}
	}

	/** The record of a skill change (replies 161, 82 and the push 161): old, new (0: none), owner, its active skill. */
	byte[] skillChange(int old, int now, int owner, int active) {
		Wire.Out out = new Wire.Out();
		for (int id : new int[] { old, now }) {
			Skill skill = skills.get(id);
			out.i8(skill == null ? 0 : 1);
			if (skill != null) {
				out.bytes(skill.record());
			}
		}
		return out.i32(owner).i16(active).toBytes();
	}

	/** A teacher's line for the skills known: {the one known of it or 0, the one it teaches next or 0: its top}. */
	private int[] lesson(List<Integer> known, int first) {
		int have = 0;
		for (int id = first, n = 0; skills.containsKey(id) && n < skills.size(); id = skills.get(id).num("next"), n++) {
			have = known.contains(id) ? id : have;
		}
		int next = have == 0 ? first : skills.get(have).num("next");
		return new int[] { have, skills.containsKey(next) ? next : 0 };
	}

	/**
	 * A lesson of a teacher's list for the character (owner 0) or a pet: the skill a line teaches
	 * next, for its costs (Skill.brief), past its level and potential (the character's honour,
	 * PlayerCharacter.fame, or the pet's). It takes the place of the one of its line known before.
	 * The purse, the push 161 of the change, then the reply 82: the lesson learnt and the next of its
	 * line (none at its top), for the teacher's list.
	 */
	private void teach(Hero hero, int owner, List<Integer> lines, int skill, Command request, Answer answer) {
		Pet pet = pet(hero, owner);
		List<Integer> known = owner == 0 ? hero.skills : pet == null ? null : pet.skills;
		int[] lesson = null;
		for (int first : lines) {
			lesson = known != null && lesson(known, first)[1] == skill ? lesson(known, first) : lesson;
		}
		Skill def = skills.get(skill);
		if (lesson == null) {
			World.refuse(answer, request, "This skill is not taught here");
		} else if (hero.gold < def.num("gold") || hero.silver < def.num("silver") || hero.money < def.num("copper")) {
			World.refuse(answer, request, "Not enough money to learn it");
		} else if ((pet == null ? hero.level : pet.level) < def.num("needs")) {
			World.refuse(answer, request, "The level is too low to learn it");
		} else if ((pet == null ? hero.honor : pet.potential) < def.num("potential")) {
			World.refuse(answer, request, "Not enough potential to learn it");
		} else {
			hero.gold -= def.num("gold");
			hero.silver -= def.num("silver");
			hero.money -= def.num("copper");
			if (lesson[0] == 0) {
				known.add(skill);
			} else {
				known.set(known.indexOf(lesson[0]), skill);
			}
			if (pet == null && hero.activeSkill == lesson[0] && lesson[0] != 0) {
				hero.activeSkill = skill;
			} else if (pet != null && pet.activeSkill == lesson[0] && lesson[0] != 0) {
				pet.activeSkill = skill;
			}
			int active = pet == null ? hero.activeSkill : pet.activeSkill;
			answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
			answer.commands.add(new Command(SKILL, 0, 0, skillChange(lesson[0], skill, owner, active)));
			World.reply(answer, request, LEARN, skillChange(skill, skills.containsKey(def.num("next")) ? def.num("next") : 0, owner, active));
		}
	}

	/**
	 * A skill learnt from a book of the bag (client slot) by the character (owner 0) or a pet: one
	 * book is used up; a skill known already, or one the world does not know, is refused. The
	 * slot's new content and the push 161 of the skill go before the reply (USE: the bag's 10; LEARN:
	 * 82 with the skill).
	 */
	private void learn(Hero hero, int owner, int slot, Items.Stack book, int skill, Command request, int reply, Answer answer) {
		List<Integer> known = owner == 0 ? hero.skills : pet(hero, owner).skills;
		if (!skills.containsKey(skill)) {
			World.refuse(answer, request, "This book teaches nothing");
			return;
		}
		if (known.contains(skill)) {
			World.refuse(answer, request, "This skill is known already");
			return;
		}
		known.add(skill);
		if (--book.count == 0) {
			Items.put(hero, slot, null);
		}
		int active = owner == 0 ? hero.activeSkill : pet(hero, owner).activeSkill;
		answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero, slot)));
		if (owner != 0) {
			answer.commands.add(new Command(Items.SLOTS, 0, 0, petSlots(hero)));
		}
		if (reply == LEARN) {
			World.reply(answer, request, LEARN, skillChange(0, skill, owner, active));
		} else {
			answer.commands.add(new Command(SKILL, 0, 0, skillChange(0, skill, owner, active)));
			World.reply(answer, request, reply, new byte[0]);
		}
	}

	/**
	 * Rows of i32 (u8 rows, each u8 n + n x i32); row 0 holds the change of each base attribute.
	 * Points given come from the free points, points taken back return to them; a base never goes
	 * below 0. The character's record (8) goes first, then the reply of the request's own opcode,
	 * on which AttributePanel2 reloads its draft from that record.
	 */
	private void distribute(Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		int[] change = new int[6];
		int rows = in.readUnsignedByte();
		for (int r = 0; r < rows; r++) {
			int n = in.readUnsignedByte();
			for (int i = 0; i < n; i++) {
				int value = in.readInt();
				if (r == 0 && i < change.length) {
					change[i] = value;
				}
			}
		}
		int given = 0;
		for (int i = 0; i < change.length; i++) {
			if (hero.base[i] + change[i] < 0) {
				World.refuse(answer, request, "Not so many points to take back");
				return;
			}
			given += change[i];
		}
		if (given > hero.freePoints) {
			World.refuse(answer, request, "Not so many free points");
			return;
		}
		for (int i = 0; i < change.length; i++) {
			hero.base[i] += change[i];
		}
		hero.freePoints -= given;
		answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
		World.reply(answer, request, request.opcode, new byte[0]);
	}

	/**
	 * The reset item (client slot numbering, Items.at): one is used up, and every point above the
	 * start values goes back to the free points. The slot's new content (Items.SLOTS) and the
	 * character's record (8) go before the reply 10, on which PointResetResult builds the panel anew.
	 */
	private void resetPoints(Hero hero, int slot, Items.Stack stack, Command request, Answer answer) {
		if (--stack.count == 0) {
			Items.put(hero, slot, null);
		}
		for (int i = 0; i < startBase.length; i++) {
			hero.freePoints += hero.base[i] - startBase[i];
			hero.base[i] = startBase[i];
		}
		answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero, slot)));
		answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
		World.reply(answer, request, USE, new byte[0]);
	}

	// pet list (PetScreen): the battle pet set and recalled, a pet released

	/** Packet.create(short): i16 a pet's slot, the battle pet from then; its slot negated, recalled. Reply 118, empty. */
	static final int BATTLE_PET = 118;
	/** Packet.createIntShorts (the pet list's release, after the typed word): i32 the pet's slot, i16 -1, i16 1. Reply 60, empty. */
	static final int RELEASE = 60;

	/**
	 * The player record (targetSlot: the battle pet's slot, 0 none; a record without one drops the
	 * client's partner) and the pet slots (111, which makes the named slot's pet the partner) go
	 * before the reply PetScreen.onResult reads. Served only for the pet list's own payloads.
	 */
	private boolean petList(Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		if (request.opcode == BATTLE_PET && request.payload.length == 2) {
			int slot = in.readShort();
			Pet pet = Math.abs(slot) < PET_FIRST || Math.abs(slot) >= PET_FIRST + hero.pets.size() ? null
					: hero.pets.get(Math.abs(slot) - PET_FIRST);
			if (pet == null || slot < 0 && pet.id != hero.battlePet || slot > 0 && pet.id == hero.battlePet) {
				World.refuse(answer, request, slot < 0 ? "This pet is not in battle" : "No such pet to set");
			} else if (slot > 0 && (pet.take > hero.level || pet.tired >= 100 || pet.hp <= 0)) {
				World.refuse(answer, request, "This pet cannot go to battle now"); // the checks PetScreen makes first
			} else {
				if (hero.battlePet != 0) {
					hero.battlePet = 0;
					answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
				}
				if (slot > 0) {
					hero.battlePet = pet.id;
					answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
					answer.commands.add(new Command(Items.SLOTS, 0, 0, petSlots(hero)));
				}
				World.reply(answer, request, BATTLE_PET, new byte[0]);
			}
			return true;
		}
		if (request.opcode == RELEASE && request.payload.length == 8) {
			int slot = in.readInt();
			Pet pet = slot < PET_FIRST || slot >= PET_FIRST + hero.pets.size() ? null : hero.pets.get(slot - PET_FIRST);
			if (pet == null || pet.id == hero.battlePet) {
				World.refuse(answer, request, pet == null ? "No such pet" : "The battle pet cannot be released");
				return true;
			}
			hero.pets.remove(pet);
			answer.commands.add(new Command(Items.SLOTS, 0, 0, petSlots(hero)));
			if (hero.battlePet != 0) { // its slot moved up
				answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
			}
			World.reply(answer, request, RELEASE, new byte[0]);
			return true;
		}
		return false;
	}

	// pet: quick menu and fusion

	/**
	 * Packet.encodeShort from the HUD pet menu's repairs: i16 a pet's slot (ChatInfo.openPetRepair,
	 * PetRecallReply), -1 everything worn or carried and every pet's equipment (PetCheckReply), or
	 * the slot of one of the character's items (its first row, ItemPanel's ItemPanelRepairConfirm).
	 * The cost is what Equipment.repairCost shows (its level times the durability lost, repairRate
	 * 100), in copper. The pets' slots, the character's slots and the purse go before the empty reply 144.
	 */
	static final int PET_REPAIR = 144;

	/** A pet line's "wears=item:lost": the pet wears that item (its Items.Def slot, 20-22) with that much durability lost. */
	void petWears(Pet pet, String wears) {
		if (wears != null) {
			Items.Stack stack = new Items.Stack(world.items.def(World.num(wears.split(":")[0])), 1);
			stack.lost = World.num(wears.split(":")[1]);
			pet.worn[stack.def.num("slot", 20) - 20] = stack;
		}
	}

	private boolean petRepair(Hero hero, Command request, Answer answer) throws IOException {
		int slot = request.opcode == PET_REPAIR && request.payload.length == 2 ? request.in().readShort() : -2;
		boolean pets = slot == -1 || slot >= PET_FIRST && slot < PET_FIRST + hero.pets.size();
		if (!pets && (slot < 0 || slot >= Items.BAG_FIRST + hero.bag.size())) {
			return false;
		}
		List<Items.Stack> stacks = new ArrayList<>();
		for (Pet pet : slot == -1 ? hero.pets : pets ? hero.pets.subList(slot - PET_FIRST, slot - PET_FIRST + 1) : new ArrayList<Pet>()) {
			stacks.addAll(java.util.Arrays.asList(pet.worn));
		}
		if (slot == -1) {
			stacks.addAll(java.util.Arrays.asList(hero.worn));
			stacks.addAll(hero.bag);
		} else if (!pets) {
			stacks.add(Items.at(hero, slot));
		}
		int cost = 0;
		for (Items.Stack stack : stacks) {
			cost += stack == null || stack.def.type != 1 ? 0 : stack.def.num("level", 1) * stack.lost;
		}
		if (cost == 0 || cost > hero.money) {
			World.refuse(answer, request, cost == 0 ? "Nothing to repair" : "Not enough copper"); // the checks the menu makes first
			return true;
		}
		hero.money -= cost;
		for (Items.Stack stack : stacks) {
			if (stack != null && stack.def.type == 1) {
				stack.lost = 0;
			}
		}
		if (pets) {
			answer.commands.add(new Command(Items.SLOTS, 0, 0, petSlots(hero)));
		}
		if (slot < PET_FIRST) {
			answer.commands.add(new Command(Items.SLOTS, 0, 0, slot == -1 ? world.items.slots(hero) : world.items.slots(hero, slot)));
		}
		answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
		World.reply(answer, request, PET_REPAIR, new byte[0]);
		return true;
	}

	/**
	 * Packet.makeIntIntByteCommandPair (PetEnhanceWindow's merge: EnhanceConfirmHandler,
	 * WeakPetConfirmHandler, PetCheckHandler): i32 the main pet's id, i32 the sub pet's. The sub pet
	 * (not the battle pet; of the main one's take level; what it wears goes with it) is eaten: the
	 * main pet's fusions (at most 20) rise by one and its potential by the sub pet's. The cost is the
	 * cost table's row 7; the success rate what the window shows (100% for a first fusion). The
	 * pets' slots, the character's record (the battle pet's slot may move) and the purse go before
	 * the reply 119 that PetEnhanceWindow waits on: i16 the main pet's slot, UTF its name (Packet's
	 * reader of 119).
	 */
	static final int PET_FUSION = 119;
	/** The same merge for a character at VIP 2 (PetEnhanceWindow.requestEnhance, Packet.petEnhance, 113): i8 the main pet's slot, i8 the sub pet's (EquipItem.slotIndex); answered 113 the same way. */
	static final int PET_FUSION_VIP = 113;
	/** The fusions of each pet (by id): EnhanceConfirmHandler's enhanceCount. */
	final Map<Integer, Integer> fusions = new java.util.HashMap<>();
	private final java.util.Random luck = new java.util.Random();

	private boolean petFusion(Hero hero, Command request, Answer answer) throws IOException {
		boolean vip = request.opcode == PET_FUSION_VIP && request.payload.length == 2;
		if (!vip && (request.opcode != PET_FUSION || request.payload.length != 8)) {
			return false;
		}
		DataInputStream in = request.in();
		Pet main = vip ? petAt(hero, in.readByte()) : pet(hero, in.readInt()), sub = vip ? petAt(hero, in.readByte()) : pet(hero, in.readInt());
		long[] level = vips().get(hero);
		if (vip && (level == null || level[0] < 2 || level[1] < System.currentTimeMillis())) {
			World.refuse(answer, request, "Only VIP 2 merges without the warnings");
			return true;
		}
		int[] cost = world.items.costs[7];
		int count = main == null ? 0 : fusions.getOrDefault(main.id, 0);
		String wrong = main == null || sub == null || main == sub ? "No such pet"
				: sub.id == hero.battlePet ? "The battle pet cannot be merged"
				: sub.take != main.take ? "The pets' levels differ" : count >= 20 ? "This pet is merged 20 times"
				: hero.gold < cost[0] || hero.silver < cost[1] || hero.money < cost[2] ? "Not enough money" : null;
		if (wrong != null) {
			World.refuse(answer, request, wrong); // the checks the window makes first
			return true;
		}
		hero.gold -= cost[0];
		hero.silver -= cost[1];
		hero.money -= cost[2];
		hero.pets.remove(sub);
		double rate = Math.min(1.0, (fusions.getOrDefault(sub.id, 0) + 1.0) / (count + 1.0)) * 0.3
				* (Math.min(1.0, sub.grade / 80.0) + Math.min(1.0, (double) sub.level / main.level));
		if (count == 0 || luck.nextDouble() < rate) {
			fusions.put(main.id, count + 1);
			main.potential += sub.potential;
		}
		fusions.remove(sub.id);
		answer.commands.add(new Command(Items.SLOTS, 0, 0, petSlots(hero)));
		answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
		answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
		World.reply(answer, request, request.opcode, new Wire.Out().i16(PET_FIRST + hero.pets.indexOf(main)).utf(main.name).toBytes());
		return true;
	}

	private int startVip;

	/** The characters' VIP, kept by ActivityJobs (level, expiry). */
	private Map<Hero, long[]> vips() {
		return ((ActivityJobs) world.jobs.stream().filter(j -> j instanceof ActivityJobs).findFirst().get()).vips;
	}

	/** The pet of a client slot (84-91), or null. */
	private static Pet petAt(Hero hero, int slot) {
		return slot >= PET_FIRST && slot < PET_FIRST + hero.pets.size() ? hero.pets.get(slot - PET_FIRST) : null;
	}

	// petgrade: grade, advance, enhance

	/**
	 * Packet.createIntShortWithCount (the pet list's identify: IdentifyPetListener, with the
	 * character's first item of type 9, category 12, PlayerCharacter.findSlotType12): i32 the pet's
	 * id, i16 the item's slot. One item is used up; the pet's grade rises by the item's grade (at
	 * least 1), to 100 at most. The item's slot and the pets' slots go before the empty reply 60, on
	 * which PetScreen.onResult shows the selected pet anew. Other uses of opcode 10 go on.
	 */
	private boolean petGrade(Hero hero, Command request, Answer answer) throws IOException {
		if (request.opcode != USE || request.payload.length != 6) {
			return false;
		}
		DataInputStream in = request.in();
		Pet pet = pet(hero, in.readInt());
		int slot = in.readShort();
		Items.Stack stack = slot < Items.BAG_FIRST ? null : Items.at(hero, slot);
		if (stack == null || stack.def.type != 9 || stack.def.num("category", 0) != 12) {
			return false;
		}
		if (pet == null || pet.grade >= 100) {
			World.refuse(answer, request, pet == null ? "No such pet" : "This pet's grade is the highest");
			return true;
		}
		if (--stack.count == 0) {
			Items.put(hero, slot, null);
		}
		pet.grade = Math.min(100, pet.grade + Math.max(1, stack.def.num("grade", 1)));
		answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero, slot)));
		answer.commands.add(new Command(Items.SLOTS, 0, 0, petSlots(hero)));
		World.reply(answer, request, RELEASE, new byte[0]);
		return true;
	}

	/**
	 * CoinReward (the pet list's advance that keeps the level, AdvancePetListener): i8 1 and i32 the
	 * pet's id asks the price, answered by the reply 196 that PetAdvanceResultHandler shows (i8 1, i32
	 * gold, silver, copper: 50 copper a level of the pet); i8 2 and the id (OpenPanelAction, after
	 * that dialog) pays it and advances the pet, its level kept. The advance item (type 9, category
	 * 4; AdvanceItemAction, Packet.createIntShortWithCount: i32 the pet's id, i16 the item's slot) is
	 * used up instead, and the pet goes back to level 1. An advanced pet is a new pet in the same
	 * slot (a new id, what PetScreen.onResult compares), with a fifth more hp and mp; a pet
	 * advances 3 times at most. The slots (and the purse, or the item's slot; the player record when
	 * it is the battle pet) go before the reply 196 to PetScreen: i8 2, i8 the pet's advances. What
	 * cannot be done is told in a tip and answered i8 0, i8 0, which PetAdvanceResultHandler skips.
	 */
	static final int ADVANCE = 196, ADVANCES = 3, ADVANCE_COPPER = 50;
	/** The advances of each pet (by id). */
	final Map<Integer, Integer> advances = new java.util.HashMap<>();

	private boolean petAdvance(Hero hero, Command request, Answer answer) throws IOException {
		DataInputStream in = request.in();
		int kind = request.opcode == ADVANCE && request.payload.length == 5 ? in.readByte() : request.opcode == USE ? 0 : -1;
		Pet pet = kind == 1 || kind == 2 || kind == 0 && request.payload.length == 6 ? pet(hero, in.readInt()) : null;
		int slot = kind == 0 && request.payload.length == 6 ? in.readShort() : -1;
		Items.Stack stack = slot < Items.BAG_FIRST ? null : Items.at(hero, slot);
		if (kind < 0 || kind == 0 && (stack == null || stack.def.type != 9 || stack.def.num("category", 0) != 4)) {
			return false;
		}
		int count = pet == null ? 0 : advances.getOrDefault(pet.id, 0), cost = kind == 0 || pet == null ? 0 : pet.level * ADVANCE_COPPER;
		String wrong = pet == null ? "No such pet" : count >= ADVANCES ? "This pet is advanced " + ADVANCES + " times"
				: kind == 2 && hero.money < cost ? "Not enough copper" : null;
		if (wrong != null || kind == 1) {
			if (wrong != null) {
				answer.commands.add(new Command(World.RESULT, 0, 0, Records.result(-1, request.opcode, wrong)));
			}
			World.reply(answer, request, ADVANCE, wrong != null ? new byte[2] : new Wire.Out().i8(1).i32(0).i32(0).i32(cost).toBytes());
			return true;
		}
		Pet next = new Pet(pet.name, kind == 0 ? 1 : pet.level);
		next.take = pet.take;
		next.hp = pet.hp + pet.hp / 5;
		next.mp = pet.mp + pet.mp / 5;
		next.potential = pet.potential;
		next.grade = pet.grade;
		next.tired = pet.tired;
		next.look = pet.look;
		next.icon = pet.icon;
		next.skills.addAll(pet.skills);
		next.activeSkill = pet.activeSkill;
		System.arraycopy(pet.worn, 0, next.worn, 0, pet.worn.length);
		hero.pets.set(hero.pets.indexOf(pet), next);
		advances.remove(pet.id);
		advances.put(next.id, count + 1);
		Integer fused = fusions.remove(pet.id);
		if (fused != null) {
			fusions.put(next.id, fused);
		}
		answer.commands.add(new Command(Items.SLOTS, 0, 0, petSlots(hero)));
		if (hero.battlePet == pet.id) {
			hero.battlePet = next.id;
			answer.commands.add(new Command(World.PLAYER, 0, 0, Records.player(hero)));
		}
		if (kind == 0) {
			if (--stack.count == 0) {
				Items.put(hero, slot, null);
			}
			answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero, slot)));
		} else {
			hero.money -= cost;
			answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
		}
		World.reply(answer, request, ADVANCE, new byte[] { 2, (byte) (count + 1) });
		return true;
	}

	/**
	 * Packet.ofIntAndByte (the pet list's tired button, RecoverPetListener): i8 0, i32 the pet's
	 * slot, i8 12. The pet rests fully for what the dialog shows, its tiredness times its level in
	 * copper. The pets' slots and the purse go before the empty reply 144 (PetScreen.onResult).
	 */
	static final int RECOVER = 39;

	private boolean petRecover(Hero hero, Command request, Answer answer) throws IOException {
		DataInputStream in = request.in();
		if (request.opcode != RECOVER || request.payload.length != 6 || in.readByte() != 0) {
			return false;
		}
		int slot = in.readInt();
		Pet pet = slot < PET_FIRST || slot >= PET_FIRST + hero.pets.size() ? null : hero.pets.get(slot - PET_FIRST);
		String wrong = pet == null ? "No such pet" : pet.tired == 0 ? "This pet is not tired"
				: hero.money < pet.tired * pet.level ? "Not enough copper" : null;
		if (wrong != null) {
			World.refuse(answer, request, wrong); // the checks the dialog makes first, but the copper
			return true;
		}
		hero.money -= pet.tired * pet.level;
		pet.tired = 0;
		answer.commands.add(new Command(Items.SLOTS, 0, 0, petSlots(hero)));
		answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
		World.reply(answer, request, PET_REPAIR, new byte[0]);
		return true;
	}

	/**
	 * The bag's use on a pet (GameView's use, after EnhancePetListener's dialog the first time):
	 * Packet.createIntShortWithCount, i32 the pet's id, i16 the slot of an item of type 9, category
	 * 9. One is used up; the pet's enhancements (the fusions' count, 20 at most as the dialog checks)
	 * rise by one and its potential by the item's value. The item's slot and the pets' slots go
	 * before the empty reply 10, as the bag's other uses.
	 */
	private boolean petEnhance(Hero hero, Command request, Answer answer) throws IOException {
		DataInputStream in = request.in();
		if (request.opcode != USE || request.payload.length != 6) {
			return false;
		}
		Pet pet = pet(hero, in.readInt());
		int slot = in.readShort();
		Items.Stack stack = slot < Items.BAG_FIRST ? null : Items.at(hero, slot);
		if (stack == null || stack.def.type != 9 || stack.def.num("category", 0) != 9) {
			return false;
		}
		int count = pet == null ? 0 : fusions.getOrDefault(pet.id, 0);
		if (pet == null || count >= 20) {
			World.refuse(answer, request, pet == null ? "No such pet" : "This pet is enhanced 20 times");
			return true;
		}
		if (--stack.count == 0) {
			Items.put(hero, slot, null);
		}
		fusions.put(pet.id, count + 1);
		pet.potential += stack.def.num("value", 0);
		answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero, slot)));
		answer.commands.add(new Command(Items.SLOTS, 0, 0, petSlots(hero)));
		World.reply(answer, request, USE, new byte[0]);
		return true;
	}

	// petscreen: the pet keeper's rest (PetRecoverAction)

	/** The npc of this map and tile, or null. */
	private World.NpcInfo keeper(int map, int tile) {
		return world.map(map).npcs.stream().filter(npc -> npc.tile == tile).findFirst().orElse(null);
	}

	/**
	 * Packet.ofShortAndByte (BATTLE_PET's opcode, from the pet keeper's dialog: an npc of kind 0,
	 * ChatInfo.interactWith, PetRecoverAction): i8 0 and i16 a pet's slot (PetSelectListener,
	 * PetActionReply), or i8 1 and i16 -1 every pet (PetSendReply); i8 the keeper's tile on the
	 * character's map. The pets rest for their tiredness times their level in copper, what the
	 * dialog shows (PlayerCharacter.sumPetValue). The pets' slots and the purse go before the
	 * empty reply 118.
	 */
	private boolean petRest(Hero hero, Command request, Answer answer) throws IOException {
		if (request.opcode != BATTLE_PET || request.payload.length != 4) {
			return false;
		}
		DataInputStream in = request.in();
		int kind = in.readByte(), slot = in.readShort();
		World.NpcInfo keeper = keeper(hero.mapId, in.readByte());
		List<Pet> pets = kind == 1 && slot == -1 ? hero.pets
				: kind == 0 && petAt(hero, slot) != null ? java.util.Collections.singletonList(petAt(hero, slot)) : new ArrayList<>();
		int cost = pets.stream().mapToInt(pet -> pet.tired * pet.level).sum();
		String wrong = keeper == null || keeper.kind != 0 ? "No pet keeper here" : pets.isEmpty() ? "No such pet"
				: cost == 0 ? "No pet is tired" : hero.money < cost ? "Not enough copper" : null;
		if (wrong != null) {
			World.refuse(answer, request, wrong); // the dialog checks the tiredness of all, not of one, nor the copper
			return true;
		}
		hero.money -= cost;
		pets.forEach(pet -> pet.tired = 0);
		answer.commands.add(new Command(Items.SLOTS, 0, 0, petSlots(hero)));
		answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
		World.reply(answer, request, BATTLE_PET, new byte[0]);
		return true;
	}
}

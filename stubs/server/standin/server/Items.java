package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.World.Hero;

/**
 * Stands in for the game's server: the items it knows (the data file's "item" lines) and what
 * each character holds of them. A bag is a list of slots, each a {@link Stack} or null; money is
 * the character's own field.
 */
public final class Items extends Jobs {
	/** The slots of a new bag: the client's bag is always two pages of 32 (PlayerCharacter.slots 20-83). */
	public static final int BAG_SLOTS = 64;

	/**
	 * An item as the data file gives it: item id type name price maxStack [key=value ...]. The type
	 * is Item3.readItem's kind: 1 equipment, 2 usable, 3-9 and 11-14 the others (Item2). A text
	 * value with spaces follows its key as the next field: desc= "Heals you". The keys that
	 * {@link #record} writes (all numbers but desc; missing ones 0 unless said):
	 * <ul>
	 * <li>every type: icon (GameState.icons index, the record's "durability"; GameState.loadIcons loads 0-60 and 83-506), quality (the frame,
	 * GameState.bgIcons index), color (1 white .. 8), level (minimum level, default 1), job, bind
	 * (flags; 4 = bound), cooldown, expire (a time, 0 = never), desc;
	 * <li>1: slot (Equipment.itemType: 0-15 the player's slots, 20-22 a pet's), sub, dur (maximum
	 * durability, default 100), atk, matk, con, str, int, agi, vig, will (what the wearer needs of each), rank, style (the look's
	 * shape), weapon (category 0-11), school (jobLimit), suit (set id), sockets, gems (how many are set: EnhanceJobs), gemType
	 * (their Buff type), gemValue (their sum), attrs (the identified attributes, type:value with "/"
	 * between), unknown (how many are still to identify), hidden (what identifying them shows, as attrs: EnhanceJobs);
	 * <li>2: use (useFlags: 8 pets may use it, 0x10 not from the bag menu), buff (Buff type),
	 * secs, power, uses, value;
	 * <li>5, 7, 13: effect (Buff type), value; 6, 9: category, grade; 8: identity; 12: use, skill
	 * (the skill id; the item's name and desc are the skill's); 4 (pet egg, no pet record), 3, 11,
	 * 14: nothing more.
	 * </ul>
	 */
	public static final class Def {
		public final int id, type, price, maxStack;
		public final String name;
		/** The whole line, for fields that an area reads beyond these. */
		public final String[] fields;
		/** The key=value fields after maxStack. */
		public final Map<String, String> more = new LinkedHashMap<>();

		Def(String[] f) {
			fields = f;
			id = World.num(f[1]);
			type = World.num(f[2]);
			name = f[3];
			price = World.num(f[4]);
			maxStack = World.num(f[5]);
			for (int i = 6; i < f.length; i++) {
				int eq = f[i].indexOf('=');
				String key = eq < 0 ? f[i] : f[i].substring(0, eq);
				more.put(key, eq < 0 ? "" : eq == f[i].length() - 1 && i + 1 < f.length ? f[++i] : f[i].substring(eq + 1));
			}
		}

		/** The number of a key=value field, dflt without one. */
		public int num(String key, int dflt) {
			String v = more.get(key);
			return v == null || v.isEmpty() ? dflt : World.num(v);
		}
	}

	/** Some of one item in a slot. */
	public static final class Stack {
		public final Def def;
		public int count;
		/** Equipment: the durability it has lost (the record's durability is "dur" less this; pets: CharacterJobs.petRepair). */
		public int lost;

		public Stack(Def def, int count) {
			this.def = def;
			this.count = count;
		}
	}

	/**
	 * The item record, as Item3.readItem reads it: i8 kind, i16 maxStack, i32 id, UTF name, UTF
	 * desc, i8 bind, i8 color, i16 icon, i8 quality, i32 cooldown, i8 level, i8 job, i64 expire,
	 * then the kind's own tail (Equipment.readFrom, the usable item of readItem, Item2.read).
	 */
	public static byte[] record(Stack stack) {
		Def d = stack.def;
		Wire.Out out = new Wire.Out().i8(d.type).i16(d.maxStack).i32(d.id).utf(d.name).utf(d.more.getOrDefault("desc", ""));
		out.i8(d.num("bind", 0)).i8(d.num("color", 1)).i16(d.num("icon", 0)).i8(d.num("quality", 0));
		out.i32(d.num("cooldown", 0)).i8(d.num("level", 1)).i8(d.num("job", 0)).i64(d.num("expire", 0));
		switch (d.type) {
		case 1: {
			int dur = d.num("dur", 100);
			out.i16(dur).i16(dur - stack.lost).i16(d.num("atk", 0)).i16(d.num("matk", 0)).i8(d.num("slot", 0)).i8(d.num("sub", 0));
			out.i16(d.num("style", 0)).i16(d.num("style", 0)).i8(d.num("rank", 0));
			for (String key : new String[] { "str", "con", "agi", "int", "vig", "will" }) {
				out.i16(d.num(key, 0));
			}
			out.i8(d.num("gemType", 0)).i8(d.num("gems", 0)).i8(d.num("sockets", 0)).i16(d.num("gemValue", 0)).i8(0).utf(""); // enchase type, count, sockets, value, extra; suit name
			out.i8(d.num("quality", 0)).i8(d.num("weapon", 0)).i8(d.num("school", 0));
			String[] attrs = d.more.getOrDefault("attrs", "").isEmpty() ? new String[0] : d.more.get("attrs").split("/");
			out.i8(attrs.length);
			for (String attr : attrs) { // the identified attributes: Buff type:value
				out.i8(World.num(attr.split(":")[0])).i16(World.num(attr.split(":")[1]));
			}
			out.i8(0); // no extra attributes
			out.i8(0).i16(0).i8(0).i16(0).i8(0).i16(0); // no enchantments
			out.i16(d.num("suit", 0)).i16(0).i8(d.num("unknown", 0)).i8(d.more.containsKey("ranges") ? 1 : 0); // attributes to identify; 1 it may be identified again (EnhanceJobs.REIDENTIFY)
			break;
		}
		case 2:
			out.i8(d.num("use", 0)).i8(d.num("buff", 0)).i16(d.num("secs", 0)).i8(d.num("power", 0));
			out.i16(d.num("uses", 0)).i16(d.num("value", 0));
			break;
		case 4:
			out.i16(0);
			break;
		case 5:
		case 7:
		case 13:
			out.i8(d.num("effect", 0)).i16(d.num("value", 0));
			break;
		case 6:
		case 9:
			out.i8(d.num("category", 0)).i16(d.num("grade", 0));
			break;
		case 8:
			out.i8(d.num("identity", 0));
			break;
		case 11:
			out.i16(d.id).i16(0).utf(d.name).i8(0); // TreeNode.read
			break;
		case 12: // Skill2.readSkillBrief
			out.i8(d.num("use", 0)).i16(d.num("skill", 0)).utf(d.name).i8(0).i16(0).i8(d.num("level", 1)).i16(0);
			out.i32(0).i32(0).i32(0).i32(0).i16(0).i8(0).i8(0).i8(0).i8(0).i8(1).utf(d.more.getOrDefault("desc", ""));
			out.i8(0).i8(0);
			break;
		default:
			break;
		}
		return out.toBytes();
	}

	/** ItemStack.readStack: i16 count, i16 length, the record; an empty slot (null) is 0, 0. */
	public static Wire.Out stackRecord(Wire.Out out, Stack stack) {
		if (stack == null || stack.count <= 0) {
			return out.i16(0).i16(0);
		}
		byte[] record = record(stack);
		return out.i16(stack.count).i16(record.length).bytes(record);
	}

	/** The first bag slot among the client's slots (PlayerCharacter.slots): Hero.bag[i] is slot 20 + i. */
	public static final int BAG_FIRST = 20;
	/** The first warehouse slot: Hero.warehouse[i] is slot 92 + i. */
	public static final int WAREHOUSE_FIRST = 92;
	/**
	 * The slots command (a push; Packet.execute): i16 n, n x (i16 client slot, stackRecord,
	 * {@link #sellPrice}). Sent on entering the world, and before the reply of a request that
	 * changed the slots.
	 */
	public static final int SLOTS = 111;
	/**
	 * The gained command (a push; Packet.execute): i16 client slot. After the slots command that
	 * brought it, shows the item given there (EquipGainDialog: equipment, or a VIP card, a type 9
	 * item of category 13).
	 */
	public static final int GAINED = 80;

	/** The stack in a client slot: 0-19 worn, 20-83 the bag, 92-187 the warehouse; null if empty or none. */
	public static Stack at(Hero hero, int slot) {
		if (slot >= 0 && slot < BAG_FIRST) {
			return hero.worn[slot];
		}
		if (slot >= BAG_FIRST && slot < BAG_FIRST + hero.bag.size()) {
			return hero.bag.get(slot - BAG_FIRST);
		}
		int w = slot - WAREHOUSE_FIRST;
		return w >= 0 && w < hero.warehouse.length ? hero.warehouse[w] : null;
	}

	/** Puts a stack (null: nothing) into a client slot; false, with nothing changed, for no such slot. */
	public static boolean put(Hero hero, int slot, Stack stack) {
		int w = slot - WAREHOUSE_FIRST;
		if (slot >= 0 && slot < BAG_FIRST) {
			hero.worn[slot] = stack;
		} else if (slot >= BAG_FIRST && slot < BAG_FIRST + hero.bag.size()) {
			hero.bag.set(slot - BAG_FIRST, stack);
		} else if (w >= 0 && w < hero.warehouse.length) {
			hero.warehouse[w] = stack;
		} else {
			return false;
		}
		return true;
	}

	/** The slots command of these client slots; with none named, every worn, bag and warehouse slot. */
	public byte[] slots(Hero hero, int... slots) {
		if (slots.length == 0) {
			slots = new int[BAG_FIRST + hero.bag.size() + hero.warehouse.length];
			for (int i = 0; i < slots.length; i++) {
				slots[i] = i < BAG_FIRST + hero.bag.size() ? i : WAREHOUSE_FIRST + i - BAG_FIRST - hero.bag.size();
			}
		}
		Wire.Out out = new Wire.Out().i16(slots.length);
		for (int slot : slots) {
			Stack stack = at(hero, slot);
			stackRecord(out.i16(slot), stack);
			sellPrice(out, stack);
		}
		return out.toBytes();
	}

	/**
	 * What one of a stack sells for from the bag (BagJobs.sell): i32 gold, i32 silver, i32 copper
	 * (the item's price), i32 honor; 0s for an empty slot.
	 */
	public static Wire.Out sellPrice(Wire.Out out, Stack stack) {
		return out.i32(0).i32(0).i32(stack == null || stack.count <= 0 ? 0 : stack.def.price).i32(0);
	}

	/**
	 * The purse command (a push; Packet.execute): i32 gold, i32 silver, i32 copper (Hero.money),
	 * u8 n, n x (i32 gold, i32 silver, i32 copper) the cost table (GameState.costTable: rows 0-2
	 * the warehouse's remote access, page 2, page 3; 4 a new guild ...), u8 warehouse pages bought, bool remote access open. Sent on
	 * entering the world and after each change of the money.
	 */
	public static final int PURSE = 115;
	/** The cost table, gold, silver and copper a row (data lines "cost row gold silver copper"). */
	final int[][] costs = new int[8][3];

	public byte[] purse(Hero hero) {
		Wire.Out out = new Wire.Out().i32(hero.gold).i32(hero.silver).i32(hero.money).i8(costs.length);
		for (int[] cost : costs) {
			out.i32(cost[0]).i32(cost[1]).i32(cost[2]);
		}
		return out.i8(hero.warehouseLevel).i8(hero.warehouseField ? 1 : 0).toBytes();
	}

	private final Map<Integer, Def> defs = new LinkedHashMap<>();

	Items(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (f[0].equals("cost")) {
			for (int i = 0; i < 3; i++) {
				costs[World.num(f[1])][i] = World.num(f[i + 2]);
			}
			return true;
		}
		if (!f[0].equals("item")) {
			return false;
		}
		Def def = new Def(f);
		defs.put(def.id, def);
		return true;
	}

	@Override
	void newHero(Hero hero) {
		while (hero.bag.size() < BAG_SLOTS) {
			hero.bag.add(null);
		}
	}

	/** The item of this id, null if the data file has none. */
	public Def def(int id) {
		return defs.get(id);
	}

	/** How many of the item the bag holds. */
	public int count(Hero hero, int id) {
		int count = 0;
		for (Stack stack : hero.bag) {
			if (stack != null && stack.def.id == id) {
				count += stack.count;
			}
		}
		return count;
	}

	/**
	 * Puts count of the item into the bag: onto its stacks up to maxStack, then into free slots.
	 * False, with the bag unchanged, if it does not fit.
	 */
	public boolean give(Hero hero, int id, int count) {
		Def def = defs.get(id);
		if (def == null || room(hero, def) < count) {
			return false;
		}
		int max = Math.max(1, def.maxStack);
		for (int i = 0; i < hero.bag.size() && count > 0; i++) {
			Stack stack = hero.bag.get(i);
			if (stack == null) {
				int put = Math.min(max, count);
				hero.bag.set(i, new Stack(def, put));
				count -= put;
			} else if (stack.def == def && stack.count < max) {
				int put = Math.min(max - stack.count, count);
				stack.count += put;
				count -= put;
			}
		}
		return true;
	}

	/** How many of the item the bag can still take. */
	public int room(Hero hero, Def def) {
		int max = Math.max(1, def.maxStack);
		int room = 0;
		for (Stack stack : hero.bag) {
			room += stack == null ? max : stack.def == def ? Math.max(0, max - stack.count) : 0;
		}
		return room;
	}

	/** Takes count of the item from the bag, last slots first; false, with nothing taken, if it holds less. */
	public boolean take(Hero hero, int id, int count) {
		if (count(hero, id) < count) {
			return false;
		}
		for (int i = hero.bag.size() - 1; i >= 0 && count > 0; i--) {
			Stack stack = hero.bag.get(i);
			if (stack != null && stack.def.id == id) {
				int taken = Math.min(stack.count, count);
				stack.count -= taken;
				count -= taken;
				if (stack.count == 0) {
					hero.bag.set(i, null);
				}
			}
		}
		return true;
	}
}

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
 * Stands in for the game's server: forge and craft, gems, identify, mount and fashion mixing.
 * Its data lines: "forge shop name itemId materialId count [materialId count ...]" (a recipe of
 * the forge's shop; EquipEnhanceView's category tree has one entry, no sub entries, per shop) and
 * "mix ..." (see {@link #MIX}); gems and identify read the equipment's item keys sockets, unknown
 * and hidden (Items.Def).
 */
final class EnhanceJobs extends Jobs {
	/** Packet.ofTextAndShorts: i8 kind (1 the tree, 2 search: the page of count recipes from offset), UTF keyword, i16 offset, i16 count. */
	static final int FORGE_LIST = 97;
	/** Packet.buildShortTwoBytes (i16 shop, i8, i8) opens a shop; Packet.create (i16 version, i32 equip, i16 count, i16 slot, i8) makes. */
	static final int FORGE = 83;
	/** The reply of a shop's tree and list (EquipEnhanceView.onResult 187: i8 state 1 tree, 2 list). */
	static final int FORGE_DATA = 187;
	/** The reply of a make (EquipEnhanceView.onResult 84; Packet.execute reads the money: ShopJobs.money). */
	static final int FORGE_MADE = 84;
	/** Packet.ofInt (i32 item), a material's info (ItemInfoClickListener); the reply is ShopJobs.ITEM (173, Item3.readItem). */
	static final int ITEM_INFO = 57;

	/**
	 * Gems (EquipGemPanel): Packet.buildShortPairInt (i16 gem slot, i16 equipment slot, i32
	 * equipment id) sets a gem; Packet.create (i16 -1 one / -2 all, i16 slot, i32 id) takes them out
	 * with a charm. The reply 67 has no data: the slots command before it holds the new bag.
	 */
	static final int GEMS = 67;
	/** The charms of a gem's removal (PlayerCharacter.hasUninstallCharm, hasUninstallAllCharm). */
	static final int ONE_CHARM = 11153, ALL_CHARM = 9986;

	/**
	 * Identify (IdentifyWindow): Packet.buildIdentify (i16 slot, i16 -1, i8 count) shows count of
	 * the equipment's unknown attributes for as many identify items (9106, and 9105 up to level 25).
	 * The reply 87 has no data: the slots command before it holds the new bag.
	 */
	static final int IDENTIFY = 87;
	static final int IDENTIFY_ITEM = 9106, IDENTIFY_ITEM_LOW = 9105;

	/**
	 * Identify again (IdentifyWindow, Packet.ofShortListText: i8 kind, i16 slot, UTF locks "1,0"
	 * ("1" a locked attribute), i32, u8 n, n x i16). Kind 1 asks the costs: the reply 194 is i8 1,
	 * 12 x i32 (the counts of the three consumables, then the more of them for 1, 2 and 3 locked),
	 * i32 n, n x (i8 Buff type, i16 value, i16 min, i16 max), UTF x 3 the consumables' names. Kind
	 * 2 takes the consumables and draws new values for the unlocked attributes: i8 2, UTF locks, i8
	 * n, n x i16 new value, i32 how many were drawn anew. Kind 3 puts the drawn values on the equipment: i8 3.
	 * Its data line: "reidentify stoneId scrollId crystalId" and the 12 counts; the equipment's
	 * key ranges holds min-max of each attribute ("/" between).
	 */
	static final int REIDENTIFY = 194;
	final int[] reidentify = new int[15];
	/** The values drawn and not yet taken, per hero: the slot, then one per attribute. */
	final Map<Hero, int[]> drawn = new java.util.HashMap<>();
	final java.util.Random random = new java.util.Random();

	/**
	 * Mount and fashion mixing (EnhanceMixPanel; its data lines "mix mode category categoryName
	 * entryId itemId gold silver copper honor [materialId count ...]", mode 1 mounts, 2 fashion, at
	 * most 4 materials; none: the item is bought). The request: i8 kind, i8 mode, i8 category, i32
	 * entry: 1 the categories, 2 a category's entries, 3 mix (or buy) an entry. The reply 195 starts
	 * with the kind: 1 i32 n, n x (i8 mode, i8 category, UTF name); 2 i32 n, n x (i32 entry, i16,
	 * item record, 4 x (i16 1, material record, i32 count | i16 0), i32 gold, silver, copper,
	 * honor); 3 nothing (the slots and purse commands before it hold the new bag and money).
	 */
	static final int MIX = 195;

	/** A mix entry of the data file. */
	static final class Mix {
		final int mode, category, entry, item;
		final String categoryName;
		final int[] costs = new int[4];
		final int[] materials;

		Mix(String[] f) {
			mode = World.num(f[1]);
			category = World.num(f[2]);
			categoryName = f[3];
			entry = World.num(f[4]);
			item = World.num(f[5]);
			for (int i = 0; i < 4; i++) {
				costs[i] = World.num(f[6 + i]);
			}
			materials = new int[Math.min(8, f.length - 10)];
			for (int i = 0; i < materials.length; i++) {
				materials[i] = World.num(f[10 + i]);
			}
		}
	}

	final Map<Integer, Mix> mixes = new LinkedHashMap<>();

	/** A recipe: the item made and its materials (id, count pairs). */
	static final class Recipe {
		final int shop, item;
		final String shopName;
		final int[] materials;

		Recipe(String[] f) {
			shop = World.num(f[1]);
			shopName = f[2];
			item = World.num(f[3]);
			materials = new int[f.length - 4];
			for (int i = 4; i < f.length; i++) {
				materials[i - 4] = World.num(f[i]);
			}
		}
	}

	final Map<Integer, Recipe> recipes = new LinkedHashMap<>();

	EnhanceJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (f[0].equals("reidentify")) {
			for (int i = 0; i < reidentify.length; i++) {
				reidentify[i] = World.num(f[1 + i]);
			}
			return true;
		}
		if (f[0].equals("mix")) {
			Mix mix = new Mix(f);
			mixes.put(mix.entry, mix);
			return true;
		}
		if (!f[0].equals("forge")) {
			return false;
		}
		Recipe recipe = new Recipe(f);
		recipes.put(recipe.item, recipe);
		return true;
	}

	@Override
	boolean handle(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		Hero hero = account.playing;
		if (request.opcode == FORGE_LIST) {
			int kind = in.readByte();
			String keyword = in.readUTF();
			if (kind == 1) {
				World.reply(answer, request, FORGE_DATA, tree());
			} else {
				int offset = Math.max(0, in.readShort()), count = Math.max(0, in.readShort());
				List<Recipe> found = new ArrayList<>();
				for (Recipe recipe : recipes.values()) {
					if (world.items.def(recipe.item).name.contains(keyword)) {
						found.add(recipe);
					}
				}
				int from = Math.min(offset, found.size());
				World.reply(answer, request, FORGE_DATA, list(found.size(), from, found.subList(from, Math.min(found.size(), from + count))));
			}
			return true;
		}
		if (request.opcode == ITEM_INFO && request.payload.length == 4) {
			Items.Def def = world.items.def(in.readInt());
			if (def == null) {
				World.refuse(answer, request, "No such item");
			} else {
				World.reply(answer, request, ShopJobs.ITEM, ShopJobs.item(def));
			}
			return true;
		}
		if (request.opcode == GEMS && request.payload.length == 8) {
			gems(hero, request, in.readShort(), in.readShort(), in.readInt(), answer);
			return true;
		}
		if (request.opcode == IDENTIFY && request.payload.length == 5) {
			identify(hero, request, in.readShort(), in.readShort(), in.readByte(), answer);
			return true;
		}
		if (request.opcode == REIDENTIFY) {
			reidentify(hero, request, in.readByte(), in.readShort(), in.readUTF(), answer);
			return true;
		}
		if (request.opcode == MIX && request.payload.length == 7) {
			mix(hero, request, in.readByte(), in.readByte(), in.readByte(), in.readInt(), answer);
			return true;
		}
		if (request.opcode != FORGE) {
			return false;
		}
		if (request.payload.length == 4) {
			int shop = in.readShort();
			List<Recipe> found = new ArrayList<>();
			for (Recipe recipe : recipes.values()) {
				if (recipe.shop == shop) {
					found.add(recipe);
				}
			}
			if (found.isEmpty()) {
				return false; // another shop (ShopJobs)
			}
			World.reply(answer, request, FORGE_DATA, list(found.size(), 0, found));
			return true;
		}
		in.readShort();
		Recipe recipe = recipes.get(in.readInt());
		if (recipe == null) {
			return false;
		}
		for (int i = 0; i < recipe.materials.length; i += 2) {
			if (world.items.count(hero, recipe.materials[i]) < recipe.materials[i + 1]) {
				World.refuse(answer, request, "Not enough materials");
				return true;
			}
		}
		if (world.items.room(hero, world.items.def(recipe.item)) < 1) {
			World.refuse(answer, request, "The bag is full");
			return true;
		}
		for (int i = 0; i < recipe.materials.length; i += 2) {
			world.items.take(hero, recipe.materials[i], recipe.materials[i + 1]);
		}
		world.items.give(hero, recipe.item, 1);
		answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero)));
		World.reply(answer, request, FORGE_MADE, ShopJobs.money(hero));
		return true;
	}

	/** State 1: i32 n, n x main (i32 id, UTF name, i32, i32 idx, UTF, i8, i8, i8 minLv, i8 maxLv, i32 subs: 0). */
	private byte[] tree() {
		Map<Integer, String> shops = new LinkedHashMap<>();
		for (Recipe recipe : recipes.values()) {
			shops.putIfAbsent(recipe.shop, recipe.shopName);
		}
		Wire.Out out = new Wire.Out().i8(1).i32(shops.size());
		int id = 0;
		for (Map.Entry<Integer, String> shop : shops.entrySet()) {
			id += 10;
			out.i32(id).utf(shop.getValue()).i32(0).i32(shop.getKey()).utf("").i8(0).i8(0).i8(1).i8(127).i32(0);
		}
		return out.toBytes();
	}

	/**
	 * State 2, a page of a list: i32 total (EquipEnhanceView.refreshType: 0 empties the list;
	 * ScrollLoadListener asks for more while it holds fewer rows), i16 the page's offset (listMode:
	 * 0 puts the rows in place of the list's, MenuList.appendItems; a later page adds them at its
	 * end, addFixedItem; the next request's offset is it plus n), i32 n, n x (i32 id, i16 length,
	 * item record, i8 m, m x Item.read), n x i32 id.
	 */
	private byte[] list(int total, int offset, List<Recipe> found) {
		Wire.Out out = new Wire.Out().i8(2).i32(total).i16(offset).i32(found.size());
		for (Recipe recipe : found) {
			byte[] record = Items.record(new Items.Stack(world.items.def(recipe.item), 1));
			out.i32(recipe.item).i16(record.length).bytes(record).i8(recipe.materials.length / 2);
			for (int i = 0; i < recipe.materials.length; i += 2) {
				Items.Def material = world.items.def(recipe.materials[i]);
				out.i32(material.id).utf(material.name).i8(material.num("quality", 0)).i16(material.num("icon", 0));
				out.i32(recipe.materials[i + 1]);
			}
		}
		for (Recipe recipe : found) {
			out.i32(recipe.item);
		}
		return out.toBytes();
	}

	/**
	 * Sets the gem of a bag slot into the equipment of another (gem >= 0), or takes out its last
	 * gem (-1) or all of them (-2) for a charm. The set gems are kept in the stack's item: the data
	 * file's def with gems, gemType, gemValue and gemIds (the set gems' ids, "/" between) added.
	 */
	void gems(Hero hero, Command request, int gem, int slot, int id, Answer answer) {
		Items.Stack equip = Items.at(hero, slot);
		if (equip == null || equip.def.id != id || equip.def.type != 1) {
			World.refuse(answer, request, "No such equipment");
			return;
		}
		Items.Def d = equip.def;
		List<String> ids = new ArrayList<>();
		for (String g : d.more.getOrDefault("gemIds", "").split("/")) {
			if (!g.isEmpty()) {
				ids.add(g);
			}
		}
		if (gem >= 0) {
			Items.Stack stone = Items.at(hero, gem);
			if (stone == null || stone.def.type != 7 || gem < Items.BAG_FIRST) {
				World.refuse(answer, request, "Not a gem");
				return;
			}
			int effect = stone.def.num("effect", 0);
			if (ids.size() >= d.num("sockets", 0) || !ids.isEmpty() && effect != d.num("gemType", 0)) {
				World.refuse(answer, request, "The gem does not fit");
				return;
			}
			world.items.take(hero, stone.def.id, 1);
			ids.add(String.valueOf(stone.def.id));
		} else {
			int charm = gem == -1 ? ONE_CHARM : ALL_CHARM;
			if (ids.isEmpty() || world.items.count(hero, charm) < 1) {
				World.refuse(answer, request, ids.isEmpty() ? "No gem set" : "No charm");
				return;
			}
			List<String> out = gem == -1 ? ids.subList(ids.size() - 1, ids.size()) : ids;
			for (String g : out) {
				if (world.items.room(hero, world.items.def(World.num(g))) < 1) {
					World.refuse(answer, request, "The bag is full");
					return;
				}
			}
			world.items.take(hero, charm, 1);
			for (String g : new ArrayList<>(out)) {
				world.items.give(hero, World.num(g), 1);
			}
			out.clear();
		}
		int value = 0;
		for (String g : ids) {
			value += world.items.def(World.num(g)).num("value", 0);
		}
		String type = ids.isEmpty() ? "0" : String.valueOf(world.items.def(World.num(ids.get(0))).num("effect", 0));
		List<String> fields = new ArrayList<>(java.util.Arrays.asList(world.items.def(id).fields));
		fields.addAll(java.util.Arrays.asList("gems=" + ids.size(), "gemType=" + type, "gemValue=" + value, "gemIds=" + String.join("/", ids)));
		Items.put(hero, slot, new Items.Stack(new Items.Def(fields.toArray(new String[0])), equip.count));
		answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero)));
		World.reply(answer, request, GEMS, new byte[0]);
	}

	/** Shows count of the unknown attributes (its "hidden" list, in order) of the equipment in a bag slot. */
	void identify(Hero hero, Command request, int slot, int key, int count, Answer answer) {
		Items.Stack equip = Items.at(hero, slot);
		int unknown = equip == null || equip.def.type != 1 ? 0 : equip.def.num("unknown", 0);
		if (count < 1 || count > unknown) {
			World.refuse(answer, request, "Nothing to identify");
			return;
		}
		int high = world.items.count(hero, IDENTIFY_ITEM);
		int low = equip.def.num("level", 1) <= 25 ? world.items.count(hero, IDENTIFY_ITEM_LOW) : 0;
		if (high + low < count) {
			World.refuse(answer, request, "Not enough identify items");
			return;
		}
		world.items.take(hero, IDENTIFY_ITEM, Math.min(high, count));
		world.items.take(hero, IDENTIFY_ITEM_LOW, count - Math.min(high, count));
		String[] hidden = equip.def.more.getOrDefault("hidden", "").split("/");
		String known = equip.def.more.getOrDefault("attrs", "");
		int shown = hidden.length - unknown;
		for (int i = shown; i < shown + count; i++) {
			known += (known.isEmpty() ? "" : "/") + hidden[i];
		}
		List<String> fields = new ArrayList<>(java.util.Arrays.asList(world.items.def(equip.def.id).fields));
		fields.addAll(java.util.Arrays.asList("unknown=" + (unknown - count), "attrs=" + known));
		Items.put(hero, slot, new Items.Stack(new Items.Def(fields.toArray(new String[0])), equip.count));
		answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero)));
		World.reply(answer, request, IDENTIFY, new byte[0]);
	}

	/** The costs of identifying the equipment of a slot again (kind 1), a draw (2), the drawn values taken (3). */
	void reidentify(Hero hero, Command request, int kind, int slot, String locks, Answer answer) {
		Items.Stack equip = Items.at(hero, slot);
		String known = equip == null || equip.def.type != 1 ? "" : equip.def.more.getOrDefault("attrs", "");
		if (known.isEmpty() || equip.def.num("unknown", 0) > 0) {
			World.refuse(answer, request, "Nothing to identify again");
			return;
		}
		String[] attrs = known.split("/");
		String[] ranges = equip.def.more.getOrDefault("ranges", "").split("/");
		Wire.Out out = new Wire.Out().i8(kind);
		if (kind == 1) {
			for (int i = 3; i < reidentify.length; i++) {
				out.i32(reidentify[i]);
			}
			out.i32(attrs.length);
			for (int i = 0; i < attrs.length; i++) {
				String[] range = (i < ranges.length ? ranges[i] : "").split("-");
				int value = World.num(attrs[i].split(":")[1]);
				out.i8(World.num(attrs[i].split(":")[0])).i16(value).i16(range.length == 2 ? World.num(range[0]) : value).i16(range.length == 2 ? World.num(range[1]) : value);
			}
			for (int i = 0; i < 3; i++) {
				out.utf(world.items.def(reidentify[i]).name);
			}
		} else if (kind == 2) {
			String[] lock = locks.split(",");
			int locked = 0;
			for (String l : lock) {
				locked += l.equals("1") ? 1 : 0;
			}
			if (lock.length != attrs.length || locked == attrs.length) {
				World.refuse(answer, request, "Lock fewer attributes");
				return;
			}
			int[] need = new int[3];
			for (int i = 0; i < 3; i++) {
				need[i] = reidentify[3 + i] + (locked > 0 && locked < 4 ? reidentify[3 + 3 * locked + i] : 0);
				if (world.items.count(hero, reidentify[i]) < need[i]) {
					World.refuse(answer, request, "Not enough " + world.items.def(reidentify[i]).name);
					return;
				}
			}
			for (int i = 0; i < 3; i++) {
				world.items.take(hero, reidentify[i], need[i]);
			}
			int[] values = new int[1 + attrs.length];
			values[0] = slot;
			out.utf(locks).i8(attrs.length);
			for (int i = 0; i < attrs.length; i++) {
				String[] range = (i < ranges.length ? ranges[i] : "").split("-");
				values[1 + i] = World.num(attrs[i].split(":")[1]);
				if (!lock[i].equals("1") && range.length == 2) {
					values[1 + i] = World.num(range[0]) + random.nextInt(World.num(range[1]) - World.num(range[0]) + 1);
				}
				out.i16(values[1 + i]);
			}
			drawn.put(hero, values);
			out.i32(attrs.length - locked);
			answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero)));
		} else {
			int[] values = drawn.remove(hero);
			if (kind != 3 || values == null || values[0] != slot || values.length != 1 + attrs.length) {
				World.refuse(answer, request, "Nothing drawn");
				return;
			}
			for (int i = 0; i < attrs.length; i++) {
				attrs[i] = attrs[i].split(":")[0] + ":" + values[1 + i];
			}
			List<String> fields = new ArrayList<>(java.util.Arrays.asList(equip.def.fields));
			fields.add("attrs=" + String.join("/", attrs));
			Items.put(hero, slot, new Items.Stack(new Items.Def(fields.toArray(new String[0])), equip.count));
			answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero)));
		}
		World.reply(answer, request, REIDENTIFY, out.toBytes());
	}

	/** The categories (kind 1) or entries (2) of a mode, or the mix of an entry (3). */
	void mix(Hero hero, Command request, int kind, int mode, int category, int entry, Answer answer) {
		Wire.Out out = new Wire.Out().i8(kind);
		if (kind == 1) {
			Map<Integer, String> categories = new LinkedHashMap<>();
			for (Mix mix : mixes.values()) {
				if (mix.mode == mode) {
					categories.putIfAbsent(mix.category, mix.categoryName);
				}
			}
			out.i32(categories.size());
			for (Map.Entry<Integer, String> c : categories.entrySet()) {
				out.i8(mode).i8(c.getKey()).utf(c.getValue());
			}
		} else if (kind == 2) {
			List<Mix> found = new ArrayList<>();
			for (Mix mix : mixes.values()) {
				if (mix.mode == mode && mix.category == category) {
					found.add(mix);
				}
			}
			out.i32(found.size());
			for (Mix mix : found) {
				out.i32(mix.entry).i16(0).bytes(Items.record(new Items.Stack(world.items.def(mix.item), 1)));
				for (int i = 0; i < 8; i += 2) {
					if (i < mix.materials.length) {
						out.i16(1).bytes(Items.record(new Items.Stack(world.items.def(mix.materials[i]), 1))).i32(mix.materials[i + 1]);
					} else {
						out.i16(0);
					}
				}
				out.i32(mix.costs[0]).i32(mix.costs[1]).i32(mix.costs[2]).i32(mix.costs[3]);
			}
		} else {
			Mix mix = mixes.get(entry);
			if (kind != 3 || mix == null || mix.mode != mode) {
				World.refuse(answer, request, "No such mix");
				return;
			}
			if (hero.gold < mix.costs[0] || hero.silver < mix.costs[1] || hero.money < mix.costs[2] || hero.honor < mix.costs[3]) {
				World.refuse(answer, request, "Not enough money");
				return;
			}
			for (int i = 0; i < mix.materials.length; i += 2) {
				if (world.items.count(hero, mix.materials[i]) < mix.materials[i + 1]) {
					World.refuse(answer, request, "Not enough materials");
					return;
				}
			}
			if (world.items.room(hero, world.items.def(mix.item)) < 1) {
				World.refuse(answer, request, "The bag is full");
				return;
			}
			for (int i = 0; i < mix.materials.length; i += 2) {
				world.items.take(hero, mix.materials[i], mix.materials[i + 1]);
			}
			hero.gold -= mix.costs[0];
			hero.silver -= mix.costs[1];
			hero.money -= mix.costs[2];
			hero.honor -= mix.costs[3];
			world.items.give(hero, mix.item, 1);
			answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero)));
			answer.commands.add(new Command(Items.PURSE, 0, 0, world.items.purse(hero)));
		}
		World.reply(answer, request, MIX, out.toBytes());
	}
}

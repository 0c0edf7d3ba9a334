package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Items.Stack;
import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Answer;
import standin.server.World.Hero;

/**
 * Stands in for the game's server: using, selling, moving and splitting what the bag holds,
 * equipment, the warehouse. Slots are the client's (PlayerCharacter.slots, {@link Items#at}).
 * Each request that changes slots or money is answered with the slots command (and the purse)
 * of what changed, then the reply the bag panel (ItemPanel.onResult) waits for, so that the
 * client's slots are the server's even where the client changed them first on its own.
 * <p>
 * Data lines: "start itemId count" (a new character's bag), "stack itemId count" (a stack of its own in
 * the next empty bag slot, not put onto one of the same item), "wear itemId" (what it wears), "money gold silver copper" (its
 * purse), "box boxId itemId count" (what a box item holds); the warehouse's prices are rows 0-2 of the
 * cost table (Items.costs: row 0 the remote access, 1 page 2, 2 page 3).
 */
final class BagJobs extends Jobs {
	/** Request opcodes (game.main.Packet). */
	static final int USE = 10, EQUIP = 60, MOVE = 61, SELL = 62, TAKE_OFF = 112, WAREHOUSE = 147, OPEN_BOX = 186;
	/** Bind flag 1: the item may be sold (ItemPanel.confirmSell). */
	static final int SELLABLE = 1;
	/** The buff kind of a drug that rests a pet (Role.canUse: refused for a pet not tired). */
	static final int TIRED = 96;
	/**
	 * The money command (ShopJobs.money: i32 gold, silver, copper, honor): the reply to a sale, and
	 * pushed after what changed the bag or the money without the bag's asking (a rename card, the
	 * item-gained dialog's use, a warehouse page bought): the open bag shows it (ItemPanel.onResult
	 * 85, its money labels).
	 */
	static final int MONEY = 85;

	private final List<int[]> start = new ArrayList<>();
	private final List<Integer> wear = new ArrayList<>();
	private final int[] money = new int[3];
	private final Map<Integer, List<int[]>> boxes = new LinkedHashMap<>();

	BagJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		switch (f[0]) {
		case "start":
		case "stack":
			start.add(new int[] { World.num(f[1]), World.num(f[2]), f[0].equals("stack") ? 1 : 0 });
			return true;
		case "wear":
			wear.add(World.num(f[1]));
			return true;
		case "money":
			for (int i = 0; i < 3; i++) {
				money[i] = World.num(f[i + 1]);
			}
			return true;
		case "box":
			boxes.computeIfAbsent(World.num(f[1]), k -> new ArrayList<>()).add(new int[] { World.num(f[2]), World.num(f[3]) });
			return true;
		default:
			return false;
		}
	}

	@Override
	void newHero(Hero hero) {
		for (int[] s : start) {
			if (s[2] == 0) {
				world.items.give(hero, s[0], s[1]);
			} else if (hero.bag.contains(null)) {
				hero.bag.set(hero.bag.indexOf(null), new Stack(world.items.def(s[0]), s[1]));
			}
		}
		for (int id : wear) {
			Items.Def def = world.items.def(id);
			hero.worn[def.num("slot", 0)] = new Stack(def, 1);
		}
		hero.gold = money[0];
		hero.silver = money[1];
		hero.money = money[2];
	}

	@Override
	boolean handle(Account account, Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		switch (request.opcode) {
		case USE:
			use(hero, request, in.readInt(), in.readShort(), answer);
			return true;
		case MOVE:
			move(hero, request, in.readShort(), in.readShort(), in.readShort(), answer);
			return true;
		case SELL:
			if (request.payload.length == 6 && in.readInt() == -1) { // Packet.create(-1, slot): EquipGainDialog's use
				use(hero, request, -1, in.readShort(), answer);
				return true;
			}
			if (request.payload.length != 11) {
				return false; // Packet.create(pet, slot): a pet's request of the same opcode
			}
			in.readShort();
			in.readByte();
			sell(hero, request, in.readInt(), in.readShort(), in.readShort(), answer);
			return true;
		case EQUIP:
			if (request.payload.length != 5) {
				return false; // buildIntShortTriple: a pet's equipment
			}
			wear(hero, request, in.readShort(), in.readShort(), answer);
			return true;
		case TAKE_OFF:
			takeOff(hero, request, in.readShort(), in.readShort(), answer);
			return true;
		case WAREHOUSE:
			warehouse(hero, request, in.readByte(), in.readByte(), answer);
			return true;
		case OPEN_BOX:
			openBox(hero, request, in.readByte(), in.readInt(), in.readInt(), in.readShort(), answer);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Use (10: i32 pet or -1, i16 slot; or 62 from EquipGainDialog): one of the stack is used up; the
	 * same reply (after 62, which has no listener, the money for the open bag). On a pet, a drug of buff kind 96 (Role.canUse) takes its value off the pet's
	 * tiredness, and the pet slots follow (CharacterJobs.petSlots).
	 */
	private void use(Hero hero, Command request, int target, int slot, Answer answer) {
		Stack stack = Items.at(hero, slot);
		CharacterJobs.Pet pet = CharacterJobs.pet(hero, target);
		if (stack == null || slot < Items.BAG_FIRST || slot >= Items.BAG_FIRST + hero.bag.size() || target != -1 && pet == null) {
			refuse(hero, request, "Nothing to use", answer, slot);
			return;
		}
		stack.count--;
		if (stack.count <= 0) {
			Items.put(hero, slot, null);
		}
		changed(hero, request, answer, slot);
		if (pet != null) {
			if (stack.def.type == 2 && stack.def.num("buff", 0) == TIRED) {
				pet.tired = Math.max(0, pet.tired - stack.def.num("value", 0));
			}
			for (Jobs jobs : world.jobs) {
				if (jobs instanceof CharacterJobs) {
					push(answer, Items.SLOTS, ((CharacterJobs) jobs).petSlots(hero));
				}
			}
		}
		World.reply(answer, request, request.opcode, new byte[0]);
		if (request.opcode == SELL) {
			push(answer, MONEY, ShopJobs.money(hero));
		}
	}

	/**
	 * Move (61: i16 from, i16 to, i16 count) between bag and warehouse slots: onto an empty slot
	 * (all of the stack, or count of it split off), onto a stack of the same item (as much as it
	 * takes), or swapped with another item. To -1 throws count away (GameView.dropItem). Reply 61.
	 */
	private void move(Hero hero, Command request, int from, int to, int count, Answer answer) {
		Stack source = Items.at(hero, from);
		if (source == null || count <= 0 || !storable(hero, from) || to != -1 && !storable(hero, to)) {
			refuse(hero, request, "Nothing to move", answer, from, to);
			return;
		}
		if (from == to) {
			refuse(hero, request, "The item is already there", answer, from);
			return;
		}
		count = Math.min(count, source.count);
		Stack target = to == -1 ? null : Items.at(hero, to);
		if (to == -1) {
			source.count -= count;
		} else if (target == null) {
			if (count == source.count) {
				Items.put(hero, to, source);
				Items.put(hero, from, null);
			} else {
				Items.put(hero, to, new Stack(source.def, count));
				source.count -= count;
			}
		} else if (target.def == source.def && target.count < Math.max(1, target.def.maxStack)) {
			int put = Math.min(count, target.def.maxStack - target.count);
			target.count += put;
			source.count -= put;
		} else {
			Items.put(hero, to, source);
			Items.put(hero, from, target);
		}
		if (Items.at(hero, from) == source && source.count <= 0) {
			Items.put(hero, from, null);
		}
		changed(hero, request, answer, to == -1 ? new int[] { from } : new int[] { from, to });
		World.reply(answer, request, MOVE, new byte[0]);
	}

	/** A bag slot, or a slot of the warehouse pages bought. */
	private static boolean storable(Hero hero, int slot) {
		return slot >= Items.BAG_FIRST && slot < Items.BAG_FIRST + hero.bag.size()
				|| slot >= Items.WAREHOUSE_FIRST && slot < Items.WAREHOUSE_FIRST + 32 * hero.warehouseLevel;
	}

	/**
	 * Sell (62: i16 shop -999, i8 25, i32 item, i16 slot, i16 count): the price in copper (the
	 * slots command gives it to the client, Items.sellPrice); the reply is the money (85).
	 */
	private void sell(Hero hero, Command request, int item, int slot, int count, Answer answer) {
		Stack stack = Items.at(hero, slot);
		if (stack == null || stack.def.id != item || count <= 0 || count > stack.count
				|| slot < Items.BAG_FIRST || slot >= Items.BAG_FIRST + hero.bag.size()) {
			refuse(hero, request, "Nothing to sell", answer, slot);
			return;
		}
		if ((stack.def.num("bind", 0) & SELLABLE) == 0) {
			refuse(hero, request, "This item cannot be sold", answer, slot);
			return;
		}
		stack.count -= count;
		if (stack.count == 0) {
			Items.put(hero, slot, null);
		}
		hero.money += stack.def.price * count;
		changed(hero, request, answer, slot);
		push(answer, Items.PURSE, world.items.purse(hero));
		World.reply(answer, request, MONEY, ShopJobs.money(hero));
	}

	/** Equip (60: i16 worn slot, i16 bag slot, i8 3 empty | 1 swap): the two change places; reply 60. */
	private void wear(Hero hero, Command request, int to, int from, Answer answer) {
		Stack stack = Items.at(hero, from);
		if (stack == null || stack.def.type != 1 || from < Items.BAG_FIRST || to < 0 || to >= Items.BAG_FIRST
				|| !fits(stack.def.num("slot", -1), to)) {
			refuse(hero, request, "This cannot be worn there", answer, from, to);
			return;
		}
		Items.put(hero, from, hero.worn[to]);
		hero.worn[to] = stack;
		changed(hero, request, answer, to, from);
		World.reply(answer, request, EQUIP, new byte[0]);
	}

	/** Equipment.fitsSlot: its own slot, or either ring (12, 14) or either charm (13, 15). */
	static boolean fits(int own, int slot) {
		return own == slot || own >= 12 && own <= 15 && slot >= 12 && slot <= 15 && own % 2 == slot % 2;
	}

	/** Take off (112: i16 worn slot, i16 bag slot, i8 2) into an empty bag slot; reply 112. */
	private void takeOff(Hero hero, Command request, int slot, int to, Answer answer) {
		Stack stack = slot >= 0 && slot < Items.BAG_FIRST ? hero.worn[slot] : null;
		if (stack == null || to < Items.BAG_FIRST || Items.at(hero, to) != null || !Items.put(hero, to, stack)) {
			refuse(hero, request, "Nothing to take off", answer, slot, to);
			return;
		}
		hero.worn[slot] = null;
		changed(hero, request, answer, slot, to);
		World.reply(answer, request, TAKE_OFF, new byte[0]);
	}

	/**
	 * The warehouse (147: i8 kind, i8 level): kind 1 buys page level (the next one), kind 2 the
	 * remote access, for their price (Items.costs). Reply 147: u8 kind, u8 level; then the money.
	 */
	private void warehouse(Hero hero, Command request, int kind, int level, Answer answer) {
		int row = kind == 2 ? 0 : level - 1;
		if (kind == 1 && (level != hero.warehouseLevel + 1 || level > 3) || kind == 2 && hero.warehouseField
				|| kind != 1 && kind != 2) {
			World.refuse(answer, request, "Already open");
			return;
		}
		int[] cost = world.items.costs[row];
		if (hero.gold < cost[0] || hero.silver < cost[1] || hero.money < cost[2]) {
			World.refuse(answer, request, "Not enough money");
			return;
		}
		hero.gold -= cost[0];
		hero.silver -= cost[1];
		hero.money -= cost[2];
		if (kind == 1) {
			hero.warehouseLevel = level;
		} else {
			hero.warehouseField = true;
		}
		push(answer, Items.PURSE, world.items.purse(hero));
		World.reply(answer, request, WAREHOUSE, new byte[] { (byte) kind, (byte) (kind == 1 ? level : 0) });
		push(answer, MONEY, ShopJobs.money(hero));
	}

	/**
	 * Open boxes (186: i8 mode 1, i32 item, i32 count, i16 slot): count boxes of the slot give what
	 * the data file's box lines hold, count times. Reply 186: u8 n, n x stackRecord, what was
	 * gained (ItemPanel.showGotItems).
	 */
	private void openBox(Hero hero, Command request, int mode, int item, int count, int slot, Answer answer) {
		Stack stack = Items.at(hero, slot);
		List<int[]> content = boxes.get(item);
		if (stack == null || stack.def.id != item || content == null || count <= 0 || count > stack.count) {
			refuse(hero, request, "Nothing to open", answer, slot);
			return;
		}
		List<Stack> before = new ArrayList<>(hero.bag);
		int[] counts = new int[before.size()];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = before.get(i) == null ? 0 : before.get(i).count;
		}
		stack.count -= count;
		if (stack.count == 0) {
			Items.put(hero, slot, null);
		}
		for (int[] c : content) {
			if (!world.items.give(hero, c[0], c[1] * count)) {
				for (int i = 0; i < counts.length; i++) { // the bag as it was
					hero.bag.set(i, before.get(i));
					if (before.get(i) != null) {
						before.get(i).count = counts[i];
					}
				}
				refuse(hero, request, "The bag is full", answer, slot);
				return;
			}
		}
		push(answer, Items.SLOTS, world.items.slots(hero));
		Wire.Out out = new Wire.Out().i8(content.size());
		for (int[] c : content) {
			Items.stackRecord(out, new Stack(world.items.def(c[0]), c[1] * count));
		}
		World.reply(answer, request, OPEN_BOX, out.toBytes());
		for (int i = 0; i < hero.bag.size(); i++) { // what is new to the bag and shows itself
			Stack s = hero.bag.get(i);
			if (s != null && (i >= counts.length || before.get(i) != s) && (s.def.type == 1 || s.def.type == 9 && s.def.num("category", 0) == 13)) {
				push(answer, Items.GAINED, new Wire.Out().i16(Items.BAG_FIRST + i).toBytes());
			}
		}
	}

	/** The slots command of the slots that changed. */
	private void changed(Hero hero, Command request, Answer answer, int... slots) {
		push(answer, Items.SLOTS, world.items.slots(hero, slots));
	}

	/** A command for the session without the request's serial: the listener waits for the reply after it. */
	static void push(Answer answer, int opcode, byte[] payload) {
		answer.commands.add(new Command(opcode, 0, 0, payload));
	}

	/**
	 * A refusal (result -1), after the slots as they stand: the client may have changed them first.
	 * The bag panel shows nothing of a result to its request, so the reason is shown (World.refuseShown).
	 */
	private void refuse(Hero hero, Command request, String text, Answer answer, int... slots) {
		int[] real = java.util.Arrays.stream(slots).filter(s -> s >= 0).toArray();
		if (real.length > 0) {
			changed(hero, request, answer, real);
		}
		World.refuseShown(answer, request, text);
	}
}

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
 * Stands in for the game's server: the mall and NPC shops, recharge options, the sign-in calendar,
 * exchange and gift codes. Data lines: "shop shopId itemId currency price" (the goods of a shop;
 * the mall is 9999 silver, 9998 gold, 9997 copper; currency 8000 gold, 8001 silver, 8002 copper,
 * 8003 honor), "purse honor recharged" (what a new character has beside its money, which the bag's
 * "money" line gives; recharged: the yuanbao it counts as recharged this month), "payoption opId name moneyPay currency
 * chargeType" (a recharge option; chargeType 1 card, 2 wap, 3 the UC SDK), "reward kind value
 * item1 count1 item2 count2 item3 count3" (a reward of the monthly calendar, for more than value
 * yuanbao recharged), "giftcode code gold silver copper honor" (once per character) and "shopnpc map tile
 * shopId label" (the npc of map and tile offers that shop in its menu under the label; its npc line comes first).
 */
final class ShopJobs extends Jobs {
	/** Request opcodes (game.main.Packet): shop list, buy, sell, item detail. */
	static final int LIST = 83, BUY = 84, SELL = 85, DETAIL = 63, PAY_OPTIONS = 79, CALENDAR = 197, EXCHANGE = 47,
			GIFT_CODE = 55;
	/** Reply opcodes: the item record of a detail, the pay options, an exchange, a gift code. */
	static final int ITEM = 173, OPTIONS = 145, EXCHANGED = 146, CODE_TAKEN = 148;
	/** The currencies, as the item attributes of a price name them. */
	static final int GOLD = 8000, SILVER = 8001, COPPER = 8002, HONOR = 8003;

	/** One good of a shop: the item, the currency and the price of one. */
	static final class Good {
		final int item, currency, price;

		Good(int item, int currency, int price) {
			this.item = item;
			this.currency = currency;
			this.price = price;
		}
	}

	final Map<Integer, List<Good>> shops = new LinkedHashMap<>();
	private int[] purse = new int[2];
	/** The data lines of the pay options, the calendar rewards and the gift codes, by their key. */
	final List<String[]> payOptions = new ArrayList<>();
	final Map<Integer, String[]> rewards = new LinkedHashMap<>();
	final Map<String, String[]> giftCodes = new LinkedHashMap<>();
	/** The data lines of the npcs that keep a shop. */
	final List<String[]> shopNpcs = new ArrayList<>();

	ShopJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (f[0].equals("shop")) {
			shops.computeIfAbsent(World.num(f[1]), id -> new ArrayList<>())
					.add(new Good(World.num(f[2]), World.num(f[3]), World.num(f[4])));
			return true;
		}
		if (f[0].equals("purse")) {
			purse = new int[] { World.num(f[1]), World.num(f[2]) };
		} else if (f[0].equals("payoption")) {
			payOptions.add(f);
		} else if (f[0].equals("reward")) {
			rewards.put(World.num(f[1]), f);
		} else if (f[0].equals("giftcode")) {
			giftCodes.put(f[1], f);
		} else if (f[0].equals("shopnpc")) {
			shopNpcs.add(f);
		} else {
			return false;
		}
		return true;
	}

	@Override
	void newHero(Hero hero) {
		hero.honor = purse[0];
		hero.recharged = purse[1];
	}

	/**
	 * With the world: the shop rows of the map's npcs that keep a shop (28), Npc.readDetails: i8 tile, UTF name, UTF
	 * text, i8 0 quests, i8 0 dialogs, i8 0 service rows, i8 1 shop row (UTF label, i16 shop, i16 0 and i8 0: no quest
	 * condition), i8 0 quest rows, i8 0 skills, i8 0 targets, i8 0 roles, i8 0 groups. The row's tap asks for the shop
	 * (83, buildShortTwoBytes with the npc's tile).
	 */
	@Override
	void enter(Account account, Hero hero, Command request, Answer answer) {
		Wire.Out out = new Wire.Out();
		int n = 0;
		for (String[] f : shopNpcs) {
			for (World.NpcInfo npc : world.map(hero.mapId).npcs) {
				if (World.num(f[1]) == hero.mapId && npc.tile == World.num(f[2])) {
					out.i8(npc.tile).utf(npc.name).utf("").i8(0).i8(0).i8(0);
					out.i8(1).utf(f[4]).i16(World.num(f[3])).i16(0).i8(0).i8(0).i8(0).i8(0).i8(0).i8(0);
					n++;
				}
			}
		}
		if (n > 0) {
			World.reply(answer, request, QuestJobs.NPC_DETAILS, new Wire.Out().i8(n).bytes(out.toBytes()).toBytes());
		}
	}

	@Override
	boolean handle(Account account, Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		int length = request.payload.length;
		if (request.opcode == LIST && (length == 4 || length == 6)) {
			// buildShortTwoBytes (i16 shop, i8 npc, i8 tab) or npcShop (i32 shop, i8 npc, i8 tab)
			int shop = length == 4 ? in.readShort() : in.readInt();
			int param = in.readByte();
			answer.commands.add(new Command(SELL, 0, 0, money(hero)));
			World.reply(answer, request, LIST, goods(shop, param));
		} else if (request.opcode == BUY && length == 11) {
			buy(hero, request, in.readShort(), in.readInt(), in.readShort(), in.readShort(), answer);
		} else if (request.opcode == SELL && length == 10) {
			in.readShort();
			in.readByte();
			sell(hero, request, in.readInt(), in.readShort(), in.readByte(), answer);
		} else if (request.opcode == DETAIL && length == 4) {
			Items.Def def = world.items.def(in.readInt());
			if (def == null) {
				World.refuse(answer, request, "No such item");
			} else {
				World.reply(answer, request, ITEM, item(def));
			}
		} else if (request.opcode == PAY_OPTIONS && length == 0) {
			answer.commands.add(new Command(SELL, 0, 0, money(hero)));
			World.reply(answer, request, OPTIONS, payOptions());
		} else if (request.opcode == CALENDAR && length >= 9) {
			calendar(hero, request, in.readByte(), in.readInt(), in.readInt(), length > 9 ? in.readByte() : 0, answer);
		} else if (request.opcode == EXCHANGE && length == 5) {
			exchange(hero, request, in.readByte(), in.readInt(), answer);
		} else if (request.opcode == GIFT_CODE) {
			giftCode(hero, request, in.readUTF().trim(), answer);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The recharge options (145), as Packet.readPayOptions reads them: u8 n, then per option
	 * i16 opId, i8 money type, UTF currency name, UTF name, i16 price, i16 channel 23 (UC), UTF
	 * channel name, i16 currency (the yuanbao it buys), UTF ui, i16 icon, UTF charge type.
	 */
	private byte[] payOptions() {
		Wire.Out out = new Wire.Out().i8(payOptions.size());
		for (String[] f : payOptions) {
			out.i16(World.num(f[1])).i8(0).utf("yuanbao").utf(f[2]).i16(World.num(f[3])).i16(23).utf("UC");
			out.i16(World.num(f[4])).utf("").i16(-1).utf(f[5]);
		}
		return out.toBytes();
	}

	/**
	 * The monthly calendar (197, ActivationRequest): mode 1 (i32 year, i32 month) answers the month
	 * as PetData.parse reads it: u8 1, i32 year, i32 month, i32 yuanbao recharged, i8 n, per reward
	 * i8 kind, i32 value, three times (i16 length + item record, i32 count), i8 claimed. Mode 2
	 * (i32 year, i32 month, i8 kind) claims a reward: refused when it was claimed or the recharge
	 * is not above its value; else its items go into the bag and the answer is u8 2 with the
	 * commands the client runs: a dialog (27) naming them.
	 */
	private void calendar(Hero hero, Command request, int mode, int year, int month, int kind, Answer answer) {
		if (mode == 1) {
			Wire.Out out = new Wire.Out().i8(1).i32(year).i32(month).i32(hero.recharged).i8(rewards.size());
			for (String[] f : rewards.values()) {
				out.i8(World.num(f[1])).i32(World.num(f[2]));
				for (int i = 3; i < 9; i += 2) {
					byte[] record = item(world.items.def(World.num(f[i])));
					out.i16(record.length).bytes(record).i32(World.num(f[i + 1]));
				}
				out.i8(hero.claimedRewards.contains(year * 10000 + month * 100 + World.num(f[1])) ? 1 : 0);
			}
			World.reply(answer, request, CALENDAR, out.toBytes());
			return;
		}
		String[] f = rewards.get(kind);
		int key = year * 10000 + month * 100 + kind;
		if (f == null || hero.claimedRewards.contains(key) || hero.recharged <= World.num(f[2])) {
			World.refuse(answer, request, f == null ? "No such reward" : "Not to be claimed");
			return;
		}
		StringBuilder names = new StringBuilder();
		for (int i = 3; i < 9; i += 2) {
			if (!world.items.give(hero, World.num(f[i]), World.num(f[i + 1]))) {
				World.refuse(answer, request, "The bag is full");
				return;
			}
			names.append(' ').append(world.items.def(World.num(f[i])).name).append(" x").append(f[i + 1]);
		}
		hero.claimedRewards.add(key);
		byte[] dialog = new Wire.Out().utf("Reward").utf("Claimed:" + names).i8(0).toBytes();
		byte[] command = new Wire.Out().i8(27).i8(0).i32(0).i16(dialog.length).bytes(dialog).toBytes();
		World.reply(answer, request, CALENDAR, new Wire.Out().i8(2).i16(1).bytes(command).toBytes());
	}

	/**
	 * Exchange (47: i8 kind, i32 amount): 1 gold for ten silver each, 2 gold for 1000 copper each,
	 * 3 silver for 100 copper each (ExchangeTextWatcher's rates); the answer (146) is the money.
	 */
	private void exchange(Hero hero, Command request, int kind, int amount, Answer answer) {
		int from = kind == 3 ? SILVER : GOLD;
		if (kind < 1 || kind > 3 || amount <= 0 || balance(hero, from) < amount) {
			World.refuse(answer, request, "Not enough money");
			return;
		}
		pay(hero, from, -amount);
		pay(hero, kind == 1 ? SILVER : COPPER, amount * (kind == 1 ? 10 : kind == 2 ? 1000 : 100));
		World.reply(answer, request, EXCHANGED, money(hero));
	}

	/**
	 * A gift code (55: UTF code): a code of the data file, once per character, adds its currencies
	 * and answers the money (148); an unknown or used code is refused with a result for the
	 * player's eyes (serial 0: the page waits on no refusal).
	 */
	private void giftCode(Hero hero, Command request, String code, Answer answer) {
		String[] f = giftCodes.get(code);
		if (f == null || hero.usedCodes.contains(code)) {
			String text = f == null ? "Unknown gift code" : "This gift code was used";
			answer.commands.add(new Command(World.RESULT, 0, 0, Records.result(-1, request.opcode, text)));
			return;
		}
		hero.usedCodes.add(code);
		for (int i = 0; i < 4; i++) {
			pay(hero, GOLD + i, World.num(f[2 + i]));
		}
		World.reply(answer, request, CODE_TAKEN, money(hero));
	}

	/**
	 * Buy (84: i16 shop, i32 item, i16 count, i16 bag slot, i8 kind): the price is taken and the
	 * items go into the slot the client chose (bag slot 20 is the bag's first), or onto the bag's
	 * stacks; the reply is the money. A price in items takes them from the bag, and the slots
	 * command (111) of the slots that held them comes before the reply.
	 */
	private void buy(Hero hero, Command request, int shop, int item, int count, int slot, Answer answer) {
		Good good = null;
		for (Good g : shops.getOrDefault(shop, new ArrayList<>())) {
			good = g.item == item ? g : good;
		}
		Items.Def def = world.items.def(item);
		if (good == null || def == null || count <= 0) {
			World.refuse(answer, request, "Not sold here");
			return;
		}
		long cost = (long) good.price * count;
		boolean items = good.currency < GOLD || good.currency > HONOR;
		if ((items ? world.items.count(hero, good.currency) : balance(hero, good.currency)) < cost) {
			World.refuse(answer, request, items ? "Not enough items" : "Not enough money");
			return;
		}
		List<Integer> paid = new ArrayList<>();
		for (int i = 0; items && i < hero.bag.size(); i++) {
			if (hero.bag.get(i) != null && hero.bag.get(i).def.id == good.currency) {
				paid.add(Items.BAG_FIRST + i);
			}
		}
		int index = slot - 20;
		Items.Stack stack = index >= 0 && index < hero.bag.size() ? hero.bag.get(index) : null;
		if (index >= 0 && index < hero.bag.size() && stack == null && count <= Math.max(1, def.maxStack)) {
			hero.bag.set(index, new Items.Stack(def, count));
		} else if (stack != null && stack.def == def && stack.count + count <= def.maxStack) {
			stack.count += count;
		} else if (!world.items.give(hero, item, count)) {
			World.refuse(answer, request, "The bag is full");
			return;
		}
		if (items) {
			world.items.take(hero, good.currency, (int) cost);
			answer.commands.add(new Command(Items.SLOTS, 0, 0, world.items.slots(hero, paid.stream().mapToInt(i -> i).toArray())));
		} else {
			pay(hero, good.currency, (int) -cost);
		}
		World.reply(answer, request, BUY, money(hero));
	}

	/**
	 * Sell (85: i16 shop, i8 kind, i32 item, i16 bag slot, i8 count): the items leave the slot and
	 * their copper value comes in: the i32 of the item record that Item3.readItem reads into
	 * cooldown, which the sell tab shows as the price in copper (the item line's cooldown=); the
	 * reply is the money.
	 */
	private void sell(Hero hero, Command request, int item, int slot, int count, Answer answer) {
		int index = slot - 20;
		Items.Stack stack = index >= 0 && index < hero.bag.size() ? hero.bag.get(index) : null;
		if (stack == null || stack.def.id != item || stack.count < count || count <= 0) {
			World.refuse(answer, request, "Not in the bag");
			return;
		}
		stack.count -= count;
		if (stack.count == 0) {
			hero.bag.set(index, null);
		}
		hero.money += stack.def.num("cooldown", 0) * count;
		World.reply(answer, request, SELL, money(hero));
	}

	/** The money record of 84 and 85: i32 gold, i32 silver, i32 copper, i32 honor. */
	static byte[] money(Hero hero) {
		return new Wire.Out().i32(hero.gold).i32(hero.silver).i32(hero.money).i32(hero.honor).toBytes();
	}

	static int balance(Hero hero, int currency) {
		return currency == GOLD ? hero.gold : currency == SILVER ? hero.silver : currency == COPPER ? hero.money
				: hero.honor;
	}

	static void pay(Hero hero, int currency, int amount) {
		if (currency == GOLD) {
			hero.gold += amount;
		} else if (currency == SILVER) {
			hero.silver += amount;
		} else if (currency == COPPER) {
			hero.money += amount;
		} else {
			hero.honor += amount;
		}
	}

	/**
	 * The goods of a shop (83), as Packet.readShop reads them: i16 shop, i8 param, u8 n, then per
	 * good i32 item id, i16 count 1, the item record, u8 1 attribute: the price (Item.read: i32
	 * currency, UTF name, i8 grade, i16 level, i32 price). A price in an item (the shop's "needed
	 * item", not a currency 8000-8003) names it, its quality as grade and its icon as level.
	 */
	byte[] goods(int shop, int param) {
		List<Good> goods = shops.getOrDefault(shop, new ArrayList<>());
		Wire.Out out = new Wire.Out().i16(shop).i8(param).i8(goods.size());
		for (Good good : goods) {
			Items.Def def = world.items.def(good.item);
			out.i32(good.item).i16(1).bytes(item(def)).i8(1);
			Items.Def price = world.items.def(good.currency);
			if (price == null) {
				out.i32(good.currency).utf("").i8(0).i16(0).i32(good.price);
			} else {
				out.i32(good.currency).utf(price.name).i8(price.num("quality", 0)).i16(price.num("icon", 0)).i32(good.price);
			}
		}
		return out.toBytes();
	}

	/** The item record that Item3.readItem reads (Items.record). */
	static byte[] item(Items.Def def) {
		return Items.record(new Items.Stack(def, 1));
	}
}

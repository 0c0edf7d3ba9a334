package standin.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.server.Wire.Command;
import standin.server.World.Account;
import standin.server.World.Answer;
import standin.server.World.Hero;

/**
 * Stands in for the game's server: the trade place (consignments, purchase orders, the market) and
 * booths (a character's lots, taken from its bag while the booth stands; others see it in the status bits of its
 * player record). Data line: "order id consign|purchase itemId count gold copper seller" (an order of a
 * character no account plays; the price is of one item, gold counting 1000 copper in the client's
 * rules).
 */
public final class TradeJobs extends Jobs {
	/** Request opcodes (game.main.Packet): a purchase order (ofTradeOrder), a consignment (ofTradeUpdate), a list. */
	static final int PURCHASE = 102, CONSIGN = 106, LIST = 107, DETAIL = 108, BUY = 105, CANCELLED = 104;
	/** The booths: one is looked at (encodeInt), opened (createListsPacket), a lot of it bought (createIntShortEntry). */
	static final int BOOTH = 99, OPEN_BOOTH = 101, BOOTH_BUY = 84;
	/** Reply of a supply that leaves some of a purchase order (TradePage: i32 order, i32 count supplied). */
	static final int SUPPLIED = 106;

	/** An order on the market: a consignment (the items are kept here) or a purchase order (the money is). */
	public static final class Order {
		public final int id;
		public final boolean purchase;
		public final Items.Stack stack;
		public final int gold, copper;
		public final String seller;
		/** The hero who posted it; null for a data file's order. */
		final Hero owner;

		Order(int id, boolean purchase, Items.Stack stack, int gold, int copper, String seller, Hero owner) {
			this.id = id;
			this.purchase = purchase;
			this.stack = stack;
			this.gold = gold;
			this.copper = copper;
			this.seller = seller;
			this.owner = owner;
		}

		int price() {
			return gold * 1000 + copper;
		}
	}

	/** A lot of a booth: its shelf slot, the bag slot it came from, the items, the price of all (gold, copper). */
	public static final class Lot {
		public final int shelf, slot;
		public final Items.Stack stack;
		public final int gold, copper;

		Lot(int shelf, int slot, Items.Stack stack, int gold, int copper) {
			this.shelf = shelf;
			this.slot = slot;
			this.stack = stack;
			this.gold = gold;
			this.copper = copper;
		}
	}

	final List<Order> orders = new ArrayList<>();
	private int nextId = 1;

	TradeJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (!f[0].equals("order")) {
			return false;
		}
		int id = World.num(f[1]);
		nextId = Math.max(nextId, id + 1);
		orders.add(new Order(id, f[2].equals("purchase"), new Items.Stack(world.items.def(World.num(f[3])), World.num(f[4])),
				World.num(f[5]), World.num(f[6]), f[7], null));
		return true;
	}

	@Override
	boolean handle(Account account, Hero hero, Command request, DataInputStream in, Answer answer) throws IOException {
		int length = request.payload.length;
		if ((request.opcode == CONSIGN || request.opcode == PURCHASE) && length == 16) {
			post(hero, request, request.opcode == PURCHASE, in.readInt(), in.readShort(), in.readShort(), in.readInt(),
					in.readInt(), answer);
		} else if (request.opcode == LIST && length > 11) {
			int kind = in.readByte();
			in.readByte();
			in.readByte();
			in.readByte();
			int item = in.readInt();
			in.skipBytes(3);
			in.readUTF();
			int owner = in.readInt(), offset = in.readInt(), size = in.readByte(), sort = in.readByte();
			World.reply(answer, request, LIST, list(kind, item, item != 0 || sort == 0, offset, size, owner));
		} else if (request.opcode == DETAIL && length == 5) {
			Order o = order(in.readInt());
			if (o == null) {
				World.refuse(answer, request, "The order is gone");
			} else {
				Wire.Out out = new Wire.Out().i32(o.id).i8(o.purchase ? 2 : 1).i16(o.stack.count).i32(o.gold).i32(0);
				byte[] record = Items.record(o.stack);
				out.i32(o.copper).i16(record.length).bytes(record).i32(o.price()).utf(o.seller);
				World.reply(answer, request, DETAIL, out.toBytes());
			}
		} else if (request.opcode == BUY && length == 4) {
			buy(hero, request, order(in.readInt()), answer);
		} else if (request.opcode == BUY && length == 5) {
			cancel(hero, request, order(in.readInt()), answer);
		} else if (request.opcode == OPEN_BOOTH) {
			openBooth(account, request, in, answer);
		} else if (request.opcode == BOOTH && length == 4) {
			Hero owner = hero(in.readInt());
			if (owner == null || owner.booth.isEmpty()) {
				World.refuse(answer, request, "No booth here");
			} else {
				World.reply(answer, request, BOOTH, booth(owner));
			}
		} else if (request.opcode == BOOTH_BUY && length == 26) {
			buyLot(hero, request, hero(in.readInt()), in, answer);
		} else if (request.opcode == BUY && length == 6) {
			supply(hero, request, order(in.readInt()), in.readShort(), answer);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * A consignment (106) or a purchase order (102): i32 item, i16 bag slot, i16 count, i32 gold,
	 * i32 copper; a consignment's price is of all it sells, a purchase order's of one item. The
	 * consignment takes the items from the slot and a fee of 1% of the price in copper; the purchase
	 * order takes the price of the count (the gold and the copper) and the fee that its form shows
	 * (UnitPriceWatcher, TotalPriceWatcher): 1% of the count's gold in gold and of its copper in
	 * copper, each rounded up.
	 * The answer is the changed slot (111) and purse (115), then 102 (the window reloads its slots).
	 */
	private void post(Hero hero, Command request, boolean purchase, int item, int slot, int count, int gold, int copper,
			Answer answer) {
		Items.Stack stack = Items.at(hero, slot);
		int price = gold * 1000 + copper;
		int fee = purchase ? (copper * count + 99) / 100 : price / 100;
		int payGold = purchase ? gold * count + (gold * count + 99) / 100 : 0, payCopper = fee + (purchase ? copper * count : 0);
		if (stack == null || stack.def.id != item || slot < Items.BAG_FIRST || count <= 0
				|| !purchase && (stack.count < count || (stack.def.num("bind", 0) & 4) != 0)) {
			World.refuse(answer, request, "Not in the bag");
		} else if (price < 1000) {
			World.refuse(answer, request, "The price is too low");
		} else if (hero.gold < payGold || hero.money < payCopper) {
			World.refuse(answer, request, "Not enough money");
		} else {
			hero.gold -= payGold;
			hero.money -= payCopper;
			if (!purchase) {
				stack.count -= count;
				if (stack.count == 0) {
					Items.put(hero, slot, null);
				}
				gold = price / count / 1000;
				copper = price / count % 1000;
			}
			Order order = new Order(nextId++, purchase, new Items.Stack(stack.def, count), gold, copper, hero.name, hero);
			orders.add(order);
			hero.orders.add(order);
			BagJobs.push(answer, Items.SLOTS, world.items.slots(hero, slot));
			BagJobs.push(answer, Items.PURSE, world.items.purse(hero));
			World.reply(answer, request, PURCHASE, new byte[0]);
		}
	}

	/**
	 * Cancels one's own order (105: i32 order id, i8 kind): a consignment's items come back into
	 * the bag, a purchase order's price (not the fee); the answer is the bag (111), the purse (115)
	 * and 104 (the client removes the selected row).
	 */
	private void cancel(Hero hero, Command request, Order o, Answer answer) {
		if (o == null || o.owner != hero) {
			World.refuse(answer, request, "The order is gone");
		} else if (!o.purchase && world.items.room(hero, o.stack.def) < o.stack.count) {
			World.refuse(answer, request, "The bag is full");
		} else {
			orders.remove(o);
			hero.orders.remove(o);
			if (o.purchase) {
				hero.gold += o.gold * o.stack.count;
				hero.money += o.copper * o.stack.count;
			} else {
				world.items.give(hero, o.stack.def.id, o.stack.count);
			}
			BagJobs.push(answer, Items.SLOTS, world.items.slots(hero));
			BagJobs.push(answer, Items.PURSE, world.items.purse(hero));
			World.reply(answer, request, CANCELLED, new byte[0]);
		}
	}

	/**
	 * Supplies a purchase order of another (105: i32 order id, i16 count, encodeIntShort): the items leave the
	 * supplier's bag and go into the bag of the order's owner (a character of an account; a data file's order keeps
	 * them), the price of the count (held since the order was posted) goes to the supplier; the answer is the bag
	 * (111), the purse (115), then 105 (i32 the order: it is gone) or 106 (i32 the order, i32 the count supplied).
	 */
	private void supply(Hero hero, Command request, Order o, int count, Answer answer) {
		if (o == null || !o.purchase || count <= 0 || count > o.stack.count) {
			World.refuse(answer, request, "The order is gone");
		} else if (o.owner == hero) {
			World.refuse(answer, request, "This is your own order");
		} else if (world.items.count(hero, o.stack.def.id) < count) {
			World.refuse(answer, request, "Not in the bag");
		} else if (o.owner != null && world.items.room(o.owner, o.stack.def) < count) {
			World.refuse(answer, request, "The buyer's bag is full");
		} else {
			world.items.take(hero, o.stack.def.id, count);
			hero.gold += o.gold * count;
			hero.money += o.copper * count;
			o.stack.count -= count;
			if (o.stack.count == 0) {
				orders.remove(o);
			}
			if (o.owner != null) {
				world.items.give(o.owner, o.stack.def.id, count);
				if (o.stack.count == 0) {
					o.owner.orders.remove(o);
				}
				for (Account other : world.accounts()) {
					if (other.playing == o.owner) {
						world.push(other, Items.SLOTS, 0, world.items.slots(o.owner));
					}
				}
			}
			BagJobs.push(answer, Items.SLOTS, world.items.slots(hero));
			BagJobs.push(answer, Items.PURSE, world.items.purse(hero));
			Wire.Out out = new Wire.Out().i32(o.id);
			World.reply(answer, request, o.stack.count == 0 ? BUY : SUPPLIED, o.stack.count == 0 ? out.toBytes()
					: out.i32(count).toBytes());
		}
	}

	/**
	 * Opens the booth (101, createListsPacket): UTF name, u8 n, n x (i8 shelf slot, i32 item, i16 bag slot, i16 count,
	 * i32 gold, i32 silver, i32 copper: the price of the lot), u8 0. Refused while a booth stands, when empty, or when
	 * a lot is not in its bag slot; else the lots leave the bag, the answer is the bag (111) and 101, and the others
	 * on the map see the character again (208) with its booth.
	 */
	private void openBooth(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		Hero hero = account.playing;
		in.readUTF();
		List<Lot> lots = new ArrayList<>();
		int[] taken = new int[hero.bag.size()];
		boolean inBag = true;
		for (int n = in.readByte() & 0xff; n > 0; n--) {
			int shelf = in.readByte(), item = in.readInt(), slot = in.readShort(), count = in.readShort(), gold = in.readInt();
			in.readInt();
			Items.Stack stack = Items.at(hero, slot);
			int index = slot - Items.BAG_FIRST;
			inBag &= stack != null && stack.def.id == item && count > 0 && stack.count - taken[index] >= count
					&& (stack.def.num("bind", 0) & 4) == 0;
			taken[Math.max(0, Math.min(index, taken.length - 1))] += count;
			lots.add(new Lot(shelf, slot, new Items.Stack(stack == null ? null : stack.def, count), gold, in.readInt()));
		}
		if (!hero.booth.isEmpty() || lots.isEmpty() || !inBag) {
			World.refuse(answer, request, !hero.booth.isEmpty() ? "The booth is open" : "Not in the bag");
			return;
		}
		for (Lot lot : lots) {
			Items.Stack stack = Items.at(hero, lot.slot);
			stack.count -= lot.stack.count;
			if (stack.count == 0) {
				Items.put(hero, lot.slot, null);
			}
		}
		hero.booth.addAll(lots);
		BagJobs.push(answer, Items.SLOTS, world.items.slots(hero));
		World.reply(answer, request, OPEN_BOOTH, new byte[0]);
		for (Account other : world.accounts()) {
			if (other != account && other.playing != null && other.playing.mapId == hero.mapId) {
				world.push(other, TeamJobs.UNIT_IN, 0, Records.player(hero));
			}
		}
	}

	/** A booth (99), as Packet.readBooth reads it. */
	private static byte[] booth(Hero owner) {
		Wire.Out out = new Wire.Out().i32(owner.id).i8(owner.booth.size());
		for (Lot lot : owner.booth) {
			byte[] record = Items.record(lot.stack);
			out.i8(lot.shelf).i32(lot.stack.def.id).i16(lot.slot).i16(lot.stack.count).i32(lot.gold).i32(0).i32(lot.copper);
			out.i16(record.length).bytes(record);
		}
		return out.toBytes();
	}

	/**
	 * Buys a lot of another's booth (84: i32 the owner, i16 its lots, then the lot as Record.write: i32 item, i16 bag
	 * slot, i16 count, i32 gold, i32 silver, i32 copper): the buyer pays the price, the owner gets it, the items go
	 * into the buyer's bag and the lot leaves the booth. The buyer's answer is the bag (111) and 84 (ShopJobs.money:
	 * the client's money); the owner hears its purse (115).
	 */
	private void buyLot(Hero hero, Command request, Hero owner, DataInputStream in, Answer answer) throws IOException {
		in.readShort();
		int item = in.readInt(), slot = in.readShort(), count = in.readShort();
		Lot lot = null;
		for (Lot each : owner == null ? new ArrayList<Lot>() : owner.booth) {
			lot = each.stack.def.id == item && each.slot == slot && each.stack.count == count ? each : lot;
		}
		if (lot == null || owner == hero) {
			World.refuse(answer, request, lot == null ? "The lot is gone" : "This is your own booth");
		} else if (hero.gold < lot.gold || hero.money < lot.copper) {
			World.refuse(answer, request, "Not enough money");
		} else if (world.items.room(hero, lot.stack.def) < lot.stack.count) {
			World.refuse(answer, request, "The bag is full");
		} else {
			hero.gold -= lot.gold;
			hero.money -= lot.copper;
			owner.gold += lot.gold;
			owner.money += lot.copper;
			owner.booth.remove(lot);
			world.items.give(hero, lot.stack.def.id, lot.stack.count);
			for (Account other : world.accounts()) {
				if (other.playing == owner) {
					world.push(other, Items.PURSE, 0, world.items.purse(owner));
				}
			}
			BagJobs.push(answer, Items.SLOTS, world.items.slots(hero));
			World.reply(answer, request, BOOTH_BUY, ShopJobs.money(hero));
		}
	}

	/** A character in the world by id (TeamJobs), or null. */
	private Hero hero(int id) {
		for (Jobs area : world.jobs) {
			if (area instanceof TeamJobs) {
				return ((TeamJobs) area).hero(id);
			}
		}
		return null;
	}

	private Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Buys a consignment (105: i32 order id): the buyer pays the price of all (the gold and the
	 * copper), the seller (a character of an account) gets it, the items go into the buyer's bag
	 * and the order is gone; the answer is the bag (111), the purse (115) and 105 (i32 the order).
	 */
	private void buy(Hero hero, Command request, Order o, Answer answer) {
		if (o == null || o.purchase) {
			World.refuse(answer, request, "The order is gone");
			return;
		}
		int gold = o.gold * o.stack.count, copper = o.copper * o.stack.count;
		if (o.owner == hero) {
			World.refuse(answer, request, "This is your own order");
		} else if (hero.gold < gold || hero.money < copper) {
			World.refuse(answer, request, "Not enough money");
		} else if (world.items.room(hero, o.stack.def) < o.stack.count) {
			World.refuse(answer, request, "The bag is full");
		} else {
			hero.gold -= gold;
			hero.money -= copper;
			world.items.give(hero, o.stack.def.id, o.stack.count);
			orders.remove(o);
			if (o.owner != null) {
				o.owner.orders.remove(o);
				o.owner.gold += gold;
				o.owner.money += copper;
			}
			BagJobs.push(answer, Items.SLOTS, world.items.slots(hero));
			BagJobs.push(answer, Items.PURSE, world.items.purse(hero));
			World.reply(answer, request, BUY, new Wire.Out().i32(o.id).toBytes());
		}
	}

	/**
	 * The orders of one item (107; of all items for item 0, the market's search, from the offset; of one character for a
	 * nonzero owner id, my orders), as
	 * ConsignmentWindow and TradePage read them: i8 kind, i16 count, i32 offset, i8 0, i8 n (up to 20), then per order ShopItem.readShopItem: i32 order id, i8 kind, i16 count, i32
	 * gold, i32 0, i32 copper (of one item), UTF item name, i16 0, i8 color, i8 level, i32 price,
	 * UTF seller.
	 */
	private byte[] list(int kind, int item, boolean cheapFirst, int offset, int size, int owner) {
		List<Order> found = new ArrayList<>();
		for (Order o : orders) {
			if (o.purchase == (kind == 2) && (item == 0 || o.stack.def.id == item)
					&& (owner == 0 || o.owner != null && o.owner.id == owner)) {
				found.add(o);
			}
		}
		found.sort(Comparator.comparingInt(Order::price));
		if (!cheapFirst) {
			java.util.Collections.reverse(found);
		}
		offset = Math.max(0, Math.min(offset, found.size()));
		int n = Math.min(found.size() - offset, Math.max(1, Math.min(size, 20)));
		Wire.Out out = new Wire.Out().i8(kind).i16(found.size()).i32(offset).i8(0).i8(n);
		for (Order o : found.subList(offset, offset + n)) {
			Items.Def d = o.stack.def;
			out.i32(o.id).i8(kind).i16(o.stack.count).i32(o.gold).i32(0).i32(o.copper).utf(d.name).i16(0);
			out.i8(d.num("color", 1)).i8(d.num("level", 1)).i32(o.price()).utf(o.seller);
		}
		return out.toBytes();
	}
}

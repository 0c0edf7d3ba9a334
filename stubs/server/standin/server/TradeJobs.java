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
 * booths. Data line: "order id consign|purchase itemId count gold copper seller" (an order of a
 * character no account plays; the price is of one item, gold counting 1000 copper in the client's
 * rules).
 */
public final class TradeJobs extends Jobs {
	/** Request opcodes (game.main.Packet): a purchase order (ofTradeOrder), a consignment (ofTradeUpdate), a list. */
	static final int PURCHASE = 102, CONSIGN = 106, LIST = 107;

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
	boolean handle(Account account, Command request, DataInputStream in, Answer answer) throws IOException {
		Hero hero = account.playing;
		if (hero == null) {
			return false;
		}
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
			in.skipBytes(9);
			int sort = in.readByte();
			World.reply(answer, request, LIST, list(kind, item, sort == 1));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * A consignment (106) or a purchase order (102): i32 item, i16 bag slot, i16 count, i32 gold,
	 * i32 copper; a consignment's price is of all it sells, a purchase order's of one item. The
	 * consignment takes the items from the slot and a fee of 1% of the price in copper; the purchase
	 * order takes the price of the count (the gold and the copper) and a fee of 3% of it in copper.
	 * The answer is the changed slot (111) and purse (115), then 102 (the window reloads its slots).
	 */
	private void post(Hero hero, Command request, boolean purchase, int item, int slot, int count, int gold, int copper,
			Answer answer) {
		Items.Stack stack = Items.at(hero, slot);
		int price = gold * 1000 + copper;
		int fee = purchase ? price * count * 3 / 100 : price / 100;
		int payGold = purchase ? gold * count : 0, payCopper = fee + (purchase ? copper * count : 0);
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
	 * The orders of one item (107), as ConsignmentWindow reads them: i8 kind, i16 count, i32 0, i8 0,
	 * i8 n (up to 20), then per order ShopItem.readShopItem: i32 order id, i8 kind, i16 count, i32
	 * gold, i32 0, i32 copper (of one item), UTF item name, i16 0, i8 color, i8 level, i32 price,
	 * UTF seller.
	 */
	private byte[] list(int kind, int item, boolean cheapFirst) {
		List<Order> found = new ArrayList<>();
		for (Order o : orders) {
			if (o.purchase == (kind == 2) && o.stack.def.id == item) {
				found.add(o);
			}
		}
		found.sort(Comparator.comparingInt(Order::price));
		if (!cheapFirst) {
			java.util.Collections.reverse(found);
		}
		int n = Math.min(found.size(), 20);
		Wire.Out out = new Wire.Out().i8(kind).i16(found.size()).i32(0).i8(0).i8(n);
		for (Order o : found.subList(0, n)) {
			Items.Def d = o.stack.def;
			out.i32(o.id).i8(kind).i16(o.stack.count).i32(o.gold).i32(0).i32(o.copper).utf(d.name).i16(0);
			out.i8(d.num("color", 1)).i8(d.num("level", 1)).i32(o.price()).utf(o.seller);
		}
		return out.toBytes();
	}
}

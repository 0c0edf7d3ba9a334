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
	/** The slots of a new bag. */
	public static final int BAG_SLOTS = 30;

	/** An item as the data file gives it: item id type name price maxStack [more fields]. */
	public static final class Def {
		public final int id, type, price, maxStack;
		public final String name;
		/** The whole line, for fields that an area reads beyond these. */
		public final String[] fields;

		Def(String[] f) {
			fields = f;
			id = World.num(f[1]);
			type = World.num(f[2]);
			name = f[3];
			price = World.num(f[4]);
			maxStack = World.num(f[5]);
		}
	}

	/** Some of one item in a slot. */
	public static final class Stack {
		public final Def def;
		public int count;

		public Stack(Def def, int count) {
			this.def = def;
			this.count = count;
		}
	}

	private final Map<Integer, Def> defs = new LinkedHashMap<>();

	Items(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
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

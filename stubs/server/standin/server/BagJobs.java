package standin.server;

import java.util.ArrayList;
import java.util.List;

import standin.server.World.Hero;

/**
 * Stands in for the game's server: using, selling, moving and splitting what the bag holds, equipment, the warehouse.
 * Data lines: "start itemId count", what a new character finds in its bag.
 */
final class BagJobs extends Jobs {
	/** The start lines: item id, count. */
	private final List<int[]> start = new ArrayList<>();

	BagJobs(World world) {
		super(world);
	}

	@Override
	boolean load(String[] f) {
		if (!f[0].equals("start")) {
			return false;
		}
		start.add(new int[] { World.num(f[1]), World.num(f[2]) });
		return true;
	}

	@Override
	void newHero(Hero hero) {
		for (int[] s : start) {
			world.items.give(hero, s[0], s[1]);
		}
	}
}

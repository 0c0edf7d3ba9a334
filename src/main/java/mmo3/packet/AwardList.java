/*
 * Decodes a count-prefixed list of awards from a server reply into an array of items, each read in
 * the compact item form.
 */
package mmo3.packet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import game.android.battle.Item;
import mmo3.android.stream.PrefixedReader;

public final class AwardList {
	private Item[] awards;

	public static AwardList readAwards(PrefixedReader in) throws IOException {
		AwardList item = new AwardList();
		// A negative count is rejected with an IOException; zero yields an empty array.
		int count = in.readInt();
		if (count < 0) {
			throw new IOException("Invalid award count: " + count);
		}
		List<Item> list = new ArrayList<Item>();
		for (int i = 0; i < count; i++) {
			list.add(Item.readCompact(in));
		}
		item.awards = list.toArray(new Item[list.size()]);
		return item;
	}

	public final Item[] getAwards() {
		return awards;
	}
}

/*
 * Decodes a count-prefixed list of item entries. Each entry is an int index, a UTF title, three
 * ints, and a length-prefixed byte block read by readData.
 */
package mmo3.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mmo3.android.stream.PrefixedReader;

public final class ItemList {
	private ItemEntry[] items;

	public static ItemList readItems(PrefixedReader in) throws IOException {
		ItemList result;
		result = new ItemList();
		int count = in.readInt();
		// A negative count throws IOException; any read failure inside the loop propagates, and no
		// partial list is returned.
		if (count < 0) {
			throw new IOException("Invalid item count: " + count);
		}
		List<ItemEntry> list = new ArrayList<ItemEntry>();
		for (int i = 0; i < count; i++) {
			ItemEntry item;
			item = new ItemEntry();
			item.index = in.readInt();
			item.title = in.readUTF();
			item.itemLevel = in.readInt();
			item.rank = in.readInt();
			item.portraitId = in.readInt();
			item.data = readData(in);
			list.add(item);
		}
		result.items = list.toArray(new ItemEntry[list.size()]);

		return result;
	}

	private static byte[] readData(PrefixedReader in) throws IOException {
		// A negative length is rejected; zero gives an empty array, and otherwise the bytes are
		// copied one read at a time.
		int length = in.readInt();
		if (length < 0) {
			throw new IOException("Invalid data length: " + length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < length; i++) {
			out.write(in.readByte());
		}
		return out.toByteArray();
	}

	public final ItemEntry[] getItems() {
		return items;
	}
}

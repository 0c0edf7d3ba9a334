/*
 * Decodes a count-prefixed run of labels, each a kind byte followed by a UTF string, and returns
 * them as a bare array.
 */
package mmo3.packet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mmo3.android.stream.PrefixedReader;

public final class LabelEntry {
	private byte kind;
	private String label;

	public static LabelEntry[] readLabels(PrefixedReader in)
			throws IOException {
		int count = in.readInt();
		// A negative count throws IOException; a zero count returns an empty array.
		if (count < 0) {
			throw new IOException("Invalid label count: " + count);
		}
		List<LabelEntry> list = new ArrayList<LabelEntry>();
		for (int i = 0; i < count; i++) {
			LabelEntry entry = new LabelEntry();
			entry.kind = in.readByte();
			entry.label = in.readUTF();
			list.add(entry);
		}

		return list.toArray(new LabelEntry[list.size()]);
	}

	/**
	 * The byte widens with its sign, so a kind byte of 0xFF reads as -1.
	 */
	public final int getKind() {
		return kind;
	}

	public final String getLabel() {
		return label;
	}
}

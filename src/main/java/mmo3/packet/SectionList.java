/*
 * Decodes an int count followed by that many sections, each read by SectionEntry.readSection; the
 * count is kept alongside the array.
 */
package mmo3.packet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mmo3.android.stream.PrefixedReader;

public final class SectionList {
	private int count;
	private SectionEntry[] sections;

	public static SectionList readSections(PrefixedReader in)
			throws IOException {
		SectionList result;
		result = new SectionList();
		result.count = in.readInt();
		// A negative count throws IOException; if any section fails to decode, the exception
		// propagates and nothing is returned.
		if (result.count < 0) {
			throw new IOException("Invalid section count: " + result.count);
		}
		List<SectionEntry> list = new ArrayList<SectionEntry>();
		for (int i = 0; i < result.count; i++) {
			list.add(SectionEntry.readSection(in));
		}
		result.sections = list.toArray(new SectionEntry[list.size()]);

		return result;
	}

	public final SectionEntry[] getSections() {
		return sections;
	}
}

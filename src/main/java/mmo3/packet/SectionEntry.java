/*
 * Decodes one section: six scalar fields, then a TeamInfo read in its basic form. That TeamInfo
 * then receives the section's type, level, title and note as its rank, sequence, label and detail.
 */
package mmo3.packet;

import java.io.IOException;

import mmo3.android.stream.PrefixedReader;

public final class SectionEntry {
	private int sectionKey;
	private int sectionType;
	private String sectionTitle;
	private int sectionLevel;
	private String sectionNote;
	private int sectionValue;
	private TeamInfo detail;

	public static SectionEntry readSection(PrefixedReader in)
			throws IOException {
		SectionEntry section;
		section = new SectionEntry();
		section.sectionKey = in.readInt();
		section.sectionType = in.readInt();
		section.sectionTitle = in.readUTF();
		section.sectionLevel = in.readInt();
		section.sectionNote = in.readUTF();
		section.sectionValue = in.readInt();
		section.detail = TeamInfo.readBasic(in);
		section.detail.rank = section.sectionType;
		section.detail.sequence = section.sectionLevel;
		section.detail.label = section.sectionTitle;
		section.detail.detail = section.sectionNote;
		// A long sits between the basic team data and its extra block; it is read only to keep the
		// stream aligned and is then discarded.
		in.readLong();
		// false selects the min/max variant of the extra block.
		section.detail.readExtra(in, false);
		return section;
	}

	public final int getSectionType() {
		return sectionType;
	}

	public final String getSectionTitle() {
		return sectionTitle;
	}

	public final int getSectionLevel() {
		return sectionLevel;
	}

	public final String getSectionNote() {
		return sectionNote;
	}

	public final int getSectionValue() {
		return sectionValue;
	}

	public final TeamInfo getDetail() {
		return detail;
	}
}

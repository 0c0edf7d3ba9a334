/*
 * Team data read in two layouts. readBasic reads only members, name and subtitle, and SectionEntry
 * follows it with readExtra(false). readDetailed reads times, level, capacity and flags before the
 * same members, name and subtitle, then calls readExtra(true). rank, sequence, label and detail
 * are package-visible so SectionEntry can fill them from its own fields.
 */
package mmo3.packet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import game.android.battle.Item;
import game.android.battle.Skill2;
import mmo3.android.stream.PrefixedReader;

public final class TeamInfo {
	private Skill2[] members;
	private String name;
	private String subtitle;
	private int level;
	private int capacity;
	private int flags;
	private long startTime;
	private long expireTime;
	private Item award;
	private int minValue;
	private int maxValue;
	private int extra;
	private int state;
	public boolean enabled;
	public int slot;
	int rank;
	int sequence;
	String label;
	String detail;

	private static Skill2[] readMembers(PrefixedReader in) throws IOException {
		int count = in.readInt();
		// A negative member count throws IOException; otherwise each member is read as a Skill2 in
		// turn.
		if (count < 0) {
			throw new IOException("Invalid member count: " + count);
		}
		List<Skill2> list = new ArrayList<Skill2>();
		for (int i = 0; i < count; i++) {
			list.add(Skill2.readSkill(in));
		}
		return list.toArray(new Skill2[list.size()]);
	}

	public static TeamInfo readBasic(PrefixedReader in) throws IOException {
		TeamInfo item;
		item = new TeamInfo();
		item.members = readMembers(in);
		item.name = in.readUTF();
		item.subtitle = in.readUTF();

		return item;
	}

	public static TeamInfo readDetailed(PrefixedReader in) throws IOException {
		TeamInfo item;
		item = new TeamInfo();
		// The field order here must match the stream: expireTime comes first, and startTime comes
		// after flags.
		item.expireTime = in.readLong();
		item.level = in.readInt();
		item.capacity = in.readInt();
		item.flags = in.readInt();
		item.startTime = in.readLong();
		item.members = readMembers(in);
		item.name = in.readUTF();
		item.subtitle = in.readUTF();
		item.readExtra(in, true);
		return item;
	}

	final void readExtra(PrefixedReader in, boolean detailed)
			throws IOException {
		// Only an int equal to exactly 1 means an award follows; 0 or any other value leaves award
		// null.
		boolean flag = in.readInt() == 1;
		if (flag) {
			award = Item.readCompact(in);
		}
		// detailed reads one extra int; otherwise min and max follow. state is always read last.
		if (detailed) {
			extra = in.readInt();
		} else {
			minValue = in.readInt();
			maxValue = in.readInt();
		}
		state = in.readInt();
	}

	public final int getRank() {
		return rank;
	}

	public final String getLabel() {
		return label;
	}

	public final String getDetail() {
		return detail;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}

	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * A state other than 0 or 1 makes both isOpen and isClosed return false.
	 */
	public final boolean isOpen() {
		return state == 1;
	}

	public final boolean isClosed() {
		return state == 0;
	}

	public final int getMinValue() {
		return minValue;
	}

	public final int getMaxValue() {
		return maxValue;
	}

	public final Item getAward() {
		return award;
	}

	public final Skill2[] getMembers() {
		return members;
	}

	public final String getName() {
		return name;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final int getCapacity() {
		return capacity;
	}
}

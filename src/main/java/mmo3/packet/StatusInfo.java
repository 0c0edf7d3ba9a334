package mmo3.packet;

import java.io.IOException;

import mmo3.android.stream.PrefixedReader;

public final class StatusInfo {
	private byte kind;
	private boolean flagged;
	private int extra;
	private int valueA;
	private int valueB;
	private int valueC;

	/**
	 * Kind byte and flag come first. Only kind 2 carries an extra int before the three values;
	 * other kinds go straight to them.
	 */
	public static StatusInfo readStatus(PrefixedReader in) throws IOException {
		StatusInfo status;
		status = new StatusInfo();
		status.kind = in.readByte();
		status.flagged = in.readBoolean();
		switch (status.kind) {
		case 2: {
			status.extra = in.readInt();
			break;
		}
		default:
			break;
		}
		status.valueA = in.readInt();
		status.valueB = in.readInt();
		status.valueC = in.readInt();
		return status;
	}

	public final byte getKind() {
		return kind;
	}

	public final boolean isFlagged() {
		return flagged;
	}

	public final int getValueC() {
		return valueC;
	}

	/**
	 * The first of the three values: the player's slot in the contest, which the join replies
	 * copy into their TeamInfo.
	 */
	public final int getSlotIndex() {
		return valueA;
	}
}

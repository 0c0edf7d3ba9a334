/*
 * Holds resource figures decoded from opcode-203 replies in three layouts. Each reader starts with
 * the same header: a long startTime, three ints (rankIndex, scoreValue, pageIndex) and a long
 * lastUpdate. After it, readFull reads amounts A to F and two long totals, readShort reads only A
 * to C, and readCompact reads only D to F. Fields that a layout does not read stay zero.
 */
package mmo3.packet;

import java.io.IOException;

import mmo3.android.stream.PrefixedReader;

public final class ResourceStats {
	private long startTime;
	private int rankIndex;
	private int scoreValue;
	private int pageIndex;
	private long lastUpdate;
	public int amountA;
	public int amountB;
	public int amountC;
	public int amountD;
	public int amountE;
	public int amountF;
	public long totalGain;
	public long totalLoss;

	/**
	 * DataRequest uses this for reply kind 1; kinds 5 and 6 use readShort and readCompact.
	 */
	public static ResourceStats readFull(PrefixedReader in) throws IOException {
		ResourceStats item;
		item = new ResourceStats();
		item.startTime = in.readLong();
		item.rankIndex = in.readInt();
		item.scoreValue = in.readInt();
		item.pageIndex = in.readInt();
		item.lastUpdate = in.readLong();
		item.amountA = in.readInt();
		item.amountB = in.readInt();
		item.amountC = in.readInt();
		item.amountD = in.readInt();
		item.amountE = in.readInt();
		item.amountF = in.readInt();
		item.totalGain = in.readLong();
		item.totalLoss = in.readLong();

		return item;
	}

	public static ResourceStats readShort(PrefixedReader in) throws IOException {
		ResourceStats item;
		item = new ResourceStats();
		item.startTime = in.readLong();
		item.rankIndex = in.readInt();
		item.scoreValue = in.readInt();
		item.pageIndex = in.readInt();
		item.lastUpdate = in.readLong();
		item.amountA = in.readInt();
		item.amountB = in.readInt();
		item.amountC = in.readInt();
		return item;
	}

	public static ResourceStats readCompact(PrefixedReader in)
			throws IOException {
		ResourceStats item;
		item = new ResourceStats();
		item.startTime = in.readLong();
		item.rankIndex = in.readInt();
		item.scoreValue = in.readInt();
		item.pageIndex = in.readInt();
		item.lastUpdate = in.readLong();
		// Compact replies skip A to C, so amountD here is the first int after the header.
		item.amountD = in.readInt();
		item.amountE = in.readInt();
		item.amountF = in.readInt();
		return item;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final int getRankIndex() {
		return rankIndex;
	}

	public final int getScoreValue() {
		return scoreValue;
	}

	public final long getLastUpdate() {
		return lastUpdate;
	}
}

/*
 * Record holds a timed value: a kind, a number, a level range, and start, end and duration times,
 * decoded from and encoded to a data stream.
 */
package game.android.battle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Record {
	public byte kind;
	public ItemStack target;
	
	public int value;
	public short minLevel;
	public short maxLevel;
	public int startTime;
	public int endTime;
	public int duration;

	public static Record read(DataInputStream in) throws IOException {
		Record record = new Record();
		
		record.kind = in.readByte();
		record.value = in.readInt();
		record.minLevel = in.readShort();
		record.maxLevel = in.readShort();
		record.startTime = in.readInt();
		record.endTime = in.readInt();
		record.duration = in.readInt();
	
		return record;
	}
	
	/**
	 * Emits the six fields from value through duration, in the order read consumes them after
	 * kind; kind and target are not written.
	 */
	public final void write(DataOutputStream out) throws IOException {
		out.writeInt(value);
		out.writeShort(minLevel);
		out.writeShort(maxLevel);
		out.writeInt(startTime);
		out.writeInt(endTime);
		out.writeInt(duration);
	}

	@Override
	final public Object clone() {
		Record clone = new Record();
		clone.kind = kind;
		// The clone shares the same target reference rather than a copy of the ItemStack.
		clone.target = target;
		clone.value = value;
		clone.minLevel = minLevel;
		clone.maxLevel = maxLevel;
		clone.startTime = startTime;
		clone.endTime = endTime;
		clone.duration = duration;
		return clone;
	}
}

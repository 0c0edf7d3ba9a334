/*
 * Reads one way-finding record from a length-prefixed binary stream. The order is: fixed int and
 * string fields, a counted list of item entries, an optional quest block, then a trailing short
 * and byte that are attached to the quest if one is present. All reads happen in sequence, so this
 * order must match the writer exactly.
 */
package mmo3.android.ui.findway;

import com.lantenor.game.uc.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import game.android.battle.Item3;
import game.android.battle.QuestData;
import mmo3.android.stream.PrefixedReader;
import game.main.MainActivity;

public final class FindWayInfo {
	protected int type = 0, index = -1, cost = 0, level = 0, duration = 0, count = 0;
	/**
	 * findWayLabel is looked up from a string resource when the object is built, so the activity
	 * instance must already exist.
	 */
	protected String name = "", description = "", icon = "", findWayLabel = MainActivity.instance.getString(R.string.findway);
	protected Item3[] entries =  new Item3[0];
	protected QuestData extra = null;

	public static FindWayInfo read(PrefixedReader paramPrefixedReader) throws IOException {
		FindWayInfo localFindWayInfo = new FindWayInfo();
		localFindWayInfo.type = paramPrefixedReader.readInt();
		localFindWayInfo.index = paramPrefixedReader.readInt();
		localFindWayInfo.name = paramPrefixedReader.readUTF();
		localFindWayInfo.description = paramPrefixedReader.readUTF();
		localFindWayInfo.icon = paramPrefixedReader.readUTF();
		localFindWayInfo.cost = paramPrefixedReader.readInt();
		localFindWayInfo.level = paramPrefixedReader.readInt();
		localFindWayInfo.duration = paramPrefixedReader.readInt();
		localFindWayInfo.count = paramPrefixedReader.readInt();
		// This is the number of entries. A negative count aborts the read with an IOException.
		int i = paramPrefixedReader.readInt();
		if (i < 0) {
			throw new IOException("Invalid entry count: " + i);
		}
		List<Item3> entryList = new ArrayList<Item3>();
		for (int j = 0; j < i; j++) {
			// Each entry has a short byte length followed by that many bytes, which Item3 parses.
			int entryLength = paramPrefixedReader.readShort();
			if (entryLength < 0) {
				throw new IOException("Invalid entry length: " + entryLength);
			}
			byte[] arrayOfByte2 = new byte[entryLength];
			paramPrefixedReader.readFully(arrayOfByte2);
			entryList.add(Item3.parseItem(arrayOfByte2));
		}
		localFindWayInfo.entries = entryList.toArray(new Item3[entryList.size()]);

		// The quest block is present only when its length is above 0. A length of 0 or less skips
		// it.
		int k = paramPrefixedReader.readShort();
		if (k > 0) {
			byte[] arrayOfByte1 = new byte[k];
			paramPrefixedReader.readFully(arrayOfByte1);
			localFindWayInfo.extra = QuestData.parse(arrayOfByte1);
		}

		// These two fields are always read, even when there is no quest, so that the stream stays
		// aligned for whatever is read next.
		short m = paramPrefixedReader.readShort();
		byte n = paramPrefixedReader.readByte();
		if (localFindWayInfo.extra != null) {
			localFindWayInfo.extra.nextQuestId = m;
			localFindWayInfo.extra.nextQuestType = n;
		}

		return localFindWayInfo;
	}
}

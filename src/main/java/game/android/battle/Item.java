/*
 * Item is an entry read from a data stream: its id, name, grade, level and count, plus a formatted
 * label for display. read and readCompact decode the same leading fields in the same order. The
 * compact form stops before count, so count stays at zero. getDisplayName compares the player's
 * bag stock against count and can append the note.
 */
package game.android.battle;

import com.lantenor.game.uc.R;

import java.io.DataInputStream;
import java.io.IOException;

import game.main.MainActivity;

public final class Item {
	public int    itemId;
	public int     count;
	public byte    grade;
	public short   level;
	public String  name;	
	public String  note;	
	// state flags
	public boolean showNote = false;
	
	/** An entry without an item id stands for an empty slot. */
	public final boolean isEmpty() {
		return itemId <= 0;
	}

	/**
	 * Only the four ids 8000 through 8003 count as special.
	 */
	public final boolean isSpecial() {
		return itemId == 8000 || itemId == 8001 || itemId == 8002 || itemId == 8003;
	}

	public final String getDisplayName() {
		// count1 is the player's bag stock of itemId, count2 the amount asked for.
		int count1 = GameState.instance.player.sumCount(itemId);
		int count2 = count;
		String n = name;

		// Builds a colored stock/wanted marker inside the bracket strings. For name Herb, stock 3
		// and count 5, the result is Herb, a space, then the marker around 3/5.
		String s = MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease) + MainActivity.instance.getString(R.string.left_brackets) + count1 + MainActivity.instance.getString(R.string.slash) + count2 + MainActivity.instance.getString(R.string.right_brackets) + MainActivity.instance.getString(R.string.color_sharp);
		
		String nmae = "" + n+" "+s;	
		
		// The note goes on a new line only when showNote is set and the note has non-blank text.
		if(showNote == true && note != null && !"".equals(note.trim()) ) {			
			nmae = "" + nmae + MainActivity.instance.getString(R.string.new_line) +note;
		}		
		
		return nmae;
	}
	
	public static Item read(DataInputStream in) throws IOException {
		Item  item = new Item();
		item.itemId = in.readInt();
		item.name = in.readUTF();		
		item.grade = in.readByte();
		item.level = in.readShort();
		item.count = in.readInt();
		return item;
	}

	public static Item readCompact(DataInputStream in) throws IOException {
		Item  item = new Item();
		item.itemId = in.readInt();
		item.name = in.readUTF();		
		item.grade = in.readByte();
		item.level = in.readShort();
		return item;
	}
	
	@Override
	public final String toString() {
		String s = "itemName:"+name+" ID:"+itemId+" count:"+count+" grade:"+grade;
		return s;
	}
}

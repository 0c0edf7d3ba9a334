/*
 * Holds a shop entry decoded by readShopItem in one fixed field order, with the stats name,
 * durability, color and minimum level stored in a nested Item3.
 */
package game.android.battle;

import java.io.DataInputStream;
import java.io.IOException;

public final class ShopItem {
	public int itemId;
	public byte kind;
	public short level;

	public int hp;
	public int mp;
	public int exp;
	public Item3 stats;

	public int price;
	public String name;

	/**
	 * If the stream ends partway through, readShort, readInt or readUTF throws IOException and no
	 * partial item is returned.
	 */
	public static ShopItem readShopItem(DataInputStream in) throws IOException {
		ShopItem _temp = new ShopItem();
		_temp.itemId = in.readInt();
		_temp.kind = in.readByte();
		_temp.level = in.readShort();
		_temp.hp = in.readInt();
		_temp.mp = in.readInt();
		_temp.exp = in.readInt();
		_temp.stats = new Item3();
		_temp.stats.name = in.readUTF();
		
		short durability = in.readShort();
		_temp.stats.durability=durability;
		_temp.stats.color = in.readByte();
		_temp.stats.minLevel = in.readByte();
		_temp.price = in.readInt();
		_temp.name = in.readUTF();
		return _temp;
	}
}

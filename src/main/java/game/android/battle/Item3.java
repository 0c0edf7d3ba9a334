/*
 * Holds the common fields of a game item and rebuilds items from serialized records. parseItem
 * wraps a byte array in a data stream and passes it to readItem. readItem reads a leading kind
 * byte, then parses a usable item inline or hands the stream to Equipment or Item2. copy switches
 * on type in the same way to create a new instance of the matching subclass, then copies the
 * shared fields across. The weapon and accessory predicates cast to Equipment whenever type is 1,
 * so only Equipment instances may carry type 1.
 */
package game.android.battle;

import com.lantenor.game.uc.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import mmo3.android.archive.Layout;
import game.main.MainActivity;

public class Item3
{
  /**
   * -1 marks an item with no id; the no-argument constructor leaves it that way.
   */
  public int id = -1;

  /**
   * Kind tag matching the record's leading byte; copy and the type predicates switch on it.
   */
  public byte type = 0;
  public long serial;
  public String name = "UNDEFINE";
  public String description = "info";
  public byte bindFlags;
  public byte color;
  public short durability;
  public byte quality;
  public int price;
  public int sellPrice;
  public int cooldown;
  public byte minLevel;
  public byte job;
  public long expireTime = 0L;
  public byte useFlags;

  public short maxStack = 1;
  public boolean locked = false;

  public int speed = 0;
  public int agility = 0;
  public int intellect = 0;
  public int spirit = 0;
  public int luck = 0;
  public int vitality = 0;

  public int level;
  public int index = -1;
  public int attack;
  public int defense;
  public int magic;
  public int power;
  public Item3[] subItems;
  public Item[] attrs;

  public Item3()
  {
  }

  public Item3(int id)
  {
    this.id = id;
  }

  /**
   * Reads one item record whose first byte selects the layout; kind 10 or any unlisted kind
   * consumes only that byte and returns null.
   */
  public static Item3 readItem(DataInputStream in)
    throws IOException
  {
    Item3 item = null;
    byte kind = in.readByte();
    switch (kind)
    {
    case 1:
      item = Equipment.readFrom(in);
      break;
    case 2:
      // Kind 2 fields must be read in exact stream order: stack size comes before the id, then the
      // shared item fields, then five buff fields.
      short stackSize = in.readShort();
      UsableItem usableItem = new UsableItem(in.readInt());
      item = usableItem;
      usableItem.type = 2;
      usableItem.maxStack = stackSize;
      usableItem.name = in.readUTF();
      usableItem.description = in.readUTF();
      usableItem.bindFlags = in.readByte();
      usableItem.color = in.readByte();
      usableItem.durability = in.readShort();
      usableItem.quality = in.readByte();
      usableItem.cooldown = in.readInt();
      usableItem.minLevel = in.readByte();
      usableItem.job = in.readByte();
      usableItem.expireTime = in.readLong();
      usableItem.useFlags = in.readByte();
      byte buffType = in.readByte();
      // Duration and power arrive in coarse units and are scaled by 1000, so a duration short of
      // 30 becomes 30000.
      int duration = in.readShort() * 1000;
      int buffPower = in.readByte() * 1000;
      short maxUses = in.readShort();
      short buffValue = in.readShort();
      usableItem.effect = new Buff(buffType, (byte)0, buffValue);
      usableItem.effect.duration = duration;
      usableItem.effect.power = buffPower;
      usableItem.effect.maxUses = maxUses;
      // use flag 0x4 is stored as a negated item id
      if ((usableItem.useFlags & 0x4) != 0)
        usableItem.id = (-usableItem.id);
      break;
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 11:
    case 12:
    case 13:
    case 14:
      item = Item2.read(in, kind);
      break;
    case 10:
    }
    return item;
  }

  /**
   * Returns null for null or empty data, and also when the stream ends early, because the
   * IOException is printed and swallowed while item is still null.
   */
  public static Item3 parseItem(byte[] data)
  {
    Item3 item = null;
    if ((data != null) && (data.length != 0))
    {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream dataStream = new DataInputStream(byteStream);
      try
      {
        item = readItem(dataStream);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      finally
      {
        // Both streams are closed in finally, so they are released even when reading fails.
        Layout.closeQuietly(byteStream);
        Layout.closeQuietly((InputStream) dataStream);
      }
    }
    return item;
  }

  public String getDescription()
  {
    return null;
  }

  /**
   * Builds the subclass chosen by type so that overrides such as UsableItem.copy can downcast the
   * result; attrs is assigned by reference, so the copy shares the same array.
   */
  public Item3 copy()
  {
    Item3 result = null;
    switch (this.type)
    {
    case 1:
      result = new Equipment(this.id);
      break;
    case 2:
      result = new UsableItem(this.id);
      break;
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 11:
    case 12:
    case 13:
    case 14:
      result = new Item2(this.id);
    case 10:
    }
    result.type = this.type;
    result.serial = this.serial;
    result.name = this.name;
    result.description = this.description;
    result.bindFlags = this.bindFlags;
    result.type = this.type;
    result.color = this.color;
    result.durability = this.durability;
    result.quality = this.quality;
    result.price = this.price;
    result.sellPrice = this.sellPrice;
    result.cooldown = this.cooldown;
    result.minLevel = this.minLevel;
    result.job = this.job;
    result.level = this.level;
    result.maxStack = this.maxStack;
    result.power = this.power;
    result.attack = this.attack;
    result.defense = this.defense;
    result.magic = this.magic;
    result.index = this.index;
    result.attrs = this.attrs;
    return result;
  }

  /**
   * Reads a count byte and then that many entries, replacing any earlier attrs array.
   */
  public final void readEffects(DataInputStream in)
    throws IOException
  {
    byte count = in.readByte();
    this.attrs = new Item[count];
    for (int i = 0; i < count; i++)
      this.attrs[i] = Item.read(in);
  }
  /**
   * Maps color codes 1 to 8 to localized names, and any other code falls back to white;
   * MainActivity.instance must already be set.
   */
  public final String getColorName() {
    String colorName;
    switch (this.color)
    {
    case 1:
      colorName = MainActivity.instance.getString(R.string.white);
      break;
    case 2:
      colorName = MainActivity.instance.getString(R.string.green);
      break;
    case 3:
      colorName = MainActivity.instance.getString(R.string.blue);
      break;
    case 4:
      colorName = MainActivity.instance.getString(R.string.purple);
      break;
    case 5:
      colorName = MainActivity.instance.getString(R.string.yellow);
      break;
    case 6:
      colorName = MainActivity.instance.getString(R.string.orange);
      break;
    case 7:
      colorName = MainActivity.instance.getString(R.string.red);
      break;
    case 8:
      colorName = MainActivity.instance.getString(R.string.black);
      break;
    default:
      colorName = MainActivity.instance.getString(R.string.white);
    }
    return colorName;
  }

  @Override
  public Object clone()
  {
    return copy();
  }
  /**
   * The range 0 to 15 also covers codes 12 to 15, which the accessory checks below test, so an
   * accessory also counts as a weapon here.
   */
  public final boolean isWeaponType() {
    return (this.type == 1) && ((short) ((Equipment)this).itemType >= 0) && ((short) ((Equipment)this).itemType <= 15);
  }

  public final boolean isArmorType()
  {
    // Armor itemType codes are 20 to 22 inclusive.
    return (this.type == 1) && ((short) ((Equipment)this).itemType >= 20) && ((short) ((Equipment)this).itemType <= 22);
  }

  public final boolean isAccessoryA()
  {
    return (this.type == 1) && (((short) ((Equipment)this).itemType == 12) || ((short) ((Equipment)this).itemType == 14));
  }

  public final boolean isAccessoryB()
  {
    return (this.type == 1) && (((short) ((Equipment)this).itemType == 13) || ((short) ((Equipment)this).itemType == 15));
  }

  /**
   * Refine stones are the type 6 items; their quality is the stone's grade.
   */
  public final boolean isRefineStone() {
    return this.type == 6;
  }

  /**
   * True for type 3 ids 9001 to 9004, or for ids 9102 to 9104 whatever the type, because the type
   * test binds only to the first range.
   */
  public final boolean isPet() {
    return ((this.type == 3) && (this.id >= 9001) && (this.id <= 9004)) || ((this.id >= 9102) && (this.id <= 9104));
  }
}

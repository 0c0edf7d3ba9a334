/*
 * Pairs an item with a count, reads a stack from a length-prefixed item record, and decides
 * whether two stacks can merge.
 */
package game.android.battle;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemStack
{
  public Item3 item = null;
  public short count = 1;

  /**
   * Only toggled through setEnabled and carried over by copy and clone.
   */
  private boolean enabled = true;

  public ItemStack(Item3 item, short count)
  {
    this.item = item;
    this.count = count;
  }

  /**
   * Reads the count and a byte length first; for a length of zero or less it reads nothing more
   * and returns null, otherwise it parses exactly length bytes.
   */
  public static ItemStack readStack(DataInputStream in)
    throws IOException
  {
    short count = in.readShort();
    short length = in.readShort();
    ItemStack stack = null;
    if (length > 0)
    {
      byte[] data = new byte[length];
      in.readFully(data);
      Item3 item = Item3.parseItem(data);
      stack = new ItemStack(item, count);
    }
    return stack;
  }

  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public final boolean isEnabled() {
    return this.enabled;
  }

  /**
   * Needs matching ids, matching positive maxStack, and a combined count within the limit; with
   * maxStack 10, counts 3 and 5 merge but 6 and 5 do not.
   */
  public final boolean canMerge(ItemStack other) {
    boolean result = false;
    if ((other != null) && (other.item != null) && (this.item != null) && (this.count > 0) && (this.item.id == other.item.id) && (other.item.maxStack > 0) && (this.item.maxStack == other.item.maxStack) && (this.count + other.count <= other.item.maxStack))
    {
      // stacks with a different bind flag only merge depending on the item's job
      boolean thisBound = (this.item.bindFlags & 0x4) == 4;
      boolean otherBound = (other.item.bindFlags & 0x4) == 4;
      // When only other is bound, the merge needs this item's job to be 2; when only this is
      // bound, the last branch requires !thisBound and so never merges.
      if (thisBound == otherBound) {
        result = true;
      } else if (otherBound)
      {
        if (((thisBound) || (this.item.job == 2)))
        {
          result = true;
        }
      }
      else if ((!thisBound) && (this.item.job != 2))
      {
        result = true;
      }

    }

    return result;
  }

  public final ItemStack copy()
  {
    // The item is duplicated through Item3.copy, so the new stack does not share the item object.
    ItemStack stack = new ItemStack(this.item.copy(), this.count);
    stack.enabled = this.enabled;
    return stack;
  }

  @Override
  public final Object clone()
  {
    ItemStack stack = new ItemStack(this.item.copy(), this.count);
    stack.enabled = this.enabled;
    return stack;
  }
}

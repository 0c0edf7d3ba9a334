/*
 * Usable item that carries a Buff effect and builds a localized, multi-line description from its
 * bind flag, effect, use-condition bits, target bits and expiry.
 */
package game.android.battle;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import game.main.MainActivity;

public final class UsableItem extends Item3
{
  public Buff effect = null;

  public UsableItem(int id)
  {
    super(id);
    this.type = 2;
  }

  @Override
  public final String getDescription()
  {
    StringBuffer text = new StringBuffer();
    // Bit 0x4 of bindFlags marks the item as bound, and the bound line is placed first.
    boolean bound = (this.bindFlags & 0x4) == 4;
    if (bound)
    {
      text.append(MainActivity.instance.getString(R.string.binded_new_line));
    }
    if (this.effect != null)
    {
      // A non-blank description takes precedence over the effect's own text.
      if ((this.description != null) && (this.description.trim().length() > 0))
        text.append(this.description);
      else {
        text.append(this.effect.toText());
      }
      text.append('\n');
      if (this.effect.maxUses > 0)
      {
        text.append(MainActivity.instance.getString(R.string.useable_times) + ":" + this.effect.maxUses);
        text.append('\n');
      }
    }
    text.append(MainActivity.instance.getString(R.string.use_conjuncture) + ":");
    StringBuffer conditions = new StringBuffer();
    // Bits 0x1 and 0x2 together mean anywhere, 0x2 alone means battle, and 0x1 alone means outside
    // battle; with neither bit set, the label is left empty.
    if (((this.useFlags & 0x1) != 0) && ((this.useFlags & 0x2) != 0))
      conditions.append(MainActivity.instance.getString(R.string.use_condition_anywhere));
    else if ((this.useFlags & 0x2) != 0)
      conditions.append(MainActivity.instance.getString(R.string.use_condition_battle));
    else if ((this.useFlags & 0x1) != 0)
      conditions.append(MainActivity.instance.getString(R.string.use_condition_not_battle));
    text.append(conditions.toString());
    text.append("\n" + MainActivity.instance.getString(R.string.use_target) + ":");
    StringBuffer targets = new StringBuffer();
    String separator = "";
    // Bit 0x10 adds human and bit 0x8 adds pet; the separator appears only when both bits are set.
    if ((this.useFlags & 0x10) != 0)
    {
      targets.append(MainActivity.instance.getString(R.string.human));
      separator = "、";
    }
    if ((this.useFlags & 0x8) != 0)
    {
      targets.append(separator + MainActivity.instance.getString(R.string.pet));
    }
    text.append(targets.toString());
    // Expiry is shown only for a positive expireTime.
    if (this.expireTime > 0L)
      text.append("\n" + MainActivity.instance.getString(R.string.expire_time) + ":" + Layout.formatDate(this.expireTime));

    return text.toString();
  }

  @Override
  public final Item3 copy()
  {
    // super.copy returns a UsableItem because type is 2; useFlags and effect are set here because
    // the base copy does not copy them.
    UsableItem copy = (UsableItem)super.copy();
    copy.useFlags = this.useFlags;
    copy.effect = this.effect.copy();

    return copy;
  }

  @Override
  public final Object clone()
  {
    UsableItem copy = (UsableItem)super.copy();
    copy.useFlags = this.useFlags;
    copy.effect = this.effect.copy();
    return copy;
  }
}

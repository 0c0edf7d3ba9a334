/*
 * Builds one menu row for a skill, a quest or an item. A small non-accepting ItemSlot is placed at
 * the left and vertically centred, and the row's left padding is set so its text starts to the
 * right of that slot. Item rows can be tinted when dimmed, and can show the player's total count
 * of that item id.
 */
package mmo3.android.ui.list;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.QuestData;
import game.android.battle.Skill2;
import game.main.GameResources;

public final class MenuItemCell extends ClickableView
{
  /**
   * Same formula as MenuList's default row height. For example, sizes[1] = 64 gives 320 >> 2 = 80.
   */
  private final int cellHeight = GameState.sizes[1] * 5 >> 2;
  private ItemSlot view;

  public MenuItemCell(int id, int top, int width, int height, Object data, boolean showCount, boolean dimmed)
  {
    super(id, 0, top, width, height);
    setAlignment(33);
    // The slot is three quarters of the base size. With sizes[1] = 64 it is 48 high, and it sits 2
    // * padding from the left edge.
    this.view = new ItemSlot(id, Layout.padding << 1, 0, GameState.sizes[0] * 3 >> 2, GameState.sizes[1] * 3 >> 2);
    this.view.setAccepting(false);
    if ((data instanceof Skill2))
      this.view.setSkill((Skill2)data);
    else if ((data instanceof QuestData))
    {
      this.view.setFrameResizing(R.drawable.gameicon_28);
    }
    else
    {
      if (dimmed)
        this.view.setBgColor(-1777979);
      // Any data that is neither Skill2 nor QuestData is cast to Item3, so any other type throws
      // ClassCastException here.
      Item3 item = (Item3)data;
      this.view.setTile(item);
      if (showCount)
        this.view.setLabel(GameState.instance.player.sumCount(item.id));
    }
    // The slot is centred in cellHeight, not in the height argument. The shift binds after the
    // subtraction, so with 80 and 48 this gives (80 - 48) >> 1 = 16.
    this.view.y = (this.cellHeight - this.view.height >> 1);
    super.addChild(this.view);
    // Left padding is the slot width plus 4 * padding. Because the slot already starts at 2 *
    // padding, this leaves a further 2 * padding gap between the slot and the text.
    setPadding(this.view.width + (Layout.padding << 2), 0, 0, 0);
  }

  public final ItemSlot getSlot()
  {
    return this.view;
  }
}

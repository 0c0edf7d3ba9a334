/*
 * Shows one pet equipment item as a row: an icon on the left, a scrolling name with the item level
 * in the middle, and an action button at the right edge. The child widgets are created only when
 * an item is passed. refresh, setZOrder and setHidden dereference them, so those methods need a
 * row built with an item. refresh reads the icon's stack from the player's inventory and marks
 * items the current player has equipped.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.MarqueeView;

public final class EquipSlotPanel
  extends ClickableView
{
  private EquipItem item;
  private ItemSlot icon;
  private MarqueeView nameMarquee;
  private ClickableView button;
  /**
   * Row position; refresh turns it into an inventory slot.
   */
  private int slotIndex;
  final PetScreen owner;
  
  public EquipSlotPanel(PetScreen paramPetScreen, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, EquipItem paramEquipItem, ClickListener paramClickListener)
  {
    // The first argument becomes the row's id, the x position is fixed at 0, and the second
    // argument is kept as slotIndex instead of being used as a coordinate.
    super(paramInt1, 0, paramInt3, paramInt4, paramInt5);
    owner = paramPetScreen;
    item = paramEquipItem;
    slotIndex = paramInt2;
    if (paramEquipItem != null)
    {
      // The icon is three quarters of the base size and vertically centred: (height - icon height)
      // >> 1, since subtraction binds before the shift.
      icon = new ItemSlot(-1, Layout.spacing, height - (GameState.sizes[1] * 3 >> 2) >> 1, GameState.sizes[0] * 3 >> 2, GameState.sizes[1] * 3 >> 2);
      icon.setAccepting(false);
      icon.setOverlayResizing(R.drawable.icon_bg2);
      icon.enableOverlayStretch();
      addChild(icon);
      // The button's id adds the 0x8000 bit to the row's id, so a shared listener can tell a
      // button press from a row press; setZOrder keeps this pairing when the id changes.
      button = new ClickableView(0x8000 | zOrder, width - GameState.sizes[0], height - GameState.sizes[1] >> 1, GameState.sizes[0], GameState.sizes[1]);
      button.setOverlayResizing(R.drawable.icon6);
      addChild(button);
      int i = icon.x + icon.width + Layout.iconGap;
      // The name fills the space between the icon and the button.
      nameMarquee = new MarqueeView(i, 0, button.x - i, height);
      nameMarquee.setAlignment(33);
      nameMarquee.updateClipRect();
      addChild(nameMarquee);
      refresh();
      button.setClickListener(paramClickListener);
    }
  }
  
  @Override
  public final void setZOrder(int paramInt)
  {
    zOrder = paramInt;
    button.zOrder = (0x8000 | paramInt);
  }
  
  protected final void refresh()
  {
    // equipment slots start at index 84 in the player's inventory
    icon.setStack(GameState.instance.player.getSlot((short)(slotIndex + 84)));
    if (item.isEquippedByCurrentPlayer())
    {
      nameMarquee.setLeftIcon(R.drawable.icon_in_battle);
    }
    else
    {
      nameMarquee.clearLeftIcon();
    }
    nameMarquee.setHighlightedText(item.name);
    nameMarquee.setGap(item.level);
    nameMarquee.setOffset(0);
    // Clamps the marquee width back to the span between icon and button in case the text calls
    // above widened it.
    int i = button.x - (icon.x + icon.width + Layout.iconGap);
    if (nameMarquee.width > i) {
      nameMarquee.width = i;
    }
    nameMarquee.height = height;
  }
  
  public final EquipItem getPlayer()
  {
    return item;
  }
  
  @Override
  public final void setHidden(boolean paramBoolean)
  {
    super.setHidden(paramBoolean);
    nameMarquee.setHidden(paramBoolean);
  }
}

/*
 * Confirmation step of the point reset: it closes the dialog and looks for the reset item in the
 * player's inventory. If the item is found, it sends a request with that slot, and
 * ResetPointResult rebuilds the panel on reply. If not, it shows a tip that names the item.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class ResetPointConfirm
  extends DialogButtonAction
{
  final AttributePanel owner;
  
  ResetPointConfirm(AttributePanel paramAttributePanel)
  {
    owner = paramAttributePanel;
  }
  
  @Override
  public final void onAction(PopupDialog paramPopupDialog, ClickableView paramClickableView, byte paramByte)
  {
    paramPopupDialog.dispose();
    // 10317 is the point reset item
    short s = GameState.instance.player.findSlotByItemId(10317);
    if (s == -1)
    {
      GameView.showTip(MainActivity.instance.getString(R.string.you_have_not_reset_point), 0, (short)9999, 10317);
    }
    else
    {
      // Uses the same packet builder as the pet advance request, with -1 where that request passes
      // the pet's tileId.
      Packet localPacket = Packet.createIntShortWithCount(-1, s);
      GameState.sendPacket(localPacket, new ResetPointResult(this));
      GameView.send(true, localPacket);
    }
  }
}

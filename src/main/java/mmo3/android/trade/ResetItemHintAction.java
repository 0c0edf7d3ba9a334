/*
 * Closes the dialog and, for any button since the clicked view is not checked, looks up item 10317
 * among the player's slots. With none it shows a tip; otherwise it sends a request for that slot,
 * with a PointResetResult wrapping this action as the reply handler.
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

/**
 * Same flow as ResetPointConfirm, for AttributePanel2. It uses the reset item if held, otherwise
 * shows a tip, and PointResetResult handles the reply.
 */
final class ResetItemHintAction
  extends DialogButtonAction
{
  final AttributePanel2 owner;
  
  ResetItemHintAction(AttributePanel2 paramAttributePanel2)
  {
    owner = paramAttributePanel2;
  }
  
  @Override
  public final void onAction(PopupDialog paramPopupDialog, ClickableView paramClickableView, byte paramByte)
  {
    paramPopupDialog.dispose();
    short s = GameState.instance.player.findSlotByItemId(10317);
    // -1 is the not-found result checked here.
    if (s == -1)
    {
      GameView.showTip(MainActivity.instance.getString(R.string.you_have_not_reset_point), 0, (short)9999, 10317);
    }
    else
    {
      // The request carries -1 as its int part and the found slot.
      Packet localPacket = Packet.createIntShortWithCount(-1, s);
      // PointResetResult is registered for this packet before GameView.send is called.
      GameState.sendPacket(localPacket, new PointResetResult(this));
      GameView.send(true, localPacket);
    }
  }
}

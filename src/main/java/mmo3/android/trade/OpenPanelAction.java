/*
 * Closes the dialog for any button and sends a refund request built from the pet's tileId, reached
 * through the result handler's owner. The reply goes to that owner's own owner.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import mmo3.packet.CoinReward;

final class OpenPanelAction
  extends DialogButtonAction
{
  final PetAdvanceResultHandler owner;
  
  OpenPanelAction(PetAdvanceResultHandler paramPetAdvanceResultHandler)
  {
    owner = paramPetAdvanceResultHandler;
  }
  
  @Override
  public final void onAction(PopupDialog paramPopupDialog, ClickableView paramClickableView, byte paramByte)
  {
    paramPopupDialog.dispose();
    CoinReward localCoinReward = CoinReward.createRefund(owner.owner.pet.tileId);
    GameState.sendPacket(localCoinReward, owner.owner.owner);
    GameView.send(true, localCoinReward);
  }
}

/*
 * After the dialog is disposed, a press on the button with zOrder 8000 calls
 * AttributePanel2.spendPoints, but only when checkCost returns false.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;

final class PaidResetConfirmAction
  extends DialogButtonAction
{
  final AttributePanel2 owner;
  
  PaidResetConfirmAction(AttributePanel2 paramAttributePanel2)
  {
    owner = paramAttributePanel2;
  }
  
  @Override
  public final void onAction(PopupDialog paramPopupDialog, ClickableView paramClickableView, byte paramByte)
  {
    paramPopupDialog.dispose();
    // The second cost value grows with resets: resetCount 3 gives 0, 30, 0.
    if ((paramClickableView.zOrder == 8000) && (!GameView.checkCost(0, owner.resetCount * 10, 0))) {
      AttributePanel2.spendPoints(owner);
    }
  }
}

/*
 * Confirms the attribute panel's pending change on the 8000 button. Spent points come first: when
 * spentPoints > 0, they are committed with spendPoints. Only when none were spent and resetCount >
 * 0 is the reset confirmed. With both at zero, nothing happens.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class DistributeConfirmAction
  extends DialogButtonAction
{
  final AttributePanel2 owner;
  
  DistributeConfirmAction(AttributePanel2 paramAttributePanel2)
  {
    owner = paramAttributePanel2;
  }
  
  @Override
  public final void onAction(PopupDialog paramPopupDialog, ClickableView paramClickableView, byte paramByte)
  {
    paramPopupDialog.dispose();
    if (paramClickableView.zOrder == 8000) {
      if (owner.spentPoints > 0) {
        AttributePanel2.spendPoints(owner);
      } else if (owner.resetCount > 0) {
        AttributePanel2.confirmPointReset(owner);
      }
    }
  }
}

/*
 * Closes the dialog, then shows the shop on tab 3 when the dialog's tag is GOLD and on tab 5 for
 * any other tag. If a shop panel is already open, it reuses that panel instead of building a new
 * one.
 */
package mmo3.dialog;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import app.android.barrier.ShopPanel;

final class MembershipHandler extends DialogButtonAction {
  @Override
  public final void onAction(PopupDialog dialog, ClickableView panel, byte trigger) {

    dialog.dispose();
    // This is an identity check on the tag, so a null tag or one that is not a MemberTier also
    // leads to tab 5.
    if (dialog.tag == MemberTier.GOLD) {
      if (ShopPanel.activeInstance != null) {
        ShopPanel.activeInstance.setSelectedTab(3);
      } else {
        new ShopPanel(3, (short) 9998, (short) 0, null).show();
      }
    } else if (ShopPanel.activeInstance != null) {
      ShopPanel.activeInstance.setSelectedTab(5);
    } else {
      new ShopPanel(5, (short) 9998, (short) 0, null).show();
    }

  }
}

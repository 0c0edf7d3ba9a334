/*
 * Closes the menu and passes the pressed button's text, with the stored level widened to short, to
 * ItemPanel.menuActionAt, so the action is chosen by the button label.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class ItemPanelMenuHandler extends DialogButtonAction {
   final byte level;
   final ItemPanel window;

   ItemPanelMenuHandler(ItemPanel window, byte level) {
      this.window = window;
      this.level = level;
   }

   @Override
   public final void onAction(PopupDialog dialog, ClickableView button, byte action) {
      dialog.dispose();
      ItemPanel.menuActionAt(this.window, button.getText(), (short)this.level);
   }
}

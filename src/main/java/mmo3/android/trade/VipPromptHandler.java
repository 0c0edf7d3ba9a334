package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.dialog.DialogFactory;

final class VipPromptHandler extends DialogButtonAction {

   /**
    * Outer instance.
    */
   final ContextMenuListener owner;

   /**
    * Instance field.
    */
   final PopupDialog dialog4;

   /**
    * Builds a new <code>VipPromptHandler</code> instance.
    * @param contextMenuListener the owning menu listener
    * @param dialog4
    */
   VipPromptHandler(ContextMenuListener contextMenuListener, PopupDialog dialog4) {
      owner = contextMenuListener;
      this.dialog4 = dialog4;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onAction(PopupDialog d, ClickableView p, byte c3) {
      // This closes the dialog given at construction, not the parameter d.
      dialog4.dispose();
      if (p.zOrder == 8000) {
         // A player who is not busy gets the VIP dialog, and a busy one the VIP purchase dialog.
         // Both receive self.task.
         if (!GameState.instance.player.isBusy()) {
            DialogFactory.createVipDialog(GameState.instance.player.task);
         } else {
            DialogFactory.createVipPurchaseDialog(GameState.instance.player.task);
         }
      }
   }

}

/*
 * Handles clicks on the result dialog's VIP icon: a player who is not busy gets the VIP dialog, a
 * busy one gets the purchase dialog, and both are given the player's task.
 */
package mmo3.main.contest;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.dialog.DialogFactory;

final class VipToggleListener implements ClickListener {
   final BattleResultPanel owner;

   VipToggleListener(BattleResultPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(ClickableView view) {
      if (!GameState.instance.player.isBusy()) {
         DialogFactory.createVipDialog(GameState.instance.player.task);
      } else {
         DialogFactory.createVipPurchaseDialog(GameState.instance.player.task);
      }

   }
}

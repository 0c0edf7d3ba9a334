/*
 * Handles a choice in the CompareTooltip that ContextMenuListener opens for id 14. The tooltip is
 * disposed first. The chosen view's text is then compared in turn with localized labels, and the
 * first match runs the same action as context menu ids 101 to 106 for the stored player.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.actor.Unit;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.CompareTooltip;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class PlayerMenuItemListener implements OnSelectListener {

   /**
    * Outer instance.
    */
   final ContextMenuListener owner;

   /**
    * Instance field.
    */
   final CompareTooltip dialog;

   /**
    * Instance field.
    */
   final Unit player;

   /**
    * Builds a new <code>PlayerMenuItemListener</code> instance.
    * @param contextMenuListener the owning menu listener
    * @param dialog
    * @param player
    */
   PlayerMenuItemListener(ContextMenuListener contextMenuListener, CompareTooltip dialog, Unit player) {
      owner = contextMenuListener;
      this.dialog = dialog;
      this.player = player;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onItemSelected(ClickableView p, int pressedIndex) {
      // Closing first means every selection closes the tooltip, including ones that are ignored
      // below.
      dialog.dispose();
      final String text = p.getText();
      // A negative index, null text or blank text does nothing more. For example, "  " trims to
      // length 0 and is skipped.
      if (pressedIndex >= 0 && text != null && text.trim().length() > 0) {
         // Labels are fetched from resources at each comparison and matched with equals, so the
         // text must match the current resource string exactly. Text that matches no branch does
         // nothing.
         if (text.equals(MainActivity.instance.getString(R.string.player_detail_invite_group))) {
            Packet packet = Packet.buildAssetRequest(owner.parent.primaryPlayer.tileId);
            GameView.send(false, packet);
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_invite_guild_1) + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease) + player.name + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.tip_invite_guild_2));
         } else if (text.equals(MainActivity.instance.getString(R.string.player_detail_invite_team))) {
            GameState.inviteToTeam(player.tileId, player.name);
         } else if (text.equals(MainActivity.instance.getString(R.string.player_detail_apply))) {
            GameState.applyToTeam(player.tileId, player.name);
         } else if (text.equals(MainActivity.instance.getString(R.string.player_detail_pk))) {
            PlayerMenuPanel.startPk(player);
         } else if (text.equals(MainActivity.instance.getString(R.string.player_detail_duel))) {
            PlayerMenuPanel.startDuel(player);
         } else if (text.equals(MainActivity.instance.getString(R.string.player_detail_pet))) {
            PlayerMenuPanel.summonPet(owner.parent, player);
         }
      }
   }

}

/*
 * Dispatches taps on the player context menu by the tapped view's zOrder. Ids 1 to 15 open panels,
 * confirmation dialogs or a choice list, and ids 101 to 106 run team, PK, duel, pet and guild
 * actions at once. The target player is resolved once per tap. Confirmations hand off to
 * RemoveFriendHandler, BlacklistAddHandler and VipPromptHandler, whose code runs only when a
 * dialog button is pressed. Id 14 opens a CompareTooltip whose choices go to
 * PlayerMenuItemListener.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.actor.Unit;
import app.android.barrier.TabPanel;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class ContextMenuListener implements ClickListener {

   /**
    * Outer instance.
    */
   final PlayerMenuPanel parent;

   /**
    * Builds a new <code>ContextMenuListener</code> instance.
    * @param playerMenuPanel the parent panel dialog
    */
   ContextMenuListener(PlayerMenuPanel playerMenuPanel) {
      parent = playerMenuPanel;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public final void onClick(ClickableView ui) {
      // Played before the switch, so every tap plays it, whatever the id.
      SoundManager.playSound(R.raw.audio_11);
      // The target is primaryPlayer, or secondaryPlayer when that is null. Handlers built below
      // keep this Unit, so a pending confirmation still targets it if the panel's players change
      // later.
      final Unit p = parent.primaryPlayer != null ? parent.primaryPlayer : parent.secondaryPlayer;
      // Ids not listed here only play the sound.
      switch (ui.zOrder) {
         case 1:
            PlayerMenuPanel.addFriend(parent);
            break;
         case 2:
            PlayerMenuPanel.openWhisper(parent);
            break;
         case 3:
            // The mail page is filled in with the target's tileId and name.
            new TabPanel(12099, MainActivity.instance.getString(R.string.send_mail), new MailSendPage(p.tileId, p.name), (byte) 1).show();
            break;
         case 4:
            {
               final PopupDialog dialog4 = new PopupDialog((byte) 0);
               // Nothing is sent yet; RemoveFriendHandler acts only if the dialog's button has
               // zOrder 8000.
               final DialogButtonAction buttonListener = new RemoveFriendHandler(parent, p);
               dialog4.setText(MainActivity.instance.getString(R.string.remove_player));
               // The player's name is placed between the "#ae1717" and "#" markers in the message
               // text.
               dialog4.addText(MainActivity.instance.getString(R.string.tip_confirm_remove_friend) + " #ae1717" + p.name + "# ?", 4);
               dialog4.addCloseButton(MainActivity.instance.getString(R.string.ok), buttonListener);
               dialog4.show();
               break;
            }
         case 5:
            {
               final PopupDialog dialog4 = new PopupDialog((byte) 0);
               // As with removal, the block happens later in BlacklistAddHandler and not in this
               // method.
               final DialogButtonAction buttonListener = new BlacklistAddHandler(parent, p);
               dialog4.setText(MainActivity.instance.getString(R.string.add_black));
               dialog4.addText(MainActivity.instance.getString(R.string.tip_confirm_add_black_1) + " #ae1717" + p.name + "# " + MainActivity.instance.getString(R.string.tip_confirm_add_black_2), 4);
               dialog4.addCloseButton(MainActivity.instance.getString(R.string.ok), buttonListener);
               dialog4.show();
               break;
            }
         case 6:
            // Unlike adding to the blacklist in case 5, removal runs at once with no confirmation
            // dialog.
            PlayerMenuPanel.removeBlack(parent, p);
            break;
         case 7:
            PlayerMenuPanel.acceptApply(parent);
            break;
         case 8:
            PlayerMenuPanel.confirmRefuseApply(parent);
            break;
         case 9:
            PlayerMenuPanel.confirmUpgradeToManager(parent);
            break;
         case 10:
            PlayerMenuPanel.confirmUpgradeToAdmin(parent);
            break;
         case 11:
            PlayerMenuPanel.confirmDowngradeToMass(parent);
            break;
         case 12:
            PlayerMenuPanel.confirmKickMember(parent);
            break;
         case 13:
            PlayerMenuPanel.sendNamedRequest(parent);
            break;
         case 14:
            {
               final CompareTooltip dialog = new CompareTooltip(ui, true, true);
               final PlayerMenuItemListener buttonListener = new PlayerMenuItemListener(this, dialog, p);
               // PlayerMenuItemListener acts by matching the chosen text against localized labels,
               // so menuItems entries only do something if they equal those resource strings.
               dialog.showStringChoices(parent.menuItems, buttonListener);
               dialog.show();
               break;
            }
         case 15:
            // Declared without braces, so dialog4 and buttonListener are in scope for the rest of
            // the switch. The braced cases 4 and 5 keep their own locals of the same names, and
            // any later case that declared these names would not compile.
            final PopupDialog dialog4 = new PopupDialog((byte) 0);
            // The handler gets the dialog itself so that it can dispose it when a button is
            // pressed.
            final VipPromptHandler buttonListener = new VipPromptHandler(this, dialog4);
            dialog4.setText(MainActivity.instance.getString(R.string.vip));
            dialog4.addText(MainActivity.instance.getString(R.string.goto_vip), 4);
            dialog4.addCloseButton(MainActivity.instance.getString(R.string.need), buttonListener);
            dialog4.show();
            break;
         case 101:
            // Ids 101 to 106 repeat the actions that PlayerMenuItemListener offers by label, and
            // each takes the resolved player p.
            GameState.inviteToTeam(p.tileId, p.name);
            break;
         case 102:
            GameState.applyToTeam(p.tileId, p.name);
            break;
         case 103:
            PlayerMenuPanel.startPk(p);
            break;
         case 104:
            PlayerMenuPanel.startDuel(p);
            break;
         case 105:
            PlayerMenuPanel.summonPet(parent, p);
            break;
         case 106:
            Packet packet = Packet.buildAssetRequest(parent.primaryPlayer.tileId);
            GameView.send(false, packet);
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_invite_guild_1) + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease) + p.name + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.tip_invite_guild_2));
            break;
      }
   }

}

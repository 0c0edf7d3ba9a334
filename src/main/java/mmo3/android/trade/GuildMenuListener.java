/*
 * Dispatches guild menu clicks by the widget's zOrder, from 1 to 11, to GuildPanel actions,
 * GameView dialogs or packets sent to the server; any other value is ignored. Cases 4 and 5 build
 * their own popups: a two-entry battle-type list answered through ChoiceListener, and an exit
 * confirmation whose OK runs OpenGuildDialogListener. Case 10 starts the war-registration chain:
 * the cost query's reply goes to GuildInfoResultListener, which leads on to
 * GuildRegisterDialogCallback and then GuildRegisterResultListener.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.packet.GuildWarCostPacket;
import mmo3.packet.NoopPacket;

final class GuildMenuListener implements ClickListener {
    final GuildPanel owner;

    GuildMenuListener(GuildPanel guildPanel) {
        this.owner = guildPanel;
    }

    @Override
    public final void onClick(ClickableView widget) {
        switch (widget.zOrder) {
            case 1:
                GuildPanel.showApplyDialog(this.owner);
                return;
            case 2:
                GameView.instance.cancelGuildApply(this.owner);
                return;
            case 3:
                GameView.instance.showDisbandGuildDialog(this.owner);
                return;
            case 4:
                // The two battle-type texts are shown in this order in the selection list.
                String[] strArr = new String[]{MainActivity.instance.getString(R.string.tip_destroy_battle), MainActivity.instance.getString(R.string.tip_crusade_battle)};
                PopupDialog dialog = new PopupDialog((byte) 0);
                dialog.setText(MainActivity.instance.getString(R.string.guild_battle_type));
                dialog.showSelectionList(strArr, new ChoiceListener(this.owner, dialog));
                dialog.show();
                return;
            case 5:
                OpenGuildDialogListener exitCallback = new OpenGuildDialogListener(this.owner);
                PopupDialog confirmDialog = new PopupDialog((byte) 0);
                confirmDialog.setText(MainActivity.instance.getString(R.string.sure));
                confirmDialog.addText(MainActivity.instance.getString(R.string.tip_confirm_exit_guild), 36);
                confirmDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), exitCallback);
                confirmDialog.show();
                return;
            case 6:
                GuildPanel.enterGuild(this.owner);
                return;
            case 7:
                // Cases 7 and 8 open the same edit dialog, told apart only by the boolean flag.
                GuildPanel.showEditTextDialog(this.owner, true);
                return;
            case 8:
                GuildPanel.showEditTextDialog(this.owner, false);
                return;
            case 9:
                GuildPanel.showTaxRateDialog(this.owner);
                return;
            case 10:
                GuildWarCostPacket packet = new GuildWarCostPacket((byte) 1);
                GuildInfoResultListener guildInfoResultListener = new GuildInfoResultListener(this.owner);
                // The packet is paired with its listener first and then sent, so the reply has a
                // handler.
                GameState.sendPacket(packet, guildInfoResultListener);
                GameView.send(true, packet);
                return;
            case 11:
                // Sends a NoopPacket without registering any listener, so no reply is handled from
                // here.
                GameView.send(true, new NoopPacket());
                return;
            default:
                return;
        }
    }
}

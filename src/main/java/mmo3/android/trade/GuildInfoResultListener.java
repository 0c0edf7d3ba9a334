/*
 * Receives the reply to the kind-1 GuildWarCostPacket query sent from GuildMenuListener. It builds
 * a confirm dialog from the WarConsumeInfo result and gives it an OK button whose
 * GuildRegisterDialogCallback sends the registration request, then shows it.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;
import mmo3.packet.GuildWarCostPacket;
import mmo3.packet.WarConsumeInfo;

final class GuildInfoResultListener implements ResultListener {
    final GuildPanel outer;

    GuildInfoResultListener(GuildPanel guildPanel) {
        this.outer = guildPanel;
    }

    @Override
    public final void onResult(Packet packet) {
        PopupDialog warCostConfirmDialog = GuildWarCostPacket.buildConsumeDialog((WarConsumeInfo) packet.result);
        DialogButtonAction dialogButtonAction = new GuildRegisterDialogCallback(this, warCostConfirmDialog);
        // The dialog is handed to the callback as well, so that GuildRegisterResultListener can
        // dispose it once the registration reply arrives.
        warCostConfirmDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), dialogButtonAction);
        warCostConfirmDialog.show();
    }
}

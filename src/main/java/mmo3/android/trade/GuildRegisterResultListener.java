/*
 * Handles the guild-battle registration reply, shows success or the refusal text, and then closes
 * the cost confirm dialog held by the callback that sent the request.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;
import mmo3.packet.WarConsumeInfo;

final class GuildRegisterResultListener implements ResultListener {
    final GuildRegisterDialogCallback outer;

    GuildRegisterResultListener(GuildRegisterDialogCallback guildRegisterDialogCallback) {
        this.outer = guildRegisterDialogCallback;
    }

    @Override
    public final void onResult(Packet packet) {
        // A non-negative resultCode shows the success popup, a refusal (a result text) its text.
        if (packet.result instanceof WarConsumeInfo && ((WarConsumeInfo) packet.result).resultCode >= 0) {
            PopupDialog popupDialog = new PopupDialog((byte) 0);
            popupDialog.addText(MainActivity.instance.getString(R.string.regist_guild_battle_success), 4);
            popupDialog.show();
        } else if (packet.result instanceof String) {
            GameView.instance.showErrorTip((String) packet.result, (byte) 0);
        }
        // The confirm dialog is disposed in every case. That includes a negative resultCode or a
        // result of any other type, neither of which shows anything.
        this.outer.dialog3.dispose();
    }
}

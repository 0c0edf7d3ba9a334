/*
 * Closes the dialog and, for a click on a view with zOrder 8000, opens a fixed web address through
 * Layout.openUrl. It then sends command 1 via GameView.sendCommand.
 */
package game.main;

import mmo3.android.archive.Layout;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ForceUpdateListener extends DialogButtonAction {
    final GameView screen;

    ForceUpdateListener(GameView loginScreen) {
        super();
        this.screen = loginScreen;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView list, byte action) {
        dialog.dispose();
        if (list.zOrder == 8000) {
            Layout.openUrl("http://a.9game.cn/game/detail_503911.html");
            // The command is sent only after the address has been handed to openUrl.
            GameView.sendCommand((byte)1);
        }
    }
}

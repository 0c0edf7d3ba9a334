/*
 * Dialog button action that closes the popup and reactivates the owning screen's start-match
 * button when it exists. It then sends a packet built by Packet.packPlayerId with the value 2.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class LogoutConfirmHandler extends DialogButtonAction {
    final ArenaMenuListener owner;
    LogoutConfirmHandler(ArenaMenuListener arenamenulistener)
    {
        owner = arenamenulistener;
    }

    @Override
    public final void onAction(PopupDialog popupdialog, ClickableView clickableview, byte byte0)
    {
        popupdialog.dispose();
        // startMatchButton may be null, so it is checked before use.
        if(owner.screen.startMatchButton != null)
            owner.screen.startMatchButton.setActive(true);
        Packet packet = Packet.packPlayerId((byte)2);
        GameView.send(false, packet);
    }
}

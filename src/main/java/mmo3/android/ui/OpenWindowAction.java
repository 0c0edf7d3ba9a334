/*
 * Dialog-button handler that sends a FlagSubmitRequest on any button or command, without closing
 * the dialog itself.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import mmo3.packet.FlagSubmitRequest;

final class OpenWindowAction extends DialogButtonAction {
    final InfoPanel owner;
    
    OpenWindowAction(InfoPanel instance) {
        owner = instance;
    }
    
    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte command) {
        GameView.send(true, new FlagSubmitRequest());
    }
}

/*
 * Handles the delete-confirmation dialog. The typed text, lower-cased, must equal a resource
 * string before a delete request for the selected character's label is built and sent.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class DeleteCharacterCallback extends DialogButtonAction {
    final/* synthetic */ CharSelectScreen outer;

    DeleteCharacterCallback(CharSelectScreen scene) {
        this.outer = scene;
    }

    @Override
    public final void onAction(PopupDialog sender, ClickableView owner,
            byte index) {
        sender.dispose();
        // Any button other than the one with zOrder 8000 only closes the dialog, which was already
        // disposed above.
        if (owner.zOrder == 8000) {
            String pwd = (String) sender.getSelection();
            if (pwd != null
                    && pwd.toLowerCase().equals(
                            MainActivity.instance.getString(R.string.delete_en))) {
                Packet req = Packet.buildDeleteRequest(
                        this.outer.characters[this.outer.selectedIndex].label);
                // Selection on the screen is disabled before the request goes out. A null or
                // non-matching entry sends nothing and shows a tip instead.
                CharSelectScreen.disableSelection(this.outer);
                GameState.sendPacket(req, this.outer);
                GameView.send(true, req, true);
                return;
            }
            GameView.instance.showTip(MainActivity.instance
                    .getString(R.string.tip_character_not_delete));
            return;
        }
    }
}

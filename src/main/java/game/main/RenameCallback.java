/*
 * Checks a new name typed in the dialog. For a click on a view with zOrder 8000, a null or empty
 * name, or one equal to the player's current name, shows a tip and keeps the dialog open.
 * Otherwise the dialog closes and GameView.sendCharacterRename sends the name. Any other click
 * just closes the dialog.
 */
package game.main;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class RenameCallback extends DialogButtonAction {
    final GameView screen;

    RenameCallback(GameView loginScreen) {
        super();
        this.screen = loginScreen;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView list, byte action) {
        if (list.zOrder == 8000) {
            String name = (String)dialog.getSelection();
            // No trimming is done, so a name made only of spaces passes this check.
            if (name == null || name.equals("") || name.equals(GameState.instance.player.name)) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_input_new_name));
            } else {
                dialog.dispose();
                GameView.sendCharacterRename(name);
            }
        } else {
            dialog.dispose();
        }
    }
}

/*
 * Handles the helper dialog's close button: it hides the ChatInfo's helper panel, resets helper
 * state if it was open, and then opens the schedule panel on a tab taken from GameState.
 */
package app.android.barrier;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class HelperDialogReply extends DialogButtonAction {
    
    final NpcFindListener owner;

    HelperDialogReply(NpcFindListener owner2) {
        owner = owner2;
    }
    
    @Override
    public void onAction(PopupDialog dialog, ClickableView v, byte key) {
        dialog.dispose();
        if (owner.owner.helperPanel != null) {
            owner.owner.helperPanel.setVisible(false);
        }
        if (owner.owner.helperOpen) {
            owner.owner.reset();
            GameState.pendingRefresh = false;
        }
        // A tabIndex of -1 means no tab was chosen yet: players below level 15 get tab 4 and
        // others tab 0, and the choice is stored so later calls reopen the same tab.
        if (GameState.tabIndex == -1) {
            if (GameState.instance.player.level < 15) {
                GameState.tabIndex = 4;
                new SchedulePanel(4).show();
                return;
            }
            GameState.tabIndex = 0;
            new SchedulePanel(0).show();
            return;
        }
        new SchedulePanel(GameState.tabIndex).show();
    }
}

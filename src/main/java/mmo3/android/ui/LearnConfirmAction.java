/*
 * Runs when the skill-learn guide tip ends: it closes ShowLearnDialogAction's dialog, pops touch
 * handling back to id 20000, then fires a click on the guided cell.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.BaseStateListener;
import game.main.GameView;
import mmo3.android.screen.TouchDispatcher;

final class LearnConfirmAction extends BaseStateListener {
    final ShowLearnDialogAction owner;
    
    LearnConfirmAction(ShowLearnDialogAction parent) {
        owner = parent;
    }
    
    @Override
    public final void onEnd() {
        owner.dialog.dispose();
        TouchDispatcher.popTo(20000);
        owner.cell.fireClick();
    }
}

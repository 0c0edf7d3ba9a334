/*
 * On onDestroy, shows a guide tip on the given cell whose text names the player's school. It
 * attaches LearnConfirmAction, so ending the tip closes the verify dialog and replays a click on
 * the cell.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import game.android.battle.Equipment;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.DestroyListener;
import game.main.MainActivity;

final class ShowLearnDialogAction implements DestroyListener {
    final InfoPanel owner;
    final ClickableView cell;
    final PopupDialog dialog;
    
    ShowLearnDialogAction(InfoPanel panel, ClickableView view, PopupDialog verifyDialog) {
        owner = panel;
        cell = view;
        dialog = verifyDialog;
    }
    
    @Override
    public final void onDestroy() {
        GuideTipView tip = new GuideTipView(cell);
        StringBuilder sentence = new StringBuilder(MainActivity.instance.getString(R.string.newbie_skill_learn_1));
        // The school name comes from the player's subIndex and is placed between the two string
        // resources, giving first fragment + name + second fragment.
        sentence.append(GameState.schoolName(GameState.instance.player.subIndex));
        sentence.append(MainActivity.instance.getString(R.string.newbie_skill_learn_2));
        tip.showTip(sentence.toString());
        tip.setStateListener(new LearnConfirmAction(this));
        tip.show();
    }
}

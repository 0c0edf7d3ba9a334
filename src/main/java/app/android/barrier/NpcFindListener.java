/*
 * Handles a choice from a quest list. Followers get only a tip; id -99 opens a helper dialog; any
 * other id resolves a quest and either finds a route to it or starts it, first dropping any follow
 * when the player can follow.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.ui.list.OnItemChosenListener;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;

final class NpcFindListener implements OnItemChosenListener {
    
    final ChatInfo owner;

    NpcFindListener(ChatInfo owner2) {
        owner = owner2;
    }
    
    @Override
    public void onItemChosen(int i, int j) {
        if (GameState.instance.player.isFollower()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_find_npc_1));
            return;
        }
        // When i is -1 the id comes from j; otherwise i is the id and j is a sub-choice passed on
        // to startQuest.
        int id = i == -1 ? j : i;
        if (id == -99) {
            PopupDialog bv = new PopupDialog((byte) 0);
            bv.setText(MainActivity.instance.getString(R.string.helper));
            if (owner.quest != null) {
                bv.addText(owner.quest.name, 33);
            }
            bv.addCloseButton(MainActivity.instance.getString(R.string.helper), new HelperDialogReply(this));
            bv.show();
            return;
        }
        boolean findRoute = false;
        QuestData quest = GameState.findQuest((short) id);
        // An id that GameState does not know is kept only if it equals the owner's quest id; that
        // quest is then routed to with findWay instead of being started.
        if (quest == null) {
            if (owner.quest == null || id != owner.quest.id) {
                return;
            }
            quest = owner.quest;
            findRoute = true;
        }
        if (GameState.instance.player.canFollow()) {
            ChatInfo.resetFollow();
        }
        if (findRoute) {
            GameView.instance.findWay(quest, true);
        } else {
            // j is passed only when i gave the id and the quest has variable names; in every other
            // case 0 is passed.
            ChatInfo.startQuest(quest, i == -1 || quest.varNames.length <= 0 ? 0 : j);
        }
    }
}

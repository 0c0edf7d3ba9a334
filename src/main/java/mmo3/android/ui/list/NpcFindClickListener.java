/*
 * Handles a choice in the tooltip that toggleItem opens for a popup row. It closes the tooltip,
 * then, if the player can move, starts a find for the stored quest using the chosen zOrder.
 * Otherwise it shows a tip.
 */
package mmo3.android.ui.list;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.ui.CompareTooltip;
import app.android.barrier.ChatInfo;
import game.main.GameView;
import game.main.MainActivity;

final class NpcFindClickListener implements OnSelectListener {

    final ExpandableMenu menu;
    final CompareTooltip popup;
    final QuestData npc;

    NpcFindClickListener(ExpandableMenu view, CompareTooltip popup, QuestData quest) {
        this.menu = view;
        this.popup = popup;
        this.npc = quest;
    }

    @Override
    public final void onItemSelected(final ClickableView target, final int zOrder) {
        popup.dispose();
        if (GameState.instance.player.canMoveNow()) {
            // A find in progress is cancelled first only when the player's pending queue holds
            // entries.
            if (!GameState.instance.player.pendingQueue.isEmpty()) {
                ChatInfo.cancelFind();
            }
            ChatInfo.startFind(this.npc, zOrder);
        } else {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_find_npc_1));
        }
    }

}

/*
 * Reacts to a button press in an NPC quest dialog. The button with zOrder 0x1F40 hands the quest
 * in when GameState already holds it, and accepts it otherwise; any other button only closes the
 * dialog. Hand-in needs isComplete and sends the quest id with a finish item id, while accepting
 * needs canAccept and a free slot and sends the quest id with the NPC id, both through
 * GameView.send.
 */
package game.android.battle;

import com.lantenor.game.uc.R;

import mmo3.android.actor.Npc;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class MissionAcceptListener extends DialogButtonAction {
    final GameState game;
    final QuestData quest;
    final Npc dungeon;

    MissionAcceptListener(GameState game_, QuestData quest_, Npc dungeon_) {
        this.game = game_;
        this.quest = quest_;
        this.dungeon = dungeon_;
    }

    @Override
    public final void onAction(PopupDialog dlg, ClickableView btn, byte code) {
        if (btn.zOrder == 0x1F40) {
            int idx = -1;
            if (GameState.findQuest(this.quest.id) != null) {
                if (!this.quest.isComplete()) return;
                if (this.quest.finishConditions != null && this.quest.finishConditions.length > 0) {
                    if (this.quest.finishConditions.length > 1) {
                        // With several finish conditions the player must pick one; the selection
                        // is an Integer index, and -1 means nothing is picked, which shows a tip
                        // and leaves the dialog open.
                        int sel = ((Integer) dlg.getSelection()).intValue();
                        if (sel == -1) {
                            GameView.instance.showTip(
                                    MainActivity.instance.getString(R.string.tip_select_mission_item));
                            return;
                        }
                        // idx stays -1 when the chosen condition or its item is null.
                        idx = this.quest.finishConditions[sel] != null
                                && this.quest.finishConditions[sel].item != null
                                ? this.quest.finishConditions[sel].item.id
                                : -1;
                    } else if (this.quest.finishConditions[0] != null
                            && this.quest.finishConditions[0].item != null) {
                        idx = this.quest.finishConditions[0].item.id;
                    }
                }
                dlg.dispose();
                TouchDispatcher.updateById(0x3E81);
                Packet p;
                // Both branches send the same quest id and idx; only the Packet factory differs
                // with GameState.useSocket.
                if (GameState.useSocket) {
                    p = Packet.ofShortInt(this.quest.id, idx);
                    GameView.send(true, p);
                } else {
                    p = Packet.ofShortAndInt(this.quest.id, idx);
                    GameView.send(true, p);
                }
            } else {
                if (!this.quest.canAccept()) return;
                dlg.dispose();
                TouchDispatcher.updateById(0x3E81);
                // The dialog is already disposed before this check, so a full list only shows a
                // tip and sends nothing.
                if (GameState.isSlotsFull()) {
                    GameView.instance.showTip(
                            MainActivity.instance.getString(R.string.mission_list_full));
                    return;
                }
                Packet p = Packet.buildShortInt(this.quest.id, this.dungeon.npcId);
                GameView.send(true, p);
            }
        } else {
            dlg.dispose();
        }
    }
}

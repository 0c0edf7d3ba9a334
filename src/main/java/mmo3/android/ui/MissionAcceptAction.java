/*
 * Handles the confirm dialog for an NPC's quest. If the player holds the quest and it is complete,
 * it works out the reward item id, then either finishes or submits the quest. If the quest is not
 * held but can be accepted, it sends an accept request with the NPC's tileId. Both paths close the
 * host panel and the dialog and update touch element 16001 before sending.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.actor.Npc;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class MissionAcceptAction extends DialogButtonAction {
    final InfoPanel owner;
    final QuestData mission;
    /**
     * Always true from the constructor, so the confirm paths always dispose the host panel.
     */
    final boolean showHint;
    final Npc area;

    MissionAcceptAction(InfoPanel panel, QuestData slot, Npc request) {
        this.owner = panel;
        this.mission = slot;
        this.showHint = true;
        this.area = request;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte command) {
        int targetItem;
        if (button.zOrder == 8000) {
            // A held quest that is not yet complete falls through: the dialog stays open and
            // nothing is sent.
            if (GameState.findQuest(this.mission.id) != null) {
                if (this.mission.isComplete()) {
                    if (this.mission.rewardItems == null || this.mission.rewardItems.length <= 0) {
                        targetItem = -1;
                    } else if (this.mission.rewardItems.length > 1) {
                        // getSelection must hold an Integer that is either -1 or a valid index
                        // into rewardItems.
                        int itemIndex = ((Integer) dialog.getSelection()).intValue();
                        if (itemIndex != -1) {
                            if (this.mission.rewardItems[itemIndex] != null && this.mission.rewardItems[itemIndex].item != null) {
                                targetItem = this.mission.rewardItems[itemIndex].item.id;
                            } else {
                                targetItem = -1;
                            }
                        } else {
                            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_mission_item));
                            return;
                        }
                    } else if (this.mission.rewardItems[0] == null || this.mission.rewardItems[0].item == null) {
                        targetItem = -1;
                    } else {
                        targetItem = this.mission.rewardItems[0].item.id;
                    }
                    if (this.showHint) {
                        this.owner.host.dispose();
                    }
                    dialog.dispose();
                    TouchDispatcher.updateById(16001);
                    // Auto-submit players get a finish packet instead of a submit packet; both
                    // carry the same mission id and targetItem.
                    if (GameState.instance.player.isAutoSubmit()) {
                        Packet packet = Packet.createFinishMission(this.mission.id, targetItem);
                        GameView.send(true, packet);
                        return;
                    }
                    Packet packet2 = Packet.createSubmitMission(this.mission.id, targetItem);
                    GameView.send(true, packet2);
                }
            } else if (this.mission.canAccept()) {
                if (this.showHint) {
                    this.owner.host.dispose();
                }
                dialog.dispose();
                TouchDispatcher.updateById(16001);
                // This check comes after the dialogs are closed, so the panels are gone even when
                // the full-slots tip blocks the accept packet.
                if (GameState.isSlotsFull()) {
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.mission_list_full));
                    return;
                }
                Packet packet3 = Packet.createAcceptMission(this.mission.id, this.area.tileId);
                GameView.send(true, packet3);
            }
        } else {
            // Any button other than zOrder 8000 only closes the dialog.
            dialog.dispose();
        }
    }
}

/*
 * Button handler for the dialog opened from SchoolSelectAction. It always closes the dialog. Only
 * the confirm button also closes the host panel, picks a reward item that matches the chosen
 * sortMode, and submits the mission to the server.
 */
package mmo3.android.ui;

import game.android.battle.Equipment;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class ConfirmSkillOkAction extends DialogButtonAction {
    final SchoolSelectAction owner;

    ConfirmSkillOkAction(SchoolSelectAction action) {
        this.owner = action;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte command) {
        int targetItem;
        dialog.dispose();
        // Only the button whose zOrder is 8000 goes on; any other button just leaves the dialog
        // closed.
        if (button.zOrder == 8000) {
            this.owner.owner.host.dispose();
            // Picks the first reward with itemType 1 whose weaponCategory equals the sortMode
            // chosen in SchoolSelectAction. The result is -1 when there are no rewards or none
            // matches.
            if (this.owner.mission.rewardItems == null || this.owner.mission.rewardItems.length <= 0) {
                targetItem = -1;
            } else {
                int i = 0;
                while (true) {
                    if (i >= this.owner.mission.rewardItems.length) {
                        targetItem = -1;
                        break;
                    } else if (this.owner.mission.rewardItems[i] == null || this.owner.mission.rewardItems[i].item == null || this.owner.mission.rewardItems[i].item.type != 1 || ((Equipment) this.owner.mission.rewardItems[i].item).weaponCategory != this.owner.owner.sortMode) {
                        i++;
                    } else {
                        targetItem = this.owner.mission.rewardItems[i].item.id;
                        break;
                    }
                }
            }
            // targetItem is sent as-is, so the server gets -1 when no reward matched.
            Packet packet = Packet.createSubmitMission(this.owner.mission.id, targetItem);
            GameView.send(true, packet);
        }
    }
}

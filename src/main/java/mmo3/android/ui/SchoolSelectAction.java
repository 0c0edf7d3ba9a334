/*
 * Handles a click on one of two choice buttons, told apart by zOrder 0 or 1; a click with any
 * other zOrder does nothing. With skillKind 4 it closes the owner's host dialog and submits the
 * mission at once. For any other skillKind it sets the owner's sortMode from the zOrder and
 * skillKind pair. It then opens a tips popup naming the choice, whose OK button goes to
 * ConfirmSkillOkAction.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import game.android.battle.Equipment;
import game.android.battle.QuestData;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class SchoolSelectAction implements ClickListener {
    final InfoPanel owner;
    final byte skillKind;
    final QuestData mission;

    SchoolSelectAction(InfoPanel panel, byte kind, QuestData slot) {
        this.owner = panel;
        this.skillKind = kind;
        this.mission = slot;
    }

    @Override
    public final void onClick(ClickableView slot) {
        int targetItem;
        if (slot.zOrder == 0 || slot.zOrder == 1) {
            if (this.skillKind == 4) {
                this.owner.host.dispose();
                // Finds the first reward whose item has type 1 and is an Equipment with
                // weaponCategory 10, and sends that item's id. The type check comes before the
                // cast. It sends -1 when rewardItems is null or empty or holds no such entry.
                if (this.mission.rewardItems != null && this.mission.rewardItems.length > 0) {
                    int i = 0;
                    while (true) {
                        if (i >= this.mission.rewardItems.length) {
                            targetItem = -1;
                            break;
                        } else if (this.mission.rewardItems[i] == null || this.mission.rewardItems[i].item == null || this.mission.rewardItems[i].item.type != 1 || ((Equipment) this.mission.rewardItems[i].item).weaponCategory != 10) {
                            i++;
                        } else {
                            targetItem = this.mission.rewardItems[i].item.id;
                            break;
                        }
                    }
                } else {
                    targetItem = -1;
                }
                Packet packet = Packet.createSubmitMission(this.mission.id, targetItem);
                GameView.send(true, packet);
                return;
            }
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.tips));
            StringBuilder message = new StringBuilder(MainActivity.instance.getString(R.string.newbie_be_sure_to_select));
            // sortMode is reset to 0 first, so a skillKind other than 1, 2 or 5 leaves it at 0 and
            // appends no name to the message.
            this.owner.sortMode = 0;
            // Fixed mapping: zOrder 0 gives sortMode 1, 8, 5 and zOrder 1 gives 9, 7, 6 for
            // skillKind 1, 2, 5. For example, zOrder 1 with skillKind 2 appends the shan string
            // and sets 7.
            switch (slot.zOrder) {
                case 0:
                    switch (this.skillKind) {
                        case 1:
                            message.append(MainActivity.instance.getString(R.string.jian));
                            this.owner.sortMode = 1;
                            break;
                        case 2:
                            message.append(MainActivity.instance.getString(R.string.qin));
                            this.owner.sortMode = 8;
                            break;
                        case 5:
                            message.append(MainActivity.instance.getString(R.string.chui));
                            this.owner.sortMode = 5;
                            break;
                    }
                    break;
                case 1:
                    switch (this.skillKind) {
                        case 1:
                            message.append(MainActivity.instance.getString(R.string.quan));
                            this.owner.sortMode = 9;
                            break;
                        case 2:
                            message.append(MainActivity.instance.getString(R.string.shan));
                            this.owner.sortMode = 7;
                            break;
                        case 5:
                            message.append(MainActivity.instance.getString(R.string.gong));
                            this.owner.sortMode = 6;
                            break;
                    }
                    break;
            }
            message.append(MainActivity.instance.getString(R.string.tip_de_point2));
            dialog.addText(message.toString(), 36);
            // ConfirmSkillOkAction is given this listener, whose owner now carries the sortMode
            // chosen above.
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new ConfirmSkillOkAction(this));
            dialog.show();
        }
    }
}

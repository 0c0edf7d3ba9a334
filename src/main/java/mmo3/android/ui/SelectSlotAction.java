/*
 * Click handler for a quest's reward slots. It shows info for the reward at the clicked slot's
 * zOrder. When multi is set, it also records that index as the panel's selection and moves the
 * hidden selection marker to the new slot.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import game.android.battle.QuestData;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.archive.SoundManager;

final class SelectSlotAction implements ClickListener {
    final InfoPanel owner;
    final ClickableView[] cells;
    final ClickableView[] selectable;
    final boolean multi;
    final QuestData mission;
    
    SelectSlotAction(InfoPanel panel, ClickableView[] slots, QuestData slot, boolean optional, ClickableView[] buttons) {
        owner = panel;
        cells = slots;
        mission = slot;
        multi = optional;
        selectable = buttons;
    }
    
    @Override
    public final void onClick(ClickableView slot) {
        SoundManager.playSound(R.raw.audio_11);
        int index = slot.zOrder;
        ItemSlot.showItemInfo(cells[index], mission.rewardItems[index]);
        if (multi) {
            // owner.data must hold an Integer, with -1 meaning nothing is selected yet. The old
            // marker is unhidden before the new one is hidden, so at most one stays hidden: going
            // from slot 0 to slot 2 unhides selectable[0] and hides selectable[2].
            int old = (Integer) owner.data;
            if (old != -1) {
                selectable[old].setHidden(false);
            }
            owner.data = index;
            selectable[index].setHidden(true);
        }
    }
}

/*
 * Click handler for a quest's finish-condition slots: it plays the click sound, then shows info
 * for the condition whose index equals the clicked view's zOrder.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import game.android.battle.QuestData;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.archive.SoundManager;

final class ApplyItemAction implements ClickListener {
    final InfoPanel owner;
    final QuestData mission;

    ApplyItemAction(InfoPanel panel, QuestData slot) {
        this.owner = panel;
        this.mission = slot;
    }

    @Override
    public final void onClick(ClickableView slot) {
        SoundManager.playSound(R.raw.audio_11);
        // The slot's zOrder is used directly as the array index, so every slot's zOrder must lie
        // within finishConditions.
        ItemSlot.showItemInfo(slot, this.mission.finishConditions[slot.zOrder]);
    }
}

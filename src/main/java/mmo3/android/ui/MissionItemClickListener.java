/*
 * Plays the click sound and opens the info popup for an entry in the quest's acceptConditions. The
 * clicked slot's zOrder, which was set to its index, picks the entry.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;

final class MissionItemClickListener implements ClickListener {
    final MissionPanel panel;

    MissionItemClickListener(MissionPanel owner) {
        this.panel = owner;
    }

    @Override
    public final void onClick(ClickableView clicked) {
        // The sound is played before the info popup opens.
        SoundManager.playSound(R.raw.audio_11);
        ItemSlot.showItemInfo(clicked, this.panel.quest.acceptConditions[clicked.zOrder]);
    }
}

/*
 * Handles clicks on a mission's choosable reward slots. It records the chosen item's id in the
 * panel's selectedIndex, moves the selection frame to the clicked slot, plays the click sound and
 * shows the item detail.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;

final class MissionSelectListener implements ClickListener {
    final MissionPanel panel;
    final ImageWidget[] itemViews;

    MissionSelectListener(MissionPanel owner, ImageWidget[] views) {
        this.panel = owner;
        this.itemViews = views;
    }

    @Override
    public final void onClick(ClickableView clicked) {
        this.panel.selectedIndex = this.panel.quest.finishConditions[clicked.zOrder].item.id;

        // itemViews holds one frame per finishConditions entry, indexed like the slots' zOrder.
        for (int i = 0; i < this.panel.quest.finishConditions.length; i++) {
            this.itemViews[i].setActive(false);
        }

        this.itemViews[clicked.zOrder].setActive(true);
        SoundManager.playSound(R.raw.audio_11);
        ItemSlot.showItemDetail(clicked, this.panel.quest.finishConditions[clicked.zOrder]);
    }
}

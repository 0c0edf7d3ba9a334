/*
 * Tracks the slot selection in the consignment window by the pressed cell's zOrder and refreshes
 * the detail view when the selection changes.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TouchAdapter;

final class SlotSelectListener extends TouchAdapter {
    final ConsignmentWindow owner;
    SlotSelectListener(ConsignmentWindow windowA) {
        owner = windowA;
    }
    @Override
    public final void onPress(ClickableView item, int px, int py) {
        SoundManager.playSound(R.raw.audio_11);
        owner.lastIndex = owner.selectedIndex;
        owner.selectedIndex = item.zOrder;
        if (owner.lastIndex != owner.selectedIndex) {
            owner.refreshDetail();
        }
    }
    @Override
    public final void onRelease(ClickableView item, int i, int j, boolean flag, boolean flag1) {
        // A release without the last flag, on an unchanged selection, also refreshes when
        // selectedRow differs from rowOffset plus selectedIndex; with offset 10 and index 2, any
        // row other than 12 triggers it.
        if (!flag1 && owner.lastIndex == owner.selectedIndex && owner.selectedRow != owner.rowOffset + owner.selectedIndex) {
            owner.refreshDetail();
        }
    }
}

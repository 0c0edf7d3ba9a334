/*
 * When a quality entry is picked, the tooltip is disposed, and for an index inside qualityNames
 * the entry's name is shown and the index is stored as positionIndex.
 */
package mmo3.android.trade;

import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class QualityPickListener implements OnSelectListener {
    final/* synthetic */ TradePage    outer;
    final/* synthetic */ CompareTooltip window;

    QualityPickListener(TradePage page, CompareTooltip tooltip) {
        this.outer = page;
        this.window = tooltip;
    }

    @Override
    public final void onItemSelected(ClickableView sender, int index) {
        this.window.dispose();
        // An index below 0 or past the array leaves both the text and positionIndex unchanged.
        if (index >= 0 && index < this.outer.qualityNames.length) {
            this.outer.qualityInput
                    .setPlainText(this.outer.qualityNames[index]);
            // The index is stored as a byte.
            this.outer.positionIndex = (byte) index;
        }
    }
}

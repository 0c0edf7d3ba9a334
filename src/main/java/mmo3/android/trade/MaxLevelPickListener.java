/*
 * A picked value is stored as the page's maxValue and echoed into the max level input as text.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ProgressCallback;

final class MaxLevelPickListener extends ProgressCallback {
    final/* synthetic */ TradePage outer;

    MaxLevelPickListener(TradePage page) {
        this.outer = page;
    }

    @Override
    public final void applyValue(int value) {
        // The byte cast keeps the low eight bits, so 130 is stored as -126 while the text still
        // reads 130.
        this.outer.maxValue = (byte) value;
        this.outer.maxLevelInput.setPlainText(value + "");
    }
}

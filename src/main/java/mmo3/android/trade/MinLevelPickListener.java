/*
 * A picked value is stored as the page's minValue and echoed into the min level input as text.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ProgressCallback;

final class MinLevelPickListener extends ProgressCallback {
    final/* synthetic */ TradePage outer;

    MinLevelPickListener(TradePage page) {
        this.outer = page;
    }

    @Override
    public final void applyValue(int value) {
        // The byte cast keeps the low eight bits, so 200 is stored as -56 while the text still
        // reads 200.
        this.outer.minValue = (byte) value;
        this.outer.minLevelInput.setPlainText(value + "");
    }
}

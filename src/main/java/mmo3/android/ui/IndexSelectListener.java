/*
 * Progress callback that writes each applied value into the output view as plain text, then passes
 * the same value on to the next listener.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.IntListener;
import mmo3.android.ui.list.ProgressCallback;

final class IndexSelectListener extends ProgressCallback {
    final CompareTooltip owner;
    final ClickableView output;
    final IntListener next;
    
    IndexSelectListener(CompareTooltip screen, ClickableView button, IntListener notifier) {
        owner = screen;
        output = button;
        next = notifier;
    }
    
    @Override
    public final void applyValue(int value) {
        output.setPlainText(value + "");
        // next may be null; the text is updated either way.
        if (next != null) {
            next.onValue(value);
        }
    }
}

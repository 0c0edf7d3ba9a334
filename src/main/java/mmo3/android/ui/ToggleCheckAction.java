/*
 * Flips the stored toggle's hidden flag on each click and reports the new hidden state to the
 * callback; the view passed in is ignored in favour of the stored toggle.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class ToggleCheckAction implements ClickListener {
    final InfoPanel owner;
    final ClickableView toggle;
    final BooleanCallback panel;
    
    ToggleCheckAction(InfoPanel instance, ClickableView view, BooleanCallback listener) {
        owner = instance;
        toggle = view;
        panel = listener;
    }
    
    @Override
    public final void onClick(ClickableView view) {
        toggle.setHidden(!toggle.hidden);
        panel.onResult(toggle.hidden);
    }
}

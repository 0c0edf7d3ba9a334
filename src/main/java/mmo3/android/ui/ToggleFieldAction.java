/*
 * Flips the stored toggle's visibility on each click and sets the panel's enabled2 to true while
 * the toggle is shown and false while it is hidden.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class ToggleFieldAction implements ClickListener {
    final InfoPanel owner;
    final ClickableView toggle;
    
    ToggleFieldAction(InfoPanel instance, ClickableView view) {
        owner = instance;
        toggle = view;
    }
    
    @Override
    public final void onClick(ClickableView view) {
        toggle.setHidden(!toggle.hidden);
        owner.enabled2 = !toggle.hidden;
    }
}

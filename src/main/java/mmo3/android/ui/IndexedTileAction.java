/*
 * Forwards the pressed button's zOrder to the owner's handleAction; the dialog is not disposed
 * here.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickableView;

final class IndexedTileAction extends DialogButtonAction {
    final InfoPanel owner;
    
    IndexedTileAction(InfoPanel instance) {
        owner = instance;
    }
    
    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte command) {
        owner.handleAction(button.zOrder);
    }
}

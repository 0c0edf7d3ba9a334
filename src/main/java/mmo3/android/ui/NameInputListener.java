/*
 * Receives the text typed into the input dialog opened by UseItemAction, stores it as a String in
 * the panel's data field, and shows it on the clicked view.
 */
package mmo3.android.ui;

import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickableView;

final class NameInputListener implements TextEntryListener {
    final UseItemAction parent;
    final ClickableView target;
    
    NameInputListener(UseItemAction action, ClickableView textview) {
        parent = action;
        target = textview;
    }
    
    @Override
    public final void onTextEntered(CharSequence input) {
        parent.owner.data = input.toString();
        target.setPlainText(input.toString());
    }
}

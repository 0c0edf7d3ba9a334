/*
 * Takes the text typed for the first money field, stores it as an int in slot 0 of the owner's
 * shared panel array, and shows it in the owner's count field.
 */
package mmo3.android.ui;

import mmo3.android.chatinput.TextEntryListener;

final class FirstFieldWatcher
implements TextEntryListener {
    final MoneyInputListener owner;

    FirstFieldWatcher(MoneyInputListener listener) {
        this.owner = listener;
    }

    @Override
    public final void onTextEntered(CharSequence value) {
        // Null or blank input becomes "0" before parsing.
        if (value == null || value.toString().trim().length() <= 0) {
            value = "0";
        }
        ((int[])this.owner.state.data)[0] = Integer.parseInt(value.toString());
        // Shows the parsed number rather than the raw text, so "007" is displayed as 7.
        this.owner.countField.setPlainText(Integer.toString(((int[])this.owner.state.data)[0]));
    }
}

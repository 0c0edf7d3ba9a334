/*
 * Takes the text typed for the third money field, stores it as an int in slot 2 of the owner's
 * shared panel array, and shows it in the owner's profit field.
 */
package mmo3.android.ui;

import mmo3.android.chatinput.TextEntryListener;

final class ThirdFieldWatcher
implements TextEntryListener {
    final MoneyInputListener owner;

    ThirdFieldWatcher(MoneyInputListener listener) {
        this.owner = listener;
    }

    @Override
    public final void onTextEntered(CharSequence value) {
        // Null or blank input becomes "0" before parsing.
        if (value == null || value.toString().trim().length() <= 0) {
            value = "0";
        }
        ((int[])this.owner.state.data)[2] = Integer.parseInt(value.toString());
        this.owner.profitField.setPlainText(Integer.toString(((int[])this.owner.state.data)[2]));
    }
}

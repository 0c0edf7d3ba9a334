/*
 * Parses typed text as an integer and clamps it between anchorX and anchorY. The result goes to
 * both the panel's value and the button's label.
 */
package mmo3.android.ui;

import mmo3.android.chatinput.TextEntryListener;

final class RangeInputListener implements TextEntryListener {
    final InputValueListener range;
    
    RangeInputListener(InputValueListener panel) {
        range = panel;
    }
    
    @Override
    public final void onTextEntered(CharSequence text) {
        if (text != null) {
            String input = text.toString().trim();
            if (input.length() > 0) {
                // Text that is not a number makes Integer.parseInt throw NumberFormatException.
                // With anchorX 1 and anchorY 99, input 150 becomes 99 and input 0 becomes 1.
                int value = Integer.parseInt(input);
                if (value < range.anchorX) {
                    value = range.anchorX;
                } else if (value > range.anchorY) {
                    value = range.anchorY;
                }
                range.panel.setValue(value);
                range.button.setPlainText(value + "");
            }
        }
    }
}

/*
 * Applies text from the exchange input dialog to the field whose tag InputDialogListener saved in
 * panel.selectedTab, parsing amounts and copying them to a button and, scaled, to an input.
 */
package mmo3.android.trade;

import mmo3.android.chatinput.TextEntryListener;

final class ExchangeTextWatcher implements TextEntryListener {

	ExchangeTextWatcher(ExchangePage panel) {
		this.panel = panel;
	}

	@Override
	public void onTextEntered(CharSequence str) {
		// Null is treated as empty text, so the amount cases below leave their fields unchanged.
		if (str == null) {
			str = "";
		}
		String text = str.toString();
		
		switch (panel.selectedTab) {
		case 2:
			if (text.trim().length() > 0) {
				// The text must parse as a decimal int, because parseInt throws otherwise;
				// entering 5 shows 5 on the button and 50 in the input.
				panel.goldAmount = Integer.parseInt(text);
				panel.goldButton.setPlainText("" + panel.goldAmount);
				panel.goldInput.setPlainText("" + panel.goldAmount * 10);
			}
			break;
		case 3:
			if (text.trim().length() > 0) {
				panel.silverAmount = Integer.parseInt(text);
				panel.silverButton.setPlainText("" + panel.silverAmount);
				panel.silverInput.setPlainText("" + panel.silverAmount * 1000);
			}
			break;
		case 4:
			panel.codeInput.setPlainText(text);
			break;
		case 5:
			if (text.trim().length() > 0) {
				panel.copperAmount = Integer.parseInt(text);
				panel.copperButton.setPlainText("" + panel.copperAmount);
				panel.copperInput.setPlainText("" + panel.copperAmount * 100);
			}
			break;
		}
	}

	final ExchangePage panel;
}

/*
 * Receives the text typed for the mail body and puts it into the content view, which is then grown
 * to at least the height of its panel.
 */
package mmo3.android.trade;

import mmo3.android.chatinput.TextEntryListener;

final class TradeContentInput implements TextEntryListener {
	final TradeInputAction action;

	TradeContentInput(final TradeInputAction action) {
		this.action = action;
	}

	@Override
	public final void onTextEntered(final CharSequence inputText) {
		String text;
		CharSequence content;
		// A null result is treated as empty text, so the content view is cleared rather than left
		// unchanged.
		if (inputText == null) {
			content = "";
		} else {
			content = inputText;
		}

		text = content.toString();
		this.action.menu.contentInput.setHighlightedText(text);
		// The height is only raised to the panel's height, never lowered, so short text still
		// fills the panel.
		if (this.action.menu.contentInput.height < this.action.menu.contentPanel.height) {
			this.action.menu.contentInput.height = this.action.menu.contentPanel.height;
			return;
		}
	}
}

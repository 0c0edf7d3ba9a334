/*
 * Stores a receiver name typed by hand in the mail data and the receiver view.
 */
package mmo3.android.trade;

import mmo3.android.chatinput.TextEntryListener;

final class TradeReceiverInput implements TextEntryListener {
	final TradeInputAction action;

	TradeReceiverInput(final TradeInputAction action) {
		this.action = action;
	}

	@Override
	public final void onTextEntered(final CharSequence inputText) {
		String receiver = inputText.toString();
		this.action.menu.mailData.recipientName = receiver;
		this.action.menu.receiverInput.setPlainText(this.action.menu.mailData.recipientName);
		// A typed name has no known id, so recipientId is set to -1, unlike a pick from the friend
		// list, which stores the unit's id.
		this.action.menu.mailData.recipientId = -1;
	}
}

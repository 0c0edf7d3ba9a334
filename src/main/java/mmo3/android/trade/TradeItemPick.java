/*
 * Fills the mail receiver from a unit chosen in a popup list, setting both the recipient's name
 * and id.
 */
package mmo3.android.trade;

import mmo3.android.actor.Unit;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class TradeItemPick implements OnSelectListener {
	final PopupDialog list;
	final MailSendPage menu;
	final Unit[] items;

	TradeItemPick(final MailSendPage menu, final PopupDialog list, final Unit[] items) {
		this.menu = menu;
		this.list = list;
		this.items = items;
	}

	@Override
	public final void onItemSelected(final ClickableView button, final int itemIndex) {
		this.list.dispose();
		// The list is closed first in every case; a null entry leaves the current receiver
		// unchanged.
		if (this.items[itemIndex] != null) {
			this.menu.mailData.recipientName = this.items[itemIndex].name;
			this.menu.receiverInput.setPlainText(this.menu.mailData.recipientName);
			this.menu.mailData.recipientId = this.items[itemIndex].tileId;
			return;
		}
	}
}

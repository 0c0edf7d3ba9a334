package mmo3.android.trade;

import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

/**
 * Handles the popup for one attachment slot, in the order of its choices: index 0 (setting) calls
 * attachFromSlot and index 1 (clean) clears the slot. Any other index only closes the window.
 */
final class AttachSlotMenuAction implements OnSelectListener {
	final CompareTooltip window;
	final int slot;
	final MailSendPage owner;

	AttachSlotMenuAction(final MailSendPage owner, final CompareTooltip window, final int slot) {
		this.owner = owner;
		this.window = window;
		this.slot = slot;
	}

	@Override
	public final void onItemSelected(final ClickableView button, final int index) {
		this.window.dispose();
		if (index == 1) {
			MailSendPage.clearAttachment(this.owner, this.slot);
			return;
		}

		if (index != 0) {
			return;
		}

		MailSendPage.attachFromSlot(this.owner, this.slot);
	}
}

/*
 * Handles the confirm button of the item-attach dialog on the mail send page by checking the
 * chosen bag slot and amount, then moving that amount from the bag stack into the given attachment
 * slot. Each rejected case shows a tip and returns without closing the dialog, so the player can
 * correct the choice; only a successful attach, or an empty slot, disposes the window.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;

import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;

final class AttachItemTask extends DialogButtonAction {
	final int slot;
	final MailSendPage owner;

	AttachItemTask(final MailSendPage owner, final int slot) {
		this.owner = owner;
		this.slot = slot;
	}

	@Override
	public final void onAction(final PopupDialog window, final ClickableView button, final byte actionId) {
		// The dialog's selection is read as an int array where index 0 is the bag slot and index 1
		// is the chosen amount; both are narrowed to short.
		int[] selection = (int[]) window.getSelection();
		short itemSlot = (short) selection[0];
		ItemStack stack = GameState.instance.player.getSlot(itemSlot);
		if (stack != null && stack.item != null && stack.count > 0) {
			if ((stack.item.bindFlags & 4) == 4) {
				UcInitState strings = GameResources.toaster;
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cant_attach_bind_item));
				return;
			}

			// An item of type 4 cannot be attached while it is the player's current target slot.
			if (stack.item.type == 4 && GameState.instance.player.targetSlot == itemSlot) {
				UcInitState strings = GameResources.toaster;
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cant_attach_battle_pet));
				return;
			}

			// For example, with 10 of an item in the bag and a maxStack of 20, an amount of 15 is
			// rejected because it exceeds the total owned, unless the item is of type 4.
			short amount = (short) selection[1];
			if (amount <= 0) {
				UcInitState strings = GameResources.toaster;
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_item_should_more_than_zero));
				return;
			}

			// kind 4 items skip the stack limits
			if ((amount > GameState.instance.player.sumCount(stack.item.id) || amount > stack.item.maxStack) && stack.item.type != 4) {
				UcInitState strings = GameResources.toaster;
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_attach_too_much));
				return;
			}

			// The dialog is closed before any state changes, so the later steps run only once per
			// confirm.
			window.dispose();
			// What the slot held goes back to the bag before the bag count is reduced and the new
			// attachment is recorded.
			MailSendPage.clearAttachment(this.owner, this.slot);
			// The attached stack takes the chosen amount, and the bag stack keeps the rest in
			// place.
			ItemStack attached = stack.copy();
			attached.count = amount;
			stack.count -= amount;
			if (this.owner.mailData.attachments == null) {
				this.owner.mailData.attachments = new ItemStack[3];
			}

			// The mail data records the bag slot index and the count for this attachment slot, and
			// the slot view shows the attached stack.
			this.owner.mailData.attachIds[this.slot] = itemSlot;
			this.owner.mailData.attachCounts[this.slot] = amount;
			this.owner.attachSlots[this.slot].setStack(attached);
			return;
		}

		// If the selected bag slot is empty or has no item, the dialog simply closes.
		window.dispose();
	}
}

/*
 * Dispatches the mail send page's button clicks by the button's zOrder after playing a click
 * sound. Attachment slots carry their index in the low bits with bit 0x8000 set; plain codes 1 to
 * 8 open text or money input dialogs, send the mail, or pick a receiver. Results of the input
 * dialogs come back through TradeReceiverInput, TradeContentInput, or the target views passed in.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcExitState;
import com.lantenor.game.uc.UcInitState;

import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import game.android.battle.Inventory;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;

final class TradeInputAction implements ClickListener {
	final MailSendPage menu;

	TradeInputAction(final MailSendPage menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(final ClickableView button) {
		UcExitState sounds = GameResources.audio;
		SoundManager.playSound(R.raw.audio_11);
		// a set 0x8000 bit carries a slot index in the low bits
		if ((button.zOrder & 0x8000) != 0) {
			// Masking with 0xFFFF7FFF clears only bit 15, so zOrder 0x8002 gives slot index 2.
			MailSendPage.onAttachSlotClick(this.menu, button.zOrder & 0xFFFF7FFF);
			return;
		}

		// This switch is reached only when bit 0x8000 is clear.
		switch (button.zOrder) {
		case 1:
			MailSendPage.confirmSend(this.menu);
			return;
		case 2: {
			UcInitState strings = GameResources.toaster;
			// The typed receiver name comes back through TradeReceiverInput, which also clears the
			// recipient id.
			GameView.instance.showInputDialog((byte) 8, this.menu.receiverInput.getText(), MainActivity.instance.getString(R.string.tip_input_mail_receiver), 8, new TradeReceiverInput(this));
			return;
		}
		case 3: {
			// The friend list's full flag decides between sending right away and opening the
			// friend picker with that list.
			Inventory inventory = GameState.instance.player.friendList;
			if (!inventory.full) {
				this.menu.sendMail();
				return;
			}

			MailSendPage.openFriendList(this.menu, inventory);
			return;
		}
		case 4: {
			String moneyText = this.menu.titleButton.getText();
			// A blank or "0" value opens the dialog with empty text, so the player does not have
			// to delete the zero first; cases 5 to 7 do the same for their own fields.
			if (moneyText == null || moneyText.trim().equals("0")) {
				moneyText = "";
			}

			UcInitState strings = GameResources.toaster;
			GameView.instance.showInputDialog((byte) 9, moneyText, MainActivity.instance.getString(R.string.tip_input_money_value), 6, this.menu.titleButton);
			return;
		}
		case 5: {
			String originAttachCopperText = this.menu.backButton.getText();
			if (originAttachCopperText == null || originAttachCopperText.trim().equals("0")) {
				originAttachCopperText = "";
			}

			UcInitState strings = GameResources.toaster;
			GameView.instance.showInputDialog((byte) 9, originAttachCopperText, MainActivity.instance.getString(R.string.tip_input_money_value), 6, this.menu.backButton);
			return;
		}
		case 6: {
			String moneyText = this.menu.goldInput.getText();
			if (moneyText == null || moneyText.trim().equals("0")) {
				moneyText = "";
			}

			UcInitState strings = GameResources.toaster;
			GameView.instance.showInputDialog((byte) 9, moneyText, MainActivity.instance.getString(R.string.tip_input_money_value), 6, this.menu.goldInput);
			return;
		}
		case 7: {
			String originAttachSilverText = this.menu.copperInput.getText();
			if (originAttachSilverText == null || originAttachSilverText.trim().equals("0")) {
				originAttachSilverText = "";
			}

			UcInitState strings = GameResources.toaster;
			GameView.instance.showInputDialog((byte) 9, originAttachSilverText, MainActivity.instance.getString(R.string.tip_input_money_value), 6, this.menu.copperInput);
			return;
		}
		case 8: {
			UcInitState strings = GameResources.toaster;
			// The body text comes back through TradeContentInput, which writes it into
			// contentInput.
			GameView.instance.showTextInput(this.menu.contentInput.getText(), MainActivity.instance.getString(R.string.tip_input_mail_content), 200, new TradeContentInput(this));
			return;
		}
		default:
			return;
		}
	}
}

/*
 * Routes clicks on the exchange page to a confirm call or an input dialog, and saves the clicked
 * tag so that ExchangeTextWatcher applies the returned text to the same field.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

/**
 * Opens the input dialog for the clicked field of the exchange page.
 */

final class InputDialogListener implements ClickListener {

	InputDialogListener(ExchangePage panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(ClickableView sender) {
		SoundManager.playSound(R.raw.audio_11);

		// The tag is the sender's zOrder. It is stored before the switch so the watcher can read
		// it when the dialog hands back text.
		panel.selectedTab = sender.zOrder;
		switch (sender.zOrder) {
		// Tag 1 confirms the amounts while the exchange group is shown, and the gift code
		// otherwise.
		case 1:
			if (panel.exchangeGroup.isActive()) {
				ExchangePage.confirmExchange(panel);
			} else {
				ExchangePage.confirmExchangeCode(panel);
			}
			break;
		case 2:
			String text1 = panel.goldButton.getText();
			// A null or zero amount is replaced by the empty_string resource as the dialog's text.
			if (text1 == null || text1.trim().equals("0")) {
				text1 = MainActivity.instance
						.getString(R.string.empty_string);
			}
			// Every amount dialog uses type 9 with 8 as the fourth argument, the code dialog uses
			// type 8 with 100, and all of them report back through the same textWatcher.
			GameView.instance.showInputDialog((byte) 9, text1,
					MainActivity.instance.getString(R.string.tip_input_gold_to_silver), 8,
					panel.textWatcher);
			break;
		case 3:
			String text2 = panel.silverButton.getText();
			if (text2 == null || text2.trim().equals("0")) {
				text2 = MainActivity.instance
						.getString(R.string.empty_string);
			}
			GameView.instance.showInputDialog((byte) 9, text2,
					MainActivity.instance.getString(R.string.tip_input_gold_to_copper), 8,
					panel.textWatcher);
			break;
		case 4:
			// The code field's current text is passed as it is, with no zero check.
			GameView.instance.showInputDialog((byte) 8,
					panel.codeInput.getText(),
					MainActivity.instance.getString(R.string.tip_input_exchange_code),
					100, panel.textWatcher);
			break;
		case 5:
			String text3 = panel.copperButton.getText();
			if (text3 == null || text3.trim().equals("0")) {
				text3 = MainActivity.instance
						.getString(R.string.empty_string);
			}
			GameView.instance.showInputDialog((byte) 9,
					text3,
					MainActivity.instance.getString(R.string.tip_input_silver_to_copper), 8,
					panel.textWatcher);
			break;
		}
	}

	final ExchangePage panel;
}

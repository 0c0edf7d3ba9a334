/*
 * Handles taps on five numeric fields of a trade panel. Each tap plays a click sound, then opens
 * the game's input dialog for the tapped field. The dialog starts with that field's current text
 * and passes the entered value to the watcher paired with that field. The tapped field is
 * identified by the button's zOrder, 0 through 4. Any other zOrder only plays the sound.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class InputTipListener
implements ClickListener {
    final InfoPanel state;
    final TextEntryListener countWatcher;
    final ClickableView countField;
    final ClickableView priceField;
    final TextEntryListener priceWatcher;
    final TextEntryListener profitWatcher;
    final ClickableView profitField;
    final TextEntryListener totalWatcher;
    final ClickableView totalField;
    final ClickableView rateField;
    final TextEntryListener rateWatcher;

		/**
		 * Parameter names differ from the fields they fill: profitField is stored as rateField,
		 * totalPriceField as profitField and extraField as totalField. Each view still stays
		 * paired with the watcher passed right after it.
		 */
		InputTipListener(InfoPanel infoPanel, ClickableView valueField, TextEntryListener valueChangeListener, ClickableView priceField, TextEntryListener priceChangeListener, ClickableView profitField, TextEntryListener feeChangeListener, ClickableView totalPriceField, TextEntryListener profitChangeListener, ClickableView extraField, TextEntryListener profitChangeListener2) {
			this.state = infoPanel;
			this.countField = valueField;
			this.countWatcher = valueChangeListener;
			this.priceField = priceField;
			this.priceWatcher = priceChangeListener;
			this.rateField = profitField;
			this.rateWatcher = feeChangeListener;
			this.profitField = totalPriceField;
			this.profitWatcher = profitChangeListener;
			this.totalField = extraField;
			this.totalWatcher = profitChangeListener2;
		}


		@Override
		public final void onClick(ClickableView button) {
			SoundManager.playSound(R.raw.audio_11);
			// zOrder 0 to 4 selects the count, price, rate, profit or total field in that order.
			switch (button.zOrder) {
				case 0: {
					// The count prompt shows the field's text as is, including "0", and uses the
					// item-count tip string.
					GameView.instance.showInputDialog((byte)9, this.countField.getText(), MainActivity.instance.getString(R.string.tip_input_item_count), 3, this.countWatcher);
					break;
				}
				case 1: {
				var strV1 = this.priceField.getText();
				// Null text, or text that trims to "0", is replaced by an empty string, so the
				// dialog opens empty instead of showing 0. Cases 2 to 4 do the same.
				if (strV1 == null || strV1.trim().equals("0")) {
					strV1 = "";
				}
				GameView.instance.showInputDialog((byte)9, strV1, MainActivity.instance.getString(R.string.tip_input_money_value), 7, this.priceWatcher);
					break;
				}
				case 2: {
					String strV2 = this.rateField.getText();
					if (strV2 == null || strV2.trim().equals("0")) {
						strV2 = "";
					}
					GameView.instance.showInputDialog((byte) 9, strV2, MainActivity.instance.getString(R.string.tip_input_money_value), 7, this.rateWatcher);
					break;
				}
				case 3: {
					String strV3 = this.profitField.getText();
					if (strV3 == null || strV3.trim().equals("0")) {
						strV3 = "";
					}
					GameView.instance.showInputDialog((byte)9, strV3, MainActivity.instance.getString(R.string.tip_input_money_value), 7, this.profitWatcher);
					break;
				}
				case 4: {
					String strV4 = this.totalField.getText();
					if (strV4 == null || strV4.trim().equals("0")) {
						strV4 = "";
					}
					GameView.instance.showInputDialog((byte) 9, strV4, MainActivity.instance.getString(R.string.tip_input_money_value), 7, this.totalWatcher);
					break;
				}
			}
		}
    }

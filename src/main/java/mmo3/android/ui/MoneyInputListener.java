/*
 * Sends clicks on three money fields to the shared input dialog. The fields are told apart by the
 * clicked widget's zOrder of 1, 2 or 3, and each gets its own watcher that receives the typed
 * value. Any other zOrder does nothing.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class MoneyInputListener
implements ClickListener {
    final InfoPanel state;
    final ClickableView countField;
    final ClickableView profitField;
    final ClickableView priceField;

		/**
		 * Parameters are stored under different field names: the second goes to countField, the
		 * third to priceField and the fourth to profitField. zOrder 1, 2 and 3 open these fields
		 * in that order.
		 */
		MoneyInputListener(InfoPanel infoPanel, ClickableView priceField, ClickableView feeField, ClickableView profitField) {
			this.state = infoPanel;
			this.countField = priceField;
			this.priceField = feeField;
			this.profitField = profitField;
		}

		@Override
		public final void onClick(ClickableView button) {
			switch (button.zOrder) {
				case 1: {
					var str1V1 = this.countField.getText();
					// A field that is null or shows just 0 opens the dialog empty instead of
					// prefilled with 0. Cases 2 and 3 apply the same rule to their own fields.
					if (str1V1 == null || str1V1.trim().equals("0")) {
						str1V1 = "";
					}
					GameView.instance.showInputDialog((byte) 9, str1V1, MainActivity.instance.getString(R.string.tip_input_money_value), 7, new FirstFieldWatcher(this));
					break;
				}
				case 2: {
					var str1V2 = this.priceField.getText();
					if (str1V2 == null || str1V2.trim().equals("0")) {
						str1V2 = "";
					}
					GameView.instance.showInputDialog((byte) 9, str1V2, MainActivity.instance.getString(R.string.tip_input_money_value), 7, new SecondFieldWatcher(this));
					break;
				}
				case 3: {
					var str1V3 = this.profitField.getText();
					if (str1V3 == null || str1V3.trim().equals("0")) {
						str1V3 = "";
					}
					GameView.instance.showInputDialog((byte)9, str1V3, MainActivity.instance.getString(R.string.tip_input_money_value), 7, new ThirdFieldWatcher(this));
					break;
				}
			}
		}
    }

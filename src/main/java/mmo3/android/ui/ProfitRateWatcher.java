/*
 * Parses text entered for the rate field and writes the result to slot 1 of the panel's shared int
 * array. It then refreshes the rate field, a second field and a label. In linked mode the input is
 * treated as a total and divided by the count in slot 0 to give a per-unit value. Otherwise the
 * input is stored unchanged.
 */
package mmo3.android.ui;

import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;

final class ProfitRateWatcher
implements TextEntryListener {
    final boolean linked;
    final InfoPanel state;
    final ClickableView profitField;
    final TextLabel profitLabel;
    final ClickableView rateField;

		ProfitRateWatcher(InfoPanel infoPanel, boolean canUpdate, ClickableView priceField, ClickableView feeField, TextLabel feeLabel) {
			this.state = infoPanel;
			this.linked = canUpdate;
			this.rateField = priceField;
			this.profitField = feeField;
			this.profitLabel = feeLabel;
		}

		@Override
		public final void onTextEntered(CharSequence value) {
			String str = value.toString();
			// Blank input leaves the array and the views unchanged.
			if (str != null && str.trim().length() > 0) {
				int a = Integer.parseInt(str);
				int mCount = ((int[])this.state.data)[0];
				if (this.linked) {
					// Integer division truncates, so a total of 250 over a count of 3 stores 83. A
					// count of 0 or less stores 0 instead of dividing.
					if (mCount > 0) {
						((int[])this.state.data)[1] = a / mCount;
					} else {
						((int[])this.state.data)[1] = 0;
					}
					this.rateField.setText(Integer.toString(((int[])this.state.data)[1]), -205956);
					// Multiplying back loses the remainder: 83 times 3 shows 249, not the 250 that
					// was entered.
					int result = ((int[])this.state.data)[1] * mCount;
					this.profitField.setText(Integer.toString(result), -205956);
					// The label shows the amount divided by 100, rounded up, so 249 shows as 3.
					result = (int)Math.ceil((double)result / 100.0);
					this.profitLabel.setText("" + result, -205956);
				} else {
					((int[])this.state.data)[1] = a;
					this.profitField.setText(Integer.toString(a), -205956);
					a = (int)Math.ceil((double)a / 100.0);
					this.profitLabel.setText("" + a, -205956);
				}
			}
		}
    }

/*
 * Parses text entered for a profit amount and writes the result to slot 2 of the panel's shared
 * int array. In linked mode the entered total is shown in the value field and divided by the count
 * in slot 0; that per-unit amount is shown in the profit field. Otherwise the input is stored and
 * shown directly. In both modes the label shows the entered amount divided by 100, rounded up.
 */
package mmo3.android.ui;

import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;

final class ProfitWatcher
implements TextEntryListener {
    final boolean linked;
    final InfoPanel state;
    final ClickableView valueField;
    final ClickableView profitField;
    final TextLabel profitLabel;

		ProfitWatcher(InfoPanel infoPanel, boolean canUpdative, ClickableView priceField, ClickableView feeField, TextLabel feeLabel) {
			this.state = infoPanel;
			this.linked = canUpdative;
			this.valueField = priceField;
			this.profitField = feeField;
			this.profitLabel = feeLabel;
		}

		@Override
		public final void onTextEntered(CharSequence value) {
			String str = value.toString();
			if (str != null && str.trim().length() > 0) {
				int a = Integer.parseInt(str);
				int mCount = ((int[])this.state.data)[0];
				if (this.linked) {
					this.valueField.setText(Integer.toString(a), -205956);
					// A count of 0 or less stores 0. Otherwise the division truncates, so 500 over
					// 3 stores 166.
					if (mCount > 0) {
						((int[])this.state.data)[2] = a / mCount;
					} else {
						((int[])this.state.data)[2] = 0;
					}
					this.profitField.setText(Integer.toString(((int[])this.state.data)[2]), -205956);
					// The label uses the entered total, not the per-unit value: 500 shows 5 and
					// 501 shows 6.
					a = (int)Math.ceil((double)a / 100.0);
					this.profitLabel.setText("" + a, -205956);
				} else {
					((int[])this.state.data)[2] = a;
					this.valueField.setText(Integer.toString(a), -205956);
					a = (int)Math.ceil((double)a / 100.0);
					this.profitLabel.setText("" + a, -205956);
				}
			}
		}
    }

/*
 * Parses text entered for the unit price and shows it in the rate field. In linked mode slot 1 of
 * the shared array keeps the per-unit price, and the total field shows count times price. In
 * unlinked mode slot 1 stores count times the input. The label shows either the total divided by
 * 100 rounded up, or slot 2 plus 1000 times slot 1, divided by 100 and rounded down.
 */
package mmo3.android.ui;

import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;

final class UnitPriceWatcher
implements TextEntryListener {
    final boolean linked;
    final InfoPanel state;
    final ClickableView rateField;
    final ClickableView totalPriceField;
    final TextLabel totalLabel;

		UnitPriceWatcher(InfoPanel infoPanel, boolean canUpdate, ClickableView priceField, ClickableView totalPriceField, TextLabel totalPriceLabel) {
			this.state = infoPanel;
			this.linked = canUpdate;
			this.rateField = priceField;
			this.totalPriceField = totalPriceField;
			this.totalLabel = totalPriceLabel;
		}

		@Override
		public final void onTextEntered(CharSequence value) {
			String text = value.toString();
			if (text != null && text.trim().length() > 0) {
				int result;
				if (this.linked) {
					((int[])this.state.data)[1] = Integer.parseInt(text);
					this.rateField.setText(Integer.toString(((int[])this.state.data)[1]), -205956);
					// Count 4 at a price of 125 gives 500, and the label shows 5.
					int number = ((int[])this.state.data)[0] * ((int[])this.state.data)[1];
					result = (int)Math.ceil((double)number / 100.0);
					// With a count of 0 or less the total field shows "0" instead of the product.
					this.totalPriceField.setPlainText(((int[])this.state.data)[0] > 0 ? "" + number : "0");
				} else {
					int a = Integer.parseInt(text);
					this.rateField.setText(Integer.toString(a), -205956);
					((int[])this.state.data)[1] = a * ((int[])this.state.data)[0];
					this.totalPriceField.setPlainText(((int[])this.state.data)[0] > 0 ? "" + ((int[])this.state.data)[1] : "0");
					// With slot 2 at 50 and slot 1 at 3, the label shows (50 + 3000) / 100 = 30.
					result = (((int[])this.state.data)[2] + ((int[])this.state.data)[1] * 1000) * 1 / 100;
				}
				this.totalLabel.setText("" + result, -205956);
			}
		}
    }

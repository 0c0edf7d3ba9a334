/*
 * Parses the entered amount, shows it in the count field, and writes slot 2 of the panel's shared
 * int array. It also puts a total in the total-price field and a derived figure in a label. Linked
 * and unlinked modes differ in what slot 2 holds and in how the label is rounded.
 */
package mmo3.android.ui;

import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;

final class TotalPriceWatcher
implements TextEntryListener {
    final boolean linked;
    final InfoPanel state;
    final ClickableView totalPriceField;
    final ClickableView countField;
    final TextLabel totalLabel;

		TotalPriceWatcher(InfoPanel infoPanel, boolean canUpdate, ClickableView extraField, ClickableView totalPriceField, TextLabel totalPriceLabel) {
			this.state = infoPanel;
			this.linked = canUpdate;
			this.countField = extraField;
			this.totalPriceField = totalPriceField;
			this.totalLabel = totalPriceLabel;
		}

		@Override
		public final void onTextEntered(CharSequence value) {
			String text = value.toString();
			// Blank input changes nothing.
			if (text != null && text.trim().length() > 0) {
				int result;
				if (this.linked) {
					((int[])this.state.data)[2] = Integer.parseInt(text);
					this.countField.setText(Integer.toString(((int[])this.state.data)[2]), -205956);
					// In linked mode the total is the count in slot 0 times the input. Count 3
					// with input 250 gives 750, and the label shows 750 divided by 100, rounded
					// up, which is 8.
					int a = ((int[])this.state.data)[0] * ((int[])this.state.data)[2];
					result = (int)Math.ceil((double)a / 100.0);
					this.totalPriceField.setPlainText("" + a);
				} else {
					int a = Integer.parseInt(text);
					this.countField.setText(Integer.toString(a), -205956);
					((int[])this.state.data)[2] = a * ((int[])this.state.data)[0];
					this.totalPriceField.setPlainText("" + ((int[])this.state.data)[2]);
					// In unlinked mode slot 2 holds the total itself. The label adds 1000 times
					// slot 1 and rounds the division by 100 down: a total of 750 with slot 1 at 2
					// gives 2750 / 100 = 27.
					result = (((int[])this.state.data)[2] + ((int[])this.state.data)[1] * 1000) * 1 / 100;
				}
				this.totalLabel.setText("" + result, -205956);
			}
		}
    }

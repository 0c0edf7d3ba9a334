/*
 * Parses text entered as a quantity and stores it in slot 0 of the panel's shared int array. In
 * linked mode it recomputes two totals from the per-unit values in slots 1 and 2. Each total is
 * shown in a field, and the same total divided by 100, rounded up, is shown in a label. Otherwise
 * the quantity is clamped to the item stack's count, and the clamped value is pushed to the value
 * field and the slider when they exist.
 */
package mmo3.android.ui;

import game.android.battle.ItemStack;
import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.StepSlider;
import mmo3.android.ui.list.TextLabel;

final class QuantityWatcher
implements TextEntryListener {
    final ItemStack config;
    final InfoPanel state;
    final ClickableView valueField;
    final TextLabel unitPriceLabel;
    final boolean linked;
    final TextLabel totalPriceLabel;
    final ClickableView totalPriceField;
    final ClickableView profitField;
    final StepSlider slider;

		QuantityWatcher(InfoPanel infoPanel, boolean canUpdative, ClickableView v, TextLabel endPriceLabel, TextLabel feeLabel, ClickableView endPriceField, ClickableView feeField, ItemStack itemStack, StepSlider quantitySlider) {
			this.state = infoPanel;
			this.linked = canUpdative;
			this.valueField = v;
			this.unitPriceLabel = endPriceLabel;
			this.totalPriceLabel = feeLabel;
			this.totalPriceField = endPriceField;
			this.profitField = feeField;
			this.config = itemStack;
			this.slider = quantitySlider;
		}

		@Override
		public final void onTextEntered(CharSequence value) {
			String text = value.toString();
			if (text != null && text.trim().length() > 0) {
				((int[])this.state.data)[0] = Integer.parseInt(text);
				int count = ((int[])this.state.data)[0];
				if (this.linked) {
					this.valueField.setText(Integer.toString(count), -205956);
					// Count 4 with slot 1 at 250 and slot 2 at 30 gives totals of 1000 and 120,
					// which the labels show as 10 and 2.
					int totalPrice = count * ((int[])this.state.data)[1];
					int totalFee = ((int[])this.state.data)[2] * count;
					int rounded = (int)Math.ceil((double)totalPrice / 100.0);
					this.unitPriceLabel.setText("" + rounded, -205956);
					rounded = (int)Math.ceil((double)totalFee / 100.0);
					this.totalPriceLabel.setText("" + rounded, -205956);
					// With a count of 0 or less the fields show "0", while the labels above still
					// use the computed products.
					if (count > 0) {
						this.totalPriceField.setPlainText("" + totalPrice);
						this.profitField.setPlainText("" + totalFee);
					} else {
						this.totalPriceField.setPlainText("0");
						this.profitField.setPlainText("0");
					}
				} else {
					// non-positive input falls back to 1, larger input is capped at the available count
					int clamped = 1;
					if (count > 0) {
						// With 5 in stock, input 8 stores 5, input 3 stores 3 and input 0 stores
						// 1.
						clamped = count > this.config.count ? this.config.count : count;
					}
					((int[])this.state.data)[0] = clamped;
					// The value field and the slider can be null, so each one is updated only if
					// present. The clamped value is written to slot 0 before either update.
					if (this.valueField != null) {
						this.valueField.setText(Integer.toString(clamped), -205956);
					}
					if (this.slider != null) {
						this.slider.setValue(clamped);
					}
				}
			}
		}
    }

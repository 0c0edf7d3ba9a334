/*
 * A progress callback that stores each applied value in slot 0 of the panel's shared int array. It
 * shows the value in the field only when the panel is not linked and a field was given.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ProgressCallback;

final class ValueChangeListener
extends ProgressCallback {
    final boolean linked;
    final InfoPanel state;
    final ClickableView valueField;

		ValueChangeListener(InfoPanel infoPanel, boolean bl, ClickableView clickableView) {
			this.state = infoPanel;
			this.linked = bl;
			this.valueField = clickableView;
		}

		@Override
		public final void applyValue(int toNumber) {
			((int[])this.state.data)[0] = toNumber;
			// When linked, only slot 0 changes and the field is left as it is.
			if (!this.linked) {
				int n = ((int[])this.state.data)[0];
				if (this.valueField != null) {
					this.valueField.setPlainText("" + n);
				}
			}
		}
    }

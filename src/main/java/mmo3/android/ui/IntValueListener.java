/*
 * Receives an int from a numeric picker, stores it in slot 0 of the panel's shared int array and
 * shows it as plain text in the given field.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.IntListener;

final class IntValueListener
implements IntListener {
    final InfoPanel state;
    final ClickableView valueField;

		IntValueListener(InfoPanel infoPanel, ClickableView clickableView) {
			this.state = infoPanel;
			this.valueField = clickableView;
		}

		@Override
		public final void onValue(int n) {
			((int[])this.state.data)[0] = n;
			this.valueField.setPlainText("" + n);
		}
    }

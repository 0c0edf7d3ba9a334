/*
 * Receives a picked number, writes it as the button's text, and stores it in the int array held in
 * owner.owner.data at the button's zOrder. That array must therefore be at least zOrder + 1 long.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ProgressCallback;
import game.main.MainActivity;

final class QuantityPickedCallback extends ProgressCallback {

	final BoundsInputListener owner;
	final ClickableView        button;
	
	QuantityPickedCallback(final BoundsInputListener owner, final ClickableView button) {
		
		this.owner  = owner;
		this.button = button;
	}
	
	@Override
	public final void applyValue(int value) {
		
		button.setPlainText(MainActivity.instance.getString(R.string.empty_string) + value);
		((int[]) owner.owner.data)[button.zOrder] = value;
	}
}

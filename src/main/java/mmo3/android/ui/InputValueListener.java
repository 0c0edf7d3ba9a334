/*
 * Click handler for the number button of CompareTooltip.addNumberButton, which passes the slider's
 * min and max as anchorX and anchorY; the slider and button are kept for the RangeInputListener it
 * creates.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.StepSlider;
import game.main.GameView;
import game.main.MainActivity;

final class InputValueListener implements ClickListener {
	final CompareTooltip owner;
	final int anchorX, anchorY;
	final StepSlider panel;
	final ClickableView button;

	InputValueListener(CompareTooltip owner, int anchorX, int anchorY, StepSlider panel, ClickableView button) {
		this.owner = owner;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.panel = panel;
		this.button = button;
	}

	@Override
	public final void onClick(ClickableView sender) {
		final String buttonText = sender.getText();
		GameView.instance.showInputDialog((byte) 9, buttonText,
				MainActivity.instance.getString(R.string.tip_input_corrent_value), 3,
				new RangeInputListener(this));
	}
}

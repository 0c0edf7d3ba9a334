/*
 * Plays the click sound and opens the money input (type 9, with 7 passed) for whichever of two
 * fields was tapped, chosen by zOrder: 1 for the first field, 2 for the second. Any other zOrder
 * only plays the sound.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

/**
 * Opens the money input for one of the two amount fields, starting empty when the field holds zero.
 */
final class InputDialogListener implements ClickListener {
	final InfoPanel owner;
	final ClickableView firstInput;
	final TextEntryListener firstListener;
	final ClickableView secondInput;
	final TextEntryListener secondListener;

	InputDialogListener(InfoPanel owner, ClickableView bGoldInput, TextEntryListener bGoldListener, ClickableView goldInput, TextEntryListener goldListener) {
		this.owner = owner;
		this.firstInput = bGoldInput;
		this.firstListener = bGoldListener;
		this.secondInput = goldInput;
		this.secondListener = goldListener;
	}

	@Override
	public final void onClick(ClickableView widget) {
		SoundManager.playSound(R.raw.audio_11);
		
		switch (widget.zOrder) {
		case 1: {
			String value = firstInput.getText();
			// A field with no text, or showing "0" even with surrounding spaces, opens the input
			// empty instead of prefilled.
			if (value == null || value.trim().equals("0")) {
				value = "";
			}
			// Each field's own listener receives the entry; this class does not write the value
			// back.
			GameView.instance.showInputDialog((byte) 9, value, MainActivity.instance.getString(R.string.tip_input_money_value), 7, firstListener);
			break;
		}
		case 2: {
			String value = secondInput.getText();
			if (value == null || value.trim().equals("0")) {
				value = "";
			}
			GameView.instance.showInputDialog((byte) 9, value, MainActivity.instance.getString(R.string.tip_input_money_value), 7, secondListener);
			break;
		}
		}
	}
}

/*
 * Opens the shared input dialog on click, seeding it with the text of the button given at
 * construction and passing the typed result to the stored TextEntryListener.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

/**
 * Opens the item count input, prefilled with the button's current text.
 */
final class InputPromptListener implements ClickListener {
	final InfoPanel owner;
	final ClickableView button;
	final TextEntryListener listener;

	InputPromptListener(InfoPanel owner, ClickableView button, TextEntryListener listener) {
		this.owner = owner;
		this.button = button;
		this.listener = listener;
	}

	@Override
	public final void onClick(ClickableView widget) {
		// The clicked widget argument is ignored, so the prefill always comes from the stored
		// button.
		GameView.instance.showInputDialog((byte) 9, button.getText(), MainActivity.instance.getString(R.string.tip_input_item_count),
				3, listener);
	}
}

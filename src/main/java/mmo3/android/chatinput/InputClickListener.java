/*
 * Stores the clicked view id as the owner's pendingAction; a send click in chat or talk mode first
 * moves the field text into pendingText and clears the field.
 */
package mmo3.android.chatinput;

import android.view.View;

import com.lantenor.game.uc.R;

import game.main.MainActivity;

final class InputClickListener implements View.OnClickListener {
	final ChatInputBar owner;

	InputClickListener(ChatInputBar owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == 4 && (owner.mode == ChatInputBar.MODE_CHAT || owner.mode == ChatInputBar.MODE_TALK)) {
			owner.pendingText = owner.inputField.getText();
			owner.inputField.setText(MainActivity.instance.getString(R.string.empty_string));
		}
		owner.pendingAction = view.getId();
	}
}

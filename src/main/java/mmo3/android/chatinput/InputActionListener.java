/*
 * Handles editor actions from the chat input field, deciding which IME action or key closes the
 * bar and whether the event is consumed.
 */
package mmo3.android.chatinput;

import android.view.KeyEvent;
import android.widget.TextView;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;

import game.main.GameResources;
import game.main.MainActivity;

final class InputActionListener implements TextView.OnEditorActionListener {
    InputActionListener(ChatInputBar panel) {
        super();
        this.owner = panel;
    }

    @Override
    public final boolean onEditorAction(TextView field, int action, KeyEvent event) {
        boolean consumed = true;
        // 6 and 4 are IME_ACTION_DONE and IME_ACTION_SEND. In chat or talk mode the text is
        // stashed as pendingText with pendingAction 4 and the field emptied before hiding.
        if (action == 6 || action == 4) {
            if (this.owner.mode == ChatInputBar.MODE_CHAT || this.owner.mode == ChatInputBar.MODE_TALK) {
                this.owner.pendingText = this.owner.inputField.getText();
                this.owner.pendingAction = 4;
                ImageEditText imageEditText = this.owner.inputField;
                MainActivity mainActivity = MainActivity.instance;
                UcInitState ucInitState = GameResources.toaster;
                imageEditText.setText(mainActivity.getString(R.string.empty_string));
            }
            this.owner.setVisibility(8);
        } else if (event == null || event.getKeyCode() != 66 || (this.owner.inputField.getInputType() & 131072) == 0) {
            consumed = false;
        } else {
            this.owner.setVisibility(8);
        }
        return consumed;
    }

    final ChatInputBar owner;
}

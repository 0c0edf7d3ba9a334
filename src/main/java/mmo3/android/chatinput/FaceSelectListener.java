/*
 * Handles a pick in a ChatInputBar's face dialog: closes the dialog and posts an InputLengthTask
 * with the chosen code to the UI thread.
 */
package mmo3.android.chatinput;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.MainActivity;

final class FaceSelectListener extends DialogButtonAction {
    FaceSelectListener(ChatInputBar panel) {
        super();
        this.owner = panel;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView widget, byte action) {
        dialog.dispose();
        // The chosen face's code is carried in the widget's zOrder.
        int imageCode = widget.zOrder;
        MainActivity.instance.runOnUiThread(new InputLengthTask(this, imageCode));
    }

    final ChatInputBar owner;
}

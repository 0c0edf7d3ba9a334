/*
 * Closes the chat bar's menu popup and opens the dialog that matches the picked entry.
 */
package mmo3.android.chatinput;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class ModeSwitchListener implements OnSelectListener {
    ModeSwitchListener(ChatInputBar panel) {
        super();
        this.owner = panel;
    }

    @Override
    public final void onItemSelected(ClickableView widget, int index) {
        this.owner.menuPopup.dispose();
        ChatInputBar.clearMenuState(this.owner);
        // Index 0 opens the face dialog, 1 the mission dialog and 2 the items dialog. Any other
        // index only closes the menu, because the popup is disposed and the menu state cleared
        // first.
        switch (index) {
            case 0:
                this.owner.showChatFaceDialog();
                break;
            case 1:
                this.owner.showMissionDialog();
                break;
            case 2:
                this.owner.showItemsDialog();
                break;
        }
    }

    final ChatInputBar owner;
}

/*
 * Handles a pick in a ChatInputBar's item dialog: closes the dialog and, when the chosen slot
 * holds an item, posts an ItemLinkAppender to the UI thread.
 */
package mmo3.android.chatinput;

import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.MainActivity;

final class ItemSelectListener extends DialogButtonAction {
    ItemSelectListener(ChatInputBar owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView widget, byte action) {
        dialog.dispose();
        // The selection is an int array; its first element, cast to short, is the id passed to
        // getSlot and to ItemLinkAppender.
        short itemId = (short) ((int[]) dialog.getSelection())[0];
        ItemStack stack = GameState.instance.player.getSlot(itemId);
        // A null slot, a count of zero or less, or a missing item adds nothing.
        if (stack != null && stack.count > 0 && stack.item != null) {
            MainActivity.instance.runOnUiThread(new ItemLinkAppender(this, itemId));
        }
    }

    final ChatInputBar owner;
}

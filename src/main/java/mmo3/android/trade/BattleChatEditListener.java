/*
 * Saves text typed into a popup as one alternate chat message. On the 8000 button it updates the
 * settings list row and the player's chatMessagesAlt entry at the same index, then stores the
 * player's notes.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class BattleChatEditListener extends DialogButtonAction {
    final int index;
    final SettingsScreen owner;
    BattleChatEditListener(SettingsScreen panelA, int typeA) {
        owner = panelA;
        index = typeA;
    }
    @Override
    public final void onAction(PopupDialog sender, ClickableView item, byte type) {
        sender.dispose();
        // Any other button only closes the dialog, and nothing changes.
        if (item.zOrder == 8000) {
            String name = (String) sender.getSelection();
            // A null selection is saved as empty text, so neither the list row nor the array
            // receives null from this path.
            if (name == null) {
                name = "";
            }
            owner.chatList.getItem(index).setPlainText(name);
            // The array is written before saveNotes, so the saved notes already hold the new text.
            GameState.instance.player.chatMessagesAlt[index] = name;
            GameState.saveNotes(GameState.instance.player);
        }
    }
}

/*
 * Confirms the dialog. The button with zOrder 8000 builds one packet from the stored type, the
 * stack's item id, the first selection value and the slot.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class ItemPanelOpenBoxConfirm
extends DialogButtonAction {

    final ItemPanel owner;
    final ItemStack item;
    final byte equipType;
    final short slot;

    ItemPanelOpenBoxConfirm(ItemPanel owner, byte equipType, ItemStack item, short slot) {
        this.owner = owner;
        this.equipType = equipType;
        this.item = item;
        this.slot = slot;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView button, byte kind) {
        dialog.dispose();
        if (button.zOrder == 8000) {
            int[] selection = (int[]) dialog.getSelection();
            Packet packet = Packet.ofTwoIntsAndShort(equipType, this.item.item.id, selection[0], this.slot);
            // The same packet goes to GameState.sendPacket with the panel and then to
            // GameView.send. The returned loading dialog is kept in owner.activeDialog.
            GameState.sendPacket(packet, owner);
            GameView.send(false, packet);
            owner.activeDialog = GameView.showLoadingDialog(true);
        }
    }
}

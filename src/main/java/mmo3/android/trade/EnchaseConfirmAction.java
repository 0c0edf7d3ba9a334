/*
 * Confirms setting a gem into equipment. On the 8000 button (written 0x1f40), it reads the
 * selected gem and equipment stacks and locks the equipment's item when the gem has bind bit 4. It
 * then sends a request with both slot indexes and the equipment id.
 */
package mmo3.android.trade;

import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class EnchaseConfirmAction extends DialogButtonAction {
    final Equipment equipment;
    final EquipGemPanel owner;
    EnchaseConfirmAction(EquipGemPanel equipgempanel, Equipment equipment1)
    {
        owner = equipgempanel;
        equipment = equipment1;
    }

    @Override
    public final void onAction(PopupDialog popupdialog, ClickableView clickableview, byte byte0)
    {
        popupdialog.dispose();
        if(clickableview.zOrder == 0x1f40)
        {
            // The gem slot must hold a stack, since its item is read at once. The equipment stack
            // is dereferenced only when the bind bit is set.
            ItemStack itemstack = GameState.instance.player.getSlot(owner.selectedGem);
            ItemStack itemstack1 = GameState.instance.player.getSlot(owner.selectedEquip);
            boolean flag;
            // Tests the bit of value 4: flags 6 (binary 110) set it, while flags 3 (binary 011) do
            // not.
            if((4 & itemstack.item.bindFlags) == 4)
                flag = true;
            else
                flag = false;
            // The lock is set locally, before the packet goes out.
            if(flag)
                itemstack1.item.locked = true;
            Packet packet = Packet.buildShortPairInt(owner.selectedGem, owner.selectedEquip, equipment.id);
            GameState.sendPacket(packet, owner);
            GameView.send(true, packet);
            // Once the request is sent, selectGem is called with -1.
            owner.selectGem((short)-1);
        }
    }
}

/*
 * On a true state change, requests the owning list's next page: listMode advances by itemCount,
 * and a packet asks for 20 entries at that offset for the keyword.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.list.StateListener;
import game.main.GameView;
import game.main.Packet;

final class ScrollLoadListener implements StateListener {
    final EquipEnhanceView owner;
    ScrollLoadListener(EquipEnhanceView equipenhanceview)
    {
        owner = equipenhanceview;
    }

    @Override
    public final void onStateChanged(boolean flag)
    {
        // Example: with listMode 0, itemCount 20 and refreshType 45, requests go out at 20 and 40,
        // then stop because 60 is not below 45. A listView shorter than equipList, or one already
        // holding refreshType items, also sends nothing.
        if(flag && owner.listView.height >= owner.equipList.height && owner.refreshType != owner.listView.getItemCount() && owner.listMode + owner.itemCount < owner.refreshType)
        {
            owner.listMode += owner.itemCount;
            Packet packet = Packet.ofTextAndShorts((byte)2, owner.keyword, owner.listMode, (short)20);
            GameState.sendPacket(packet, owner);
            GameView.send(true, packet);
        }
    }
}

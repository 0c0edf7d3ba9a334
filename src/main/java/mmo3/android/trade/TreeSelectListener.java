/*
 * Turns a tree selection into a request. The tree and row indices pick an entry of slotIndexMap.
 * When one is found, the view records the row, clears refreshing, pauses the player and sends a
 * ready packet carrying that entry.
 */
package mmo3.android.trade;

import android.util.Log;
import game.android.battle.GameState;
import mmo3.android.ui.list.OnItemChosenListener;
import game.main.GameView;
import game.main.Packet;

final class TreeSelectListener implements OnItemChosenListener {
    final EquipEnhanceView owner;
    TreeSelectListener(EquipEnhanceView equipenhanceview)
    {
        owner = equipenhanceview;
    }

    @Override
    public final void onItemChosen(int i, int j)
    {
        Log.d("HK", (new StringBuilder("treeId:")).append(i).append(";selectIndex:").append(j).toString());
        int k = -1;
        // When i is -1, row j is the index; otherwise the index is i+j+1, so i 2 and j 1 read
        // entry 4. An empty map leaves k at -1, and nothing is sent.
        if(owner.slotIndexMap.size() > 0)
        {
            if(i == -1)
                k = ((Integer)owner.slotIndexMap.get(j)).intValue();
            else
                k = ((Integer)owner.slotIndexMap.get(i + j + 1)).intValue();
        }
        if(k != -1)
        {
            owner.pageIndex = j;
            owner.refreshing = false;
            GameState.instance.player.paused = true;
            Packet packet = Packet.buildShortTwoBytes((short)k, (byte)0, (byte)0);
            packet.ready = true;
            GameState.sendPacket(packet, owner);
            GameView.send(true, packet);
        }
    }
}

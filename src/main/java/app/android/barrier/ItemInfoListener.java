/*
 * Selection listener for an item list: it closes the dialog, finds the inventory slot that holds
 * the chosen Item3's id, and uses the item in that slot on behalf of ChatInfo.instance.
 */
package app.android.barrier;

import java.util.Vector;

import game.android.battle.GameState;
import game.android.battle.Item3;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;

final class ItemInfoListener implements OnSelectListener {
    
    final ChatInfo owner;
    final PopupDialog dialog;
    final int count;
    final Vector items;

    ItemInfoListener(ChatInfo owner2, PopupDialog dialog2, int count2, Vector items2) {
        owner = owner2;
        dialog = dialog2;
        count = count2;
        items = items2;
    }
    
    @Override
    public void onItemSelected(ClickableView v, int index) {
        dialog.dispose();
        // An index outside 0 to count-1 only closes the dialog; count bounds the list here, so
        // items must hold at least count entries.
        if (index >= 0 && index < count) {
            short slot = GameState.instance.player.findItemSlot(((Item3) items.get(index)).id);
            GameView.instance.useItemFromSlot(GameState.instance.player.getSlot(slot), slot, ChatInfo.instance);
        }
    }
}

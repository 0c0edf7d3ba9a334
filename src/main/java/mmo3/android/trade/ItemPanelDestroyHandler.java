/*
 * Runs when the watched view is destroyed: it asks the player for a type 7 slot and, when that
 * lookup returns -1, shows the no-gem tip; nothing is changed otherwise.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.list.DestroyListener;
import game.main.GameView;
import game.main.MainActivity;

final class ItemPanelDestroyHandler
implements DestroyListener {

    final ItemPanel owner;

    ItemPanelDestroyHandler(ItemPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onDestroy() {
        // The tip shows only when findGemSlot returns -1. Any other result shows nothing.
        if (GameState.instance.player.findSlotType7() == -1)
            GameView.showTip(MainActivity.instance.getString(R.string.tip_player_has_no_gem), 2, (short) 9997, 30069);
    }
}

/*
 * When the state ends, the given view is deselected and the game view is asked to activate the NPC
 * that carries a mark, if one exists.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.actor.Npc;
import mmo3.android.ui.list.BaseStateListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;

final class ItemPanelTeachEquipCallback
extends BaseStateListener {

    final ClickableView item;
    final ItemPanel owner;

    ItemPanelTeachEquipCallback(ItemPanel owner, ClickableView item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onEnd() {
        item.setSelected(false);
        Npc npc = GameState.findNpcWithMark();
        // When findNpcWithMark returns null, the deselect is the only effect.
        if (npc != null)
            (GameView.instance).tryActivateNpc(npc);
    }
}

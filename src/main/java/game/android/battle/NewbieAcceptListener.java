/*
 * Finish handler for the newbie guide tip: disposes the parent step's dialog, pops the touch
 * dispatcher to 0x4E20, then sends the quest id with the dungeon NPC's id.
 */
package game.android.battle;

import mmo3.android.ui.list.FinishListener;
import game.main.GameView;
import game.main.Packet;
import mmo3.android.screen.TouchDispatcher;

final class NewbieAcceptListener implements FinishListener {
    final NewbieTipStep parent;

    NewbieAcceptListener(NewbieTipStep parent_) {
        this.parent = parent_;
    }

    @Override
    public final void onFinish() {
        this.parent.dialog.dispose();
        TouchDispatcher.popTo(0x4E20);
        Packet p = Packet.buildShortInt(this.parent.quest.id, this.parent.dungeon.npcId);
        GameView.send(true, p);
    }
}

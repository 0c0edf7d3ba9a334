/*
 * On each loop, drops the first entry of the GameState system queue when there is one, then asks
 * the battle screen to show its next message.
 */
package game.main;

import java.util.Vector;

import game.android.battle.GameState;
import mmo3.android.ui.list.LoopListener;

final class SlotLoopListener implements LoopListener {
    final BattleScreen battle;

    SlotLoopListener(BattleScreen battleScreen) {
        this.battle = battleScreen;
    }

    @Override
    public final void onLoop() {
        Vector messageQueue = GameState.getSystemQueue();
        // The empty check keeps remove(0) from throwing on an empty queue; showNextMessage runs
        // either way.
        if (!messageQueue.isEmpty()) {
            messageQueue.remove(0);
        }
        this.battle.showNextMessage();
    }
}

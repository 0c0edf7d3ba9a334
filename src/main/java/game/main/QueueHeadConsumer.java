/*
 * On each loop call, drops the oldest system message if there is one, then asks the screen for the
 * next; an empty queue still reaches showNextMessage.
 */
package game.main;

import java.util.Vector;

import game.android.battle.GameState;
import mmo3.android.ui.list.LoopListener;

final class QueueHeadConsumer implements LoopListener {
    final GameView screen;

    QueueHeadConsumer(GameView loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public final void onLoop() {
        Vector messageQueue = GameState.getSystemQueue();
        if (!messageQueue.isEmpty()) {
            messageQueue.remove(0);
        }
        this.screen.showNextMessage();
    }
}

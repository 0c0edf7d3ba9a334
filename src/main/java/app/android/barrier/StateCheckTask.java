/*
 * State listener whose isBlocking check blocks only while GameView's current state is 21; in that
 * case it also removes ChatInfo.instance from the touch layers.
 */
package app.android.barrier;

import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.BaseStateListener;
import game.main.GameView;

final class StateCheckTask extends BaseStateListener {
    
    final ChatInfo owner;

    StateCheckTask(ChatInfo owner2) {
        owner = owner2;
    }
    
    @Override
    public boolean isBlocking() {
        if (GameView.currentState != 21) {
            return false;
        }
        TouchDispatcher.removeLayer(ChatInfo.instance);
        return true;
    }
}

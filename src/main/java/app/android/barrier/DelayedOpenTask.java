/*
 * State listener that opens a new CharacterMenu, built with argument 2, when its state ends.
 */
package app.android.barrier;

import mmo3.android.ui.list.BaseStateListener;

final class DelayedOpenTask extends BaseStateListener {
    
    final ChatInfo owner;

    DelayedOpenTask(ChatInfo owner2) {
        owner = owner2;
    }
    
    @Override
    public void onEnd() {
        new CharacterMenu(2).show();
    }
}

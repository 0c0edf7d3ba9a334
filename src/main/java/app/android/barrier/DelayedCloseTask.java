/*
 * State listener that opens a new CharacterMenu, built with its default constructor, when its
 * state ends.
 */
package app.android.barrier;

import mmo3.android.ui.list.BaseStateListener;

final class DelayedCloseTask extends BaseStateListener {
    
    final ChatInfo owner;

    DelayedCloseTask(ChatInfo owner2) {
        owner = owner2;
    }
    
    @Override
    public void onEnd() {
        new CharacterMenu().show();
    }
}

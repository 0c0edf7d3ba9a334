/*
 * Layout-change listener that passes every change on to its owner's refreshLayout.
 */
package app.android.barrier;

import mmo3.android.ui.list.OnLayoutChangedListener;

final class RefreshListener implements OnLayoutChangedListener {
    
    final ChatInfo owner;

    RefreshListener(ChatInfo owner2) {
        owner = owner2;
    }
    
    @Override
    public void onLayoutChanged() {
        owner.refreshLayout();
    }
}

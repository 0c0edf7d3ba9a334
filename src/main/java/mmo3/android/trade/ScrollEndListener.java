package mmo3.android.trade;

import mmo3.android.ui.list.StateListener;

final class ScrollEndListener implements StateListener {
    
    final GuildListScreen owner;
    
    ScrollEndListener(GuildListScreen guildListScreen) {
        owner = guildListScreen;
    }
    
    @Override
    public final void onStateChanged(boolean onBottom) {
        
        // Fetches the next page only at the bottom of a list that fills its viewport and holds
        // fewer items than pageCount. It also requires pageIndex + guildCount to stay below
        // pageCount.
        if (onBottom == true && owner.listAdapter.height >= owner.guildList.height
            && owner.pageCount != owner.listAdapter.getItemCount()) {
            
            if (owner.pageIndex + owner.guildCount < owner.pageCount) {
                
                owner.pageIndex += owner.guildCount;
                owner.requestGuildList();
            }
        }
    }
}

/*
 * Opens the detail of the guild whose list row was selected.
 */
package mmo3.android.trade;

import game.android.battle.Building;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class RowSelectListener implements OnSelectListener {
    
    final GuildListScreen owner;
    
    RowSelectListener(GuildListScreen guildListScreen) {
        owner = guildListScreen;
    }
    
    @Override
    public final void onItemSelected(final ClickableView tag, int index) {
        
        // The tapped view is cast to GuildRowView, so this listener expects only such rows; a row
        // with no Building is ignored.
        Building data = ((GuildRowView) tag).data;
        if (data != null) {
            GuildListScreen.requestGuildDetail(owner, data.id);
        }
    }
}

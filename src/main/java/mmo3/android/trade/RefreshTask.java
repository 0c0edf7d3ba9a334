/*
 * Runs when a tracked state ends, reloading the player's guild detail and the guild list.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.list.BaseStateListener;

final class RefreshTask extends BaseStateListener {
    
    final GuildListScreen owner;
    
    RefreshTask(GuildListScreen guildListScreen) {
        owner = guildListScreen;
    }
    
    @Override
    public final void onEnd() {
        
        GuildListScreen.requestGuildDetail(owner, GameState.instance.player.guildId);
        // Passes listButton to the screen's click handler as though it had been tapped.
        owner.buttonClickHandler.onClick(owner.listButton);
    }
}

/*
 * Turns taps on the guild list screen's buttons into actions on that screen, choosing the action
 * from the tapped view's zOrder. Most cases call static helpers on GuildListScreen or GameView,
 * passing the owning screen along. The search case rewrites the screen's shared paging and filter
 * fields before asking it for a fresh list, so those fields must be set before requestGuildList
 * runs.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class ButtonClickListener implements ClickListener {
    
    final GuildListScreen owner;
    
    ButtonClickListener(GuildListScreen guildListScreen) {
        owner = guildListScreen;
    }
    
    @Override
    public final void onClick(final ClickableView tag) {
        
        // Each button is told apart only by its zOrder; a zOrder with no case here does nothing.
        switch (tag.zOrder) {
        
        case 1: {
            
            // The list tab is switched to only while the list button is visible, so a hidden
            // button ignores the tap.
            if (!owner.listButton.hidden) {
                GuildListScreen.showGuildListTab(owner);
            }
            break;
        }
        case 2: {
            // load my guild
            
            if (GameState.instance.player.guildId > 0) {
                // A guildId above zero means the player belongs to a guild, so its detail is
                // fetched; zero or less shows the tab for a player with no guild.
                GuildListScreen.requestGuildDetail(owner, GameState.instance.player.guildId);
            } else {
                GuildListScreen.showMyGuildTab(owner);
            }
            
            break;
        }
        
        case 3: {
            // The typed name goes back into nameInput, and the current text is passed in as the
            // starting value.
            GameView.instance.showInputDialog((byte) 8, owner.nameInput.getText(), MainActivity.instance
                .getString(R.string.input_guild_name), 10, owner.nameInput);
            break;
        }
        case 4: {
            
            String guildName = owner.nameInput.getText();
            // A blank name shows the prompt again and returns at once, so createGuildFlow never
            // gets an empty or all-space name.
            if (guildName == null || guildName.trim().length() <= 0) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.input_guild_name));
                return;
            }
            
            GameView.instance.createGuildFlow(guildName, owner);
            break;
        }
        
        case 5: {
            
            GameView.instance.cancelGuildApply(owner);
            break;
        }
        
        case 6: {
            GuildListScreen.openSortMenu(owner);
            break;
        }
        
        case 7: {
            
            GuildListScreen.openKeywordInput(owner);
            break;
        }
        
        case 8: {
            
            // Clears the old results and resets paging to the first page and all three filters to
            // empty, so a search never keeps an earlier filter.
            owner.showStatus(MainActivity.instance.getString(R.string.tips_loading));
            owner.listAdapter.clear();
            owner.guildList.reset();
            owner.pageIndex = 0;
            owner.searchKeyword = "";
            owner.filterLevel = 0;
            owner.filterFlag = 0;
            
            String key = owner.keywordInput.getText();
            if (key != null && key.trim().length() > 0) {
                // The keyword fills only the filter for the current mode; a blank keyword leaves
                // every filter cleared and fetches an unfiltered list.
                switch (owner.mode) {
                case 0: {
                    
                    owner.searchKeyword = key;
                    break;
                }
                case 1: {
                    
                    // Values above 127 are clamped to 127 so they fit the byte field: "200" stores
                    // 127, and "50" stores 50.
                    if (Integer.valueOf(key) > 127) {
                        owner.filterFlag = (byte) 127;
                    } else {
                        owner.filterFlag = Byte.valueOf(key);
                    }
                    
                    break;
                }
                case 2: {
                    
                    owner.filterLevel = Integer.valueOf(key);
                    break;
                }
                }
            }
            
            // Sent only after every paging and filter field above has been set.
            owner.requestGuildList();
            
            break;
        }
        case 20: {
            GuildListScreen.showWarListTab(owner);
            break;
        }
        case 21: {
            
            GuildListScreen.showAboutGuildWar();
            break;
        }
        }
    }
}

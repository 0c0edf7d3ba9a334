/*
 * Checks the two amounts typed into the guild battle dialog before moving on to the final
 * confirmation step. Each field is parsed to an int, with blank fields counting as 0. The pair
 * must not pass the row 6 limits of GameState.costTable, and at least one amount must reach its
 * row 5 value. Neither may exceed what the guild holds in guildInfo. The dialog stays open on
 * every rejection so the values can be corrected.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.Building;
import game.android.battle.GameState;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class GuildBattleInputListener extends DialogButtonAction {
    
    final GuildPanel owner;
    final Building guildInfo;
    
    GuildBattleInputListener(GuildPanel guildPanel, Building building) {
        owner = guildPanel;
        guildInfo = building;
    }
    
    @Override
    public final void onAction(PopupDialog dialog, ClickableView tag, byte flag) {
        
        if (tag.zOrder == 8000) {
            
            try {
                // The selection is taken to be a String array whose first entry is money and
                // second is gore.
                String[] input = (String[]) dialog.getSelection();
                int money = 0, gore = 0;
                // A null or blank field leaves its amount at 0 rather than failing the parse.
                boolean parseFailed = input == null || input[0] == null || input[0].trim().length() <= 0;
                if (parseFailed) {
                    
                } else {
                    money = Integer.parseInt(input[0]);
                }
                
                parseFailed = input == null || input[1] == null || input[1].trim().length() <= 0;
                if (parseFailed) {
                    
                } else {
                    gore = Integer.parseInt(input[1]);
                }
                
                // Column 0 bounds money and column 2 bounds gore; going above either one is
                // rejected before the guild's stock is checked.
                if (money > GameState.costTable[6][0] || gore > GameState.costTable[6][2]) {
                    GameView.instance.showTip(MainActivity.instance
                        .getString(R.string.tip_input_more_than_guild_battle_need));
                    return;
                }
                
                // Passing needs only one of the two amounts to reach its row 5 value. With both
                // fields blank, both stay 0, so this passes only when a row 5 entry is 0 or less.
                if (money >= GameState.costTable[5][0] || gore >= GameState.costTable[5][2]) {
                    
                    // Money is checked against baseStat and gore against maxStat; either shortfall
                    // shows the same not-enough message.
                    if (guildInfo.baseStat < money) {
                        
                        RichText richText = new RichText(Layout.lineHeight);
                        richText.setColor(-13753339);
                        richText.appendText(MainActivity.instance.getString(R.string.tip_guild_have_1));
                        richText.setColor(GameState.warnColor);
                        richText.appendText(MainActivity.instance.getString(R.string.tip_not_enough));
                        GameView.showRichText(richText);
                    } else if (guildInfo.maxStat < gore) {
                        
                        RichText richText = new RichText(Layout.lineHeight);
                        richText.setColor(-13753339);
                        richText.appendText(MainActivity.instance.getString(R.string.tip_guild_have_1));
                        richText.setColor(GameState.warnColor);
                        richText.appendText(MainActivity.instance.getString(R.string.tip_not_enough));
                        GameView.showRichText(richText);
                    } else {
                        // Closed only here, so every rejected input leaves the dialog open for
                        // another try.
                        dialog.dispose();
                        
                        GuildPanel.showDestroyBattleConfirm(owner, money, gore);
                    }
                } else {
                    GameView.instance.showTip(MainActivity.instance
                        .getString(R.string.tip_input_less_than_guild_battle_need));
                }
                
            } catch (Exception e) {
                // Covers a non-numeric field such as "abc" failing parseInt, as well as a
                // selection with the wrong type or fewer than two entries.
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_input_corrent_value));
            }
        } else {
            // Any button other than the one tagged 8000 just closes the dialog without checking
            // input.
            dialog.dispose();
        }
    }
}

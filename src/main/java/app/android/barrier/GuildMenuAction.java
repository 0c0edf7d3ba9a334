/*
 * Handles a choice in a guild menu by comparing the chosen view's text with localized strings, so
 * a branch runs only when the button caption matches the current locale's resource exactly. The
 * choices open the guild list tab, jump to the guild map, ask to disband the guild, or open guild
 * creation. Text that matches none of these does nothing.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.GuildListScreen;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;

final class GuildMenuAction extends DialogButtonAction {
    final ChatInfo panel;

    GuildMenuAction(ChatInfo panel) {
        this.panel = panel;
    }

    @Override
    public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
        String text = view.getText();
        if (text.equals(MainActivity.instance.getString(R.string.guild_list))) {
            String title = MainActivity.instance.getString(R.string.guild_list);
            new TabPanel(12099, title, new GuildListScreen()).show();
        } else if (text.equals(MainActivity.instance.getString(R.string.jump_guild_map))) {
            // Clears any running find and pops back to layer 20000 before it requests the slot for
            // the player's camp.
            ChatInfo.cancelFind();
            TouchDispatcher.popTo(20000);
            GameView.send(true, Packet.buildSlotRequest(GameState.instance.player.campId));
        } else if (text.equals(MainActivity.instance.getString(R.string.disband_guild))) {
            GameView.instance.showDisbandGuildDialog((ResultListener) null);
        } else if (text.equals(MainActivity.instance.getString(R.string.create_guild))) {
            GameView.instance.openGuildCreate();
        }
    }
}

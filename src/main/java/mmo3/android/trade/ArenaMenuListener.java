/*
 * Sends a request packet for each arena page button it handles, telling buttons apart by their
 * zOrder. Each send is done twice: first through GameState.sendPacket with ArenaPage.instance,
 * then through GameView.send with false. Button 3 first disables the page's start-match button.
 * While the page has no match dialog, it also builds and shows one, whose single button gets a
 * LogoutConfirmHandler.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;
import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.dialog.DialogFactory;

final class ArenaMenuListener implements ClickListener {
    /**
     * Page whose start-match button and match dialog field this listener reads and writes.
     */
    final ArenaPage screen;

    ArenaMenuListener(ArenaPage arenaPage) {
        this.screen = arenaPage;
    }

    @Override
    public final void onClick(ClickableView button) {
        // A null view is ignored, and so are zOrder 2 and any value not listed in the switch.
        if(button != null) {
            Packet packet;
            GameView view;
            switch(button.zOrder) {
            case 1:
                packet = Packet.makeSkillCommand((byte)3, (short)0, (short)10);
                GameState.sendPacket(packet, ArenaPage.instance);
                view = GameView.instance;
                GameView.send(false, packet);
                break;
            case 2:
            default:
                break;
            case 3:
                if(this.screen.startMatchButton != null) {
                    this.screen.startMatchButton.setActive(false);
                }

                // The dialog is kept on the page and built only while that field is null, so later
                // clicks reuse it without calling show again; the player-id packet below is sent
                // either way.
                if(this.screen.matchDialog == null) {
                    this.screen.matchDialog = new PopupDialog((byte)1);
                    this.screen.matchDialog.setCloseOnReturn(false);
                    PopupDialog dialog = this.screen.matchDialog;
                    MainActivity activity = MainActivity.instance;
                    UcInitState toaster = GameResources.toaster;
                    String text = activity.getString(R.string.arena_start_match);
                    dialog.setText(text);
                    dialog = this.screen.matchDialog;
                    activity = MainActivity.instance;
                    UcInitState toaster1 = GameResources.toaster;
                    text = activity.getString(R.string.arena_wait_match_tips);
                    dialog.addText(text, 4);
                    LogoutConfirmHandler handler = new LogoutConfirmHandler(this);
                    dialog = this.screen.matchDialog;
                    activity = MainActivity.instance;
                    UcInitState toaster2 = GameResources.toaster;
                    text = activity.getString(R.string.arena_cancel_match);
                    dialog.addButton(text, handler);
                    this.screen.matchDialog.show();
                }

                packet = Packet.packPlayerId((byte)1);
                GameState.sendPacket(packet, ArenaPage.instance);
                view = GameView.instance;
                GameView.send(false, packet);
                break;
            case 4:
                GameState state = GameState.instance;
                // Inside a battle, the exit-battle dialog takes the place of the settings packet,
                // so nothing is sent.
                if(GameView.isInBattle()) {
                    DialogFactory.showExitBattleDialog();
                } else {
                    packet = Packet.buildSettingsPacket();
                    GameState.sendPacket(packet, ArenaPage.instance);
                    view = GameView.instance;
                    GameView.send(false, packet);
                }
            }
        }

    }
}

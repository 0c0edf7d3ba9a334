/*
 * Handles a choice in the tooltip menu that token 33 of MenuActionHandler builds, where the index
 * is the row position. The tooltip is disposed and its field nulled before anything else, so the
 * next token 33 builds a new one. Indices 0 to 2 repeat tokens 12, 13 and 20 of MenuActionHandler,
 * and index 0 also removes the SDK float button on the UI thread. Index 3 opens settings, and
 * other indices only close the tooltip.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.trade.ChatChannelPanel;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class SelectionMenuListener implements OnSelectListener {
    final MenuActionHandler owner;

    SelectionMenuListener(MenuActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(ClickableView view, int index) {
        owner.panel.tooltip.dispose();
        owner.panel.tooltip = null;
        switch (index) {
            case 0:
                ChatChannelPanel.resetTalkTarget();
                GameView.sendCommand((byte) 13);
                MainActivity.instance.runOnUiThread(new HideFloatButtonTask(this));
                break;
            case 1:
                GameView.send(true, Packet.buildCodeRequest(GameState.currentMapId));
                break;
            case 2:
                // Followers get the not-reset tip, scaled when the panel uses scaleLayout, and the
                // method returns early. Others set resetFlag before flag command 0 is sent.
                if (GameState.instance.player.isFollower()) {
                    RichText dialog;
                    if (owner.panel.scaleLayout != null) {
                        dialog = new RichText(Math.round(Layout.alertShader * ScreenMetrics.invScale));
                    } else {
                        dialog = new RichText(Layout.alertShader);
                    }
                    dialog.appendText(MainActivity.instance.getString(R.string.tip_not_reset));
                    GameState.queueDialog(dialog);
                    return;
                }
                GameState.resetFlag = true;
                Packet packet = Packet.makeFlagCommand((byte) 0);
                GameView.send(true, packet);
                break;
            case 3:
                new SettingMenu().show();
                break;
            default:
        }
    }
}

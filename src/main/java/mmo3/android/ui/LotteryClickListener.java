/*
 * Handles clicks on the lottery window's buttons. Any click first dismisses an active finger
 * guide. Level buttons then pick the lottery level and request it from the server, while fixed
 * tags close the window, draw once, draw ten times or open the shop. The chosen level is kept in
 * the window's subType, and every draw request reads it from there.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import app.android.barrier.ShopPanel;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

/* Click handler for the lottery window's buttons. */
final class LotteryClickListener implements ClickListener {
    /**
     * The lottery window whose subType, cost, freeCount and levelButtons this handler reads and
     * writes.
     */
    final LotteryView window;

    LotteryClickListener(LotteryView owner) {
        this.window = owner;
    }

    @Override
    public final void onClick(ClickableView v) {
        // Any click turns off an active finger guide and saves the mission config before the tag
        // is handled.
        if (this.window.fingerLayer.isActive()) {
            this.window.fingerLayer.setActive(false);
            GameState.fingerMode = false;
            GameState.saveMissionConfig();
        }

        // Tags from 100 upward select the lottery level.
        if (v.zOrder >= 100 && !v.hidden) {
            // Reveal all level buttons, then hide the clicked one, so the hidden button marks the
            // chosen level and can't be picked again; e.g. tag 102 sets subType 2 and later falls
            // to the switch's default.
            for (int i = 0; i < this.window.levelButtons.length; i++) {
                this.window.levelButtons[i].setHidden(false);
            }

            v.setHidden(true);
            this.window.subType = (byte) (v.zOrder - 100);
            Packet packet = Packet.ofIntPair((byte) 1, (byte) (v.zOrder - 100), 0, 0);
            GameState.sendPacket(packet, this.window);
            GameView.send(true, packet);
        }

        switch (v.zOrder) {
            case 1:
                this.window.dispose();
                break;
            case 2: {
                if (this.window.freeCount == 0) {
                    // The flags for the level are in row subType - 1 of lotteryResults; when flag
                    // 0 is set, a single paid draw asks for confirmation instead of sending.
                    if (GameState.lotteryResults[this.window.subType - 1][0]) {
                        LotteryView.showDrawConfirm(this.window, 1);
                        break;
                    }

                    Packet packet = Packet.ofIntPair((byte) 3, this.window.subType, this.window.cost, 1);
                    GameState.sendPacket(packet, this.window);
                    GameView.send(true, packet);
                } else {
                    // Free draws are gated by player level; the tip places the required level
                    // between two text pieces.
                    if (GameState.instance.player.level < LotteryView.getLevelCost(this.window, this.window.subType)) {
                        GameView.instance.showTip(
                                MainActivity.instance.getString(R.string.lottery_level_too_low1) + LotteryView.getLevelCost(this.window, this.window.subType)
                                        + MainActivity.instance.getString(R.string.lottery_level_too_low2));
                        break;
                    }

                    // A free draw is sent as kind 2 with count 0, while paid draws use kind 3 with
                    // count 1 or 10.
                    Packet packet = Packet.ofIntPair((byte) 2, this.window.subType, this.window.cost, 0);
                    GameState.sendPacket(packet, this.window);
                    GameView.send(true, packet);
                }
                break;
            }
            case 3: {
                // The ten-draw checks flag 1 of the same row for its confirmation.
                if (GameState.lotteryResults[this.window.subType - 1][1]) {
                    LotteryView.showDrawConfirm(this.window, 10);
                    break;
                }

                Packet packet = Packet.ofIntPair((byte) 3, this.window.subType, this.window.cost, 10);
                GameState.sendPacket(packet, this.window);
                GameView.send(true, packet);
                break;
            }
            case 5:
                // Reuse an open shop by switching it to tab 3; otherwise open a new one on that
                // tab.
                if (ShopPanel.activeInstance == null) {
                    new ShopPanel(3, (short) 9999, (short) 0, null).show();
                } else {
                    ShopPanel.activeInstance.setSelectedTab(3);
                }
                break;
            default:
                break;
        }
    }
}

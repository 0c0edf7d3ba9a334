/*
 * Completes a confirmed trade purchase: for the button with zOrder 8000 it builds a request from
 * the item's itemId, registers it with GameState under the page, and sends it.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import game.android.battle.ShopItem;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class TradeBuyConfirmCallback extends DialogButtonAction {
    final/* synthetic */ TradePage outer;
    final/* synthetic */ ShopItem       trade;

    TradeBuyConfirmCallback(TradePage page, ShopItem item) {
        this.outer = page;
        this.trade = item;
    }

    @Override
    public final void onAction(PopupDialog sender, ClickableView owner,
            byte index) {
        sender.dispose();
        // The dialog is already disposed, so every button closes it whether or not a request goes
        // out.
        if (owner.zOrder == 8000) {
            Packet req = Packet.buildMediaRequest(this.trade.itemId);
            GameState.sendPacket(req, this.outer);
            GameView.send(false, req);
        }
    }
}

/*
 * Confirms selling one trade item: every button closes the dialog, and the zOrder 8000 button
 * sends the item id together with its index.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import game.android.battle.ShopItem;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class SellConfirmListener extends DialogButtonAction {
    final/* synthetic */ TradePage outer;
    final/* synthetic */ ShopItem       trade;
    /**
     * Item index given at construction; onAction's byte parameter of the same name shadows it, so
     * the code reads this.index.
     */
    final/* synthetic */ int           index;

    SellConfirmListener(TradePage page, ShopItem item, int itemIndex) {
        this.outer = page;
        this.trade = item;
        this.index = itemIndex;
    }

    @Override
    public final void onAction(PopupDialog sender, ClickableView owner,
            byte index) {
        sender.dispose();
        if (owner.zOrder == 8000) {
            // The int index is cast to short when it goes into the packet.
            Packet send = Packet.encodeIntShort(this.trade.itemId,
                    (short) this.index);
            GameState.sendPacket(send, this.outer);
            GameView.send(true, send);
        }
    }
}

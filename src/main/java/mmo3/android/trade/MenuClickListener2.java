/*
 * Routes clicks on the enhance view's menu buttons by zOrder. 100 asks for a search keyword, 101
 * sends a keyword search, 102 hides the content panel and disables mixing, 103 builds the buy
 * dialog, and 0 and 1 send a list request. Any other zOrder does nothing. Each request is bound to
 * the view with GameState.sendPacket before GameView.send.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import java.util.Vector;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class MenuClickListener2 implements ClickListener {
    final EquipEnhanceView owner;
    MenuClickListener2(EquipEnhanceView equipenhanceview)
    {
        owner = equipenhanceview;
    }

    @Override
    public final void onClick(ClickableView clickableview)
    {
        switch(clickableview.zOrder)
        {
        default:
            return;

        case 100:
            String s = owner.searchInput.getText();
            GameView gameview = GameView.instance;
            String s1 = MainActivity.instance.getString(R.string.tip_enter_keyword);
            // The current search text prefills the input dialog, and the answer goes to a
            // KeywordInputListener built on this listener.
            gameview.showInputDialog((byte)8, s, s1, 10, new KeywordInputListener(this));
            return;

        case 101:
            // An empty keyword sends nothing. KeywordInputListener trims the input, so a keyword
            // of only spaces also counts as empty.
            if(owner.keyword.equals(""))
                return;
            // refreshing is true for a keyword search and false for the list requests in cases 0
            // and 1.
            owner.refreshing = true;
            // A new search clears the collected ids and requests the first 20 results from offset
            // 0.
            owner.selectedIds = new Vector();
            Packet packet3 = Packet.ofTextAndShorts((byte)2, owner.keyword, (short)0, (short)20);
            GameState.sendPacket(packet3, owner);
            GameView.send(true, packet3);
            return;

        case 102:
            owner.contentPanel.setActive(false);
            owner.setMixEnabled(false);
            return;

        case 103:
            owner.buildBuyDialog();
            return;

        case 0:
            // Cases 0 and 1 send the same request and differ only in showAll.
            owner.showAll = false;
            owner.refreshing = false;
            // The list request carries type 1, an empty text and two zero shorts. It is sent with
            // false, while the keyword search uses true.
            Packet packet2 = Packet.ofTextAndShorts((byte)1, "", (short)0, (short)0);
            GameState.sendPacket(packet2, owner);
            GameView.send(false, packet2);
            return;

        case 1:
            owner.showAll = true;
            owner.refreshing = false;
            Packet packet1 = Packet.ofTextAndShorts((byte)1, "", (short)0, (short)0);
            GameState.sendPacket(packet1, owner);
            GameView.send(false, packet1);
            return;
        }
    }
}

/*
 * Turns a tab selection on a ShopPanel into the page it shows. For mall panels, tabs 0 to 2 pick
 * the mall type and open a trade list; tab 3 sends a request and opens a pay screen; tab 4 opens a
 * calendar and tab 5 an exchange page. Other panels get a list built from their stacks or a
 * two-argument list. ShopPanel's static pendingIndex and callback are read and reset here, so they
 * affect only the next list opened.
 */
package app.android.barrier;

import game.android.battle.GameState;
import game.android.battle.PayOption;
import mmo3.android.trade.CalendarPage;
import mmo3.android.trade.ExchangePage;

import mmo3.android.trade.TradeScreen;
import mmo3.android.ui.list.StateListener2;
import mmo3.android.ui.list.TabSelectListener;
import game.main.GameView;
import game.main.Packet;

final class ShopPanelListener implements TabSelectListener
{
	ShopPanelListener(ShopPanel panel)
	{
		this.shopPanel = panel;
	}
	
	@Override
	public final void onTabSelected(int index)
	{
		ShopPanel panel = shopPanel;
		if (ShopPanel.isShopType(panel.shopType))
		{
			switch (index)
			{
			case 0:
			case 1:
			case 2:
				switch (index)
				{
				case 0:
					panel.shopType = 9999;
					break;
				case 1:
					panel.shopType = 9998;
					break;
				case 2:
					panel.shopType = 9997;
					break;
				}
				panel.setFlags((byte)17);
				// The first list in a mall built with stacks uses them directly and sends no
				// query. The flag is then cleared, so later selections query the server.
				if (panel.hasPendingItems)
				{
					int index2 = ShopPanel.pendingIndex;
					ShopPanel.pendingIndex = -1;
					mmo3.android.trade.ShopPanel sp = new mmo3.android.trade.ShopPanel(panel.shopType, panel.shopParam, panel.items, false);
					sp.selectItem(index2, panel.items);
					if (ShopPanel.callback != null)
					{
						StateListener2 listener = ShopPanel.callback;
						ShopPanel.callback = null;
						sp.setStateListener(listener);
					}
					panel.setLayout(sp);
					panel.hasPendingItems = false;
					break;
				}
				// shopParam is cut to its low byte, so 300 is sent as 44.
				Packet shopQueryPacket = Packet.buildShortTwoBytes(panel.shopType, (byte)panel.shopParam, (byte)0);
				shopQueryPacket.ready = true;
				
				mmo3.android.trade.ShopPanel sp2 = new mmo3.android.trade.ShopPanel(panel.shopType, panel.shopParam, null, false);
				int index2 = ShopPanel.pendingIndex;
				ShopPanel.pendingIndex = -1;
				sp2.selectBySlot(index2);
				if (ShopPanel.callback != null)
				{
					StateListener2 listener = ShopPanel.callback;
					ShopPanel.callback = null;
					sp2.setStateListener(listener);
				}
				// The list is installed before the packet goes out; it has an empty stack array
				// and its slot is selected by position only.
				panel.setLayout(sp2);
				GameState.sendPacket(shopQueryPacket, sp2);
				GameView.send(true, shopQueryPacket);
				break;
				
			case 3:
				panel.setFlags((byte)1);
				TradeScreen tradeScreen = new TradeScreen();
				panel.setLayout(tradeScreen);
				PayOption.registry.clear();
				Packet npcPayPacket = Packet.buildNameRequest();
				npcPayPacket.ready = true;
				
				GameState.sendPacket(npcPayPacket, tradeScreen);
				GameView.send(true, npcPayPacket);
				break;
				
			case 4:
				panel.setFlags((byte)16);
				panel.setLayout(new CalendarPage());
				break;
				
			case 5:
				panel.setFlags((byte)1);
				panel.setLayout(new ExchangePage());
				break;
			default:
				break;
			}
		}
		else
		{
			// Non-mall tabs: any index other than 0 or 1 keeps the current layout but still sets
			// the flags.
			panel.setFlags((byte)17);
			switch (index)
			{
			case 0:
				panel.setLayout(new mmo3.android.trade.ShopPanel(panel.shopType, panel.shopParam, panel.items, false));
				break;
			case 1:
				panel.setLayout(new mmo3.android.trade.ShopPanel(panel.shopType, panel.shopParam));
			default:
				break;
			}
		}
	}
	
	final ShopPanel shopPanel;
}

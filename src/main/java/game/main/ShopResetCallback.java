/*
 * Result listener for the request sent by ShopResetHandler. It finds the first item in the active
 * shop's bag list, under tabCategory[0], whose id is 267245 and fires a click on the row at that
 * index.
 */
package game.main;

import java.util.Vector;

import game.android.battle.ItemStack;

import mmo3.android.ui.list.MenuList;

import mmo3.android.trade.ShopPanel;

final class ShopResetCallback implements ResultListener {
	final ShopResetHandler	handler;

	ShopResetCallback(final ShopResetHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onResult(final Packet res) {
		try {
			final ShopPanel panel = (ShopPanel)app.android.barrier.ShopPanel.activeInstance.getLayout();
			final mmo3.android.ui.list.ShopPanel list = panel.bagList;
			final MenuList itemList = list.itemList;
			// The vector's positions must match itemList rows, because row i is clicked for
			// element i; null stacks are skipped.
			final Vector currentItems = list.stacksByTab[list.tabCategory[0]];
			int i = 0;
			while (i < currentItems.size()) {
				final ItemStack stack = (ItemStack)currentItems.get(i);
				if (stack == null || stack.item.id != 267245) {
					i++;
					continue;
				}
				itemList.getItem(i).fireClick();
				break;
			}
		} catch (final Exception e) {
		}
	}
}

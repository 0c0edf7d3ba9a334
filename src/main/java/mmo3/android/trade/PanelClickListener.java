/*
 * Routes clicks in the enhance/mix panel by the sender's z order. Values below 1000 are fixed
 * button codes, and values of 1000 or more encode a slot number that is sent to the server.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ClickListener;
import game.main.GameView;
import game.main.Packet;

final class PanelClickListener implements ClickListener {

	final EnhanceMixPanel window;

	PanelClickListener(final EnhanceMixPanel window) {
		this.window = window;
	}

	@Override
	public final void onClick(final ClickableView sender) {
		if (sender.zOrder < 1000) {
			switch (sender.zOrder) {
			case 102:
				this.window.ingredientPanel.setActive(false);
				this.window.setMixEnabled(false);
				return;

			case 103:
				// Button 103 mixes when the selected node has sub-items and buys otherwise. With
				// no selection it does nothing, and other codes below 1000 are ignored.
				if (this.window.selectedNode != null) {
					if (this.window.selectedNode.subItems != null) {
						EnhanceMixPanel.confirmMix(this.window);
					} else {
						EnhanceMixPanel.confirmBuy(this.window);
					}
				}
				return;
			}
		} else {
			// The slot is the z order minus 1000, so a sender at 1003 sends byte 3 along with the
			// panel's itemIndex.
			final Packet p = Packet.create((byte) 2, this.window.itemIndex, (byte) (sender.zOrder - 1000), 0);
			GameState.sendPacket(p, this.window);
			GameView.send(false, p);
		}
	}
}

/*
 * Handles an option picked in the zOrder 3 pop-up. After closing the dialog, the first label opens
 * EnhancePanel(2); the second sets the mall tab to 0 and sends a ready packet built from 9999.
 */
package mmo3.android.ui;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import app.android.barrier.EnhancePanel;
import game.main.GameView;
import game.main.Packet;

final class ShopMenuAction extends DialogButtonAction {
	
	final EquipMenuListener parent;
	final String firstLabel;
	final String secondLabel;

	ShopMenuAction(EquipMenuListener parent, String l, String r) {
		
		this.parent = parent;
		this.firstLabel = l;
		this.secondLabel = r;
	}
	
	@Override
	public final void onAction(PopupDialog dialog, ClickableView button, byte id) {
		
		dialog.dispose();
		if (button.getText().equals(firstLabel)) {
			new EnhancePanel(2).show();
		}
		// mallTab is set before the packet goes out; the other actions use tabs 2, 3 and 4 in the
		// same way.
		if(button.getText().equals(secondLabel)){
			GameState.instance.mallTab = 0;
			final Packet p = Packet.create((short) 9999, (byte) 0, (byte) 0);
			p.ready = true;
			GameView.send(true, p);
		}
	}
};

/*
 * Handles an option picked in the zOrder 4 pop-up. After closing the dialog, the first label opens
 * EnhancePanel(3); the second sets the mall tab to 2 and sends a ready packet built from 9999.
 */
package mmo3.android.ui;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import app.android.barrier.EnhancePanel;
import game.main.GameView;
import game.main.Packet;

final class ForgeMenuAction extends DialogButtonAction {
	
	final EquipMenuListener parent;
	final String firstLabel;
	final String secondLabel;

	ForgeMenuAction(EquipMenuListener parent, String l, String c) {
		
		this.parent = parent;
		this.firstLabel = l;
		this.secondLabel = c;
	}
	
	@Override
	public final void onAction(PopupDialog dialog, ClickableView button, byte id) {
		
		dialog.dispose();
		// Options are told apart only by their text, so these labels must equal the ones shown.
		if (button.getText().equals(firstLabel)) {
			new EnhancePanel(3).show();
		}
		if(button.getText().equals(secondLabel)){
			GameState.instance.mallTab = 2;
			final Packet p = Packet.create((short) 9999, (byte) 0, (byte) 0);
			p.ready = true;
			GameView.send(true, p);
		}
	}
};

/*
 * Handles an option picked in the zOrder 2 pop-up, whose three labels are each checked separately
 * after the dialog closes. The first opens EnhancePanel(1), the second sends a packet with the
 * current map and the player's tile, and the third sets mall tab 4 and sends a packet built from
 * 9999.
 */
package mmo3.android.ui;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import app.android.barrier.EnhancePanel;
import game.main.GameView;
import game.main.Packet;

final class StrengthenMenuAction extends DialogButtonAction {
	
	final EquipMenuListener parent;
	final String firstLabel;
	final String secondLabel;
	final String thirdLabel;

	StrengthenMenuAction(EquipMenuListener parent, String l, String c, String r) {
		
		this.parent = parent;
		this.firstLabel = l;
		this.secondLabel = c;
		this.thirdLabel = r;
	}
	
	@Override
	public final void onAction(PopupDialog dialog, ClickableView button, byte id) {
		
		dialog.dispose();
		if (button.getText().equals(firstLabel)) {
			new EnhancePanel(1).show();
		}
		if (button.getText().equals(secondLabel)) {
			
			// The byte casts keep only the low eight bits, so a tile x of 200 is sent as -56.
			final Packet p = Packet.createAt(GameState.currentMapId,
					(byte) (GameState.instance.player.getTileX()), (byte) (GameState.instance.player.getTileY()));
			GameView.send(false, p);
		}
		if (button.getText().equals(thirdLabel)) {
			GameState.instance.mallTab = 4;
			final Packet p = Packet.create((short) 9999, (byte) 0, (byte) 0);
			p.ready = true;
			GameView.send(true, p);
		}
	}
};

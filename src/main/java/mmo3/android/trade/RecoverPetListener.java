/*
 * On the confirm button (code 8000), sends a recover request for the pet's slot with PetScreen as
 * its result listener. Any other button only closes the dialog.
 */
package mmo3.android.trade;

import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.main.GameView;
import game.main.Packet;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class RecoverPetListener extends DialogButtonAction {
	final PetScreen owner;
	final EquipItem pet;

	RecoverPetListener(PetScreen owner, EquipItem pet) {
		this.owner = owner;
		this.pet = pet;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView item, byte index) {
		dialog.dispose();
		if (item.zOrder == 8000) {
			Packet msg = Packet.ofIntAndByte((byte) 0,
					GameState.instance.player.findPetSlot(pet.tileId),
					(byte) 12);
			GameState.sendPacket(msg, owner);
			// Unlike the other pet requests here, this one passes false to GameView.send.
			GameView.send(false, msg);
		}
	}
}

/*
 * Confirms a pet discard: every button closes the dialog, and only zOrder 8000 sends a removal
 * packet for the pet's slot, with the PetScreen as the reply listener.
 */
package mmo3.android.trade;

import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.main.GameView;
import game.main.Packet;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

/**
 * 删除指定的宠物
 * 
 */
final class DiscardPetConfirmListener extends DialogButtonAction {
	final PetScreen owner;
	final EquipItem pet;

	DiscardPetConfirmListener(PetScreen owner, EquipItem pet) {
		this.owner = owner;
		this.pet = pet;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView item, byte index) {
		dialog.dispose();
		if (item.zOrder == 8000) {
			// This sends the same removal packet as DiscardPetInputListener, without typed confirmation
			// and without the held-pet branch.
			Packet msg = Packet.createIntShorts(
					GameState.instance.player.findPetSlot(pet.tileId),
					(short) -1, (short) 1);
			// The owner is registered before GameView.send puts the packet out, so the listener is
			// already in place when the reply comes.
			GameState.sendPacket(msg, owner);
			GameView.send(true, msg);
		}
	}
}

package mmo3.android.trade;

import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.main.GameView;
import game.main.Packet;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class EnhanceConfirmHandler extends DialogButtonAction {
	final PetEnhanceWindow owner;
	final EquipItem pet;

	EnhanceConfirmHandler(PetEnhanceWindow owner, EquipItem pet) {
		this.owner = owner;
		this.pet = pet;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView item, byte index) {
		dialog.dispose();
		if (item.zOrder == 8000) {
			// Checked in order: a lower rank only warns (below VIP 2; requestEnhance), then a pet holding pets is released
			// first, and a request is sent only when checkCost returns false.
			if (pet.grade < owner.pet.grade) {
				PetEnhanceWindow.requestEnhance(owner, pet);
			} else if (pet.hasAnyPet()) {
				PetEnhanceWindow.confirmEquippedPet(owner, pet);
			} else if (!GameView.checkCost(
					GameState.costTable[7][0],
					GameState.costTable[7][1],
					GameState.costTable[7][2])) {
				Packet msg = Packet
						.makeIntIntByteCommandPair(owner.pet.tileId, pet.tileId);
				GameState.sendPacket(msg, owner);
				GameView.send(true, msg);
			}
		}
	}
}

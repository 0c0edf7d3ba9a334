/*
 * Closes the dialog and, only for a click on a view with zOrder 8000, looks up the player's pet
 * tag by petId and applies the stored item to it. A nonzero checkRequirement code, or an
 * enhanceCount of 20 or more, shows a tip. Otherwise level is stored on the pet, EquipItem.warmUp
 * runs, and a packet of the pet's tileId and level is sent, with any callback registered first.
 */
package game.main;

import com.lantenor.game.uc.R;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.Item3;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class EnhancePetListener extends DialogButtonAction {
	final GameView controller;
	final short petId;
	final Item3 item;
	final short level;
	final ResultListener callback;

	EnhancePetListener(GameView controller, short petId, Item3 item, short level,
			ResultListener callback) {
		this.controller = controller;
		this.petId = petId;
		this.item = item;
		this.level = level;
		this.callback = callback;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000) {
			EquipItem pet = GameState.instance.player.getPetTag(this.petId);
			// A missing pet or a null item ends the action without a tip.
			if (pet != null && this.item != null) {
				int error = pet.checkRequirement(this.item);
				if (error != 0) {
					GameView.instance.showTip(EquipItem.getUseErrorTip(error, pet, this.item));
				} else if (pet.enhanceCount >= 20) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_max_pet_enhance_times));
				} else {
					pet.lastSlot = this.level;
					EquipItem.warmUp();
					Packet packet = Packet.createIntShortWithCount(pet.tileId, this.level);
					if (this.callback != null) {
						GameState.sendPacket(packet, this.callback);
					}
					GameView.send(true, packet);
				}
			}
		}
	}
}

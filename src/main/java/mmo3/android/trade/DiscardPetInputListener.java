/*
 * Discards a pet only after the player types a confirmation word. On the confirm button (code
 * 8000), the typed text is lower-cased and compared with the delete_en string. If the pet still
 * holds other pets, control goes to PetScreen's equip-discard prompt; otherwise a discard packet
 * is sent with PetScreen as its result listener.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

/**
 * 确认删除指定的宠物, 需输入确认文字
 *
 */
final class DiscardPetInputListener extends DialogButtonAction {
	final PetScreen owner;
	final EquipItem pet;

	DiscardPetInputListener(PetScreen owner, EquipItem pet) {
		this.owner = owner;
		this.pet = pet;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView item, byte index) {
		dialog.dispose();
		if (item.zOrder == 8000) {
			// If the typed text is null or does not match, the not-discarded tip is shown instead.
			String v = (String) dialog.getSelection();
			if (v != null && v.toLowerCase().equals(
					MainActivity.instance.getString(R.string.delete_en))) {
				if (pet != null) {
					if (pet.hasAnyPet()) {
						PetScreen.confirmDiscardPetWithEquip(owner, pet);
					} else {
						// The packet carries the pet's slot from findPetSlot, followed by the
						// shorts -1 and 1.
						Packet msg = Packet.createIntShorts(
								GameState.instance.player.findPetSlot(pet.tileId),
								(short) -1, (short) 1);
						GameState.sendPacket(msg, owner);
						GameView.send(true, msg);
					}
				}
			} else {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_pet_not_discard));
			}
		}
	}
}

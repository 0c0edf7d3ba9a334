/*
 * Handles the pet grade dialog. The check-max-element button only shows a tip. Any other button
 * looks for a grade item slot in the player's bag and sends a grade request with PetScreen as its
 * result listener. Unlike the other dialog listeners here, it never disposes the dialog.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

/*
 * 宠物升阶
 */
final class IdentifyPetListener extends DialogButtonAction {
	final PetScreen owner;
	final EquipItem pet;

	IdentifyPetListener(PetScreen owner, EquipItem pet) {
		this.owner = owner;
		this.pet = pet;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView item, byte index) {
		String text = item.getText();
		if (text.equals(MainActivity.instance.getString(R.string.check_max_element))) {
			PetScreen.showMaxElementTip();
		} else {
			PlayerCharacter character = GameState.instance.player;
			short slot = character.findSlotType12();
			// When findSlotType12 returns -1 there is no grade item, so a notice is shown and no
			// request is sent.
			if (slot == -1) {
				GameView.showSureDialog(MainActivity.instance.getString(R.string.pet_grade_tips_no_grade_items), 0, null);
			} else {
				Packet msg = Packet.createIntShortWithCount(pet.tileId, slot);
				GameState.sendPacket(msg, owner);
				GameView.send(true, msg);
			}
		}
	}
}

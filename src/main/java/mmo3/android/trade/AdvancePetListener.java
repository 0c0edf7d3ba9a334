/*
 * Handles the button chosen in the pet advance dialog. After closing the dialog, the pressed
 * button's label picks the path: one label sends an advance request whose reply goes to
 * PetAdvanceResultHandler, and the other opens a confirmation popup whose OK button runs
 * AdvanceItemAction. The listener holds the PetScreen and the pet so that the handlers it creates
 * can reach both through it.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.packet.CoinReward;
import mmo3.util.ResourceStrings;

/**
 * 宠物进阶
 * 
 */
final class AdvancePetListener extends DialogButtonAction {
	final PetScreen owner;
	final EquipItem pet;

	AdvancePetListener(PetScreen owner, EquipItem pet) {
		this.owner = owner;
		this.pet = pet;
	}

	@Override
	public void onAction(PopupDialog dialog, ClickableView item, byte index) {
		// The dialog closes before the label is read, so it closes whichever button was pressed.
		dialog.dispose();
			String mode = item.getText();
			// The expected label is built by ResourceStrings.resolveIds from the keep_level and
			// advance_pet strings.
			if (mode.equals(ResourceStrings.resolveIds(new int[] {
					R.string.keep_level, R.string.advance_pet }))) {
				CoinReward msg = CoinReward.create(pet.tileId);
				GameState.sendPacket(msg,
						new PetAdvanceResultHandler(this));
				GameView.send(true, msg);
			}

			if (mode.equals(MainActivity.instance.getString(R.string.advance_pet))) {
				PopupDialog d = new PopupDialog((byte) 0);
				d.setText(MainActivity.instance.getString(R.string.advance_pet));
				d.addText(MainActivity.instance.getString(R.string.tip_confirm_advance_pet_check),
						33);
				AdvanceItemAction listener = new AdvanceItemAction(this);
				d.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
				d.show();
			}
	}
}

package mmo3.dialog;

import com.lantenor.game.uc.R;

import app.android.barrier.TabPanel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.android.trade.PetScreen;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

/**
 * Buttons of the tired-pet dialog: 0 opens the pet list to recover the pet, 1 opens the mall.
 */
final class RecoverPetHandler extends DialogButtonAction {
	RecoverPetHandler() {
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView button, byte flag) {
		dialog.dispose();
		switch (button.zOrder) {
		case 0:
			new TabPanel(12099, MainActivity.instance.getString(R.string.pet_list), new PetScreen()).show();
			break;
		case 1:
			// The same request as the HUD's mall button.
			Packet packet = Packet.buildShortTwoBytes((short) 9999, (byte) 0, (byte) 0);
			packet.ready = true;
			GameView.send(true, packet);
			break;
		}
	}
}

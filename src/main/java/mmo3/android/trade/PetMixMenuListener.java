/*
 * Handles clicks in the pet mixing window. A code with bit 0x8000 set selects the slot in the
 * remaining bits and refreshes the window. Code 1 opens the enhance confirmation, and code 2 shows
 * the rules popup, whose "vip" button is handled by VipCheckHandler.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.main.MainActivity;
import mmo3.android.archive.SoundManager;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

/**
 * 宠物炼化界面的事件监听器
 *
 */
final class PetMixMenuListener implements ClickListener {
	final PetEnhanceWindow owner;

	PetMixMenuListener(PetEnhanceWindow owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(ClickableView item) {
		SoundManager.playSound(R.raw.audio_11);
		if ((item.zOrder & 0x8000) != 0) {
			// The slot is stored before updateEnchantState runs, so the refresh reads the new
			// selection.
			owner.selectedSlot = item.zOrder & ~0x8000;
			owner.updateEnchantState();
		} else {
			switch (item.zOrder) {
			case 1:
				PetEnhanceWindow.showEnhanceConfirm(owner);
				break;
			case 2:
				PopupDialog d = new PopupDialog((byte) 0);
				d.setText(MainActivity.instance.getString(R.string.pet_mix_rule));
				d.addText(MainActivity.instance.getString(R.string.pet_mix_rule_tips), 33);
				d.addCloseButton("vip", new VipCheckHandler(this));
				d.show();
				break;
			default:
				break;
			}
		}
	}

}

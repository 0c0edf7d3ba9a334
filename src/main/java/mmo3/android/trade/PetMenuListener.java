/*
 * Dispatches clicks on the pet screen. A code with bit 0x8000 set asks to discard the pet whose
 * index is in the remaining bits. Codes 1 to 7 open, in order, the battle toggle, grade, advance,
 * merge, two info pages and recover actions on PetScreen.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

/**
 * 宠物界面的事件监听器
 *
 */
final class PetMenuListener implements ClickListener {
	final PetScreen owner;

	PetMenuListener(PetScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(ClickableView item) {
		SoundManager.playSound(R.raw.audio_11);
		if ((item.zOrder & 0x8000) != 0) {
			// For example, code 0x8003 clears the flag bit and passes index 3.
			PetScreen.confirmDiscardPet(owner, item.zOrder & ~0x8000);
		} else {
			switch (item.zOrder) {
			case 1:
				PetScreen.toggleBattlePet(owner);
				break;
			case 2:
				PetScreen.showIdentifyDialog(owner);
				break;
			case 3:
				PetScreen.showAdvanceDialog(owner);
				break;
			case 4:
				PetScreen.openMergeScreen(owner);
				break;
			case 5:
				PetScreen.openPetInfo(owner, 0);
				break;
			case 6:
				PetScreen.openPetInfo(owner, 2);
				break;
			case 7:
				PetScreen.showRecoverDialog(owner);
				break;
			default:
				break;
			}
		}
	}

}

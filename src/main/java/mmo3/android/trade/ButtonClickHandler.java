package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;

final class ButtonClickHandler implements ClickListener {

	final MissionPanel owner;

	ButtonClickHandler(final MissionPanel missionPanel) {
		owner = missionPanel;
	}

	@Override
	public final void onClick(final ClickableView cv) {
		SoundManager.playSound(R.raw.audio_11);
		// A high flag bit marks a slot button, and the low bits are its array index. For example,
		// 32768 | 3 opens selectableItems[3].
		if ((cv.zOrder & 32768) != 0) {
			// equipment slot
			ItemSlot[] slots = owner.selectableItems;
			ItemSlot is = slots[cv.zOrder & ~32768];
			ItemSlot.showItemInfo(cv, is.getStack());
		} else if ((cv.zOrder & 65536) != 0) {
			// material slot
			ItemSlot[] slots = owner.questItemIcons;
			ItemSlot is = slots[cv.zOrder & ~65536];
			ItemSlot.showItemInfo(cv, is.getStack());
		} else {
			// Plain ids 1 to 3 are action buttons; other ids are ignored.
			switch (cv.zOrder) {
			case 1:
				MissionPanel.confirmDeleteMission(owner);
				break;
			case 2:
				MissionPanel.findWay(owner);
				break;
			case 3:
				MissionPanel.toggleFollow(owner);
				break;
			}
		}
	}

}

/*
 * Closes the identify window's item dialog and changes its selection for type 1 items only. The
 * 8000 button selects slot slotBase + pageIndex, so base 20 and page 2 give 22. Any other button
 * plays a sound and selects -1.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.Item3;
import mmo3.android.archive.SoundManager;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class ItemInfoCallback extends DialogButtonAction {
	
	final IdentifyWindow owner;
	final Item3 item;
	
	ItemInfoCallback(IdentifyWindow owner, Item3 item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onAction(PopupDialog sender, ClickableView button, byte selectIndex) {
		sender.dispose();
		if (button.zOrder == 8000) {
			// Items of other types are ignored on both paths.
			boolean selected = item.type == 1;
			if (selected) {
				owner.selectSlot((short)(owner.slotBase + owner.pageIndex));
			}
		} else {
			boolean selected = item.type == 1;
			if (selected) {
				SoundManager.playSound(R.raw.audio_07);
				owner.selectSlot((short) -1);
			}
		}
	}

}

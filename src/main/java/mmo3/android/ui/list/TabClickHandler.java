/*
 * Turns a tap on a tab item into a selection: it plays a click sound, then selects the item at the
 * button's zOrder and notifies the strip's listener.
 */
package mmo3.android.ui.list;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcExitState;
import game.main.GameResources;
import mmo3.android.archive.SoundManager;

final class TabClickHandler implements ClickListener {
	
	final TabStrip owner;
	
	TabClickHandler(TabStrip owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(ClickableView button) {
        SoundManager.playSound(R.raw.audio_09);
		this.owner.changeSelection(button.zOrder, true);
	}
}

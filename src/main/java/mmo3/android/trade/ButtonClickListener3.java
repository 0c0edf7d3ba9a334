/*
 * Handles clicks on ConsignPage's buttons. Every click plays a sound, and only a view whose zOrder
 * equals ConsignPage.ACT_CANCEL opens the cancel confirmation; any other view does nothing
 * further.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.archive.SoundManager;

final class ButtonClickListener3 implements ClickListener {
	private final ConsignPage owner;

	ButtonClickListener3(ConsignPage owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final ClickableView clickedButton) {
		SoundManager.playSound(R.raw.audio_11);
		switch (clickedButton.zOrder) {
		case ConsignPage.ACT_CANCEL:
			this.owner.confirmCancel();
			break;
		}
	}
}

/*
 * Plays a click sound and, when a different bag item is picked, stores its id as the shop panel's
 * selection and refreshes the panel.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcExitState;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import game.main.GameResources;

final class TradeSelectionCallback implements OnSelectListener {
	final ShopPanel window;

	TradeSelectionCallback(final ShopPanel window) {
		this.window = window;
	}

	@Override
	public final void onItemSelected(final ClickableView button, final int itemIndex) {
		UcExitState sounds = GameResources.audio;
		SoundManager.playSound(R.raw.audio_11);
		// The id is compared first, so picking the already selected item does not refresh again.
		if ((this.window.bagList != null) && (this.window.selectedIndex != this.window.bagList.getSelectedItem().id)) {
			this.window.selectedIndex = this.window.bagList.getSelectedItem().id;
			this.window.refresh();
		}
	}
}

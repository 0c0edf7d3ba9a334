/*
 * Maps a pick in a pet list to an id and hands it to controller.useItemSlot, together with the
 * stored slot and callback. The dialog is closed first.
 */
package game.main;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.PopupDialog;

final class PetChoiceListener implements OnSelectListener {
	final PopupDialog dialog;
	final boolean hasNone;
	final Short[] ids;
	final short slot;
	final ResultListener callback;
	final GameView controller;

	PetChoiceListener(GameView controller, PopupDialog dialog, boolean hasNone, Short[] ids, short slot,
			ResultListener callback) {
		this.controller = controller;
		this.dialog = dialog;
		this.hasNone = hasNone;
		this.ids = ids;
		this.slot = slot;
		this.callback = callback;
	}

	@Override
	public final void onItemSelected(ClickableView view, int index) {
		this.dialog.dispose();
		// With hasNone, the list has an extra first row: index 0 gives -1 and index 2 gives
		// ids[1]. Without it, index 2 gives ids[2]. The index must lie within the list.
		short id = this.hasNone ? (index == 0 ? (short) -1 : this.ids[index - 1].shortValue())
				: this.ids[index].shortValue();
		this.controller.useItemSlot(id, this.slot, this.callback);
	}
}

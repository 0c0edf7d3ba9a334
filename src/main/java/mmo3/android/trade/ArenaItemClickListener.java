/*
 * Forwards a list item selection to the pet skill view so it shows details for the chosen view;
 * the index is ignored.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class ArenaItemClickListener implements OnSelectListener {
	final PetSkillView owner;

	ArenaItemClickListener(PetSkillView owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(ClickableView view, int index) {
		PetSkillView.showSkillDetail(owner, view);
	}
}

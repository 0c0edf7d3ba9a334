/*
 * Stores the selected list position in PetScreen.selectedIndex, then has PetScreen show that pet,
 * so the index is set before the display reads it.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class PetSelectListener2 implements OnSelectListener {
	final PetScreen owner;

	PetSelectListener2(PetScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(ClickableView item, int position) {
		owner.selectedIndex = position;
		PetScreen.showSelectedPet(owner);
	}
}

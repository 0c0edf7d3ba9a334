/*
 * Click handler for the tooltip's Compare button: it starts the comparison with choice -1, so
 * accessories still get the slot prompt, then disposes the owning tooltip.
 */
package mmo3.android.ui;

import game.android.battle.Equipment;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class CompareOnClick implements ClickListener {
	final CompareTooltip owner;
	final Equipment item;

	CompareOnClick(CompareTooltip owner, Equipment item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onClick(ClickableView button) {
		CompareTooltip.showCompareDialog(item, (byte) -1);
		owner.dispose();
	}
}

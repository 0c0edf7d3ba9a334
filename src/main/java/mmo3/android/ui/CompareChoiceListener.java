/*
 * Answers the left-or-right slot prompt that CompareTooltip.showCompareDialog opens for
 * accessories: it closes the prompt, turns button 0 or 1 into a choice code that depends on
 * isAccessoryA, and reruns the comparison.
 */
package mmo3.android.ui;

import game.android.battle.Equipment;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class CompareChoiceListener implements OnSelectListener {
	final PopupDialog dialog;
	final Equipment item;

	CompareChoiceListener(PopupDialog dialog, Equipment item) {
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public final void onItemSelected(ClickableView sender, int buttonId) {
		dialog.dispose();
		byte selection;
		switch (buttonId) {
		case 0:
			selection = item.isAccessoryA() ? (byte) 12 : (byte) 13;
			break;
		case 1:
			selection = item.isAccessoryA() ? (byte) 14 : (byte) 15;
			break;
		// Any other button id only closes the prompt.
		default:
			return;
		}
		CompareTooltip.showCompareDialog(item, selection);
	}
}

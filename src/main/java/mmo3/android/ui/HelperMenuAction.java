/*
 * Handles an option picked in the zOrder 0 pop-up. The dialog is closed first; the first label
 * then opens SchedulePanel(4) and the second CharacterMenu(3), and other text does nothing.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickableView;
import app.android.barrier.CharacterMenu;
import app.android.barrier.SchedulePanel;

final class HelperMenuAction extends DialogButtonAction {
	
	final EquipMenuListener parent;
	final String firstLabel;
	final String secondLabel;

	HelperMenuAction(EquipMenuListener parent, String l, String r) {
		
		this.parent = parent;
		this.firstLabel = l;
		this.secondLabel = r;
	}
	
	@Override
	public final void onAction(PopupDialog dialog, ClickableView button, byte id) {
		
		dialog.dispose();
		if (button.getText().equals(firstLabel)) {
			new SchedulePanel(4).show();
		}
		if (button.getText().equals(secondLabel)) {
			new CharacterMenu(3).show();
		}
	}
};

/*
 * Handles an option picked in the zOrder 1 pop-up. The dialog is closed first; the first label
 * then opens EnhancePanel with no argument and the second opens SchedulePanel(2).
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickableView;
import app.android.barrier.EnhancePanel;
import app.android.barrier.SchedulePanel;

final class SkillMenuAction extends DialogButtonAction {
	
	final EquipMenuListener parent;
	final String firstLabel;
	final String secondLabel;

	SkillMenuAction(EquipMenuListener parent, String l, String r) {
		
		this.parent = parent;
		this.firstLabel = l;
		this.secondLabel = r;
	}
	
	@Override
	public final void onAction(PopupDialog dialog, ClickableView button, byte id) {
		
		dialog.dispose();
		if (button.getText().equals(firstLabel)) {
			new EnhancePanel().show();
		}
		if (button.getText().equals(secondLabel)) {
			new SchedulePanel(2).show();
		}
	}
};

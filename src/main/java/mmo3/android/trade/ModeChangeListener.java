/*
 * Applies a school tab choice to the creation screen: it stores the index, looks up the school
 * code from the name, then updates the label, icon, description and avatar in that order.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.list.TabSelectListener;

/**
 * School tabs of the character creation screen: the tab index is the index into schoolNames and
 * schoolIcons.
 */
final class ModeChangeListener implements TabSelectListener {

	final CharacterCreateScreen screen;

	ModeChangeListener(CharacterCreateScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onTabSelected(int index) {
		final CharacterCreateScreen s = this.screen;
		// A negative index or one past the last name leaves the screen unchanged.
		if (index < 0 || index >= CharacterCreateScreen.schoolNames.length) {
			return;
		}
		s.schoolIndex = (byte) index;
		s.schoolCode = GameState.getSchoolCode(CharacterCreateScreen.schoolNames[index]);
		s.schoolLabel.setText(CharacterCreateScreen.schoolNames[index], 0xff2e2405);
		s.schoolIcon.setFrameResizing(CharacterCreateScreen.schoolIcons[index]);
		// The description is looked up by the code set above, so the code must be assigned first.
		s.descriptionText.setPlainText(GameState.schoolDetail(s.schoolCode));
		s.refreshAvatar();
	}
}

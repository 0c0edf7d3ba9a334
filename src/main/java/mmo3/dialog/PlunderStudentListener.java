/*
 * Runs when the rank scene delivers a result, whatever the values. It shows the second plunder tip
 * on the scene's fourth child, with PlunderStudentConfirm as the follow-up.
 */
package mmo3.dialog;

import mmo3.android.trade.IntArrayCallback;
import mmo3.android.trade.RankScene;
import mmo3.android.ui.list.ClickableView;
import com.lantenor.game.uc.R;

final class PlunderStudentListener implements IntArrayCallback {
	final PlunderStudentAction parent;
	final RankScene panel;

	PlunderStudentListener(PlunderStudentAction parent, RankScene panel) {
		this.parent = parent;
		this.panel = panel;
	}

	@Override
	public void apply(int... values) {
		ClickableView button;
		// Child index 3 must exist and be a ClickableView, or the lookup or cast fails.
		button = (ClickableView) panel.getChildAt(3);
		SchoolTips.showTextById(R.string.plunder_student_tip2, button,
				new PlunderStudentConfirm(this, button));
	}
}

/*
 * A guide step that runs when the reputation panel reports a result. It points the player at the
 * first entry of the reputation list and hands on to PlunderStudentEnd.
 */
package mmo3.dialog;

import mmo3.android.trade.IntArrayCallback;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import com.lantenor.game.uc.R;

final class PlunderStudentCallback implements IntArrayCallback {
	final PlunderStudentConfirm parent;

	PlunderStudentCallback(PlunderStudentConfirm parent) {
		this.parent = parent;
	}

	@Override
	public void apply(int... values) {
		// Only a first value of 0 advances the guide. Any other value does nothing, and an empty
		// array throws.
		if (values[0] == 0) {
			ContainerWidget list;
			ClickableView button;
			// Reaches the rank scene back through the chain of parents.
			list = (ContainerWidget) parent.parent.panel.reputationPanel.listPanel.getContent();
			button = (ClickableView) list.getChildAt(0);
			SchoolTips.showTextById(R.string.plunder_student_tip3,
					button, new PlunderStudentEnd(this, button));
		}
	}
}

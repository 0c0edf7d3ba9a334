/*
 * Starts the plunder-student guide once the preceding step ends, by opening the contest page and
 * hooking the first guide callback onto its rank scene.
 */
package mmo3.dialog;

import app.android.barrier.ContestPage;
import mmo3.android.trade.RankScene;
import mmo3.android.ui.list.BaseStateListener;

final class PlunderStudentAction extends BaseStateListener {
	PlunderStudentAction() {
		super();
	}

	@Override
	public void onEnd() {
		ContestPage page = new ContestPage();
		page.show();
		// The cast requires the page's layout to be a RankScene, or a ClassCastException follows.
		RankScene panel = (RankScene) page.getLayout();
		panel.setResultCallback(new PlunderStudentListener(this, panel));
	}
}

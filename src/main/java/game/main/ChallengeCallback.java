package game.main;

import app.android.barrier.BarrierChallengeView;
import mmo3.android.ui.list.DestroyListener;

/**
 * When the watched view is destroyed, asks the barrier challenge view to show its notice.
 */
final class ChallengeCallback implements DestroyListener {
	final GameView controller;
	final BarrierChallengeView task;

	ChallengeCallback(GameView controller, BarrierChallengeView task) {
		this.controller = controller;
		this.task = task;
	}

	@Override
	public final void onDestroy() {
		this.task.showNotice();
	}
}

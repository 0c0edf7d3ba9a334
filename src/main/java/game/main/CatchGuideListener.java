package game.main;

import mmo3.android.ui.list.BaseStateListener;

/**
 * When the catch guide ends before an action is under way, confirms the catch target and marks
 * the turn ready.
 */
final class CatchGuideListener extends BaseStateListener {
	final BattleScreen screen;

	CatchGuideListener(BattleScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onEnd() {
		if (this.screen.actionState <= 1) {
			this.screen.confirmTarget();
			this.screen.confirmed = false;
			this.screen.turnReady = true;
		}

	}
}

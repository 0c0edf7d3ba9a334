package game.main;

import mmo3.android.ui.list.BaseStateListener;

/**
 * On end, finishes the battle turn only when one or fewer turns remain, then marks the turn ready.
 */
final class CatchGuideListener extends BaseStateListener {
	final BattleScreen screen;

	CatchGuideListener(BattleScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onEnd() {
		if (this.screen.remainingTurns <= 1) {
			BattleScreen.finishBattleTurn(this.screen);
			this.screen.confirmed = false;
			this.screen.turnReady = true;
		}

	}
}

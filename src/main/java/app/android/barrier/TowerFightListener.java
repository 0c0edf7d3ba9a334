package app.android.barrier;

import game.main.BattleScreen;
import game.main.ByteListener;

/**
 * The end of a tower fight (its battle's close callback, run when the world shows again): a won
 * fight has the tower's view, opening again, move on to the next level (showUnlockTip).
 */
final class TowerFightListener implements ByteListener {
	private final BattleScreen battle;

	TowerFightListener(BattleScreen battle) {
		this.battle = battle;
	}

	@Override
	public final void onByte(byte code) {
		BarrierChallengeView.showUnlockTip = battle.getNextAction() == 1;
	}
}

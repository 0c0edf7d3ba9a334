/*
 * State listener that empties the loaded player's pendingAchievements vector when its state ends,
 * and does nothing when no player exists.
 */
package game.main;

import game.android.battle.GameState;
import mmo3.android.ui.list.BaseStateListener;

final class ClearListTask extends BaseStateListener {
	final Packet   packet;

	ClearListTask(final Packet p) {
		packet = p;
	}

	@Override
	public final void onEnd() {
		if (GameState.instance.player != null)
			GameState.instance.player.pendingAchievements.removeAllElements();
	}
}

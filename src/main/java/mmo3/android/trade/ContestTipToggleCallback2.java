/*
 * Counterpart for ContestFailTipCallback2: a true result sets failTipShown to false, then
 * saveMissionConfig writes the setting.
 */
package mmo3.android.trade;

import game.android.battle.GameState;
import mmo3.android.ui.BooleanCallback;

final class ContestTipToggleCallback2 implements BooleanCallback
{
	final ContestFailTipCallback2 owner;

	ContestTipToggleCallback2(ContestFailTipCallback2 callback)
	{
		super();
		this.owner = callback;
	}

	@Override
	public final void onResult(boolean b)
	{
		GameState.failTipShown = !b;
		GameState.saveMissionConfig();
	}
}

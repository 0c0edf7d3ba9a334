/*
 * A StateListener2 that keeps the scene, does nothing when the state ends, and always reports that
 * it is not blocking.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.StateListener2;

final class PlayerMenuCloseListener implements StateListener2
{
	final RankScene owner;

	PlayerMenuCloseListener(RankScene scene)
	{
		super();
		this.owner = scene;
	}

	@Override
	public final void onEnd()
	{
	}

	@Override
	public final boolean isBlocking()
	{
		return false;
	}
}

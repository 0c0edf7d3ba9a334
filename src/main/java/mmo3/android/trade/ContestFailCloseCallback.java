package mmo3.android.trade;

import mmo3.android.view.barrier.ContestScreen;
import game.main.ByteListener;

/**
 * Shows the contest screen whatever byte is received.
 */
final class ContestFailCloseCallback implements ByteListener
{
	ContestFailCloseCallback()
	{
		super();
	}

	@Override
	public final void onByte(byte b)
	{
		new ContestScreen().show();
	}
}

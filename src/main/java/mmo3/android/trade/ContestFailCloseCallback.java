/*
 * Reopens a new contest page whenever a byte result arrives, whatever its value.
 */
package mmo3.android.trade;

import app.android.barrier.ContestPage;
import game.main.ByteListener;

final class ContestFailCloseCallback implements ByteListener
{
	ContestFailCloseCallback()
	{
		super();
	}

	@Override
	public final void onByte(byte b)
	{
		new ContestPage().show();
	}
}

/*
 * When the watched state ends, onEnd closes the GM feedback panel this listener was built for.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class FeedbackSentListener extends BaseStateListener
{
	final GmFeedbackPanel owner;

	FeedbackSentListener(GmFeedbackPanel panel)
	{
		this.owner = panel;
	}

	@Override
	public final void onEnd()
	{
		this.owner.dispose();
	}
}

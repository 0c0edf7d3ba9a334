package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

/**
 * Disposes the owning feedback panel when the watched state ends.
 */
final class PetDialogCloseAction extends BaseStateListener
{
	final GmFeedbackPanel owner;

	PetDialogCloseAction(GmFeedbackPanel panel)
	{
		this.owner = panel;
	}

	@Override
	public final void onEnd()
	{
		this.owner.dispose();
	}
}

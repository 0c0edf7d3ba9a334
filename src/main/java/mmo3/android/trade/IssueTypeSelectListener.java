/*
 * Applies a pick from the issue type popup to the GM feedback panel. The popup closes, and an
 * index inside channelNames updates both channelIndex and the selector's label. An out-of-range
 * index, such as -1, changes nothing.
 */
package mmo3.android.trade;

import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class IssueTypeSelectListener implements OnSelectListener
{
	final GmFeedbackPanel owner;
	final CompareTooltip dialog;

	IssueTypeSelectListener(GmFeedbackPanel panel, CompareTooltip tooltip)
	{
		this.owner = panel;
		this.dialog = tooltip;
	}

	@Override
	public final void onItemSelected(ClickableView b, int index)
	{
		this.dialog.dispose();

		if (index >= 0 && index < GmFeedbackPanel.channelNames.length)
		{
			this.owner.channelIndex = index;
			this.owner.typeSelector.setPlainText(GmFeedbackPanel.channelNames[index]);
		}
	}
}

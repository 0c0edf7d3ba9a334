/*
 * On a tab change, shows the RichText at the same index in the label, fits the label's height to
 * it, and then resets the scrolling panel.
 */
package mmo3.android.ui;

import mmo3.android.archive.RichText;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TextLabel;

/**
 * Shows the rich text of the selected tab and resets the scroll panel.
 */
final class ItemChoiceListener implements TabSelectListener {
	final InfoPanel owner;
	final TextLabel label;
	final RichText[] items;
	final KineticPanel listBar;

	ItemChoiceListener(InfoPanel owner, TextLabel label, RichText[] items, KineticPanel listBar) {
		this.owner = owner;
		this.label = label;
		this.items = items;
		this.listBar = listBar;
	}

	@Override
	public final void onTabSelected(int tabIndex) {
		// tabIndex must be a valid index into items, or the array access throws.
		label.setRichTextAutoHeight(items[tabIndex]);
		listBar.reset();
	}
}

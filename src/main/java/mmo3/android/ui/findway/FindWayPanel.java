/*
 * A clickable view that keeps a FindWayInfo and shows its name as plain text.
 */
package mmo3.android.ui.findway;

import mmo3.android.ui.list.ClickableView;

public final class FindWayPanel extends ClickableView {
	protected FindWayInfo info;

	public FindWayPanel(FindWayInfo paramInfo) {
		super(0, 0);

		this.info = paramInfo;

		setPlainText(paramInfo.name);
	}
}

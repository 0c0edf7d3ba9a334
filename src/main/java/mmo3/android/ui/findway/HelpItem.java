/*
 * Pairs a help entry's minimum player level with its content and title string ids.
 */
package mmo3.android.ui.findway;

public final class HelpItem {
	protected int minLevel;
	protected int contentId;
	protected int titleId;
	public HelpItem(int minLevel, int contentId, int titleId) {
		this.minLevel = minLevel;
		this.contentId = contentId;
		this.titleId = titleId;
	}
}

/*
 * List row holding a kind, a level, a description and a label that it shows in its marquee.
 */
package mmo3.android.trade;

import mmo3.android.archive.Layout;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.MarqueeView;

public final class PropItem extends ClickableView {
	private MarqueeView view;
	int kind;
	private String label6;
	/**
	 * Stays -1 until setInfo gives a level.
	 */
	int level = -1;
	String description;
	
	public PropItem(final int index, final int width, final int height) {
		super(index, 0, 0, width, height);

		view = new MarqueeView(x + Layout.padding, y, this.width
				- (Layout.padding << 1), this.height);
		view.setAlignment(33);
		view.setPlaying(false);

		addChild(view);
	}

	@Override
	public final void setPadding(final int left, final int top,
			final int right, final int bottom) {
		if (view != null) {
			view.setPadding(left, top, right, bottom);
		}
	}

	public final void setInfo(final int kind, final String label6,
			final String text2, final int level) {
		this.kind = kind;
		this.label6 = label6;
		this.description = text2;
		this.level = level;
		// The label, not the description, becomes the marquee text.
		if (view != null) {
			view.setPlainText(label6);
		}
	}
}

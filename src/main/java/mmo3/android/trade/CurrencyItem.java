/*
 * List row that holds a QuestData and shows its name in a marquee inset by the layout padding on
 * both sides.
 */
package mmo3.android.trade;

import game.android.battle.QuestData;
import mmo3.android.archive.Layout;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.MarqueeView;

public final class CurrencyItem extends ClickableView {
	private MarqueeView view;
	QuestData target;
	public CurrencyItem(final int index, final int width, final int height) {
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
		// The check covers any call made before view is assigned, which would include one made
		// from the superclass constructor.
		if (view != null) {
			view.setPadding(left, top, right, bottom);
		}
	}

	public final void setTarget(final QuestData qd) {
		target = qd;
		// A null quest clears target but leaves the previous name on screen.
		if (qd != null) {
			view.setPlainText(qd.name);
		}
	}

	public final QuestData getQuest() {
		return target;
	}

	@Override
	public final void setHidden(final boolean hidden) {
		super.setHidden(hidden);
		if (view != null) {
			view.setPlaying(hidden);
		}
	}
}

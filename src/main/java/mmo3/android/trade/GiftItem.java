/*
 * List row for a quest-linked entry that stores a name, two texts, four reward amounts and item
 * rewards, and shows the name in its marquee.
 */
package mmo3.android.trade;

import game.android.battle.Item3;
import game.android.battle.QuestData;
import mmo3.android.archive.Layout;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.MarqueeView;

public final class GiftItem extends ClickableView {
	private MarqueeView view;
	/**
	 * 名称
	 */
	private String name;
	String description;
	String levelText;
	int silverReward, expReward, copperReward, honorReward;
	Item3[] itemRewards;
	public QuestData quest;

	public GiftItem(final int index, final int width, final int height) {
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

	public final void setData(final QuestData target, final String name,
			final String desc, final String note, final int count,
			final int price, final int stock, final int rank,
			final Item3[] items) {
		this.quest = target;
		this.name = name;
		this.description = desc;
		this.levelText = note;
		// Values are stored by position, not by parameter name: count fills silverReward, price
		// expReward, stock copperReward and rank honorReward, so callers must pass them in that
		// order.
		this.silverReward = count;
		this.expReward = price;
		this.copperReward = stock;
		this.honorReward = rank;
		this.itemRewards = items;

		// The marquee shows the name only; the description, level text and rewards are not drawn by this row.
		view.setPlainText(this.name);
	}
}

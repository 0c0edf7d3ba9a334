/*
 * List row for a quest-linked entry holding reward amounts, item rewards, a kind byte and several
 * texts, with only the name shown in its marquee.
 */
package mmo3.android.trade;

import game.android.battle.Item3;
import game.android.battle.QuestData;
import mmo3.android.archive.Layout;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.MarqueeView;

public final class MallItem extends ClickableView {
	private MarqueeView view;
	// item slots
	Item3[] itemRewards;
	int expReward, copperReward, honorReward;
	QuestData quest;

	int silverReward;
	/**
	 * 名称
	 */
	private String name;
	String description;
	private String detail;
	String timeText, levelText;
	byte kind;

	public MallItem(final int index, final int width, final int height) {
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

	public final void setSlots(final int index, final int rowCount,
			final int colCount, final int cellSize, final Item3[] slots) {
		// Stored by position, not by name: index fills silverReward, rowCount expReward, colCount
		// copperReward and cellSize honorReward.
		this.silverReward = index;
		this.expReward = rowCount;
		this.copperReward = colCount;
		this.honorReward = cellSize;
		this.itemRewards = slots;
	}

	public final void setData(final QuestData target, final String name,
			final byte kind, final String subtitle, final String detail,
			final String label5, final String note) {
		// subtitle becomes description, label5 becomes timeText and note becomes levelText; kind
		// is kept as given.
		this.quest = target;
		this.name = name;
		this.kind = kind;
		this.description = subtitle;
		this.detail = detail;
		this.timeText = label5;
		this.levelText = note;

		view.setPlainText(this.name);
	}
}

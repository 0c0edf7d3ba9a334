/*
 * Builds one clickable ranking row from a RankEntry by laying three or four text labels side by
 * side and filling them according to the rank kind. The column count and width depend only on
 * rank: kinds 3 and 5 get four quarter-width columns, and every other value gets three third-width
 * ones. All labels are created and placed before the entry is checked, so a null entry still gives
 * an empty row of the right shape.
 */
package mmo3.android.trade;

import static mmo3.android.archive.Layout.PADDING;

import game.android.battle.RankEntry;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;

public final class InfoRow extends ClickableView {

	private TextLabel nameLabel;
	private TextLabel countLabel;
	private TextLabel valueLabel;
	private TextLabel extraLabel;

	/**
	 * The entry behind the row, left public so listeners can reach it; it may be null.
	 */
	public RankEntry data;

	public InfoRow(final int id, final int width, final int height, final RankEntry data, final byte rank) {
		super(id, 0, 0, width, height);
		// Column width comes from the row width: a width of 300 gives 100 per column, or 75 after
		// the shift by two for kinds 3 and 5.
		int tmpW = this.width / 3;
		if (rank == 3 || rank == 5) {
			tmpW = this.width >> 2;
		}
		this.nameLabel = new TextLabel(0, 0, tmpW, this.height);
		this.nameLabel.setAlignment(33);
		this.nameLabel.setPadding(PADDING << 2, 0, 0, 0);
		addChild(this.nameLabel);
		// Each label starts at the previous label's x plus width, so the columns tile left to
		// right with no gaps.
		this.valueLabel = new TextLabel(this.nameLabel.width, 0, tmpW, this.height);
		this.valueLabel.setAlignment(36);
		addChild(this.valueLabel);
		this.countLabel = new TextLabel(this.valueLabel.x + this.valueLabel.width, 0, tmpW, this.height);
		this.countLabel.setAlignment(34);
		this.countLabel.setPadding(0, 0, PADDING << 2, 0);
		addChild(this.countLabel);
		// In the four-column layout, the third label takes the same alignment value as the second.
		// The new fourth label takes the alignment and padding that the third label has in the
		// three-column layout.
		if (rank == 3 || rank == 5) {
			this.countLabel.setAlignment(36);
			this.extraLabel = new TextLabel(this.countLabel.x + this.countLabel.width, 0, tmpW, this.height);
			this.extraLabel.setAlignment(34);
			this.extraLabel.setPadding(0, 0, PADDING << 2, 0);
			addChild(this.extraLabel);
		}
		this.data = data;
		if (data != null) {
			// Kinds 1, 2 and 4 fill the same three columns. Kind 3 shows getValue in the second
			// column and the name in the third. Kinds 3 and 5 add getExtra. They are the only
			// kinds that touch extraLabel, which exists only for them.
			switch (rank) {
			case 1:
				this.nameLabel.setPlainText("" + data.getRank());
				this.valueLabel.setPlainText(data.getName());
				this.countLabel.setPlainText("" + data.getScore());
				break;
			case 2:
				this.nameLabel.setPlainText("" + data.getRank());
				this.valueLabel.setPlainText(data.getName());
				this.countLabel.setPlainText("" + data.getScore());
				break;
			case 3:
				this.nameLabel.setPlainText("" + data.getRank());
				this.valueLabel.setPlainText(data.getValue());
				this.countLabel.setPlainText(data.getName());
				this.extraLabel.setPlainText("" + data.getExtra());
				break;
			case 4:
				this.nameLabel.setPlainText("" + data.getRank());
				this.valueLabel.setPlainText(data.getName());
				this.countLabel.setPlainText("" + data.getScore());
				break;
			case 5:
				this.nameLabel.setPlainText("" + data.getRank());
				this.valueLabel.setPlainText(data.getName());
				this.countLabel.setPlainText("" + data.getScore());
				this.extraLabel.setPlainText("" + data.getExtra());
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Builds a reward panel from currency, experience and item rewards. A stretched background comes
 * first, then an icon and a text label for each positive amount, two pairs to a row. After that
 * comes a labelled row of item slots that wraps at the panel width. The panel's height is 0 until
 * layoutRewards runs, which sets it and the background's height from the final y position.
 */
package mmo3.android.chatinput;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import game.main.MainActivity;
import mmo3.android.archive.Layout;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TextLabel;

public final class RewardPanel extends ContainerWidget implements ClickListener {
	private boolean selected2;

	public RewardPanel(int x, int width) {
		super(17001);
		this.x = x;
		this.y = 0;
		this.width = width;
		this.height = 0;
			this.selected2 = true;
		this.setAccepting(true);
	}

	public final void layoutRewards(int gold, int silver, int copper, int exp, Item3... items) {
		this.removeAllChildren();
		// dx is twice the padding, and rows start at 2*dx; with padding 3, dx is 6 and the first
		// row starts at x 12, y 12.
		final int dx = Layout.padding << 1;
		int dragy = dx << 1;
		int xpos = dx << 1;
		// The background starts at the panel's current height and is resized to fit the content at
		// the end of the method.
		ImageWidget background = new ImageWidget(0, 0, width, this.height);
		background.setFrameResizing(R.drawable.button10);
		addChild(background);
		background.setActive(selected2);
		final int[] moneyObjects = { R.drawable.gold, R.drawable.silver,
				R.drawable.copper, R.drawable.info_exp };
		final int[] moneys = { gold, silver, copper, exp };
		int ypos = dragy;
		int i = 0;
		// Amounts of zero or less are skipped, and i counts the pairs in the current row.
		for (int index = 0; index < 4; index++) {
			if (moneys[index] > 0) {
				ImageWidget money = new ImageWidget(xpos, ypos);
				money.setFrameResizing(moneyObjects[index]);
				// Centres the icon vertically within a row of height sizes[1] minus twice the
				// inset.
				money.y += (GameState.sizes[1] - (Layout.inset << 1) - money.height) / 2;
				addChild(money);
				final String chinese = String.valueOf(moneys[index]);
				final TextLabel text = new TextLabel(money.x + money.width,
						ypos, width / 3, GameState.sizes[1]
								- (Layout.inset << 1));
				text.setFrameResizing(R.drawable.button9);
				text.setTextStyled(chinese, 0xfffcdb7c, 0xff2e2405,
						Layout.fontSize);
				addChild(text);
				i++;
				xpos += money.width + text.width + dx;
				// two amounts per row
				if (i == 2 && index != 3) {
					i = 0;
					xpos = dx << 1;
					ypos += text.height + dx;
				}
			}
		}
		// Adds the height of a row that was left partly filled, or full after the last amount,
		// since that row did not move ypos down itself.
		if (i > 0) {
			ypos += GameState.sizes[1] - (Layout.inset << 1);
		}
		xpos = dx << 1;
		if (items.length > 0) {
			final TextLabel m = new TextLabel(xpos, ypos);
			m.setPlainText(MainActivity.instance.getString(R.string.reward_item));
			addChild(m);
			int xpost = m.x + m.width;
			for (int jj = 0; jj < items.length; jj++) {
				if (items[jj] != null) {
					final ItemSlot slot = new ItemSlot(items[jj].id, xpost, ypos, GameState.sizes[0], GameState.sizes[1]);
					slot.setTile(items[jj]);
					slot.setClickListener(this);
					addChild(slot);
					xpost += slot.width + Layout.spacing;
					// wrap to the next row when the next slot would not fit
					int inext = xpost + slot.width + Layout.spacing;
					if (inext > width) {
						xpost = m.x + m.width;
						ypos += slot.height + Layout.spacing;
					} 
				}
			}
			// Adds the height of the last slot row below the item label.
			ypos += GameState.sizes[1];
		}
		this.height = ypos + dx;
		background.height = height;
	}

	@Override
	public final void onClick(final ClickableView cliv) {
		System.out.println("onClick");
		final ItemSlot slot = (ItemSlot) cliv;
		// The cast holds because this listener is only attached to ItemSlot children.
		ItemSlot.showItemDetail(cliv, new ItemStack(slot.getTile(), (short) 0));
	}
}

/*
 * Row view for one ShopItem: an item slot, a name label, a multi-line stat label and, optionally,
 * a third label showing the item's name field. The constructor lays the children out left to right
 * using Layout.padding and Layout.spacing, then fills them from the item when it is non-null.
 * Passing flag true drops the third label and widens the name and stat columns instead. showCount
 * refreshes the slot's label after the item's level value changes.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import game.android.battle.ShopItem;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class ItemDetailPanel extends ClickableView {

	public ItemDetailPanel(int x, int y, int w, int h, ShopItem item) {
		this(x, y, w, h, item, false);
	}
	
	public ItemDetailPanel(int x, int y, int w, int h, ShopItem item, boolean flag) {
		super(x, 0, y, w, h);

		// The slot is centred vertically at (height - slot height) >> 1; for example, height 60
		// with slot height 40 gives y 10.
		listBox = new ItemSlot(zOrder, Layout.padding, (height - GameState.sizes[1]) >> 1, GameState.sizes[0], GameState.sizes[1]);
		listBox.setAccepting(false);
		addChild(listBox);

		int nextX = listBox.x + listBox.width + Layout.spacing;
		// The name column ends at 7/16 of the width; for example, width 320 gives 140, minus
		// nextX.
		leftPane = new TextLabel(nextX, 0, (width * 7 >> 4) - nextX, height);
		leftPane.setAlignment(33);
		addChild(leftPane);
		nextX += leftPane.width + Layout.spacing;
		
		// The stat column is a quarter of the row width.
		rightPane = new TextLabel(nextX, 0, width >> 2, height);
		rightPane.setSingleLine(false);
		rightPane.setAlignment(33);
		addChild(rightPane);
		nextX += rightPane.width + Layout.spacing;
		
		if (flag) {
			// With flag set, the name column ends at 5/8 of the width (200 for width 320), and the
			// stat column stretches to the right edge. extraPane stays null in this case.
			leftPane.width = (width * 5 >> 3) - listBox.x - listBox.width - Layout.spacing;
			rightPane.x = leftPane.x + leftPane.width + Layout.spacing;
			rightPane.width = width - rightPane.x;
		}
		else {
			// The third column takes the remaining width minus the right padding.
			extraPane = new TextLabel(nextX, 0, width - nextX - Layout.padding, height);
			addChild(extraPane);
		}

		this.item = item;
		
		if (item != null) {
			listBox.setTile(item.stats);
			listBox.setLabel(item.level);
			leftPane.setPlainText(item.stats.name);

			RichText infoText = new RichText(Layout.textStyle);
			infoText.setColor(0xff2e2405);
			
			// Only positive hp, mp and exp values are shown. A new line is appended before an
			// entry only when the text already has content, so the text never starts with a blank
			// line.
			if (item.hp > 0) {
				infoText.appendIcon(GameState.healHpIcon);
				infoText.appendText(" " + item.hp);
			}
			if (item.mp > 0) {
				if (infoText.size() > 0) {
					infoText.appendText(MainActivity.instance.getString(R.string.new_line));
				}
				infoText.appendIcon(GameState.healMpIcon);
				infoText.appendText(" " + item.mp);
			}
			if (item.exp > 0) {
				if (infoText.size() > 0) {
					infoText
						.appendText(MainActivity.instance.getString(R.string.new_line));
				}
				infoText.appendIcon(GameState.expIcon);
				infoText.appendText(" " + item.exp);
			}
			
			rightPane.setRichText(infoText);

			// extraPane is null when flag was true.
			if (extraPane != null) {
				extraPane.setPlainText(item.name);
			}
		}
	}

	public final ShopItem getItem() {
		return item;
	}

	/** Shows the item's count (its level field) again, after the count changed (a purchase order supplied). */
	public final void showCount() {
		// Requires a non-null item.
		listBox.setLabel(item.level);
	}
	
	private ItemSlot listBox;
	private TextLabel leftPane;
	private TextLabel rightPane;
	private TextLabel extraPane;

	private ShopItem item;
}

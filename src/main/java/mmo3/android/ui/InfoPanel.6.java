package mmo3.android.ui;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ShopItem;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class InfoPanel extends ContainerWidget {
	protected int mode = 0;
	protected int columnCount = 0;
	protected int cellHeight = 0;
	protected int index = 0;
	
	// order currently shown by showOrder
	Object data;

	public final void showOrder(final ShopItem item, boolean forSale) {
		ContainerWidget line;		
		int w;
		int h;

		// A full rebuild happens only when no order is cached or the item id differs. Otherwise
		// the existing widgets are reused and only the prices and description are refreshed. The
		// instanceof test already rejects null.
		if (data == null || !(data instanceof ShopItem) || ((ShopItem)data).itemId != item.itemId) {
			ItemSlot slot;
			TextLabel titlebar;
			ImageWidget split;
			
			// top area
			this.width = (ScreenMetrics.usableWidth << 2) / 5;
			// Width is 4/5 and height is 5/8 of the usable area. For example, 1000x800 gives
			// 800x500.
			this.height = ScreenMetrics.usableHeight * 5 >> 3;
			slot = new ItemSlot(-1, this.width >> 4, this.height >> 4, GameState.slotSize[0], GameState.slotSize[1]);
			slot.setTile(item.stats);
			addChild(slot);
			
			titlebar = new TextLabel(slot.x + slot.width + mmo3.android.archive.Layout.gap, slot.y,
				this.width - slot.x - slot.width - (this.width >> 4), slot.height);
			titlebar.setLeftIcon(R.drawable.icon23);
			titlebar.setEndIcon(R.drawable.icon23, true, false);
			titlebar.setAlignment(33);
			titlebar.setText(item.stats.name, 0xff7c1e1d);
			addChild(titlebar);
			
			// the split image
			split = new ImageWidget(0, slot.y + slot.height + (this.height >> 4));
			split.setFrameWithFlags(mmo3.android.archive.Layout.buildFrame(this.width, true, false), true, true);
			addChild(split);
			
			// middle area
			h = split.y + split.height + mmo3.android.archive.Layout.padding;
			// The update branch finds this container by 3332, so this value and that lookup must
			// stay in step.
			line = new ContainerWidget(17001, 0, h, this.width, this.height - h);
			line.setZOrder(3332);
			addChild(line);
			
			// right side: owner name and order type
			titlebar = new TextLabel(3333, (this.width >> 1) + (this.width >> 4), 0, (this.width >> 1) - (this.width >> 3), 0);
			titlebar.setAlignment(9);
			titlebar.setSingleLine(false);
			if (forSale) {
				titlebar.setHighlightedText(MainActivity.instance.getString(R.string.orders_owner) + MainActivity.instance.getString(R.string.colon_chn) + item.name + "\n" 
						+ MainActivity.instance.getString(R.string.type) + MainActivity.instance.getString(R.string.colon_chn) 
						+ MainActivity.instance.getString(R.string.purchase));
			} else {
				titlebar.setHighlightedText(MainActivity.instance.getString(R.string.orders_owner) + MainActivity.instance.getString(R.string.colon_chn) + item.name + "\n" 
					+ MainActivity.instance.getString(R.string.type) + MainActivity.instance.getString(R.string.colon_chn) + MainActivity.instance.getString(R.string.consignment) + "\n" 
					+ MainActivity.instance.getString(R.string.count) + MainActivity.instance.getString(R.string.colon_chn) + (int) item.level);
			}
			line.addChild(titlebar);
			
			// price box with gold and copper amounts
			TextLabel label;
			final ImageWidget priceLine = new ImageWidget(3334, titlebar.x, titlebar.height + mmo3.android.archive.Layout.padding + (mmo3.android.archive.Layout.rowHeight >> 1), titlebar.width, (GameState.slotSize[1] << 1) + mmo3.android.archive.Layout.rowHeight);
			priceLine.setFrameResizing(R.drawable.button3);
			line.addChild(priceLine);
			
			// price
			label = new TextLabel(mmo3.android.archive.Layout.rowHeight, -mmo3.android.archive.Layout.rowHeight >> 1);
			label.setTextStyled(MainActivity.instance.getString(forSale ? 
					R.string.price_single_colon : R.string.price_total_colon),
					0xffffffff, 0xff2e2405, mmo3.android.archive.Layout.textSize);
			priceLine.addChild(label);
	
			// gold
			int left = priceLine.width - GameState.slotSize[1] - (this.width >> 2) >> 1; 
			ImageWidget icon = new ImageWidget(left, mmo3.android.archive.Layout.rowHeight >> 1, GameState.slotSize[0], GameState.slotSize[1]);
			icon.setOverlayResizing(R.drawable.gold);
			priceLine.addChild(icon);
	
			label = new TextLabel(3335, icon.x + icon.width, icon.y + mmo3.android.archive.Layout.padding, this.width >> 2,
				icon.height - (mmo3.android.archive.Layout.padding << 1));
			label.setBackground(R.drawable.bg_normal_dark);
			label.setText("" + item.hp, 0xfffcdb7c);
			priceLine.addChild(label);
	
			// copper
			icon = new ImageWidget(left, GameState.slotSize[1] + (mmo3.android.archive.Layout.rowHeight >> 1), GameState.slotSize[0], GameState.slotSize[1]);
			icon.setOverlayResizing(R.drawable.copper);
			priceLine.addChild(icon);
	
			label = new TextLabel(3336, icon.x + icon.width, mmo3.android.archive.Layout.padding + icon.y, this.width >> 2,
					icon.height - (mmo3.android.archive.Layout.padding << 1));
			label.setBackground(R.drawable.bg_normal_dark);
			label.setText("" + item.exp, 0xfffcdb7c);
			priceLine.addChild(label);
			
			// short description area begins
			line.height = (priceLine.y + priceLine.height); 
			h = line.height + mmo3.android.archive.Layout.padding;
			this.height = line.y + h;
			split = new ImageWidget(this.width >> 1, titlebar.y);
			split.setFrameWithFlags(mmo3.android.archive.Layout.buildFrame(h - titlebar.y, false, true), true, true);
			line.addChild(split);
			
			// item stats not received yet: show a loading tip instead of the description
			if (item.stats.type == 0) {
				line.setActive(false);
				label = new TextLabel(3339, line.x, line.y, line.width, line.height);
				label.setPlainText(MainActivity.instance.getString(R.string.tip_loading));
				addChild(label);
			} else {
				h = h - titlebar.y - mmo3.android.archive.Layout.padding; // description panel height
				label = new TextLabel(3337, 0, 0, (this.width >> 1) - (this.width >> 3), 0);
				label.setAlignment(9);
				label.setSingleLine(false);
				label.setJustifiedText(item.stats.getDescription(), true);
	
				// A description that fits is centered vertically. A longer one goes into a
				// scrolling panel of the available height.
				if (label.height <= h) {
					label.x = this.width >> 4;
					label.y = titlebar.y + (h - label.height >> 1); 
					line.addChild(label);
				} else {
					KineticPanel panel = new KineticPanel(this.width >> 4, titlebar.y, (this.width >> 1) - (this.width >> 3), h, (byte)0);
					panel.setZOrder(3338);
					line.addChild(panel);
					panel.setContent(label);
				}
			}
			
			// Caching the item sends later calls for the same item id to the cheaper update path.
			data = item;
		} else {
			line = (ContainerWidget)findChildById(3332);
			line.setActive(true);
			
			// price
			ContainerWidget priceLine = (ContainerWidget)findChildById(3334);
			if (priceLine != null) {
				TextLabel label = (TextLabel)priceLine.findChildById(3335);
				if (label != null) {
					label.setText("" + item.hp, 0xfffcdb7c);
				}
				
				label = (TextLabel)priceLine.findChildById(3336);
				if (label != null) {
					label.setText("" + item.exp, 0xfffcdb7c);
				}
			}
			
			findChildById(3337);
			
			// The description is laid out again from the current stats on each refresh, at the
			// same width as the first build.
			w = (this.width >> 1) - (this.width >> 3);
			TextLabel label = new TextLabel(3337, 0, 0, w, 0);
			label.setAlignment(9);
			label.setSingleLine(false);
			label.setJustifiedText(item.stats.getDescription(), true);
			
			if (label.height <= line.height) {
				label.x = this.width >> 4;
				// (line.height - label.height) / 2 centers the text within the middle area.
				label.y = line.height - label.height >> 1;
				line.addChild(label);
			} else { 
				KineticPanel panel = new KineticPanel(this.width >> 4, 0, (this.width >> 1) - (this.width >> 3), line.height, (byte)0);
				panel.setZOrder(3338);
				line.addChild(panel);
				panel.setContent(label);
			}
				
	        findChildById(3339).setActive(false);
		}
	}
	
	protected final void layoutItemDetail(Item3 item, String type) {
		this.width = ScreenMetrics.usableWidth * 3 >> 2;
		this.height = ScreenMetrics.usableHeight * 5 >> 3;
		// This holds the left column width plus a gap. The same variable is reused further down.
		int lineHeight = (this.width >> 2) + mmo3.android.archive.Layout.gap;
		int fixedHeight = mmo3.android.archive.Layout.rowHeight * 3 >> 1;
		TextLabel label = new TextLabel(0, 0);
		ItemSlot slot;
		
		label.setSingleLine(false);
		label.setAlignment(33);
		String text = type == null ? item.getDescription() : 
				(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease) + type 
						+ MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.new_line) + item.getDescription());
		label.setJustifiedText(text, true);
		
		// The needed width is the text plus the left column plus one row of margin.
		int w = label.width + lineHeight + mmo3.android.archive.Layout.rowHeight;
		// Text that is too wide is clamped to the space left and re-wrapped instead of widening
		// the panel.
		if (w > this.width) {
			label.width = this.width - lineHeight - mmo3.android.archive.Layout.rowHeight;
			label.setJustifiedText(text, false);
			label.setWrapping(false, true);
		} else {
			// Narrow content is padded out to at least ScreenMetrics.offsetX.
			if (w < ScreenMetrics.offsetX) {
				w = ScreenMetrics.offsetX;
				label.width = w - lineHeight - mmo3.android.archive.Layout.rowHeight;
			}
			this.width = w;
		}
		
		int h = label.height + fixedHeight + (mmo3.android.archive.Layout.padding << 1);
		// The panel shrinks to fit its content, but never below a third of the usable height.
		if (h < this.height) {
			this.height = h < ScreenMetrics.usableHeight / 3 ? ScreenMetrics.usableHeight / 3 : h;
			// This becomes the description's top offset. For example, with height 300, rowHeight
			// 40, padding 5 and label 100: (300 + 60 - 10 - 100) >> 1 = 125.
			fixedHeight = this.height + (mmo3.android.archive.Layout.rowHeight * 3 >> 1) - (mmo3.android.archive.Layout.padding << 1) - label.height >> 1;
		}
		
		KineticPanel desc = new KineticPanel(lineHeight, fixedHeight, label.width, this.height - fixedHeight - (mmo3.android.archive.Layout.padding << 1), (byte)0);
		desc.setContent(label);
		addChild(desc);
		
		// left area: the item slot
		lineHeight = ScreenMetrics.usableWidth * 3 >> 4;
		slot = new ItemSlot(-1, lineHeight - GameState.slotSize[0] >> 1, 0, GameState.slotSize[0], GameState.slotSize[1]);
		slot.setAccepting(false);
		slot.setTile(item);
		addChild(slot);
		
		// position name below the item slot
		label = new TextLabel(mmo3.android.archive.Layout.gap, 0, lineHeight - (mmo3.android.archive.Layout.gap << 1), 0);
		label.setSingleLine(false);
		label.setLeftIcon(R.drawable.icon23);
		label.setEndIcon(R.drawable.icon23, true, false);
		label.setText(item.name, 0xff7c1e1d);
		addChild(label);
		
		// align item slot and text
		slot.y = this.height - slot.height - label.height - mmo3.android.archive.Layout.padding >> 1;
		label.y = slot.y + slot.height + mmo3.android.archive.Layout.padding;
	}
}

package mmo3.android.ui;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.StepSlider;
import mmo3.android.ui.list.TextLabel;
import com.lantenor.game.uc.R;
import game.main.MainActivity;

public final class InfoPanel extends ContainerWidget {
	Object data;
	protected int orderAmount = 0;
	protected int orderGold = 0;
	protected int orderCopper = 0;

	/**
	 * Builds the order panel for buying or selling the given stack. stack.count is read only when
	 * selling, because every check of it sits behind !isBuyOrder or a short-circuited isBuyOrder.
	 */
	public final void layoutOrder(ItemStack stack, boolean isBuyOrder){

		this.width  = (ScreenMetrics.usableWidth << 2) / 5;
		// Shift binds looser than multiply, so this is (h * 5) >> 3, e.g. 800 -> 500. Line 240
		// later replaces it with the height of the content.
		this.height = ScreenMetrics.usableHeight * 5 >> 3;
		
		String label;		
		
		//数量
		{
			int leftOffset        = Layout.unit;
			TextLabel countLabel  = new TextLabel(leftOffset, Layout.unit);
			if (isBuyOrder) {
				label = MainActivity.instance.getString(R.string.buy_num_colon);
			} else {
				label = MainActivity.instance.getString(R.string.sell_num_colon);
			}
			countLabel.setTextStyled(label, 0xFFFFFFFF, 0xFF2E2405, Layout.fontSize);
			addChild(countLabel);			
			
			//购买-------数量输入框
			ClickableView countEdit;
			// Selling a single item gets no count edit and no slider, only a fixed "1" label.
			// Every later use of countEdit is guarded by the same condition, negated.
			if(!isBuyOrder && stack.count == 1){
				countEdit = null;
			} else {
				// Buy mode uses a third of the panel width. Sell mode uses (unit * 5) >> 1, e.g.
				// unit 20 -> 50, leaving room for the slider.
				int width = isBuyOrder ? this.width /3 : Layout.unit * 5 >> 1;
				countEdit = new ClickableView(0, leftOffset + countLabel.width + Layout.spacing, countLabel.y - Layout.margin, width, Layout.unit * 3 >> 1);		
			}
			
			//出售-------数量滑动条
			StepSlider countSlider;
			if(!isBuyOrder && stack.count != 1){
				// countEdit is non-null here, since count != 1 is the same case where line 43
				// built it.
				countSlider = new StepSlider(countEdit.x + countEdit.width + Layout.spacing, countLabel.y, true, (byte) 2);
			} else {
				countSlider = null;
			}
			
			// These are created with zero geometry so the watchers and tipListener can hold them.
			// Each branch below sets their position and size and adds only the ones it shows.
			ClickableView priceGoldEdit   = new ClickableView(1, 0, 0);
			ClickableView priceCopperEdit = new ClickableView(2, 0, 0);
			ClickableView totalGoldEdit   = new ClickableView(3, 0, 0);
			ClickableView totalCopperEdit = new ClickableView(4, 0, 0);
			TextLabel feeCopperLabel      = new ClickableView(0, 0);
			TextLabel feeGoldLabel        = new ClickableView(0, 0);
			QuantityWatcher countTracker   = new QuantityWatcher(this, isBuyOrder, countEdit, feeGoldLabel, feeCopperLabel, totalGoldEdit, totalCopperEdit,
					stack, countSlider);
			UnitPriceWatcher priceTracker  = new UnitPriceWatcher(this, isBuyOrder, priceGoldEdit, totalGoldEdit, feeGoldLabel);
			TotalPriceWatcher totalTracker = new TotalPriceWatcher(this, isBuyOrder, priceCopperEdit, totalCopperEdit, feeCopperLabel);
			ProfitRateWatcher rateTracker = new ProfitRateWatcher(this, isBuyOrder, priceGoldEdit, totalGoldEdit, feeGoldLabel);
			ProfitWatcher profitTracker = new ProfitWatcher(this, isBuyOrder, totalCopperEdit, priceCopperEdit, feeCopperLabel);
			InputTipListener tipListener             = new InputTipListener(this, countEdit, countTracker, priceGoldEdit, priceTracker, priceCopperEdit, totalTracker, totalGoldEdit, rateTracker, totalCopperEdit, profitTracker);
			if(isBuyOrder || stack.count != 1){
				countEdit.setBackground(R.drawable.bg_normal);
				countEdit.setText("1", 0xFFFCDB7C);
				countEdit.setListener(tipListener);
				addChild(countEdit);
			}
			
			if(!isBuyOrder){
				if(stack.count == 1){
					//只有一个商品
					TextLabel countLabel1 = new TextLabel(countLabel.x + countLabel.width + Layout.padding, countLabel.y);
					countLabel1.setText("1", 0xFF2E2405);
					addChild(countLabel1);
				}else{
					//有滑动条
					countSlider.setRange(1, stack.count);
					countSlider.setListener(new ValueChangeListener(this, isBuyOrder, countEdit));
					addChild(countSlider);
				}
			}
			
			//中
			int y = (Layout.unit << 1) + (Layout.gap << 1) + Layout.unit;
			ImageWidget frame;
			//第二行：购买-单价
			if (isBuyOrder) {
				y -= Layout.gap << 1;
				// The frame is two icon rows plus a unit and a margin of inner spacing.
				frame = new ImageWidget(leftOffset, y, this.width - 2 * leftOffset, (GameState.unitSizes[1] << 1) + Layout.unit + Layout.margin);
				frame.setAccepting(true);
				frame.setFrameResizing(R.drawable.button3);
				addChild(frame);

				int labelX;
				//单价 横向
				{
					//label
					TextLabel priceLabel       = new TextLabel(Layout.thumbSize * 4, Layout.unit >> 1);
					priceLabel.setTextStyled(MainActivity.instance.getString(R.string.single_price_colon), 0xFFFFFFFF, 0xFF2E2405, Layout.fontSize);
					priceLabel.height          = GameState.unitSizes[1];

					frame.addChild(priceLabel);
					// Centres label, gold and copper icons and padding in what is left of the
					// frame after half the panel width. The total row below reuses labelX so both
					// rows line up. priceLabel.width is only valid after setTextStyled, so it must
					// stay before this line.
					labelX = priceLabel.x      = (frame.width - (this.width >> 1) - 2 * GameState.unitSizes[0] - priceLabel.width - Layout.padding) >> 1;

					//金-铜
					int x                      = priceLabel.x + priceLabel.width + Layout.spacing;
					ImageWidget goldImage1     = new ImageWidget(x, Layout.unit >> 1, GameState.unitSizes[0], GameState.unitSizes[1]);
					goldImage1.setOverlayResizing(R.drawable.gold);
					frame.addChild(goldImage1);
					priceGoldEdit.x            = goldImage1.x + goldImage1.width;
					priceGoldEdit.y            = goldImage1.y + Layout.margin;
					priceGoldEdit.width        = this.width >> 2;
					// Inset by one margin at top and bottom, so the edit sits inside the icon's
					// height.
					priceGoldEdit.height       = goldImage1.height - (Layout.margin << 1);
					priceGoldEdit.setText("0", 0xFFFCDB7C);
					frame.addChild(priceGoldEdit);

					ImageWidget copperImage1   = new ImageWidget(priceGoldEdit.x + priceGoldEdit.width + Layout.spacing , goldImage1.y, goldImage1.width, goldImage1.height);
					copperImage1.setOverlayResizing(R.drawable.copper);
					frame.addChild(copperImage1);
					priceCopperEdit.x          = copperImage1.x + copperImage1.width;
					priceCopperEdit.y          = priceGoldEdit.y;
					priceCopperEdit.width      = priceGoldEdit.width;
					priceCopperEdit.height     = priceGoldEdit.height;
					priceCopperEdit.setText("0", 0xFFFCDB7C);
					frame.addChild(priceCopperEdit);
				}

				//总价 横向
				{
					//label
					TextLabel totalLabel       = new TextLabel(labelX, (Layout.unit >> 1) + GameState.unitSizes[0] + Layout.margin);
					totalLabel.setTextStyled(MainActivity.instance.getString(R.string.total_price_colon), 0xFFFFFFFF, 0xFF2E2405, Layout.fontSize);
					totalLabel.height          = GameState.unitSizes[1];
					frame.addChild(totalLabel);

					//金-铜
					int x                      = totalLabel.x + totalLabel.width + Layout.spacing;
					ImageWidget goldImage2     = new ImageWidget(x, totalLabel.y, GameState.unitSizes[0], GameState.unitSizes[1]);
					goldImage2.setOverlayResizing(R.drawable.gold);
					frame.addChild(goldImage2);
					totalGoldEdit.x            = goldImage2.x + goldImage2.width;
					totalGoldEdit.y            = goldImage2.y + Layout.margin;
					totalGoldEdit.width        = this.width >> 2;
					totalGoldEdit.height       = goldImage2.height - (Layout.margin << 1);
					totalGoldEdit.setText("0", 0xFFFCDB7C);
					frame.addChild(totalGoldEdit);

					ImageWidget copperImage2   = new ImageWidget(totalGoldEdit.x + totalGoldEdit.width + Layout.spacing , goldImage2.y, goldImage2.width, goldImage2.height);
					copperImage2.setOverlayResizing(R.drawable.copper);
					frame.addChild(copperImage2);
					totalCopperEdit.x          = copperImage2.x + copperImage2.width;
					totalCopperEdit.y          = totalGoldEdit.y;
					totalCopperEdit.width      = totalGoldEdit.width;
					totalCopperEdit.height     = totalGoldEdit.height;
					totalCopperEdit.setText("0", 0xFFFCDB7C);
					frame.addChild(totalCopperEdit);

				}

				//适配背景色
				priceGoldEdit.setBackground(R.drawable.bg_normal);
				priceGoldEdit.setListener(tipListener);
				priceCopperEdit.setBackground(R.drawable.bg_normal);
				priceCopperEdit.setListener(tipListener);
				// In buy mode the totals get a dark background and no listener, so only the unit
				// price takes input.
				totalGoldEdit.setBackground(R.drawable.bg_normal_dark);
				totalCopperEdit.setBackground(R.drawable.bg_normal_dark);

			} else {
				frame = new ImageWidget(leftOffset, y, this.width - 2 * leftOffset, Layout.unit + GameState.unitSizes[1] + Layout.margin);
				frame.setAccepting(true);
				frame.setFrameResizing(R.drawable.button3);
				addChild(frame);

				//总价 横向
				{
					//label
					int x                      = Layout.thumbSize * 4;
					TextLabel totalLabel       = new TextLabel(x, Layout.unit >> 1);
					totalLabel.setTextStyled(MainActivity.instance.getString(R.string.total_price_colon), 0xFFFFFFFF, 0xFF2E2405, Layout.fontSize);
					totalLabel.height          = GameState.unitSizes[1];
					frame.addChild(totalLabel);
					x                          = (frame.width - (this.width >> 1) - 2 * GameState.unitSizes[0] -  totalLabel.width - Layout.padding) >> 1;
					totalLabel.x               = x;

					//金-铜
					x                          = totalLabel.x + totalLabel.width + Layout.spacing;
					ImageWidget goldImage2     = new ImageWidget(x, Layout.unit >> 1, GameState.unitSizes[0], GameState.unitSizes[1]);
					goldImage2.setOverlayResizing(R.drawable.gold);
					frame.addChild(goldImage2);
					totalGoldEdit.x            = goldImage2.x + goldImage2.width;
					totalGoldEdit.y            = goldImage2.y + Layout.margin;
					totalGoldEdit.width        = this.width >> 2;
					totalGoldEdit.height       = goldImage2.height - (Layout.margin << 1);
					totalGoldEdit.setText("0", 0xFFFCDB7C);
					frame.addChild(totalGoldEdit);

					x                          = totalGoldEdit.x + totalGoldEdit.width + Layout.spacing;
					ImageWidget copperImage2   = new ImageWidget(x , goldImage2.y, goldImage2.width, goldImage2.height);
					copperImage2.setOverlayResizing(R.drawable.copper);
					frame.addChild(copperImage2);
					totalCopperEdit.x          = copperImage2.x + copperImage2.width;
					totalCopperEdit.y          = totalGoldEdit.y;
					totalCopperEdit.width      = totalGoldEdit.width;
					totalCopperEdit.height     = totalGoldEdit.height;
					totalCopperEdit.setText("0", 0xFFFCDB7C);
					frame.addChild(totalCopperEdit);
				}

				//背景适配
				totalGoldEdit.setBackground(R.drawable.bg_normal);
				totalGoldEdit.setListener(tipListener);
				totalCopperEdit.setBackground(R.drawable.bg_normal);
				totalCopperEdit.setListener(tipListener);

			}
			
			//提示
			y += frame.height + Layout.gap;
			// The tip fills the right half, starting at the panel's centre. It is multi-line and
			// starts with height 0, and its height is read at line 240.
			TextLabel tipText = new TextLabel(this.width >> 1, y, (this.width >> 1) - Layout.unit, 0);
			tipText.setSingleLine(false);
			tipText.setTextColor(0xFF7C1E1D);
			tipText.setAlignment(33);
			if(isBuyOrder){
				tipText.setHighlightedText(MainActivity.instance.getString(R.string.buy_order_and_iteminfo_input_tip));
			}else{
				tipText.setHighlightedText(MainActivity.instance.getString(R.string.sell_order_and_iteminfo_input_tip));
			}
			addChild(tipText);

			//底
			this.height = y + (tipText.height + Layout.gap);
			int buttonX, buttonWidth, buttonHeight;
			ImageWidget button;
			if(isBuyOrder){
				buttonX      = leftOffset;
				y            = tipText.y;
				buttonWidth  = (this.width >> 1) - (leftOffset * 3 >> 1);
				buttonHeight = GameState.unitSizes[1] + Layout.unit;
				button = new ImageWidget(buttonX, y, buttonWidth, buttonHeight);
			}else{
				buttonX      = leftOffset;
				// Minus binds tighter than shift, so the whole difference is halved. For example,
				// tip 100, icon 40 and unit 20 give (100 - 40 - 30) >> 1 = 15 down from the tip's
				// top.
				y            = tipText.y + (tipText.height - GameState.unitSizes[1] - (Layout.unit * 3 >> 1) >> 1);
				buttonWidth  = (this.width >> 1) - (leftOffset * 3 >> 1);
				buttonHeight = GameState.unitSizes[1] + Layout.unit;
				button = new ImageWidget(buttonX, y, buttonWidth, buttonHeight);
			}
			button.setFrameResizing(R.drawable.button3);
			addChild(button);

			//button 标签（交易费/保管费）
			{
				int x1       = Layout.leftOffset;
				// This is (-unit) >> 1, an arithmetic shift, so the label rises half a unit above
				// the button. An odd unit rounds away from zero, e.g. -21 -> -11.
				int y1       = -Layout.unit >> 1;
				TextLabel feeLabel = new TextLabel(x1, y1);
				String text;
				if (isBuyOrder) {
					text = MainActivity.instance.getString(R.string.trade_fees_colon);
				} else {
					text = MainActivity.instance.getString(R.string.custodial_fees_colon);
				}
				feeLabel.setTextStyled(text, 0xFFFFFFFF, 0xFF2E2405, Layout.fontSize);
				button.addChild(feeLabel);
			}
			
			//费用 金-铜（金在上，铜在下）
			{
				// Horizontally centres a span of one icon height plus a quarter of the panel width
				// inside the button.
				int iconX         = (button.width - GameState.unitSizes[1] - (this.width >> 2)) >> 1;
				int iconY         = Layout.unit >> 1;
				ImageWidget feeImage = new ImageWidget(iconX, iconY, GameState.unitSizes[0], GameState.unitSizes[1]);
				feeImage.setOverlayResizing(R.drawable.copper);
				button.addChild(feeImage);

				feeCopperLabel.x        = feeImage.x + feeImage.width;
				feeCopperLabel.y        = feeImage.y + Layout.margin;
				feeCopperLabel.width    = this.width * 3 >> 4;
				feeCopperLabel.height   = feeImage.height - (Layout.margin << 1);
				feeCopperLabel.setBackground(R.drawable.bg_normal_dark);
				feeCopperLabel.setText("0", 0xFFFCDB7C);
				button.addChild(feeCopperLabel);

				// The gold icon first takes the copper icon's spot. The lines after 304 then push
				// copper one label height down, giving gold on top and copper below.
				iconX              = feeImage.x;
				iconY              = Layout.unit >> 1;
				ImageWidget feeImage1 = new ImageWidget(iconX, iconY, GameState.unitSizes[0], GameState.unitSizes[1]);
				feeImage1.setOverlayResizing(R.drawable.gold);
				button.addChild(feeImage1);

				feeGoldLabel.x          = feeCopperLabel.x;
				feeGoldLabel.y          = feeImage1.y + Layout.margin;
				feeGoldLabel.width      = feeCopperLabel.width;
				feeGoldLabel.height     = feeCopperLabel.height;
				feeGoldLabel.setBackground(R.drawable.bg_normal_dark);
				feeGoldLabel.setText("0", 0xFFFCDB7C);
				button.addChild(feeGoldLabel);

				// The button grows by exactly one label height to fit the second row.
				button.height     += feeGoldLabel.height;
				feeImage.y         = feeGoldLabel.y + feeGoldLabel.height;
				feeCopperLabel.y   = feeGoldLabel.y + feeGoldLabel.height;
			}
			
			data = new int[]{1, 0, 0};
		
		}
	}

}

/*
 * Builds and runs a two-tab panel: one tab converts between three currency amounts and the other
 * submits an exchange code. updateClipRect creates every widget and assigns the widget fields, so
 * it must run before switchTab, confirmExchange, confirmExchangeCode or onResult, which all
 * dereference those fields. The static helpers take the page as a parameter and read or write its
 * package-private fields. Each confirm helper checks the input, then opens a dialog whose OK
 * button gets a listener holding the page. Server replies come back through onResult, where opcode
 * 146 replies are counted against pendingReplies before the inputs are cleared.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.PopupDialog;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.TextEntryListener;
import app.android.barrier.ShopPanel;
import app.android.barrier.TabPanel;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

/**
 * 货币转换面板
 */
public final class ExchangePage extends MenuPanel {

	/**
	 * Number of opcode 146 replies to wait for before the inputs are cleared; onResult compares
	 * replyCount against it, and both are set back to 0 once the count is reached.
	 */
	int pendingReplies;
	/**
	 * Counts opcode 146 replies since the last reset; with pendingReplies at 0 the first reply
	 * already meets the target.
	 */
	private int replyCount;

	/**
	 * Entered amounts; confirmExchange needs at least one of the three above zero, and a completed
	 * exchange sets all three back to 0.
	 */
	int goldAmount;
	int silverAmount;
	int copperAmount;

	/** 店面分栏标签 */
	private ImageWidget[] tabs;
	
	/**
	 * Result fields in the right-hand column, one per row; they are built with id -1 and get no
	 * click listener here.
	 */
	TextLabel goldInput;
	TextLabel silverInput;
	TextLabel copperInput;
	/**
	 * Entry fields in the left-hand column, built with ids 2, 3 and 5; all three share
	 * exchangeClickListener with the exchange button (id 1) and the code input (id 4).
	 */
	ClickableView goldButton;
	ClickableView silverButton;
	ClickableView copperButton;
	private ClickableView exchangeButton;
	
	/**
	 * Conversion tab content; codeGroup is given the same bounds, and switchTab keeps exactly one
	 * of the two active.
	 */
	ContainerWidget exchangeGroup;
	
	ContainerWidget codeGroup;
	ClickableView codeInput;

	int selectedTab = -1;
	
	/**
	 * One listener instance built with this page, shared by every clickable field and the exchange
	 * button.
	 */
	private ClickListener exchangeClickListener = new InputDialogListener(this);
	TextEntryListener textWatcher = new ExchangeTextWatcher(this);

	public ExchangePage() {
		super(13512);
		pendingReplies = 0;
		replyCount = 0;
		goldAmount = 0;
		silverAmount = 0;
		copperAmount = 0;
		selectedTab = -1;
	}

	// 第0页为货币转换，其余为兑换码
	static void switchTab(ExchangePage page, int index) {
		// Index 0 shows the conversion group; any other index shows the code group, so exactly one
		// group is visible after each call.
		boolean first = index == 0;
		page.exchangeGroup.setActive(first);
		page.codeGroup.setActive(!first);
	}

	static void confirmExchange(ExchangePage page) {
		// All three amounts at zero or below means nothing to convert, so only a tip is shown and
		// no dialog opens.
		if (page.goldAmount <= 0 && page.silverAmount <= 0 && page.copperAmount <= 0) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_input_value_illegal));
		} else {
			RichText text = new RichText(Layout.rowHeight);
			text.setColor(0xff2e2405);
			text.appendText(MainActivity.instance.getString(R.string.tip_confirm_exchange_1));
			// The gold and silver amounts are summed into one figure after the gold icon; for
			// example, 2 and 3 show " 5", followed by the goldInput text and then the silverInput
			// text.
			if (page.goldAmount > 0 || page.silverAmount > 0) {
				text.appendIcon(GameState.goldIcon);
				text.appendText(" " + (page.goldAmount + page.silverAmount));
				text.appendText(MainActivity.instance.getString(R.string.tip_confirm_exchange_2));
				if (page.goldAmount > 0) {
					text.appendIcon(GameState.silverIcon);
					text.appendText(" " + page.goldInput.getText());
				}
				if (page.silverAmount > 0) {
					text.appendIcon(GameState.copperIcon);
					text.appendText(" " + page.silverInput.getText());
				}
			}
			if (page.copperAmount > 0) {
				// The fullwidth comma is added only when the first section was written, so a
				// copper-only exchange starts right after the opening text.
				if (page.goldAmount > 0 || page.silverAmount > 0) {
					text.appendText("\uff0c");
				}
				text.appendIcon(GameState.silverIcon);
				text.appendInt(page.copperAmount);
				text.appendText(MainActivity.instance.getString(R.string.tip_confirm_exchange_2));
				text.appendIcon(GameState.copperIcon);
				text.appendText(" " + page.copperInput.getText());
			}
			text.appendText(MainActivity.instance.getString(R.string.tip_confirm_exchange_3));
			PopupDialog dialog = new PopupDialog((byte) 0);
			dialog.setText(MainActivity.instance.getString(R.string.sure));
			dialog.addAlignedText(text, 4);
			// The dialog's OK button carries a listener holding the page, so it can read the
			// amounts after the dialog closes.
			ExchangeConfirmListener listener = new ExchangeConfirmListener(page);
			dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
			dialog.show();
		}
	}

	static void confirmExchangeCode(ExchangePage page) {
		String code = page.codeInput.getText();
		// A null or empty code shows a prompt tip instead of a dialog.
		if (code != null && !code.equals("")) {
			RichText text = new RichText(Layout.rowHeight);
			text.setColor(0xff2e2405);
			text.appendText(MainActivity.instance.getString(R.string.tip_confirm_exchange_code));
			text.appendText(MainActivity.instance.getString(R.string.new_line));
			text.appendStyledText(code, 0xff7c1e1d);
			PopupDialog dialog = new PopupDialog((byte) 0);
			dialog.setText(MainActivity.instance.getString(R.string.sure));
			dialog.addAlignedText(text, 4);
			// The code string is captured now and handed to the listener, so later edits to
			// codeInput do not change what is confirmed.
			ExchangeCodeConfirmListener listener = new ExchangeCodeConfirmListener(page, code);
			dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
			dialog.show();
		} else {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_input_exchange_code));
		}
	}

	/**
	 * Zeroes the expected reply count and always returns 0.
	 */
	static int clearPendingReplies(ExchangePage page) {
		page.pendingReplies = 0;
		return 0;
	}
	
	@Override
	public void onResult(Packet reply) {
		switch (reply.opcode) {
		case 146:
			// 所有兑换回复到齐后清空输入
			++replyCount;
			// The clear happens once the count is reached; the counters are reset with the inputs
			// so the next exchange starts counting from zero.
			if (replyCount >= pendingReplies) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_exchange_success));
				goldAmount = silverAmount = copperAmount = 0;
				goldButton.setPlainText("");
				goldInput.setPlainText("");
				silverButton.setPlainText("");
				silverInput.setPlainText("");
				copperButton.setPlainText("");
				copperInput.setPlainText("");
				replyCount = 0;
				pendingReplies = 0;
			}
			// Shop tab values are refreshed on every 146 reply, not only on the one that clears
			// the inputs.
			ShopPanel.refreshValues(tabs);
			break;
		case 148:
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_exchange_success));
			break;
		}
	}

	@Override
	public void updateClipRect() {
		// m serves as the outer margin on the left and top, and is taken off the height twice.
		final int m = model.getTabOffsetX();
		final int tabHeight = model.getArrowHeight();
		final int midWidth = TabPanel.getCenterBorderHeight();
		// The bottom tabHeight strip is kept free for the shop tabs attached at the end.
		final int contentHeight = height - tabHeight - (m << 1);

		int x = m;
		int y = m;
		// Left panel is 5/16 of the usable width; for example, 800 gives 4000 >> 4 = 250.
		int w = ScreenMetrics.usableWidth * 5 >> 4;
		int h = contentHeight;
		// The panel is inset by midWidth at the top and bottom, hence the height loses 2 *
		// midWidth.
		ImageWidget panel = new ImageWidget(x, y + midWidth, w, h - (midWidth << 1));
		panel.setAccepting(true);
		panel.setBgColor(0xffe4dec5);
		addChild(panel);

		// Tab strip height is five rows, but never taller than the panel itself.
		h = Math.min(Layout.rowHeight * 5, panel.height);
		TabStrip tabStrip = new TabStrip(0, 0, w, h, false);
		tabStrip.setBackgroundIds(R.drawable.button16_s, R.drawable.button16);
		tabStrip.setItems(new String[] {
				MainActivity.instance.getString(R.string.money_exchange),
				MainActivity.instance.getString(R.string.exchange_code), }, 0, new ExchangeTabListener(this));
		panel.addChild(tabStrip);
		
		// 中间分隔符
		x = m + w;
		y = panel.y;
		w = Layout.buttonWidth;
		h = panel.height;
		ImageWidget separator = new ImageWidget(x, y, w, h);
		separator.setBgColor(0xff2e2405);
		addChild(separator);
		
		x = separator.x + separator.width;
		y = panel.y;
		// Divider is 1/64 of the page width; for example, 640 gives 10.
		w = width >> 6;
		h = panel.height;
		ImageWidget divider = new ImageWidget(x, y, w, h);
		divider.setBgColor(0xffa79776);
		addChild(divider);
		
		int left = divider.x + divider.width;
		// The button sits at the bottom of the panel, one icon high, and spans from the divider to
		// m short of the right edge.
		int top = panel.y + panel.height - GameState.sizes[1];
		int right = width - (divider.x + divider.width) - m;
		int bottom = GameState.sizes[1];
		exchangeButton = new ClickableView(1, left, top, right,
				bottom);
		exchangeButton.setFrameResizing(R.drawable.button10);
		exchangeButton.setSecondaryResizing(R.drawable.button15);
		exchangeButton.setOverlayResizing(R.drawable.icon4);
		exchangeButton.setPlainText(MainActivity.instance.getString(R.string.exchange));
		exchangeButton.setFocusColor(0xffffffff);
		exchangeButton.setTextColor(0xffffffff);
		exchangeButton.setClickListener(exchangeClickListener);
		// The button is added to the page, not to either group, so it stays visible on both tabs.
		addChild(exchangeButton);
		
		x = divider.x + divider.width;
		y = panel.y;
		// Created with zero size, then sized from its own position: it reaches the right margin
		// and stops at the top of the exchange button.
		exchangeGroup = new ContainerWidget(17001, x, y, 0, 0);
		exchangeGroup.width = width - exchangeGroup.x - m;
		exchangeGroup.height = exchangeButton.y - exchangeGroup.y;
		addChild(exchangeGroup);
		
		// 规则提示
		left = 0;
		top = 0;
		right = exchangeGroup.width;
		// The rule text takes the top 5/16 of the group height.
		bottom = (exchangeGroup.height * 5) >> 4;
		TextLabel ratioLabel = new TextLabel(left, top, right, bottom);
		ratioLabel.setText(MainActivity.instance.getString(R.string.tip_exchange_ratio), 0xff7c1e1d);
		ratioLabel.setSingleLine(false);
		exchangeGroup.addChild(ratioLabel);

		// An x of 1/8 with a width of 3/4 centres the label; the panel below does the same with
		// 1/16 and 7/8.
		x = exchangeGroup.width >> 3;
		y = ratioLabel.y + ratioLabel.height;
		w = (exchangeGroup.width * 3) >> 2;
		h = Layout.lineHeight;
		TextLabel valueLabel = new TextLabel(x, y, w, h);
		valueLabel.setAlignment(33);
		valueLabel.setTextStyled(MainActivity.instance.getString(R.string.tip_input_exchange_value), 0xffffffff, 0xff2e2405, Layout.shadowRadius);
		exchangeGroup.addChild(valueLabel);

		x = exchangeGroup.width >> 4;
		y = valueLabel.y + valueLabel.height;
		w = (exchangeGroup.width * 7) >> 3;
		h = exchangeGroup.height >> 1;
		ImageWidget valuePanel = new ImageWidget(x, y, w, h);
		// This overrides the h passed above: the panel runs from below the value label down to the
		// button (the group's bottom), less one border.
		valuePanel.height = exchangeGroup.height - valuePanel.y
				- Layout.borderWidth;
		valuePanel.setAccepting(true);
		valuePanel.setFrameResizing(R.drawable.button3);
		exchangeGroup.addChildToFront(valuePanel);

		// 三行货币图标之间的间隔
		final int gap = (valuePanel.height - (Layout.borderWidth << 2) - GameState.sizes[1] * 3) / 4;

		// Three icon rows are spaced by gap; for example, a 200 high panel with border 2 and icon
		// height 40 gives (200 - 8 - 120) / 4 = 18, so the rows start at y 22, 80 and 138.
		x = valuePanel.width >> 4;
		y = (Layout.borderWidth << 1) + gap;
		w = GameState.sizes[0];
		h = GameState.sizes[1];
		ImageWidget valueIcon = new ImageWidget(x, y, w, h);
		valueIcon.setOverlayResizing(R.drawable.gold);
		valuePanel.addChild(valueIcon);

		x = valueIcon.x;
		y = valueIcon.y + valueIcon.height + gap;
		w = valueIcon.width;
		h = valueIcon.height;
		ImageWidget valueIcon2 = new ImageWidget(x, y, w, h);
		valueIcon2.setOverlayResizing(R.drawable.gold);
		valuePanel.addChild(valueIcon2);

		x = valueIcon2.x;
		y = gap + (valueIcon2.y + valueIcon2.height);
		w = valueIcon2.width;
		h = valueIcon2.height;
		ImageWidget valueIcon3 = new ImageWidget(x, y, w, h);
		valueIcon3.setOverlayResizing(R.drawable.silver);
		valuePanel.addChild(valueIcon3);

		// 等号
		x = valuePanel.width - GameState.sizes[0] >> 1;
		// Each equals sign is centred, since - binds tighter than >> and x is (panel width - icon
		// width) >> 1; for example, (400 - 40) >> 1 = 180. Each sign shares its row's y.
		y = valueIcon.y;
		w = GameState.sizes[0];
		h = GameState.sizes[1];
		ImageWidget operatorIcon = new ImageWidget(x, y, w, h);
		operatorIcon.setOverlayResizing(R.drawable.icon_equal);
		valuePanel.addChild(operatorIcon);
		
		x = operatorIcon.x;
		y = valueIcon2.y;
		w = operatorIcon.width;
		h = operatorIcon.height;
		ImageWidget operatorIcon2 = new ImageWidget(x, y, w, h);
		operatorIcon2.setOverlayResizing(R.drawable.icon_equal);
		valuePanel.addChild(operatorIcon2);
		
		x = operatorIcon2.x;
		y = valueIcon3.y;
		w = operatorIcon2.width;
		h = operatorIcon2.height;
		ImageWidget operatorIcon3 = new ImageWidget(x, y, w, h);
		operatorIcon3.setOverlayResizing(R.drawable.icon_equal);
		valuePanel.addChild(operatorIcon3);

		// Width of each field: 13/16 of the panel, less three icon widths, halved. For example,
		// 400 and 40 give (325 - 120) >> 1 = 102.
		final int inputWidth = (valuePanel.width * 13 >> 4) - GameState.sizes[0] * 3 >> 1;

		left = valueIcon.x + valueIcon.width;
		top = valueIcon.y;
		w = inputWidth;
		// Fields stay as high as an icon unless gap is negative, in which case they shrink by that
		// overlap.
		h = GameState.sizes[1] + Math.min(gap, 0);
		goldButton = new ClickableView(2, left, top, w, h);
		goldButton.setFrameResizing(R.drawable.button9);
		// Text line height is the icon height less one border on each side.
		goldButton.setLineHeight(GameState.sizes[1] - (Layout.borderWidth << 1));
		goldButton.setTextColor(0xfffcdb7c);
		goldButton.setShadowColor(0xff2e2405);
		goldButton.setShadowRadius(Layout.shadowRadius);
		goldButton.setClickListener(exchangeClickListener);
		valuePanel.addChild(goldButton);

		left = valueIcon2.x + valueIcon2.width;
		top = valueIcon2.y;
		w = inputWidth;
		h = GameState.sizes[1] + Math.min(gap, 0);
		silverButton = new ClickableView(3, left, top, w, h);
		silverButton.setFrameResizing(R.drawable.button9);
		silverButton.setLineHeight(GameState.sizes[1] - (Layout.borderWidth << 1));
		silverButton.setTextColor(0xfffcdb7c);
		silverButton.setShadowColor(0xff2e2405);
		silverButton.setShadowRadius(Layout.shadowRadius);
		silverButton.setClickListener(exchangeClickListener);
		valuePanel.addChild(silverButton);

		left = valueIcon3.x + valueIcon3.width;
		top = valueIcon3.y;
		w = inputWidth;
		h = GameState.sizes[1] + Math.min(gap, 0);
		copperButton = new ClickableView(5, left, top, w, h);
		copperButton.setFrameResizing(R.drawable.button9);
		copperButton.setLineHeight(GameState.sizes[1] - (Layout.borderWidth << 1));
		copperButton.setTextColor(0xfffcdb7c);
		copperButton.setShadowColor(0xff2e2405);
		copperButton.setShadowRadius(Layout.shadowRadius);
		copperButton.setClickListener(exchangeClickListener);
		valuePanel.addChild(copperButton);

		// 转换后的货币
		x = operatorIcon.x + operatorIcon.width + (valuePanel.width >> 5);
		// The converted-currency icons start 1/32 of the panel width to the right of the equals
		// signs.
		y = operatorIcon.y;
		w = GameState.sizes[0];
		h = GameState.sizes[1];
		ImageWidget afterIcon = new ImageWidget(x, y, w, h);
		afterIcon.setOverlayResizing(R.drawable.silver);
		valuePanel.addChild(afterIcon);

		x = afterIcon.x;
		y = operatorIcon2.y;
		w = afterIcon.width;
		h = afterIcon.height;
		ImageWidget afterIcon2 = new ImageWidget(x, y, w, h);
		afterIcon2.setOverlayResizing(R.drawable.copper);
		valuePanel.addChild(afterIcon2);

		x = afterIcon2.x;
		y = operatorIcon3.y;
		w = afterIcon2.width;
		h = afterIcon2.height;
		ImageWidget afterIcon3 = new ImageWidget(x, y, w, h);
		afterIcon3.setOverlayResizing(R.drawable.copper);
		valuePanel.addChild(afterIcon3);

		left = afterIcon.x + afterIcon.width;
		w = inputWidth;
		h = GameState.sizes[1] + Math.min(gap, 0);
		// Each result field takes the y of its row's entry field, so both sides of a row line up.
		goldInput = new TextLabel(-1, left, goldButton.y, w, h);
		goldInput.setFrameResizing(R.drawable.button9);
		goldInput.setLineHeight(GameState.sizes[1] - (Layout.borderWidth << 1));
		goldInput.setTextColor(0xfffcdb7c);
		goldInput.setShadowColor(0xff2e2405);
		goldInput.setShadowRadius(Layout.shadowRadius);
		valuePanel.addChild(goldInput);

		left = goldInput.x;
		w = inputWidth;
		h = GameState.sizes[1] + Math.min(gap, 0);
		silverInput = new ClickableView(-1, left, silverButton.y, w, h);
		silverInput.setFrameResizing(R.drawable.button9);
		silverInput.setLineHeight(GameState.sizes[1] - (Layout.borderWidth << 1));
		silverInput.setTextColor(0xfffcdb7c);
		silverInput.setShadowColor(0xff2e2405);
		silverInput.setShadowRadius(Layout.shadowRadius);
		valuePanel.addChild(silverInput);

		left = silverInput.x;
		w = inputWidth;
		h = GameState.sizes[1] + Math.min(gap, 0);
		copperInput = new ClickableView(-1, left, copperButton.y, w, h);
		copperInput.setFrameResizing(R.drawable.button9);
		copperInput.setLineHeight(GameState.sizes[1] - (Layout.borderWidth << 1));
		copperInput.setTextColor(0xfffcdb7c);
		copperInput.setShadowColor(0xff2e2405);
		copperInput.setShadowRadius(Layout.shadowRadius);
		valuePanel.addChild(copperInput);
		
		// 以下交换码部分
		x = exchangeGroup.x;
		y = exchangeGroup.y;
		w = exchangeGroup.width;
		h = exchangeGroup.height;
		// Same bounds as exchangeGroup, so the two tabs occupy the same area; it starts inactive,
		// which leaves the conversion tab showing first.
		codeGroup = new ContainerWidget(17001, x, y, w, h);
		addChild(codeGroup);
		codeGroup.setActive(false);
		
		// exchangeGroup.width equals codeGroup.width here, so the title is centred at 1/8 with a
		// width of 3/4.
		x = exchangeGroup.width >> 3;
		y = codeGroup.height >> 3;
		w = (codeGroup.width * 3) >> 2;
		h = Layout.rowHeight + Layout.textPadding;
		TextLabel codeTitle = new TextLabel(x, y, w, h);
		codeTitle.setAlignment(33);
		codeTitle.setTextStyled(MainActivity.instance.getString(R.string.tip_input_exchange_code), 0xffffffff, 0xff2e2405, Layout.shadowRadius);
		codeGroup.addChild(codeTitle);

		x = codeGroup.width >> 4;
		// The code panel starts halfway down the title and is one third of the group high.
		y = codeTitle.y + (codeTitle.height >> 1);
		w = (codeGroup.width * 7) >> 3;
		h = codeGroup.height / 3;
		ImageWidget codePanel = new ImageWidget(x, y, w, h);
		codePanel.setAccepting(true);
		codePanel.setFrameResizing(R.drawable.button3);
		codeGroup.addChildToFront(codePanel);

		x = codePanel.width >> 4;
		// Vertically centres the input; for example, a 120 high panel with row height 30 and
		// border 2 gives (120 - 30 - 4) >> 1 = 43.
		y = ((codePanel.height - Layout.rowHeight - (Layout.borderWidth << 1)) >> 1);
		w = (codePanel.width * 7) >> 3;
		h = Layout.rowHeight + (Layout.borderWidth << 1);
		codeInput = new ClickableView(4, x, y, w, h);
		codeInput.setFrameResizing(R.drawable.bg_normal);
		codeInput.setAlignment(33);
		codeInput.setPadding(Layout.padding, 0, 0, 0);
		codeInput.setTextColor(0xffffffff);
		codeInput.setClickListener(exchangeClickListener);
		codePanel.addChild(codeInput);
		
		// 商店用的标签
		tabs = ShopPanel.buildShopPanel(width, tabHeight);
		// Only tabs[0] is attached, placed in the bottom strip reserved earlier; onResult passes
		// the same array to refreshValues.
		tabs[0].y = this.height - tabHeight;
		addChild(tabs[0]);
	}
}

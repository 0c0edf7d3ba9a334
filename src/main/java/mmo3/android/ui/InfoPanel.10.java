package mmo3.android.ui;

import android.util.Log;

import com.lantenor.game.uc.R;

import java.util.Vector;

import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.Buff;
import mmo3.android.core.EquipItemSlot;
import mmo3.android.core.GameData;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TouchAdapter;
import mmo3.android.chatinput.Widget;
import game.main.MainActivity;

/**
 * 信息面板，用于显示物品等附加信息
 */
public final class InfoPanel extends ContainerWidget {
	/**
	 * 面板的状态数据，不同界面存放不同类型的内容
	 */
	Object data;

	/**
	 * 鉴定消耗的描述文本
	 */
	RichText description;

	Integer[] itemCounts;

	TextLabel infoBox;

	private TextLabel captionLabel;

	KineticPanel scrollPanel;

	private TextLabel footerLabel;

	private boolean loaded = false;

	private int backgroundColor = 0;

	protected int mode = 0;

	protected int cellHeight = 0;

	protected int columnCount = 0;

	protected int index = 0;

	/**
	 * 构造物品选择面板
	 */
	protected final void buildDialog(final boolean nestedSelector,
			final boolean allowFlip, final Widget object) {
		// 定义控件的宽和高
		width = ScreenMetrics.usableWidth * 3 >> 2;
		height = ScreenMetrics.usableHeight * 3 >> 2;

		// 左侧区域右边的竖条
		int titleWidth;
		ImageWidget imgTitle;
		titleWidth = width * 2 / 3;
		imgTitle = new ImageWidget(titleWidth, 0,
				Layout.stripWidth, height);
		imgTitle.setColor(-13753339);
		addChild(imgTitle);

		// 竖条后面的长条
		ImageWidget imgDialog;
		int xLine, widthLine;
		xLine = imgTitle.x + imgTitle.width;
		widthLine = width >> 6;
		imgDialog = new ImageWidget(xLine, 0, widthLine, height);
		imgDialog.setColor(-5793930);
		addChild(imgDialog);

		// 右侧区域的起始x坐标
		xLine = imgDialog.x + imgDialog.width;

		// 显示名称的宽
		int wName;
		// 显示名称的x坐标
		int xName;
		// 名称的y坐标
		int yDialog;
		yDialog = Layout.charHeightHalf * 3 >> 2;
		xName = Layout.sideMargin + xLine;
		wName = width - xLine - (Layout.sideMargin << 1);
		TextLabel labelTitle = new TextLabel(
				xName, yDialog, wName, (Layout.charHeightHalf << 1) + Layout.verticalSpace);
		labelTitle.setWrap(false);
		labelTitle.setIcon(R.drawable.icon23);
		labelTitle.setIconFrame(R.drawable.icon23, true, false);
		labelTitle.setTextColor(-8643043);
		addChild(labelTitle);

		// 更新y坐标到名称下方
		yDialog += labelTitle.height + Layout.lineSpacing;

		// 右下角的确认按钮
		ClickableView btnDialog;
		int yButton, haButton;
		yButton = height - GameData.buttonSize[1];
		haButton = GameData.buttonSize[1];
		btnDialog = new ClickableView(8000, xLine, yButton, width - xLine, haButton);
		btnDialog.setFrameResizing(R.drawable.button10);
		btnDialog.setPressedFrame(R.drawable.button15);
		btnDialog.setIcon(R.drawable.icon4);
		btnDialog.setText(MainActivity.instance.getString(R.string.ok),
				-205956, -13753339,
				Layout.fontSize);
		// The passed widget is attached to the OK button rather than to the panel.
		btnDialog.addChild(object);
		addChild(btnDialog);

		// 描述区域的x坐标
		int xTextBox;
		xTextBox = Layout.innerMargin + xLine;
		// 描述区域从名称下方一直到按钮上方
		final KineticPanel p;
		p = new KineticPanel(xTextBox, yDialog, width - xLine - Layout.sideMargin,
				btnDialog.y - yDialog, (byte) 0);
		addChild(p);

		// 滚动面板中的描述文本
		final TextLabel labelContent;
		labelContent = new TextLabel(0, 0, p.width, 0);
		labelContent.setWrap(false);
		labelContent.setAlign(9);
		p.setContent(labelContent);

		// 标签栏的高度
		int yArrow;
		yArrow = Layout.charHeightHalf * 5 >> 1;
		final ImageWidget ivSelect;
		ivSelect = new ImageWidget(0, yArrow - Layout.lineSpacing, width * 2 / 3,
				height - yArrow + Layout.lineSpacing);
		ivSelect.setClickable(true);
		ivSelect.setFrameResizing(R.drawable.button10_2);
		addChild(ivSelect);

		// 数量按钮的宽和高
		int countWidth = Layout.textWidth("999") + (Layout.innerMargin << 1);
		int countHeight = Layout.charHeightHalf + (Layout.buttonPadding << 1);

		// 格子之间的横向和纵向间距
		int xMiddleCol = ivSelect.width - GameData.buttonSize[0] * 7 >> 3;
		int yMiddleRow = (ivSelect.height - GameData.buttonSize[1] * 5) / 6;

		final ClickableView increaseButton;
		if (nestedSelector) {
			// xName is reused as the count button's x. This is only safe because labelTitle has
			// already taken its own copy of the old value.
			xName = ivSelect.width - xMiddleCol - countWidth - Layout.itemGap;
			yArrow = ivSelect.height - yMiddleRow - countHeight;
			increaseButton = new ClickableView(xName, yArrow,
					countWidth - Layout.buttonPadding, countHeight);
			// yArrow was borrowed for the count button's y. It is restored to the tab height here
			// because the TabStrip below uses it as its height.
			yArrow = Layout.charHeightHalf * 5 >> 1;
		} else
			increaseButton = null;

		final TextLabel decreaseButton;
		// decreaseButton is non-null exactly when increaseButton is. The block below relies on
		// this and dereferences both after checking only one.
		if (nestedSelector)
			decreaseButton = new TextLabel(increaseButton.x,
					increaseButton.y);
		else
			decreaseButton = null;

		if (increaseButton != null) {
			increaseButton.setFrameResizing(R.drawable.button9);
			increaseButton.setText("1", -205956);
			increaseButton.addChild(new ItemSelectListener(this, increaseButton));
			ivSelect.addChild(increaseButton);

			// 数量按钮左边的说明文字
			decreaseButton.setText(MainActivity.instance.getString(R.string.count_colon),
					-1, -13753339,
					Layout.fontSize);
			// The text must be set first so that the width is known. Shifting left by that width
			// puts the label flush against the left edge of the count button.
			decreaseButton.x -= decreaseButton.width;
			decreaseButton.height = increaseButton.height;
			ivSelect.addChild(decreaseButton);
		}

		final AnimatedView tabContent;
		tabContent = new AnimatedView(0, 0, GameData.animSize[0], GameData.animSize[1]);
		tabContent.setAnimation(GameData.previewAnimation);

		final TabStrip tabStrip;
		tabStrip = new TabStrip(0, 0, ScreenMetrics.offsetX, yArrow, true);

		// 选中物品时更新名称和描述
		final TouchAdapter handler;
		handler = new ItemPickHandler(this, tabContent,
				tabStrip, labelTitle, labelContent, p,
				increaseButton, decreaseButton);

		// 物品格子，5列7行
		final ItemGrid listPanel;
		listPanel = new ItemGrid(0, 0,
				ivSelect.width, ivSelect.height, 5, 7, Layout.itemGap, handler);
		if (nestedSelector) {
			listPanel.enableCounter();
		}
		ivSelect.addLayer(listPanel);

		tabStrip.setTabImages(R.drawable.lable2_s,
				R.drawable.lable2);
		tabStrip.setTabStyle(Layout.tabTextSize, -13753339,
				0, -1, -1,
				Layout.fontSize, -13753339);
		// 标签：两个背包，可选宠物栏
		String[] str;
		// A third tab is added only when allowFlip is set.
		if (allowFlip)
			str = new String[3];
		else
			str = new String[2];
		str[0] = MainActivity.instance.getString(R.string.bag) + "1";
		str[1] = MainActivity.instance.getString(R.string.bag) + "2";
		if (allowFlip)
			str[2] = MainActivity.instance.getString(R.string.pet_shelf);
		tabStrip.setItems(str, -Layout.itemGap,
				new ItemGridListener(this, listPanel, handler));
		addChild(tabStrip);

		// 背包中从第20格开始的32个物品
		final EquipItemSlot[] docSynthesize;
		docSynthesize = new EquipItemSlot[32];
		for (int i = 0; i < docSynthesize.length; i++) {
			// Copies inventory slots 20 through 51, so inventory.items must hold at least 52
			// entries or this throws ArrayIndexOutOfBoundsException.
			docSynthesize[i] = GameData.player.inventory.items[i + 20];
		}

		addChild(tabContent);
		// The first value, 20, is the same offset used to fill the grid above. Keep the two in
		// step if either changes.
		data = new int[]{20, 1};

		listPanel.setItems(docSynthesize);
		// Selects the first slot right away so the name, description and preview are filled before
		// any touch. It must come after setItems, or slot 0 has no item yet.
		handler.onPress(listPanel.getSlot(0), 0, 0);
	}

	/**
	 * 建造选项列表界面
	 */
	public final void buildSelectionList(String[] strings,
			OnSelectListener callback) {
		loaded = true;
		backgroundColor = -1777979;
		// 先进行宽度的计算
		int listWidth = Layout.maxTextWidth(strings);
		int descriptionWidth = Layout.textWidth(null);
		// 根据文本宽度设置面板的宽度
		if (listWidth < ScreenMetrics.offsetX - (Layout.frameMargin << 2)) {
			if (descriptionWidth > ScreenMetrics.offsetX)
				width = ScreenMetrics.usableWidth * 3 >> 2;
			else
				width = ScreenMetrics.offsetX;
		} else if (listWidth > PopupDialog.innerWidth - (Layout.frameMargin << 2))
			// 内容过宽时使用最大宽度
			width = PopupDialog.innerWidth;
		else
			width = listWidth + (Layout.frameMargin << 2);

		final int margin = Layout.frameMargin;
		final ImageWidget background;
		background = new ImageWidget(0, margin);
		background.setFrameWithFlags(Layout.createTitleBar(width, true, false), true, true);
		addChild(background);

		final int layoutY;
		layoutY = background.height + margin;

		// 菜单选项
		final MenuList contentLayout;
		contentLayout = new MenuList(width, 0);
		contentLayout.initLayout();
		contentLayout.setOnSelectListener(callback);
		contentLayout.addTexts(
				strings, Layout.fontSize);

		final KineticPanel panel;
		panel = new KineticPanel(0, layoutY, contentLayout.width,
				contentLayout.height, (byte) 0);

		// Caps the list so it scrolls inside the dialog instead of overflowing. This panel's
		// height is only recalculated when the list fits.
		if (panel.height >= PopupDialog.innerHeight - Layout.frameMargin)
			panel.height = PopupDialog.innerHeight - Layout.frameMargin;
		else
			height = panel.height + layoutY;

		panel.setContent(contentLayout);
		addChild(panel);
	}

	/**
	 * 装备重新鉴定界面，每个附加属性一行
	 */
	protected final void buildIdentifyItems(String[] params,
			Integer[] itemIdentifyCount, Short[] newValues, String needIdentify) {
		// 此对话框的宽和高
		width = ScreenMetrics.offsetX * 6 >> 2;
		height = ScreenMetrics.usableHeight * 2 / 3;

		// 当前行的y坐标
		int yLine;
		yLine = Layout.charHeightHalf << 1;
		final TextLabel[] oldValue;
		final TextLabel[] equaliseHeight;
		final ImageWidget[] arrow;
		final TextLabel[] newValue;
		final TextLabel[] range;
		final ClickableView[] btn;
		// 属性名、旧值、箭头、新值、范围、锁按钮
		oldValue = new TextLabel[params.length];
		equaliseHeight = new TextLabel[params.length];
		arrow = new ImageWidget[params.length];
		newValue = new TextLabel[params.length];
		range = new TextLabel[params.length];
		btn = new ClickableView[params.length];

		itemCounts = itemIdentifyCount;
		int count = params.length;

		// 每个属性的锁定状态
		data = new String[params.length];

		int arrowX;
		String[] temp;
		for (int i = 0; i < params.length; i++) {
			((String[]) data)[i] = "0";
			// Each entry must have the form id_current_min_max. Byte.parseByte throws
			// NumberFormatException if the id is not numeric or is outside -128..127. Fewer than
			// four parts throw ArrayIndexOutOfBoundsException.
			temp = params[i].split("_");
			// 属性名
			arrowX = Layout.charHeightHalf;
			oldValue[i] = new TextLabel(arrowX,
					yLine, (width << 1) / 9, 0);
			// Without new values there is no arrow column, so the name starts at twice the usual
			// indent.
			if (newValues == null)
				oldValue[i].x = (Layout.charHeightHalf << 1);
			oldValue[i].setWrap(true);
			oldValue[i].setAlign(33);
			oldValue[i].setText(
					Buff.nameOf(Byte.parseByte(temp[0])) + ":",
					-205956, -13753339,
					Layout.fontSize);
			addChild(oldValue[i]);
			// 当前值
			arrowX = oldValue[i].x + oldValue[i].width;
			equaliseHeight[i] = new TextLabel(arrowX,
					yLine, ((width << 1) / 9 - (Layout.charHeightHalf << 1)),
					0);
			equaliseHeight[i].setWrap(true);
			equaliseHeight[i].setAlign(33);
			equaliseHeight[i].setText("+" + temp[1], -13753339);
			addChild(equaliseHeight[i]);

			if (newValues != null) {
				// 箭头
				arrowX = equaliseHeight[i].x + equaliseHeight[i].width;
				arrow[i] = new ImageWidget(arrowX,
						Layout.lineSpacing + yLine);
				arrow[i].setFrameResizing(R.drawable.gameicon_29_2);
				addChild(arrow[i]);

				// 新属性
				arrowX = arrow[i].x + arrow[i].width + Layout.charHeightHalf;
				newValue[i] = new TextLabel(arrowX, yLine,
						((width << 1) / 9) - (Layout.charHeightHalf << 1), 0);
				newValue[i].setWrap(true);
				newValue[i].setAlign(33);
				newValue[i].setText("+" + newValues[i], -13753339);
				// 比旧值高显示绿色，低显示红色
				if (newValues[i].shortValue() > Integer.parseInt(temp[1]))
					newValue[i].setTextColor(0xFF00FF00);
				else if (newValues[i].shortValue() < Integer.parseInt(temp[1]))
					newValue[i].setTextColor(0xFFFF0000);
				else
					newValue[i].setTextColor(-13753339);
				addChild(newValue[i]);

				// 显示范围
				arrowX = newValue[i].x + newValue[i].width;
				range[i] = new TextLabel(arrowX, yLine, width
						/ 3 + (Layout.charHeightHalf), 0);
				range[i].setWrap(true);
				range[i].setAlign(33);
				range[i].setCaption("(" + temp[2] + "-" + temp[3] + ")");
				range[i].setTextColor(-13753339);
				addChild(range[i]);
			} else {
				// 显示范围
				arrowX = equaliseHeight[i].x + equaliseHeight[i].width;
				range[i] = new TextLabel(arrowX, yLine,
						((width / 3) - (Layout.charHeightHalf << 1)), 0);
				range[i].setWrap(true);
				range[i].setAlign(33);
				range[i].setCaption("(" + temp[2] + "-" + temp[3] + ")");
				range[i].setTextColor(-13753339);
				addChild(range[i]);
			}

			// 锁定按钮
			int lockY = yLine - (Layout.lineSpacing << 1);
			if (newValues != null) {
				arrowX = width - GameData.buttonSize[1]
						- Layout.charHeightHalf;
				btn[i] = new ClickableView(i, arrowX, lockY, GameData.buttonSize[1],
						GameData.buttonSize[1]);
			} else {
				arrowX = width - GameData.buttonSize[1] * 2;
				btn[i] = new ClickableView(i, arrowX, lockY, GameData.buttonSize[1],
						GameData.buttonSize[1]);
			}
			btn[i].setSelectedIcon(R.drawable.icon_lock);
			btn[i].setIcon(R.drawable.icon_unlock);
			btn[i].setCaption(" ");
			// Each listener gets the whole btn array. Slots after i are still null until the loop
			// finishes, so the listener must not read them during construction.
			btn[i].addChild(new IdentifyToggleListener(this, count, btn));
			addChild(btn[i]);

			// 下一行的y坐标
			yLine = oldValue[i].height + ((Layout.lineSpacing) << 2) + yLine;
		}

		arrowX = Layout.charHeightHalf << 2;

		// 提示消息
		final TextLabel windTip;
		windTip = new TextLabel(arrowX, yLine);
		windTip.setWrap(true);
		windTip.setText(MainActivity.instance.getString(R.string.equip_identify_again_need_money), -13753339);
		windTip.setAlign(33);
		addChild(windTip);

		// 每种消耗：需要数量及当前拥有数量
		description = new RichText(Layout.charHeightHalf);
		description.currentColor = -13753339;
		// itemIdentifyCount must have at least three entries. A cost of zero omits that line
		// entirely.
		if (itemIdentifyCount[0].intValue() != 0) {
			description.appendText(GameData.primaryCostIcon);
			description.appendText(" x " + itemIdentifyCount[0] + " ");
			description.appendText("(" + MainActivity.instance.getString(R.string.equip_identify_now));
			description.appendText(GameData.primaryCostIcon);
			description.appendText(" x " + GameData.player.inventory.getPrimaryCostAmount() + ")");
			description.appendText(MainActivity.instance.getString(R.string.new_line));
		}
		if (itemIdentifyCount[1].intValue() != 0) {
			description.appendText(GameData.secondaryCostIcon);
			description.appendText(" x " + itemIdentifyCount[1] + " ");
			description.appendText("(" + MainActivity.instance.getString(R.string.equip_identify_now));
			description.appendText(GameData.secondaryCostIcon);
			description.appendText(" x " + GameData.player.inventory.getSecondaryCostAmount() + ")");
			description.appendText(MainActivity.instance.getString(R.string.new_line));
		}
		if (itemIdentifyCount[2].intValue() != 0) {
			description.appendText(GameData.tertiaryCostIcon);
			description.appendText(" x " + itemIdentifyCount[2] + " ");
			description.appendText("(" + MainActivity.instance.getString(R.string.equip_identify_now));
			description.appendText(GameData.tertiaryCostIcon);
			description.appendText(" x " + GameData.player.inventory.getTertiaryCostAmount() + ")");
			description.appendText(MainActivity.instance.getString(R.string.new_line));
		}

		int descriptionWidth = description.width;
		int yLock;
		yLock = Layout.charHeightHalf << 2;
		arrowX = windTip.y + windTip.height;
		// Uses the same left x as windTip and sits directly beneath it.
		infoBox = new TextLabel(yLock, arrowX, descriptionWidth, 0);
		infoBox.setWrap(false);
		infoBox.setRichText(description);
		infoBox.setAlign(33);
		addChild(infoBox);
		// Replaces the provisional height set at the top, so the dialog fits the rows, tip and
		// cost text.
		height = (Layout.charHeightHalf << 1) + infoBox.height + infoBox.y;
		if (needIdentify != null) {
			Log.d("HK", "identifyAgainCache:" + needIdentify);
			// The string is comma-separated, one flag per attribute in order. A flag ending in "1"
			// restores the lock. More flags than params throws ArrayIndexOutOfBoundsException.
			String[] checkIdentify = needIdentify.split(",");
			for (int i = 0; i < checkIdentify.length; i++) {
				// 上次锁定的属性恢复锁定状态
				if (checkIdentify[i].endsWith("1"))
					btn[i].toggle();
			}
		}
	}

	protected final void buildResultList(String[] titles,
			Object[] data, boolean forbiddenFlag,
			String emptyHint, OnSelectListener callback) {
		// 宽度占用屏幕宽的0.75
		width = ScreenMetrics.usableWidth * 3 >> 2;
		height = ScreenMetrics.usableHeight * 5 >> 3;
		final int tabHeight = Layout.charHeightHalf * 5 >> 1;
		// 列表项的点击监听
		final ListItemClickAction listener;
		listener = new ListItemClickAction(this, titles, data);
		final KineticPanel panel;
		panel = new KineticPanel(0, Layout.fontSize + tabHeight, width,
				height - tabHeight, (byte) 0);
		final MenuList menuWidget;
		menuWidget = new MenuList(width, 0);
		menuWidget.initLayout();
		menuWidget.setKeepSelection(false);
		menuWidget.setOnSelectListener(callback);
		// data[0] must be a Vector. Any other type throws ClassCastException.
		menuWidget.addItems(MenuList.createItems((Vector) data[0], width,
				Layout.charHeightHalf * 5 >> 1, forbiddenFlag, listener));
		panel.setContent(menuWidget);
		addChild(panel);

		// 列表为空时显示的提示
		final TextLabel nothingWidget;
		// Covers exactly the list area. The check at the end keeps only one of the two active.
		nothingWidget = new TextLabel(panel.x, panel.y, panel.width, panel.height);
		addChild(nothingWidget);

		if (emptyHint != null)
			nothingWidget.setText(emptyHint, -1,
					-13753339, Layout.fontSize);

		if (titles != null) {
			final TabStrip tabStrip;
			tabStrip = new TabStrip(0, 0, ScreenMetrics.usableWidth / 3, tabHeight, true);
			tabStrip.setTabImages(R.drawable.lable3_s,
					R.drawable.lable3);

			tabStrip.setTabStyle(Layout.tabTextSize,
					-13753339, 0,
					-1, -1, Layout.fontSize,
					-13753339);

			tabStrip.setItems(titles,
					-Layout.itemGap, new ResultTabListener(this, data,
							menuWidget, listener, panel,
							nothingWidget));
			addChildToFront(tabStrip);
		}
		{
			final ImageWidget winBackground;
			winBackground = new ImageWidget(0, tabHeight);
			winBackground.setFrameWithFlags(Layout.createTitleBar(width, true, false), true, true);
			addChild(winBackground);
		}

		// An empty first list shows the hint instead of the list. With a null emptyHint, the label
		// is shown with no text.
		if (((Vector) data[0]).size() > 0) {
			panel.setActive(true);
			nothingWidget.setActive(false);
		} else {
			panel.setActive(false);
			nothingWidget.setActive(true);
		}
		// The parameter data shadows the field, so this is needed to reset the panel's own state.
		this.data = new int[]{0};
	}
}

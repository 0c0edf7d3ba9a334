package mmo3.android.ui;
import android.graphics.Canvas;
import com.lantenor.game.uc.R;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.main.MainActivity;

public final class InfoPanel extends ContainerWidget
{
	private boolean loaded = false;
	private int backgroundColor = 0;

	protected int marginLeft = 0;
	protected int mode = 0;

	protected int rowGap = 0;
	protected int columnGap = 0;
	protected int paddingLeft = 0;
	protected int paddingTop = 0;
	protected int columnCount = 0;
	protected int cellHeight = 0;
	protected int index = 0;
	protected int scrollOffset = 0;
	protected TextLabel headerLabel = null;

	private static String[] vipLabels;

	final protected void initLayout(int x, int y, int width, int height, String title)
	{
		// The panel keeps a quarter of the given size. The full width and height are stored in
		// marginLeft and mode.
		this.width = width >> 2;
		this.height = height >> 2;
		marginLeft = width;
		mode = height;
		this.x = x;
		this.y = y;

		rowGap = width >> 5;
		columnGap = height >> 5;
		paddingLeft = x;
		paddingTop = y;
		columnCount = (ScreenMetrics.usableWidth - width) >> 1;
		cellHeight = (ScreenMetrics.usableHeight - height) >> 1;
		// Scales the gap between x and the centred left edge by rowGap over three quarters of the
		// width. Width 400, usable width 800 and x 50 give rowGap 12, columnCount 200 and index
		// 150 * 12 / 300 = 6.
		index = (columnCount - x) * rowGap / (width - (width >> 2));
		scrollOffset = (cellHeight - y) * columnGap / (height - (height >> 2));

		final ImageWidget portrait = new ImageWidget(0, 0);
		portrait.setFrameResizing(R.drawable.girl);

		final KineticPanel textContainer = new KineticPanel(portrait.width, Layout.margin << 1, width - (Layout.margin << 1) - portrait.width, height - (Layout.margin << 1), (byte) 0);
		addChild(textContainer);

		headerLabel = new TextLabel(0, 0);
		headerLabel.width = textContainer.width;
		headerLabel.setPlainText(title);
		headerLabel.setSingleLine(false);
		headerLabel.setAlignment(9);
		headerLabel.setScrolling(false);
		headerLabel.setAutoSize(false, true);
		textContainer.setContent(headerLabel);
	}

	final protected void layoutButtons(int parent_x, String itemName, String[] buttons, DialogButtonAction action)
	{
		width = (ScreenMetrics.usableWidth << 2) / 5;
		height = (ScreenMetrics.usableHeight * 3) >> 2;

		final TextLabel title = new TextLabel(Layout.buttonHeight + parent_x + Layout.spacing, 0);
		title.setLeftIcon(R.drawable.icon23);
		title.setEndIcon(R.drawable.icon23, true, false);
		title.setTextColor(0xff7c1e1d);
		title.setHighlightedText(itemName);
		// Centres the title within the top eighth of the screen. A usable height of 480 and title
		// height 20 give y = (60 - 20) >> 1 = 20.
		title.y = ((ScreenMetrics.usableHeight >> 3) - title.height) >> 1;
		addChild(title);

		final ImageWidget priceFrame = new ImageWidget(0, ScreenMetrics.usableHeight >> 3);
		priceFrame.setFrameWithFlags(Layout.createDivider(width, true, false), true,
		        true);
		addChild(priceFrame);

		final int listTop = priceFrame.height + (Layout.lineGap << 1) + priceFrame.y;
		final KineticPanel buttonContainer = new KineticPanel(0, listTop, width,
		        height - listTop, (byte) 0);
		addChild(buttonContainer);

		// height will be reset later
		final ContainerWidget buttonList = new ContainerWidget(17001);
		int boxHeight = 0;

		for (int i = 0; i < buttons.length; ++i)
		{
			final ClickableView button = new ClickableView(i, Layout.margin, boxHeight, width - (Layout.margin << 1), Layout.buttonHeight);
			button.setFrameResizing(R.drawable.button10);
			button.setPressedFrame(R.drawable.button15);
			button.setLabel(buttons[i], 0xff2e2405);
			button.setPressedTextColor(0xffffffff);
			button.setClickListener(action);
			buttonList.addChild(button);
			// boxHeight is the running top of the next button and ends as the list's total height.
			boxHeight += button.height + Layout.lineGap;
		}

		buttonList.height = boxHeight;
		// Shrink the container and the panel to fit a short list. A longer list leaves the
		// container at its full height.
		if (buttonList.height < buttonContainer.height)
		{
			buttonContainer.height = buttonList.height;
			height = buttonContainer.height + listTop;
		}

		buttonContainer.setContent(buttonList);
	}

	final protected void layoutMission(int parent_x, QuestData quest, boolean suitable, boolean accepted)
	{
		width = (ScreenMetrics.usableWidth << 2) / 5;
		height = (ScreenMetrics.usableHeight * 3) >> 2;

		final TextLabel title = new TextLabel(Layout.buttonHeight + parent_x + Layout.spacing, 0);
		title.setLeftIcon(R.drawable.icon23);
		title.setEndIcon(R.drawable.icon23, true, false);
		title.setTextColor(0xff7c1e1d);
		title.setHighlightedText(quest.name);
		title.y = ((ScreenMetrics.usableHeight >> 3) - title.height) >> 1;
		addChild(title);

		final ImageWidget priceFrame = new ImageWidget(0, ScreenMetrics.usableHeight >> 3);
		priceFrame.setFrameWithFlags(Layout.createDivider(width, true, false), true,
		        true);
		addChild(priceFrame);

		final int listTop = priceFrame.y + (priceFrame.height + (Layout.lineGap << 1));
		final KineticPanel buttonContainer = new KineticPanel(0, listTop, width,
		        height - listTop - Layout.lineGap, (byte) 0);
		addChild(buttonContainer);

		// height will be reset later
		final ContainerWidget buttonList = new ContainerWidget(17001);
		int boxHeight = 0;

		final TextLabel descriptionLabel = new TextLabel(Layout.margin, boxHeight);
		descriptionLabel.setOutlinedText(MainActivity.instance.getString(R.string.simple_desc), 0xffffffff, 0xff2e2405, Layout.fontSize);
		buttonList.addChild(descriptionLabel);

		final TextLabel description = new TextLabel(descriptionLabel.x + descriptionLabel.width
		        + Layout.spacing, boxHeight);
		description.width = width - Layout.margin - description.x;
		description.setAlignment(33);
		description.setSingleLine(false);
		description.setJustifiedText(quest.description.trim(), true);
		buttonList.addChild(description);

		boxHeight += Math.max(descriptionLabel.height, description.height) + Layout.rowSpacing;

		// When accepted, the content block comes before goal and rewards. When not accepted, the
		// same block is added after them.
		if (accepted)
		{
			final TextLabel contentLabel = new TextLabel(Layout.margin, boxHeight);
			contentLabel.setOutlinedText(MainActivity.instance.getString(R.string.content), 0xffffffff, 0xff2e2405, Layout.fontSize);
			buttonList.addChild(contentLabel);

			final TextLabel content = new TextLabel(contentLabel.x + contentLabel.width + Layout.spacing, boxHeight);
			content.width = width - Layout.margin - content.x;

			String text = suitable ? quest.resultText : quest.summary;
			// A null text, or one that measures zero or less, falls back to the generic no-details
			// string.
			if (null == text || Layout.textWidth(text, ScreenMetrics.textPaint) <= 0)
			{
				text = MainActivity.instance.getString(R.string.no_mission_details);
			}

			content.setAlignment(33);
			content.setSingleLine(false);
			content.setJustifiedText(text, true);
			buttonList.addChild(content);

			boxHeight += Math.max(contentLabel.height, content.height) + Layout.rowSpacing;
		}

		final String goalDescription = quest.buildDescription();
		if (null != goalDescription && goalDescription.trim().length() > 0)
		{
			final TextLabel goalLabel = new TextLabel(Layout.margin, boxHeight);
			goalLabel.setOutlinedText(MainActivity.instance.getString(
			        R.string.goal), 0xffffffff, 0xff2e2405, Layout.fontSize);
			buttonList.addChild(goalLabel);

			final TextLabel goal = new TextLabel(goalLabel.x + goalLabel.width + Layout.spacing, boxHeight);
			goal.width = width - goal.x - Layout.margin;
			goal.setAlignment(33);
			goal.setSingleLine(false);
			goal.setJustifiedText(goalDescription.trim(), true);
			buttonList.addChild(goal);

			boxHeight += Math.max(goalLabel.height, goal.height) + Layout.rowSpacing;
		}

		if (quest.goldReward > 0 || quest.expReward > 0 || quest.moneyReward > 0 || quest.honorReward > 0
		        || null != quest.acceptConditions && quest.acceptConditions.length > 0 || null != quest.finishConditions
		        && quest.finishConditions.length > 0)
		{
			final ImageWidget bonusBox = new ImageWidget(Layout.buttonHeight, boxHeight + (Layout.margin >> 1), width
			        - (Layout.buttonHeight << 1), 0);
			bonusBox.setClickable(true);
			bonusBox.setFrameResizing(R.drawable.button10);
			buttonList.addChild(bonusBox);

			// quest reward label
			final TextLabel rewardLabel = new TextLabel(Layout.margin * 3, bonusBox.y
			        - (Layout.margin >> 1));
			rewardLabel.setOutlinedText(MainActivity.instance.getString(R.string.reward), 0xffffffff, 0xff2e2405,
			        Layout.fontSize);
			buttonList.addChild(rewardLabel);

			int innerTop = (Layout.margin >> 1) + Layout.rowSpacing;
			ImageWidget item = null;
			TextLabel number = null;

			final int[] rewards = {
			    quest.goldReward, R.drawable.silver,
			    quest.expReward, R.drawable.info_exp,
			    quest.moneyReward, R.drawable.copper,
			    quest.honorReward, R.drawable.honor,
			};
			int itemIndex = 0;
			// rewards holds (amount, icon) pairs, so step by 2. Amounts of zero or less get no
			// icon and take no column slot.
			for (int rewardIndex = 0; rewardIndex < rewards.length; rewardIndex += 2)
			{
				if (0 < rewards[rewardIndex])
				{
					// Rewards go in two columns, picked by itemIndex parity: even items at
					// width/8, odd items at width/8 + 3*width/8. A box 320 wide puts them at x 40
					// and x 160.
					item = new ImageWidget((bonusBox.width >> 3) + (itemIndex & 1) * ((bonusBox.width * 3) >> 3), innerTop, GameState.iconSize[0], GameState.iconSize[1]);
					item.setImage(rewards[rewardIndex + 1]);
					bonusBox.addChild(item);

					number = new TextLabel(item.x + GameState.iconSize[1] + Layout.iconGap, innerTop,
					        bonusBox.width >> 2, Layout.smallFontSize
					                + (Layout.lineGap << 1));
					number.setTextSize(Layout.smallFontSize);
					number.setFrameResizing(R.drawable.button9);
					number.setOutlinedText(rewards[rewardIndex] + "", 0xfffcdb7c, 0xff2e2405,
					        Layout.fontSize);
					bonusBox.addChild(number);

					if (item.width < GameState.iconSize[0])
					{
						item.x += (GameState.iconSize[0] - item.width) >> 1;
					}

					if (item.height < GameState.iconSize[1])
					{
						item.y += (GameState.iconSize[1] - item.height) >> 1;
					}

					if (number.height < GameState.iconSize[1])
					{
						number.y += (GameState.iconSize[1] - number.height) >> 1;
					}

					itemIndex++;
					// The row only advances after the second item of a pair, so both columns share
					// one innerTop.
					if (0 == (itemIndex & 1))
					{
						innerTop += GameState.iconSize[1] + Layout.rowSpacing;
					}
				}
			}

			// An odd count leaves a half-filled row that the loop never advanced past, so add that
			// row here.
			if (0 != (itemIndex & 1) && null != item && null != number)
			{
				innerTop += GameState.iconSize[1] + Layout.rowSpacing;
			}

			// reward items
			if (null != quest.acceptConditions && quest.acceptConditions.length > 0)
			{
				// Minus binds tighter than shift, so this is (iconSize[1] - margin) >> 1 plus
				// innerTop. It centres the label on the item row: icon height 48 and margin 8 give
				// an offset of 20.
				final TextLabel itemLabel = new TextLabel((bonusBox.width >> 4) + Layout.margin, (GameState.iconSize[1] - Layout.margin >> 1) + innerTop);
				itemLabel.setOutlinedText(MainActivity.instance.getString(
				        R.string.reward_item), 0xffffffff, 0xff2e2405, Layout.fontSize);
				bonusBox.addChild(itemLabel);

				int left = itemLabel.x + itemLabel.width + Layout.spacing;

				final ApplyItemAction showItemAction = new ApplyItemAction(this,
				        quest);

				for (int i = 0; i < quest.acceptConditions.length; ++i)
				{
					final ItemSlot slot = new ItemSlot(i, left, innerTop, GameState.iconSize[0], GameState.iconSize[1]);
					slot.setItem(quest.acceptConditions[i]);

					slot.setClickListener(showItemAction);
					bonusBox.addChild(slot);

					left += GameState.iconSize[0] + Layout.spacing;
				}

				innerTop += GameState.iconSize[1] + Layout.rowSpacing;
			}

			if (null != quest.finishConditions && quest.finishConditions.length > 0)
			{
				final TextLabel itemLabel2 = new TextLabel((bonusBox.width >> 4) + Layout.margin, innerTop + 0);
				// Centres the label against the whole stack of finish rows: n * (icon +
				// rowSpacing) - rowSpacing is the stack height, and the margin is taken off before
				// halving. With 2 rows, icon 48, rowSpacing 6 and margin 8: (108 - 6 - 8) >> 1 =
				// 47.
				itemLabel2.y = (quest.finishConditions.length * (GameState.iconSize[1] + Layout.rowSpacing) - Layout.rowSpacing - Layout.margin >> 1) + innerTop;
				itemLabel2.setOutlinedText(
				        MainActivity.instance.getString(R.string.selectable_item),
				        0xffffffff, 0xff2e2405, Layout.fontSize);
				bonusBox.addChild(itemLabel2);

				int left = itemLabel2.x + itemLabel2.width + Layout.spacing;

				final ClickableView[] itemContainers = new ClickableView[quest.finishConditions.length];
				final ClickableView[] buttons = new ClickableView[itemContainers.length];

				final SelectSlotAction selectAction = new SelectSlotAction(this,
				        itemContainers, quest, suitable, buttons);

				// -1 means no finish item was preselected. If several items match below, the last
				// one's zOrder wins.
				int innerIndex = -1;

				for (int i = 0; i < quest.finishConditions.length; ++i)
				{
					// Each finish row runs from left to seven eighths of the box width. The name
					// button fills whatever the slot leaves.
					itemContainers[i] = new ClickableView(i, left, innerTop,
					        (bonusBox.width * 7 >> 3) - left, GameState.iconSize[1]);

					final ItemSlot slot = new ItemSlot(i, 0, 0, GameState.iconSize[0],
					        GameState.iconSize[1]);
					slot.setClickable(false);
					slot.setItem(quest.finishConditions[i]);
					itemContainers[i].addChild(slot);

					int x = slot.x + slot.width;

					buttons[i] = new ClickableView(i, x, 0, (itemContainers[i].width - x),
					        slot.height);

					buttons[i].setFrameResizing(R.drawable.button16);
					buttons[i].setLabel(quest.finishConditions[i].item.name,
					        0xff2e2405);

					buttons[i].setPressedFrame(R.drawable.button16_s);
					buttons[i].setClickListener(selectAction);

					itemContainers[i].addChild(buttons[i]);
					itemContainers[i].setClickListener(selectAction);
					bonusBox.addChild(itemContainers[i]);

					innerTop += itemContainers[i].height + Layout.rowSpacing;

					// Auto-selection applies only to heroes at level 13 or below, and only to
					// items of type 1. Those are cast to Equipment, so type 1 must always be an
					// Equipment.
					if (GameState.player.hero.level <= 13
					        && 1 == quest.finishConditions[i].item.type)
					{
						final Equipment equipment = ((Equipment) quest.finishConditions[i].item);
						if (2 == equipment.itemType && GameState.player.hero.getWeaponCategory() == equipment.weaponCategory)
						{
							buttons[i].setSelected(true);
							slot.setSelected(true);
							innerIndex = slot.zOrder;
						}
					}
				}

				// selectedId is written only when suitable; otherwise it keeps whatever value it
				// held before.
				if (suitable)
				{
					selectedId = Integer.valueOf(innerIndex);
				}
			}

			// The box height is unknown until every row is placed, so the box is created with
			// height 0 and sized here, with padding above and below.
			bonusBox.height = (Layout.padding << 1) + innerTop;
			boxHeight += bonusBox.height + (Layout.margin >> 1);
		}

		if (!accepted)
		{
			final TextLabel contentLabel = new TextLabel(Layout.margin, boxHeight);
			contentLabel.setOutlinedText(MainActivity.instance.getString(R.string.content), 0xffffffff, 0xff2e2405, Layout.fontSize);
			buttonList.addChild(contentLabel);

			final TextLabel content = new TextLabel(contentLabel.x + contentLabel.width + Layout.spacing, boxHeight);
			content.width = width - Layout.margin - content.x;

			String text = suitable ? quest.resultText : quest.summary;
			if (null == text || Layout.textWidth(text, ScreenMetrics.textPaint) <= 0)
			{
				text = MainActivity.instance.getString(R.string.no_mission_details);
			}

			content.setAlignment(33);
			content.setSingleLine(false);
			content.setJustifiedText(text, true);
			buttonList.addChild(content);

			boxHeight += Math.max(contentLabel.height, content.height) + Layout.rowSpacing;
		}

		buttonList.height = boxHeight;
		// Shrink the container and the panel to fit a short list. A longer list keeps the
		// container's fixed height. The lineGap reserved under the container is added back.
		if (buttonList.height < buttonContainer.height)
		{
			buttonContainer.height = buttonList.height;
			height = buttonContainer.height + listTop + Layout.lineGap;
		}

		buttonContainer.setContent(buttonList);
	}

	final public void layoutVipBuy(int vipLevel, ClickListener action)
	{
		// level indexes both vipLabels and the two-entry price table, so vipLevel must be 1 or 2.
		// vipLabels must be filled before this runs.
		final int level = vipLevel - 1;

		width = (int) (0.75 * ScreenMetrics.usableWidth);

		// The portrait is loaded only to measure its width and is released right away.
		final CachedImage portrait = CachedImage.fromResource(R.drawable.girl);
		final int iconLeftMargin = portrait.getWidth() + (Layout.spacing << 1);
		portrait.release();

		// The double shift is lineGap * 16.
		final TextLabel line1 = new TextLabel(iconLeftMargin - (Layout.lineGap << 3 << 1), Layout.lineGap << 2);
		line1.setPlainText(String.format(MainActivity.instance.getString(R.string.tip_buy_vip_tip1),
		        vipLevel));

		final TextLabel line2 = new TextLabel(iconLeftMargin - (Layout.spacing << 3), line1.y + line1.height
		        + (Layout.lineGap << 1), width - (iconLeftMargin - (Layout.spacing << 3)), 0);
		line2.setSingleLine(false);
		line2.setJustifiedText(vipLabels[level], true);
		line2.setAlignment(1);

		final TextLabel line3 = new TextLabel(Layout.spacing << 2, line2.y + line2.height
		        + (Layout.lineGap << 1), width, Layout.margin);
		line3.setPlainText(String.format(MainActivity.instance.getString(R.string.tip_buy_vip_tip2),
		        new int[]
		            {
		                400, 800
		            }[level], vipLevel));
		line3.setAlignment(36);

		final ClickableView okButton = new ClickableView(vipLevel, Layout.margin << 1, line3.y
		        + line3.height + (Layout.lineGap << 1), width - (Layout.margin << 2), Layout.buttonHeight);
		okButton.setFrameResizing(R.drawable.button10);
		okButton.setPressedFrame(R.drawable.button15);
		okButton.setLabel(MainActivity.instance.getString(R.string.sure),
		        0xff2e2405);
		okButton.setPressedTextColor(0xffffffff);
		okButton.setClickListener(action);

		// The panel height ends 4 * lineGap below the button.
		height = okButton.y + okButton.height + (Layout.lineGap << 2);

		addChild(line3);
		addChild(okButton);

		addChild(line1);
		addChild(line2);
	}

	@Override
	public final void drawBackground(Canvas canvas)
	{
		if (loaded)
		{
			// setColor also sets the alpha from backgroundColor. The shared paint is set back to
			// opaque so later draws through it are not faded.
			ScreenMetrics.paint.setColor(backgroundColor);
			canvas.drawRect(0, 0, width, height, ScreenMetrics.paint);
			ScreenMetrics.paint.setAlpha(0xff);
		}
	}

	Object selectedId;
}

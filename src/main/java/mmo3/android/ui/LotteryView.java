/*
 * Builds and drives a lottery window: a scrollable row of level buttons, a four-by-three grid of
 * twelve item slots with glow animations, free and ten-draw buttons, two scrollable treasure lists
 * and a finger hint. The constructor lays out every widget once, and onResult then fills them from
 * opcode 201 replies. A sub-type 5 reply builds the level buttons and requests sub-type 1.
 * Sub-type 1 fills the slots and reward amounts and, on the first load only, requests sub-type 4
 * for the other treasure list. Other sub-types carry won prizes, which pile up in wonItems. Static
 * helpers take the view as a parameter and show the draw confirmation, slot tooltips and level
 * costs.
 */
package mmo3.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcInitState;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import game.android.battle.Item;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.ScrollContainer;
import mmo3.android.ui.list.TextLabel;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;

/**
 * Requests are handed to GameState.sendPacket with this view as the listener argument, and replies
 * are handled in onResult.
 */
public final class LotteryView extends ContainerWidget implements ResultListener {
	/**
	 * Sent as the sub-type value in the sub-type 1 and sub-type 4 requests built with
	 * Packet.ofIntPair. Nothing in this class changes it.
	 */
	byte subType = 1;
	
	//--------------------- Widgets -----------------
	private TextLabel goldLabel = null;
	private ClickableView freeButton = null;
	private ClickableView tenTimesButton = null;
	/**
	 * Rebuilt on each sub-type 5 reply, one button per entry of levels and in the same order. Each
	 * button's id is its level's index plus 100.
	 */
	ClickableView[] levelButtons = null;
	private TextLabel letsGoLabel = null;
	/**
	 * Parallel to slotAnimations: entry i of both arrays belongs to the same grid cell. Both hold
	 * twelve entries.
	 */
	private ItemSlot[] slots = null;
	private AnimatedView[] slotAnimations = null;
	private ContainerWidget levelList = null;
	private ScrollContainer levelScroll = null;
	/**
	 * Scrollable panel for this player's prizes. Its content is a single multi-line label, which
	 * is replaced in full on each prize reply.
	 */
	private KineticPanel myTreasureList = null;
	private ContainerWidget myTreasureContent = null;
	private TextLabel myTreasureText = null;
	/**
	 * Scrollable panel for the sub-type 4 entries. Its content container is emptied and refilled
	 * on each such reply.
	 */
	private KineticPanel otherTreasureList = null;
	private ContainerWidget otherTreasureContent = null;
	/**
	 * Hint animation anchored at slot 7. Its visibility is read from GameState.fingerMode once,
	 * when the layout is built.
	 */
	ContainerWidget fingerLayer = null;
	ClickListener buttonListener = new LotteryClickListener(this);

	/** Level info */
	SlotInfo[] levels = null;

	/**
	 * Makes sure the sub-type 4 request is sent only once, after the first sub-type 1 reply.
	 */
	private boolean firstLoad = true;
	/** Free times remaining */
	int freeCount = 0;
	/**
	 * Read from sub-type 1 replies. showDrawConfirm multiplies the three rewards below by the
	 * number of draws.
	 */
	int cost = 0;
	int goldReward = 0;
	int silverReward = 0;
	int copperReward = 0;

	/**
	 * Shared by all instances and used only to paint the dimming overlay in drawBackground.
	 */
	private static Paint paint;
	
	static {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	/**
	 * Raw Vector of ItemStack. Each stack from every prize reply is appended here and nothing in
	 * this class removes any. As a result, the "my treasure" list shows all prizes won while this
	 * view lives, newest first.
	 */
	private Vector wonItems = new Vector();
	
	private ClickListener slotListener = new LotteryEventListener(this);
	
	/**
	 * The whole widget tree is built here in updateClipRect. The draw buttons and glow animations
	 * stay inactive until data arrives in onResult.
	 */
	public LotteryView() {
		super(17001);
		enabled = true;
		updateClipRect();
	}
	
	/**
	 * Finds the first active slot whose portrait itemId equals the reply item's id. If no slot
	 * matches, nothing happens. Setting showNote stops showSlotTooltip from requesting details for
	 * that item again. The note falls back to the empty_string resource when the description is
	 * null.
	 */
	private void showResult(Item3 item) {
		Item itemObj = null;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].isActive()) {
				Item portrait = slots[i].getPortrait();
				if (portrait != null && portrait.itemId == item.id) {
					itemObj = portrait;
					break;
				}
			}
		}

		if (itemObj != null) {
			itemObj.showNote = true;
			itemObj.note = item.getDescription();
			if (itemObj.note == null) {	
				MainActivity activity = MainActivity.instance;
				UcInitState initState = GameResources.toaster;
				itemObj.note = activity.getString(R.string.empty_string);
			}
			
			// The lookup uses itemId as the key, which matches the z-order showSlotTooltip gives
			// the tooltip. So only the tooltip opened for this item is refreshed.
			CompareTooltip tooltip = (CompareTooltip)TouchDispatcher.findLayer(15002, itemObj.itemId);
			if (tooltip != null) {
				RichText content = new RichText(Layout.richWidth);
				content.setColor(-13753339);

				// Icons are picked by indexing with the item's grade and level, so both values
				// must lie inside GameState.bgIcons and GameState.icons.
				CachedImage[] icons = new CachedImage[] {
						GameState.bgIcons[itemObj.grade],
						GameState.icons[itemObj.level]
				};
				
				content.appendIcons(icons);
				content.appendText(itemObj.getDisplayName());
				tooltip.refreshItemInfo(content);
			}
		}
	}
	
	/** Shows the confirmation dialog listing the rewards for drawing the given number of times. */
	static void showDrawConfirm(LotteryView view, int times) {
		// Every reward line shows the per-draw reward times the number of draws. For example,
		// goldReward 5 and silverReward 2 with times 10 give a gold line " x 50" and a silver line
		// " x 20". The OK button carries a LotteryConfirmListener that holds the view and the draw
		// count.
		PopupDialog dlg = new PopupDialog((byte) 0);
		
		MainActivity activity = MainActivity.instance;
		UcInitState initState = GameResources.toaster;
		dlg.setText(activity.getString(R.string.lottery));
		
		LotteryConfirmListener confirmListener = new LotteryConfirmListener(view, times);
		
		RichText content = new RichText();
		content.setColor(-13753339);
		content.setFontSize((float) Layout.richWidth);
		content.appendText(activity.getString(R.string.lottery_tips1));
		content.appendText(activity.getString(R.string.new_line));
		content.appendText(activity.getString(R.string.lottery_tips2));
		content.appendText(activity.getString(R.string.new_line));
		
		// The first nonzero coin starts the list, and each lower coin is added inside the branch
		// of the coin above it.
		if (view.goldReward > 0) {
			content.appendText(activity.getString(R.string.gold));
			content.appendIcon(GameState.goldIcon);
			content.appendText(" x " + view.goldReward * times);
			if (view.silverReward > 0) {
				content.appendText(activity.getString(R.string.new_line));
				content.appendText(activity.getString(R.string.silver));
				content.appendIcon(GameState.silverIcon);
				content.appendText(" x " + view.silverReward * times);
				if (view.copperReward > 0) {
					content.appendText(activity.getString(R.string.new_line));
					content.appendText(activity.getString(R.string.copper));
					content.appendIcon(GameState.copperIcon);
					content.appendText(" x " + view.copperReward * times);
				}
			}
		} else if (view.silverReward > 0) {
			content.appendText(activity.getString(R.string.silver));
			content.appendIcon(GameState.silverIcon);
			content.appendText(" x " + view.silverReward * times);
			if (view.copperReward > 0) {
				content.appendText(activity.getString(R.string.new_line));
				content.appendText(activity.getString(R.string.copper));
				content.appendIcon(GameState.copperIcon);
				content.appendText(" x " + view.copperReward * times);
			}
		} else if (view.copperReward > 0) {
			content.appendText(activity.getString(R.string.copper));
			content.appendIcon(GameState.copperIcon);
			content.appendText(" x " + view.copperReward * times);
		}
		
		content.appendText(activity.getString(R.string.new_line));
		content.appendText("\uff0a\uff0a\uff0a");
		content.appendText(activity.getString(R.string.new_line));
		content.appendText(activity.getString(R.string.lottery_tips3));
		dlg.addRichText(content);
		
		dlg.addCloseButton(activity.getString(R.string.ok), confirmListener);
		dlg.show();
	}
	
	/** Opens the tooltip of the item in the slot, requesting its details when they are not loaded yet. */
	static void showSlotTooltip(LotteryView view, ItemSlot slot) {
		// A null slot, a missing portrait and an empty item are all ignored. When the item has no
		// note yet, the text gets a loading line and an item-detail request is sent. The tooltip's
		// z-order is set to itemId so that showResult can later find it through
		// TouchDispatcher.findLayer and refresh its content.
		if (slot != null) {
			Item itemObj = slot.getPortrait();
			if (itemObj != null && !itemObj.isEmpty()) {
				CompareTooltip tooltip = new CompareTooltip(slot, true);
				tooltip.setZOrder(itemObj.itemId);
				String text = itemObj.getDisplayName();
				if (!itemObj.showNote) {
					MainActivity activity = MainActivity.instance;
					UcInitState initState = GameResources.toaster;
					String newLine = activity.getString(R.string.new_line);
					text = text + newLine + activity.getString(R.string.tips_loading);
					
					// The same packet is passed both to GameState.sendPacket, together with the
					// view, and to GameView.send. The same pair of calls is made for every request
					// in this class.
					Packet p = Packet.ofItemDetail(itemObj.itemId);
					GameState.sendPacket(p, view);
					
					GameView gameView = GameView.instance;
					GameView.send(false, p);
				}
				
				RichText content = new RichText(Layout.richWidth);
				content.setColor(-13753339);
				content.appendIcons(new CachedImage[] {
						GameState.bgIcons[itemObj.grade],
						GameState.icons[itemObj.level]
				});
				content.appendText(text);
				tooltip.showRichText(content);
				tooltip.show();
			}
		}
	}
	
	/** Returns the cost of the level with the given index, or 0 if there is none. */
	static int getLevelCost(LotteryView view, int index) {
		// Searches by each entry's index field, not by array position, and returns the count field
		// of the first match. For example, with entry indexes 3, 5 and 7, index 5 returns
		// levels[1].count and index 4 returns 0.
		int levelCost = 0;
		for (int i = 0; i < view.levels.length; i++) {
			if (view.levels[i].index == index) {
				levelCost = view.levels[i].count;
				break;
			}
		}
		return levelCost;
	}
	
	/**
	 * Lays out the whole window. Sizes and positions derive from ScreenMetrics.offsetX and offsetY
	 * and from the slot size in GameState.sizes. Children of bar use coordinates relative to bar.
	 * The bar is 27/16 of each offset and centred on the offset point. For example, offsetX 400
	 * gives width 675 and x = 400 - 337 = 63.
	 */
	private void updateClipRect() {	
		ImageWidget bar = new ImageWidget(0, 0);
		// It takes touches for its buttons and slots, as FirstChargeView's and ItemDialog's backgrounds do.
		bar.setAccepting(true);
		bar.enableOverlayStretch();
		
		UcBalanceState balanceState = GameResources.display;
		bar.setFrameResizing(R.drawable.bg_activity);
		
		bar.resizeToFrame();
		
		bar.width = ScreenMetrics.offsetX * 27 >> 4;
		bar.height = ScreenMetrics.offsetY * 27 >> 4;
		
		bar.x = ScreenMetrics.offsetX - (bar.width >> 1);
		bar.y = ScreenMetrics.offsetY - (bar.height >> 1);
		
		addChild(bar);
		
		TextLabel title = new TextLabel(0, GameState.sizes[0] >> 2);
		
		MainActivity activity = MainActivity.instance;
		UcInitState initState = GameResources.toaster;
		String activityStr = activity.getString(R.string.lottery);
		
		title.setTextStyled(
				activityStr,
				-205956, 
				-13753339, 
				Layout.fontSize);
		title.x = bar.width >> 2;
		
		bar.addChild(title);
		
		// closeBtn is added to this view rather than to bar, so it starts from bar's absolute
		// top-right corner. From there it moves left by its own width plus one slot width, and up
		// so that its bottom sits an eighth of the bar height below the bar's top.
		ClickableView closeBtn = new ClickableView(1, bar.x + bar.width, bar.y);
		UcBalanceState balanceState2 = GameResources.display;
		closeBtn.setFrameResizing(R.drawable.btn_scquit);
		closeBtn.height = GameState.sizes[1] * 3 >> 2;
		
		closeBtn.x -= closeBtn.width + GameState.sizes[0];
		closeBtn.y += (bar.height >> 3) - closeBtn.height;
		closeBtn.setClickListener(buttonListener);
		addChild(closeBtn);
		
		// Levels
		levelList = new ContainerWidget(17001, 0, 0, 0, 0);
		// levelList.height is still 0 at this point. The sub-type 5 reply later sets the list size
		// and this scroll height from the first button's height.
		levelScroll = new ScrollContainer(GameState.sizes[0] >> 2, bar.height >> 3, (bar.width >> 1) - (GameState.sizes[0] >> 2), levelList.height);
		levelScroll.setContent(levelList);
		bar.addChild(levelScroll);
		
		// Placed a spacing below the level row. The sub-type 5 reply moves it again whenever the
		// row's height changes.
		goldLabel = new TextLabel(bar.width / 20, levelScroll.y + levelScroll.height + Layout.spacing);
		
		MainActivity activity2 = MainActivity.instance;
		UcInitState initState2 = GameResources.toaster;
		String curText = activity2.getString(R.string.lottery_my_gold);
		
		goldLabel.setText(curText + ":" + GameState.instance.player.getCounterA(), -13753339);
		bar.addChild(goldLabel);
		
		ImageWidget calcBg = new ImageWidget(bar.width >> 1, levelScroll.y + Layout.spacing);
		UcBalanceState balanceState3 = GameResources.display;
		calcBg.setFrameResizing(R.drawable.mui_schedule_bg);

		bar.addChild(calcBg);

		letsGoLabel = new TextLabel(calcBg.x + calcBg.width, calcBg.y);
		
		MainActivity activity3 = MainActivity.instance;
		UcInitState initState3 = GameResources.toaster;
		String letsGo = activity3.getString(R.string.lottery_lets_go);
		
		letsGoLabel.setTextStyled(
				letsGo,
				-205956,
				-13753339,
				Layout.fontSize);
		// Subtraction binds tighter than the shift, so the label is vertically centred on calcBg.
		// For example, heights 60 and 20 give an offset of 20.
		letsGoLabel.y = calcBg.y + (calcBg.height - letsGoLabel.height >> 1);
		bar.addChild(letsGoLabel);
		
		// The anchor sits at a third of the bar width and 41/46 of its height. The button is then
		// shifted left by half its width and up by its height, so the anchor becomes its bottom
		// centre.
		freeButton = new ClickableView(2, bar.width / 3, bar.height * 41 / 46);
		UcBalanceState balanceState4 = GameResources.display;
		freeButton.setFrameResizing(R.drawable.btn_treasure1);
		freeButton.width = (bar.width / 3 - (GameState.sizes[0] >> 1));
		MainActivity activity4 = MainActivity.instance;
		UcInitState initState4 = GameResources.toaster;
		String buttonStr = activity4.getString(R.string.lottery_free);
		
		freeButton.setTextStyled(
				buttonStr,
				-205956, 
				-13753339, 
				Layout.shadowRadius);
		freeButton.x -= freeButton.width >> 1;
		freeButton.y -= freeButton.height;
		freeButton.setClickListener(buttonListener);
		// Both draw buttons stay inactive until a sub-type 1 reply activates them.
		freeButton.setActive(false);
		
		bar.addChild(freeButton);
		
		// Centred at two-thirds of the bar width, with the same width and the same y as
		// freeButton, so the two buttons sit side by side.
		tenTimesButton = new ClickableView(3, (bar.width << 1) / 3, 0);
		UcBalanceState balanceState5 = GameResources.display;
		tenTimesButton.setFrameResizing(R.drawable.btn_treasure1);
		tenTimesButton.width = freeButton.width;
		MainActivity activity5 = MainActivity.instance;
		UcInitState initState5 = GameResources.toaster;
		String tenDraw = activity5.getString(R.string.lottery_ten_times);
		
		tenTimesButton.setTextStyled(
				tenDraw,
				-205956, 
				-13753339, 
				Layout.shadowRadius);
		tenTimesButton.x -= tenTimesButton.width >> 1;
		tenTimesButton.y = freeButton.y;
		tenTimesButton.setClickListener(buttonListener);
		tenTimesButton.setActive(false);
		
		bar.addChild(tenTimesButton);

		ImageWidget container = new ImageWidget(0, 0);
		UcBalanceState balanceState6 = GameResources.display;
		container.setFrameResizing(R.drawable.bg_treasure3);
		container.enableOverlayStretch();
		container.width = GameState.sizes[0] * 5;
		container.height = GameState.sizes[1] * 4;
		// Five slot widths by four slot heights, centred horizontally and placed rowGap above the
		// draw buttons.
		container.x = bar.width - container.width >> 1;
		container.y = freeButton.y - Layout.rowGap - container.height;
		bar.addChild(container);
		
		slots = new ItemSlot[12];
		slotAnimations = new AnimatedView[12];
		// The five frames are shared by all twelve glow animations.
		CachedImage[] frames = new CachedImage[5];
		UcBalanceState balanceState7 = GameResources.display;
		frames[0] = CachedImage.fromResource(R.drawable.red_ani_1);
		UcBalanceState balanceState8 = GameResources.display;
		frames[1] = CachedImage.fromResource(R.drawable.red_ani_2);
		UcBalanceState balanceState9 = GameResources.display;
		frames[2] = CachedImage.fromResource(R.drawable.red_ani_3);
		UcBalanceState balanceState10 = GameResources.display;
		frames[3] = CachedImage.fromResource(R.drawable.red_ani_4);
		UcBalanceState balanceState11 = GameResources.display;
		frames[4] = CachedImage.fromResource(R.drawable.red_ani_5);

		int gapX = Layout.rowGap;
		int gapY = Layout.rowGap;
		
		// startX centres four columns. startY starts one row above the grid's top because the loop
		// adds a row at i = 0, 4 and 8. For example, height 400, slot height 80 and gap 10 give a
		// start of 70 - 90 = -20. The rows then land at 70, 160 and 250.
		int startX = (container.width - (GameState.sizes[0] * 4 + gapX * 3)) >> 1;
		int startY = ((container.height - (GameState.sizes[1] * 3 + gapY * 2)) >> 1) - GameState.sizes[1] - gapY;
		
		for (int i = 0; i < 12; i++) {
			if (i % 4 == 0) {
				startY += GameState.sizes[1] + gapY;
			}

			// Slot i sits in column i % 4 and row i / 4, and its id is i.
			slots[i] = new ItemSlot(i, startX + (GameState.sizes[0] + gapX) * (i % 4), startY, GameState.sizes[0], GameState.sizes[1]);
			
			slots[i].setClickListener(slotListener);

			slotAnimations[i] = new AnimatedView(slots[i].x, slots[i].y, 
						GameState.coronaSize[0], GameState.coronaSize[1]);
			slotAnimations[i].setFrames(frames);
			slotAnimations[i].frameDelay = 200;
			// Hidden until a sub-type 1 reply puts a grade 7 item in this slot.
			slotAnimations[i].setActive(false);
			
			// Offset.
			int[] pos = slots[i].getAbsolutePosition();
			slotAnimations[i].x = pos[0] - GameState.coronaOffset[0];
			slotAnimations[i].y = pos[1] - GameState.coronaOffset[1];
			
			container.addChild(slots[i]);
			container.addChild(slotAnimations[i]);
		}
		
		// The y starts at the container's bottom and later moves up by the background's own
		// height. This bottom-aligns it with the container, and its right edge reaches half a slot
		// past the container's left edge.
		ImageWidget myTreasureBg = new ImageWidget(GameState.sizes[0] >> 2, container.y + container.height);
		UcBalanceState balanceState12 = GameResources.display;
		myTreasureBg.setFrameResizing(R.drawable.bg_treasure2);
		myTreasureBg.enableOverlayStretch();
		myTreasureBg.width = container.x - myTreasureBg.x + (GameState.sizes[0] >> 1);
		myTreasureBg.height = container.height - (GameState.sizes[1] >> 1);
		myTreasureBg.y -= myTreasureBg.height;
		bar.addChild(myTreasureBg);
		
		TextLabel myTreasure = new TextLabel(0, 0);
		
		MainActivity activity6 = MainActivity.instance;
		UcInitState initState6 = GameResources.toaster;
		String myName = activity6.getString(R.string.lottery_my_treasure);
		
		myTreasure.setTextStyled(
				myName,
				-1,
				-16760832,
				Layout.fontSize
		);
		myTreasure.x = myTreasureBg.width - myTreasure.width >> 1;
		myTreasure.y = myTreasureBg.height / 10;
		myTreasureBg.addChild(myTreasure);
		
		// The list is inset inside its background by fixed fractions. The other treasure list
		// reuses the same fractions, so the two lists match.
		myTreasureList = new KineticPanel(myTreasureBg.width * 3 / 26, myTreasureBg.height * 7 / 23, 
				myTreasureBg.width * 10 / 13, myTreasureBg.height * 53 / 92, (byte) 0);
		myTreasureContent = new ContainerWidget(17001, 0, 0, myTreasureList.width, 0);
		
		myTreasureText = new TextLabel(0, 0, myTreasureList.width, 0);
		myTreasureText.setTextColor(-8643043);
		myTreasureText.setSingleLine(false);
		myTreasureContent.addChild(myTreasureText);
		
		myTreasureList.setContent(myTreasureContent);
		myTreasureBg.addChild(myTreasureList);
		// Other treasure
		ImageWidget otherTreasureBg = new ImageWidget(container.x + container.width - (GameState.sizes[0] >> 1) - Layout.columnGap, myTreasureBg.y);
		UcBalanceState balanceState13 = GameResources.display;
		otherTreasureBg.setFrameResizing(R.drawable.bg_treasure1);
		otherTreasureBg.enableOverlayStretch();
		otherTreasureBg.width = myTreasureBg.width;
		otherTreasureBg.height = myTreasureBg.height;
		bar.addChild(otherTreasureBg);
		
		TextLabel otherTreasure = new TextLabel(0, 0);
		
		MainActivity activity7 = MainActivity.instance;
		UcInitState initState7 = GameResources.toaster;
		String otherName = activity7.getString(R.string.lottery_other_treasure);
		
		otherTreasure.setTextStyled(
				otherName, 
				-1,
				-16760832,
				Layout.fontSize
		);
		// Centred using myTreasureBg.width, which equals otherTreasureBg.width after the
		// assignment above.
		otherTreasure.x = myTreasureBg.width - otherTreasure.width >> 1;
		otherTreasure.y = otherTreasureBg.height / 10;
		otherTreasureBg.addChild(otherTreasure);
		
		otherTreasureList = new KineticPanel(myTreasureBg.width * 3 / 26, myTreasureBg.height * 7 / 23, 
				myTreasureBg.width * 10 / 13, myTreasureBg.height * 53 / 92, (byte) 0);
		otherTreasureContent = new ContainerWidget(17001, 0, 0, myTreasureList.width, 0);
		
		otherTreasureList.setContent(otherTreasureContent);
		otherTreasureBg.addChild(otherTreasureList);
		
		// Shifted by its own size so that its bottom-right corner lands at 93% of the bar width,
		// on the top of the other treasure background.
		ClickableView recharge = new ClickableView(5, bar.width * 93 / 100, otherTreasureBg.y);
		UcBalanceState balanceState14 = GameResources.display;
		recharge.setFrameResizing(R.drawable.btn_recharge2);
		recharge.resizeToFrame();
		recharge.setClickListener(buttonListener);
		recharge.x -= recharge.width;  
		recharge.y -= recharge.height;
		bar.addChild(recharge);
		
		// Finger layer
		CachedImage fingerFrames[] = new CachedImage[6];
		UcBalanceState balanceState15 = GameResources.display;
		fingerFrames[0] = CachedImage.fromResource(R.drawable.finger7);
		UcBalanceState balanceState16 = GameResources.display;
		fingerFrames[1] = CachedImage.fromResource(R.drawable.finger8);
		UcBalanceState balanceState17 = GameResources.display;
		fingerFrames[2] = CachedImage.fromResource(R.drawable.finger9);
		UcBalanceState balanceState18 = GameResources.display;
		fingerFrames[3] = CachedImage.fromResource(R.drawable.finger10);
		UcBalanceState balanceState19 = GameResources.display;
		fingerFrames[4] = CachedImage.fromResource(R.drawable.finger11);
		UcBalanceState balanceState20 = GameResources.display;
		fingerFrames[5] = CachedImage.fromResource(R.drawable.finger12);
		
		// Anchored at slot 7, the last slot of the second row. Slot coordinates are relative to
		// the container, so container.x and container.y are added to turn them into bar
		// coordinates.
		fingerLayer = new ContainerWidget(17001, 
				container.x + slots[7].x, container.y + slots[7].y, ScreenMetrics.offsetX, 0);
		AnimatedView finger = new AnimatedView(0, 0, fingerFrames[0].getWidth(), 
				fingerFrames[0].getHeight());
		finger.setFrames(fingerFrames);
		finger.frameDelay = 250;
		// The hint plays its six frames once rather than looping.
		finger.setLooping(false);
		
		// The strip starts half the finger's height down, so the finger overlaps its upper half.
		ImageWidget bottom = new ImageWidget(0, finger.height >> 1);
		UcBalanceState balanceState21 = GameResources.display;
		bottom.setFrameResizing(R.drawable.bg_jc1);
		bottom.width = fingerLayer.width;
		// It ends inside the window, a margin from its edge (at half the screen wide it ran past
		// the window to the screen's edge).
		bottom.width = Math.min(bottom.width, bar.width - fingerLayer.x - Layout.margin);
		bottom.height = GameState.sizes[1] << 1;
		
		TextLabel fingerText = new TextLabel(0, 0);
		
		MainActivity activity8 = MainActivity.instance;
		UcInitState initState8 = GameResources.toaster;
		String seeInfo = activity8.getString(R.string.lottery_see_info);
		
		fingerText.setTextStyled(
				seeInfo, 
				-1,
				-16760832,
				Layout.fontSize
		);
		fingerText.setSingleLine(true);
		fingerText.x = bottom.width - fingerText.width >> 1;
		fingerText.y = bottom.height - fingerText.height >> 1;
		bottom.addChild(fingerText);
		
		fingerLayer.addChild(bottom);
		
		fingerLayer.addChild(finger);
		
		if (GameState.fingerMode) {
			fingerLayer.setActive(true);
		} else {
			fingerLayer.setActive(false);
		}
		
		bar.addChild(fingerLayer);
	}
	
	@Override
	public final void drawBackground(Canvas c) {
		super.drawBackground(c);
		// Translucent black overlay
		paint.setColor(0x70000000);
		Layout.fillRect(c, width, height, paint);
	}

	@Override
	public final void onResult(Packet packet) {
		if (packet != null) {
			switch (packet.opcode) {
			case 173:
				if (packet.result != null && packet.result instanceof Item3) {
					showResult((Item3) packet.result);
				}
				break;
			case 201:
				ByteArrayInputStream bais = new ByteArrayInputStream(packet.payload);
				DataInputStream dis = new DataInputStream(bais);
				
				try {
					byte subTypeIn = dis.readByte();
					
					// freeCount is read before branching, so every opcode 201 reply relabels
					// freeButton.
					freeCount = dis.readInt();
					if (freeCount > 0) {
						MainActivity activity = MainActivity.instance;
						UcInitState initState = GameResources.toaster;
						String free = activity.getString(R.string.lottery_free);
						
						freeButton.setPlainText(free);
					} else {
						MainActivity activity = MainActivity.instance;
						UcInitState initState = GameResources.toaster;
						String onceStr = activity.getString(R.string.lottery_one_times);
						
						freeButton.setPlainText(onceStr);
					}
					
					if (subTypeIn == 1) {
						// The sub-type 1 body holds four ints (cost, gold, silver, copper), then
						// an int count and that many compact items.
						cost = dis.readInt();
						goldReward = dis.readInt();
						silverReward = dis.readInt();
						copperReward = dis.readInt();
						
						int count = dis.readInt();
						for (int i = 0; i < count; i++) {
							Item item = Item.readCompact(dis);
							// Items past the twelfth are still read, which keeps the stream
							// position right, but they are not shown. Slots beyond count keep
							// their earlier content.
							if (i >= slots.length) {
								continue;
							}
							
							slots[i].setPortrait(item, false);
							slots[i].setActive(true);
							
							if (item.grade == 7) {
								slotAnimations[i].setActive(true);
							} else {
								slotAnimations[i].setActive(false);
							}
						}
						
						if (firstLoad) {
							firstLoad = false;
							
							// The sub-type 4 request is sent only after the slots are filled, and
							// only on the first load.
							Packet p = Packet.ofIntPair((byte) 4, subType, 0, 0);
							GameState.sendPacket(p, this);
							
							GameView gameView = GameView.instance;
							GameView.send(false, p);
						}
						
						freeButton.setActive(true);
						tenTimesButton.setActive(true);
					} else if (subTypeIn == 4) {
						// Each sub-type 4 entry holds a UTF name, a UTF treasure name, an int
						// count and a long that is read only to skip it. Rows stack downward as
						// heightAll grows. For example, cells 20 high with a splitter 2 high and
						// smallGap 3 put the first splitter at 43 and the second entry at 45.
						int num = dis.readInt();
						
						otherTreasureContent.removeAllChildren();
						int heightAll = 0;
						for (int i = 0; i < num; i++) {
							String name = dis.readUTF();
							String treasureName = dis.readUTF();
							int num2 = dis.readInt();
							dis.readLong();
							
							// Name
							TextLabel cell0 = new TextLabel(0, heightAll, otherTreasureList.width, 0);
							cell0.setSingleLine(false);
							cell0.setPlainText(name);
							cell0.setTextColor(-16760832);
							cell0.setAlignment(33);
							heightAll += cell0.height;
							
							// Treasure name and count
							TextLabel cell1 = new TextLabel(0, heightAll, otherTreasureList.width, 0);
							cell1.setSingleLine(false);
							cell1.setPlainText(treasureName + "x" + num2);
							cell1.setTextColor(-8643043);
							cell1.setAlignment(33);
							heightAll += cell1.height;
							
							// Splitter line
							ImageWidget splitter = new ImageWidget(0, heightAll + Layout.smallGap);
							splitter.setFrameWithFlags(
									Layout.createFrame(otherTreasureList.width - Layout.innerGap, true, true), 
									true, true);
							heightAll += splitter.height + Layout.smallGap;
							
							otherTreasureContent.addChild(cell0);
							otherTreasureContent.addChild(cell1);
							if (i == num - 1) {
								// No splitter line.
							} else {
								otherTreasureContent.addChild(splitter);
							}
						}
						
						otherTreasureContent.height = heightAll;
						otherTreasureList.reset();
					} else if (subTypeIn == 5) {
						// Levels
						int count = dis.readInt();
						if (count < 0 || count > dis.available()) {
							throw new IOException("Invalid level count: " + count);
						}
						if (count > 0) {
							levels = new SlotInfo[count];
							for (int i = 0; i < count; i++) {
								int level = dis.readInt();
								String slotName = dis.readUTF();
								int slotCost = dis.readInt();
								
								levels[i] = new SlotInfo(this, level, slotName, slotCost);
							}
						}
						
						// The count-by-2 flag table is reallocated, with every flag set to true,
						// only when it is missing or its length differs from count. Otherwise the
						// existing flags are kept. Array.newInstance with dims {count, 2} yields
						// the same shape as new boolean[count][2].
						if (GameState.lotteryResults == null || GameState.lotteryResults.length != count) {
							int[] dim = {count, 2};
							GameState.lotteryResults = (boolean[][]) Array.newInstance(boolean.class, dim);
							
							// Initialize to true.
							for (int i = 0; i < GameState.lotteryResults.length; i++) {
								GameState.lotteryResults[i][0] = true;
								GameState.lotteryResults[i][1] = true;
							}
						}
						
						levelButtons = new ClickableView[count];
						
						// Buttons are 3/16 of the usable width, a gap apart, so each holds its level's
						// name. With usableWidth 800, width = 150 (at 3/32, 75, spaced by 32/41 of
						// it, they lay over each other and cut their names: nze wver whe).
						int buttonWidth = ScreenMetrics.usableWidth * 3 >> 4;
						int gap = buttonWidth + Layout.gap;
						int levelWidth = 0;
						
						for (int i = 0; i < levelButtons.length; i++) {
							// Create the button
							levelButtons[i] = new ClickableView(levels[i].index + 100,
									levelWidth, 0);
							UcBalanceState balanceState = GameResources.display;
							levelButtons[i].setFrameResizing(R.drawable.btn_level);
							UcBalanceState balanceState2 = GameResources.display;
							levelButtons[i].setSecondaryResizing(R.drawable.btn_level_hover);
							levelButtons[i].width = buttonWidth;
							levelButtons[i].height = GameState.sizes[1];
							levelButtons[i].setTextStyled(levels[i].label, 
									-205956, -13753339, 
									Layout.shadowRadius);
							levelButtons[i].setClickListener(buttonListener);
							
							levelList.addChild(levelButtons[i]);
							
							// Buttons advance by buttonWidth plus Layout.gap, so levelWidth ends
							// at count times that step. For example, usableWidth 800 and gap 10
							// give a step of 160, and three levels make a row 480 wide.
							levelWidth += gap;
						}
						
						// The level row, its scroll container and goldLabel are resized or moved
						// only when at least one level arrived.
						if (count > 0) {
							levelButtons[0].setHidden(true);
							
							// Update level list size.
							levelList.width = levelWidth;
							levelList.height = levelButtons[0].height;
							levelScroll.height = levelList.height;
							goldLabel.y = levelScroll.y + levelScroll.height + Layout.spacing;
						}
						
						// Sub-type 1 is requested only after the levels are built, so level data
						// always arrives before slot data.
						Packet p = Packet.ofIntPair((byte) 1, subType, 0, 0);
						GameState.sendPacket(p, this);
						
						GameView gameView = GameView.instance;
						GameView.send(false, p);
					} else {
						// Any other sub-type is a prize reply. The gold label is refreshed first.
						// If the stack count is zero, nothing else changes.
						MainActivity activity4 = MainActivity.instance;
						UcInitState initState4 = GameResources.toaster;
						String gold = activity4.getString(R.string.lottery_my_gold);
						
						goldLabel.setText(gold + ":" + GameState.instance.player.getCounterA(), -13753339);
						
						// The prizes follow the free-draw count: u8 n, n stacks (getItemStacks would read the
						// sub-type byte as their count).
						ItemStack[] stacks = new ItemStack[dis.readUnsignedByte()];
						for (int i = 0; i < stacks.length; i++) {
							stacks[i] = ItemStack.readStack(dis);
						}
						if (stacks != null && stacks.length > 0) {
							RichText content = new RichText(Layout.richWidth);
							content.setColor(-13753339);
							
							MainActivity activity5 = MainActivity.instance;
							UcInitState initState5 = GameResources.toaster;
							String flag = activity5.getString(R.string.have_got);
							content.appendText(flag);
							
							MainActivity activity6 = MainActivity.instance;
							UcInitState initState6 = GameResources.toaster;
							String line = activity6.getString(R.string.new_line);
							content.appendText(line);
							
							for (int i = 0; i < stacks.length; i++) {
								// Icons are picked by the item's color and durability, which must
								// lie inside GameState.bgIcons and GameState.icons.
								CachedImage[] cachedIcons = new CachedImage[] {
										GameState.bgIcons[stacks[i].item.color],
										GameState.icons[stacks[i].item.durability]
								};
								
								content.appendIcons(cachedIcons);
								content.appendText(stacks[i].item.name + " x " + (int) stacks[i].count);

								// Each won stack is added to the shared history before the dialog
								// is shown.
								wonItems.add(stacks[i]);
								
								if (i < stacks.length - 1) {
									MainActivity activity7 = MainActivity.instance;
									UcInitState initState7 = GameResources.toaster;
									String newLine = activity7.getString(R.string.new_line);
									
									content.appendText(newLine);
								}
							}
							
							PopupDialog dlgItemsInfo = new PopupDialog((byte) 0);
							
							MainActivity activity8 = MainActivity.instance;
							UcInitState initState8 = GameResources.toaster;
							String itemInfo = activity8.getString(R.string.item_info);
							
							dlgItemsInfo.setText(itemInfo);
							dlgItemsInfo.addAlignedText(content, 33);
							
							MainActivity activity9 = MainActivity.instance;
							UcInitState initState9 = GameResources.toaster;
							String ok = activity9.getString(R.string.ok);
							
							dlgItemsInfo.addCloseButton(ok, PopupDialog.createEmpty());
							dlgItemsInfo.show();
							
							// Display on my treasure.
							RichText won = new RichText(Layout.richWidth);
							won.setColor(-8643043);
							
							// Walks the history backwards so the newest prize comes first. For
							// example, wonItems [A, B, C] lists C, B, A, with a new line between
							// entries but not after the last.
							for (int i = wonItems.size() - 1; i >= 0; i--) {
								won.appendText(((ItemStack) wonItems.get(i)).item.name + "x" 
										+ (int) ((ItemStack) wonItems.get(i)).count);
								
								if (i != 0) {
									MainActivity activity10 = MainActivity.instance;
									UcInitState initState10 = GameResources.toaster;
									String newLine = activity10.getString(R.string.new_line);
									
									won.appendText(newLine);								 
								}
							}
							
							// The old label is discarded and a new one is built. The content
							// height is then set from the label's auto-fitted rich-text height
							// before the panel is reset.
							myTreasureContent.removeAllChildren();
							myTreasureText = new TextLabel(0, 0, myTreasureList.width, 0);
							myTreasureText.setTextColor(-8643043);
							myTreasureText.setAlignment(33);
							myTreasureText.setSingleLine(false);
							myTreasureText.setRichTextAutoHeight(won);
							myTreasureContent.addChild(myTreasureText);
							myTreasureContent.height = myTreasureText.height;
							myTreasureList.reset();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		}
	}
}

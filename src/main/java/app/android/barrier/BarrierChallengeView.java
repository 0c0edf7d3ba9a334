/*
 * Runs a tower challenge screen that has two areas. On the left, a clipped area holds two
 * alternating page images, and a copy of the player sprite stands on one of four slots per page.
 * On the right, an info panel shows rank, position, guard name, three reward slots, today's count
 * and buttons. The constructor scales the layout and sends request 1 for the current level, and
 * onResult parses the replies into labels, costs and the sprite's level; it may also start a
 * fight, a walk or a bounce. onEvent drags the pages. afterEvents snaps them to a page, walks the
 * sprite between slots, derives the viewed row from baseY and sends a page request when it
 * changed. Slot s on row r holds level (r - 1) * 4 + s + 1.
 */
package app.android.barrier;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.lantenor.game.uc.R;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import mmo3.android.map.WorldMap;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.PopupDialog;
import mmo3.dialog.DialogFactory;
import game.main.BattleScreen;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;

/**
 * Implements ResultListener so that it can be passed to GameState.sendPacket. Replies with opcode
 * 0 or 185 are handled in onResult and all others are ignored.
 */
public final class BarrierChallengeView extends TabPanel implements ResultListener {
	
	/**
	 * Read and cleared only in the main branch of the 185 reply. It is acted on only while the
	 * player's extraB is below extraA.
	 */
	public static boolean showUnlockTip = false;
	/**
	 * Shown by showNotice, which does nothing while this is null.
	 */
	public static RichText notice = null;
	
	private final int addButtonId = 200;
	private final int startButtonId = 201;
	/**
	 * One listener instance serves both the add button and the start button, which carry the ids
	 * above.
	 */
	private ClickListener buttonListener = new MenuActionListener(this);
	
	/**
	 * Set on every touch release and at the end of a bounce. While set, afterEvents moves both
	 * pages toward the nearest page edge.
	 */
	private boolean isSnapping = false;
	/**
	 * Holds the touch-down y, and on release becomes down y minus release y. With a down at 300
	 * and a release at 200 it is 100, which is positive, so pages caught in a middle band keep
	 * moving up.
	 */
	private int flingDirection = 0;
	/**
	 * Any move event sets this, so a release counts as a tap only when no move came between down
	 * and up.
	 */
	private boolean isTouchMoving = false;
	/**
	 * True while the sprite walks between slots. onEvent ignores all touches until the walk ends.
	 */
	boolean isAutoScrolling = false;
	private int stepCounter = 0;
	/**
	 * True during the scripted downward push started from the 185 reply. Touches are ignored while
	 * it runs.
	 */
	boolean isBouncing = false;
	/**
	 * Set when a bounce ends and consumed when the following snap settles, which then picks a
	 * level instead of reloading a page.
	 */
	private boolean pendingChallenge = false;
	/**
	 * Set when a snap settles on a row other than the one the drag began on. afterEvents then
	 * sends the page request.
	 */
	private boolean pendingPageChange = false;
	/**
	 * Set when a page request goes out. The next 185 reply is then read through and discarded
	 * without updating any label.
	 */
	private boolean awaitingSync = false;
	
	private CachedImage backgroundImage = CachedImage.fromResource(R.drawable.through_barrier_bg1);//背景底板
	private CachedImage pageImage = CachedImage.fromResource(R.drawable.through_barrier_bg4);//页图
	private CachedImage frameImage = CachedImage.fromResource(R.drawable.through_barrier_bg5);//新边框
	private CachedImage lockIcon = CachedImage.fromResource(R.drawable.through_barrier_lock_icon);
	
	/**
	 * The content area is the left two thirds of the width between equal side margins. Every slot
	 * position below is relative to contentLeft and contentTop.
	 */
	private int contentLeft;
	private int contentTop;
	private int contentWidth;
	private int contentHeight;
	
	// Two page backgrounds swap places while scrolling so the tower looks endless
	private int scrollY;
	/**
	 * Always kept exactly one contentHeight above or below scrollY, so together the two pages
	 * cover the clipped area.
	 */
	private int scrollYAlt;
	
	/**
	 * snapZone is a third of the page height and slowZone a sixteenth, raised to at least
	 * smallGap. With a height of 360 they are 120 and 22.
	 */
	private int snapZone;
	private int slowZone;
	/**
	 * Moves with every drag and snap step but is never wrapped, so its offset from contentTop
	 * gives how far the view has been scrolled from the sprite's row.
	 */
	private int baseY;
	
	/**
	 * The slot (0 to 3) the sprite stands on. It is 4 or -1 only while a walk comes in from the
	 * page above or below.
	 */
	private int currentIndex;
	/**
	 * stepX is the horizontal distance the sprite moves per afterEvents call. Each stepY value is
	 * the vertical step for one leg of the zigzag path, sized so x and y arrive at the same time.
	 */
	private int stepX;
	private int stepYA;
	private int stepYB;
	private int stepYC;
	private int stepYD;
	/**
	 * Despite its name, this holds the slot index the sprite walks to, copied from selectedIndex.
	 */
	private int targetRow;
	/**
	 * The row viewed when the finger went down. A snap that ends on a different row triggers a
	 * page request.
	 */
	private int dragStartRow;
	private float touchY;
	
	PlayerCharacter towerSprite;
	/**
	 * maxRow is the row that holds the sprite's level, and currentRow is the row being viewed.
	 * They differ after a drag until a walk or a new view resets them.
	 */
	private int maxRow;
	private int currentRow;
	
	/**
	 * Slot centres scaled from a 320 by 240 layout to the content area. They are used for hit
	 * tests, sprite positions and lock icons.
	 */
	private int[][] buttonRects;
	/**
	 * Positions of the level numbers drawn beside each slot, scaled the same way as buttonRects.
	 */
	private int[][] labelOffsets;
	/**
	 * Slot chosen in onChallengeSelected. It becomes the walk target when a type 2 or type 4 reply
	 * arrives.
	 */
	private int selectedIndex;
	private TextPaint textPaint;
	
	private String challengeTimesText;
	private TextLabel myRankText;
	private TextLabel todayChallengeText;
	
	private TextLabel monsterNameText;
	private ItemSlot[] rewardButtons;
	private TextLabel[] rewardTexts;
	
	/**
	 * Filled from the 185 reply. showResetDialog does anything only while this value is between 0
	 * and 4.
	 */
	int remainingChallenges;
	int resetCost;
	private int bonusCount;
	private int extraCount;
	/**
	 * Per-level costs and reward from the 185 reply. The skip dialog multiplies each by the number
	 * of levels skipped.
	 */
	private int goldCost;
	private int diamondCost;
	private int rewardPerStage;
	private TextLabel challengeCountText;

	public BarrierChallengeView() {
		super(12021, MainActivity.instance.getString(R.string.tower_break));
		
		// The left margin is the panel's own x plus the tab background and centring offsets. The
		// same offsets mirrored below the content give contentHeight.
		contentLeft = x + getTabBgX() + getAlignCenterX() + getCenterX();
		contentTop = y + getTitleBarHeight() + getTabBgY() + getAlignCenterY() + getCenterY() + getTabDividerHeight();
		// The doubled margin is taken from the width and two thirds of the rest kept. With width
		// 800 and contentLeft 40 this gives (800 - 80) * 2 / 3 = 480.
		contentWidth = ((width - (contentLeft << 1)) << 1 ) / 3;
		contentHeight = height - contentTop - (getTabBgY() + getAlignCenterY() + getCenterY() + getTabDividerHeight());
		
		// The primary page starts flush with the top of the area and the second page sits one page
		// above it, where it is clipped out until the user drags.
		scrollY = contentTop;
		scrollYAlt = scrollY - contentHeight;
		baseY = contentTop;
		snapZone = contentHeight / 3;
		// A shift by 4 divides by 16.
		slowZone = contentHeight >> 4;
		if (slowZone < Layout.smallGap) {slowZone = Layout.smallGap;}
		
//		构建按钮表格
		int[][] buttonRectsBase = {
				{253, 218},
				{68, 204},
				{253, 110},
				{63, 96}
				};
		
		// x values are scaled by contentWidth / 320 and y values by contentHeight / 240. With 480
		// by 360, slot 0's {253, 218} becomes {379, 327}.
		buttonRects = new int[4][2];
		for (int i1 = 0; i1 < 4; i1++) {
			for (int i2 = 0; i2 < 2; i2++) {
				if (i2 == 0) {
					buttonRects[i1][i2] = (buttonRectsBase[i1][i2] * contentWidth / 320);
				} else {
					buttonRects[i1][i2] = (buttonRectsBase[i1][i2] * contentHeight / 240);
				}
			}
		}
		
		// For each leg, the horizontal distance divided by stepX gives the number of calls, and
		// the vertical distance divided by that count gives the y step. Each step is raised to at
		// least minStep so it never stalls at zero.
		stepX = WorldMap.tileWidth / 3;
		int pathSegment1 = (buttonRects[0][0] - buttonRects[1][0]) / stepX;
		stepYA = (buttonRects[0][1] - buttonRects[1][1]) / pathSegment1;
		if (stepYA < Layout.minStep) {stepYA = Layout.minStep;}
		int pathSegment2 = (buttonRects[2][0] - buttonRects[1][0]) / stepX;
		stepYB = (buttonRects[1][1] - buttonRects[2][1]) / pathSegment2;
		if (stepYB < Layout.minStep) {stepYB = Layout.minStep;}
		int pathSegment3 = (buttonRects[2][0] - buttonRects[3][0]) / stepX;
		stepYC = (buttonRects[2][1] - buttonRects[3][1]) / pathSegment3;
		if (stepYC < Layout.minStep) {stepYC = Layout.minStep;}
		int pathSegment4 = (buttonRects[0][0] - buttonRects[3][0]) / stepX;
		// This leg joins slot 3 of one page with slot 0 of the page above it, which sits a full
		// contentHeight higher. That is why contentHeight is added to the vertical distance.
		stepYD = ((contentHeight + buttonRects[3][1]) - buttonRects[0][1]) / pathSegment4;
		if (stepYD < Layout.minStep) {stepYD = Layout.minStep;}
		
//		读取当前闯关位置并放置人物
		towerSprite = (PlayerCharacter) GameState.instance.player.copy();
		// Entering the map dropped the player's running animation (GameView.handleWorldState,
		// setActive(false)), so the copy has none: it builds its own from its animation data.
		towerSprite.updateAnimation(false);
		// maxRow is extraB divided by 4, rounded up. With extraB 7 this is row 2 and slot 7 % 4 -
		// 1 = 2; with extraB 8 it is row 2 and slot 3.
		maxRow = towerSprite.extraB >> 2;
		if (towerSprite.extraB % 4 > 0) {maxRow++;}
		currentRow = maxRow;
		currentIndex = towerSprite.extraB % 4 == 0? 3 : towerSprite.extraB % 4 - 1;
		// Slots 0 and 2 are drawn unmirrored and slots 1 and 3 mirrored. Each walk flips mirroring
		// again when it reaches the next slot.
		if (currentIndex == 0 || currentIndex == 2) {
			towerSprite.getPlayer().setMirrored(false);
		} else {
			towerSprite.getPlayer().setMirrored(true);
		}
		// The sprite starts on its slot of the page whose top is baseY. afterEvents keeps its y
		// tied to baseY whenever it is not walking.
		towerSprite.posX = contentLeft + buttonRects[currentIndex][0];
		towerSprite.posY = baseY + buttonRects[currentIndex][1];
		
//		构建文字位置表格
		int[][] labelOffsetsBase = {
				{297, 169},
				{25, 150},
				{296, 60},
				{20, 39}
				};
		
		labelOffsets = new int[4][2];
		for (int id = 0; id < 4; id++) {
			for (int sub = 0; sub < 2; sub++) {
				if (sub == 0) {
					labelOffsets[id][sub] = (labelOffsetsBase[id][sub] * contentWidth / 320);
				} else {
					labelOffsets[id][sub] = (labelOffsetsBase[id][sub] * contentHeight / 240);
				}
			}
		}
		
		// Yellow anti-aliased paint used only for the level numbers in drawBackground.
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.YELLOW);
		
//		信息显示面板固定背景、图标、文字
		challengeTimesText = MainActivity.instance.getString(R.string.can_challenge_times);
		
		// The info panel starts one sideGap to the right of the content area and keeps the same
		// outer margin on the right.
		int infoLeft = contentLeft + contentWidth + Layout.sideGap;
		int infoWidth = width - infoLeft - contentLeft - Layout.sideGap;
		
		TextLabel _myRankLabel = new TextLabel(
				(Layout.innerGap << 1) + infoLeft,
				contentTop
				);
		_myRankLabel.setPlainText(MainActivity.instance.getString(R.string.my_ranking));
		_myRankLabel.setTextColor(-8643043);
		addChild(_myRankLabel);
		
		myRankText = new TextLabel(_myRankLabel.x + _myRankLabel.width + Layout.innerGap,
				_myRankLabel.y
				);
		myRankText.setTextStyled("", -205956, -8643043, Layout.minStep);
		myRankText.setAlignment(33);
		// The value label takes whatever width the caption leaves in the info column.
		myRankText.width = infoWidth - Layout.innerGap - _myRankLabel.width;
		addChild(myRankText);
		
		// This title is added after the panel below it, so it comes later in the child order and
		// overlaps the panel's top by two smallGaps.
		ClickableView _intelligenceTitle = new ClickableView(
				(Layout.innerGap << 1) + infoLeft,
				_myRankLabel.height + _myRankLabel.y + Layout.smallGap,
				infoWidth * 83 / 133,
				23
				);
		_intelligenceTitle.setTextStyled(MainActivity.instance.getString(R.string.through_barrier_intelligence), -1, -16777216, Layout.minStep);
		_intelligenceTitle.setFrameResizing(R.drawable.through_barrier_tips_title_bg);
		
		ImageWidget tipContentPanel = new ImageWidget(
				infoLeft,
				_intelligenceTitle.y + _intelligenceTitle.height - (Layout.smallGap << 1),
				infoWidth,
				(Layout.smallGap << 2) + (Layout.lineHeight << 1) + Layout.titleGap
				);
		tipContentPanel.setFrameResizing(R.drawable.through_barrier_tips_content_bg);
		addChild(tipContentPanel);
		addChild(_intelligenceTitle);
		
		// This label and the other children of tipContentPanel are placed relative to that panel,
		// which is why they start at small offsets.
		TextLabel _challengeTimesLabel = new TextLabel(
				Layout.innerGap << 1,
				Layout.smallGap << 1
				);
		_challengeTimesLabel.setPlainText(MainActivity.instance.getString(R.string.through_barrier_intelligence_position1));
		_challengeTimesLabel.setTextColor(-13753339);
		tipContentPanel.addChild(_challengeTimesLabel);
		
		challengeCountText = new TextLabel(
				_challengeTimesLabel.x + _challengeTimesLabel.width,
				_challengeTimesLabel.y
				);
		// Shows extraB at first; onResult rewrites it whenever a reply changes the level.
		challengeCountText.setTextStyled("" + towerSprite.extraB, -205956, -8643043, Layout.minStep);
		challengeCountText.setAlignment(36);
		challengeCountText.width = Layout.lineHeight * 3;
		tipContentPanel.addChild(challengeCountText);
		
		TextLabel _positionSuffixLabel = new TextLabel(
				challengeCountText.x + challengeCountText.width,
				challengeCountText.y
				);
		_positionSuffixLabel.setPlainText(MainActivity.instance.getString(R.string.through_barrier_intelligence_position2));
		_positionSuffixLabel.setTextColor(-13753339);
		tipContentPanel.addChild(_positionSuffixLabel);
		
		ImageWidget _tipDivider = new ImageWidget(
				_challengeTimesLabel.x,
				_challengeTimesLabel.y + _challengeTimesLabel.height
				);
		_tipDivider.setFrameWithFlags(Layout.createBorder(
				-859991, infoWidth - (_challengeTimesLabel.x << 1),
				true, -1191036
				), true, true);
		tipContentPanel.addChild(_tipDivider);
		
		TextLabel _monsterLabel = new TextLabel(
				_tipDivider.x,
				_tipDivider.y + _tipDivider.height
				);
		_monsterLabel.setPlainText(MainActivity.instance.getString(R.string.through_barrier_intelligence_monster));
		_monsterLabel.setTextColor(-13753339);
		tipContentPanel.addChild(_monsterLabel);
		
		monsterNameText = new TextLabel(
				_monsterLabel.x + _monsterLabel.width,
				_monsterLabel.y
				);
		monsterNameText.setTextColor(-13753339);
		monsterNameText.setAlignment(33);
		monsterNameText.width = infoWidth - monsterNameText.x;
		tipContentPanel.addChild(monsterNameText);
		// The panel height is recomputed so that it ends two smallGaps below the monster row.
		tipContentPanel.height = _monsterLabel.y + _monsterLabel.height + (Layout.smallGap << 1);
		
		// The reward title sits titleGap above the bottom of the info panel, stacking the two
		// blocks.
		ClickableView _rewardTitle = new ClickableView(
				(Layout.innerGap << 1) + infoLeft,
				tipContentPanel.height + tipContentPanel.y - Layout.titleGap,
				infoWidth * 83 / 133,
				23
				);
		_rewardTitle.setTextStyled(MainActivity.instance.getString(R.string.reward), -1, -16777216, Layout.minStep);
		_rewardTitle.setFrameResizing(R.drawable.through_barrier_tips_title_bg);
		
		ImageWidget rewardContentPanel = new ImageWidget(
				infoLeft,
				_rewardTitle.y + _rewardTitle.height - (Layout.smallGap << 1),
				infoWidth,
				GameState.sizes[1] * 3
				);
		rewardContentPanel.setAccepting(true);
		rewardContentPanel.setFrameResizing(R.drawable.through_barrier_tips_content_bg);
		addChild(rewardContentPanel);
		addChild(_rewardTitle);
		
		// Builds three rows, each an item slot, a name label beside it and a divider under it.
		// rowGapAccum carries each row's y down to the next.
		rewardButtons = new ItemSlot[3];
		rewardTexts = new TextLabel[3];
		int rowGapAccum = Layout.smallGap << 1;
		for (int i = 0; i < 3; i++) {
			rewardButtons[i] = new ItemSlot(
					-1,
					(Layout.innerGap << 1),
					rowGapAccum,
					GameState.sizes[0] -  (Layout.fastStep << 1),
					GameState.sizes[1] -  (Layout.fastStep << 1)
					);
			rewardButtons[i].setAccepting(true);
			rewardButtons[i].setClickListener(new PositionTouch(this));
			rewardContentPanel.addChild(rewardButtons[i]);
			
			rewardTexts[i] = new TextLabel(
					rewardButtons[i].x + rewardButtons[i].width + Layout.rowGap,
					rowGapAccum
					);
			rewardTexts[i].width = infoWidth - rewardTexts[i].x - (Layout.innerGap << 1);
			rewardTexts[i].height = rewardButtons[i].height;
			rewardTexts[i].setSingleLine(false);
			rewardContentPanel.addChild(rewardTexts[i]);
			
			int spaceHoldBase = rewardButtons[i].height + rowGapAccum;
			ImageWidget _rewardDivider = new ImageWidget(
					rewardButtons[i].x,
					spaceHoldBase
					);
			_rewardDivider.setFrameWithFlags(
					Layout.createBorder(
							-859991, infoWidth - (rewardButtons[i].x << 1),
							true,
							-1191036
							),
					true,
					true
					);
			rewardContentPanel.addChild(_rewardDivider);
			rowGapAccum = spaceHoldBase + _rewardDivider.height;
		}
		// After the loop, rowGapAccum is the bottom of the last divider, and the panel gets a
		// two-smallGap margin under it.
		rewardContentPanel.height = rowGapAccum + (Layout.smallGap << 1);
		
		TextLabel _challengeDailyLabel = new TextLabel(
				Layout.innerGap + infoLeft,
				(rewardContentPanel.y + rewardContentPanel.height) + Layout.smallGap
				);
		_challengeDailyLabel.setTextStyled(MainActivity.instance.getString(R.string.today_can_challenge_times), -1, -13753339, Layout.minStep);
		_challengeDailyLabel.setLineHeight(Layout.textLineHeight);
		addChild(_challengeDailyLabel);
		
		todayChallengeText = new TextLabel(
				_challengeDailyLabel.x + _challengeDailyLabel.width,
				_challengeDailyLabel.y
				);
		todayChallengeText.setTextStyled("", -205956, -8643043, Layout.minStep);
		todayChallengeText.setAlignment(33);
		todayChallengeText.width = infoWidth - Layout.innerGap - _challengeDailyLabel.width;
		addChild(todayChallengeText);
		
		ClickableView _addButton = new ClickableView(
				addButtonId,
				infoLeft + infoWidth,
				(rewardContentPanel.y + rewardContentPanel.height) - (Layout.fastStep << 1)
				);
		_addButton.setFrameResizing(R.drawable.icon_chat_add);
		_addButton.setSecondaryResizing(R.drawable.icon_chat_add_selected);
		// The button is first placed at the column's right edge. Its width is known only after
		// setFrameResizing, so it is then shifted left by that width to right-align it.
		_addButton.x -= _addButton.width;
		_addButton.setClickListener(buttonListener);
		addChild(_addButton);
		
		int startButtonHeight = GameState.sizes[1];
		// The start button's bottom lines up with the bottom of the content area.
		ClickableView _startButton = new ClickableView(
				startButtonId,
				infoLeft + Layout.edgeGap,
				contentTop + contentHeight - startButtonHeight,
				infoWidth - Layout.innerGap,
				startButtonHeight
				);
		_startButton.setFrameResizing(R.drawable.button10);
		_startButton.setSecondaryResizing(R.drawable.button15);
		_startButton.setTextStyled(MainActivity.instance.getString(R.string.start_challenge), -205956, -13753339, Layout.minStep);
		_startButton.setClickListener(buttonListener);
		addChild(_startButton);
		
		// Request 1 carries the player's current level. This view is passed as the listener, and
		// the 185 reply then fills the guard name, rewards, counts and costs.
		Packet packet = Packet.createIntIntOptional(1, GameState.instance.player.extraB, 0);
		GameState.sendPacket(packet, this);
		GameView.send(false, packet);
		
	}
	
	/**
	 * Works out the level from the viewed row and slot: on row 2, slot 1 is level (2 - 1) * 4 + 1
	 * + 1 = 6. Clicking the level the player is on does nothing. A level above extraA shows the
	 * maximum-level tip, and a level below extraB shows "already challenged". A higher level with
	 * showDialog opens the skip dialog, and without it sends request 2 straight away.
	 */
	private void onChallengeSelected(int index, boolean showDialog) {
		if (index >=0 && index <=3) {
			int selectedLevel = (currentRow - 1) * 4 + index + 1;
			if (selectedLevel != GameState.instance.player.extraB) {
				if (selectedLevel <= towerSprite.extraA) {
					selectedIndex = index;
					if (selectedLevel > towerSprite.extraB && showDialog) {
						// Costs and reward scale with the gap. From extraB 4 to level 6 the gap is
						// 2, so the dialog shows goldCost * 2, diamondCost * 2 and rewardPerStage
						// * 2.
						int levelDiff = selectedLevel - towerSprite.extraB;
						int highestLevel = GameState.instance.player.extraB;
						final PopupDialog dialog = DialogFactory.createSkipLevelDialog(
								selectedLevel, 
								goldCost * levelDiff, 
								diamondCost * levelDiff, 
								levelDiff * rewardPerStage
							);
						// The OK button's listener gets the chosen level, so confirming the skip
						// acts on that level.
						dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new UseItemDialogListener(this, selectedLevel));
						dialog.show();
					} else if (selectedLevel < towerSprite.extraB) {
						GameView.instance.showTip(MainActivity.instance.getString(R.string.already_challenge));
					} else {
						Packet packet = Packet.createIntIntOptional(2, selectedLevel, 0);
						GameState.sendPacket(packet, this);
						GameView.send(true, packet);
					}
				} else {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.can_challenge_max_level) + towerSprite.extraA);
				}
			}
		}
	}
	
	/**
	 * Static, taking the view as an argument, so that a listener can call it. It builds one option
	 * showing the silver resetCost and hands the choice to ResetTimesListener.
	 */
	static void showResetDialog(BarrierChallengeView view) {
		if (view.remainingChallenges < 5 && view.remainingChallenges >= 0) {
			String silverText = " " + MainActivity.instance.getString(R.string.silver);
			String[] options;
			if (view.remainingChallenges == 4) {
				options = new String[1];
				String tipsStart = MainActivity.instance.getString(R.string.through_barrier_reset_tips1);
				String tipsEnd = MainActivity.instance.getString(R.string.through_barrier_reset_tips2);
				options[0] = tipsStart + "1" + tipsEnd + silverText + " x " + view.resetCost
						+ MainActivity.instance.getString(R.string.right_brackets);
			} else {
				options = new String[1];
				String tipsStart = MainActivity.instance.getString(R.string.through_barrier_reset_tips1);
				String tipsEnd = MainActivity.instance.getString(R.string.through_barrier_reset_tips2);
				options[0] = tipsStart + "1" + tipsEnd + silverText + " x " + view.resetCost
						+ MainActivity.instance.getString(R.string.right_brackets);
			}
			PopupDialog dialog = new PopupDialog((byte) 0);
			dialog.setText(MainActivity.instance.getString(R.string.through_barrier_reset_can_challenge_tiems));
			dialog.showSelectionList(options, new ResetTimesListener(view, dialog));
			dialog.show();
		}
	}
	
	@Override
	public final void onUpdate() {
		super.onUpdate();
		
		if (backgroundImage != null) {backgroundImage.release();}
		if (pageImage != null) {pageImage.release();}
		if (frameImage != null) {frameImage.release();}
		if (lockIcon != null) {lockIcon.release();}
	}
	
	@Override
	public final void onEvent(final int event, final MotionEvent motionEvent, final int i) {
		
		// Touches are dropped while the sprite walks or a bounce runs, because both move the same
		// scroll fields.
		if (isAutoScrolling || isBouncing) {return;}
		int[] pointerPosition = TouchDispatcher.getPointerPosition(motionEvent, i);
		switch (event) {
			// Event codes 0, 1 and 2 are handled as down, release and move.
			case 0:
				isTouchMoving = false;
				isSnapping = false;
				flingDirection = pointerPosition[1];
				dragStartRow = currentRow;
				touchY = motionEvent.getY();
				break;
			case 1:
				// A release with no movement is tested as a tap against each slot within a radius
				// of sizes[1]. The first slot hit is selected and the loop stops.
				if (!isTouchMoving && !isSnapping) {
					for (int i1 = 0; i1 < 4; i1++) {
						if (Layout.inRange(
								pointerPosition[0] - contentLeft,
								pointerPosition[1] - contentTop,
								buttonRects[i1][0],
								buttonRects[i1][1],
								GameState.sizes[1]
								)) {
							flingDirection = 0;
							onChallengeSelected(i1, true);
							break;
						}
					}
				}
				flingDirection -= pointerPosition[1];
				// Every release starts a snap, so the pages never rest between page edges.
				isSnapping = true;
				break;
			case 2:
				isTouchMoving = true;
				int movementY = (int) (motionEvent.getY() - touchY);
				touchY = motionEvent.getY();
				// localScrollYAlt is the lower of the two pages, the one with the larger y.
				int localScrollYAlt = scrollY > scrollYAlt ? scrollY : scrollYAlt;
				// Blocks the drag in three cases: it would lift row 1's lower page above the top,
				// it would move up at row 0 or below, or it would show rows past extraA. For
				// example, with extraA 10 on row 3, 3 * 4 > 10, so dragging down is refused.
				if ((currentRow == 1
						&& (localScrollYAlt - contentTop) + movementY < 0)
						|| (currentRow <= 0 && movementY < 0)
						|| (currentRow * 4 > towerSprite.extraA && movementY > 0))
				{
					isTouchMoving = false;
				} else {
					// baseY takes the raw movement, but scrollY is wrapped by two pages to stay
					// within one page of contentTop. With contentTop 50 and height 360, a scrollY
					// of 410 becomes -310 and scrollYAlt becomes 50.
					scrollY += movementY;
					baseY += movementY;
					if (scrollY <= contentTop - contentHeight) {
						scrollY += (contentHeight << 1);
					} else if (scrollY >= contentTop + contentHeight) {
						scrollY -= (contentHeight << 1);
					}
					if (scrollY < contentTop) {
						scrollYAlt = scrollY + contentHeight;
					} else {
						scrollYAlt = scrollY - contentHeight;
					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public final void drawBackground(final Canvas canvas) {
		super.drawBackground(canvas);
		
		// Draws in this order: the base plate, the two clipped pages, the sprite, then the level
		// numbers and locks, and finally the frame drawn unclipped on top.
		backgroundImage.drawNinePatch(canvas, contentLeft, contentTop, contentWidth, contentHeight, ScreenMetrics.paint);
		canvas.save();
		canvas.clipRect(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);
		pageImage.drawNinePatch(canvas, contentLeft, scrollY, contentWidth, contentHeight, ScreenMetrics.paint);
		pageImage.drawNinePatch(canvas, contentLeft, scrollYAlt, contentWidth, contentHeight, ScreenMetrics.paint);
		
		towerSprite.drawFrame(canvas, towerSprite.posX, towerSprite.posY, ScreenMetrics.paint);
//		画数字和锁示意图标
//		初始化计数器
		int tempLoopSeek = 0;
//		进入循环，开始将四个字符依次画在四个位置点上
		for (int i1 = 0; i1 < 4; ++i1) {
			// A page above contentTop shows the next row, starting at level currentRow * 4 + 1. A
			// page at or below contentTop shows the viewed row. On row 2, these are levels 9 to 12
			// and 5 to 8. A level above extraA also gets a lock icon, raised by a fifth of its
			// height.
			if (scrollY >= contentTop - contentHeight && scrollY < contentTop) {
				if((tempLoopSeek = (currentRow + 0)*4 + i1 + 1) > towerSprite.extraA) {
					lockIcon.drawAligned(canvas, contentLeft + buttonRects[i1][0], scrollY + buttonRects[i1][1] - lockIcon.getHeight()/5, 36, ScreenMetrics.paint);
				}
				Layout.drawText(canvas, "" + tempLoopSeek, contentLeft  + labelOffsets[i1][0], scrollY + labelOffsets[i1][1], 36, textPaint);
			} else if (scrollY >= contentTop && scrollY < contentTop + contentHeight) {
				if((tempLoopSeek = (currentRow - 1)*4 + i1 + 1) > towerSprite.extraA) {
					lockIcon.drawAligned(canvas, contentLeft + buttonRects[i1][0], scrollY + buttonRects[i1][1] - lockIcon.getHeight()/5, 36, ScreenMetrics.paint);
				}
				Layout.drawText(canvas, "" + tempLoopSeek, contentLeft  + labelOffsets[i1][0], scrollY + labelOffsets[i1][1], 36, textPaint);
			}
			
			if (scrollYAlt >= contentTop - contentHeight && scrollYAlt < contentTop) {
				if((tempLoopSeek = (currentRow + 0)*4 + i1 + 1) > towerSprite.extraA) {
					lockIcon.drawAligned(canvas, contentLeft + buttonRects[i1][0], scrollYAlt + buttonRects[i1][1] - lockIcon.getHeight()/5, 36, ScreenMetrics.paint);
				}
				Layout.drawText(canvas, "" + tempLoopSeek, contentLeft  + labelOffsets[i1][0], scrollYAlt + labelOffsets[i1][1], 36, textPaint);
			} else if (scrollYAlt >= contentTop && scrollYAlt < contentTop + contentHeight) {
				if((tempLoopSeek = (currentRow - 1)*4 + i1 + 1) > towerSprite.extraA) {
					lockIcon.drawAligned(canvas, contentLeft + buttonRects[i1][0], scrollYAlt + buttonRects[i1][1] - lockIcon.getHeight()/5, 36, ScreenMetrics.paint);
				}
				Layout.drawText(canvas, "" + tempLoopSeek, contentLeft  + labelOffsets[i1][0], scrollYAlt + labelOffsets[i1][1], 36, textPaint);
			}
		}
		// Removes the clip before drawing the frame, so the border can cover the page edges.
		canvas.restore();
		frameImage.drawNinePatch(canvas, contentLeft, contentTop, contentWidth, contentHeight, ScreenMetrics.paint);
	}

	/**
	 * Fields are filled only from opcode 185 replies. Opcode 0 is an error reply that can only
	 * open a dialog.
	 */
	@Override
	public final void onResult(Packet packet) {
		
		if (packet != null ) {
			ItemStack rewardStack1 = null, rewardStack2 = null, rewardStack3 = null;
			switch (packet.opcode) {
			
			case 0:
				byte[] roomDataBytes = packet.payload;
				ByteArrayInputStream payloadStream = new ByteArrayInputStream(roomDataBytes);
				DataInputStream dataInputStream = new DataInputStream(payloadStream);
						
				try {
					// The reply starts with a short code and a byte read as unsigned. The
					// zero-challenges dialog appears only when both match the pair checked.
					final short code = dataInputStream.readShort();
					final int replyOpcode = Layout.toUnsigned(dataInputStream.readByte());
					
					if (code == -547 && replyOpcode == 185) {
						PopupDialog dialog = new PopupDialog((byte) 0);
						dialog.setText(MainActivity.instance.getString(R.string.tips));
						dialog.addText(MainActivity.instance.getString(R.string.through_barrier_challenge_times_zero), 36);
						dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new CancelDialogListener(this));
						dialog.show();
					}
					
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					// Both streams are closed in finally, so parse errors do not leave them open.
					Layout.closeQuietly((InputStream) dataInputStream);
					Layout.closeQuietly(payloadStream);
				}
				
				break;
				
			case 185:
				roomDataBytes = packet.payload;
				payloadStream = new ByteArrayInputStream(roomDataBytes);
				dataInputStream = new DataInputStream(payloadStream);
				
				try {

					// A page reply is read through in the same field order but nothing is kept, so
					// scrolling never changes the labels. Each reward is a flag byte; only if it
					// is 1 does a short length follow, and only if that is positive do the item
					// bytes and an int count follow.
					if (awaitingSync) {
						awaitingSync = false;
						dataInputStream.readInt();
						dataInputStream.readInt();
							dataInputStream.readUTF();
	
							if (dataInputStream.readByte() == 1) {					
								final short payloadLen1 = dataInputStream.readShort();				
								if (payloadLen1 > 0) {
			//				    			    	解析第一项奖励物品
									byte[] payloadBytes = new byte[payloadLen1];
									dataInputStream.readFully(payloadBytes);
									dataInputStream.readInt();
								}			
	
							}
	
							if (dataInputStream.readByte() == 1) {
								final short payloadLen2 = dataInputStream.readShort();				
								if (payloadLen2 > 0) {
			//				    			    	解析第二项奖励物品
									byte[] payloadBytes = new byte[payloadLen2];
									dataInputStream.readFully(payloadBytes);
									dataInputStream.readInt();
								}			
	
							}
	
							if (dataInputStream.readByte() == 1) {
								final short payloadLen3 = dataInputStream.readShort();				
								if (payloadLen3 > 0) {
			//				    			    	解析第三项奖励物品
									byte[] payloadBytes = new byte[payloadLen3];
									dataInputStream.readFully(payloadBytes);
									dataInputStream.readInt();
								}			
	
							}					
							
							dataInputStream.readInt();
							dataInputStream.readInt();
							dataInputStream.readInt();
							dataInputStream.readInt();
							dataInputStream.readInt();
						} else {
							// The main reply carries a type, the level it refers to and the
							// guard's name, followed by three rewards in the format above.
							final int type = dataInputStream.readInt();
							final int requestLevel = dataInputStream.readInt();
							final String monsterName = dataInputStream.readUTF();//当前怪物名
							
							if (monsterName != null && monsterNameText != null) {
								monsterNameText.setPlainText(monsterName);
							}
							
							Item3 rewardItem1 = null;
							if (dataInputStream.readByte() == 1) {					
								final short rewardSize1 = dataInputStream.readShort();				
								if (rewardSize1 > 0) {
				    			    	//解析第一项奖励物品
									byte[] rewardBytes = new byte[rewardSize1];
									dataInputStream.readFully(rewardBytes);
									rewardItem1 = Item3.parseItem(rewardBytes);
									int stackCount = dataInputStream.readInt();//数量
									// The int count is narrowed to short for ItemStack, so counts
									// above 32767 wrap.
									rewardStack1 = new ItemStack(rewardItem1, (short) stackCount);
								}
								
							}
							
							// A reward that is missing clears its slot with a null stack and its
							// name with an empty string, so no stale reward remains.
							if (rewardButtons != null && rewardButtons[0] != null) {rewardButtons[0].setStack(rewardStack1);}
							if (rewardTexts != null && rewardTexts[0] != null) {
								if (rewardItem1 != null) {
									rewardTexts[0].setPlainText(rewardItem1.name);
								} else {
									rewardTexts[0].setPlainText("");
								}
								
							}

							
							Item3 rewardItem2 = null;
							if (dataInputStream.readByte() == 1) {
								final short rewardSize2 = dataInputStream.readShort();				
								if (rewardSize2 > 0) {
			//			    			    	解析第二项奖励物品
									byte[] rewardBytes = new byte[rewardSize2];
									dataInputStream.readFully(rewardBytes);
									rewardItem2 = Item3.parseItem(rewardBytes);
									int stackCount = dataInputStream.readInt();//数量	
									rewardStack2 = new ItemStack(rewardItem2, (short) stackCount);
								}
								
							}

							if (rewardButtons != null && rewardButtons[1] != null) {rewardButtons[1].setStack(rewardStack2);}
							if (rewardTexts != null && rewardTexts[1] != null) {
								if (rewardItem2 != null) {
									rewardTexts[1].setPlainText(rewardItem2.name);
								} else {
									rewardTexts[1].setPlainText("");
								}
								
							}

							Item3 rewardItem3 = null;
							if (dataInputStream.readByte() == 1) {
								final short rewardSize3 = dataInputStream.readShort();				
								if (rewardSize3 > 0) {				    			    	
			//				    			    	解析第三项奖励物品
									byte[] rewardBytes = new byte[rewardSize3];
									dataInputStream.readFully(rewardBytes);
									rewardItem3 = Item3.parseItem(rewardBytes);
									int stackCount = dataInputStream.readInt();//数量
									rewardStack3 = new ItemStack(rewardItem3, (short) stackCount);
								}
								
							}

							if (rewardButtons != null && rewardButtons[2] != null) {rewardButtons[2].setStack(rewardStack3);}
							if (rewardTexts != null && rewardTexts[2] != null) {
								if (rewardItem3 != null) {
									rewardTexts[2].setPlainText(rewardItem3.name);
								} else {
									rewardTexts[2].setPlainText("");
								}
								
							}
							remainingChallenges = dataInputStream.readInt();//今日可挑战层数
							if (todayChallengeText != null) {
								todayChallengeText.setPlainText(remainingChallenges + "");
							}
							// A fight's reply (type 3) names the guard's fight group here.
							final int guardGroup = dataInputStream.readInt();
							// This int is read only to keep the stream aligned.
							dataInputStream.readInt();
							bonusCount = dataInputStream.readInt();
							resetCost = dataInputStream.readInt();
							extraCount = dataInputStream.readInt();
							goldCost = dataInputStream.readInt();
							diamondCost = dataInputStream.readInt();
							rewardPerStage = dataInputStream.readInt();
							// The fight starts only after every field is read, so the costs are
							// already stored when it begins.
							if (type == 3) {
								fight(guardGroup);
							}
							
							
							// The sprite walks when a type 4 reply names a level other than the
							// player's. On the sprite's own row it walks within the page. If the
							// view is lower, it enters at slot 0 one page above as index 4; if
							// higher, it enters at slot 3 one page below as index -1. If the
							// target is already reached, the break leaves the whole switch, so the
							// level update and unlock check below are skipped.
							if (type == 4 && requestLevel != GameState.instance.player.extraB) {
							    if (currentRow == maxRow) {
							    	if (currentIndex == selectedIndex) {
							    		break;
							    	} else {
							    		targetRow = selectedIndex;
							    		towerSprite.setMoving(true);
							    		isAutoScrolling = true;
							    	}
							    } else if (currentRow < maxRow){
						    		towerSprite.getPlayer().setMirrored(false);
						    		currentIndex = 4;
						    		towerSprite.posX = contentLeft + buttonRects[0][0];
						    		towerSprite.posY = contentTop + buttonRects[0][1] - contentHeight;
							    	targetRow = selectedIndex;
						    		towerSprite.setMoving(true);
						    		isAutoScrolling = true;
							    } else {
						    		towerSprite.getPlayer().setMirrored(true);
						    		currentIndex = -1;
						    		towerSprite.posX = contentLeft + buttonRects[3][0];
						    		towerSprite.posY = contentTop + buttonRects[3][1] + contentHeight;
							    	targetRow = selectedIndex;
						    		towerSprite.setMoving(true);
						    		isAutoScrolling = true;
								}
							}

							
							// A level of zero or below is stored as 1. The sprite copy and the
							// shared player are both updated so later replies and taps agree.
							if (towerSprite != null) {
								if (requestLevel <= 0) {
									towerSprite.extraB = 1;
									GameState.instance.player.extraB = 1;
								} else {
									towerSprite.extraB = requestLevel;
									GameState.instance.player.extraB = requestLevel;
								}
								
								if (challengeCountText != null) {
									challengeCountText.setPlainText("" + towerSprite.extraB);
								}
							}
							
							// Types 1 and 2 end with a rank. A rank of zero or below is shown as
							// "<500".
							if (type == 1 || type == 2) {
								final int rankValue = dataInputStream.readInt();
								if (rankValue > 0) {
									if (myRankText != null) {myRankText.setPlainText(rankValue +  "");	}	
								} else {
									if (myRankText != null) {myRankText.setPlainText("<" + 500);	}				
								}
//								情况2的附加处理
								if (type == 2 || type == 4) {
								    if (currentRow == maxRow) {
								    	if (currentIndex == selectedIndex) {
								    		break;
								    	} else {
								    		targetRow = selectedIndex;
								    		towerSprite.setMoving(true);
								    		isAutoScrolling = true;
								    	}
								    } else if (currentRow < maxRow){
							    		towerSprite.getPlayer().setMirrored(false);
							    		currentIndex = 4;
							    		towerSprite.posX = contentLeft + buttonRects[0][0];
							    		towerSprite.posY = contentTop + buttonRects[0][1] - contentHeight;
								    	targetRow = selectedIndex;
							    		towerSprite.setMoving(true);
							    		isAutoScrolling = true;
								    } else {
							    		towerSprite.getPlayer().setMirrored(true);
							    		currentIndex = -1;
							    		towerSprite.posX = contentLeft + buttonRects[3][0];
							    		towerSprite.posY = contentTop + buttonRects[3][1] + contentHeight;
								    	targetRow = selectedIndex;
							    		towerSprite.setMoving(true);
							    		isAutoScrolling = true;
									}
								}
							}
								
							// The flag is used once. With extraB 7, requestMaxRow is 11 >> 2 = 2,
							// so a view on row 1 starts the scripted bounce that onUpdate turns
							// into a page turn and a level pick.
							if (showUnlockTip && GameState.instance.player.extraB < GameState.instance.player.extraA) {
								showUnlockTip = false;
								
								int requestMaxRow = (GameState.instance.player.extraB + 4) >> 2;
								final int levelMax = GameState.instance.player.extraB;
								if (requestMaxRow > currentRow) {
									//温馨提示强制 开启界面滚动 假装向下
									isBouncing = true;
								}
								// On the row viewed, the level after the one stood on is its slot:
								// the move there (request 2) goes out at once.
								if (requestMaxRow <= currentRow) {
									// With extraB 5 on row 2 this gives slot 5 - 4 = 1, the slot
									// of level 6. Passing false means the move is sent without the
									// skip dialog.
									onChallengeSelected(levelMax - ((currentRow - 1) * 4), false);
								}
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Layout.closeQuietly(payloadStream);
						Layout.closeQuietly((InputStream) dataInputStream);
					}
				break;
			default:
				break;
			}
		}
			
	}
	
	/**
	 * Runs the frame logic in order: the scripted bounce, then the snap, then either the sprite's
	 * walk or, when idle, recomputing the viewed row. The sprite animation then advances.
	 */
	@Override
	public final void afterEvents() {
		super.afterEvents();
		
		if (isBouncing) {
			// Whichever page sits within snapZone below contentTop is pushed down by two smallGaps
			// per call, and the other page is kept one page above it.
			if (scrollY >= contentTop && scrollY <= contentTop + snapZone) {scrollY += (Layout.smallGap << 1); baseY += (Layout.smallGap << 1); scrollYAlt = scrollY - contentHeight;}
			else if (scrollYAlt >= contentTop && scrollYAlt <= contentTop + snapZone) {scrollYAlt += (Layout.smallGap << 1); baseY += (Layout.smallGap << 1); scrollY = scrollYAlt - contentHeight;}
			
			// Once either page passes snapZone, the snap takes over and carries the next page
			// fully into view; pendingChallenge makes that snap pick a level.
			if (scrollY > contentTop + snapZone || scrollYAlt > contentTop + snapZone) {
				isBouncing = false;
				pendingChallenge = true;
				isSnapping = true;
			}
		}
		
		// Rest points are contentTop plus -1, 0, 1 or 2 page heights. Within snapZone of a rest
		// point the pages move two fastSteps toward it, and one pixel at a time inside slowZone.
		// In the middle bands, flingDirection picks the direction.
		if (isSnapping) {
			if (scrollY <= (contentTop - contentHeight) + snapZone) {
				if (scrollY > contentTop - contentHeight) {
					if (scrollY > (contentTop - contentHeight) + slowZone) { scrollY -= (Layout.fastStep << 1);scrollYAlt -= (Layout.fastStep << 1); baseY -= (Layout.fastStep << 1);}
					else {scrollY--; scrollYAlt--; baseY--;}
				} else {
					if (pendingChallenge) {
						pendingChallenge = false;
						// The slot is extraA - 1 - (currentRow - 1) * 4. With extraA 7 on row 2
						// this is slot 2, which is level 7, the highest level that can be
						// selected.
						onChallengeSelected((GameState.instance.player.extraA - 1) - ((currentRow - 1) * 4), false);
					} else if (currentRow != dragStartRow) {
						pendingPageChange = true;
					}
					isSnapping = false;
					flingDirection = 0;
				}
			} else if (scrollY <= contentTop - snapZone) {
				if(flingDirection > 0) {scrollY -= (Layout.smallGap << 1); scrollYAlt -= (Layout.smallGap << 1); baseY -= (Layout.smallGap << 1);}
				else {scrollY += (Layout.smallGap << 1); scrollYAlt += (Layout.smallGap << 1); baseY += (Layout.smallGap << 1);}
			} else if (scrollY < contentTop) {				
				if (scrollY < contentTop - slowZone) { scrollY += (Layout.fastStep << 1); scrollYAlt += (Layout.fastStep << 1); baseY += (Layout.fastStep << 1);}
				else {scrollY++; scrollYAlt++; baseY++;}
			} else if (scrollY == contentTop){
				if (pendingChallenge) {
					pendingChallenge = false;
					onChallengeSelected((GameState.instance.player.extraA - 1) - ((currentRow - 1) * 4), false);
				} else if (currentRow != dragStartRow) {
					pendingPageChange = true;
				}
				isSnapping = false;
				flingDirection = 0;
			} else if (scrollY <= contentTop + snapZone) {
				if (scrollY > contentTop + slowZone) { scrollY -= (Layout.fastStep << 1); scrollYAlt -= (Layout.fastStep << 1); baseY -= (Layout.fastStep << 1);}
				else {scrollY--; scrollYAlt--; baseY--;}
			} else if (scrollY <= contentTop + contentHeight - snapZone) {
				if(flingDirection > 0) {scrollY -= (Layout.smallGap << 1); scrollYAlt -= (Layout.smallGap << 1); baseY -= (Layout.smallGap << 1);}
				else {scrollY += (Layout.smallGap << 1); scrollYAlt += (Layout.smallGap << 1); baseY += (Layout.smallGap << 1);}
			} else if (scrollY < contentTop + contentHeight) {
				if (scrollY < contentTop + contentHeight - slowZone) { scrollY += (Layout.fastStep << 1); scrollYAlt += (Layout.fastStep << 1); baseY += (Layout.fastStep << 1);}
				else {scrollY++; scrollYAlt++; baseY++;}
			} else if (scrollY == contentTop + contentHeight){
				
				if (pendingChallenge) {
					pendingChallenge = false;
					// At this rest point a pending challenge sends request 2 for extraB + 1
					// directly, without going through the slot calculation.
					Packet packet = Packet.createIntIntOptional(2, 
							GameState.instance.player.extraB + 1,
							0
							);
					GameState.sendPacket(packet, this);
					GameView.send(true, packet);
				} else if (currentRow != dragStartRow) {
					pendingPageChange = true;
				}
				isSnapping = false;
				flingDirection = 0;
			} else if (scrollY <= contentTop + contentHeight + snapZone) {
				if (scrollY > contentTop + contentHeight + slowZone) { scrollY -= (Layout.fastStep << 1);scrollYAlt -= (Layout.fastStep << 1); baseY -= (Layout.fastStep << 1);}
				else {scrollY--; scrollYAlt--; baseY--;}
			} else if (scrollY <= contentTop + contentHeight + contentHeight - snapZone) {
				if(flingDirection > 0) {scrollY -= (Layout.smallGap << 1); scrollYAlt -= (Layout.smallGap << 1); baseY -= (Layout.smallGap << 1);}
				else {scrollY += (Layout.smallGap << 1); scrollYAlt += (Layout.smallGap << 1); baseY += (Layout.smallGap << 1);}
			} else if (scrollY < contentTop + contentHeight + contentHeight) {
				if (scrollY < contentTop + contentHeight + contentHeight - slowZone) {scrollY += (Layout.fastStep << 1); scrollYAlt += (Layout.fastStep << 1); baseY += (Layout.fastStep << 1);}
				else {scrollY++; scrollYAlt++; baseY++;}
			} else {
				if (pendingChallenge) {
					pendingChallenge = false;
					onChallengeSelected((GameState.instance.player.extraA - 1) - ((currentRow - 1) * 4), false);
				} else if (currentRow != dragStartRow) {
					pendingPageChange = true;
				}
				isSnapping = false;
				flingDirection = 0;
			}
		}
		
		// Along the zigzag path, slot 0 is lower right, slot 1 left, slot 2 right and slot 3 upper
		// left. Each call moves x by stepX and y by that leg's step. On arrival the sprite is
		// snapped exactly onto the slot, its mirroring flipped and currentIndex moved by one,
		// until it equals targetRow.
		if (isAutoScrolling) {
			if (currentRow == maxRow) {
				if (currentIndex < targetRow) {
					if (currentIndex == 1) {
						if (towerSprite.posX < contentLeft + buttonRects[currentIndex + 1][0]) {towerSprite.posX += stepX;}
						if (towerSprite.posX > contentLeft + buttonRects[currentIndex][0] && towerSprite.posY > contentTop + buttonRects[currentIndex + 1][1]) {towerSprite.posY -= stepYB;}
						if (towerSprite.posX >= contentLeft + buttonRects[currentIndex + 1][0] && towerSprite.posY <= contentTop + buttonRects[currentIndex + 1][1]) {
							towerSprite.getPlayer().setMirrored(false);
							towerSprite.posX = contentLeft + buttonRects[currentIndex + 1][0];
							towerSprite.posY = contentTop + buttonRects[currentIndex + 1][1];
							currentIndex++;												
						}
					} else {
						if (towerSprite.posX > contentLeft + buttonRects[currentIndex + 1][0]) {stepCounter++;towerSprite.posX -= stepX;}
						if (towerSprite.posX <= contentLeft + buttonRects[currentIndex + 1][0]) {stepCounter = 2;}
						if (towerSprite.posY > contentTop + buttonRects[currentIndex + 1][1]) { stepCounter = 0;
						if (currentIndex == 0) {towerSprite.posY -= stepYA;} else {towerSprite.posY -= stepYC;}}
						if (towerSprite.posX <= contentLeft + buttonRects[currentIndex + 1][0] && towerSprite.posY <= contentTop + buttonRects[currentIndex + 1][1]) {
							towerSprite.getPlayer().setMirrored(true);
							towerSprite.posX = contentLeft + buttonRects[currentIndex + 1][0];
							towerSprite.posY = contentTop + buttonRects[currentIndex + 1][1];
							currentIndex++;						
						}
					}
				} else if (currentIndex > targetRow) {
					if (currentIndex == 1 || currentIndex == 3) {
						if (towerSprite.posX < contentLeft + buttonRects[currentIndex - 1][0]) {towerSprite.posX += stepX;}
						if (towerSprite.posY < contentTop + buttonRects[currentIndex - 1][1]) {if (currentIndex == 1) {towerSprite.posY += stepYA;} else {towerSprite.posY += stepYC;}}
						if (towerSprite.posX >= contentLeft + buttonRects[currentIndex - 1][0] && towerSprite.posY >= contentTop + buttonRects[currentIndex - 1][1]) {
							towerSprite.getPlayer().setMirrored(false);
							towerSprite.posX = contentLeft + buttonRects[currentIndex - 1][0];
							towerSprite.posY = contentTop + buttonRects[currentIndex - 1][1];
							currentIndex--;												
						}
					} else {
						if (towerSprite.posX > contentLeft + buttonRects[currentIndex - 1][0]) {towerSprite.posX -= stepX;}
						if (towerSprite.posY < contentTop + buttonRects[currentIndex - 1][1]) {towerSprite.posY += stepYB;}
						
						if (towerSprite.posX <= contentLeft + buttonRects[currentIndex - 1][0] && towerSprite.posY >= contentTop + buttonRects[currentIndex - 1][1]) {
							towerSprite.getPlayer().setMirrored(true);
							towerSprite.posX = contentLeft + buttonRects[currentIndex - 1][0];
							towerSprite.posY = contentTop + buttonRects[currentIndex - 1][1];
							currentIndex--;												
						}
					}
				} else {
					// Reaching the target ends the walk, which unblocks touches in onEvent.
					towerSprite.setMoving(false);
					isAutoScrolling = false;
				}
			} else if (currentRow < maxRow) {
				if (towerSprite.posX > contentLeft + buttonRects[currentIndex - 1][0]) {towerSprite.posX -= stepX;}
				if (towerSprite.posY < contentTop + buttonRects[currentIndex - 1][1]) {towerSprite.posY += stepYD;}
				
				if (towerSprite.posX <= contentLeft + buttonRects[currentIndex - 1][0] && towerSprite.posY >= contentTop + buttonRects[currentIndex - 1][1]) {
					towerSprite.getPlayer().setMirrored(true);
					towerSprite.posX = contentLeft + buttonRects[currentIndex - 1][0];
					towerSprite.posY = contentTop + buttonRects[currentIndex - 1][1];
					currentIndex--;
					maxRow = currentRow;
					baseY = contentTop;
				}
			} else {
				if (towerSprite.posX < contentLeft + buttonRects[currentIndex + 1][0]) {towerSprite.posX += stepX;}
				if (towerSprite.posY > contentTop + buttonRects[currentIndex + 1][1]) {towerSprite.posY -= stepYD;}
				
				if (towerSprite.posX >= contentLeft + buttonRects[currentIndex + 1][0] && towerSprite.posY <= contentTop + buttonRects[currentIndex + 1][1]) {
					towerSprite.getPlayer().setMirrored(false);
					towerSprite.posX = contentLeft + buttonRects[currentIndex + 1][0];
					towerSprite.posY = contentTop + buttonRects[currentIndex + 1][1];
					currentIndex++;
					maxRow = currentRow;
					baseY = contentTop;
				}
			}
		} else {
			// This amounts to currentRow = maxRow + floor((baseY - contentTop) / contentHeight).
			// With contentTop 50, height 360 and maxRow 2, a baseY of -50 gives row 1, and a baseY
			// of 410 gives row 3.
			if (baseY >= contentTop + contentHeight) {
				currentRow = maxRow + (baseY - contentTop) / contentHeight;
			} else if (baseY < contentTop) {	
				currentRow = maxRow - (contentTop - baseY) / contentHeight;
				if ((contentTop - baseY) % contentHeight > 0) {
					currentRow--;
				}
			} else if (baseY >= contentTop && baseY < contentTop + contentHeight) {
				currentRow = maxRow;
			}
			if (pendingPageChange) {
				pendingPageChange = false;
				awaitingSync = true;
				// Asks for the page's first level, which is 9 for row 3. awaitingSync makes the
				// reply be discarded.
				Packet packet = Packet.createIntIntOptional(1, 
						(currentRow - 1) * 4 + 1,
						0
						);
				GameState.sendPacket(packet, this);
				GameView.send(false, packet);
			}
			// Ties the idle sprite's y to baseY so it scrolls with its page.
			towerSprite.posY = baseY + buttonRects[currentIndex][1];
		}
		
		towerSprite.update();
	}

	public final void showNotice() {
		if (notice != null) {
			PopupDialog dialog = new PopupDialog((byte) 0);
			dialog.setText(MainActivity.instance.getString(R.string.tips));
			dialog.addAlignedText(notice, 33);
			// NoticeCloseListener receives the dialog's state changes.
			dialog.setStateListener(new NoticeCloseListener(this));
			dialog.show();
		}
	}

	// Instructions button, vertically centred in the bar
	@Override
	protected final void onHelpPlaced(int left, int barHeight) {
		ClickableView _instructionsButton = new ClickableView(
				Layout.edgeGap + left,
				0	
				);{
			_instructionsButton.setFrameResizing(R.drawable.instruction_btn_bg2);
			_instructionsButton.setText(MainActivity.instance.getString(R.string.instructions), -16777216);
			_instructionsButton.setAlignment(33);
			_instructionsButton.setPadding(Layout.toPixels(28.0F), 0, 0, Layout.titleGap);
			_instructionsButton.width = Layout.toPixels(95.0F);
			// The button is centred in the bar and then moved down by titleGap, matching the
			// titleGap of bottom padding. For a 60 bar and a 40 button, y is 10 + titleGap.
			_instructionsButton.y = ((barHeight - _instructionsButton.height) >> 1) + Layout.titleGap;
			_instructionsButton.setClickListener(new InstructionsListener(this));
		}
		addChild(_instructionsButton);
	}


	/**
	 * The tower's fight (the reply to request 3): the battle against the level's guard, the fight
	 * group that the reply names, set up as an npc's fight; a won one moves on to the next level
	 * when the view opens again (TowerFightListener).
	 */
	private static void fight(int group) {
		BattleScreen battle = ChatInfo.createScene(GameState.createRoles(group));
		// The battle starts only when it was built and no scene is active; otherwise nothing
		// happens.
		if (battle != null && GameView.activeScene == null) {
			battle.setCloseCallback(new TowerFightListener(battle));
			ChatInfo.closeAll();
			GameView.activeScene = battle;
			GameView.sendCommand((byte) 21);
		}
	}

	@Override
	public final void handleAction() {
		// handleAction only sends a ping packet.
		Packet packet = Packet.createPing();
		GameView.send(false, packet);
	}	
}

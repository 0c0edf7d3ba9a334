/*
 * Runs one battle: prepare builds widgets, loads images, finds the player's battler and pet, seeds
 * the battle random, places twenty slots and queues opening events, so it must precede show,
 * afterEvents and drawContent. All buttons share one listener that calls onCommandClicked, which
 * opens menus or a TargetSprite picker; confirmTarget passes the choice to GameState.send when
 * autoLocked or stores it in actionState and related fields. Each frame afterEvents runs queued
 * Packets from actionLog that do not depend on earlier ones and, in local battles, resolves a full
 * round once choices or time are in. finish restores the world player and releases images.
 */
package game.main;

import android.graphics.LinearGradient;
import android.graphics.Path;
import java.util.Random;
import java.util.Vector;
import com.lantenor.game.uc.R;
import mmo3.android.actor.EffectSprite;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.GuideTipView;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import game.android.battle.Skill2;
import mmo3.android.image.ImageLoader;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.PackedArchive;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.LabelPanel;
import mmo3.android.ui.list.LoopListener;
import mmo3.android.ui.list.MarqueeView;
import mmo3.android.ui.list.TextLabel;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import java.util.Enumeration;
import game.android.battle.Buff;
import game.android.battle.Item2;
import game.android.battle.SkillEffects;
import game.android.battle.UsableItem;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import mmo3.android.ui.list.MenuList;
import app.android.barrier.ChatPanel;
import com.lantenor.game.uc.UcInitState;
import mmo3.android.actor.Npc;
import mmo3.android.screen.TouchDispatcher;
import android.view.MotionEvent;
import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.Sprite;
import mmo3.android.actor.Unit;
import mmo3.android.image.Animation;
import game.android.battle.MissionTarget;
import game.android.battle.SkillSlot;
import mmo3.android.map.WorldMap;
import app.android.barrier.ChatInfo;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import com.lantenor.game.uc.UcBalanceState;
import mmo3.android.chatinput.Widget;
import android.graphics.Shader;
import mmo3.android.archive.RichText;
import mmo3.main.contest.ContestScene;

/**
 * 战斗场景。
 *
 * Battle screen: queues battle events, shows effects and runs the turn logic of the battlers.
 *
 * Battle screen made of a player panel, a pet panel, a bottom bar, six command buttons and seven
 * side slots. All of them report to one shared listener.
 */
public class BattleScreen extends ContainerWidget {
    /** Last skill chosen for the active unit, reused when it acts automatically. */
	private static Skill2 lastSkill;
    /** Unit id that {@link #lastSkill} belongs to. */
	private static int battleRound;
	/**
	 * Set through doBattle, which also saves settings so the value persists; while it is true,
	 * buildLayout hides the skip-animation button as it creates it.
	 */
	public static boolean active = false;
	private static final String autoBattleStatusText = MainActivity.instance
			.getString(R.string.tip_auto_battle_status);
	public static boolean busy = false;
	/**
	 * Four fifths of the usable width, computed once when the class loads; a 1280 px wide screen
	 * gives 1024.
	 */
	public static final int maxSkillBarWidth = ScreenMetrics.usableWidth * 4 / 5;
	public static boolean pendingCheck = false;
	/**
	 * Wall-clock time in ms after which afterEvents calls GameState.refreshSession again. Being
	 * static, the next battle screen starts from whatever deadline the previous one left.
	 */
	public static long lastAutoTime = 0L;
	/**
	 * Pause added to lastAutoTime between session refreshes in autoLocked battles outside fast
	 * mode.
	 */
	public static int autoBattleDelayMs = 4000;
	private static int minDistance = Integer.MAX_VALUE;
	/**
	 * Shortcut slot (0-6) last used for a skill or item. advanceTurn and show click that slot
	 * again in manual mode, so the picker the player last used reopens at the start of each turn.
	 */
	private static int lastSelectIndex = 0;
	public ImageWidget background;
	public Packet battleOverlay;
	private GuideTipView tipDialog;
	private GuideTipView catchDialog;
	public boolean battleOver2 = false;
	protected ImageWidget backgroundPanel = null;
	protected EffectView playerPanel = null;
	protected ImageWidget hpBar = null;
	protected ImageWidget mpBar = null;
	protected ImageWidget commandPanel = null;
	protected EffectView activePet = null;
	protected ImageWidget infoPanel = null;
	protected ImageWidget costPanel = null;
	protected ClickableView attackIcon = null;
	protected ClickableView battleChatButton = null;
	protected LabelPanel skillButton = null;
	protected LabelPanel itemButton = null;
	protected LabelPanel catchButton = null;
	protected LabelPanel escapeButton = null;
	protected ClickableView autoButton = null;
	protected ClickableView autoToggleButton = null;
	protected ClickableView[] menuButtons = null;
	protected ItemSlot[] skillSlots = null;
	protected AnimatedView autoBar = null;
	protected boolean autoActive = false;
	protected MarqueeView messageScroll = null;
	/**
	 * When it is 3, prepare resets the ready state of every pet tag of the player and finish
	 * restores their durability.
	 */
	public byte battleState = 0;
	public Packet pendingPacket = null;
	/**
	 * One bit per slot, set through setFlag. drawContent leaves flagged slots out of its ordered
	 * passes and paints them last, over everything else, and showCatchGuide skips them when
	 * choosing where to point.
	 */
	public int hiddenMask = 0;
	/**
	 * -1 while the outcome is open. checkOutcome stores 0, 1 or 2, a handled control sets 4, and
	 * getNextAction falls back to it while both sides still stand. Local rounds are resolved and
	 * outcomes checked only while it is -1.
	 */
	public byte defaultState = -1;
	public boolean isClosing = false;
	public boolean turnReady = false;
	/**
	 * Created in prepare from seed; local round resolution draws turn order, AI rules and hit
	 * rolls from it.
	 */
	private Random battleRandom = null;
	/**
	 * Starts as the current time in seconds; prepare replaces it with the millisecond clock masked
	 * to a non-negative int before seeding battleRandom.
	 */
	public int seed = (int) (System.currentTimeMillis() / 1000L);
	/**
	 * savedHp and actionCount keep the world player's hp and mp as prepare found them.
	 */
	public int savedHp = 0;
	public int actionCount = 0;
	/**
	 * When true the battle is driven from outside: choices go to GameState.send, the local round
	 * resolution in afterEvents is skipped, and no outcome is computed locally.
	 */
	public boolean autoLocked = false;
	public PlayerCharacter player = null;
	/**
	 * The player's own pet among the battlers, matched by tileId in prepare; null hides the pet
	 * bar in layoutBars and lets a round start without waiting for a pet choice.
	 */
	public EquipItem target = null;
	/**
	 * Index of the player's own character in allBattlers. Below 10 means slots 0-9 are the own
	 * side and 10-19 the foes; getNextAction, pickTargetIndex and the round loop pick sides from
	 * it.
	 */
	public byte selectedIndex = -1;
	/**
	 * tileId of the world player. In a local round the battler with this tileId acts from the
	 * player's choices, every other battler through the AI rules in afterEvents.
	 */
	public int activeUnitId = -1;
	public Role[] allBattlers = null;
    /** Battlers by slot; slots 0-9 and 10-19 are the two sides. */
	public Role[] slots = null;
	/**
	 * x,y pairs for the twenty slots: slot i is stored at index 2i and 2i+1. layoutSlots fills it
	 * and getPosition reads it.
	 */
	public short[] slotPositions = new short[40];
	/**
	 * offsetX, offsetY and depth keep the world player's position and anchor from before the
	 * battle; finish puts the player back there.
	 */
	public int offsetX = 0;
	public int offsetY = 0;
	public int depth = 0;
	/**
	 * Effect sprites drawn above the battlers. updateEffects drops finished ones each frame, and
	 * the end-of-battle check waits for this list to empty.
	 */
	protected Vector actors = new Vector<>();
	public Vector deadActors = new Vector<>();
	/**
	 * A tenth of the usable width; playAttackEffect derives the sideways drift of floating numbers
	 * from it.
	 */
	public int iconSpacing = ScreenMetrics.usableWidth / 10;
	/**
	 * Every image loaded for this screen; finish releases each entry and clears the list.
	 */
	private Vector loadedImages = new Vector<>();
	public CachedImage critSmallImage = null;
	public CachedImage critImage = null;
	public CachedImage critFadedImage = null;
	public CachedImage bleedFadedImage = null;
	public CachedImage hpNumImage = null;
	public CachedImage mpNumImage = null;
	public CachedImage bleedNumImage = null;
	public CachedImage bleedSmallImage = null;
	public CachedImage missImage = null;
	public CachedImage immuneImage = null;
	public CachedImage resistanceImage = null;
	public ImageLoader defaultAnimation = null;
	public CachedImage successImage = null;
	public CachedImage failedImage = null;
	public CachedImage drawImage = null;
	public CachedImage[] skillIcons = null;
	public CachedImage[] statusIcons = null;
	public ImageLoader[] effectLoaders = null;
	public long lastSwitchTime = 0L;
	public long lastRefreshTime = 0L;
	/**
	 * Round counter of local resolution. No battler acts once it passes 35, and each finished
	 * round queues its end and start markers into actionLog.
	 */
	public short round = 1;
	/**
	 * Turn number raised by advanceTurn(0) and shown as turn/35. AI rules 1 and 4 compare against
	 * it, and getNextAction calls a draw at 35 in local battles.
	 */
	public short turnCount = 1;
    /** Seconds left in the current turn. */
	public long countdownSec = 60L;
	/**
	 * Wall-clock end of the current countdown. afterEvents derives countdownSec from it every
	 * frame, so the seconds shown follow real time rather than the frame rate.
	 */
	public long countdownEndMs = 0L;
	/**
	 * Entries are Object[]{Short turn, byte[] command}, added by queueCommand; getPendingMessages
	 * hands out this same Vector.
	 */
	private Vector commandQueue = new Vector<>();
	public int actionMode = 0;
	/**
	 * Passed to resetPetState by finish in local battles.
	 */
	private int pendingPetType = 0;
	/**
	 * The player's chosen action: 1 skill, 2 item, 3 pet exchange, 4 catch, 5 escape, 0 nothing
	 * yet. performAction switches on the same codes, and the round loop resets it to 0 afterwards.
	 */
	public byte actionState = 0;
	/**
	 * Action code for the pet, read with activeUnit, moveType and pendingItemId in that branch of
	 * the round loop; a non-zero value also allows a round to start once the player has chosen.
	 */
	public byte actionType = 0;
	CachedImage[] iconImages = new CachedImage[3];
	private CachedImage extraIconImage = null;
	/**
	 * Raised by setupPartyUnits when a type-3 battler shares the player's tileId while auto battle
	 * is allowed.
	 */
	public boolean playerAutoBattling = false;
	public boolean canChat = true;
	private Path path = null;
	/**
	 * pulseDir and glowDir are +1 or -1; afterEvents moves offsetX2 between 0 and 7 and fadeLevel
	 * between 0 and 15 with them, reversing at each end.
	 */
	protected int pulseDir = 1;
	protected int glowDir = 1;
	/**
	 * Slot cell size and gaps in 64ths of the screen: on 1280x720, cellW is 140, cellGapX 60,
	 * cellH 78 and cellGapY 11. layoutSlots recomputes them, scaled on high-resolution screens.
	 */
	int cellW = ScreenMetrics.usableWidth * 7 >> 6;
	private int cellGapX = ScreenMetrics.usableWidth * 3 >> 6;
	int cellH = ScreenMetrics.usableHeight * 7 >> 6;
	private int cellGapY = ScreenMetrics.usableHeight >> 6;
	/**
	 * Handed to the message scroll as its scroll listener.
	 */
	LoopListener loopListener = new SlotLoopListener(this);
	/**
	 * An eighth of the usable height; prepare recomputes it in buffer pixels when a scaled buffer
	 * is used. Slot shading, the gauge and the moving stripe are all sized from it.
	 */
	protected int barHeight = ScreenMetrics.usableHeight >> 3;
	/**
	 * Shaders built in prepare. The white set is used while the open picker targets foes
	 * (isEnemy), the red set otherwise; the first four fade the band and its side face, the last
	 * four paint the moving stripe.
	 */
	private LinearGradient barGradient = null;
	private LinearGradient barGradientSide = null;
	private LinearGradient atkGradient = null;
	private LinearGradient bodyGradient = null;
	private LinearGradient selectedShadeBottom = null;
	private LinearGradient lukGradient = null;
	private LinearGradient bleedGradient = null;
	private LinearGradient flashGradientSide = null;
	/**
	 * Battle events waiting to run; afterEvents executes them in order under a dependency rule and
	 * removes each once it reports itself resolved.
	 */
	protected Vector actionLog = new Vector<>();
	/**
	 * Scratch list of events resolved during one pass, removed from actionLog only after the pass
	 * so the list is not changed while being walked.
	 */
	protected Vector finishedCommands = new Vector<>();
	public boolean resultShown = false;
	public boolean resultClosed = false;
	/**
	 * When not null, drawn in a dark strip just below the top bar.
	 */
	public String lastMessage = null;
	private final int resultDelayMs;
	public StringBuffer logBuffer;
	/**
	 * Copied from ScreenMetrics.flagTwo; when true, widgets take their frame size and fonts are
	 * not rescaled by density.
	 */
	private boolean isLeftSide;
    GuideTipView confirmButton;
    /**
     * Takes the stop flag of the last local round; while it is true afterEvents starts no further
     * rounds.
     */
    public boolean autoMode = false;
    /**
     * One bit per slot. drawUnit adds the slot gauge for set bits and drawContent shades the whole
     * side of the lowest set bit. confirmTarget, releasePet and resetActionFlags clear it.
     */
    int actionFlags = 0;
    /**
     * Pet tag chosen for an exchange by selectTarget; performAction's case 3 fetches the pet with
     * it.
     */
    public short pendingTargetId = -1;
    /**
     * Bobs between 0 and 7 and is added to the height of the active-unit marker.
     */
    protected int offsetX2 = 0;
    /**
     * Pulses between 0 and 15 and scales the tint drawUnit adds for two buff types.
     */
    protected int fadeLevel = 0;
    /**
     * Button whose choice is in progress. A second tap on the same id confirms the open picker,
     * and selectionMarker is drawn around it.
     */
    ClickableView pendingAction = null;
    /**
     * The target picker on screen. startTargeting, showBringPetPopup and resetScene dispose the
     * previous one first; its isEnemy picks the white or red shading for slots.
     */
    TargetSprite activeSequence = null;
    /**
     * Offset of the moving stripe, lowered by barHeight/16 per frame and wrapped; it also sets the
     * stripe alpha as catchCount*255/cellH.
     */
    protected int catchCount = 0;
    /**
     * Position of item 0x4f50 in the hunt menu while the catch tutorial runs, -1 when it is not
     * listed.
     */
    int catchItemIndex = -1;
    /**
     * True while the catch tutorial runs (set by show). canShowPanel reports false then, and
     * startHunt, showBringPetPopup and resetScene attach their tutorial steps.
     */
    public boolean dirty = false;
    protected TextLabel cursor = null;
    protected LabelPanel chatButton = null;
    protected LabelPanel actionButton = null;
    public boolean battleVisible = true;
	/**
	 * Raised when a category-1 skill target is confirmed.
	 */
	public static boolean skillTargeted;
	/**
	 * Skill the player confirmed; used with lastAction as its target when the player's battler
	 * acts in a local round.
	 */
	public Skill2 currentUnit = null;
	/**
	 * Item bag slot (action 2) or catch slot (action 4) that goes with actionState.
	 */
	public short pendingParam = -1;
	/**
	 * Skill used with the pet's action code in actionType.
	 */
	public Skill2 activeUnit = null;
	/**
	 * Offscreen image used on scaled screens: battlers and effects are drawn into it at buffer
	 * size and it is then stretched onto the screen.
	 */
	CachedImage buffer = null;
	/**
	 * Frozen picture of the map behind the battle.
	 */
	private CachedImage banner = null;
    protected ImageWidget bottomBar = null;
    /**
     * Counts countdowns that ran out while effects still played in autoLocked battles; from 2 on,
     * the countdown is held at zero.
     */
    private int continues;
    /**
     * How high effects rise above a slot; buildLayout sets it to a fifth of the height between the
     * top and bottom bars.
     */
    private int hitOffsetY = ScreenMetrics.usableHeight / 5;
    /**
     * Target slot of the player's confirmed action.
     */
    public byte lastAction = 0;
    /**
     * Target slot for the pet's action.
     */
    public byte moveType = 0;
    /**
     * Item for the pet's action, -1 when none.
     */
    public short pendingItemId = (short) -1;
    /**
     * True while a guide tutorial runs; afterEvents then freezes the countdown and labels, and the
     * attack button shows the target tip.
     */
    protected boolean confirmed = false;
    /**
     * Raised once a local round has been queued and cleared by advanceTurn(0) in local battles;
     * while it is set, an idle screen does not start the next round.
     */
    public boolean needsRefresh = false;
    /**
     * When set, afterEvents ends the battle once effects, events and battleOverlay are all done.
     */
    public boolean battleOver = false;
    private ByteListener listener;
    /**
     * Shows the catching strip above the bottom bar while true.
     */
    public boolean catchingCat = false;
    protected TextLabel rightArrow = null;
    protected LabelPanel defBarView = null;
    /**
     * One listener for every button, shortcut and hit area; the id it acts on is each widget's
     * zOrder.
     */
    ClickListener buttonListener = new AttackResultListener(this);
	/**
	 * Animated ring around the pending button, sized to the button width plus coronaOffset on each
	 * side.
	 */
	AnimatedView selectionMarker;

	/**
	 * units must not be null. slots gets the same length so every index lines up with
	 * allBattlers.
	 */
	public BattleScreen(int mode, Role[] units) {
		// Id 20001 is also what releasePet passes to TouchDispatcher.find when it removes the
		// layers opened above this screen. resultDelayMs is fixed at 9000 here.
		super(20001);
		resultDelayMs = 9000;
		logBuffer = null;
		actionMode = mode;
		allBattlers = units;
		slots = new Role[allBattlers.length];
		isLeftSide = ScreenMetrics.flagTwo;
	}

	public BattleScreen(int mode, Role[] units, int petType) {
		// Builds as the two-argument form, then records the pet type that finish passes to
		// resetPetState.
		this(mode, units);
		pendingPetType = petType;
		isLeftSide = ScreenMetrics.flagTwo;
	}

	/**
	 * Built once, lazily; showNextMessage calls it too. For a 1280x720 widget the scroll sits at x
	 * 240, y 135 and is 800 wide, one standard size high.
	 */
	private void initMessageScroll() {
		if (messageScroll == null) {
			messageScroll = new MarqueeView(width * 3 >> 4, height * 3 >> 4,
					width * 5 >> 3, GameState.sizes[1]);
			messageScroll.setFrameResizing(R.drawable.mui_scroll_message_bg);
			messageScroll.freeze();
			// The gap between repeats equals the scroll's own width.
			messageScroll.setGap(messageScroll.width);
			messageScroll.setSpeed(Layout.fontHeight >> 2);
			messageScroll.setAlignment(33);
			messageScroll.setPadding(GameState.sizes[0] >> 1,
					GameState.sizes[0] >> 1);
			messageScroll.setScrollListener(loopListener);
			// It starts playing but frozen and inactive; showNextMessage makes it visible when a
			// system message arrives.
			messageScroll.setPlaying(true);
			messageScroll.setActive(false);
			// The width is applied again after the setters above.
			messageScroll.width = width * 5 >> 3;
		}
	}

	/**
	 * Finds the battler sharing the world player's tileId, which is the player's own character;
	 * prepare stores its index in selectedIndex. Gives -1 when absent or when the array is null.
	 */
	final int findOwnPetIndex() {
		if (allBattlers != null) {
			for (int i = 0; i < allBattlers.length; i++) {
				if (allBattlers[i] != null
						&& allBattlers[i].tileId == GameState.instance.player.tileId) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Readies each battler: clears stats and buff counters, sets row and side, saves stage into
	 * prevState, picks an animation source, places it at its slot and stores a copy in slots.
	 * layoutSlots must have run first, since positions come from slotPositions.
	 */
	private void setupPartyUnits() {
		for (int i = 0; i < allBattlers.length; i++) {
			Role unit = allBattlers[i];
			if (unit != null) {
				unit.slotIndex = (byte) i;
				if (unit.statValues == null) {
					unit.statValues = new int[10];
				} else {
					for (int c = 0; c < unit.statValues.length; c++) {
						unit.statValues[c] = 0;
					}
				}
				if (unit.buffCounters == null) {
					unit.buffCounters = new short[8];
				} else {
					for (int c = 0; c < unit.buffCounters.length; c++) {
						unit.buffCounters[c] = 0;
					}
				}
				// Slots 0-9 take row 0 and count as front, 10-19 take row 1.
				unit.setRow(i < 10 ? 0 : 1);
				unit.isFront = i < 10;
				unit.prevState = unit.stage;
				// Static battlers share defaultAnimation; type-3 ones get their own loader, are
				// attached through GameState.attach and take the default skill.
				if (unit.isStatic()) {
					unit.setAnimationData(defaultAnimation);
				} else if (unit.type == 3) {
					// playerAutoBattling is raised only when auto is allowed now and this battler
					// shares the player's tileId.
					if (canAutoBattle()
							&& unit.tileId == GameState.instance.player.tileId) {
						playerAutoBattling = true;
					}
					if (unit.isStatic()) {
						unit.setAnimationData(defaultAnimation);
					} else if (unit.customImage != null) {
						unit.setAnimationData(unit.customImage);
					} else {
						// Loader named from the monster id: monster 12 gives a_f_npc_12.
						unit.setAnimationData(new ImageLoader("a_f_npc_" + unit.monsterId));
					}
					GameState.attach(unit.getAnimationData(), unit);
					unit.skill = GameState.getDefaultSkill();
				} else if (unit.isPlayerSide()) {
					if (unit.customImage != null) {
						unit.setAnimationData(unit.customImage);
					} else {
						// A character or pet of the own side keeps the look the world draws it with (its
						// running animation draws from that loader); one with none takes its monster's figure.
						// Sheets let go as the battle began are loaded again, and its size taken from them.
						unit.setAnimationData(unit.getAnimationData() != null ? unit.getAnimationData() : new ImageLoader(
								"a_f_npc_" + unit.monsterId));
						unit.getAnimationData().refresh();
						unit.syncSize();
					}
				} else {
					// Other battlers keep their data and only refresh.
					unit.refresh();
				}
				// Static ones sit at 0,0; the rest restart on frame 0 before taking their slot
				// position.
				if (unit.isStatic()) {
					unit.setPosition(0, 0);
				} else {
					unit.setFrame(0);
				}
				short[] pos = getPosition(i);
				unit.posX = pos[0];
				unit.posY = pos[1];
				unit.resetReady();
				// The copy is taken after resetState, so slots holds each unit in its
				// reset state. Its length matches allBattlers, which the constructor ensures.
				slots[i] = allBattlers[i].copy();

				if (i < allBattlers.length / 2) {
					unit.isPlayerSide();
				}
			}
		}
	}

	/**
	 * Computes cell size, gaps and the x,y of all twenty slots into slotPositions. backgroundPanel
	 * must exist, so buildLayout runs first. On scaled screens every value is multiplied by
	 * ScreenMetrics.scale and rounded before the shift.
	 */
	private void layoutSlots() {
		int leftX;
		int rightX;
		int topY;
		if (ScreenMetrics.flagOne) {
			cellW = Math.round(ScreenMetrics.usableWidth
					* ScreenMetrics.scale * 7.0F) >> 6;
			cellGapX = Math.round(ScreenMetrics.usableWidth
					* ScreenMetrics.scale * 3.0F) >> 6;
			cellH = Math.round(ScreenMetrics.usableHeight
					* ScreenMetrics.scale * 7.0F) >> 6;
			cellGapY = Math.round(ScreenMetrics.usableHeight
					* ScreenMetrics.scale) >> 6;
			// rightX is 7/8 of the width and leftX a quarter; topY starts 3/32 of the height below
			// the top bar.
			rightX = Math.round(ScreenMetrics.usableWidth
					* ScreenMetrics.scale * 7.0F) >> 3;
			topY = Math
					.round((backgroundPanel.height + (ScreenMetrics.usableHeight * 3 >> 5))
							* ScreenMetrics.scale);
			leftX = Math.round(ScreenMetrics.usableWidth
					* ScreenMetrics.scale) >> 2;
		} else {
			cellW = ScreenMetrics.usableWidth * 7 >> 6;
			cellGapX = ScreenMetrics.usableWidth * 3 >> 6;
			cellH = ScreenMetrics.usableHeight * 7 >> 6;
			cellGapY = ScreenMetrics.usableHeight >> 6;
			rightX = ScreenMetrics.usableWidth * 7 >> 3;
			topY = backgroundPanel.height
					+ (ScreenMetrics.usableHeight * 3 >> 5);
			leftX = ScreenMetrics.usableWidth >> 2;
		}
		// Worked case on 1280x720 with a 100 px top bar: leftX 320, rightX 1120, topY 167. Slot 0
		// sits at 320,167 and slot 1 at 520,167; slot 2 shifts left by 140*5/16=43 to 277,256.
		// Slot 10 sits at 920,167 and slot 11 at 1120,167.
		slotPositions = new short[40];
		// Slots 0-9 form the left side, 10-19 the right side; each row of two
		// slots is shifted sideways by 5/16 of a cell width.
		for (int i = 0; i < 20; i++) {
			// On the right side the row is (i-10)/2, so slot 12 lies 43 px left of slot 10: both
			// sides lean the same way.
			if (i >= 10) {
				slotPositions[i * 2] = (short) (((i & 1) == 0 ? rightX
						- cellGapX - cellW : rightX)
						- (cellW * (i - 10 >> 1) * 5 >> 4));
				slotPositions[i * 2 + 1] = (short) ((cellH + cellGapY)
						* (i - 10 >> 1) + topY);
			} else {
				slotPositions[i * 2] = (short) (((i & 1) == 0 ? leftX
						: cellGapX + leftX + cellW)
						- (cellW * (i >> 1) * 5 >> 4));
				slotPositions[i * 2 + 1] = (short) ((cellH + cellGapY)
						* (i >> 1) + topY);
			}
		}
	}

	/**
	 * True when auto battle is on, the battle is local, the battle player exists with no positive
	 * targetSlot, and the player is not spectating.
	 */
	final boolean canAutoBattle() {
		return GameState.isAutoBattle() && !autoLocked && player != null
				&& player.targetSlot <= 0 && !GameState.spectating;
	}

	/**
	 * Every slot is searched for a catchable unit (isCatchable keeps to the player's other side:
	 * 10-19 in a fight from the world); the catch is resolved by the battle itself or the server.
	 */
	private boolean shouldAutoCast() {
		// Catch help applies only when the flag allows it, the player owns a pet bag and has a
		// free pet slot.
		if (PlayerCharacter.isAlwaysAllowed()
				&& GameState.instance.player.hasPetBag()
				&& GameState.instance.player.countPetSlots() < GameState.petSlotCount) {
			boolean found = false;
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].isCatchable()) {
					found = true;
					break;
				}
			}
			// Besides a catchable battler, the battle player must have no positive targetSlot and
			// the world player must not be busy.
			return found && player != null
					&& player.targetSlot <= 0
					&& !GameState.instance.player.isBusy();
		}
		return false;
	}

	/**
	 * Loads everything the number and status effects draw. Both archives are cached under the
	 * names finish removes, and each image is added to loadedImages so finish releases it.
	 */
	private void loadSprites() {
		PackedArchive.putInCache(PackedArchive.getById(R.raw.s_mag), "/s_mag.pak");
		PackedArchive.putInCache(PackedArchive.getById(R.raw.f_eff), "/f_eff.pak");

		critSmallImage = CachedImage.fromResource(R.drawable.dorp_cri_s);
		loadedImages.add(critSmallImage);
		critImage = CachedImage.fromResource(R.drawable.dorp_cri);
		loadedImages.add(critImage);

		hpNumImage = CachedImage.fromResource(R.drawable.num_hp);
		loadedImages.add(hpNumImage);

		mpNumImage = CachedImage.fromResource(R.drawable.num_mp);
		loadedImages.add(mpNumImage);

		bleedNumImage = CachedImage.fromResource(R.drawable.num_bleed);
		loadedImages.add(bleedNumImage);

		bleedSmallImage = CachedImage.fromResource(R.drawable.num_bleed_s);
		loadedImages.add(bleedSmallImage);

		// Half-transparent copies (alpha 128) used as the last frame of critical numbers.
		critFadedImage = CachedImage.withAlpha(critImage, 128);
		loadedImages.add(critFadedImage);

		bleedFadedImage = CachedImage.withAlpha(bleedNumImage, 128);
		loadedImages.add(bleedFadedImage);

		missImage = CachedImage.fromResource(R.drawable.miss);
		loadedImages.add(missImage);

		immuneImage = CachedImage.fromResource(R.drawable.immune);
		loadedImages.add(immuneImage);

		resistanceImage = CachedImage.fromResource(R.drawable.resistance);
		loadedImages.add(resistanceImage);

		iconImages[0] = CachedImage.fromResource(R.drawable.ico_1);
		loadedImages.add(iconImages[0]);

		iconImages[1] = CachedImage.fromResource(R.drawable.ico_3);
		loadedImages.add(iconImages[1]);

		iconImages[2] = CachedImage.fromResource(R.drawable.ico_4);
		loadedImages.add(iconImages[2]);

		extraIconImage = CachedImage.fromResource(R.drawable.ico_2);
		loadedImages.add(extraIconImage);

		drawImage = CachedImage.fromResource(R.drawable.draw);
		loadedImages.add(drawImage);
		successImage = CachedImage.fromResource(R.drawable.success);
		loadedImages.add(successImage);
		failedImage = CachedImage.fromResource(R.drawable.failed);
		loadedImages.add(failedImage);

		// Slots for skill_1.png to skill_51.png; index i holds skill_(i+1). A name with no
		// resource leaves its slot null. drawStatusEffect indexes this array by icon number.
		skillIcons = new CachedImage[51];

		for (int i = 0; i < skillIcons.length; i++) {
			int id = Layout.resourceId("skill_" + (i + 1) + ".png",
					"drawable");

			if (id > 0) {
				skillIcons[i] = CachedImage.fromResource(id);
				loadedImages.add(skillIcons[i]);
			}
		}

		// Status markers: index 0 for non-negative buff values, 1 for negative ones and the
		// negative buff types.
		statusIcons = new CachedImage[2];
		statusIcons[0] = CachedImage.fromResource(R.drawable.sta_0);
		loadedImages.add(statusIcons[0]);
		statusIcons[1] = CachedImage.fromResource(R.drawable.sta_1);
		loadedImages.add(statusIcons[1]);

		// Shared animation for static (defeated) battlers.
		defaultAnimation = GameState.deadAnimData;
	}

	/**
	 * Fills the seven shortcut slots from the player's teamTable: row 0 holds the kind (1 skill, 2
	 * item) and row 1 the id. It also places the finger hint on a skill slot for low-level players
	 * in manual mode.
	 */
	final void refreshSlots() {
		if (skillSlots != null) {
			Role owner;
			int[][] shortcuts;

			if (this.player != null) {
				owner = this.player;
				shortcuts = this.player.teamTable;
			} else {
				shortcuts = null;
				owner = null;
			}

			// The finger goes to the last skill slot whose skill differs from the battler's
			// current skill, or to the first skill slot when none differ. E.g. kinds {1,1,2} with
			// the first skill equal to the current one and the second different end at index 1.
			int autoBarIndex = -1;

			for (int i = 0; i < 7; i++) {
				if (shortcuts != null && owner != null) {
					short shortcutId = (short) shortcuts[1][i];

					switch (shortcuts[0][i]) {
					case 1: {
						Skill2 skill = owner.findSkill(shortcutId);

						skillSlots[i].setSkill(skill);

						if (owner.skill != null && skill != null
								&& skill.skillId != owner.skill.id) {
							autoBarIndex = i;
							break;
						}
						if (autoBarIndex == -1) {
							autoBarIndex = i;
						}

						break;
					}

					case 2: {
						ItemStack stack = GameState.instance.player
								.findInRange(shortcutId);

						Item3 item;

						int qty;

						// An empty or missing stack shows no item and count 0; otherwise the count
						// is the total over the bag from sumCount.
						if (stack != null && stack.item != null
								&& stack.count > 0) {
							item = stack.item;
							qty = GameState.instance.player
									.sumCount(shortcutId);
						} else {
							qty = 0;
							item = null;
						}

						skillSlots[i].setTile(item);
						skillSlots[i].setLabel(qty);

						break;
					}

					default:
						break;
					}

				} else {
					skillSlots[i].setSkill((Skill2) null);
				}
			}

			// The hint shows only up to level 8, only without auto battle, and not while a dialog
			// runs with a skill in shortcut 2.
			if (autoBarIndex != -1
					&& GameState.instance.player.level <= 8
					&& !canAutoBattle()
					&& (!GameState.instance.player.inDialog || GameState.instance.player
							.teamTable[0][2] != 1)) {
				// Only y moves; x stays at the right edge of the shortcut column set in
				// buildLayout.
				autoBar.y = skillSlots[autoBarIndex].y;
				autoActive = true;
			} else {
				autoBar.setActive(false);
				autoActive = false;
			}
		}
	}

	/**
	 * Switches the countdown between the auto budget (3 s) and the manual one (30 s, 60 s in round
	 * 1) while keeping the time already used; canShowPanel must already report the new mode. E.g.
	 * manual in round 2 with 20 s left has used 10 s, so auto gets 3-10, clamped to 0; auto with 2
	 * s left has used 1 s, so manual gets 29 s.
	 */
	final void updateCountdown() {
		if (canShowPanel()) {
			long elapsed = 30L - countdownSec;
			if (round == 1) {
				elapsed = 60L - countdownSec;
			}

			countdownSec = 3L - elapsed;
			countdownEndMs = System.currentTimeMillis() + 3000L
					- elapsed * 1000L;
		} else {
			long elapsed = 3L - countdownSec;
			if (round > 1) {
				countdownSec = 30L - elapsed;
				countdownEndMs = System.currentTimeMillis() + 30000L
						- elapsed * 1000L;
			} else {
				countdownSec = 60L - elapsed;
				countdownEndMs = System.currentTimeMillis() + 60000L
						- elapsed * 1000L;
			}
		}

		// A budget already spent ends the countdown now instead of going negative.
		if (countdownSec <= 0L) {
			countdownSec = 0L;
			countdownEndMs = System.currentTimeMillis();
		}
	}

	/**
	 * Per frame: updates every battler, cycles multi-frame battlers, and ticks effect sprites
	 * while dropping finished ones.
	 */
	private void updateEffects() {
		for (int i = 0; i < allBattlers.length; i++) {
			Role unit = allBattlers[i];
			if (unit != null) {
				unit.update();
				if (!unit.isStatic() && unit != null && unit.frames.size() >= 2) {
					long currentTime = System.currentTimeMillis();
					// The 2 s timestamp is shared by all battlers and reset by the first one that
					// advances in a call.
					if (currentTime - lastSwitchTime > 2000L) {
						lastSwitchTime = currentTime;
						unit.frameIndex = (unit.frameIndex + 1)
								% unit.frames.size();
					}
				}
			}
		}

		// Walked from the end; finished sprites are gathered and removed after the loop, so the
		// Vector is not changed while being walked.
		for (int i = actors.size() - 1; i >= 0; i--) {
			EffectSprite effect = (EffectSprite) actors.elementAt(i);
			if (effect != null) {
				if (effect.isFinished()) {
					deadActors.addElement(effect);
				} else {
					effect.onTick();
					effect.update();
				}
			}
		}
		Layout.removeAll(actors, deadActors);
		deadActors.removeAllElements();
	}

	/**
	 * Lists the pets that can be swapped in: getPartnerSlots gives pet tag indices and each choice
	 * shows that tag's label; PetExchangeListener receives the popup and indices. With none, the
	 * pending mark clears, a tip shows and the change-pet button is hidden.
	 */
	final void showExchangeDialog() {
		if (activeSequence != null) {
			activeSequence.dispose();
			activeSequence = null;
		}
		lastMessage = null;
		Short[] indices = player
				.getPartnerSlots(GameState.instance.player.targetSlot);
		if (indices != null && indices.length > 0) {
			Vector slotList = new Vector<>();
			for (int i = 0; i < indices.length; i++) {
				slotList.add(player.getPetTag(indices[i].shortValue()).label);
			}

			CompareTooltip popup = new CompareTooltip(itemButton, false);
			popup.showStringChoices((String[]) slotList.toArray(new String[0]),
					new PetExchangeListener(this, popup, indices));
			popup.show();
		} else {
			pendingAction = null;
			selectionMarker.setActive(false);
			GameView.instance.showTip(MainActivity.instance
					.getString(R.string.tip_no_pet_to_exchange));
			itemButton.setVisible(false);
		}
	}

    /**
     * Opens the hunt item menu for a living player in manual mode; in auto mode, or with no living
     * player, it only clears the pending mark. With no hunt items it shows a tip and hides the
     * hunt button.
     */
    final void startHunt()
    {
        //是否可以自动打开狩猎菜单
        boolean newbie;
        if(player != null && !player.isDead() && !canShowPanel()) {
            newbie = true;
        }else{
        	newbie = false;
        }
        if(newbie)
        {
            Vector items = player.listRelatedItems();
            int j = items.size();
            if(j > 0)
            {
                // During the catch tutorial the guide points at item 0x4f50 in the list;
                // catchItemIndex stays -1 when it is not listed.
                if(dirty)
                {
                    catchItemIndex = -1;
                    for(int i1 = 0;i1 < j;i1++)
                    {
                        Item3 item3 = (Item3)items.get(i1);
                        if(item3 != null && item3.id == 0x4f50)
                        {
                            catchItemIndex = i1;
                            break;
                        }
                    }

                }
                ClickableView aclickableview[] = buildChoices(items, true, dirty);
                CompareTooltip comparetooltip = new CompareTooltip(catchButton, false);
                comparetooltip.showButtons(aclickableview, new SelectApplyListener(this, comparetooltip, items));
                comparetooltip.show();
                boolean flag1;
                // The guide needs a valid index into the built buttons; otherwise the tutorial is
                // dropped by clearing dirty.
                if(dirty && catchItemIndex >= 0 && catchItemIndex < aclickableview.length)
                {
                    flag1 = true;
                } else
                {
                    flag1 = false;
                    dirty = false;
                }
                if(flag1)
                {
                    comparetooltip.updateClipRect();
                    catchDialog = new GuideTipView(aclickableview[catchItemIndex]);
                    catchDialog.setText(MainActivity.instance.getString(R.string.newbie_catch_pet_learn_1));
                    catchDialog.hideTip();
                    catchDialog.updateClipRect();
                    catchDialog.setLongDuration();
                    catchDialog.setStateListener(new ApplySelectedTask(this, items, comparetooltip));
                    catchDialog.show();

                }
            } else
            {
                pendingAction = null;
                selectionMarker.setActive(false);
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_hunt_item_to_use));
                catchButton.setVisible(false);
            }
        } else
        {
            pendingAction = null;
            selectionMarker.setActive(false);
        }
    }

    /**
     * 查找技能范围内存活目标最多的位置
     */
    byte findBestSlot(Skill2 skill, byte slotIndex)
    {
        //假定各自编号起点，比如我方起点为0，敌方为10
        byte base = (byte)((1 - slotIndex / 10) * 10);
        // base is the first slot of the other side: a caster in 0-9 searches 10-19 and one in
        // 10-19 searches 0-9. Each centre is scored by the living battlers the skill's range
        // pattern covers; the first strict maximum wins, so ties keep the lower slot and a skill
        // hitting nobody, or a null skill, returns base. E.g. caster 3 with best count 3 at slots
        // 12 and 15 gives 12.
        byte s = base;

        int max = 0;
        for (byte c = base; c < base + 10; c++) {
		    Role[] targets;
		    if(skill == null) {
		        targets = null;
		    } else if(c >= 0 && c < 20) {
		        targets = selectBattlers(allBattlers,
                        SkillEffects.buildSlotPattern(skill.rangeShape, c), false);
		    } else {
		        targets = null;
		    }
		    int cur = 0;
		    if(targets != null) {
		        for (int j = 0; j < targets.length; j++) {
                    if(targets[j] != null && !targets[j].isDead()) {
						cur++;
					}
				}
		    }
		    if(max < cur) {
				s = c;
				max = cur;
			}
		}

        return s;
    }

    /**
     * 从目标数组的前一半或后一半中挑选一个存活的目标
     * @param returnFirst      为 true 时在 selectedIndex 所在的一半中挑选，否则在另一半中挑选
     */
    private byte pickTargetIndex(boolean returnFirst, Role[] battlers)
    {
        // start is the first slot of the chosen half: with 20 battlers and selectedIndex 4,
        // returnFirst true searches 0-9 and false searches 10-19. The first living battler wins,
        // but in the second half a type-two battler hands the pick to a living next slot. With no
        // living battler the result is 0.
        byte result = 0;
        if(battlers != null) {
            //计算出来，挑选目标的范围的其实索引
            byte start = (byte)(returnFirst ? 
                        (selectedIndex < battlers.length / 2 ? 0 : battlers.length / 2) 
                        : (selectedIndex < battlers.length / 2 ? battlers.length / 2 : 0));

            for(int i = start; i<battlers.length/2 + start; i++) {
                if(battlers[i] != null && !battlers[i].isDead()) {
					// 在后一半中，若该位置是主角且下一位存活，则选下一位
					if (start != battlers.length / 2
                            || !battlers[i].isTypeTwo()
							|| battlers[i + 1] == null || battlers[i + 1].isDead()) {
						return (byte)i;
					}
                    return (byte)(i + 1);
                }
            }
        }

        return result;
    }

    /**
     * 执行战斗动作.
     */
    private int performAction(Role activePlayer, byte act, 
            Skill2 skill, byte slotIndex, short itemId, Random rng)
    {
        // Resolves one battler's action locally, appends its event packets to actionLog and queues
        // the matching command through GameView.activeScene. Returns 0 on success or when nothing
        // more is to be done, and a negative value when the action is rejected.
        long time = this.turnCount;
        byte id = activePlayer.getPos();
        
        // 先清空可选目标
        pendingAction = null;
        selectionMarker.setActive(false);

        // Actions 1-5 first settle the actor's buffs; an actor those buffs kill queues command 36
        // and stops. Otherwise the block falls through into the default branch, which performs the
        // action itself.
        switch(act) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        {
            // 出手前结算buff
            SkillEffects.checkAndUpdate(
                    this, activePlayer, true, time, this.actionLog);
            if(!activePlayer.isAlive()) {
                byte[] bytes = new byte[]{ Layout.toByte(36) };
                queueCommand(bytes, time);
                return 0;
            }
        }
        default:
        {
            // Byte 1 or 2 names the actor kind; this is the packet logged when an action is
            // rejected.
            Packet msg = Packet.buildRawMessage(
                    new byte[] { activePlayer.isTypeTwo() ? (byte)2 : (byte)1 });
            switch(act) {
            case 1: {
                pendingAction = null;
                selectionMarker.setActive(false);
                // Categories 4 and 5 aim at foes. A single-target (shape 1) skill of another
                // category moves to pickTargetIndex(false) when its target is gone, dead or
                // inactive; a single-target foe skill fails instead, and accepts a dead target
                // only when it is not type two and the skill has effect 64.
                msg.payload[2] = 0x21;
                Role tRole = slots[slotIndex];
                boolean tEnemy = skill.category == 4
                        || skill.category == 5;
                if(!tEnemy && skill.rangeShape == 1) {
                    // 技能作用在己方但目标无效时，自动查找一个
                    if(tRole == null || tRole.isDead() || tRole.inactive) {
                        slotIndex = pickTargetIndex(false, slots);
                    }
                }
                if(tEnemy && skill.rangeShape == 1) {
                    if(tRole == null || tRole.inactive) {
                        if(msg != null) {
                            actionLog.addElement(msg);
                        }
                        return -1;
                    }
                    if(tRole.isDead()
                            && (tRole.isTypeTwo()
                                || (skill.effectType1 != 64 
                                    && skill.effectType2 != 64))) {
                        if(msg != null) {
                            actionLog.addElement(msg);
                        }
                        return -1;
                    }
                }
                Vector v = new Vector();
                // castSkill fills v with child packets; a negative code aborts and is returned as
                // it is. Success wraps the children into one unit event for this turn.
                int errorCode = SkillEffects.castSkill(skill, slotIndex, v, activePlayer, rng, this, time);
                if(errorCode < 0) {
                    if(msg != null) {
                        actionLog.addElement(msg);
                    }
                    return errorCode;
                }
                Packet[] ps = new Packet[v.size()];
                v.copyInto(ps);
                Packet pkt = Packet.ofUnitWithChildren(id, slotIndex, time, skill, ps);
                if(pkt != null) {
                    actionLog.addElement(pkt);
                }
                // The command carries the skill id, negated when the actor is not the battle
                // player, plus the target slot.
                short sk = skill.skillId;
                if(activePlayer.tileId != player.tileId) {
                    sk = (short)(-skill.skillId);//非主角出手时取负
                }
                GameView.activeScene.queueCommand(
                        encodeItemCommand(sk, slotIndex), time);
                break;
            }
            case 2: {
                msg.payload[2] = 0x22;
                Role tRole;
                // Item use: the slot may be empty, but a dead type-two target is refused.
                if(slots != null && slotIndex >= 0 && slotIndex < slots.length) {
                    tRole = slots[slotIndex];
                } else {
                    tRole = null;
                }
                if(tRole != null
                        && tRole.isTypeTwo()
                        && tRole.isDead()) {
                    if(msg != null) {
                        actionLog.addElement(msg);
                    }
                    return -1;
                }

                // 取得消耗物品
                ItemStack itemStack = this.player.getSlot(itemId);
                // Only type-2 bag items (UsableItem) can be used here.
                if(itemStack == null
                        || itemStack.item.type != 2) {
                    if(msg != null) {
                        actionLog.addElement(msg);
                    }
                    return -1;
                }
                // 得出消耗物品的效果（BUFF）
                UsableItem itemInfo = (UsableItem)itemStack.item;
                // Dead targets accept only special effects, and never a type-two target.
                if(!tRole.isAlive() && (tRole.isTypeTwo() || !itemInfo.effect.isSpecial())) {
                    if (msg != null) {
                        actionLog.addElement(msg);
                    }
                    return -1;
                }
                // 目标不对也不行
                boolean bSelect = (itemInfo.useFlags & 4) == 0;
                if(((activePlayer.getPos() / 10 == slotIndex / 10) ^ bSelect)) {
                    if(msg != null) {
                        actionLog.addElement(msg);
                    }
                    return -1;
                }
                // 消耗
                player.reduceSlot(itemId, (short)1);

                if(slots != null && slotIndex >= 0 && slotIndex < slots.length) {
                    tRole = slots[slotIndex];
                } else {
                    tRole = null;
                }
                final Buff buff = itemInfo.effect.copy();
                // 返回信息队列
                Vector v1 = new Vector();
                // tryApplyBuff decides with the battle random; on success the buff joins the
                // target's list and an update packet is added to the children.
                if(SkillEffects.tryApplyBuff(
                        activePlayer, tRole, time, buff, v1, rng)) {
                    SkillEffects.addBuff(tRole, buff, tRole.buffs);
                    Packet packet = Packet.buildUnitUpdate(tRole, buff);
                    v1.addElement(packet);
                }
                Packet[] ps = new Packet[v1.size()];
                v1.copyInto(ps);
                Packet pkt = Packet.ofLongWithChildren(id, slotIndex, time, ps);
                if(pkt != null) {
                    actionLog.addElement(pkt);
                }
                // The command carries the bag slot, negated for a type-4 actor.
                short sItemId = itemId;
                if(activePlayer.type == 4) {
                    sItemId = (short)(-itemId);
                }
                GameView.activeScene.queueCommand(buildSelectPacket(sItemId, slotIndex), time);
                break;
            }
            case 3: {
                // Pet exchange: an unknown pet tag logs an idle packet, and a wait record when
                // autoLocked, then fails.
                EquipItem target = player.getPetTag(pendingTargetId);
                if(target == null) {
                    Packet pkt = Packet.makeTripleByteCommand(id, (byte)0, (byte)-1);
                    if(pkt != null) {
                        actionLog.addElement(pkt);
                    }
                    if(this.autoLocked) {
                        pkt = Packet.ofLongValue(id, time);
                        if(pkt != null) {
                            actionLog.addElement(pkt);
                        }
                    }
                    return -1;
                }

                // 放在出手者同队的相邻位置
                byte slot = (byte) (target.slotIndex = (byte)(id < 10 ? id + 1 : id - 1));
                this.slots[slot] = target.copy();
                Packet pkt = Packet.createLongRecord(time, id, (byte)(id - 1), 
                		target.tileId, target.monsterId,
                        target.slotIndex, 
                        target.intellect, target.spiritPower, target.luckBonus, target.constitution);
                if(pkt != null) {
                    actionLog.addElement(pkt);
                }
                GameView.activeScene.queueCommand(
		                encodeTargetCommand(pendingTargetId), time);
                return 0;
            }
            case 4: {
                pendingAction = null;
                selectionMarker.setActive(false);

                // Catching needs at least one item of type 9, category 11.
                ItemStack itemStack = this.player.getSlot(itemId);
                if(itemStack == null || itemStack.item == null || itemStack.count <= 0
                        || itemStack.item.type != 9
                        || ((Item2)itemStack.item).category != 11 ) {
                    return -1;
                }
                Role target = this.slots[slotIndex];
                // A missing or dead target logs a failed catch (0) and still sends the command,
                // without spending the item.
                if(target == null || target.isDead()) {
                    Packet pkt = Packet.createLongBytesIntShort(
                            time, id, slotIndex, (byte)0,
                            itemStack.item.id, itemId);
                    if(pkt != null) {
                        actionLog.addElement(pkt);
                    }
                    GameView.activeScene.queueCommand(
                            encodeBattleAction(slotIndex, itemStack.item.id, itemId), time);
                    return 0;
                }
                
                player.reduceSlot(itemId, (short)1);
                // Success chance in percent is quality2*(11-n)/10, n being ready battlers on the
                // target's side. E.g. quality2 60 with 4 ready gives 60*7/10 = 42, so rolls 0-41
                // succeed.
                int queryResult = Layout.randomInt(rng, 100);
                Packet pkt = Packet.createLongBytesIntShort(
                        time, id, slotIndex,
                        queryResult < (((Item2)itemStack.item).quality2*( 11 - countOnSide(slotIndex))/10) ? (byte)1 : (byte)0, 
                        itemStack.item.id ,itemId);
                if(pkt != null) {
                    actionLog.addElement(pkt);
                }
                GameView.activeScene.queueCommand(
                        encodeBattleAction(slotIndex, itemStack.item.id, itemId), time);
                return 0;
            }
            case 5: {
                // Escape succeeds on a roll below 50 out of 100; the actor turns inactive and the
                // flag byte records the result.
                byte escaped = 0;
                // 50% 几率逃跑
                if(Layout.randomInt(rng, 100) < 50) {
                    activePlayer.inactive = true;
                    escaped = 1;
                }
                Packet pkt = Packet.createLongBytes(time, id, escaped);
                if(pkt != null) {
                    actionLog.addElement(pkt);
                }
                queueCommand(
                    new byte[] { Layout.toByte(pkt.opcode) }, time);
                break;
            }
            default: {
                // Unknown action codes log an idle packet, and a wait record when autoLocked, then
                // fail with -1.
                Packet pkt = Packet.makeTripleByteCommand(id, (byte)0, (byte)-1);
                if(pkt != null) {
                    actionLog.addElement(pkt);
                }
                if(this.autoLocked) {
                    pkt = Packet.ofLongValue(id, time);
                    if(pkt != null) {
                        actionLog.addElement(pkt);
                    }
                }
                return -1;
            }
            }
        }
        }
        return 0;
    }

    /**
     * Static helper giving the battler at the player's own index, or null when that index is out
     * of range.
     */
    static Role unitAtCurrentIndex(BattleScreen screen, Role[] units)
    {
        int index = screen.findOwnPetIndex();
        return units != null && index >= 0 && index < units.length ? units[index] : null;
    }

    public static Role getUnitAt(Role[] units, int index)
    {
        if(units != null && index >= 0 && index < units.length) {
            return units[index];
        }
        return null;
    }

    /**
     * 打开携带宠物的界面；携带数量已满时给出提示
     */
    private void showBringPetPopup(int slotIndex, short itemId)
    {
        // Opens a non-foe single-target picker for bringing a pet out with a catch item. The first
        // argument is stored as the catch item and the second as its bag slot; confirmTarget's
        // case 3 reads them back in that order. A full pet list ends with the limit tip instead.
        if(this.activeSequence != null) {
            activeSequence.dispose();
            activeSequence = null;
        }

        if(GameState.instance.player.countPetSlots() >= GameState.petSlotCount) {
            pendingAction = null;
            selectionMarker.setActive(false);
            // 上限提示
            GameView.instance.showTip(
                    MainActivity.instance.getString(R.string.bring_pet_num_reach_max) + (int) GameState.petSlotCount + "！");
            return;
        }
        activeSequence = new TargetSprite(this, false, (byte)1, false);
        activeSequence.setArgs(new Object[]{ 
            new Byte((byte)3), new Integer(slotIndex), new Short(itemId)
        });
        activeSequence.setMode(3);
        // In the catch tutorial, closing this picker runs ReloadTask2.
        if(dirty) {
                activeSequence.setDestroyListener(new ReloadTask2(this));
        }
        activeSequence.show();
    }

    /**
     * 绘制格子的阴影，位于角色下方
     */
    private void drawSlotShadow(Canvas canvas, int slotIndex)
    {
        // Draws the highlight under a flagged battler: a band cellW wide and barHeight high, a
        // bright stripe sliding catchCount px inside it, and a slanted side face cellW/4 wide with
        // its own stripe. White shaders are used while the picker targets foes, red ones
        // otherwise.
        boolean bEnemy = this.activeSequence != null ? this.activeSequence.isEnemy : false;
        int x = slotPositions[(slotIndex<<1)] - (cellW * 3 >> 3);
        int y = slotPositions[(slotIndex<<1) + 1] - (cellH >> 1) - barHeight;
        int rectW = cellW>>2;
        canvas.translate(x, y);
        // 填充四边形
        ScreenMetrics.paint.setShader(bEnemy?barGradient:atkGradient);
        Layout.fillRect(canvas, 0, cellW, barHeight);
        ScreenMetrics.paint.setShader(bEnemy?selectedShadeBottom:bleedGradient);
        // Stripe alpha follows its offset: catchCount 40 with cellH 80 gives 127.
        ScreenMetrics.paint.setAlpha(catchCount * 255 / cellH);
        canvas.translate(0, catchCount);
        Layout.fillRect(canvas, 0, cellW, barHeight>> 3);
        canvas.translate(-rectW, cellH-catchCount);
        ScreenMetrics.paint.setAlpha(255);
        ScreenMetrics.paint.setShader(bEnemy?barGradientSide:bodyGradient);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(rectW, -cellH);
        path.lineTo(rectW, barHeight - cellH);
        path.lineTo(0, barHeight);
        canvas.drawPath(path, ScreenMetrics.paint);
        canvas.translate(0, catchCount);
        ScreenMetrics.paint.setShader(bEnemy?lukGradient:flashGradientSide);
        ScreenMetrics.paint.setAlpha(catchCount * 255 / cellH);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(rectW, -cellH);
        path.lineTo(rectW, -cellH + (barHeight>>3));
        path.lineTo(0, barHeight>>3);
        canvas.drawPath(path, ScreenMetrics.paint);
        ScreenMetrics.paint.setAlpha(255);
        ScreenMetrics.paint.setShader(null);
        // The translations add up to zero over the method, so the canvas leaves as it came.
        canvas.translate(-x + rectW, -y-cellH - catchCount);
    }

    /**
     * 角色头上的状态：行动图标、HP/MP 条或数值
     */
    private void drawUnitStatus(Canvas canvas, Role role)
    {
        // Skipped for null or dead battlers. The acting player's battler gets the bobbing marker;
        // type-two and type-four battlers get HP (red) and MP (teal) bars; the rest an HP bar with
        // the hp number beside it.
        if(role != null && !role.isDead()) {
            //行动方的角色，显示在头顶
            if(role.tileId == activeUnitId) {
                // The marker floats above two thirds of the sprite height and bobs by offsetX2.
                this.extraIconImage.drawAligned(canvas, role.posX,
                    role.posY - (role.height * 2 / 3) - 16 + offsetX2,
                    20, 
                    ScreenMetrics.paint);
            }else if(role.isTypeTwo()){
        	//主角
        		Layout.drawBar(canvas, 
        				role.posX-Layout.unitWidth*20,role.posY-Layout.unitHeight*11,
                    Layout.unitWidth * 40, Layout.textSize >> 1,
                    0xFFFF0000, role.getHpPercent());
                Layout.drawBar(canvas,
                		role.posX-Layout.unitWidth*20, role.posY-Layout.unitHeight*5,
                    Layout.unitWidth * 40, Layout.textSize >> 1,
                    0xFF229294, role.getMpPercent());
            }else if(role.isTypeFour()){//宠
                Layout.drawBar(canvas,
                		role.posX-Layout.unitWidth*20, role.posY-Layout.unitHeight*11,
                    Layout.unitWidth * 40, Layout.textSize >> 1,
                    0xFFFF0000, role.getHpPercent());
                Layout.drawBar(canvas,
                		role.posX-Layout.unitWidth*20, role.posY-Layout.unitHeight*5,
                    Layout.unitWidth * 40, Layout.textSize >> 1,
                    0xFF229294, role.getMpPercent());
            }else {
                // 其他角色：血条及数值
                Layout.drawBar(canvas,
                		role.posX-Layout.unitWidth*20, role.posY-Layout.unitHeight*5,
                    Layout.unitWidth * 40, Layout.textSize >> 1,
                    0xFFFF0000, role.getHpPercent());
                // Text size is raised for the number and set back to the default so later text is
                // unaffected.
                ScreenMetrics.textPaint.setTextSize(Layout.textSize);
                Layout.drawOutlinedText(canvas, 0xFF2E2405,
                        0xFFFFFFFF, "" + role.hp,
                        Layout.unitWidth*20 + role.posX, role.posY - (Layout.textSize*3 >> 2), 
                        9);
                ScreenMetrics.textPaint.setTextSize(Layout.defaultTextSize);
            }
        }
        
    }

    /**
     * Draws a battler and what belongs to it: a tint for two buff types, the gauge when its
     * actionFlags bit is set, per-unit bars when hpmpShow is 0, and its buff icons. An empty slot
     * still gets the gauge when flagged.
     */
    private void drawUnit(Canvas canvas, Role role, int slot_index)
    {
        if(role == null) {
            if(slot_index >= 0 && (actionFlags & (1<<slot_index)) != 0) {
                drawSlotGauge(canvas, slot_index);
            }
            return;
        }
        
        boolean buff39000 = false, buff49000 = false;
        Buff b = null;
        
        LightingColorFilter cf = null;
        if(!role.isDead()) {
            for(Enumeration e = role.buffs.elements(); e.hasMoreElements(); ) {
                b = (Buff)e.nextElement();
                switch(b.type) {
                case -5:
                    buff49000 = true;
                    break;
                case -3:
                    buff39000 = true;
                    break;
                }
            }

            // The tint is added colour that pulses with fadeLevel. At fadeLevel 8: type -3 alone
            // adds green 64, type -5 alone adds blue 127, and both add green 80 with blue 127.
            if (buff39000 && buff49000) {
                // 混合
                int c1 = (fadeLevel * 160 / 16 << 8) - 16777216;
                int c2 = (16 - fadeLevel) * 255 / 16 + c1;
                cf = new LightingColorFilter(0xFFFFFFFF, c2);
            } else if (buff39000) {
                int c1 = 0xFF000000 + (fadeLevel * 128 / 16 << 8);
                cf = new LightingColorFilter(0xFFFFFFFF, c1);
            } else if (buff49000) {
                int c1 = 0xFF000000 + (16 - fadeLevel) * 255 / 16;
                cf = new LightingColorFilter(0xFFFFFFFF, c1);
            }
        }
        
        if (cf != null) {
            ScreenMetrics.paint.setColorFilter(cf);
        }

        int tx = role.posX;
        int ty = role.posY;
        role.draw(canvas, tx, ty);
        // The filter is removed again because the paint is shared by all drawing.
        if(cf != null) {
            ScreenMetrics.paint.setColorFilter(null);
        }
        if(slot_index >= 0 && (actionFlags & (1<<slot_index)) != 0) {
            drawSlotGauge(canvas, slot_index);
        }
        if(GameState.hpmpShow == 0) {
            drawUnitStatus(canvas, role);
        }
        drawPetSkills(canvas, role);
    }

    // Draws a buff: a background frame, the effect icon and an up/down marker, all chosen by the buff type.
    private void drawStatusEffect(Canvas canvas, Buff effects, int x, int y) {
        // 4 stays only for buff types 1, 2 and 33, whose case leaves it unchanged.
        int buffIconIdx = 4;
        if(effects != null) {
            // Icons are drawn at half the standard icon size, converted by invScale into buffer
            // pixels.
            int iconSize = GameState.sizes[0] >> 1;
            int statusIconSize = GameState.sizes[1] >> 1;
            int w = (int)(iconSize * ScreenMetrics.invScale);
            int h = (int)(statusIconSize * ScreenMetrics.invScale);
            int skillIconIdx;
            // First lookup: the skill icon that shows the buff; -1 means neither icon nor frame is
            // drawn.
            switch(effects.type) {
            case -18:
            case 22:
                skillIconIdx = 29;
                break;
            case -16:
            case 20:
            case 56:
                skillIconIdx = 1;
                break;
            case -13:
            case -7:
            case 9:
            case 11:
            case 17:
            case 24:
            case 30:
            case 88:
                skillIconIdx = 33;
                break;
            case -11:
            case -10:
            case -6:
            case 2:
            case 8:
            case 14:
            case 27:
            case 43:
            case 49:
            case 87:
                skillIconIdx = 36;
                break;
            case -9:
            case 13:
            case 26:
            case 54:
                skillIconIdx = 45;
                break;
            case -8:
            case 12:
            case 25:
                skillIconIdx = 6;
                break;
            case -5:
            case 6:
            case 42:
            case 48:
            case 85:
                skillIconIdx = 41;
                break;
            case -4:
            case 41:
            case 47:
            case 76:
                skillIconIdx = 18;
                break;
            case -3:
            case 40:
            case 46:
                skillIconIdx = 39;
                break;
            case -2:
            case 39:
            case 45:
                skillIconIdx = 42;
                break;
            case -1:
            case 38:
            case 44:
                skillIconIdx = 43;
                break;
            case 1:
                skillIconIdx = 48;
                break;
            case 3:
            case 4:
                skillIconIdx = 49;
                break;
            case 5:
            case 75:
            case 84:
                skillIconIdx = 27;
                break;
            case 7:
            case 86:
                skillIconIdx = 34;
                break;
            case 10:
            case 89:
                skillIconIdx = 40;
                break;
            case 15:
            case 28:
            case 53:
                skillIconIdx = 38;
                break;
            case 16:
            case 18:
            case 29:
            case 31:
            case 50:
            case 71:
                skillIconIdx = 35;
                break;
            case 19:
            case 32:
            case 51:
            case 52:
                skillIconIdx = 37;
                break;
            case 21:
            case 23:
            case 67:
            case 68:
                skillIconIdx = 46;
                break;
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 57:
            case 95:
                skillIconIdx = 44;
                break;
            case 55:
                skillIconIdx = 4;
                break;
            case 58:
            case 60:
            case 61:
            case 62:
            case 63:
            case 91:
            case 92:
                skillIconIdx = 50;
                break;
            case 65:
                skillIconIdx = 7;
                break;
            case 66:
                skillIconIdx = 28;
                break;
            case 69:
                skillIconIdx = 3;
                break;
            case 70:
                skillIconIdx = 15;
                break;
            case 72:
                skillIconIdx = 30;
                break;
            case 73:
            case 74:
                skillIconIdx = 21;
                break;
            default:
                skillIconIdx = -1;
                break;
            }

            // Second lookup: the up/down marker. For the listed positive types the sign of value
            // decides; types -19 to -7 show marker 1; all others show none.
            byte type = effects.type;
            int value = effects.value;
            int statusIconIdx;
            switch(type) {
            case -19:
            case -18:
            case -17:
            case -16:
            case -15:
            case -14:
            case -13:
            case -12:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7:
                statusIconIdx = 1;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 50:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 95:
                if(value < 0) {
                    statusIconIdx = 1;
                    break;
                }
                statusIconIdx = 0;
                break;
            default:
                statusIconIdx = -1;
                break;
            }

            // Third lookup: the frame drawn behind the icon from GameState.icons; -1 means no
            // frame.
            switch(effects.type) {
            case -18:
            case -16:
            case 20:
            case 22:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 65:
            case 66:
                buffIconIdx = 3;
                break;
            case -15:
            case -14:
            case -13:
            case -12:
            case 17:
            case 19:
            case 23:
            case 30:
            case 32:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 51:
                buffIconIdx = 0;
                break;
            case -11:
            case 34:
                buffIconIdx = 1;
                break;
            case -10:
            case -9:
            case -8:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 16:
            case 18:
            case 21:
            case 25:
            case 26:
            case 27:
            case 29:
            case 31:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 50:
            case 69:
            case 70:
            case 71:
            case 73:
            case 74:
            case 75:
            case 76:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 95:
                buffIconIdx = 7;
                break;
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
            case 3:
            case 11:
            case 24:
            case 36:
            case 60:
            case 61:
            case 67:
            case 91:
                buffIconIdx = 6;
                break;
            case 1:
            case 2:
            case 33:
                break;
            case 4:
            case 15:
            case 28:
            case 35:
            case 62:
            case 63:
            case 68:
            case 92:
                buffIconIdx = 2;
                break;
            case 37:
                buffIconIdx = 5;
                break;
            default:
                buffIconIdx = -1;
                break;
            }

            // The frame goes first so the icon covers it; the marker is drawn even when there is
            // no icon.
            if(skillIconIdx != -1) {
                if(buffIconIdx != -1) {
                    GameState.icons[buffIconIdx].drawNinePatch(canvas, x, y, w, h, ScreenMetrics.paint);
                }

                this.skillIcons[skillIconIdx].drawNinePatch(canvas, x, y, w, h, ScreenMetrics.paint);
            }

            if(statusIconIdx != -1) {
                this.statusIcons[statusIconIdx].drawNinePatch(canvas, x, y, w, h, ScreenMetrics.paint);
            }

        }
    }

    /**
     * Static entry that resets a battler's ready state.
     */
    public static void resetActor(Role unit) {
        unit.resetReady();
    }

    /**
     * Opens a picker for a skill: foe targeting for categories 4 and 5, the skill's range shape
     * for the highlight, and args {1, skill} that confirmTarget reads. A null skill opens nothing.
     */
    private void startTargeting(Skill2 skill) {
        if(skill != null) {
            if(activeSequence != null) {
                activeSequence.dispose();
                activeSequence = null;
            }

            TargetSprite sprite = new TargetSprite(this, skill.category == 4 || skill.category == 5, skill.rangeShape, true);
            sprite.setArgs(new Object[] {
                new Byte((byte)1), skill
            });
            sprite.setMode(1);
            sprite.show();
            activeSequence = sprite;
        }
    }

    /**
     * Marks a button as the one in progress; the ring is shifted by coronaOffset so it surrounds
     * the button.
     */
    private void setPendingAction(ClickableView trigger) {
        this.pendingAction = trigger;
        this.selectionMarker.x = trigger.x - GameState.coronaOffset[0];
        this.selectionMarker.y = trigger.y - GameState.coronaOffset[1];
        this.selectionMarker.setVisible(true);
    }

    static void setTeamFlag(BattleScreen screen, int bit) {
        // Sets one bit of actionFlags; bit 3 sets 0x8. Bits already set are kept.
        screen.actionFlags |= 1 << bit;
    }

    /**
     * Static entry for listener classes that need the private bring-pet popup.
     */
    static void requestBringPet(BattleScreen screen, int petIndex, short playerId) {
        screen.showBringPetPopup(petIndex, playerId);
    }

    /**
     * Static entry that opens a skill picker.
     */
    static void onSkillChosen(BattleScreen screen, Skill2 skill) {
        screen.startTargeting(skill);
    }

    // Handles a tap on a battle command button; ids with bit 0x8000 set are extra commands.
    static void onCommandClicked(BattleScreen screen, ClickableView button) {
        // With auto on (canShowPanel), a manual command (ids 7-13 or a shortcut) turns auto off:
        // the player's action clears, autoCommand(0,0) goes out, shortcuts refresh and the
        // countdown moves to the manual budget. autoStopped then keeps the auto button from
        // turning auto straight back on in the same tap.
        Role noBattler = null;
        ClickableView[] choices = null;
        int id = button.zOrder;
        boolean autoStopped;
        if(screen.canShowPanel()) {
            boolean isCommand;
            if((id & 0x8000) == 0) {
                switch(id) {
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    isCommand = true;
                    break;
                default:
                    isCommand = false;
                    break;
                }
            } else {
                isCommand = true;
            }

            if(isCommand) {
                screen.autoToggleButton.setHidden(false);
                if(screen.canShowPanel()) {
                    GameState.setAutoBattle(false);
                    screen.player.clearAction();
                    Packet packet = Packet.autoCommand(0, (byte)0);
                    GameView.send(false, packet);
                    screen.refreshSlots();
                }

                screen.updateCountdown();
                autoStopped = true;
            } else {
                autoStopped = false;
            }
        } else {
            autoStopped = false;
        }

        // Pickers close for every plain button except attack (7) and hunt (11), which handle their
        // own picker.
        if(screen.activeSequence != null && (id & 0x8000) == 0 && id != 7 && id != 11) {
            screen.activeSequence.dispose();
            screen.activeSequence = null;
        }

        if((id & 0x8000) != 0) {
            // A second tap on the same shortcut confirms the picker; lastMessage is saved around
            // dispose and put back.
            if(screen.pendingAction != null && screen.pendingAction.zOrder == id) {
                screen.pendingAction = null;
                screen.selectionMarker.setVisible(false);
                if(screen.activeSequence != null) {
                    screen.activeSequence.applyItemEffect();
                    String message = screen.lastMessage;
                    screen.activeSequence.dispose();
                    screen.activeSequence = null;
                    screen.lastMessage = message;
                }
            } else if(screen.performAction(button.zOrder & ~0x8000)) {
                screen.setPendingAction(button);
            }
        } else {
            switch(id) {
            case 7: {
                // Attack: a second tap confirms like a shortcut; a first tap targets with the own
                // battler's primary skill.
                if(screen.pendingAction != null && screen.pendingAction.zOrder == id) {
                    screen.pendingAction = null;
                    screen.selectionMarker.setVisible(false);
                    screen.cancelSelection();
                    if(screen.activeSequence != null) {
                        screen.activeSequence.applyItemEffect();
                        String message = screen.lastMessage;
                        screen.activeSequence.dispose();
                        screen.activeSequence = null;
                        screen.lastMessage = message;
                    }
                    break;
                }

                Role[] battlers = screen.allBattlers;
                int index = screen.findOwnPetIndex();
                screen.startTargeting((battlers != null && index >= 0 && index < battlers.length ? battlers[index] : noBattler).getPrimarySkill());
                screen.setPendingAction(button);
                // In the guide tutorial a tip points at shortcut 0 and TutorialTargetListener
                // continues; if that slot is not visible, the tutorial ends here.
                if(screen.confirmed) {
                    if(screen.skillSlots[0] != null && screen.skillSlots[0].isVisibleNow()) {
                        GuideTipView tip = new GuideTipView(screen.skillSlots[0]);
                        MainActivity activity = MainActivity.instance;
                        tip.setText(activity.getString(R.string.tip_teach_select_target));
                        tip.setStateListener(new TutorialTargetListener(screen));
                        tip.show();
                        break;
                    }

                    GameState.tutorialActive = false;
                    PlayerCharacter.finishTutorialStep();
                }
                break;
            }
            case 8: {
                screen.setPendingAction(button);
                if(screen.activeSequence != null) {
                    screen.activeSequence.dispose();
                    screen.activeSequence = null;
                }

                screen.lastMessage = null;
                Role[] battlers = screen.allBattlers;
                int index = screen.findOwnPetIndex();
                Role actor;
                if(battlers != null && index >= 0 && index < battlers.length) {
                    actor = battlers[index];
                } else {
                    actor = null;
                }

                // A battler that cannot cast gets a tip and the selection is undone.
                if(!actor.canCastSkill()) {
                    screen.skillButton.setSelected(false);
                    MainActivity activity = MainActivity.instance;
                    GameView.instance.showTip(activity.getString(R.string.cannot_use_skill));
                    screen.pendingAction = null;
                    screen.selectionMarker.setVisible(false);
                    break;
                }

                Vector skills = actor.getUsableSkills();
                if(skills != null && skills.size() > 0) {
                    screen.skillButton.setSelected(true);
                    if(skills != null && skills.size() > 0) {
                        String[] names = new String[skills.size()];
                        for(int i = 0; i < names.length; ++i) {
                            names[i] = ((Skill2)skills.get(i)).name;
                        }

                        // Menu width is the widest skill name plus an icon and padding; item
                        // height is 2.5 lines.
                        choices = MenuList.createItems(skills,
                                Layout.maxTextWidth(names) + GameState.sizes[0] + Layout.padding,
                                Layout.lineHeight * 5 >> 1, false, null);
                    }

                    if(choices != null) {
                        CompareTooltip menu = new CompareTooltip(screen.skillButton, false);
                        menu.showButtons(choices, new SkillMenuListener(screen, menu, skills, actor));
                        menu.show();
                    }
                    break;
                }

                screen.skillButton.setSelected(false);
                MainActivity activity = MainActivity.instance;
                GameView.instance.showTip(activity.getString(R.string.tip_no_skill_to_use));
                screen.pendingAction = null;
                screen.selectionMarker.setVisible(false);
                break;
            }
            case 9: {
                screen.setPendingAction(button);
                if(screen.activeSequence != null) {
                    screen.activeSequence.dispose();
                    screen.activeSequence = null;
                }

                screen.lastMessage = null;
                Vector drugs = new Vector<>();
                // collectDrugs fills the list with usable items; an empty list gives a tip and
                // undoes the selection.
                screen.player.collectDrugs(drugs);
                if(drugs.size() <= 0) {
                    MainActivity activity = MainActivity.instance;
                    GameView.instance.showTip(activity.getString(R.string.tip_no_drug_to_use));
                    screen.defBarView.setSelected(false);
                    screen.pendingAction = null;
                    screen.selectionMarker.setVisible(false);
                    break;
                }

                ClickableView[] drugChoices = buildChoices(drugs, true);
                if(drugChoices != null) {
                    CompareTooltip menu = new CompareTooltip(screen.defBarView, false);
                    menu.showButtons(drugChoices, new DrugMenuListener(screen, menu, drugs));
                    menu.show();
                }
                break;
            }
            case 10:
                screen.setPendingAction(button);
                screen.showExchangeDialog();
                break;
            case 11:
                if(screen.pendingAction != null && screen.pendingAction.zOrder == id) {
                    screen.pendingAction = null;
                    screen.selectionMarker.setVisible(false);
                    if(screen.activeSequence != null) {
                        screen.activeSequence.applyItemEffect();
                        String message = screen.lastMessage;
                        screen.activeSequence.dispose();
                        screen.activeSequence = null;
                        screen.lastMessage = message;
                    }
                    break;
                }

                screen.setPendingAction(button);
                screen.startHunt();
                break;
            case 12: {
                screen.setPendingAction(button);
                // Escape is refused on battle maps with a tip.
                if(GameState.currentMap.isBattleMap()) {
                    MainActivity activity = MainActivity.instance;
                    GameView.instance.showTip(activity.getString(R.string.tip_cannot_escape_arena));
                    break;
                }

                Role actor = screen.currentSlotPet(screen.allBattlers);
                MainActivity activity = MainActivity.instance;
                screen.lastMessage = activity.getString(R.string.escape);
                screen.escapeButton.setSelected(true);
                // Escape needs no target: actionState 5 is recorded, the battler stands by and
                // battleVisible turns off; autoLocked battles also send packet 36.
                screen.actionState = 5;
                screen.cancelSelection();
                actor.clearAction();
                actor.setState(1, 0);
                screen.battleVisible = false;
                if(screen.autoLocked) {
                    GameState.send(new Packet((short)36));
                }
                break;
            }
            case 13:
                screen.pendingAction = null;
                screen.selectionMarker.setVisible(false);
                // Auto button: turns auto on unless this same tap just turned it off above;
                // autoLocked battles announce it with the active skill id, the toggle hides and
                // the countdown moves to the 3 s budget.
                if(!autoStopped) {
                    GameState.setAutoBattle(true);
                    Role hero = screen.player;
                    if(screen.autoLocked) {
                        Packet packet = Packet.autoCommand(hero.activeSkillId, (byte)1);
                        GameView.send(false, packet);
                    }

                    screen.autoToggleButton.setHidden(true);
                    screen.updateCountdown();
                }
                break;
            case 14: {
                screen.pendingAction = null;
                screen.selectionMarker.setVisible(false);
                // Quick chat: the player's stored phrases in a menu under the battle chat button.
                String[] phrases = GameState.instance.player.chatMessagesAlt;
                CompareTooltip menu = new CompareTooltip(screen.battleChatButton, false);
                menu.showStringChoices(phrases, new ChatPhraseListener(screen, menu));
                menu.show();
                break;
            }
            case 15: {
                screen.pendingAction = null;
                screen.selectionMarker.setVisible(false);
                // While the chat button shows its badge, the chat panel opens on tab 7 instead of
                // the first tab.
                if(screen.background.selected) {
                    new ChatPanel(7).show();
                } else {
                    new ChatPanel().show();
                }

                GameState.instance.player.markMenuOpened();
                break;
            }
            case 16:
                screen.pendingAction = null;
                screen.selectionMarker.setVisible(false);
                // Shows the chat info prompt.
                GameView.instance.showPrompt((byte)2, "", ChatInfo.getInfo(), null, null);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Static entry that opens item use for a bag slot.
     */
    static void onItemChosen(BattleScreen screen, short actorId) {
        screen.openItemUse(actorId);
    }

    /**
     * Stores a command with the turn it belongs to, narrowed to short; null commands are skipped.
     */
    private void queueCommand(byte[] packet, long heroId) {
        if(packet != null) {
            this.commandQueue.addElement(new Object[] {
                new Short((short)(int)heroId), packet
            });
        }
    }

    /**
     * True when both ids are below 10 or both above 10; 10 itself matches neither side, and a null
     * array gives false.
     */
    public static boolean isSameTeam(byte teamA, byte[] teamB) {
        return teamB == null?false:(teamA < 10 && teamB[0] < 10?true:teamA > 10 && teamB[0] > 10);
    }

    /**
     * Auto counts as available only in autoLocked battles with the auto flag on.
     */
    static boolean isAutoAvailable(BattleScreen screen) {
        return screen.autoLocked && GameState.isAutoBattle();
    }

    /**
     * Whether query's target slot is among the slots packet affects, as encodeReply lists them.
     */
    private static boolean hasActionCode(Packet packet, Packet query) {
        boolean found = false;
        byte[] codes = encodeReply(packet);
        if(codes != null) {
            for(int i = 0; i < codes.length; ++i) {
                if(codes[i] == query.targetId) {
                    return true;
                }
            }
        }

        return found;
    }

    // Command 114: pet slot, pet uid and target.
    private static byte[] encodeBattleAction(byte memSlot, int petUid, short targetUid) {
        // Big-endian layout, 8 bytes: 114, slot byte, int uid, short target. On an I/O error the
        // result stays null.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] result = null;

        try {
            dos.writeByte(114);
            dos.writeByte(memSlot);
            dos.writeInt(petUid);
            dos.writeShort(targetUid);
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Layout.closeQuietly(bos);
            Layout.closeQuietly(dos);
        }

        return result;
    }

    // Command 117: target only.
    private static byte[] encodeTargetCommand(short targetUid) {
        // Three bytes: 117 and the short pet tag.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] result = null;

        try {
            dos.writeByte(117);
            dos.writeShort(targetUid);
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Layout.closeQuietly(bos);
            Layout.closeQuietly(dos);
        }

        return result;
    }

    // Command 33: actor and item slot.
    private static byte[] encodeItemCommand(short actorId, byte itemSlot) {
        // Four bytes: 33, the short skill id (negative for a battler other than the player) and
        // the target slot.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] result = null;

        try {
            dos.writeByte(33);
            dos.writeShort(actorId);
            dos.writeByte(itemSlot);
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Layout.closeQuietly(bos);
            Layout.closeQuietly(dos);
        }

        return result;
    }

    /**
     * Maps slot ids to battlers; the result has one entry per id, null where the id is out of
     * range, the slot is empty, or the battler is dead and allowDefeated is false.
     */
    public static Role[] selectBattlers(Role[] candidates, byte[] targetIds, boolean allowDefeated) {
        if(targetIds != null && candidates != null) {
            Role[] selected = new Role[targetIds.length];
            for(int i = 0; i < selected.length; ++i) {
                byte id = targetIds[i];
                Role player = candidates != null && id >= 0 && id < candidates.length?candidates[id]:null;
                if(player != null && (!player.isDead() || allowDefeated)) {
                    selected[i] = player;
                }
            }

            return selected;
        } else {
            return null;
        }
    }

    /**
     * Same as the three-argument form with compact off.
     */
    private static ClickableView[] buildChoices(Vector items, boolean showCount) {
        return buildChoices(items, showCount, false);
    }

    /**
     * Every item is read as an Item3. A null or empty vector gives null rather than an empty
     * array. Width is the widest name plus one icon plus padding.
     */
    private static ClickableView[] buildChoices(Vector items, boolean showCount, boolean compact) {
        ClickableView[] choices = null;
        if(items != null && items.size() > 0) {
            String[] names = new String[items.size()];
            for(int i = 0; i < names.length; ++i) {
                names[i] = ((Item3)items.get(i)).name;
            }

            int width = Layout.maxTextWidth(names) + GameState.sizes[0];
            choices = MenuList.createItemsFull(items, Layout.padding + width, Layout.lineHeight * 5 >> 1, showCount, null, compact);
        }

        return choices;
    }

	/**
	 * Draws the slot gauge like drawSlotShadow but lower, its top at cellH/2 below the centre
	 * minus barHeight and cellW/4 further left, with the slanted face at the right end of the
	 * band. The net translation is zero.
	 */
	private void drawSlotGauge(Canvas canvas, int atkOrLifemp) {
		boolean left = activeSequence != null ? activeSequence.isEnemy : false;
		int idx = atkOrLifemp << 1;
		int atkOrLife = (cellW >> 2);
		int rowShift = slotPositions[idx] - (cellW * 3 >> 3) - atkOrLife;
		int rowTop = slotPositions[idx + 1] + (cellH >> 1) - barHeight;
		canvas.translate(rowShift, rowTop);
		if (left) {
			ScreenMetrics.paint.setShader(barGradient);
		} else {
			ScreenMetrics.paint.setShader(atkGradient);
		}
		Layout.fillRect(canvas, 0, cellW, barHeight);
		if (left) {
			ScreenMetrics.paint.setShader(selectedShadeBottom);
		} else {
			ScreenMetrics.paint.setShader(bleedGradient);
		}
		ScreenMetrics.paint.setAlpha(catchCount * 255 / cellH);
		canvas.translate(0, catchCount);
		Layout.fillRect(canvas, 0, cellW, barHeight >> 3);
		ScreenMetrics.paint.setAlpha(255);
		canvas.translate(cellW, -catchCount);
		if (left) {
			ScreenMetrics.paint.setShader(barGradientSide);
		} else {
			ScreenMetrics.paint.setShader(bodyGradient);
		}
		path.reset();
		path.moveTo(0, 0);
		path.lineTo(atkOrLife, -cellH);
		path.lineTo(atkOrLife, barHeight - cellH);
		path.lineTo(0, barHeight);
		canvas.drawPath(path, ScreenMetrics.paint);
		if (left) {
			ScreenMetrics.paint.setShader(lukGradient);
		} else {
			ScreenMetrics.paint.setShader(flashGradientSide);
		}
		ScreenMetrics.paint.setAlpha(catchCount * 255 / cellH);
		canvas.translate(0, catchCount);
		path.reset();
		path.moveTo(0, 0);
		path.lineTo(atkOrLife, -cellH);
		path.lineTo(atkOrLife, -cellH + (barHeight >> 3));
		path.lineTo(0, (barHeight >> 3));
		canvas.drawPath(path, ScreenMetrics.paint);
		ScreenMetrics.paint.setAlpha(255);
		ScreenMetrics.paint.setShader(null);
		canvas.translate(-rowShift - cellW, -rowTop - catchCount);
	}

	/**
	 * Draws buff icons in a row 8 px apart from the sprite's left edge at its top. The buff at
	 * highlightIndex, counted from 1, is held back and drawn after the rest. E.g. three buffs with
	 * highlightIndex 2: the first at +0, the third at +8, the second at +16.
	 */
	private void drawPetSkills(Canvas canvas, Role pet) {
		Buff hoverImage;
		int shx;
		int shy;
		int idx = 0;
		if (pet != null && !pet.isDead() && !pet.buffs.isEmpty()) {
			shx = pet.posX - (pet.width / 2);
			shy = pet.posY - pet.height;
			Enumeration status = pet.buffs.elements();
			hoverImage = null;
			boolean isHoverShown = false;
			while (status.hasMoreElements()) {
				idx++;
				Buff buff = (Buff) status.nextElement();
				// the highlighted buff is drawn last, after all the others
				if (idx == pet.highlightIndex && !isHoverShown) {
					isHoverShown = true;
					idx--;
					hoverImage = buff;
					continue;
				}
				drawStatusEffect(canvas, buff, shx, shy);
				shx += 8;
			}
			if (hoverImage != null) {
				drawStatusEffect(canvas, hoverImage,
						(pet.posX - (pet.width / 2)) + idx * 8, shy);
			}
		}
	}

	/**
	 * Confirms a pet exchange: the player's battler stands by; autoLocked battles send pickTarget,
	 * local ones record action 3 with the pet tag.
	 */
	void selectTarget(short targetId) {
		Role self = currentSlotPet(slots);
		self.clearAction();
		self.setState(1, 0);
		if (autoLocked) {
			GameState.send(Packet.pickTarget(targetId));
		} else {
			actionState = 3;
			pendingTargetId = targetId;
		}
	}

	/**
	 * Opens the picker for a bag item. Catch items (type 9, category 11) go to showBringPetPopup
	 * with the item id and slot; other non-usable items, or a missing stack, do nothing. Usable
	 * items open a single-target picker with the foe flag set, also passing whether the effect
	 * type is 64.
	 */
	private void openItemUse(short uid) {
		ItemStack is = GameState.instance.player.getSlot(uid);
		if (is == null || is.item.type != 2) {
			if (is == null) {
				return;
			}
			Item3 item = is.item;
			if (item.type == 9 && ((Item2) item).category == 11) {
				showBringPetPopup(is.item.id, uid);
			}
			return;
		}
		UsableItem itemDef = (UsableItem) is.item;
		boolean yunas = false;
		if (itemDef.effect != null && itemDef.effect.type == 64) {
			yunas = true;
		}
		activeSequence = new TargetSprite(this, true, (byte) 1, yunas);
		activeSequence.setArgs(new Object[] { new Byte((byte) 2), new Short(uid) });
		activeSequence.setMode(2);
		activeSequence.show();
	}

	/**
	 * True when none of the ten slots from groupIdx holds a living, active battler. A null array
	 * or a group past its end also counts as clear.
	 */
	private static boolean isGroupClear(Role[] roles, int groupIdx) {
		if (roles == null || groupIdx < 0 || groupIdx + 10 > roles.length) {
			return true;
		}
		for (int i = groupIdx; i < groupIdx + 10; i++) {
			if (roles[i] != null && !roles[i].isDead() && !roles[i].inactive) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lists the slots an event touches: a skill event (0x21) expands its range shape from
	 * payload[10] around arg2, 0x22 and 0x72 touch arg2, 0x24 its targetId. Other opcodes give
	 * null and never conflict.
	 */
	private static byte[] encodeReply(Packet req) {
		byte[] payload = null;
		switch (req.opcode) {
		case 0x21:
			payload = SkillEffects.buildSlotPattern(req.payload[10], (byte) req.arg2);
			break;
		case 0x22:
			payload = new byte[] { (byte) req.arg2 };
			break;
		case 0x24:
			payload = new byte[] { (byte) req.targetId };
			break;
		case 0x72:
			payload = new byte[] { (byte) req.arg2 };
			break;
		}
		return payload;
	}

	/**
	 * Four bytes: 34, the short item id (negative for a type-4 actor) and the target slot; null on
	 * an I/O error.
	 */
	private static byte[] buildSelectPacket(short uid, byte action) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(baos);
			dos.writeByte(34);
			dos.writeShort(uid);
			dos.writeByte(action);
			byte[] result = baos.toByteArray();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Layout.closeQuietly(baos);
			Layout.closeQuietly(dos);
		}
		return null;
	}

	/**
	 * Counts living, active battlers in the ten slots from groupIdx; callers pass 0 or 10.
	 */
	private static int countActivePets(Role[] roles, int groupIdx) {
		int count = 0;
		for (int i = groupIdx; i < groupIdx + 10; i++) {
			if (roles[i] != null && !roles[i].isDead() && !roles[i].inactive) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Restores the world NPC for the given slot after a local battle; missing and type-five NPCs
	 * are left alone.
	 */
	public static void resetPetState(byte petSlot) {
		Npc pet = GameState.findNpc(petSlot);
		if (pet == null || pet.isTypeFive()) {
			return;
		}
		pet.setFlagHidden(false);
		pet.setBlocked(false);
		pet.setHidden(true);
		pet.setDirection((byte) -1);
		pet.lastTime = System.currentTimeMillis();
	}

	/**
	 * Battler at the player's own index in the given array, or null.
	 */
	private Role currentSlotPet(Role[] roles) {
		Role pet = null;
		int idx = findOwnPetIndex();
		if (roles != null && idx >= 0 && idx < roles.length) {
			pet = roles[idx];
		}
		return pet;
	}

	/**
	 * Turns a newly defeated battler into its defeated form: buffs cleared, target dropped,
	 * default animation, state 0; friendly ones lose their turns. The animation check keeps it
	 * from running twice. For the player's battler, slot flags clear, buttons hide and every touch
	 * layer above this screen is removed, closing open menus.
	 */
	private void releasePet(Role pet) {
		if (pet != null && pet.isDead() && pet.getAnimationData() != defaultAnimation) {
			pet.buffs.clear();
			pet.setTargetSlot(-1);
			pet.setAnimationData(defaultAnimation);
			pet.setState(0, 0);
			if (pet.isFriendly()) {
				pet.turnsLeft = 0;
			}
			if (this.player != null && pet.tileId == this.player.tileId) {
				actionFlags = 0;
				hideButtons();
				// bottom is this screen's layer index; layers go from the top down to just above
				// it.
				int bottom = TouchDispatcher.indexOfLayer(TouchDispatcher.find(20001));
				for (int i = TouchDispatcher.layerCount() - 1; i >= bottom + 1; i--) {
					TouchDispatcher.removeAt(i);
				}
			}
		}
	}

	/**
	 * Applies the confirmed pick from activeSequence; args[0] holds the kind: 1 skill, 2 item, 3
	 * catch. autoLocked battles send the choice right away with activeSequence.targetIndex, while
	 * local ones record target and kind for the next round.
	 */
	void confirmTarget() {
		Role target = null;
		actionFlags = 0;
		lastMessage = null;
		player.pkTargetId = -1;
		Object[] args = activeSequence.getArgs();
		if (args != null) {
			Role self = currentSlotPet(allBattlers);
			switch ((Byte) args[0]) {
			case 1: {
				pendingAction = null;
				selectionMarker.setVisible(false);
				Skill2 skill = (Skill2) args[1];
				if (skill != null) {
					hideButtons();
					// Only category-1 skills remember their target in lastTargetSlot and raise
					// skillTargeted.
					if (skill.category == 1 && skill.category != 4 && skill.category != 5) {
						skillTargeted = true;
						self.lastTargetSlot = activeSequence.targetIndex;
					}
					self.clearAction();
					// A friendly or helper battler that is ready switches to its waiting state.
					if ((self.isFriendly() || self.isHelper()) && self.isReady()) {
						self.setState(1, 0);
					}
					battleVisible = false;
					if (autoLocked) {
						short skillId = skill.skillId;
						// Pet skills (type 4) are sent with the skill id negated.
						GameState.send(Packet.useSkill(self.type == 4 ? (short) -skill.skillId : skillId,
								activeSequence.targetIndex));
						break;
					}
					lastAction = activeSequence.targetIndex;
					actionState = 1;
					currentUnit = skill;
				}
				break;
			}
			case 2: {
				short itemId = (Short) args[1];
				// The item must still be in the bag.
				if (player.getSlot(itemId) != null) {
					hideButtons();
					self.clearAction();
					if ((self.isFriendly() || self.isHelper()) && self.isReady()) {
						self.setState(1, 0);
					}
					battleVisible = false;
					if (autoLocked) {
						GameState.send(Packet.useItem(self.type == 4 ? (short) -itemId : itemId,
								activeSequence.targetIndex));
						break;
					}
					lastAction = activeSequence.targetIndex;
					actionState = 2;
					pendingParam = itemId;
				}
				break;
			}
			case 3: {
				int catchItem = (Integer) args[1];
				short catchSlot = (Short) args[2];
				pendingAction = null;
				selectionMarker.setVisible(false);
				Role[] roles = allBattlers;
				byte targetIdx = activeSequence.targetIndex;
				if (roles != null && targetIdx >= 0 && targetIdx < roles.length) {
					target = roles[targetIdx];
				}
				// A catch needs a living, catchable target and a free pet slot; each failure shows
				// a tip and closes the picker.
				if (target != null && !target.isDead()) {
					if (!target.isCatchable()) {
						activeSequence.show();
						MainActivity activity = MainActivity.instance;
						UcInitState state = GameResources.toaster;
						GameView.instance.showTip(activity.getString(R.string.tip_cannot_hunt_pet));
						activeSequence.dispose();
						break;
					}
					if (GameState.instance.player.countPetSlots() >= GameState.petSlotCount) {
						activeSequence.show();
						MainActivity activity = MainActivity.instance;
						UcInitState state = GameResources.toaster;
						GameView.instance.showTip(activity.getString(R.string.tip_hunt_pet_2)
								+ (int) GameState.petSlotCount + "\uff01");
						activeSequence.dispose();
						break;
					}
					hideButtons();
					self.clearAction();
					if (self.isReady()) {
						self.setState(1, 0);
					}
					battleVisible = false;
					if (autoLocked) {
						GameState.send(Packet.catchPet(activeSequence.targetIndex, catchItem, catchSlot));
						break;
					}
					lastAction = activeSequence.targetIndex;
					actionState = 4;
					// pendingParam keeps the catch slot; performAction receives it as the item to
					// spend.
					pendingParam = catchSlot;
				}
				break;
			}
			default:
				break;
			}
		}
	}

	void resetActionFlags() {
		actionFlags = 0;
	}

	/**
	 * Sets the static flag and saves settings so the choice persists.
	 */
	static void doBattle(boolean value) {
		active = value;
		GameState.saveSettings();
	}

	/**
	 * Places the catch guide over the first visible battler in the first half, reaching from
	 * cellH/2 above the sprite's head to cellH/2 below its centre and 5/4 cellW wide. E.g. a slot
	 * at 320,167 with cellW 140, cellH 78 and a 100 px sprite gives x 233, y 28, 175 by 178. With
	 * no battler the tutorial ends.
	 */
	void showCatchGuide() {
		Role pet = null;
		int half = allBattlers.length >> 1;
		int i;
		for (i = 0; i < half; i++) {
			if ((hiddenMask & 1 << i) == 0 && allBattlers[i] != null) {
				pet = allBattlers[i];
				break;
			}
		}
		if (pet == null) {
			dirty = false;
		} else {
			int idx = i << 1;
			int spriteHeight = pet.height;
			int[][] rects = { { slotPositions[idx] - (cellW * 5 >> 3),
					slotPositions[idx + 1] - (cellH >> 1) - spriteHeight,
					cellW * 5 >> 2, spriteHeight + cellH } };
			confirmButton = new GuideTipView(rects);
			GuideTipView guide = confirmButton;
			MainActivity activity = MainActivity.instance;
			UcInitState state = GameResources.toaster;
			String text = activity.getString(R.string.newbie_catch_pet_learn_2);
			int lineHeight = Layout.lineHeight;
			guide.setText(text);
			confirmButton.updateClipRect();
			confirmButton.hideTip();
			confirmButton.setLongDuration();
			confirmButton.setStateListener(new CatchGuideListener(this));
			confirmButton.show();
		}
	}

	/**
	 * Counts ready battlers on the side of slot: 0-9 counts slots 0-9, anything from 10 counts
	 * 10-19.
	 */
	private int countOnSide(int slot) {
		int count = 0;
		int base = slot < 10 ? 0 : 10;
		if (slots == null) {
			// -3 marks a missing slots so callers can tell it apart from zero ready roles.
			count = -3;
		} else {
			for (byte i = 0; i < 10; i++) {
				Role role = slots[i + base];
				if (role != null && role.isReady()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Reports whether auto battle is running; false throughout the catch tutorial.
	 */
	protected boolean canShowPanel() {
		return dirty ? false : GameState.isAutoBattle();
	}

	/**
	 * Works out the outcome and adds its banner: 0 failed, 1 success, 2 draw; other values add
	 * nothing.
	 */
	public byte checkOutcome() {
		byte result = getNextAction();
		switch (result) {
		case 0:
			addEffect(EffectSprite.createTimed(failedImage, -16776961));
			break;
		case 1:
			addEffect(EffectSprite.createTimed(successImage, -38310));
			break;
		case 2:
			addEffect(EffectSprite.createTimed(drawImage, -256));
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Codes: 2 when both sides are clear, 1 when only the foes are, 0 when only the own side is or
	 * the battle player is inactive. While both stand, a local battle at turn 35 or later is a
	 * draw, otherwise defaultState comes back. E.g. selectedIndex 3 checks foes in 10-19 and
	 * friends in 0-9.
	 */
	public byte getNextAction() {
		int ownGroup = 10;
		byte result = 0;
		if (player == null || !player.inactive) {
			boolean otherClear = isGroupClear(allBattlers, selectedIndex < 10 ? 10 : 0);
			boolean ownClear = isGroupClear(allBattlers, selectedIndex < 10 ? 0 : ownGroup);
			if (otherClear && ownClear) {
				result = 2;
			} else if (otherClear) {
				result = 1;
			} else if (!ownClear) {
				result = !autoLocked && turnCount >= 35 ? (byte) 2 : defaultState;
			}
		}
		return result;
	}

	/**
	 * True once every effect sprite has finished.
	 */
	public final boolean isActorsEmpty() {
		return actors.isEmpty();
	}

	/**
	 * 关闭当前提示框，必要时重新打开目标选择。
	 */
	public final void resetScene() {
		// Closing also ends the catch tutorial: dirty is cleared below, after the final picker has
		// been reopened.
		if (tipDialog != null) {
			tipDialog.dispose();
			tipDialog = null;
		}
		if (catchDialog != null) {
			catchDialog.dispose();
			catchDialog = null;
		}
		if (confirmButton != null) {
			confirmButton.dispose();
			confirmButton = null;
		}
		if (dirty) {
			if (activeSequence != null) {
				activeSequence.dispose();
				activeSequence = null;
			}
			activeSequence = new TargetSprite(this, false, (byte) 1, false);
			// The tutorial picker uses item 20304 and the bag slot that holds it, the same
			// argument shape as showBringPetPopup.
			activeSequence.setArgs(new Object[] { new Byte((byte) 3), new Integer(20304),
					new Short(player.findItemSlot(20304)) });
			activeSequence.setMode(3);
			activeSequence.setDestroyListener(new RefreshCallback(this));
			activeSequence.show();
		}
		dirty = false;
		PlayerCharacter p = GameState.instance.player;
		PlayerCharacter.setDJFlag();
	}

	/**
	 * Local battles copy the position of the player's battle copy in slots back onto the world
	 * player.
	 */
	public final void syncPetPosition() {
		if (!autoLocked) {
			Role owner = null;
			Role[] pets = slots;
			int idx = GameState.instance.player.slotIndex;
			if (pets != null && idx >= 0 && idx < pets.length) {
				owner = pets[idx];
			}
			PlayerCharacter p = (PlayerCharacter) owner;
			if (p != null) {
				GameState.instance.player.posX = p.posX;
				GameState.instance.player.posY = p.posY;
			}
		}
	}

	/**
	 * Returns the live queue itself.
	 */
	public final Vector getPendingMessages() {
		return commandQueue;
	}

	public final Vector getEntities() {
		return actors;
	}

	/**
	 * Tears the screen down: disposes widgets, drops the archives, puts the world player back at
	 * the saved position and stage, reattaches its animation and resets battle state on its pets.
	 * Images are released last.
	 */
	public final void finish() {
		super.dispose();
		if (messageScroll != null) {
			messageScroll.dispose();
			messageScroll = null;
		}
		PlayerCharacter p = GameState.instance.player;
		PackedArchive.removeFromCache("/f_eff.pak");
		PackedArchive.removeFromCache("/s_mag.pak");
		p.pkTargetId = -1;
		p.updateFollowers(offsetX, offsetY, depth);
		p.posX = offsetX;
		p.posY = offsetY;
		p.stage = p.prevState;
		p.buffs.clear();
		p.setAnchor(depth);
		p.setFrame(p.stage);
		if (p.getAnimationData() == null) {
			p.loadAnimationData();
		} else {
			GameState.attach(p.getAnimationData(), p);
		}
		p.setTargetSlot(-1);
		p.locked = false;
		// pet slots start at 84
		for (short s = 84; s < GameState.petSlotCount + 84; s++) {
			EquipItem e = p.getPetTag(s);
			if (e != null) {
				if (e.turnsLeft > 0) {
					e.buffs.clear();
					e.turnsLeft = -1;
					e.lastTargetSlot = -1;
				}
				if (this.battleState == 3) {
					e.restoreDurability();
				}
			}
		}
		p.resetReady();
		p.inactive = false;
		p.refreshEquip();
		p.refreshAppearance();
		p.clearAction();
		if (!autoLocked) {
			resetPetState((byte) pendingPetType);
		}
		// banner is taken out of the list and released on its own below, so it is released once.
		loadedImages.remove(banner);
		for (int i = 0; i < loadedImages.size(); i++) {
			CachedImage img = (CachedImage) loadedImages.get(i);
			if (img != null) {
				img.release();
			}
		}
		loadedImages.clear();
		if (banner != null) {
			banner.release();
			banner = null;
		}
		// The world player's queued actions are dropped when it can follow and its battle battler
		// died.
		if (p.canFollow() && player.isDead()) {
			p.pendingActions.removeAllElements();
		}
	}

	/**
	 * 在指定单位位置播放攻击或命中特效。
	 */
	public final void playAttackEffect(byte moveScope, int effectArg2, int jFrameIdx, int effectType) {
		// Adds a floating number above a slot. effectType 1 builds a critical number: four frames
		// of number and mark, the last half-transparent, jittered by -20..-1 px each way, lifted
		// 3/4 of the rise height, held 22 frames and wobbling. Any other type floats one image
		// that drifts outward and falls back over 19 frames.
		short[] pos = getPosition(jFrameIdx);
		if (pos != null) {
			int mw = this.iconSpacing, mh = this.hitOffsetY;
			// On scaled screens the distances shrink by invScale because drawing goes into the
			// buffer.
			if (buffer != null) {
				mw = (int) (mw * ScreenMetrics.invScale);
				mh = (int) (mh * ScreenMetrics.invScale);
			}
			int stepX;
			// Left-side slots drift left, right-side ones right: with iconSpacing 128 the step is
			// 12 px, and the random factor puts the velocity between 12 and 15.
			if (jFrameIdx < 10) {
				stepX = -(mw * 3 >> 5);
			} else {
				stepX = mw * 3 >> 5;
			}
			int stepY;
			int velocityX;
			CachedImage[][] src = null;
			int frameCount;
			boolean skip;
			int accelY;
			if (effectType == 1) {
				src = new CachedImage[4][2];
				src[0][0] = bleedSmallImage;
				src[0][1] = critSmallImage;
				src[0][0] = bleedNumImage;
				src[0][1] = critImage;
				src[1][0] = bleedNumImage;
				src[1][1] = critImage;
				src[2][0] = bleedNumImage;
				src[2][1] = critImage;
				src[2][0] = bleedNumImage;
				src[2][1] = critImage;
				src[3][0] = bleedFadedImage;
				src[3][1] = critFadedImage;
				pos[0] += Layout.random.nextInt(20) - 20;
				pos[1] += Layout.random.nextInt(20) - 20;
				pos[1] -= mh * 3 >> 2;
				stepY = 0;
				velocityX = 0;
				frameCount = 22;
				skip = true;
				accelY = 0;
			} else {
				src = new CachedImage[1][1];
				// moveScope 2 shows mpNumImage, a positive effectArg2 shows hpNumImage, and
				// anything else shows bleedNumImage.
				src[0][0] = (moveScope == 2) ? mpNumImage : ((effectArg2 > 0) ? hpNumImage : bleedNumImage);
				// Upward speed starts near 5/16 of the rise height and gravity near 1/16, each
				// scaled by a random factor.
				velocityX = (int) (stepX * (Layout.random.nextFloat() / 4.0F + 1.0F));
				stepY = -(int) ((mh * 5 >> 4) * (Layout.random.nextFloat() / 4.0F + 1.0F));
				accelY = (int) ((mh >> 4) * (Layout.random.nextFloat() / 5.0F + 1.0F));
				frameCount = 19;
				skip = false;
			}
			// The sprite starts half the rise height above the slot point.
			EffectSprite spriteEffect = EffectSprite.createFrames(effectArg2, src,
					frameCount, pos[0], pos[1] - (mh >> 1));
			spriteEffect.alignFlags = 0x24;
			spriteEffect.velocityXAcc = velocityX;
			spriteEffect.velocityY = stepY;
			spriteEffect.accelY = accelY;
			spriteEffect.setWobbling(skip);
			addEffect(spriteEffect);
		}
	}

    /**
     * Converts tile coordinates to pixels for the saved world position (5 tiles of 32 px give 160)
     * and takes the anchor of the player's unit when it is found.
     */
    public final void setViewSize(int width, int height) {
        offsetX = width * WorldMap.tileWidth;
        offsetY = height * WorldMap.tileHeight;
        Unit bat = GameState.findUnit(GameState.instance.player.tileId);
        if (bat != null) {
            depth = bat.getAnchor();
        }
    }

    @Override
    public final void onEvent(int action, MotionEvent event, int pid) {
        if (activeSequence != null && activeSequence.isVisibleNow()) {
            int[] coords = TouchDispatcher.getCurrentPosition(pid);
            TargetSprite.onTouch(activeSequence, action, coords[0], coords[1]);
        }
    }

    /** Shows an image above the battler in the given slot. */
    public final void showEffectAt(int slot, CachedImage image) {
        // On scaled screens the lift is scaled too.
        if (image != null) {
            short[] pos = getPosition(slot);
            if (pos != null) {
                if (buffer != null) {
                    pos[1] -= Math.round(hitOffsetY * ScreenMetrics.scale);
                } else {
                    pos[1] -= hitOffsetY;
                }
                EffectSprite sprite = EffectSprite.createFalling(image, pos[0], pos[1]);
                sprite.alignFlags = 36;
                addEffect(sprite);
            }
        }
    }

    @Override
    public final void drawBackground(Canvas canvas) {
        if (banner != null) {
            banner.drawNinePatch(canvas, 0, 0, ScreenMetrics.usableWidth,
                    ScreenMetrics.usableHeight - bottomBar.height * 3 / 10, ScreenMetrics.paint);
        }
    }

    /**
     * E.g. with two kind-6 effects already on that spot, the new one waits 6.
     */
    public final void addEffect(EffectSprite sprite) {
        if (sprite != null) {
            if (sprite.type == 6) {
                // effects of kind 6 on the same anchor are stacked
                int stacked = 0;
                for (int i = 0; i < actors.size(); i++) {
                    EffectSprite other = (EffectSprite) actors.get(i);
                    stacked = other.type == 6 && other.posX == sprite.posX && other.posY == sprite.posY
                            ? stacked + 1 : stacked;
                }
                sprite.setDelay(stacked * 3);
            }
            actors.addElement(sprite);
        }
    }

    /**
     * Outside battle events join the same queue afterEvents runs.
     */
    public final void handlePacket(Packet battleEvent) {
        if (battleEvent != null) {
            actionLog.addElement(battleEvent);
        }
    }

    /**
     * Shows or hides the chat badge.
     */
    public final void setPaused(boolean visible) {
        if (background != null) {
            background.setVisible(visible);
        }
    }

    /**
     * Plays one copy of the animation over each sprite, a quarter of its height above its point,
     * once the animation is ready; whether the sprite's anchor is 1 is passed on to start.
     */
    public final void playAnimation(Sprite[] sprites, Animation animation) {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                Sprite sprite = sprites[i];
                if (sprite != null && animation != null && animation.isReady()) {
                    int x = sprite.posX;
                    int y = sprite.posY - sprite.height / 4;
                    AnimatedSprite anim = new AnimatedSprite(animation);
                    anim.posX = x;
                    anim.posY = y;
                    anim.start(0, 0, sprite.getAnchor() == 1, true);
                    addEffect(anim);
                }
            }
        }
    }

    /**
     * Defeated battlers go through releasePet, living ones update their status.
     */
    public final void updateUnits(Role[] battlers) {
        if (battlers != null) {
            for (int i = 0; i < battlers.length; i++) {
                Role b = battlers[i];
                if (b != null) {
                    if (b.isDead()) {
                        releasePet(b);
                    } else {
                        b.updateStatus();
                    }
                }
            }
        }
    }

    /**
     * Builds a six-packet sequence for a slot: state (4,0), a move sideways by
     * ScreenMetrics.offsetX (left side left, right side right), state (2,0), a move back, state
     * (0,-1), and a wait of delay.
     */
    public final Packet[] createCommands(byte enclosureIndex, long delay) {
        Vector cmds = new Vector();
        cmds.addElement(Packet.makeTripleByteCommand(enclosureIndex, (byte) 4, (byte) 0));
        short[] pos = getPosition(enclosureIndex);
        int startX = pos[0];
        int extendedStart = startX + (enclosureIndex < 10 ? -1 : 1) * ScreenMetrics.offsetX;
        cmds.addElement(Packet.createByteShorts(enclosureIndex, (short) extendedStart, pos[1]));
        cmds.addElement(Packet.makeTripleByteCommand(enclosureIndex, (byte) 2, (byte) 0));
        cmds.addElement(Packet.createByteShorts(enclosureIndex, (short) startX, pos[1]));
        cmds.addElement(Packet.makeTripleByteCommand(enclosureIndex, (byte) 0, (byte) -1));
        cmds.addElement(Packet.ofLongValue(enclosureIndex, delay));
        if (cmds.size() == 0) {
            return null;
        }
        Packet[] result = new Packet[cmds.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Packet) cmds.elementAt(i);
        }
        return result;
    }

    @Override
    public void afterEvents() {
        // Per-frame driver. Order: animation counters, countdown, chat queues, session pacing,
        // control handling, the event pass, then either the battle end or a local round, then
        // effects.
        super.afterEvents();
        // offsetX2 bounces 0,1,...,7,6,...; fadeLevel does the same up to 15.
        offsetX2 += pulseDir;
        if (offsetX2 <= 0) {
            pulseDir = 1;
        } else if (offsetX2 >= 7) {
            pulseDir = -1;
        }
        fadeLevel += glowDir;
        if (fadeLevel <= 0) {
            glowDir = 1;
        } else if (fadeLevel >= 15) {
            glowDir = -1;
        }
        // The stripe climbs barHeight/16 per frame and wraps to 7/8 of barHeight: with barHeight
        // 90 it steps by 5 and restarts at 79.
        catchCount -= (barHeight >> 4);
        if (catchCount < 0) {
            catchCount = barHeight - (barHeight >> 3);
        }
        // The countdown runs off the wall clock and is frozen during tutorials.
        if (!confirmed) {
            countdownSec = (countdownEndMs - System.currentTimeMillis()) / 1000;
            if (continues >= 2) {
                countdownSec = 0;
            }
            if (countdownSec <= 0) {
                countdownSec = 0;
                // Expiry acts once per turn, since battleVisible turns off here and advanceTurn
                // turns it back on; open tips close and, in local battles, the selection is
                // cleared.
                if (battleVisible) {
                    if (!isActorsEmpty()) {
                        if (autoLocked) {
                            continues++;
                        }
                    }
                    battleVisible = false;
                    resetScene();
                    if (!autoLocked && countdownSec >= 0) {
                        countdownSec = 0;
                        Role[] battlers = this.allBattlers;
                        int pidx = findOwnPetIndex();
                        Role pb = (battlers != null && pidx >= 0 && pidx < battlers.length) ? battlers[pidx] : null;
                        Skill2 su = pb.getChosenSkill();
                        startTargeting(su);
                        if (activeSequence != null) {
                            activeSequence.dispose();
                            activeSequence.dispose();
                            activeSequence = null;
                        }
                        pendingAction = null;
                        selectionMarker.setActive(false);
                    }
                }
            }
            updateLabels();
        }
        ChatInfo.update(GameState.getMessages());
        ChatInfo.update(GameState.getSystemQueue());
        // Session pacing: when the network is idle and the deadline has passed or messages wait,
        // the session refreshes and the next deadline is set from the mode.
        if (!GameState.net.isWaiting()) {
            if (System.currentTimeMillis() >= lastAutoTime || !GameState.isQueueEmpty()) {
                if (autoLocked) {
                    if (GameState.fastMode) {
                        lastAutoTime = System.currentTimeMillis() + GameView.connectedTimeout;
                    } else {
                        lastAutoTime = System.currentTimeMillis() + autoBattleDelayMs;
                    }
                } else {
                    if (!GameState.hasNoControlMessages()) {
                        lastAutoTime = System.currentTimeMillis() + GameView.defaultTimeout;
                    } else if (GameState.fastMode) {
                        lastAutoTime = System.currentTimeMillis() + GameView.connectedTimeout;
                    } else {
                        lastAutoTime = System.currentTimeMillis() + GameView.vipTimeout;
                    }
                }
                GameState.refreshSession();
            }
        }
        // A handled control marks state 4 and skips the event pass this frame.
        if (GameView.handleControl((int) GameState.nextState())) {
            defaultState = 4;
        } else if (!actionLog.isEmpty()) {
            // Each event is checked against every earlier one: targetIds must differ and neither
            // may be -1; two jump events must not touch each other's target and, on opposite
            // sides, their touched slots must not overlap. The first event that fails stops the
            // pass, so later ones wait. E.g. targets [3, 12, 3]: the first two run, the third
            // stops the pass.
            finishedCommands.removeAllElements();
            // a queued event runs only while it is independent of every event queued before it
            outerLoop:
            for (int i = 0; i < actionLog.size(); i++) {
                Packet cmd = (Packet) actionLog.elementAt(i);
                for (int j = 0; j < i; j++) {
                    Packet prev = (Packet) actionLog.elementAt(j);
                    if (prev.targetId == cmd.targetId || prev.targetId == -1 || cmd.targetId == -1) {
                        break outerLoop;
                    }
                    if (prev.isJump() && cmd.isJump()) {
                        boolean prevToCurr = hasActionCode(prev, cmd);
                        boolean currToPrev = hasActionCode(cmd, prev);
                        if (prevToCurr || currToPrev) {
                            break outerLoop;
                        }
                        byte prevTarget = (byte) prev.targetId;
                        byte currTarget = (byte) cmd.targetId;
                        if ((prevTarget / 10) != (currTarget / 10)) {
                            byte[] prevStatuses = encodeReply(prev);
                            byte[] currStatuses = encodeReply(cmd);
                            boolean overlap = false;
                            if (prevStatuses != null && currStatuses != null) {
                                for (int pi = 0; pi < prevStatuses.length && !overlap; pi++) {
                                    for (int ci = 0; ci < currStatuses.length; ci++) {
                                        if (prevStatuses[pi] == currStatuses[ci]) {
                                            overlap = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (overlap) {
                                break outerLoop;
                            }
                        }
                    }
                }
                // Events stay queued and are executed again on each pass until resolved, so an
                // unfinished event keeps blocking later ones on its target.
                cmd.execute();
                if (cmd.isResolved()) {
                    if (!autoLocked && defaultState == -1) {
                        // This runs at most once while defaultState stays -1. A resulting state
                        // queues a notice with target -1, which by the rule above runs only after
                        // every earlier event has finished; the outcome shows its banner (a contest its result).
                        defaultState = checkOutcome();
                        if (defaultState != -1) {
                            Packet e = Packet.buildDisconnectNotice();
                            e.targetId = -1;
                            if (e != null) {
                                actionLog.addElement(e);
                            }
                        }
                    }
                    finishedCommands.addElement(cmd);
                }
            }
            // Resolved events leave the queue only after the pass.
            for (int i = 0; i < finishedCommands.size(); i++) {
                actionLog.removeElement(finishedCommands.elementAt(i));
            }
            finishedCommands.removeAllElements();
        }
        // The end waits for effects, events and the overlay; a win sends 11, anything else 12, and
        // battleOver2 records it.
        if (battleOver && actors.isEmpty() && actionLog.isEmpty()
                && (battleOverlay == null || battleOverlay.isResolved())) {
            if (getNextAction() == 1) {
                GameView gc = GameView.instance;
                GameView.sendCommand((byte) 11);
            } else {
                GameView gc = GameView.instance;
                GameView.sendCommand((byte) 12);
            }
            battleOver2 = true;
        } else {
            // Local rounds start only while the outcome is open: once the player has chosen and
            // there is no pet, the pet has chosen or auto is on; or when nothing is chosen,
            // effects are done, the countdown is out and no round waits for advanceTurn.
            if (!autoLocked && defaultState == -1) {
                long turn = turnCount;
                boolean islift;
                if (!autoLocked) {
                    if (actionState > 0) {
                        if (target == null) {
                            islift = true;
                        } else {
                            islift = (actionType > 0) ? true : GameState.isAutoBattle();
                        }
                    } else if (isActorsEmpty()) {
                        islift = (countdownSec > 0 || needsRefresh) ? false : true;
                    } else {
                        islift = false;
                    }
                } else {
                    islift = false;
                }
                if (islift && !autoMode) {
                    // choose and queue an action for every battler that can act this round
                    Role[] bats = new Role[20];
                    int count = 0;
                    Role[] candidates = this.slots;
                    for (Role candidate : candidates) {
                        if (candidate != null && candidate.isAlive()) {
                            bats[count++] = candidate;
                        }
                    }
                    boolean stop = false;
                    // Before each actor the round stops once round passes 35, the foes are clear,
                    // or the player's battler is inactive or its side clear.
                    for (int bi = 0; bi < count; bi++) {
                        if (round > 35) {
                            stop = true;
                            break;
                        } else if (isGroupClear(this.slots, selectedIndex < 10 ? 10 : 0)) {
                            stop = true;
                            break;
                        } else if (this.slots[player.slotIndex].inactive
                                || isGroupClear(this.slots, selectedIndex < 10 ? 0 : 10)) {
                            stop = true;
                            break;
                        }
                        if (bats[bi] == null || !bats[bi].isAlive()) {
                            continue;
                        }
                        // Selection step: the best remaining battler by
                        // SkillEffects.isBetterTarget is swapped into position bi, so turn order
                        // is drawn one actor at a time with the battle random.
                        int last = count - 1;
                        Random rnd = this.battleRandom;
                        int pdx = bi;
                        for (int bi2 = bi + 1; bi2 <= last; bi2++) {
                            if (bats[bi2] != null) {
                                if (bats[pdx] == null) {
                                    pdx = bi2;
                                } else {
                                    Role current = bats[pdx];
                                    if (SkillEffects.isBetterTarget(bats[bi2], current, rnd)) {
                                        pdx = bi2;
                                    }
                                }
                            }
                        }
                        if (pdx != bi) {
                            Role temp = bats[pdx];
                            bats[pdx] = bats[bi];
                            bats[bi] = temp;
                        }
                        Role tgt = bats[bi];
                        // Dead actors and those with status -1 lose their turn.
                        if (!(tgt != null && tgt.isAlive() && !tgt.hasStatus((byte) -1))) {
                            continue;
                        }
                        if (tgt != null) {
                            // Battlers other than the player's act by AI: a forced action first,
                            // else the first of their mission rules that holds, else their primary
                            // skill.
                            if (!(tgt != null && tgt.tileId == activeUnitId)) {
                                Role[] battlers = this.slots;
                                int index = -1;
                                if (tgt != null && battlers != null) {
                                    for (int k = 0; k < battlers.length; k++) {
                                        if (tgt == battlers[k]) {
                                            index = k;
                                            break;
                                        }
                                    }
                                }
                                byte slot = (byte) index;
                                Role actor = (battlers != null && slot >= 0 && slot < battlers.length) ? battlers[slot] : null;
                                if (actor != null && !actor.isDead()) {
                                    SkillSlot skillResult = SkillEffects.getForcedAction(actor);
                                    if (skillResult == null) {
                                        if (actor.missionTarget != null && actor.missionTarget.types != null) {
                                            MissionTarget config = actor.missionTarget;
                                            byte[] types = actor.missionTarget.types;
                                            for (int k = 0; k < types.length; k++) {
                                                boolean bool;
                                                switch (config.types[k]) {
                                                    // Rule 1: the turn equals the value.
                                                    case 1:
                                                        bool = GameView.activeScene.turnCount == config.values[k] ? true : false;
                                                        break;

                                                    // Rule 2: hp percent at least the value; 300 of 1000
                                                    // hp is 30.
                                                    case 2:
                                                        bool = actor.hp * 100 / actor.maxHp >= config.values[k] ? true : false;
                                                        break;

                                                    // Rule 3: some battler on the own side is dead, then
                                                    // a roll below the value out of 100.
                                                    case 3: {
                                                        bool = false;
                                                        int base = (actor.slotIndex / 10) * 10;
                                                        for (int ei = base; ei < base + 10; ei++) {
                                                            Role e = GameView.activeScene.slots[ei];
                                                            if (e != null && e.isDead()) {
                                                                bool = true;
                                                                break;
                                                            }
                                                        }
                                                        if (bool) {
                                                            bool = Layout.randomInt(rnd, 100) < config.values[k] ? true : false;
                                                        }
                                                        break;
                                                    }

                                                    // Rule 4: the turn is at least the value.
                                                    case 4:
                                                        bool = turn >= config.values[k] ? true : false;
                                                        break;

                                                    // Rule 5: living active battlers on the other side
                                                    // number at least the value.
                                                    case 5: {
                                                        int base = (1 - actor.slotIndex / 10) * 10;
                                                        BattleScreen scene = GameView.activeScene;
                                                        bool = countActivePets(GameView.activeScene.slots, base) >= config.values[k] ? true : false;
                                                        break;
                                                    }

                                                    // Rule 6: the same count on the own side.
                                                    case 6: {
                                                        int base = (actor.slotIndex / 10) * 10;
                                                        BattleScreen scene = GameView.activeScene;
                                                        bool = countActivePets(GameView.activeScene.slots, base) >= config.values[k] ? true : false;
                                                        break;
                                                    }

                                                    // Rule 7 always holds; rule 8 is a plain roll below
                                                    // the value out of 100.
                                                    case 7:
                                                        bool = true;
                                                        break;

                                                    case 8:
                                                        bool = Layout.randomInt(rnd, 100) < config.values[k] ? true : false;
                                                        break;

                                                    // Rule 9: the slot named by the value (0-19) holds a
                                                    // living battler.
                                                    case 9: {
                                                        byte slotValue = (byte) config.values[k];
                                                        if (!(slotValue < 0 || slotValue > 19) && GameView.activeScene.slots != null) {
                                                            Role other = GameView.activeScene.slots[config.values[k]];
                                                            bool = other != null && other.isAlive() ? true : false;
                                                        } else {
                                                            bool = false;
                                                        }
                                                        break;
                                                    }

                                                    // Rule 10: ready battlers on the own side number at
                                                    // least the value.
                                                    case 10:
                                                        if (GameView.activeScene != null) {
                                                            bool = GameView.activeScene.countOnSide(actor.slotIndex) >= config.values[k] ? true : false;
                                                        } else {
                                                            bool = false;
                                                        }
                                                        break;

                                                    // Rule 11: ready battlers on the other side; 10 or 0
                                                    // is passed as a slot of that side.
                                                    case 11:
                                                        if (GameView.activeScene != null) {
                                                            bool = GameView.activeScene.countOnSide(actor.slotIndex < 10 ? 10 : 0) >= config.values[k] ? true : false;
                                                        } else {
                                                            bool = false;
                                                        }
                                                        break;

                                                    default:
                                                        bool = false;
                                                }
                                                // The first rule that holds picks the skill: one of
                                                // two at random when both are set, otherwise the one
                                                // set, with its level, target parameter and text. A
                                                // missing or unaffordable skill falls back to the
                                                // primary skill with the same text.
                                                if (bool) {
                                                    skillResult = new SkillSlot(null, (byte) 2);
                                                    skillResult.level = config.flags[k];
                                                    if (config.leftNodes[k] != null && config.rightNodes[k] != null) {
                                                        if ((rnd.nextInt() & 1) == 0) {
                                                            skillResult.skill = config.leftNodes[k];
                                                        } else {
                                                            skillResult.skill = config.rightNodes[k];
                                                        }
                                                    } else if (config.leftNodes[k] != null) {
                                                        skillResult.skill = config.leftNodes[k];
                                                    } else if (config.rightNodes[k] != null) {
                                                        skillResult.skill = config.rightNodes[k];
                                                    }
                                                    skillResult.slotIndex = config.params[k];
                                                    skillResult.label = config.texts[k];
                                                    if (skillResult.skill == null || skillResult.skill.mpCost > actor.mp) {
                                                        skillResult = new SkillSlot(actor.getPrimarySkill(), (byte) 2);
                                                    }
                                                    skillResult.label = config.texts[k];
                                                    break;
                                                }
                                            }
                                        }
                                        if (skillResult == null) {
                                            skillResult = new SkillSlot(actor.getPrimarySkill(), (byte) 2);
                                        }
                                    }
                                    if (skillResult != null) {
                                        // Non-blank rule text is queued as a named event before
                                        // the action.
                                        if (skillResult.label != null && skillResult.label.trim().length() > 0) {
                                            Packet battleEvent = Packet.makeNamedCommand((byte) actor.slotIndex, skillResult.label);
                                            if (battleEvent != null) {
                                                actionLog.addElement(battleEvent);
                                            }
                                        }
                                        Skill2 chosenSkill = skillResult.skill;
                                        if (chosenSkill != null) {
                                            byte skillTarget = SkillEffects.selectSkillTarget(actor, this, chosenSkill, skillResult.level, rnd, skillResult.slotIndex);
                                            Vector vector = new Vector();
                                            SkillEffects.checkAndUpdate(this, actor, true, this.turnCount, vector);
                                            // Buffs settle first; an actor they kill casts
                                            // nothing, but its buff events still go out as result
                                            // 0.
                                            if ((actor.isAlive()
                                                    ? SkillEffects.castSkill(chosenSkill, skillTarget, vector, actor, rnd, this, this.turnCount)
                                                    : 0) >= 0) {
                                                Packet[] children = new Packet[vector.size()];
                                                vector.copyInto(children);
                                                Packet battleEvent = Packet.ofUnitWithChildren(slot, skillTarget, this.turnCount, chosenSkill, children);
                                                if (battleEvent != null) {
                                                    actionLog.addElement(battleEvent);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The player's battler: a forced action wins; in auto mode the
                                // remembered skill is used when it belongs to this battler, is
                                // affordable and of category 1, 2, 3 or 6, else the chosen or
                                // primary skill, aimed by findBestSlot at the fullest spot on the
                                // other side; otherwise the confirmed choice runs.
                                SkillSlot ss = SkillEffects.getForcedAction(tgt);
                                if (ss != null) {
                                    performAction(tgt, (byte) 1, ss.skill,
                                            SkillEffects.selectSkillTarget(tgt, this, ss.skill, ss.level, rnd, ss.slotIndex),
                                            (short) 0, rnd);
                                } else if (hasPlannedAction(tgt)) {
                                    // Without an active skill, auto uses the plain attack (as the attack button does).
                                    Skill2 skill = tgt.getChosenSkill() != null ? tgt.getChosenSkill() : tgt.getPrimarySkill();
                                    if (lastSkill != null && battleRound == tgt.tileId && tgt.mp >= lastSkill.mpCost
                                            && (lastSkill.category == 1 || lastSkill.category == 2 || lastSkill.category == 3 || lastSkill.category == 6)
                                            && lastSkill != null) {
                                        skill = lastSkill;
                                    }
                                    byte skillTarget = SkillEffects.selectSkillTarget(tgt, this, skill, (byte) 16, new Random(), 0);
                                    if (skill != null) {
                                        skillTarget = findBestSlot(skill, (byte) tgt.slotIndex);
                                    }
                                    performAction(tgt, (byte) 1, skill, skillTarget, (short) 0, rnd);
                                } else if (tgt != null && target != null && tgt.tileId == target.tileId) {
                                    performAction(tgt, actionType, activeUnit, moveType, pendingItemId, rnd);
                                } else {
                                    byte lastState = this.actionState;
                                    Skill2 lastUnit = this.currentUnit;
                                    byte lastA = this.lastAction;
                                    short lastP = this.pendingParam;
                                    // The manual choice is remembered so auto mode can repeat it
                                    // later.
                                    if (tgt.tileId == activeUnitId) {
                                        battleRound = tgt.tileId;
                                        lastSkill = lastUnit;
                                    }
                                    performAction(tgt, lastState, lastUnit, lastA, lastP, rnd);
                                }
                            }
                        }
                        // Battlers killed in this step leave the list, so they never act later in
                        // the round.
                        for (int bi2 = 0; bi2 < count; bi2++) {
                            Role b = bats[bi2];
                            if (b != null && !b.isAlive()) {
                                bats[bi2] = null;
                            }
                        }
                    }

                    // Continuous buffs for the coming round are settled into actionLog.
                    SkillEffects.checkContinuousBuffs(this, round + 1, actionLog);
                    // A round that was not stopped queues its end marker (1, round) and the next
                    // start marker (0, round+1), then waits for advanceTurn through needsRefresh.
                    if (!stop) {
                        needsRefresh = true;
                        Packet battleEvent = Packet.makeByteShortCommand((byte) 1, round);
                        actionLog.addElement(battleEvent);
                        round = (short) (round + 1);
                        battleEvent = Packet.makeByteShortCommand((byte) 0, round);
                        actionLog.addElement(battleEvent);
                    }
                    // All choices reset for the next turn.
                    autoMode = stop;
                    actionState = 0;
                    lastAction = 0;
                    currentUnit = null;
                    pendingParam = (short) -1;
                    actionType = 0;
                    moveType = 0;
                    activeUnit = null;
                    pendingItemId = (short) -1;
                }
            }
            short currentTurn = this.turnCount;
            // Effects and the scroll advance only while the battle-end branch was not taken.
            updateEffects();
            if (messageScroll != null) {
                messageScroll.afterEvents();
            }
        }
    }

    /**
     * Sets or clears a slot's bit in hiddenMask.
     */
    public final void setFlag(int index, boolean flag)
    {
        if(flag)
        {
            hiddenMask |= 1 << index;
            return;
        } else
        {
            hiddenMask &= ~(1 << index);
            return;
        }
    }

    @Override
    public void drawContent(Canvas c)
    {
        // On scaled screens everything below is first drawn into the cleared buffer.
        Canvas page;
        if(buffer != null)
        {
            page = buffer.getCanvas();
            page.drawColor(0, PorterDuff.Mode.CLEAR);
        } else
        {
            page = c;
        }
        boolean flag;
        if(activeSequence != null)
            flag = activeSequence.isEnemy;
        else
            flag = false;
        // pos becomes the lowest slot with an actionFlags bit, or -1.
        int pos = -1;
        if(actionFlags != 0)
        {
            int bit = 0;
            do
            {
                if(bit >= 20)
                    break;
                if((actionFlags & 1 << bit) != 0)
                {
                    pos = bit;
                    break;
                }
                bit++;
            } while(true);
        }
        // Shade every slot on the side of the first flagged battler
        if(pos >= 0 && pos < 20)
        {
            // Every slot on that side gets a parallelogram: top edge from centre minus 3/8 cellW,
            // bottom edge shifted cellW/4 left. E.g. centre 320,167 with cellW 140 and cellH 78
            // gives a top from 268 to 408 at y 128 and a bottom from 233 to 373 at y 206. Faint
            // white when the picker targets foes, pink otherwise.
            ScreenMetrics.paint.setStyle(Paint.Style.FILL);
            int slot;
            int end;
            if(pos < 10 || pos >= 20)
            {
                slot = 0;
                end = 10;
            } else
            {
                slot = 10;
                end = 20;
            }
            ScreenMetrics.paint.setColor(flag ? 0x35ffffff : 0x35ff6060);
            for(; slot < end; slot++)
            {
                int index = slot << 1;
                int centerX = slotPositions[index];
                int centerY = slotPositions[index + 1];
                path.reset();
                int leftOffset = (3 * cellW) / 8;
                int topOffset = cellH / 2;
                int slant = cellW / 4;
                int height = cellH;
                int left = centerX - leftOffset;
                int top = centerY - topOffset;
                int bottomLeft = left - slant;
                int bottom = top + height;
                path.moveTo(left, top);
                path.lineTo(left + cellW, top);
                path.lineTo(bottomLeft + cellW, bottom);
                path.lineTo(bottomLeft, bottom);
                page.drawPath(path, ScreenMetrics.paint);
            }

            ScreenMetrics.paint.setAlpha(0xff);
        }
        if(allBattlers != null)
        {
            // Paint order: the first half in slot order, the second half in pairs with the odd
            // slot first; hidden slots come last, over everything.
            for(int i = 0; i < allBattlers.length / 2; i++)
            {
                if((hiddenMask & 1 << i) != 0)
                    continue;
                if((actionFlags & 1 << i) != 0)
                    drawSlotShadow(page, i);
                drawUnit(page, allBattlers[i], i);
            }

            for(int i = allBattlers.length / 2; i < allBattlers.length; i += 2)
            {
                int next = i + 1;
                if((hiddenMask & 1 << next) == 0)
                {
                    Role battler = allBattlers[next];
                    if((actionFlags & 1 << next) != 0)
                        drawSlotShadow(page, next);
                    drawUnit(page, battler, next);
                }
                if((hiddenMask & 1 << i) == 0)
                {
                    Role battler = allBattlers[i];
                    if((actionFlags & 1 << i) != 0)
                        drawSlotShadow(page, i);
                    drawUnit(page, battler, i);
                }
            }

            for(int i = 0; i < allBattlers.length; i++)
                if((hiddenMask & 1 << i) != 0)
                    drawUnit(page, allBattlers[i], i);

            // With hpmpShow 1 all bars follow all battlers, over every sprite; with 0 each battler
            // draws its own in drawUnit.
            if(GameState.hpmpShow == 1)
            {
                for(int i = 0; i < allBattlers.length; i++)
                    drawUnitStatus(page, allBattlers[i]);

            }
        }
        if(actors != null)
        {
            for(int i = 0; i < actors.size(); i++)
            {
                Sprite sprite = (Sprite)actors.elementAt(i);
                if(sprite != null)
                    sprite.draw(page, sprite.posX, sprite.posY);
            }

        }
        // The buffer is stretched over the same area as the frozen map.
        if(buffer != null)
            buffer.drawNinePatch(c, 0, 0, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight - (bottomBar.height * 3) / 10, ScreenMetrics.paint);
        if(lastMessage != null)
        {
            ScreenMetrics.paint.setColor(0x88000000);
            Layout.fillRect(c, backgroundPanel.height, ScreenMetrics.usableWidth, Layout.lineHeight);
            int y = backgroundPanel.height + (Layout.lineHeight >> 1);
            Layout.drawOutlinedText(c, 0xff000000, 0xffffffff, lastMessage, ScreenMetrics.offsetX, y, 36);
            ScreenMetrics.paint.setAlpha(0xff);
        }
        // Auto status and catching strips share the line above the bottom bar; catching is painted
        // over it.
        if(canShowPanel())
        {
            ScreenMetrics.paint.setColor(0x88000000);
            Layout.fillRect(c, (ScreenMetrics.usableHeight - bottomBar.height) - Layout.lineHeight, ScreenMetrics.usableWidth, Layout.lineHeight);
            int y = (ScreenMetrics.usableHeight - bottomBar.height) - (Layout.lineHeight >> 1);
            Layout.drawOutlinedText(c, 0xff000000, 0xffffffff, autoBattleStatusText, ScreenMetrics.offsetX, y, 36);
            ScreenMetrics.paint.setAlpha(0xff);
        }
        if(catchingCat)
        {
            ScreenMetrics.paint.setColor(0x88000000);
            Layout.fillRect(c, (ScreenMetrics.usableHeight - bottomBar.height) - Layout.lineHeight, ScreenMetrics.usableWidth, Layout.lineHeight);
            String message = MainActivity.instance.getString(R.string.catching_cat);
            int y = (ScreenMetrics.usableHeight - bottomBar.height) - (Layout.lineHeight >> 1);
            Layout.drawOutlinedText(c, 0xff000000, 0xffffffff, message, ScreenMetrics.offsetX, y, 36);
            ScreenMetrics.paint.setAlpha(0xff);
        }
        // The scroll is drawn here by hand, translated to its position and back.
        if(messageScroll != null && messageScroll.isVisibleNow())
        {
            c.translate(messageScroll.x, messageScroll.y);
            messageScroll.drawBackground(c);
            messageScroll.drawContent(c);
            c.translate(-messageScroll.x, -messageScroll.y);
        }
    }

    /**
     * The player's chat always shows locally as a named event; autoLocked battles also send it.
     */
    public final void sendChat(String message)
    {
        byte fromId = (byte) player.slotIndex;
        if(autoLocked)
            GameState.send(Packet.ofByteString(fromId, message));
        Packet command = Packet.makeNamedCommand(fromId, message);
        if(command != null)
            actionLog.addElement(command);
    }

    /**
     * Applies releasePet to each battler.
     */
    public final void processCats(Role[] units)
    {
        if(units != null)
        {
            for(int i = 0; i < units.length; i++)
                releasePet(units[i]);

        }
    }

    /**
     * Whether auto picks this battler's action: never while catch help applies, yes for the
     * player's battler in auto mode, and yes for a catchable battler sharing the pet's tileId when
     * the player is ready.
     */
    protected boolean hasPlannedAction(Role unit)
    {
        boolean allowed = false;
        if(!shouldAutoCast() && unit != null)
            if(unit.tileId == activeUnitId && canShowPanel())
                allowed = true;
            else
            if(target != null && unit.isCatchable() && unit.tileId == target.tileId && GameState.isSelfReady())
                allowed = true;
        return allowed;
    }

    /**
     * Marks the slot inactive and builds two packets: state (4,0) and a move sideways by
     * ScreenMetrics.offsetX, left side left, right side right. E.g. slot 2 at x 277 with offsetX
     * 40 moves to 237.
     */
    public final Packet[] buildEffects(byte index)
    {
        allBattlers[index].inactive = true;
        Packet packets[] = new Packet[2];
        packets[0] = Packet.makeTripleByteCommand(index, (byte)4, (byte)0);
        short position[] = getPosition(index);
        short offset[] = new short[2];
        if(index < 10)
            offset[0] = (short)(position[0] - ScreenMetrics.offsetX);
        else
            offset[0] = (short)(position[0] + ScreenMetrics.offsetX);
        offset[1] = position[1];
        packets[1] = Packet.createByteShorts(index, offset[0], offset[1]);
        return packets;
    }

    /**
     * Battler at selectedIndex cast to PlayerCharacter, or null.
     */
    protected PlayerCharacter getPlayer(Role team[])
    {
        if(team != null && selectedIndex >= 0 && selectedIndex < team.length)
            return (PlayerCharacter)team[selectedIndex];
        else
            return null;
    }

    public final ByteListener getResultListener()
    {
        return listener;
    }

    public final void setCloseCallback(ByteListener listener)
    {
        this.listener = listener;
    }

    /**
     * Removable battlers are released; others refresh.
     */
    public final void tryCatch(Role unit)
    {
        if(unit != null)
            if(unit.isRemovable())
                releasePet(unit);
            else
                unit.refresh();
    }

    /**
     * Builds every widget: the top player bar with portrait, HP and MP, the pet bar, round and
     * time labels, the bottom bar with chat buttons, the auto button, six action buttons, seven
     * shortcut slots, the finger hint, the skip button and the selection ring. Each button's id is
     * its zOrder as onCommandClicked reads it.
     */
    protected void buildLayout() {
        this.backgroundPanel = new ImageWidget(0, 0);
        final ImageWidget backgroundPanel = this.backgroundPanel;
        final UcBalanceState display1 = GameResources.display;
        backgroundPanel.setFrameResizing(R.drawable.battle_player_bar);
        if (this.isLeftSide) {
            this.backgroundPanel.resizeToFrame();
        }
        this.addChild(this.backgroundPanel);
        (this.playerPanel = new EffectView(null, this.isLeftSide)).highlighted = false;
        this.playerPanel.flipped = true;
        this.playerPanel.autoAdvance = false;
        // Portrait at 1/16 across and 7/16 down the bar; prepare later centres it on that point.
        this.playerPanel.x = this.backgroundPanel.width >> 4;
        this.playerPanel.y = this.backgroundPanel.height * 7 >> 4;
        this.backgroundPanel.addChild(this.playerPanel);
        final ImageWidget child = new ImageWidget(this.backgroundPanel.width * 9 >> 6, this.backgroundPanel.height / 5);
        final UcBalanceState display2 = GameResources.display;
        child.setFrameResizing(R.drawable.info_hp);
        if (this.isLeftSide) {
            child.resizeToFrame();
        }
        this.backgroundPanel.addChild(child);
        this.hpBar = new ImageWidget(this.backgroundPanel.width / 5, child.y);
        final ImageWidget hpBar = this.hpBar;
        final UcBalanceState display3 = GameResources.display;
        hpBar.setFrameResizing(R.drawable.info_bar_bg);
        final ImageWidget hpBar2 = this.hpBar;
        final UcBalanceState display4 = GameResources.display;
        hpBar2.setOverlayResizing(R.drawable.info_bar_hp);
        this.hpBar.enableOverlayStretch();
        if (this.isLeftSide) {
            this.hpBar.resizeToFrame();
        }
        // Centres the bar on its frame: y grows by half the height difference.
        this.hpBar.y += child.height - this.hpBar.height >> 1;
        this.backgroundPanel.addChild(this.hpBar);
        final ImageWidget child2 = new ImageWidget(child.x, this.backgroundPanel.height * 7 >> 4);
        final UcBalanceState display5 = GameResources.display;
        child2.setFrameResizing(R.drawable.info_mp);
        if (this.isLeftSide) {
            child2.resizeToFrame();
        }
        this.backgroundPanel.addChild(child2);
        this.mpBar = new ImageWidget(this.hpBar.x, child2.y);
        final ImageWidget mpBar = this.mpBar;
        final UcBalanceState display6 = GameResources.display;
        mpBar.setFrameResizing(R.drawable.info_bar_bg);
        final ImageWidget mpBar2 = this.mpBar;
        final UcBalanceState display7 = GameResources.display;
        mpBar2.setOverlayResizing(R.drawable.info_bar_mp);
        this.mpBar.enableOverlayStretch();
        if (this.isLeftSide) {
            this.mpBar.resizeToFrame();
        }
        final ImageWidget mpBar3 = this.mpBar;
        mpBar3.y += child2.height - this.mpBar.height >> 1;
        this.backgroundPanel.addChild(this.mpBar);
        // The pet bar is created at x equal to the player bar's width and moved left by its own
        // width.
        this.commandPanel = new ImageWidget(this.backgroundPanel.width, 0);
        final ImageWidget commandPanel = this.commandPanel;
        final UcBalanceState display8 = GameResources.display;
        commandPanel.setFrameResizing(R.drawable.battle_pet_bar);
        if (this.isLeftSide) {
            this.commandPanel.resizeToFrame();
        }
        final ImageWidget commandPanel2 = this.commandPanel;
        commandPanel2.x -= this.commandPanel.width;
        this.addChild(this.commandPanel);
        (this.activePet = new EffectView(null, this.isLeftSide)).highlighted = false;
        this.activePet.flipped = true;
        this.activePet.autoAdvance = false;
        this.activePet.x = this.commandPanel.width / 10;
        this.activePet.y = this.commandPanel.height * 15 >> 5;
        this.commandPanel.addChild(this.activePet);
        final ImageWidget child3 = new ImageWidget(this.commandPanel.width * 7 >> 5, this.commandPanel.height / 5);
        final UcBalanceState display9 = GameResources.display;
        child3.setFrameResizing(R.drawable.info_hp);
        if (this.isLeftSide) {
            child3.resizeToFrame();
        }
        this.commandPanel.addChild(child3);
        this.infoPanel = new ImageWidget(this.commandPanel.width * 5 >> 4, child3.y);
        final ImageWidget infoPanel = this.infoPanel;
        final UcBalanceState display10 = GameResources.display;
        infoPanel.setFrameResizing(R.drawable.info_bar_bg);
        if (this.isLeftSide) {
            this.infoPanel.resizeToFrame();
        }
        final ImageWidget infoPanel2 = this.infoPanel;
        final UcBalanceState display11 = GameResources.display;
        infoPanel2.setOverlayResizing(R.drawable.info_bar_hp);
        this.infoPanel.enableOverlayStretch();
        this.infoPanel.y += child3.height - this.infoPanel.height >> 1;
        this.commandPanel.addChild(this.infoPanel);
        final ImageWidget child4 = new ImageWidget(child3.x, this.commandPanel.height * 7 >> 4);
        final UcBalanceState display12 = GameResources.display;
        child4.setFrameResizing(R.drawable.info_mp);
        if (this.isLeftSide) {
            child4.resizeToFrame();
        }
        this.commandPanel.addChild(child4);
        this.costPanel = new ImageWidget(this.infoPanel.x, child4.y);
        final ImageWidget costPanel = this.costPanel;
        final UcBalanceState display13 = GameResources.display;
        costPanel.setFrameResizing(R.drawable.info_bar_bg);
        if (this.isLeftSide) {
            this.costPanel.resizeToFrame();
        }
        final ImageWidget costPanel2 = this.costPanel;
        final UcBalanceState display14 = GameResources.display;
        costPanel2.setOverlayResizing(R.drawable.info_bar_mp);
        this.costPanel.enableOverlayStretch();
        final ImageWidget costPanel3 = this.costPanel;
        costPanel3.y += child4.height - this.costPanel.height >> 1;
        this.commandPanel.addChild(this.costPanel);
        int n2 = Layout.fontSize;
        // Font size is scaled by density over scale only when frames are not native size and font
        // scaling is on.
        if (!this.isLeftSide && Layout.scaleFonts) {
            n2 = (int)(n2 * (ScreenMetrics.density * ScreenMetrics.invScale));
        }
        (this.cursor = new TextLabel(0, 0)).setAlignment(34);
        this.cursor.setLineHeight(n2);
        final TextLabel cursor = this.cursor;
        final StringBuilder sb = new StringBuilder();
        final MainActivity activity1 = MainActivity.instance;
        final UcInitState toaster1 = GameResources.toaster;
        final MainActivity activity2 = MainActivity.instance;
        final UcInitState toaster2 = GameResources.toaster;
        // The visible text is the round string, then empty_string, then "35/35" (the widest
        // turn count updateLabels writes). The shadow label below carries only the first part.
        cursor.setTextStyled(sb.append(activity1.getString(R.string.battle_round)).append(activity2.getString(R.string.empty_string)).append("35/35").toString(), -256, -13753339, Layout.shadowColor);
        // Shadow label carrying only the round title.
        final TextLabel shadowLabel = new TextLabel(0, 0);
        shadowLabel.setLineHeight(n2);
        final MainActivity activity3 = MainActivity.instance;
        final UcInitState toaster3 = GameResources.toaster;
        shadowLabel.setTextStyled(activity3.getString(R.string.battle_round), -256, -13753339, Layout.shadowColor);
        this.cursor.addChild(shadowLabel);
        this.addChild(this.cursor);
        (this.rightArrow = new TextLabel(0, 0, this.cursor.width, this.cursor.height)).setLineHeight(n2);
        this.rightArrow.setAlignment(34);
        this.rightArrow.setTextColor(-256);
        this.rightArrow.setShadowColor(-13753339);
        this.rightArrow.setShadowRadius(Layout.shadowColor);
        final TextLabel shadowLabel2 = new TextLabel(0, 0);
        shadowLabel2.setLineHeight(n2);
        final MainActivity activity4 = MainActivity.instance;
        final UcInitState toaster4 = GameResources.toaster;
        shadowLabel2.setTextStyled(activity4.getString(R.string.battle_round_left_time), -256, -13753339, Layout.shadowColor);
        this.rightArrow.addChild(shadowLabel2);
        this.addChild(this.rightArrow);
        // The bottom bar starts at the bottom edge and is raised by its own height.
        this.bottomBar = new ImageWidget(0, ScreenMetrics.usableHeight);
        final UcBalanceState display15 = GameResources.display;
        this.bottomBar.setFrameResizing(R.drawable.bottom_bg);
        if (this.isLeftSide) {
            this.bottomBar.resizeToFrameWithoutSize();
        }
        else {
            this.bottomBar.width = ScreenMetrics.usableWidth;
        }
        final ImageWidget bottomBar = this.bottomBar;
        bottomBar.y -= this.bottomBar.height;
        this.addChild(this.bottomBar);
        // Ids: 15 chat, 16 quick chat, 14 battle chat, 13 auto, 7 attack, 8 skill, 9 item, 10
        // change pet, 11 hunt, 12 escape, 0x8000|i shortcuts.
        this.chatButton = new LabelPanel(15, Layout.chatButtonWidth, ScreenMetrics.usableHeight);
        final UcBalanceState display16 = GameResources.display;
        this.chatButton.setIcon(R.drawable.gameicon_12, this.isLeftSide);
        final LabelPanel chatButton = this.chatButton;
        final MainActivity activity5 = MainActivity.instance;
        final UcInitState toaster5 = GameResources.toaster;
        chatButton.setText(activity5.getString(R.string.chat), this.isLeftSide);
        final LabelPanel chatButton2 = this.chatButton;
        chatButton2.y -= this.chatButton.height;
        // At the bar's left edge: its label's 24 px shadow widens it by 48, and the quick chat, a
        // sixth of the width after it, ran under the battle chat button at 3/10 of the width.
        this.chatButton.x = Layout.smallGap;
        this.chatButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.chatButton);
        // Badge on the chat button, hidden at first.
        this.background = new ImageWidget(0, 0);
        final ImageWidget background = this.background;
        final UcBalanceState display17 = GameResources.display;
        background.setFrameResizing(R.drawable.gameicon_32);
        if (this.isLeftSide) {
            this.background.resizeToFrame();
        }
        this.background.x = this.chatButton.width - this.background.width >> 1;
        if (this.isLeftSide) {
            this.background.y = Layout.margin;
        }
        else {
            this.background.y = 4;
        }
        this.chatButton.addChild(this.background);
        this.background.setActive(false);
        int n3 = Layout.quickChatSize;
        if (!this.isLeftSide && Layout.scaleFonts) {
            n3 = (int)(n3 * (ScreenMetrics.density * ScreenMetrics.invScale));
        }
        // Quick chat starts two button gaps right of the chat button and is a sixth of the width;
        // y = H - (3/5 bar + own height)/2 puts its centre 3/10 of the bar height above the
        // bottom.
        this.attackIcon = new ClickableView(16, this.chatButton.x + this.chatButton.width + (Layout.buttonSpacing << 1), ScreenMetrics.usableHeight - (this.bottomBar.height * 3 / 5 + n3 + Layout.margin >> 1), ScreenMetrics.usableWidth / 6, Layout.margin + n3);
        final UcBalanceState display18 = GameResources.display;
        this.attackIcon.setOverlayResizing(R.drawable.qchat_bg);
        this.attackIcon.setLineHeight(n3);
        final ClickableView attackIcon = this.attackIcon;
        final MainActivity activity6 = MainActivity.instance;
        final UcInitState toaster6 = GameResources.toaster;
        attackIcon.setText(activity6.getString(R.string.quick_chat), -1);
        this.attackIcon.setClickListener(this.buttonListener);
        this.addChild((Widget) this.attackIcon);
        int n4 = Layout.battleChatSize;
        if (!this.isLeftSide && Layout.scaleFonts) {
            n4 = (int)(n4 * (ScreenMetrics.density * ScreenMetrics.invScale));
        }
        this.battleChatButton = new ClickableView(14, ScreenMetrics.usableWidth * 3 / 10, ScreenMetrics.usableHeight);
        final UcBalanceState display19 = GameResources.display;
        this.battleChatButton.setOverlayResizing(R.drawable.battle_chat_bg);
        if (this.isLeftSide) {
            this.battleChatButton.resizeToFrame();
        }
        final ClickableView battleChatButton = this.battleChatButton;
        // Same centring rule, so the battle chat button also centres 3/10 of the bar height above
        // the bottom.
        battleChatButton.y -= this.bottomBar.height * 3 / 5 + this.battleChatButton.height >> 1;
        this.battleChatButton.setLineHeight(n4);
        final ClickableView battleChatButton2 = this.battleChatButton;
        final MainActivity activity7 = MainActivity.instance;
        final UcInitState toaster7 = GameResources.toaster;
        battleChatButton2.setTextStyled(activity7.getString(R.string.battle_chat), -205956, -13753339, Layout.shadowColor);
        this.battleChatButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.battleChatButton);
        this.autoButton = new ClickableView(13, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight);
        final UcBalanceState display20 = GameResources.display;
        this.autoButton.setOverlayResizing(R.drawable.battle_auto_bg);
        if (this.isLeftSide) {
            this.autoButton.resizeToFrame();
        }
        // Auto button in the bottom-right corner.
        this.autoButton.x -= this.autoButton.width;
        final ClickableView autoButton = this.autoButton;
        autoButton.y -= this.autoButton.height;
        this.autoButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.autoButton);
        (this.autoToggleButton = new ClickableView(13, this.autoButton.width * 3 / 5, this.autoButton.height >> 1)).setAccepting(true);
        final UcBalanceState display21 = GameResources.display;
        this.autoToggleButton.setOverlayResizing(R.drawable.gameicon_auto);
        if (this.isLeftSide) {
            this.autoToggleButton.resizeToFrame();
        }
        final UcBalanceState display22 = GameResources.display;
        this.autoToggleButton.setSecondaryResizing(R.drawable.gameicon_manual);
        final ClickableView autoToggleButton = this.autoToggleButton;
        // The toggle is centred on a point 3/5 across and halfway down the auto button.
        autoToggleButton.x -= this.autoToggleButton.width >> 1;
        final ClickableView autoToggleButton2 = this.autoToggleButton;
        autoToggleButton2.y -= this.autoToggleButton.height >> 1;
        this.autoToggleButton.setClickListener(this.buttonListener);
        this.autoButton.addChild(this.autoToggleButton);
        this.actionButton = new LabelPanel(7, 0, ScreenMetrics.usableHeight);
        final UcBalanceState display23 = GameResources.display;
        this.actionButton.setIcon(R.drawable.battle_attack, this.isLeftSide);
        final UcBalanceState display24 = GameResources.display;
        this.actionButton.setIconType(R.drawable.battle_attack_s);
        final LabelPanel actionButton = this.actionButton;
        final MainActivity activity8 = MainActivity.instance;
        final UcInitState toaster8 = GameResources.toaster;
        actionButton.setText(activity8.getString(R.string.attack), this.isLeftSide);
        this.actionButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.actionButton);
        // Six action buttons share the space between the battle chat and auto buttons evenly
        final int width = this.actionButton.width;
        final int n5 = this.battleChatButton.x + this.battleChatButton.width;
        // E.g. battle chat ending at 500, auto at 1100 and buttons 80 wide give (600-480)/7 = 17;
        // buttons start at 517, 614, 711, 808, 905 and 1002, leaving 18 before auto.
        final int n6 = (this.autoButton.x - n5 - width * 6) / 7;
        this.actionButton.x = n5 + n6;
        final LabelPanel actionButton2 = this.actionButton;
        actionButton2.y -= this.actionButton.height;
        this.skillButton = new LabelPanel(8, this.actionButton.x + (width + n6), ScreenMetrics.usableHeight);
        final UcBalanceState display25 = GameResources.display;
        this.skillButton.setIcon(R.drawable.battle_use_skill, this.isLeftSide);
        final UcBalanceState display26 = GameResources.display;
        this.skillButton.setIconType(R.drawable.battle_use_skill_s);
        final LabelPanel skillButton = this.skillButton;
        final MainActivity activity9 = MainActivity.instance;
        final UcInitState toaster9 = GameResources.toaster;
        skillButton.setText(activity9.getString(R.string.skill), this.isLeftSide);
        final LabelPanel skillButton2 = this.skillButton;
        skillButton2.y -= this.skillButton.height;
        this.skillButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.skillButton);
        this.defBarView = new LabelPanel(9, this.skillButton.x + (width + n6), ScreenMetrics.usableHeight);
        final UcBalanceState display27 = GameResources.display;
        this.defBarView.setIcon(R.drawable.battle_use_item, this.isLeftSide);
        final UcBalanceState display28 = GameResources.display;
        this.defBarView.setIconType(R.drawable.battle_use_item_s);
        final LabelPanel defBarView = this.defBarView;
        final MainActivity activity10 = MainActivity.instance;
        final UcInitState toaster10 = GameResources.toaster;
        defBarView.setText(activity10.getString(R.string.item), this.isLeftSide);
        final LabelPanel defBarView2 = this.defBarView;
        defBarView2.y -= this.defBarView.height;
        this.defBarView.setClickListener(this.buttonListener);
        this.addChild((Widget) this.defBarView);
        this.itemButton = new LabelPanel(10, this.defBarView.x + (width + n6), ScreenMetrics.usableHeight);
        final UcBalanceState display29 = GameResources.display;
        this.itemButton.setIcon(R.drawable.battle_change_pet, this.isLeftSide);
        final UcBalanceState display30 = GameResources.display;
        this.itemButton.setIconType(R.drawable.battle_change_pet_s);
        final LabelPanel itemButton = this.itemButton;
        final MainActivity activity11 = MainActivity.instance;
        final UcInitState toaster11 = GameResources.toaster;
        itemButton.setText(activity11.getString(R.string.change_pet), this.isLeftSide);
        final LabelPanel itemButton2 = this.itemButton;
        itemButton2.y -= this.itemButton.height;
        this.itemButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.itemButton);
        this.catchButton = new LabelPanel(11, this.itemButton.x + (width + n6), ScreenMetrics.usableHeight);
        final UcBalanceState display31 = GameResources.display;
        this.catchButton.setIcon(R.drawable.battle_hunt_pet, this.isLeftSide);
        final UcBalanceState display32 = GameResources.display;
        this.catchButton.setIconType(R.drawable.battle_hunt_pet_s);
        final LabelPanel catchButton = this.catchButton;
        final MainActivity activity12 = MainActivity.instance;
        final UcInitState toaster12 = GameResources.toaster;
        catchButton.setText(activity12.getString(R.string.hunt_pet), this.isLeftSide);
        final LabelPanel catchButton2 = this.catchButton;
        catchButton2.y -= this.catchButton.height;
        this.catchButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.catchButton);
        this.escapeButton = new LabelPanel(12, this.catchButton.x + (n6 + width), ScreenMetrics.usableHeight);
        final UcBalanceState display33 = GameResources.display;
        this.escapeButton.setIcon(R.drawable.battle_escape, this.isLeftSide);
        final UcBalanceState display34 = GameResources.display;
        this.escapeButton.setIconType(R.drawable.battle_escape_s);
        final LabelPanel escapeButton = this.escapeButton;
        final MainActivity activity13 = MainActivity.instance;
        final UcInitState toaster13 = GameResources.toaster;
        escapeButton.setText(activity13.getString(R.string.escape), this.isLeftSide);
        final LabelPanel escapeButton2 = this.escapeButton;
        escapeButton2.y -= this.escapeButton.height;
        this.escapeButton.setClickListener(this.buttonListener);
        final GameState gameState = GameState.instance;
        // Escape is disabled on no-fly or special-zone maps.
        if (GameState.currentMap.isNoFly() || WorldMap.isSpecialZone(GameState.currentMap.selectedId)) {
            this.escapeButton.setActive(false);
        }
        this.addChild((Widget) this.escapeButton);
        // Seven side slots stacked above the auto button leave eight vertical gaps, each step
        // taken as the slot's size (n9 below). For example, autoButton.y 640 and slots 80 give (640
        // - 560) / 8 = 10, so the slots sit at y 10, 100, 190 and so on.
        final int n8 = ScreenMetrics.usableWidth - width - Layout.iconGap;
        this.skillSlots = new ItemSlot[7];
        int n9 = GameState.sizes[0];
        if (!this.isLeftSide) {
            n9 = (int)(n9 * (ScreenMetrics.density * ScreenMetrics.invScale));
        }
        final int n7 = (this.autoButton.y - n9 * 7) / 8;
        this.menuButtons = new ClickableView[7];
        int n10 = n7;
        // Each shortcut has an invisible hit area with the same id, reaching iconGap beyond each
        // side and half a gap above and below, so taps between icons still land.
        for (int i = 0; i < this.skillSlots.length; ++i) {
            (this.menuButtons[i] = new ClickableView(0x8000 | i, n8 - Layout.iconGap, n10 - (n7 >> 1), (Layout.iconGap << 1) + n9, n9 + n7)).setClickListener(this.buttonListener);
            this.addChild((Widget) this.menuButtons[i]);
            this.skillSlots[i] = new ItemSlot(0x8000 | i, n8, n10, n9, n9);
            final UcBalanceState display35 = GameResources.display;
            this.skillSlots[i].setFrameResizing(R.drawable.icon12);
            this.skillSlots[i].setClickListener(this.buttonListener);
            this.addChild((Widget) this.skillSlots[i]);
            n10 += n9 + n7;
        }
        // Finger hint: six frames at 250 ms each, played once, right-aligned with shortcut 0.
        final CachedImage[] array = new CachedImage[6];
        final UcBalanceState display36 = GameResources.display;
        array[0] = CachedImage.fromResource(R.drawable.finger1);
        final UcBalanceState display37 = GameResources.display;
        array[1] = CachedImage.fromResource(R.drawable.finger2);
        final UcBalanceState display38 = GameResources.display;
        array[2] = CachedImage.fromResource(R.drawable.finger3);
        final UcBalanceState display39 = GameResources.display;
        array[3] = CachedImage.fromResource(R.drawable.finger4);
        final UcBalanceState display40 = GameResources.display;
        array[4] = CachedImage.fromResource(R.drawable.finger5);
        final UcBalanceState display41 = GameResources.display;
        array[5] = CachedImage.fromResource(R.drawable.finger6);
        (this.autoBar = new AnimatedView(this.skillSlots[0].x + this.skillSlots[0].width, this.skillSlots[0].y, array[0].getWidth(), array[0].getHeight())).setFrames(array);
        this.autoBar.frameDelay = 250;
        this.autoBar.setLooping(false);
        this.autoBar.x -= this.autoBar.width;
        this.addChild((Widget) this.autoBar);
        this.autoBar.setActive(false);
        // Skip-animation button at the top bar's lower edge, raised by its own height;
        // ProgressCallback handles it.
        final ClickableView clickableView = new ClickableView(n8, this.backgroundPanel.height);
        final UcBalanceState display42 = GameResources.display;
        clickableView.setFrameResizing(R.drawable.unselect3);
        final UcBalanceState display43 = GameResources.display;
        clickableView.setSecondaryResizing(R.drawable.select3);
        final UcInitState toaster14 = GameResources.toaster;
        clickableView.setText(MainActivity.instance.getString(R.string.skip_animate), -1);
        clickableView.remeasure();
        clickableView.setClickListener(new ProgressCallback(this, clickableView));
        clickableView.y -= clickableView.height;
        // Centred under the round and time labels: at the right, over the foes' side, a targeted
        // foe's name (drawn above its head) lay over it.
        clickableView.x = ScreenMetrics.usableWidth - clickableView.width >> 1;
        if (BattleScreen.active) {
            clickableView.setHidden(true);
        }
        this.addChild((Widget) clickableView);
        (this.selectionMarker = new AnimatedView(0, 0, (GameState.coronaOffset[0] << 1) + width, (GameState.coronaOffset[1] << 1) + width)).setFrames(GameState.coronaFrames);
        // The ring matches setPendingAction's offset: button width plus coronaOffset on each side.
        this.addChild((Widget) this.selectionMarker);
        this.selectionMarker.setActive(false);
        this.initMessageScroll();
        // Effects rise a fifth of the field height between the top and bottom bars.
        this.hitOffsetY = (ScreenMetrics.usableHeight - this.bottomBar.height - this.backgroundPanel.height) / 5;
    }

	/**
	 * Only turn code 0 is handled: a new turn starts, the turn count rises, input opens and, when
	 * the outcome is still open after the first turn, the countdown restarts; prepare sets the
	 * first turn's time.
	 */
	public final void advanceTurn(final byte nextTurnIndex) {
		switch(nextTurnIndex) {
			case 0:
			{
				this.turnCount++;
				this.battleVisible = true;
				this.lastMessage = null;
				if (!this.autoLocked) {
					// Clearing needsRefresh lets the idle path in afterEvents start the next local
					// round.
					this.needsRefresh = false;
				}
				if(this.player != null && this.player.canAct()) {
					this.showButtons();
					// In manual mode the last used shortcut is clicked again so its picker
					// reopens.
					if(!this.canShowPanel()) {
						this.buttonListener.onClick(this.skillSlots[lastSelectIndex]);
					}
				} else {
					this.hideButtons();
				}

				// The budget is 3 s in auto and 30 s otherwise; a player who cannot act defers to
				// the pet, judged by the global auto flag.
				if(this.turnCount > 1 && this.getNextAction() == -1) {
					if(this.player != null && this.player.canAct()) {
						if(this.canShowPanel()) {
							this.countdownEndMs = System.currentTimeMillis() + 3000;
							this.countdownSec = 3;
							this.autoToggleButton.setHidden(true);
						} else {
							this.countdownEndMs = System.currentTimeMillis() + 30000;
							this.countdownSec = 30;
							this.autoToggleButton.setHidden(false);
						}
					} else if(this.target != null && this.target.canAct()) {
						if(GameState.isAutoBattle()) {
							this.countdownEndMs = System.currentTimeMillis() + 3000;
							this.countdownSec = 3;
							this.autoToggleButton.setHidden(true);
						} else {
							this.countdownEndMs = System.currentTimeMillis() + 30000;
							this.countdownSec = 30;
							this.autoToggleButton.setHidden(false);
						}
					}
				}

				this.updateLabels();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Runs shortcut menuIndex from teamTable; skills and items remember the index. Returns true
	 * when a picker opened, which lets onCommandClicked mark the button.
	 */
	protected boolean performAction(int menuIndex) {
		if(this.activeSequence != null) {
			this.activeSequence.dispose();
			this.activeSequence = null;
			this.lastMessage = null;
		}

		int actionType = this.player.teamTable[0][menuIndex];
		int actionId = this.player.teamTable[1][menuIndex];
		if(actionType == 1 || actionType == 2) {
			this.player.lastShortcutIndex = menuIndex;
			lastSelectIndex = menuIndex;
		}

		boolean opened;

		switch(actionType) {
			case 1: {
					Role activeBattler = this.getBattler(this.findOwnPetIndex());
					// The skill must exist on the own battler, be affordable and usable; each
					// failure undoes the selection, and the last two show a tip.
					Skill2 skill = activeBattler.findSkill((short) actionId);
					if(skill == null) {
						this.cancelSelection();
						opened = false;
						break;
					} else if(skill.mpCost > activeBattler.mp) {
						this.cancelSelection();
						GameView.instance.showTip(MainActivity.instance.getString(R.string.not_enough_mp));
						opened = false;
						break;
					} else if(!activeBattler.canUseSkill(skill)) {
						this.cancelSelection();
						GameView.instance.showTip(MainActivity.instance.getString(R.string.skill) + skill.name + MainActivity.instance.getString(R.string.cannot_use));
						opened = false;
						break;
					}

					this.startTargeting(skill);
					opened = true;
					break;
				}
			case 2: {
					// Items open by the bag slot of the first stack found in range.
					ItemStack itemStack = GameState.instance.player.findInRange(actionId);

					if(itemStack != null && itemStack.item != null && itemStack.count > 0) {
						this.openItemUse(GameState.instance.player.findSlotOf(itemStack.item));
						opened = true;
					}
					else {
						this.cancelSelection();
						opened = false;
					}
					break;
				}
			default: {
					this.cancelSelection();
					opened = false;
				}
		}
		return opened;
	}

	public final Role getBattler(int slotIndex) {
		Role[] units = this.allBattlers;
		if(units != null && slotIndex >= 0 && slotIndex < units.length) {
			return units[slotIndex];
		} else {
			return null;
		}
	}

	/**
	 * Floats a plain number (moveScope 1, type 0) at slot firstArg with actionIndex as value; a
	 * positive value shows HP digits, others the bleed digits.
	 */
	public final void chooseAction(int actionIndex, int firstArg) {
		this.playAttackEffect((byte)1, actionIndex, firstArg, 0);
	}

	/**
	 * true searches the player's own half, false the other.
	 */
	public final byte findTarget(boolean isDead) {
		return this.pickTargetIndex(isDead, this.allBattlers);
	}

	/**
	 * Returns a fresh pair, so callers may shift it; indices outside 0-19 fall back to slot 0.
	 */
	public final short[] getPosition(int slotIndex) {
		int positionOffset = slotIndex * 2;
		return slotIndex >= 0 && slotIndex < 20 ? new short[]{this.slotPositions[positionOffset], this.slotPositions[positionOffset + 1]} : new short[]{this.slotPositions[0], this.slotPositions[1]};
	}

	/**
	 * The overlay is clipped from the right by the missing share: a 200 px bar at 75% hp hides 50
	 * px.
	 */
	protected final void updateHpBars() {
		PlayerCharacter player = this.player;
		this.hpBar.setOverlayClipRight(this.hpBar.width * (100 - player.getHpPercent()) / 100);
		this.mpBar.setOverlayClipRight(this.mpBar.width * (100 - player.getMpPercent()) / 100);
	}

	@Override
	public final void show() {
		// After showing, at most one tutorial starts, in order: the shortcut guide, the skill
		// guide when shortcut 2 holds a skill, the catch guide (which sets dirty), or, in manual
		// mode, a click on the last used shortcut. Contest scenes skip all of them.
		super.show();
		if (!(this instanceof ContestScene)) {
			// The guide's fight step (after its skill step): the shortcut lesson on slot 0.
			if (GameState.shortcutTutorialPending) {
				this.confirmed = true;
				if(this.skillSlots[0] != null && this.skillSlots[0].isVisibleNow()) {
					GuideTipView uiguide = new GuideTipView(this.skillSlots[0]);
					uiguide.setText(MainActivity.instance.getString(R.string.tip_teach_shortcut));
					uiguide.setStateListener(new ActionTask(this));
					uiguide.show();
				} else {
					GameState.shortcutTutorialPending = false;
					PlayerCharacter.setDlFlag();
				}
			} else if(GameState.instance.player.skillTutorialPending && GameState.instance.player.teamTable[0][2] == 1) {
				this.confirmed = true;
				if(this.skillSlots[2] != null && this.skillSlots[2].isVisibleNow()) {
					GuideTipView uiguide1 = new GuideTipView(this.skillSlots[2]);
					uiguide1.setText(MainActivity.instance.getString(R.string.newbie_skill_learn_6));
					uiguide1.updateClipRect();
					uiguide1.hideTip();
					uiguide1.setStateListener(new TeachSelectTask(this));
					uiguide1.show();
				} else {
					GameState.instance.player.skillTutorialPending = false;
					PlayerCharacter.setDlFlag();
				}
			} else if(this.shouldAutoCast()) {
				this.dirty = true;
				this.tipDialog = new GuideTipView(this.catchButton);
				this.tipDialog.setText(MainActivity.instance.getString(R.string.newbie_catch_pet_learn_0));
				this.tipDialog.updateClipRect();
				this.tipDialog.hideTip();
				this.tipDialog.setLongDuration();
				this.tipDialog.setStateListener(new ConditionalTask(this));
				this.tipDialog.show();
			} else if(!this.canShowPanel() && this.skillSlots[0] != null && this.skillSlots[0].isVisibleNow()) {
				this.buttonListener.onClick(this.skillSlots[lastSelectIndex]);
			}
		}
	}

	/**
	 * Without a pet the round and time labels sit inside the player bar at 7/16 and 11/16 of its
	 * width; with a pet they stack on the pet bar at 21/32 of its width, and the pet portrait and
	 * bars are filled.
	 */
	protected final void layoutBars() {
		EquipItem target = this.target;
		if (target == null) {
			this.commandPanel.setVisible(false);
			this.cursor.x = this.backgroundPanel.width * 7 >> 4;
			this.cursor.y = (this.backgroundPanel.height * 5 >> 4) - (this.cursor.height >> 1);
			this.rightArrow.x = this.backgroundPanel.width * 11 >> 4;
			this.rightArrow.y = (this.backgroundPanel.height * 5 >> 4) - (this.rightArrow.height >> 1);
		} else {
			this.commandPanel.setVisible(true);
			this.rightArrow.x = this.cursor.x = this.commandPanel.x + (this.commandPanel.width * 21 >> 5);
			this.cursor.y = this.commandPanel.y + (this.commandPanel.height * 3 >> 5);
			this.rightArrow.y = this.commandPanel.y + this.commandPanel.height * 3 / 10;
			this.activePet.setEffectFlipped(GameState.instance.player.partner.animation, this.isLeftSide);
			this.activePet.x = this.commandPanel.width / 5 - this.activePet.width >> 1;
			this.activePet.y = (this.commandPanel.height * 15 >> 4) - this.activePet.height >> 1;
			this.infoPanel.setOverlayClipRight(this.infoPanel.width * (100 - target.getHpPercent()) / 100);
			this.costPanel.setOverlayClipRight(this.costPanel.width * (100 - target.getMpPercent()) / 100);
		}
	}

	/**
	 * Time shows the seconds left; the round label shows turnCount, a slash and 35.
	 */
	protected void updateLabels() {
		this.rightArrow.setPlainText(MainActivity.instance.getString(R.string.empty_string) + this.countdownSec);
		this.cursor.setPlainText(this.turnCount + MainActivity.instance.getString(R.string.slash) + "35");
	}

	/**
	 * Shows the first system message, placed one scroll width right so it enters from the edge;
	 * the queue is only read. An empty queue hides the scroll.
	 */
	public final void showNextMessage() {
		if(this.messageScroll == null) {
			this.initMessageScroll();
		}

		Vector messages = GameState.getSystemQueue();
		if(messages.isEmpty()) {
			this.messageScroll.setVisible(false);
		}
		else {
			RichText richText = (RichText)messages.get(0);
			if(richText != null) {
				richText.setColor(0xFFFCDB7C);
				richText.setFontSize((float) Layout.generalSize);
				this.messageScroll.setRichText(richText);
				this.messageScroll.setOffset(this.messageScroll.width);
				this.messageScroll.setVisible(true);
			}
		}
	}

	/**
	 * Order matters: layout first (slot layout needs the top bar), then player and pet, random and
	 * images, timers, slot layout, gradients from cellW and barHeight, then battlers, panels and
	 * the first events. The drawing Path comes last, so nothing may draw before prepare ends.
	 */
	public final void prepare() {
		this.buildLayout();
		if(GameState.currentMap != null) {
			// high-resolution screens render the map into a scaled buffer
			if(ScreenMetrics.flagOne) {
				this.banner = CachedImage.create(Math.round(ScreenMetrics.usableWidth * ScreenMetrics.invScale), Math.round((ScreenMetrics.usableHeight - this.bottomBar.height * 3 / 10) * ScreenMetrics.invScale));
				this.buffer = CachedImage.create(this.banner.getWidth(), this.banner.getHeight());
				this.loadedImages.add(this.buffer);
			} else {
				this.banner = CachedImage.create(ScreenMetrics.usableWidth, ScreenMetrics.usableHeight - this.bottomBar.height * 3 / 10);
			}
			this.loadedImages.add(this.banner);
			if (WorldMap.isSpecialZone(GameState.currentMap.selectedId)) {
				GameState.currentMap.drawBackground(this.banner.getCanvas());
			} else {
				GameState.currentMap.drawFrozenFrame(this.banner.getCanvas());
			}
		}

		// selectedIndex is the own character's index, and player is that battler.
		this.selectedIndex = (byte) this.findOwnPetIndex();
		this.activeUnitId = GameState.instance.player.tileId;
		this.player = this.getPlayer(this.allBattlers);
		this.player.refreshed = false;

		// find the player's own pet among the battlers
		Role[] units = this.allBattlers;
		EquipItem mainPet = null;
		if(units != null) {
			EquipItem ownPet = GameState.instance.player.partner;
			if(ownPet != null) {
				for(int i = 0; i < units.length; i++) {
					Role unit = units[i];
					if(unit != null && unit.isTypeFour() && unit.tileId == ownPet.tileId) {
						mainPet = (EquipItem) unit;
						break;
					}
				}
			}
		}
		this.target = mainPet;
		if(this.target != null) {
			this.target.inactive = false;
		}

		// The seed masks the millisecond clock to a non-negative int.
		this.seed = (int) System.currentTimeMillis() & 0x7FFFFFFF;
		this.battleRandom = new Random(this.seed);

		this.savedHp = GameState.instance.player.hp;
		this.actionCount = GameState.instance.player.mp;
		if(this.battleState == 3) {
			for(short i = 84; i < GameState.petSlotCount + 84; i++) {
				EquipItem pet = GameState.instance.player.getPetTag(i);
				if(pet != null) {
					pet.resetReady();
				}
			}
		}

		this.loadSprites();
		// Both modes start at turn 1 with 3 s in auto or 60 s manual; local battles also save the
		// world position.
		if(!this.autoLocked) {
			this.offsetX = GameState.instance.player.posX;
			this.offsetY = GameState.instance.player.posY;
			this.depth = GameState.instance.player.getAnchor();
			this.turnCount = 1;
			this.lastSwitchTime = System.currentTimeMillis();
			if(this.canShowPanel()) {
				this.countdownEndMs = System.currentTimeMillis() + 3000;
				this.countdownSec = 3;
				this.autoToggleButton.setHidden(true);
			}
			else {
				this.countdownEndMs = System.currentTimeMillis() + 60000;
				this.countdownSec = 60;
				this.autoToggleButton.setHidden(false);
			}
		}
		else {
			this.turnCount = 1;
			this.lastSwitchTime = System.currentTimeMillis();
			if(this.canShowPanel()) {
				this.countdownEndMs = System.currentTimeMillis() + 3000;
				this.countdownSec = 3;
				this.autoToggleButton.setHidden(true);
			}
			else {
				this.countdownEndMs = System.currentTimeMillis() + 60000;
				this.countdownSec = 60;
				this.autoToggleButton.setHidden(false);
			}
		}

		this.layoutSlots();
		// barHeight is in buffer pixels when the buffer is used.
		if(this.buffer != null){
			barHeight = Math.round(ScreenMetrics.usableHeight * ScreenMetrics.invScale) >> 3;
		}else{
			barHeight = ScreenMetrics.usableHeight >> 3;
		}
		// The fades run from clear to opaque in four steps, vertically over barHeight or along the
		// slanted face; the stripe shaders repeat a light pattern over a thin band.
		barGradient=new LinearGradient(0, 0, 0, barHeight,
				new int[] { 0x00FFFFFF, 0x35FFFFFF, 0xAAFFFFFF, 0xFFFFFFFF }, null, Shader.TileMode.CLAMP);
		barGradientSide = new LinearGradient(0, 0, cellW/4, barHeight-cellH,
				new int[] { 0x00FFFFFF, 0x35FFFFFF, 0xAAFFFFFF, 0xFFFFFFFF }, null, Shader.TileMode.CLAMP);
		atkGradient=new LinearGradient(0, 0, 0, barHeight, new int[] { 0x00FF6060, 0x35FF6060, 0xAAFF6060, 0xFFFF6060 }, null, Shader.TileMode.CLAMP);

		bodyGradient=new LinearGradient(0, 0, cellW/4, barHeight-cellH, new int[] { 0x00FF6060, 0x35FF6060, 0xAAFF6060, 0xFFFF6060 }, null, Shader.TileMode.CLAMP);

		selectedShadeBottom =new LinearGradient(0,0,0,barHeight/8,new int[]{0xFFFFFFFF,0xFFFFFFD8,0xFFFFFFA8,0xFFFFFF80,0xFFFFFFA8,0xFFFFFFD8,0xFFFFFFFF,
				0xFFFFFFD8,0xFFFFFFA8,0xFFFFFF80,0xFFFFFFA8,0xFFFFFFD8,0xFFFFFFFF,0xFFFFFFD8,0xFFFFFFA8,0xFFFFFF80,0xFFFFFFA8,0xFFFFFFD8,0xFFFFFFFF,},null, Shader.TileMode.CLAMP);
		lukGradient=new LinearGradient(0,-barHeight >> 5,barHeight*25/256,0,new int[]{0xFFFFFFFF,0xFFFFFFD8,0xFFFFFFA8,0xFFFFFF80,0xFFFFFFA8,0xFFFFFFD8,0xFFFFFFFF,
				0xFFFFFFD8,0xFFFFFFA8,0xFFFFFF80,0xFFFFFFA8,0xFFFFFFD8,0xFFFFFFFF,0xFFFFFFD8,0xFFFFFFA8,0xFFFFFF80,0xFFFFFFA8,0xFFFFFFD8,0xFFFFFFFF,},null, Shader.TileMode.CLAMP);
		bleedGradient =new LinearGradient(0,0,0,barHeight/8,new int[]{0xFFFF6060,0xFFFF8085,0xFFFFA0AA,0xFFFFD0E0,0xFFFFA0AA,0xFFFF8085,0xFFFF6060,0xFFFF8085,0xFFFFA0AA,0xFFFFD0E0,0xFFFFA0AA,0xFFFF8085,0xFFFF6060,0xFFFF8085,0xFFFFA0AA,0xFFFFD0E0,0xFFFFA0AA,
				0xFFFF8085,0xFFFF6060,},null, Shader.TileMode.CLAMP);
		flashGradientSide=new LinearGradient(0,-barHeight >> 5,barHeight*25/256,0,new int[]{0xFFFF6060,0xFFFF8085,0xFFFFA0AA,0xFFFFD0E0,0xFFFFA0AA,0xFFFF8085,0xFFFF6060,0xFFFF8085,0xFFFFA0AA,0xFFFFD0E0,0xFFFFA0AA,0xFFFF8085,0xFFFF6060,0xFFFF8085,0xFFFFA0AA,0xFFFFD0E0,
				0xFFFFA0AA,0xFFFF8085,0xFFFF6060,},null, Shader.TileMode.CLAMP);
		// Needs slotPositions from layoutSlots.
		this.setupPartyUnits();
		PlayerCharacter _player = GameState.instance.player;
		this.playerPanel.setEffectFlipped(_player.animation, this.isLeftSide);

		this.playerPanel.x = (this.backgroundPanel.width >> 4) - (this.playerPanel.width >> 1);
		this.playerPanel.y = (this.backgroundPanel.height * 7 >> 4) - (this.playerPanel.height >> 1);
		this.updateHpBars();
		this.layoutBars();
		this.updateLabels();

		// Local battles queue the opening events from SkillEffects.runTurn.
		if(!this.autoLocked) {
			Vector ordered = SkillEffects.runTurn(this, this.battleRandom, this.turnCount);
			int i = 0;
			while (i < ordered.size()) {
				this.actionLog.addElement(ordered.elementAt(i));
				i++;
			}
		}

		this.refreshSlots();

		this.path = new Path();

		this.showButtons();
	}

	/**
	 * Drops the pending button and hides the ring.
	 */
	final void cancelSelection() {
		this.pendingAction = null;
		this.selectionMarker.setVisible(false);
	}

	/**
	 * Disables every command, shortcut and auto button, and hides the finger hint, clearing
	 * autoActive.
	 */
	protected void hideButtons() {
		this.actionButton.setActive(false);
		this.skillButton.setActive(false);
		this.defBarView.setActive(false);
		this.itemButton.setActive(false);
		this.catchButton.setActive(false);
		this.escapeButton.setActive(false);
		this.autoButton.setActive(false);
		this.autoToggleButton.setActive(false);
		if(this.skillSlots != null) {
			for(int i = 0; i < skillSlots.length; i++) {
				this.menuButtons[i].setActive(false);
				this.skillSlots[i].setActive(false);
			}
		}

		if(this.autoActive) {
			this.autoBar.setVisible(false);
			this.autoActive = false;
		}
	}

	/**
	 * Enables everything, then disables what cannot be used now: escape on no-fly or special maps,
	 * skills without active skills or casting, items when the player cannot act or has none,
	 * hunting when it cannot act or no catch applies. The finger returns if it was active.
	 */
	final void showButtons() {
		this.actionButton.setActive(true);
		this.skillButton.setActive(true);
		this.defBarView.setActive(true);
		this.itemButton.setActive(true);
		this.catchButton.setActive(true);
		if(GameState.currentMap != null && (GameState.currentMap.isNoFly() || WorldMap.isSpecialZone(
				GameState.currentMap.selectedId))) {
			this.escapeButton.setActive(false);
		} else {
			this.escapeButton.setActive(true);
		}

		this.autoButton.setActive(true);
		this.autoToggleButton.setActive(true);
		if(this.skillSlots != null) {
			for(int i = 0; i < skillSlots.length; i++) {
				this.menuButtons[i].setActive(true);
				this.skillSlots[i].setActive(true);
			}
		}

		if(this.autoActive) {
			this.autoBar.setVisible(true);
		}

		if(!this.player.hasActiveSkills() || !this.player.canCastSkill()) {
			this.skillButton.setActive(false);
		}

		if(!this.player.canAct()) {
			this.defBarView.setActive(false);
		}

		Vector usableItems = new Vector();
		this.player.collectDrugs(usableItems);
		if(usableItems.isEmpty()) {
			this.defBarView.setActive(false);
		}

		if(!this.player.canAct() || !this.shouldAutoCast()) {
			this.catchButton.setActive(false);
		}
	}

	/**
	 * Refreshes only item shortcuts with their current total counts; skill shortcuts are left as
	 * they are, and all slots clear when there is no player.
	 */
	protected final void updateSlotLabels() {
		PlayerCharacter player;
		int[][] slotMatrix;
		if(this.player != null) {
			player = this.player;
			slotMatrix = this.player.teamTable;
		} else {
			slotMatrix = null;
			player = null;
		}

		for(int slotArrayPos = 0; slotArrayPos < 7; slotArrayPos++) {
			if(slotMatrix != null && player != null) {
				short targetSlotId = (short) slotMatrix[1][slotArrayPos];
				if(slotMatrix[0][slotArrayPos] == 2) {
					ItemStack selectedItem = GameState.instance.player.findInRange(targetSlotId);
					Item3 item;
					int itemCount;
					if(selectedItem != null && selectedItem.item != null && selectedItem.count > 0) {
						item = selectedItem.item;
						itemCount = GameState.instance.player.sumCount(targetSlotId);
					} else {
						itemCount = 0;
						item = null;
					}
					this.skillSlots[slotArrayPos].setTile(item);
					this.skillSlots[slotArrayPos].setLabel(itemCount);
				}
			} else {
				this.skillSlots[slotArrayPos].setSkill((Skill2) null);
			}
		}
	}
}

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

public class BattleScreen extends ContainerWidget {
	private static Skill2 lastSkill;
	private static int battleRound;
	public static boolean active = false;
	/**
	 * This is read when the class is first loaded, so MainActivity.instance must already be set by
	 * then.
	 */
	private static final String autoBattleStatusText = MainActivity.instance
			.getString(R.string.tip_auto_battle_status);
	public static boolean inBattle = false;
	public static final int maxSkillBarWidth = ScreenMetrics.usableWidth * 4 / 5;
	public static boolean skipAnimation = false;
	public static long lastAutoTime = 0L;
	public static int autoBattleDelayMs = 4000;
	private static int minDistance = Integer.MAX_VALUE;
	private static int lastSelectIndex = 0;
	public ImageWidget background;
	public BattleEvent battleOverlay;
	private BattleLogic battleLogic;
	private int frameCounter;
	AnimatedView battleManager;
	private GuideTipView tipDialog;
	private GuideTipView catchDialog;
	GuideTipView guideDialog;
	public boolean battleOver2 = false;
	protected ImageWidget backgroundPanel = null;
	protected EffectView playerPanel = null;
	protected ImageWidget hpBar = null;
	protected ImageWidget mpBar = null;
	protected ImageWidget commandPanel = null;
	protected EffectView activePet = null;
	protected ImageWidget infoPanel = null;
	protected ImageWidget costPanel = null;
	protected TextLabel chatLabel = null;
	protected TextLabel statusLabel = null;
	protected ImageWidget timerPanel = null;
	protected LabelPanel attackButton = null;
	protected ClickableView attackIcon = null;
	protected ClickableView battleChatButton = null;
	protected LabelPanel defendButton = null;
	protected LabelPanel skillButton = null;
	protected LabelPanel protectButton = null;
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
	public byte battleState = 0;
	public BattleEvent rewardLayer = null;
	public int hiddenMask = 0;
	public byte defaultState = -1;
	public boolean battleEnded = false;
	public boolean waitingServer = false;
	private Random battleRandom = null;
	/**
	 * Seconds since the epoch, cut to an int.
	 */
	public int seed = (int) (System.currentTimeMillis() / 1000L);
	public int savedHp = 0;
	public int actionCount = 0;
	public boolean autoLocked = false;
	public PlayerCharacter player = null;
	public EquipItem target = null;
	public byte selectedIndex = -1;
	public int activeUnitId = -1;
	public Role[] allBattlers = null;
	public Role[] enemyBattlers = null;
	public short[] slotPositions = new short[40];
	int slotCursor = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	public int depth = 0;
	protected Vector actors = new Vector<>();
	public Vector deadActors = new Vector<>();
	public int iconSpacing = ScreenMetrics.usableWidth / 10;
	private int popupOffsetY = ScreenMetrics.usableHeight / 5;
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
	public ImageLoader[] animations = null;
	public long lastSwitchTime = 0L;
	public long lastRefreshTime = 0L;
	public short round = 1;
	public short turnCount = 1;
	public long countdownSec = 60L;
	public long countdownEndMs = 0L;
	private Vector commandQueue = new Vector<>();
	public int actionMode = 0;
	private int pendingPetType = 0;
	public byte actionState = 0;
	public byte actionType = 0;
	public Skill2 selectedSkill = null;
	public short selectedItemId = -1;
	public short selectedTargetId = -1;
	public byte petActionState = 0;
	public byte petActionType = 0;
	public Skill2 petSkill = null;
	public short petTargetId = -1;
	CachedImage[] iconImages = new CachedImage[3];
	private CachedImage extraIconImage = null;
	protected boolean actionConfirmed = false;
	public boolean playerAutoBattling = false;
	public boolean refreshPending = false;
	private Path path = null;
	protected int pulseLevel = 0;
	protected int pulseDir = 1;
	protected int glowLevel = 0;
	protected int glowDir = 1;
	private ClickListener scrollListener = new MessageClickListener(this);
	CachedImage bannerImage = null;
	private CachedImage frameImage = null;
	/**
	 * 7/64 of the usable width. layoutSlots recomputes this and the next three values.
	 */
	int cellW = ScreenMetrics.usableWidth * 7 >> 6;
	private int cellGapX = ScreenMetrics.usableWidth * 3 >> 6;
	int cellH = ScreenMetrics.usableHeight * 7 >> 6;
	private int cellGapY = ScreenMetrics.usableHeight >> 6;
	ClickableView selectedButton = null;
	Popup activePopup = null;
	LoopListener loopListener = new SlotLoopListener(this);
	protected int barOffset = 0;
	protected int barHeight = ScreenMetrics.usableHeight >> 3;
	private LinearGradient barGradient = null;
	private LinearGradient barGradientSide = null;
	private LinearGradient atkGradient = null;
	private LinearGradient bodyGradient = null;
	private LinearGradient selectedShadeBottom = null;
	private LinearGradient lukGradient = null;
	private LinearGradient bleedGradient = null;
	private LinearGradient flashGradientSide = null;
	protected Vector actionLog = new Vector<>();
	protected Vector finishedCommands = new Vector<>();
	public boolean resultShown = false;
	public boolean resultClosed = false;
	public String lastMessage = null;
	int catchIndex = -1;
	public boolean inputEnabled = true;
	public boolean paused = false;
	private final int resultDelayMs;
	public StringBuffer logBuffer;
	private boolean isLeftSide;

	/**
	 * units must not be null. enemyBattlers gets the same length so every index lines up with
	 * allBattlers.
	 */
	public BattleScreen(int mode, Role[] units) {
		super(20001);
		resultDelayMs = 9000;
		logBuffer = null;
		actionMode = mode;
		allBattlers = units;
		enemyBattlers = new Role[allBattlers.length];
		isLeftSide = ScreenMetrics.largeScreen;
	}

	public BattleScreen(int mode, Role[] units, int petType) {
		this(mode, units);
		pendingPetType = petType;
		isLeftSide = ScreenMetrics.largeScreen;
	}

	/**
	 * Builds the message bar once; later calls keep the existing one. Example at width 800: x 150
	 * and width 500.
	 */
	private void initMessageScroll() {
		if (messageScroll == null) {
			messageScroll = new MarqueeView(width * 3 >> 4, height * 3 >> 4,
					width * 5 >> 3, GameState.lineMetrics[1]);
			messageScroll.setBackground(R.drawable.mui_scroll_message_bg);
			messageScroll.freeze();
			messageScroll.setGap(messageScroll.width);
			messageScroll.setSpeed(Layout.fontHeight >> 2);
			messageScroll.setTextSize(33);
			messageScroll.setPadding(GameState.lineMetrics[0] >> 1,
					GameState.lineMetrics[0] >> 1);
			messageScroll.setClickListener(scrollListener);
			messageScroll.start();
			messageScroll.setActive(false);
			messageScroll.width = width * 5 >> 3;
		}
	}

	/**
	 * Returns the first index whose unitId matches the session player's, or -1 when there are no
	 * battlers or no match.
	 */
	final int findOwnPetIndex() {
		if (allBattlers != null) {
			for (int i = 0; i < allBattlers.length; i++) {
				if (allBattlers[i] != null
						&& allBattlers[i].unitId == GameState.session.player.unitId) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Prepares each non-null unit at its own index. Slots 0-9 go to the front row 0 and the rest
	 * to row 1. Existing counter and effect arrays are zeroed in place rather than replaced.
	 * defaultAnimation is null until loadSprites runs, so static units depend on that call.
	 */
	private void setupPartyUnits() {
		for (int i = 0; i < allBattlers.length; i++) {
			Role unit = allBattlers[i];
			if (unit != null) {
				unit.slotIndex = (byte) i;
				if (unit.counters == null) {
					unit.counters = new int[10];
				} else {
					for (int c = 0; c < unit.counters.length; c++) {
						unit.counters[c] = 0;
					}
				}
				if (unit.effectValues == null) {
					unit.effectValues = new short[8];
				} else {
					for (int c = 0; c < unit.effectValues.length; c++) {
						unit.effectValues[c] = 0;
					}
				}
				unit.setRow(i < 10 ? 0 : 1);
				unit.isFront = i < 10;
				unit.prevState = unit.state;
				if (unit.isStatic()) {
					unit.setAnimation(defaultAnimation);
				} else if (unit.isMonster()) {
					// Auto battling is flagged only when this monster-type unit is the session
					// player's own unit.
					if (canAutoBattle()
							&& unit.unitId == GameState.session.player.unitId) {
						playerAutoBattling = true;
					}
					if (unit.isStatic()) {
						unit.setAnimation(defaultAnimation);
					} else if (unit.customImage != null) {
						unit.setAnimation(unit.customImage);
					} else {
						unit.setAnimation(ImageLoader.loadImage(unit.monsterId));
					}
					GameState.registerUnit(unit.getId(), unit);
					unit.defaultSkill = GameState.getDefaultSkill();
				} else if (unit.isPlayerSide()) {
					if (unit.customImage != null) {
						unit.setAnimation(unit.customImage);
					} else {
						unit.setAnimation(ImageLoader.loadPlayerImage(
								unit.monsterId, true));
					}
				} else {
					unit.refresh();
				}
				if (unit.isStatic()) {
					unit.setPosition(0, 0);
				} else {
					unit.setFrame(0);
				}
				short[] pos = getSlotPosition(i);
				unit.posX = pos[0];
				unit.posY = pos[1];
				unit.resetState();
				// The copy is taken after resetState, so enemyBattlers holds each unit in its
				// reset state. Its length matches allBattlers, which the constructor ensures.
				enemyBattlers[i] = allBattlers[i].copy();

				if (i < allBattlers.length / 2) {
					unit.isPlayerSide();
				}
			}
		}
	}

	/**
	 * Stores an x,y pair per slot, 20 slots in 40 shorts. backgroundPanel must already exist
	 * because topY is measured below it. When ScreenMetrics.scaled is set, each length is
	 * multiplied by ScreenMetrics.scale and rounded before the shift.
	 */
	private void layoutSlots() {
		int leftX;
		int rightX;
		int topY;
		if (ScreenMetrics.scaled) {
			cellW = Math.round(ScreenMetrics.usableWidth
					* ScreenMetrics.scale * 7.0F) >> 6;
			cellGapX = Math.round(ScreenMetrics.usableWidth
					* ScreenMetrics.scale * 3.0F) >> 6;
			cellH = Math.round(ScreenMetrics.usableHeight
					* ScreenMetrics.scale * 7.0F) >> 6;
			cellGapY = Math.round(ScreenMetrics.usableHeight
					* ScreenMetrics.scale) >> 6;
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
		slotPositions = new short[40];
		// Slots 0-9 form the left side, 10-19 the right side; each row of two
		// slots is shifted sideways by 5/16 of a cell width.
		for (int i = 0; i < 20; i++) {
			if (i >= 10) {
				// Example at usableWidth 640: cellW 70, cellGapX 30, rightX 560. Slot 10 sits at x
				// 460 and slot 11 at 560. Slot 12 moves left by 70*5>>4 = 21, to 439.
				slotPositions[i * 2] = (short) (((i & 1) == 0 ? rightX
						- cellGapX - cellW : rightX)
						- (cellW * (i - 10 >> 1) * 5 >> 4));
				// Each row sits cellH + cellGapY below the one before it, starting at topY.
				slotPositions[i * 2 + 1] = (short) ((cellH + cellGapY)
						* (i - 10 >> 1) + topY);
			} else {
				// With the same numbers leftX is 160, so slot 0 is at x 160, slot 1 at 260 and
				// slot 2 at 139.
				slotPositions[i * 2] = (short) (((i & 1) == 0 ? leftX
						: cellGapX + leftX + cellW)
						- (cellW * (i >> 1) * 5 >> 4));
				slotPositions[i * 2 + 1] = (short) ((cellH + cellGapY)
						* (i >> 1) + topY);
			}
		}
	}

	final boolean canAutoBattle() {
		return GameState.autoBattleUnlocked && !autoLocked && player != null
				&& player.targetSlot <= 0 && !GameState.isWatching();
	}

	/**
	 * Only the first 10 slots are searched for a catchable unit. Catching also requires
	 * autoLocked, the opposite of canAutoBattle, so the two never hold at the same time.
	 */
	private boolean canCatchPet() {
		if (!PlayerCharacter.isRestricted()
				&& GameState.session.player.hasPetBag()
				&& GameState.session.player.petCount() < GameState.maxPets) {
			boolean found = false;
			for (int i = 0; i < 10; i++) {
				if (enemyBattlers[i] != null && enemyBattlers[i].isCatchable()) {
					found = true;
					break;
				}
			}
			return found && autoLocked && player != null
					&& player.targetSlot <= 0
					&& !GameState.session.player.isBusy();
		}
		return false;
	}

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

		// The faded copies are built from images loaded above, so critImage and bleedNumImage must
		// be loaded first. Alpha 128 is about half opacity.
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

		// Entry i is loaded from skill_(i+1).png, from skill_1 to skill_51. A name with no
		// resource leaves a null entry, so readers of skillIcons must check for null.
		skillIcons = new CachedImage[51];

		for (int i = 0; i < skillIcons.length; i++) {
			int id = Layout.getResourceId("skill_" + (i + 1) + ".png",
					"drawable");

			if (id > 0) {
				skillIcons[i] = CachedImage.fromResource(id);
				loadedImages.add(skillIcons[i]);
			}
		}

		statusIcons = new CachedImage[2];
		statusIcons[0] = CachedImage.fromResource(R.drawable.sta_0);
		loadedImages.add(statusIcons[0]);
		statusIcons[1] = CachedImage.fromResource(R.drawable.sta_1);
		loadedImages.add(statusIcons[1]);

		defaultAnimation = GameState.sharedAnimation;
	}

	/**
	 * Fills the seven shortcut slots from player.shortcuts, where row 0 holds the type (1 shows a
	 * skill, 2 an item) and row 1 the id. With no player every slot is cleared. autoBar must exist
	 * whenever skillSlots does.
	 */
	final void refreshSlots() {
		if (skillSlots != null) {
			Role owner;
			int[][] shortcuts;

			if (this.player != null) {
				owner = this.player;
				shortcuts = this.player.shortcuts;
			} else {
				shortcuts = null;
				owner = null;
			}

			int autoBarIndex = -1;

			for (int i = 0; i < 7; i++) {
				if (shortcuts != null && owner != null) {
					short shortcutId = (short) shortcuts[1][i];

					switch (shortcuts[0][i]) {
					case 1: {
						Skill2 skill = owner.getSkill(shortcutId);

						skillSlots[i].setSkill(skill);

						// This break leaves only the switch, not the loop, so a later slot with a
						// skill other than the default one replaces this index. The first skill
						// slot is used only when no such slot exists.
						if (owner.defaultSkill != null && skill != null
								&& skill.id != owner.defaultSkill.id) {
							autoBarIndex = i;
							break;
						}
						if (autoBarIndex == -1) {
							autoBarIndex = i;
						}

						break;
					}

					case 2: {
						ItemStack stack = GameState.session.player
								.findItem(shortcutId);

						Item3 item;

						int qty;

						// A missing or empty stack shows an empty slot with count 0. The shown
						// count comes from countItem, not from this stack's count.
						if (stack != null && stack.item != null
								&& stack.count > 0) {
							item = stack.item;
							qty = GameState.session.player
									.countItem(shortcutId);
						} else {
							qty = 0;
							item = null;
						}

						skillSlots[i].setItem(item);
						skillSlots[i].setCount(qty);

						break;
					}

					default:
						break;
					}

				} else {
					skillSlots[i].setSkill((Skill2) null);
				}
			}

			// The highlight is kept only at level 8 or below, when auto battle is unavailable, and
			// not while a dialog is open with the third shortcut holding a skill.
			if (autoBarIndex != -1
					&& GameState.session.player.level <= 8
					&& !canAutoBattle()
					&& (!GameState.session.player.inDialog || GameState.session.player
							.shortcuts[0][2] != 1)) {
				autoBar.anchor = skillSlots[autoBarIndex].anchor;
				autoActive = true;
			} else {
				autoBar.setEnabled(false);
				autoActive = false;
			}
		}
	}

	/**
	 * Moves the remaining time between the 3 s quick clock and the normal clock (60 s in round 1,
	 * 30 s after) while keeping the seconds already used. Example: in round 2 with 28 s left, a
	 * quick turn gets elapsed 2 and keeps 1 s.
	 */
	final void updateCountdown() {
		if (isQuickTurn()) {
			long elapsed = 30L - countdownSec;
			if (round == 1) {
				elapsed = 60L - countdownSec;
			}

			countdownSec = 3L - elapsed;
			countdownEndMs = System.currentTimeMillis() + 3000L
					- elapsed * 1000L;
		} else {
			// Example: a quick clock at 1 s has used 2 s, so round 1 resumes at 58 s and later
			// rounds at 28 s.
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

		// If more time has passed than the new clock allows, the value would be negative; it is
		// clamped to 0 with the deadline set to now.
		if (countdownSec <= 0L) {
			countdownSec = 0L;
			countdownEndMs = System.currentTimeMillis();
		}
	}

	private void updateEffects() {
		for (int i = 0; i < allBattlers.length; i++) {
			Role unit = allBattlers[i];
			if (unit != null) {
				unit.update();
				if (!unit.isStatic() && unit != null && unit.frames.size() >= 2) {
					long currentTime = System.currentTimeMillis();
					// lastSwitchTime is one field shared by all units. In a pass, only the first
					// unit past the 2 s mark advances its frame; the others wait for the next
					// mark.
					if (currentTime - lastSwitchTime > 2000L) {
						lastSwitchTime = currentTime;
						unit.frameIndex = (unit.frameIndex + 1)
								% unit.frames.size();
					}
				}
			}
		}

		// Walks backwards and removes finished effects only after the loop, so the vector is not
		// changed while it is being iterated.
		for (int i = actors.size() - 1; i >= 0; i--) {
			EffectSprite effect = (EffectSprite) actors.elementAt(i);
			if (effect != null) {
				if (effect.isFinished()) {
					deadActors.addElement(effect);
				} else {
					effect.tick();
					effect.update();
				}
			}
		}
		Layout.removeAll(actors, deadActors);
		// deadActors is emptied every pass so an effect is removed only once.
		deadActors.removeAllElements();
	}

	/**
	 * Any open popup is disposed first so only one exists. With no exchangeable pets, a tip is
	 * shown, the selection is cleared and itemButton is hidden instead of opening the list.
	 */
	final void showExchangeDialog() {
		if (activePopup != null) {
			activePopup.dispose();
			activePopup = null;
		}
		lastMessage = null;
		Short[] indices = player
				.getExchangeablePets(GameState.session.player.targetSlot);
		if (indices != null && indices.length > 0) {
			Vector slotList = new Vector<>();
			for (int i = 0; i < indices.length; i++) {
				slotList.add(player.getPetSlot(indices[i].shortValue()).name);
			}

			CompareTooltip popup = new CompareTooltip(itemButton, false);
			popup.showChoices(buildMenuItems(slotList, false),
					new PetExchangeListener(this, popup, indices));
			popup.show();
		} else {
			selectedButton = null;
			battleManager.setEnabled(false);
			GameState.showTip(MainActivity.instance
					.getString(R.string.tip_no_pet_to_exchange));
			itemButton.setVisible(false);
		}
	}
}

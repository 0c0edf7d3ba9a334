package game.main;

import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.Shader;
import java.util.Random;
import java.util.Vector;

import com.lantenor.game.uc.R;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Fonts;
import mmo3.android.archive.RichText;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import game.android.battle.Skill2;
import game.android.battle.SkillEffects;
import mmo3.android.guide.TooltipBox;
import mmo3.android.map.WorldMap;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.LabelPanel;
import mmo3.android.ui.list.MarqueeView;
import mmo3.android.ui.list.TextLabel;
import mmo3.main.contest.ContestScene;

public class BattleScreen extends ContainerWidget {
	public static boolean active = false;
	/**
	 * Static, so it is shared by every BattleScreen and outlives a single battle.
	 */
	private static int lastSelectIndex;
	public ImageWidget overlayImage;
	private BattleRecord record;
	AnimatedView selectionMarker;
	private TooltipBox tipDialog;
	protected ImageWidget backgroundPanel = null;
	protected EffectView playerPanel = null;
	protected ImageWidget hpBar = null;
	protected ImageWidget mpBar = null;
	protected ImageWidget commandPanel = null;
	protected EffectView activePet = null;
	protected ImageWidget infoPanel = null;
	protected ImageWidget costPanel = null;
	protected TextLabel cursor = null;
	protected TextLabel rightArrow = null;
	protected ImageWidget bottomBar = null;
	protected LabelPanel chatButton = null;
	protected ClickableView attackIcon = null;
	protected ClickableView battleChatButton = null;
	protected LabelPanel actionButton = null;
	protected LabelPanel skillButton = null;
	protected LabelPanel defBarView = null;
	protected LabelPanel itemButton = null;
	protected LabelPanel catchButton = null;
	protected LabelPanel escapeButton = null;
	protected ClickableView autoButton = null;
	protected ClickableView autoToggleButton = null;
	protected ClickableView[] menuButtons = null;
	protected ItemSlot[] skillSlots = null;
	protected AnimatedView autoBar = null;
	protected boolean autoActive = false;
	protected MarqueeView messageMarquee = null;

	public byte battleState = 0;
	private Random battleRandom = null;
	public int seed = (int) (System.currentTimeMillis() / 1000L);
	public int savedHp = 0;
	public int actionCount = 0;
	public boolean autoLocked = false;
	public PlayerCharacter player = null;
	public EquipItem target = null;
	public byte selectedIndex = -1;
	public int activeUnitId = -1;
	public Role[] allBattlers = null;
	/**
	 * 40 shorts hold 20 x,y pairs, one pair per battler slot; getPosition relies on this size.
	 */
	public short[] slotPositions = new short[40];
	public int offsetX = 0;
	public int offsetY = 0;
	public int depth = 0;
	private Vector effectQueue = new Vector<>();
	public long lastSwitchTime = 0L;
	public short turnCount = 1;
	public long countdownSec = 60L;
	public long countdownEndMs = 0L;
	protected boolean confirmed = false;
	private Path path = null;
	CachedImage buffer = null;
	private CachedImage banner = null;
	/**
	 * The cell size is 7/64 of the usable area, so a width of 640 gives a cellW of 70.
	 */
	int cellW = ScreenMetrics.usableWidth * 7 >> 6;
	int cellH = ScreenMetrics.usableHeight * 7 >> 6;
	ClickableView pendingAction = null;
	ActionPopup actionPopup = null;
	ClickListener buttonListener = new AttackResultListener(this);
	protected int barHeight = ScreenMetrics.usableHeight >> 3;
	private LinearGradient barGradient = null;
	private LinearGradient barGradientSide = null;
	private LinearGradient atkGradient = null;
	private LinearGradient catGradientSide = null;
	private LinearGradient selectedShadeBottom = null;
	private LinearGradient lukGradient = null;
	private LinearGradient bleedGradient = null;
	private LinearGradient catGradient = null;
	protected Vector actionLog = new Vector<>();
	public boolean needsRefresh = false;
	public String lastMessage = null;
	public boolean battleVisible = true;
	public boolean dirty = false;
	private boolean isLeftSide;

	public final void advanceTurn(final byte nextTurnIndex) {
		switch(nextTurnIndex) {
			case 0:
			{
				this.turnCount++;
				this.battleVisible = true;
				this.lastMessage = null;
				if (!this.autoLocked) {
					this.needsRefresh = false;
				}
				if(this.player != null && this.player.canAct()) {
					this.showButtons();
					if(!this.canShowPanel()) {
						// lastSelectIndex is static, so this replays the shortcut chosen in an
						// earlier turn or battle. It starts at 0 and changes only for skill or
						// item shortcuts.
						this.buttonListener.onClick(this.skillSlots[lastSelectIndex]);
					}
				} else {
					this.hideButtons();
				}

				// The countdown is reset only from the second turn on, and only when
				// computeButtonState reports -1. countdownEndMs is the deadline, and countdownSec
				// is the figure updateLabels shows.
				if(this.turnCount > 1 && this.computeButtonState() == -1) {
					if(this.player != null && this.player.canAct()) {
						if(this.canShowPanel()) {
							this.countdownEndMs = System.currentTimeMillis() + 3000;
							this.countdownSec = 3;
							this.autoToggleButton.setChecked(true);
						} else {
							this.countdownEndMs = System.currentTimeMillis() + 30000;
							this.countdownSec = 30;
							this.autoToggleButton.setChecked(false);
						}
					} else if(this.target != null && this.target.canAct()) {
						if(GameState.isAutoSpeedUp()) {
							this.countdownEndMs = System.currentTimeMillis() + 3000;
							this.countdownSec = 1;
							this.autoToggleButton.setChecked(true);
						} else {
							this.countdownEndMs = System.currentTimeMillis() + 30000;
							this.countdownSec = 30;
							this.autoToggleButton.setChecked(false);
						}
					}
				}

				// This runs after the countdown fields change, so the label shows the new values.
				this.updateLabels();
				break;
			}
			default:
				break;
		}
	}

	protected boolean performAction(int menuIndex) {
		// Any open popup is closed first so that only one is showing.
		if(this.actionPopup != null) {
			this.actionPopup.dismiss();
			this.actionPopup = null;
			this.lastMessage = null;
		}

		// Row 0 of shortcutSlots holds the action type and row 1 the id. Type 1 is a skill and
		// type 2 an item.
		int actionType = this.player.shortcutSlots[0][menuIndex];
		int actionId = this.player.shortcutSlots[1][menuIndex];
		if(actionType == 1 || actionType == 2) {
			this.player.lastShortcutIndex = menuIndex;
			lastSelectIndex = menuIndex;
		}

		boolean opened;

		switch(actionType) {
			case 1: {
					// The checks run in order: the skill exists, there is enough mp, then the
					// battler may use it. Each failed check clears the pending selection and
					// returns false.
					Role activeBattler = this.getBattler(this.findOwnPetIndex());
					Skill2 skill = activeBattler.getSkill((short) actionId);
					if(skill == null) {
						this.cancelSelection();
						opened = false;
						break;
					} else if(skill.mpCost > activeBattler.mp) {
						this.cancelSelection();
						GameState.showMessage(MainActivity.instance.getString(R.string.not_enough_mp));
						opened = false;
						break;
					} else if(!activeBattler.canUseSkill(skill)) {
						this.cancelSelection();
						GameState.showMessage(MainActivity.instance.getString(R.string.skill) + skill.name + MainActivity.instance.getString(R.string.cannot_use));
						opened = false;
						break;
					}

					this.showItemPopup(skill);
					opened = true;
					break;
				}
			case 2: {
					ItemStack itemStack = GameState.session.player.getItemStack(actionId);

					// An item opens only when the stack, its item and a positive count are all
					// present.
					if(itemStack != null && itemStack.item != null && itemStack.count > 0) {
						this.openItemUse(GameState.session.player.indexOfItem(itemStack.item));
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
		// True only when a skill popup or item use was opened.
		return opened;
	}

	public final Role getBattler(int slotIndex) {
		Role[] units = this.allBattlers;
		// A null table or an index out of range, including a negative one, gives null.
		if(units != null && slotIndex >= 0 && slotIndex < units.length) {
			return units[slotIndex];
		} else {
			return null;
		}
	}

	public final void chooseAction(int actionIndex, int firstArg) {
		this.playAttackEffect((byte)1, actionIndex, firstArg, 0);
	}

	public final byte findTarget(boolean isDead) {
		return this.pickTargetIndex(isDead, this.allBattlers);
	}

	public final short[] getPosition(int slotIndex) {
		int positionOffset = slotIndex * 2;
		// Slot positions are stored as x,y pairs, so slot 3 reads entries 6 and 7. An index
		// outside 0..19 falls back to slot 0's position instead of throwing.
		return slotIndex >= 0 && slotIndex < 20 ? new short[]{this.slotPositions[positionOffset], this.slotPositions[positionOffset + 1]} : new short[]{this.slotPositions[0], this.slotPositions[1]};
	}

	protected final void updateHpBars() {
		PlayerCharacter player = this.player;
		// The crop width is the part of the bar to hide. A bar 200 wide at 75% hp crops 200 * 25 /
		// 100 = 50.
		this.hpBar.setCropWidth(this.hpBar.width * (100 - player.getHpPercent()) / 100);
		this.mpBar.setCropWidth(this.mpBar.width * (100 - player.getMpPercent()) / 100);
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// At most one tutorial runs per detach, chosen in this priority order. Contest scenes get
		// none.
		if (!(this instanceof ContestScene)) {
			if (this.canAutoBattle()) {
				this.confirmed = true;
				if(this.skillSlots[0] != null && this.skillSlots[0].isShown()) {
					TooltipBox uiguide = new TooltipBox(this.skillSlots[0]);
					uiguide.setTip(MainActivity.instance.getString(R.string.tip_teach_shortcut));
					uiguide.setOnDismiss(new ActionTask(this));
					uiguide.show();
				} else {
					GameState.shortcutTutorialPending = false;
					PlayerCharacter.setDlFlag();
				}
			} else if(GameState.session.player.skillTutorialPending && GameState.session.player.shortcutSlots[0][2] == 1) {
				this.confirmed = true;
				if(this.skillSlots[2] != null && this.skillSlots[2].isShown()) {
					TooltipBox uiguide1 = new TooltipBox(this.skillSlots[2]);
					uiguide1.setGuideText(MainActivity.instance.getString(R.string.newbie_skill_learn_6));
					uiguide1.showArrow();
					uiguide1.showMask();
					uiguide1.setOnDismiss(new TeachSelectTask(this));
					uiguide1.show();
				} else {
					GameState.session.player.skillTutorialPending = false;
					PlayerCharacter.setDlFlag();
				}
			} else if(this.shouldAutoCast()) {
				this.dirty = true;
				this.tipDialog = new TooltipBox(this.catchButton);
				this.tipDialog.setGuideText(MainActivity.instance.getString(R.string.newbie_catch_pet_learn_0));
				this.tipDialog.showArrow();
				this.tipDialog.showMask();
				this.tipDialog.pinBottom();
				this.tipDialog.setOnDismiss(new ConditionalTask(this));
				this.tipDialog.show();
			} else if(!this.canShowPanel() && this.skillSlots[0] != null && this.skillSlots[0].isShown()) {
				this.buttonListener.onClick(this.skillSlots[lastSelectIndex]);
			}
		}
	}

	@Override
	public final void redraw() {
		this.host.content.invalidate();
	}

	protected final void layoutBars() {
		EquipItem target = this.target;
		if (target == null) {
			this.commandPanel.setVisible(false);
			// With no pet, the panel is hidden and the turn and countdown labels sit at 7/16 and
			// 11/16 of the width. Both are centred on 5/16 of the height.
			this.cursor.x = this.backgroundPanel.width * 7 >> 4;
			this.cursor.y = (this.backgroundPanel.height * 5 >> 4) - (this.cursor.height >> 1);
			this.rightArrow.x = this.backgroundPanel.width * 11 >> 4;
			this.rightArrow.y = (this.backgroundPanel.height * 5 >> 4) - (this.rightArrow.height >> 1);
		} else {
			this.commandPanel.setVisible(true);
			this.rightArrow.x = this.cursor.x = this.commandPanel.x + (this.commandPanel.width * 21 >> 5);
			this.cursor.y = this.commandPanel.y + (this.commandPanel.height * 3 >> 5);
			this.rightArrow.y = this.commandPanel.y + this.commandPanel.height * 3 / 10;
			this.activePet.showPortrait(GameState.session.player.mainPet.portrait, this.isLeftSide);
			// Shift binds looser than subtraction, so this is (width / 5 - pet width) / 2. With a
			// command panel 500 wide and a pet 60 wide: (100 - 60) >> 1 = 20.
			this.activePet.x = this.commandPanel.width / 5 - this.activePet.width >> 1;
			// Same precedence: (height * 15 / 16 - pet height) / 2.
			this.activePet.y = (this.commandPanel.height * 15 >> 4) - this.activePet.height >> 1;
			this.infoPanel.setCropWidth(this.infoPanel.width * (100 - target.getHpPercent()) / 100);
			this.costPanel.setCropWidth(this.costPanel.width * (100 - target.getMpPercent()) / 100);
		}
	}

	protected void updateLabels() {
		this.rightArrow.setText(MainActivity.instance.getString(R.string.empty_string) + this.countdownSec);
		// The turn limit shown is the literal 35; no field is read for it.
		this.cursor.setText(this.turnCount + MainActivity.instance.getString(R.string.slash) + "35");
	}

	public final void updateEffectList() {
		if(this.messageMarquee == null) {
			this.initMessageScroll();
		}

		Vector messages = GameState.getBattleMessages();
		// Only the first queued message is shown. A null first entry leaves the marquee as it was.
		if(messages.isEmpty()) {
			this.messageMarquee.setVisible(false);
		}
		else {
			RichText richText = (RichText)messages.get(0);
			if(richText != null) {
				richText.setColor(0xFFFCDB7C);
				richText.setTextSize((float) Fonts.generalSize);
				this.messageMarquee.setText(richText);
				this.messageMarquee.setScrollOffset(this.messageMarquee.width);
				this.messageMarquee.setVisible(true);
			}
		}
	}

	public final void setupBattle() {
		// buildLayout must run first, because the banner height below reads bottomBar.
		this.buildLayout();
		if(GameState.currentMap != null) {
			// high-resolution screens render the map into a scaled buffer
			if(ScreenMetrics.highRes) {
				// The banner is made at scaled size and leaves out 3/10 of the bottom bar's
				// height. The buffer matches its size.
				this.banner = CachedImage.create(Math.round(ScreenMetrics.usableWidth * ScreenMetrics.invScale), Math.round((ScreenMetrics.usableHeight - this.bottomBar.height * 3 / 10) * ScreenMetrics.invScale));
				this.buffer = CachedImage.create(this.banner.getWidth(), this.banner.getHeight());
				this.effectQueue.add(this.buffer);
			} else {
				this.banner = CachedImage.create(ScreenMetrics.usableWidth, ScreenMetrics.usableHeight - this.bottomBar.height * 3 / 10);
			}
			this.effectQueue.add(this.banner);
			if (WorldMap.isSpecialZone(GameState.currentMap.mapId)) {
				GameState.currentMap.drawSpecialBackground(this.banner.getBitmap());
			} else {
				GameState.currentMap.drawBackground(this.banner.getBitmap());
			}
		}

		this.selectedIndex = (byte) this.findOwnPetIndex();
		this.activeUnitId = GameState.session.player.id;
		this.player = this.getPlayer(this.allBattlers);
		this.player.refreshed = false;

		// find the player's own pet among the battlers
		Role[] units = this.allBattlers;
		EquipItem mainPet = null;
		if(units != null) {
			EquipItem ownPet = GameState.session.player.mainPet;
			if(ownPet != null) {
				for(int i = 0; i < units.length; i++) {
					Role unit = units[i];
					if(unit != null && unit.isPet() && unit.id == ownPet.id) {
						mainPet = (EquipItem) unit;
						break;
					}
				}
			}
		}
		this.target = mainPet;
		if(this.target != null) {
			this.target.engaged = false;
		}

		// The cast applies to the millisecond count before the mask, so this keeps the low 32 bits
		// and clears the sign bit. The seed is therefore never negative.
		this.seed = (int) System.currentTimeMillis() & 0x7FFFFFFF;
		// The turn-order builder draws from this generator, so the same seed reproduces the same
		// turn order.
		this.battleRandom = new Random(this.seed);

		// Snapshot of hp and mp at the start of battle.
		this.savedHp = GameState.session.player.hp;
		this.actionCount = GameState.session.player.mp;
		// In battle state 3, every pet index from the base up to petCount past it is reset.
		if(this.battleState == 3) {
			for(short i = 84; i < GameState.petCount + 84; i++) {
				EquipItem pet = GameState.session.player.getPet(i);
				if(pet != null) {
					pet.resetBattleState();
				}
			}
		}

		this.loadSprites();
		// Both branches reset the turn and countdown the same way. Only the unlocked path also
		// records the position and depth. The first turn allows 3 s when the panel can show and 60
		// s otherwise.
		if(!this.autoLocked) {
			this.offsetX = GameState.session.player.posX;
			this.offsetY = GameState.session.player.posY;
			this.depth = GameState.session.player.getDepth();
			this.turnCount = 1;
			this.lastSwitchTime = System.currentTimeMillis();
			if(this.canShowPanel()) {
				this.countdownEndMs = System.currentTimeMillis() + 3000;
				this.countdownSec = 3;
				this.autoToggleButton.setChecked(true);
			}
			else {
				this.countdownEndMs = System.currentTimeMillis() + 60000;
				this.countdownSec = 60;
				this.autoToggleButton.setChecked(false);
			}
		}
		else {
			this.turnCount = 1;
			this.lastSwitchTime = System.currentTimeMillis();
			if(this.canShowPanel()) {
				this.countdownEndMs = System.currentTimeMillis() + 3000;
				this.countdownSec = 3;
				this.autoToggleButton.setChecked(true);
			}
			else {
				this.countdownEndMs = System.currentTimeMillis() + 60000;
				this.countdownSec = 60;
				this.autoToggleButton.setChecked(false);
			}
		}

		this.layoutSlots();
		// When a scaled buffer exists, barHeight is measured in buffer pixels so the gradients
		// match what is drawn into it.
		if(this.buffer != null){
			barHeight = Math.round(ScreenMetrics.usableHeight * ScreenMetrics.invScale) >> 3;
		}else{
			barHeight = ScreenMetrics.usableHeight >> 3;
		}
		// With null positions the colours are spaced evenly along the vector. CLAMP extends the
		// end colours beyond it. The alpha rises from transparent to opaque.
		barGradient=new LinearGradient(0, 0, 0, barHeight,
				new int[] { 0x00FFFFFF, 0x35FFFFFF, 0xAAFFFFFF, 0xFFFFFFFF }, null, Shader.TileMode.CLAMP);
		barGradientSide = new LinearGradient(0, 0, cellW/4, barHeight-cellH,
				new int[] { 0x00FFFFFF, 0x35FFFFFF, 0xAAFFFFFF, 0xFFFFFFFF }, null, Shader.TileMode.CLAMP);
		atkGradient=new LinearGradient(0, 0, 0, barHeight, new int[] { 0x00FF6060, 0x35FF6060, 0xAAFF6060, 0xFFFF6060 }, null, Shader.TileMode.CLAMP);

		catGradientSide=new LinearGradient(0, 0, cellW/4, barHeight-cellH, new int[] { 0x00FF6060, 0x35FF6060, 0xAAFF6060, 0xFFFF6060 }, null, Shader.TileMode.CLAMP);

		// The repeating colour list makes several light-dark bands across one eighth of the bar
		// height.
		selectedShadeBottom =new LinearGradient(0,0,0,barHeight/8,new int[]{0xFFFFFFFF,0xFFFFFFD8,0xFFFFFFA8,0xFFFFFF80,0xFFFFFFA8,0xFFFFFFD8,0xFFFFFFFF,
				0xFFFFFFD8,0xFFFFFFA8,0xFFFFFF80,0xFFFFFFA8,0xFFFFFFD8,0xFFFFFFFF,0xFFFFFFD8,0xFFFFFFA8,0xFFFFFF80,0xFFFFFFA8,0xFFFFFFD8,0xFFFFFFFF,},null, Shader.TileMode.CLAMP);
		lukGradient=new LinearGradient(0,-barHeight >> 5,barHeight*25/256,0,new int[]{0xFFFFFFFF,0xFFFFFFD8,0xFFFFFFA8,0xFFFFFF80,0xFFFFFFA8,0xFFFFFFD8,0xFFFFFFFF,
				0xFFFFFFD8,0xFFFFFFA8,0xFFFFFF80,0xFFFFFFA8,0xFFFFFFD8,0xFFFFFFFF,0xFFFFFFD8,0xFFFFFFA8,0xFFFFFF80,0xFFFFFFA8,0xFFFFFFD8,0xFFFFFFFF,},null, Shader.TileMode.CLAMP);
		bleedGradient =new LinearGradient(0,0,0,barHeight/8,new int[]{0xFFFF6060,0xFFFF8085,0xFFFFA0AA,0xFFFFD0E0,0xFFFFA0AA,0xFFFF8085,0xFFFF6060,0xFFFF8085,0xFFFFA0AA,0xFFFFD0E0,0xFFFFA0AA,0xFFFF8085,0xFFFF6060,0xFFFF8085,0xFFFFA0AA,0xFFFFD0E0,0xFFFFA0AA,
				0xFFFF8085,0xFFFF6060,},null, Shader.TileMode.CLAMP);
		catGradient=new LinearGradient(0,-barHeight >> 5,barHeight*25/256,0,new int[]{0xFFFF6060,0xFFFF8085,0xFFFFA0AA,0xFFFFD0E0,0xFFFFA0AA,0xFFFF8085,0xFFFF6060,0xFFFF8085,0xFFFFA0AA,0xFFFFD0E0,0xFFFFA0AA,0xFFFF8085,0xFFFF6060,0xFFFF8085,0xFFFFA0AA,0xFFFFD0E0,
				0xFFFFA0AA,0xFFFF8085,0xFFFF6060,},null, Shader.TileMode.CLAMP);
		this.setupPartyUnits();
		PlayerCharacter _player = GameState.session.player;
		this.playerPanel.showPortrait(_player.portrait, this.isLeftSide);

		this.playerPanel.x = (this.backgroundPanel.width >> 4) - (this.playerPanel.width >> 1);
		this.playerPanel.y = (this.backgroundPanel.height * 7 >> 4) - (this.playerPanel.height >> 1);
		this.updateHpBars();
		this.layoutBars();
		this.updateLabels();

		// The turn order is queued only when not auto-locked. It is appended to whatever actionLog
		// already holds.
		if(!this.autoLocked) {
			Vector ordered = SkillEffects.buildTurnOrder(this, this.battleRandom, this.turnCount);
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

	final void cancelSelection() {
		this.pendingAction = null;
		this.selectionMarker.setVisible(false);
	}

	protected final void hideButtons() {
		this.actionButton.setActive(false);
		this.skillButton.setActive(false);
		this.defBarView.setActive(false);
		this.itemButton.setActive(false);
		this.catchButton.setActive(false);
		this.escapeButton.setActive(false);
		this.autoButton.setActive(false);
		this.autoToggleButton.setActive(false);
		// menuButtons is indexed by skillSlots' length, so it must be at least as long.
		if(this.skillSlots != null) {
			for(int i = 0; i < skillSlots.length; i++) {
				this.menuButtons[i].setActive(false);
				this.skillSlots[i].setActive(false);
			}
		}

		// autoActive is cleared along with hiding the bar, so showButtons will not bring the bar
		// back.
		if(this.autoActive) {
			this.autoBar.setVisible(false);
			this.autoActive = false;
		}
	}

	final void showButtons() {
		// Everything is enabled first, and the checks below disable what does not apply. Keep this
		// order.
		this.actionButton.setActive(true);
		this.skillButton.setActive(true);
		this.defBarView.setActive(true);
		this.itemButton.setActive(true);
		this.catchButton.setActive(true);
		// Escape is off on maps that block it and in special zones.
		if(GameState.currentMap != null && (GameState.currentMap.blocksEscape() || WorldMap.isSpecialZone(
				GameState.currentMap.mapId))) {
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

		if(!this.player.hasSkillCommand() || !this.player.canCastSkills()) {
			this.skillButton.setActive(false);
		}

		if(!this.player.canIssueCommands() || !this.player.canDefend()) {
			this.defBarView.setActive(false);
		}

		Short[] usableItems = this.player.getUsableItems(GameState.session.player.itemFilter);
		if(usableItems == null || usableItems.length <= 0) {
			this.itemButton.setActive(false);
		}

		if(!this.player.canIssueCommands() || !this.player.canCatchPet()) {
			this.catchButton.setActive(false);
		}
	}

	protected final void updateSlotLabels() {
		PlayerCharacter player;
		int[][] slotMatrix;
		if(this.player != null) {
			player = this.player;
			slotMatrix = this.player.shortcutSlots;
		} else {
			slotMatrix = null;
			player = null;
		}

		// There are always seven shortcut slots. Only item slots (type 2) are refreshed. Other
		// slots keep their tile unless there is no player, in which case all are cleared.
		for(int slotArrayPos = 0; slotArrayPos < 7; slotArrayPos++) {
			if(slotMatrix != null && player != null) {
				short targetSlotId = (short) slotMatrix[1][slotArrayPos];
				if(slotMatrix[0][slotArrayPos] == 2) {
					ItemStack selectedItem = GameState.session.player.getItemStack(targetSlotId);
					Item3 item;
					int itemCount;
					if(selectedItem != null && selectedItem.item != null && selectedItem.count > 0) {
						item = selectedItem.item;
						// The label shows the total from countItem, not the stack's own count. A
						// missing or empty stack shows no tile and 0.
						itemCount = GameState.session.player.countItem(targetSlotId);
					} else {
						itemCount = 0;
						item = null;
					}
					this.skillSlots[slotArrayPos].setTile(item);
					this.skillSlots[slotArrayPos].setLabelNumber(itemCount);
				}
			} else {
				this.skillSlots[slotArrayPos].setTile((Skill2) null);
			}
		}
	}
}

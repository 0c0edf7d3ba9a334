package game.main;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;

import mmo3.android.actor.EffectSprite;
import mmo3.android.actor.Npc;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.PackedArchive;
import game.android.battle.Buff;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import mmo3.android.battle.Item;
import game.android.battle.Item2;
import game.android.battle.ItemStack;
import game.android.battle.Skill2;
import game.android.battle.SkillEffects;
import game.android.battle.UsableItem;
import mmo3.android.image.ImageLoader;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.LabelPanel;
import mmo3.android.ui.list.MarqueeView;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.GuideTipView;

/**
 * 战斗场景。
 */
public class BattleScreen extends ContainerWidget {
	public static boolean active = false;
	public static boolean skillTargeted;
	public static long timestamp;
	public ImageWidget background;
	AnimatedView commandMenu;
	private GuideTipView tipDialog;
	private GuideTipView catchDialog;
	GuideTipView confirmButton;
	protected EffectView headPortrait = null;
	protected ImageWidget commandPanel = null;
	protected EffectView activePet = null;
	protected TextLabel cursor = null;
	protected ClickableView battleChatButton = null;
	protected LabelPanel statusPanel = null;
	protected MarqueeView effect = null;
	public byte battleState = 0;
	public int hiddenMask = 0;
	public byte defaultState = -1;
	public boolean autoMode = false, autoLocked = false;
	public PlayerCharacter player = null;
	public byte selectedIndex = -1;
	public Role[] allBattlers = null, enemyBattlers = null;
	/**
	 * Forty shorts give x,y pairs for 20 slots: 0..9 for one group and 10..19 for the other.
	 */
	public short[] slotPositions = new short[40];
	int actionFlags = 0;
	public int offsetX = 0, offsetY = 0, depth = 0;
	protected Vector actors = new Vector();
	public int iconSpacing = ScreenMetrics.SCREEN_WIDTH / 10;
	private int rowHeight = ScreenMetrics.SCREEN_HEIGHT / 5;
	private Vector disposables = new Vector();
	public CachedImage damageCritSmall = null, damageCrit = null,
			blinkEffectA = null, bleedNumFaded = null,
			hpNumSprite = null, missEffectB = null,
			attackEffectA = null, attackEffectB = null;
	public ImageLoader defaultAnimation = null;
	public CachedImage redBadge = null, blueBadge = null;
	public CachedImage drawSprite = null;
	public short turnCount = 1;
	private Vector commandQueue = new Vector();
	private int pendingPetType = 0;
	public byte actionState = 0, lastAction = 0;
	public Skill2 currentUnit = null;
	public short pendingParam = -1;
	public short pendingTargetId = -1;
	public Skill2 activeUnit = null;
	private Path path = null;
	CachedImage buffer = null;
	private CachedImage banner = null;
	/**
	 * cellW and cellH are 7/64 of the screen size; a 640-pixel-wide screen gives cellW 70.
	 */
	int cellW = (ScreenMetrics.SCREEN_WIDTH * 7) >> 6;
	private int cursorSpeed = (ScreenMetrics.SCREEN_WIDTH * 3) >> 6;
	int cellH = (ScreenMetrics.SCREEN_HEIGHT * 7) >> 6;
	ClickableView pendingAction = null;
	TargetSprite activeSequence = null;
	protected int catchCount = 0;
	protected int barHeight = ScreenMetrics.SCREEN_HEIGHT >> 3;
	private LinearGradient barGradient = null, barGradientSide = null,
			atkGradient = null, bodyGradient = null, selectedShadeBottom = null,
			lukGradient = null, bleedGradient = null, flashGradientSide = null;
	public String statusText = null;
	int focusIndex = -1;
	public boolean commandOpen = true;
	public boolean dirty = false;
	public StringBuffer logBuffer;

	private void drawSlotGauge(Canvas canvas, int atkOrLifemp) {
		boolean left = activeSequence != null ? activeSequence.isEnemy : false;
		// slotPositions holds an x,y pair per slot, so slot n reads entries 2n and 2n+1.
		int idx = atkOrLifemp << 1;
		int atkOrLife = (cellW >> 2);
		int rowShift = (int) (slotPositions[idx] - (cellW * 3 >> 3) - atkOrLife);
		int rowTop = (int) (slotPositions[idx + 1] + (cellH >> 1) - barHeight);
		canvas.translate(rowShift, rowTop);
		if (left) {
			ScreenMetrics.paint.setShader(barGradient);
		} else {
			ScreenMetrics.paint.setShader(atkGradient);
		}
		Layout.drawBar(canvas, 0, cellW, barHeight);
		if (left) {
			ScreenMetrics.paint.setShader(selectedShadeBottom);
		} else {
			ScreenMetrics.paint.setShader(bleedGradient);
		}
		// Alpha is catchCount scaled over cellH, so catchCount must stay within 0..cellH to keep
		// alpha within 0..255; half of cellH gives about 127.
		ScreenMetrics.paint.setAlpha(catchCount * 255 / cellH);
		canvas.translate(0, catchCount);
		Layout.drawBar(canvas, 0, cellW, barHeight >> 3);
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
		// The paint is a shared static, so alpha and shader are reset before returning; otherwise
		// later draws would inherit the gradient.
		ScreenMetrics.paint.setShader(null);
		// Undoes every translate above: x by rowShift plus cellW, y by rowTop plus the net
		// catchCount, so the shared canvas gets back its original origin. Any translate added to
		// this method must be undone here too.
		canvas.translate(-rowShift - cellW, -rowTop - catchCount);
	}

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
			// After the loop idx equals the number of icons already drawn, so the highlighted one
			// lands in the last position, on top. With four buffs and highlightIndex 2, the others
			// go at offsets 0, 8 and 16 and this one at 24.
			if (hoverImage != null) {
				drawStatusEffect(canvas, hoverImage,
						(pet.posX - (pet.width / 2)) + idx * 8, shy);
			}
		}
	}

	void selectTarget(short targetId) {
		Role self = currentSlotPet(enemyBattlers);
		self.clearAction();
		self.setState(1, 0);
		// With autoLocked the target is sent at once; otherwise actionState 3 and pendingTargetId
		// hold it.
		if (autoLocked) {
			GameState.send(Packet.pickTarget(targetId));
		} else {
			actionState = 3;
			pendingTargetId = targetId;
		}
	}

	private void openItemUse(short uid) {
		ItemStack is = GameState.current.player.getSlot(uid);
		// Only type 2 items go on to target selection. Type 9 items of category 11 open the
		// bring-pet popup instead; any other item, or an empty slot, does nothing.
		if (is == null || is.item.type != 2) {
			if (is == null) {
				return;
			}
			Item item = is.item;
			if (item.type == 9 && ((Item2) item).category == 11) {
				showBringPetPopup(is.item.id, uid);
			}
			return;
		}
		UsableItem itemDef = (UsableItem) is.item;
		boolean yunas = false;
		if (itemDef.effect != null && itemDef.effect.kind == 64) {
			yunas = true;
		}
		activeSequence = new TargetSprite(this, true, (byte) 1, yunas);
		// Byte 2 tags an item use for confirmTarget and is followed by the slot uid.
		activeSequence.setArgs(new Object[] { new Byte((byte) 2), new Short(uid) });
		activeSequence.setMode(2);
		activeSequence.show();
	}

	private static boolean isGroupClear(Role[] roles, int groupIdx) {
		// A null array, or a group that does not fit ten slots, counts as clear.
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

	private static byte[] encodeReply(Packet req) {
		byte[] payload = null;
		// Any other opcode yields null. Each value is cut to its low 8 bits.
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
	 * Produces four bytes, written big-endian by DataOutputStream: 34, the uid in two bytes, then
	 * action. Returns null only if writing fails.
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

	private static int countActivePets(Role[] roles, int groupIdx) {
		int count = 0;
		// Nothing is range-checked here: roles must be non-null and groupIdx within 0..length-10.
		for (int i = groupIdx; i < groupIdx + 10; i++) {
			if (roles[i] != null && !roles[i].isDead() && !roles[i].inactive) {
				count++;
			}
		}
		return count;
	}

	public static void resetPetState(byte petSlot) {
		Npc pet = GameState.findNpc(petSlot);
		// Missing slots and type-five NPCs are left untouched.
		if (pet == null || pet.isTypeFive()) {
			return;
		}
		pet.setFlagHidden(false);
		pet.setBlocked(false);
		pet.setHidden(true);
		pet.setTargetSlot(-1);
		pet.lastTime = System.currentTimeMillis();
	}

	/**
	 * Null when roles is null or findOwnPetIndex falls outside the array.
	 */
	private Role currentSlotPet(Role[] roles) {
		Role pet = null;
		int idx = findOwnPetIndex();
		if (roles != null && idx >= 0 && idx < roles.length) {
			pet = roles[idx];
		}
		return pet;
	}

	private void releasePet(Role pet) {
		// Only a dead pet not yet on defaultAnimation is released; setting defaultAnimation makes
		// a second call do nothing.
		if (pet != null && pet.isDead() && pet.getAnimation() != defaultAnimation) {
			pet.buffs.clear();
			pet.setTargetSlot(-1);
			pet.setAnimation(defaultAnimation);
			pet.setState(0, 0);
			if (pet.isFriendly()) {
				pet.turnsLeft = 0;
			}
			if (this.player != null && pet.unitId == this.player.unitId) {
				actionFlags = 0;
				hideButtons();
				int bottom = TouchDispatcher.indexOfLayer(TouchDispatcher.findLayerById(20001));
				// For the player's own unit, every touch layer above layer 20001 is removed. Going
				// from the top down keeps the remaining indices valid.
				for (int i = TouchDispatcher.layerCount() - 1; i >= bottom + 1; i--) {
					TouchDispatcher.removeAt(i);
				}
			}
		}
	}

	void confirmTarget() {
		Role target = null;
		actionFlags = 0;
		statusText = null;
		player.ownerId2 = -1;
		Object[] args = activeSequence.getResult();
		if (args != null) {
			Role self = currentSlotPet(allBattlers);
			// args[0] picks the action: 1 skill, 2 item, 3 catch. These match the arrays that
			// openItemUse and resetScene pass to setArgs.
			switch ((Byte) args[0]) {
			case 1: {
				pendingAction = null;
				commandMenu.setVisible(false);
				Skill2 skill = (Skill2) args[1];
				if (skill != null) {
					hideButtons();
					if (skill.targetMode == 1 && skill.category != 4 && skill.category != 5) {
						skillTargeted = true;
						self.attackTarget = activeSequence.targetIndex;
					}
					self.clearAction();
					if ((self.isFriendly() || self.isHelper()) && self.isReady()) {
						self.setState(1, 0);
					}
					commandOpen = false;
					// When autoLocked the command is sent at once; otherwise it waits in
					// actionState, lastAction and currentUnit.
					if (autoLocked) {
						short skillId = skill.id;
						// A role in camp 4 sends the skill id negated.
						GameState.send(Packet.useSkill(self.camp == 4 ? (short) -skill.id : skillId,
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
				if (player.getSlot(itemId) != null) {
					hideButtons();
					self.clearAction();
					if ((self.isFriendly() || self.isHelper()) && self.isReady()) {
						self.setState(1, 0);
					}
					commandOpen = false;
					if (autoLocked) {
						// Item ids are negated for camp 4 in the same way.
						GameState.send(Packet.useItem(self.camp == 4 ? (short) -itemId : itemId,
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
				commandMenu.setVisible(false);
				Role[] roles = allBattlers;
				byte targetIdx = activeSequence.targetIndex;
				// An index outside allBattlers, or a dead target, leaves the action state
				// unchanged.
				if (roles != null && targetIdx >= 0 && targetIdx < roles.length) {
					target = roles[targetIdx];
				}
				if (target != null && !target.isDead()) {
					if (!target.isCatchable()) {
						activeSequence.show();
						MainActivity activity = MainActivity.instance;
						UcInitState state = AppGlobals.uiState;
						GameState.showTip(activity.getString(R.string.tip_cannot_hunt_pet));
						activeSequence.dispose();
						break;
					}
					// Catching is refused once the pet count reaches slotCount. This check runs
					// only after a non-catchable target has already been turned away.
					if (GameState.current.player.getPetCount() >= GameState.slotCount) {
						activeSequence.show();
						MainActivity activity = MainActivity.instance;
						UcInitState state = AppGlobals.uiState;
						GameState.showTip(activity.getString(R.string.tip_hunt_pet_2)
								+ (int) GameState.slotCount + "\uff01");
						activeSequence.dispose();
						break;
					}
					hideButtons();
					self.clearAction();
					if (self.isReady()) {
						self.setState(1, 0);
					}
					commandOpen = false;
					if (autoLocked) {
						GameState.send(Packet.catchPet(activeSequence.targetIndex, catchItem, catchSlot));
						break;
					}
					lastAction = activeSequence.targetIndex;
					actionState = 4;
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

	static void setActive(boolean value) {
		active = value;
		GameState.refresh();
	}

	void showCatchGuide() {
		Role pet = null;
		int half = allBattlers.length >> 1;
		int i;
		for (i = 0; i < half; i++) {
			// Bit i of hiddenMask hides slot i. The first visible, non-null slot in the first half
			// of allBattlers gets the guide.
			if ((hiddenMask & 1 << i) == 0 && allBattlers[i] != null) {
				pet = allBattlers[i];
				break;
			}
		}
		if (pet == null) {
			dirty = false;
		} else {
			int idx = i << 1;
			int spriteHeight = pet.getSprite().getHeight();
			// The rectangle is centred on the slot x and is cellW*5/4 wide; its height is the
			// sprite height plus one cellH. With cellW 70 it starts 43 left of the slot and is 87
			// wide.
			int[][] rects = { { slotPositions[idx] - (cellW * 5 >> 3),
					slotPositions[idx + 1] - (cellH >> 1) - spriteHeight,
					cellW * 5 >> 2, spriteHeight + cellH } };
			confirmButton = new GuideTipView(rects);
			GuideTipView guide = confirmButton;
			MainActivity activity = MainActivity.instance;
			UcInitState state = AppGlobals.uiState;
			String text = activity.getString(R.string.newbie_catch_pet_learn_2);
			int lineHeight = Layout.lineHeight;
			guide.setText(text);
			confirmButton.init();
			confirmButton.layout();
			confirmButton.attach();
			confirmButton.setCallback(new CatchGuideListener(this));
			confirmButton.show();
		}
	}

	private int countReady(int slot) {
		int count = 0;
		// Slots below 10 count the first group of ten, all others the second.
		int base = slot < 10 ? 0 : 10;
		if (enemyBattlers == null) {
			// -3 marks a missing enemyBattlers so callers can tell it apart from zero ready roles.
			count = -3;
		} else {
			for (byte i = 0; i < 10; i++) {
				Role role = enemyBattlers[i + base];
				if (role != null && role.isReady()) {
					count++;
				}
			}
		}
		return count;
	}

	protected boolean isAutoTurn() {
		return isEnemy() ? false : GameState.isAutoBattle();
	}

	public byte showBattleResult() {
		byte result = getBattleResult();
		switch (result) {
		case 0:
			// Banner colours are packed ARGB: -16776961 is 0xFF0000FF, -38310 is 0xFFFF6A5A and
			// -256 is 0xFFFFFF00.
			addEffect(EffectSprite.createBanner(blueBadge, -16776961));
			break;
		case 1:
			addEffect(EffectSprite.createBanner(redBadge, -38310));
			break;
		case 2:
			addEffect(EffectSprite.createBanner(drawSprite, -256));
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Returns 2 when both groups are clear and 1 when only the group opposite selectedIndex is
	 * clear. Returns 0 when only the own group is clear or the player is inactive.
	 */
	public byte getBattleResult() {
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
				// Reaching turn 35 ends the battle as a draw unless autoLocked; otherwise
				// defaultState is returned while both groups still stand.
				result = !autoLocked && turnCount >= 35 ? (byte) 2 : defaultState;
			}
		}
		return result;
	}

	public final boolean isActorsEmpty() {
		return actors.isEmpty();
	}

	/**
	 * 关闭当前提示框，必要时重新打开目标选择。
	 */
	public final void resetScene() {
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
		// Target selection is reopened only when isEnemy holds, in catch mode (tag 3) with
		// RefreshCallback.
		if (isEnemy()) {
			if (activeSequence != null) {
				activeSequence.dispose();
				activeSequence = null;
			}
			activeSequence = new TargetSprite(this, false, (byte) 1, false);
			// 20304 is both the catch item and the key for the slot lookup, so the two must change
			// together.
			activeSequence.setArgs(new Object[] { new Byte((byte) 3), new Integer(20304),
					new Short(player.findItemSlot(20304)) });
			activeSequence.setMode(3);
			activeSequence.setCallback(new RefreshCallback(this));
			activeSequence.show();
		}
		dirty = false;
		PlayerCharacter p = GameState.current.player;
		PlayerCharacter.setDJFlag();
	}

	public final void syncPetPosition() {
		// Copies the display position of the entry at the player's activeIndex, and only when not
		// autoLocked.
		if (!autoLocked) {
			Role owner = null;
			Role[] pets = enemyBattlers;
			int idx = GameState.current.player.activeIndex;
			if (pets != null && idx >= 0 && idx < pets.length) {
				owner = pets[idx];
			}
			PlayerCharacter p = (PlayerCharacter) owner;
			if (p != null) {
				GameState.current.player.displayX = p.displayX;
				GameState.current.player.displayY = p.displayY;
			}
		}
	}

	public final Vector getPendingMessages() {
		return commandQueue;
	}

	public final Vector getPetList() {
		return actors;
	}

	@Override
	public final void restartScene() {
		super.restartScene();
		if (effect != null) {
			effect.dispose();
			effect = null;
		}
		PlayerCharacter p = GameState.current.player;
		PackedArchive.removeFromCache("/f_eff.pak");
		PackedArchive.removeFromCache("/s_mag.pak");
		p.ownerId2 = -1;
		p.updateFollowers(offsetX, offsetY, depth);
		p.posX = offsetX;
		p.posY = offsetY;
		p.resetStatus();
		p.buffs.clear();
		p.setDepth(depth);
		p.setStatus(p.status);
		if (p.getAnimation() == null) {
			p.loadDefaultAnimation();
		} else {
			GameState.applyAnimation(p.getAnimation(), p);
		}
		p.setTargetSlot(-1);
		p.setLocked(false);
		// pet slots start at 84
		for (short s = 84; s < GameState.slotCount + 84; s++) {
			EquipItem e = p.getPetTag(s);
			if (e != null) {
				// Only tags with uses left are reset. Durability is restored only when battleState
				// is 3.
				if (e.usesLeft > 0) {
					e.buffs.clear();
					e.usesLeft = -1;
					e.slotRef = -1;
				}
				if (this.battleState == 3) {
					e.restoreDurability();
				}
			}
		}
		p.resetFlags();
		p.inactive = false;
		p.rebuildLayout();
		p.syncDisplay();
		p.clearCommands();
		if (!autoLocked) {
			resetPetState((byte) pendingPetType);
		}
		// Each cached image is released once. The list is then cleared so a later restart cannot
		// release them again.
		for (int i = 0; i < disposables.size(); i++) {
			CachedImage img = (CachedImage) disposables.get(i);
			if (img != null) {
				img.release();
			}
		}
		disposables.clear();
		if (banner != null) {
			banner.release();
			banner = null;
		}
		if (p.canFollow() && player.isDead()) {
			p.pendingActions.removeAllElements();
		}
	}

	/**
	 * 在指定单位位置播放攻击或命中特效。
	 */
	public final void playAttackEffect(byte moveScope, int effectArg2, int jFrameIdx, int effectType) {
		short[] pos = getPosition(jFrameIdx);
		if (pos != null) {
			int mw = this.iconSpacing, mh = this.rowHeight;
			if (buffer != null) {
				mw = (int) (mw * ScreenMetrics.invScale);
				mh = (int) (mh * ScreenMetrics.invScale);
			}
			int stepX;
			// Slots below 10 drift left and the others right, by 3/32 of mw.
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
				src[0][0] = attackEffectB;
				src[0][1] = damageCritSmall;
				src[0][0] = attackEffectA;
				src[0][1] = damageCrit;
				src[1][0] = attackEffectA;
				src[1][1] = damageCrit;
				src[2][0] = attackEffectA;
				src[2][1] = damageCrit;
				src[2][0] = attackEffectA;
				src[2][1] = damageCrit;
				src[3][0] = bleedNumFaded;
				src[3][1] = blinkEffectA;
				// nextInt(20) - 20 shifts each coordinate by -20 to -1, so the effect always lands
				// up and to the left of the slot.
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
				// moveScope 2 shows missEffectB, a positive effectArg2 shows hpNumSprite, and
				// anything else shows attackEffectA.
				src[0][0] = (moveScope == 2) ? missEffectB : ((effectArg2 > 0) ? hpNumSprite : attackEffectA);
				// stepX is scaled by a random factor of 1.0 to 1.25. accelY uses a factor of 1.0
				// to 1.2.
				velocityX = (int) (stepX * (Layout.random.nextFloat() / 4.0F + 1.0F));
				stepY = -(int) ((mh * 5 >> 4) * (Layout.random.nextFloat() / 4.0F + 1.0F));
				accelY = (int) ((mh >> 4) * (Layout.random.nextFloat() / 5.0F + 1.0F));
				frameCount = 19;
				skip = false;
			}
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

}

package game.main;

import android.graphics.Canvas;
import android.view.MotionEvent;
import java.util.Random;
import java.util.Vector;

import mmo3.android.actor.AnimationSprite;
import mmo3.android.actor.EffectSprite;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.actor.Sprite;
import mmo3.android.actor.Unit;
import mmo3.android.anim.Animation;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.MissionTarget;
import game.android.battle.Skill2;
import game.android.battle.SkillEffects;
import game.android.battle.SkillSlot;
import mmo3.android.map.WorldMap;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import app.android.barrier.ChatInfo;
import mmo3.android.screen.view.BattleControls;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.LabelPanel;
import mmo3.android.ui.list.MarqueeView;
import mmo3.android.ui.list.TextLabel;

/** Battle screen: queues battle events, shows effects and runs the turn logic of the battlers. */
public class BattleScreen extends ContainerWidget {
    protected ImageWidget backgroundPanel = null;

    protected EffectView playerPanel = null;

    protected ImageWidget mpBar = null;

    protected ImageWidget commandPanel = null;

    protected EffectView activePet = null;

    protected TextLabel cursor = null;

    protected ImageWidget bottomBar = null;

    protected LabelPanel chatButton = null;

    protected ClickableView attackIcon = null;

    protected LabelPanel sidePanel = null;

    protected MarqueeView effect = null;

    public ImageWidget background;

    public boolean autoMode = false;

    public PlayerCharacter player = null;

    public byte selectedIndex = (byte) -1;

    public Role[] allBattlers = null;

    protected Vector actors = new Vector();

    protected int barHeight = ScreenMetrics.usableHeight >> 3;

    public static boolean confirmPending = false;

    public static boolean battleOver2;

    public static boolean battleFlag;

    public static long lastAutoTime = 0;

    public static int autoBattleDelayMs;

    /** Last skill chosen for the active unit, reused when it acts automatically. */
    private static Skill2 lastSkill;

    /** Unit id that {@link #lastSkill} belongs to. */
    private static int battleRound;

    private BattleMenu battleMenu;

    /**
     * Number of timeouts in online battles outside the player's turn. At 2, the countdown is
     * always forced to zero.
     */
    private int continues;

    BattleControls battleManager;

    public EquipItem target = null;

    public int activeUnitId = -1;

    /** Battlers by slot; slots 0-9 and 10-19 are the two sides. */
    public Role[] enemyBattlers = null;

    public int offsetX = 0;

    public int offsetY = 0;

    public int depth = 0;

    private int hitOffsetY = ScreenMetrics.usableHeight / 5;

    private Vector effectQueue = new Vector();

    public short turnCount = 1;

    public short round = 1;

    private int pendingPetType = 0;

    /** Seconds left in the current turn. */
    public long countdownSec = 60L;

    public long countdownEndMs = 0;

    public byte actionState = 0;

    public byte lastAction = 0;

    public Skill2 currentUnit = null;

    public short pendingParam = (short) -1;

    public byte actionType = 0;

    public byte moveType = 0;

    public Skill2 activeUnit = null;

    public short pendingItemId = (short) -1;

    CachedImage[] iconSprites = new CachedImage[3];

    public boolean autoLocked = false;

    protected boolean confirmed = false;

    public boolean autoCastEnabled = false;

    protected int offsetX2 = 0;

    protected int pulseDir = 1;

    protected int fadeLevel = 0;

    protected int glowDir = 1;

    CachedImage buffer = null;

    private CachedImage banner = null;

    ClickableView pendingAction = null;

    Popup activeSequence = null;

    /**
     * Random source for the AI's acting order, condition rolls and skill choices.
     */
    private Random battleRandom = null;

    protected int catchCount = 0;

    protected Vector actionLog = new Vector();

    /**
     * Scratch list of events resolved during one scan. It is emptied before and after each scan.
     */
    protected Vector finishedCommands = new Vector();

    public boolean needsRefresh = false;

    public boolean battleOver = false;

    public boolean battleVisible = true;

    public BattleEvent battleOverlay;

    /**
     * -1 means no default state is set. While it is -1 and auto is not locked, rounds may be
     * resolved.
     */
    public byte defaultState = -1;

    public final void setViewSize(int width, int height) {
        // Offsets are given in tiles and converted to pixels.
        offsetX = width * WorldMap.tileWidth;
        offsetY = height * WorldMap.tileHeight;
        Unit bat = GameState.findUnit(GameState.session.character.id);
        if (bat != null) {
            depth = bat.getDepth();
        }
    }

    @Override
    public final void onTouch(int action, MotionEvent event, int pid) {
        // Touches go only to a visible popup sequence, at the pointer's current position.
        if (activeSequence != null && activeSequence.isVisible()) {
            int[] coords = TouchDispatcher.getCurrentPosition(pid);
            activeSequence.onTouch(action, coords[0], coords[1]);
        }
    }

    /** Shows an image above the battler in the given slot. */
    public final void showEffectAt(int slot, CachedImage image) {
        if (image != null) {
            short[] pos = getPosition(slot);
            if (pos != null) {
                if (buffer != null) {
                    // With a buffer, the lift above the battler is scaled by ScreenMetrics.scale.
                    // Without one, it is used unscaled.
                    pos[1] -= Math.round(hitOffsetY * ScreenMetrics.scale);
                } else {
                    pos[1] -= hitOffsetY;
                }
                EffectSprite sprite = EffectSprite.create(image, pos[0], pos[1]);
                sprite.layer = 36;
                addEffect(sprite);
            }
        }
    }

    @Override
    public final void paint(Canvas canvas) {
        if (banner != null) {
            // The banner fills the full width and leaves out 30 percent of the bottom bar height
            // at the bottom.
            banner.drawScaled(canvas, 0, 0, ScreenMetrics.usableWidth,
                    ScreenMetrics.usableHeight - bottomBar.height * 3 / 10, ScreenMetrics.defaultAnchor);
        }
    }

    public final void addEffect(EffectSprite sprite) {
        if (sprite != null) {
            // Each earlier kind-6 effect on the same anchor adds 3 to the offset. With two already
            // present, the new one is offset by 6.
            if (sprite.kind == 6) {
                // effects of kind 6 on the same anchor are stacked
                int stacked = 0;
                for (int i = 0; i < actors.size(); i++) {
                    // Every element of actors must be an EffectSprite.
                    EffectSprite other = (EffectSprite) actors.get(i);
                    stacked = other.kind == 6 && other.anchorX == sprite.anchorX && other.anchorY == sprite.anchorY
                            ? stacked + 1 : stacked;
                }
                sprite.setStackOffset(stacked * 3);
            }
            actors.addElement(sprite);
        }
    }

    public final void setBattleMenu(BattleMenu battleMenu) {
        this.battleMenu = battleMenu;
    }

    public final void addCommand(BattleEvent battleEvent) {
        if (battleEvent != null) {
            actionLog.addElement(battleEvent);
        }
    }

    public final void setBackgroundVisible(boolean visible) {
        if (background != null) {
            background.setVisible(visible);
        }
    }

    public final void playAnimation(Sprite[] sprites, Animation animation) {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                Sprite sprite = sprites[i];
                if (sprite != null && animation != null && animation.isReady()) {
                    int x = sprite.x;
                    // The animation starts a quarter of the sprite's height above the sprite and
                    // is mirrored when the sprite faces 1.
                    int y = sprite.y - sprite.height / 4;
                    AnimationSprite anim = new AnimationSprite(animation);
                    anim.x = x;
                    anim.y = y;
                    anim.start(0, 0, sprite.getFacing() == 1, true);
                    addEffect(anim);
                }
            }
        }
    }

    public final void updateUnits(Role[] battlers) {
        if (battlers != null) {
            for (int i = 0; i < battlers.length; i++) {
                Role b = battlers[i];
                if (b != null) {
                    // Dead battlers are released, and living ones have their status updated.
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
     * The battler steps out by ScreenMetrics.offsetX, away from the centre, then back to its
     * start, then waits for the delay. Slots below 10 move left. Slot 3 at x 200 with an offset of
     * 40 goes to 160 and back to 200. getPosition must return a position for this slot.
     */
    public final BattleEvent[] createCommands(byte enclosureIndex, long delay) {
        Vector cmds = new Vector();
        cmds.addElement(BattleEvent.makeTripleByteCommand(enclosureIndex, (byte) 4, (byte) 0));
        short[] pos = getPosition(enclosureIndex);
        int startX = pos[0];
        int extendedStart = startX + (enclosureIndex < 10 ? -1 : 1) * ScreenMetrics.offsetX;
        cmds.addElement(BattleEvent.createByteShorts(enclosureIndex, (short) extendedStart, pos[1]));
        cmds.addElement(BattleEvent.makeTripleByteCommand(enclosureIndex, (byte) 2, (byte) 0));
        cmds.addElement(BattleEvent.createByteShorts(enclosureIndex, (short) startX, pos[1]));
        cmds.addElement(BattleEvent.makeTripleByteCommand(enclosureIndex, (byte) 0, (byte) -1));
        cmds.addElement(BattleEvent.ofLongValue(enclosureIndex, delay));
        if (cmds.size() == 0) {
            return null;
        }
        BattleEvent[] result = new BattleEvent[cmds.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (BattleEvent) cmds.elementAt(i);
        }
        return result;
    }

    @Override
    public void update() {
        super.update();
        // offsetX2 swings between 0 and 7, and fadeLevel between 0 and 15, by one step per frame.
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
        // The value drops by barHeight / 16 per frame and wraps to seven eighths of barHeight. For
        // example, with barHeight 80 it drops by 5 and resets to 70.
        catchCount -= (barHeight >> 4);
        if (catchCount < 0) {
            catchCount = barHeight - (barHeight >> 3);
        }
        if (!confirmed) {
            // Integer division truncates to whole seconds. After two timeouts, the countdown is
            // forced to zero immediately.
            countdownSec = (countdownEndMs - System.currentTimeMillis()) / 1000;
            if (continues >= 2) {
                countdownSec = 0;
            }
            if (countdownSec <= 0) {
                countdownSec = 0;
                if (battleVisible) {
                    if (!isPlayerTurn()) {
                        if (GameState.battleInfo.isOnline()) {
                            // Timeouts are counted only in online battles and only when it is not
                            // the player's turn.
                            continues++;
                        }
                    }
                    // Clearing battleVisible makes the timeout handling below run once, not on
                    // every frame.
                    battleVisible = false;
                    onTimeout();
                    if (!autoLocked && countdownSec >= 0) {
                        countdownSec = 0;
                        Role[] battlers = this.allBattlers;
                        int pidx = findOwnPetIndex();
                        // An index outside the battler array gives no pet.
                        Role pb = (battlers != null && pidx >= 0 && pidx < battlers.length) ? battlers[pidx] : null;
                        Skill2 su = pb.currentSkill;
                        showItemPopup(su);
                        // Any open popup sequence is closed and disposed, and the controls are
                        // disabled, so no choice can be made after the timeout.
                        if (activeSequence != null) {
                            activeSequence.close();
                            activeSequence.dispose();
                            activeSequence = null;
                        }
                        pendingAction = null;
                        battleManager.setEnabled(false);
                    }
                }
            }
            updateCountdown();
        }
        ChatInfo.update(GameState.chatPrimary);
        ChatInfo.update(GameState.chatSecondary);
        if (!GameState.connection.isBusy()) {
            // GameState.tick runs at most once per interval and never while the connection is
            // busy. When getFaceImage returns false, it runs without waiting.
            if (System.currentTimeMillis() >= lastAutoTime || !GameState.getFaceImage()) {
                // The wait until the next tick depends on the mode: fast mode uses the network
                // timeout, locked auto uses autoBattleDelayMs, pending control messages use the
                // idle timeout, and otherwise the pet timeout applies.
                if (autoLocked) {
                    if (GameState.fastMode) {
                        lastAutoTime = System.currentTimeMillis() + GameController.networkTimeout;
                    } else {
                        lastAutoTime = System.currentTimeMillis() + autoBattleDelayMs;
                    }
                } else {
                    if (!GameState.hasNoControlMessages()) {
                        lastAutoTime = System.currentTimeMillis() + GameController.idleTimeout;
                    } else if (GameState.fastMode) {
                        lastAutoTime = System.currentTimeMillis() + GameController.networkTimeout;
                    } else {
                        lastAutoTime = System.currentTimeMillis() + GameController.petTimeout;
                    }
                }
                GameState.tick();
            }
        }
        // A control message from the queue takes priority. When one is handled, the event queue is
        // not processed on this frame.
        if (GameController.handleControl((int) GameState.pollControlQueue())) {
            defaultState = 4;
        } else if (!actionLog.isEmpty()) {
            finishedCommands.removeAllElements();
            // a queued event runs only while it is independent of every event queued before it
            outerLoop:
            for (int i = 0; i < actionLog.size(); i++) {
                BattleEvent cmd = (BattleEvent) actionLog.elementAt(i);
                for (int j = 0; j < i; j++) {
                    BattleEvent prev = (BattleEvent) actionLog.elementAt(j);
                    // An event may run only if every event queued before it has a different target
                    // and neither target is -1. Any failed test breaks out of the whole scan, so
                    // no later event ever overtakes a blocked one. An event with target -1
                    // therefore waits until everything before it has left the queue, and then
                    // holds back everything after it.
                    if (prev.targetId == cmd.targetId || prev.targetId == -1 || cmd.targetId == -1) {
                        break outerLoop;
                    }
                    if (prev.isJump() && cmd.isJump()) {
                        // Two jump events may not run together if either one refers to the other
                        // by action code.
                        boolean prevToCurr = hasActionCode(prev, cmd);
                        boolean currToPrev = hasActionCode(cmd, prev);
                        if (prevToCurr || currToPrev) {
                            break outerLoop;
                        }
                        byte prevTarget = (byte) prev.targetId;
                        byte currTarget = (byte) cmd.targetId;
                        // Dividing by ten gives the side of a slot (0-9 or 10-19). Jumps on
                        // different sides must also have no status byte in common. Jumps on the
                        // same side are not checked here.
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
                // Events are executed again on every frame until they report resolved. Resolved
                // events stay in the queue and still block later events during this scan. They are
                // only removed after the scan, so the loop indices do not shift while it runs.
                cmd.execute();
                if (cmd.isResolved()) {
                    if (!autoLocked && defaultState == -1) {
                        // This runs at most once while defaultState stays -1. A resulting state
                        // queues a notice with target -1, which by the rule above runs only after
                        // every earlier event has finished.
                        defaultState = refreshButton();
                        if (defaultState != -1) {
                            BattleEvent e = BattleEvent.buildDisconnectNotice();
                            e.targetId = -1;
                            if (e != null) {
                                actionLog.addElement(e);
                            }
                        }
                    }
                    finishedCommands.addElement(cmd);
                }
            }
            for (int i = 0; i < finishedCommands.size(); i++) {
                actionLog.removeElement(finishedCommands.elementAt(i));
            }
            finishedCommands.removeAllElements();
        }
        // The battle ends only once every effect, queued event and overlay has finished. State 11
        // follows a victory, and state 12 any other outcome.
        if (battleOver && actors.isEmpty() && actionLog.isEmpty()
                && (battleOverlay == null || battleOverlay.isResolved())) {
            if (GameState.battleInfo.victory) {
                GameController gc = GameController.instance;
                GameController.setState((byte) 11);
            } else {
                GameController gc = GameController.instance;
                GameController.setState((byte) 12);
            }
            battleOver2 = true;
        } else {
            if (!autoLocked && defaultState == -1) {
                // The turn is captured once for AI condition type 4.
                long turn = turnCount;
                boolean islift;
                // A round is resolved when a pending action exists and either has no target, has
                // actionType above 0, or auto battle is on. On the player's turn, it is resolved
                // only after the countdown has run out and no refresh is pending.
                if (!autoLocked) {
                    if (actionState > 0) {
                        if (target == null) {
                            islift = true;
                        } else {
                            islift = (actionType > 0) ? true : GameState.isAutoBattle();
                        }
                    } else if (isPlayerTurn()) {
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
                    Role[] candidates = this.enemyBattlers;
                    for (Role candidate : candidates) {
                        if (candidate != null && candidate.isActive()) {
                            bats[count++] = candidate;
                        }
                    }
                    boolean stop = false;
                    for (int bi = 0; bi < count; bi++) {
                        // Resolution stops after round 35, once the side opposite selectedIndex is
                        // clear, or once the player has fled or its own side is clear. A stop
                        // means no new round markers are queued.
                        if (round > 35) {
                            stop = true;
                            break;
                        } else if (isGroupClear(this.enemyBattlers, selectedIndex < 10 ? 10 : 0)) {
                            stop = true;
                            break;
                        } else if (this.enemyBattlers[player.slot].fled
                                || isGroupClear(this.enemyBattlers, selectedIndex < 10 ? 0 : 10)) {
                            stop = true;
                            break;
                        }
                        if (bats[bi] == null || !bats[bi].isActive()) {
                            continue;
                        }
                        // This is one step of a selection sort. The best remaining battler is
                        // picked with isBetterTarget, which takes a random source, and swapped
                        // into place bi. The acting order is therefore decided one battler at a
                        // time, after earlier actions have taken effect.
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
                        if (!(tgt != null && tgt.isActive() && !tgt.isStunned())) {
                            continue;
                        }
                        if (tgt != null) {
                            // Every battler except the active unit chooses its action through
                            // status effects or its AI config. The active unit uses the choice
                            // stored on this screen.
                            if (!(tgt != null && tgt.unitId == activeUnitId)) {
                                Role[] battlers = this.enemyBattlers;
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
                                    // A forced action from a status takes precedence. Otherwise
                                    // the AI conditions are tried in order, and the first one that
                                    // holds decides the skill.
                                    SkillSlot skillResult = SkillEffects.createStatusEvent(actor);
                                    if (skillResult == null) {
                                        if (actor.aiConfig != null && actor.aiConfig.types != null) {
                                            MissionTarget config = actor.aiConfig;
                                            byte[] types = actor.aiConfig.types;
                                            for (int k = 0; k < types.length; k++) {
                                                boolean bool;
                                                switch (config.types[k]) {
                                                    case 1:
                                                        bool = GameController.activeScene.turnCount == config.values[k] ? true : false;
                                                        break;

                                                    case 2:
                                                        // This is HP as a whole percent and needs maxHp to
                                                        // be non-zero. For example, hp 30 and maxHp 120 give
                                                        // 25.
                                                        bool = actor.hp * 100 / actor.maxHp >= config.values[k] ? true : false;
                                                        break;

                                                    case 3: {
                                                        bool = false;
                                                        // (slot / 10) * 10 is the first slot of the
                                                        // battler's own side. Slot 13 gives 10, and slot 4
                                                        // gives 0.
                                                        int base = (actor.slot / 10) * 10;
                                                        for (int ei = base; ei < base + 10; ei++) {
                                                            Role e = GameController.activeScene.enemyBattlers[ei];
                                                            if (e != null && e.isDead()) {
                                                                bool = true;
                                                                break;
                                                            }
                                                        }
                                                        if (bool) {
                                                            // The roll happens only if some battler on the own
                                                            // side is dead. It passes with a chance of values[k]
                                                            // percent.
                                                            bool = Layout.randomInt(rnd, 100) < config.values[k] ? true : false;
                                                        }
                                                        break;
                                                    }

                                                    case 4:
                                                        bool = turn >= config.values[k] ? true : false;
                                                        break;

                                                    case 5: {
                                                        // (1 - slot / 10) * 10 is the first slot of the
                                                        // opposing side. Slot 13 gives 0, and slot 4 gives
                                                        // 10.
                                                        int base = (1 - actor.slot / 10) * 10;
                                                        BattleScreen scene = GameController.activeScene;
                                                        bool = countActivePets(GameController.activeScene.enemyBattlers, base) >= config.values[k] ? true : false;
                                                        break;
                                                    }

                                                    case 6: {
                                                        int base = (actor.slot / 10) * 10;
                                                        BattleScreen scene = GameController.activeScene;
                                                        bool = countActivePets(GameController.activeScene.enemyBattlers, base) >= config.values[k] ? true : false;
                                                        break;
                                                    }

                                                    case 7:
                                                        bool = true;
                                                        break;

                                                    case 8:
                                                        bool = Layout.randomInt(rnd, 100) < config.values[k] ? true : false;
                                                        break;

                                                    case 9: {
                                                        byte slotValue = (byte) config.values[k];
                                                        // The value is used as a slot index, so it is first
                                                        // checked to lie within 0 to 19.
                                                        if (!(slotValue < 0 || slotValue > 19) && GameController.activeScene.enemyBattlers != null) {
                                                            Role other = GameController.activeScene.enemyBattlers[config.values[k]];
                                                            bool = other != null && other.isActive() ? true : false;
                                                        } else {
                                                            bool = false;
                                                        }
                                                        break;
                                                    }

                                                    case 10:
                                                        if (GameController.activeScene != null) {
                                                            bool = GameController.activeScene.countOnSide(actor.slot) >= config.values[k] ? true : false;
                                                        } else {
                                                            bool = false;
                                                        }
                                                        break;

                                                    case 11:
                                                        if (GameController.activeScene != null) {
                                                            bool = GameController.activeScene.countOnSide(actor.slot < 10 ? 10 : 0) >= config.values[k] ? true : false;
                                                        } else {
                                                            bool = false;
                                                        }
                                                        break;

                                                    default:
                                                        bool = false;
                                                }
                                                if (bool) {
                                                    skillResult = new SkillSlot(null, (byte) 2);
                                                    skillResult.level = config.flags[k];
                                                    if (config.leftNodes[k] != null && config.rightNodes[k] != null) {
                                                        // When both branches are set, the lowest bit of a
                                                        // random int picks one with even odds.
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
                                                    // If there is no skill, or the actor lacks MP for
                                                    // it, the basic skill is used instead, and the
                                                    // condition's label is kept.
                                                    if (skillResult.skill == null || skillResult.skill.mpCost > actor.mp) {
                                                        skillResult = new SkillSlot(actor.getBasicSkill(), (byte) 2);
                                                    }
                                                    skillResult.label = config.texts[k];
                                                    break;
                                                }
                                            }
                                        }
                                        // When no status applies and no condition holds, the actor
                                        // uses its basic skill.
                                        if (skillResult == null) {
                                            skillResult = new SkillSlot(actor.getBasicSkill(), (byte) 2);
                                        }
                                    }
                                    if (skillResult != null) {
                                        // A non-blank label queues a named event for the actor
                                        // ahead of its action.
                                        if (skillResult.label != null && skillResult.label.trim().length() > 0) {
                                            BattleEvent battleEvent = BattleEvent.makeNamedCommand(actor.slot, skillResult.label);
                                            if (battleEvent != null) {
                                                actionLog.addElement(battleEvent);
                                            }
                                        }
                                        Skill2 chosenSkill = skillResult.skill;
                                        if (chosenSkill != null) {
                                            byte skillTarget = SkillEffects.selectSkillTarget(actor, this, chosenSkill, skillResult.level, rnd, skillResult.slotIndex);
                                            Vector vector = new Vector();
                                            // Buff effects triggered at the start of the action
                                            // are collected in the same vector as the cast
                                            // results. All of them become children of the queued
                                            // action event.
                                            SkillEffects.triggerBuffEffects(this, actor, true, this.turnCount, vector);
                                            // A negative result from castSkill means nothing is
                                            // queued. An inactive actor counts as 0, so its event
                                            // is still queued.
                                            if ((actor.isActive()
                                                    ? SkillEffects.castSkill(chosenSkill, skillTarget, vector, actor, rnd, this, this.turnCount)
                                                    : 0) >= 0) {
                                                BattleEvent[] children = new BattleEvent[vector.size()];
                                                vector.copyInto(children);
                                                BattleEvent battleEvent = BattleEvent.ofUnitWithChildren(slot, skillTarget, this.turnCount, chosenSkill, children);
                                                if (battleEvent != null) {
                                                    actionLog.addElement(battleEvent);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                SkillSlot ss = SkillEffects.createStatusEvent(tgt);
                                if (ss != null) {
                                    performAction(tgt, (byte) 1, ss.skill,
                                            SkillEffects.selectSkillTarget(tgt, this, ss.skill, ss.level, rnd, ss.slotIndex),
                                            (short) 0, rnd);
                                } else if (hasPlannedAction(tgt)) {
                                    Skill2 skill = tgt.currentSkill;
                                    // The remembered skill is reused only for the same unit, only
                                    // if that unit can pay its MP cost, and only for target types
                                    // 1, 2, 3 or 6.
                                    if (lastSkill != null && battleRound == tgt.unitId && tgt.mp >= lastSkill.mpCost
                                            && (lastSkill.target == 1 || lastSkill.target == 2 || lastSkill.target == 3 || lastSkill.target == 6)
                                            && lastSkill != null) {
                                        skill = lastSkill;
                                    }
                                    byte skillTarget = SkillEffects.selectSkillTarget(tgt, this, skill, (byte) 16, new Random(), 0);
                                    if (skill != null) {
                                        // For a known skill, findBestSlot replaces the target
                                        // chosen above.
                                        skillTarget = findBestSlot(skill, tgt.slot);
                                    }
                                    performAction(tgt, (byte) 1, skill, skillTarget, (short) 0, rnd);
                                } else if (tgt != null && target != null && tgt.unitId == target.unitId) {
                                    performAction(tgt, actionType, activeUnit, moveType, pendingItemId, rnd);
                                } else {
                                    byte lastState = this.actionState;
                                    Skill2 lastUnit = this.currentUnit;
                                    byte lastA = this.lastAction;
                                    short lastP = this.pendingParam;
                                    // This remembers the active unit's choice so that it can be
                                    // reused when the unit acts automatically.
                                    if (tgt.unitId == activeUnitId) {
                                        battleRound = tgt.unitId;
                                        lastSkill = lastUnit;
                                    }
                                    performAction(tgt, lastState, lastUnit, lastA, lastP, rnd);
                                }
                            }
                        }
                        // Battlers made inactive by actions earlier in this round are cleared, so
                        // they are neither picked nor asked to act later.
                        for (int bi2 = 0; bi2 < count; bi2++) {
                            Role b = bats[bi2];
                            if (b != null && !b.isActive()) {
                                bats[bi2] = null;
                            }
                        }
                    }

                    // Buffs are ticked with the next round number. Unless resolution stopped, a
                    // round-end marker (1, round) and a round-start marker (0, round + 1) are
                    // queued.
                    SkillEffects.tickAllBuffs(this, round + 1, actionLog);
                    if (!stop) {
                        needsRefresh = true;
                        BattleEvent battleEvent = BattleEvent.makeByteShortCommand((byte) 1, round);
                        actionLog.addElement(battleEvent);
                        round = (short) (round + 1);
                        battleEvent = BattleEvent.makeByteShortCommand((byte) 0, round);
                        actionLog.addElement(battleEvent);
                    }
                    // After a stop, autoMode blocks any further round resolution. The pending
                    // choice is cleared in every case.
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
            layoutWidgets();
            if (effect != null) {
                effect.advance();
            }
        }
    }
}

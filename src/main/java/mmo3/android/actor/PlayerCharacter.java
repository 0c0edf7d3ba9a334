/*
 * Holds the playing character's state and the operations on it. The state is a 188-entry slots
 * array split into equipment (0-19), backpack (20-83), pet (84-91) and storage (92-187) ranges,
 * plus attributes, guild, team, buff and contact data. load parses the server's binary player
 * record into these fields and builds the ImageLoader animations from equipBits. Equipping and
 * unequipping rewrite bit fields of equipBits through writeBitField, encodeItemBits and
 * buildEquipState, rebuild the loaders and then refresh combat stats. Backpack changes run through
 * describeItem to report quest item progress, and the static guide helpers read or set GameState
 * flags.
 */
package mmo3.android.actor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.archive.SoundManager;
import game.android.battle.Buff;
import game.android.battle.Building;
import game.android.battle.ChatMessage;
import game.android.battle.EffectSet;
import game.android.battle.EquipItem;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Inventory;
import game.android.battle.Item3;
import mmo3.android.battle.ItemBundle;
import game.android.battle.ItemStack;
import game.android.battle.Item2;
import game.android.battle.QuestData;
import game.android.battle.Score;
import game.android.battle.Skill;
import game.android.battle.Skill2;
import game.android.battle.SkillEffects;
import game.android.battle.UsableItem;
import mmo3.android.image.ImageLoader;
import mmo3.android.map.WorldMap;
import mmo3.android.screen.Updatable;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import app.android.barrier.ChatInfo;

import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;

/**
 * Several methods read GameState.instance.player instead of this: collectSkillItems,
 * describeItem's quest list, encodeItemBits' gender choice and the tutorial slot search. Called on
 * any other PlayerCharacter, they mix in the playing character's data.
 */
public final class PlayerCharacter extends Unit {
    /**
     * Ten rows of seven values. buildEquipState picks the first row whose column 0 equals subIndex
     * and whose column 1 equals typeIndex. It writes column 6 into the 7-bit field at 28, column 5
     * into the 4-bit field at 74 and column 4 into the 3-bit field at 80; columns 2 and 3 are not
     * read here. Each subIndex from 1 to 5 has one row for typeIndex 1 and one for typeIndex 0.
     */
    public static final int[][] slotTable = {{5, 1, 9, 1, 1, 6, 26}, {5, 0, 9, 1, 1, 6, 1}, {1, 1, 9, 7, 5, 1, 2},
            {1, 0, 9, 7, 5, 1, 3}, {2, 1, 8, 1, 2, 2, 4}, {2, 0, 8, 1, 2, 2, 5}, {3, 1, 1, 2, 3, 3, 6},
            {3, 0, 1, 2, 3, 3, 7}, {4, 1, 5, 6, 4, 4, 8}, {4, 0, 5, 6, 4, 4, 9}};
    public static int maxLimit = 3000;
    public static boolean enabled = true;
    public String nickname;
    public int extraA;
    public int extraB;
    /**
     * Slot of the partner pet in the pet range from 84. load reads it from the record and releases
     * the partner when it is 0 or less. setPartner sets it with indexOfPet, which gives -1 when
     * the pet is not in a pet slot. hasPartner needs it above 0.
     */
    public short targetSlot;
    /** The pet fighting beside this character (see targetSlot); null when none is out. */
    public EquipItem partner;
    /** Commands queued for this character apart from pendingActions; onTick runs an opcode 26 at its head. */
    public Vector pendingQueue = new Vector<>();
    /** Online state byte of the player record (load). */
    /** The two timer values of the player record (load); timerA above 0 lets the character act. */
    public int timerA;
    public int timerB;
    /** Where the player stands, as the player record gives it (load). */
    public short mapLocation;
    public short mapIndex;
    public short mapOrder;
    public short worldMapLocationId;
    public short mapLayer;
    public int battlePoints;
    /** Guild membership from the player record (load); guildId 0 means none. */
    public String guildName;
    public int guildId;
    public String guildTitle;
    public byte guildRank;
    public byte guildPosition;
    public short guildLevel;
    public int statusValue;
    /** The unit block of the character record: how far the pet guide hints have got (see UnitData). */
    public UnitData petInfo;
    /** Quests are handed in with the finish request instead of the submit one; no reply sets it. */
    public boolean autoSubmit;
    /** The camp (side) the character has joined and its rank there. */
    public int camp;
    public int campRank;
    /** Attribute points gained with the levels and points already spent. */
    public int pointsGained;
    public int pointsSpent;
    // What quest conditions (Condition) check besides level, attributes and items.
    /** Experience that still counts toward quest conditions. */
    public int validExp;
    /** Skill experience gathered and not yet spent. */
    private int skillExp;
    public short jobCoefficient;
    public short luck;
    /** 1 while the character is raising a child; childCount children so far. */
    public byte childState;
    public int childCount;
    /** Bit n set: child member n has been captured. */
    public int capturedChildren;
    /** 1 while a child is being enrolled, 2 once it is enrolled. */
    public byte childEnrollState;
    /** The age of the character's child. */
    public short childAge;
    private boolean moving;
    /** Set while the character runs a street stall (peddling). */
    public boolean peddling;
    public Score[] buffScores;
    private Item3[] equippedCache;
    private long nextTipTime;
    private long nowTime;
    private Vector setList;
    private Vector kindList;
    public boolean dirty = false;
    public boolean locked = false;
    public long lastTick = 0L;
    public int linkedId = -1;
    /**
     * Tile id of the unit that tryDuel last sent a duel request to; -1 until then.
     */
    public int pkTargetId = -1;
    /**
     * While true, onTick leaves pendingActions untouched and runs the Unit tick instead.
     */
    public boolean paused = false;
    /**
     * Queued Packet actions. onTick executes the head each tick and drops it once resolved. While
     * this is non-empty and actionLocked is false, checkCanMove and canMoveNow refuse movement and
     * canFollow returns true.
     */
    public Vector pendingActions = new Vector<>();
    /**
     * Bit 1 is the remote warehouse access flag, read by hasStateBit and set by
     * openWarehouseField; load replaces the whole value.
     */
    public short stateFlags = 0;
    /**
     * Cleared by resetReady and carried over by copy.
     */
    public boolean refreshed = false;
    public long lastSaveTime = 0L;
    public boolean hidden = false;
    /**
     * Base attributes, overwritten by load. Field initializers run in declaration order, so the
     * derived attributes below start as copies of these base values (2 each).
     * checkEquipRequirements compares the derived ones, not these, with an item's requirements.
     */
    public short baseConstitution = 2;
    public short baseStrength = 2;
    public short baseIntelligence = 2;
    public short baseAgility = 2;
    public short baseVigor = 2;
    public short baseWill = 2;
    public short constitution = baseConstitution;
    public short strength = baseStrength;
    public short intelligence = baseIntelligence;
    public short agility = baseAgility;
    public short vigor = baseVigor;
    public short will = baseWill;
    public short vitalityPercent = 0;
    public short strengthPercent = 0;
    public short intelligencePercent = 0;
    public short agilityPercent = 0;
    public short spiritPercent = 0;
    public short willpowerPercent = 0;
    /**
     * getEnergyPercent turns this pair into a percentage, and it rewrites maxEnergy to 100 when
     * that is 0 or less.
     */
    public int currentEnergy = 0;
    public int maxEnergy = 100;
    /**
     * Unspent attribute points from the record; updateRequirements raises the attribute hint at
     * level 5 while this is above 0.
     */
    public short pendingBonus = 0;
    public short pendingPenalty = 0;
    public int fame = 0;
    public String signature = null;
    /**
     * Quests that describeItem found complete while their finished flag was still false; they get
     * no tip there and are queued here instead.
     */
    public Vector pendingAchievements = new Vector<>();
    public int counterA = 0;
    public int counterB = 0;
    public int counterC = 0;
    public int extraCounter = 0;
    public String mapName = null;
    public byte extraByte = 0;
    public byte statusByte = 0;
    public String motto;
    /**
     * Twenty QuestData entries from the constructor. hasSkill, findQuest, describeItem and
     * updateRequirements scan it and skip null entries.
     */
    public QuestData[] skillBook;
    public byte[] extraBytes;
    public boolean loaded;
    // 0-19 equipment, 20-83 backpack, 84-91 pets, 92-187 storage
    public ItemStack[] slots;
    public Building activeEffect;
    /**
     * Six preset battle chat lines from resources; copy shares the chatMessagesAlt array with the
     * source instead of copying it.
     */
    public final String[] chatMessages;
    public String[] chatMessagesAlt;
    /**
     * Team followers. The list is created on the first addFollower and set back to null by
     * clearFollowers, so every reader checks for null.
     */
    public Vector followers;
    /**
     * Friend, block and recent contacts. addFriend and addBlock skip a unit whose tileId is
     * already listed; addRecent keeps the recent list to 20 entries, newest first.
     */
    public Inventory friendList;
    public Inventory blockList;
    public Inventory recentList;
    private final int maxBackpack;
    public boolean guideStarted;
    public boolean actionLocked;
    public boolean equipTutorial;
    public boolean inBattle;
    public boolean battleRequested;
    public boolean inCombat;
    public boolean inQueue;
    public boolean inShop;
    public boolean inMenu;
    public boolean inDialog;
    public boolean inTrade;
    public boolean tradeLocked;
    public byte mode;
    public boolean questHintPending;
    public boolean resting;
    public boolean attributeHintPending;
    public boolean skillTutorialPending;
    public boolean guideWaiting;
    public boolean pendingRefresh;
    public boolean guideQueued;
    public short lastSlot;
    /** The battle shortcut (teamTable column) the player chose last. */
    public int lastShortcutIndex;

    /**
     * Passes 2 to the Unit constructor. The state flags start false, lastSlot starts at -1, and no
     * followers list exists until addFollower creates one.
     */
    public PlayerCharacter() {
        super((byte) 2);
        motto = MainActivity.instance.getString(R.string.empty_string);
        skillBook = new QuestData[20];
        extraBytes = null;
        loaded = false;
        // 188 slots: 20 equipment, 64 backpack, 8 pet and 96 storage, the ranges that every loop
        // in this class uses.
        slots = new ItemStack[188];
        activeEffect = null;
        chatMessages = new String[]{MainActivity.instance.getString(R.string.battle_chat_msgs_0),
                MainActivity.instance.getString(R.string.battle_chat_msgs_1),
                MainActivity.instance.getString(R.string.battle_chat_msgs_2),
                MainActivity.instance.getString(R.string.battle_chat_msgs_3),
                MainActivity.instance.getString(R.string.battle_chat_msgs_4),
                MainActivity.instance.getString(R.string.battle_chat_msgs_5)};
        chatMessagesAlt = new String[]{MainActivity.instance.getString(R.string.battle_chat_msgs_0),
                MainActivity.instance.getString(R.string.battle_chat_msgs_1),
                MainActivity.instance.getString(R.string.battle_chat_msgs_2),
                MainActivity.instance.getString(R.string.battle_chat_msgs_3),
                MainActivity.instance.getString(R.string.battle_chat_msgs_4),
                MainActivity.instance.getString(R.string.battle_chat_msgs_5)};
        followers = null;
        friendList = new Inventory((byte) 1);
        blockList = new Inventory((byte) 2);
        recentList = new Inventory((byte) 0);
        maxBackpack = 20;
        guideStarted = false;
        actionLocked = false;
        equipTutorial = false;
        inBattle = false;
        battleRequested = false;
        inCombat = false;
        inQueue = false;
        inShop = false;
        inMenu = false;
        inDialog = false;
        inTrade = false;
        tradeLocked = false;
        mode = 0;
        questHintPending = false;
        resting = false;
        attributeHintPending = false;
        skillTutorialPending = false;
        guideWaiting = false;
        pendingRefresh = false;
        guideQueued = false;
        lastSlot = -1;
    }

    /**
     * Returns the stack in slot only when its item's type equals category, else null; an
     * out-of-range or empty slot also gives null. Callers pass 1 for equipment and then cast to
     * Equipment, or 4 for pets and then cast to Item2.
     */
    private ItemStack findItemInSlot(short slot, byte category) {
        ItemStack stack;
        if (slots != null && slot >= 0 && slot < slots.length && slots[slot] != null) {
            stack = slots[slot];
            if (stack == null || stack.item == null || stack.item.type != category) {
                stack = null;
            }
        } else {
            stack = null;
        }
        return stack;
    }

    /**
     * Stores stack in slots from up to to (exclusive). The scan returns at the first existing
     * stack that canMerge accepts, even when an empty slot came earlier. With slot 20 empty and
     * slot 25 mergeable, slot 25 gets the count and is returned, and stack itself is not stored.
     * With no merge, stack goes into the earliest empty slot. Returns -1 when the range is full,
     * stack is null or the range leaves the array.
     */
    private short placeInRange(ItemStack stack, int from, int to) {
        short result;
        if (stack != null && from >= 0 && to <= slots.length) {
            int firstEmpty = -1;
            for (; from < to; from++) {
                ItemStack existing = slots[from];
                if (existing == null) {
                    if (firstEmpty < 0) {
                        firstEmpty = from;
                    }
                } else if (stack.canMerge(existing)) {
                    // The counts are added without a check against the item's maxStack.
                    existing.count += stack.count;
                    return (short) from;
                }
            }
            // Reached only when nothing merged. firstEmpty stays -1 when every slot in range is
            // occupied, and that is the value returned.
            if (firstEmpty != -1) {
                slots[firstEmpty] = stack;
            }
            result = (short) firstEmpty;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Writes an appearance value and its companion value into the bits by part number (the item
     * subType). Each Layout.writeBits call takes the array, a bit position, a width and a value
     * and returns the array, so the inner call's result feeds the outer one. For field 3, value
     * goes into 6 bits at 6 and extra into 2 bits at 4, the same fields buildEquipState fills from
     * hp and mp. Field 10 writes value only, and any other field number writes nothing.
     */
    public static void writeBitField(byte[] bits, int field, int value, int extra) {
        switch (field) {
            case 1:
                Layout.writeBits(Layout.writeBits(bits, 74, 4, value), 72, 2, extra);
                break;
            case 2:
                Layout.writeBits(Layout.writeBits(bits, 80, 3, value), 78, 2, extra);
                break;
            case 3:
                Layout.writeBits(Layout.writeBits(bits, 6, 6, value), 4, 2, extra);
                break;
            case 4:
                Layout.writeBits(Layout.writeBits(bits, 14, 4, value), 12, 2, extra);
                break;
            case 5:
                Layout.writeBits(Layout.writeBits(bits, 28, 7, value), 26, 2, extra);
                break;
            case 8:
                Layout.writeBits(Layout.writeBits(bits, 49, 5, value), 47, 2, extra);
                break;
            case 9:
                Layout.writeBits(Layout.writeBits(bits, 56, 6, value), 54, 2, extra);
                break;
            case 10:
                Layout.writeBits(bits, 20, 6, value);
                break;
            case 11:
                Layout.writeBits(Layout.writeBits(bits, 64, 2, value), 62, 2, extra);
                break;
            case 12:
                Layout.writeBits(Layout.writeBits(bits, 68, 4, value), 66, 2, extra);
                break;
            case 15:
                Layout.writeBits(Layout.writeBits(bits, 85, 5, value), 83, 2, extra);
                break;
            default:
                break;
        }
    }

    /**
     * Encodes the item's style and color into bits in place and returns the same array; a null
     * item leaves it unchanged. The style is chosen by GameState.instance.player.typeIndex (0
     * selects maleStyle), not by the character whose bits are passed.
     */
    public static byte[] encodeItemBits(Equipment item, byte[] bits) {
        if (item != null) {
            short style;
            if (GameState.instance.player.typeIndex == 0) {
                style = item.maleStyle;
            } else {
                style = item.femaleStyle;
            }
            // Type 1 with itemType 2 uses three fields: weaponCategory in 4 bits at 43, style in 6
            // bits at 37 and color in 2 bits at 35. Every other item goes through writeBitField,
            // keyed by its subType.
            if (item.type == 1 && (short) item.itemType == 2) {
                byte shape = item.weaponCategory;
                byte color = item.color;
                Layout.writeBits(Layout.writeBits(Layout.writeBits(bits, 43, 4, shape), 37, 6, style), 35, 2, color);
            } else {
                writeBitField(bits, item.subType, style, item.color);
            }
        }
        return bits;
    }

    /**
     * Writes 10 into the 4-bit field at 43 and 0 into the style and color fields at 37 and 35.
     * These are the same three fields that encodeItemBits fills for an itemType 2 item.
     */
    public static void resetEquipBits(byte[] bits) {
        Layout.writeBits(Layout.writeBits(Layout.writeBits(bits, 43, 4, 10), 37, 6, 0), 35, 2, 0);
    }

    /**
     * Each guide setter below sets one GameState flag to true and calls saveSettings so the flag
     * persists; none of them clears a flag. The getters read the same flags: setDJFlag pairs with
     * isPetGuideShown, setDsFlag with isMailGuideShown, setDlFlag with isSkillGuideShown, setFlagK
     * with getFlagK and finishTutorialStep with isBattleGuideShown.
     */
    public static void setMapGuideShown() {
        GameState.guideMap = true;
        GameState.saveSettings();
    }

    public static void setCounter() {
        GameState.guideEquip = true;
        GameState.saveSettings();
    }

    /** True once the equip guide has run (setCounter); the bag then no longer continues it. */
    public static boolean isTutorialLocked() {
        return GameState.guideEquip;
    }

    public static boolean isPetGuideShown() {
        return GameState.guidePet;
    }

    public static void setDJFlag() {
        GameState.guidePet = true;
        GameState.saveSettings();
    }

    public static boolean isShopGuideShown() {
        return GameState.guideShop;
    }

    public static void setShopGuideShown() {
        GameState.guideShop = true;
        GameState.saveSettings();
    }

    public static boolean isMailGuideShown() {
        return GameState.guideMail;
    }

    public static void setDsFlag() {
        GameState.guideMail = true;
        GameState.saveSettings();
    }

    public static void setTeamGuideShown() {
        GameState.guideTeam = true;
        GameState.saveSettings();
    }

    public static void setChatFlag() {
        GameState.guideChat = true;
        GameState.saveSettings();
    }

    public static void setDIFlag() {
        GameState.guideForge = true;
        GameState.saveSettings();
    }

    public static void setSystemFlag() {
        GameState.guideSetting = true;
        GameState.saveSettings();
    }

    public static void finishTutorialStep() {
        GameState.guideAttack = true;
        GameState.saveSettings();
    }

    /**
     * Lists the distinct usable items (type 2 with useFlags bit 1) in the playing character's
     * backpack, in slot order. Empty stacks are skipped, and when several stacks share an id only
     * the first stack's item object is kept.
     */
    public static Vector collectSkillItems() {
        Vector result = new Vector<>();
        for (int i = 20; i < 84; i++) {
            ItemStack stack = GameState.instance.player.slots[i];
            if (stack != null && stack.count > 0 && stack.item != null) {
                Item3 item = stack.item;
                if (item.type == 2 && (((UsableItem) item).useFlags & 1) != 0) {
                    boolean exists = false;
                    for (int j = 0; j < result.size(); j++) {
                        if (((Item3) result.elementAt(j)).id == stack.item.id) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        result.addElement(stack.item);
                    }
                }
            }
        }
        return result;
    }

    public static boolean isAlwaysAllowed() {
        return true;
    }

    /**
     * The novice maps are the maps outside the normal set that are not battle maps (see
     * WorldMap.isNormalMap): items are neither sold nor dropped there.
     */
    public static boolean isNoviceMap() {
        return GameState.currentMap != null && !GameState.currentMap.isNormalMap() && !GameState.currentMap.isBattleMap();
    }

    /**
     * Unlike isNoviceMap, this does not check GameState.currentMap for null, so it needs a loaded
     * map.
     */
    public static boolean isBattleIdle() {
        return GameState.currentMap.isBattleMap();
    }

    public static boolean isQuestGuideShown() {
        return GameState.guideQuest;
    }

    public static void setQuestGuideShown() {
        GameState.guideQuest = true;
        GameState.saveSettings();
    }

    public static boolean isSkillGuideShown() {
        return GameState.guideSkill;
    }

    public static void setDlFlag() {
        GameState.guideSkill = true;
        GameState.saveSettings();
    }

    public static boolean getFlagK() {
        return GameState.attributeGuideShown;
    }

    public static void setFlagK() {
        GameState.attributeGuideShown = true;
        GameState.saveSettings();
    }

    public static boolean isBattleGuideShown() {
        return GameState.guideAttack;
    }

    public static boolean isBackpackSlot(short slot) {
        return slot >= 20 && slot < 84;
    }

    /**
     * The checks run in order and the first failing one shows its tip: flags4 bit 4, then bit 8 or
     * 0x10, then both levels at 15 or more, then the level gap. Only a player more than 5 levels
     * above the target is refused. A level 30 player gets the third tip against a level 24 target,
     * but against 25 or 40 the kind 2 fight request is sent. If either side is below 15, the
     * fourth tip shows.
     */
    public static void tryPkAttack(Unit target) {
        if ((target.flags4 & 4) == 4) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_pk_1));
        } else if ((target.flags4 & 8) > 0 || (target.flags4 & 0x10) > 0) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_pk_2));
        } else if (GameState.instance.player.level >= 15 && target.level >= 15) {
            if (GameState.instance.player.level - target.level > 5) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_pk_3));
            } else {
                Packet packet = Packet.createFightRequest((byte) 2, target.tileId, (byte) -1);
                GameView.send(true, packet);
            }
        } else {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_pk_4));
        }
    }

    public static boolean isExtraSlot(short slot) {
        return slot >= 92 && slot < 188;
    }

    /**
     * Uses the same flag checks as tryPkAttack without the level rules. On success it sends a kind
     * 3 fight request, stores the target's tile id in the playing character's pkTargetId and
     * redraws the frame.
     */
    public static void tryDuel(Unit target) {
        if ((target.flags4 & 4) == 4) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_duel_1));
        } else if ((target.flags4 & 8) > 0 || (target.flags4 & 0x10) > 0) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_duel_2));
        } else {
            Packet packet = Packet.createFightRequest((byte) 3, target.tileId, (byte) -1);
            GameView.send(false, packet);
            GameState.instance.player.pkTargetId = target.tileId;
            GameView.instance.drawFrame();
        }
    }

    /**
     * getFriend and getBlocked return null when the list is missing or the id is not listed.
     */
    public final Unit getFriend(int unitId) {
        return friendList == null ? null : friendList.find(unitId);
    }

    public final Unit getBlocked(int unitId) {
        return blockList == null ? null : blockList.find(unitId);
    }

    /**
     * Builds the copy from Unit's copy and copyStateTo, then copies this class's fields. The slots
     * array is new but holds the same ItemStack objects, so changing a stack's count shows in
     * both. equipBits is cloned, while chatMessagesAlt and extraBytes are shared.
     */
    @Override
    public final Role copy() {
        PlayerCharacter copy = (PlayerCharacter) super.copy();
        super.copyStateTo(copy);
        copy.slots = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            copy.slots[i] = slots[i];
        }
        copy.linkedId = linkedId;
        copy.nickname = nickname;
        copy.lastSaveTime = lastSaveTime;
        copy.hidden = hidden;
        copy.baseConstitution = baseConstitution;
        copy.baseStrength = baseStrength;
        copy.baseIntelligence = baseIntelligence;
        copy.baseAgility = baseAgility;
        copy.baseVigor = baseVigor;
        copy.baseWill = baseWill;
        copy.constitution = constitution;
        copy.strength = strength;
        copy.intelligence = intelligence;
        copy.agility = agility;
        copy.vigor = vigor;
        copy.will = will;
        copy.currentEnergy = currentEnergy;
        copy.maxEnergy = maxEnergy;
        copy.pendingBonus = pendingBonus;
        copy.pendingPenalty = pendingPenalty;
        copy.fame = fame;
        copy.pendingBonus = pendingBonus;
        copy.pendingPenalty = pendingPenalty;
        copy.signature = signature;
        copy.counterA = counterA;
        copy.counterB = counterB;
        copy.counterC = counterC;
        copy.extraFlag = extraFlag;
        copy.mapName = mapName;
        copy.extraBytes = extraBytes;
        copy.loaded = loaded;
        copy.refreshed = refreshed;
        copy.hp = hp;
        copy.typeIndex = typeIndex;
        copy.subIndex = subIndex;
        copy.camp = camp;
        copy.campRank = campRank;
        copy.setLevel(getLevel());
        copy.level = level;
        copy.guildId = guildId;
        copy.guildPosition = guildPosition;
        copy.guildRank = guildRank;
        copy.guildTitle = guildTitle;
        copy.guildName = guildName;
        copy.battlePoints = battlePoints;
        copy.pointsGained = pointsGained;
        copy.pointsSpent = pointsSpent;
        if (equipBits != null) {
            copy.equipBits = equipBits.clone();
        }
        copy.targetSlot = targetSlot;
        // A copy needs animation data to duplicate. If this character has none yet, it is built
        // here on the source itself from equipBits (reset, onPrepare, build, attach) before the
        // copy gets its own duplicate.
        if (animationData == null) {
            loadAnimationData();
            animationData.reset();
            onPrepare();
            animationData.build();
            GameState.attach(animationData, this);
        }
        copy.animationData = animationData.duplicate();
        copy.chatMessagesAlt = chatMessagesAlt;
        copy.extraB = extraB;
        copy.extraA = extraA;
        // The attached player unit, if any, is copied through its own copy method.
        if (player != null) {
            copy.setPlayer(player.copy());
        }
        return copy;
    }

    /**
     * Looks the friend up by tile id and removes that entry by identity; an unknown id changes
     * nothing.
     */
    public final void removeFriend(int unitId) {
        if (this.friendList != null) {
            Unit unit = this.friendList.find(unitId);
            if (unit != null) {
                Inventory friendList = this.friendList;
                if (unit != null) {
                    friendList.units.removeElement(unit);
                }
            }
        }
    }

    /**
     * First backpack slot holding the item id, or -1 if none. Unlike findItemSlot, it accepts a
     * stack with count 0.
     */
    public final short findSlotByItemId(int itemId) {
        for (int i = 20; i < 84; i++) {
            ItemStack stack = slots[i];
            if (stack != null && stack.item != null && stack.item.id == itemId) {
                return (short) i;
            }
        }
        return -1;
    }

    /**
     * Builds one line per pet in slots 84-91. Each line holds the pet name and a battle-pet marker
     * when isEquippedByCurrentPlayer is true. Mode 1 then adds the pet's hp and mode 2 its
     * enhanceLevel; other modes give the name only. It walks all eight pet slots, not only the
     * petSlotCount open ones that the other pet methods use.
     */
    public final Vector describePets(int mode) {
        Vector result = new Vector<>();
        for (short s = 84; s < 92; s++) {
            if (slots[s] != null && slots[s].item != null && slots[s].item instanceof Item2) {
                EquipItem pet = ((Item2) slots[s].item).pet;
                if (pet != null) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(pet.name);
                    if (pet.isEquippedByCurrentPlayer()) {
                        buffer.append(MainActivity.instance.getString(R.string.left_brackets)
                                + MainActivity.instance.getString(R.string.set_battle_pet)
                                + MainActivity.instance.getString(R.string.right_brackets));
                    }
                    if (mode == 1) {
                        buffer.append(" " + MainActivity.instance.getString(R.string.hp)
                                + MainActivity.instance.getString(R.string.colon_eng) + pet.hp);
                    } else if (mode == 2) {
                        buffer.append(" " + MainActivity.instance.getString(R.string.tired)
                                + MainActivity.instance.getString(R.string.colon_eng) + (int) pet.enhanceLevel);
                    }
                    result.addElement(buffer.toString());
                }
            }
        }
        return result;
    }

    /**
     * Also clears refreshed after the Unit reset.
     */
    @Override
    public final void resetReady() {
        super.resetReady();
        refreshed = false;
    }

    /**
     * True when any quest entry's targetId equals targetId; null entries are skipped.
     */
    public final boolean hasSkill(int targetId) {
        boolean found = false;
        for (int i = 0; i < skillBook.length; i++) {
            QuestData quest = skillBook[i];
            if (quest != null && quest.targetId == targetId) {
                found = true;
                break;
            }
        }
        return found;
    }

    public final void setCounterA(int value) {
        this.counterA = value;
    }

    public final void setCounterB(int value) {
        this.counterB = value;
    }

    public final void setCounterC(int value) {
        this.counterC = value;
    }

    @Override
    public final void loadAnimation() {
        // Replaces loader with a fresh ImageLoader built from the current equipBits and attaches
        // it to this unit.
        loader = ImageLoader.createLoader(equipBits);
        GameState.attach(loader, this);
    }

    /**
     * Gathers the distinct effect sets of all equipped items into kindList. It passes each set's
     * effectGroupId to collectSetEffects, which adds to setList the effects whose piece threshold
     * the worn count meets. It returns one [type, value] pair per Buff. Both vectors are kept and
     * cleared between calls. Returns null when nothing worn belongs to a set or no effect is
     * active. For example, two pieces of a set whose effects need 2 and 4 pieces give one pair.
     */
    @Override
    public final short[][] getBonusStats() {
        if (this.kindList == null) {
            this.kindList = new Vector<>();
        } else {
            this.kindList.removeAllElements();
        }
        for (int i = 0; i < 20; i++) {
            if (slots[i] != null) {
                // Slots 0-19 are cast to Equipment, so only equipment is expected there. A set is
                // listed here even when its worn piece is broken, while collectSetEffects counts
                // unbroken pieces only.
                EffectSet set = GameState.getEffectSet(((Equipment) slots[i].item).suitId);
                if (set != null && !this.kindList.contains(set)) {
                    this.kindList.addElement(set);
                }
            }
        }
        Vector kindList = this.kindList;
        Vector setList;
        if (kindList != null && kindList.size() != 0) {
            if (this.setList == null) {
                this.setList = new Vector<>();
            } else {
                this.setList.removeAllElements();
            }
            int size = kindList.size();
            for (int i = 0; i < size; i++) {
                EffectSet set = (EffectSet) kindList.elementAt(i);
                collectSetEffects(this.setList, set.effectGroupId, true);
            }
            setList = this.setList;
        } else {
            setList = null;
        }
        short[][] pairs;
        if (setList != null && setList.size() != 0) {
            int count = setList.size();
            pairs = new short[count][2];
            for (int i = 0; i < count; i++) {
                Buff buff = (Buff) setList.elementAt(i);
                pairs[i][0] = (short) buff.type;
                pairs[i][1] = (short) buff.value;
            }
        } else {
            pairs = null;
        }
        return pairs;
    }

    @Override
    public final int getWeaponType() {
        byte type;
        // Slot 2 holds the weapon. An empty slot or item gives 0, otherwise the result is the
        // Equipment's weaponCategory.
        if (slots[2] == null) {
            type = 0;
        } else {
            Item3 item = slots[2].item;
            type = item == null ? (byte) 0 : ((Equipment) item).weaponCategory;
        }
        return type;
    }

    @Override
    public final void onPrepare() {
        // Applies the current equipBits to animationData; load and copy call this between reset
        // and build.
        ImageLoader.apply(animationData, equipBits, true);
    }

    /**
     * Returns GameState.resultPetFull when the bundle's pets (type 4) would exceed the open pet
     * slots, and resultBagFull when fewer backpack slots are empty than there are other items.
     * Otherwise it returns resultOk. Pets are checked first. Stacking is not taken into account,
     * so three items against two empty slots give resultBagFull even if they would merge into
     * existing stacks. A null bundle or stack array gives resultOk.
     */
    public final int checkCapacity(ItemBundle bundle) {
        int result;
        if (bundle != null && bundle.stacks != null) {
            int itemCount = 0;
            int petCount = 0;
            for (int i = 0; i < bundle.stacks.length; i++) {
                if (bundle.stacks[i] != null) {
                    if (bundle.stacks[i].item.type == 4) {
                        petCount++;
                    } else {
                        itemCount++;
                    }
                }
            }
            if (petCount > 0 && countPetSlots() + petCount > GameState.petSlotCount) {
                result = GameState.resultPetFull;
            } else {
                if (itemCount > 0) {
                    int free = 0;
                    for (int i = 20; i < 84; i++) {
                        if (slots[i] == null) {
                            free++;
                        }
                    }
                    if (free < itemCount) {
                        return GameState.resultBagFull;
                    }
                }
                result = GameState.resultOk;
            }
        } else {
            result = GameState.resultOk;
        }
        return result;
    }

    /**
     * Reports progress for each quest of the playing character whose getActionValue for this item
     * id is 0 or more (the number the quest needs). A complete quest with finished false is queued
     * in pendingAchievements. A complete, finished quest shows an achieved tip and chat line. An
     * incomplete quest shows the owned count against the required one, such as 3/5, where owned is
     * sumCount over the whole backpack. The same lines, with other color tags, are returned as one
     * string: empty when no quest matched, null for a null stack. The quest panel is refreshed
     * only if some quest matched.
     */
    public final String describeItem(ItemStack target) {
        boolean changed = false;
        String result;
        if (target != null && target.item != null) {
            StringBuffer desc = new StringBuffer();
            for (int i = 0; i < skillBook.length; i++) {
                QuestData quest = GameState.instance.player.skillBook[i];
                if (quest != null) {
                    boolean announced = quest.finished;
                    int required = quest.getActionValue(target.item.id);
                    if (required >= 0) {
                        if (quest.isComplete()) {
                            if (!announced) {
                                pendingAchievements.addElement(quest);
                            } else {
                                String message = MainActivity.instance.getString(R.string.color_sharp)
                                        + MainActivity.instance.getString(R.string.color_red) + quest.name
                                        + MainActivity.instance.getString(R.string.color_sharp)
                                        + MainActivity.instance.getString(R.string.have_achieved)
                                        + MainActivity.instance.getString(R.string.exc_mark_chn);
                                GameView.instance.showTip(message);
                                GameState.addChatMessage(ChatMessage.create(message));
                                desc.append(MainActivity.instance.getString(R.string.new_line)
                                        + MainActivity.instance.getString(R.string.color_sharp)
                                        + MainActivity.instance.getString(R.string.color_decrease) + quest.name
                                        + MainActivity.instance.getString(R.string.color_sharp)
                                        + MainActivity.instance.getString(R.string.have_achieved));
                            }
                        } else {
                            int owned = GameState.instance.player.sumCount(target.item.id);
                            String message = MainActivity.instance.getString(R.string.color_sharp)
                                    + MainActivity.instance.getString(R.string.color_red) + quest.name
                                    + MainActivity.instance.getString(R.string.color_sharp)
                                    + MainActivity.instance.getString(R.string.have_got)
                                    + MainActivity.instance.getString(R.string.color_sharp)
                                    + MainActivity.instance.getString(R.string.color_yellow) + target.item.name
                                    + MainActivity.instance.getString(R.string.color_sharp) + owned
                                    + MainActivity.instance.getString(R.string.slash) + required;
                            GameView.instance.showTip(message);
                            GameState.addChatMessage(ChatMessage.create(message));
                            desc.append(MainActivity.instance.getString(R.string.new_line)
                                    + MainActivity.instance.getString(R.string.color_sharp)
                                    + MainActivity.instance.getString(R.string.color_decrease) + quest.name
                                    + MainActivity.instance.getString(R.string.color_sharp)
                                    + MainActivity.instance.getString(R.string.have_got)
                                    + MainActivity.instance.getString(R.string.color_sharp)
                                    + MainActivity.instance.getString(R.string.color_brown_yellow) + target.item.name
                                    + MainActivity.instance.getString(R.string.color_sharp) + owned
                                    + MainActivity.instance.getString(R.string.slash) + required);
                        }
                        changed = true;
                    }
                }
            }
            if (changed) {
                ChatInfo.instance.refreshQuests();
            }
            result = desc.toString();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Counts the equipped, unbroken pieces whose suitId equals setId. With active true it adds to
     * vector the set's effects whose effectLevels threshold that count reaches; with active false
     * it adds those still out of reach. With thresholds 2, 4 and 6 and three pieces worn, active
     * gives the first effect and inactive gives the other two. A null vector is replaced by a new
     * one, and an unknown set returns null and drops the vector passed in.
     */
    public final Vector collectSetEffects(Vector vector, short setId, boolean active) {
        if (vector == null) {
            vector = new Vector<>();
        }
        int pieces = 0;
        for (int i = 0; i < 20; i++) {
            if (slots[i] != null) {
                Equipment equipment = (Equipment) slots[i].item;
                if (equipment != null && !equipment.isBroken() && equipment.suitId == setId) {
                    pieces++;
                }
            }
        }
        EffectSet set = GameState.getEffectSet(setId);
        if (set == null) {
            vector = null;
        } else if (set.effects != null) {
            int length = set.effects.length;
            for (int i = 0; i < length; i++) {
                if (set.effects[i] != null) {
                    if (active && set.effectLevels[i] <= pieces) {
                        vector.addElement(set.effects[i]);
                    } else if (!active && set.effectLevels[i] > pieces) {
                        vector.addElement(set.effects[i]);
                    }
                }
            }
        }
        return vector;
    }

    /**
     * Backpack slot holding this exact item object (compared by reference, not by id), or -1.
     */
    public final short findSlotOf(Item3 item) {
        if (item != null) {
            for (int i = 20; i < 84; i++) {
                ItemStack stack = slots[i];
                if (stack != null && stack.item == item) {
                    return (short) i;
                }
            }
            return -1;
        }
        return -1;
    }

    public final void updateFollowers(int newX, int newY, int newFacing) {
        // Acts only while the team's unit (teamId) is found on the map. Each listed follower whose
        // live unit still reports isFollower gets the new position and facing anchor, written into
        // the stored follower entry.
        if (followers != null && followers.size() != 0 && GameState.findUnit(teamId) != null) {
            for (int i = 0; i < followers.size(); i++) {
                Unit follower = (Unit) followers.elementAt(i);
                Unit unit = GameState.findUnit(follower.tileId);
                if (unit != null && unit.isFollower()) {
                    follower.posX = newX;
                    follower.posY = newY;
                    follower.setAnchor(newFacing);
                }
            }
        }
    }

    /**
     * Reads a short player entry in fixed order: tile id, name, appearance bytes (a length byte,
     * then that many bytes), level, map name, status byte, motto and one more byte. School and
     * gender are decoded from the appearance bytes rather than read, and any change to this order
     * must match the sender.
     */
    public final void readHeader(DataInputStream in) throws IOException {
        tileId = in.readInt();
        label = in.readUTF();
        equipBits = new byte[in.readByte()];
        in.readFully(equipBits);
        subIndex = (byte) ImageLoader.readSchool(equipBits);
        typeIndex = (byte) ImageLoader.readGender(equipBits);
        level = in.readByte();
        mapName = in.readUTF();
        statusByte = in.readByte();
        motto = in.readUTF();
        extraByte = in.readByte();
    }

    /**
     * Appends into dest each usable item (type 2, useFlags bit 2) from the backpack whose id is
     * not yet in dest, counting ids that were there before the call. dest is expected to be
     * non-null.
     */
    public final void collectDrugs(Vector dest) {
        for (int i = 20; i < 84; i++) {
            ItemStack stack = slots[i];
            if (stack != null) {
                Item3 item = stack.item;
                if (item.type == 2 && (((UsableItem) item).useFlags & 2) != 0) {
                    int itemId = stack.item.id;
                    boolean found = false;
                    if (dest != null && dest.size() != 0) {
                        for (int j = 0; j < dest.size(); j++) {
                            if (((Item3) dest.elementAt(j)).id == itemId) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        dest.addElement(stack.item);
                    }
                }
            }
        }
    }

    public final void refreshBits(Equipment equipped) {
        // Writes the given item's style into the existing equipBits in place.
        equipBits = encodeItemBits(equipped, equipBits);
    }

    /**
     * Rebuilds equipBits from scratch as if target were in slot slotIndex. If a wing ends up in
     * slot 11 (target when slotIndex is 11, else the item already there), the short 8-byte form is
     * used: the first 4 bytes, hp and mp, and the wing's gendered style written with
     * Layout.writeInt at position 4. Otherwise the 12-byte form starts from the slotTable defaults
     * for this school and gender and encodes every equipped item.
     */
    public final void buildEquipState(Equipment target, int slotIndex) {
        Equipment wing;
        if (slotIndex == 11) {
            wing = target;
        } else {
            ItemStack stack = findItemInSlot((short) 11, (byte) 1);
            if (stack == null) {
                wing = null;
            } else {
                wing = (Equipment) stack.item;
            }
        }
        byte[] bits;
        if (wing == null) {
            byte[] base = new byte[12];
            // The first 4 bytes are carried over from the old bits, and the rest of the new array
            // starts at zero.
            System.arraycopy(equipBits, 0, base, 0, 4);
            bits = Layout.writeBits(Layout.writeBits(base, 6, 6, hp), 4, 2, mp);
            for (int i = 0; i < slotTable.length; i++) {
                int[] row = slotTable[i];
                if (subIndex == row[0] && typeIndex == row[1]) {
                    Layout.writeBits(bits, 28, 7, row[6]);
                    Layout.writeBits(bits, 74, 4, row[5]);
                    Layout.writeBits(bits, 80, 3, row[4]);
                    Layout.writeBits(bits, 64, 2, 1);
                    break;
                }
            }
            // target replaces only an item already present in slotIndex; if that slot is empty,
            // target is not encoded. useItem calls buildEquipState(null, 11): wing is then null,
            // so the 12-byte form is built, and slot 11's item is replaced by null and skipped.
            if (slots != null) {
                for (int i = 0; i < 20; i++) {
                    if (slots[i] != null) {
                        Equipment equipment = (Equipment) slots[i].item;
                        if (i == slotIndex) {
                            equipment = target;
                        }
                        if (equipment != null) {
                            encodeItemBits(equipment, bits);
                        }
                    }
                }
            }
        } else {
            byte[] base = new byte[8];
            System.arraycopy(equipBits, 0, base, 0, 4);
            bits = Layout.writeBits(Layout.writeBits(base, 6, 6, hp), 4, 2, mp);
            Layout.writeInt(bits, typeIndex == 0 ? wing.maleStyle : wing.femaleStyle, 4);
        }
        equipBits = bits;
    }

    public final void setSlot(short slot, ItemStack stack) {
        // Stores the stack as given after a bounds check, with no merge and no quest update,
        // unlike addToSlot.
        if (slots != null && slot >= 0 && slot < slots.length) {
            slots[slot] = stack;
        }
    }

    /**
     * Merges entry into the slot's stack when canMerge allows, otherwise replaces whatever was
     * there. A null item or a count of 0 is ignored. Backpack slots (20-83) then report quest
     * progress through describeItem.
     */
    public final void addToSlot(short slot, ItemStack entry) {
        if (slot >= 0 && slot < slots.length && entry != null && entry.item != null && entry.count != 0) {
            if (slots[slot] != null && entry.canMerge(slots[slot])) {
                slots[slot].count += entry.count;
            } else {
                slots[slot] = entry;
            }
            if (slot >= 20 && slot < 84) {
                describeItem(entry);
            }
        }
    }

    /**
     * Subtracts amount with Layout.clampAdd, using the item's maxStack as the limit, and empties
     * the slot when the result is 0 or less: a count of 5 minus 5 clears it. The stack was
     * captured beforehand, so describeItem still sees the item for a backpack slot after the slot
     * is cleared.
     */
    public final void reduceSlot(short slot, short amount) {
        if (slot >= 0 && slot < slots.length && slots[slot] != null) {
            ItemStack stack = slots[slot];
            slots[slot].count = (short) Layout.clampAdd(slots[slot].count, -amount, slots[slot].item.maxStack);
            if (slots[slot].count <= 0) {
                slots[slot] = null;
            }
            if (slot >= 20 && slot < 84) {
                describeItem(stack);
            }
        }
    }

    /**
     * Moves the equipment in slot from into slot to and puts to's previous content into from. It
     * runs only for items that isWeaponType accepts. The server request goes out first and the
     * local swap happens at once, without waiting for a reply. A ResultListener callback is
     * registered for the reply before the send.
     */
    public final void equipItem(short to, short from, Updatable callback) {
        ItemStack moving;
        if (slots != null && from >= 0 && from < slots.length) {
            moving = slots[from];
        } else {
            moving = null;
        }
        if (moving != null && moving.item != null && moving.item.isWeaponType()) {
            Equipment equipment = (Equipment) moving.item;
            ItemStack previous = slots != null && to >= 0 && to < slots.length ? slots[to] : null;
            // Equipment with job 1 gets bit 4 of bindFlags on equipping.
            if (equipment.job == 1) {
                equipment.bindFlags |= 4;
            }
            // For items with a look, previewEquip rewrites equipBits and gives the new animation.
            // A fresh loader is then made from the rewritten bits and the frame is reset.
            if (equipment.hasAppearance()) {
                ImageLoader preview = animationData = previewEquip(equipment);
                refreshAppearance();
                loader = ImageLoader.createLoader(equipBits);
                GameState.attach(loader, this);
                setFrame(-1);
                setActive(false);
                GameState.attach(preview, this);
            }
            // The packet mode is 3 when the target slot is empty and 1 when it holds an item; the
            // slots are still unchanged at this point.
            Packet packet = Packet.create(to, from,
                    (slots != null && to >= 0 && to < slots.length ? slots[to] : null) == null ? (byte) 3 : (byte) 1);
            if (callback instanceof ResultListener) {
                GameState.sendPacket(packet, (ResultListener) callback);
            }
            GameView.send(false, packet);
            slots[to] = moving;
            slots[from] = previous;
            // For itemType 2, the skill mapped to the weaponCategory becomes the active one and is
            // saved. With no mapped skill, a current skill with id 12 is swapped for the default
            // skill, which is saved only if that default's id differs from 12.
            if (equipment.type == 1 && (short) equipment.itemType == 2) {
                Skill weaponSkill = (Skill) GameState.instance.skillsByIndex.get(equipment.weaponCategory);
                if (weaponSkill != null) {
                    skill = weaponSkill;
                    activeSkillId = weaponSkill.id;
                    GameState.saveSettings();
                } else if (skill != null && skill.id == 12) {
                    skill = GameState.getDefaultSkill();
                    if (skill != null && skill.id != 12) {
                        activeSkillId = skill.id;
                        GameState.saveSettings();
                    }
                }
            }
            if (!equipment.isWeaponType() && !equipment.isArmorType()) {
                SoundManager.playSound(R.raw.audio_06);
            } else {
                SoundManager.playSound(R.raw.audio_27);
            }
            SkillEffects.refreshCombatStats(this);
            // Equipping slot 3 sets ChatInfo.pendingTab to 9 for an unbroken item and to 7
            // otherwise.
            if (to == 3) {
                if (equipment != null && !equipment.isBroken()) {
                    ChatInfo.pendingTab = 9;
                } else {
                    ChatInfo.pendingTab = 7;
                }
            }
            if (callback != null) {
                callback.update();
            }
        }
    }

    /**
     * Parses the full player record, and the read order must match the server's layout field by
     * field. DataInputStream reads big-endian values and length-prefixed UTF strings. A failure
     * part-way is printed, leaving the fields read so far updated and the rest unchanged. Both
     * streams are closed in every case.
     */
    public final void load(byte[] data) {
        if (data != null) {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(stream);
            try {
                tileId = in.readInt();
                label = in.readUTF();
                // The character's name, as the HUD and the dialogs show it.
                name = label;
                hp = in.readByte();
                mp = in.readByte();
                equipBits = new byte[in.readByte()];
                in.readFully(equipBits);
                // With a scene active, the loader built from the new bits also serves as
                // animationData. Otherwise a separate animationData is built first (reset,
                // onPrepare, build) and a second loader is made from the same bits.
                if (GameView.activeScene != null) {
                    loader = ImageLoader.createLoader(equipBits);
                    GameState.attach(loader, this);
                    animationData = loader;
                } else {
                    loadAnimationData();
                    animationData.reset();
                    onPrepare();
                    animationData.build();
                    GameState.attach(animationData, this);
                    loader = ImageLoader.createLoader(equipBits);
                    GameState.attach(loader, this);
                }
                playAnimationForced(animationId);
                level = in.readByte();
                setLevel(level);
                targetSlot = in.readShort();
                // A slot of 0 or less means no partner is out: the old partner is detached and
                // released, and carried is cleared with it.
                if (targetSlot <= 0 && partner != null) {
                    partner.owner = null;
                    partner.release();
                    partner = null;
                    carried = null;
                }
                teamId = in.readInt();
                // The team's leader is the group that the leader and follower checks read.
                setOwner(teamId);
                subIndex = (byte) ImageLoader.readSchool(equipBits);
                typeIndex = (byte) ImageLoader.readGender(equipBits);
                flags4 = in.readInt();
                onlineState = in.readByte();
                // For the playing character this byte is its state: 100 dead (isDead; in a guild,
                // state is its rank below, and the map load and the HUD read this byte).
                setState(onlineState);
                stateFlags = in.readShort();
                baseConstitution = in.readShort();
                baseStrength = in.readShort();
                baseIntelligence = in.readShort();
                baseAgility = in.readShort();
                baseVigor = in.readShort();
                baseWill = in.readShort();
                timerA = in.readInt();
                timerB = in.readInt();
                fame = in.readInt();
                currentEnergy = in.readInt();
                maxEnergy = in.readInt();
                pendingBonus = in.readShort();
                pendingPenalty = in.readShort();
                mapLocation = in.readShort();
                mapIndex = in.readShort();
                mapOrder = in.readShort();
                worldMapLocationId = in.readShort();
                mapLayer = in.readShort();
                battlePoints = in.readInt();
                // A short that the client does not keep; reading it keeps the following fields
                // aligned.
                in.readShort();
                label2 = signature = in.readUTF(); // the sign the data tab shows
                guildName = in.readUTF();
                guildId = in.readInt();
                guildTitle = in.readUTF();
                guildRank = in.readByte();
                guildPosition = in.readByte();
                guildLevel = in.readShort();
                // The guild screens read the same guild under the Unit names: campId (negative
                // while an application waits), eventName and the position in state (outside a
                // guild, state keeps the character's own: 100 dead).
                campId = guildId;
                eventName = guildName;
                if (guildId != 0) {
                    state = guildRank;
                }
                // Old buffs are cleared before the new list is read, and buffScores is reset to
                // null.
                if (buffs != null) {
                    buffs.clear();
                }
                buffScores = null;
                byte buffCount = in.readByte();
                if (buffCount > 0) {
                    // Each buff entry holds an id byte, a duration int in seconds (stored times
                    // 1000, so 30 becomes 30000 ms), a maxUses short and a value int. A count of 0
                    // or below reads no entries.
                    for (int i = 0; i < buffCount; i++) {
                        Buff buff = new Buff(in.readByte());
                        buff.duration = in.readInt() * 1000;
                        buff.maxUses = in.readShort();
                        buff.value = in.readInt();
                        addBuff(buff);
                    }
                }
                extraA = in.readInt();
                extraB = in.readInt();
                petInfo = UnitData.read(in);
                statusValue = in.readInt();
                // The server time values close the record; syncTimeMillis stamps the local clock
                // at the moment they were read.
                GameState.serverTimeMillis = in.readLong();
                GameState.serverInterval = in.readInt();
                GameState.serverEndMillis = in.readLong();
                GameState.syncTimeMillis = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Layout.closeQuietly(stream);
                Layout.closeQuietly((InputStream) in);
            }
        }
    }

    /**
     * Copies extraData from incoming pets to the pets already in the matching pet slots (stacks[i]
     * against slot 84 + i). The loop stops at the first index where either side is missing or not
     * a pet, so a gap ends the merge: with stacks[1] null, only index 0 is looked at. Data moves
     * only when both pets have the same tile id.
     */
    public final void mergePets(ItemStack[] stacks) {
        if (stacks != null) {
            for (int i = 0; i < stacks.length && stacks[i] != null && slots[i + 84] != null
                    && stacks[i].item.type == 4 && slots[i + 84].item.type == 4; i++) {
                EquipItem current = ((Item2) slots[i + 84].item).pet;
                EquipItem incoming = ((Item2) stacks[i].item).pet;
                if (current != null && incoming != null && current.tileId == incoming.tileId) {
                    current.extraData = incoming.extraData;
                }
            }
        }
    }

    /**
     * Compares tile coordinates, not pixels. Each position is divided by the tile size, and both
     * axis gaps must be at most GameState.nearRange. With 32-pixel tiles, x values of 70 and 130
     * fall in tiles 2 and 4, a gap of 2.
     */
    public final boolean isNear(Sprite other) {
        boolean near = false;
        if (other != null) {
            int dx = Math.abs(other.posX / WorldMap.tileWidth - posX / WorldMap.tileWidth);
            int dy = Math.abs(other.posY / WorldMap.tileHeight - posY / WorldMap.tileHeight);
            if (dx <= GameState.nearRange && dy <= GameState.nearRange) {
                near = true;
            }
        }
        return near;
    }

    /**
     * Makes pet the partner. targetSlot comes from indexOfPet (-1 when the pet is not in a pet
     * slot), the previous partner is detached and released first, and the pet's owner is set to
     * this character. Returns false only for a null pet.
     */
    public final boolean setPartner(EquipItem pet) {
        boolean set;
        if (pet == null) {
            set = false;
        } else {
            targetSlot = indexOfPet(pet.tileId);
            if (partner != null) {
                partner.owner = null;
                partner.release();
                partner = null;
            }
            partner = pet;
            // The HUD's pet buttons and the pet's combat power read it as the carried pet.
            carried = pet;
            pet.owner = this;
            if (ChatInfo.instance != null) {
                ChatInfo.instance.refreshPet();
            }
            set = true;
        }
        return set;
    }

    /**
     * Returns true only when every check passes. The order is fixed: isWeaponType, minimum level,
     * then strength, intelligence, agility, constitution, vigor and will, and the first shortfall
     * stops the checks. A level shortfall shows a tip. An attribute shortfall shows a confirm
     * dialog whose re_distribute_attribute button is wired to ItemUseListener. With notify false,
     * nothing is shown.
     */
    public final boolean checkEquipRequirements(Equipment target, boolean notify) {
        boolean allowed = false;
        if (!target.isWeaponType()) {
            if (notify) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cant_equip_player));
            }
        } else if (level < target.minLevel) {
            if (notify) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_use_item_level_1)
                        + (int) target.minLevel + MainActivity.instance.getString(R.string.tip_use_item_level_2)
                        + (int) level);
            }
        } else {
            ItemUseListener listener = new ItemUseListener(this);
            if (this.strength < target.strength) {
                if (notify) {
                    GameView.showConfirm(MainActivity.instance.getString(R.string.sure),
                            MainActivity.instance.getString(R.string.tip_use_item_str_1) + (int) target.strength
                                    + MainActivity.instance.getString(R.string.tip_use_item_str_2) + (int) this.strength
                                    + MainActivity.instance.getString(R.string.new_line)
                                    + MainActivity.instance.getString(R.string.tip_re_distribute_attribute),
                            MainActivity.instance.getString(R.string.re_distribute_attribute), listener);
                }
            } else if (this.intelligence < target.intelligence) {
                if (notify) {
                    GameView.showConfirm(MainActivity.instance.getString(R.string.sure),
                            MainActivity.instance.getString(R.string.tip_use_item_int_1) + (int) target.intelligence
                                    + MainActivity.instance.getString(R.string.tip_use_item_int_2) + (int) this.intelligence
                                    + MainActivity.instance.getString(R.string.new_line)
                                    + MainActivity.instance.getString(R.string.tip_re_distribute_attribute),
                            MainActivity.instance.getString(R.string.re_distribute_attribute), listener);
                }
            } else if (this.agility < target.agility) {
                if (notify) {
                    GameView.showConfirm(MainActivity.instance.getString(R.string.sure),
                            MainActivity.instance.getString(R.string.tip_use_item_agi_1) + (int) target.agility
                                    + MainActivity.instance.getString(R.string.tip_use_item_agi_2) + (int) this.agility
                                    + MainActivity.instance.getString(R.string.new_line)
                                    + MainActivity.instance.getString(R.string.tip_re_distribute_attribute),
                            MainActivity.instance.getString(R.string.re_distribute_attribute), listener);
                }
            } else if (this.constitution < target.constitution) {
                if (notify) {
                    GameView.showConfirm(MainActivity.instance.getString(R.string.sure),
                            MainActivity.instance.getString(R.string.tip_use_item_con_1) + (int) target.constitution
                                    + MainActivity.instance.getString(R.string.tip_use_item_con_2) + (int) this.constitution
                                    + MainActivity.instance.getString(R.string.new_line)
                                    + MainActivity.instance.getString(R.string.tip_re_distribute_attribute),
                            MainActivity.instance.getString(R.string.re_distribute_attribute), listener);
                }
            } else if (this.vigor < target.vigor) {
                if (notify) {
                    GameView.showConfirm(MainActivity.instance.getString(R.string.sure),
                            MainActivity.instance.getString(R.string.tip_use_item_vig_1) + (int) target.vigor
                                    + MainActivity.instance.getString(R.string.tip_use_item_vig_2) + (int) this.vigor
                                    + MainActivity.instance.getString(R.string.new_line)
                                    + MainActivity.instance.getString(R.string.tip_re_distribute_attribute),
                            MainActivity.instance.getString(R.string.re_distribute_attribute), listener);
                }
            } else if (this.will < target.will) {
                if (notify) {
                    GameView.showConfirm(MainActivity.instance.getString(R.string.sure),
                            MainActivity.instance.getString(R.string.tip_use_item_wil_1) + (int) target.will
                                    + MainActivity.instance.getString(R.string.tip_use_item_wil_2) + (int) this.will
                                    + MainActivity.instance.getString(R.string.new_line)
                                    + MainActivity.instance.getString(R.string.tip_re_distribute_attribute),
                            MainActivity.instance.getString(R.string.re_distribute_attribute), listener);
                }
            } else {
                allowed = true;
            }
        }
        return allowed;
    }

    /**
     * Lists name, level and school, then the map name. A null mapName, or one equal to the
     * null_str resource, gives the not-in-game line instead.
     */
    public final String describeStatus() {
        StringBuffer buf = new StringBuffer();
        buf.append(label);
        buf.append(MainActivity.instance.getString(R.string.new_line) + MainActivity.instance.getString(R.string.level)
                + MainActivity.instance.getString(R.string.colon_chn) + (int) level);
        buf.append(MainActivity.instance.getString(R.string.new_line) + MainActivity.instance.getString(R.string.school)
                + MainActivity.instance.getString(R.string.colon_chn) + GameState.schoolName((int) subIndex));
        if (mapName != null && !mapName.equals(MainActivity.instance.getString(R.string.null_str))) {
            buf.append(MainActivity.instance.getString(R.string.new_line) + MainActivity.instance.getString(R.string.map)
                    + MainActivity.instance.getString(R.string.colon_chn) + mapName);
            return buf.toString();
        }
        buf.append(MainActivity.instance.getString(R.string.new_line)
                + MainActivity.instance.getString(R.string.not_in_game));
        return buf.toString();
    }

    public final boolean hasNoPendingPackets() {
        // True when nothing waits in pendingQueue; pendingActions is not looked at.
        return pendingQueue.isEmpty();
    }

    public final void refreshEquip() {
        SkillEffects.refreshCombatStats(this);
    }

    /**
     * The look changed: the HUD that shows the character is drawn again.
     */
    public final void refreshAppearance() {
        if (ChatInfo.instance != null) {
            ChatInfo.instance.refresh();
        }
    }

    public final int countFollowers() {
        return followers == null ? 0 : followers.size();
    }

    public final void clearFollowers() {
        // Also resets teamId to 0, but only when a followers list existed.
        if (followers != null) {
            followers.clear();
            followers = null;
            teamId = 0;
        }
    }

    /**
     * This is the silent form of checkCanMove. A teamId above 10000 means the character is in a
     * team, and only the leader or a non-follower may move. Unlike checkCanMove it ignores isBusy,
     * and it also requires the world's HUD (layer 20000) to be up, under the panels that call it.
     */
    public final boolean canMoveNow() {
        return timerA > 0 && (flags4 & 4) != 4 && !(!pendingActions.isEmpty() && !actionLocked)
                && (flags4 & 0x40) <= 0 && (flags4 & 8) <= 0 && (flags4 & 0x10) <= 0
                && (teamId <= 10000 || !isFollower() || isLeader()) && TouchDispatcher.find(20000) != null;
    }

    /**
     * Clears the equipment, backpack and pet slots (0-91) and leaves storage; clearExtraSlots
     * clears storage (92-187).
     */
    public final void clearSlots() {
        if (slots != null) {
            for (int i = 0; i < 92; i++) {
                slots[i] = null;
            }
        }
    }

    /**
     * Returns a new array of the eight pet slots; the stacks themselves are shared with slots.
     */
    public final ItemStack[] getPetSlots() {
        ItemStack[] result = new ItemStack[8];
        for (int i = 0; i < result.length; i++) {
            result[i] = slots[i + 84];
        }
        return result;
    }

    public final void clearExtraSlots() {
        if (slots != null) {
            for (int i = 92; i < 188; i++) {
                slots[i] = null;
            }
        }
    }

    /**
     * First empty backpack slot, or -1 when full. It ignores stacking, unlike findFreeSlot.
     */
    public final short findEmptySlot() {
        for (int i = 20; i < 84 && i < slots.length; i++) {
            if (slots[i] == null) {
                return (short) i;
            }
        }
        return -1;
    }

    /**
     * Both charm checks look for a fixed item id in the backpack, with no count check.
     */
    public final boolean hasUninstallCharm() {
        for (int i = 20; i < 84; i++) {
            if (slots[i] != null && slots[i].item.id == 11153) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasUninstallAllCharm() {
        for (int i = 20; i < 84; i++) {
            if (slots[i] != null && slots[i].item.id == 9986) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the animation that shows this character wearing equipment, and rewrites equipBits as
     * a side effect. Items without a look return the current animationData unchanged and unbuilt.
     * Several paths change the current animationData in place with setPart rather than building a
     * new loader, so the caller's animation changes even before the result is used.
     */
    public final ImageLoader previewEquip(Equipment equipment) {
        Equipment mainHand = null;
        ImageLoader image = this.animationData;
        if (equipment.hasAppearance()) {
            short style;
            if (typeIndex == 0) {
                style = equipment.maleStyle;
            } else {
                style = equipment.femaleStyle;
            }
            byte color = equipment.color;
            build: {
                // A wing item, or a wing already in slot 11, sends control to the full rebuild
                // after this block; every other case breaks out early.
                if (!(equipment.type == 1 && equipment.itemType == 11)) {
                    ItemStack wingStack = findItemInSlot((short) 11, (byte) 1);
                    if ((wingStack == null ? null : (Equipment) wingStack.item) == null) {
                        // itemType 3 is drawn through field 15, so a new loader is made from the
                        // rewritten bits.
                        if (equipment.type == 1 && equipment.itemType == 3) {
                            writeBitField(equipBits, 15, style, color);
                            image = ImageLoader.createLoader(equipBits);
                            break build;
                        }
                        // For itemType 2, the old shape, frame and part id are read before
                        // encoding. With slot 3 occupied, the part is set in place on the current
                        // animation. A new shape needs a new loader; otherwise the part is reset
                        // only if style or color changed.
                        if (equipment.type == 1 && (short) equipment.itemType == 2) {
                            byte oldShape = (byte) ImageLoader.readWeaponShape(equipBits);
                            int oldColor = ImageLoader.partFrame(equipBits, (byte) 6);
                            int oldStyle = ImageLoader.partId(equipBits, (byte) 6);
                            equipBits = encodeItemBits(equipment, equipBits);
                            if (slots[3] != null) {
                                image.setPart(style, equipment.color, equipment.weaponCategory);
                                break build;
                            }
                            if (equipment.weaponCategory != oldShape) {
                                image = ImageLoader.createLoader(equipBits);
                                break build;
                            }
                            if (style != oldStyle || equipment.color != oldColor) {
                                image.setPart((int) style, (int) equipment.color, (int) equipment.subType);
                            }
                            break build;
                        }
                        // For any other item, the look of the item now in the same slot is first
                        // cleared to the school's or gender's default, or to the empty value. The
                        // new item is then encoded and its part set.
                        ItemStack oldStack = findItemInSlot((short) equipment.itemType, (byte) 1);
                        Equipment old;
                        if (oldStack == null) {
                            old = null;
                        } else {
                            old = (Equipment) oldStack.item;
                        }
                        // The switch is keyed by the old item's subType. subType 3 goes back to hp
                        // and mp, the values load reads, and subType 6 writes 10, 1 and 0 into the
                        // fields at 43, 37 and 35.
                        if (old != null && old != null) {
                            ImageLoader current = this.animationData;
                            byte layer = old.subType;
                            switch (layer) {
                                case 1: {
                                    byte value = ImageLoader.defaultGloves(subIndex);
                                    current.setPart((int) value, (int) layer);
                                    writeBitField(equipBits, layer, value, 0);
                                    break;
                                }
                                case 2: {
                                    byte value = ImageLoader.defaultBoots(subIndex);
                                    current.setPart((int) value, (int) layer);
                                    writeBitField(equipBits, layer, value, 0);
                                    break;
                                }
                                case 3:
                                    current.setPart(hp, layer);
                                    writeBitField(equipBits, layer, hp, mp);
                                    break;
                                case 5: {
                                    int value = ImageLoader.defaultBody(subIndex, typeIndex);
                                    current.setPart(value, layer);
                                    writeBitField(equipBits, layer, value, 0);
                                    break;
                                }
                                case 6:
                                    current.setPart(1, 0, ImageLoader.WEAPON);
                                    Layout.writeBits(Layout.writeBits(Layout.writeBits(equipBits, 43, 4, 10), 37, 6, 1), 35, 2, 0);
                                    break;
                                case 11:
                                    current.setPart(1, layer);
                                    writeBitField(equipBits, layer, 1, 0);
                                    break;
                                default:
                                    current.setPart(-1, layer);
                                    writeBitField(equipBits, layer, 0, 0);
                                    break;
                            }
                        }
                        equipBits = encodeItemBits(equipment, equipBits);
                        image.setPart((int) style, (int) color, (int) equipment.subType);
                        break build;
                    }
                }
                // Full rebuild path. buildEquipState puts equipment into its itemType slot, and
                // the item in slot 3, if any, is encoded into field 15 again. The main-hand item
                // of slot 1 is encoded last, or equipment itself when its itemType is 1.
                buildEquipState(equipment, equipment.itemType);
                ItemStack helmetStack = findItemInSlot((short) 3, (byte) 1);
                Equipment helmet;
                if (helmetStack == null) {
                    helmet = null;
                } else {
                    helmet = (Equipment) helmetStack.item;
                }
                if (helmet != null) {
                    short helmetStyle = typeIndex == 0 ? helmet.maleStyle : helmet.femaleStyle;
                    byte helmetColor = helmet.color;
                    writeBitField(equipBits, 15, helmetStyle, helmetColor);
                }
                ItemStack mainStack = findItemInSlot((short) 1, (byte) 1);
                if (mainStack != null) {
                    mainHand = (Equipment) mainStack.item;
                }
                if (equipment != null && equipment.itemType == 1) {
                    equipBits = encodeItemBits(equipment, equipBits);
                } else if (mainHand != null) {
                    encodeItemBits(mainHand, equipBits);
                }
                image = ImageLoader.createLoader(equipBits);
            }
            // Every path that gets here with a look builds the resulting image.
            image.build();
        }
        return image;
    }

    /**
     * Reverts the look that an equipment stack adds: each branch writes the default or empty value
     * for the item's part into equipBits and the animation. The result replaces animationData, a
     * fresh loader is built from the bits, and appearance and combat stats are refreshed. Stacks
     * that are not equipment (type 1) are ignored.
     */
    public final void useItem(ItemStack stack) {
        if (stack != null && stack.item.type == 1) {
            Equipment equipment = (Equipment) stack.item;
            ImageLoader set = this.animationData;
            // For subType 6, the fields at 43, 37 and 35 are reset as resetEquipBits does. When
            // the field 15 part id lies between 1 and 31, the current animation is changed in
            // place; otherwise a duplicate is changed, and that duplicate later becomes
            // animationData.
            if (equipment.subType == 6) {
                int value = ImageLoader.partId(equipBits, (byte) 15);
                if (value > 0 && value < 32) {
                    Layout.writeBits(Layout.writeBits(Layout.writeBits(equipBits, 43, 4, 10), 37, 6, 0), 35, 2, 0);
                    set.setPart(-1, 6);
                } else {
                    set = set.duplicate();
                    Layout.writeBits(Layout.writeBits(Layout.writeBits(equipBits, 43, 4, 10), 37, 6, 0), 35, 2, 0);
                    set.setPart(-1, 6);
                }
            } else if (equipment.itemType == 5) {
                int value = ImageLoader.defaultBody(subIndex, typeIndex);
                set.setPart(value, 5);
                writeBitField(equipBits, 5, value, 0);
            } else if (equipment.itemType == 1 && equipment.subType == 3) {
                set.setPart(hp, 3);
                writeBitField(equipBits, 3, hp, mp);
            } else if (equipment.itemType == 1 && equipment.subType == 10) {
                set.setPart(-1, 10);
                writeBitField(equipBits, 10, 0, 0);
            } else if (equipment.itemType == 9) {
                // itemType 9 and itemType 6 only rewrite the bits with the school default; set
                // keeps its current part.
                byte value = ImageLoader.defaultGloves(subIndex);
                writeBitField(equipBits, 1, value, 0);
            } else if (equipment.itemType == 6) {
                byte value = ImageLoader.defaultBoots(subIndex);
                writeBitField(equipBits, 2, value, 0);
            } else if (equipment.itemType == 3) {
                writeBitField(equipBits, 15, 0, 0);
                set = ImageLoader.createLoader(equipBits);
            } else if (equipment.type == 1 && equipment.itemType == 11) {
                buildEquipState((Equipment) null, (int) equipment.itemType);
                set = ImageLoader.createLoader(equipBits);
            } else {
                set.setPart(-1, equipment.subType);
                equipBits = encodeItemBits(equipment, equipBits);
            }
            set.build();
            GameState.attach(set, this);
            this.animationData = set;
            loader = ImageLoader.createLoader(equipBits);
            GameState.attach(loader, this);
            setFrame(-1);
            setActive(false);
            refreshAppearance();
            SkillEffects.refreshCombatStats(this);
        }
    }

    /**
     * weaponType is a mask. 0 allows any weapon, and bit 0x800 needs an item in slot 10. Otherwise
     * the weapon in slot 2 must have bit (1 << weaponCategory) set, and with slot 2 empty, bit 1
     * decides. For example, a category 3 weapon needs bit 8, so a mask of 0x0A allows it and 0x05
     * does not.
     */
    @Override
    public final boolean canUseSkill(Skill2 candidate) {
        Equipment equipment = null;
        boolean usable;
        if (candidate.weaponType == 0) {
            usable = true;
        } else if ((candidate.weaponType & 0x800) != 0) {
            ItemStack stack = findItemInSlot((short) 10, (byte) 1);
            usable = (stack != null ? (Equipment) stack.item : equipment) != null;
        } else {
            ItemStack stack = findItemInSlot((short) 2, (byte) 1);
            if (stack != null) {
                equipment = (Equipment) stack.item;
            }
            if (equipment == null) {
                usable = (candidate.weaponType & 1) != 0;
            } else {
                short mask = candidate.weaponType;
                usable = (1 << equipment.weaponCategory & mask) != 0;
            }
        }
        return usable;
    }

    /**
     * Sums repairCost of every equipment-type item in slots 0-83, backpack included, plus
     * totalPower of each pet in slots 84-91.
     */
    public final int getTotalPower() {
        short s = 84;
        int total = 0;
        for (int i = 0; i < 84; i++) {
            total = slots[i] != null && slots[i].item.type == 1 ? ((Equipment) slots[i].item).repairCost() + total : total;
        }
        for (; s < 92; s++) {
            if (slots[s] != null && slots[s].item != null && slots[s].item instanceof Item2) {
                EquipItem pet = ((Item2) slots[s].item).pet;
                if (pet != null) {
                    total = pet.totalPower() + total;
                }
            }
        }
        return total;
    }

    public final boolean hasStateBit() {
        return (stateFlags & 1) > 0;
    }

    public final void openWarehouseField() {
        stateFlags |= 1;
    }

    /**
     * Adds level times enhanceLevel for each pet in the open pet slots: a level 20 pet at 3 and a
     * level 10 pet at 2 give 80.
     */
    public final int sumPetValue() {
        int total = 0;
        for (short s = 84; s < GameState.petSlotCount + 84; s++) {
            ItemStack stack = findItemInSlot(s, (byte) 4);
            EquipItem pet;
            if (stack == null) {
                pet = null;
            } else {
                pet = ((Item2) stack.item).pet;
            }
            if (pet != null) {
                byte tiredness = pet.enhanceLevel;
                total = pet.level * tiredness + total;
            }
        }
        return total;
    }

    public final int getCounterA() {
        return counterA;
    }

    public final int getCounterB() {
        return counterB;
    }

    public final int getCounterC() {
        return counterC;
    }

    /**
     * True for a positive guildId only. 0 means none, and a negative id (see load) also counts as
     * not in a guild.
     */
    public final boolean isInGuild() {
        return guildId > 0;
    }

    // Chat mode 0 uses the normal channels; any other mode the guild channels.
    public final boolean isNormalChat() {
        return mode == 0;
    }

    /**
     * A partner object alone is not enough: targetSlot must be above 0 too.
     */
    public final boolean hasPartner() {
        return partner != null && targetSlot > 0;
    }

    /**
     * Looks for the school's two starter items by fixed id, using the playing character's
     * subIndex. subIndex 3, or any other value not listed, matches nothing, so the result is -1.
     */
    public final int findTutorialEquipSlot() {
        for (int i = 20; i < 84; i++) {
            if (slots[i] != null && slots[i].item != null) {
                Item3 item = slots[i].item;
                boolean match;
                switch (GameState.instance.player.subIndex) {
                    case 1:
                        match = item.id == 100001 || item.id == 100002;
                        break;
                    case 2:
                        match = item.id == 100017 || item.id == 100018;
                        break;
                    case 4:
                        match = item.id == 100009 || item.id == 100010;
                        break;
                    case 5:
                        match = item.id == 100025 || item.id == 100026;
                        break;
                    default:
                        match = false;
                        break;
                }
                if (match) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final int findSecondTutorialEquipSlot() {
        for (int i = 20; i < 84; i++) {
            if (slots[i] != null && slots[i].item != null) {
                Item3 item = slots[i].item;
                // Returns the first backpack equipment whose itemType is 3.
                if (item.type == 1 && ((Equipment) item).itemType == 3) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final int findSlotType7() {
        for (int i = 20; i < 84; i++) {
            if (slots[i] != null && slots[i].item != null && slots[i].item.type == 7) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same test as collectDrugs: any usable item (type 2) with useFlags bit 2 in the backpack.
     */
    public final boolean hasPetBag() {
        for (int i = 20; i < 84; i++) {
            ItemStack stack = slots[i];
            if (stack != null) {
                Item3 item = stack.item;
                if (item.type == 2 && (((UsableItem) item).useFlags & 2) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lists distinct type 9, category 11 items from the playing character's backpack that this
     * character's level allows, keeping the first stack per id. The labeled continue skips an id
     * already listed. hasRelatedItem and hasItem20304 apply the same filter.
     */
    public final Vector listRelatedItems() {
        Vector list = new Vector<>();
        outer: for (int i = 20; i < 84; i++) {
            ItemStack stack = GameState.instance.player.slots[i];
            if (stack != null && stack.count > 0 && stack.item != null && stack.item.minLevel <= level) {
                Item3 item = stack.item;
                if (item.type == 9 && ((Item2) item).category == 11) {
                    for (int j = 0; j < list.size(); j++) {
                        if (((Item3) list.elementAt(j)).id == stack.item.id) {
                            continue outer;
                        }
                    }
                    list.addElement(stack.item);
                }
            }
        }
        return list;
    }

    public final boolean hasRelatedItem() {
        for (int i = 20; i < 84; i++) {
            ItemStack stack = GameState.instance.player.slots[i];
            if (stack != null && stack.count > 0 && stack.item != null && stack.item.minLevel <= level) {
                Item3 item = stack.item;
                if (item.type == 9 && ((Item2) item).category == 11) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasItem20304() {
        for (int i = 20; i < 84; i++) {
            ItemStack stack = GameState.instance.player.slots[i];
            if (stack != null && stack.count > 0 && stack.item != null && stack.item.minLevel <= level) {
                Item3 item = stack.item;
                if (item.type == 9 && ((Item2) item).category == 11 && stack.item.id == 20304) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * First backpack slot with a type 9 item of category 4; findSlotType12 does the same for
     * category 12.
     */
    public final short findSlotType4() {
        for (short s = 20; s < 84; s++) {
            ItemStack stack = slots[s];
            if (stack != null && stack.item != null) {
                Item3 item = stack.item;
                if (item.type == 9 && ((Item2) item).category == 4) {
                    return s;
                }
            }
        }
        return -1;
    }

    public final short findSlotType12() {
        for (short s = 20; s < 84; s++) {
            ItemStack stack = slots[s];
            if (stack != null && stack.item != null) {
                Item3 item = stack.item;
                if (item.type == 9 && ((Item2) item).category == 12) {
                    return s;
                }
            }
        }
        return -1;
    }

    public final boolean hasCharm() {
        for (short s = 20; s < 84; s++) {
            ItemStack stack = slots[s];
            if (stack != null && stack.item != null && stack.item.id == 9995) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the counts of all type 9, category 6 stacks: stacks of 3 and 5 give 8.
     */
    public final int countSpeakerTargets() {
        int total = 0;
        for (short s = 20; s < 84; s++) {
            ItemStack stack = slots[s];
            if (stack != null && stack.item != null) {
                Item3 item = stack.item;
                if (item.type == 9 && ((Item2) item).category == 6) {
                    total = stack.count + total;
                }
            }
        }
        return total;
    }

    /**
     * Returns the indices of the open pet slots that hold a pet, as boxed Short values; null
     * rather than an empty array when there are none.
     */
    public final Short[] getPetSlotIndices() {
        Vector selected = new Vector<>();
        int end = GameState.petSlotCount + 84;
        for (short s = 84; s < end; s++) {
            if (slots[s] != null && slots[s].item != null && slots[s].item instanceof Item2
                    && ((Item2) slots[s].item).pet != null) {
                selected.addElement(new Short(s));
            }
        }
        int size = selected.size();
        Short[] result;
        if (size <= 0) {
            result = null;
        } else {
            result = new Short[size];
            for (int i = 0; i < size; i++) {
                result[i] = (Short) selected.elementAt(i);
            }
        }
        return result;
    }

    /**
     * Returns the same cached 20-entry array on every call, cleared and refilled, so a caller must
     * copy it to keep the result past the next call. Index i mirrors slot i, and non-equipment
     * items leave null.
     */
    public final Item3[] getEquipment() {
        int slot = 0;
        if (equippedCache == null) {
            equippedCache = new Item3[20];
        } else {
            for (int i = 0; i < equippedCache.length; i++) {
                equippedCache[i] = null;
            }
        }
        int i = 0;
        while (i < equippedCache.length) {
            ItemStack stack = slots[slot];
            if (stack != null && stack.item != null && stack.item.type == 1) {
                equippedCache[i] = stack.item;
            }
            i++;
            slot++;
        }
        return equippedCache;
    }

    /**
     * Takes the pet from targetSlot when that slot lies in the open pet range and holds a pet,
     * releasing the old partner first. Unlike setPartner, it sets neither the pet's owner nor
     * carried.
     */
    public final void updatePartnerTarget() {
        short slot = this.targetSlot;
        if (slot >= 84 && slot < GameState.petSlotCount + 84) {
            ItemStack stack;
            if (slots != null && slot >= 0 && slot < slots.length) {
                stack = slots[slot];
            } else {
                stack = null;
            }
            if (stack != null && stack.item != null && stack.item.type == 4) {
                Item2 item = (Item2) stack.item;
                if (partner != null) {
                    partner.owner = null;
                    partner.release();
                    partner = null;
                }
                partner = item.pet;
            }
        }
    }

    /**
     * Counts occupied slots among the petSlotCount open pet slots; slots past that count are not
     * counted.
     */
    public final int countPetSlots() {
        int end = GameState.petSlotCount + 84;
        int occupied = 0;
        for (int i = 84; i < end; i++) {
            if (slots[i] != null) {
                occupied++;
            }
        }
        return occupied;
    }

    public final boolean hasFreePetSlot() {
        int end = GameState.petSlotCount + 84;
        for (int i = 84; i < end; i++) {
            if (slots[i] == null) {
                return true;
            }
        }
        return false;
    }

    public final boolean canFollow() {
        // The same condition makes checkCanMove and canMoveNow refuse movement.
        return !pendingActions.isEmpty() && !actionLocked;
    }

    /**
     * Marks the first queued action with opcode -113 by setting its state to -1; the packet stays
     * in pendingActions.
     */
    public final void clearFollowing() {
        if (!pendingActions.isEmpty()) {
            for (int i = 0; i < pendingActions.size(); i++) {
                Packet packet = (Packet) pendingActions.get(i);
                if (packet.opcode == -113) {
                    packet.state = -1;
                    return;
                }
            }
        }
    }

    /**
     * Returns whether the player may move now and shows why not. The checks run in order: a
     * following team member, flags4 bit 4, timerA at 0 or below, isBusy, flags4 bit 0x40, then
     * unresolved pendingActions. The first five share nextTipTime, so a blocked attempt shows at
     * most one bottom text per 3000 ms. Tries at 0 and 1000 ms show one tip, and a try at 3000 ms
     * shows the next.
     */
    public final boolean checkCanMove() {
        boolean zoomed;
        // Text size follows zoom: when zoomed, the font size is multiplied by
        // ScreenMetrics.invScale and rounded.
        if (ChatInfo.instance != null) {
            zoomed = ChatInfo.instance.isZoomed();
        } else {
            zoomed = ScreenMetrics.flagOne;
        }
        boolean pass;
        if (teamId > 10000 && !isLeader() && isFollower()) {
            nowTime = System.currentTimeMillis();
            if (nowTime >= nextTipTime) {
                nextTipTime = nowTime + 3000L;
                RichText text;
                if (zoomed) {
                    text = new RichText(Math.round(Layout.fontSize * ScreenMetrics.invScale));
                } else {
                    text = new RichText(Layout.fontSize);
                }
                text.appendText(MainActivity.instance.getString(R.string.tip_not_move_1));
                GameState.currentMap.addBottomText(text);
            }
            pass = false;
        } else if ((flags4 & 4) == 4) {
            nowTime = System.currentTimeMillis();
            if (nowTime >= nextTipTime) {
                nextTipTime = nowTime + 3000L;
                RichText text;
                if (zoomed) {
                    text = new RichText(Math.round(Layout.fontSize * ScreenMetrics.invScale));
                } else {
                    text = new RichText(Layout.fontSize);
                }
                text.appendText(MainActivity.instance.getString(R.string.tip_not_move_2));
                GameState.currentMap.addBottomText(text);
            }
            pass = false;
        } else if (timerA <= 0) {
            nowTime = System.currentTimeMillis();
            if (nowTime >= nextTipTime) {
                nextTipTime = nowTime + 3000L;
                RichText text;
                if (zoomed) {
                    text = new RichText(Math.round(Layout.fontSize * ScreenMetrics.invScale));
                } else {
                    text = new RichText(Layout.fontSize);
                }
                text.appendText(MainActivity.instance.getString(R.string.tip_not_move_3));
                GameState.currentMap.addBottomText(text);
            }
            pass = false;
        } else if (isBusy()) {
            nowTime = System.currentTimeMillis();
            if (nowTime >= nextTipTime) {
                nextTipTime = nowTime + 3000L;
                RichText text;
                if (zoomed) {
                    text = new RichText(Math.round(Layout.fontSize * ScreenMetrics.invScale));
                } else {
                    text = new RichText(Layout.fontSize);
                }
                text.appendText(MainActivity.instance.getString(R.string.tip_not_move_4));
                GameState.currentMap.addBottomText(text);
            }
            pass = false;
        } else if ((flags4 & 0x40) > 0) {
            nowTime = System.currentTimeMillis();
            if (nowTime >= nextTipTime) {
                nextTipTime = nowTime + 3000L;
                RichText text;
                if (zoomed) {
                    text = new RichText(Math.round(Layout.fontSize * ScreenMetrics.invScale));
                } else {
                    text = new RichText(Layout.fontSize);
                }
                text.appendText(MainActivity.instance.getString(R.string.tip_not_move_6));
                GameState.currentMap.addBottomText(text);
            }
            pass = false;
        } else if (!pendingActions.isEmpty() && !actionLocked) {
            // This case uses a plain tip without the throttle, shown only while fewer than 2
            // messages wait in the system queue.
            if (GameState.getSystemQueue().size() < 2) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_not_move_7));
            }
            pass = false;
        } else {
            pass = true;
        }
        return pass;
    }

    public final boolean isBusy() {
        // Any of these states blocks movement in checkCanMove; canMoveNow does not look at them.
        return battleRequested || equipTutorial || inCombat || inShop || inTrade;
    }

    /**
     * VIP is the timed entry the profile reply (ProfileRequest) stores in task: held until its
     * expiry time, as PlayerMenuPanel shows the VIP badge of another player.
     */
    public final boolean isVip() {
        return task != null && task.remainingTime() > 0;
    }

    public final void clearRefresh() {
        if (pendingRefresh) {
            pendingRefresh = false;
        }
    }

    /**
     * Sets hint flags only and never clears them. Before the quest guide has been shown, any
     * incomplete quest with one of five fixed ids raises questHintPending. The attribute hint
     * needs exactly level 5, unspent points and the attribute guide not yet shown.
     */
    public final void updateRequirements() {
        boolean found = false;
        if (!GameState.guideQuest) {
            for (int i = 0; i < skillBook.length; i++) {
                if (skillBook[i] != null
                        && (skillBook[i].id == 3 || skillBook[i].id == 8 || skillBook[i].id == 14
                                || skillBook[i].id == 2002 || skillBook[i].id == 2008)
                        && !skillBook[i].isComplete()) {
                    found = true;
                    break;
                }
            }
            if (found) {
                questHintPending = true;
            }
        }
        if (!GameState.attributeGuideShown && level == 5 && pendingBonus > 0) {
            attributeHintPending = true;
        }
    }

    public final void markBattleRequested() {
        // The flag is set before ChatInfo is told, so the handler already sees isBusy as true.
        battleRequested = true;
        if (ChatInfo.instance != null) {
            ChatInfo.instance.onBattleRequested();
        }
    }

    public final void markMenuOpened() {
        inMenu = true;
        if (ChatInfo.instance != null) {
            ChatInfo.instance.onMenuOpened();
        }
    }

    /**
     * Wraps a duplicate of previewEquip's result in an inactive sprite. previewEquip still
     * rewrites this character's equipBits and may change its current animation.
     */
    public final AnimatedSprite createInfo(Equipment equipment) {
        ImageLoader copy = previewEquip(equipment).duplicate();
        AnimatedSprite sprite = new AnimatedSprite(copy);
        sprite.setActive(false);
        GameState.attach(copy, sprite);
        return sprite;
    }

    /**
     * Finds where addSlot would put candidate: the first backpack stack it can merge with, else
     * the first empty slot, else -1. Nothing is stored, and a merge slot wins even when an empty
     * slot comes earlier.
     */
    public final short findFreeSlot(ItemStack candidate) {
        int tracked = -1;
        if (candidate != null) {
            for (int i = 20; i < 84; i++) {
                ItemStack existing = slots[i];
                if (existing == null) {
                    if (tracked < 0) {
                        tracked = i;
                    }
                } else if (candidate.canMerge(existing)) {
                    return (short) i;
                }
            }
        }
        return (short) tracked;
    }

    /**
     * Sends a follow request only for a team member (teamId above 10000) who is neither leader nor
     * already following, and returns true only then. A member who is already following gets no tip
     * and false.
     */
    public final boolean checkTeamAction() {
        boolean sent = false;
        if (teamId <= 10000) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_you_not_in_team));
        } else if (isLeader()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_you_are_the_team_leader));
        } else if (!isFollower()) {
            Packet packet = Packet.follow(teamId);
            GameView.send(true, packet);
            sent = true;
        }
        return sent;
    }

    /**
     * Refused in battle and on battle maps; otherwise the leave request for this character's tile
     * id is sent.
     */
    public final void leaveTeam() {
        if (GameView.isInBattle()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tips_teamleader_in_battle)
                    + MainActivity.instance.getString(R.string.leave_team));
        } else if (GameState.currentMap.isBattleMap()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_exit_team_arena));
        } else {
            Packet packet = Packet.leaveTeam(teamId, this.tileId);
            boolean following = isFollower();
            GameView.send(following, packet);
        }
    }

    public final void stopFollow() {
        if (GameView.isInBattle()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tips_teamleader_in_battle)
                    + MainActivity.instance.getString(R.string.stop_follow));
        } else {
            Packet packet = Packet.setFollow(teamId, (byte) 0);
            GameView.send(true, packet);
        }
    }

    /**
     * flags4 bit 4 blocks following. When the leader's unit is not on the current map, a dialog
     * offers to fly there through CloseListener; otherwise a follow-on request is sent.
     */
    public final void followTeamLeader() {
        if ((flags4 & 4) == 4) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_not_follow_1));
        } else if (GameState.findUnit(teamId) == null) {
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setCloseOnReturn(false);
            dialog.setText(MainActivity.instance.getString(R.string.tips));
            dialog.addText(MainActivity.instance.getString(R.string.tip_not_follow_2), 4);
            CloseListener handler = new CloseListener(this);
            dialog.addCloseButton(MainActivity.instance.getString(R.string.fly_to_teamleader), handler);
            dialog.show();
        } else {
            Packet packet = Packet.setFollow(teamId, (byte) 1);
            GameView.send(true, packet);
        }
    }

    /**
     * Gives currentEnergy as a truncated percentage of maxEnergy: 45 of 60 gives 75. A current
     * value above max, or a negative result, gives 100. A maxEnergy of 0 or less is rewritten to
     * 100 first, which also prevents division by zero.
     */
    public final byte getEnergyPercent() {
        byte percent = 100;
        if (maxEnergy <= 0) {
            maxEnergy = 100;
        }
        if (currentEnergy <= maxEnergy) {
            byte value = (byte) (currentEnergy * 100 / maxEnergy);
            if (value >= 0 && value < 100) {
                percent = value;
            }
        }
        return percent;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public final ItemStack getSlot(short slotIndex) {
        return slots != null && slotIndex >= 0 && slotIndex < slots.length ? slots[slotIndex] : null;
    }

    /**
     * Puts equipment straight into the slot numbered by its itemType. itemTypes 12 and 14 share a
     * pair: the item goes to 12 if that is empty, else to 14, and 13 and 15 work the same way. So
     * an item of itemType 14 lands in 12 when 12 is free, and an item already in the second slot
     * of a pair is overwritten.
     */
    public final void placeEquip(ItemStack stack) {
        if (stack != null && stack.item != null && stack.item.type == 1) {
            short slot = (short) ((Equipment) stack.item).itemType;
            if (slot != 13 && slot != 15) {
                if (slot != 12 && slot != 14) {
                    slots[slot] = stack;
                } else if (slots[12] == null) {
                    slots[12] = stack;
                } else {
                    slots[14] = stack;
                }
            } else if (slots[13] == null) {
                slots[13] = stack;
            } else {
                slots[15] = stack;
            }
        }
    }

    public final Equipment getEquip(short slot) {
        ItemStack stack = findItemInSlot(slot, (byte) 1);
        return stack == null ? null : (Equipment) stack.item;
    }

    /**
     * Stores stack in the backpack (see placeInRange) and reports quest progress only when it was
     * placed. On a merge, the incoming stack is passed, and its item is what describeItem reads.
     */
    public final short addSlot(ItemStack stack) {
        short slot = placeInRange(stack, 20, 84);
        if (slot != -1) {
            describeItem(stack);
        }
        return slot;
    }

    /**
     * While not paused, runs one step of the head of pendingActions each tick and removes it once
     * resolved. When the queue empties, the player stops walking and the NPC named by the last
     * action's first argument is offered for activation. pendingQueue's head runs only in this
     * branch and only if its opcode is 26; otherwise the normal Unit tick runs.
     */
    @Override
    public final void onTick() {
        if (!pendingActions.isEmpty() && !paused) {
            Packet action = (Packet) pendingActions.elementAt(0);
            action.execute();
            if (action.isResolved()) {
                pendingActions.removeElementAt(0);
            }
            if (pendingActions.isEmpty()) {
                GameState.instance.player.setMoving(false);
                GameView.instance.tryActivateNpc(GameState.findNpc(action.args[0]));
            }
            if (pendingQueue.size() > 0) {
                Packet next = (Packet) pendingQueue.get(0);
                if (next.opcode == 26) {
                    next.execute();
                    if (next.isResolved()) {
                        pendingQueue.removeElement(next);
                    }
                }
            }
        } else {
            super.onTick();
        }
    }

    /**
     * Refuses this character itself; otherwise the result of addUnit decides, and the list is
     * created on first use.
     */
    public final boolean addFollower(Unit unit) {
        boolean added;
        if (unit.tileId == tileId) {
            added = false;
        } else {
            if (followers == null) {
                followers = new Vector<>();
            }
            added = addUnit(followers, unit);
        }
        return added;
    }

    public final EquipItem getPetTag(short slot) {
        ItemStack stack = findItemInSlot(slot, (byte) 4);
        return stack == null ? null : ((Item2) stack.item).pet;
    }

    /**
     * Storage holds warehouseLevel × 32 slots from 92. For example, 2 pages give 92-155. More
     * than 3 pages runs past 188, and placeInRange then refuses with -1.
     */
    public final short addExtra(ItemStack stack) {
        return placeInRange(stack, 92, GameState.warehouseLevel * 32 + 92);
    }

    public final void addBlock(Unit unit) {
        if (unit != null && blockList != null && blockList.find(unit.tileId) == null) {
            blockList.add(unit);
        }
    }

    /**
     * Returns the item in slot, or null for an empty or out-of-range slot.
     */
    public final Item3 getItem(short slot) {
        Item3 item = null;
        ItemStack stack;
        if (slots != null && slot >= 0 && slot < slots.length) {
            stack = slots[slot];
        } else {
            stack = null;
        }
        return stack != null ? stack.item : item;
    }

    /**
     * Finds the lowest-quality refine stone in the backpack that is still at least minGrade: with
     * qualities 5, 3 and 4 and minGrade 3, the slot holding quality 3 wins. Ties keep the first
     * slot, and -1 means none qualifies.
     */
    public final short findKeySlot(byte minGrade) {
        byte best = -1;
        int found = -1;
        for (int i = 20; i < 84; i++) {
            ItemStack stack = slots[i];
            if (stack != null && stack.item != null && stack.item.isRefineStone() && stack.item.quality >= minGrade
                    && (best == -1 || stack.item.quality < best)) {
                best = stack.item.quality;
                found = i;
            }
        }
        return (short) found;
    }

    /**
     * Keeps the recent contacts newest first. A new unit trims the list to 19 and goes to the
     * front, so at most 20 remain, and maxSlots is set to the size. A known unit not at the front
     * is moved there, replaced by the passed object. A unit already at the front changes nothing.
     * Each change is saved with the settings.
     */
    public final void addRecent(Unit unit) {
        if (unit != null && this.recentList != null) {
            Unit existing = this.recentList.find(unit.tileId);
            if (existing == null) {
                while (this.recentList.units.size() >= 20) {
                    this.recentList.units.removeElementAt(this.recentList.units.size() - 1);
                }
                this.recentList.units.add(0, unit);
                this.recentList.maxSlots = (byte) this.recentList.units.size();
                GameState.saveSettings();
            } else if (((Unit) this.recentList.units.elementAt(0)).tileId != existing.tileId) {
                Inventory recentList = this.recentList;
                if (existing != null) {
                    recentList.units.removeElement(existing);
                }
                this.recentList.units.add(0, unit);
                GameState.saveSettings();
            }
        }
    }

    public final QuestData findQuest(short questId) {
        if (skillBook != null) {
            for (int i = 0; i < skillBook.length; i++) {
                QuestData quest = skillBook[i];
                if (quest != null && quest.id == questId) {
                    return quest;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Totals the counts of refine stones with quality minGrade or more in the backpack.
     */
    public final short countKeys(byte minGrade) {
        short total = 0;
        for (int i = 20; i < 84; i++) {
            ItemStack stack = slots[i];
            if (stack != null && stack.item != null && stack.item.isRefineStone() && stack.item.quality >= minGrade) {
                total += stack.count;
            }
        }
        return total;
    }

    public final void addFriend(Unit unit) {
        if (unit != null && friendList != null && friendList.find(unit.tileId) == null) {
            friendList.add(unit);
        }
    }

    /**
     * When an entry has the same tileId, it is removed and unit is appended at the end; an empty
     * list just gets unit appended.
     */
    public final void updateFriend(Unit unit) {
        if (unit != null && friendList != null) {
            if (friendList.units.size() > 0) {
                for (int i = 0; i < friendList.units.size(); i++) {
                    Unit existing = (Unit) friendList.units.elementAt(i);
                    if (existing != null) {
                        if (existing.tileId == unit.tileId) {
                            // replace the stored entry with the new one at the end
                            friendList.units.remove(i);
                            friendList.add(unit);
                            return;
                        }
                        if (i == friendList.units.size() - 1) {
                            friendList.add(unit);
                        }
                    }
                }
                return;
            }
            friendList.add(unit);
        }
    }

    /**
     * Lists pet slots eligible to come out as partner, excluding excludeSlot. The pet must have hp
     * above 0, must not be resting, and must have requiredLevel at most the character's level. On
     * a battle map the pet must also be fewer than 10 levels above the character: a level 39 pet
     * passes for a level 30 character, and a level 40 pet does not. Returns null when none
     * qualifies.
     */
    public final Short[] getPartnerSlots(short excludeSlot) {
        int i = 0;
        Vector selected = new Vector<>();
        int end = GameState.petSlotCount + 84;
        for (short s = 84; s < end; s++) {
            if (slots[s] != null && slots[s].item != null && s != excludeSlot) {
                EquipItem pet = ((Item2) slots[s].item).pet;
                if (pet != null && pet.hp > 0 && !pet.isResting() && pet.requiredLevel <= level
                        && (!GameState.currentMap.isBattleMap() || pet.level - level < 10)) {
                    selected.addElement(new Short(s));
                }
            }
        }
        int size = selected.size();
        Short[] result;
        if (size <= 0) {
            result = null;
        } else {
            result = new Short[size];
            for (; i < size; i++) {
                result[i] = (Short) selected.elementAt(i);
            }
        }
        return result;
    }

    /**
     * Clears a backpack slot and reports quest progress for the removed stack; describeItem
     * returns at once for an empty slot. Slots outside the backpack are left alone.
     */
    public final void clearSlot(short slot) {
        if (slot >= 20 && slot < 84) {
            ItemStack removed = slots[slot];
            slots[slot] = null;
            describeItem(removed);
        }
    }

    /**
     * Clears any slot without quest reporting.
     */
    public final void clearSlotRaw(short index) {
        if (index >= 0 && index < slots.length) {
            slots[index] = null;
        }
    }

    public final int getItemId(short slot) {
        Item3 item = getItem(slot);
        return item != null ? item.id : -1;
    }

    /**
     * Removes only the first follower with this tile id.
     */
    public final void removeFollower(int unitId) {
        if (followers != null) {
            for (int i = 0; i < followers.size(); i++) {
                if (((Unit) followers.elementAt(i)).tileId == unitId) {
                    followers.removeElementAt(i);
                    return;
                }
            }
        }
    }

    /**
     * Counts worn pieces of a set including broken ones, unlike collectSetEffects.
     */
    public final int countSetPieces(short setId) {
        int count = 0;
        for (int i = 0; i < 20; i++) {
            if (slots[i] != null) {
                Equipment equipment = (Equipment) slots[i].item;
                if (equipment != null && equipment.suitId == setId) {
                    count++;
                }
            }
        }
        return count;
    }

    public final boolean isAlly(int unitId) {
        return findFollower(unitId) != null;
    }

    /**
     * Compares each Score's value with buffId. The result is false while buffScores is null, as it
     * is after load.
     */
    public final boolean hasBuff(int buffId) {
        boolean found = false;
        if (buffScores != null) {
            for (int i = 0; i < buffScores.length; i++) {
                if (buffScores[i].value == buffId) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    public final Unit findFollower(int unitId) {
        if (followers != null) {
            for (int i = 0; i < followers.size(); i++) {
                Unit unit = (Unit) followers.elementAt(i);
                if (unit.tileId == unitId) {
                    return unit;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * findPetById, findPetSlot and indexOfPet search the same open pet slots by pet tile id; the
     * last two return the same slot, or -1.
     */
    public final EquipItem findPetById(int petId) {
        for (short s = 84; s < GameState.petSlotCount + 84; s++) {
            if (slots[s] != null) {
                EquipItem pet = ((Item2) slots[s].item).pet;
                if (pet != null && pet.tileId == petId) {
                    return pet;
                }
            }
        }
        return null;
    }

    public final short findPetSlot(int petId) {
        for (short s = 84; s < GameState.petSlotCount + 84; s++) {
            if (slots[s] != null) {
                EquipItem pet = ((Item2) slots[s].item).pet;
                if (pet != null && pet.tileId == petId) {
                    return s;
                }
            }
        }
        return -1;
    }

    /**
     * Walking shows the walk animation (1) where the look has one, standing shows animation 0.
     */
    public final void setMoving(boolean moving) {
        this.moving = moving;
        updateAnimation(moving);
    }

    public final boolean isPeddling() {
        return peddling;
    }

    public final boolean isMoving() {
        return moving;
    }

    public final int getSkillExp() {
        return skillExp;
    }

    /**
     * Member n maps to bit n, so member 3 tests mask 8.
     */
    public final boolean hasCapturedChild(byte member) {
        return (capturedChildren & (1 << member)) != 0;
    }

    public final boolean isChildEnrolled() {
        return childEnrollState == 2;
    }

    public final boolean isChildEnrolling() {
        return childEnrollState == 1;
    }

    /**
     * The child has reached the given age.
     */
    public final boolean checkChildArcheAge(short age) {
        return childAge >= age;
    }

    /**
     * The backpack holds the elixir and the character's level allows its use.
     */
    public final boolean hasUsableElixir(int elixirId) {
        // findInRange returns the first stack with this id, so only that stack's minLevel is
        // checked.
        ItemStack stack = findInRange(elixirId);
        return stack != null && level >= stack.item.minLevel;
    }

    /**
     * Returns the first backpack stack with this id, without a count or null-item check.
     * findItemSlot needs a non-zero count, and findFirstSlot returns the index instead of the
     * stack.
     */
    public final ItemStack findInRange(int itemId) {
        for (int i = 20; i < 84; i++) {
            ItemStack stack = slots[i];
            if (stack != null && stack.item.id == itemId) {
                return stack;
            }
        }
        return null;
    }

    public final short findItemSlot(int itemId) {
        for (int i = 20; i < 84; i++) {
            ItemStack stack = slots[i];
            if (stack != null && stack.count != 0 && stack.item != null && stack.item.id == itemId) {
                return (short) i;
            }
        }
        return -1;
    }

    /**
     * Adds the counts of every backpack stack with this id: stacks of 20 and 7 give 27.
     */
    public final int sumCount(int itemId) {
        int total = 0;
        for (int i = 20; i < 84; i++) {
            if (slots[i] != null && slots[i].item.id == itemId) {
                total += slots[i].count;
            }
        }
        return total;
    }

    /** Stock in the bag of the first identify-again consumable (GameState.stoneName). */
    public final int getAttackCount() {
        return sumNamed(GameState.stoneName);
    }

    /** Stock in the bag of the second identify-again consumable (GameState.scrollName). */
    public final int getDefenseCount() {
        return sumNamed(GameState.scrollName);
    }

    /** Stock in the bag of the third identify-again consumable (GameState.crystalName). */
    public final int getSupportCount() {
        return sumNamed(GameState.crystalName);
    }

    /** As sumCount, for the bag stacks whose item carries this name. */
    private int sumNamed(String name) {
        int total = 0;
        for (int i = 20; i < 84; i++) {
            if (slots[i] != null && slots[i].item.name.equals(name)) {
                total += slots[i].count;
            }
        }
        return total;
    }

    public final boolean isAutoSubmit() {
        return autoSubmit;
    }

    /**
     * True when slot lies on a warehouse page not bought yet: pages of 32 slots from 92,
     * warehouseLevel of them bought, three at most (ItemPanel.requestWarehouseExpansion, kind 1).
     */
    public static boolean isWarehousePageItem(short slot) {
        // With warehouseLevel 1 this is true for slots 124 to 187; with 3 pages bought, no slot
        // qualifies.
        return slot >= GameState.warehouseLevel * 32 + 92 && slot < 3 * 32 + 92;
    }

    /**
     * True when slot lies in the bought warehouse while its remote access (the field, state bit 1)
     * is not open (ItemPanel.requestWarehouseExpansion, kind 2).
     */
    public static boolean isWarehouseFieldItem(short slot) {
        // With warehouseLevel 2, slots 92 to 155 qualify while stateFlags bit 1 is clear.
        return slot >= 92 && slot < GameState.warehouseLevel * 32 + 92 && !GameState.instance.player.hasStateBit();
    }

    /**
     * Whether the player has discovered the world-map city cityId (WorldMapPanel marks only those).
     * No reply on disk lists discovered cities, so discoveredCities stays empty.
     */
    public final boolean hasDiscovered(short cityId) {
        return discoveredCities.contains(new Short(cityId));
    }

    public final Vector discoveredCities = new Vector();

    public final short findFirstSlot(int itemId) {
        for (int i = 20; i < 84; i++) {
            if (slots[i] != null && itemId == slots[i].item.id) {
                return (short) i;
            }
        }
        return -1;
    }

    public final short indexOfPet(int petId) {
        for (short s = 84; s < GameState.petSlotCount + 84; s++) {
            if (slots[s] != null) {
                EquipItem pet = ((Item2) slots[s].item).pet;
                if (pet != null && pet.tileId == petId) {
                    return s;
                }
            }
        }
        return -1;
    }

    /**
     * Searches equipment slots 0-19 only.
     */
    public final boolean isEquipped(int itemId) {
        boolean found = false;
        for (int i = 0; i < 20; i++) {
            ItemStack stack = slots[i];
            if (stack != null && stack.item != null && stack.item.id == itemId) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Looks the blocked unit up by tile id and removes that entry by identity; an unknown id
     * changes nothing.
     */
    public final void removeBlocked(int unitId) {
        if (this.blockList != null) {
            Unit unit = this.blockList.find(unitId);
            if (unit != null) {
                Inventory blockList = this.blockList;
                if (unit != null) {
                    blockList.units.removeElement(unit);
                }
            }
        }
    }
}

/*
 * Holds one battle participant's combat state on top of an animated sprite: base and derived
 * stats, skills, buffs, a two-row formation table and a queue of pending packets. read builds a
 * role from a server stream, resolves its skills and mission target, then has
 * SkillEffects.refreshCombatStats derive the combat stats before filling hp and mp. Buffs are kept
 * in two Hashtables keyed by a short that packs kind and parameter, and equipment buffs are also
 * kept in buffArray. Most status checks search both tables. onTick runs the head of the packet
 * queue each tick, update keeps the animation on the current stage, and copy/copyTo clone a role
 * into the subclass that matches its type code.
 */
package mmo3.android.actor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import game.android.battle.Buff;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.Item2;
import game.android.battle.Skill;
import game.android.battle.MissionTarget;
import game.android.battle.Skill2;
import game.android.battle.SkillEffects;
import game.android.battle.UsableItem;
import mmo3.android.image.Animation;
import mmo3.android.image.ImageLoader;
import game.main.BattleScreen;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public class Role extends AnimatedSprite {
	public byte npcFlag;
	/**
	 * Creates the table when it is null and returns it, so callers must store the result. A null
	 * buff leaves the table as it was, possibly still null. A buff whose getKey() equals an
	 * existing key replaces the older entry.
	 */
	private static Hashtable putBuff(Hashtable hashtable, Buff buff) {
		if (buff != null) {
			if (hashtable == null)
				hashtable = new Hashtable();

			hashtable.put(new Short(buff.getKey()), buff);
		}
		return hashtable;
	}
	
	/**
	 * Every read below must follow the stream's field order exactly, because one misplaced read
	 * shifts every later field. vBuff is the list the skill ids are resolved against, and
	 * missionTarget is the list the target id is resolved against.
	 */
	public static Role read(DataInputStream dis, Vector vBuff, Vector missionTarget) throws IOException{
		Role role = new Role();
		role.tileId = dis.readShort();
		role.label = dis.readUTF();
		role.npcFlag = dis.readByte();
		short id = dis.readShort();
		// The id names the monster's image and builds the display name.
		role.name = MainActivity.instance.getString(R.string.a_f_npc_) + id;
		role.monsterId = id;
		role.level = dis.readByte();
		role.npcParam = dis.readInt();
		role.missionTarget = GameState.findMissionTarget(missionTarget, dis.readShort());
		role.baseMetal = dis.readShort();
		role.baseWood = dis.readShort();
		role.baseWater = dis.readShort();
		role.baseFire = dis.readShort();
		role.baseEarth = dis.readShort();
		role.baseMaxHp = dis.readInt();
		role.baseMaxMp = dis.readInt();
		role.baseAttack = dis.readShort();
		role.baseMagicAttack = dis.readShort();
		role.baseSpeed = dis.readShort();
		role.baseDefense = dis.readShort();
		role.baseMagicDefense = dis.readShort();
		role.baseMagicFocus = dis.readShort();
		role.baseMagicWard = dis.readInt();
		role.baseHitRate = dis.readShort();
		role.baseEvasion = dis.readShort();
		role.baseBlockRate = dis.readShort();
		role.stat5 = dis.readShort();
		// Each skill entry is a short id followed by a byte level. A count of zero or below reads
		// no entries.
		byte skillNumber = dis.readByte();
		if(skillNumber > 0){
			for(int i=0; i<skillNumber; i++){
				short skillId = dis.readShort();
				byte skillLv = dis.readByte();
				// All three bytes of an entry are consumed even when the id is unknown or the
				// level is 0, so skipping an entry keeps the stream aligned. The first kept skill
				// of type 1 becomes activeSkillId.
				Skill2 skill = GameState.findSkill(vBuff, skillId);
				if(skill != null && skillLv > 0){
					if(skill.skillType == 1 
							&& role.activeSkillId == 0){
						role.activeSkillId = skill.skillId;
					}
					role.setSkill(skill);
					role.skillLevels.addElement(new Byte(skillLv));
				}
			}
		}
		// The stats must be refreshed first, because hp and mp copy the derived maxHp and maxMp
		// rather than the base values.
		SkillEffects.refreshCombatStats(role);
		role.hp = role.maxHp;
		role.mp = role.maxMp;
		return role;
	}

	// Buff keys hold the buff kind in the low byte and its parameter in the high byte.
	private static Buff findBuffByKey(byte buff, Hashtable buffs) {
		// Returns the first match in the Hashtable's iteration order. If several buffs share a
		// kind with different parameters, which one comes back is not fixed. The & 0xff masks let
		// negative kinds such as -6 compare as 250, so key 0x02FA matches buff -6.
		for (Iterator it = buffs.keySet().iterator(); it.hasNext();) {
			short key = ((Short)it.next()).shortValue();
			if ((key & 0xff) == (buff & 0xff))
				return (Buff)buffs.get(new Short(key));
		}
		return null;
	}

	/**
	 * Removes only the first entry whose type equals parameter. It shifts the later entries left
	 * one place and then copies them into an array one shorter. With a single entry the result is
	 * an empty array, not null.
	 */
	private void removeFromBuffArray(byte parameter) {
		Buff buffs[] = buffArray;
		if (buffs != null) {
			for (int i = 0; i < buffs.length; i++)
				if (buffs[i].type == parameter) {
					for (; i < buffs.length - 1; i++)
						buffs[i] = buffs[i + 1];

					Buff tempBuffs[] = new Buff[buffs.length - 1];
					System.arraycopy(buffs, 0, tempBuffs, 0, tempBuffs.length);
					buffArray = tempBuffs;
					break;
				}
		}
	}
	/**
	 * Eight counters. onBuffAdded only increments entries 0 to 2, and copyTo copies all eight into
	 * a new array.
	 */
	public short[] buffCounters;
	public byte level;
	public short baseMetal;
	public short baseWood;
	public short baseWater;
	public short baseFire;
	public short baseEarth;
	public short bonusAttr1;
	public short bonusAttr2;
	public short bonusAttr3;
	public short bonusAttr4;
	public short bonusAttr5;
	public short metal;
	public short wood;
	public short water;
	public short fire;
	public short earth;
	public int hp;
	public int mp;
	public int maxHp;
	public int maxMp;
	public int attack;
	public int magicAttack;
	public int defense;
	public int magicDefense;
	public int stat5;
	public int magicFocus;
	public int magicWard;
	public int specialAttack;
	public int physicalResist;
	public int magicResist;
	public int extraStat1;
	public int baseMaxHp;
	public int baseMaxMp;
	public int baseAttack;
	public int baseMagicAttack;
	public short baseSpeed;
	public short baseDefense;
	public short baseMagicCritRate;
	public short extraStat9;
	public int baseMagicDefense;
	public int baseMagicFocus;
	public int baseMagicWard;
	public short baseHitRate;
	public short baseEvasion;
	public short baseBlockRate;
	public short baseCritRate;
	public int spellResist;
	public int expBonus;
	public int dropBonus;
	public int healBonus;
	public int blockRate;
	public int accumulated;
	public int stat16;
	public int stat17;
	public int npcParam;
	/** Movement speed sent with each step (pets read it from their record). */
	public int moveSpeed;
	public short critRate;
	public short magicCritRate;
	public short critResist;
	public short magicCritResist;
	public short reflectRate;
	public short magicReflectRate;
	public short reflectResist;
	public short magicReflectResist;
	public short sleepResist;
	public short confusionResist;
	public short sealResist;
	public short poisonResist;
	public short blindResist;
	public short charmResist;
	public short sleepHit;
	public short confusionHit;
	public short poisonHit;
	public short blindHit;
	public short sealHit;
	public short charmHit;
	public short speedPercent;
	public short attackPercent;
	public short defensePercent;
	public short magicAttackPercent;
	public short magicDefensePercent;
	public short evasionPercent;
	public short magicFocusPercent;
	public short magicWardPercent;
	public short maxHpPercent;
	public short maxMpPercent;
	public short bonus17;
	public short bonus18;
	public short hitRate;
	public short evasion;
	/**
	 * loadAnimation reads parts 3, 4 and 10 from these bits. copyTo shares the array with the copy
	 * instead of duplicating it.
	 */
	public byte equipBits[];
	/**
	 * Set by markReady and cleared by resetReady. copyTo carries it over.
	 */
	private boolean ready;
	public int slotIndex;
	public int slotCount;
	public MissionTarget missionTarget;
	/**
	 * Ten entries, indexed by battle slot modulo 10 through takeSlot. Neither constructor creates
	 * the array, so it must be set before takeSlot is called. copyTo always gives the copy a fresh
	 * ten-entry array.
	 */
	public int statValues[];
	public boolean isCustom;
	public Vector skills;
	public Vector skillLevels;
	public Skill2 mainSkill;
	public ImageLoader imageLoader;
	public ImageLoader loader;
	// The mount this role rides: frames are looked up in its loader after the role's own. No reply
	// read here carries it yet, so it stays null.
	public Role mount;
	public short activeSkillId;
	/**
	 * Keyed by Short(kind & 0xff | parameter << 8). removeBuff rebuilds that key, and
	 * findBuffByKey matches on the low byte alone.
	 */
	public Hashtable buffs;
	public Hashtable equipBuffs;
	/**
	 * Equipment buffs with an attrIndex of 1 to 51, at most one per type. addEquipBuff grows it
	 * and removeFromBuffArray shrinks it.
	 */
	public Buff buffArray[];
	public int pendingCount;
	public AnimatedSprite children[];
	public int stage;
	public byte kindCode;
	/**
	 * Packets waiting to run. handlePacket appends to it, and onTick executes the head until it
	 * reports resolved.
	 */
	protected Vector actions;
	public Animation animation;
	public byte slotState;
	/**
	 * Row 0 holds occupancy flags (1 means taken) and row 1 holds the id in that slot, either a
	 * skill id or a partner id. Each row has seven slots.
	 */
	public int teamTable[][];
	public byte battleFlag;
	/**
	 * Reused result vectors: each call to getActiveSkills or getUsableSkills clears and refills
	 * the same Vector that the previous call returned.
	 */
	private Vector activeSkills;
	private Vector usableSkills;
	/**
	 * Passes sprite type 3, the code copy falls back to for a plain Role. Both constructors set
	 * the same defaults and must be kept in step.
	 */
	public Role() {
		super((byte)3);
		buffCounters = new short[8];
		level = 1;
		sleepHit = 0;
		confusionHit = 0;
		poisonHit = 0;
		blindHit = 0;
		sealHit = 0;
		charmHit = 0;
		speedPercent = 0;
		attackPercent = 0;
		defensePercent = 0;
		magicAttackPercent = 0;
		magicDefensePercent = 0;
		evasionPercent = 0;
		magicFocusPercent = 0;
		magicWardPercent = 0;
		maxHpPercent = 0;
		maxMpPercent = 0;
		bonus17 = 0;
		bonus18 = 0;
		ready = false;
		slotIndex = 0;
		slotCount = 0;
		missionTarget = null;
		isCustom = false;
		skills = new Vector();
		skillLevels = new Vector();
		mainSkill = null;
		imageLoader = null;
		loader = null;
		activeSkillId = 0;
		buffs = new Hashtable();
		equipBuffs = new Hashtable();
		buffArray = null;
		pendingCount = 0;
		children = null;
		stage = 0;
		kindCode = -1;
		actions = new Vector();
		animation = null;
		slotState = -1;
		teamTable = new int[2][7];
		battleFlag = -1;
	}

	/**
	 * Lets subclasses pass their own type code. copy tells PlayerCharacter (2), EquipItem (4) and
	 * Unit (8) apart by this code.
	 */
	public Role(byte typeId) {
		super(typeId);
		buffCounters = new short[8];
		level = 1;
		sleepHit = 0;
		confusionHit = 0;
		poisonHit = 0;
		blindHit = 0;
		sealHit = 0;
		charmHit = 0;
		speedPercent = 0;
		attackPercent = 0;
		defensePercent = 0;
		magicAttackPercent = 0;
		magicDefensePercent = 0;
		evasionPercent = 0;
		magicFocusPercent = 0;
		magicWardPercent = 0;
		maxHpPercent = 0;
		maxMpPercent = 0;
		bonus17 = 0;
		bonus18 = 0;
		ready = false;
		slotIndex = 0;
		slotCount = 0;
		missionTarget = null;
		isCustom = false;
		skills = new Vector();
		skillLevels = new Vector();
		mainSkill = null;
		imageLoader = null;
		loader = null;
		activeSkillId = 0;
		buffs = new Hashtable();
		equipBuffs = new Hashtable();
		buffArray = null;
		pendingCount = 0;
		children = null;
		stage = 0;
		kindCode = -1;
		actions = new Vector();
		animation = null;
		slotState = -1;
		teamTable = new int[2][7];
		battleFlag = -1;
	}

	public boolean isDead() {
		return hp <= 0;
	}

	public final boolean isAlive() {
		return !(hp <= 0);
	}

	public Role copy() {
		// Any type code other than 2, 4 or 8 produces a plain Role, so a subclass with another
		// code loses its subclass fields in the copy.
		boolean isPc = type == 2;
		boolean isPet = type == 4;
		boolean isEnemy = type == 8;
		Role dest;
		if (isPc)
			dest = new PlayerCharacter();
		else if (isPet)
			dest = new EquipItem();
		else if (isEnemy)
			dest = new Unit();
		else
			dest = new Role();
		copyTo(dest);
		return dest;
	}

	public final Buff findBuff() {
		// Looks in the battle buffs before the equipment buffs, so a kind-83 buff in both tables
		// resolves to the battle one.
		Buff buff = findBuffByKey((byte)83, buffs);
		if (buff == null)
			buff = findBuffByKey((byte)83, equipBuffs);
		return buff;
	}

	public final void markReady() {
		ready = true;
		// Only roles of a type other than 3 that are still alive switch to stage 12. The ready
		// flag is set either way.
		if (type != 3 && !(hp <= 0))
			stage = 12;
	}

	public void resetReady() {
		// Also clears the shared BattleScreen.busy flag, so calling this affects the whole battle
		// screen as well as this role.
		BattleScreen.busy = false;
		ready = false;
		stage = 0;
		playAnimation(stage);
	}

	public static void beginAction() {
	}

	public static void endAction() {
	}

	public void loadAnimation() {
		// Works on a duplicate so the shared GameState.faceEffect loader is left unchanged. The
		// three parts must be set before build(), and build() must run before createAnimation.
		ImageLoader loader = GameState.faceEffect.duplicate();
		loader.setPart(
				ImageLoader.partId(equipBits, (byte)4),
				ImageLoader.partFrame(equipBits, (byte)4), 4);
		loader.setPart(
				ImageLoader.partId(equipBits, (byte)3),
				ImageLoader.partFrame(equipBits, (byte)3), 3);
		loader.setPart(
				ImageLoader.partId(equipBits, (byte)10),
				ImageLoader.partFrame(equipBits, (byte)10), 10);
		loader.build();
		animation = loader.createAnimation(1, true);
	}

	public final boolean hasNpcFlag() {
		return npcFlag != 0;
	}

	public final void initTeamTable() {
		// Discards the previous table. Slot 0 takes mainSkill, and then up to four skills of type
		// 3 fill slots 1 to 4 in list order. For example, mainSkill 7 with skills of types 3, 1, 3
		// and ids 10, 11, 12 gives ids 7, 10, 12 in slots 0 to 2.
		teamTable = new int[2][7];
		if (mainSkill == null)
			mainSkill = GameState.createDefaultSkill();
		int currentFormationSlot = 0;
		// If createDefaultSkill also yields null, the type-3 skills start filling from slot 0
		// instead.
		if (mainSkill != null) {
			teamTable[0][0] = 1;
			teamTable[1][0] = mainSkill.skillId;
			currentFormationSlot = 1;
		}
		for (int i = 0; i < skills.size(); i++) {
			Skill2 skill = (Skill2)skills.elementAt(i);
			if (currentFormationSlot < 5
					&& skill.skillType == 3) {
				teamTable[0][currentFormationSlot] = 1;
				teamTable[1][currentFormationSlot] = skill.skillId;
				currentFormationSlot++;
			}
		}
	}
	public final void ensureMainSkillSlot() {
		int firstEmptySlot = -1;
		// Stops as soon as any of slots 0 to 4 is flagged 1. Only when none is flagged does
		// mainSkill go into the first of those slots flagged 0. Slots 5 and 6 are not examined.
		for (int i = 0; i < 5; i++) {
			if (firstEmptySlot < 0 && teamTable[0][i] == 0)
				firstEmptySlot = i;
			if (teamTable[0][i] == 1)
				return;
		}
		if (firstEmptySlot >= 0 && mainSkill != null) {
			teamTable[0][firstEmptySlot] = 1;
			teamTable[1][firstEmptySlot] = mainSkill.skillId;
		}
	}
	public void refresh() {
	}

	public short[][] getBonusStats() {
		return null;
	}

	public static short[][] getGlobalModifiers() {
		return new short[0][0];
	}

	public int getWeaponType() {
		return 0;
	}

	public static boolean isEnabled() {
		return true;
	}

	public static void refreshEffects() {
	}

	public static void resetEffects() {
	}

	public final int[] getScores() {
		return statValues;
	}

	public final byte getKind() {
		return kindCode;
	}

	/**
	 * The battle slot this role stands in: 0-9 one side, 10-19 the other.
	 */
	public final byte getPos() {
		return (byte) slotIndex;
	}

	public final Skill2 findSkill(short skillId) {
		// Searches from the end of the list, so with duplicate ids the last one wins. mainSkill is
		// checked only after the list.
		for (int i = skills.size() - 1; i >= 0; i--) {
			Skill2 skill = (Skill2)skills.elementAt(i);
			if (skill.skillId == skillId)
				return skill;
		}
		if (mainSkill != null && mainSkill.skillId == skillId)
			return mainSkill;
		return null;
	}

	@Override
	public void update() {
		// Restarts the stage animation once the playing animation has drifted from stage, but only
		// while the animation is ready and a valid frame is showing.
		if (isAnimationReady() && animationId != stage && getFrameIndex() != -1)
			playAnimation(stage);
		super.update();
	}

	public final void removeBuff(byte buff, byte buffEffectParameter) {
		if (buffs != null)
			buffs.remove(new Short((short)(buff & 0xff | (buffEffectParameter << 8))));
	}

	public final void takeSlot(byte slot, int value) {
		// Slots 10 to 19 fold onto 0 to 9, so both sides share the same ten entries. For example,
		// slot 13 adds to statValues[3].
		if (slot >= 10)
			slot %= 10;
		statValues[slot] += value;
	}

	public final void copyTo(Role dest) {
		dest.tileId = tileId;
		dest.slotIndex = slotIndex;
		dest.level = level;
		dest.label = label;
		dest.baseMetal = baseMetal;
		dest.baseWood = baseWood;
		dest.baseWater = baseWater;
		dest.baseFire = baseFire;
		dest.baseEarth = baseEarth;
		dest.bonusAttr1 = bonusAttr1;
		dest.bonusAttr2 = bonusAttr2;
		dest.bonusAttr3 = bonusAttr3;
		dest.bonusAttr4 = bonusAttr4;
		dest.bonusAttr5 = bonusAttr5;
		dest.metal = metal;
		dest.wood = wood;
		dest.water = water;
		dest.fire = fire;
		dest.earth = earth;
		dest.hp = hp;
		dest.mp = mp;
		dest.maxHp = maxHp;
		dest.maxMp = maxMp;
		dest.magicAttack = magicAttack;
		dest.defense = defense;
		dest.magicDefense = magicDefense;
		dest.stat5 = stat5;
		dest.magicFocus = magicFocus;
		dest.magicWard = magicWard;
		dest.specialAttack = specialAttack;
		dest.physicalResist = physicalResist;
		dest.magicResist = magicResist;
		dest.spellResist = spellResist;
		dest.expBonus = expBonus;
		dest.stat16 = stat16;
		dest.stat17 = stat17;
		dest.attack = attack;
		dest.dropBonus = dropBonus;
		dest.healBonus = healBonus;
		dest.blockRate = blockRate;
		dest.accumulated = accumulated;
		dest.hitRate = hitRate;
		dest.evasion = evasion;
		dest.critRate = critRate;
		dest.magicCritRate = magicCritRate;
		dest.critResist = critResist;
		dest.magicCritResist = magicCritResist;
		dest.sealResist = sealResist;
		dest.poisonResist = poisonResist;
		dest.blindResist = blindResist;
		dest.charmResist = charmResist;
		dest.reflectRate = reflectRate;
		dest.magicReflectRate = magicReflectRate;
		dest.reflectResist = reflectResist;
		dest.magicReflectResist = magicReflectResist;
		dest.sleepResist = sleepResist;
		dest.confusionResist = confusionResist;
		dest.sleepHit = sleepHit;
		dest.confusionHit = confusionHit;
		dest.poisonHit = poisonHit;
		dest.blindHit = blindHit;
		dest.sealHit = sealHit;
		dest.charmHit = charmHit;
		dest.speedPercent = speedPercent;
		dest.attackPercent = attackPercent;
		dest.defensePercent = defensePercent;
		dest.magicAttackPercent = magicAttackPercent;
		dest.magicDefensePercent = magicDefensePercent;
		dest.evasionPercent = evasionPercent;
		dest.magicFocusPercent = magicFocusPercent;
		dest.magicWardPercent = magicWardPercent;
		dest.maxHpPercent = maxHpPercent;
		dest.maxMpPercent = maxMpPercent;
		dest.ready = ready;
		dest.npcFlag = npcFlag;
		dest.npcParam = npcParam;
		dest.isCustom = isCustom;
		// The skill vectors, mainSkill, buffArray, equipBits and missionTarget are shared by
		// reference, so changing them through the copy also changes the source. The buff tables go
		// through Layout.copyTable.
		dest.skills = skills;
		dest.skillLevels = skillLevels;
		dest.mainSkill = mainSkill;
		dest.buffs = Layout.copyTable(buffs);
		dest.equipBuffs = Layout.copyTable(equipBuffs);
		dest.buffArray = buffArray;
		dest.children = null;
		// Builds a new array but holds the same sprite objects as the source.
		if (children != null) {
			dest.children = new AnimatedSprite[children.length];
			for (int i = 0; i < dest.children.length; i++)
				dest.children[i] = children[i];

		}
		dest.offsetX = offsetX;
		dest.offsetY = offsetY;
		dest.stage = stage;
		dest.equipBits = equipBits;
		dest.animationData = animationData;
		dest.width = width;
		dest.height = height;
		dest.kindCode = kindCode;
		dest.animationId = animationId;
		dest.name = name;
		dest.imageLoader = imageLoader;
		dest.activeSkillId = activeSkillId;
		// If the source has no statValues, the copy still gets ten zero entries.
		dest.statValues = new int[10];
		if (statValues != null) {
			for (int i = 0; i < dest.statValues.length; i++)
				dest.statValues[i] = statValues[i];

		}
		dest.teamTable = new int[2][7];
		if (teamTable != null) {
			for (int i = 0; i < dest.teamTable.length; i++) {
				for (int j = 0; j < dest.teamTable[i].length; j++)
					dest.teamTable[i][j] = teamTable[i][j];

			}

		}
		dest.missionTarget = missionTarget;
		dest.extraStat1 = extraStat1;
		dest.baseMaxHp = baseMaxHp;
		dest.baseMaxMp = baseMaxMp;
		dest.baseAttack = baseAttack;
		dest.baseMagicAttack = baseMagicAttack;
		dest.baseSpeed = baseSpeed;
		dest.baseDefense = baseDefense;
		dest.baseMagicCritRate = baseMagicCritRate;
		dest.extraStat9 = extraStat9;
		dest.baseCritRate = baseCritRate;
		dest.baseMagicDefense = baseMagicDefense;
		dest.baseMagicFocus = baseMagicFocus;
		dest.baseMagicWard = baseMagicWard;
		dest.baseHitRate = baseHitRate;
		dest.baseEvasion = baseEvasion;
		dest.baseBlockRate = baseBlockRate;
		dest.slotState = slotState;
		// Reads eight source entries, relying on the constructors' eight-entry array. The fields
		// declared after the status checks, from skill to inactive, are not copied and keep the
		// destination's values.
		dest.buffCounters = new short[8];
		for (int i = 0; i < dest.buffCounters.length; i++)
			dest.buffCounters[i] = buffCounters[i];
	}

	public final void setSkill(Skill2 skill) {
		// Ignores null and any id already present, either in skills or as mainSkill.
		if (skill != null && findSkill(skill.skillId) == null)
			skills.addElement(skill);
	}

	public final void addBuff(Buff buff) {
		buffs = putBuff(buffs, buff);
	}

	public final void handlePacket(Packet packet) {
		if (packet != null)
			actions.addElement(packet);
	}

	public final boolean hasStatus(byte buff) {
		Buff buffInfo = findBuffByKey(buff, buffs);
		if(buffInfo != null){
			return true;
		}
		buffInfo = findBuffByKey(buff, equipBuffs);
		if(buffInfo != null){
			return true;
		}
		return false;
	}

	public final boolean checkPotential(Item2 item) {
		// Casts this to EquipItem, so it may only be called on roles that are EquipItem instances.
		if (((EquipItem)this).potential < item.skill.potentialNeed) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_not_enough_sp));
			return false;
		}

		return true;
	}

	public final boolean canUse(UsableItem usableItem) {
		// Effect types 60, and instant 61, are refused while hp is at or above maxHp. Types 62,
		// and instant 63, are refused while mp is at or above maxMp. Type 96 is refused on a
		// type-4 role whose enhanceLevel is 0. Each refusal shows its own tip before returning
		// false.
		if (usableItem == null || usableItem.effect == null) {
			return false;
		}else if ((usableItem.effect.type == 60 || 
					(usableItem.effect.type == 61 && usableItem.effect.isInstant())) && hp >= maxHp){
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_full_hp));
			return false;
		}else if((usableItem.effect.type == 62 || 
				(usableItem.effect.type == 63 && usableItem.effect.isInstant())) && mp >= maxMp){
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_full_mp));
			return false;
		}else if(usableItem.effect.type == 96 
				&& type == 4
				&& ((EquipItem)this).enhanceLevel == 0){
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_pet_not_tired));
			return false;
		}
		return true;
	}

	public final int getStatusValue(byte attributeType) {
		// Codes 1 to 5 return the five element values. Any other code returns 0.
		switch (attributeType) {
		case 1:
			return metal;

		case 2:
			return wood;

		case 3:
			return water;

		case 4:
			return fire;

		case 5:
			return earth;
		}
		return 0;
	}

	public final void removeEquipBuff(byte buff, byte buffEffectParameter) {
		if (equipBuffs != null) {
			// Removes the exact kind and parameter key from the table, but removes the first
			// buffArray entry whose type equals the kind, whatever its parameter.
			equipBuffs.remove(new Short((short)(buff & 0xff | (buffEffectParameter << 8))));
			removeFromBuffArray(buff);
		}
	}

	public final void addEquipBuff(Buff buff) {
		if (buff != null) {
			// prepare() runs before attrIndex is tested.
			buff.prepare();
			// The attrIndex range gates only the buffArray update: an existing entry of the same
			// type is replaced in place, otherwise the array grows by one.
			if (buff.attrIndex > 0 && buff.attrIndex <= 51)
				if (buffArray != null) {
					Buff newBuffs[] = buffArray;
					boolean updated = false;
					for (int i = 0; i < newBuffs.length; i++) {
						Buff equippedBuff = newBuffs[i];
						if (equippedBuff == null || equippedBuff.type != buff.type)
							continue;
							newBuffs[i] = buff;
							equipBuffs = putBuff(equipBuffs, buff);
							updated = true;
							break;
						}

						if (!updated) {
							Buff buffs[] = buffArray;
							int oldLength = buffs.length;
							buffArray = new Buff[oldLength + 1];
							System.arraycopy(buffs, 0, buffArray, 0, oldLength);
							buffArray[oldLength] = buff;
						}
					} else {
						buffArray = (new Buff[] {
							buff
						});
					}
					// This store sits outside the attrIndex check, so every non-null buff enters
					// equipBuffs, even when buffArray was left alone.
					equipBuffs = putBuff(equipBuffs, buff);
				}
	}

	public final void removeSkill(short skillId) {
		// Removes only the last entry with that id. activeSkillId resets to 0 when the removed
		// skill was the type-1 skill it pointed at.
		for (int i = skills.size() - 1; i >= 0; i--) {
			Skill2 skill = (Skill2)skills.elementAt(i);
			if (skill.skillId == skillId) {
				skills.removeElementAt(i);
				if (skill.skillType == 1 && skill.skillId == activeSkillId)
					activeSkillId = 0;
				break;
			}
		}

	}

	/**
	 * Base roles allow every skill. Callers get this answer unless a subclass overrides it.
	 */
	public boolean canUseSkill(Skill2 skill) { 
		return true; 
	}

	public final boolean hasBuffFor(UsableItem usableItem) {
		// Returns false whenever equipBuffs is null, even if buffs holds a matching kind.
		if (usableItem == null || usableItem.effect == null || equipBuffs == null)
			return false;
		byte buffType = usableItem.effect.type;
		Buff buff = findBuffByKey(buffType, buffs);
		if(buff == null){
			buff = findBuffByKey(buffType, equipBuffs);
			if(buff == null){
				return false;
			}
		}
		return true;
	}

	public final boolean hasOpposingBuff(byte itemType) {
		// Pairs the kinds 61 with 91 and 63 with 92: each one checks both tables for its partner.
		// Kinds 98 and 99 check only equipBuffs, and only for the same kind. Every other kind
		// returns false.
		return itemType == 61
				? findBuffByKey((byte)91, buffs) != null
						? true
						: findBuffByKey((byte)91, equipBuffs) != null
						: itemType == 91
						? findBuffByKey((byte)61, buffs) != null
								? true
								: findBuffByKey((byte)61, equipBuffs) != null
								: itemType == 63
								? findBuffByKey((byte)92, buffs) != null
										? true
										: findBuffByKey((byte)92, equipBuffs) != null
										: itemType == 92
										? findBuffByKey((byte)63, buffs) != null
												? true
												: findBuffByKey((byte)63, equipBuffs) != null
												: itemType == 98
												? findBuffByKey((byte)98, equipBuffs) != null
												: itemType == 99 && findBuffByKey((byte)99, equipBuffs) != null;
	}

	public final boolean hasSkillWithIcon(short skillIconId) {
		if (skills != null) {
			// Matches on iconId, not skillId, so different skills sharing an icon all count.
			for (int i = skills.size() - 1; i >= 0; i--)
				if (((Skill2)skills.elementAt(i)).iconId == skillIconId)
					return true;

			return false;
		} else {
			return false;
		}
	}

	@Override
	public Object clone() {
		return copy();
	}

	public final void onBuffAdded(byte slot) {
		int id;
		// Slot -1 increments counter 0, -2 counter 1 and -5 counter 2. Other slots are ignored.
		// The counters are shorts and wrap past 32767.
		switch (slot) {
		case -5:
			id = 2;
			break;

		case -2:
			id = 1;
			break;

		case -1:
			id = 0;
			break;

		default:
			return;
		}
		buffCounters[id]++;
	}

	public final void adjustHp(int value) {
		// The clamping is done by Layout.clampAdd with maxHp as the ceiling.
		hp = Layout.clampAdd(hp, value, maxHp);
	}

	@Override
	public void onTick() {
		// Only the head packet runs on each tick, and an unresolved packet runs again on the next
		// tick. With an empty queue the role falls back to animation 0.
		if (actions.isEmpty()){
			if (animationId != 0)
				switchAnimationLoop(0, false);
		}else{
			Packet packet = (Packet)actions.elementAt(0);
			packet.execute();
			if (packet.isResolved())
				actions.removeElement(packet);
		}
	}

	public final void setKiller(byte flag) {
		battleFlag = flag;
	}

	public final void adjustMp(int value) {
		mp = Layout.clampAdd(mp, value, maxMp);
	}

	public final void addAccumulated(int value) {
		// The ceiling is Integer.MAX_VALUE.
		accumulated = Layout.clampAdd(accumulated, value, 0x7fffffff);
	}

	public final void fillReservedSlot(int partnerId) {
		// Replaces the id in the first occupied slot, of all seven, whose id is at or below
		// GameState.reservedPartnerLimit. Nothing changes if no slot qualifies.
		for (int i = 0; i < 7; i++){
			if (teamTable[0][i] == 1){
				if(teamTable[1][i] <= GameState.reservedPartnerLimit){
					teamTable[1][i] = partnerId;
					break;
				}
			}
		}
	}

	public final void replacePartner(int partnerId, int currentPartnerId) {
		// A positive partnerId swaps in place and does nothing if it is absent. Otherwise the new
		// partner takes the first free slot, except that a player character whose player is in the
		// menu, with slot 2 free, puts it in slot 2. That branch reads GameState.instance.player
		// and needs it non-null.
		if (partnerId > 0) {
			for (int i = 0; i < 7; i++)
				if (1 == teamTable[0][i] && teamTable[1][i] == partnerId) {
					teamTable[1][i] = currentPartnerId;
					return;
				}

		} else if (!GameState.instance.player.inMenu
				|| teamTable[0][2] != 0
				|| type != 2) {
			for (int i = 0; i < 7; i++)
				if (teamTable[0][i] == 0) {
					teamTable[0][i] = 1;
					teamTable[1][i] = currentPartnerId;
					return;
				}

		} else {
			teamTable[0][2] = 1;
			teamTable[1][2] = currentPartnerId;
		}
	}

	public final void removePartner(int partnerId) {
		// A null table is rebuilt by initTeamTable instead, and nothing is removed in that case.
		// Otherwise every occupied slot with that id is cleared in both rows.
		if (teamTable == null)
			initTeamTable();
		else
			for (int i = 0; i < 7; i++)
				if (teamTable[0][i] == 1
						&& teamTable[1][i] == partnerId) {
					teamTable[0][i] = 0;
					teamTable[1][i] = 0;
				}

	}

	public final Skill2 getPrimarySkill() {
		// Type 3 roles use their first listed skill, and all other types use mainSkill.
		if (type == 3) {
			return skills != null && skills.size() != 0
					? (Skill2)skills.elementAt(0)
							: null;
		} else {
			return mainSkill;
		}
	}

	public final Skill2 getChosenSkill() {
		// An activeSkillId of 0 finds a skill only if one actually has id 0.
		return findSkill(activeSkillId);
	}

	public final Vector getActiveSkills() {
		if (skills == null)
			return null;
		if (activeSkills == null) {
			activeSkills = new Vector();
		} else {
			activeSkills.removeAllElements();
		}
		for (int i = 0; i < skills.size(); i++) {
			Skill2 skill = (Skill2)skills.elementAt(i);
			if (skill.skillType == 3)
				activeSkills.addElement(skill);
		}

		return activeSkills;
	}

	public final Vector getUsableSkills() {
		if (skills == null)
			return null;
		if (usableSkills == null) {
			usableSkills = new Vector();
		} else {
			usableSkills.removeAllElements();
		}
		for (int i = 0; i < skills.size(); i++) {
			Skill2 skill = (Skill2)skills.elementAt(i);
			// Keeps type-3 skills that are either not limited or limited but outside categories 4
			// and 5. The && binds tighter than the ||.
			if (skill.skillType == 3
					&& (!skill.isLimited()
							|| skill.category != 4
							&& skill.category != 5))
				usableSkills.addElement(skill);
		}

		return usableSkills;
	}

	public final boolean hasActiveSkills() {
		if (skills != null) {
			for (int i = 0; i < skills.size(); i++)
				if (((Skill2)skills.elementAt(i)).skillType == 3)
					return true;

			return false;
		} else {
			return false;
		}
	}

	public final void clearSkills() {
		skills.clear();
	}

	public final int clearBuffs() {
		// Only battle buffs are cleared. equipBuffs and buffArray are left as they are.
		int removedCount = buffs.size();
		buffs.clear();
		return removedCount;
	}

	public final String getMissionTargetName() {
		return missionTarget != null ? missionTarget.label : null;
	}

	public final byte getHpPercent() {
		if (maxHp == 0)
			return 0;
		// Integer division truncates: hp 37 of 120 gives 3700 / 120 = 30. A quotient at or above
		// 100, or one that wraps negative when narrowed to a byte (150 becomes -106), is reported
		// as 100.
		byte percentage = (byte)(hp * 100 / maxHp);
		if (percentage < 0 || percentage >= 100)
			percentage = 100;
		return percentage;
	}

	public final byte getMpPercent() {
		if (maxMp == 0)
			return 0;
		byte percentage = (byte)(mp * 100 / maxMp);
		if (percentage < 0 || percentage >= 100)
			percentage = 100;
		return percentage;
	}

	public final boolean canAttack() {
		// Any kind -6, -1 or -5 buff in either table blocks attacking. canCastSkill checks only -1
		// and -5.
		Buff buff = findBuffByKey((byte)-6, buffs);
		if(buff == null){
			buff = findBuffByKey((byte)-6, equipBuffs);
			if(buff == null){
				buff = findBuffByKey((byte)-1, buffs);
				if(buff == null){
					buff = findBuffByKey((byte)-1, equipBuffs);
					if(buff == null){
						buff = findBuffByKey((byte)-5, buffs);
						if(buff == null){
							buff = findBuffByKey((byte)-5, equipBuffs);
							if(buff == null){
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	public final boolean canCastSkill() {
		Buff buff = findBuffByKey((byte)-1, buffs);
		if(buff == null){
			buff = findBuffByKey((byte)-1, equipBuffs);
			if(buff == null){
				buff = findBuffByKey((byte)-5, buffs);
				if(buff == null){
					buff = findBuffByKey((byte)-5, equipBuffs);
					if(buff == null){
						return true;
					}
				}
			}
		}
		return false;
	}

	public final boolean isSkillBlocked() {
		// Returns the exact opposite of canCastSkill, using the same four lookups in the same
		// order.
		Buff buff = findBuffByKey((byte)-1, buffs);
		if(buff != null){
			return true;
		}
		buff = findBuffByKey((byte)-1, equipBuffs);
		if(buff != null){
			return true;
		}
		buff = findBuffByKey((byte)-5, buffs);
		if(buff != null){
			return true;
		}
		buff = findBuffByKey((byte)-5, equipBuffs);
		if(buff != null){
			return true;
		}
		return false;
	}

	/**
	 * The attack skill the role uses by default: the game's default skill, or for the player the
	 * one chosen by the equipped weapon's category.
	 */
	public Skill skill;
	/** The stage this role showed before the battle set it up. */
	public int prevState;
	/** True for the front row (slots below 10 of each side's layout). */
	public boolean isFront;
	/** Alternative looks cycled every two seconds in battle; frameIndex picks the current one. */
	public Vector frames = new Vector();
	/** A look given to this role instead of the one loaded from monsterId. */
	public ImageLoader customImage;
	/** The monster's id, which names its image. */
	public int monsterId;
	/** Index of the buff icon drawn last, on top of the others; -1 for none. */
	public int highlightIndex = -1;
	/** Turns a friendly unit still stays on the field. */
	public int turnsLeft;
	/** The slot this role last aimed at, reused by the next target choice; -1 for none. */
	public byte lastTargetSlot = -1;
	/** Set once the role has escaped and left the battle. */
	public boolean inactive;

	public final void setRow(int row) {
		// Row 0 is the front row, and any other row counts as back.
		isFront = row == 0;
	}

	public final void setTargetSlot(int slot) {
		lastTargetSlot = (byte) slot;
	}

	/**
	 * Shifts where the look is drawn relative to the role's position.
	 */
	public final void setPosition(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * A role with neither a look of its own nor a monster id to load one from: the battle draws
	 * it with its default animation.
	 */
	public final boolean isStatic() {
		return type == 3 && customImage == null && monsterId == 0;
	}

	/**
	 * Slots 0-9 are the player's side.
	 */
	public final boolean isPlayerSide() {
		return slotIndex < 10;
	}

	/**
	 * On the same side of the field as the session player.
	 */
	public final boolean isFriendly() {
		PlayerCharacter me = GameState.instance.player;
		// Integer division groups slots 0 to 9 and 10 to 19 into sides. For example, a role in
		// slot 13 with the player in slot 4 gives 1 against 0, so it is not friendly. A missing
		// player makes every role unfriendly.
		return me != null && me.slotIndex / 10 == slotIndex / 10;
	}

	/**
	 * A unit the server sends to fight on the player's side (its npcFlag is set).
	 */
	public final boolean isHelper() {
		return npcFlag != 0 && isFriendly();
	}

	/**
	 * Only a monster flagged by its record, alive and on the other side, can be caught.
	 */
	public final boolean isCatchable() {
		return type == 3 && npcFlag != 0 && hp > 0 && !isFriendly();
	}

	/**
	 * A fallen role other than a player character leaves the field.
	 */
	public final boolean isRemovable() {
		return hp <= 0 && type != 2;
	}

	/**
	 * Alive, still on the field and free of the statuses that keep it from acting (see
	 * canAttack).
	 */
	public final boolean canAct() {
		return hp > 0 && !inactive && canAttack();
	}

	public final boolean isReady() {
		return ready;
	}

	/**
	 * Sets the stage update() returns to and plays it at once, loopCount 0 playing it once.
	 */
	public final void setState(int stage, int loopCount) {
		this.stage = stage;
		switchAnimationAt(stage, loopCount);
	}

	/**
	 * Drops the commands still queued for this role, so a newly chosen action starts clean.
	 */
	public final void clearAction() {
		actions.removeAllElements();
	}

	/**
	 * Recomputes the combat stats from the buffs the role holds after a round.
	 */
	public final void updateStatus() {
		SkillEffects.refreshCombatStats(this);
	}
}

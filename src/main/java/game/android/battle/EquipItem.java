/*
 * Holds a pet's record: its stats, its packed look bytes (equipBits), its skills, its buffs and up
 * to three worn equipment pieces. readFrom and fromBytes build one through readFields, which reads
 * the record in a fixed order and then recomputes combat stats. Worn pieces sit in equipped, one
 * per item type 20, 21 and 22, and feed the set-effect lookups (collectSetItems, getBonusStats),
 * the look bits written by applyBonus and the image loaders. equipFromSlot swaps a piece with the
 * player's inventory, updates the look, sends a packet and refreshes stats; toSprite renders a
 * screen-sized portrait from a copy.
 */
package game.android.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import com.lantenor.game.uc.R;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import mmo3.android.image.ImageLoader;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.Updatable;
import app.android.barrier.ChatInfo;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;

public final class EquipItem extends Role {
	private static HashMap sCache;
	public int hpBonus;
	public int mpBonus;
	public int attackBonus;
	public int defenseBonus;
	public int magicBonus;
	public int magicDefBonus;
	public int speedBonus;
	public int luckBonus;
	public int dodgeBonus;
	/** Read from the pet record just before power (readFields). */
	public short strength;
	public short intellect;
	public short agility;
	public short fireResist;
	public short windResist;
	public int power;
	public int constitution;
	public int spiritPower;
	public int attackAptitude;
	public int defenseAptitude;
	public int healthAptitude;
	public int magicAptitude;
	public int speedAptitude;
	public int potential;
	public int maxPotential;
	public int extraStat;
	public int durabilityBonus;
	public int expBonus;
	public int attackSpeed;
	public int castRange;
	public int coolRange;
	public int goldBonus;
	public int dropBonus;
	public int hitBonus;
	public short lastSlot = -1;
	public int usedDurability = 0;
	/**
	 * Divisor for getDurabilityPercent; a value of 0 makes that method return 0.
	 */
	public int maxDurability = 100;
	public short weight = 0;
	public byte requiredLevel = 100;
	public short slotFlags = 0;
	public short bindLevel = 0;
	public int quantity = 1;
	public byte grade = 0;
	public byte gender = 0;
	public byte enhanceLevel = 0;
	/**
	 * Snapshot of hp and mp taken by saveDurability and put back by restoreDurability; copyTo
	 * carries both over.
	 */
	public int savedHp = 0;
	public int savedMp = 0;
	/**
	 * Cleared by resetReady and copied by copyTo.
	 */
	public boolean dirtyFlag = false;
	public int equipSlot = -1;
	/**
	 * One stack per worn piece: index 0 holds itemType 20, index 1 holds 21 and index 2 holds 22
	 * (setSlot, getSlot, getEquip). An empty slot is null.
	 */
	public ItemStack[] equipped = new ItemStack[3];
	/**
	 * Skills added through addSkill, which skips any id that findSkill already knows. readFields
	 * empties this vector before it reads the record's list, so reading again does not stack
	 * entries.
	 */
	public Vector pendingSkills = new Vector();
	/** The character this pet fights for while it is the partner; cleared when it is sent back. */
	public PlayerCharacter owner;
	/** The pet's portrait, taken from its loader once that has loaded (refresh, toSprite). */
	public CachedImage cachedImage;
	/** The part of the pet's record that the pet list carries besides the pet itself. */
	public byte[] extraData;
	/** How many times the pet has been enhanced (at most 20). */
	public int enhanceCount;
	/** Attribute points the pet has not spent yet; never below 0. */
	public int bonusPoints;
	// Stored combat stats that SkillEffects copies into the current ones, like the bonus fields.
	public int specialAttackStat;
	public int magicFocusStat;
	public int magicWardStat;
	public int magicCritRateStat;
	public int critResistStat;
	public int magicCritResistStat;

	static {
		sCache = new HashMap();
	}

	public EquipItem() {
		super((byte) 4);
	}

	/**
	 * Turns a checkRequirement code into a tip. -12 shows the item's minLevel against
	 * requiredLevel, and -11 shows it against level. Every other code, including 0 and -3, returns
	 * null, so callers must handle a null tip.
	 */
	public static String getUseErrorTip(int errorCode, EquipItem hero, Item3 item) {
		String tip = null;
		switch (errorCode) {
		case -12:
			tip = MainActivity.instance.getString(R.string.tip_use_item_error_req_level_1) + item.minLevel
					+ MainActivity.instance.getString(R.string.tip_use_item_error_req_level_2) + hero.requiredLevel;
			break;

		case -11:
			tip = MainActivity.instance.getString(R.string.tip_use_item_error_level_1) + item.minLevel
					+ MainActivity.instance.getString(R.string.tip_use_item_error_level_2) + hero.level;
			break;
		}

		return tip;
	}

	/**
	 * Expects the record to start with the tileId int, because it passes includeId as true.
	 */
	public static EquipItem readFrom(DataInputStream in) throws IOException {
		EquipItem npc = new EquipItem();
		npc.readFields(in, true);
		return npc;
	}

	/**
	 * Returns null when data is null or when reading throws IOException (the trace is printed).
	 * The caller cannot tell these two cases apart.
	 */
	public static EquipItem fromBytes(byte[] data) {
		EquipItem info = null;
		if (data != null) {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream dataIn = new DataInputStream(byteIn);
			try {
				info = readFrom(dataIn);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Layout.closeQuietly(byteIn);
				Layout.closeQuietly((InputStream) dataIn);
			}
		}

		return info;
	}

	// Writes the two look values into the packed appearance bits of the given slot type
	private static void applyBonus(byte[] data, int slotPos, int level, int value) {
		switch (slotPos) {
		case 0:
			// The inner writeBits call returns the array that the outer call then writes into, so
			// both look values end up in the same packed bytes. Slot types other than 0, 11, 13
			// and 14 leave the bytes untouched.
			Layout.writeBits(Layout.writeBits(data, 2, 6, level), 0, 2, value);
			break;
		case 11:
			Layout.writeBits(Layout.writeBits(data, 20, 3, level), 18, 2, value);
			break;
		case 13:
			Layout.writeBits(Layout.writeBits(data, 10, 3, level), 8, 2, value);
			break;
		case 14:
			Layout.writeBits(Layout.writeBits(data, 15, 3, level), 13, 2, value);
			break;
		default:
			break;
		}
	}

	public static void warmUp() {
	}

	@Override
	public final Role copy() {
		EquipItem target = new EquipItem();
		copyTo(target);
		return target;
	}

	@Override
	public final void resetReady() {
		super.resetReady();
		dirtyFlag = false;
	}

	@Override
	public final void refresh() {
		// Until the loader reports loaded, cachedImage keeps its previous value, which may be
		// null.
		if (imageLoader != null && imageLoader.isLoaded()) {
			cachedImage = imageLoader.loadImage(3, false);
		}

	}

	@Override
	public final void loadAnimation() {
		// Builds the image from the current look bytes, so call it again after equipBits changes,
		// as equipFromSlot does for the partner.
		this.loader = ImageLoader.createPetImage(this.equipBits);
		GameState.attach(this.loader, this);
	}

	@Override
	public final short[][] getBonusStats() {
		// The vector first collects each distinct EffectSet of the worn pieces. Each set's active
		// effects are then appended after them, and the first n entries (the sets themselves) are
		// removed. That leaves only the effects, which are read as Buff type/value pairs.
		Vector types = new Vector();
		for (int i = 0; i < this.equipped.length; i++) {
			if (this.equipped[i] != null) {
				EffectSet suit = GameState.getEffectSet(((Equipment) this.equipped[i].item).suitId);
				if ((suit != null) && (!types.contains(suit))) {
					types.addElement(suit);
				}
			}
		}

		if (types.size() == 0) {
			types = null;
		} else {
			int n = types.size();
			for (int i = 0; i < n; i++) {
				// collectSetItems appends into the same vector. It counts only unbroken pieces, so
				// a set whose worn pieces are all broken adds nothing.
				collectSetItems(types, ((EffectSet) types.elementAt(i)).effectGroupId, true);
			}
			types.subList(0, n).clear();

		}

		if ((types == null) || (types.size() == 0)) {
			return (short[][]) null;
		} else {
			int n = types.size();
			short[][] result = new short[n][2];
			for (int i = 0; i < n; i++) {
				// Example: one set with tiers needing 2 and 3 pieces, and 2 unbroken pieces worn.
				// Only the 2-piece effect remains, giving a single row {type, value}.
				Buff effect = (Buff) types.elementAt(i);
				result[i][0] = (short) effect.type;
				result[i][1] = (short) effect.value;
			}

			return result;
		}
	}

	public final Item3[] getEquipment() {
		// Always three entries, in equipped order. A slot stays null when it is empty or its item
		// is not type 1.
		Item3[] result = new Item3[this.equipped.length];
		for (int i = 0; i < result.length; i++) {
			ItemStack slot = this.equipped[i];
			if ((slot != null) && (slot.item != null) && (slot.item.type == 1)) {
				result[i] = slot.item;
			}
		}

		return result;
	}

	public final boolean isResting() {
		// enhanceLevel is a byte, so only the values 100 to 127 make this true.
		return enhanceLevel >= 100;
	}

	@Override
	public final void loadAnimationData() {
		// The cache key is derived from the look bytes, so pets with the same equipBits get the
		// same key.
		String cacheKey = "a_cw_" + ImageLoader.keyOf(equipBits);
		imageLoader = new ImageLoader(cacheKey);
	}

	public final int checkRequirement(Item3 targetEquipment) {
		// Returns -3 for a null item, and 0 when allowed. Items of type 9 whose Item2 category is
		// 4 are checked against requiredLevel and fail with -12 when their minLevel is below it.
		// Every other item fails with -11 when its minLevel is above the pet's level.
		if (targetEquipment == null) {
			return -3;
		} else {
			boolean isLegendary = targetEquipment.type == 9
					&& ((Item2) targetEquipment).category == 4;

			if (isLegendary) {
				if (targetEquipment.minLevel < requiredLevel) {
					return -12;
				}
			} else if (targetEquipment.minLevel > level) {
				return -11;
			}

			return 0;
		}
	}

	/**
	 * Counts worn, unbroken pieces of the set. With activeOnly, it appends each effect whose tier
	 * level is at most that count; otherwise it appends each effect whose tier level is above it.
	 * Example: tier levels {2, 4} with 3 pieces worn gives the first effect when active and the
	 * second when not.
	 */
	public final Vector collectSetItems(Vector results, short effectGroupId, boolean activeOnly) {
		if (results == null) {
			results = new Vector();
		}

		int equippedCount = 0;
		for (int i = 0; i < this.equipped.length; i++) {
			if (this.equipped[i] != null) {
				Equipment item = (Equipment) this.equipped[i].item;
				if (item != null && !item.isBroken() && item.suitId == effectGroupId) {
					equippedCount++;
				}
			}
		}

		// It returns null when no unbroken piece of the set is worn or the set is unknown. A
		// vector passed in is left as it was.
		if (equippedCount == 0) {
			results = null;
		} else {
			EffectSet effectSet = GameState.getEffectSet(effectGroupId);
			if (effectSet == null) {
				results = null;
			} else if (effectSet.effects != null) {
				int tierCount = effectSet.effects.length;
				for (int i = 0; i < tierCount; i++) {
					if (effectSet.effects[i] != null) {
						if (activeOnly && effectSet.effectLevels[i] <= equippedCount) {
							results.addElement(effectSet.effects[i]);
						} else if (!activeOnly && effectSet.effectLevels[i] > equippedCount) {
							results.addElement(effectSet.effects[i]);
						}
					}
				}
			}
		}

		return results;
	}

	/**
	 * The reads must follow the record's exact byte order. Every length or count read here decides
	 * how many bytes come next, so one misread field shifts every later one.
	 */
	public final void readFields(DataInputStream in, boolean includeId) throws IOException {
		int i;
		byte[] blob;
		if (includeId) {
			this.tileId = in.readInt();
		}

		this.label = in.readUTF();
		// name always mirrors label after a read.
		this.name = this.label;
		this.weight = in.readShort();
		this.level = in.readByte();
		this.requiredLevel = in.readByte();
		this.hp = in.readInt();
		this.mp = in.readInt();
		this.quantity = in.readInt();
		this.usedDurability = in.readInt();
		this.maxDurability = in.readInt();
		this.grade = in.readByte();
		this.gender = in.readByte();
		this.enhanceLevel = in.readByte();
		this.strength = in.readShort();
		this.intellect = in.readShort();
		this.agility = in.readShort();
		this.fireResist = in.readShort();
		this.windResist = in.readShort();
		this.power = in.readInt();
		this.constitution = in.readInt();
		this.spiritPower = in.readInt();
		this.attackAptitude = in.readInt();
		this.defenseAptitude = in.readInt();
		this.healthAptitude = in.readInt();
		this.magicAptitude = in.readInt();
		this.speedAptitude = in.readInt();
		this.potential = in.readShort();
		this.maxPotential = in.readShort();
		this.extraStat = in.readInt();
		this.durabilityBonus = in.readInt();
		this.attackSpeed = in.readShort();
		this.moveSpeed = in.readShort();
		this.castRange = in.readShort();
		this.coolRange = in.readShort();
		this.expBonus = in.readInt();
		this.goldBonus = in.readInt();
		this.dropBonus = in.readInt();
		this.hitBonus = in.readInt();
		this.hpBonus = in.readInt();
		this.mpBonus = in.readInt();
		this.attackBonus = in.readInt();
		this.defenseBonus = in.readInt();
		this.magicBonus = in.readInt();
		this.magicDefBonus = in.readInt();
		this.speedBonus = in.readInt();
		this.luckBonus = in.readInt();
		this.dodgeBonus = in.readInt();
		this.slotIndex = in.readShort();
		int count = in.readByte();
		// With a count of 0, the previous equipBits array stays in place.
		if (count > 0) {
			this.equipBits = new byte[count];
			in.readFully(this.equipBits);
		}

		count = in.readShort();
		// The main skill is a nested blob prefixed by a short length and parsed from its own
		// stream, so the outer stream only skips its bytes.
		if (count > 0) {
			blob = new byte[count];
			in.readFully(blob);
			ByteArrayInputStream bais = new ByteArrayInputStream(blob);
			DataInputStream skillIn = new DataInputStream(bais);
			this.mainSkill = Skill2.readSkill(skillIn);
			Layout.closeQuietly((InputStream) skillIn);
			Layout.closeQuietly(bais);
		}

		count = in.readByte();
		if (count > 0) {
			for (i = 0; i < count; i++) {
				int entryLen = in.readShort();
				blob = new byte[entryLen];
				in.readFully(blob);
				ByteArrayInputStream bais = new ByteArrayInputStream(blob);
				DataInputStream skillIn = new DataInputStream(bais);
				// The remaining skills are read the same way as the main skill, each with its own
				// short length prefix.
				setSkill(Skill2.readSkill(skillIn));
				Layout.closeQuietly((InputStream) skillIn);
				Layout.closeQuietly(bais);
			}
		}

		count = in.readByte();
		if (count > 0) {
			for (i = 0; i < count; i++) {
				int itemLen = in.readShort();
				blob = new byte[itemLen];
				in.read(blob);
				Item3 item = Item3.parseItem(blob);
				ItemStack slotStack = new ItemStack(item, (short) 1);
				// setSlot keeps only type 1 items whose itemType is 20, 21 or 22; other entries
				// are parsed and then dropped.
				setSlot(slotStack);
			}
		}

		count = in.readByte();
		if (count > 0) {
			for (i = 0; i < count; i++) {
				Buff eff = new Buff(in.readByte());
				// The record gives the duration in seconds, and it is kept in milliseconds: 30
				// becomes 30000.
				eff.duration = in.readInt() * 1000;
				eff.maxUses = in.readShort();
				eff.value = in.readInt();
				addBuff(eff);
			}
		}

		if (!this.pendingSkills.isEmpty()) {
			this.pendingSkills.removeAllElements();
		}
		count = in.readByte();
		if (count > 0) {
			for (i = 0; i < count; i++) {
				int entryLen = in.readShort();
				blob = new byte[entryLen];
				in.readFully(blob);
				ByteArrayInputStream bais = new ByteArrayInputStream(blob);
				DataInputStream skillIn = new DataInputStream(bais);
				addSkill(Skill2.readSkill(skillIn));
				Layout.closeQuietly((InputStream) skillIn);
				Layout.closeQuietly(bais);
			}
		}

		// Runs after all skills are read, because it takes mainSkill, skills and pendingSkills.
		this.missionTarget = MissionTarget.readWithParent(in, this.mainSkill, this.skills, this.pendingSkills);
		// Comes last, because it derives the current stats from the fields read above.
		SkillEffects.refreshCombatStats(this);
	}

	public final void copyTo(EquipItem target) {
		// Only the fields assigned here carry over; the bonus fields such as hpBonus, and
		// pendingSkills, keep the target's own values.
		super.copyTo(target);
		target.usedDurability = this.usedDurability;
		target.maxDurability = this.maxDurability;
		target.requiredLevel = this.requiredLevel;
		target.quantity = this.quantity;
		target.enhanceLevel = this.enhanceLevel;
		target.savedHp = this.savedHp;
		target.savedMp = this.savedMp;
		target.dirtyFlag = this.dirtyFlag;
		// The copy shares the same equipped array, so a setSlot on either object changes both.
		target.equipped = this.equipped;
		target.equipSlot = this.equipSlot;
		target.label = this.label;
		target.weight = this.weight;
		target.level = this.level;
		target.requiredLevel = this.requiredLevel;
		target.hp = this.hp;
		target.mp = this.mp;
		target.quantity = this.quantity;
		target.usedDurability = this.usedDurability;
		target.maxDurability = this.maxDurability;
		target.grade = this.grade;
		target.gender = this.gender;
		target.enhanceLevel = this.enhanceLevel;
		target.strength = this.strength;
		target.intellect = this.intellect;
		target.agility = this.agility;
		target.fireResist = this.fireResist;
		target.windResist = this.windResist;
		target.power = this.power;
		target.maxHp = this.maxHp;
		target.maxMp = this.maxMp;
		target.attack = this.attack;
		target.magicAttack = this.magicAttack;
		target.specialAttack = this.specialAttack;
		target.defense = this.defense;
		target.magicDefense = this.magicDefense;
		target.hitRate = this.hitRate;
		target.evasion = this.evasion;
		target.magicFocus = this.magicFocus;
		target.magicResist = this.magicResist;
		target.attackSpeed = this.attackSpeed;
		target.moveSpeed = this.moveSpeed;
		target.castRange = this.castRange;
		target.coolRange = this.coolRange;
		target.speed = this.speed;
		target.slotIndex = this.slotIndex;
		// Cloned so that look changes made on the copy, as toSprite does, do not write into this
		// pet's bytes.
		target.equipBits = this.equipBits.clone();
		target.constitution = this.constitution;
		target.spiritPower = this.spiritPower;
		target.attackAptitude = this.attackAptitude;
		target.defenseAptitude = this.defenseAptitude;
		target.healthAptitude = this.healthAptitude;
		target.magicAptitude = this.magicAptitude;
		target.speedAptitude = this.speedAptitude;
		target.potential = this.potential;
		target.maxPotential = this.maxPotential;
		target.extraStat = this.extraStat;
		target.durabilityBonus = this.durabilityBonus;
		target.expBonus = this.expBonus;
	}

	public final void removeBonusOf(Equipment equipment) {
		if (equipment != null) {
			// Clears a piece's look bits: slot types 11 and 13 go back to 1 in the first field,
			// the others to 0, and the second field always to 0.
			byte slotType = equipment.subType;
			switch (slotType) {
			case 11:
			case 13:
				applyBonus(this.equipBits, slotType, 1, 0);
				break;
			default:
				applyBonus(this.equipBits, slotType, 0, 0);
				break;
			}
		}
	}

	public final void setSlot(ItemStack newSlot) {
		// Dereferences newSlot.item, so a non-null stack must carry an item.
		if ((newSlot != null) && (newSlot.item.type == 1)) {
			switch (((Equipment) newSlot.item).itemType) {
			case 20:
				this.equipped[0] = newSlot;
				break;
			case 21:
				this.equipped[1] = newSlot;
				break;
			case 22:
				this.equipped[2] = newSlot;
				break;
			}
		}
	}

	public final void equipFromSlot(short slotFrom, short slotTo, Updatable listener) {
		// The incoming piece is taken from the player's inventory at slotTo. slotFrom picks the
		// pet's current piece by item type (20 to 22), and that piece is put back into the
		// player's slotTo.
		ItemStack source = GameState.instance.player.getSlot(slotTo);
		if ((source != null) && (source.item != null) && (source.item.isArmorType())) {
			Equipment pet = (Equipment) source.item;
			if ((!tipIfCannotEquip(pet))) {
				return;
			}

			// Only itemType 20 is checked: its jobLimit must equal byte 0 of equipBits, the same
			// test isPetEquipped makes. On a mismatch, the tip names the pet kind for that
			// jobLimit and nothing is equipped.
			boolean needsNotification = ImageLoader.byteAt(this.equipBits,
					(byte) 0) != pet.jobLimit && pet.itemType == 20;
			if (needsNotification) {
				String petName = "";
				switch (pet.jobLimit) {
				case 1:
					petName = MainActivity.instance.getString(R.string.pet_huanling);
					break;
				case 2:
					petName = MainActivity.instance.getString(R.string.pet_huayao);
					break;
				case 3:
					petName = MainActivity.instance.getString(R.string.pet_renlang);
					break;
				case 4:
					petName = MainActivity.instance.getString(R.string.pet_xiongmao);
					break;
				case 5:
					petName = MainActivity.instance.getString(R.string.pet_jiguanren);
					break;
				case 6:
					petName = MainActivity.instance.getString(R.string.pet_jialing);
					break;
				case 7:
					petName = MainActivity.instance.getString(R.string.pet_yaohu);
					break;
				case 8:
					petName = MainActivity.instance.getString(R.string.pet_diexianzi);
					break;
				case 9:
					petName = MainActivity.instance.getString(R.string.pet_wuhun);
					break;
				case 10:
					petName = MainActivity.instance.getString(R.string.pet_shishou);
					break;
				}
				GameView.instance
						.showTip(MainActivity.instance.getString(R.string.tip_pet_equip) + petName + MainActivity.instance.getString(R.string.color_sharp));
				return;
			}

			ItemStack old = getSlot(slotFrom);
			// The packet carries -1 as the old id when the pet's slot was empty.
			int oldId = old != null ? old.item.id : -1;
			setSlot(source);
			GameState.instance.player.slots[slotTo] = old;
			if (pet != null) {
				// Writes the piece's look into equipBits before the image part is set, so a loader
				// built afterwards from equipBits matches.
				applyBonus(this.equipBits, pet.subType, pet.femaleStyle, pet.rank);
			}

			short appearance = GameState.instance.player.typeIndex == 0 ? pet.maleStyle : pet.femaleStyle;
			// A pet that is not out has no image of its own (loadAnimationData): no look to change,
			// and the request below still goes out.
			if (this.imageLoader != null) {
			this.imageLoader.setPart(appearance, pet.subType);
			this.imageLoader.refresh();
			}
			if (ChatInfo.instance != null) {
				ChatInfo.instance.refresh();
			}

			Packet packet = Packet.createIntIntShortIntShort(this.tileId, oldId, (short) pet.itemType, pet.id, slotTo);
			// A ResultListener also gets the reply through GameState.sendPacket, and the packet is
			// then passed to GameView.send as well.
			if (listener instanceof ResultListener) {
				GameState.sendPacket(packet, (ResultListener) listener);
			}

			GameView.send(false, packet);
			SkillEffects.refreshCombatStats(this);
			// The partner's image is rebuilt from the updated bytes only when this pet is the
			// player's current partner.
			if ((GameState.instance.player.partner != null)
					&& (this.tileId == GameState.instance.player.partner.tileId)) {
				this.loader = ImageLoader.createPetImage(this.equipBits);
				GameState.attach(this.loader, this);
			}

			if (pet.job == 1) {
				// Pieces whose job is 1 get bit 4 set in bindFlags once they are worn.
				pet.bindFlags |= 4;
			}

			SoundManager.playSound(R.raw.audio_27);
			if (listener != null) {
				listener.update();
			}
		}

	}

	public final CachedImage toSprite() {
		// Works on a copy with its own image loader, so this pet's image and visibility stay
		// untouched.
		EquipItem newEquip = (EquipItem) copy();
		newEquip.imageLoader = ImageLoader.createPetImage(newEquip.equipBits);
		newEquip.applyEquipBonus(owner);
		newEquip.setFlagHidden(false);
		if (newEquip.imageLoader != null && newEquip.imageLoader.isLoaded()) {
			newEquip.cachedImage = newEquip.imageLoader.loadImage(3, false);
		}

		CachedImage retVal;
		if (newEquip.cachedImage != null) {
			int effectWidth = newEquip.cachedImage.getWidth();
			int effectHeight = newEquip.cachedImage.getHeight();
			int screenWidth = ScreenMetrics.screenWidth;
			int screenHeight = ScreenMetrics.screenHeight;
			Bitmap canvasBitmap;
			Canvas canvasHandle;
			// A portrait that fits is drawn straight onto a screen-sized bitmap, centred across.
			// The y passed is screenHeight - (screenHeight - effectHeight) / 2; for an 800 screen
			// and a 300 image that is 800 - 250 = 550.
			if (effectHeight <= screenHeight) {
				canvasBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
				canvasHandle = new Canvas(canvasBitmap);
				newEquip.cachedImage.drawAligned(canvasHandle, screenWidth >> 1, screenHeight - (screenHeight - effectHeight) / 2, 20, ScreenMetrics.paint);
			} else {
				// A taller portrait is first drawn at full size onto its own bitmap and then
				// scaled to the screen size.
				Bitmap temp = Bitmap.createBitmap(effectWidth, effectHeight, Bitmap.Config.ARGB_4444);
				canvasHandle = new Canvas(temp);
				newEquip.cachedImage.drawAligned(canvasHandle, effectWidth >> 1, effectHeight, 20, ScreenMetrics.paint);
				canvasBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
				Layout.drawScaled(new Canvas(canvasBitmap), temp, screenWidth, screenHeight, ScreenMetrics.paint);
			}

			retVal = CachedImage.fromBitmap(canvasBitmap);
		} else {
			// Falls back to a fixed icon when the copy's image has not loaded yet.
			retVal = GameState.icons[46];
		}

		return retVal;
	}

	public final int totalPower() {
		// Adds up repairCost of each worn piece; empty slots add nothing.
		int score = 0;
		for (int i = 0; i < this.equipped.length; i++) {
			if (this.equipped[i] != null) {
				score += ((Equipment) this.equipped[i].item).repairCost();
			}
		}

		return score;
	}

	public final void saveDurability() {
		savedHp = this.hp;
		savedMp = this.mp;
	}

	public final void restoreDurability() {
		this.hp = savedHp;
		this.mp = savedMp;
	}

	public final boolean isEquippedByCurrentPlayer() {
		PlayerCharacter player = GameState.instance.player;
		return (player.partner != null) && (player.partner.tileId == this.tileId);
	}

	public final String describe() {
		String c = MainActivity.instance.getString(R.string.colon_chn);
		String newLine = MainActivity.instance.getString(R.string.new_line);
		String desc = MainActivity.instance.getString(R.string.nor_phys_atk) + c + this.attack;
		desc += newLine + MainActivity.instance.getString(R.string.phys_def_short) + c + this.defense;
		desc += newLine + MainActivity.instance.getString(R.string.hit_rate) + c + this.hitRate;
		desc += newLine + MainActivity.instance.getString(R.string.dodge) + c + this.evasion;
		desc += newLine + MainActivity.instance.getString(R.string.phys_atk_crit) + c + this.critRate;
		desc += newLine + MainActivity.instance.getString(R.string.phys_res_crit) + c + this.critResist;
		desc += newLine + MainActivity.instance.getString(R.string.dark_atk_short) + c + this.specialAttack;
		desc += newLine + MainActivity.instance.getString(R.string.nor_magic_atk) + c + this.magicAttack;
		desc += newLine + MainActivity.instance.getString(R.string.magic_def_short) + c + this.magicDefense;
		desc += newLine + MainActivity.instance.getString(R.string.magic_pierce) + c + this.magicFocus;
		desc += newLine + MainActivity.instance.getString(R.string.magic_res) + c + this.magicResist;
		desc += newLine + MainActivity.instance.getString(R.string.magic_atk_crit) + c + this.magicCritRate;
		desc += newLine + MainActivity.instance.getString(R.string.magic_res_crit) + c + this.magicCritResist;
		desc += newLine + MainActivity.instance.getString(R.string.speed) + c + this.speed;
		return desc;
	}

	public final byte getDurabilityPercent() {
		// Example: 30 used out of 120 gives 30*100/120 = 25. Results below 0 or at or above 100
		// become 100, and a maximum of 0 gives 0.
		if (this.maxDurability == 0) {
			return 0;
		} else {
			byte percentage = (byte) (this.usedDurability * 100 / this.maxDurability);
			if (percentage < 0 || percentage >= 100) {
				percentage = 100;
			}
			return percentage;
		}
	}

	/**
	 * This assumes equipped has exactly three entries, as set at construction.
	 */
	// All three equipment slots (itemType 20, 21 and 22) are filled.
	public final boolean isCompleteEquip() {
		return (this.equipped[0] != null) && (this.equipped[1] != null) && (this.equipped[2] != null);
	}

	public final boolean hasAnyPet() {
		// True when at least one of the three slots holds a stack.
		return (this.equipped[0] != null) || (this.equipped[1] != null) || (this.equipped[2] != null);
	}

	public final void applyBonusOf(Equipment equipment) {
		if (equipment != null) {
			// Uses femaleStyle and rank, the same values equipFromSlot writes when a piece goes
			// on.
			applyBonus(this.equipBits, equipment.subType, equipment.femaleStyle, equipment.rank);
		}

	}

	/**
	 * Puts the look of every worn piece on this pet's image, each in the style for the owner's
	 * gender, as equipFromSlot does for the piece it puts on. Without an owner or an image nothing
	 * changes.
	 */
	public final void applyEquipBonus(PlayerCharacter owner) {
		if (owner == null || this.imageLoader == null) {
			return;
		}
		for (int i = 0; i < this.equipped.length; i++) {
			if (this.equipped[i] != null && this.equipped[i].item != null) {
				Equipment piece = (Equipment) this.equipped[i].item;
				this.imageLoader.setPart(owner.typeIndex == 0 ? piece.maleStyle : piece.femaleStyle, piece.subType);
			}
		}
		// A single refresh after all parts are set, instead of one per piece.
		this.imageLoader.refresh();
	}

	@Override
	public final boolean canUseSkill(Skill2 targetSkill) {
		// A null skill gives false; otherwise the current mp must be at least the skill's cost.
		return (targetSkill != null) && (this.mp >= targetSkill.mpCost);
	}

	public final void addSkill(Skill2 skill) {
		if ((skill != null) && (findSkill(skill.skillId) == null)) {
			this.pendingSkills.addElement(skill);
		}

	}

	public final boolean isPetEquipped(Equipment pet) {
		// True only for a type 1 piece of itemType 20 whose jobLimit equals byte 0 of equipBits.
		return pet == null ? false : (pet.type == 1) && pet.itemType == 20 ? ImageLoader.byteAt(
				equipBits, (byte) 0) == pet.jobLimit : false;
	}

	@Override
	public final Object clone() {
		// Does not call Object.clone; it returns the same kind of copy as copy().
		EquipItem newEquip = new EquipItem();
		copyTo(newEquip);
		return newEquip;
	}

	public final Equipment getEquip(short slotIndex) {
		Equipment pet = null;
		if (this.equipped != null) {
			// slotIndex is the item type (20, 21 or 22), not an index into equipped; any other
			// value gives null.
			switch (slotIndex) {
			case 20:
				if (this.equipped[0] != null) {
					pet = (Equipment) this.equipped[0].item;
				}
				break;
			case 21:
				if (this.equipped[1] != null) {
					pet = (Equipment) this.equipped[1].item;
				}
				break;
			case 22:
				if (this.equipped[2] != null) {
					pet = (Equipment) this.equipped[2].item;
				}
				break;
			}
		}

		return pet;
	}

	public final boolean tipIfCannotEquip(Equipment targetPet) {
		// Shows a tip and returns false when the piece cannot be worn, so callers only have to
		// check the result.
		if (!targetPet.isArmorType()) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cant_equip_pet));
			return false;
		} else if (this.level < targetPet.minLevel) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_use_item_level_1) + targetPet.minLevel
					+ MainActivity.instance.getString(R.string.tip_use_item_level_2) + this.level);
			return false;
		} else {
			return true;
		}
	}

	public final ItemStack getSlot(short slotIndex) {
		ItemStack itemStack = null;
		if (this.equipped != null) {
			// Uses the same item-type keys as getEquip, but returns the whole stack.
			switch (slotIndex) {
			case 20:
				if (this.equipped[0] != null) {
					itemStack = this.equipped[0];
				}
				break;
			case 21:
				if (this.equipped[1] != null) {
					itemStack = this.equipped[1];
				}
				break;
			case 22:
				if (this.equipped[2] != null) {
					itemStack = this.equipped[2];
				}
				break;
			}
		}

		return itemStack;
	}

	/**
	 * Unlike collectSetItems, this counts broken pieces too.
	 */
	public final int countSetItems(short effectSetId) {
		int count = 0;
		for (int i = 0; i < this.equipped.length; i++) {
			if (this.equipped[i] != null) {
				Equipment item = (Equipment) this.equipped[i].item;
				if (item != null && item.suitId == effectSetId) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * The player's own carried pet changed its look, so the HUD draws its portrait again.
	 */
	public final void onPlayerCarried() {
		ChatInfo.resetPet();
	}

	public final void setFlagHidden(boolean hidden) {
		// visible stores the opposite of the argument.
		visible = !hidden;
	}
}

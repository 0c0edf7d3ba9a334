/*
 * Models an equippable item. readFrom decodes every field from a binary stream in one fixed order,
 * copy and clone duplicate an instance with fresh arrays, and buildDescription, describeAttributes
 * and describeSuitEffects render the fields as tooltip text. In that text a span is written as
 * '#', a six-digit hex color, the text and a closing '#'. The static name tables are built when
 * the class is first loaded, from MainActivity.instance, so that instance must exist before any
 * use of Equipment. The describe methods read GameState.instance.player, so a player must be
 * loaded before they are called.
 */
package game.android.battle;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.lantenor.game.uc.R;
import game.main.MainActivity;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.archive.Layout;

public final class Equipment extends Item3 {
	/**
	 * Each entry's id equals its array index (0 to 11). getWeaponCategoryName relies on this when
	 * it indexes the array directly with weaponCategory, and describeCategoryMask uses each id as
	 * a bit position.
	 */
	public static final Option[] WEAPON_CATEGORIES = {
			new Option(0,
					MainActivity.instance.getString(R.string.none)), // 0
			new Option(1,
					MainActivity.instance.getString(R.string.jian)), // 1
			new Option(2,
					MainActivity.instance.getString(R.string.dao)), // 2
			new Option(3,
					MainActivity.instance.getString(R.string.bang)), // 3
			new Option(4,
					MainActivity.instance.getString(R.string.qiang)), // 4
			new Option(5,
					MainActivity.instance.getString(R.string.chui)), // 5
			new Option(6,
					MainActivity.instance.getString(R.string.gong)), // 6
			new Option(7,
					MainActivity.instance.getString(R.string.shan)), // 7
			new Option(8,
					MainActivity.instance.getString(R.string.qin)), // 8
			new Option(9,
					MainActivity.instance.getString(R.string.quan)), // 9
			new Option(10,
					MainActivity.instance.getString(R.string.zhua)), // 10
			new Option(11,
					MainActivity.instance.getString(R.string.anqi)), // 11
	};
	/**
	 * The array is in display order, not id order, so getSlotName searches it by id. Ids 12 and 14
	 * both carry the ring label and ids 13 and 15 both carry the charm label; these are the pairs
	 * fitsSlot accepts for the two accessory groups.
	 */
	public static final Option[] EQUIP_SLOTS = {
			new Option(2,
					MainActivity.instance.getString(R.string.weapon)),
			new Option(5,
					MainActivity.instance.getString(R.string.cuirass)),
			new Option(4,
					MainActivity.instance.getString(R.string.shoulder)),
			new Option(9,
					MainActivity.instance.getString(R.string.trousers)),
			new Option(7,
					MainActivity.instance.getString(R.string.belt)),
			new Option(1,
					MainActivity.instance.getString(R.string.helmet)),
			new Option(0,
					MainActivity.instance
							.getString(R.string.necklace)),
			new Option(12,
					MainActivity.instance.getString(R.string.ring)),
			new Option(14,
					MainActivity.instance.getString(R.string.ring)),
			new Option(13,
					MainActivity.instance.getString(R.string.charm)),
			new Option(15,
					MainActivity.instance.getString(R.string.charm)),
			new Option(8, // 11
					MainActivity.instance.getString(R.string.cloak)),
			new Option(6, // 12
					MainActivity.instance.getString(R.string.glove)),
			new Option(11,
					MainActivity.instance.getString(R.string.fashion)),
			new Option(10,
					MainActivity.instance.getString(R.string.dark)),
			new Option(3,
					MainActivity.instance.getString(R.string.rider)) };
	/**
	 * Holds ids 20 to 22. getSlotName does not search this table; it gives that whole id range one
	 * generic pet label instead.
	 */
	public static final Option[] PET_SLOTS = {
			new Option(20,
					MainActivity.instance.getString(R.string.pet_special)),
			new Option(21,
					MainActivity.instance
							.getString(R.string.pet_jewelry)),
			new Option(22,
					MainActivity.instance.getString(R.string.pet_halo)) };

	/**
	 * isUpgraded treats any value above 0 as upgraded.
	 */
	public byte rank;
	public byte jobLimit;
	/**
	 * Together with maleStyle, a value above 0 makes hasAppearance true.
	 */
	public short femaleStyle;
	public short suitId;
	/**
	 * The slot id. It is matched against EQUIP_SLOTS ids and chooses which stat block
	 * buildDescription prints (2, 10, 20 or the default).
	 */
	public byte itemType;
	public byte subType;
	/**
	 * An index into WEAPON_CATEGORIES, read only when itemType is 2 or 10.
	 */
	public byte weaponCategory;
	public byte quality3;
	public short strength;
	public short constitution;
	public short agility;
	public short intelligence;
	public short vigor;
	public short will;
	/**
	 * Its label depends on itemType: physical attack for 2, dark attack for 10, plain physical
	 * attack for 20, and physical defence for every other slot.
	 */
	public short physAtk;
	public short magicAtk;
	/**
	 * A value of 0 or less means the item has no durability: it is shown as lasting forever, it
	 * never counts as broken and repairCost is 0.
	 */
	public short maxDurability;
	/**
	 * The current durability. It is kept apart from the inherited durability field, which readFrom
	 * reads earlier from the stream.
	 */
	public short durability2;
	public short maleStyle;
	// --- Socket / enchasement fields ---
	public byte socketCount;
	/**
	 * The number of filled sockets. buildDescription prints socketCount minus this value as the
	 * count of empty sockets.
	 */
	public byte enchaseCount;
	public byte enchaseType;
	public short enchaseValue;
	public byte enchaseExtra;
	/**
	 * readFrom does not set this field; copy carries it over.
	 */
	public short socketExtra;
	// --- Unknown block ---
	public short unknownPower;
	/**
	 * buildDescription appends this many placeholder lines for unknown attributes.
	 */
	public byte unknownAttrCount;
	public byte unknownFlag;
	public String suitName;
	/**
	 * A signed byte, so a stream value of 0 or a negative value leaves both attribute arrays null.
	 */
	public byte attrCount;
	/**
	 * Runs parallel to attrValues: the same index gives one type and value pair.
	 */
	public byte[] attrTypes;
	public short[] attrValues;
	/** Extra attributes that are not yet extracted. */
	public byte[] extraAttrTypes;
	public short[] extraAttrValues;
	/**
	 * A value of 0 means the slot is empty. readFrom stores a pair only when its type is nonzero,
	 * so an empty slot keeps 0 in both fields.
	 */
	public byte enchantType;
	public short enchantValue;
	/**
	 * isEnhanced tests only this second type.
	 */
	public byte enchantType2;
	public short enchantValue2;
	public byte enchantType3;
	public short enchantValue3;

	/**
	 * Sets the inherited type to 1. buildDescription and getWeaponCategoryName test this value
	 * together with itemType before they treat an item as a weapon.
	 */
	public Equipment(int code) {
		super(code);
		type = 1;
	}

	/**
	 * Bit n of the mask selects the category whose id is n. For example, mask 6 (bits 1 and 2)
	 * yields the names of ids 1 and 2 joined by ",". Mask 1 yields the id 0 entry, and bits above
	 * 11 match nothing. Mask 0 returns the no-limit label instead.
	 */
	public static String describeCategoryMask(int mask) {
		String desc;
		if (mask == 0) {
			desc = MainActivity.instance
					.getString(R.string.no_limit);
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < WEAPON_CATEGORIES.length; ++i) {
				int bit = 1 << WEAPON_CATEGORIES[i].id;
				if ((bit & mask) != 0) {
					if (sb.length() != 0) {
						sb.append(",");
					}
					sb.append(WEAPON_CATEGORIES[i].name);
				}
			}
			desc = sb.toString();
		}
		return desc;
	}

	/**
	 * Returns the name of the first EQUIP_SLOTS entry whose id matches. If none matches, ids 20 to
	 * 22 get the generic pet label and any other id returns null.
	 */
	public static String getSlotName(int slot) {
		String name = null;
		for (int i = 0; i < EQUIP_SLOTS.length; ++i) {
			if (EQUIP_SLOTS[i].id == slot) {
				name = EQUIP_SLOTS[i].name;
				break;
			}
		}
		if (name == null && slot >= 20 && slot <= 22) {
			name = MainActivity.instance
					.getString(R.string.pet_equip);
		}
		return name;
	}

	/**
	 * Fields must be read in exactly this order. A field read with the wrong width shifts every
	 * later field, and a stream that ends early makes DataInputStream throw EOFException. Strings
	 * are read with readUTF, which consumes a 2-byte length prefix before the text.
	 */
	public static Equipment readFrom(DataInputStream dis) throws IOException {
		int filterLength = dis.readShort();
		int code = dis.readInt();

		Equipment obj = new Equipment(code);
		// The leading short is kept as the inherited maxStack.
		obj.maxStack = (short) filterLength;
		obj.name = dis.readUTF();
		obj.description = dis.readUTF();
		obj.bindFlags = dis.readByte();
		obj.color = dis.readByte();
		obj.durability = dis.readShort();
		obj.quality = dis.readByte();
		obj.cooldown = dis.readInt();
		obj.minLevel = dis.readByte();
		obj.job = dis.readByte();
		obj.expireTime = dis.readLong();
		obj.maxDurability = dis.readShort();
		obj.durability2 = dis.readShort();
		obj.physAtk = dis.readShort();
		obj.magicAtk = dis.readShort();
		obj.itemType = dis.readByte();
		obj.subType = dis.readByte();
		obj.femaleStyle = dis.readShort();
		obj.maleStyle = dis.readShort();
		obj.rank = dis.readByte();
		obj.strength = dis.readShort();
		obj.constitution = dis.readShort();
		obj.agility = dis.readShort();
		obj.intelligence = dis.readShort();
		obj.vigor = dis.readShort();
		obj.will = dis.readShort();
		// On the wire the order is type, then filled count, then socket count, which is not the
		// order the fields are declared in.
		obj.enchaseType = dis.readByte();
		obj.enchaseCount = dis.readByte();
		obj.socketCount = dis.readByte();
		obj.enchaseValue = dis.readShort();
		obj.enchaseExtra = dis.readByte();
		obj.suitName = dis.readUTF();
		obj.quality3 = dis.readByte();
		obj.weaponCategory = dis.readByte();
		obj.jobLimit = dis.readByte();
		obj.attrCount = dis.readByte();
		// Each pair takes 3 bytes, a byte type followed by a short value, so a count of 2 consumes
		// 6 bytes.
		if (obj.attrCount > 0) {
			obj.attrTypes = new byte[obj.attrCount];
			obj.attrValues = new short[obj.attrCount];
			for (int i = 0; i < obj.attrCount; ++i) {
				obj.attrTypes[i] = dis.readByte();
				obj.attrValues[i] = dis.readShort();
			}
		}
		// Follows the same pair layout as the attributes. A count of 0 or less reads no pairs and
		// leaves the extra arrays null.
		int extraAttrCount = dis.readByte();
		if (extraAttrCount > 0) {
			obj.extraAttrTypes = new byte[extraAttrCount];
			obj.extraAttrValues = new short[extraAttrCount];
			for (int i = 0; i < extraAttrCount; ++i) {
				obj.extraAttrTypes[i] = dis.readByte();
				obj.extraAttrValues[i] = dis.readShort();
			}
		}

		// Each of the three enchant slots always consumes 3 bytes so the stream stays aligned,
		// even when its type is 0 and nothing is stored.
		byte enchaseType1 = dis.readByte();
		int enchaseVal1 = dis.readShort();
		if (enchaseType1 != 0) {
			obj.enchantType = enchaseType1;
			obj.enchantValue = (short) enchaseVal1;
		}
		byte enchaseType2 = dis.readByte();
		int enchaseVal2 = dis.readShort();
		if (enchaseType2 != 0) {
			obj.enchantType2 = enchaseType2;
			obj.enchantValue2 = (short) enchaseVal2;
		}
		byte enchaseType3 = dis.readByte();
		int enchaseVal3 = dis.readShort();
		if (enchaseType3 != 0) {
			obj.enchantType3 = enchaseType3;
			obj.enchantValue3 = (short) enchaseVal3;
		}

		// These four trailing fields close the record. The next record in the stream starts right
		// after them.
		obj.suitId = dis.readShort();
		obj.unknownPower = dis.readShort();
		obj.unknownAttrCount = dis.readByte();
		obj.unknownFlag = dis.readByte();

		return obj;
	}

	@Override
	public String getDescription() {
		return buildDescription();
	}

	/**
	 * Lists the set effects that the given role's collection returns for this item's suitId, one
	 * per line, in one color. The result is empty when suitId is 0 or less, when no effect set
	 * exists for it, or when the role is neither a PlayerCharacter nor an EquipItem.
	 */
	public String describeSuitEffects(Role role) {
		StringBuilder sb = new StringBuilder();
		if (suitId <= 0) {
			return sb.substring(0);
		}
		EffectSet effectSet = GameState.getEffectSet(suitId);
		if (effectSet == null) {
			return sb.substring(0);
		}

		Vector collected = null;
		if (role instanceof PlayerCharacter) {
			collected = ((PlayerCharacter) role).collectSetEffects(
					null, suitId, true);
		} else if (role instanceof EquipItem) {
			collected = ((EquipItem) role).collectSetItems(
					null, suitId, true);
		}
		// Null entries and entries for which isStackable is false are skipped. The newline
		// resource is added only before the second and later lines, so the text never starts with
		// a blank line.
		if (collected != null && collected.size() > 0) {
			for (int i = 0; i < collected.size(); ++i) {
				Buff buff = (Buff) collected.elementAt(i);
				byte effectType = 0;
				int effectValue = 0;
				if (buff == null) {
					continue;
				}
				if (!buff.isStackable()) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(MainActivity.instance
							.getString(R.string.new_line));
				}
				effectType = buff.type;
				effectValue = Buff.identity(buff.value);
				// A value of 0 or more gets an explicit "+"; a negative value shows its own minus
				// sign.
				if (effectValue >= 0) {
					sb.append("#00a0ff"
							+ Buff.attributeNames[buff.type]
							+ "：+"
							+ effectValue
							+ Buff.unitSuffix(buff.type)
							+ "#");
				} else {
					sb.append("#00a0ff"
							+ Buff.attributeNames[buff.type]
							+ "：")
							.append(
									effectValue
											+ Buff.unitSuffix(buff.type)
											+ "#");
				}
			}
		}
		return sb.substring(0);
	}

	/**
	 * The separator is char 10 (newline) or char 32 (space). Only positive requirements are
	 * listed. A requirement above the current player's stat is wrapped in the red "#ae1717...#"
	 * markup. GameState.instance.player must be non-null.
	 */
	public String describeAttributes(boolean multiline) {
		// Lists the level and the six stat requirements, each only when it is above 0. A
		// requirement higher than the player's current value is wrapped in the red span. For
		// example, with strength 10, agility 5, a player strength of 8 and multiline false, the
		// output is the red strength span, a space, and the plain agility entry.
		StringBuffer sb = new StringBuffer();
		// 10 and 32 are cast to char when appended, giving a line feed or a space.
		int separator = multiline ? 10 : 32;
		// Set once any entry has been written, so every later entry is preceded by the separator.
		boolean first = false;

		if (minLevel > 0) {
			first = true;
			if (minLevel > GameState.instance.player.level) {
				sb.append("#ae1717" + MainActivity.instance
						.getString(R.string.level)
						+ (int) minLevel + "#");
			} else {
				sb.append(MainActivity.instance
						.getString(R.string.level)
						+ (int) minLevel);
			}
		}
		if (strength > 0) {
			if (first) {
				sb.append((char) separator);
			} else {
				first = true;
			}
			if (strength > GameState.instance.player.strength) {
				sb.append("#ae1717" + MainActivity.instance
						.getString(R.string.strength)
						+ (int) strength + "#");
			} else {
				sb.append(MainActivity.instance
						.getString(R.string.strength)
						+ (int) strength);
			}
		}
		if (constitution > 0) {
			if (first) {
				sb.append((char) separator);
			} else {
				first = true;
			}
			if (constitution > GameState.instance.player.constitution) {
				sb.append("#ae1717" + MainActivity.instance
						.getString(R.string.constitution)
						+ (int) constitution + "#");
			} else {
				sb.append(MainActivity.instance
						.getString(R.string.constitution)
						+ (int) constitution);
			}
		}
		if (agility > 0) {
			if (first) {
				sb.append((char) separator);
			} else {
				first = true;
			}
			if (agility > GameState.instance.player.agility) {
				sb.append("#ae1717" + MainActivity.instance
						.getString(R.string.agile) + (int) agility
						+ "#");
			} else {
				sb.append(MainActivity.instance
						.getString(R.string.agile) + (int) agility);
			}
		}
		if (intelligence > 0) {
			if (first) {
				sb.append((char) separator);
			} else {
				first = true;
			}
			if (intelligence > GameState.instance.player.intelligence) {
				sb.append("#ae1717" + MainActivity.instance
						.getString(R.string.intelligence)
						+ (int) intelligence + "#");
			} else {
				sb.append(MainActivity.instance
						.getString(R.string.intelligence)
						+ (int) intelligence);
			}
		}
		if (vigor > 0) {
			if (first) {
				sb.append((char) separator);
			} else {
				first = true;
			}
			if (vigor > GameState.instance.player.vigor) {
				sb.append("#ae1717" + MainActivity.instance
						.getString(R.string.vigor) + (int) vigor
						+ "#");
			} else {
				sb.append(MainActivity.instance
						.getString(R.string.vigor) + (int) vigor);
			}
		}
		// will is the last entry, so the flag does not need updating after it.
		if (will > 0) {
			if (first) {
				sb.append((char) separator);
			}
			if (will > GameState.instance.player.will) {
				sb.append("#ae1717" + MainActivity.instance
						.getString(R.string.will) + (int) will + "#");
			} else {
				sb.append(MainActivity.instance
						.getString(R.string.will) + (int) will);
			}
		}
		return sb.toString();
	}

	/**
	 * An item in accessory group A fits slot 12 or 14, and one in group B fits slot 13 or 15,
	 * whatever its own itemType is. Any other item fits only the slot equal to its itemType.
	 */
	public boolean fitsSlot(int slot) {
		boolean matches = false;
		if (isAccessoryA()) {
			if (slot == 12 || slot == 14) {
				matches = true;
			}
		} else if (isAccessoryB()) {
			if (slot == 13 || slot == 15) {
				matches = true;
			}
		} else if (slot == itemType) {
			matches = true;
		}
		return matches;
	}

	@Override
	public Item3 copy() {
		Equipment clone = (Equipment) super.copy();
		clone.maxDurability = maxDurability;
		clone.durability2 = durability2;
		clone.physAtk = physAtk;
		clone.magicAtk = magicAtk;
		clone.itemType = itemType;
		clone.subType = subType;
		clone.femaleStyle = femaleStyle;
		clone.maleStyle = maleStyle;
		clone.rank = rank;
		clone.strength = strength;
		clone.constitution = constitution;
		clone.agility = agility;
		clone.intelligence = intelligence;
		clone.vigor = vigor;
		clone.will = will;
		clone.unknownPower = unknownPower;
		clone.unknownAttrCount = unknownAttrCount;
		clone.unknownFlag = unknownFlag;
		clone.enchaseType = enchaseType;
		clone.enchaseCount = enchaseCount;
		clone.socketCount = socketCount;
		clone.enchaseValue = enchaseValue;
		clone.enchaseExtra = enchaseExtra;
		clone.socketExtra = socketExtra;
		clone.weaponCategory = weaponCategory;
		clone.quality3 = quality3;
		clone.suitName = suitName;
		clone.jobLimit = jobLimit;
		if (attrTypes != null) {
			clone.attrTypes = new byte[attrTypes.length];
			System.arraycopy(attrTypes, 0, clone.attrTypes, 0,
					attrTypes.length);
			clone.attrValues = new short[attrValues.length];
			System.arraycopy(attrValues, 0, clone.attrValues, 0,
					attrValues.length);
		}
		if (extraAttrTypes != null) {
			clone.extraAttrTypes = new byte[extraAttrTypes.length];
			clone.extraAttrValues = new short[extraAttrValues.length];
			System.arraycopy(extraAttrTypes, 0, clone.extraAttrTypes, 0,
					extraAttrTypes.length);
			System.arraycopy(extraAttrValues, 0, clone.extraAttrValues, 0,
					extraAttrValues.length);
		}
		clone.enchantType = enchantType;
		clone.enchantValue = enchantValue;
		clone.enchantType2 = enchantType2;
		clone.enchantValue2 = enchantValue2;
		clone.enchantType3 = enchantType3;
		clone.enchantValue3 = enchantValue3;
		clone.suitId = suitId;
		return clone;
	}

	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * Builds the sections in a fixed order: broken tag, bind state, slot, level, the stat block
	 * for the slot, attributes, unextracted attributes, sockets and inlay, the first enchant, the
	 * set, unknown placeholders, equip conditions, durability, expiry and description. All but the
	 * unknown placeholders use the newline resource as a separator.
	 */
	public String buildDescription() {
		StringBuffer sb = new StringBuffer();
		// Uses the same test as isBroken.
		boolean corrupt = (durability2 <= 0 && maxDurability > 0);
		if (corrupt) {
			sb.append("#ae1717("
					+ MainActivity.instance
							.getString(R.string.have_corrupt)
					+ ")#");
			sb.append(MainActivity.instance
					.getString(R.string.new_line));
		}

		// Bit 4 of bindFlags marks the item as already bound. A bound item shows only a bound tag;
		// an unbound one shows a bind type line instead.
		boolean bound = (bindFlags & 4) == 4;
		if (bound) {
			sb.append("#ae1717("
					+ MainActivity.instance
							.getString(R.string.have_bind)
					+ ")#");
			sb.append(MainActivity.instance
					.getString(R.string.new_line));
		} else {
			sb.append(MainActivity.instance
					.getString(R.string.bind_type)
					+ "：#2c64c0");
			// The bind type is chosen from the inherited job field: 2 gives the bind-on-get label,
			// 1 gives the bind-after-equip label, and any other value gives the no-bind label.
			if (job == 2) {
				sb.append(MainActivity.instance
						.getString(R.string.bind_when_get));
			} else if (job == 1) {
				sb.append(MainActivity.instance
						.getString(R.string.bind_after_equip));
			} else {
				sb.append(MainActivity.instance
						.getString(R.string.bind_none));
			}
			sb.append("#"
					+ MainActivity.instance
							.getString(R.string.new_line));
		}

		sb.append(MainActivity.instance
				.getString(R.string.category) + "：#177c50"
				+ getSlotName(itemType) + "#");
		sb.append(MainActivity.instance
				.getString(R.string.new_line));
		sb.append(MainActivity.instance
				.getString(R.string.level)
				+ "：#177c50" + minLevel + "#");
		// itemType 2 shows the weapon category and both attack values. itemType 10 shows the
		// category and physAtk under the dark attack label. itemType 20 shows both values without
		// a color span. Any other slot labels the two values as defences.
		if (type == 1 && itemType == 2) {
			sb.append(MainActivity.instance
					.getString(R.string.new_line));
			sb.append(MainActivity.instance
					.getString(R.string.weapon_category)
					+ "：#177c50"
					+ getWeaponCategoryName() + "#");
			if (physAtk > 0) {
				sb.append(MainActivity.instance
						.getString(R.string.new_line));
				sb.append(MainActivity.instance
						.getString(R.string.phys_atk_value)
						+ "：#177c50" + physAtk + "#");
			}
			if (magicAtk > 0) {
				sb.append(MainActivity.instance
						.getString(R.string.new_line));
				sb.append(MainActivity.instance
						.getString(R.string.magic_atk_value)
						+ "：#177c50" + magicAtk + "#");
			}
		} else if (type == 1 && itemType == 10) {
			sb.append(MainActivity.instance
					.getString(R.string.new_line));
			sb.append(MainActivity.instance
					.getString(R.string.weapon_category)
					+ "：#177c50"
					+ getWeaponCategoryName() + "#");
			if (physAtk > 0) {
				sb.append(MainActivity.instance
						.getString(R.string.new_line));
				sb.append(MainActivity.instance
						.getString(R.string.dark_atk_value)
						+ "：#177c50" + physAtk + "#");
			}
		} else if (type == 1 && itemType == 20) {
			if (physAtk > 0) {
				sb.append(MainActivity.instance
						.getString(R.string.new_line));
				sb.append(MainActivity.instance
						.getString(R.string.nor_phys_atk)
						+ "："
						+ physAtk);
			}
			if (magicAtk > 0) {
				sb.append(MainActivity.instance
						.getString(R.string.new_line));
				sb.append(MainActivity.instance
						.getString(R.string.nor_magic_atk)
						+ "："
						+ magicAtk);
			}
		} else {
			if (physAtk > 0) {
				sb.append(MainActivity.instance
						.getString(R.string.new_line));
				sb.append(MainActivity.instance
						.getString(R.string.phys_def_short)
						+ "："
						+ physAtk);
			}
			if (magicAtk > 0) {
				sb.append(MainActivity.instance
						.getString(R.string.new_line));
				sb.append(MainActivity.instance
						.getString(R.string.magic_def_short)
						+ "："
						+ magicAtk);
			}
		}

		// Entries whose type fails Buff.isValidIndex are skipped, which keeps the lookups in
		// Buff.attributeNames within range.
		if (attrTypes != null) {
			for (int k = 0; k < attrTypes.length; ++k) {
				if (Buff.isValidIndex(attrTypes[k])) {
					sb.append(MainActivity.instance
							.getString(R.string.new_line));
					byte type = attrTypes[k];
					int value = Buff.identity(attrValues[k]);
					if (value >= 0) {
						sb.append("#177c50"
								+ Buff.attributeNames[attrTypes[k]]
								+ "：+" + value
								+ Buff.unitSuffix(attrTypes[k])
								+ "#");
					} else {
						sb.append("#177c50"
								+ Buff.attributeNames[attrTypes[k]]
								+ "：" + value
								+ Buff.unitSuffix(attrTypes[k])
								+ "#");
					}
				}
			}
		}
		// Unlike regular attributes, these values get no "+" prefix and carry an unextracted note
		// in their own color.
		if (extraAttrTypes != null) {
			for (int k = 0; k < extraAttrTypes.length; ++k) {
				if (Buff.isValidIndex(extraAttrTypes[k])) {
					sb.append(MainActivity.instance
							.getString(R.string.new_line));
					String name = Buff.attributeNames[extraAttrTypes[k]];
					byte type = extraAttrTypes[k];
					int value = Buff.identity(extraAttrValues[k]);
					String unit = Buff.unitSuffix(extraAttrTypes[k]);
					sb.append("#7034b5" + name + "：" + value
							+ unit + "("
							+ MainActivity.instance
									.getString(R.string.unextract_buffer)
							+ ")#");
				}
			}
		}
		// For example, socketCount 3 with enchaseCount 1 prints 2 empty sockets. Nothing is
		// printed when every socket is filled.
		if (socketCount > enchaseCount) {
			sb.append(MainActivity.instance
					.getString(R.string.new_line));
			sb.append(MainActivity.instance
					.getString(R.string.enchase_empty_count)
					+ "：#177c50"
					+ (socketCount - enchaseCount) + "#");
		}
		if (enchaseCount > 0) {
			sb.append(MainActivity.instance
					.getString(R.string.new_line));
			sb.append(MainActivity.instance
					.getString(R.string.enchase_type)
					+ "：#177c50"
					+ Buff.nameOf(enchaseType) + "#");
			sb.append(MainActivity.instance
					.getString(R.string.new_line));
			sb.append(MainActivity.instance
					.getString(R.string.enchase_num)
					+ "：#177c50" + enchaseCount
					+ "#");
			// In this line the attribute name and the value are written with no colon between
			// them, unlike the other attribute lines.
			if (Buff.isValidIndex(enchaseType)) {
				byte type = enchaseType;
				int value = Buff.identity(enchaseValue);
				sb.append(MainActivity.instance.getString(R.string.new_line));
				sb.append(MainActivity.instance.getString(R.string.enchase_effect) + "：");
				if (value >= 0) {
					sb.append("#177c50" + Buff.attributeNames[enchaseType] + "+" + value + Buff.unitSuffix(enchaseType) + "#");
				} else {
					sb.append("#177c50" + Buff.attributeNames[enchaseType] + value + Buff.unitSuffix(enchaseType) + "#");
				}
			}
		}
		// Only the first enchant pair is printed here. The second and third pairs are not shown in
		// this tooltip.
		if (Buff.isValidIndex(enchantType)) {
			byte type = enchantType;
			int value = Buff.identity(enchantValue);
			sb.append(MainActivity.instance
					.getString(R.string.new_line));
			if (value >= 0) {
				sb.append("#7F7F00"
						+ Buff.attributeNames[enchantType]
						+ "：+" + value
						+ Buff.unitSuffix(enchantType)
						+ "#");
			} else {
				sb.append("#7F7F00"
						+ Buff.attributeNames[enchantType]
						+ "：" + value
						+ Buff.unitSuffix(enchantType)
						+ "#");
			}
		}
		// When isArmorType is true and the player carries nothing, every effect in the set is
		// listed with its threshold from effectLevels. When something is carried, a line "group
		// name: count/kind" comes first, then the effects the carried item returns for flag true
		// in blue, then those for flag false in a second color. Non-armor items follow the same
		// layout but count pieces and collect effects from the player.
		if (suitId > 0) {
			EffectSet effectSet = GameState.getEffectSet(suitId);
			if (isArmorType()) {
				Vector collected = null;
				EquipItem carried = GameState.instance.player.carried;
				if (carried == null) {
					// effectLevels runs parallel to effects, so the same index i gives each effect
					// its threshold.
					if (effectSet != null && effectSet.effects != null) {
						Buff[] effects = effectSet.effects;
						for (int i = 0; i < effects.length; ++i) {
							sb
									.append(MainActivity.instance
											.getString(R.string.new_line));
							byte type = effects[i].type;
							int value = Buff
									.identity(effects[i].value);
							if (value >= 0) {
								sb.append("#0652ff("
										+ effectSet.effectLevels[i]
										+ MainActivity.instance
												.getString(R.string.unit_suit_item)
										+ ")"
										+ Buff.attributeNames[effects[i].type]
										+ "：+"
										+ value
										+ Buff
												.unitSuffix(effects[i].type)
										+ "#");
							} else {
								sb.append("#0652ff("
										+ effectSet.effectLevels[i]
										+ MainActivity.instance
												.getString(R.string.unit_suit_item)
										+ ")"
										+ Buff.attributeNames[effects[i].type]
										+ "："
										+ value
										+ Buff
												.unitSuffix(effects[i].type)
										+ "#");
							}
						}
					}
				} else if (effectSet != null) {
					sb.append(MainActivity.instance
							.getString(R.string.new_line));
					sb.append("#0652ff"
							+ effectSet.groupName
							+ "："
							+ carried.countSetItems(suitId)
							+ "/" + effectSet.kind
							+ "#");
					collected = carried.collectSetItems(null,
							suitId, true);
					if (collected != null && collected.size() > 0) {
						for (int i = 0; i < collected.size(); ++i) {
							Buff buff = (Buff) collected
									.elementAt(i);
							sb.append(MainActivity.instance
									.getString(R.string.new_line));
							byte type = buff.type;
							int value = Buff.identity(buff.value);
							if (value >= 0) {
								sb.append("#0652ff("
										+ effectSet.getLevelOf(buff)
										+ MainActivity.instance
												.getString(R.string.unit_suit_item)
										+ ")"
										+ Buff.attributeNames[buff.type]
										+ "：+"
										+ value
										+ Buff.unitSuffix(buff.type)
										+ "#");
							} else {
								sb.append("#0652ff("
										+ effectSet.getLevelOf(buff)
										+ MainActivity.instance
												.getString(R.string.unit_suit_item)
										+ ")"
										+ Buff.attributeNames[buff.type]
										+ "："
										+ value
										+ Buff.unitSuffix(buff.type)
										+ "#");
							}
						}
					}
					// The first vector is emptied before the second query, which returns its own
					// collection.
					collected.removeAllElements();
					collected = carried.collectSetItems(null,
							suitId, false);
					if (collected != null && collected.size() > 0) {
						for (int i = 0; i < collected.size(); ++i) {
							Buff buff = (Buff) collected
									.elementAt(i);
							sb.append(MainActivity.instance
									.getString(R.string.new_line));
							byte type = buff.type;
							int value = Buff.identity(buff.value);
							if (value >= 0) {
								sb.append("#7F7F7F("
										+ effectSet.getLevelOf(buff)
										+ MainActivity.instance
												.getString(R.string.unit_suit_item)
										+ ")"
										+ Buff.attributeNames[buff.type]
										+ "：+"
										+ value
										+ Buff.unitSuffix(buff.type)
										+ "#");
							} else {
								sb.append("#7F7F7F("
										+ effectSet.getLevelOf(buff)
										+ MainActivity.instance
												.getString(R.string.unit_suit_item)
										+ ")"
										+ Buff.attributeNames[buff.type]
										+ "："
										+ value
										+ Buff.unitSuffix(buff.type)
										+ "#");
							}
						}
					}
				}
			} else if (effectSet != null) {
				sb.append(MainActivity.instance
						.getString(R.string.new_line));
				sb.append("#0652ff"
						+ effectSet.groupName
						+ "："
						+ GameState.instance.player
								.countSetPieces(suitId) + "/"
						+ effectSet.kind + "#");
				Vector collected = GameState.instance.player
						.collectSetEffects(null, suitId, true);
				if (collected != null && collected.size() > 0) {
					for (int i = 0; i < collected.size(); ++i) {
						Buff buff = (Buff) collected.elementAt(i);
						sb.append(MainActivity.instance
								.getString(R.string.new_line));
						byte type = buff.type;
						int value = Buff.identity(buff.value);
						if (value >= 0) {
							sb.append("#0652ff("
									+ effectSet.getLevelOf(buff)
									+ MainActivity.instance
											.getString(R.string.unit_suit_item)
									+ ")"
									+ Buff.attributeNames[buff.type]
									+ "：+" + value
									+ Buff
											.unitSuffix(buff.type)
									+ "#");
						} else {
							sb.append("#0652ff("
									+ effectSet.getLevelOf(buff)
									+ MainActivity.instance
											.getString(R.string.unit_suit_item)
									+ ")"
									+ Buff.attributeNames[buff.type]
									+ "："
									+ value
									+ Buff.unitSuffix(buff.type)
									+ "#");
						}
					}
				}
				collected = GameState.instance.player
						.collectSetEffects(null, suitId, false);
				if (collected != null && collected.size() > 0) {
					for (int i = 0; i < collected.size(); ++i) {
						Buff buff = (Buff) collected.elementAt(i);
						byte type = buff.type;
						int value = Buff.identity(buff.value);
						sb.append(MainActivity.instance
								.getString(R.string.new_line));
						if (value >= 0) {
							sb.append("#7F7F7F("
									+ effectSet.getLevelOf(buff)
									+ MainActivity.instance
											.getString(R.string.unit_suit_item)
									+ ")"
									+ Buff.attributeNames[buff.type]
									+ "：+" + value
									+ Buff
											.unitSuffix(buff.type)
									+ "#");
						} else {
							sb.append("#7F7F7F("
									+ effectSet.getLevelOf(buff)
									+ MainActivity.instance
											.getString(R.string.unit_suit_item)
									+ ")"
									+ Buff.attributeNames[buff.type]
									+ "："
									+ value
									+ Buff.unitSuffix(buff.type)
									+ "#");
						}
					}
				}
			}
		}
		// Unknown attributes
		if (unknownAttrCount > 0) {
			// These placeholder lines use a literal "\n" rather than the newline resource.
			for (int k = 0; k < unknownAttrCount; ++k) {
				sb.append("\n#7034b5" + MainActivity.instance
						.getString(R.string.unknown_attribute)
						+ ": ???#");
			}
		}
		// The conditions come from describeAttributes(false), so they are space-separated. When
		// the item has no requirements, the label stands alone.
		sb.append(MainActivity.instance
				.getString(R.string.new_line)
				+ MainActivity.instance
						.getString(R.string.equip_condition) + "：");
		sb.append(describeAttributes(false));
		// itemType 3 carries the rider label in EQUIP_SLOTS; that slot shows no durability line.
		if (!(type == 1 && itemType == 3)) {
			if (maxDurability <= 0) {
				sb.append(MainActivity.instance
						.getString(R.string.new_line)
						+ MainActivity.instance
								.getString(R.string.dur_max)
						+ "：#177c50"
						+ MainActivity.instance
								.getString(R.string.forever) + "#");
			} else {
				sb
						.append(MainActivity.instance
								.getString(R.string.new_line)
								+ MainActivity.instance
										.getString(R.string.dur_max)
								+ "：#177c50"
								+ durability2 + " / "
								+ maxDurability + "#");
			}
		}
		// Only a positive expiry time is shown, formatted by Layout.formatTime.
		if (expireTime > 0L) {
			sb.append(MainActivity.instance
					.getString(R.string.new_line)
					+ MainActivity.instance
							.getString(R.string.expire_time)
					+ "：#177c50"
					+ Layout.formatTime(expireTime, false) + "#");
		}
		// A null, empty or whitespace-only description adds nothing.
		if (description != null && description.trim().length() > 0) {
			sb.append(MainActivity.instance
					.getString(R.string.new_line)
					+ MainActivity.instance
							.getString(R.string.description)
					+ "："
					+ description);
		}
		return sb.toString();
	}

	/**
	 * Uses the logged-in player as the role, so GameState.instance.player must be set.
	 */
	public String describeForPlayer() {
		return describeSuitEffects(GameState.instance.player);
	}
	
	/**
	 * Returns the raw slot id, matching the ids in EQUIP_SLOTS.
	 */
	public byte getSlot()
	{
		return itemType;
	}
	
	public short getPrimaryValue()
	{
		return physAtk;
	}
	
	public short getSecondaryValue()
	{
		return magicAtk;
	}
	
	/**
	 * An item with a style for either gender changes the wearer's look (see
	 * PlayerCharacter.previewEquip).
	 */
	public boolean hasAppearance()
	{
		return maleStyle > 0 || femaleStyle > 0;
	}

	/**
	 * True when the item is in neither accessory group, so fitsSlot accepts only the slot equal to
	 * its itemType.
	 */
	public boolean isNormalEquip()
	{
		return !isAccessoryA() && !isAccessoryB();
	}
	
	/**
	 * Returns "" for anything that is not type 1 with itemType 2 or 10, and for a category outside
	 * 0 to 11. Because each id equals its index, the table is indexed directly.
	 */
	public String getWeaponCategoryName()
	{			
		String result = "";
		if((type == 1 && itemType == 2)
				|| (type == 1 && itemType == 10))
		{
			if (weaponCategory >= 0
					&& weaponCategory < WEAPON_CATEGORIES.length)
			{
				result = WEAPON_CATEGORIES[weaponCategory].name;
			}
		}		
		return result;
	}
	
	/**
	 * The cost is minLevel times the missing durability times GameState.repairRate, divided by 100
	 * with integer truncation. For example, minLevel 30, max 100, current 60 and rate 50 give
	 * 30×40 = 1200, then 1200×50/100 = 600. Multiplying before dividing keeps small costs from
	 * truncating to 0. An undamaged item costs 0.
	 */
	public int repairCost(){
		int bonus = 0;
		if(maxDurability > durability2)
		{
			bonus = minLevel * (maxDurability - durability2);
			bonus = bonus * GameState.repairRate/100;
		} 
		return bonus;
	}
	
	/**
	 * Requires at least one socket and at least one filled socket; an item with only empty sockets
	 * returns false.
	 */
	public boolean hasSocket()
	{
		return socketCount > 0 && enchaseCount > 0;
	}
	
	/**
	 * An item with maxDurability of 0 or less never counts as broken, however low durability2 is.
	 */
	public boolean isBroken()
	{
		return durability2 <= 0 && maxDurability > 0;
	}

	/**
	 * Refined: a refine attribute (the second enchant pair, which SkillEffects adds to the
	 * wearer's stats) has been put on the piece.
	 */
	public boolean isEnhanced()
	{
		return enchantType2 != 0;
	}

	/**
	 * Raised above its base look level (rank, the level EquipItem writes into the wearer's look
	 * bits).
	 */
	public boolean isUpgraded()
	{
		return rank > 0;
	}

	/**
	 * Tests bit 8 of bindFlags, a different bit from the bit 4 that buildDescription reads as
	 * bound.
	 */
	public boolean isUnique() {
		return (bindFlags & 8) > 0;
	}
}

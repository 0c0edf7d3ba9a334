/*
 * Models a skill that arrives in one of three binary layouts: readSkill for full combat data and
 * effects, readSkillBrief for costs and requirements, and readGuildSkill for guild upgrades with
 * materials. Each reader fills its own subset of fields and leaves the rest at their defaults. The
 * display methods branch on those defaults, so describe and buildTooltip show different lines
 * depending on which reader built the skill. Their text comes from MainActivity.instance and their
 * player data from GameState.instance, and both must be set before they run.
 */
package game.android.battle;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.main.MainActivity;

public final class Skill2
{
	/**
	 * In describe, 1 means auto and also adds the beginning-of-battle line, 2 means passive and
	 * hides the weapon and MP cost lines, 3 means active and is the only type that shows a range;
	 * any other value prints as type_pos.
	 */
	public byte skillType = 0;

	public Vector materials;
	public byte maxLevel;
	public byte guildLevelNeed;
	public short groupId;
	public String groupName;

	public short skillId;
	public String name = "UNDEFINE";
	public short iconId = 0;
	public byte school = 0;

	public byte levelRequired = 0;

	public int exp = 0;
	public int costGold = 0;
	public int costMaterial = 0;

	public int cooldown = 0;
	/**
	 * The default of -1 matters: describe prints the type line only when this is above 0, and
	 * compares it against the player's fame when requirements are shown.
	 */
	public short potentialNeed = -1;

	/**
	 * A positive type indexes Buff.attributeNames and a negative one indexes Buff.statusNames by
	 * its negation, so -3 selects statusNames[3]; 0 means no effect.
	 */
	public byte effectType1 = 0;
	public short effectValue1 = 0;

	public byte effectType2 = 0;
	public short effectValue2 = 0;

	public byte effectTypeCount = 0;

	public short minDamage = 0;
	public short maxDamage = 0;
	public short healAmount = 0;
	public short shieldAmount = 0;

	public short mpCost = 0;
	public short weaponType = 0;
	public int threat = 0;
	public byte rangeShape = 0;
	public short speed = 0;
	public byte category = 0;
	public short areaRange = 0;
	public byte property = 0;
	public byte currentSkillLevel = 0;

	public byte extraA = 0;
	public byte extraB = 0;
	public byte effectCount = 0;

	public String description = "";

	/**
	 * readSkill fills this only when effectCount is above 0; otherwise it stays null, and
	 * hasSpecialEffect relies on that.
	 */
	public Vector effects = null;
	private int tag = 0;

	public byte pattern = 0;
	public byte animation = 0;
	public byte visual = 0;

	public short hitBonus = 0;
	public short attackBonus = 0;
	public byte flag = 0;
	public int index = 0;
	/** The menu option byte that asks to upgrade this skill (PetSkillView mode 6, opcode 68); no reader on disk fills it. */
	public byte upgradeItemId = 0;

	public static Skill2 readSkill(DataInputStream in)
			throws IOException
	{

		// The leading short is the skill id; the remaining fields must be read in exactly this
		// order to stay aligned with the stream.
		Skill2 _temp = new Skill2(in.readShort());
		_temp.iconId = in.readShort();
		_temp.name = in.readUTF();
		_temp.skillType = in.readByte();
		_temp.mpCost = in.readShort();
		_temp.index = in.readShort();
		_temp.weaponType = in.readShort();
		_temp.threat = in.readInt();
		_temp.powerRate = in.readShort();
		_temp.basePower = in.readInt();
		_temp.rangeShape = in.readByte();
		_temp.pattern = in.readByte();
		_temp.animation = in.readByte();
		_temp.visual = in.readByte();
		_temp.hitBonus = in.readShort();
		_temp.attackBonus = in.readShort();
		_temp.category = in.readByte();
		_temp.areaRange = in.readShort();
		_temp.property = in.readByte();
		_temp.currentSkillLevel = in.readByte();
		_temp.school = in.readByte();
		_temp.description = in.readUTF();
		_temp.extraA = in.readByte();
		_temp.extraB = in.readByte();
		_temp.effectCount = in.readByte();
		// effectCount is a signed byte, so a count of 0 or below leaves effects null rather than
		// empty.
		if (_temp.effectCount > 0)
		{
			_temp.effects = new Vector();
			for (int i = 0; i < _temp.effectCount; i++)
			{
				// Each effect is length-prefixed, so its bytes are consumed even when
				// Buff.fromBytes returns null. Such an entry is dropped, so effects can end up
				// shorter than effectCount.
				byte[] data = new byte[in.readShort()];
				in.readFully(data);
				Buff buff = Buff.fromBytes(data);
				if (buff != null)
				{
					_temp.effects.add(buff);
				}
			}
		}

		return _temp;
	}

	/**
	 * Brief layout: it carries levelRequired, exp, costs, cooldown and potentialNeed, but no icon,
	 * effects, threat or power values, which stay at their defaults.
	 */
	public static Skill2 readSkillBrief(DataInputStream in)
			throws IOException
	{

		Skill2 _temp = new Skill2(in.readShort());
		_temp.name = in.readUTF();
		_temp.school = in.readByte();
		_temp.mpCost = in.readShort();
		_temp.levelRequired = in.readByte();
		_temp.weaponType = in.readShort();

		_temp.exp = in.readInt();
		_temp.costGold = in.readInt();
		_temp.costMaterial = in.readInt();
		_temp.cooldown = in.readInt();
		_temp.potentialNeed = in.readShort();

		_temp.category = in.readByte();
		_temp.skillType = in.readByte();
		_temp.rangeShape = in.readByte();
		_temp.property=in.readByte();
		_temp.currentSkillLevel = in.readByte();
		_temp.description = in.readUTF();
		_temp.extraA = in.readByte();
		_temp.extraB = in.readByte();

		return _temp;
	}

	/**
	 * Guild layout: it reads names, levels, the group and a byte-counted list of Material entries.
	 * materials is always non-null afterwards, and buildTooltip uses that to decide whether to
	 * show the upgrade section.
	 */
	public static Skill2 readGuildSkill(DataInputStream in)
			throws IOException
	{

		Skill2 _temp = new Skill2(in.readShort());
		_temp.name = in.readUTF();
		_temp.description = in.readUTF();
		_temp.levelRequired = in.readByte();
		_temp.currentSkillLevel = in.readByte();
		_temp.groupId = in.readShort();

		_temp.groupName = in.readUTF();
		_temp.guildLevelNeed = in.readByte();
		_temp.maxLevel = in.readByte();
		_temp.extraA = in.readByte();
		_temp.extraB = in.readByte();

		_temp.materials = new Vector();
		// n is a signed byte, so 0 or a negative count leaves materials empty.
		byte n = in.readByte();
		for (int i = 0; i < n; i++)
		{
			Material matl = new Material(_temp);

			// If a read fails, the error is passed on to the caller and the material is not
			// appended.
			try
			{
				matl.kind = in.readInt();
				matl.count = in.readInt();
				matl.value = in.readInt();
				matl.name = in.readUTF();
				matl.rank = in.readShort();
				matl.flag = in.readByte();

			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				throw ex;
			}

			_temp.materials.addElement(matl);
		}
		
		return _temp;
	}

	/**
	 * Builds multi-line text with one "label：value" per line. When showRequirements is true, an
	 * unmet potential or level requirement is wrapped as "#ae1717" + value + "#" inside the
	 * string.
	 */
	public final String describe(boolean showRequirements)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(MainActivity.instance.getString(R.string.school)+"：" + GameState.schoolName((int) school));
		if(skillType==1)
		{
			sb.append("\n"+MainActivity.instance.getString(R.string.use_at_the_beginning_of_battle));
		}

		sb.append("\n"+MainActivity.instance.getString(R.string.property)+"：" + GameState.getPropertyName((int) property));
		// Skills from readSkill keep potentialNeed at -1, so they never get the type line here.
		if (potentialNeed > 0)
		{
			sb.append("\n"+MainActivity.instance.getString(R.string.type)+"：");
			String typeName="";
			switch(skillType)
			{
				case 1:
					typeName=MainActivity.instance.getString(R.string.auto);
					break;
				case 2:
					typeName=MainActivity.instance.getString(R.string.passive);
					break;
				case 3:
					typeName=MainActivity.instance.getString(R.string.active);
					break;
				default:
					typeName=MainActivity.instance.getString(R.string.type_pos);
					break;
			}
			sb.append(typeName);

		}
		if (skillType!=2)
		{
			sb.append("\n"+MainActivity.instance.getString(R.string.weapon)+"：" + Equipment.describeCategoryMask(weaponType));
		}
		if (skillType==3)
		{
			sb.append("\n"+MainActivity.instance.getString(R.string.range)+"：");
			sb.append(getRangeName());
		}
		if (skillType!=2)
		{
			sb.append("\n"+MainActivity.instance.getString(R.string.mp_cost)+"：" + mpCost);
		}
		if (showRequirements)
		{
			// Potential is checked against the player's fame, and the required level against the
			// player's level.
			if (GameState.instance.player.fame < this.potentialNeed)
			{
				sb.append("\n"+MainActivity.instance.getString(R.string.potential_need)+"：#ae1717"+	this.potentialNeed+"#");
			}
			else
			{
				sb.append("\n"+MainActivity.instance.getString(R.string.potential_need)+"："+this.potentialNeed);
			}

			if (GameState.instance.player.level < levelRequired)
			{
				sb.append("\n"+MainActivity.instance.getString(R.string.level_required)+"：#ae1717"+this.levelRequired+"#");
			}
			else
			{
				sb.append("\n"+MainActivity.instance.getString(R.string.level_required)+"："+this.levelRequired);
			}
		}

		// A non-blank description replaces the effect lines entirely; effectType1 and effectType2
		// are listed only when it is blank.
		if (this.description != null && this.description.trim().length() > 0)
		{
			sb.append("\n"+MainActivity.instance.getString(R.string.description)+"："+ description);
		}
		else
		{
			if (effectType1 != 0)
			{
				// For example, effectType1 = 5 and effectValue1 = 20 print attributeNames[5]
				// followed by "20" and unitSuffix(5).
				sb.append("\n"+MainActivity.instance.getString(R.string.effect)+"："+( (effectType1 > 0) ? Buff.attributeNames[effectType1]: Buff.statusNames[-effectType1]) + (int) effectValue1 + Buff.unitSuffix(effectType1));
			}
			if (effectType2 != 0)
			{
				sb.append("\n"+MainActivity.instance.getString(R.string.effect)+"："+ ( (effectType2 > 0) ? Buff.attributeNames[effectType2]: Buff.statusNames[-effectType2]) + (int) effectValue2 + Buff.unitSuffix(effectType2));
			}
		}

		return sb.toString();
	}

	/**
	 * True when any non-null buff in effects has a type from 60 to 64; false when effects is null,
	 * as for skills not built by readSkill.
	 */
	public final boolean hasSpecialEffect()
	{
		if (effects != null)
		{
			for (Buff buff : (Vector<Buff>) effects)
			{
				if (buff != null)
				{
					if (buff.type == 64 || buff.type == 60 || buff.type == 62 ||
							buff.type == 63 || buff.type == 61)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A limited skill has a cooldown to wait out between casts.
	 */
	public final boolean isLimited()
	{
		return cooldown > 0;
	}

	/**
	 * The skill can still be taught further (a teacher's list, PetSkillView modes 3, 5 and 6):
	 * the level it is at or is taught to is above 0 (0: its top level; below 0: beyond the teacher).
	 */
	public final boolean canUpgrade()
	{
		return currentSkillLevel > 0;
	}

	// True when the player's school matches or the skill has no valid school restriction.
	public final boolean isForbiddenSchool()
	{
		// For example, school 3 with player subIndex 2 gives false, while school 0 or 6 gives true
		// whatever the player's school.
		return (GameState.instance.player.subIndex == school) || (school <=0) || (school>5);
	}

	/**
	 * Maps rangeShape 1 through 10 to localized names; any other value, including the default 0,
	 * gives the unknown string.
	 */
	public final String getRangeName()
	{
		switch (this.rangeShape)
		{
			case 1:
				return MainActivity.instance.getString(R.string.single);
			case 2:
				return MainActivity.instance.getString(R.string.twofold);
			case 3:
				return MainActivity.instance.getString(R.string.triple);
			case 4:
				return MainActivity.instance.getString(R.string.quad);
			case 5:
				return MainActivity.instance.getString(R.string.column);
			case 6:
				return MainActivity.instance.getString(R.string.row);
			case 7:
				return MainActivity.instance.getString(R.string.square);
			case 8:
				return MainActivity.instance.getString(R.string.cross);
			case 9:
				return MainActivity.instance.getString(R.string.plum);
			case 10:
				return MainActivity.instance.getString(R.string.type_all);

			default:
				return MainActivity.instance.getString(R.string.unknown);
		}
	}

	/**
	 * Builds the copy by hand through the constructor. effects, materials, maxLevel,
	 * guildLevelNeed, groupId, groupName, extraA, extraB, effectCount, upgradeItemId, powerRate
	 * and basePower are not copied and stay at their defaults in the copy.
	 */
	@Override
	public final Object clone()
	{
		Skill2 rs = new Skill2(skillId);
		rs.skillId = skillId;
		rs.name = name;
		rs.iconId = iconId;
		rs.school = school;
		rs.levelRequired = levelRequired;

		rs.exp = exp;
		rs.costGold = costGold;
		rs.costMaterial = costMaterial;

		rs.cooldown = cooldown;
		rs.potentialNeed = potentialNeed;

		rs.skillType = skillType;
		rs.effectType1 = effectType1;
		rs.effectValue1 = effectValue1;

		rs.effectType2 = effectType2;
		rs.effectValue2 = effectValue2;

		rs.effectTypeCount = effectTypeCount;

		rs.minDamage = minDamage;
		rs.maxDamage = maxDamage;
		rs.healAmount = healAmount;
		rs.shieldAmount = shieldAmount;

		rs.mpCost = mpCost;
		rs.weaponType = weaponType;
		rs.threat = threat;

		rs.rangeShape = rangeShape;
		rs.speed = speed;

		rs.category = category;
		rs.areaRange = areaRange;

		rs.property = property;
		rs.currentSkillLevel = currentSkillLevel;
		rs.description = description;

		rs.pattern = pattern;
		rs.animation = animation;
		rs.visual = visual;

		rs.hitBonus = hitBonus;
		rs.attackBonus = attackBonus;
		rs.flag = flag;
		rs.index = index;

		return rs;
	}

	/**
	 * Package-private, so instances come from the static readers, from clone or from other classes
	 * in this package.
	 */
	Skill2(short skillId)
	{
		this.skillId = skillId;
	}

	/**
	 * Filled by readSkill; clone does not copy them.
	 */
	public short powerRate;
	public int basePower;

	/**
	 * Builds a RichText as wide as Layout.tooltipWidth with the name, the description or a "none"
	 * placeholder, the current level, and, for skills with materials, the guild level and
	 * materials needed for an upgrade.
	 */
	public final RichText buildTooltip()
	{
		RichText rt = new RichText(Layout.tooltipWidth);
		rt.appendText(this.name);

		if (this.description == null || this.description.length() == 0)
		{
			rt.appendText("\n"+ MainActivity.instance.getString(R.string.description) + ": " + MainActivity.instance.getString(R.string.none));
		}
		else
		{
			rt.appendText("\n"+MainActivity.instance.getString(R.string.description)+ ": " + description);
		}

		rt.appendText("\n"+MainActivity.instance.getString(R.string.current_skill_level)+"："+(int)currentSkillLevel);

		// guildLevelNeed defaults to 0, not -1, so this section also checks materials, which
		// only readGuildSkill sets; skills from the other readers skip it.
		if (guildLevelNeed != -1 && materials != null)
		{
			rt.appendText("\n"+MainActivity.instance.getString(R.string.guild_level_need_for_upgrade)+"：" + guildLevelNeed);
			rt.appendText("\n"+MainActivity.instance.getString(R.string.meterials_need_for_upgrade)+"：");
			for (int i = 0; i < materials.size(); i++)
			{
				rt.appendText("\n");

				Material m = (Material) materials.elementAt(i);
				// Kinds 1 to 4 put a currency or honor icon before the name, kind 5 puts a text
				// label, and any other kind puts nothing.
				switch (m.kind)
				{
					case 1:
						rt.appendIcon(GameState.goldIcon);
						break;
					case 2:
						rt.appendIcon(GameState.silverIcon);
						break;
					case 3:
						rt.appendIcon(GameState.copperIcon);
						break;
					case 4:
						rt.appendIcon(GameState.honorIcon);
						break;
					case 5:
						rt.appendText(MainActivity.instance.getString(R.string.flourish)+": ");
						break;
					default:
						break;
				}
				rt.appendText(m.name);
				// The count follows the name with no separator, so a name "Ore" with count 3 shows
				// as "Ore3".
				rt.appendText(""+m.count);
			}
			
		}

		return rt;
	}

}

/*
 * Skill decodes a skill's id, name, category, flag, power, cost and four stats from a data stream.
 * It then splits the name into a base name and level text. The accessors test flag and category
 * against fixed codes.
 */
package game.android.battle;

import java.io.DataInputStream;
import java.io.IOException;

public final class Skill {
	public short     id;
	public String   name;
	private byte category;
	private byte     flag;
	public short    power;
	public short     cost;
	public short[] stats = new short[4];
	public Skill[] children = new Skill[4];
	public  String baseName;
	public  String levelSuffix;

	public static Skill read(DataInputStream in) throws IOException {
		Skill skill = new Skill();

		skill.id = in.readShort();
		skill.name = in.readUTF();
		skill.category = in.readByte();
		skill.flag = in.readByte();
		skill.power = in.readShort();
		skill.cost = in.readShort();

		for (int i = 0; i < 4; i++)
			skill.stats[i] = in.readShort();

		// A name like Fireball（Lv3） gives baseName Fireball and levelSuffix 3. The +3 skips the
		// three characters of the marker, and the suffix ends at the closing full-width
		// parenthesis.
		if (skill.name != null && skill.name.contains("（Lv")) {
			skill.baseName = skill.name.substring(0, skill.name.indexOf("（Lv"));
			skill.levelSuffix = skill.name.substring(skill.name.indexOf("（Lv") + 3, skill.name.indexOf("）"));
		} else {
			// Names without the marker keep their full text and get an empty suffix.
			skill.baseName = skill.name;
			skill.levelSuffix = "";
		}

		return skill;
	}

	public final boolean isFlagged() {
		return flag == 1;
	}
	
	public final boolean isCategoryA() {
		return (category == 1);
	}
	
	public final boolean isCategoryB() {
		return (category == 2);
	}
}

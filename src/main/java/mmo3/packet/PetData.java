/*
 * Pet record read from an activation reply: id, level, experience and a list of skill entries.
 */
package mmo3.packet;

import java.io.IOException;

import game.android.battle.ItemStack;
import mmo3.android.stream.PrefixedReader;

public final class PetData {

	private int id;
	private int level;
	private int exp;
	private SkillEntry[] skills;

	/**
	 * Skips the leading mode byte. The skill count is a signed byte, so at most 127 entries are
	 * read.
	 */
	protected static PetData parse(final PrefixedReader pr) throws IOException {
		PetData pet = new PetData();
		pr.readByte();
		pet.id = pr.readInt();
		pet.level = pr.readInt();
		pet.exp = pr.readInt();
		int i = 0, n = pr.readByte();
		pet.skills = new SkillEntry[n];
		while (i < n) {
			byte kind = pr.readByte();
			int amount = pr.readInt();
			// Each bound is an ItemStack built from a nested packet and an int narrowed to a
			// short.
			ItemStack minimum = new ItemStack(pr.readPacket(),
					(short) pr.readInt());
			ItemStack maximum = new ItemStack(pr.readPacket(),
					(short) pr.readInt());
			ItemStack threshold = new ItemStack(pr.readPacket(),
					(short) pr.readInt());
			// Any non-zero byte means true.
			boolean permanent = pr.readByte() != 0;
			SkillEntry skill = new SkillEntry(kind, amount, minimum, maximum,
					threshold, permanent);
			pet.skills[i] = skill;
			i++;
		}
		return pet;
	}

	public final int getId() {
		return id;
	}

	public final int getLevel() {
		return level;
	}

	public final int getExp() {
		return exp;
	}

	public final SkillEntry[] getSkills() {
		return skills;
	}

}

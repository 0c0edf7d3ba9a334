/*
 * Pairs a skill with a level; slotIndex and label are left for callers to set.
 */
package game.android.battle;

public final class SkillSlot {
	public int slotIndex;
	public Skill2 skill;
	public byte level;
	public String label;

	public SkillSlot(Skill2 skill, byte level) {
		this.skill = skill;
		this.level = level;
	}
}

/*
 * One upgrade requirement of a guild skill, filled by Skill2.readGuildSkill and bound to its
 * owning skill.
 */
package game.android.battle;

final class Material
{
	public int kind;
	public int count;
	public int value;

	public String name;

	public short rank;
	public byte flag;

	final Skill2 owner;

	public Material(Skill2 owner)
	{
		this.owner = owner;
	}
}

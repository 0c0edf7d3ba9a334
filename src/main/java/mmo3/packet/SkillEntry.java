/*
 * One skill read by PetData.parse: kind, value, three ItemStack bounds and a flag. The constructor
 * stores minimum, maximum and threshold as rangeMin, rangeMax and rangeStep.
 */
package mmo3.packet;

import game.android.battle.ItemStack;

public final class SkillEntry {

	public byte kind;
	public int value;
	public ItemStack rangeMin;
	public ItemStack rangeMax;
	public ItemStack rangeStep;
	public boolean enabled;

	public SkillEntry(final byte kind, final int value, final ItemStack minimum,
			final ItemStack maximum, final ItemStack threshold,
			final boolean enabled) {
		this.kind = kind;
		this.value = value;
		this.rangeMin = minimum;
		this.rangeMax = maximum;
		this.rangeStep = threshold;
		this.enabled = enabled;
	}

}

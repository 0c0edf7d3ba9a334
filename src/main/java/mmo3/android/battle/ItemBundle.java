package mmo3.android.battle;

import game.android.battle.ItemStack;

/**
 * Several item stacks handed over together, such as a reward, that must all fit into the
 * backpack at once (PlayerCharacter.checkCapacity).
 */
public final class ItemBundle {
	public ItemStack[] stacks;

	public ItemBundle(ItemStack[] stacks) {
		this.stacks = stacks;
	}
}

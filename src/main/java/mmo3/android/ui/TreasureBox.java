/*
 * Plain record for one parsed treasure pack, built by ItemDialog.onResult.
 */
package mmo3.android.ui;

import game.android.battle.Item3;

public final class TreasureBox {
	final ItemDialog owner;
	public byte id;
	public byte level;
	public int goldAmount, silverAmount, diamondAmount;
	/**
	 * ItemDialog lists the pack only when this equals the player's subIndex or is 99.
	 */
	public byte type;
	public Item3[] items;
	public TreasureBox(final ItemDialog owner, final byte id, final byte level, final int g, final int s, final int d, final byte type) {
		this.owner = owner;
		this.id = id;
		this.level = level;
		goldAmount = g;
		silverAmount = s;
		diamondAmount = d;
		this.type = type;
	}
}

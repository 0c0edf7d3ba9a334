/*
 * Builds one row of the arena reward table in its constructor: a label naming the reward period, a
 * label with the rank range, and three item slots. Slots whose stack holds an item share one click
 * listener, and the rest are added empty.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class ArenaRewardPanel extends ClickableView {
	final ArenaPage owner;
	
	private final byte modeIdle, modeActive, modeLocked;
	private ClickListener listener;
	private int rewardType, rank, rankLimit;
	private ItemStack rewardSlot1, rewardSlot2, rewardSlot3;
		
	public ArenaRewardPanel(ArenaPage owner, int width, int height, int rewardType,
			int rank, int rankLimit, ItemStack rewardSlot1, ItemStack rewardSlot2, ItemStack rewardSlot3)
	{
		super(0, 0, width, height);
		this.owner = owner;
		
		modeIdle = 0;
		modeActive = 1;
		modeLocked = 2;
		
		listener = new RewardItemDisplayListener(this);
		this.rewardType = rewardType;
		this.rank = rank;
		this.rankLimit = rankLimit;
		this.rewardSlot1 = rewardSlot1;
		this.rewardSlot2 = rewardSlot2;
		this.rewardSlot3 = rewardSlot3;
		// The row is split into nine units: two for the reward label, two for the rank label, and
		// five for the three slots and their gaps.
		int unitWidth = this.width / 9;
		
		TextLabel rewardLabel = new TextLabel(0, 0, unitWidth << 1, this.height);
		// Types 1 and 3 read as the daily reward and types 2 and 4 as the weekly reward; any other
		// type leaves the label without text.
		switch (this.rewardType) {
			case 1:
			case 3: rewardLabel.setPlainText(MainActivity.instance.getString(R.string.arena_daily_reward)); break;
			case 2:
			case 4: rewardLabel.setPlainText(MainActivity.instance.getString(R.string.arena_weekly_reward)); break;
		}
		addChild(rewardLabel);
		int cellX = rewardLabel.width;
		
		TextLabel rankLabel = new TextLabel(cellX, 0, unitWidth << 1, this.height);
		// Shows one number when rank equals the limit, otherwise the smaller value to the larger,
		// joined by the tilde string; rank 5 with limit 3 reads 3, tilde, 5.
		if (rank == this.rankLimit) rankLabel.setPlainText("" + rank);
		else if (rank > this.rankLimit) rankLabel.setPlainText(this.rankLimit + MainActivity.instance.getString(R.string.tilde) + rank);
		else rankLabel.setPlainText(rank + MainActivity.instance.getString(R.string.tilde) + this.rankLimit);
		addChild(rankLabel);
		
		// Four equal gaps share what three slots leave of five units. Width 900 gives unit 100,
		// and with slots 120 wide the gap is (500 - 360) / 4 = 35. Overflowing slots clamp the gap
		// to zero.
		int slotMargin = (unitWidth * 5 - GameState.sizes[0] * 3) >> 2;
		if (slotMargin < 0) slotMargin = 0;
		// The first gap sits before the first slot, so each slot starts one gap after the previous
		// slot's right edge.
		cellX += rankLabel.width + slotMargin;
		
		ItemSlot slot1 = new ItemSlot(0, cellX, Layout.slotSize, GameState.sizes[0], GameState.sizes[1]);
		// A slot gets its stack and click listener only when the stack exists, has an item and a
		// positive count; otherwise it is added empty and takes no clicks.
		if (rewardSlot1 != null && rewardSlot1.item != null && rewardSlot1.count > 0) {
			slot1.setStack(rewardSlot1);
			slot1.setClickListener(listener);
		}
		addChild(slot1);
		cellX += GameState.sizes[0] + slotMargin;
				
		ItemSlot slot2 = new ItemSlot(1, cellX, Layout.slotSize, GameState.sizes[0], GameState.sizes[1]);
		if (this.rewardSlot2 != null && this.rewardSlot2.item != null && this.rewardSlot2.count > 0) {
			slot2.setStack(this.rewardSlot2);
			slot2.setClickListener(listener);
		}
		addChild(slot2);
		cellX += GameState.sizes[0] + slotMargin;
		
		ItemSlot slot3 = new ItemSlot(2, cellX, Layout.slotSize, GameState.sizes[0], GameState.sizes[1]);
		if (this.rewardSlot3 != null && this.rewardSlot3.item != null && this.rewardSlot3.count > 0) {
			slot3.setStack(this.rewardSlot3);
			slot3.setClickListener(listener);
		}
		addChild(slot3);
	}
}

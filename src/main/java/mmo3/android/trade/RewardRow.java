/*
 * Panel for one SkillEntry on the CalendarPage: three item slots, two amount labels and a claim
 * button, stacked top to bottom, with the panel height set to fit them. Clicking a slot shows that
 * item's info; clicking the button sends a request whose reply makes the page reload its month.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.android.battle.ItemStack;
import game.main.GameView;
import mmo3.android.archive.Layout;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TextLabel;
import mmo3.packet.ActivationRequest;
import mmo3.packet.SkillEntry;

public final class RewardRow extends ImageWidget implements ClickListener {
	
	public RewardRow(final CalendarPage calendarPage) {
		super(0, 0);
		owner = calendarPage;
		this.setAccepting(true);

		setFrameResizing(R.drawable.button3);
	}

	final CalendarPage owner;
	protected SkillEntry data;

	/**
	 * width must be set before this is called, and owner.data must already hold the month data.
	 */
	protected final void bindItem(final SkillEntry entry) {
		data = entry;

		TextLabel zhuangTai;
		TextLabel xiaYiCi;
		ClickableView ling;

		int y;
		int ww, yy;
		// header
		y = Layout.margin << 2;

		// item icons
		final int subw = Layout.gap << 1;

		// Three equal columns after gap-based side margins, each slot placed half a column in;
		// with width 300 and gap 5, subw is 10, columns are 93 wide and the slots start at 56, 149
		// and 242.
		yy = (width - subw - subw) / 3;
		ww = yy / 2 + subw;

		final ItemSlot slot1 = new ItemSlot(0, ww, y, GameState.sizes[0],
				GameState.sizes[1]);
		// The tag holds the entry's ItemStack so onClick can show its info.
		slot1.tag = entry.rangeMin;
		slot1.setTile(entry.rangeMin.item);
		slot1.setClickListener(this);
		//
		ww += yy;
		final ItemSlot slot2 = new ItemSlot(0, ww, y, GameState.sizes[0],
				GameState.sizes[1]);
		slot2.tag = entry.rangeMax;
		slot2.setTile(entry.rangeMax.item);
		slot2.setClickListener(this);
		// secondary
		ww += yy;
		final ItemSlot slot3 = new ItemSlot(0, ww, y, GameState.sizes[0],
				GameState.sizes[1]);
		slot3.tag = entry.rangeStep;
		slot3.setTile(entry.rangeStep.item);
		slot3.setClickListener(this);

		ww = slot1.height + y;

		yy = Layout.gap << 1;
		zhuangTai = new TextLabel(yy, ww);
		zhuangTai.setPlainText("當前充值元寶:"
				+ owner.data.getExp());

		ww = ww + zhuangTai.height;

		yy = Layout.gap << 1;
		xiaYiCi = new TextLabel(yy, ww);
		xiaYiCi.setPlainText("要求充值的元寶:"
				+ entry.value);

		ww = ww + (xiaYiCi.height + Layout.margin);

		yy = Layout.gap * 2;
		ling = new ClickableView(100, yy, ww, width - Layout.gap * 4,
				Layout.rowHeight + (Layout.margin << 2));
		ling.setFrameResizing(R.drawable.button16);
		// The first text needs getExp strictly above entry.value, so equal amounts show the other
		// text; an enabled entry then hides the button.
		ling.setPlainText(owner.data.getExp() > entry.value ? "領取獎勵"
				: "未達到領取要求");
		if (entry.enabled) {
			ling.setPlainText("该物品已经领取过了");
			ling.setVisible(false);
		}
		ling.setSecondaryResizing(R.drawable.button16_s);
		ling.setClickListener(this);

		ww = ww + (ling.height + (Layout.margin << 2));

		addChild(slot1);
		addChild(slot2);
		addChild(slot3);
		addChild(zhuangTai);
		addChild(xiaYiCi);
		addChild(ling);

		height = ww;
		this.resizeOverlayToFrame();
	}

	@Override
	public final void onClick(final ClickableView item) {
		// Only the button has zOrder 100; every other click comes from a slot whose tag is an
		// ItemStack.
		if (item.zOrder == 100) {
			final ActivationRequest act = ActivationRequest
					.createWithMode(owner.data.getId(),
							owner.data.getLevel(), data.kind);
			GameState.sendPacket(act, new RefreshCallback2(
					owner));
			GameView.send(true, act);

		} else {
			ItemSlot.showItemInfo(item, (ItemStack) ((ItemSlot) item).tag);
		}
	}
}

/*
 * Lays out one pay option row. The option sits in an item slot at the left margin, centred
 * vertically, and its operation name fills a text label across the remaining width.
 */
package mmo3.android.trade;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.PayOption;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TextLabel;

public final class FindWayPanel extends ClickableView {

	private PayOption	npcInfo;
	private TextLabel	hint;
	private ItemSlot	list;
	final TradeScreen	owner;

	public FindWayPanel(TradeScreen parent, int w, int h, int width, int height, PayOption action) {
		super(w, 0, h, width, height);
		owner = parent;

		npcInfo = action;

		int x = Layout.margin;
		// Shift binds looser than minus, so y is (height - slot height) / 2; for example, 100 and
		// 60 give 20.
		list = new ItemSlot(w, x, height - GameState.sizes[1] >> 1, GameState.sizes[0], GameState.sizes[1]);
		list.addChild(npcInfo);
		addChild(list);

		x += list.width + x;
		hint = new TextLabel(x, 0, width - x, height);
		hint.setAlignment(33);
		addChild(hint);

		if (npcInfo != null) {
			hint.setPlainText(npcInfo.opName);
		}
	}
}

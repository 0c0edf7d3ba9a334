/*
 * On click, it flips the hidden flag of the stored toggle view and passes the negation of
 * BattleScreen.active to BattleScreen.doBattle.
 */
package game.main;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class ProgressCallback implements ClickListener {
	final BattleScreen	battle;
	final ClickableView	view;

	ProgressCallback(final BattleScreen screen, final ClickableView toggle) {
		battle = screen;
		view = toggle;
	}

	@Override
	public final void onClick(final ClickableView button) {
		view.setHidden(!view.hidden);
		BattleScreen.doBattle(!BattleScreen.active);
	}
}

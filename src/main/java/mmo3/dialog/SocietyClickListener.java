/*
 * Guide callback on the guild list: whatever values arrive, it shows the guild-click prompt over
 * the list's adapter view and chains to SocietyConfirmAction.
 */
package mmo3.dialog;

import mmo3.android.trade.GuildListScreen;
import mmo3.android.trade.IntArrayCallback;
import mmo3.android.ui.list.MenuList;
import com.lantenor.game.uc.R;
import game.main.MainActivity;

final class SocietyClickListener implements IntArrayCallback {
	final StrudeTip6Action parent;
	final GuildListScreen target;

	SocietyClickListener(final StrudeTip6Action parent,
			final GuildListScreen target) {
		this.parent = parent;
		this.target = target;
	}

	@Override
	public void apply(int... values) {
		// The list adapter view is the prompt's target, so the tip points at the guild list
		// itself.
		final MenuList option = target.listAdapter;
		final String prompt = MainActivity.instance
				.getString(R.string.learn_dialog_societ_click);
		SchoolTips.showText(prompt, option, new SocietyConfirmAction(this));
	}
}

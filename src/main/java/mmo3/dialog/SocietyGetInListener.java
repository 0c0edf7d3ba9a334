/*
 * Runs when the guild list reports a result and reaches the list through two parent links. It
 * prompts only when a guild detail dialog is open, the guild shown differs from the player's guild
 * id, and its join button is active. If any check fails, it does nothing and the guide stays at
 * this step.
 */
package mmo3.dialog;

import game.android.battle.GameState;
import app.android.barrier.MemberInfoPanel;
import mmo3.android.trade.GuildPanel;
import mmo3.android.trade.IntArrayCallback;
import mmo3.android.ui.list.ClickableView;
import com.lantenor.game.uc.R;
import game.main.MainActivity;

/**
 * Prompts to join the guild being viewed, unless it is the player's own.
 */
final class SocietyGetInListener implements IntArrayCallback {
	final SocietyConfirmAction parent;

	SocietyGetInListener(SocietyConfirmAction parent) {
		this.parent = parent;
	}

	@Override
	public void apply(int... values) {
		MemberInfoPanel memberInfo = parent.parent.target.guildDetailDialog;
		if (memberInfo != null
				&& memberInfo.target.id != GameState.instance
						.player.guildId) {
			// The cast requires the detail dialog's layout to be a GuildPanel.
			final GuildPanel target = (GuildPanel) memberInfo
					.getLayout();
			final ClickableView next = target.joinButton;
			if (next.isActive()) {
				final String prompt = MainActivity.instance
						.getString(R.string.learn_dialog_societ_get_in);
				SchoolTips.showText(prompt, next, new SocietyGetInConfirm(
						this, next));
			}
		}
	}
}

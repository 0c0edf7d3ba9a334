/*
 * When a ranking row is selected, the row is hidden and a menu of actions is built for its entry.
 * Entries for detail, add friend, add to blacklist and whisper are always present. Guild and team
 * entries depend on the local player's state. The menu is shown in a CompareTooltip anchored on
 * the row, with PlayerMenuListener2 handling the choice and ItemCallback watching its state.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import java.util.Vector;

import game.android.battle.GameState;
import game.android.battle.RankEntry;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import game.main.MainActivity;

final class RankingItemSelectListener implements OnSelectListener {
	final RankingPanel owner;

	RankingItemSelectListener(RankingPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(ClickableView view, int index) {
		// The row is hidden and cast before the null check, so a null view fails here rather than
		// at that check.
		view.setHidden(true);
		RankingPanel panel = owner;
		// The view must be an InfoRow; its data field supplies the entry, and a null entry skips
		// the menu.
		RankEntry rank = ((InfoRow) view).data;
		if (view != null && rank != null) {
			Vector<String> choices = new Vector<String>();
			choices.add(MainActivity.instance.getString(R.string.detail2));
			choices.add(MainActivity.instance.getString(R.string.add_friend));
			choices.add(MainActivity.instance.getString(R.string.add_black));
			// The guild invite appears only for a player who is in a guild and at level 20 or
			// above; level 19 gets no guild entry.
			if (GameState.instance.player.isInGuild() && GameState.instance.player.level >= 20)
					choices.add(MainActivity.instance.getString(R.string.invite_guild));
			// With subordinates, only a leader gets the team invite. Without subordinates, both
			// the invite and the application are added.
			if (GameState.instance.player.hasSubordinates()) {
				if (GameState.instance.player.isLeader())
						choices.add(MainActivity.instance.getString(R.string.team_invitation));
			} else {
				choices.add(MainActivity.instance.getString(R.string.team_invitation));
				choices.add(MainActivity.instance.getString(R.string.team_application));
			}
			choices.add(MainActivity.instance.getString(R.string.whisper));
			// The array keeps the Vector's order, so whisper is always the last entry.
			String[] items = new String[choices.size()];
			choices.toArray(items);
			CompareTooltip strView = new CompareTooltip(view, true, true);
			strView.showStringChoices(items, new PlayerMenuListener2(panel, strView, rank));
			strView.show();
			// The state listener is set after show.
			strView.setStateListener(new ItemCallback(panel, view));
		}
	}
}

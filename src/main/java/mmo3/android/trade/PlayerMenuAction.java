/*
 * Handles a choice from a player's popup menu in the rank scene. The tooltip is disposed first.
 * The chosen label is compared with two localized strings. The add-friend choice checks the friend
 * list, and the add-to-blacklist choice checks the blocked list. Each choice either shows a tip or
 * sends a packet.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class PlayerMenuAction implements OnSelectListener
{
	final RankScene owner;
	final CompareTooltip dialog;
	final int playerId;
	final String playerName;

	PlayerMenuAction(RankScene scene, CompareTooltip tooltip, int id, String string)
	{
		this.owner = scene;
		this.dialog = tooltip;
		this.playerId = id;
		this.playerName = string;
	}

	@Override
	public final void onItemSelected(ClickableView b, int index)
	{
		this.dialog.dispose();

		String text = b.getText();
		// A negative index, null text or blank text does nothing beyond the dispose.
		if (index >= 0 && text != null && text.trim().length() > 0)
		{
			// Choices are matched by their localized label text, so a label that equals neither
			// string does nothing.
			if ((MainActivity.instance).getString(R.string.add_friend).equals(text))
			{
				// A player who is already a friend gets a tip and no packet.
				if (GameState.instance.player.getFriend(this.playerId) != null)
				{
					(GameView.instance).showTip((MainActivity.instance).getString(R.string.tip_friend_has_exist));
				}
				else
				{
					// Type 1 carries the player's id and name; it is sent with false.
					Packet packet = Packet.ofIntAndText((byte) 1, this.playerId, this.playerName);
					GameView.send(false, packet);
				}
			}
			else
			{
				if ((MainActivity.instance).getString(R.string.add_black).equals(text))
				{
					// A player who is already blocked gets a tip and no packet.
					if (GameState.instance.player.getBlocked(playerId) != null)
					{
						(GameView.instance).showTip((MainActivity.instance).getString(R.string.tip_black_has_exist));
					}
					else
					{
						// Type 2 carries only the id; null is passed for the text.
						Packet packet = Packet.ofIntAndText((byte) 2, this.playerId, null);
						GameView.send(false, packet);
					}
				}
			}
		}
	}
}

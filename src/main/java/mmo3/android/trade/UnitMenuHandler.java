/*
 * Dispatches a choice from a unit's popup menu by comparing the chosen row's text with localized
 * strings for details, add friend, blacklist, guild invite or whisper. The menu closes first; a
 * negative position or blank text does nothing, and text matching none of them is ignored.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import app.android.barrier.ChatInfo;
import game.android.battle.GameState;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.android.actor.Unit;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

/**
 * 玩家的外观弹出窗口的事件
 * 
 */
final class UnitMenuHandler implements OnSelectListener {
	final ArenaPage panelOwner;
	final CompareTooltip panel;
	final Unit member;

	UnitMenuHandler(ArenaPage panelOwner, CompareTooltip panel,
			Unit member) {
		this.panelOwner = panelOwner;
		this.panel = panel;
		this.member = member;
	}

	@Override
	public void onItemSelected(ClickableView item, int position) {
		panel.dispose();
		String what = item.getText();
		if (position >= 0 && what != null && what.trim().length() > 0) {
			if (MainActivity.instance.getString(R.string.detail2).equals(what)) {
				// When the unit is the player, details are shown locally, with the current map
				// name set as iconName, instead of sending a request.
				if (member.tileId == GameState.instance.player.tileId) {
					GameState.instance.player.iconName = GameState.currentMap.name;
					ChatInfo.showPlayerInfo(GameState.instance.player);
				} else {
					Packet msg = Packet.buildAssetRequest(member.tileId);
					GameState.sendPacket(msg, ArenaPage.instance);
					// With useSocket set, the request goes through GameView.sendPacket; otherwise
					// it goes through GameView.send with true.
					if (!GameState.useSocket) {
						GameView.send(true, msg);
					} else if (GameState.useSocket) {
						GameView.sendPacket(msg);
					} else {
						GameView.send(false, msg);
					}
				}
			} else if (MainActivity.instance.getString(R.string.add_friend)
					.equals(what)) {
				// Friend and blacklist requests are handed the whole unit.
				GameView.instance.addFriendFromUnit(member);
			} else if (MainActivity.instance.getString(R.string.add_black)
					.equals(what)) {
				GameView.instance.addBlacklistFromUnit(member);
			} else if (MainActivity.instance.getString(R.string.invite_guild)
					.equals(what)) {
				// The invite is sent with false passed to GameView.send and without a
				// GameState.sendPacket call; the tip places the member's name between color_sharp
				// markers.
				Packet msg = Packet.buildAssetRequest(member.tileId);
				GameView.send(false, msg);
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_invite_guild_1)
								+ MainActivity.instance.getString(R.string.color_sharp)
								+ MainActivity.instance.getString(R.string.color_decrease)
								+ member.name
								+ MainActivity.instance.getString(R.string.color_sharp)
								+ MainActivity.instance.getString(R.string.tip_invite_guild_2));
			} else if (MainActivity.instance.getString(R.string.whisper).equals(what)) {
				ChatChannelPanel.promptTalkToEntry(member);
			}
		}
	}
}

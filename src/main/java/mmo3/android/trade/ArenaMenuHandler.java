/*
 * Handles the ranking panel's menu buttons. Button 100 opens a popup with the combat effectiveness
 * system text. Button 200 shows the instructions message. Any other button does nothing.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class ArenaMenuHandler implements ClickListener {
	final RankingPanel owner;
	
	ArenaMenuHandler(RankingPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(ClickableView button) {
		switch (button.zOrder) {
		case 100: 
			// The new popup is stored in the panel's netChannel field, replacing any popup kept
			// there before.
			owner.netChannel = new PopupDialog((byte) 3);
			owner.netChannel.setText(MainActivity.instance.getString(R.string.combat_effectiveness) + MainActivity.instance.getString(R.string.system));
			owner.netChannel.pollSelection();
			owner.netChannel.show();
			break;
		case 200: 
			GameView.showMessage(MainActivity.instance.getString(R.string.instructions), MainActivity.instance.getString(R.string.instructions_3));
		default:
			break;
		}
	}
}

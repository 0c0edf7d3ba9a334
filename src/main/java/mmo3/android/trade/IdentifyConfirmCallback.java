/*
 * Checks that the player holds enough identify items for equip, then sends an identify request for
 * owner.selectedSlot with requiredCount. The dialog is disposed before the button is checked, so
 * every button closes it, and only zOrder 8000 goes on. A shortfall shows a confirmation dialog
 * handled by owner.itemListener instead of sending.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class IdentifyConfirmCallback extends DialogButtonAction {
	
	final IdentifyWindow owner;
	final Equipment equip;
	final byte requiredCount;
	
	IdentifyConfirmCallback(IdentifyWindow owner, Equipment equip, byte requiredCount) {
		super();
		this.owner = owner;
		this.equip = equip;
		this.requiredCount = requiredCount;
	}

	@Override
	public final void onAction(PopupDialog sender, ClickableView button, byte selectIndex) {
		sender.dispose();
		if (button.zOrder != 8000) {
			return;
		}
		// At minLevel 25 or below, items 9106 and 9105 both count: holding 2 and 1 meets a
		// requiredCount of 3. Above 25 only 9106 counts, so the same holdings fail.
		if (equip.minLevel <= 25) {
			int identifyItem = GameState.instance.player.sumCount(9106);
			int randomItem = GameState.instance.player.sumCount(9105);
			if (identifyItem + randomItem < requiredCount) {
				String ms = MainActivity.instance.getString(R.string.tip_have_no_enough_identify_item_a)
						+	MainActivity.instance.getString(R.string.tip_have_no_enough_identify_item_c)
						+	MainActivity.instance.getString(R.string.tip_have_no_enough_identify_item_b);
				GameView.showSureDialog(ms, 0, owner.itemListener);
				return;
			}
		} else {
			if (GameState.instance.player.sumCount(9106) < requiredCount) {
				String ms = MainActivity.instance.getString(R.string.tip_have_no_enough_identify_item_a)
						+	MainActivity.instance.getString(R.string.tip_have_no_enough_identify_item_d)
						+	MainActivity.instance.getString(R.string.tip_have_no_enough_identify_item_b);
				GameView.showSureDialog(ms, 0, owner.itemListener);
				return;
			}
		}
		// The second argument is -1 on every request sent from here.
		Packet packet = Packet.buildIdentify(owner.selectedSlot, (short)-1, requiredCount);
		GameState.sendPacket(packet, owner);
		GameView.send(true, packet);
	}
	
}

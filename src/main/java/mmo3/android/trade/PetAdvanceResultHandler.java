/*
 * Receives the server reply to the advance request sent by AdvancePetListener. When the RewardData
 * type is 1, it shows the reward dialog, whose OK button runs OpenPanelAction. Any other type is
 * ignored with no message.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;
import mmo3.android.ui.PopupDialog;
import mmo3.packet.CoinReward;
import mmo3.packet.RewardData;

/**
 * 宠物进阶结果的响应
 * 
 */
final class PetAdvanceResultHandler implements ResultListener {
	final AdvancePetListener owner;

	PetAdvanceResultHandler(AdvancePetListener owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(Packet msg) {
		boolean success = ((RewardData)msg.result).type == 1;
		if (success) {
			PopupDialog d = CoinReward
					.buildRewardDialog((RewardData)msg.result);
			d.addCloseButton(MainActivity.instance.getString(R.string.ok), new OpenPanelAction(this));
			d.show();
		}
	}
}

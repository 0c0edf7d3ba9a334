/*
 * Handles the buttons of a dialog whose selection is an array of strings. The selection is joined
 * with commas and its "1" entries counted before any button check. Button zOrder 1 repeats request
 * 0x02 with that string unless every entry is "1", and leaves the dialog open. Button zOrder 0
 * disposes the dialog, sends request 0x03 with the count and owner.attrIds, and clears
 * owner.identifyHint. Any other button does nothing and leaves the dialog open.
 */
package mmo3.android.trade;

import android.util.Log;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class IdentifyResultCallback extends DialogButtonAction {

	final IdentifyWindow owner;
	
	IdentifyResultCallback(IdentifyWindow owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void onAction(PopupDialog sender, ClickableView button, byte selectIndex) {
		String[] appraisalArr = (String[])sender.getSelection();
		StringBuffer buffer = new StringBuffer();
		int count = 0;
    	for(int i = 0; i < appraisalArr.length;i++) {
    		buffer.append(appraisalArr[i]);
    		if( i != appraisalArr.length - 1){
    			buffer.append(",");
    		}
			// "1" marks a locked attribute
			if( appraisalArr[i].equals("1")) {
    			count += 1;
    		}
    	}
		String appraisalStr = buffer.toString();
		Log.d("HK", "showIdentifyAgainDialog2 appraisalStr:" + appraisalStr);
		if( button.zOrder == 1 ){
			if( count == appraisalArr.length ){
				GameView.instance.showTip(MainActivity.instance.getString(R.string.equip_identify_again_all_lock));
			} else {
				Packet packet = Packet.ofShortListText((byte)0x02, owner.selectedSlot, appraisalStr, 0, null);
				GameState.sendPacket(packet, owner);
				GameView.send(true, packet);
				owner.identifyHint = appraisalStr;
			}
		} else if( button.zOrder == 0 ){
			sender.dispose();
			// count travels in the request, e.g. 2 for the string "1,0,1".
			Packet packet = Packet.ofShortListText((byte)0x03, owner.selectedSlot, appraisalStr, count, owner.attrIds);
			GameState.sendPacket(packet, owner);
			GameView.send(true, packet);
			owner.identifyHint = null;
		}
	}

}

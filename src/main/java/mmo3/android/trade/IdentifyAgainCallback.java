/*
 * When the button with zOrder 8000 is pressed, joins the dialog's string selection with commas and
 * counts entries equal to "1". If every entry is "1" it shows a tip; otherwise it sends request
 * 0x02 for owner.selectedSlot and stores the joined string in owner.identifyHint. Every other
 * button only disposes the dialog.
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

final class IdentifyAgainCallback extends DialogButtonAction {
	
	final IdentifyWindow owner;
	
	IdentifyAgainCallback(IdentifyWindow owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void onAction(PopupDialog sender, ClickableView button,	byte selectIndex) {
		if (button.zOrder == 8000) {
			Packet packet;
			String[] appraisalArr = (String[])sender.getSelection();
			StringBuffer buffer = new StringBuffer();
			int count = 0;
	    	// For a selection {"0","1","1"} the loop builds "0,1,1" and count becomes 2.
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
			Log.d("HK", "showIdentifyAgainDialog1 appraisalStr:" + appraisalStr);
			if( count == appraisalArr.length ){
				GameView.instance.showTip(MainActivity.instance.getString(R.string.equip_identify_again_all_lock));
				// Returning here skips the dispose call below, so the dialog stays open after the
				// all-locked tip.
				return;
			}
			
			packet = Packet.ofShortListText((byte)0x02, owner.selectedSlot, appraisalStr, 0, null);
			GameState.sendPacket(packet, owner);
			GameView.send(true, packet);
			
			owner.identifyHint = appraisalStr;
		}
		sender.dispose();
	}

}

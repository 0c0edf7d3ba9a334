/*
 * Routes clicks on the identify window's buttons by the sender's zOrder, playing a sound first on
 * every click. A sender with bit 0x10000 or 0x20000 set only toggles its own hidden state.
 * Otherwise zOrder 1 to 3 pick an action, and other values do nothing.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcExitState;

import game.android.battle.GameState;
import game.main.GameResources;
import game.main.GameView;
import game.main.Packet;
import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class ItemClickListener2 implements ClickListener {
	
	final IdentifyWindow owner;
	
	ItemClickListener2(IdentifyWindow owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(ClickableView sender) {
		UcExitState audio = GameResources.audio;
		SoundManager.playSound(R.raw.audio_11);
		int zOrder = sender.zOrder;
		if ((zOrder & 0x10000) != 0) {
			sender.setHidden(!sender.hidden);
			return;
		}
		if ((zOrder & 0x20000) != 0) {
			sender.setHidden(!sender.hidden);
			return;
		}
		// Case 1 identifies the selected attributes and case 2 all of them, each after a
		// confirmation. Case 3 sends request 0x01 for the selected slot.
		switch (zOrder) {
		case 1: {
			IdentifyWindow.confirmIdentify(owner, false);
			break;
		}
		case 2: {
			IdentifyWindow.confirmIdentify(owner, true);
			break;
		}
		case 3: {
			// Request 0x01 goes out only when a slot is selected (non-negative) and the equipment
			// slot view holds a stack; otherwise the click is ignored.
			if (owner.selectedSlot < 0 || owner.equipSlotView.getStack() == null) {
				break;
			}
			Packet packet = Packet.ofShortListText((byte)0x01, owner.selectedSlot, null, 0, null);
			GameState.sendPacket(packet, owner);
			GameView.send(true, packet);
			break;
		}
		}
	}
}

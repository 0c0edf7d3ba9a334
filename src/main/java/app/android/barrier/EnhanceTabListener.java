/*
 * Maps each enhance tab index to a content layout for the owning panel, setting the panel's flag
 * byte first. Tabs 0, 3 and 5 also build a request packet, pass it to GameState.sendPacket
 * together with the new view, and send it through GameView.send. Tabs 1, 2 and 4 only swap the
 * layout. Indices outside 0 to 5 do nothing.
 */
package app.android.barrier;

import game.android.battle.GameState;
import mmo3.android.trade.EnhanceMixPanel;
import mmo3.android.trade.EquipEnhanceView;
import mmo3.android.trade.EquipGemPanel;
import mmo3.android.trade.IdentifyWindow;
import mmo3.android.trade.PetScreen;
import mmo3.android.ui.list.TabSelectListener;
import game.main.GameView;
import game.main.Packet;

final class EnhanceTabListener implements TabSelectListener {

	EnhanceTabListener(EnhancePanel panel) {
		owner = panel;
	}

	@Override
	public final void onTabSelected(int index) {
		Packet packet;
		switch (index) {
		case 0:
			owner.setFlags((byte) 1);
			EquipEnhanceView equipEnhanceView = new EquipEnhanceView();
			owner.setLayout(equipEnhanceView);

			// The view is created and installed before the packet is built, so the instance on
			// screen is the one registered with the packet.
			packet = Packet.ofTextAndShorts((byte) 1, "", (short) 0, (short) 0);
			GameState.sendPacket(packet, equipEnhanceView);
			GameView.send(false, packet);
			break;
		case 1:
			owner.setFlags((byte) 0x10);
			owner.setLayout(new EquipGemPanel());
			break;
		case 2:
			owner.setFlags((byte) 0x10);
			owner.setLayout(new IdentifyWindow());
			break;
		case 3:
			owner.setFlags((byte) 1);
			EnhanceMixPanel mixPanel = new EnhanceMixPanel(0);
			owner.setLayout(mixPanel);

			// Tabs 3 and 5 send the same request shape, differing only in the second byte (1 or
			// 2), matching EnhanceMixPanel mode 0 or 1.
			packet = Packet.ofOptionalValue((byte) 1, (byte) 1, (byte) 0, 0);
			GameState.sendPacket(packet, mixPanel);
			GameView.send(false, packet);
			break;
		case 4:
			owner.setFlags((byte) 0x10);
			// Reads the player's targetSlot at the moment the tab is selected.
			owner.setLayout(new PetScreen(GameState.instance.player.targetSlot));
			break;
		case 5:
			owner.setFlags((byte) 1);
			EnhanceMixPanel mixPanel2 = new EnhanceMixPanel(1);
			owner.setLayout(mixPanel2);

			packet = Packet.ofOptionalValue((byte) 1, (byte) 2, (byte) 0, 0);
			GameState.sendPacket(packet, mixPanel2);
			GameView.send(false, packet);
			break;
		}
	}

	private final EnhancePanel owner;
}

/*
 * Closes the dialog and, only for a click on a view with zOrder 8000, looks up the player's stack
 * at petId. Unless blocked, it sends a packet of the pet's tileId and petId, with any callback
 * registered first.
 */
package game.main;

import com.lantenor.game.uc.R;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.Item2;
import game.android.battle.ItemStack;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class SameBuffConfirm extends DialogButtonAction {
	final GameView controller;
	final short petId;
	final EquipItem pet;
	final ResultListener callback;

	SameBuffConfirm(GameView controller, short petId, EquipItem pet, ResultListener callback) {
		this.controller = controller;
		this.petId = petId;
		this.pet = pet;
		this.callback = callback;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		if (view.zOrder == 8000) {
			ItemStack stack = GameState.instance.player.getSlot(this.petId);
			// A null stack ends the action without a tip.
			if (stack != null) {
				// The block needs all three conditions: the stacked item's minLevel below the
				// pet's requiredLevel, type 9, and category 4 after the cast to Item2. It then
				// shows a tip and sends nothing. Because the type check comes before the cast, the
				// cast only happens for type 9 items.
				if (stack.item.minLevel < this.pet.requiredLevel
						&& stack.item.type == 9 && ((Item2) stack.item).category == 4) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_advance_pet));
					return;
				}
				Packet packet = Packet.createIntShortWithCount(this.pet.tileId, this.petId);
				if (this.callback != null) {
					GameState.sendPacket(packet, this.callback);
				}
				GameView.send(true, packet);
			}
		}
	}
}

/*
 * Handles the choice of a pet from a repair list: it closes the dialog, maps the index to an
 * inventory slot, and takes the pet's total power as the repair amount to confirm.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import java.util.Vector;

import game.android.battle.GameState;
import game.android.battle.Item2;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;

final class PetRepairListener implements OnSelectListener {
    
    final ChatInfo owner;
    final PopupDialog dialog;
    final Vector ids;

    PetRepairListener(ChatInfo owner2, PopupDialog dialog2, Vector ids2) {
        owner = owner2;
        dialog = dialog2;
        ids = ids2;
    }
    
    @Override
    public void onItemSelected(ClickableView v, int index) {
        dialog.dispose();
        // ids holds Short slot numbers in list order, so the index must fall within ids.
        short slot = ((Short) ids.get(index)).shortValue();
        int equipId = ((Item2) GameState.instance.player.getItem(slot)).pet.totalPower();
        // A total of zero means there is nothing to repair and only shows a tip; otherwise
        // confirmPetRepair runs only when checkCost returns false.
        if (equipId == 0) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_repair_for_no_equip_in_pet));
        } else if (!GameView.checkCost(0, 0, equipId)) {
            ChatInfo.confirmPetRepair(owner, slot, equipId);
        }
    }
}

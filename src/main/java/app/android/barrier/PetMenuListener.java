/*
 * Routes a pet menu choice after closing its dialog: 0 opens a repair-equipment panel, 1 opens the
 * owner's detail view, 2 starts pet repair through ChatInfo.openPetRepair, and any other index
 * does nothing.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import mmo3.android.trade.ItemPanel;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.PopupDialog;
import game.main.MainActivity;

final class PetMenuListener implements OnSelectListener {
    
    final ChatInfo owner;
    final PopupDialog dialog;

    PetMenuListener(ChatInfo owner2, PopupDialog dialog2) {
        owner = owner2;
        dialog = dialog2;
    }
    
    @Override
    public void onItemSelected(ClickableView v, int index) {
        dialog.dispose();
        switch (index) {
            case 0:
                // The tab panel uses window id 12099 and wraps an ItemPanel built with type 0.
                new TabPanel(12099, MainActivity.instance.getString(R.string.repair_equipment), new ItemPanel((byte) 0)).show();
                return;
            case 1:
                owner.openDetail();
                return;
            case 2:
                ChatInfo.openPetRepair(owner);
                return;
            default:
                return;
        }
    }
}

/*
 * Selection listener that closes its dialog and asks ChatInfo to confirm a pet action for the
 * chosen id, using the PetRecoverAction's panel and its owner's tileId narrowed to a byte.
 */
package app.android.barrier;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.PopupDialog;

final class PetSelectListener implements OnSelectListener {
    
    final PetRecoverAction owner;
    final PopupDialog dialog;
    final Short[] ids;

    PetSelectListener(PetRecoverAction owner2, PopupDialog dialog2, Short[] ids2) {
        owner = owner2;
        dialog = dialog2;
        ids = ids2;
    }
    
    @Override
    public void onItemSelected(ClickableView v, int index) {
        dialog.dispose();
        ChatInfo.confirmPetAction(owner.panel, ids[index].shortValue(), (byte) owner.owner.tileId);
    }
}

/*
 * Closes the dialog on any button. It asks the owning EquipEnhanceView to enhance its
 * selectedEquip only when the pressed button's zOrder is 0x1f40.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class RefreshDialogHandler extends DialogButtonAction {
    final EquipEnhanceView owner;
    RefreshDialogHandler(EquipEnhanceView equipenhanceview)
    {
        owner = equipenhanceview;
    }

    @Override
    public final void onAction(PopupDialog popupdialog, ClickableView clickableview, byte byte0)
    {
        popupdialog.dispose();
        if(clickableview.zOrder == 0x1f40)
            owner.requestEnhance(owner.selectedEquip);
    }
}

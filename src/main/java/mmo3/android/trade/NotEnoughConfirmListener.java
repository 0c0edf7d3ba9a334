/*
 * Dialog action owned by an EquipEnhanceView; its handler starts ScheduleStarter whatever the
 * response and does not dispose the dialog itself.
 */
package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.dialog.ScheduleStarter;

final class NotEnoughConfirmListener extends DialogButtonAction {
    final EquipEnhanceView owner;
    NotEnoughConfirmListener(EquipEnhanceView equipenhanceview)
    {
        owner = equipenhanceview;
    }

    @Override
    public final void onAction(PopupDialog popupdialog, ClickableView clickableview, byte byte0)
    {
        // Every button, whatever its tag, calls ScheduleStarter.start().
        ScheduleStarter.start();
    }
}

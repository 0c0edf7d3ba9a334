/*
 * Handles the gem removal choice list. The list closes, and showUninstallConfirm gets true only
 * for index 0; every other index, including out-of-range ones, passes false.
 */
package mmo3.android.trade;

import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class ExtirpateOptionAction implements OnSelectListener {
    final PopupDialog dialog;
    final EquipGemPanel owner;
    ExtirpateOptionAction(EquipGemPanel equipgempanel, PopupDialog popupdialog)
    {
        owner = equipgempanel;
        dialog = popupdialog;
    }

    @Override
    public final void onItemSelected(ClickableView clickableview, int i)
    {
        dialog.dispose();
        EquipGemPanel.showUninstallConfirm(owner, i == 0);
    }
}

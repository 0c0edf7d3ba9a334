package mmo3.android.trade;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

/**
 * Confirms removing a gem: the dialog always closes, and the zOrder 0x1f40 (8000) button asks the
 * owner panel to uninstall, passing the flag given at construction.
 */
final class UninstallConfirmAction extends DialogButtonAction {
    final boolean enabled;
    final EquipGemPanel owner;
    UninstallConfirmAction(EquipGemPanel equipgempanel, boolean flag)
    {
        owner = equipgempanel;
        enabled = flag;
    }

    @Override
    public final void onAction(PopupDialog popupdialog, ClickableView clickableview, byte byte0)
    {
        popupdialog.dispose();
        if(clickableview.zOrder == 0x1f40)
            EquipGemPanel.requestUninstall(owner, enabled);
    }
}

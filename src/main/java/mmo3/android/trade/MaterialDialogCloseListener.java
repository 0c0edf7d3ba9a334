package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class MaterialDialogCloseListener extends BaseStateListener {
    final EquipEnhanceView owner;
    MaterialDialogCloseListener(EquipEnhanceView equipenhanceview)
    {
        owner = equipenhanceview;
    }

    @Override
    public final void onEnd()
    {
        // With no listener set, neither onSelect(-1) nor access$2300 is called.
        if(owner.listener != null)
        {
            owner.listener.apply(-1);
            owner.listener = null;
        }
    }
}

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
        // With no listener set, listener.apply(-1) is not called and nothing is cleared.
        if(owner.listener != null)
        {
            owner.listener.apply(-1);
            owner.listener = null;
        }
    }
}

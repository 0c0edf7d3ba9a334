package mmo3.android.trade;

import com.lantenor.game.uc.R;
import game.android.battle.Equipment;
import game.android.battle.Item3;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.MenuItemCell;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.dialog.DialogFactory;

final class ItemMenuListener implements OnSelectListener {
    final EquipEnhanceView owner;
    ItemMenuListener(EquipEnhanceView equipenhanceview)
    {
        owner = equipenhanceview;
    }

    @Override
    public final void onItemSelected(ClickableView clickableview, int i)
    {
        // setMixEnabled is called with true before the tapped item is examined.
        owner.setMixEnabled(true);
        Item3 item = ((MenuItemCell)clickableview).getSlot().getTile();
        // The equip_no_fix tip is shown only for Equipment with minLevel 14 when isRecommendedItem
        // returns false.
        if(!EquipEnhanceView.isRecommendedItem(item) && (item instanceof Equipment) && ((Equipment)item).minLevel == 14)
            DialogFactory.createTipDialog(R.string.equip_no_fix);
        // showEquipInfo runs only for a non-null item.
        if(item != null)
            owner.showEquipInfo(item, item.attrs);
        if(owner.refreshing)
            ((Integer)owner.selectedIds.get(i)).intValue();
    }
}

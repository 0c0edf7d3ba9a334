package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import game.android.battle.ItemStack;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class RequestListener implements ClickListener {
    final ConsignmentWindow owner;
    RequestListener(ConsignmentWindow windowA) {
        owner = windowA;
    }
    @Override
    public final void onClick(ClickableView item) {
        // The sound plays for every click, including ones that lead to no action.
        SoundManager.playSound(R.raw.audio_11);
        // zOrder 1 (the order list) drops the sort menu. zOrder 2 opens the order form only when
        // the selected slot holds a stack with an item.
        switch (item.zOrder) {
            case 1:
                owner.showSortMenu();
                break;
            case 2:
                ItemStack stack = owner.itemList.getSlot(owner.selectedIndex).getStack();
                if (stack != null && stack.item != null) {
                    owner.openTradeDialog();
                    break;
                }
        }
    }
}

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
        SoundManager.stopSound(R.raw.audio_11);
        // zOrder 2 refreshes the list. zOrder 1 opens the detail only when the selected row holds
        // a stack with an item.
        switch (item.zOrder) {
            case 2:
                owner.refreshDetail();
                break;
            case 1:
                ItemStack stack = owner.itemList.getSlot(owner.selectedIndex).getStack();
                if (stack != null && stack.item != null) {
                    owner.openTradeDialog();
                    break;
                }
        }
    }
}

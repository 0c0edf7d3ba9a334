/*
 * Answers a pick from the item list: the tooltip closes first, then the pick either requests the
 * item or cancels the selection.
 */
package game.main;

import java.util.Vector;

import game.android.battle.Item3;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.CompareTooltip;

/**
 * Passes the chosen item's id and the hero's slot for it to requestBringPet.
 */
final class SelectApplyListener implements OnSelectListener {
    final BattleScreen battle;
    final CompareTooltip dialog;
    final Vector choices;

    SelectApplyListener(BattleScreen battleScreen, CompareTooltip compareTooltip, Vector vector) {
        this.battle = battleScreen;
        this.dialog = compareTooltip;
        this.choices = vector;
    }

    @Override
    public final void onItemSelected(ClickableView list, int index) {
        dialog.dispose();
        // Any index outside choices cancels the battle selection instead of requesting an item;
        // with three choices, index 3 or -1 cancels.
        if (index >= 0 && index < this.choices.size()) {
            Item3 item = (Item3)this.choices.get(index);
            short slot = this.battle.player.findItemSlot(item.id);
            BattleScreen.requestBringPet(this.battle, item.id, slot);
        } else {
            this.battle.cancelSelection();
        }
    }
}

/*
 * Handles a pick from a battle list of ids. It closes the tooltip and clears the current selection
 * on every pick, even an out-of-range one. Only after that is the id at a valid index passed on.
 */
package game.main;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.CompareTooltip;

/**
 * Dispatches the chosen short id through selectTarget.
 */
final class PetExchangeListener implements OnSelectListener {
    final BattleScreen battle;
    final CompareTooltip dialog;
    final Short[] ids;

    PetExchangeListener(BattleScreen battleScreen, CompareTooltip compareTooltip, Short[] shortArray) {
        this.battle = battleScreen;
        this.dialog = compareTooltip;
        this.ids = shortArray;
    }

    @Override
    public final void onItemSelected(ClickableView list, int index) {
        dialog.dispose();
        this.battle.cancelSelection();
        // Valid indexes run from 0 to ids.length - 1; with 3 ids, index 3 is ignored.
        if (index >= 0 && index < this.ids.length) {
            this.battle.selectTarget(this.ids[index].shortValue());
        }
    }
}

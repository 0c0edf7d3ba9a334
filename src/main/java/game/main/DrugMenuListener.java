/*
 * Reacts to a pick in a battle item menu. The tooltip is closed on every pick. The index is
 * checked against the choices vector before use, so an out-of-range index or a null entry does
 * nothing.
 */
package game.main;

import java.util.Vector;

import game.android.battle.Item3;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.CompareTooltip;

/**
 * Finds the hero's slot for the chosen item's id and passes that slot to onItemChosen.
 */
final class DrugMenuListener implements OnSelectListener {
    final BattleScreen battle;
    final CompareTooltip dialog;
    /**
     * Holds the menu entries in list order; each one is cast to Item3, so the vector must hold
     * only Item3 objects or nulls.
     */
    final Vector choices;

    DrugMenuListener(BattleScreen battleScreen, CompareTooltip compareTooltip, Vector vector) {
        this.battle = battleScreen;
        this.dialog = compareTooltip;
        this.choices = vector;
    }

    @Override
    public final void onItemSelected(ClickableView list, int index) {
        dialog.dispose();
        if (index >= 0 && index < this.choices.size()) {
            Item3 item3 = (Item3)this.choices.get(index);
            if (item3 != null) {
                // The menu index only selects the Item3; the slot passed on comes from the
                // player's findItemSlot lookup of that item's id.
                BattleScreen.onItemChosen(this.battle, this.battle.player.findItemSlot(item3.id));
            }
        }
    }
}

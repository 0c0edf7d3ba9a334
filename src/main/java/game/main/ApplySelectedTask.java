/*
 * When its state ends, and only while the battle's actionState is 1 or lower, takes the item at
 * catchItemIndex in the choice list, finds the player's slot for it and passes both to
 * requestBringPet.
 */
package game.main;

import java.util.Vector;

import game.android.battle.Item3;
import mmo3.android.ui.list.BaseStateListener;
import mmo3.android.ui.CompareTooltip;

final class ApplySelectedTask extends BaseStateListener {
    final BattleScreen battle;
    final Vector choices;
    final CompareTooltip dialog;

    ApplySelectedTask(BattleScreen battleScreen, Vector vector, CompareTooltip compareTooltip) {
        this.battle = battleScreen;
        this.choices = vector;
        this.dialog = compareTooltip;
    }

    @Override
    public final void onEnd() {
        if (this.battle.actionState <= 1) {
            // catchItemIndex must be a valid index into choices, or Vector.get throws.
            Item3 item = (Item3)this.choices.get(this.battle.catchItemIndex);
            short slot = this.battle.player.findItemSlot(item.id);
            BattleScreen.requestBringPet(this.battle, item.id, slot);
            // The tooltip is disposed only after requestBringPet runs, and only on this path.
            this.dialog.dispose();
        }
    }
}

/*
 * Applies a chooser pick to slot index of the panel once the dialog is closed. The dialog's
 * selected tab decides the source: tab 0 takes a skill from the first list and stores kind 1 with
 * its skill id, while tab 1 takes an item from the second list and stores kind 2 with its item id.
 * Both refresh the slot's icon and name, and any other tab changes nothing. The change lives in
 * the panel's copy until onUpdate commits it.
 */
package mmo3.android.trade;

import java.util.Vector;

import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.Skill2;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class SlotChoiceListener implements OnSelectListener {
   final int index;
   final ShortcutPanel panel;
   final PopupDialog dialog;
   final Vector[] vectors;

   SlotChoiceListener(ShortcutPanel panel, PopupDialog dialog, Vector[] vectors, int index) {
      this.panel = panel;
      this.dialog = dialog;
      this.vectors = vectors;
      this.index = index;
   }

   @Override
   public final void onItemSelected(ClickableView view, int position) {
      this.dialog.dispose();
      switch(((int[])this.dialog.getSelection())[0]) {
      case 0:
         Skill2 skill = (Skill2)this.vectors[0].get(position);
         this.panel.slots[0][this.index] = 1;
         this.panel.slots[1][this.index] = skill.skillId;
         this.panel.slotViews[this.index].setSkill(skill);
         this.panel.slotLabels[this.index].setPlainText(skill.name);
         return;
      case 1:
         Item3 item = (Item3)this.vectors[1].get(position);
         this.panel.slots[0][this.index] = 2;
         this.panel.slots[1][this.index] = item.id;
         this.panel.slotViews[this.index].setTile(item);
         this.panel.slotViews[this.index].setLabel(GameState.instance.player.sumCount(item.id));
         this.panel.slotLabels[this.index].setPlainText(item.name);
         return;
      default:
      }
   }
}

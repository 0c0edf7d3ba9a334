package mmo3.android.trade;

import com.lantenor.game.uc.R;
import java.util.Vector;
import mmo3.android.archive.SoundManager;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.Skill2;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.MainActivity;

final class SlotClickListener implements ClickListener {
   final ShortcutPanel panel;

   SlotClickListener(ShortcutPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void onClick(ClickableView view) {
      SoundManager.playSound(R.raw.audio_11);
      // low bits hold the slot index, the higher bits the action
      int slot = view.zOrder & 15;
      // The mask keeps bits 16, 32 and 64, and only 16 (chooser) and 32 (clear) act. The low four
      // bits allow slots 0 to 15, of which this panel uses 0 to 6.
      switch(view.zOrder & 112) {
      case 16:
         // Index 0 holds the skill tab and index 1 the item tab, matching the tab number read back
         // in SlotChoiceListener. The skill tab is a copy: the default attack put at its head
         // stays out of the player's own skills.
         Vector[] lists = new Vector[]{this.panel.player.skills == null ? null : new Vector(this.panel.player.skills), null};
         if(lists[0] == null) {
            lists[0] = new Vector();
         }

         if(this.panel.player instanceof EquipItem) {
            // The self entry or active pet always takes position 0 of the skill tab.
            lists[0].insertElementAt(this.panel.player.mainSkill, 0);
         } else if (GameState.createDefaultSkill() != null) { // none while no weapon skill is known
            lists[0].insertElementAt(GameState.createDefaultSkill(), 0);
         }

         lists[1] = new Vector();
         GameState.instance.player.collectDrugs(lists[1]);
         PopupDialog dialog = new PopupDialog((byte)0);
         dialog.setText(MainActivity.instance.getString(R.string.setting));
         String[] tabs = new String[]{MainActivity.instance.getString(R.string.skill_list), MainActivity.instance.getString(R.string.drug_list)};
         dialog.showResultList(tabs, lists, true, new SlotChoiceListener(this.panel, dialog, lists, slot));
         dialog.show();
         return;
      case 32:
         // Zero kind and id mean an empty slot. The change is saved on the next onUpdate.
         this.panel.slots[0][slot] = 0;
         this.panel.slots[1][slot] = 0;
         this.panel.slotViews[slot].setSkill((Skill2)null);
         this.panel.slotLabels[slot].setPlainText("");
      default:
      }
   }
}

/*
 * Closes the dialog, then acts only when the pressed button's zOrder is 8000. Outside display mode
 * 6 it learns the skill, and in mode 6 it sends the skill item request instead.
 */
package mmo3.android.trade;

import game.android.battle.Skill2;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class SkillUseCallback extends DialogButtonAction {
   final Skill2 skill;
   final PetSkillView window;

   SkillUseCallback(PetSkillView window, Skill2 skill) {
      this.window = window;
      this.skill = skill;
   }

   @Override
   public final void onAction(PopupDialog dialog, ClickableView button, byte action) {
      dialog.dispose();
      if(button.zOrder == 8000) {
         if(this.window.displayMode != 6) {
            PetSkillView.learnSkill(this.window, this.skill);
            return;
         }

         PetSkillView.sendSkillItemRequest(this.window, this.skill);
      }

   }
}

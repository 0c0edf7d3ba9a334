/*
 * When its owner is destroyed, shows a guide tip anchored on the stored button with the
 * skill-learning tutorial text. It attaches a listener that clicks that button once the tip ends.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.ui.GuideTipView;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.DestroyListener;
import game.main.MainActivity;

final class TutorialAction implements DestroyListener {
   final ClickableView button;
   final PetSkillView window;

   TutorialAction(PetSkillView window, ClickableView button) {
      this.window = window;
      this.button = button;
   }

   @Override
   public final void onDestroy() {
      GuideTipView tip = new GuideTipView(this.button);
      tip.showTip(MainActivity.instance.getString(R.string.newbie_skill_learn_4));
      tip.updateClipRect();
      tip.hideTip();
      tip.setStateListener(new TutorialDismissAction(this));
      tip.show();
   }
}

/*
 * When the guide tip ends, clicks the tutorial's stored button, which moves the guided flow on.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class TutorialDismissAction extends BaseStateListener {
   final TutorialAction action;

   TutorialDismissAction(TutorialAction action) {
      this.action = action;
   }

   @Override
   public final void onEnd() {
      this.action.button.fireClick();
   }
}

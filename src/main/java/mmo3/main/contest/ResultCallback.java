/*
 * Marks its ContestResultScene finished when the dialog ends, so isFinished turns true; it reports
 * itself as not blocking.
 */
package mmo3.main.contest;

import mmo3.android.ui.list.StateListener2;

final class ResultCallback implements StateListener2 {
   final ContestResultScene owner;

   ResultCallback(ContestResultScene owner) {
      this.owner = owner;
   }

   @Override
   public final void onEnd() {
      this.owner.finished = true;
   }

   @Override
   public final boolean isBlocking() {
      return false;
   }
}

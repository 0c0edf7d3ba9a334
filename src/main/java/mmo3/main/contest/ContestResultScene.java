/*
 * Effect sprite that opens the result dialog when it is built and reports itself finished once the
 * dialog's listener sets the flag; it draws nothing.
 */
package mmo3.main.contest;

import android.graphics.Canvas;

import mmo3.android.actor.EffectSprite;
import mmo3.packet.TeamInfo;

public final class ContestResultScene extends EffectSprite {
   boolean finished;

   protected ContestResultScene(byte outcome, TeamInfo session) {
      super((byte)13);
      BattleResultPanel panel = new BattleResultPanel(outcome, session);
      panel.show();
      panel.setStateListener(new ResultCallback(this));
   }

   @Override
   public final boolean isFinished() {
      return this.finished;
   }

   @Override
   public final void draw(Canvas canvas, int x, int y) {
   }
}

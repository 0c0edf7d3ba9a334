/*
 * Implements a clickable cell that calls a StepListener repeatedly while it is in repeating mode.
 * It fires at most once per intervalMs and plays a sound on each step. The repeat state is driven
 * by a DragListener set as the touch listener in both constructors. afterEvents performs the timed
 * steps and sets `firing`. onEvent then uses `firing` to keep the release that ends a repeat from
 * also firing the ordinary click listener. With singleShot set, a single step ends repeating.
 */
package mmo3.android.ui.list;

import android.view.MotionEvent;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcExitState;

import mmo3.android.archive.SoundManager;
import game.main.GameResources;

public final class RepeatCell extends ClickableView
{
  private int intervalMs = 100;
  private StepListener listener = null;
  /**
   * lastTick, repeating and singleShot are package-visible, so other classes in this package can
   * read and set them.
   */
  long lastTick = 0L;
  boolean repeating = false;
  boolean singleShot = false;
  private TouchListener tickHandler = new DragListener(this);
  private boolean firing = false;

  public RepeatCell(int id, int left, int top)
  {
    super(id, left, top);
    setTouchListener(this.tickHandler);
  }

  public RepeatCell(int id, int left, int top, int width, int height)
  {
    super(id, left, top, width, height);
    setTouchListener(this.tickHandler);
  }

  @Override
  public final void onEvent(int action, MotionEvent event, int index)
  {
    // After a repeat step has fired, the following release must not trigger the click listener
    if ((action == 1) && (this.firing) && (this.clickListener != null))
    {
      ClickListener savedListener = this.clickListener;
      this.clickListener = null;
      super.onEvent(action, event, index);
      this.clickListener = savedListener;
      this.firing = false;
      return;
    }
    super.onEvent(action, event, index);
  }

  public final void setListener(StepListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void afterEvents()
  {
    super.afterEvents();
    if ((this.repeating) && (this.listener != null))
    {
      long now = System.currentTimeMillis();
      // Steps only when more than intervalMs has passed. With lastTick 1000, now 1080 and 1100 are
      // skipped and 1101 fires.
      if (now - this.lastTick <= this.intervalMs)
        return;
      this.lastTick = System.currentTimeMillis();
      UcExitState audio = GameResources.audio;
      SoundManager.playSound(R.raw.audio_11);
      this.listener.onStep(this);
      this.firing = true;
      if (this.singleShot)
      {
        this.repeating = false;
        // Resetting lastTick to 0 means the next time repeating is set, the first step fires on
        // the next afterEvents call.
        this.lastTick = 0L;
      }
    }
  }
}

/*
 * Image view whose picture follows its selected state. A StateListDrawable shows the speaker-on
 * drawable while the view is selected, pressed or not. It shows the speaker-off drawable in every
 * other listed state. States are matched in the order they were added, so the selected entries
 * must stay ahead of the general enabled and empty ones.
 */
package mmo3.android.chatinput;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lantenor.game.uc.R;
import mmo3.android.screen.ScreenMetrics;

public final class SpeakerToggle extends ImageView
{
  private Drawable  onDrawable    = ScreenMetrics.resources.getDrawable(R.drawable.speaker_on);
  private Drawable  offDrawable   = ScreenMetrics.resources.getDrawable(R.drawable.speaker_off);
  private StateListDrawable stateList = new StateListDrawable();

  public SpeakerToggle(Context context)
  {
    super(context);
    stateList.addState(View.PRESSED_SELECTED_STATE_SET, onDrawable);
    stateList.addState(View.SELECTED_STATE_SET, onDrawable);
    stateList.addState(View.PRESSED_ENABLED_STATE_SET, offDrawable);
    stateList.addState(View.ENABLED_FOCUSED_STATE_SET, offDrawable);
    stateList.addState(View.FOCUSED_STATE_SET, offDrawable);
    stateList.addState(View.ENABLED_STATE_SET, offDrawable);
    stateList.addState(View.EMPTY_STATE_SET, offDrawable);
    setImageDrawable(stateList);
  }
}

/*
 * Text entry handler that turns typed text into an integer clamped to min..max, then writes it to
 * the slider, to slot 0 of the owner's int[] data and to the info view.
 */
package mmo3.android.ui;

import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.StepSlider;

final class ClampedIntInputListener
  implements TextEntryListener
{
  final InfoPanel owner;
  final int min;
  final int max;
  final StepSlider slider;
  final ClickableView info;

  ClampedIntInputListener(InfoPanel paramInfoPanel, int minVal, int maxVal, StepSlider paramStepSlider, ClickableView paramClickableView)
  {
    this.owner = paramInfoPanel;
    this.min = minVal;
    this.max = maxVal;
    this.slider = paramStepSlider;
    this.info = paramClickableView;
  }

  @Override
  public final void onTextEntered(CharSequence paramCharSequence)
  {
    // A null or blank entry leaves slider, data and view unchanged.
    if (paramCharSequence == null)
      return;
    String str = paramCharSequence.toString();
    if (str.trim().length() <= 0)
      return;
    // Only the blank check trims, so non-numeric or space-padded text makes parseInt throw
    // NumberFormatException.
    int i = Integer.parseInt(str);
    // Example: with min 1 and max 99, an entry of 150 becomes 99 and an entry of 0 becomes 1.
    if (i < min)
      i = min;
    else if (i > max)
      i = max;
    slider.setValue(i);
    ((int[])this.owner.data)[0] = i;
    this.info.setPlainText("" + i);
  }
}

/*
 * Slider listener that copies each new value into slot 0 of the owner's int[] data, the slot
 * ClampedIntInputListener also writes.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.IntListener;

final class IntSliderListener
  implements IntListener
{
  final InfoPanel owner;

  IntSliderListener(InfoPanel paramInfoPanel)
  {
    this.owner = paramInfoPanel;
  }

  @Override
  public final void onValue(int paramInt)
  {
    ((int[])this.owner.data)[0] = paramInt;
  }
}

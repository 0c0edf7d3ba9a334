/*
 * Confirm button handler that disposes the popup it was given, then shows a new SchedulePanel
 * constructed with 4.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickableView;
import app.android.barrier.SchedulePanel;

final class ConfirmCloseAction extends DialogButtonAction
{
  final ItemMenuListener parent;

  ConfirmCloseAction(ItemMenuListener l)
  {
    this.parent = l;
  }
  
@Override
public final void onAction(PopupDialog paramFl, ClickableView paramCa, byte paramByte)
{
	paramFl.dispose();
	SchedulePanel localm = new SchedulePanel(4);
    localm.show();
}
}

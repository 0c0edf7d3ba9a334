/*
 * Confirm button handler that disposes the popup it was given, then shows a new EnhancePanel
 * constructed with 4.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickableView;
import app.android.barrier.EnhancePanel;

final class CloseAndSendAltAction extends DialogButtonAction
{
  final ItemMenuListener parent;

  CloseAndSendAltAction(ItemMenuListener l)
  {
    this.parent = l;
  }
  
@Override
public final void onAction(PopupDialog paramFl, ClickableView paramCa, byte paramByte)
{
	paramFl.dispose();
    
	EnhancePanel localk = new EnhancePanel(4);
    localk.show();
    
}
}

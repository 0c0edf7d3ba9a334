/*
 * On click, opens the VIP select dialog picked by the clicked view's zOrder. Unlike
 * ActionDispatchHandler, it does not branch on that value.
 */
package mmo3.dialog;

import mmo3.android.actor.TimedEntry;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class SocietyLearnHandler implements ClickListener {
  final TimedEntry entry;

  SocietyLearnHandler(TimedEntry entry) {
    this.entry = entry;
  }

  @Override
  public final void onClick(ClickableView whichView) {
    TimedEntry current = this.entry;
    DialogFactory.createVipSelectDialog(whichView.zOrder);
  }
}

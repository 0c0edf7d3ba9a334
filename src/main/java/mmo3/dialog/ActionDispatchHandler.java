/*
 * Routes a click on a view tied to one timed entry: zOrder 1 opens the VIP select dialog for the
 * entry's level, and zOrder 2 opens the VIP dialog for the entry itself.
 */
package mmo3.dialog;

import mmo3.android.actor.TimedEntry;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class ActionDispatchHandler implements ClickListener {
  final TimedEntry entry;

  ActionDispatchHandler(TimedEntry entry) {
    this.entry = entry;
  }

  @Override
  public final void onClick(ClickableView whichView) {

    switch (whichView.zOrder) {
      case 1: {
        TimedEntry current = this.entry;
        DialogFactory.createVipSelectDialogById(this.entry.getLevel());
        return;
      }
      case 2:
        DialogFactory.createVipDialog(this.entry);
        return;
      // Any other zOrder is ignored.
      default:
        return;
    }
  }
}

/*
 * Button action for the first tips popup: closes it and moves the guide on to the schedule tip.
 */
package mmo3.dialog;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class TipOkHandler extends DialogButtonAction {
  @Override
  public final void onAction(PopupDialog dialog, ClickableView panel, byte trigger) {

    dialog.dispose();
    SchoolTips.showScheduleTip();

  }
}

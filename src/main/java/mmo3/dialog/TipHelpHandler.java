/*
 * Button action that closes its dialog and continues the guide with the enhance-equipment tip.
 */
package mmo3.dialog;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class TipHelpHandler extends DialogButtonAction {
  @Override
  public final void onAction(PopupDialog dialog, ClickableView panel, byte trigger) {

    dialog.dispose();
    SchoolTips.showEnhanceEquip();

  }
}

/*
 * Dialog button action that sends a HeartbeatRequest through GameView. Unlike the other button
 * actions in this package, it does not dispose the dialog.
 */
package mmo3.dialog;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import mmo3.packet.HeartbeatRequest;

final class PanelOpenHandler extends DialogButtonAction {
  @Override
  public final void onAction(PopupDialog dialog, ClickableView panel, byte trigger) {
    HeartbeatRequest heartbeatRequest = new HeartbeatRequest();
    GameView gameView = GameView.instance;
    GameView.send(true, heartbeatRequest);
  }
}

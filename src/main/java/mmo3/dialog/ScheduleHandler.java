/*
 * Handles a click in a list popup. It closes the popup, builds a profile request from the clicked
 * view's zOrder, registers ScheduleResultCallback for the reply, and then sends the request.
 */
package mmo3.dialog;

import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import mmo3.packet.ProfileRequest;

final class ScheduleHandler implements ClickListener {
  ScheduleHandler(PopupDialog dialog) {
    this.dialog = dialog;
    // Always false. ScheduleResultCallback passes this value to showMembershipResult.
    showDialog = false;
  }

  @Override
  public final void onClick(ClickableView whichView) {

    this.dialog.dispose();
    ProfileRequest profileRequest = new ProfileRequest(whichView.zOrder);
    // The reply listener is registered before GameView.send puts the packet out.
    GameState.sendPacket(profileRequest, new ScheduleResultCallback(this));
    GameView gameView = GameView.instance;
    GameView.send(true, profileRequest);
  }

  final PopupDialog dialog;
  final boolean showDialog;
}

/*
 * Handles the profile reply. A null entry, or one whose expiry time is 0, is ignored; otherwise
 * the entry becomes the player's task and the membership result is shown using the owner's flag.
 */
package mmo3.dialog;

import mmo3.android.actor.TimedEntry;
import game.android.battle.GameState;
import game.main.Packet;
import game.main.ResultListener;

final class ScheduleResultCallback implements ResultListener {
  ScheduleResultCallback(ScheduleHandler scheduleHandler) {
    this.owner = scheduleHandler;
  }

  @Override
  public final void onResult(Packet result) {

    TimedEntry entry = (TimedEntry) result.result;
    if (entry == null || entry.getExpiryTime() == 0L) {
      return;
    }
    GameState.instance.player.task = entry;
    DialogFactory.showMembershipResult(this.owner.showDialog);

  }

  final ScheduleHandler owner;
}

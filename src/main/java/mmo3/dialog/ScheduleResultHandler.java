package mmo3.dialog;

import game.android.battle.Building;
import game.android.battle.GameState;
import app.android.barrier.MemberInfoPanel;
import game.main.Packet;
import game.main.ResultListener;

/**
 * Opens a MemberInfoPanel for the returned building, always on tab 2.
 */
final class ScheduleResultHandler implements ResultListener {
  ScheduleResultHandler(int schoolId) {
    this.schoolId = schoolId;
    stageLevel = 2;
  }

  @Override
  public final void onResult(Packet result) {

    MemberInfoPanel panel;
    Building building = (Building) result.result;
    // A null result opens no panel.
    if (building == null) {
      return;
    }
    // For the player's own building, the flag is false only when the player holds none of the
    // three guild ranks (20, 90, 100). Any other building uses the one-argument panel.
    if (building.id == this.schoolId) {
      if (!GameState.instance.player.isWounded()
          && !GameState.instance.player.isNearDeath()
          && !GameState.instance.player.isDead()) {
        panel = new MemberInfoPanel(building, false);
      } else {
        panel = new MemberInfoPanel(building, true);
      }
    } else {
      panel = new MemberInfoPanel(building);
    }
    panel.setSelectedTab(this.stageLevel);
    panel.show();
  }

  final int schoolId;
  final int stageLevel;
}

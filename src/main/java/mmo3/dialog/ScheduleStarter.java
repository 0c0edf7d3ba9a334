/*
 * Requests the payload for the player's guild id and registers ScheduleResultHandler, which then
 * opens that building's member panel on tab 2.
 */
package mmo3.dialog;

import game.android.battle.GameState;
import game.main.GameView;
import game.main.Packet;

public final class ScheduleStarter {
  public static void start() {

    int schoolId;
    schoolId = GameState.instance.player.guildId;
    Packet schoolRequest = Packet.buildPayloadRequest(schoolId);
    GameState.sendPacket(schoolRequest, new ScheduleResultHandler(schoolId));
    GameView gameView = GameView.instance;
    GameView.send(true, schoolRequest);
  }

}

/*
 * Result callback for a player-detail request: it casts the reply packet's result to a
 * PlayerCharacter and shows it through ChatInfo.showPlayerInfo.
 */
package app.android.barrier;

import mmo3.android.actor.PlayerCharacter;
import game.main.Packet;
import game.main.ResultListener;

final class PlayerDetailCallback implements ResultListener {
    
    final PlayerMenuListener parent;

    PlayerDetailCallback(PlayerMenuListener parent2) {
        parent = parent2;
    }
    
    @Override
    public void onResult(Packet packet) {
        ChatInfo.showPlayerInfo((PlayerCharacter) packet.result);
    }
}

/*
 * Receives the reply to a detail request sent by MenuActionListener and shows the player info held
 * in the packet's result, which must be a PlayerCharacter or the cast fails.
 */
package mmo3.android.trade;

import mmo3.android.actor.PlayerCharacter;
import app.android.barrier.ChatInfo;
import game.main.Packet;
import game.main.ResultListener;

final class ApplyCallback implements ResultListener {
    final MenuActionListener menu;

    ApplyCallback(MenuActionListener menuA) {
        menu = menuA;
    }

    @Override
    public final void onResult(Packet pkt) {
        ChatInfo.showPlayerInfo((PlayerCharacter) pkt.result);
    }
}

/*
 * Finish step of the accept-mission tutorial tip. It disposes the panel's host (showHint is always
 * true in MissionTutorialDialog) and its detail window, pops touch handling to id 20000, then
 * sends an accept request with the NPC's tileId.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.FinishListener;
import game.main.GameView;
import game.main.Packet;
import mmo3.android.screen.TouchDispatcher;

final class MissionTutorialConfirm implements FinishListener {
    final MissionTutorialDialog owner;

    MissionTutorialConfirm(MissionTutorialDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onFinish() {
        if (this.owner.showHint) {
            this.owner.owner.host.dispose();
        }
        this.owner.owner.detailWindow.dispose();
        TouchDispatcher.popTo(20000);
        Packet packet = Packet.createAcceptMission(this.owner.mission.id, this.owner.request.tileId);
        GameView.send(true, packet);
    }
}

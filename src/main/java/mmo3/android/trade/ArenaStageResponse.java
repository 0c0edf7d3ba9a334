package mmo3.android.trade;

import game.main.Packet;
import game.main.ResultListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.packet.LabelEntry;

/**
 * Reply to the stage list request that an arena window opened in mode 1 sends: the stages (kind
 * 8 of opcode 203) are listed in the window. An empty list leaves the window as it is.
 */
final class ArenaStageResponse implements ResultListener {
    final ArenaWindow window;
    final RankScene scene;

    ArenaStageResponse(ArenaWindow window, RankScene scene) {
        this.window = window;
        this.scene = scene;
    }

    @Override
    public final void onResult(Packet packet) {
        if (packet.result instanceof LabelEntry[] && ((LabelEntry[]) packet.result).length > 0) {
            ArenaWindow.showStageList(this.window, this.window.mainPanel, (LabelEntry[]) packet.result);
            // The first stage is shown selected; its awards are loaded at once.
            ((ClickableView) ((ContainerWidget) this.window.playerList.getContent()).getChildAt(0)).fireClick();
        }
    }
}

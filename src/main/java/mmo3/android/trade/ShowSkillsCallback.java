package mmo3.android.trade;

import game.main.Packet;
import game.main.ResultListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.packet.LabelEntry;

/**
 * Reply, cached or from the server, to the stage list that tab 1 of the arena window loads. An
 * empty list leaves the tab without stages.
 */
final class ShowSkillsCallback implements ResultListener {
    final ArenaWindow window;

    ShowSkillsCallback(ArenaWindow window) {
        this.window = window;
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

package mmo3.android.trade;

import game.android.battle.GameState;
import game.android.battle.Item;
import game.main.GameView;
import game.main.Packet;
import game.main.ResultListener;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.packet.AwardList;
import mmo3.packet.DataRequest;

/**
 * A stage button of the arena window: it becomes the only selected stage, its id is kept for the
 * action button, and its awards (kind 2 of opcode 203) are listed in the content list, one row of
 * item cells after another. Once listed, the window's listener (the plunder guide) gets the
 * stage's position.
 */
final class StageClickListener implements ClickListener, ResultListener {
    final ArenaWindow window;
    final ContainerWidget stageList;
    final int stageId;
    /** Position of this stage in the list, reported to the window's listener with the awards. */
    private int index;

    StageClickListener(ArenaWindow window, ContainerWidget stageList, int stageId) {
        this.window = window;
        this.stageList = stageList;
        this.stageId = stageId;
    }

    @Override
    public final void onClick(ClickableView button) {
        for (int i = 0; i < this.stageList.getChildCount(); i++) {
            ((ClickableView) this.stageList.getChildAt(i)).setSelected(false);
            if (this.stageList.getChildAt(i) == button) {
                this.index = i;
            }
        }
        button.setSelected(true);
        this.window.stage = this.stageId;
        DataRequest request = DataRequest.ofTypeCode((byte) this.stageId);
        GameState.sendPacket(request, this);
        GameView.send(true, request);
    }

    @Override
    public final void onResult(Packet packet) {
        // A reply that comes after another stage was chosen, or after the list was dropped by tab
        // 2, is not shown.
        if (!(packet.result instanceof AwardList) || this.window.stage != this.stageId || this.window.listPanel == null) {
            return;
        }
        ContainerWidget list = this.window.innerPanel;
        list.removeAllChildren();
        Item[] awards = ((AwardList) packet.result).getAwards();
        int x = 0;
        int y = 0;
        for (int i = 0; i < awards.length; i++) {
            if (x + GameState.sizes[0] > this.window.listPanel.width) {
                x = 0;
                y += GameState.sizes[1];
            }
            ItemSlot slot = new ItemSlot(i, x, y, GameState.sizes[0], GameState.sizes[1]);
            slot.setPortrait(awards[i], false);
            list.addChild(slot);
            x += GameState.sizes[0];
        }
        list.width = this.window.listPanel.width;
        list.height = awards.length > 0 ? y + GameState.sizes[1] : 0;
        if (this.window.listener != null) {
            this.window.listener.apply(this.index);
        }
    }
}

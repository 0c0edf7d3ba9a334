/*
 * On onDestroy, builds a guide tip around the given cell that tells the player to click to accept
 * the mission. It registers MissionTutorialConfirm as the finish listener, so finishing the tip
 * closes the panels and sends the accept request.
 */
package mmo3.android.ui;

import android.graphics.Rect;

import com.lantenor.game.uc.R;

import game.android.battle.QuestData;
import mmo3.android.actor.Npc;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.DestroyListener;
import game.main.MainActivity;

final class MissionTutorialDialog implements DestroyListener {
    final InfoPanel owner;
    final ClickableView cell;
    final boolean showHint;
    final QuestData mission;
    final Npc request;

    MissionTutorialDialog(InfoPanel panel, ClickableView view, QuestData slot, Npc tentacle) {
        this.owner = panel;
        this.cell = view;
        this.showHint = true;
        this.mission = slot;
        this.request = tentacle;
    }

    @Override
    public final void onDestroy() {
        int[] bounds = new int[4];
        this.cell.fillAbsolutePosition(bounds);
        // Entries 0 and 1 come from fillAbsolutePosition; entries 2 and 3 are overwritten with the
        // cell's width and height.
        bounds[2] = this.cell.width;
        bounds[3] = this.cell.height;
        // The four values go to the Rect constructor in order as x, y, width and height; for
        // example, a cell at (40, 100) sized 80 by 30 gives Rect(40, 100, 80, 30).
        GuideTipView tip = new GuideTipView(new Rect(bounds[0], bounds[1], bounds[2], bounds[3]));
        tip.setText(MainActivity.instance.getString(R.string.newbie_click_for_accept_mission));
        tip.updateClipRect();
        tip.hideTip();
        tip.setFinishListener(new MissionTutorialConfirm(this));
        tip.show();
    }
}

/*
 * When its destroy event fires, places a guide tip over the stored view that tells the player to
 * click to accept the mission. Finishing that tip runs NewbieAcceptListener, which reads this
 * step's dialog, quest and dungeon.
 */
package game.android.battle;

import android.graphics.Rect;

import com.lantenor.game.uc.R;

import mmo3.android.actor.Npc;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.DestroyListener;
import mmo3.android.ui.GuideTipView;
import mmo3.android.ui.PopupDialog;
import game.main.MainActivity;

final class NewbieTipStep implements DestroyListener {
    final GameState game;
    final ClickableView view;
    final PopupDialog dialog;
    final QuestData quest;
    final Npc dungeon;

    NewbieTipStep(
            GameState game_, ClickableView view_, PopupDialog dialog_, QuestData quest_, Npc dungeon_) {
        this.game = game_;
        this.view = view_;
        this.dialog = dialog_;
        this.quest = quest_;
        this.dungeon = dungeon_;
    }

    @Override
    public final void onDestroy() {
        // r[0] and r[1] come from fillAbsolutePosition; r[2] and r[3] are then overwritten with
        // the view's width and height before the Rect is built.
        int[] r = new int[4];
        this.view.fillAbsolutePosition(r);
        r[2] = this.view.width;
        r[3] = this.view.height;
        GuideTipView guide = new GuideTipView(new Rect(r[0], r[1], r[2], r[3]));
        guide.setText(MainActivity.instance.getString(R.string.newbie_click_for_accept_mission));
        guide.setFinishListener(new NewbieAcceptListener(this));
        guide.show();
    }
}

package game.android.battle;

import com.lantenor.game.uc.R;

import mmo3.android.actor.Npc;
import mmo3.android.ui.PopupDialog;
import mmo3.dialog.SchoolTips;
import game.main.MainActivity;

final class NpcTouchTask implements Runnable {
    final Npc dungeon;

    NpcTouchTask(Npc dungeon_) {
        this.dungeon = dungeon_;
    }

    @Override
    public final void run() {
        // A dungeon already known to GameState is entered directly. Otherwise a dialog shows the
        // NPC, with a guide tip on its click target when one exists.
        int idx = GameState.indexOfNpc(this.dungeon);
        if (idx != -1) {
            GameState.instance.enterDungeon(idx, this.dungeon);
        } else {
            PopupDialog dlg = new PopupDialog((byte) 0, true, 16001);
            dlg.setText(MainActivity.instance.getString(R.string.npc));
            dlg.showNpcRow(this.dungeon);
            dlg.show();
            if (dlg.content.target != null) {
                SchoolTips.showText(
                        "\u70b9\u51fb\u8fdb\u5165\u526f\u672c", dlg.content.target, new DungeonEnterCallback(this, dlg));
            }
        }
    }
}

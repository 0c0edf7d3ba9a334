/*
 * Holds the popup dialog whose content target gets a fireClick when this guide step acts, and
 * keeps the NpcTouchTask it was created with.
 */
package game.android.battle;

import mmo3.android.ui.PopupDialog;
import mmo3.dialog.GuideStep;

/* Forwards the guide click to the dialog's target. */
final class DungeonEnterCallback extends GuideStep {
    final NpcTouchTask outer;
    final PopupDialog dialog;

    DungeonEnterCallback(NpcTouchTask outer_, PopupDialog dialog_) {
        this.outer = outer_;
        this.dialog = dialog_;
    }

    @Override
    public final void onAction() {
        this.dialog.content.target.fireClick();
    }
}

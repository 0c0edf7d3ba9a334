package game.main;

import mmo3.dialog.GuideStep;

/**
 * Taps the parent battle's third shortcut slot again.
 */
final class TeachCallback extends GuideStep {
    final TeachSelectTask parent;

    TeachCallback(TeachSelectTask teachSelectTask) {
        this.parent = teachSelectTask;
    }

    @Override
    public final void onAction() {
        this.parent.battle.buttonListener.onClick(this.parent.battle.skillSlots[2]);
    }
}

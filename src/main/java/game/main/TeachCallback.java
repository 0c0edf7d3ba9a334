package game.main;

import mmo3.dialog.GuideStep;

/**
 * Points the guide arrow at the parent battle's buttons[2] again.
 */
final class TeachCallback extends GuideStep {
    final TeachSelectTask parent;

    TeachCallback(TeachSelectTask teachSelectTask) {
        this.parent = teachSelectTask;
    }

    @Override
    public final void onAction() {
        this.parent.battle.guideArrow.pointTo(this.parent.battle.buttons[2]);
    }
}

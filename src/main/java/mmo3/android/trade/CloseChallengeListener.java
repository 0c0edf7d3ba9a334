/*
 * Check-button listener for a challenge row: a click passes the row's entry detail to
 * RankScene.enter, reading the entry when clicked, not when built.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class CloseChallengeListener implements ClickListener {
    final ChallengePanel panel;
    final RankScene arena;

    CloseChallengeListener(ChallengePanel panel, RankScene arena) {
        this.panel = panel;
        this.arena = arena;
    }

    @Override
    public final void onClick(ClickableView v) {
        RankScene.enter(this.panel.match.getDetail());
    }
}

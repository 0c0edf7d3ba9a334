/*
 * Click listener on the note link in a row the player owns that starts a challenge, passing
 * section level and note rather than type and title.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.packet.SectionEntry;

final class ChallengeOwnListener implements ClickListener {
    final ChallengePanel panel;
    final RankScene arena;
    final SectionEntry match;

    ChallengeOwnListener(ChallengePanel panel, RankScene arena, SectionEntry match) {
        this.panel = panel;
        this.arena = arena;
        this.match = match;
    }

    @Override
    public final void onClick(ClickableView v) {
        // panel.arena is the same scene that ChallengePanel passes in as arena.
        RankScene.startChallenge(this.panel.arena, v, this.match.getSectionLevel(), this.match.getSectionNote());
    }
}

/*
 * Click listener on a challenge row link that starts a challenge from the row's scene, passing the
 * clicked view with the entry's section type and section title.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.packet.SectionEntry;

final class ChallengeDetailListener implements ClickListener {
    final ChallengePanel panel;
    final RankScene arena;
    final SectionEntry match;

    ChallengeDetailListener(ChallengePanel panel, RankScene arena, SectionEntry match) {
        this.panel = panel;
        this.arena = arena;
        this.match = match;
    }

    @Override
    public final void onClick(ClickableView v) {
        // panel.arena is the same scene that ChallengePanel passes in as arena.
        RankScene.startChallenge(this.panel.arena, v, this.match.getSectionType(), this.match.getSectionTitle());
    }
}

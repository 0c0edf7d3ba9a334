/*
 * When the member dialog ends with a Unit as its state data, GuildMemberPage.removeMember drops
 * that member's row by tile id.
 */
package mmo3.android.trade;

import mmo3.android.actor.Unit;
import mmo3.android.ui.list.BaseStateListener;

final class MemberActionListener extends BaseStateListener {
    final GuildMemberPage owner;

    MemberActionListener(GuildMemberPage guildMemberPage) {
        this.owner = guildMemberPage;
    }

    @Override
    public final void onEnd() {
        if (this.stateData != null && this.stateData instanceof Unit) {
            int unitId = ((Unit) this.stateData).tileId;
            this.owner.removeMember(unitId);
        }
    }
}

/*
 * Requests the next page when the state turns true, the rows fill the viewport and offset +
 * pageSize is below total; with 20-row pages and a total of 45, this requests offsets 20 and 40,
 * then stops.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.StateListener;

final class MemberScrollListener implements StateListener {
    final GuildMemberPage owner;

    MemberScrollListener(GuildMemberPage guildMemberPage) {
        this.owner = guildMemberPage;
    }

    @Override
    public final void onStateChanged(boolean z) {
        if (z && this.owner.itemList.height >= this.owner.listView.height && this.owner.total > this.owner.itemList.getItemCount() && this.owner.offset + this.owner.pageSize < this.owner.total) {
            this.owner.offset += this.owner.pageSize;
            this.owner.requestMembers();
        }
    }
}

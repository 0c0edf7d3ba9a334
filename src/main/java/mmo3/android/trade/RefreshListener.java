/*
 * Rebuilds the friend list when the player menu popup it is attached to ends.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class RefreshListener extends BaseStateListener {

	RefreshListener(FriendListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onEnd() {
		panel.refreshList();
	}

	final FriendListPanel panel;
}

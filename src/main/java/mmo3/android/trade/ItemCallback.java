/*
 * A non-blocking state listener that shows its stored widget again when onEnd fires. The cast
 * means the widget must be an InfoRow.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.StateListener2;

final class ItemCallback implements StateListener2 {

	final RankingPanel owner;
	final ContainerWidget item;

	ItemCallback(final RankingPanel owner, final ContainerWidget item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onEnd() {
		if (this.item != null) {
			((InfoRow) this.item).setHidden(false);
		}
	}

	@Override
	public final boolean isBlocking() {
		return false;
	}
}

/*
 * Destroy listener that tells the stored PetSkillView to show its newbie tip when its target is
 * destroyed; the packet reference is only held.
 */
package game.main;

import mmo3.android.ui.list.DestroyListener;
import mmo3.android.trade.PetSkillView;

final class TaskFinishListener implements DestroyListener {
	final Packet		packet;
	final PetSkillView	petSkillView;

	TaskFinishListener(final Packet packet, final PetSkillView view) {
		this.packet = packet;
		petSkillView = view;
	}

	@Override
	public final void onDestroy() {
		petSkillView.showNewbieTip();
	}
}

/*
 * A state listener that fires a click on the stored button when its watched transition ends, so
 * that button's own click handling runs.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;
import mmo3.android.ui.list.ClickableView;

final class ArenaCloseAction extends BaseStateListener {
	final PetSkillView owner;
	final ClickableView button;
	
	ArenaCloseAction(PetSkillView owner, ClickableView button) {
		this.owner = owner;
		this.button = button;
	}
	
	@Override
	public final void onEnd() {
		button.fireClick();
	}
}

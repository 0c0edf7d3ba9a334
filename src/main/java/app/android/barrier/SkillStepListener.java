package app.android.barrier;

import mmo3.android.ui.list.BaseStateListener;

final class SkillStepListener extends BaseStateListener {
	
	final CharacterMenu page;

	SkillStepListener(CharacterMenu page) {
		this.page = page;		
	}

	@Override
	public final void onEnd() {
		// Index 3 is the skill tab in CharacterMenu's labels.
		page.setSelectedTab(3);
	}
}

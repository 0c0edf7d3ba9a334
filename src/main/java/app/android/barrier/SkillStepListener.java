package app.android.barrier;

import game.android.battle.GameState;
import mmo3.android.actor.PlayerCharacter;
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
		// The guide's skill step is done: kept (guideSkill) with the settings the server holds.
		GameState.instance.player.skillTutorialPending = false;
		PlayerCharacter.setDlFlag();
		// The next step, the fight: its shortcut lesson (BattleScreen.show) until it is done.
		GameState.shortcutTutorialPending = !PlayerCharacter.isBattleGuideShown();
		GameState.sendSettings();
	}
}

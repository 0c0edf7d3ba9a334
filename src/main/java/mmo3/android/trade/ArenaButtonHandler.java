/*
 * Routes clicks from the pet skill view's buttons. Button 4 reloads or requests the skill list,
 * depending on the owner's display mode. Buttons 1 to 3 play a sound and then act on the skill in
 * the selected list row.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import game.android.battle.Skill2;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class ArenaButtonHandler implements ClickListener {
	final PetSkillView owner;
	
	ArenaButtonHandler(PetSkillView owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(ClickableView button) {
		// button 4 depends on the display mode; the others act on the selected skill
		if (button.zOrder == 4) {
			// Display modes other than 1 and 4 make button 4 do nothing.
			if (owner.displayMode == 1) {
				PetSkillView.reloadSkills(owner);
			} else if (owner.displayMode == 4) {
				owner.createSkillListRequest();
			}
		} else {
			SoundManager.playSound(R.raw.audio_11);
			SkillSlotPanel panel = (SkillSlotPanel) owner.listView.getSelectedItem();
			Skill2 skill = panel.getSkill();
			switch (button.zOrder) {
			case 2:
				PetSkillView.toggleActivation(owner, skill);
				break;
			case 1:
				PetSkillView.confirmGiveUpSkill(owner, skill);
				break;
			case 3:
				owner.buildSkillDialog(skill);
				break;
			}
		}
	}
}

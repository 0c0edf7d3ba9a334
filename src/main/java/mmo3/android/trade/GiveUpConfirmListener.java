/*
 * Confirmation for giving up a pet skill. Only the 8000 button calls PetSkillView.giveUpSkill with
 * the stored view and skill; other buttons only close the dialog.
 */
package mmo3.android.trade;

import game.android.battle.Skill2;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

final class GiveUpConfirmListener extends DialogButtonAction {
	final PetSkillView owner;
	final Skill2 skill;
	
	GiveUpConfirmListener(PetSkillView owner, Skill2 skill) {
		this.owner = owner;
		this.skill = skill;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView choice, byte result) {
		dialog.dispose();
		if (choice.zOrder == 8000)
			PetSkillView.giveUpSkill(owner, skill);
	}
}

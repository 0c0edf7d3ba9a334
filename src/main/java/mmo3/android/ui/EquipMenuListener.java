/*
 * Turns a tap on a combat-power button into a choice pop-up. For zOrder 0 to 5 it opens a
 * PopupDialog headed by the constructor's tip, adds the matching tip line and offers two or three
 * option labels. The same label strings go to one of six action classes, which compare the tapped
 * option's text against them. zOrder 200 shows the instructions message instead; any other value
 * only resets selectedIndex.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class EquipMenuListener implements ClickListener {

	final InfoPanel owner;
	/**
	 * Heading text set on every pop-up this listener opens.
	 */
	final String    tip;
	
	EquipMenuListener(final InfoPanel owner, final String string) {
		
		this.owner = owner;
		this.tip   = string;
	}
	
	@Override
	public final void onClick(final ClickableView button) {
		// Runs on every tap, including zOrder values that have no case.
		GameState.instance.selectedIndex = -1;
		final String effictevenessTips[] = { MainActivity.instance.getString(R.string.combatEffectivenessTips_1),
				MainActivity.instance.getString(R.string.combatEffectivenessTips_2),
				MainActivity.instance.getString(R.string.combatEffectivenessTips_3),
				MainActivity.instance.getString(R.string.combatEffectivenessTips_4),
				MainActivity.instance.getString(R.string.combatEffectivenessTips_5),
				MainActivity.instance.getString(R.string.combatEffectivenessTips_6) 
				};
		String tipsContent = null;
		// A zOrder outside 0 to 5, such as 200, or a blank string leaves tipsContent null. Case
		// 200 never reads it.
		boolean isValidTips = (button.zOrder >= 0) && (button.zOrder < effictevenessTips.length)
				&& (null != effictevenessTips[button.zOrder])
				&& !"".equals(effictevenessTips[button.zOrder].trim());
		if (isValidTips == true) {
			tipsContent = effictevenessTips[button.zOrder];
		}
		
		// Each label is both shown in the dialog and passed to the action, which finds the tapped
		// option by this exact text.
		final String mall = MainActivity.instance.getString(R.string.mall);
		final String towerBreak = MainActivity.instance.getString(R.string.tower_break);
		final String helper = MainActivity.instance.getString(R.string.helper);
		final String skill = MainActivity.instance.getString(R.string.skill);
		final String strengthen = MainActivity.instance.getString(R.string.strengthen);
			
			switch (button.zOrder) {
				// Option sets: 0 helper/skill, 1 strengthen/helper, 2 strengthen/tower break/mall,
				// 3 to 5 strengthen/mall, each with its own action class.
				case 0:
				{
					PopupDialog dialog = new PopupDialog((byte) (0));
					dialog.setText(tip);
					dialog.addText(tipsContent, 1);
					dialog.addOptions(new String[]{helper,skill}, new HelperMenuAction(this,helper,skill));
					
					dialog.show();
					break;
				}
				case 1:
				{
					PopupDialog dialog = new PopupDialog((byte) (0));
					dialog.setText(tip);
					dialog.addText(tipsContent, 1);
					dialog.addOptions(new String[]{strengthen,helper}, new SkillMenuAction(this,strengthen,helper));
					
					dialog.show();
					break;
				}
				case 2:
				{
					PopupDialog dialog = new PopupDialog((byte) (0));
					dialog.setText(tip);
					dialog.addText(tipsContent, 1);
					dialog.addOptions(new String[]{strengthen,towerBreak,mall}, new StrengthenMenuAction(this,strengthen,towerBreak,mall));
					
					dialog.show();
					break;
				}
				case 3:
				{
					PopupDialog dialog = new PopupDialog((byte) (0));
					dialog.setText(tip);
					dialog.addText(tipsContent, 1);
					dialog.addOptions(new String[]{strengthen,mall}, new ShopMenuAction(this,strengthen,mall));
					dialog.show();
					break;
				}
				case 4:
				{
					PopupDialog dialog = new PopupDialog((byte) (0));
					dialog.setText(tip);
					dialog.addText(tipsContent, 1);
					dialog.addOptions(new String[]{strengthen,mall}, new ForgeMenuAction(this,strengthen,mall));
					dialog.show();
					break;
				}
				case 5:
				{
					PopupDialog dialog = new PopupDialog((byte) (0));
					dialog.setText(tip);
					dialog.addText(tipsContent, 1);
					dialog.addOptions(new String[]{strengthen,mall}, new TowerMenuAction(this,strengthen,mall));
					
					dialog.show();
					break;
				}
				case 200:
					GameView.showMessage(MainActivity.instance.getString(R.string.instructions), MainActivity.instance.getString(R.string.instructions_1));
					break;
			}
		}
}

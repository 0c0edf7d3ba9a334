/*
 * Builds the player's five-tab character panel on TabPanel and hands tab switches to
 * CharacterMenuListener. While the player's skill tutorial is pending, show() attaches a guide tip
 * to the skill tab, and that tip's SkillStepListener advances the tutorial; hideGuide() disposes
 * the tip. showSkillPicker() installs SkillSelectCallback as the panel's state listener.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.GuideTipView;
import game.main.MainActivity;

public final class CharacterMenu extends TabPanel { 

	private TabSelectListener listener = new CharacterMenuListener(this);
	private GuideTipView guideTip = null;
	
	/**
	 * Resolved once when the class is initialised, so MainActivity.instance must already exist by
	 * then. The array order is the tab id that CharacterMenuListener switches on.
	 */
	private static final String[] labels = { 
		MainActivity.instance.getString(R.string.equip), 
		MainActivity.instance.getString(R.string.data), 
		MainActivity.instance.getString(R.string.attribute), 
		MainActivity.instance.getString(R.string.skill),
		MainActivity.instance.getString(R.string.shortcut)
	}; 
	
	public CharacterMenu() { 
		this(0);
	} 
	
	public CharacterMenu(int tab) { 
		super(12008,  MainActivity.instance.getString(R.string.person)); 
		selectedTab = tab;
		setTabs(labels,listener); 
	} 
	
	/**
	 * Takes away the guide tip that onDetach put on the skill tab.
	 */
	public final void hideGuide() {
		// The tip is the one show() stored while the skill tutorial was pending.
		if (this.guideTip != null) {
			this.guideTip.dispose();
			this.guideTip = null;
		}
	}

	public final void showSkillPicker() {
		this.setStateListener(new SkillSelectCallback(this));
	}

	@Override
	public final void show() {
		super.show();
		// During the guide, point the player at the skill tab
		if (GameState.instance.player.skillTutorialPending) {
			GuideTipView tip = new GuideTipView(this.getTab(3));
			tip.showTip("\u70b9\u51fb\u6280\u80fd\u8fdb\u5165\u4e0b\u4e00\u6b65");
			tip.setStateListener(new SkillStepListener(this));
			tip.show();
			this.guideTip = tip;
		}
	}

}

/*
 * Switches among tabs 100, 101 and 102 of the owner panel; each existing tab button is selected
 * only if its number matches the tapped zOrder. Tabs 100 and 101 show contents or actionPanel and
 * hide the other. Tab 102 opens SocietyPanel(4) and leaves both as they were.
 */
package mmo3.android.ui;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import app.android.barrier.SocietyPanel;

final class TabSwitchListener implements ClickListener {
	
	final InfoPanel owner;
	
	TabSwitchListener(final InfoPanel owner) {
		
		this.owner = owner;
	}
	
	@Override
	public final void onClick(final ClickableView tab) {
		
		if (owner.personTab != null) {
			
			owner.personTab.setSelected(tab.zOrder == 100);
		}
		
		if (owner.cell != null) {
			
			owner.cell.setSelected(tab.zOrder == 101);
		}
		
		if (owner.infoButton != null) {
			
			owner.infoButton.setSelected(tab.zOrder == 102);
		}
		
		// Any zOrder other than 100, 101 or 102 deselects every tab and hides both panels.
		if (tab.zOrder != 102) {
			if (owner.contents != null) {
				
				owner.contents.setVisible(tab.zOrder == 100);
			}
			if (owner.actionPanel != null) {
				
				owner.actionPanel.setVisible(tab.zOrder == 101);
			}
		} else {			
			
			new SocietyPanel(4).show();
		}
	}
}

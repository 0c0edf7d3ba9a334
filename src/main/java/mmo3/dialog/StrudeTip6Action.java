/*
 * Turns the society panel to tab 0 and listens on its guild list for the next guide step.
 */
package mmo3.dialog;

import app.android.barrier.SocietyPanel;
import mmo3.android.trade.GuildListScreen;
import mmo3.android.ui.list.BaseStateListener;

/**
 * 引导步骤6 <br>
 * 加入一个公会
 */
final class StrudeTip6Action extends BaseStateListener {
	final SocietyPanel panel;
	final StrudeTip5Action callback;

	StrudeTip6Action(StrudeTip5Action callback, SocietyPanel panel) {
		super();
		this.callback = callback;
		this.panel = panel;
	}

	@Override
	public void onEnd() {
		panel.setSelectedTab(0);
		// The cast requires the layout of the selected tab to be a GuildListScreen, or a
		// ClassCastException follows.
		GuildListScreen list = (GuildListScreen) panel.getLayout();
		list.setResultListener(new SocietyClickListener(this, list));
	}
}

/*
 * Guide step that opens the society panel once the previous tip ends. It shows tip five on its
 * first tab and chains to StrudeTip6Action, which receives both this step and the panel.
 */
package mmo3.dialog;

import app.android.barrier.SocietyPanel;
import mmo3.android.ui.list.BaseStateListener;
import mmo3.android.ui.GuideTipView;
import com.lantenor.game.uc.R;

final class StrudeTip5Action extends BaseStateListener {
    final StrudeTipAction owner;

    StrudeTip5Action(StrudeTipAction owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onEnd() {
        // The panel is shown before the tip is attached to its first tab.
        SocietyPanel societyPanel = new SocietyPanel(1);
        societyPanel.show();
        GuideTipView tipView = new GuideTipView(societyPanel.getTab(0));
        tipView.showTip(SchoolTips.getText(R.string.level_18_strude_tip5));
        tipView.setStateListener(new StrudeTip6Action(this, societyPanel));
        tipView.show();
    }
}

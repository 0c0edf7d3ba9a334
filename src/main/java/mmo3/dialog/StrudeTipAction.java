package mmo3.dialog;

import app.android.barrier.ChatInfo;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.GuideTipView;
import mmo3.android.ui.PopupDialog;
import game.main.GameResources;

final class StrudeTipAction extends DialogButtonAction {
    @Override
    public void onAction(PopupDialog dialog, ClickableView view, byte flags) {
        // The dialog is disposed before the chat panel is activated and the next tip is anchored.
        dialog.dispose();

        ChatInfo.panel.setActive(true);
        GuideTipView tipView = new GuideTipView(ChatInfo.panel.targetView);
        tipView.showTip(SchoolTips.access$700(GameResources.toaster.level_18_strude_tip4));
        // When tip 4 finishes, guide step 5 runs.
        tipView.setFinishListener(new StrudeTip5Action(this));
        tipView.show();
    }
}

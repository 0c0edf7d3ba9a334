/*
 * Dialog button action that starts the guild guide. It closes the dialog, activates the chat info
 * view and shows tip four over its target view, with StrudeTip5Action as the next step.
 */
package mmo3.dialog;

import app.android.barrier.ChatInfo;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.GuideTipView;
import mmo3.android.ui.PopupDialog;
import com.lantenor.game.uc.R;

final class StrudeTipAction extends DialogButtonAction {
    @Override
    public void onAction(PopupDialog dialog, ClickableView view, byte flags) {
        // The dialog is disposed before the tip appears, so the tip is not shown over it.
        dialog.dispose();

        ChatInfo.instance.setActive(true);
        GuideTipView tipView = new GuideTipView(ChatInfo.instance.targetView);
        tipView.showTip(SchoolTips.getText(R.string.level_18_strude_tip4));
        tipView.setStateListener(new StrudeTip5Action(this));
        tipView.show();
    }
}

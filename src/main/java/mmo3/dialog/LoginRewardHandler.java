package mmo3.dialog;

import app.android.barrier.SchedulePanel;
import game.main.GameView;
import game.main.Packet;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

/**
 * Buttons of the sea-disappeared dialog: 0 opens the daily schedule page where the login reward
 * is taken, 1 opens the mall.
 */
final class LoginRewardHandler extends DialogButtonAction {
	LoginRewardHandler() {
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView button, byte flag) {
		dialog.dispose();
		switch (button.zOrder) {
		case 0:
			new SchedulePanel(1).show();
			break;
		case 1:
			Packet packet = Packet.buildShortTwoBytes((short) 9999, (byte) 0, (byte) 0);
			packet.ready = true;
			GameView.send(true, packet);
			break;
		}
	}
}

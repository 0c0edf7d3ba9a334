package mmo3.dialog;

import app.android.barrier.ChatInfo;
import game.main.BattleScreen;
import game.main.GameView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;

/**
 * OK of the first student tip: closes the dialog and enters the guided battle the NPC service
 * built, as the service does without the tip.
 */
final class GuideStartHandler extends DialogButtonAction {
	private final BattleScreen screen;

	GuideStartHandler(BattleScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView button, byte flag) {
		dialog.dispose();
		ChatInfo.closeAll();
		GameView.activeScene = this.screen;
		GameView.sendCommand((byte) 21);
	}
}

/*
 * Answers with the stored id whatever view is clicked. After closing the dialog, it sends a packet
 * of the id and 1 when the view's zOrder is 8000, or the id and 0 for any other view.
 */
package game.main;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class TeamInviteListener extends DialogButtonAction {
	final GameView controller;
	final int id;

	TeamInviteListener(GameView controller, int id) {
		this.controller = controller;
		this.id = id;
	}

	@Override
	public final void onAction(PopupDialog dialog, ClickableView view, byte code) {
		dialog.dispose();
		boolean accepted = view.zOrder == 8000;
		Packet packet = Packet.ofIntByte(this.id, accepted ? (byte) 1 : 0);
		GameView.send(false, packet);
	}
}

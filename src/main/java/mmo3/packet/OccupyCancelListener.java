/*
 * Action for the cancel button of the occupation wait dialog: it resends an OccupyCityPacket built
 * from the cityId and mode last stored in OccupyCityPacket's static fields, via GameView.send.
 */
package mmo3.packet;

import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;

final class OccupyCancelListener extends DialogButtonAction {
	@Override
	public final void onAction(PopupDialog dialog, ClickableView btn,
			byte flags) {
		OccupyCityPacket pk = new OccupyCityPacket(OccupyCityPacket.cityId,
				OccupyCityPacket.mode);
		GameView.send(true, pk);
	}
}

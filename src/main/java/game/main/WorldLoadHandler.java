/*
 * Closes the popup, then shows SchoolTips.showPlunderTip, whatever button was pressed; the packet
 * field is only held.
 */
package game.main;

import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.dialog.SchoolTips;

final class WorldLoadHandler extends DialogButtonAction {
	final Packet	packet;

	WorldLoadHandler(final Packet owner) {
		packet = owner;
	}

	@Override
	public final void onAction(final PopupDialog pd, final ClickableView cli, final byte flag) {
		pd.dispose();
		SchoolTips.showPlunderTip();
	}
}

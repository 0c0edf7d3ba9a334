/*
 * Closes the popup, then opens the comparison dialog for the stored equipment through
 * CompareTooltip.showCompareDialog with a flag of -1, whatever button was pressed.
 */
package game.main;

import game.android.battle.Equipment;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;

final class ItemEquipHandler extends DialogButtonAction {
	final Packet   packet;
	final Equipment   equipment;

	ItemEquipHandler(final Packet p, final Equipment e) {
		packet = p;
		equipment = e;
	}

	@Override
	public final void onAction(final PopupDialog pd, final ClickableView cli, final byte flag) {
		pd.dispose();
		CompareTooltip.showCompareDialog(equipment, (byte)-1);
	}
}

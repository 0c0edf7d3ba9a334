package mmo3.dialog;

import app.android.barrier.EnhancePanel;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;

/**
 * Last step of the enhance-equipment guide: when the tip on the enhance button ends, the button
 * is pressed for the equipment in the slot.
 */
final class EnhanceEquipConfirmStep extends GuideStep {
	final ClickableView target;
	final ItemSlot equipSlot;
	final EnhancePanel panel;

	EnhanceEquipConfirmStep(ClickableView target, ItemSlot equipSlot, EnhancePanel panel) {
		this.target = target;
		this.equipSlot = equipSlot;
		this.panel = panel;
	}

	@Override
	public final void onAction() {
		// Only while the slot still holds the equipment and the panel is the open one.
		if (this.equipSlot.getStack() != null && EnhancePanel.instance == this.panel) {
			this.target.fireClick();
		}
	}
}

package mmo3.android.trade;

import mmo3.android.ui.list.TabSelectListener;

/**
 * Tabs of the gem panel: bag 1 (bag index 20, 32 cells), bag 2 (52, 32 cells) and the worn
 * equipment (0, 20 cells). The chosen page is loaded into the grid and the selected equipment and
 * gem are faded where they lie on it.
 */
final class PageChangeListener implements TabSelectListener {
    final EquipGemPanel owner;

    PageChangeListener(EquipGemPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onTabSelected(int index) {
        switch (index) {
        case 0:
            owner.gemSlotOffset = 20;
            break;
        case 1:
            owner.gemSlotOffset = 52;
            break;
        case 2:
            owner.gemSlotOffset = 0;
            break;
        default:
            return;
        }
        owner.gemGrid.setItems(owner.getGemSlots());
        int cells = owner.gemSlotOffset == 0 ? 20 : 32;
        if (owner.selectedEquip >= owner.gemSlotOffset && owner.selectedEquip < owner.gemSlotOffset + cells)
            owner.gemGrid.getSlot(owner.selectedEquip - owner.gemSlotOffset).setFaded(true);
        if (owner.selectedGem >= owner.gemSlotOffset && owner.selectedGem < owner.gemSlotOffset + cells)
            owner.gemGrid.getSlot(owner.selectedGem - owner.gemSlotOffset).setFaded(true);
        owner.refreshInfo();
    }
}

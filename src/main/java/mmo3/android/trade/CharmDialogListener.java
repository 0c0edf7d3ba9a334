/*
 * When a state transition ends, refills the gem grid from the owner's slots. It then fades the
 * cells of the selected equipment and gem when they fall on the page starting at gemSlotOffset,
 * and refreshes the owner's info.
 */
package mmo3.android.trade;

import mmo3.android.ui.list.BaseStateListener;

final class CharmDialogListener extends BaseStateListener {
    final EquipGemPanel owner;
    CharmDialogListener(EquipGemPanel equipgempanel)
    {
        owner = equipgempanel;
    }

    @Override
    public final void onEnd()
    {
        // The grid is refilled first, so the getSlot calls below read the new cells.
        owner.gemGrid.setItems(owner.getGemSlots());
        // The page at offset 0 holds 20 cells and later pages hold 32. A selection is faded only
        // when it falls on this page; offset 52 with selectedGem 60 fades cell 8.
        if(owner.gemSlotOffset == 0)
        {
            if(owner.selectedEquip >= owner.gemSlotOffset && owner.selectedEquip < owner.gemSlotOffset + 20)
                owner.gemGrid.getSlot(owner.selectedEquip - owner.gemSlotOffset).setFaded(true);
            if(owner.selectedGem >= owner.gemSlotOffset && owner.selectedGem < owner.gemSlotOffset + 20)
                owner.gemGrid.getSlot(owner.selectedGem - owner.gemSlotOffset).setFaded(true);
        } else
        {
            // This uses the same bounds test with 32 cells; the cell index is the slot minus
            // gemSlotOffset, so it stays within 0 to 31.
            if(owner.selectedEquip >= owner.gemSlotOffset && owner.selectedEquip < owner.gemSlotOffset + 32)
                owner.gemGrid.getSlot(owner.selectedEquip - owner.gemSlotOffset).setFaded(true);
            if(owner.selectedGem >= owner.gemSlotOffset && owner.selectedGem < owner.gemSlotOffset + 32)
                owner.gemGrid.getSlot(owner.selectedGem - owner.gemSlotOffset).setFaded(true);
        }
        // The info refresh comes last, after the grid and its fading are updated.
        owner.refreshInfo();
    }
}

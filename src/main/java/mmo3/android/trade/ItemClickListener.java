/*
 * Handles taps on EquipGemPanel's views. Each tap plays a click sound, then the view's zOrder
 * decides whether EquipGemPanel's static helpers open the extirpate menu or the enchase
 * confirmation for the panel held in owner.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class ItemClickListener implements ClickListener {
    /**
     * Panel passed to the static helpers; it is set once in the constructor.
     */
    final EquipGemPanel owner;
    ItemClickListener(EquipGemPanel equipgempanel)
    {
        owner = equipgempanel;
    }

    @Override
    public final void onClick(ClickableView clickableview)
    {
        SoundManager.playSound(R.raw.audio_11);
        // Only tags 1 and 2 do anything. Other tags are ignored after the sound is played.
        switch(clickableview.zOrder)
        {
        default:
            return;

        case 1:
            EquipGemPanel.showExtirpateMenu(owner);
            return;

        case 2:
            EquipGemPanel.showEnchaseConfirm(owner);
            return;
        }
    }

}

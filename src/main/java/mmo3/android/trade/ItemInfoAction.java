/*
 * Closes the item info dialog shown from the gem panel and acts on the choice. The 8000 button
 * (0x1f40) tries to select the focused cell's item. Any other button clears the equipment or gem
 * selection with a sound. Types other than 1 and 7 can at most raise the warning.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import game.android.battle.Equipment;
import game.android.battle.Item3;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class ItemInfoAction extends DialogButtonAction {
    final Item3 item;
    final EquipGemPanel owner;
    ItemInfoAction(EquipGemPanel equipgempanel, Item3 gameitem)
    {
        owner = equipgempanel;
        item = gameitem;
    }

    @Override
    public final void onAction(PopupDialog popupdialog, ClickableView clickableview, byte byte0)
    {
        popupdialog.dispose();
        if(clickableview.zOrder == 0x1f40)
        {
            // The inventory index used below is gemSlotOffset + focusIndex cast to short: offset
            // 40 and focus 3 select slot 43.
            boolean flag2;
            // A type 1 item is cast to Equipment, so it must be one. A type 1 item with
            // socketCount 0 fails the type 7 test and reaches the warning check.
            if(item.type == 1)
                flag2 = true;
            else
                flag2 = false;
            // This repeats the drop rules at the current cell's inventory index: socketed
            // equipment goes to selectEquip and a type 7 item with equipment present goes to
            // selectGem.
            if(flag2 && ((Equipment)item).socketCount > 0)
                owner.selectEquip((short)(owner.gemSlotOffset + owner.focusIndex), true);
            else
            {
                boolean flag1;
                if(item.type == 7)
                    flag1 = true;
                else
                    flag1 = false;
                // A gem is chosen only while the equip slot holds a stack, so picking a gem needs
                // equipment placed first.
                if(flag1 && owner.equipSlot.getStack() != null)
                    owner.selectGem((short)(owner.gemSlotOffset + owner.focusIndex));
                else
                if(clickableview.getText().equals(MainActivity.instance.getString(R.string.ok)))
                {
                    // Reached only when the clicked button's text equals the ok string, for an
                    // item that fits neither rule; with any other label this path does nothing.
                    GameView.showWarning(MainActivity.instance.getString(R.string.equip_enchase_cannot));
                }
            }
        } else
        {
            boolean flag;
            if(item.type == 1)
                flag = true;
            else
                flag = false;
            // On cancel, type 1 calls selectEquip with -1 and type 7 calls selectGem with -1.
            // Other types do nothing.
            if(flag)
            {
                // The equipment cancel plays audio_07 and clears with selectEquip(-1, false); the
                // gem cancel below plays audio_27 instead.
                SoundManager.playSound(R.raw.audio_07);
                owner.selectEquip((short)-1, false);
            } else
            if(item.type == 7)
            {
                SoundManager.playSound(R.raw.audio_27);
                owner.selectGem((short)-1);
            }
        }
    }
}

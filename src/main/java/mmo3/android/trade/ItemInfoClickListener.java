/*
 * Shows a CompareTooltip for the item portrait of a clicked ItemSlot, skipping empty slots and
 * items whose isSpecial returns true. The text shows grade and level icons followed by the name.
 * When showNote is false, a request is sent and a loading line is appended.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import game.android.battle.Item;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class ItemInfoClickListener implements ClickListener {
    final EquipEnhanceView owner;
    ItemInfoClickListener(EquipEnhanceView equipenhanceview)
    {
        owner = equipenhanceview;
    }

    @Override
    public final void onClick(ClickableView clickableview)
    {
        ItemSlot itemslot = (ItemSlot)clickableview;
        Item item;
        if(itemslot != null)
            item = itemslot.getPortrait();
        else
            item = null;
        if(item != null && !item.isSpecial())
        {
            CompareTooltip comparetooltip = new CompareTooltip(itemslot, true);
            comparetooltip.setZOrder(item.itemId);
            String s1 = item.getDisplayName();
            // The request is a packet of the item id. It is registered with the owning view
            // through GameState.sendPacket before GameView.send posts it.
            if(!item.showNote)
            {
                String s2 = (new StringBuilder(String.valueOf(s1))).append(MainActivity.instance.getString(R.string.new_line)).append(MainActivity.instance.getString(R.string.tips_loading)).toString();
                Packet packet = Packet.ofInt(item.itemId);
                GameState.sendPacket(packet, owner);
                GameView.send(false, packet);
                s1 = s2;
            }
            RichText richtext = new RichText(Layout.defaultLayout);
            richtext.setColor(0xff2e2405);
            // grade and level index the icon arrays directly, so they must lie within those
            // arrays' bounds.
            richtext.appendIcons(new CachedImage[] {
                GameState.bgIcons[item.grade], GameState.icons[item.level]
            });
            richtext.appendText(s1);
            comparetooltip.showRichText(richtext);
            comparetooltip.show();
        }
    }
}

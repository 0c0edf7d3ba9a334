/*
 * Switches the character between a preview built from the equipment in slot 11 and a look rebuilt
 * from the equip bit field without it. Nothing happens unless the panel has a bag view and the
 * player has something in slot 11. The chosen state is read from the bag view and saved to the
 * settings, and the view's checked flag is set to its opposite. Then the character's animation
 * data is rebuilt for that state and the warehouse view is reloaded.
 */
package mmo3.android.trade;

import game.android.battle.Equipment;
import game.android.battle.GameState;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.image.ImageLoader;
import app.android.barrier.ChatInfo;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class ItemPanelEquipClickHandler
implements ClickListener {

    final ItemPanel owner;

    ItemPanelEquipClickHandler(ItemPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(ClickableView view) {
        if (owner.bagView != null) {
            Equipment equip = GameState.instance.player.getEquip((short) 11);
            if (equip != null) {
                GameState.toggleState = owner.bagView.getSelectedState();
                GameState.saveSettings();
                owner.bagView.setChecked(!GameState.toggleState);
                PlayerCharacter character = GameState.instance.player;
                if (GameState.toggleState) {
                    ImageLoader loader = character.previewEquip(equip);
                    character.setAnimationData(loader);
                    character.refresh();
                    character.loadAnimation();
                    character.setFrame(-1);
                    character.setActive(false);
                    GameState.attach(loader, character);
                    owner.reloadWarehouse();
                    // When ChatInfo.instance exists, it is reset, removed from the touch
                    // dispatcher and shown again after the look changes.
                    if (ChatInfo.instance != null) {
                        ChatInfo.reset();
                        TouchDispatcher.removeLayer(ChatInfo.instance);
                        ChatInfo.instance.show();
                    }
                } else {
                    character.getAnimationData();
                    // Passes null for slot 11, then writes slot 3's look into bit field 15
                    // together with its rank, using maleStyle for male characters and minLevel
                    // otherwise. Slot 1 is encoded into the same bits before a loader is built
                    // from them.
                    character.buildEquipState((Equipment) null, 11);
                    equip = character.getEquip((short) 3);
                    if (equip != null) {
                        short look;
                        if (character.isMale())
                            look = equip.maleStyle;
                        else
                            look = equip.minLevel;
                        PlayerCharacter.writeBitField(character.equipBits, 15, look, equip.rank);
                    }
                    equip = character.getEquip((short) 1);
                    if (equip != null)
                        PlayerCharacter.encodeItemBits(equip, character.equipBits);
                    ImageLoader itemLoader = ImageLoader.createLoader(character.equipBits);
                    itemLoader.build();
                    character.setAnimationData(itemLoader);
                    GameState.attach(itemLoader, character);
                    character.loadAnimation();
                    character.setFrame(-1);
                    character.setActive(false);
                    GameState.attach(character.getAnimationData(), character);
                    character.refresh();
                    owner.reloadWarehouse();
                }
            }
        }
    }
}

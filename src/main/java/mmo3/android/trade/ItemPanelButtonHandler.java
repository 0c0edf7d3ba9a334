/*
 * Dispatches clicks on the item panel's buttons by the clicked view's zOrder, after playing a
 * click sound. Most cases read or change state shared on the owning ItemPanel: the selected slot,
 * bag mode, which of the list, info and compare panels is active, and the static
 * GameState.compareMode. Cases that change visible panels end with refreshMenuButtons. Item
 * actions go through static ItemPanel helpers or open tab windows, keyed by the item's absolute
 * index.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.SoundManager;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import app.android.barrier.TabPanel;
import mmo3.dialog.DialogFactory;
import game.main.MainActivity;

final class ItemPanelButtonHandler implements ClickListener {
   final ItemPanel panel;

   ItemPanelButtonHandler(ItemPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void onClick(ClickableView view) {
      SoundManager.playSound(R.raw.audio_11);
      // Absolute item index is slotOffset plus the selected position; for example, offset 20 and
      // slot 3 give 23. It is computed before the switch, even for cases that ignore it.
      short index = (short)(this.panel.slotOffset + this.panel.selectedSlot);
      switch(view.zOrder) {
      case 1:
         this.panel.update();
         return;
      case 2:
         // Use here and sell in case 3 act only while a grid slot is selected; with an equipment
         // slot selected they do nothing.
         if(this.panel.inBagMode) {
            ItemPanel.useItemOf(this.panel, index);
            return;
         }
         return;
      case 3:
         if(this.panel.inBagMode) {
            ItemPanel.sellOrDiscardOf(this.panel, index);
            return;
         }
         return;
      case 4:
         // Runs only while prevEquipButton is hidden, which is the state case 5 leaves behind. It
         // brings back the list (bag view in layer 13504, pet panel otherwise), hides both detail
         // panels and flips the two buttons, so that case 5 becomes the one that can run.
         if(this.panel.prevEquipButton.hidden) {
            if(this.panel.layer == 13504) {
               this.panel.bagView.setActive(true);
            } else {
               this.panel.petPanel.setActive(true);
            }

            this.panel.infoPanel.setActive(false);
            this.panel.equipPanel.setActive(false);
            // The cursor frame is toggled only outside bag mode, both here and in case 5.
            if(!this.panel.inBagMode) {
               this.panel.cursorFrame.setActive(true);
            }

            this.panel.prevEquipButton.setHidden(false);
            this.panel.nextEquipButton.setHidden(true);
            this.panel.refreshMenuButtons();
            return;
         }
         return;
      case 5:
         if(this.panel.nextEquipButton.hidden) {
            if(this.panel.layer == 13504) {
               this.panel.bagView.setActive(false);
            } else {
               this.panel.petPanel.setActive(false);
            }

            ItemStack stack = null;
            if(this.panel.inBagMode) {
               stack = this.panel.itemGrid.getSlot(this.panel.selectedSlot).getStack();
            }

            // The compare panel replaces the info panel only when compare mode is on, the layer is
            // 13504, and the selected grid stack is a non-empty weapon-type item. An empty slot or
            // an equipment-slot selection gets the info panel.
            if(GameState.compareMode && stack != null && stack.item != null && stack.count > 0 && this.panel.layer == 13504 && stack.item.isWeaponType()) {
               this.panel.equipPanel.setActive(true);
            } else {
               this.panel.infoPanel.setActive(true);
            }

            if(!this.panel.inBagMode) {
               this.panel.cursorFrame.setActive(false);
            }

            this.panel.prevEquipButton.setHidden(true);
            this.panel.nextEquipButton.setHidden(false);
            this.panel.refreshMenuButtons();
            return;
         }
         return;
      case 6:
      case 7:
      case 10:
         boolean enabled;
         // Flips the static compare flag, which keeps its value for later panels, and shows
         // exactly one of the info and compare panels.
         if(!GameState.compareMode) {
            enabled = true;
         } else {
            enabled = false;
         }

         GameState.compareMode = enabled;
         this.panel.infoPanel.setActive(!GameState.compareMode);
         this.panel.equipPanel.setActive(GameState.compareMode);
         this.panel.refreshMenuButtons();
         return;
      case 8:
         // Cases 8 and 9 swap which comparison is shown. Each acts only in bag mode, outside layer
         // 13530, and while its own button is visible. Both cast the selected stack's item to
         // Equipment, so the selection must hold equipment.
         if(this.panel.layer != 13530 && this.panel.inBagMode && !this.panel.leftSlotButton.hidden) {
            this.panel.leftSlotButton.setHidden(true);
            this.panel.rightSlotButton.setHidden(false);
            Equipment equipment = (Equipment)this.panel.itemGrid.getSlot(this.panel.selectedSlot).getStack().item;
            ItemPanel.showEquipCompare(this.panel, equipment);
            return;
         }
         return;
      case 9:
         if(this.panel.layer != 13530 && this.panel.inBagMode && !this.panel.rightSlotButton.hidden) {
            this.panel.leftSlotButton.setHidden(false);
            this.panel.rightSlotButton.setHidden(true);
            Equipment equipment = (Equipment)this.panel.itemGrid.getSlot(this.panel.selectedSlot).getStack().item;
            byte type = equipment.itemType;
            // Kind A accessories are compared against slot 14 and kind B against 15; other
            // equipment uses its own itemType.
            if(equipment.isAccessoryA()) {
               type = 14;
            } else if(equipment.isAccessoryB()) {
               type = 15;
            }

            ItemPanel.showEquipCompareAt(this.panel, equipment, type);
            return;
         }
         return;
      default:
         return;
      case 11:
         // In layer 13504 this button equips from the bag; in any other layer it moves the item
         // back to the bag.
         if(this.panel.layer == 13504) {
            ItemPanel.equipFromBagOf(this.panel, index);
            return;
         }

         ItemPanel.moveToBagOf(this.panel, index);
         return;
      case 12:
         this.panel.showItemMenu(index);
         return;
      case 13:
         // The enchase and identify tabs both open on the same absolute index. Only the enchase
         // tab also gets the panel's destroy listener.
         TabPanel enchaseTab = new TabPanel(12099, MainActivity.instance.getString(R.string.enchase), new EquipGemPanel(index), (byte)16);
         enchaseTab.setStateListener(this.panel.menuListener);
         enchaseTab.setDestroyListener(this.panel.enchaseListener);
         enchaseTab.show();
         return;
      case 14:
         TabPanel identifyTab = new TabPanel(12099, MainActivity.instance.getString(R.string.identify), new IdentifyWindow(index), (byte)16);
         identifyTab.setStateListener(this.panel.menuListener);
         identifyTab.show();
         return;
      case 15:
         ItemPanel.useItemSlotOf(this.panel, index);
         return;
      case 16:
         this.panel.takeOffItem();
         return;
      case 17:
         // A player who is not busy gets the VIP dialog, and a busy one the VIP purchase dialog,
         // both for the player's task.
         if(!GameState.instance.player.isBusy()) {
            DialogFactory.createVipDialog(GameState.instance.player.task);
            return;
         }

         DialogFactory.createVipPurchaseDialog(GameState.instance.player.task);
         return;
      }
   }
}

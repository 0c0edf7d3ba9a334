/*
 * Builds and runs the inventory screen. On the left, a 32-cell grid pages through the bag and
 * warehouse part of the player's slot array. On the right it shows either the player's equipment
 * (layer 13504) or one pet's three equipment slots (layer 13530), beside a details panel, a
 * compare panel and context buttons. Taps reach the panel through listener objects created with
 * this, and the package-level static methods forward to the private actions. Actions check local
 * state, often change the player's slots at once, then send a Packet; onResult redraws when the
 * server answers. slotOffset, selectedSlot and inBagMode together pick the slot every action works
 * on, and updateClipRect creates every widget the other methods use.
 */
package mmo3.android.trade;

import java.util.Vector;

import com.lantenor.game.uc.R;

import mmo3.android.map.WorldMap;
import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.archive.SoundManager;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.Updatable;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.DestroyListener;
import mmo3.android.ui.list.EquipCompareView;
import mmo3.android.ui.list.EquipPanel;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.StateListener2;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TouchListener;
import app.android.barrier.ChatInfo;
import app.android.barrier.TabPanel;
import mmo3.android.image.ImageLoader;
import game.android.battle.UsableItem;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import game.android.battle.Item2;
import game.android.battle.EquipItem;
import game.android.battle.SkillEffects;
import mmo3.android.ui.GuideTipView;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;

/**
 * Inventory/item panel
 * Displays bag and warehouse pages next to the player's or a pet's equipment
 */
public final class ItemPanel extends MenuPanel implements Updatable {

    /**
     * Set to the requesting panel by requestWarehouseExpansion and cleared at the top of every
     * onResult call, before the opcode is looked at or the panel's visibility is checked.
     */
    public static ResultListener resultListener;

    /**
     * Tab captions built once in the static block, in the order setPage numbers its pages: three,
     * four or five entries (bag 1, bag 2, then warehouse 1 to 3). The array chosen in
     * updateClipRect caps which warehouse pages can be reached.
     */
    private static final String[] slotLabels3;
    private static final String[] slotLabels4;
    private static final String[] slotLabels5;

    // Item grid
    ItemGrid itemGrid;

    // Tab strips
    TabStrip tabBar;

    // Sell/warehouse/bag buttons
    private ClickableView bagButton;
    ClickableView warehouseButton;
    ClickableView sellButton;

    // Currency labels
    private TextLabel goldLabel;
    private TextLabel silverLabel;
    private TextLabel copperLabel;

    // Header labels
    private TextLabel itemNameLabel;
    private TextLabel levelLabel;

    // Selector cursor
    AnimatedView cursorFrame;

    /** Previous/next equipment page buttons */
    ClickableView prevEquipButton;
    ClickableView nextEquipButton;

    /**
     * True while the selection is a cell of the item grid; false while it is a slot of the
     * player's equipment view or of the pet panel. refreshDetails, refreshMenuButtons, takeOffItem
     * and showRepairOrInfo read selectedSlot differently depending on it.
     */
    boolean inBagMode = true;
    /**
     * Reset to 0 together with selectedSlot in the final block of onResult.
     */
    int selectedIndex = -1;
    /**
     * Index of the selected cell. In bag mode it is relative to the grid, so the absolute slot is
     * slotOffset + selectedSlot: warehouse page 1 (offset 92), cell 5, is slot 97. In the player's
     * equipment view it is the equipment slot itself; in the pet view it runs 20 to 22 and maps to
     * pet.equipped[selectedSlot - 20].
     */
    public int selectedSlot = 0;

    // Item details
    ContainerWidget infoPanel;
    private ItemSlot itemIcon;
    private TextLabel itemTitleLabel;
    private KineticPanel descriptionBox;
    private TextLabel descriptionText;
    private EffectView equipSprite;

    // Equipment compare panel
    ContainerWidget equipPanel;
    private EffectView beforeEquipSprite;
    private EffectView afterEquipSprite;
    private ItemSlot beforeEquipIcon;
    private TextLabel beforeEquipLabel;
    private ItemSlot afterEquipIcon;
    private TextLabel afterEquipLabel;
    private EquipCompareView equipDiffList;

    /** Left/right slot buttons for rings and charms */
    ClickableView leftSlotButton;
    ClickableView rightSlotButton;
    private ClickableView takeOffButton;
    private ClickableView compareButton;
    private ClickableView useButton;
    private ClickableView equipButton;
    private ClickableView identifyButton;
    private ClickableView enchaseButton;
    private ClickableView attributeIdentifyButton;

    // Player equipment view
    EquipPanel bagView;

    // Pet equipment view
    EquipItem pet;
    ItemSlot[] petSlots;
    ContainerWidget petPanel;
    private EffectView petSpriteView;

    // Fatigue bar for the pet
    private ImageWidget scrollBar;
    private TextLabel durabilityLabel;

    /**
     * Disposed when an opcode 186 result arrives, before the received items are listed.
     */
    PopupDialog activeDialog;

    /** View-only mode */
    boolean viewOnly = false;
    /**
     * Absolute slot index of the grid's first cell. setPage sets it to 20 or 52 for the two bag
     * pages and to 92, 124 or 156 for the warehouse pages. Menus, buttons and the sell action
     * treat any offset of 92 or more as the warehouse.
     */
    int slotOffset = 20;

    /**
     * Enlarged item slot, five quarters of a cell and hidden at first. It is created only when the
     * panel is not view-only, so it stays null in view-only mode.
     */
    ItemSlot hoverSlot = null;
    /**
     * Horizontal gap between grid cells, stored by updateClipRect so that setPage can space the
     * bag, warehouse and sell buttons with the same gap.
     */
    private int buttonGap = 0;
    /**
     * Bottom edge of the pet title image in the pet view. refreshPet uses it as the height of the
     * box the pet sprite is centred in.
     */
    private int petFooterY = 0;

    // Callback listeners
    private TabSelectListener fieldListener = new ItemPanelTabHandler(this);
    private TouchListener gridListener = new ItemPanelGridHandler(this);
    private TouchListener petGridListener = new ItemPanelEquipSlotHandler(this);
    private ClickListener actionListener = new ItemPanelEquipClickHandler(this);
    private ClickListener sellListener = new ItemPanelButtonHandler(this);
    StateListener2 menuListener = new ItemPanelStateHandler(this);
    DestroyListener enchaseListener = new ItemPanelDestroyHandler(this);

    static {
        // Runs at class initialisation and reads MainActivity.instance, so the activity must exist
        // before ItemPanel is first used. Each caption is the localized bag or warehouse word
        // followed by a page digit.
        String bag = MainActivity.instance.getString(R.string.bag);
        String warehouse = MainActivity.instance.getString(R.string.warehouse);
        slotLabels3 = new String[] {bag + "1", bag + "2", warehouse + "1"};
        slotLabels4 = new String[] {bag + "1", bag + "2", warehouse + "1", warehouse + "2"};
        slotLabels5 = new String[] {bag + "1", bag + "2", warehouse + "1", warehouse + "2", warehouse + "3"};
    }

    /**
     * Player inventory. Layer 13504 makes updateClipRect build the player's equipment view and the
     * money bar, and routes equip, use and take-off actions to the player.
     */
    public ItemPanel() {
        super(13504);
    }

    /** View profile */
    public ItemPanel(byte view) {
        // The byte argument is never read; only the overload matters. View-only mode skips
        // creating the sell, warehouse and bag buttons and the hover slot, shows tabs only for
        // open warehouse pages, skips the purchase prompt in setPage, and turns equipment slot
        // taps into showRepairOrInfo.
        super(13504);
        viewOnly = true;
    }

    /** Handle pet equipment */
    public ItemPanel(EquipItem pet) {
        // Pet inventory. Layer 13530 builds the three-slot pet panel instead of the player's
        // equipment view. pet must be non-null, because updateClipRect sizes petSlots from
        // pet.equipped.
        super(13530);
        this.pet = pet;
    }

    /**
     * Values above 100000000 are shown in thousands with a K suffix, using integer division:
     * 150000000 becomes 150000K, while exactly 100000000 is not above the limit and stays in full.
     */
    private static String formatMoney(int money) {
        String money_ = "" + money;
        return money > 100000000 ? money / 1000 + "K" : money_;
    }

    /**
     * Points a guide tip at the menu's back button. Nothing is shown when the model has no back
     * button.
     */
    static void showCloseTip(ItemPanel panel) {
        ClickableView closeButton = panel.model.getBackButton();
        if (closeButton != null) {
            GuideTipView tip = new GuideTipView(closeButton);
            tip.setText(MainActivity.instance.getString(R.string.tip_teach_equip4));
            tip.setStateListener(new ItemPanelTeachEquipCallback(panel, closeButton));
            tip.show();
        }
    }

    /**
     * Package-level forwarder so that other code in this package can open the item menu with a
     * chosen equipment slot. It returns null when the slot is empty.
     */
    static PopupDialog itemMenuFor(ItemPanel panel, short slot, byte equipSlot) {
        return panel.buildItemMenu(slot, equipSlot);
    }

    /** Build popup menu for item operations */
    private PopupDialog buildItemMenu(short slot, byte equipSlot) {
        // Builds the option list for the item in the absolute slot and shows it in a popup.
        // equipSlot is -1 for the item's own slot, or a chosen left or right accessory slot. It
        // returns the shown dialog, or null without showing anything when the slot has no item or
        // a count of zero.
        ItemStack stack = GameState.instance.player.getSlot(slot);
        PopupDialog itemMenu;
        if (stack != null && stack.item != null && stack.count > 0) {
            Item3 item = stack.item;
            Vector opts = new Vector();
            // Set when the menu shows the comparison with the worn equipment
            int bit;
            // Warehouse pages (offset 92 and above) offer only moving the item back to the bag;
            // equip, use, sell and the rest exist only on bag pages.
            if (slotOffset >= 92) {
                opts.addElement(MainActivity.instance.getString(R.string.put_in_bag));
                bit = 0;
            } else {
                // Player view: equip plus a compare toggle. In compare mode, a ring or charm with
                // no chosen slot (equipSlot -1) still gets equip_compare, since its comparison
                // first needs a side. Every other equipment gets cancel_compare and bit 1, so the
                // popup below shows the comparison.
                if (layer == 13504 && item.isWeaponType()) {
                    opts.addElement(MainActivity.instance.getString(R.string.equip));
                    Equipment equip = (Equipment) item;
                    if (GameState.compareMode && (!equip.isAccessoryA() && !equip.isAccessoryB() || equipSlot != -1)) {
                        opts.addElement(MainActivity.instance.getString(R.string.cancel_compare));
                        bit = 1;
                    } else {
                        opts.addElement(MainActivity.instance.getString(R.string.equip_compare));
                        bit = 0;
                    }
                } else if (layer == 13530 && (item.type == 1 && ((Equipment) item).itemType == 20
                        && pet.isPetEquipped((Equipment) item)
                        || item.type == 1 && ((Equipment) item).itemType == 21
                        || item.type == 1 && ((Equipment) item).itemType == 22)) {
                    // Pet view: equipment with itemType 20 also needs pet.isPetEquipped to accept
                    // it, while itemType 21 and 22 qualify without that check.
                    opts.addElement(MainActivity.instance.getString(R.string.equip));
                    if (!GameState.compareMode) {
                        opts.addElement(MainActivity.instance.getString(R.string.equip_compare));
                        bit = 0;
                    } else {
                        opts.addElement(MainActivity.instance.getString(R.string.cancel_compare));
                        bit = 1;
                    }
                } else {
                    bit = 0;
                }
                // Socket and unknown-attribute entries are added for any equipment with a nonzero
                // count, in either view.
                if (item.type == 1) {
                    Equipment equip = (Equipment) item;
                    if (equip.socketCount > 0) {
                        opts.addElement(MainActivity.instance.getString(R.string.gem_enchase));
                    }
                    if (equip.unknownAttrCount > 0) {
                        opts.addElement(MainActivity.instance.getString(R.string.attribute_identify));
                    }
                }
                // refreshMenuButtons offers its use button for the same types and ids, so the menu
                // and the buttons agree on usable items.
                if (stack.item.type == 2 || stack.item.type == 9 || stack.item.type == 11
                        || stack.item.id == 9994 || stack.item.id == 9993 || stack.item.type == 12) {
                    opts.addElement(MainActivity.instance.getString(R.string.use));
                }
                if (item.type == 8) {
                    opts.addElement(MainActivity.instance.getString(R.string.identify_item));
                }
                // Every bag item ends with put-in-warehouse and sell, whatever its type. Sell can
                // still turn into a discard in sellOrDiscard.
                opts.addElement(MainActivity.instance.getString(R.string.put_in_warehouse));
                opts.addElement(MainActivity.instance.getString(R.string.sell));
            }
            itemMenu = new PopupDialog((byte) 0);
            itemMenu.setText(MainActivity.instance.getString(R.string.item_info));
            // With bit set, the popup compares the item with what is worn in the target slot. The
            // target is the chosen accessory slot, or the item's own itemType when equipSlot is
            // -1. Otherwise the popup only shows the item.
            if (bit != 0) {
                byte targetSlot = equipSlot == -1 ? ((Equipment) item).itemType : equipSlot;
                itemMenu.showEquipSlots(pet, (Equipment) item, targetSlot);
            } else {
                itemMenu.showItem(item);
            }
            // Add options
            itemMenu.addOptions(opts, new ItemPanelMenuHandler(this, equipSlot));
            itemMenu.show();
        } else {
            itemMenu = null;
        }
        return itemMenu;
    }

    /**
     * Dispatches a chosen menu entry by comparing its text with the localized strings, so the
     * entries must come from the same resources. The item acted on is always the current
     * selection, slotOffset + selectedSlot. The slot argument only gives the target equipment slot
     * for equip, with -1 meaning the item's own. A null or back entry does nothing.
     */
    private void handleMenuAction(String menuItem_, short slot) {
        if (menuItem_ == null) return;
        else if (menuItem_.equals(MainActivity.instance.getString(R.string.back))) return;

        short index = (short) (slotOffset + selectedSlot);

        // Perform action
        if (menuItem_.equals(MainActivity.instance.getString(R.string.use))) useItemSlot(index);
        else if (menuItem_.equals(MainActivity.instance.getString(R.string.equip))) {
            // Player view: -1 goes through equipFromBag, which asks for left or right on rings and
            // charms. A given slot equips the item straight there.
            if (layer == 13504) {
                // Equip on player, to the item's own slot unless one was chosen
                if (slot == -1)
                    equipFromBag(index);
                else {
                    equipItem(index, slot);
                }
            } else {
                // Pet equip option
                equipToPet(index);
            }
        }
        else if (menuItem_.equals(MainActivity.instance.getString(R.string.equip_compare))) {
            // The flag is set before redrawing, so refreshDetails brings up the compare panel. The
            // menu is then rebuilt and now offers cancel_compare. Rings and charms first ask for a
            // side through selectEquipSlot, with equip set to false.
            GameState.compareMode = true;
            refreshDetails();
            ItemStack pstack = GameState.instance.player.getSlot(index);
            if (pstack == null || pstack.item == null || pstack.count <= 0) return;
            if (!pstack.item.isAccessoryA() && !pstack.item.isAccessoryB()) buildItemMenu(index, (byte) -1);
            else selectEquipSlot(index, false);
        } else if (menuItem_.equals(MainActivity.instance.getString(R.string.cancel_compare))) {
            // Turning compare off also redraws and reopens the plain menu for the same item.
            GameState.compareMode = false;
            refreshDetails();
            buildItemMenu(index, (byte) -1);
        }
        else if (menuItem_.equals(MainActivity.instance.getString(R.string.put_in_warehouse)) ||
                menuItem_.equals(MainActivity.instance.getString(R.string.put_in_bag))) {
            // Both entries call moveToBag, which picks the direction from the slot range: bag
            // slots go to the warehouse and warehouse slots go to the bag.
            moveToBag(index);
        }
        else if (menuItem_.equals(MainActivity.instance.getString(R.string.sell))) {
            // Warehouse items cannot be sold from here; only a tip is shown.
            if (slotOffset >= 92) GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cant_sell_item_in_warehouse));
            else sellOrDiscard(index);
        }
        else if (menuItem_.equals(MainActivity.instance.getString(R.string.take_off))) {
            takeOffItem();
        } else if (menuItem_.equals(MainActivity.instance.getString(R.string.gem_enchase))) {
            String menuTitle = MainActivity.instance.getString(R.string.enchase);
            // The gem and attribute panels open as separate tab panels that share menuListener.
            // Only the gem panel also gets enchaseListener as its destroy listener.
            EquipGemPanel content = new EquipGemPanel(index);
            TabPanel tab = new TabPanel(12099, menuTitle, content, (byte) 16);
            tab.setStateListener(menuListener);
            tab.setDestroyListener(enchaseListener);
            tab.show();
        } else if (menuItem_.equals(MainActivity.instance.getString(R.string.attribute_identify))) {
            String menuTitle = MainActivity.instance.getString(R.string.identify);
            IdentifyWindow content = new IdentifyWindow(index);
            TabPanel tab = new TabPanel(12099, menuTitle, content, (byte) 16);
            tab.setStateListener(menuListener);
            tab.show();
        } else if (menuItem_.equals(MainActivity.instance.getString(R.string.identify_item))) {
            // The identify entry uses key mode 2 of openOrIdentify, which needs keys that match
            // the item's quality.
            openOrIdentify(index, (byte) 2);
        }
    }

    /**
     * Fills the compare panel for equip against what is worn in slot. In the pet view, slots 20 to
     * 22 read pet.equipped; any other slot reads the player's slots array, so slot must be a valid
     * index there. The preview sprite comes from the object returned by copy() on the player or
     * pet.
     */
    private void updateEquipView(Equipment equip, byte slot) {
        // Show what is currently worn in the slot
        ItemStack cstack = layer == 13530 && slot >= 20 && slot <= 22 ? pet.equipped[slot - 20]
                : GameState.instance.player.slots[slot];
        // Only equipment (type 1) counts as worn. An empty slot or any other item shows the
        // no-equip text on the before side.
        if (cstack != null && cstack.item != null && cstack.item.type == 1) {
            beforeEquipIcon.setTile(cstack.item);
            beforeEquipLabel.setPlainText(cstack.item.name);
        } else {
            beforeEquipIcon.setTile((Item3) null);
            beforeEquipLabel.setPlainText(MainActivity.instance.getString(R.string.no_equip));
        }
        afterEquipIcon.setTile(equip);
        afterEquipLabel.setPlainText(equip.name);
        AnimatedSprite sprite;
        // Player view: the diff list gets the item and the slot, and the preview comes from
        // createInfo on the player's copy, with the animation started.
        if (layer == 13504) {
            equipDiffList.setItem(equip, slot);
            sprite = ((PlayerCharacter) GameState.instance.player.copy()).createInfo(equip);
            sprite.playAnimation(-1);
            sprite.updateAnimation(false);
        } else {
            // Pet view: the diff list compares against the pet. applyBonusOf runs on the pet's
            // copy, and its image is rebuilt from equipBits so the preview carries the new item.
            equipDiffList.refresh(pet, equip, slot);
            EquipItem pet_ = (EquipItem) pet.copy();
            sprite = pet_;
            pet_.applyBonusOf(equip);
            pet_.setAnimationData(ImageLoader.createPetImage(pet_.equipBits));
            pet_.getAnimationData().reset();
            pet_.updateAnimation(false);
            pet_.getAnimationData().build();
        }
        equipSprite.setEffect(sprite);
        // The same sprite goes into both panels. In the details panel it is centred at three
        // quarters of the width and a quarter of the height: with an infoPanel 400 wide and a
        // sprite 80 wide, x = 300 - 40 = 260.
        equipSprite.x = (infoPanel.width * 3 >> 2) - (equipSprite.width >> 1);
        equipSprite.y = (infoPanel.height >> 2) - (equipSprite.height >> 1);

        afterEquipSprite.setEffect(sprite);
        // In the compare panel the after sprite is centred at two thirds of the width and a fifth
        // of the height. reloadWarehouse and refreshPet put the before sprite at one third.
        afterEquipSprite.x = equipPanel.width * 2 / 3 - (afterEquipSprite.width >> 1);
        afterEquipSprite.y = equipPanel.height / 5 - (afterEquipSprite.height >> 1);
    }

    /**
     * The package-level forwarders from here down let other code in this package reach the private
     * actions of a given panel.
     */
    static void switchPage(ItemPanel panel, int page) {
        panel.setPage(page);
    }

    /**
     * Menu entries that carry no equipment slot pass -1, meaning the item's own slot.
     */
    static void menuAction(ItemPanel panel, String menuItem) {
        panel.handleMenuAction(menuItem, (short) -1);
    }

    static void menuActionAt(ItemPanel panel, String menuItem, short slot) {
        panel.handleMenuAction(menuItem, slot);
    }

    /**
     * Compares against the item's own equipment slot, its itemType.
     */
    static void showEquipCompare(ItemPanel panel, Equipment equip) {
        panel.updateEquipView(equip, equip.itemType);
    }

    static void showEquipCompareAt(ItemPanel panel, Equipment equip, byte slot) {
        panel.updateEquipView(equip, slot);
    }

    static void equipFromBagOf(ItemPanel panel, short slot) {
        panel.equipFromBag(slot);
    }

    /**
     * Repair prompt for equip in slot. Both branches attach the same ItemPanelRepairConfirm and
     * differ only in the text. Damaged equipment shows a cost in copper; undamaged equipment shows
     * the no-repair-needed message.
     */
    static void showRepairDialog(ItemPanel panel, short slot, Equipment equip) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.repair_equipment));
        ItemPanelRepairConfirm confirm = new ItemPanelRepairConfirm(panel, equip, slot);
        RichText text = new RichText(Layout.fontSize);
        text.setColor(-13753339);
        // Repair is offered whenever maxDurability exceeds durability, and the price shown comes
        // from equip.repairCost().
        if (equip.maxDurability > equip.durability) {
            text.appendText(MainActivity.instance.getString(R.string.tip_confirm_repair_cost_1));
            text.appendIcon(GameState.copperIcon);
            text.appendText("#ae1717" + equip.repairCost() + "#");
            text.appendText(MainActivity.instance.getString(R.string.tip_confirm_repair_cost_2));
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirm);
        } else {
            text.appendText(MainActivity.instance.getString(R.string.tip_need_not_repair));
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirm);
        }
        dialog.addAlignedText(text, 4);
        dialog.show();
    }

    static void equipItemOf(ItemPanel panel, short slot, short equipSlot) {
        panel.equipItem(slot, equipSlot);
    }

    /** Ask for confirmation before selling [count] items from [slot] */
    private void confirmSell(short slot, short count) {
        // Builds the sale confirmation for count items from slot and hands slot and count to
        // ItemPanelSellConfirm. A zero or negative count, or an empty slot, returns without a
        // dialog. Items whose bindFlags bit 0x1 is clear get only the cannot-sell tip.
        ItemStack sellStack = GameState.instance.player.getSlot(slot);
        if (count <= 0 || sellStack == null || sellStack.item == null || sellStack.count <= 0)
            return;
        if ((sellStack.item.bindFlags & 1) == 0) {
            // Not sellable
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cannot_sell_item));
        } else {
            RichText confirmBox = new RichText(Layout.fontSize);
            confirmBox.setColor(-13753339);
            confirmBox.appendText("\n" + MainActivity.instance.getString(R.string.tip_confirm_sell_1));

            // Sell price for this stack
            Item3 stack = sellStack.item;
            boolean value = false;
            if ((stack.bindFlags & 1) == 0) {
                confirmBox.appendText(MainActivity.instance.getString(R.string.cant_sold));
                confirmBox.height = GameState.sizes[1];
            } else {
                // The price lists one entry per currency, each unit price multiplied by count:
                // agility for gold, intellect for silver, spirit for copper and luck for honor.
                // Selling 3 of an item with intellect 5 and spirit 20 shows silver 15 and copper
                // 60.
                if (stack.agility > 0) {
                    confirmBox.appendIcon(GameState.goldIcon);
                    confirmBox.appendText(" #ae1717" + stack.agility * count + "# ");
                    value = true;
                }
                if (stack.intellect > 0) {
                    confirmBox.appendIcon(GameState.silverIcon);
                    confirmBox.appendText(" #ae1717" + stack.intellect * count + "# ");
                    value = true;
                }
                // Copper is shown whenever neither gold nor silver was, even at zero, so the price
                // line is never empty: an item with all four values at 0 reads copper 0.
                if (!value || stack.spirit > 0) {
                    confirmBox.appendIcon(GameState.copperIcon);
                    confirmBox.appendText(" #ae1717" + stack.spirit * count + "# ");
                }
                if (stack.luck > 0) {
                    confirmBox.appendIcon(GameState.honorIcon);
                    confirmBox.appendText(" #ae1717" + stack.luck * count + "# ");
                }
            }
            confirmBox.appendText(MainActivity.instance.getString(R.string.tip_confirm_sell_2));
            // A count other than one adds the x count suffix and an extra sentence; a single item
            // shows just its name.
            if (count != 1) {
                confirmBox.appendText(" #ae1717" + sellStack.item.name + " x " + count + "# ");
                confirmBox.appendText(MainActivity.instance.getString(R.string.tip_confirm_sell_3));
            } else confirmBox.appendText(" #ae1717" + sellStack.item.name + "# ");
            confirmBox.appendText(MainActivity.instance.getString(R.string.tip_confirm_sell_4));
            confirmBox.appendText("\n");
            confirmBox.appendText(MainActivity.instance.getString(R.string.tip_confirm_sell_5));
            PopupDialog buy_dialog = new PopupDialog((byte) 0);
            buy_dialog.setText(MainActivity.instance.getString(R.string.sure));
            buy_dialog.addAlignedText(confirmBox, 4);
            ItemPanelSellConfirm confirmButton = new ItemPanelSellConfirm(this, slot, count);
            buy_dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirmButton);
            buy_dialog.show();
        }
    }

    /** Select between left and right rings or charms */
    private void selectEquipSlot(short index, boolean equip) {
        // Asks which of two slots a ring or charm goes to, and passes the dialog, the item, equip
        // and index to ItemPanelSlotChoice. Nothing happens outside bag mode, on an empty slot, or
        // for items of neither accessory kind. The compare path calls it with equip false;
        // equipFromBag calls it with true.
        if (!inBagMode) return;
        ItemStack stack = GameState.instance.player.getSlot(index);
        if (stack == null || stack.item == null || stack.count <= 0) return;
        Item3 itemd = stack.item;
        if (!itemd.isAccessoryA() && !itemd.isAccessoryB()) return;
        PopupDialog charm_selection = new PopupDialog((byte) 0);
        charm_selection.setText(MainActivity.instance.getString(R.string.select_equip_pos));
        String[] sel;
        // isAccessoryA gives the ring captions and isAccessoryB the charm captions. The null
        // branch is not reached, because the earlier return excludes items of neither kind.
        if (itemd.isAccessoryA()) sel = new String[]{MainActivity.instance.getString(R.string.left_ring), MainActivity.instance.getString(R.string.right_ring)};
        else if (itemd.isAccessoryB()) sel = new String[]{MainActivity.instance.getString(R.string.left_charm), MainActivity.instance.getString(R.string.right_charm)};
        else sel = null;
        charm_selection.showSelectionList(sel, new ItemPanelSlotChoice(this, charm_selection, itemd, equip, index));
        charm_selection.show();
    }

    /** Point the equip tutorial at the next equipment to wear */
    private void showNextLearnEquip(boolean bag) {
        // Moves the equip tutorial to its next item. bag true asks findTutorialEquipSlot and false
        // asks findSecondTutorialEquipSlot; both return an absolute slot or -1. When there is no
        // item, or the grid is not built yet, the tutorial is ended instead.
        int slot_;
        if (bag) slot_ = GameState.instance.player.findTutorialEquipSlot();
        else slot_ = GameState.instance.player.findSecondTutorialEquipSlot();
        if (slot_ != -1 && itemGrid != null) {
            // A slot at or past slotOffset + 32 lies beyond the current page, so tab 1 is
            // selected. With slotOffset 20, slot 60 is past 52 and falls on the second bag page.
            if (slot_ >= slotOffset + 32) {
                tabBar.selectTab(1, true);
            }
            // The grid cell is the slot minus slotOffset, so the value of slotOffset at this point
            // decides which cell gets the cursor and the tip.
            selectedSlot = slot_ - slotOffset;
            refreshDetails();
            ItemSlot iv = itemGrid.getSlot(slot_ - slotOffset);
            GuideTipView cn_ = new GuideTipView(iv);
            cn_.showTip(MainActivity.instance.getString(R.string.tip_teach_equip2));
            cn_.setStateListener(new ItemPanelTeachBagCallback(this, slot_, bag));
            cn_.show();
        } else {
            // No more items: end the tutorial
            GameState.instance.player.equipTutorial = false;
            // The tutorial end here matches the one in showTeachTip: the flag is cleared and
            // PlayerCharacter.setCounter is called.
            PlayerCharacter.setCounter();
        }
    }

    static void equipToPetOf(ItemPanel panel, short slot) {
        panel.equipToPet(slot);
    }

    /** Move or merge the stack in [from] onto [to] */
    static void moveStack(ItemPanel panel, short from, short to) {
        // Moves the stack in one absolute slot onto another, swapping when the target holds
        // something, and reports a count to the server. Nothing happens when the source is empty.
        ItemStack source = GameState.instance.player.getSlot(from);
        ItemStack target = GameState.instance.player.getSlot(to);
        if (source != null && source.item != null && source.count > 0) {
            // The count sent is the whole source stack, unless both stacks are non-empty and both
            // are below maxStack; then it is the room left in the target. Example: a target
            // holding 7 of a maximum of 10 gives a count of 3.
            short count = source.count;
            if (target != null && target.item != null && target.count > 0
                    && source.count < source.item.maxStack && target.count < target.item.maxStack) {
                count = (short) (target.item.maxStack - target.count);
            }
            // Locally the stacks trade places. A null target clears the source slot through
            // clearSlotRaw; a non-null target, even an empty one, is written back into the source
            // slot.
            GameState.instance.player.setSlot(to, source);
            if (target == null) {
                GameState.instance.player.clearSlotRaw(from);
            } else {
                GameState.instance.player.setSlot(from, target);
            }
            // The packet goes both to GameState.sendPacket with the panel and to GameView.send, as
            // in several other actions here.
            Packet packet = Packet.buildShortTriple(from, to, count);
            GameState.sendPacket(packet, panel);
            GameView.send(false, packet);
        }
    }

    /**
     * Lists received stacks in a popup, one per line, with each item's quality background, icon,
     * name and count. Both opcode branches read the stacks the same way. Nothing is shown when the
     * packet carries no stacks.
     */
    private static void showGotItems(Packet result) {
        ItemStack[] stacks;
        if (result.opcode == 186) {
            stacks = result.getItemStacks();
        } else {
            stacks = result.getItemStacks();
        }
        if (stacks != null && stacks.length > 0) {
            RichText text = new RichText(Layout.fontSize);
            text.setColor(-13753339);
            text.appendText(MainActivity.instance.getString(R.string.have_got));
            text.appendText(MainActivity.instance.getString(R.string.new_line));
            for (int i = 0; i < stacks.length; i++) {
                // bgIcons is indexed by the item's quality and icons by its durability field, so
                // both values must lie within those arrays.
                text.appendIcons(new CachedImage[]{GameState.bgIcons[stacks[i].item.quality], GameState.icons[stacks[i].item.durability]});
                text.appendText(stacks[i].item.name + " x " + stacks[i].count);
                if (i < stacks.length - 1) {
                    text.appendText(MainActivity.instance.getString(R.string.new_line));
                }
            }
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.item_info));
            dialog.addAlignedText(text, 33);
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), PopupDialog.createEmpty());
            dialog.show();
        }
    }

    /** Use the item in [slot] from the menu */
    private void useItemSlot(short slot) {
        // Routes the use of the item in the absolute slot according to the panel's layer. Nothing
        // happens for an empty slot or one with a zero count.
        ItemStack stack = GameState.instance.player.getSlot(slot);
        if (stack != null && stack.item != null && stack.count > 0) {
            Item3 item = stack.item;
            // In the player view, drugs without flag 0x10 and package kinds 4, 9 and 12 go through
            // GameView.useItemFromSlot. Everything else goes through useItem.
            if (layer == 13504) {
                if (item.type == 2 && (((UsableItem) item).useFlags & 0x10) == 0
                        || item.type == 9 && ((Item2) item).category == 4
                        || item.type == 9 && ((Item2) item).category == 9
                        || item.type == 9 && ((Item2) item).category == 12) {
                    GameView.instance.useItemFromSlot(stack, slot, this);
                } else {
                    useItem(slot);
                }
            } else if (layer == 13530) {
                // The pet view refuses type 2 items without use flag 8, item 9993 and type 9 items
                // of category 0 with a tip. Anything else goes to useItem, which applies it to the
                // pet's slot.
                if (item.type == 2 && (((UsableItem) item).useFlags & 8) == 0
                        || item.id == 9993 || item.type == 9 && ((Item2) item).category == 0) {
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cannot_use_goods));
                } else {
                    useItem(slot);
                }
            } else {
                // Any other layer value goes straight to useItemFromSlot.
                GameView.instance.useItemFromSlot(stack, slot, this);
            }
        }
    }

    /** Open a box ([mode] 1) or identify with keys ([mode] 2) */
    private void openOrIdentify(short slot, byte mode) {
        // Opens boxes (mode 1) or identifies with keys (mode 2), either at once or through a count
        // dialog. It is skipped while GameView is locked or outside bag mode.
        if (!GameView.isLocked() && inBagMode) {
            ItemStack stack = GameState.instance.player.getSlot(slot);
            if (stack != null && stack.item != null && stack.count > 0) {
                byte quality = stack.item.quality;
                short count = stack.count;
                short keys;
                if (mode == 2) {
                    // Only mode 2 counts keys of the item's quality. Mode 1 needs none, so keys
                    // stays 0 there.
                    keys = GameState.instance.player.countKeys(quality);
                } else {
                    keys = 0;
                }
                // No key in mode 2 gives a tip. Otherwise a single request is sent at once in
                // three cases and a dialog asks in the rest. Traced: mode 1 with count 1 is
                // direct; mode 2 with one key is direct; mode 2 with count 1 is direct; mode 1
                // with count 5 opens a dialog; mode 2 with count 5 and 3 keys opens a dialog.
                if (keys == 0 && mode == 2) {
                    GameView.instance.showTip(Layout.combine(MainActivity.instance.getString(R.string.tip_local_without_charm),
                            MainActivity.instance.getString(R.string.tip_identify_need_item)));
                } else if ((keys != 1 && count != 1 || mode != 2) && (count != 1 || mode != 1)) {
                    // Ask how many to open
                    Item3 item = stack.item;
                    PopupDialog dialog = new PopupDialog((byte) 0);
                    ItemPanelOpenBoxConfirm confirm = new ItemPanelOpenBoxConfirm(this, mode, stack, slot);
                    dialog.setText(MainActivity.instance.getString(R.string.identify_item));
                    RichText text = new RichText(Layout.fontSize);
                    text.appendText(MainActivity.instance.getString(R.string.open_box_have) + "[ ");
                    text.appendIcons(new CachedImage[]{GameState.bgIcons[item.quality], GameState.icons[item.durability]});
                    text.appendText(" " + item.name + " ] x " + stack.count + MainActivity.instance.getString(R.string.new_line));
                    if (mode == 2) {
                        text.appendText(MainActivity.instance.getString(R.string.open_box_have_key) + " " + keys + " "
                                + MainActivity.instance.getString(R.string.open_box_key_num)
                                + MainActivity.instance.getString(R.string.new_line)
                                + MainActivity.instance.getString(R.string.open_box_choose_num1));
                    } else {
                        text.appendText(MainActivity.instance.getString(R.string.open_box_choose_num2));
                    }
                    // In key mode the picker's upper bound is the smaller of the stack size and
                    // the key count: 5 items with 3 keys allow at most 3.
                    if (mode == 2 && stack.count > keys) {
                        dialog.showHeader(text, keys);
                    } else {
                        dialog.showHeader(text, stack.count);
                    }
                    dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirm);
                    dialog.show();
                } else {
                    // Direct requests always ask for one item.
                    Packet packet = Packet.buildOpenBox(mode, stack.item.id, 1, slot);
                    GameState.sendPacket(packet, this);
                    GameView.send(false, packet);
                }
            }
        }
    }

    /** Equip the bag item in [slot] to [equipSlot] */
    private void equipItem(short slot, short equipSlot) {
        // Equips the item in the absolute bag slot to equipSlot, or to its own itemType when
        // equipSlot is -1. Only weapon-type items go on, since the Equipment cast relies on that,
        // and only when they pass checkEquipRequirements.
        ItemStack stack = GameState.instance.player.getSlot(slot);
        if (stack != null && stack.item != null && stack.count > 0 && stack.item.isWeaponType()) {
            Equipment equip = (Equipment) stack.item;
            if (GameState.instance.player.checkEquipRequirements(equip, true)) {
                if (equipSlot == -1) {
                    equipSlot = equip.itemType;
                }
                // Bind-on-equip items need a confirmation first
                if (equip.job == 1 && (equip.bindFlags & 4) != 4
                        && !(TouchDispatcher.topLayer() instanceof GuideTipView)) {
                    // Bind-on-equip: job 1 with bindFlags bit 0x4 clear asks for confirmation
                    // first through sellOrDiscard2. This is skipped while a guide tip is the top
                    // layer, so no dialog opens over a guide tip.
                    sellOrDiscard2(slot, equipSlot);
                } else if (GameState.instance.player.isPeddling()) {
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_not_allow_action_when_peddling));
                } else {
                    // Peddling blocks equipping; otherwise the player performs the equip and is
                    // given the panel.
                    GameState.instance.player.equipItem(equipSlot, slot, this);
                }
            }
        }
    }

    static void useItemOf(ItemPanel panel, short slot) {
        panel.useItem(slot);
    }

    static void confirmSellOf(ItemPanel panel, short slot, short count) {
        panel.confirmSell(slot, count);
    }

    /** Sell the item in [slot], or offer to discard it when it can't be sold */
    private void sellOrDiscard(short slot) {
        // Sells or discards the item in the absolute slot. This works only in bag mode, and is
        // refused with a tip during a GameView lock or on the novice map.
        if (!inBagMode) return;
        if (GameView.isLocked()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cant_sell_in_battle));
        } else if (PlayerCharacter.isNoviceMap()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cant_sell_in_novice_map));
        } else {
            ItemStack stack = GameState.instance.player.getSlot(slot);
            if (stack == null || stack.item == null || stack.count <= 0) return;
            // Items whose bindFlags bit 0x1 is clear cannot be sold, so they are offered for
            // discard. A single item is dropped at once; a larger stack gets a picker from 1 to
            // the stack count.
            if ((stack.item.bindFlags & 1) == 0) {
                if (!GameView.isLocked() && inBagMode) {
                    ItemStack discard = GameState.instance.player.getSlot(slot);
                    if (discard != null && discard.item != null && discard.count > 0) {
                        if (discard.count == 1) {
                            GameView.instance.dropItem((short) (slotOffset + selectedSlot), (short) 1, this);
                        } else {
                            PopupDialog dialog = new PopupDialog((byte) 0);
                            dialog.setText(MainActivity.instance.getString(R.string.discard) + MainActivity.instance.getString(R.string.item));
                            dialog.addNumberButton(MainActivity.instance.getString(R.string.tip_cant_sell_item)
                                    + MainActivity.instance.getString(R.string.new_line)
                                    + MainActivity.instance.getString(R.string.tip_select_discard_count),
                                    1, discard.count, 1, (byte) 1, false);
                            // Cancel and OK share one ItemPanelDiscardConfirm.
                            ItemPanelDiscardConfirm confirm = new ItemPanelDiscardConfirm(this);
                            dialog.addButton(MainActivity.instance.getString(R.string.cancel), confirm);
                            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirm);
                            dialog.show();
                        }
                    }
                }
            } else if (stack.count == 1) {
                confirmSell(slot, (short) 1);
            } else {
                PopupDialog dialog = new PopupDialog((byte) 0);
                dialog.setText(MainActivity.instance.getString(R.string.sell) + MainActivity.instance.getString(R.string.item));
                dialog.addNumberButton(MainActivity.instance.getString(R.string.tip_select_sell_count), 1, stack.count, 1,
                        (byte) 1, true);
                ItemPanelSellCountConfirm confirm = new ItemPanelSellCountConfirm(this, slot);
                dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirm);
                dialog.show();
            }
        }
    }

    /** Confirm that equipping the item in [slot] binds it */
    private void sellOrDiscard2(short slot, short equipSlot) {
        // Asks the player to confirm that equipping will bind the item. Both the player and pet
        // equip paths use it, and ItemPanelBindConfirm receives equipSlot and slot.
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        dialog.addText(MainActivity.instance.getString(R.string.tip_confirm_equip_auto_bind), 4);
        ItemPanelBindConfirm confirm = new ItemPanelBindConfirm(this, equipSlot, slot);
        dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirm);
        dialog.show();
    }

    static void moveToBagOf(ItemPanel panel, short slot) {
        panel.moveToBag(slot);
    }

    /**
     * Applies a sale locally, then tells the server. The slot is reduced by count, and each
     * currency counter grows by unit price times count: selling 4 of an item with intellect 5 adds
     * 20 to counter B. Nothing happens when the slot has no stack or item.
     */
    static void sellStack(ItemPanel panel, short slot, short count) {
        ItemStack stack = GameState.instance.player.getSlot(slot);
        if (stack != null && stack.item != null) {
            PlayerCharacter player = GameState.instance.player;
            player.reduceSlot(slot, count);
            player.setCounterA(player.getCounterA() + stack.item.agility * count);
            player.setCounterB(player.getCounterB() + stack.item.intellect * count);
            player.setCounterC(player.getCounterC() + stack.item.spirit * count);
            player.extraCounter += stack.item.luck * count;
            Packet packet = Packet.buildSell((short) -999, (byte) 25, stack.item.id, slot, count);
            GameState.sendPacket(packet, panel);
            GameView.send(false, packet);
        }
    }

    /** Use item */
    private void useItem(short slot) {
        // No items may be used during the equip tutorial
        if (GameState.instance.player.equipTutorial) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_learn_cant_use_item));
        } else {
            // Uses the item in the absolute slot. It is refused during the equip tutorial, and
            // does nothing when the slot has no stack or item.
            ItemStack stack = GameState.instance.player.getSlot(slot);
            if (stack == null || stack.item == null) return;
            // Type 9 items of category 2 open through openOrIdentify mode 1, but only when the
            // player's level is at least the item's. Below that level, a popup names the required
            // level.
            if (stack.item.type == 9 && ((Item2) stack.item).category == 2) {
                if (stack.item.level > GameState.instance.player.level) {
                    PopupDialog pop = new PopupDialog((byte) 0);
                    pop.setText(MainActivity.instance.getString(R.string.sure));
                    pop.addText(MainActivity.instance.getString(R.string.tip_cant_use_treasure_box_below_level) +
                            "#ff0000" + stack.item.level + "#" + MainActivity.instance.getString(R.string.lvchn) + "\uff01", 36);
                    pop.addCloseButton(MainActivity.instance.getString(R.string.ok), PopupDialog.wrap(pop));
                    pop.setStateListener(new ItemPanelCloseCallback(this));
                    pop.show();
                } else {
                    openOrIdentify(slot, (byte) 1);
                }
            } else if (layer == 13504) {
                // The player view hands the slot to useItemOrNpc. The pet view looks up the pet's
                // slot by tileId and uses the item there.
                GameView.instance.useItemOrNpc(slot, this);
            } else {
                GameView.instance.useItemSlot(GameState.instance.player.findPetSlot(pet.tileId), slot, this);
            }
        }
    }

    /** Get slots to use in grid based on bag position */
    final ItemStack[] getBagSlots() {
        // Returns the 32 slots of the current page, starting at slotOffset: offset 124 covers
        // slots 124 to 155. The array holds references to the player's own stack objects.
        ItemStack[] slots = new ItemStack[32];
        for (int i = 0; i < 32; ++i) {
            slots[i] = GameState.instance.player.slots[slotOffset + i];
        }
        return slots;
    }

    /** Switch to page [page], 0 = bag 1, 1 = bag 2, 2 = warehouse 1 */
    private void setPage(int page) {
        // Switches the grid to a page and places the header buttons for it. Pages 0 and 1 are the
        // bag, at offsets 20 and 52. Page n from 2 up is the warehouse at (n - 2) * 32 + 92, so
        // page 4 starts at slot 156.
        switch (page) {
            case 0: case 1:
                slotOffset = page * 32 + 20;
                if (!viewOnly) {
                    // On bag pages the buttons sit right to left, one gap apart: sell, then
                    // warehouse, then bag, with sell active.
                    bagButton.x = sellButton.x - buttonGap * 2 - warehouseButton.width - bagButton.width;
                    warehouseButton.x = sellButton.x - buttonGap - warehouseButton.width;
                    sellButton.setActive(true);
                }
                break;
            default:
                slotOffset = (page - 2) * 32 + 92;
                // A warehouse page that is not yet bought (warehouseLevel <= page - 2) prompts to
                // buy level warehouseLevel + 1, while the grid still switches to that page. Only
                // target levels 2 and 3 get cost text, from costTable rows 1 and 2. Each currency
                // is listed only when its cost is above zero.
                if (!viewOnly && GameState.warehouseLevel <= page - 2) {
                    // Confirm opening next stage
                    int warehouseLevel = GameState.warehouseLevel + 1;
                    PopupDialog buy_dialog = new PopupDialog((byte) 0);
                    buy_dialog.setText(MainActivity.instance.getString(R.string.tips));
                    ItemPanelOpenWarehouseConfirm confirmButton = new ItemPanelOpenWarehouseConfirm(this, warehouseLevel);
                    RichText buyPrompt = new RichText(Layout.fontSize);
                    buyPrompt.setColor(-13753339);
                    switch (warehouseLevel) {
                        case 2: {
                            int[] changestring = GameState.costTable[1];
                            buyPrompt.appendText(MainActivity.instance.getString(R.string.tip_confirm_open_warehouse_2_1));
                            if (changestring[0] > 0) {
                                buyPrompt.appendIcon(GameState.goldIcon);
                                buyPrompt.appendText(" #ae1717" + changestring[0] + "#");
                            }
                            if (changestring[1] > 0) {
                                buyPrompt.appendIcon(GameState.silverIcon);
                                buyPrompt.appendText(" #ae1717" + changestring[1] + "#");
                            }
                            if (changestring[2] > 0) {
                                buyPrompt.appendIcon(GameState.copperIcon);
                                buyPrompt.appendText(" #ae1717" + changestring[2] + "#");
                            }
                            buyPrompt.appendText(MainActivity.instance.getString(R.string.tip_confirm_open_warehouse_2_2));
                            break;
                        }
                        case 3: {
                            buyPrompt.appendText(MainActivity.instance.getString(R.string.tip_confirm_open_warehouse_3_1));
                            int[] changestring = GameState.costTable[2];
                            if (changestring[0] > 0) {
                                buyPrompt.appendIcon(GameState.goldIcon);
                                buyPrompt.appendText(" #ae1717" + changestring[0] + "#");
                            }
                            if (changestring[1] > 0) {
                                buyPrompt.appendIcon(GameState.silverIcon);
                                buyPrompt.appendText(" #ae1717" + changestring[1] + "#");
                            }
                            if (changestring[2] > 0) {
                                buyPrompt.appendIcon(GameState.copperIcon);
                                buyPrompt.appendText(" #ae1717" + changestring[2] + "#");
                            }
                            buyPrompt.appendText(MainActivity.instance.getString(R.string.tip_confirm_open_warehouse_3_2));
                            break;
                        }
                        default:
                            break;
                    }
                    buy_dialog.addAlignedText(buyPrompt, 12);
                    buy_dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirmButton);
                    buy_dialog.show();
                }
                // On warehouse pages the sell button is hidden. The warehouse button moves into
                // its place, ending where it ends (at its x, wider than it, Store ran past the
                // column: Stor), and the bag button sits one gap to its left.
                if (!viewOnly) {
                    sellButton.setActive(false);
                    warehouseButton.x = sellButton.x + sellButton.width - warehouseButton.width;
                    bagButton.x = sellButton.x - buttonGap - warehouseButton.width;
                }
                break;
        }
        // The grid is refilled for every page, including one that opened a purchase prompt.
        itemGrid.setItems(getBagSlots());
    }

    static void sellOrDiscardOf(ItemPanel panel, short slot) {
        panel.sellOrDiscard(slot);
    }

    /** Equip the bag item in [slot] to its own equipment slot */
    private void equipFromBag(short slot) {
        // Equips a bag item to its own slot. Rings and charms go through the left or right choice
        // with equip true; other weapon-type items go to equipItem with their itemType. equipItem
        // checks the requirements again.
        ItemStack equip = GameState.instance.player.getSlot(slot);
        if (equip == null || equip.item == null || equip.count <= 0) return;
        if (!equip.item.isWeaponType()) return;

        Equipment e = (Equipment) equip.item;
        // Check requirements
        if (!GameState.instance.player.checkEquipRequirements(e, true)) {
            return;
        }
        if (!e.isAccessoryA() && !e.isAccessoryB()) {
            equipItem(slot, (short) e.itemType);
        } else {
            // Select left/right slot
            selectEquipSlot(slot, true);
        }
    }

    /**
     * Identifies the selected item with a bag key of matching quality. The request names the
     * current selection, slotOffset + selectedSlot; the slot argument is used for the emptiness
     * and quality checks.
     */
    static void identifyWithCharm(ItemPanel panel, short slot) {
        if (!GameView.isLocked() && panel.inBagMode) {
            ItemStack stack = GameState.instance.player.getSlot(slot);
            if (stack != null && stack.item != null && stack.count > 0) {
                byte quality = stack.item.quality;
                short index = (short) (panel.slotOffset + panel.selectedSlot);
                // findKeySlot returns -1 when no key matches, which gives the tip. Otherwise the
                // key's slot goes into the request with mode 1.
                short keySlot = GameState.instance.player.findKeySlot(quality);
                if (keySlot == -1) {
                    GameView.instance.showTip(Layout.combine(MainActivity.instance.getString(R.string.tip_local_without_charm),
                            MainActivity.instance.getString(R.string.tip_identify_need_item)));
                } else {
                    Packet packet = Packet.buildIdentify(index, keySlot, (byte) 1);
                    GameState.sendPacket(packet, panel);
                    GameView.send(false, packet);
                }
            }
        }
    }

    /** Put the bag item in [slot] onto the pet */
    private void equipToPet(short slot) {
        // Puts an armor-type bag item on the pet. The pet is looked up again by tileId in the
        // player's list, and nothing happens when isPetEquipped rejects the item.
        ItemStack stack = GameState.instance.player.getSlot(slot);
        if (stack == null || stack.item == null || stack.count <= 0 || !stack.item.isArmorType()) return;
        Equipment item_ = (Equipment) stack.item;
        EquipItem pet_ = GameState.instance.player.findPetById(pet.tileId);
        if (pet_.isPetEquipped(item_)) {
            // The bind check matches equipItem's (job 1 with bindFlags bit 0x4 clear asks first),
            // but here there is no exception for a guide tip.
            if (item_.job == 1 && (item_.bindFlags & 4) != 4) {
                // Bind-on-equip items need a confirmation first
                sellOrDiscard2(slot, (short) item_.itemType);
            } else {
                if (GameState.instance.player.isPeddling()) {
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_not_allow_action_when_peddling));
                } else {
                    // The target slot is the item's itemType.
                    pet_.equipFromSlot((short) item_.itemType, slot, this);
                }
            }
        }
    }

    static void useItemSlotOf(ItemPanel panel, short slot) {
        panel.useItemSlot(slot);
    }

    /** Move an item between bag and warehouse */
    private void moveToBag(short slot) {
        // Moves an item between bag and warehouse by slot range. Bag slots 20 to 83 go to the
        // warehouse through addExtra; warehouse slots from 92 up to the last open page go to the
        // bag through addSlot. Both directions need a safe zone or the player's state bit;
        // otherwise the remote warehouse offer is shown. A locked GameView or an empty slot does
        // nothing.
        if (GameView.isLocked()) return;
        ItemStack stack = GameState.instance.player.getSlot(slot);
        if (stack == null || stack.item == null || stack.count <= 0)
            return;
        short targetSlot = -1;
        if (slot >= 20 && slot < 84) {
            if (!WorldMap.isSafeZone(GameState.currentMap.selectedId) && !GameState.instance.player.hasStateBit()) {
                confirmOpenWarehouseField();
                return;
            } else {
                // A negative target slot means no room, and the item stays where it is; otherwise
                // the source slot is cleared.
                targetSlot = GameState.instance.player.addExtra(stack);
                if (targetSlot < 0) {
                    // Warehouse is full: display an error message
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_free_pos_in_warehouse));
                    return;
                }
                else {
                    GameState.instance.player.clearSlot(slot);
                }
            }
        } else if (slot >= 92 && slot < GameState.warehouseLevel * 32 + 92) {
            // The upper bound follows the open pages: warehouseLevel 2 accepts slots 92 to 155.
            if (!WorldMap.isSafeZone(GameState.currentMap.selectedId) && !GameState.instance.player.hasStateBit()) {
                confirmOpenWarehouseField();
                return;
            } else {
                targetSlot = GameState.instance.player.addSlot(stack);
                if (targetSlot < 0) {
                    // Bag is full: display an error message
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_free_pos_in_bag));
                    return;
                }
                else {
                    GameState.instance.player.clearSlotRaw(slot);
                }
            }
        }
        if (GameView.isLocked()) {
            return;
        }

        // The packet carries the source slot, the destination slot and the stack count. The grid
        // and details are redrawn at once, without waiting for a reply.
        Packet out = Packet.buildShortTriple(slot, targetSlot, stack.count);
        GameView.send(false, out);
        itemGrid.setItems(getBagSlots());
        refreshDetails();
    }

    /** Show the action buttons that fit the selected item and lay them out in rows of two */
    final void refreshMenuButtons() {
        // Takes the selected slot's view by mode (grid cell, player equipment slot, or pet slot at
        // selectedSlot - 20), chooses which action buttons apply, hides the rest, and lays out the
        // chosen ones in rows of two from the bottom of the details panel. Buttons appear only
        // while the details or compare panel is visible.
        ItemStack stack = (inBagMode ? itemGrid.getSlot(selectedSlot)
                : layer == 13504 ? bagView.getSlot(selectedSlot) : petSlots[selectedSlot - 20]).getStack();
        Vector options = new Vector();
        if (stack != null && stack.item != null && stack.count > 0 && (infoPanel.isActive() || equipPanel.isActive())) {
            Item3 item = stack.item;
            if (inBagMode) {
                takeOffButton.setActive(false);
                // Warehouse pages show only the compare toggle, and only for weapon-type equipment
                // in the player view. Its icon and caption follow GameState.compareMode.
                if (slotOffset >= 92) {
                    useButton.setActive(false);
                    equipButton.setActive(false);
                    identifyButton.setActive(false);
                    enchaseButton.setActive(false);
                    attributeIdentifyButton.setActive(false);
                    if (item.type == 1 && layer == 13504 && item.isWeaponType()) {
                        options.add(compareButton);
                        if (GameState.compareMode)
                        {
                            compareButton.setLeftIcon(R.drawable.icon44);
                            compareButton.setText(MainActivity.instance.getString(R.string.cancel_compare), -13753339);
                        }
                        else
                        {
                            compareButton.setLeftIcon(R.drawable.icon47);
                            compareButton.setText(MainActivity.instance.getString(R.string.equip_compare), -13753339);
                        }
                    } else {
                        compareButton.setActive(false);
                    }
                } else {
                    // Bag equipment: the player view offers equip and compare for weapon types,
                    // the pet view offers equip for armor types, and other equipment gets neither.
                    if (item.type == 1) {
                        useButton.setActive(false);
                        identifyButton.setActive(false);
                        if (layer == 13504 && item.isWeaponType()) {
                            options.add(equipButton);
                            options.add(compareButton);
                            if (GameState.compareMode)
                            {
                                compareButton.setLeftIcon(R.drawable.icon44);
                                compareButton.setText(MainActivity.instance.getString(R.string.cancel_compare), -13753339);
                            }
                            else
                            {
                                compareButton.setLeftIcon(R.drawable.icon47);
                                compareButton.setText(MainActivity.instance.getString(R.string.equip_compare), -13753339);
                            }
                        } else if (layer == 13530 && item.isArmorType()) {
                            compareButton.setActive(false);
                            options.add(equipButton);
                        } else {
                            compareButton.setActive(false);
                            equipButton.setActive(false);
                        }
                        Equipment equip = (Equipment) item;
                        // Enchase is offered for socketed equipment except itemType 3; attribute
                        // identify is offered whenever unknown attributes remain.
                        if (!(equip.type == 1 && equip.itemType == 3) && equip.socketCount > 0) {
                            options.add(enchaseButton);
                        } else {
                            enchaseButton.setActive(false);
                        }
                        if (equip.unknownAttrCount > 0) {
                            options.add(attributeIdentifyButton);
                        } else {
                            attributeIdentifyButton.setActive(false);
                        }
                    } else {
                        compareButton.setActive(false);
                        equipButton.setActive(false);
                        enchaseButton.setActive(false);
                        attributeIdentifyButton.setActive(false);
                        takeOffButton.setActive(false);
                        // Other items get identify for type 8, and use for the same types and ids
                        // that buildItemMenu offers use for.
                        if (item.type == 8) options.add(identifyButton);
                        else identifyButton.setActive(false);
                        // Show use button for usable items
                        if (stack.item.type != 2 && stack.item.type != 9 && stack.item.type != 11
                                && stack.item.id != 9994 && stack.item.id != 9993 && stack.item.type != 12) {
                            useButton.setActive(false);
                        } else options.add(useButton);
                    }
                }
            } else {
                // The equipment view (not bag mode) offers only take off.
                compareButton.setActive(false);
                useButton.setActive(false);
                equipButton.setActive(false);
                identifyButton.setActive(false);
                enchaseButton.setActive(false);
                attributeIdentifyButton.setActive(false);
                options.add(takeOffButton);
            }
            // Buttons stack upward, one button height (GameState.sizes[1]) per row. A pair puts
            // its first option in the right half and its second in the left; an odd last option
            // spans the full width above them. With three options, 0 and 1 share the bottom row
            // and 2 fills the row above, so h ends two rows high.
            int size = options.size();
            int h = 0;
            for (int i = 0; i < size - 1; i += 2) {
                h = GameState.sizes[1] + h;
                ClickableView rightButton = (ClickableView) options.get(i);
                rightButton.setActive(true);
                rightButton.x = infoPanel.x + (infoPanel.width >> 1);
                rightButton.width = infoPanel.width - (infoPanel.width >> 1);
                rightButton.y = infoPanel.y + infoPanel.height - h;
                rightButton.markDirty();
                ClickableView leftButton = (ClickableView) options.get(i + 1);
                leftButton.setActive(true);
                leftButton.x = infoPanel.x;
                leftButton.width = infoPanel.width >> 1;
                leftButton.y = infoPanel.y + infoPanel.height - h;
                leftButton.markDirty();
            }
            if (size % 2 != 0) {
                h = GameState.sizes[1] + h;
                ClickableView rightButton = (ClickableView) options.get(size - 1);
                rightButton.setActive(true);
                rightButton.x = infoPanel.x;
                rightButton.width = infoPanel.width;
                rightButton.y = infoPanel.y + infoPanel.height - h;
                rightButton.markDirty();
            }
            // Leave room for the buttons under the visible panel
            if (infoPanel.isActive()) {
                // The visible panel gives up h at its bottom so the buttons do not cover it: the
                // description box when the details panel is shown, otherwise the compare diff
                // list.
                descriptionBox.height = infoPanel.height - descriptionBox.y - Layout.spacing - h;
                equipDiffList.height = equipPanel.height - (beforeEquipIcon.y + beforeEquipIcon.height) - Layout.inset;
            } else {
                descriptionBox.height = infoPanel.height - descriptionBox.y - Layout.spacing;
                equipDiffList.height = equipPanel.height - (beforeEquipIcon.y + beforeEquipIcon.height) - Layout.inset - h;
            }
        } else {
            // With no item, or with neither item panel visible, every action button is hidden.
            takeOffButton.setActive(false);
            compareButton.setActive(false);
            useButton.setActive(false);
            equipButton.setActive(false);
            identifyButton.setActive(false);
            enchaseButton.setActive(false);
            attributeIdentifyButton.setActive(false);
        }
    }

    /**
     * Handles a tap on a player or pet equipment slot, only outside bag mode. A filled slot shows
     * repair or info in view-only mode, and otherwise a take-off popup for equipment. An empty
     * slot lists the bag items that fit it, except in view-only mode.
     */
    static void onEquipSlotClicked(ItemPanel panel) {
        if (!panel.inBagMode) {
            ItemSlot islot;
            if (panel.layer == 13504) {
                islot = panel.bagView.getSlot(panel.selectedSlot);
            } else {
                islot = panel.petSlots[panel.selectedSlot - 20];
            }
            if (islot != null) {
                ItemStack stack = islot.getStack();
                if (stack != null && stack.item != null && stack.count > 0) {
                    if (panel.viewOnly) {
                        panel.showRepairOrInfo();
                    } else {
                        Item3 item = stack.item;
                        if (item != null && item.type == 1) {
                            Equipment equip = (Equipment) item;
                            Vector options = new Vector();
                            options.addElement(MainActivity.instance.getString(R.string.take_off));
                            PopupDialog dialog = new PopupDialog((byte) 0);
                            ItemPanelTakeOffHandler handler = new ItemPanelTakeOffHandler(panel);
                            dialog.setText(MainActivity.instance.getString(R.string.item_info));
                            dialog.showItem((Item3) equip);
                            dialog.addOptions(options, handler);
                            dialog.show();
                        }
                    }
                } else if (!panel.viewOnly) {
                    // Empty slot: list bag items that fit it
                    short slotId = (short) islot.zOrder;
                    // The empty slot's zOrder serves as the equipment slot id that fitsSlot
                    // checks. Only bag slots 20 to 83 are scanned, weapon types for the player and
                    // armor types for the pet. Each match's slot is appended together with its
                    // item, so both vectors keep the same order for ItemPanelEquipListHandler.
                    Vector items = new Vector();
                    Vector slots = new Vector();
                    for (int i = 20; i < 84; i++) {
                        ItemStack candidate = GameState.instance.player.slots[i];
                        if (candidate != null && candidate.item != null && candidate.count > 0
                                && (panel.layer == 13504 && candidate.item.isWeaponType()
                                || panel.layer == 13530 && candidate.item.isArmorType())
                                && ((Equipment) candidate.item).fitsSlot(slotId)) {
                            items.addElement(candidate.item);
                            slots.addElement((short) i);
                        }
                    }
                    // No match gives a tip instead of an empty list.
                    if (items.isEmpty()) {
                        GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_such_equip_in_bag));
                    } else {
                        PopupDialog dialog = new PopupDialog((byte) 0);
                        dialog.setText(MainActivity.instance.getString(R.string.item_list));
                        ItemPanelEquipListHandler handler = new ItemPanelEquipListHandler(panel, dialog, slots, slotId);
                        dialog.showResultList(null, new Object[]{items}, false, handler);
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Requests a warehouse expansion of kind 1 or kind 2, depending on how the selected absolute
     * slot tests, and registers the panel as resultListener. It does nothing while GameView is
     * locked, or when the slot matches neither test.
     */
    static void requestWarehouseExpansion(ItemPanel panel) {
        if (!GameView.isLocked()) {
            short slot = (short) (panel.slotOffset + panel.selectedSlot);
            if (PlayerCharacter.isWarehousePageItem(slot)) {
                Packet packet = Packet.buildExpandWarehouse((byte) 1);
                resultListener = panel;
                GameState.sendPacket(packet, panel);
                GameView.send(false, packet);
            } else if (PlayerCharacter.isWarehouseFieldItem(slot)) {
                Packet packet = Packet.buildExpandWarehouse((byte) 2);
                resultListener = panel;
                GameState.sendPacket(packet, panel);
                GameView.send(false, packet);
            }
        }
    }

    /**
     * Takes off the selected equipment; peddling and the equip tutorial block it. In the player
     * view the item moves to the first empty bag slot, and the look is rebuilt locally before the
     * request is sent. In the pet view the item leaves pet.equipped and its bonus is removed. Both
     * paths need an unlocked GameView and the equipment view.
     */
    final void takeOffItem() {
        if (GameState.instance.player.isPeddling()) {
            // Cannot take off item while doing business
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_not_allow_action_when_peddling));
        } else if (GameState.instance.player.equipTutorial) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_learn_cant_takeoff));
        } else if (layer == 13504) {
            if (!GameView.isLocked() && !inBagMode) {
                ItemStack equip = bagView.getSlot(selectedSlot).getStack();
                if (equip != null && equip.item != null && equip.count > 0) {
                    // Only equipment (type 1) is given a bag slot. Any other item leaves emptySlot
                    // at -1 and gets the no-room tip.
                    short emptySlot;
                    if (equip.item.type == 1) {
                        emptySlot = GameState.instance.player.findEmptySlot();
                    } else {
                        emptySlot = -1;
                    }
                    if (emptySlot == -1) {
                        GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_free_pos_in_bag));
                    } else {
                        short slot = (short) selectedSlot;
                        if (!GameView.isLocked()) {
                            // Update the player's look before the server answers
                            if (equip.item.type == 1 && slot >= 0 && slot < 20) {
                                // The local update covers equipment slots 0 to 19. findEmptySlot
                                // is asked again here, and this second result is where the stack
                                // is placed.
                                PlayerCharacter player = GameState.instance.player;
                                ItemStack stack = player.getSlot(slot);
                                if (stack != null && stack.item != null) {
                                    short emptySlotIndex = player.findEmptySlot();
                                    if (emptySlotIndex == -1) {
                                        GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_free_pos_in_bag));
                                    } else {
                                        Equipment item = (Equipment) stack.item;
                                        ImageLoader look = player.getAnimationData();
                                        Equipment offHand = player.getEquip((short) 11);
                                        // The condition reduces to: the removed item is not
                                        // itemType 11, and nothing is worn in slot 11. In that
                                        // case only the removed part of the look changes;
                                        // otherwise the whole look is rebuilt from equipBits in
                                        // the else branch.
                                        if (item.itemType != 11 && (item.itemType == 11 || offHand == null)) {
                                            // subType 6 resets the equip bits and blanks part 6.
                                            // When part 15's id lies outside 1 to 31, the loader
                                            // returned by look.duplicate() is changed instead of
                                            // the original.
                                            if (item.subType == 6) {
                                                int layerId = ImageLoader.partId(player.equipBits, (byte) 15);
                                                if (layerId > 0 && layerId < 32) {
                                                    PlayerCharacter.resetEquipBits(player.equipBits);
                                                    look.setPart(-1, 6);
                                                } else {
                                                    look = look.duplicate();
                                                    PlayerCharacter.resetEquipBits(player.equipBits);
                                                    look.setPart(-1, 6);
                                                }
                                            } else if (item.itemType == 5) {
                                                // Body (itemType 5), gloves (9) and boots (6) fall
                                                // back to the default part for the character's
                                                // subIndex, and for the body also its typeIndex. The
                                                // default is written both into the look and into
                                                // equipBits.
                                                int layerId = ImageLoader.defaultBody(player.subIndex, player.typeIndex);
                                                look.setPart(layerId, 5);
                                                PlayerCharacter.writeBitField(player.equipBits, 5, layerId, 0);
                                            } else if (item.itemType == 1 && item.subType == 3) {
                                                // itemType 1 with subType 3 writes the player's hp
                                                // and mp values into field 3 and sets part 3 to hp;
                                                // subType 10 clears field 10 and blanks part 10.
                                                look.setPart(player.hp, 3);
                                                PlayerCharacter.writeBitField(player.equipBits, 3, player.hp, player.mp);
                                            } else if (item.itemType == 1 && item.subType == 10) {
                                                look.setPart(-1, 10);
                                                PlayerCharacter.writeBitField(player.equipBits, 10, 0, 0);
                                            } else if (item.itemType == 9) {
                                                byte layerId = ImageLoader.defaultGloves(player.subIndex);
                                                look.setPart(layerId, 1);
                                                PlayerCharacter.writeBitField(player.equipBits, 1, layerId, 0);
                                            } else if (item.itemType == 6) {
                                                byte layerId = ImageLoader.defaultBoots(player.subIndex);
                                                look.setPart(layerId, 2);
                                                PlayerCharacter.writeBitField(player.equipBits, 2, layerId, 0);
                                            } else if (item.itemType == 3) {
                                                // itemType 3 clears field 15, builds a fresh loader
                                                // from equipBits and sets ChatInfo.pendingTab to 7.
                                                PlayerCharacter.writeBitField(player.equipBits, 15, 0, 0);
                                                look = ImageLoader.createLoader(player.equipBits);
                                                ChatInfo.pendingTab = 7;
                                            } else {
                                                // Any other part is blanked by its subType, and
                                                // refreshBits updates equipBits for the item.
                                                look.setPart(-1, item.subType);
                                                player.refreshBits(item);
                                            }
                                        } else {
                                            // Full rebuild: the slot is emptied in the equip
                                            // state, worn headgear is written back into field 15
                                            // unless the headgear itself is being removed, and a
                                            // new loader is built from equipBits.
                                            player.buildEquipState((Equipment) null, (int) item.itemType);
                                            Equipment headgear = player.getEquip((short) 3);
                                            // The headgear look uses femaleStyle when typeIndex is
                                            // non-zero and maleStyle otherwise, together with the
                                            // headgear's color.
                                            if (item.itemType != 3 && headgear != null) {
                                                short headLook = player.typeIndex != 0 ? headgear.femaleStyle : headgear.maleStyle;
                                                byte headColor = headgear.color;
                                                PlayerCharacter.writeBitField(player.equipBits, 15, headLook, headColor);
                                            }
                                            Equipment weapon = player.getEquip((short) 1);
                                            // When the item removed is not the weapon, a worn
                                            // weapon's bits are encoded again; when it is the
                                            // weapon, fields 3 and 10 are rewritten.
                                            if (item.itemType != 1) {
                                                if (weapon != null) {
                                                    PlayerCharacter.encodeItemBits(weapon, player.equipBits);
                                                }
                                            } else {
                                                PlayerCharacter.writeBitField(player.equipBits, 3, player.hp, player.mp);
                                                PlayerCharacter.writeBitField(player.equipBits, 10, 0, 0);
                                            }
                                            look = ImageLoader.createLoader(player.equipBits);
                                        }
                                        // GameState.attach runs twice: once with the new look, and
                                        // once with whatever getAnimationData returns after
                                        // loadAnimation.
                                        look.build();
                                        player.setAnimationData(look);
                                        GameState.attach(look, player);
                                        player.loadAnimation();
                                        player.playAnimation(-1);
                                        player.updateAnimation(false);
                                        GameState.attach(player.getAnimationData(), player);
                                        player.refresh();
                                        // The stack moves from the equipment slot to
                                        // emptySlotIndex locally; the request below uses emptySlot
                                        // from the first search.
                                        GameState.instance.player.slots[slot] = null;
                                        player.setSlot(emptySlotIndex, stack);
                                        SoundManager.playSound(R.raw.audio_07);
                                        player.refreshEquip();
                                        if (ChatInfo.instance != null) {
                                            ChatInfo.instance.refreshEquip();
                                        }
                                        reloadWarehouse();
                                        refreshDetails();
                                    }
                                }
                            }
                            // The request is sent whenever GameView is still unlocked at this
                            // point, including for slots outside 0 to 19 that skipped the local
                            // update. The grid is then refilled.
                            GameView.sendPacket(Packet.buildShortPairByte(slot, emptySlot, (byte) 2));
                            itemGrid.setItems(getBagSlots());
                            refreshDetails();
                        }
                    }
                }
            }
        } else if (!GameView.isLocked() && !inBagMode) { // EquipItem equipment
            // Pet branch: petSlots is indexed by selectedSlot - 20.
            ItemStack equip = petSlots[selectedSlot - 20].getStack();
            if (equip != null && equip.item != null && equip.count > 0) {
                short emptySlot;
                if (equip.item.type == 1) {
                    emptySlot = GameState.instance.player.findEmptySlot();
                } else {
                    emptySlot = -1;
                }
                if (emptySlot == -1) {
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_free_pos_in_bag));
                } else {
                    // selectedSlot 20 to 22 maps to pet.equipped 0 to 2.
                    int slot = (short) selectedSlot;
                    if (!GameView.isLocked()) {
                        Equipment item = null;
                        if (slot >= 20 && slot <= 22) {
                            item = (Equipment) pet.equipped[slot - 20].item;
                        }
                        if (item != null) {
                            // The bonus comes off before the stack moves into the bag slot and the
                            // pet slot is cleared. The pet's image is then rebuilt from equipBits.
                            pet.removeBonusOf(item);
                            GameState.instance.player.slots[emptySlot] = pet.equipped[slot - 20];
                            pet.equipped[slot - 20] = null;
                            SoundManager.playSound(R.raw.audio_07);
                            // Create new pet image
                            AnimatedSprite new_sprite = new AnimatedSprite(ImageLoader.createPetImage(pet.equipBits));
                            new_sprite.getAnimationData().reset();
                            new_sprite.updateAnimation(false);
                            pet.setAnimationData(new_sprite.getAnimationData());
                            // Chat info panels are refreshed only when this pet is the player's
                            // current partner.
                            if (GameState.instance.player.partner != null && pet.tileId == GameState.instance.player.partner.tileId
                                    && ChatInfo.instance != null) {
                                ChatInfo.resetPet();
                                ChatInfo.instance.refreshPet();
                                ChatInfo.instance.refreshPetStats();
                            }
                            // The request names the pet, the item id, its itemType, -1 and the bag
                            // slot the item went to. refreshCombatStats then recomputes the pet's
                            // stats locally.
                            Packet unequip = Packet.buildIntShortTriple(pet.tileId, item.id, (short) item.itemType, -1, emptySlot);
                            GameView.send(false, unequip);
                            // Retrieve pet info
                            SkillEffects.refreshCombatStats(pet);
                            refreshPet();
                            itemGrid.setItems(getBagSlots());
                            refreshDetails();
                        }
                    }
                }
            }
        }
    }

    /** Offer to open remote warehouse access */
    private void confirmOpenWarehouseField() {
        // Offers remote warehouse access for the cost in costTable row 0, listing each currency
        // only when its cost is above zero.
        int[] changestring = GameState.costTable[0];
        PopupDialog buy_dialog = new PopupDialog((byte) 0);
        ItemPanelWarehouseFieldConfirm confirmButton = new ItemPanelWarehouseFieldConfirm(this);
        buy_dialog.setText(MainActivity.instance.getString(R.string.sure));
        RichText buyPrompt = new RichText(Layout.fontSize);
        buyPrompt.setColor(-13753339);
        buyPrompt.appendText(MainActivity.instance.getString(R.string.tip_confirm_open_warehouse_field_1));
        if (changestring[0] > 0) {
            buyPrompt.appendIcon(GameState.goldIcon);
            buyPrompt.appendText(" " + changestring[0]);
        }
        if (changestring[1] > 0) {
            buyPrompt.appendIcon(GameState.silverIcon);
            buyPrompt.appendText(" " + changestring[1]);
        }
        if (changestring[2] > 0) {
            buyPrompt.appendIcon(GameState.copperIcon);
            buyPrompt.appendText(" " + changestring[2]);
        }
        buyPrompt.appendText(MainActivity.instance.getString(R.string.tip_confirm_open_warehouse_field_2));
        buy_dialog.addAlignedText(buyPrompt, 4);
        buy_dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirmButton);
        buy_dialog.show();
    }

    /**
     * Rebinds the player's equipment view and puts its sprite in the compare panel's before
     * position, centred at a third of the width and a fifth of the height.
     */
    final void reloadWarehouse() {
        bagView.bindEquipment(GameState.instance.player);
        beforeEquipSprite.setEffect(bagView.getSprite());
        beforeEquipSprite.x = equipPanel.width / 3 - (beforeEquipSprite.width >> 1);
        beforeEquipSprite.y = equipPanel.height / 5 - (beforeEquipSprite.height >> 1);
    }

    /**
     * Redraws the pet panel from pet: slot stacks, fatigue bar, level text, and a rebuilt sprite.
     * The sprite is used both in the pet panel and as the compare panel's before sprite.
     */
    private void refreshPet() {
        for (int i = 0; i < petSlots.length; ++i)
            petSlots[i].setStack(pet.equipped[i]);
        // The bar is clipped in proportion to enhanceLevel out of 100: a bar 120 wide at level 25
        // gives 120 - 120 * 75 / 100 = 30.
        scrollBar.setOverlayClipRight(scrollBar.width - scrollBar.width * (100 - pet.enhanceLevel) / 100);
        durabilityLabel.setText(pet.enhanceLevel + " " + MainActivity.instance.getString(R.string.slash) + " 100", -8643043);
        EquipItem sprite = (EquipItem) pet.copy();
        sprite.setAnimationData(ImageLoader.createPetImage(sprite.equipBits));
        sprite.getAnimationData().reset();
        sprite.updateAnimation(false);
        petSpriteView.setEffect(sprite);
        petSpriteView.setSize(petPanel.width, petFooterY);
        // Subtraction binds before the shift, so this is (petPanel.width - sprite width) / 2. The
        // sprite is centred in a box petPanel.width wide and petFooterY high.
        petSpriteView.x = petPanel.width - petSpriteView.width >> 1;
        petSpriteView.y = petFooterY - petSpriteView.height >> 1;
        beforeEquipSprite.setEffect(sprite);
        beforeEquipSprite.x = equipPanel.width / 3 - (beforeEquipSprite.width >> 1);
        beforeEquipSprite.y = equipPanel.height / 5 - (beforeEquipSprite.height >> 1);
    }

    /** Show item menu for the item in [slot] */
    public final PopupDialog showItemMenu(short slot) {
        // Public entry to the item menu for the item's own slot (-1).
        return buildItemMenu(slot, (byte) -1);
    }

    public final void showTeachTip(PopupDialog dialog, boolean bag) {
        // Point the tutorial at the equip button
        ClickableView equip_button = dialog.findButton(MainActivity.instance.getString(R.string.equip));

        // When the dialog has an equip button, the tutorial tip points at it and its callback
        // receives the bag flag. Without one the step ends: equipTutorial is cleared on the bag
        // path, inShop otherwise.
        if (equip_button != null) {
            GuideTipView cn_ = new GuideTipView(equip_button);
            cn_.setText(MainActivity.instance.getString(R.string.tip_teach_equip3));
            cn_.updateClipRect();
            cn_.hideTip();
            cn_.setStateListener(new ItemPanelTeachDialogCallback(this, equip_button, bag));
            cn_.show();
        } else {
            // End the tutorial step
            if (bag) {
                GameState.instance.player.equipTutorial = false;
                PlayerCharacter.setCounter();
            } else {
                GameState.instance.player.inShop = false;
            }
        }
    }

    @Override
    public final void onResult(Packet result) {
        // Handles server replies. The static listener is cleared first; after that, a detached or
        // hidden panel or a null result is ignored.
        resultListener = null;
        if (parent == null || !isActive() || result == null) return;
        switch (result.opcode) {
            // Opcodes 10, 87 and 186 break out to the final block, which refills the grid and puts
            // the selection back on bag cell 0. Every other case returns from within the switch.
            case 10:
            case 87:
                break;
            // On success the matching equipment view is rebound and chat info is refreshed. On
            // failure the packet's stacks are listed and a pet panel is redrawn. Either way the
            // details are redrawn with the selection left in place.
            case 60:
                itemGrid.setItems(getBagSlots());
                if (result.succeeded()) {
                    if (layer == 13504) bagView.bindEquipment(GameState.instance.player);
                    else if (layer == 13530) {
                        refreshPet();
                    }
                    if (ChatInfo.instance != null) {
                        ChatInfo.instance.refresh();
                    }
                } else {
                    showGotItems(result);
                    if (pet != null) refreshPet();
                }
                refreshDetails();
                return;
            // 61 and 88 also rebind the player's equipment before the shared refresh.
            case 61:
            case 88:
                bagView.bindEquipment(GameState.instance.player);
                // fall through
            case 62:
            case 85:
            case 112:
                if (ChatInfo.instance != null) ChatInfo.instance.refresh();
                if (layer == 13530) refreshPet();
                itemGrid.setItems(getBagSlots());
                refreshDetails();
                // Only 85 updates the three currency labels. They exist only in the player view,
                // hence the null checks, and here they show the raw counters without formatMoney's
                // K form.
                if (result.opcode == 85) {
                    if (goldLabel != null) goldLabel.setPlainText("" + GameState.instance.player.getCounterA());
                    if (silverLabel != null) silverLabel.setPlainText("" + GameState.instance.player.getCounterB());
                    if (copperLabel != null) copperLabel.setPlainText("" + GameState.instance.player.getCounterC());
                }
                return;
            // extra holds a byte array. Kind 1 with level 2 opens warehouse level 2 and widens the
            // tabs to five; kind 1 with level 3 sets level 3; kind 2 opens remote warehouse
            // access. extra is then set to null.
            case 147:
                if (result.extra != null) {
                    byte[] ub = (byte[]) result.extra;
                    switch (ub[0]) {
                        case 1:
                            if (ub[1] == 2) {
                                GameState.warehouseLevel = 2;
                                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_open_warehouse_2));
                                // The width is reset to the full list width, matching the five-tab
                                // layout in updateClipRect.
                                tabBar.width = width * 15 >> 5;
                                tabBar.setItems(slotLabels5, -Layout.margin, fieldListener);
                            } else if (ub[1] == 3) {
                                GameState.warehouseLevel = 3;
                                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_open_warehouse_3));
                            }
                            break;
                        case 2:
                            GameState.instance.player.openWarehouseField();
                            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_open_warehouse_field));
                            break;
                        default:
                            break;
                    }
                    result.extra = null;
                }
                return;
            case 186:
                if (activeDialog != null) activeDialog.dispose();
                showGotItems(result);
                break;
            default:
                return;
        }
        itemGrid.setItems(getBagSlots());
        selectedSlot = 0;
        selectedIndex = 0;
        inBagMode = true;
        refreshDetails();
    }

    final void refreshDetails() {
        // Redraws everything that depends on the selection: the cursor, the header name and level,
        // the details or compare panel, and the action buttons. The selected slot view comes from
        // the grid, the player equipment view, or petSlots[selectedSlot - 20].
        ItemSlot islot;
        if (inBagMode) {
            if (!cursorFrame.isActive()) cursorFrame.setActive(true);
            islot = itemGrid.getSlot(selectedSlot);
        } else if (layer == 13504) {
            islot = bagView.getSlot(selectedSlot);
        } else islot = petSlots[selectedSlot - 20];

        // Move the cursor onto the selected slot
        int[] loc = islot.getAbsolutePosition();
        // The cursor goes to the slot's absolute position relative to this panel, shifted back by
        // the corona offset.
        cursorFrame.x = loc[0] - x - GameState.coronaOffset[0];
        cursorFrame.y = loc[1] - y - GameState.coronaOffset[1];

        ItemStack stack = islot.getStack();
        if (stack != null && stack.item != null && stack.count > 0) {
            itemNameLabel.setText(stack.item.name, -8643043);
            levelLabel.setActive(true);
            levelLabel.setPlainText(MainActivity.instance.getString(R.string.lveng) + stack.item.level);
            // The prev and next arrows switch between the equipment view and the item panels: prev
            // shows while the equipment or pet panel is hidden, next while it is shown.
            if (layer == 13504) {
                prevEquipButton.setActive(!bagView.isActive());
                nextEquipButton.setActive(bagView.isActive());
            } else {
                prevEquipButton.setActive(!petPanel.isActive());
                nextEquipButton.setActive(petPanel.isActive());
            }
        } else {
            // Empty slot: the header shows none in bag mode, or the equipment slot's name in the
            // equipment view, between align markers.
            String align = MainActivity.instance.getString(R.string.align);
            if (inBagMode) itemNameLabel.setText(align + MainActivity.instance.getString(R.string.none) + align, -9423691);
            else itemNameLabel.setText(align + Equipment.getSlotName(selectedSlot) + align, -9423691);
            levelLabel.setActive(false);
            // Disable arrows
            prevEquipButton.setActive(false);
            nextEquipButton.setActive(false);
        }

        itemIcon.setStack(stack);
        if (stack != null && stack.item != null && stack.count > 0) {
            itemTitleLabel.setPlainText(stack.item.name);
            descriptionText.setJustifiedText(stack.item.getDescription(), true);
            descriptionBox.reset();
            Item3 item = stack.item;
            // An item counts as equippable in the player view when it is weapon-type, and in the
            // pet view under the same itemType 20 to 22 test that buildItemMenu uses.
            boolean isEquip = layer == 13504 && item.isWeaponType()
                    || layer == 13530 && (item.type == 1 && ((Equipment) item).itemType == 20 && pet.isPetEquipped((Equipment) item)
                    || item.type == 1 && ((Equipment) item).itemType == 21
                    || item.type == 1 && ((Equipment) item).itemType == 22);
            if (isEquip) {
                // The shift binds after the subtraction, so the icon is centred in the left half:
                // with width 400 and an icon 60 wide it lands at (200 - 60) / 2 = 70. Plain items
                // use (400 - 60) / 2 = 170.
                itemIcon.x = (infoPanel.width >> 1) - itemIcon.width >> 1;
                itemTitleLabel.setAlignment(33);
                equipSprite.setActive(true);
                // While the equipment or pet panel is hidden, GameState.compareMode chooses the
                // compare panel over the details panel.
                if (layer == 13504 && !bagView.isActive() || layer == 13530 && !petPanel.isActive()) {
                    infoPanel.setActive(!GameState.compareMode);
                    equipPanel.setActive(GameState.compareMode);
                }

                Equipment equip = (Equipment) item;
                // Here the compare panel always compares against the item's own itemType slot.
                updateEquipView(equip, equip.itemType);

                if (layer == 13504) {
                    if (!item.isAccessoryA() && !item.isAccessoryB()) {
                        leftSlotButton.setActive(false);
                        rightSlotButton.setActive(false);
                    } else {
                        leftSlotButton.setActive(true);
                        leftSlotButton.setActive(true);
                        rightSlotButton.setActive(true);
                        rightSlotButton.setActive(false);
                    }
                }
            } else {
                itemIcon.x = infoPanel.width - itemIcon.width >> 1;
                itemTitleLabel.setAlignment(36);
                equipSprite.setActive(false);
                if (layer == 13504) {
                    if (!bagView.isActive() && !infoPanel.isActive()) {
                        infoPanel.setActive(true);
                        equipPanel.setActive(false);
                    }
                    leftSlotButton.setActive(false);
                    rightSlotButton.setActive(false);
                } else if (!petPanel.isActive() && !infoPanel.isActive()) {
                    infoPanel.setActive(true);
                    equipPanel.setActive(false);
                }
            }
        } else { // empty slot
            // An empty slot brings back the equipment or pet panel and hides both item panels.
            if (layer == 13504) {
                if (!bagView.isActive()) {
                    bagView.setActive(true);
                    infoPanel.setActive(false);
                    equipPanel.setActive(false);
                }
                leftSlotButton.setActive(false);
                rightSlotButton.setActive(false);
            } else if (!petPanel.isActive()) {
                petPanel.setActive(true);
                infoPanel.setActive(false);
                equipPanel.setActive(false);
            }
        }

        // The buttons are laid out last, because refreshMenuButtons reads which panel is now
        // active.
        refreshMenuButtons();
    }

    final void showRepairOrInfo() {
        // Offer repair for damaged equipment, otherwise just show the item info
        short index;
        // The absolute slot is slotOffset + selectedSlot in bag mode and the equipment slot index
        // otherwise. Damaged equipment (durability below maximum) gets a repair button, anything
        // else gets OK; both use ItemPanelInfoHandler with the item and index.
        if (inBagMode) index = (short) (slotOffset + selectedSlot);
        else index = (short) selectedSlot;
        ItemStack stack = GameState.instance.player.getSlot(index);

        if (stack == null || stack.item == null || stack.count <= 0) return;
        Item3 itemd = stack.item;
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.showItem(itemd);

        ItemPanelInfoHandler skillDialog = new ItemPanelInfoHandler(this, itemd, index);

        if (itemd.type == 1 && ((Equipment) itemd).maxDurability > ((Equipment) itemd).durability) {
            dialog.setText(MainActivity.instance.getString(R.string.repair_equipment));
            dialog.addCloseButton(MainActivity.instance.getString(R.string.repair), skillDialog);
        } else {
            dialog.setText(MainActivity.instance.getString(R.string.item_info));
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), skillDialog);
        }

        dialog.show();
    }

    @Override
    public final void updateClipRect() {
        // Builds the whole panel, so every widget field is null until this runs. The left column
        // is 15/32 of the width (375 of 800), and the header is 3/16 of the screen height (90 of
        // 480).
        int listWidth = width * 15 >> 5;
        int headerHeight = ScreenMetrics.screenHeight * 3 >> 4;
        ImageWidget panel_widget = new ImageWidget(0, 0, listWidth, headerHeight);
        panel_widget.setBgColor(543174656);
        addChild(panel_widget);

        // Selected item name and level
        itemNameLabel = new TextLabel(Layout.gapSmall, 0, listWidth * 3 >> 2, 0);
        itemNameLabel.setLeftIcon(R.drawable.icon23);
        itemNameLabel.setEndIcon(R.drawable.icon23, true, false);
        itemNameLabel.measure(false, true);
        // Measured with no text yet it is its bars' height (18 px), which cut the name's and the
        // level's letters at the bottom: a line high.
        itemNameLabel.height = Math.max(itemNameLabel.height, Layout.lineHeight);
        itemNameLabel.setTextColor(-8643043);
        itemNameLabel.setAlignment(33);
        // Centred in the header above its row of buttons (an icon high and a spacing under it).
        itemNameLabel.y = panel_widget.height - GameState.sizes[1] - Layout.spacing - itemNameLabel.height >> 1;
        panel_widget.addChild(itemNameLabel);

        // The level label fills the last quarter of the header row beside the name, with the same
        // y and height.
        levelLabel = new TextLabel(itemNameLabel.x + itemNameLabel.width, itemNameLabel.y);
        levelLabel.width = (listWidth >> 2) - Layout.gap;
        levelLabel.height = itemNameLabel.height;
        levelLabel.setTextColor(-8643043);
        levelLabel.setAlignment(34);
        panel_widget.addChild(levelLabel);

        ImageWidget title_widget = new ImageWidget(0, panel_widget.height, listWidth, Layout.barHeight);
        title_widget.setFrameWithoutSize(Layout.createFrame(listWidth, true, false));
        addChild(title_widget);

        // Page tabs
        int tabOffset = title_widget.height + title_widget.y;
        // Two fifteenths of the screen height (64 of 480): the grid below them shows three whole rows.
        int tabHeight = ScreenMetrics.screenHeight * 2 / 15;
        tabBar = new TabStrip(0, tabOffset, listWidth, tabHeight, true);
        tabBar.setItemImages(R.drawable.lable4, R.drawable.lable2, R.drawable.lable2_left, R.drawable.lable2_right);
        tabBar.setItemStyle(Layout.fontSizeTiny, -13753339, 0, -1, -1203960, Layout.inset, -13753339);
        // View-only shows only open warehouse pages: three tabs below level 2, four below level 3,
        // five otherwise. The owner's panel shows at least four, so the next locked page can be
        // tapped and setPage can offer to buy it.
        if (viewOnly) {
            if (GameState.warehouseLevel < 2) {
                tabBar.width = listWidth * 3 / 5;
                tabBar.setItems(slotLabels3, -Layout.margin, fieldListener);
            } else if (GameState.warehouseLevel < 3) {
                tabBar.width = listWidth * 4 / 5;
                tabBar.setItems(slotLabels4, -Layout.margin, fieldListener);
            } else {
                tabBar.width = listWidth;
                tabBar.setItems(slotLabels5, -Layout.margin, fieldListener);
            }
        } else if (GameState.warehouseLevel < 2) {
            tabBar.width = listWidth * 4 / 5;
            tabBar.setItems(slotLabels4, -Layout.margin, fieldListener);
        } else {
            tabBar.width = listWidth;
            tabBar.setItems(slotLabels5, -Layout.margin, fieldListener);
        }
        addChild(tabBar);

        // The grid overlaps the tabs by one border and fills the rest of the height.
        int scrollOffset = tabBar.y + tabBar.height - Layout.border;
        int scrollHeight = height - tabBar.y - tabBar.height + Layout.border;
        itemGrid = new ItemGrid(0, scrollOffset, listWidth, scrollHeight, Layout.border, gridListener);
        itemGrid.setOverlayResizing(R.drawable.button10_2);
        addChildToFront(itemGrid);

        // Seven equal gaps around six cells across the grid, minus its margins: a 375-wide grid
        // with margin 10 and 48-wide cells gives (375 - 20 - 288) / 7 = 9.
        int gap = (itemGrid.width - (Layout.margin << 1) - GameState.sizes[0] * 6) / 7;
        buttonGap = gap;
        if (!viewOnly) {
            // Buttons are placed right to left: sell first, then warehouse and bag, each one gap
            // further left, along the bottom of the header under the item's name (at the grid's
            // bottom they lay over its third row, the last the panel shows).
            int bleft = itemGrid.width - (Layout.margin << 1) - gap;
            int btop = panel_widget.height - Layout.spacing;
            // The header passes taps on to its buttons (an image widget accepts none unless told).
            panel_widget.setAccepting(true);
            sellButton = new ClickableView(3, bleft, btop);
            sellButton.setOverlayResizing(R.drawable.mui_icon_sell);
            sellButton.resizeToFrame();
            sellButton.x -= sellButton.width;
            // The shift binds after the addition: each button moves up by half of its height plus
            // a cell width, after moving left by its own width from bleft.
            sellButton.y -= sellButton.height + GameState.sizes[0] >> 1;
            sellButton.setClickListener(sellListener);
            panel_widget.addChild(sellButton);
            // The next button ends one gap to the left of the previous one.
            bleft = sellButton.x - gap;
            btop = panel_widget.height - Layout.spacing;
            warehouseButton = new ClickableView(2, bleft, btop);
            warehouseButton.setOverlayResizing(R.drawable.put_in_warehouse);
            warehouseButton.resizeToFrame();
            warehouseButton.x -= warehouseButton.width;
            warehouseButton.y -= warehouseButton.height + GameState.sizes[0] >> 1;
            warehouseButton.setClickListener(sellListener);
            panel_widget.addChild(warehouseButton);
            bleft = warehouseButton.x - gap;
            btop = panel_widget.height - Layout.spacing;
            bagButton = new ClickableView(1, bleft, btop);
            bagButton.setOverlayResizing(R.drawable.gameicon_18);
            bagButton.resizeToFrame();
            bagButton.x -= bagButton.width;
            bagButton.y -= bagButton.height + GameState.sizes[0] >> 1;
            bagButton.setClickListener(sellListener);
            panel_widget.addChild(bagButton);
        }

        // Dividers
        ImageWidget rdivider = new ImageWidget(listWidth, 0, Layout.dividerWidth, height);
        // A divider and a shadow strip 1/64 of the width separate the list column from the right
        // side; the item panels start at the shadow's right edge.
        rdivider.setBgColor(-13753339);
        addChild(rdivider);
        ImageWidget shadow = new ImageWidget(rdivider.x + rdivider.width, 0, width >> 6, height);
        shadow.setBgColor(-5793930);
        addChild(shadow);

        int itemHeight;
        if (layer == 13504) {
            // Player view: the equipment panel sits right of the list and is 7/8 of the height.
            // Its height also sizes the item panels and places the money bar below it.
            bagView = new EquipPanel((width >> 6) + listWidth + (width * 5 >> 7), 0,
                    (width * 7 >> 4) + GameState.sizes[0], height * 7 >> 3, petGridListener, true, actionListener);
            addChild(bagView);
            itemHeight = bagView.height;
        } else {
            // Show pet info panel
            int petLeft = (width * 15 >> 5) + (width >> 6);
            // Pet view: petPanel fills everything to the right of the list column and a 1/64
            // strip.
            int petWidth = width - (width * 15 >> 5) - (width >> 6);
            petPanel = new ContainerWidget(17001, petLeft, 0, petWidth, height);
            addChild(petPanel);

            ImageWidget titleWidget = new ImageWidget(petPanel.width >> 1, 0);
            titleWidget.setOverlayResizing(R.drawable.bg_pet_equip_b);
            titleWidget.resizeToFrame();
            titleWidget.x -= titleWidget.width >> 1;
            petPanel.addChild(titleWidget);
            ImageWidget cWidget = new ImageWidget(titleWidget.x + (titleWidget.width >> 1), titleWidget.y + (titleWidget.height >> 1));
            cWidget.setOverlayResizing(R.drawable.bg_pet_equip);
            cWidget.resizeToFrame();
            cWidget.x -= cWidget.width >> 1;
            cWidget.y -= cWidget.height >> 1;
            petPanel.addChild(cWidget);
            petSpriteView = new EffectView((AnimatedSprite) null);
            petSpriteView.x = titleWidget.x + (titleWidget.width >> 1);
            petSpriteView.y = titleWidget.y + (titleWidget.height >> 1);
            petPanel.addChild(petSpriteView);

            // Item slots for pet
            petSlots = new ItemSlot[pet.equipped.length];
            // Background images for the pet slots, one per pet.equipped index. pet.equipped must
            // have exactly three entries, since this array has three and slots 0 to 2 are placed
            // below.
            int[] icons = new int[] {
                    R.drawable.bg_pet01,
                    R.drawable.bg_pet02,
                    R.drawable.bg_pet03,
            };
            for (int i = 0; i < petSlots.length; ++i) {
                // Slot ids start at 20, so a slot id minus 20 gives its pet.equipped index, which
                // takeOffItem and refreshDetails rely on.
                petSlots[i] = new ItemSlot(i + 20, 0, 0, GameState.sizes[0], GameState.sizes[1]);
                petSlots[i].setOverlayResizing(icons[i]);
                petSlots[i].setStack(pet.equipped[i]);
                petSlots[i].setShowLabel(false);
                petSlots[i].setTouchListener(petGridListener);
                petPanel.addChild(petSlots[i]);
            }
            // Slot 0 sits on the left edge of the centre image, slot 1 on its right edge at the
            // same height, and slot 2 centred on its bottom edge.
            petSlots[0].x = cWidget.x - (GameState.sizes[0] >> 1);
            petSlots[0].y = cWidget.y + (cWidget.height - GameState.sizes[1] >> 1);
            petSlots[1].x = cWidget.x + cWidget.width - (GameState.sizes[0] >> 1);
            petSlots[1].y = petSlots[0].y;
            petSlots[2].x = cWidget.x + (cWidget.width - GameState.sizes[0] >> 1);
            petSlots[2].y = cWidget.y + cWidget.height - (GameState.sizes[1] >> 1);
            petFooterY = titleWidget.y + titleWidget.height;

            // Pet info box
            int infoOffset = petFooterY + Layout.spacing;
            int infoX = Layout.margin;
            int infoWidth = petPanel.width - (Layout.margin << 1);
            int infoHeight = petPanel.height - infoOffset - Layout.border;
            ImageWidget iwidget = new ImageWidget(infoX, infoOffset, infoWidth, infoHeight);
            iwidget.setOverlayResizing(R.drawable.button10);
            petPanel.addChild(iwidget);
            // Add info labels
            int nside = iwidget.height - (Layout.border << 2) - (Layout.fontSize + Layout.lineGap) * 3 >> 2;
            // nside is a quarter of the info box height left over after the borders and three text
            // rows, used as top padding. Each row is one font height plus the line gap below the
            // one before.
            TextLabel nameLabel = new TextLabel(Layout.margin << 2, (Layout.border << 1) + nside);
            nameLabel.setPlainText(MainActivity.instance.getString(R.string.nick_name));
            nameLabel.height = Layout.fontSize + Layout.lineGap;
            iwidget.addChild(nameLabel);
            TextLabel nameValue = new TextLabel(nameLabel.x + nameLabel.width + Layout.gap, nameLabel.y);
            nameValue.setText(pet.name, -9423691);
            nameValue.height = nameLabel.height;
            iwidget.addChild(nameValue);
            TextLabel petLevelLabel = new TextLabel(Layout.margin << 2, (Layout.border << 1) + nside + Layout.fontSize + Layout.lineGap);
            petLevelLabel.setPlainText(MainActivity.instance.getString(R.string.take_level));
            petLevelLabel.height = Layout.fontSize + Layout.lineGap;
            iwidget.addChild(petLevelLabel);
            TextLabel levelValue = new TextLabel(petLevelLabel.x + petLevelLabel.width + Layout.gap, petLevelLabel.y);
            levelValue.setText(MainActivity.instance.getString(R.string.lveng) + pet.level, -8643043);
            levelValue.height = petLevelLabel.height;
            iwidget.addChild(levelValue);

            // The shift binds after the addition, so the fatigue row sits at twice (nside + border
            // + row height).
            TextLabel tiredLabel = new TextLabel(Layout.margin << 2, nside + (Layout.border + Layout.fontSize + Layout.lineGap) << 1);
            tiredLabel.setPlainText(MainActivity.instance.getString(R.string.tired));
            tiredLabel.height = Layout.fontSize + Layout.lineGap;
            iwidget.addChild(tiredLabel);

            // Fatigue bar to the right
            scrollBar = new ImageWidget(tiredLabel.x + tiredLabel.width + Layout.margin, tiredLabel.y);
            // The bar is sized from its background image, then switched to the stretched fill
            // image that refreshPet clips.
            scrollBar.setOverlayResizing(R.drawable.scroll_bar_bg);
            scrollBar.resizeToFrame();
            scrollBar.enableOverlayStretch();
            scrollBar.setOverlayResizing(R.drawable.scroll_bar);
            // Subtraction comes first, so the bar is centred on the label's row.
            scrollBar.y -= scrollBar.height - tiredLabel.height >> 1;
            iwidget.addChild(scrollBar);
            // The percentage label takes the rest of the row to the right of the bar.
            int barRight = scrollBar.x + scrollBar.width + Layout.gapSmall;
            durabilityLabel = new TextLabel(barRight, tiredLabel.y, iwidget.width - barRight, tiredLabel.height);
            durabilityLabel.setAlignment(33);
            durabilityLabel.setTextColor(-8643043);
            iwidget.addChild(durabilityLabel);
            itemHeight = petPanel.height;
        }

        // Item details panel
        int infoLeft = shadow.x + shadow.width;
        // The details panel spans from the shadow to the right edge, with the height of the
        // equipment or pet panel, and starts hidden.
        int imageWidth = width - shadow.x - shadow.width;
        infoPanel = new ContainerWidget(17001, infoLeft, 0, imageWidth, itemHeight);
        infoPanel.setActive(false);
        addChild(infoPanel);

        // The icon starts centred, a sixteenth of the height from the top; refreshDetails moves it
        // for each item.
        itemIcon = new ItemSlot(-1, infoPanel.width - GameState.sizes[0] >> 1,
                infoPanel.height >> 4, GameState.sizes[0], GameState.sizes[1]);
        itemIcon.setShowLabel(false);
        itemIcon.enableOverlayStretch();
        itemIcon.setSelectable(false);
        infoPanel.addChild(itemIcon);

        itemTitleLabel = new TextLabel(infoPanel.width >> 3, itemIcon.y + itemIcon.height + (Layout.border << 1),
                infoPanel.width * 3 >> 2, itemNameLabel.height);
        itemTitleLabel.setLeftIcon(R.drawable.icon23);
        itemTitleLabel.setEndIcon(R.drawable.icon23, true, false);
        itemTitleLabel.setTextColor(-8643043);
        infoPanel.addChild(itemTitleLabel);

        // Scrollable description
        int dmargin = width >> 5;
        // The description scrolls in a kinetic panel inset by 1/32 of the width.
        // refreshMenuButtons shrinks its height when buttons are shown.
        descriptionBox = new KineticPanel(dmargin, itemTitleLabel.y + itemTitleLabel.height + (Layout.border << 1),
                infoPanel.width - (width >> 4), 0, (byte) 0);
        descriptionBox.height = infoPanel.height - descriptionBox.y - Layout.spacing;
        infoPanel.addChild(descriptionBox);
        descriptionText = new TextLabel(0, 0, descriptionBox.width, descriptionBox.height);
        descriptionText.setSingleLine(false);
        descriptionText.setAlignment(9);
        descriptionBox.setContent(descriptionText);

        equipSprite = new EffectView((AnimatedSprite) null);
        infoPanel.addChild(equipSprite);

        // Equipment compare panel, shown in place of the details panel
        equipPanel = new ContainerWidget(17001, infoPanel.x, infoPanel.y, infoPanel.width, infoPanel.height);
        // The compare panel has the same bounds as the details panel, and refreshDetails switches
        // between the two.
        equipPanel.setActive(false);
        addChild(equipPanel);

        ImageWidget vg = new ImageWidget(equipPanel.width >> 1, equipPanel.height >> 3);
        vg.setFrameWithFlags(Layout.createFrame(equipPanel.height / 3, false, true), true, true);
        vg.x -= vg.width >> 1;
        equipPanel.addChild(vg);

        // Add left/right buttons
        if (layer == 13504) {
            // Left and right buttons exist only in the player view, stacked near the compare
            // panel's top-left corner. They stay null in the pet view, where refreshDetails does
            // not touch them.
            int xoff = equipPanel.width * 5 >> 5;
            int yoff = equipPanel.height >> 5;
            leftSlotButton = new ClickableView(8, xoff, yoff, Layout.fontSize + Layout.gapSmall, Layout.fontSize + Layout.barHeight);
            leftSlotButton.setTextStyled(MainActivity.instance.getString(R.string.left), -205956, -7887463, Layout.inset);
            leftSlotButton.setTextColor(-256);
            leftSlotButton.setShadowColor(-13753339);
            leftSlotButton.setClickListener(sellListener);
            equipPanel.addChild(leftSlotButton);
            xoff = leftSlotButton.x;
            yoff = leftSlotButton.y + leftSlotButton.height + Layout.spacing;
            rightSlotButton = new ClickableView(9, xoff, yoff, leftSlotButton.width, leftSlotButton.height);
            rightSlotButton.setTextStyled(MainActivity.instance.getString(R.string.right), -205956, -7887463, Layout.inset);
            rightSlotButton.setTextColor(-256);
            rightSlotButton.setShadowColor(-13753339);
            rightSlotButton.setClickListener(sellListener);
            equipPanel.addChild(rightSlotButton);
        }

        vg = new ImageWidget(Layout.gap, equipPanel.height >> 2);
        vg.setOverlayResizing(R.drawable.equip_tips_bg);
        vg.resizeToFrame();
        vg.y -= vg.height >> 3;
        equipPanel.addChild(vg);

        // Add text: before equip
        TextLabel sl = new TextLabel(vg.x + (vg.width >> 2), vg.y + (vg.height >> 3));
        sl.setLineHeight(Layout.fontSizeSmall);
        sl.setTextStyled(MainActivity.instance.getString(R.string.before_equip), -1, -13753339, Layout.inset);
        equipPanel.addChild(sl);
        // Add text: after equip
        sl = new TextLabel(equipPanel.width - Layout.gap, (vg.height >> 3) + vg.y);
        sl.setLineHeight(Layout.fontSizeSmall);
        sl.setTextStyled(MainActivity.instance.getString(R.string.after_equip), -1, -13753339, Layout.inset);
        // Right-aligned one gap from the right edge once its width is known.
        sl.x -= sl.width;
        equipPanel.addChild(sl);
        vg = new ImageWidget(sl.x, equipPanel.height >> 2);
        vg.setOverlayResizing(R.drawable.equip_tips_bg);
        vg.resizeToFrame();
        vg.x -= vg.width >> 2;
        vg.y -= vg.height >> 3;
        equipPanel.addChildToFront(vg);

        // Add icons for before & after
        beforeEquipIcon = new ItemSlot(-1, Layout.gap,
                equipPanel.height / 3, GameState.sizes[0], GameState.sizes[1]);
        beforeEquipIcon.setSelectable(false);
        equipPanel.addChild(beforeEquipIcon);
        beforeEquipLabel = new TextLabel(beforeEquipIcon.x + beforeEquipIcon.width + Layout.gapSmall, beforeEquipIcon.y);
        beforeEquipLabel.width = (equipPanel.width >> 1) - beforeEquipLabel.x - Layout.gapSmall;
        beforeEquipLabel.height = beforeEquipIcon.height;
        beforeEquipLabel.setLineHeight(Layout.fontSizeTiny);
        beforeEquipLabel.setTextColor(-8643043);
        beforeEquipLabel.setSingleLine(false);
        equipPanel.addChild(beforeEquipLabel);
        afterEquipIcon = new ItemSlot(-1, (equipPanel.width >> 1) + Layout.gap,
                equipPanel.height / 3, GameState.sizes[0], GameState.sizes[1]);
        afterEquipIcon.setSelectable(false);
        equipPanel.addChild(afterEquipIcon);
        afterEquipLabel = new TextLabel(afterEquipIcon.x + afterEquipIcon.width + Layout.gapSmall, afterEquipIcon.y);
        afterEquipLabel.width = equipPanel.width - afterEquipLabel.x - Layout.gapSmall;
        afterEquipLabel.height = afterEquipIcon.height;
        afterEquipLabel.setLineHeight(Layout.fontSizeTiny);
        afterEquipLabel.setTextColor(-8643043);
        afterEquipLabel.setSingleLine(false);
        equipPanel.addChild(afterEquipLabel);
        // Stat differences
        int eqOffset = beforeEquipIcon.y + beforeEquipIcon.height;
        // The diff list fills the space from under the before icon to the bottom inset;
        // refreshMenuButtons reduces it when the compare panel shows buttons.
        equipDiffList = new EquipCompareView(Layout.gapSmall, eqOffset,
                equipPanel.width - Layout.gap,
                equipPanel.height - eqOffset - Layout.inset);
        equipPanel.addChild(equipDiffList);
        beforeEquipSprite = new EffectView((AnimatedSprite) null);
        equipPanel.addChild(beforeEquipSprite);
        afterEquipSprite = new EffectView((AnimatedSprite) null);
        equipPanel.addChild(afterEquipSprite);

        // Money bar under the equipment view, in the player view only, split in thirds for the
        // gold, silver and copper counters, each shown through formatMoney.
        if (layer == 13504) {
            // Money bar below the equipment
            ImageWidget moneyBar = new ImageWidget(listWidth, bagView.height, width - listWidth, height - bagView.height);
            moneyBar.setOverlayResizing(R.drawable.button9);
            addChild(moneyBar);
            ImageWidget goldIcon = new ImageWidget(0, 0, GameState.sizes[0], GameState.sizes[1]);
            goldIcon.setOverlayResizing(R.drawable.gold);
            goldIcon.y = moneyBar.height - goldIcon.height >> 1;
            moneyBar.addChild(goldIcon);
            goldLabel = new TextLabel(goldIcon.x + goldIcon.width - Layout.gapSmall, 0, moneyBar.width / 3 - goldIcon.width, moneyBar.height);
            goldLabel.setLineHeight(Layout.fontSizeSmall);
            goldLabel.setAlignment(33);
            goldLabel.setTextStyled(formatMoney(GameState.instance.player.getCounterA()), -404932, -13753339, Layout.inset);
            moneyBar.addChild(goldLabel);
            ImageWidget silverIcon = new ImageWidget(goldLabel.x + goldLabel.width, 0, GameState.sizes[0], GameState.sizes[1]);
            silverIcon.setOverlayResizing(R.drawable.silver);
            silverIcon.y = moneyBar.height - silverIcon.height >> 1;
            moneyBar.addChild(silverIcon);
            silverLabel = new TextLabel(silverIcon.x + silverIcon.width - Layout.gapSmall, 0, moneyBar.width / 3 - silverIcon.width, moneyBar.height);
            silverLabel.setLineHeight(Layout.fontSizeSmall);
            silverLabel.setAlignment(33);
            silverLabel.setTextStyled(formatMoney(GameState.instance.player.getCounterB()), -404932, -13753339, Layout.inset);
            moneyBar.addChild(silverLabel);
            ImageWidget copperIcon = new ImageWidget(silverLabel.x + silverLabel.width, 0, GameState.sizes[0], GameState.sizes[1]);
            copperIcon.setOverlayResizing(R.drawable.copper);
            copperIcon.y = moneyBar.height - copperIcon.height >> 1;
            moneyBar.addChild(copperIcon);
            copperLabel = new TextLabel(copperIcon.x + copperIcon.width - Layout.gapSmall, 0, moneyBar.width / 3 - copperIcon.width, moneyBar.height);
            copperLabel.setLineHeight(Layout.fontSizeSmall);
            copperLabel.setAlignment(33);
            copperLabel.setTextStyled(formatMoney(GameState.instance.player.getCounterC()), -404932, -13753339, Layout.inset);
            moneyBar.addChild(copperLabel);
        }

        // Equipment view previous/next
        prevEquipButton = new ClickableView(4, shadow.x + shadow.width + (width >> 7), height >> 6);
        // Prev and next arrows at the top corners of the right side. Both start hidden, and
        // refreshDetails toggles them.
        prevEquipButton.setOverlayResizing(R.drawable.equip_left_invalid);
        prevEquipButton.resizeToFrame();
        prevEquipButton.setFrameAt(R.drawable.equip_left, (byte) 3);
        prevEquipButton.setClickListener(sellListener);
        prevEquipButton.setActive(false);
        addChild(prevEquipButton);
        nextEquipButton = new ClickableView(5, width - (width >> 7) - prevEquipButton.width, prevEquipButton.y);
        nextEquipButton.setFrame(R.drawable.equip_left_invalid, (byte) 2);
        nextEquipButton.resizeToFrame();
        nextEquipButton.setFrameAtSlot(R.drawable.equip_left, (byte) 2, (byte) 3);
        nextEquipButton.setClickListener(sellListener);
        nextEquipButton.setActive(false);
        addChild(nextEquipButton);

        // VIP badge
        CachedImage[] images;
        // The badge uses one of two four-frame sets depending on isVip, shows each frame for 250
        // and does not loop. It is placed at the same spot as the next arrow.
        if (GameState.instance.player.isVip()) {
            images = new CachedImage[] {
                CachedImage.fromResource(R.drawable.vip2),
                CachedImage.fromResource(R.drawable.vip3),
                CachedImage.fromResource(R.drawable.vip4),
                CachedImage.fromResource(R.drawable.vip5),
            };
        } else {
            images = new CachedImage[] {
                CachedImage.fromResource(R.drawable.vip7),
                CachedImage.fromResource(R.drawable.vip8),
                CachedImage.fromResource(R.drawable.vip9),
                CachedImage.fromResource(R.drawable.vip10),
            };
        }

        int vipWidth = images[0].getWidth();
        int vipHeight = images[0].getHeight();
        AnimatedView aw = new AnimatedView(0, 0, vipWidth, vipHeight);
        aw.setFrames(images);
        aw.frameDelay = 250;
        aw.setLooping(false);
        ClickableView vipButton = new ClickableView(17, width - (width >> 7) - prevEquipButton.width, prevEquipButton.y,
                vipWidth, vipHeight);
        vipButton.addChild(aw);
        vipButton.setClickListener(sellListener);
        addChild(vipButton);

        // Set buttons
        takeOffButton = new ClickableView(16, infoPanel.x,
                infoPanel.y + infoPanel.height - GameState.sizes[1], infoPanel.width >> 1, GameState.sizes[1]);
        // All action buttons start on the bottom row of the details panel; refreshMenuButtons
        // later decides which are active and moves them.
        takeOffButton.setOverlayResizing(R.drawable.button10);
        takeOffButton.setSecondaryResizing(R.drawable.button15);
        takeOffButton.setLeftIcon(R.drawable.icon6);
        takeOffButton.setPlainText(MainActivity.instance.getString(R.string.take_off));
        takeOffButton.setTextColor(-1);
        takeOffButton.setClickListener(sellListener);
        addChild(takeOffButton);

        compareButton = new ClickableView(10, infoPanel.x,
                infoPanel.y + infoPanel.height - GameState.sizes[1], infoPanel.width >> 1, GameState.sizes[1]);
        compareButton.setOverlayResizing(R.drawable.button10);
        compareButton.setSecondaryResizing(R.drawable.button15);
        compareButton.setLeftIcon(R.drawable.icon47);
        compareButton.setPlainText(MainActivity.instance.getString(R.string.equip_compare));
        compareButton.setTextColor(-1);
        compareButton.setClickListener(sellListener);
        addChild(compareButton);

        equipButton = new ClickableView(11, compareButton.x + compareButton.width,
                compareButton.y, infoPanel.width - compareButton.width, GameState.sizes[1]);
        equipButton.setOverlayResizing(R.drawable.button10);
        equipButton.setSecondaryResizing(R.drawable.button15);
        equipButton.setLeftIcon(R.drawable.icon4);
        equipButton.setPlainText(MainActivity.instance.getString(R.string.equip));
        equipButton.setTextColor(-1);
        equipButton.setClickListener(sellListener);
        addChild(equipButton);

        useButton = new ClickableView(15, compareButton.x + compareButton.width,
                compareButton.y, infoPanel.width - compareButton.width, GameState.sizes[1]);
        useButton.setOverlayResizing(R.drawable.button10);
        useButton.setSecondaryResizing(R.drawable.button15);
        useButton.setPlainText(MainActivity.instance.getString(R.string.use));
        useButton.setTextColor(-1);
        useButton.setClickListener(sellListener);
        addChild(useButton);

        identifyButton = new ClickableView(12, equipButton.x,
                equipButton.y, equipButton.width, equipButton.height);
        identifyButton.setOverlayResizing(R.drawable.button10);
        identifyButton.setSecondaryResizing(R.drawable.button15);
        identifyButton.setLeftIcon(R.drawable.icon4);
        identifyButton.setPlainText(MainActivity.instance.getString(R.string.identify_item));
        identifyButton.setTextColor(-1);
        identifyButton.setClickListener(sellListener);
        addChild(identifyButton);

        enchaseButton = new ClickableView(13, equipButton.x,
                equipButton.y, equipButton.width, equipButton.height);
        enchaseButton.setOverlayResizing(R.drawable.button10);
        enchaseButton.setSecondaryResizing(R.drawable.button15);
        enchaseButton.setPlainText(MainActivity.instance.getString(R.string.gem_enchase));
        enchaseButton.setTextColor(-1);
        enchaseButton.setClickListener(sellListener);
        addChild(enchaseButton);

        attributeIdentifyButton = new ClickableView(14, equipButton.x,
                equipButton.y, equipButton.width, equipButton.height);
        attributeIdentifyButton.setOverlayResizing(R.drawable.button10);
        attributeIdentifyButton.setSecondaryResizing(R.drawable.button15);
        attributeIdentifyButton.setPlainText(MainActivity.instance.getString(R.string.attribute_identify));
        attributeIdentifyButton.setTextColor(-1);
        attributeIdentifyButton.setClickListener(sellListener);
        addChild(attributeIdentifyButton);

        // Selection cursor
        cursorFrame = new AnimatedView(0, 0, GameState.coronaSize[0], GameState.coronaSize[1]);
        cursorFrame.setFrames(GameState.coronaFrames);
        addChild(cursorFrame);

        if (!viewOnly) {
            hoverSlot = new ItemSlot(-1, 0, 0, GameState.sizes[0] * 5 >> 2, GameState.sizes[1] * 5 >> 2);
            hoverSlot.setSelectable(false);
            hoverSlot.setActive(false);
            hoverSlot.setShowLabel(false);
            hoverSlot.enableOverlayStretch();
            addChild(hoverSlot);
        }

        // setPage needs the grid and header buttons, and refreshDetails needs the cursor, both
        // item panels and every action button, so these calls come only after everything is built.
        setPage(0);
        nextEquipButton.setActive(true);
        if (layer == 13504) reloadWarehouse();
        else refreshPet();
        refreshDetails();

        if (layer == 13504) {
            // Continue the equip tutorial
            if (!PlayerCharacter.isTutorialLocked() && GameState.instance.player.equipTutorial) {
                // In the player view the tutorial resumes after layout unless tutorials are
                // locked; the shop path uses the second tutorial slot search.
                showNextLearnEquip(true);
            } else if (GameState.instance.player.inShop) {
                showNextLearnEquip(false);
            }
        }
    }

    @Override
    public final void update() {
        // Periodic refresh: refills the grid, rebinds the equipment or pet view, refreshes chat
        // info (for a pet only when it is the player's partner), then redraws the details.
        itemGrid.setItems(getBagSlots());
        if (layer == 13504) {
            reloadWarehouse();
            if (ChatInfo.instance != null) {
                ChatInfo.reset();
                ChatInfo.instance.refreshEquip();
                ChatInfo.instance.refreshStats();
            }
        } else {
            refreshPet();
            if (GameState.instance.player.partner != null && pet.tileId == GameState.instance.player.partner.tileId
                    && ChatInfo.instance != null) {
                ChatInfo.resetPet();
                ChatInfo.instance.refreshPet();
                ChatInfo.instance.refreshPetStats();
            }
        }
        refreshDetails();
    }

    public final ClickableView getSlotView(int index) {
        // Maps an absolute slot to its cell on the current page: slot 60 with offset 52 is cell 8.
        // A slot off the page yields an index outside 0 to 31, passed on unchanged.
        return itemGrid.getSlot(index - slotOffset);
    }
}

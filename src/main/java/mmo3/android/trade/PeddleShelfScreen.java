/*
 * Lets the player choose bag stacks and place them on a 32-slot shelf with a price and a cooldown.
 * Each shelved stack is backed by a Record in peddleItems, and its shelved count is taken off the
 * bag stack until it is returned. The static peddleItems and shelfSlots outlive any one screen
 * instance, while instance fields track which grid is active and which cell is selected. Dialog
 * handlers call back into the static helpers (putOnShelf, takeOffShelf, resetShelfPrice) and pass
 * the screen. Whenever player.isPeddling() is false and records exist, onUpdate gives every
 * shelved count back to the bag.
 */
package mmo3.android.trade;

import java.util.Vector;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import game.android.battle.Item2;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import game.android.battle.Record;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TouchListener;
import game.main.MainActivity;

public final class PeddleShelfScreen extends MenuPanel {
    /**
     * Three tab captions built in the static block: the bag string with "1", the bag string with
     * "2", and the pet-shelf string.
     */
    private static final String[] tabTitles;
    /**
     * One Record per shelved stack. putOnShelf fills value with the item id, kind with the shelf
     * slot, minLevel with the bag slot, maxLevel with the count, startTime with the price and
     * duration with the cooldown, and sets endTime to 0.
     */
    public static Vector peddleItems;
    /**
     * Shelf contents indexed by shelf slot, 32 entries once allocated. It is null when nothing has
     * been loaded or after returnAllItems clears it.
     */
    static ItemStack[] shelfSlots;
    ItemGrid bagGrid;
    ItemGrid shelfGrid;
    private AnimatedView hoverFrame;
    private TextLabel titleLabel;
    private TextLabel levelLabel;
    private TabStrip tabBar;
    private TextLabel nameLabel;
    private TextLabel priceLabel;
    private TextLabel priceValue;
    /**
     * First player slot shown in bagGrid. getVisibleSlots reads 32 slots from here, or 8 when it
     * is 84.
     */
    int slotOffset = 20;
    int pendingIndex = -1;
    /**
     * Index of the selected cell within whichever grid bagMode points at. It is used both as a
     * grid cell and as a shelf slot.
     */
    int selectedSlot = 0;
    ItemSlot cursor = null;
    private ClickableView peddleButton = null;
    /**
     * True while the selection is in bagGrid. It decides which grid refreshDetails and
     * showItemDialog read from.
     */
    boolean bagMode = true;
    private TabSelectListener tabListener = new SliderListener(this);
    private TouchListener gridListener = new DragListener(this);
    private ClickListener peddleListener = new PeddleStartListener(this);

    /**
     * Linear search that returns the first record whose value equals the stack's item id and whose
     * kind equals slotIndex, or null if none matches. For example, item id 7 with slotIndex 3
     * matches only a record with value 7 and kind 3.
     */
    public static Record findItem(Vector items, ItemStack stack, int slotIndex) {
        Record result = null;
        for (int i = 0; i < items.size(); i++) {
            Record r = (Record) items.elementAt(i);
            if (stack.item.id == r.value && slotIndex == r.kind) {
                result = r;
                break;
            }
        }
        return result;
    }

    static {
        // Builds the tab captions once, when the class loads, through MainActivity.instance. That
        // instance must therefore exist before this class is first touched.
        String loc = MainActivity.instance.getString(R.string.bag);
        String[] local = new String[3];
        local[0] = new StringBuilder().append(loc).append("1").toString();
        local[1] = new StringBuilder().append(loc).append("2").toString();
        local[2] = MainActivity.instance.getString(R.string.pet_shelf);
        tabTitles = local;
        peddleItems = new Vector();
        shelfSlots = null;
    }

    /**
     * Makes the shelf copy of a bag stack. The item is copied and given the peddle price and
     * cooldown. Its sell price is zeroed, which takeOffShelf relies on when comparing against
     * record.endTime (the sell price). The byte argument becomes the copy's amount. A null stack gives null.
     */
    static ItemStack cloneWithPos(ItemStack st, byte pos, int price, int time) {
        ItemStack result;
        if (st == null) {
            result = null;
        } else {
            Item3 _item = st.item.copy();
            _item.price = price;
            _item.sellPrice = 0;
            _item.cooldown = time;
            result = new ItemStack(_item, (short) pos);
        }
        return result;
    }

    /**
     * Rebuilds the shelf from server-side records. A null argument resets to an empty list and a
     * null shelf.
     */
    public static void setItems(Vector records) {
        peddleItems = records;
        if (records == null) {
            peddleItems = new Vector();
            shelfSlots = null;
        } else {
            boolean flag = false;
            // The flag marks the first load, when the array is freshly allocated. Later loads only
            // blank the existing array, so bag counts are not reduced a second time.
            if (shelfSlots == null) {
                shelfSlots = new ItemStack[32];
                flag = true;
            } else {
                int j = 0;
                while (j < shelfSlots.length) {
                    shelfSlots[j] = null;
                    j++;
                }
            }
            int i = 0;
            while (true) {
                if (i < peddleItems.size()) {
                    Record r = (Record) peddleItems.get(i);
                    ItemStack bagItem = GameState.instance.player.getSlot(r.minLevel);
                    // Each record's shelf copy is cloned from the bag stack at minLevel and placed
                    // at shelf slot kind. Its amount comes from maxLevel, cast to byte, so amounts
                    // above 127 wrap.
                    shelfSlots[r.kind] = cloneWithPos(bagItem, (byte) r.maxLevel, r.startTime, r.duration);
                    // the first load takes the shelved amount out of the bag
                    if (flag) {
                        bagItem.count = (short) (bagItem.count - r.maxLevel);
                    }
                    i++;
                } else {
                    return;
                }
            }
        }
    }

    public PeddleShelfScreen() {
        super(13519);
    }

    /**
     * Chooses between a read-only info dialog and a pick dialog for the stack. PeddleInputHandler
     * receives the user's choice.
     */
    private void showItemDialog(ItemStack st) {
        PopupDialog pm = new PopupDialog((byte) 0);
        PeddleInputHandler ih = new PeddleInputHandler(this, st);
        // The read-only branch applies while peddling is under way or when canPeddle rejects the
        // item. The warning text is chosen in priority order: equipped pet, then bind flag, then
        // already peddling.
        if (GameState.instance.player.isPeddling() || !canPeddle(st.item)) {
            pm.setText(MainActivity.instance.getString(R.string.item_info));
            String warning = null;
            // Item type 4 is cast to Item2 to reach its pet. The same test as in canPeddle marks
            // an equipped pet as not peddleable.
            if (st.item.type == 4 && ((Item2) st.item).pet.isEquippedByCurrentPlayer()) {
                StringBuilder sb = new StringBuilder();
                StringBuilder append = sb.append(MainActivity.instance.getString(R.string.color_sharp))
                        .append(MainActivity.instance.getString(R.string.color_decrease));
                append = append.append(MainActivity.instance.getString(R.string.tip_cant_peddle_battle_pet));
                warning = append.append(MainActivity.instance.getString(R.string.color_sharp)).toString();
            } else if ((st.item.bindFlags & 4) == 4) {
                StringBuilder sb2 = new StringBuilder();
                StringBuilder append2 = sb2.append(MainActivity.instance.getString(R.string.color_sharp))
                        .append(MainActivity.instance.getString(R.string.color_decrease));
                append2 = append2.append(MainActivity.instance.getString(R.string.tip_cant_peddle_bind_item));
                warning = append2.append(MainActivity.instance.getString(R.string.color_sharp)).toString();
            } else if (GameState.instance.player.isPeddling()) {
                warning = MainActivity.instance.getString(R.string.tip_have_peddled);
            }
            pm.showItem(st.item, warning);
            pm.addCloseButton(MainActivity.instance.getString(R.string.ok), ih);
        } else {
            pm.setText(MainActivity.instance.getString(R.string.peddle_item));
            // In bag mode a full shelf (32 records) shows the item with the limit tip and no pick
            // controls. Otherwise the user picks an amount and price.
            if (bagMode) {
                if (peddleItems.size() >= 32) {
                    Item3 item3 = st.item;
                    pm.showItem(item3, MainActivity.instance.getString(R.string.tip_max_peddle));
                } else {
                    pm.showItemPick(st, ih);
                }
            } else {
                // In shelf mode the record is taken by list position selectedSlot. This assumes
                // the record list is in shelf-slot order, which putOnShelf's insertion at the slot
                // index and compactShelf both keep. Without a record there, price and cooldown
                // start at 0.
                int i = selectedSlot;
                if (i < peddleItems.size()) {
                    Record record = (Record) peddleItems.get(i);
                    pm.showItemPick(st, record.startTime, record.duration, ih);
                } else {
                    pm.showItemPick(st, 0, 0, ih);
                }
            }
        }
        pm.show();
    }

    static void openItemDialog(PeddleShelfScreen screen, ItemStack stack) {
        screen.showItemDialog(stack);
    }

    /**
     * Updates price and cooldown in both the record found for the selected shelf slot and the
     * shelved item. The two must stay equal because takeOffShelf matches records on these fields.
     */
    static void resetShelfPrice(PeddleShelfScreen screen, ItemStack stack, int price, int cooldown) {
        Record record = findItem(peddleItems, stack, screen.selectedSlot);
        record.startTime = price;
        stack.item.price = price;
        record.duration = cooldown;
        stack.item.cooldown = cooldown;
        screen.shelfGrid.setItemAt(stack, screen.selectedSlot);
        screen.shelfGrid.markDirty();
    }

    /**
     * Moves count units from the bag stack into the first free shelf slot. The bag slot is
     * recorded as slotOffset plus selectedSlot; for example, offset 20 with cell 5 gives bag slot
     * 25, which takeOffShelf later credits back.
     */
    static void putOnShelf(PeddleShelfScreen screen, ItemStack stack, short count, int price, int cooldown) {
        int i = 0;
        short bagIndex = (short) (screen.slotOffset + screen.selectedSlot);
        ItemStack shelfItem = cloneWithPos(stack, (byte) count, price, cooldown);
        Record record = new Record();
        record.target = shelfItem;
        record.value = shelfItem.item.id;
        record.minLevel = bagIndex;
        record.maxLevel = count;
        record.startTime = price;
        record.endTime = 0;
        record.duration = cooldown;
        // The bag loses the amount actually held by the clone, that is, the byte-cast count, so
        // both sides use the same number.
        stack.count -= shelfItem.count;
        // place the item into the first free shelf slot
        while (i < shelfSlots.length) {
            if (shelfSlots[i] != null) {
                i++;
                continue;
            }
            shelfSlots[i] = shelfItem;
            // The record is inserted at the slot index, not appended. When earlier slots each have
            // their record, list position and shelf slot stay equal.
            peddleItems.add(i, record);
            record.kind = (byte) i;
            screen.shelfGrid.setItemAt(shelfItem, i);
            break;
        }
        // Both grids are refilled from the data so that the reduced bag count and the new shelf
        // entry are drawn.
        screen.bagGrid.setItems(screen.getVisibleSlots());
        screen.shelfGrid.setItems(shelfSlots);
        SoundManager.playSound(R.raw.audio_11);
    }

    /**
     * Opens the item dialog for the player slot at index, only when that slot holds a non-empty
     * stack.
     */
    static void returnShelfItem(PeddleShelfScreen screen, short index) {
        ItemStack stack = GameState.instance.player.getSlot(index);
        if (stack != null && stack.item != null && stack.count > 0) {
            screen.showItemDialog(stack);
        }
    }

    public static void setShelfSlots(ItemStack[] slots) {
        shelfSlots = slots;
    }

    static boolean isPeddleable(Item3 item) {
        return canPeddle(item);
    }

    /**
     * Empties the selected shelf slot, then removes the first record that matches the stack in id,
     * count, price and cooldown. That record's count is added back to its bag slot (minLevel) if
     * the bag slot still holds a stack.
     */
    static void takeOffShelf(PeddleShelfScreen screen, ItemStack stack) {
        shelfSlots[screen.selectedSlot] = null;
        int i = 0;
        while (i < peddleItems.size()) {
            Record record = (Record) peddleItems.elementAt(i);
            // If no record matches, the shelf slot stays cleared and no bag count changes.
            if (record.value != stack.item.id || record.maxLevel != stack.count || record.startTime != stack.item.price
                    || record.endTime != stack.item.sellPrice || record.duration != stack.item.cooldown) {
                i++;
                continue;
            }
            peddleItems.removeElementAt(i);
            ItemStack bagItem = GameState.instance.player.getSlot(record.minLevel);
            if (bagItem != null) {
                short count = bagItem.count;
                bagItem.count = (short) (record.maxLevel + count);
            }
            break;
        }
        screen.bagGrid.setItems(screen.getVisibleSlots());
        screen.shelfGrid.setItems(shelfSlots);
        SoundManager.playSound(R.raw.audio_11);
        screen.refreshDetails();
    }

    /**
     * Returns false for null, for an item of type 4 whose pet is equipped by the current player,
     * or for an item with bit 4 set in bindFlags. Anything else can be peddled.
     */
    private static boolean canPeddle(Item3 item) {
        boolean z = false;
        if (item == null) {
            return z;
        }
        if ((item.type != 4 || !((Item2) item).pet.isEquippedByCurrentPlayer()) && (item.bindFlags & 4) == 0) {
            z = true;
        }
        return z;
    }

    public static ItemStack[] getShelfSlots() {
        return shelfSlots;
    }

    /**
     * Dialog for the selected shelf cell. While peddling it offers only OK. Otherwise it offers a
     * take-down button and a reset-price button, both routed to ShelfItemHandler.
     */
    static void returnBagItem(PeddleShelfScreen screen) {
        ItemStack stack = screen.shelfGrid.getSlot(screen.selectedSlot).getStack();
        if (stack != null && stack.item != null && stack.count > 0) {
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.peddle_item));
            if (GameState.instance.player.isPeddling()) {
                dialog.showItem(stack.item, MainActivity.instance.getString(R.string.tip_have_peddled));
            } else {
                dialog.showItem(stack.item);
            }
            ShelfItemHandler handler = new ShelfItemHandler(screen, stack);
            if (GameState.instance.player.isPeddling()) {
                dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), handler);
            } else {
                dialog.addButton(MainActivity.instance.getString(R.string.down_shelf), handler);
                dialog.addCloseButton(MainActivity.instance.getString(R.string.reset_price), handler);
            }
            dialog.show();
        }
    }

    /**
     * Adds every record's count back to its bag slot, then empties the list and drops the shelf.
     * An empty or null list is left as it is, and shelfSlots is untouched in that case.
     */
    public static void returnAllItems() {
        if (peddleItems != null && !peddleItems.isEmpty()) {
            for (int i = 0; i < peddleItems.size(); i++) {
                if (peddleItems.elementAt(i) != null) {
                    Record r = (Record) peddleItems.elementAt(i);
                    ItemStack bagItem = GameState.instance.player.getSlot(r.minLevel);
                    if (bagItem != null) {
                        bagItem.count = (short) (r.maxLevel + bagItem.count);
                    }
                }
            }
            peddleItems.removeAllElements();
            shelfSlots = null;
        }
    }

    static void showPeddleConfirm(PeddleShelfScreen screen) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        PeddleConfirmHandler handler = new PeddleConfirmHandler(screen);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        dialog.addText(MainActivity.instance.getString(R.string.tip_confirm_peddle), 4);
        dialog.addButton(MainActivity.instance.getString(R.string.back), handler);
        dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), handler);
        dialog.show();
    }

    /**
     * Removes zero-count stacks from player slots 20 through 91. That span of 72 slots runs from
     * the first bag offset through the 8 slots that getVisibleSlots reads at offset 84.
     */
    public static void clearEmptySlots() {
        ItemStack[] st = GameState.instance.player.slots;
        for (int i = 20; i < 92; i++) {
            if (st[i] != null && st[i].count == 0) {
                st[i] = null;
            }
        }
    }

    // moves the shelved items to the front so that slot indices follow the record order
    static void compactShelf() {
        if (peddleItems != null && !peddleItems.isEmpty()) {
            ItemStack[] compacted = new ItemStack[shelfSlots.length];
            for (int i = 0; i < peddleItems.size(); i++) {
                Record record = (Record) peddleItems.get(i);
                // A slot is moved only if it still holds the record's item id. Records whose slot
                // is empty or holds another item are left with their old kind, and their stack is
                // dropped from the new array.
                if (shelfSlots[record.kind] != null && shelfSlots[record.kind].item.id == record.value) {
                    compacted[i] = shelfSlots[record.kind];
                    record.kind = (byte) i;
                }
            }
            shelfSlots = compacted;
        }
    }

    /**
     * Moves the hover frame onto the selected cell and fills the detail labels for the active
     * grid. It needs the labels, grids and hoverFrame that updateClipRect creates.
     */
    final void refreshDetails() {
        int[] pos = null;
        ItemSlot slot;
        ItemStack st;
        RichText rt;
        if (bagMode) {
            slot = bagGrid.getSlot(selectedSlot);
            pos = slot.getAbsolutePosition();
            // Places the hover frame over the selected cell in panel coordinates: screen position
            // minus this panel's origin minus GameState.coronaOffset.
            hoverFrame.x = pos[0] - x - GameState.coronaOffset[0];
            hoverFrame.y = pos[1] - y - GameState.coronaOffset[1];
            st = slot.getStack();
            // An empty or zero-count cell shows the "none" text between two align strings and
            // hides the level label.
            if (st == null || st.item == null || st.count <= 0) {
                String align = MainActivity.instance.getString(R.string.align);
                TextLabel textLabel = titleLabel;
                StringBuilder sb2 = new StringBuilder();
                StringBuilder append = sb2.append(align);
                append = append.append(MainActivity.instance.getString(R.string.none));
                textLabel.setText(append.append(align).toString(), -9423691);
                levelLabel.setActive(false);
            } else {
                titleLabel.setText(st.item.name, -8643043);
                levelLabel.setActive(true);
                TextLabel textLabel2 = levelLabel;
                StringBuilder sb3 = new StringBuilder();
                // The level line shows the item's minLevel after the level caption.
                textLabel2.setPlainText(sb3.append(MainActivity.instance.getString(R.string.lveng)).append((int) st.item.minLevel).toString());
            }
            titleLabel.setActive(true);
            nameLabel.setActive(false);
            priceLabel.setActive(false);
            priceValue.setActive(false);
        } else {
            slot = shelfGrid.getSlot(selectedSlot);
            pos = slot.getAbsolutePosition();
            hoverFrame.x = pos[0] - x - GameState.coronaOffset[0];
            hoverFrame.y = pos[1] - y - GameState.coronaOffset[1];
            st = slot.getStack();
            // In shelf mode, the same empty-cell test switches the name label to "none" and hides
            // both price labels.
            if (st == null || st.item == null || st.count <= 0) {
                String align2 = MainActivity.instance.getString(R.string.align);
                TextLabel textLabel3 = nameLabel;
                StringBuilder sb5 = new StringBuilder();
                StringBuilder append2 = sb5.append(align2);
                append2 = append2.append(MainActivity.instance.getString(R.string.none));
                textLabel3.setText(append2.append(align2).toString(), -9423691);
                priceLabel.setActive(false);
                priceValue.setActive(false);
            } else {
                nameLabel.setText(st.item.name, -8643043);
                TextLabel textLabel4 = priceValue;
                Item3 item3 = st.item;
                if (item3 == null) {
                    rt = null;
                } else {
                    // Builds the price line from up to three parts, each shown only when positive:
                    // price after the gold string, sellPrice after the silver string, and cooldown
                    // after the copper string. For example, price 50 with zero sellPrice and
                    // cooldown gives only the gold part with " 50".
                    rt = new RichText(Layout.fontSize);
                    rt.setColor(-16776961);
                    if (item3.price > 0) {
                        rt.appendText(MainActivity.instance.getString(R.string.gold));
                        rt.appendText(new StringBuilder().append(" ").append(item3.price).toString());
                    }
                    if (item3.sellPrice > 0) {
                        rt.appendText(MainActivity.instance.getString(R.string.silver));
                        rt.appendText(new StringBuilder().append(" ").append(item3.sellPrice).toString());
                    }
                    if (item3.cooldown > 0) {
                        rt.appendText(MainActivity.instance.getString(R.string.copper));
                        rt.appendText(new StringBuilder().append(" ").append(item3.cooldown).toString());
                    }
                }
                textLabel4.setRichText(rt);
                priceLabel.setActive(true);
                priceValue.setActive(true);
            }
            titleLabel.setActive(false);
            levelLabel.setActive(false);
            nameLabel.setActive(true);
        }
    }

    /**
     * Copies a window of player slots for bagGrid. Offset 84 yields 8 slots (84 to 91), and any
     * other offset yields 32, so player.slots must reach slotOffset plus 32 for those offsets.
     */
    final ItemStack[] getVisibleSlots() {
        ItemStack[] items;
        int i = 0;
        if (slotOffset == 84) {
            items = new ItemStack[8];
            while (i < 8) {
                items[i] = GameState.instance.player.slots[slotOffset + i];
                i++;
            }
        } else {
            items = new ItemStack[32];
            while (i < 32) {
                items[i] = GameState.instance.player.slots[slotOffset + i];
                i++;
            }
        }
        return items;
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        // Once peddling has ended while records remain, the shelved counts are given back to the
        // bag on the next update.
        if (!peddleItems.isEmpty() && !GameState.instance.player.isPeddling()) {
            returnAllItems();
        }
    }

    @Override
    public final void updateClipRect() {
        // Lays out the whole panel. The left column holds the title, tabs and bag grid, and the
        // right column holds the item details, shelf grid and start button.
        int margin = model.getTabOffsetX();
        // The left column is 15/32 of the panel width; for example, a width of 640 gives 300.
        int leftWidth = (this.width * 15) >> 5;
        ImageWidget mainFrame = new ImageWidget(margin, margin, leftWidth, (ScreenMetrics.offsetY * 3) >> 4);
        mainFrame.setBgColor(543174656);
        addChild(mainFrame);
        int sidePad = Layout.gap;
        titleLabel = new TextLabel(sidePad, 0, (leftWidth * 3) >> 2, 0);
        titleLabel.setLeftIcon(R.drawable.icon23);
        titleLabel.setEndIcon(R.drawable.icon23, true, false);
        titleLabel.measure(false, true);
        titleLabel.setTextColor(-8643043);
        titleLabel.setAlignment(33);
        // Centres the title label vertically inside the header frame.
        titleLabel.y = (mainFrame.height - titleLabel.height) >> 1;
        mainFrame.addChild(titleLabel);

        // The level label sits right after the title, which takes 3/4 of the left column, and is a
        // quarter of the column minus padding wide.
        int rightStart = titleLabel.x + titleLabel.width;
        levelLabel = new TextLabel(rightStart, titleLabel.y);
        levelLabel.width = (leftWidth >> 2) - Layout.padding;
        levelLabel.height = titleLabel.height;
        levelLabel.setTextColor(-8643043);
        levelLabel.setAlignment(34);
        mainFrame.addChild(levelLabel);

        ImageWidget divider = new ImageWidget(margin, mainFrame.height, leftWidth, Layout.dividerHeight);
        divider.setFrameWithoutSize(Layout.createFrame(leftWidth, true, false));
        addChild(divider);

        tabBar = new TabStrip(margin, divider.height + divider.y, leftWidth, (ScreenMetrics.offsetY * 3) >> 4, true);
        tabBar.setItemImages(R.drawable.lable4, R.drawable.lable2, R.drawable.lable2_left, R.drawable.lable2_right);
        tabBar.setItemStyle(Layout.tabFont, -13753339, 0, -1, -1203960, Layout.labelFont, -13753339);
        // The tab strip is one fifth of the left column per tab. With three titles and a left
        // column of 300 that is 180.
        tabBar.width = tabTitles.length * leftWidth / 5;
        tabBar.setItems(tabTitles, -Layout.tabSpacing, tabListener);
        // The bag grid starts tabOverlap above the bottom of the tab strip and is that much
        // taller, so it slides under the tabs. Its height fills the rest of the panel below the
        // tab strip.
        bagGrid = new ItemGrid(margin, tabBar.y + tabBar.height - Layout.tabOverlap, leftWidth, (height - margin - tabBar.y - tabBar.height) + Layout.tabOverlap, Layout.tabOverlap, gridListener);
        bagGrid.updateClipRect();
        bagGrid.setFrameResizing(R.drawable.button10_2);
        addChild(bagGrid);
        addChild(tabBar);

        ImageWidget divider2 = new ImageWidget(leftWidth, margin, Layout.lineWidth, height - (margin << 1));
        divider2.setBgColor(-13753339);
        addChild(divider2);

        ImageWidget strip = new ImageWidget(divider2.x + divider2.width, margin, width >> 6, height - (margin << 1));
        strip.setBgColor(-5793930);
        addChild(strip);

        int detailX = strip.x + strip.width;
        int nameX = (Layout.padding << 1) + detailX;
        // Width left for the name label after the right column's start, twice the padding on the
        // left, the margin and twice the padding on the right.
        int detailAvailW = width - nameX - margin - (Layout.padding << 1);
        int labelHeight = Layout.fontSize * 3 >> 1;
        nameLabel = new TextLabel(nameX, Layout.rowGap << 1, detailAvailW, labelHeight);
        nameLabel.setAlignment(33);
        nameLabel.setLeftIcon(R.drawable.icon23);
        nameLabel.setEndIcon(R.drawable.icon23, true, false);
        nameLabel.setTextColor(-8643043);
        addChild(nameLabel);

        priceLabel = new TextLabel(nameX, nameLabel.y + nameLabel.height);
        priceLabel.setText(MainActivity.instance.getString(R.string.price_colon), -13753339);
        priceLabel.height = GameState.sizes[1];
        addChild(priceLabel);

        priceValue = new TextLabel(priceLabel.x + priceLabel.width + Layout.gap, priceLabel.y, width - (priceLabel.x + priceLabel.width + Layout.gap) - margin - (Layout.padding << 1), GameState.sizes[1]);
        priceValue.setAlignment(33);
        addChild(priceValue);

        ImageWidget corner = new ImageWidget(width - margin, margin);
        corner.setFrameResizing(R.drawable.corner11);
        corner.resizeToFrame();
        // The corner frame is anchored by its right edge at width minus margin, so it is shifted
        // left by its own width once sized.
        corner.x -= corner.width;
        addChildToFront(corner);

        ImageWidget rightDivider = new ImageWidget(detailX, corner.y + corner.height, width - detailX - margin, Layout.dividerHeight);
        rightDivider.setFrameWithoutSize(Layout.createFrame(rightDivider.width, true, false));
        // The right divider is moved up by its height so that its bottom meets the corner's
        // bottom.
        rightDivider.y -= rightDivider.height;
        addChild(rightDivider);

        shelfGrid = new ItemGrid(detailX, rightDivider.y + rightDivider.height, rightDivider.width, ((height - rightDivider.y) - rightDivider.height) - margin, 0, gridListener);
        addChild(shelfGrid);
        // A shelf is allocated here only when not peddling and none exists. While peddling,
        // shelfSlots is expected to have been filled through setItems or setShelfSlots.
        if (!GameState.instance.player.isPeddling() && shelfSlots == null) {
            shelfSlots = new ItemStack[32];
        }
        // Puts the start button at the shelf grid's bottom-right, inset by one seventh of the
        // space left after six cells. For example, a grid width of 300 with cells of 40 leaves 60,
        // giving an inset of 8; the button's width is a quarter of the panel width.
        int peddleMargin = shelfGrid.x + shelfGrid.width - ((shelfGrid.width - (GameState.sizes[0] * 6)) / 7) - (width >> 2);
        int peddleMarginY = shelfGrid.y + shelfGrid.height - ((shelfGrid.height - (GameState.sizes[1] * 6)) / 7) - GameState.sizes[1];
        peddleButton = new ClickableView(1, peddleMargin, peddleMarginY, width >> 2, GameState.sizes[1]);
        peddleButton.setFrameResizing(R.drawable.button10);
        peddleButton.setSecondaryResizing(R.drawable.button15);
        peddleButton.setLeftIcon(R.drawable.icon4);
        peddleButton.setTextStyled(MainActivity.instance.getString(R.string.start_peddle), -205956, -13753339, Layout.labelFont);
        peddleButton.setClickListener(peddleListener);
        addChild(peddleButton);
        hoverFrame = new AnimatedView(0, 0, GameState.sizes[0], GameState.sizes[1]);
        hoverFrame.setFrames(GameState.coronaFrames);
        addChild(hoverFrame);
        // A cell-sized view at 5/4 of the slot size, not selectable, not accepting drops and
        // hidden until a drag shows it.
        cursor = new ItemSlot(-1, 0, 0, (GameState.sizes[0] * 5) >> 2, (GameState.sizes[1] * 5) >> 2);
        cursor.setAccepting(false);
        cursor.setActive(false);
        cursor.setSelectable(false);
        cursor.enableOverlayStretch();
        addChild(cursor);
        // Starts on the first bag range and fills both grids before refreshDetails reads the
        // selected cell.
        slotOffset = 20;
        bagGrid.setItems(getVisibleSlots());
        shelfGrid.setItems(shelfSlots);
        refreshDetails();
    }
}

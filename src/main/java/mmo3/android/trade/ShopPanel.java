/*
 * Shows a trade panel in one of two modes: selling from a 32-slot page of the player's bag, shown
 * as a grid on the left, or buying from a shop list. A detail area on the right describes the
 * selected stack. updateClipRect builds the whole widget tree, including the info panel and the
 * equipment-compare frame, and ends by calling refresh. refresh reads the current selection, fills
 * in the name, prices, needed items, count row and description, and restacks those rows
 * vertically. A trade runs from confirmTrade's dialog to sellItem or buyItem, which change the
 * player's state locally and send a packet. onResult reacts to server replies by reloading the
 * list or refreshing the text.
 */
package mmo3.android.trade;

import android.util.Log;

import com.lantenor.game.uc.R;
import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.actor.Unit;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.Item;
import game.android.battle.ItemStack;
import mmo3.android.image.ImageLoader;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.MenuPanel;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.chatinput.EffectView;
import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.EquipCompareView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.ProgressCallback;

import mmo3.android.ui.list.StepSlider;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TouchListener;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.PopupDialog;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

// 商店面板：显示可购买/出售的物品列表
public final class ShopPanel extends MenuPanel {
    /**
     * Large item cell at the top of the info panel; refresh puts the selected stack in it.
     */
    private ItemSlot itemCell;
    private TextLabel itemNameLabel;
    private KineticPanel detailScroll;
    private ContainerWidget priceRow;
    private TextLabel priceText;
    private ImageWidget priceDivider;
    private ContainerWidget needRow;
    /**
     * Quantity row (title, count button, slider), shown only when more than one unit can be
     * traded; refresh moves it below the need row.
     */
    ContainerWidget countRow;
    /**
     * Slider range is set on each refresh: 1 to maxStack when buying, 1 to the stack count when
     * selling, always starting at 1.
     */
    StepSlider countSlider;
    /**
     * Holds the item description text, not a count; refresh places it below the count row, or
     * higher when that row is hidden.
     */
    private TextLabel countLabel;
    /**
     * Count button whose label shows the chosen quantity; refresh resets it to "1".
     */
    ClickableView confirmButton;
    /**
     * Five needed-item cells built in buildInfoPanel with ids 0x8000 to 0x8004; refresh fills them
     * in order, one per non-special attr, and hides the rest.
     */
    ItemSlot[] optionCells;
    private EffectView previewDisplay;
    private EffectView afterPreview;
    /**
     * Sell-mode grid over the bag page; it is created only when sellMode is true, so it stays null
     * in buy mode.
     */
    public ItemGrid itemList;
    private ItemSlot beforeEquipCell;
    private TextLabel beforeEquipLabel;
    private ItemSlot afterEquipCell;
    private TextLabel afterEquipLabel;
    private EquipCompareView divider;
    private EffectView itemDisplay;
    ClickableView compareButton;
    private ClickableView buyButton;
    ClickableView leftButton;
    ClickableView rightButton;
    /**
     * Buy-mode list; it is created only in the non-sell branch of updateClipRect, so it stays null
     * in sell mode.
     */
    public mmo3.android.ui.list.ShopPanel bagList;
    ContainerWidget rootFrame;
    ContainerWidget contentFrame;
    ContainerWidget rightFrame;
    private TextLabel emptyLabel;
    /**
     * Sell-mode highlight that refresh moves over the selected grid slot; it is created only when
     * sellMode is true.
     */
    private AnimatedView avatar;
    ItemSlot previewCell;
    /**
     * Shop identity, -1 until a constructor sets it; both values go into the sell and buy packets,
     * shopType narrowed to a byte.
     */
    short shopId = -1;
    short shopType = -1;
    /**
     * Bag slot where the shown page starts: getPageItems reads slots 20 to 51, and sellItem adds
     * this to selectedIndex, so grid index 3 sells bag slot 23.
     */
    int bagOffset = 20;
    /**
     * In sell mode this is an index into the grid; in buy mode selectItem stores an item id here,
     * which updateClipRect later passes to bagList.selectItem.
     */
    int selectedIndex = 0;
    /**
     * Initial list contents, pushed into itemList or bagList near the end of updateClipRect; null
     * leaves the list empty.
     */
    private ItemStack[] itemStacks;
    boolean sellMode = false;
    private ImageWidget[] pageBoxes;
    /**
     * Each listener is built eagerly with this panel, then wired to widgets during updateClipRect
     * and buildInfoPanel.
     */
    private ProgressCallback spinnerListener = new TradeCountListener(this);
    TextEntryListener bagListener = new TradeQuantityInput(this);
    private TouchListener buttonListener = new TradeTouchListener(this);
    private ClickListener actionListener = new TradeMenuActions(this);
    private OnSelectListener scrollListener = new TradeSelectionCallback(this);

    /**
     * Sell-mode constructor: it passes null items, then fills itemStacks from the bag page.
     * bagOffset is already 20 here because field initialisers ran inside the delegated
     * constructor.
     */
    public ShopPanel(short shopId, short shopType) {
        this(shopId, shopType, null, true);
        itemStacks = getPageItems();
    }

    /**
     * Passes MenuPanel a different id for each mode, then records the shop, the initial stacks and
     * the mode; no widgets exist until updateClipRect runs.
     */
    public ShopPanel(short shopId, short shopType, ItemStack[] items, boolean isSell) {
        super(isSell ? 13510 : 13509);
        this.shopId = shopId;
        this.shopType = shopType;
        itemStacks = items;
        sellMode = isSell;
    }

    // 在对比区显示当前穿戴的装备（beforeEquipCell）与选中的装备（afterEquipCell）
    private void showItemDetail(Equipment equip, byte slot) {
        // The equipment slot is indexed by the slot byte the caller passes, which refresh takes
        // from equip.itemType; an empty slot yields null.
        ItemStack equipped = GameState.instance.player.slots[slot];
        Item3 equippedItem = equipped != null ? equipped.item : null;
        // Only an equipped Item3 of type 1 counts as current gear; anything else shows an empty
        // cell and the no_equip text.
        if (equippedItem != null && (equippedItem.type == 1)) {
            beforeEquipCell.setTile(equippedItem);
            beforeEquipLabel.setPlainText(equippedItem.name);
        } else {
            beforeEquipCell.setTile((Item3) null);
            beforeEquipLabel.setPlainText(MainActivity.instance.getString(R.string.no_equip));
        }

        // 右侧显示选中的装备
        afterEquipCell.setTile(equip);
        afterEquipLabel.setPlainText(equip.name);

        // 更新比较视图
        divider.setItem(equip, slot);

        // 更新穿上选中装备后的预览动画
        AnimatedSprite anim = ((PlayerCharacter) GameState.instance.player.copy()).createInfo(equip);
        anim.playAnimation(-1);
        anim.updateAnimation(false);
        itemDisplay.setEffect(anim);
        // Since * binds tighter than >>, this is width*13/16: with a 320-wide frame and a 40-wide
        // view, x = 260 - 20 = 240; y is likewise centred at 3/16 of the height.
        itemDisplay.x = (rootFrame.width * 13 >> 4) - (itemDisplay.width >> 1);
        itemDisplay.y = (rootFrame.height * 3 >> 4) - (itemDisplay.height >> 1);

        // The same sprite object feeds both itemDisplay and afterPreview.
        afterPreview.setEffect(anim);
        // Centres the after preview at 2/3 of rightFrame's width and 1/5 of its height, mirroring
        // previewDisplay, which sits at 1/3.
        afterPreview.x = rightFrame.width * 2 / 3 - (afterPreview.width >> 1);
        afterPreview.y = (rightFrame.height / 5) - (afterPreview.height >> 1);
    }

    /**
     * Package-visible static bridge into the private showItemDetail.
     */
    static void showEquipDetail(ShopPanel panel, Equipment equip, byte slot) {
        panel.showItemDetail(equip, slot);
    }

    /**
     * Package-visible static bridge into the private confirmTrade.
     */
    static void selectItemAt(ShopPanel panel, short count) {
        panel.confirmTrade(count);
    }

    // 将物品价格（乘以数量）追加到富文本
    private void appendItemStats(RichText richText, Item3 item, short itemQuant) {
        boolean hasPrice = false;

        if (sellMode) {
            // Bit 0 of bindFlags marks an item as sellable; without it only the cant_sold text is
            // added.
            boolean sellable = (item.bindFlags & 1) != 0;
            if (!sellable) {
                richText.appendText(MainActivity.instance.getString(R.string.cant_sold));
                // Forces the message to a single row height.
                richText.height = GameState.sizes[1];
            } else {
                // 出售模式：从物品属性读取
                if (item.price > 0) {
                    richText.appendText(MainActivity.instance.getString(R.string.gold));
                    // Example: price 5 with itemQuant 3 appends " #ae1717" + 15 + "# ".
                    richText.appendText(" #ae1717" + (item.price * itemQuant) + "# ");
                    hasPrice = true;
                }
                if (item.sellPrice > 0) {
                    richText.appendText(MainActivity.instance.getString(R.string.silver));
                    richText.appendText(" #ae1717" + (item.sellPrice * itemQuant) + "# ");
                    hasPrice = true;
                }
                // 前两项都没有时也显示此项
                if (!hasPrice || item.cooldown > 0) {
                    richText.appendText(MainActivity.instance.getString(R.string.copper));
                    richText.appendText(" #ae1717" + (item.cooldown * itemQuant) + "# ");
                }
                if (item.level > 0) {
                    richText.appendText(MainActivity.instance.getString(R.string.honor));
                    richText.appendText(" #ae1717" + (item.level * itemQuant) + "# ");
                }
            }
        } else {
            // 购买模式：从 attrs 读取价格
            if (item.attrs != null) {
                for (int idx = 0; idx < item.attrs.length; idx++) {
                    // Ids 8000 to 8003 are the four currencies; any other id is a required item
                    // and is drawn as an icon pair plus its name and total count.
                    switch (item.attrs[idx].itemId) {
                        case 8000:
                            richText.appendText(MainActivity.instance.getString(R.string.gold));
                            richText.appendText(" #ae1717" + (item.attrs[idx].count * itemQuant) + "# ");
                            break;
                        case 8001:
                            richText.appendText(MainActivity.instance.getString(R.string.silver));
                            richText.appendText(" #ae1717" + (item.attrs[idx].count * itemQuant) + "# ");
                            break;
                        case 8002:
                            richText.appendText(MainActivity.instance.getString(R.string.copper));
                            richText.appendText(" #ae1717" + (item.attrs[idx].count * itemQuant) + "# ");
                            break;
                        case 8003:
                            richText.appendText(MainActivity.instance.getString(R.string.honor));
                            richText.appendText(" #ae1717" + (item.attrs[idx].count * itemQuant) + "# ");
                            break;
                        default:
                            byte gradeIdx = item.attrs[idx].grade;
                            short elemIdx = item.attrs[idx].level;
                            // grade indexes bgIcons and level indexes icons; an entry with either
                            // out of range is skipped silently rather than throwing.
                            if (gradeIdx >= 0 && gradeIdx < GameState.bgIcons.length
                                    && elemIdx >= 0 && elemIdx < GameState.icons.length) {
                                richText.appendIcons(new CachedImage[]{
                                        GameState.bgIcons[gradeIdx],
                                        GameState.icons[elemIdx]
                                });
                                richText.appendText(" #ae1717" + item.attrs[idx].name + " x "
                                        + (item.attrs[idx].count * itemQuant) + "# ");
                            }
                            break;
                    }
                }
            }
        }
    }

    // 弹出交易确认对话框
    private void confirmTrade(short itemQuant) {
        // The stack comes from the grid slot at selectedIndex in sell mode, or from the bag list's
        // selection in buy mode.
        ItemStack stack;
        if (sellMode) {
            stack = itemList.getSlot(selectedIndex).getStack();
        } else {
            stack = bagList.getSelectedSlot();
        }

        final Item3 item;
        // Zero or negative quantities and empty or missing stacks fall through without any dialog
        // or tip.
        if ( itemQuant > 0 && stack != null && stack.item != null && stack.count > 0 )
        {
            item = stack.item;
            // The sellable bit is checked only in sell mode; a buy goes straight to the dialog.
            if ( sellMode && ( item.bindFlags & 1 ) == 0 )
            {
                GameView.instance.showTip( MainActivity.instance.getString( R.string.tip_cannot_sell_item ) );
            }
            else
            {
                RichText attrContainer = new RichText( Layout.textWidth );
                attrContainer.setColor( -13753339 );
                if ( sellMode )
                {
                    attrContainer.appendText( "\n" + MainActivity.instance.getString( R.string.tip_confirm_sell_1 ) );

                    appendItemStats( attrContainer, stack.item, itemQuant );

                    attrContainer.appendText( MainActivity.instance.getString( R.string.tip_confirm_sell_2 ) );
                    // A quantity of 1 drops the " x n" suffix and the _3 sentence piece, so the
                    // two mode branches share the same singular and plural shape.
                    if ( itemQuant != 1 )
                    {
                        attrContainer.appendText( " #ae1717" + stack.item.name + " x " + itemQuant + "# " );
                        attrContainer.appendText( MainActivity.instance.getString( R.string.tip_confirm_sell_3 ) );
                    }
                    else
                    {
                        attrContainer.appendText( " #ae1717" + stack.item.name + "# " );
                    }
                    attrContainer.appendText( MainActivity.instance.getString( R.string.tip_confirm_sell_4 ) );
                }
                else
                {
                    attrContainer.appendText( MainActivity.instance.getString( R.string.tip_confirm_buy_1 ) );
                    attrContainer.appendText( MainActivity.instance.getString( R.string.new_line ) );
                    appendItemStats( attrContainer, stack.item, itemQuant );
                    attrContainer.appendText( MainActivity.instance.getString( R.string.new_line ) );
                    attrContainer.appendText( MainActivity.instance.getString( R.string.tip_confirm_buy_2 ) );
                    if ( itemQuant != 1 )
                    {
                        attrContainer.appendText( " #ae1717" + stack.item.name + " x " + itemQuant + "# " );
                        attrContainer.appendText( MainActivity.instance.getString( R.string.tip_confirm_buy_3 ) );
                    }
                    else
                    {
                        attrContainer.appendText( " #ae1717" + stack.item.name + "# " );
                    }
                    attrContainer.appendText( MainActivity.instance.getString( R.string.tip_confirm_buy_4 ) );
                    // 价格含 8001 类货币时，追加绑定提示
                    if ( hasBindAttribute( item ) )
                    {
                        attrContainer.appendText( MainActivity.instance.getString( R.string.new_line ) );
                        attrContainer.appendText( MainActivity.instance.getString( R.string.color_sharp ) + MainActivity.instance.getString( R.string.color_decrease ) + MainActivity.instance.getString( R.string.tip_bind_with_silver_exchange_1 ) + MainActivity.instance.getString( R.string.color_sharp ) );
                        attrContainer.appendText( MainActivity.instance.getString(R.string.silver) );
                        attrContainer.appendText( MainActivity.instance.getString( R.string.color_sharp ) + MainActivity.instance.getString( R.string.color_decrease ) + MainActivity.instance.getString( R.string.tip_bind_with_silver_exchange_2 ) + MainActivity.instance.getString( R.string.color_sharp ) );
                    }
                }
                // itemQuant travels to the OK action inside TradeSlotTask, so the dialog itself
                // keeps no count.
                PopupDialog dialog = new PopupDialog( ( byte ) 0 );
                dialog.setText( MainActivity.instance.getString( R.string.sure ) );
                dialog.addAlignedText( attrContainer, 4 );
                TradeSlotTask slotTask = new TradeSlotTask( this, itemQuant );
                dialog.addCloseButton( MainActivity.instance.getString( R.string.ok ), slotTask );
                dialog.show();
            }
        }
    }

    // 价格中是否含有 8001 类货币
    private static boolean hasBindAttribute(Item3 item) {
        // Null-safe: a null item or null attrs gives false; otherwise it returns on the first attr
        // with id 8001.
        if (item != null && item.attrs != null) {
            for (int ia = 0; ia < item.attrs.length; ia++) {
                if (item.attrs[ia].itemId == 8001) {
                    return true;
                }
            }
        }
        return false;

    }

    // 出售选中的物品：本地扣除物品、增加货币并发送请求
    static void sellItem(ShopPanel panel, short count) {
        // Expects a non-empty selection, since it reads .item straight from the selected stack
        // without a null check.
        Item3 item = (panel.sellMode ? panel.itemList.getSlot(panel.selectedIndex).getStack() : panel.bagList.getSelectedSlot()).item;
        if ((item.bindFlags & 1) == 0) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cannot_sell_item));
        } else {
            // Converts the page index to a bag slot: selectedIndex 3 plus bagOffset 20 gives slot
            // 23, which is reduced locally and sent in the packet.
            short bagSlot = (short) (panel.selectedIndex + panel.bagOffset);
            GameState.instance.player.reduceSlot(bagSlot, count);
            ItemStack sold = new ItemStack(item, count);
            // Each currency counter is raised by its unit field times count before any reply
            // arrives: price 10 and count 3 add 30 to counter A, and likewise sellPrice to B,
            // cooldown to C and level to fame.
            int priceBalance = GameState.instance.player.getCounterA();
            int priceGain = sold.item.price * count;
            GameState.instance.player.setCounterA(priceBalance + priceGain);
            int sellPriceBalance = GameState.instance.player.getCounterB();
            int sellPriceGain = sold.item.sellPrice * count;
            GameState.instance.player.setCounterB(sellPriceBalance + sellPriceGain);
            int cooldownBalance = GameState.instance.player.getCounterC();
            int cooldownGain = sold.item.cooldown * count;
            GameState.instance.player.setCounterC(cooldownBalance + cooldownGain);
            int levelBalance = GameState.instance.player.fame;
            int levelGain = sold.item.level * count;
            GameState.instance.player.fame = levelGain + levelBalance;
            // count is narrowed to a byte here, as is shopType.
            Packet packet = Packet.createSellRequest(panel.shopId, (byte) panel.shopType, item.id, bagSlot, (byte) count);
            GameState.sendPacket(packet, panel);
            GameView.send(false, packet);
            // Reloads the grid from the bag page so the reduced stack shows, then refresh redraws
            // the detail for the same selectedIndex.
            panel.itemList.setItems(panel.getPageItems());
            panel.refresh();
        }
    }

    // 购买选中的物品：检查货币与所需物品后放入背包并发送请求
    static void buyItem(ShopPanel panel, short count) {
        // Uses the grid item in sell mode and the bag list's selected item otherwise.
        Item3 item;
        if (panel.sellMode) {
            item = panel.itemList.getSlot(panel.selectedIndex).getStack().item;
        } else {
            item = panel.bagList.getSelectedItem();
        }
        int levelCost;
        int cooldownCost;
        int sellPriceCost;
        int priceCost;
        // Sums the four currency costs for the whole quantity: an 8000 attr with count 5 and a
        // purchase of 4 gives priceCost 20. A later attr with the same id overwrites, not adds.
        if (item.attrs != null) {
            levelCost = 0;
            cooldownCost = 0;
            sellPriceCost = 0;
            priceCost = 0;
            for (int ia = 0; ia < item.attrs.length; ia++) {
                switch (item.attrs[ia].itemId) {
                    case 8000:
                        priceCost = item.attrs[ia].count * count;
                        break;
                    case 8001:
                        sellPriceCost = item.attrs[ia].count * count;
                        break;
                    case 8002:
                        cooldownCost = item.attrs[ia].count * count;
                        break;
                    case 8003:
                        levelCost = item.attrs[ia].count * count;
                        break;
                    default:
                        break;
                }
            }
        } else {
            levelCost = 0;
            cooldownCost = 0;
            sellPriceCost = 0;
            priceCost = 0;
        }
        boolean enoughMoney;
        // A true result from GameView.checkCost ends the purchase here, before the honor or item
        // checks.
        if (GameView.checkCost(priceCost, sellPriceCost, cooldownCost)) {
            enoughMoney = false;
        } else if (levelCost > GameState.instance.player.fame) {
            RichText tip = new RichText(Layout.textWidth);
            tip.appendText(MainActivity.instance.getString(R.string.tip_not_enough_1));
            tip.appendText("\n");
            tip.appendText(MainActivity.instance.getString(R.string.tip_not_enough_2));
            tip.appendText(MainActivity.instance.getString(R.string.honor));
            tip.appendInt(levelCost);
            tip.appendText("\n");
            tip.appendText(MainActivity.instance.getString(R.string.tip_not_enough_3));
            tip.appendText(MainActivity.instance.getString(R.string.honor));
            tip.appendInt(GameState.instance.player.fame);
            tip.appendText("\n");
            tip.appendText(MainActivity.instance.getString(R.string.tip_not_enough_4));
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.sure));
            dialog.addAlignedText(tip, 36);
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new TradeShortageAction(panel));
            dialog.addButton(MainActivity.instance.getString(R.string.cancel), PopupDialog.wrap(dialog));
            dialog.show();
            enoughMoney = false;
        } else {
            enoughMoney = true;
        }
        if (enoughMoney) {
            // 检查所需物品是否足够
            boolean enoughItems = true;
            if (item.attrs != null) {
                for (int ia = 0; ia < item.attrs.length; ia++) {
                    // Special attrs are skipped here; each other attr must be held at count times
                    // quantity, so needing 2 per unit and buying 3 requires 6.
                    if (!item.attrs[ia].isSpecial() && GameState.instance.player.sumCount(item.attrs[ia].itemId) < item.attrs[ia].count * count) {
                        GameView.instance.showTip(MainActivity.instance.getString(R.string.need_item) + MainActivity.instance.getString(R.string.tip_not_enough));
                        enoughItems = false;
                        break;
                    }
                }
            }
            if (enoughItems) {
                // Flag and id changes are made on the object returned by copy(), not on item
                // itself.
                Item3 bought = item.copy();
                // Items with job 2 or a positive expireTime get bit value 4 set in bindFlags
                // before they enter the bag.
                if (bought.job == 2) {
                    bought.bindFlags |= 4;
                } else if (bought.expireTime > 0) {
                    bought.bindFlags |= 4;
                }
                // The original id is kept for the packet, while the stack placed in the bag
                // carries index as its id.
                int itemId = bought.id;
                bought.id = bought.index;
                ItemStack boughtStack = new ItemStack(bought, count);
                // A negative slot from addSlot means the stack could not be placed; then only a
                // tip is shown and nothing is sent.
                short slot = GameState.instance.player.addSlot(boughtStack);
                if (slot < 0) {
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_failed_buy));
                } else {
                    Packet packet = Packet.createBuyRequest(panel.shopId, itemId, count, slot, (byte) panel.shopType);
                    GameState.sendPacket(packet, panel);
                    GameView.send(false, packet);
                }
            }
        }
    }

    // 构建物品信息面板（名称、价格、所需物品、数量与描述）
    private void buildInfoPanel() {
        // 物品信息面板
        int frameWidth = rootFrame.width;
        // The panel ends where the compare and buy buttons begin.
        int frameHeight = buyButton.y;
        contentFrame = new ContainerWidget( 17001, 0, 0, frameWidth, frameHeight );
        rootFrame.addChild( contentFrame );
        int gap = Layout.gap;
        // The item cell starts one gap down: lower, the detail's scroll area left the count row
        // under the buy button.
        int rowY = Layout.gap;
        itemCell = new ItemSlot( -1, gap, rowY, GameState.sizes[0], GameState.sizes[1] );
        itemCell.setShowLabel(false);
        itemCell.enableOverlayStretch();
        contentFrame.addChild( itemCell );

        // 物品名称行（与物品格同一排）
        int nameX = itemCell.x + itemCell.width + Layout.gap;
        itemNameLabel = new TextLabel( nameX, rowY );
        itemNameLabel.width = contentFrame.width - itemNameLabel.x - Layout.gap;
        itemNameLabel.height = itemCell.height;
        itemNameLabel.setAlignment( 33 );
        itemNameLabel.setTextColor( -8643043 );
        itemNameLabel.setOverlayResizing(R.drawable.icon23);
        itemNameLabel.setEndIcon(R.drawable.icon23,
                true, false);
        contentFrame.addChild( itemNameLabel );

        // 装饰分隔线
        int lineY = itemCell.height + Layout.margin + rowY;
        ImageWidget partingLine = new ImageWidget( gap, lineY );
        partingLine.setFrameWithFlags( Layout.createFrame( contentFrame.width * 2 / 3,
                true, true ), true, true );
        contentFrame.addChild( partingLine );

        // 描述滚动区（KineticPanel）
        int scrollY = lineY + partingLine.height;
        int scrollWidth = contentFrame.width;
        int scrollHeight = contentFrame.height - scrollY;
        detailScroll = new KineticPanel( 0, scrollY, scrollWidth, scrollHeight, ( byte ) 0 );
        int contentWidth = detailScroll.width;
        // Starts with zero height; refresh later sets it through countLabel.parent, which is this
        // container.
        ContainerWidget scrollContent = new ContainerWidget(17001, 0, 0, contentWidth, 0 );
        // 价格行
        int rowX = gap + Layout.gap;
        int rowWidth = scrollContent.width - gap - Layout.gap;
        // One icon row plus spacing; refresh grows it when the price text wraps onto more lines.
        int rowHeight = GameState.sizes[1] + Layout.spacing;
        priceRow = new ContainerWidget( 17001, rowX, 0, rowWidth, rowHeight );
        scrollContent.addChild( priceRow );
        TextLabel iconLabel = new TextLabel( 0, 0 );
        iconLabel.setText( MainActivity.instance.getString( R.string.price_colon ), -13753339 );
        iconLabel.height = GameState.sizes[1];
        priceRow.addChild( iconLabel );
        int priceX = iconLabel.x + iconLabel.width;
        priceText = new TextLabel( priceX, 0 );
        priceText.width = scrollContent.width - priceText.x;
        priceText.height = GameState.sizes[1];
        priceText.setAlignment( 33 );
        priceText.setSingleLine( false );
        priceRow.addChild( priceText );

        // 价格行底部分隔线
        int dividerY = priceText.height;
        // Starting position only; refresh moves it to the bottom of priceRow once the price text
        // height is known.
        priceDivider = new ImageWidget( gap, dividerY );
        priceDivider.setFrameWithFlags( Layout.createFrame( priceRow.width - priceRow.x, true, true ), true,
                true );
        priceRow.addChild( priceDivider );

        // 所需物品行
        int needX = priceRow.x;
        // Starts one spacing below the price row; refresh later sets needRow.y directly to the
        // price row's bottom.
        int needY = priceRow.y + priceRow.height + Layout.spacing;
        int needWidth = priceRow.width - priceRow.x;
        int needHeight = GameState.sizes[1] + Layout.spacing * 3;
        needRow = new ContainerWidget( 17001, needX, needY, needWidth, needHeight );
        scrollContent.addChild( needRow );

        // 所需物品标签
        int prefixY = Layout.spacing;
        TextLabel prefixLabel = new TextLabel( 0, prefixY );
        prefixLabel.setText( MainActivity.instance.getString( R.string.need_item ), -13753339 );
        prefixLabel.height = needRow.height;
        needRow.addChild( prefixLabel );

        // 所需物品格子
        optionCells = new ItemSlot[5];
        int cellX = prefixLabel.width + Layout.gap;
        for ( int i = 0; i < optionCells.length; i++ )
        {
            // i = 2 gives id 0x8002; every cell shares actionListener.
            int cellId = 0x8000 | i;
            optionCells[i] = new ItemSlot( cellId, cellX, Layout.spacing, GameState.sizes[0], GameState.sizes[1] );
            optionCells[i].setClickListener( actionListener );
            needRow.addChild( optionCells[i] );
            cellX += optionCells[i].width + Layout.gap;
        }

        int needLineY = needRow.height;
        ImageWidget needLine = new ImageWidget( 0, needLineY );
        needLine.setFrameWithFlags( Layout.createFrame( needRow.width, true, true ), true, true );
        // Moves the line up by its own height so its bottom edge meets the row's bottom.
        needLine.y -= needLine.height;
        needRow.addChild( needLine );

        // 数量选择行（数量按钮 + 滑块）
        int countTitleY = Layout.margin;
        TextLabel countTitle = new TextLabel( 0, countTitleY );
        countTitle.setText( MainActivity.instance.getString( R.string.count_colon), -13753339 );
        int buttonX = countTitle.x + countTitle.width + Layout.smallGap;
        int buttonY = Layout.spacing;
        // The count button is two text widths wide and one text width plus two margins tall.
        int buttonWidth = Layout.textWidth << 1;
        int buttonHeight = Layout.textWidth + ( Layout.margin << 1 );
        // Id 5; the compare, buy, left and right buttons get ids 1 to 4, and all five share
        // actionListener.
        confirmButton = new ClickableView( 5, buttonX, buttonY, buttonWidth, buttonHeight );
        confirmButton.setFrameResizing(R.drawable.button9);
        confirmButton.setTextColor( -205956 );
        confirmButton.setClickListener( actionListener );
        // The slider sits one margin below the count button, and countRow's height ends at the
        // slider's bottom.
        countSlider = new StepSlider( 0, confirmButton.y + confirmButton.height + Layout.margin, true, ( byte ) 0 );
        countSlider.setListener( spinnerListener );
        int countX = priceRow.x;
        int countY = needRow.y + needRow.height;
        int countWidth = scrollContent.width;
        int countHeight = countSlider.y + countSlider.height;
        countRow = new ContainerWidget( 17001, countX, countY, countWidth, countHeight );
        countRow.addChild( countTitle );
        countRow.addChild( countSlider );
        countRow.addChild( confirmButton );
        scrollContent.addChild( countRow );

        // 物品描述标签
        int descX = priceRow.x;
        int descY = countRow.y + countRow.height + Layout.margin;
        // Leaves priceRow.x of padding on both sides of the description.
        int descWidth = scrollContent.width - ( priceRow.x << 1 );
        countLabel = new TextLabel( descX, descY, descWidth, 0 );
        countLabel.setTextColor( -13753339 );
        countLabel.setAlignment( 9 );
        countLabel.setSingleLine( false );
        scrollContent.addChild( countLabel );

        detailScroll.setContent( scrollContent );
        contentFrame.addChild( detailScroll );

        // Starts with no sprite; showItemDetail supplies one and refresh toggles its visibility.
        itemDisplay = new EffectView((AnimatedSprite) null);
        contentFrame.addChild( itemDisplay );
    }

    // 点击出售：数量为 1 时直接确认，否则先选择数量
    static void onSellClicked(ShopPanel panel) {
        ItemStack stack;
        if (panel.sellMode) {
            stack = panel.itemList.getSlot(panel.selectedIndex).getStack();
        } else {
            stack = panel.bagList.getSelectedSlot();
        }
        if (stack != null && stack.item != null && stack.count > 0) {
            if ((stack.item.bindFlags & 1) == 0) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cannot_sell_item));
            } else if (stack.count == 1) {
                panel.confirmTrade((short) 1);
            } else {
                PopupDialog dialog = new PopupDialog((byte) 0);
                dialog.setText(MainActivity.instance.getString(R.string.sell_out) + MainActivity.instance.getString(R.string.item));
                dialog.addNumberButton(MainActivity.instance.getString(R.string.tip_select_sell_item_count), 1, stack.count, 1, (byte) 1, true);
                TradeSellCountAction countAction = new TradeSellCountAction(panel);
                dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), countAction);
                dialog.show();
            }
        }
    }

    /**
     * Needs the widgets from updateClipRect, and in sell mode also avatar and itemList. The
     * selection source matches confirmTrade: a grid slot in sell mode, the bag list's selection
     * otherwise.
     */
    final void refresh() {
        ItemStack stack;
        if (sellMode) {
            final ItemSlot slot = itemList.getSlot(selectedIndex);
            final int[] position = slot.getAbsolutePosition();
            // Converts the slot's absolute position to coordinates inside this panel, then shifts
            // by coronaOffset so the highlight frames the slot.
            avatar.x = position[0] - this.x - GameState.coronaOffset[0];
            avatar.y = position[1] - this.y - GameState.coronaOffset[1];
            stack = slot.getStack();
        } else {
            stack = bagList.getSelectedSlot();
        }

        if (stack != null && stack.item != null && stack.count > 0 ) {
            final Item3 item = stack.item;

            // 设置物品格与名称行
            itemCell.setStack(stack);
            itemNameLabel.setPlainText( item.name );

            // 决定是否启用比较按钮
            final boolean isEquip = item.isWeaponType();

            if (isEquip) {
                compareButton.setActive(true);
                if (GameState.compareMode) {
                    compareButton.setOverlayResizing( R.drawable.icon44 );
                    compareButton.setPlainText( MainActivity.instance.getString( R.string.cancel_compare ) );
                } else {
                    compareButton.setOverlayResizing(R.drawable.icon47);
                    compareButton.setPlainText(MainActivity.instance.getString( R.string.compare ) );
                }
                // The buy button shrinks to the space right of the compare button: with a 300-wide
                // root and a 150-wide compare button it gets x 150 and width 150.
                buyButton.x = compareButton.width;
                buyButton.width = ( rootFrame.width - compareButton.width );
                buyButton.markDirty();
                // compareMode chooses whether the comparison frame or the normal info panel is
                // visible.
                rightFrame.setActive( GameState.compareMode );
                contentFrame.setActive( !GameState.compareMode );
                itemDisplay.setActive( true );
                final Equipment equip = (Equipment) item;

                // 显示预览动画
                showItemDetail(equip, equip.itemType);

                // 设置左右切换按钮状态
                if (item.isAccessoryA() || item.isAccessoryB()) {
                    leftButton.setActive(true);
                    leftButton.setHidden(true);
                    rightButton.setActive(true);
                    rightButton.setHidden(false);
                } else {
                    leftButton.setActive(false);
                    rightButton.setActive(false);
                }


            } else {
                compareButton.setActive(false);
                buyButton.x = 0;
                buyButton.width = rootFrame.width;
                buyButton.markDirty();
                rightFrame.setActive( false );
                contentFrame.setActive( true );
                itemDisplay.setActive( false );
            }

            // 构建价格的富文本
            final RichText richContainer = new RichText( Layout.textWidth );
            richContainer.setColor( -13753339 );

            // Unlike appendItemStats, this shows unit prices, puts each currency on its own line
            // and leaves honor out in sell mode.
            if ( sellMode )
            {
                boolean sellable = ( item.bindFlags & 1 ) != 0;
                if ( !sellable )
                {
                    richContainer.appendText( MainActivity.instance.getString( R.string.cant_sold) );
                }
                else
                {
                    boolean hasPrice = false;
                    // 1. priceLabel
                    if ( item.price > 0 )
                    {
                        richContainer.appendText( MainActivity.instance.getString(R.string.gold) );
                        richContainer.appendText( " " + item.price );
                        hasPrice = true;
                    }

                    // 2. sellPriceLabel
                    if ( item.sellPrice > 0 )
                    {
                        if ( hasPrice )
                        {
                            richContainer.appendText(MainActivity.instance.getString( R.string.new_line ) );
                        }
                        richContainer.appendText( MainActivity.instance.getString(R.string.silver) );
                        richContainer.appendText( " " + item.sellPrice);
                        hasPrice = true;
                    }

                    // 3. cooldownLabel：前两项都没有时也显示
                    if ( !hasPrice || item.cooldown > 0 )
                    {
                        if ( hasPrice )
                        {
                            richContainer.appendText( MainActivity.instance.getString( R.string.new_line) );
                        }
                        richContainer.appendText( MainActivity.instance.getString(R.string.copper) );
                        richContainer.appendText( " " + item.cooldown);
                    }
                }
            }
            else
            {
                // Only special attrs with ids 8000 to 8003 fill these totals; an unlisted special
                // id adds nothing.
                int level = 0;
                int sellPrice = 0;
                int cooldown = 0;
                int price = 0;

                if (item.attrs != null && item.attrs.length > 0) {
                    for (int ia = 0; ia < item.attrs.length; ia++) {
                        if (item.attrs[ia].isSpecial()) {
                            if (richContainer.size() > 0) {
                                richContainer.appendText(MainActivity.instance.getString(R.string.new_line));
                            }
                            switch (item.attrs[ia].itemId) {
                                case 8000:
                                    price = item.attrs[ia].count;
                                    break;
                                case 8001:
                                    sellPrice = item.attrs[ia].count;
                                    break;
                                case 8002:
                                    cooldown = item.attrs[ia].count;
                                    break;
                                case 8003:
                                    level = item.attrs[ia].count;
                                    break;
                            }
                        }
                    }
                }

                // Each nonzero currency gets its own line, and a new_line is added only when text
                // already precedes it.
                if (price > 0) {
                    richContainer.appendText(MainActivity.instance.getString(R.string.gold));
                    richContainer.appendText(" " + price);
                }

                if (sellPrice > 0) {
                    if (richContainer.size() > 0) {
                        richContainer.appendText(MainActivity.instance.getString(R.string.new_line));
                    }
                    richContainer.appendText(MainActivity.instance.getString(R.string.silver));
                    richContainer.appendText(" " + sellPrice);
                }

                if (cooldown > 0) {
                    if (richContainer.size() > 0) {
                        richContainer.appendText(MainActivity.instance.getString(R.string.new_line));
                    }
                    richContainer.appendText(MainActivity.instance.getString(R.string.copper));
                    richContainer.appendText(" " + cooldown);
                }

                if (level > 0) {
                    if (richContainer.size() > 0) {
                        richContainer.appendText(MainActivity.instance.getString(R.string.new_line));
                    }

                    richContainer.appendText(MainActivity.instance.getString(R.string.honor));
                    richContainer.appendText(" " + level);
                }
            }

            // Zero width means nothing was appended, so the price row is hidden and the need row
            // moves up into its place.
            if (richContainer.width > 0) {
                priceText.setRichTextAutoHeight(richContainer);
                // Keeps the price row at least one icon row tall even for a short text.
                if (priceText.height < GameState.sizes[1]) {
                    priceText.height = GameState.sizes[1];
                }
                priceRow.height = priceText.height + Layout.spacing;
                priceDivider.y = priceRow.height - priceDivider.height;
                priceRow.setActive(true);
                // needRow follows the price row's bottom, so a two-line price pushes the needed
                // items and everything below them down.
                needRow.y = priceRow.y + priceRow.height;
            } else {
                priceRow.setActive(false);
                needRow.y = priceRow.y;
            }

            // 所需物品：仅显示非 isSpecial 的属性
            int shownCount = 0;
            if (item.attrs != null) {
                for (int ia = 0; ia < item.attrs.length; ia++) {
                    if (!item.attrs[ia].isSpecial()) {
                        // 持有数量是否不足
                        boolean isLack = GameState.instance.player.sumCount(item.attrs[ia].itemId) < item.attrs[ia].count;
                        optionCells[shownCount].setPortrait(item.attrs[ia], isLack);
                        optionCells[shownCount].setActive(true);
                        shownCount++;
                    }
                }
            }

            // countRow follows the need row, or takes its place when no needed item is shown.
            if (shownCount > 0) {
                needRow.setActive(true);
                countRow.y = needRow.y + needRow.height;
            } else {
                needRow.setActive(false);
                countRow.y = needRow.y;
            }

            // Hides the cells left over from a previous item with more requirements.
            for (int cellIdx = shownCount; cellIdx < optionCells.length; cellIdx++) {
                optionCells[cellIdx].setActive(false);
            }

            // 显示/隐藏数量选择行并更新数值
            if ( !sellMode && item.maxStack > 1 ) {
                countRow.setActive( true );
                countSlider.setRange( 1, item.maxStack );
                countSlider.setValue( 1 );
                confirmButton.setPlainText( "1" );
                countLabel.y = countRow.y + countRow.height + Layout.margin;
            }
            else if ( sellMode && stack.count > 1) {
                countRow.setActive( true );
                countSlider.setRange( 1, stack.count);
                countSlider.setValue( 1 );
                confirmButton.setPlainText( "1" );
                countLabel.y = countRow.y + countRow.height + Layout.margin;
            }
            else
            {
                countRow.setActive( false );
                // With the count row hidden, the description moves up to start just below where
                // that row would be.
                countLabel.y = countRow.y + Layout.spacing;
            }
            // 设置描述文本
            countLabel.setJustifiedText(item.getDescription(), true );
            // Sizes the scroll content to end one spacing below the description, so
            // detailScroll.reset can recompute its scroll range.
            countLabel.parent.height = ( countLabel.y + countLabel.height + Layout.spacing );

            // 重新布局滚动区
            detailScroll.reset();

            // 显示详情界面
            rootFrame.setActive(true);
            emptyLabel.setActive(false);
        } else {
            // An empty selection hides the detail frame and shows the prompt label in its place.
            rootFrame.setActive(false);
            emptyLabel.setActive(true);
        }
    }

    // 背包当前页的物品
    final ItemStack[] getPageItems() {
        // Always returns 32 entries: with bagOffset 20 these are slots 20 to 51, and empty slots
        // stay null.
        final ItemStack[] items = new ItemStack[32];
        for (int i = 0; i < items.length; ++i) {
            items[i] = GameState.instance.player.slots[this.bagOffset + i];
        }
        return items;
    }

    // 按物品 ID 查找并记录选中位置：出售模式记录下标，购买模式记录物品 ID
    public final void selectItem(int itemId, ItemStack[] stacks) {
        // A negative id or a null or empty array leaves selectedIndex unchanged; so does an id
        // with no match.
        if (itemId >= 0 && stacks != null && stacks.length != 0) {
            for (int i2 = 0; i2 < stacks.length; ++i2) {
                final ItemStack selectStack = stacks[i2];
                if (selectStack != null && selectStack.item != null && selectStack.item.id == itemId) {
                    // The first stack whose item id matches wins: sell mode stores its array
                    // index, buy mode stores the id itself.
                    if ( sellMode )
                    {
                        selectedIndex = i2;
                        return;
                    }
                    selectedIndex = itemId;
                    return;
                }
            }
            return;
        }
    }

    /**
     * Searches itemStacks, the array given to the constructor or loaded from the bag page.
     */
    public final void selectBySlot(int slotId) {
        selectItem(slotId, itemStacks);
    }

    // ===== 网络结果处理 =====
    @Override
    public final void onResult(Packet packet) {
        // A null packet is ignored, as is any opcode other than 173, 83, 84 or 85.
        if (packet != null) {
            switch (packet.opcode) {
                case 173:
                    // 收到物品描述，更新所需物品的提示
                    if (packet.result != null && packet.result instanceof Item3) {
                        Item3 data = (Item3) packet.result;
                        Item targetAttr = null;
                        for (int slotIdx = 0; slotIdx < optionCells.length; slotIdx++) {
                            if (optionCells[slotIdx].isActive()) {
                                Item portrait = optionCells[slotIdx].getPortrait();
                                if (portrait != null && portrait.itemId == data.id) {
                                    targetAttr = portrait;
                                    break;
                                }
                            }
                        }
                        if (targetAttr != null) {
                            targetAttr.showNote = true;
                            targetAttr.note = data.getDescription();
                            if (targetAttr.note == null) {
                                targetAttr.note = MainActivity.instance.getString(R.string.empty_string);
                            }
                            // If a tooltip layer for that item id is open, its title is rebuilt
                            // with the same grade and level icon pair used in appendItemStats.
                            CompareTooltip tooltip = (CompareTooltip) TouchDispatcher.findLayer(15002, targetAttr.itemId);
                            if (tooltip != null) {
                                RichText title = new RichText(Layout.textWidth);
                                title.setColor(-13753339);
                                title.appendIcons(new CachedImage[]{
                                        GameState.bgIcons[targetAttr.grade],
                                        GameState.icons[targetAttr.level]
                                });
                                title.appendText(targetAttr.getDisplayName());
                                tooltip.refreshItemInfo(title);
                            }
                        }
                    }
                    break;
                case 83:
                    // 刷新物品列表
                    if (sellMode)
                    {
                        // The result is taken as an ItemStack array and loaded into whichever list
                        // the mode uses, then the detail is redrawn.
                        itemList.setItems((ItemStack[]) packet.result);
                    }
                    else
                    {
                        bagList.setItems((ItemStack[]) packet.result);
                    }

                    refresh();
                    break;
                case 84:
                case 85:
                    refresh();
                    // Also updates the bottom currency boxes that updateClipRect built into
                    // pageBoxes.
                    app.android.barrier.ShopPanel.refreshValues(pageBoxes);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void updateClipRect() {
        // xVal is a margin used on every side and yVal is a band kept at the bottom for the
        // currency bar: height 400, yVal 40 and xVal 8 give hVal 344.
        int xVal = model.getTabOffsetX();
        int yVal = model.getArrowHeight();
        int hVal = height - yVal - (xVal << 1);

        // 左侧物品列表
        if (sellMode)
        {
            String[] bagTitles = {
                    MainActivity.instance.getString(R.string.bag) + "1",
                    MainActivity.instance.getString(R.string.bag) + "2"
            };
            // Tabs are 5/16 of the panel width wide and 5/4 of an icon row tall.
            int xLable = width * 5 >> 4;
            int yLable = GameState.sizes[1] * 5 >> 2;
            final TabStrip bagTabs = new TabStrip( xVal, xVal, xLable, yLable, true );
            bagTabs.setBackgroundIds( R.drawable.lable2_s, R.drawable.lable2 );
            bagTabs.setTextStyle( Layout.textSize, Layout.shadowRadius, -7505573, Layout.fontSize );
            bagTabs.setItems( bagTitles, -Layout.tabOffset, new TradeSliderListener( this) );

            // xLable and yLable are reused here as the grid's y and width: the grid starts one
            // margin above the tabs' bottom and is half the panel wide.
            xLable = bagTabs.y + bagTabs.height - Layout.margin;
            yLable = ( width >> 1 );
            int listRowHeight = Layout.rowHeight;
            TouchListener listListener = buttonListener;
            // The height hVal + xVal - y makes the grid end at xVal + hVal, the same bottom as the
            // right-hand table.
            itemList = new ItemGrid(xVal, xLable, yLable, hVal + xVal - xLable, listRowHeight, listListener);
            itemList.setIconsVisible( sellMode );
            itemList.setFrameResizing( R.drawable.button10_2);

            addChildToFront( itemList );
            addChild( bagTabs );
        }
        else
            {
            // The buy list box is half the width plus 1/64: 640 gives 320 + 10 = 330.
            int xLable = ( width >> 1 ) + ( width >> 6 );
            final ImageWidget rbBagTable = new ImageWidget( xVal, xVal, xLable, hVal );
            rbBagTable.setAccepting( true );
            rbBagTable.setBgColor( -1777979 );
            addChild( rbBagTable );
            final ImageWidget ufAnimationCornor = new ImageWidget( 0, 0 );
            ufAnimationCornor.setFrame( R.drawable.corner12, ( byte ) 3 );
            rbBagTable.addChild( ufAnimationCornor );

            int listWidth = rbBagTable.width;
            int listHeight = rbBagTable.height + Layout.rowHeight;
            OnSelectListener listListener = scrollListener;
            bagList = new mmo3.android.ui.list.ShopPanel( listWidth, listHeight, listListener );
            rbBagTable.addChild( bagList );
        }

        // 右侧信息区背景
        int tableX = xVal + ( ( sellMode ? width >> 1 : ( width >> 1 ) + ( width >> 6 ) ) );
        int tableWidth = Layout.boxWidth;
        final ImageWidget rbTable = new ImageWidget( tableX, xVal, tableWidth, hVal);
        int frameX;
        if ( sellMode )
        {
            rbTable.setBgColor( -13753339 );
            addChild( rbTable );

            // 右侧面板间距
            int xGap2 = ( width >> 6 );
            ImageWidget gapStrip = new ImageWidget( rbTable.x + rbTable.width, xVal, xGap2, hVal );
            gapStrip.setBgColor( -5793930 );
            addChild( gapStrip );
            frameX = gapStrip.x + gapStrip.width;
        }
        else
            {
            rbTable.setBgColor( -13753339 );
            addChild( rbTable );
            frameX = rbTable.x + rbTable.width;
        }
        ImageWidget rbFrame = new ImageWidget( frameX, xVal);
        rbFrame.setFrame(R.drawable.corner11, ( byte ) 3 );
        addChild( rbFrame );

        // 右侧详情区
        int frameWidth = width - frameX - xVal;
        rootFrame = new ContainerWidget(17001, frameX, xVal, frameWidth, hVal );
        addChild( rootFrame );

        // 对比按钮
        int compareWidth = rootFrame.width >> 1;
        // The buttons sit one icon row plus spacing above the bottom of the detail frame.
        int buttonY = hVal - GameState.sizes[1] - Layout.spacing;
        compareButton = new ClickableView( 1, 0, buttonY, compareWidth, GameState.sizes[1] );
        compareButton.setFrameResizing(R.drawable.button10 );
        compareButton.setSecondaryResizing(R.drawable.button15 );
        compareButton.setOverlayResizing(R.drawable.icon47 );
        compareButton.setText(MainActivity.instance.getString( R.string.compare ), -13753339 );
        compareButton.setTextColor( -1 );
        compareButton.setClickListener( actionListener );
        rootFrame.addChild( compareButton );

        // 出售/购买按钮
        int buyY = compareButton.y;
        int buyWidth = rootFrame.width;
        int buyHeight = GameState.sizes[1];
        // The buy button starts full width over the compare button; refresh narrows it for
        // equipment.
        buyButton = new ClickableView( 2, 0, buyY, buyWidth, buyHeight);
        buyButton.setFrameResizing(R.drawable.button10 );
        buyButton.setSecondaryResizing(R.drawable.button15 );
        buyButton.setOverlayResizing(R.drawable.icon4 );
        if (sellMode )
        {
            buyButton.setText( MainActivity.instance.getString( R.string.sell_out ), -13753339 );
        }
        else
        {
            buyButton.setText( MainActivity.instance.getString( R.string.buy ), -13753339 );
        }
        buyButton.setTextColor( -1 );
        buyButton.setClickListener( actionListener );
        rootFrame.addChild( buyButton );
        // Anchored at the right edge and the buttons' top, then shifted left and up by its own
        // size so its bottom-right corner sits there.
        ImageWidget rightBottom = new ImageWidget( rootFrame.width, buyButton.y );
        rightBottom.setFrameResizing(R.drawable.corner11);
        rightBottom.resizeToFrame();
        rightBottom.x -= rightBottom.width;
        rightBottom.y -= rightBottom.height;
        rootFrame.addChild( rightBottom );

        // Must follow the buy button's creation, because buildInfoPanel sizes contentFrame from
        // buyButton.y.
        buildInfoPanel();

        // 装备对比区
        rightFrame = new ContainerWidget(17001, 0, 0, rootFrame.width, buyButton.y );
        rootFrame.addChild( rightFrame );

        int xContainer = rightFrame.width >> 1;
        int brighteningLineY = rightFrame.height >> 3;
        ImageWidget brighteningLine = new ImageWidget( xContainer, brighteningLineY );
        brighteningLine.setFrameWithFlags( Layout.createFrame( rightFrame.height / 3, false, true ), true, true );
        // Shifted by half its width so it is centred on the frame's middle.
        brighteningLine.x -= brighteningLine.width >> 1;
        rightFrame.addChild( brighteningLine );

        // Side buttons start at 1/16 of the width and 1/32 of the height; the right button is
        // stacked one margin below the left.
        int buttonX = rightFrame.width >> 4;
        int sideButtonY = rightFrame.height >> 5;
        int sideButtonWidth = Layout.textWidth + Layout.smallGap;
        int sideButtonHeight = Layout.textWidth + Layout.spacing;
        leftButton = new ClickableView( 3, buttonX, sideButtonY, sideButtonWidth, sideButtonHeight );
        leftButton.setTextStyled(MainActivity.instance.getString( R.string.left ), -205956, -7887463, Layout.fontSize);
        leftButton.setTextColor( -256 );
        leftButton.setFocusColor( -13753339 );
        leftButton.setClickListener( actionListener );
        rightFrame.addChild( leftButton );

        int m = leftButton.x;
        int i = leftButton.y + leftButton.height + Layout.margin;
        int widthField = leftButton.width;
        int heightField = leftButton.height;
        rightButton = new ClickableView( 4, m, i, widthField, heightField );
        rightButton.setTextStyled(MainActivity.instance.getString( R.string.right ), -205956, -7887463, Layout.fontSize);
        rightButton.setTextColor( -256 );
        rightButton.setFocusColor( -13753339 );
        rightButton.setClickListener( actionListener );
        rightFrame.addChild( rightButton );

        int equipmentInfoX = Layout.gap;
        int equipmentInfoY = rightFrame.height >> 2;
        ImageWidget equipmentInfoTips = new ImageWidget( equipmentInfoX, equipmentInfoY );
        equipmentInfoTips.setFrameResizing(R.drawable.equip_tips_bg );
        equipmentInfoTips.resizeToFrame();
        // Each tips background is shifted up by 1/8 of its height, and the titles sit 1/8 of that
        // height below its top.
        equipmentInfoTips.y -= equipmentInfoTips.height >> 3;
        rightFrame.addChild( equipmentInfoTips );

        int beforeTitleX = equipmentInfoTips.x + ( equipmentInfoTips.width >> 2 );
        int beforeTitleY = equipmentInfoTips.y + ( equipmentInfoTips.height >> 3 );
        TextLabel beforeTitle = new TextLabel( beforeTitleX, beforeTitleY );
        beforeTitle.setLineHeight( Layout.lineHeight );
        beforeTitle.setTextStyled(MainActivity.instance.getString( R.string.before_equip ), -1, -13753339, Layout.fontSize);
        rightFrame.addChild( beforeTitle );

        int afterTitleX = rightFrame.width - Layout.gap;
        int afterTitleY = ( equipmentInfoTips.height >> 3 ) + equipmentInfoTips.y;
        TextLabel afterTitle = new TextLabel( afterTitleX, afterTitleY );
        afterTitle.setLineHeight( Layout.lineHeight );
        afterTitle.setTextStyled(MainActivity.instance.getString( R.string.after_equip ), -1, -13753339, Layout.fontSize);
        // Right-aligns the title against the frame's right gap by subtracting its own width.
        afterTitle.x -= afterTitle.width;
        rightFrame.addChild( afterTitle );

        int equipmentInfoX1 = afterTitle.x;
        int equipmentInfoY1 = rightFrame.height >> 2;
        ImageWidget equipmentInfoTips1 = new ImageWidget( equipmentInfoX1, equipmentInfoY1 );
        equipmentInfoTips1.setFrameResizing(R.drawable.equip_tips_bg );
        equipmentInfoTips1.resizeToFrame();
        // The second background starts a quarter of its width left of the after title and is added
        // to the front of the frame.
        equipmentInfoTips1.x -= equipmentInfoTips1.width >> 2;
        equipmentInfoTips1.y -= equipmentInfoTips1.height >> 3;
        rightFrame.addChildToFront( equipmentInfoTips1 );
        // Both equipment cells sit at 1/3 of the frame height, one at the left edge and one just
        // past the middle.
        beforeEquipCell = new ItemSlot( -1, Layout.gap, rightFrame.height / 3, GameState.sizes[0], GameState.sizes[1] );
        beforeEquipCell.setAccepting(false);
        rightFrame.addChild( beforeEquipCell );

        int afterIcon_i = beforeEquipCell.x + beforeEquipCell.width + Layout.smallGap;
        int afterIcon_j = beforeEquipCell.y;
        beforeEquipLabel = new TextLabel( afterIcon_i, afterIcon_j );
        // The before label ends a small gap short of the middle, so it cannot run into the after
        // cell.
        beforeEquipLabel.width = ( rightFrame.width >> 1 ) - beforeEquipLabel.x - Layout.smallGap;
        beforeEquipLabel.height = beforeEquipCell.height;
        beforeEquipLabel.setLineHeight(Layout.lineHeightTight);
        beforeEquipLabel.setTextColor( -8643043 );
        beforeEquipLabel.setSingleLine(false);
        rightFrame.addChild( beforeEquipLabel );

        int afterEquipX = ( rightFrame.width >> 1 ) + Layout.gap;
        int afterEquipY = rightFrame.height / 3;
        afterEquipCell = new ItemSlot( -1, afterEquipX, afterEquipY, GameState.sizes[0], GameState.sizes[1] );
        afterEquipCell.setAccepting( false );
        rightFrame.addChild( afterEquipCell );

        int afterEquipIcon_j = afterEquipCell.x + afterEquipCell.width + Layout.smallGap;
        int afterEquipIcon_i = afterEquipCell.y;
        afterEquipLabel = new TextLabel( afterEquipIcon_j, afterEquipIcon_i );
        afterEquipLabel.width = rightFrame.width - afterEquipLabel.x - Layout.smallGap;
        afterEquipLabel.height = afterEquipCell.height;
        afterEquipLabel.setLineHeight( Layout.lineHeightTight );
        afterEquipLabel.setTextColor( -8643043 );
        afterEquipLabel.setSingleLine( false );
        rightFrame.addChild( afterEquipLabel );

        int divIcon1_j = beforeEquipCell.y + beforeEquipCell.height;
        // The compare view fills the area from below the cells down to one fontSize above the
        // frame bottom.
        divider = new EquipCompareView( Layout.smallGap, divIcon1_j,
                rightFrame.width - Layout.gap, rightFrame.height - divIcon1_j - Layout.fontSize );
        rightFrame.addChild( divider );

        // 当前角色预览
        previewDisplay = new EffectView( (AnimatedSprite) null );
        // Shows the player's current look at 1/3 width and 1/5 height, opposite afterPreview,
        // which showItemDetail fills.
        Role curEffect = GameState.instance.player.copy();
        curEffect.setAnimationData(curEffect.animationData.duplicate() );
        curEffect.playAnimation(-1);
        curEffect.updateAnimation(false);
        previewDisplay.setEffect(curEffect);
        previewDisplay.x = (rightFrame.width / 3) - (previewDisplay.width >> 1);
        previewDisplay.y = (rightFrame.height / 5) - (previewDisplay.height >> 1);
        rightFrame.addChild( previewDisplay );

        // 穿上选中装备后的预览
        afterPreview = new EffectView( (AnimatedSprite) null );
        rightFrame.addChild( afterPreview );

        // 未选中物品时的提示文本
        int keyIn_x = rootFrame.x;
        int keyIn_y = rootFrame.y;
        emptyLabel = new TextLabel(keyIn_x, keyIn_y, rootFrame.width, rootFrame.height );
        emptyLabel.setTextStyled(MainActivity.instance.getString( R.string.tip_select_one_item ), -1, -13753339, Layout.fontSize);
        addChild( emptyLabel );

        int keyIn_i = emptyLabel.width;
        int keyIn_j = emptyLabel.height;
        // Put at the label's bottom-right corner by subtracting its own size after resizing to its
        // frame.
        ImageWidget needBorder = new ImageWidget( keyIn_i, keyIn_j );
        needBorder.setFrameResizing(R.drawable.corner11 );
        needBorder.resizeToFrame();
        needBorder.x -= needBorder.width;
        needBorder.y -= needBorder.height;
        emptyLabel.addChild( needBorder );

        // 底部货币栏
        pageBoxes = app.android.barrier.ShopPanel.buildShopPanel( width, yVal );
        // Placed in the yVal band kept below hVal at the bottom of the panel.
        pageBoxes[0].y = ( height - yVal);
        addChild( pageBoxes[0] );

        // 出售模式的选中框
        if ( sellMode ) {
            final int avatar_width = GameState.sizes[0];
            final int avatar_height = GameState.sizes[1];
            avatar = new AnimatedView( 0, 0, avatar_width, avatar_height );
            avatar.setFrames( GameState.coronaFrames );
            addChild( avatar );
        }

        // 出售模式的物品预览格（初始隐藏）
        if (sellMode) {
            // One and a half times an icon cell, so 48 becomes 72; it is added hidden.
            previewCell = new ItemSlot(-1, 0, 0, GameState.sizes[0] * 3 >> 1, GameState.sizes[1] * 3 >> 1);
            previewCell.setShowLabel(false);
            previewCell.enableOverlayStretch();
            addChild(previewCell);
            previewCell.setActive(false);
        }


        // 初始化列表数据
        if (itemStacks != null) {
            if (sellMode) {
                itemList.setItems(itemStacks);
            } else {
                bagList.setItems(itemStacks);
            }
        }
        Log.d("HK", "selectIndex:" + selectedIndex );

        // Restores a buy-mode selection; selectedIndex holds an item id there, and 0 is treated as
        // no selection.
        if (bagList != null && selectedIndex > 0) {
            bagList.selectItem(selectedIndex);
        }
        // The mall tab is applied once and then reset to 0, so later panels open on the default
        // tab.
        if ( bagList != null && GameState.instance.mallTab != 0 )
        {
            bagList.selectTab( GameState.instance.mallTab );
            GameState.instance.mallTab = 0;
        }

        // 初始刷新物品信息
        refresh();
    }
}

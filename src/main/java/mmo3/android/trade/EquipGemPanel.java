/*
 * Builds and drives a two-sided panel for setting gems into equipment: the left side shows a
 * tabbed grid of the player's slots and the right side shows one chosen equipment with up to four
 * socket views, effect text and extirpate and enchase buttons. updateClipRect creates all widgets,
 * fills the grid from player slots starting at gemSlotOffset and applies the stored selection
 * through selectEquip. selectEquip and selectGem share selectedEquip, selectedGem, equipSlot and
 * gemSlots, fade the chosen grid cells and finish in refreshPanel, which rewrites the effect
 * labels. The static helpers check the selection and open dialogs whose actions receive the panel.
 * requestUninstall sends uninstall packets when the player holds the matching charm, and a result
 * with opcode 67 reloads the grid and reapplies the equipment selection.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.archive.SoundManager;
import game.android.battle.Buff;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.Item2;
import game.android.battle.ItemStack;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TouchListener;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class EquipGemPanel extends MenuPanel {
    /**
     * Built once when the class is initialised, so MainActivity.instance must already exist at
     * that point; the first two labels append 1 and 2 to the bag string.
     */
    private static final String[] tabNames = new String[]{MainActivity.instance.getString(R.string.bag) + "1", MainActivity.instance.getString(R.string.bag) + "2", MainActivity.instance.getString(R.string.equip_on_body)};
    private ClickableView enchaseButton;
    private ClickableView extirpateButton;
    private TextLabel equipInfoText;
    private TextLabel gemDetailText;
    private TextLabel gemNameText;
    private TextLabel gemTitleText;
    private AnimatedView focusFrame;
    private TextLabel attrLabel;
    private TextLabel levelLabel;
    private ImageWidget equipFrame;
    private TabStrip tabBar;
    ContainerWidget contentPanel;
    ItemGrid gemGrid;
    /**
     * First player slot index shown in gemGrid; getGemSlots reads 20 slots when this is 0 and 32
     * otherwise, so the value 20 covers player slots 20 to 51.
     */
    int gemSlotOffset = 20;
    int pendingSlot = -1;
    int focusIndex = 0;
    ItemSlot equipSlot = null;
    /**
     * Four socket views; a gem being previewed is placed at the index equal to the equipment's
     * enchaseCount, which is the next free socket.
     */
    ItemSlot[] gemSlots = null;
    /**
     * Sized to 5/4 of an item cell and created inactive and not accepting drops in updateClipRect.
     */
    ItemSlot dragSlot = null;

    /**
     * Player slot index of the chosen equipment, or -1 for none; selectEquip stores it even when
     * that slot holds no equipment.
     */
    short selectedEquip = -1;
    /**
     * Player slot index of the gem being previewed, or -1.
     */
    short selectedGem = -1;
    /**
     * Loaded in updateClipRect, drawn between the old and new values in refreshPanel, and released
     * and nulled by onUpdate.
     */
    private CachedImage compareIcon;

    /**
     * Each listener receives this panel when it is constructed.
     */
    private ClickListener buttonListener = new ItemClickListener(this);
    private TouchListener gridListener = new ItemDragListener(this);
    private TabSelectListener tabListener = new PageChangeListener(this);
    mmo3.android.ui.list.StateListener2 charmListener = new CharmDialogListener(this);

    public EquipGemPanel() {
        super(13516);
    }

    /**
     * Stores a player slot to preselect; updateClipRect passes it to selectEquip once the widgets
     * exist.
     */
    public EquipGemPanel(short equipSlot) {
        super(13516);
        this.selectedEquip = equipSlot;
    }

    static void showItemInfo(EquipGemPanel panel, Item3 item, boolean equipped) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.item_info));
        dialog.showItem(item);
        ItemInfoAction action = new ItemInfoAction(panel, item);
        // Equipped items get a take-off button; equipment with sockets, or a type 7 item (the kind
        // refreshPanel searches for with findSlotType7) while an equipment is chosen, gets a
        // choose button; anything else gets OK. Every button uses the same ItemInfoAction.
        if (equipped) {
            dialog.addButton(MainActivity.instance.getString(R.string.take_off), action);
        } else if (item.type == 1 && ((Equipment) item).socketCount > 0
                || item.type == 7 && panel.equipSlot.getStack() != null) {
            dialog.addCloseButton(MainActivity.instance.getString(R.string.choose), action);
        } else {
            dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), action);
        }
        dialog.show();
    }

    /**
     * The single flag picks the one-gem or all-gems warning and is also handed to
     * UninstallConfirmAction.
     */
    static void showUninstallConfirm(EquipGemPanel panel, boolean single) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        StringBuffer buffer = new StringBuffer();
        if (single) {
            buffer.append(MainActivity.instance.getString(R.string.tip_uninstall_gem_info));
        } else {
            buffer.append(MainActivity.instance.getString(R.string.tip_uninstall_all_gem_info));
        }
        dialog.addText(buffer.toString(), 4);
        UninstallConfirmAction action = new UninstallConfirmAction(panel, single);
        dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), action);
        dialog.show();
    }

    /**
     * Previews the gem at player slot slotIndex in the next free socket, or clears the preview
     * when slotIndex is negative; a preview is refused with a tip when no equipment is chosen,
     * every socket is full, or the gem type differs.
     */
    final void selectGem(final short slotIndex) {
        Equipment e;
        ItemSlot grid;
        if (slotIndex >= 0) {
            if (equipSlot.getStack() == null) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_one_equip));
                return;
            }
            e = (Equipment) equipSlot.getStack().item;
            // Full once enchaseCount reaches socketCount, for example 2 of 2.
            if (e.enchaseCount >= e.socketCount) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_max_enchase_count));
                return;
            }
            ItemStack gemStack = GameState.instance.player.getSlot(slotIndex);
            // A further gem must match the effect already set in; with enchaseType 3, a gem of
            // effectType 5 is refused, while equipment with enchaseCount 0 accepts any gem.
            if (e.enchaseCount > 0 && e.enchaseType != ((Item2) gemStack.item).effectType) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_same_gem));
                return;
            }
        }
        // Also reached with a negative slotIndex, so equipSlot must still hold the equipment then;
        // selectEquip keeps this by clearing the preview before emptying equipSlot.
        e = (Equipment) equipSlot.getStack().item;

        // Undoes the previous preview: unfades its grid cell when it lies on the current page and
        // empties every socket view. Sockets that already hold gems are marked by frame data set
        // in selectEquip rather than by stacks, so they stay marked.
        if (selectedGem >= 0) {
            int i;
            if (selectedGem >= gemSlotOffset && selectedGem < (gemSlotOffset + 32)) {
                i = selectedGem - gemSlotOffset;
                grid = gemGrid.getSlot(i);
                grid.setFaded(false);
                gemGrid.markDirty();
            }

            for (i = 0; i < gemSlots.length; ++i) {
                if (gemSlots[i].getStack() != null) {
                    gemSlots[i].setStack(null);
                }
            }
        }

        ItemSlot slot;
        if (slotIndex >= 0) {
            ItemStack stack = GameState.instance.player.getSlot(slotIndex);
            // With enchaseCount 1 the preview goes into gemSlots[1].
            gemSlots[e.enchaseCount].setStack(stack);
            // The grid has 20 cells for offset 0 and 32 otherwise, matching getGemSlots; a slot
            // outside that range is on another page and has no cell to fade. For example, offset
            // 20 and slotIndex 25 fade cell 5.
            if (gemSlotOffset == 0) {
                if (slotIndex >= gemSlotOffset && slotIndex < (gemSlotOffset + 20)) {
                    slot = gemGrid.getSlot(slotIndex - gemSlotOffset);
                    slot.setFaded(true);
                    gemGrid.markDirty();
                }
            } else if (slotIndex >= gemSlotOffset && slotIndex < (gemSlotOffset + 32)) {
                slot = gemGrid.getSlot(slotIndex - gemSlotOffset);
                slot.setFaded(true);
                gemGrid.markDirty();
            }
        }
        SoundManager.playSound(R.raw.audio_27);
        // Stored after the cleanup above so that the next call knows which cell to unfade.
        selectedGem = slotIndex;
        refreshPanel(false);
    }

    /**
     * Makes player slot idx the chosen equipment, first undoing any earlier choice and gem
     * preview, then lays out the socket views and refreshes the labels; showDialog is passed on to
     * refreshPanel.
     */
    final void selectEquip(short idx, boolean showDialog) {
        int i;
        if (selectedEquip >= 0) {
            if (selectedEquip >= gemSlotOffset && selectedEquip < (gemSlotOffset + 32)) {
                i = selectedEquip - gemSlotOffset;
                ItemSlot slot = gemGrid.getSlot(i);
                slot.setFaded(false);
                gemGrid.markDirty();
            }
            // The preview must be cleared while the old equipment is still in equipSlot, because
            // selectGem reads it; that is why this comes before setStack(null).
            if (selectedGem >= 0) {
                selectGem((short) -1);
            }
            equipSlot.setStack(null);
        }
        if (idx >= 0) {
            ItemStack stack = GameState.instance.player.getSlot(idx);
            // Only a non-empty stack of item type 1 is shown; anything else leaves equipSlot
            // empty, although selectedEquip still takes idx.
            if ((stack != null) && (stack.item != null) && (stack.count > 0) && (stack.item.type == 1)) {
                equipSlot.setStack(stack);
                if (gemSlotOffset == 0) {
                    if (idx >= gemSlotOffset && idx < (gemSlotOffset + 20)) {
                        ItemSlot slot = gemGrid.getSlot(idx - gemSlotOffset);
                        slot.setFaded(true);
                        gemGrid.markDirty();
                    }
                } else if (idx >= gemSlotOffset && idx < (gemSlotOffset + 32)) {
                    ItemSlot slot = gemGrid.getSlot(idx - gemSlotOffset);
                    slot.setFaded(true);
                    gemGrid.markDirty();
                }
                SoundManager.playSound(R.raw.audio_06);
            }
        }
        selectedEquip = idx;
        if (equipSlot.getStack() != null) {
            Equipment equip = (Equipment) equipSlot.getStack().item;
            // Centres socketCount views of width s stepped 3s/2 apart; with s 40 and 3 sockets,
            // startX is centre-80, giving views at -80, -20 and +40 that span centre-80 to
            // centre+80.
            int startX = equipFrame.x + (equipFrame.width >> 1) - (GameState.sizes[0] >> 1) - (GameState.sizes[0] * 3 >> 2) * (equip.socketCount - 1);
            for (i = 0; i < gemSlots.length; ++i) {
                if (i < equip.socketCount) {
                    gemSlots[i].x = startX;
                    gemSlots[i].setActive(true);

                    // Sockets below enchaseCount get the filled frame, free sockets are blank, and
                    // views beyond socketCount are deactivated.
                    if (i < equip.enchaseCount) {
                        gemSlots[i].setFrameData(new int[]{R.drawable.icon_bg4, R.drawable.icon_36});
                    } else {
                        gemSlots[i].setFrameData(null);
                    }
                    startX += (GameState.sizes[0] * 3 >> 1);
                } else {
                    gemSlots[i].setActive(false);
                }
            }
        } else {
            // With no equipment, all four views are centred: 11s/4 is half the span of four views
            // with three gaps, so s 40 spans centre-110 to centre+110.
            int startX = equipFrame.x + (equipFrame.width >> 1) - (GameState.sizes[0] * 11 >> 2);
            for (i = 0; i < gemSlots.length; ++i) {
                gemSlots[i].x = startX;
                gemSlots[i].setActive(true);
                gemSlots[i].setFrameData(null);
                startX += (GameState.sizes[0] * 3 >> 1);
            }
        }
        refreshPanel(showDialog);
    }

    /**
     * Rewrites the right-side labels from equipSlot and the preview; z lets the no-gem case open a
     * dialog when the player has no type 7 item.
     */
    private void refreshPanel(boolean z) {
        ItemStack is = equipSlot.getStack();
        if (is != null) {
            Equipment equipment = (Equipment) is.item;
            equipInfoText.setLeftIcon(R.drawable.icon23);
            equipInfoText.setEndIcon(R.drawable.icon23, true, false);

            equipInfoText.setPlainText(equipment.name);
            gemTitleText.setVisible(true);
            // With a preview, shows the gem's effect name, the current enchaseValue, the compare
            // icon, then the sum; enchaseValue 10 with effectValue 5 shows 10, the icon and 15.
            if (selectedGem >= 0) {
                gemTitleText.setAlignment(33);
                gemTitleText.setPlainText(MainActivity.instance.getString(R.string.enchase_effect));
                // The preview stack sits at index enchaseCount, where selectGem placed it.
                Item2 item2 = (Item2) gemSlots[equipment.enchaseCount].getStack().item;
                gemNameText.setVisible(true);
                gemNameText.setPlainText(Buff.nameOf(item2.effectType));
                gemDetailText.setVisible(true);
                RichText richText1 = new RichText(Layout.lineHeight);
                richText1.setColor(-13753339);
                richText1.appendText(equipment.enchaseValue + " ");
                richText1.appendIcon(compareIcon);
                richText1.appendStyledText(" " + (equipment.enchaseValue + item2.effectValue), -15238064);
                gemDetailText.setRichText(richText1);
            } else if (equipment.enchaseCount > 0) {
                gemTitleText.setAlignment(33);
                gemTitleText.setPlainText(MainActivity.instance.getString(R.string.enchase_effect));
                gemNameText.setVisible(true);
                gemNameText.setPlainText(Buff.nameOf(equipment.enchaseType));
                gemDetailText.setVisible(true);
                RichText richText = new RichText(Layout.lineHeight);
                richText.setColor(-13753339);
                richText.appendShort(equipment.enchaseValue);
                gemDetailText.setRichText(richText);
            } else {
                gemTitleText.setAlignment(36);
                gemTitleText.setPlainText(MainActivity.instance.getString(R.string.tip_equip_has_no_gem));
                gemNameText.setVisible(false);
                gemDetailText.setVisible(false);
                if (z && GameState.instance.player.findSlotType7() == -1) {
                    GameView.showSureDialog(MainActivity.instance.getString(R.string.tip_player_has_no_gem), 2, null);
                }
            }
        } else {
            equipInfoText.clearLeftIcon();
            equipInfoText.clearEndIcon();
            equipInfoText.setPlainText(MainActivity.instance.getString(R.string.tip_select_one_equip));
            gemTitleText.setVisible(false);
            gemNameText.setVisible(false);
            gemDetailText.setVisible(false);
        }
    }

    /**
     * Each mode needs its own charm. Single uses a packet created with -1 and all uses -2, both
     * carrying the equipment's player slot and id; the packet goes with the panel to
     * GameState.sendPacket and then to GameView.send. Without the charm a tip using charmListener
     * is shown, and the two tips differ only in message and code.
     */
    static void requestUninstall(EquipGemPanel panel, boolean single) {
        Equipment equipment = (Equipment) panel.equipSlot.getStack().item;
        if (single) {
            if (GameState.instance.player.hasUninstallCharm()) {
                Packet packet = Packet.create((short) -1, panel.selectedEquip, equipment.id);
                GameState.sendPacket(packet, panel);
                GameView.send(true, packet);
            } else {
                String noCharm = MainActivity.instance.getString(R.string.tip_local_without_charm);
                GameView.showTipWithCodeListener(Layout.formatText(noCharm,
                        MainActivity.instance.getString(R.string.tip_no_gem_uninstall)), 1, (short) 9998, 11153, panel.charmListener);
            }
        } else if (GameState.instance.player.hasUninstallAllCharm()) {
            Packet packet = Packet.create((short) -2, panel.selectedEquip, equipment.id);
            GameState.sendPacket(packet, panel);
            GameView.send(true, packet);
        } else {
            String noCharm = MainActivity.instance.getString(R.string.tip_local_without_charm);
            GameView.showTipWithCodeListener(Layout.formatText(noCharm,
                    MainActivity.instance.getString(R.string.tip_no_gem_uninstall_all)), 1, (short) 9998, 9986, panel.charmListener);
        }
    }

    // The first bag page holds 20 slots, the other pages 32.
    final ItemStack[] getGemSlots() {
        int i;
        ItemStack[] slots;
        if (gemSlotOffset == 0) {
            slots = new ItemStack[20];
            i = 0;

            while (i < 20) {
                // Copies references from player.slots, so the grid shows the player's own stacks;
                // offset 20 takes slots 20 to 51.
                slots[i] = GameState.instance.player.slots[gemSlotOffset + i];
                ++i;
            }
        } else {
            slots = new ItemStack[32];
            i = 0;
            while (i < 32) {
                slots[i] = GameState.instance.player.slots[gemSlotOffset + i];
                ++i;
            }
        }
        return slots;
    }

    /**
     * Places focusFrame over the focused grid cell in this panel's coordinates, corrected by
     * GameState.coronaOffset. An empty or zero-count stack shows "none" between align strings and
     * hides the level.
     */
    final void refreshInfo() {
        ItemSlot grid = gemGrid.getSlot(focusIndex);
        int[] position = grid.getAbsolutePosition();
        // focusFrame is a child of this panel, so the panel's own x and y are also removed from
        // the absolute cell position.
        focusFrame.x = position[0] - x - GameState.coronaOffset[0];
        focusFrame.y = position[1] - y - GameState.coronaOffset[1];
        ItemStack stack = grid.getStack();
        if (stack != null && stack.item != null && stack.count > 0) {
            attrLabel.setText(stack.item.name, -8643043);
            levelLabel.setVisible(true);
            levelLabel.setPlainText(MainActivity.instance.getString(R.string.lveng) + stack.item.minLevel);
        } else {
            String align = MainActivity.instance.getString(R.string.align);
            attrLabel.setText(align + MainActivity.instance.getString(R.string.none) + align, -9423691);
            levelLabel.setVisible(false);
        }
    }

    /**
     * Requires a chosen equipment that has at least one gem before it offers the two-option list;
     * ExtirpateOptionAction also gets the dialog.
     */
    static void showExtirpateMenu(EquipGemPanel panel) {
        if (panel.selectedEquip < 0) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_one_equip));
        } else if (((Equipment) panel.equipSlot.getStack().item).enchaseCount <= 0) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_equip_has_no_gem));
        } else {
            PopupDialog dialog = new PopupDialog((byte) 0);
            dialog.setText(MainActivity.instance.getString(R.string.extirpate));
            String[] options = new String[2];
            options[0] = MainActivity.instance.getString(R.string.uninstall_gem);
            options[1] = MainActivity.instance.getString(R.string.uninstall_all_gem);
            dialog.showSelectionList(options, new ExtirpateOptionAction(panel, dialog));
            dialog.show();
        }
    }

    static void showEnchaseConfirm(EquipGemPanel panel) {
        if (panel.selectedEquip < 0) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_one_equip));
        } else {
            Equipment equipment = (Equipment) panel.equipSlot.getStack().item;
            if (equipment.socketCount == 0) {
                GameView.showWarning(MainActivity.instance.getString(R.string.equip_enchase_cannot));
            } else if (equipment.enchaseCount >= equipment.socketCount) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_max_enchase_count));
            } else if (panel.selectedGem < 0) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.equip_enchase_no_gem));
            } else {
                // The gem comes from the preview socket at enchaseCount, which selectGem filled.
                Item2 gem = (Item2) panel.gemSlots[equipment.enchaseCount].getStack().item;
                StringBuffer buffer = new StringBuffer();
                buffer.append(MainActivity.instance.getString(R.string.enchase_effect));
                buffer.append("#ae1717" + Buff.nameOf(gem.effectType) + " " + gem.effectValue + "#\u3002\n");
                // Adds the tip_enchase_2 warning only when the gem has bind bit 4 and the
                // equipment lacks it; equipment flags 0 with gem flags 4 add it, and both having
                // bit 4 skips it.
                if ((equipment.bindFlags & 4) != 4 && (gem.bindFlags & 4) == 4) {
                    buffer.append(MainActivity.instance.getString(R.string.tip_enchase_2));
                }
                StringBuffer message = buffer.append(MainActivity.instance.getString(R.string.tip_enchase_3));
                PopupDialog dialog = new PopupDialog((byte) 0);
                dialog.setText(MainActivity.instance.getString(R.string.enchase));
                dialog.addText(message.toString(), 4);
                EnchaseConfirmAction action = new EnchaseConfirmAction(panel, equipment);
                dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), action);
                dialog.show();
            }
        }
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        // Frees the compare icon loaded in updateClipRect, which refreshPanel otherwise appends to
        // its rich text.
        if (compareIcon != null) {
            compareIcon.release();
            compareIcon = null;
        }
    }

    @Override
    public final void onResult(Packet packet) {
        // Results are ignored while the panel is detached or inactive.
        if (parent == null || !isActive()) {
            return;
        }
        if (packet == null) {
            return;
        }
        switch (packet.opcode) {
            // Reloads the current page from player slots and re-runs selectEquip on the same slot,
            // which rebuilds the socket frames from the updated enchaseCount and clears any
            // preview.
            case 67:
                gemGrid.setItems(getGemSlots());
                selectEquip(selectedEquip, false);
                break;
            default:
                break;
        }
    }

    /**
     * Builds every widget, so it must run before selectGem, selectEquip, refreshPanel or
     * refreshInfo use them; it ends by filling the grid and applying the stored selection.
     */
    @Override
    public final void updateClipRect() {
        // The left column takes 15/32 of the width; a width of 640 gives 300.
        int w = this.width * 15 >> 5;
        ImageWidget imageWidget = new ImageWidget(0, 0, w, ScreenMetrics.offsetY * 3 >> 4);
        imageWidget.setBgColor(543174656);
        addChild(imageWidget);
        attrLabel = new TextLabel(Layout.margin, 0, w * 3 >> 2, 0);
        attrLabel.setLeftIcon(R.drawable.icon23);
        attrLabel.setEndIcon(R.drawable.icon23, true, false);
        attrLabel.measure(false, true);
        attrLabel.setTextColor(-8643043);
        attrLabel.setAlignment(33);
        // Centres the label vertically. Shift binds more loosely than minus, so this is (header
        // height - label height) / 2; 60 and 24 give 18.
        attrLabel.y = imageWidget.height - attrLabel.height >> 1;
        imageWidget.addChild(attrLabel);
        levelLabel = new TextLabel(attrLabel.x + attrLabel.width, attrLabel.y);
        levelLabel.width = (w >> 2) - Layout.smallMargin;
        levelLabel.height = attrLabel.height;
        levelLabel.setTextColor(-8643043);
        levelLabel.setAlignment(34);
        imageWidget.addChild(levelLabel);
        ImageWidget background = new ImageWidget(0, imageWidget.height, w, Layout.rowHeight);
        background.setFrameWithoutSize(Layout.createFrame(w, true, false));
        addChild(background);
        int i = background.y + background.height;
        // Sits directly under the row background, and its width is then cut to 4/5 of the column.
        final TabStrip tabStrip = tabBar = new TabStrip(0, i, w, ScreenMetrics.offsetY * 3 >> 4, true);
        tabStrip.setItemImages(R.drawable.lable4, R.drawable.lable2, R.drawable.lable2_left, R.drawable.lable2_right);
        tabStrip.setItemStyle(Layout.fontSize, -13753339, 0, -1, -1203960, Layout.lineWidth, -13753339);
        tabStrip.width = w * 4 / 5;
        tabStrip.setItems(tabNames, -Layout.spacing, tabListener);
        // The grid starts Layout.padding above the tab strip's bottom edge and reaches the panel's
        // bottom; the strip is added after the grid.
        final ItemGrid grid = gemGrid = new ItemGrid(0, tabStrip.y + tabStrip.height - Layout.padding, w, height - this.tabBar.y - this.tabBar.height + Layout.padding, Layout.padding, gridListener);
        grid.setFrameResizing(R.drawable.button10_2);
        addChild(grid);
        addChild(tabStrip);

        ImageWidget separator = new ImageWidget(w, 0, Layout.sideWidth, height);
        separator.setBgColor(-13753339);
        addChild(separator);
        ImageWidget stripe = new ImageWidget(separator.x + separator.width, 0, width >> 6, height);
        stripe.setBgColor(-5793930);
        addChild(stripe);
        // The content panel fills the width left after the separator and the stripe, which is 1/64
        // of the width.
        int panelX = stripe.x + stripe.width;
        contentPanel = new ContainerWidget(17001, panelX, 0, width - panelX, height);
        addChild(contentPanel);

        ImageWidget topCorner = new ImageWidget(0, 0);
        topCorner.setFrame(R.drawable.corner11, (byte) 3);
        topCorner.resizeToFrame();
        contentPanel.addChild(topCorner);
        ImageWidget bottomCorner = new ImageWidget(contentPanel.width, (contentPanel.height * 2) / 3);
        bottomCorner.setFrameResizing(R.drawable.corner11);
        bottomCorner.resizeToFrame();
        bottomCorner.x -= bottomCorner.width;
        bottomCorner.y -= bottomCorner.height;
        contentPanel.addChild(bottomCorner);

        // Centred on the point at half the width and one third of the height of the content panel,
        // by subtracting half its size after resizing.
        equipFrame = new ImageWidget(contentPanel.width >> 1, contentPanel.height / 3);
        equipFrame.setFrameResizing(R.drawable.bg8);
        equipFrame.resizeToFrame();
        equipFrame.x -= equipFrame.width >> 1;
        equipFrame.y -= equipFrame.height >> 1;
        contentPanel.addChild(equipFrame);

        // Centred horizontally on equipFrame and straddling its top edge by half an item height.
        equipSlot = new ItemSlot(32768, equipFrame.x + (equipFrame.width - GameState.sizes[0] >> 1), equipFrame.y - (GameState.sizes[1] >> 1), GameState.sizes[0], GameState.sizes[1]);
        equipSlot.setFrameResizing(R.drawable.bg_equip_weapon);
        equipSlot.setShowLabel(false);
        equipSlot.enableOverlayStretch();
        equipSlot.setTouchListener(gridListener);
        contentPanel.addChild(equipSlot);
        gemSlots = new ItemSlot[4];
        // Uses the same start as selectEquip's no-equipment layout; the row straddles the frame's
        // bottom edge.
        int k = equipFrame.x + (equipFrame.width >> 1) - (GameState.sizes[0] * 11 >> 2);
        i = equipFrame.y + equipFrame.height - (GameState.sizes[1] >> 1);
        int l = 0;
        while (l < gemSlots.length) {
            // Each ID combines 0x10000 with the socket index, so socket 2 gets 0x10002; the
            // equipment slot uses 32768.
            ItemSlot gemSlot = gemSlots[l] = new ItemSlot(0x10000 | l, k, i, GameState.sizes[0], GameState.sizes[1]);
            gemSlot.setFrameResizing(R.drawable.bg_enhance01);
            gemSlot.setShowLabel(false);
            gemSlot.enableOverlayStretch();
            gemSlot.setTouchListener(gridListener);
            contentPanel.addChild(gemSlot);
            k += GameState.sizes[0] * 3 >> 1;
            l++;
        }

        equipInfoText = new TextLabel(contentPanel.width >> 2, equipSlot.y + equipSlot.height, contentPanel.width >> 1, gemSlots[0].y - equipSlot.y - equipSlot.height);
        equipInfoText.setSingleLine(false);
        equipInfoText.setTextColor(-8643043);
        contentPanel.addChild(equipInfoText);

        // A strip as wide as the content panel and Layout.padding high, with lines of one colour
        // at y 0 and Layout.rowHeight and one of another colour at Layout.lineWidth, placed at two
        // thirds of the height.
        CachedImage lines = CachedImage.create(contentPanel.width, Layout.padding);
        ScreenMetrics.paint.setColor(-11320555);
        Layout.drawHorizontalLine(lines.getCanvas(), 0, contentPanel.width, Layout.lineWidth);
        Layout.drawHorizontalLine(lines.getCanvas(), Layout.rowHeight, contentPanel.width, Layout.lineWidth);
        ScreenMetrics.paint.setColor(-2831978);
        Layout.drawHorizontalLine(lines.getCanvas(), Layout.lineWidth, contentPanel.width, Layout.lineWidth);
        ImageWidget lineWidget = new ImageWidget(0, (contentPanel.height * 2) / 3);
        lineWidget.setFrameWithFlags(lines, true, true);
        contentPanel.addChild(lineWidget);

        // Fills the content panel from below the line strip to its bottom.
        final ImageWidget w2 = new ImageWidget(0, lineWidget.y + lineWidget.height, contentPanel.width, (contentPanel.height - lineWidget.y) - lineWidget.height);
        w2.setBgColor(-2138540991);
        contentPanel.addChild(w2);

        int w3 = contentPanel.height;
        int h = Layout.bottomGap;
        // Both buttons share a row above Layout.bottomGap: extirpate, with id 1, takes the left
        // half and enchase, with id 2, the rest; both report to buttonListener.
        extirpateButton = new ClickableView(1, 0, (w3 - h) - GameState.sizes[1], contentPanel.width >> 1, GameState.sizes[1]);
        extirpateButton.setFrameResizing(R.drawable.bg_normal);
        extirpateButton.setOverlayResizing(R.drawable.icon6);
        extirpateButton.setTextStyled(MainActivity.instance.getString(R.string.extirpate), -205956, -13753339, Layout.lineWidth);
        extirpateButton.setFocusColor(-256);
        extirpateButton.setClickListener(buttonListener);
        contentPanel.addChild(extirpateButton);
        enchaseButton = new ClickableView(2, extirpateButton.width, extirpateButton.y, contentPanel.width - extirpateButton.width, extirpateButton.height);
        enchaseButton.setFrameResizing(R.drawable.bg_normal);
        enchaseButton.setOverlayResizing(R.drawable.icon4);
        enchaseButton.setTextStyled(MainActivity.instance.getString(R.string.enchase), -205956, -13753339, Layout.lineWidth);
        enchaseButton.setFocusColor(-256);
        enchaseButton.setClickListener(buttonListener);
        contentPanel.addChild(enchaseButton);

        // Midpoint between the lower band's top and the buttons' top; the title is centred on it,
        // the gem name sits above it and the detail below.
        w3 = w2.y + extirpateButton.y;
        w3 >>= 1;
        gemTitleText = new TextLabel(contentPanel.width >> 3, w3 - Layout.lineHeight, contentPanel.width * 3 >> 2, Layout.lineHeight << 1);
        gemTitleText.setTextColor(-1);
        gemTitleText.setShadowColor(-13753339);
        gemTitleText.setShadowRadius(Layout.lineWidth);
        contentPanel.addChild(gemTitleText);

        gemNameText = new TextLabel(enchaseButton.x, w3 - (Layout.halfGap << 1) - Layout.lineHeight, enchaseButton.width, Layout.lineHeight + Layout.halfGap);
        gemNameText.setTextColor(-205956);
        gemNameText.setShadowColor(-13753339);
        gemNameText.setShadowRadius(Layout.lineWidth);
        contentPanel.addChild(gemNameText);

        gemDetailText = new TextLabel(gemNameText.x, w3 + Layout.halfGap, gemNameText.width, Layout.lineHeight + Layout.halfGap);
        contentPanel.addChild(gemDetailText);

        // Animated with GameState.coronaFrames and positioned by refreshInfo.
        focusFrame = new AnimatedView(0, 0, GameState.sizes[0], GameState.sizes[1]);
        focusFrame.setFrames(GameState.coronaFrames);
        addChild(focusFrame);

        dragSlot = new ItemSlot(-1, 0, 0, GameState.sizes[0] * 5 >> 2, GameState.sizes[1] * 5 >> 2);
        dragSlot.setAccepting(false);
        dragSlot.setActive(false);
        dragSlot.setShowLabel(false);
        dragSlot.enableOverlayStretch();
        addChild(dragSlot);
        compareIcon = CachedImage.fromResource(R.drawable.equip_cmp_icon);
        // The grid starts on the page beginning at player slot 20, which has 32 cells, and the
        // third tab is selected afterwards.
        gemSlotOffset = 20;
        gemGrid.setItems(getGemSlots());
        refreshInfo();
        // Needs gemSlots and equipFrame in place; applies the slot given to the constructor, or
        // -1.
        selectEquip(selectedEquip, false);
        tabBar.setSelectedIndex(2);
    }
}

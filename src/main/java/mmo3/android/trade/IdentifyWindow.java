/*
 * Runs an equipment identification panel. The left column is a tabbed grid of the player's bag
 * slots. The right column shows the chosen piece of equipment, its known and unknown attributes as
 * rows, and three action buttons. updateClipRect builds every widget, so it must run before
 * selectSlot, refreshAlignment or onResult, which all use those widgets. selectedSlot, slotBase
 * and the parsed identify arrays are shared between selection, the confirmation helpers and server
 * replies handled in onResult. Opcode 87 refreshes the grid, and opcode 194 carries identify data
 * split by a leading sub-type byte.
 */
package mmo3.android.trade;

import android.graphics.Paint;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import com.lantenor.game.uc.R;

import mmo3.android.ui.PopupDialog;
import game.android.battle.Buff;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.StateListener2;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TouchListener;
import mmo3.android.archive.SoundManager;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class IdentifyWindow extends MenuPanel
{
  /**
   * Shows one page of the player's slots, and a cell index plus slotBase gives the player slot
   * index.
   */
  ItemGrid itemGrid;
  private TabStrip tabBar;
  private TextLabel alignLabel;
  private TextLabel levelLabel;
  /**
   * Holds the stack of the selected slot, and a null stack means nothing is selected, which
   * confirmIdentify and onResult both test before acting.
   */
  ItemSlot equipSlotView = null;

  private TextLabel identifyLabel = null;
  private ClickableView identifyOneButton = null;
  private ClickableView identifyAllButton = null;
  private ClickableView confirmButton = null;

  ItemSlot tipView = null;
  /**
   * Built in a static initializer, so MainActivity.instance must already exist when this class
   * loads.
   */
  private static final String[] tabTitles =
  {
    MainActivity.instance.getString(R.string.bag) + "1",
    MainActivity.instance.getString(R.string.bag) + "2",
    MainActivity.instance.getString(R.string.equip_on_body)
  };
  private KineticPanel listView;
  private ContainerWidget itemGroup;
  /**
   * Ten attribute rows created in updateClipRect; selectSlot fills known attributes first, then
   * unknown ones, and deactivates the rest.
   */
  ClickableView[] itemCells;
  private TextLabel tipLabel;
  ContainerWidget mainGroup;
  private TextLabel needIdentifyLabel;
  private ImageWidget infoPanel;
  private AnimatedView animView;
  /**
   * First player slot shown by the grid; 0 means a 20-slot page and any other value a 32-slot
   * page, so 20 shows slots 20 to 51.
   */
  int slotBase = 20;
  /**
   * Player slot whose item is loaded into equipSlotView, or -1 for none.
   */
  short selectedSlot = -1;
  int pendingSlot = -1;
  /**
   * Grid cell whose screen position refreshAlignment uses to place animView.
   */
  int pageIndex = 0;
  
  /**
   * Each listener is given this window when the window is constructed.
   */
  private TabSelectListener tabListener = new SlotTouchListener2(this);
  private TouchListener gridListener = new SlotTouchListener(this);
  private ClickListener buttonListener = new ItemClickListener2(this);
  StateListener2 itemListener = new SlotRefreshTask(this);

  private String[] identifyNames = null;
  
  /**
   * Twelve ints read from an opcode 194 sub-type 1 reply, then copied into statValues in the same
   * order.
   */
  private int stat1 = 0;
  private int stat2 = 0;
  private int stat3 = 0;
  private int stat4 = 0;
  private int stat5 = 0;
  private int stat6 = 0;
  private int stat7 = 0;
  private int stat8 = 0;
  private int stat9 = 0;
  private int stat10 = 0;
  private int stat11 = 0;
  private int stat12 = 0;
  /**
   * Boxed because it is passed to PopupDialog.showIdentifyItems together with identifyNames.
   */
  private Integer[] statValues = new Integer[12];
  
  /**
   * Attribute ids from a sub-type 2 reply, shown in the result dialog.
   */
  Short[] attrIds;
  private int identifyCount = 0;
  String identifyHint = "";
  /**
   * Kept so a later sub-type 2 reply refills a still-open result dialog instead of opening a
   * second one.
   */
  private PopupDialog dialog = null;

  public IdentifyWindow()
  {
    super(13517);
  }
  
  /**
   * Preselects a slot; selectSlot applies it at the end of updateClipRect.
   */
  public IdentifyWindow(short slotIndex)
  {
    super(13517);

    selectedSlot = slotIndex;
  }

  /**
   * Builds an item detail popup whose one button depends on state: an equipped item gets a
   * take-off button added with addButton, an item of type 1 gets a choose button, and anything
   * else gets an ok button, all with the same ItemInfoCallback.
   */
  static void showItemInfo(IdentifyWindow window, Item3 item, boolean equipped)
  {
    PopupDialog infoDialog = new PopupDialog((byte) 0);
    infoDialog.setText(MainActivity.instance.getString(R.string.item_info));
    infoDialog.showItem(item);
    ItemInfoCallback callback = new ItemInfoCallback(window, item);
    if (equipped)
    {
      infoDialog.addButton(MainActivity.instance.getString(R.string.take_off), callback);
    }
    else if (item.type == 1)
    {
      infoDialog.addCloseButton(MainActivity.instance.getString(R.string.choose), callback);
    }
    else
    {
      infoDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), callback);
    }
    infoDialog.show();
  }

  static void changeSelection(IdentifyWindow window, short slotIndex)
  {
    window.selectSlot(slotIndex);
  }

  // Asks for confirmation before identifying all unknown attributes or only the selected ones
  static void confirmIdentify(IdentifyWindow window, boolean all)
  {
    // Does nothing unless a slot is selected and holds a stack, which is then cast to Equipment.
    if ((window.selectedSlot >= 0) && (window.equipSlotView.getStack() != null))
    {
      Equipment equipment = (Equipment) window.equipSlotView.getStack().item;
      if (equipment.unknownAttrCount <= 0)
      {
        GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_equip_has_no_identify_attributes));
      }
      else
      {
        int count;
        if (all)
        {
          count = equipment.unknownAttrCount;
        }
        else
        {
          count = 0;
          // Counts rows that are both visible and selected; rows for known attributes are made not
          // accepting in selectSlot.
          for (int i = 0; i < window.itemCells.length; i++)
          {
            ClickableView cell = window.itemCells[i];
            if (cell.isVisibleNow() && cell.selected)
            {
              count++;
              // Cast to byte because IdentifyConfirmCallback takes a byte count; with ten rows the
              // count stays at most 10, so the value is unchanged.
              count = (byte) count;
            }
          }
          if (count <= 0)
          {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_select_equip_identify_attributes));
            return;
          }
        }
        // Message is plain text with colored segments for the action name, the count and the cost
        // item.
        RichText text = new RichText(Layout.lineHeight);
        text.setColor(-13753339);
        text.appendText(MainActivity.instance.getString(R.string.tip_confirm_identify_1));
        if (all)
        {
          text.appendStyledText(MainActivity.instance.getString(R.string.identify_all), -8643043);
        }
        else
        {
          text.appendStyledText(MainActivity.instance.getString(R.string.identify), -8643043);
        }
        text.appendText(MainActivity.instance.getString(R.string.tip_confirm_identify_2));
        text.appendStyledText(" " + count + " ", -8643043);
        text.appendText(MainActivity.instance.getString(R.string.unit_mission_item));
        // Cost item wording follows equipment level: minLevel 25 or less uses the equip identify
        // item, and for example minLevel 30 uses the silver wording.
        if (equipment.minLevel <= 25)
        {
          text.appendStyledText(MainActivity.instance.getString(R.string.item_identify_equip), -8643043);
        }
        else
        {
          text.appendStyledText(MainActivity.instance.getString(R.string.item_identify_silver), -8643043);
        }
        text.appendText(MainActivity.instance.getString(R.string.tip_confirm_identify_3));
        PopupDialog confirmDialog = new PopupDialog((byte) 0);
        confirmDialog.setText(MainActivity.instance.getString(R.string.sure));
        confirmDialog.addAlignedText(text, 4);
        // The dialog's ok button passes the equipment and the byte count to this callback.
        IdentifyConfirmCallback callback = new IdentifyConfirmCallback(window, equipment, (byte) count);
        confirmDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), callback);
        confirmDialog.show();
      }
    }
  }

  /**
   * Unfades the previous grid cell, fades the new one, and loads the player's stack into
   * equipSlotView. It then rebuilds the attribute rows. A slot off the current page only changes
   * equipSlotView; with slotBase 20, selecting slot 25 fades grid cell 5.
   */
  final void selectSlot(short slotIndex)
  {
    Equipment localEquipment;
    if (selectedSlot >= 0)
    {
      if (slotBase == 0)
      {
        if ((selectedSlot >= slotBase) && (selectedSlot < slotBase + 20))
        {
          itemGrid.getSlot(selectedSlot - slotBase).setFaded(false);
          itemGrid.markDirty();
        }
      }
      else if ((selectedSlot >= slotBase) && (selectedSlot < slotBase + 32))
      {
        itemGrid.getSlot(selectedSlot - slotBase).setFaded(false);
        itemGrid.markDirty();
      }
      // Cleared before the new slot is loaded so a negative slotIndex leaves the view empty.
      equipSlotView.setStack((ItemStack) null);
    }
    if (slotIndex >= 0)
    {
      if (slotBase == 0)
      {
        if ((slotIndex >= slotBase) && (slotIndex < slotBase + 20))
        {
          itemGrid.getSlot(slotIndex - slotBase).setFaded(true);
          itemGrid.markDirty();
        }
      }
      else if ((slotIndex >= slotBase) && (slotIndex < slotBase + 32))
      {
        itemGrid.getSlot(slotIndex - slotBase).setFaded(true);
        itemGrid.markDirty();
      }
      ItemSlot localItemSlot1 = equipSlotView;
      // Read straight from the player's slots, so a slot off the current page still loads.
      ItemStack localItemStack2 = GameState.instance.player.getSlot(slotIndex);
      localItemSlot1.setStack(localItemStack2);
      SoundManager.playSound(R.raw.audio_06);
    }
    // Stored after both branches so the next call unfades this slot.
    selectedSlot = slotIndex;

    ItemStack localItemStack1 = equipSlotView.getStack();
    if (localItemStack1 != null)
    {
      localEquipment = (Equipment) localItemStack1.item;
      identifyLabel.setPlainText(localEquipment.name);
      // With no unknown attributes and no known attribute list, the need-identify label replaces
      // the attribute panel.
      if ((localEquipment.unknownAttrCount <= 0) && (localEquipment.attrTypes == null))
      {
        tipLabel.setActive(false);
        infoPanel.setActive(false);
        needIdentifyLabel.setActive(true);
      }
      else
      {
        tipLabel.setActive(true);
        infoPanel.setActive(true);
        needIdentifyLabel.setActive(false);

        int i;
        if (localEquipment.attrTypes != null)
        {
          // Known attributes get a gray overlay, do not accept touches and read name plus value,
          // such as a buff name followed by " +12".
          for (i = 0; (i < localEquipment.attrTypes.length) && (i < itemCells.length); i++)
          {
            ClickableView localClickableView = itemCells[i];

            localClickableView.setActive(true);
            localClickableView.setAccepting(false);
            localClickableView.setHidden(false);
            localClickableView.setOverlayResizing(R.drawable.unselect3_gray);

            String str1 = Buff.nameOf(localEquipment.attrTypes[i]);

            localClickableView.setTextStyled(str1 + " +" + (int) localEquipment.attrValues[i], -205956, -13753339, Layout.fontSize);
          }
        }
        else
        {
          i = 0;
        }

        // j is the end of the unknown rows: with 2 known and 3 unknown attributes, rows 2 to 4
        // become unknown rows and rows 5 to 9 are deactivated below.
        int j = localEquipment.unknownAttrCount + i;
        String localObject5 = MainActivity.instance.getString(R.string.unknown_attribute);
        for (; (i < j) && (i < itemCells.length); i++)
        {
          ClickableView localObject4 = itemCells[i];
          localObject4.setActive(true);
          localObject4.setAccepting(true);
          localObject4.setHidden(false);
          localObject4.setOverlayResizing(R.drawable.unselect3);
          localObject4.setTextStyled(localObject5, -2851885, -13753339, 0);
          localObject4.setFocusColor(-16776961);
          localObject4.setFocusShadowRadius(0);
        }
        // k is the last filled row, clamped to the array, and the content height is cut to end at
        // it so the scroll range fits the rows.
        int k = i - 1;
        if (k >= itemCells.length) {
          k = itemCells.length - 1;
        }
        itemGroup.height = (itemCells[k].y + itemCells[k].height);
        Log.d("HK", "powerSize,identifySize,unknowCount:" + (int) localEquipment.attrCount + ","
          + (int) localEquipment.unknownFlag + "," + (int) localEquipment.unknownAttrCount);
        // unknownFlag 0 deactivates the re-identify button and draws it at half alpha. The new
        // Paint copies ScreenMetrics.paint so the shared paint keeps its alpha.
        if (localEquipment.unknownFlag == 0)
        {
          confirmButton.setActive(false);
          ImageWidget localImageWidget1 = confirmButton;
          Paint localPaint1 = new Paint(ScreenMetrics.paint);
          localPaint1.setAlpha(128);
          localImageWidget1.paint = localPaint1;
          confirmButton.setTextColor(-69173);
        }
        else
        {
          confirmButton.setActive(true);
          ImageWidget localImageWidget2 = confirmButton;
          Paint localPaint2 = new Paint(ScreenMetrics.paint);
          localPaint2.setAlpha(255);
          localImageWidget2.paint = localPaint2;
          confirmButton.setTextColor(-205956);
        }
        // Leftover rows are deactivated but not hidden.
        for (; i < itemCells.length; i++)
        {
          ClickableView localClickableView = itemCells[i];
          localClickableView.setActive(false);
          localClickableView.setHidden(false);
        }
        listView.reset();
      }
    }
    else
    {
      // No stack: the title falls back to the generic identify text and the panel shows the
      // need-identify label.
      TextLabel localTextLabel = identifyLabel;
      MainActivity localMainActivity2 = MainActivity.instance;
      localTextLabel.setPlainText(localMainActivity2.getString(R.string.identify_item));
      tipLabel.setActive(false);
      infoPanel.setActive(false);
      needIdentifyLabel.setActive(true);
    }
  }

  /**
   * Moves animView over grid cell pageIndex by turning the cell's absolute position into
   * coordinates relative to this window, offset by one slot size. The header then shows that
   * cell's item name and level, or the none text when the cell is empty or its count is zero.
   */
  final void refreshAlignment()
  {
    ItemSlot localItemSlot = itemGrid.getSlot(pageIndex);
    int[] arrayOfInt = localItemSlot.getAbsolutePosition();
    animView.x = (arrayOfInt[0] - x - GameState.sizes[0]);
    animView.y = (arrayOfInt[1] - y - GameState.sizes[1]);
    ItemStack localItemStack = localItemSlot.getStack();
    if ((localItemStack != null) && (localItemStack.item != null) && (localItemStack.count > 0))
    {
      alignLabel.setText(localItemStack.item.name, -8643043);
      levelLabel.setActive(true);
      TextLabel localTextLabel = levelLabel;
      MainActivity localMainActivity = MainActivity.instance;
      localTextLabel.setPlainText(localMainActivity.getString(R.string.lveng) + (int) localItemStack.item.minLevel);
    }
    else
    {
      MainActivity localMainActivity1 = MainActivity.instance;
      String str = localMainActivity1.getString(R.string.align);
      TextLabel localTextLabel1 = alignLabel;
      MainActivity localMainActivity2 = MainActivity.instance;
      String str2 = localMainActivity2.getString(R.string.none);
      // The align string is placed on both sides of the none string.
      localTextLabel1.setText(str + str2 + str, -9423691);
      levelLabel.setActive(false);
    }
  }

  // Copies the bag slots of the current page
  final ItemStack[] getPageSlots()
  {
    ItemStack[] localObject;
    int i;
    // Page size follows slotBase, matching the ranges used in selectSlot.
    if (slotBase == 0)
    {
      localObject = new ItemStack[20];
      for (i = 0; i < 20; i++) {
        localObject[i] = GameState.instance.player.slots[(slotBase + i)];
      }
    }
    else
    {
      localObject = new ItemStack[32];
      for (i = 0; i < 32; i++) {
        localObject[i] = GameState.instance.player.slots[(slotBase + i)];
      }
    }
    return localObject;
  }

  @Override
  public final void onResult(Packet packet)
  {
    // Replies are ignored while the panel has no model or is not visible.
    if ((this.model == null) || (!this.isVisibleNow()) || (packet == null)) {
      return;
    }
    Packet localPacket;
    switch (packet.opcode)
    {
    // Reloads the page and reselects the same slot so the right column shows the slot's new
    // contents.
    case 87:
      ItemStack[] arrayOfItemStack = getPageSlots();
      itemGrid.setItems(arrayOfItemStack);

      selectSlot(selectedSlot);
      break;
    case 194:
      // The first byte selects the sub-type: 1 carries costs and options, 2 carries an identify
      // result, and 3 refreshes the page and sends a follow-up request.
      ByteArrayInputStream localObject = new ByteArrayInputStream(packet.payload);

      DataInputStream localObject1 = new DataInputStream(localObject);
      try
      {
        byte b1 = localObject1.readByte();
        if (b1 == 1)
        {
          stat1 = localObject1.readInt();
          stat2 = localObject1.readInt();
          stat3 = localObject1.readInt();
          stat4 = localObject1.readInt();
          stat5 = localObject1.readInt();
          stat6 = localObject1.readInt();
          stat7 = localObject1.readInt();
          stat8 = localObject1.readInt();
          stat9 = localObject1.readInt();
          stat10 = localObject1.readInt();
          stat11 = localObject1.readInt();
          stat12 = localObject1.readInt();
          statValues[0] = stat1;
          statValues[1] = stat2;
          statValues[2] = stat3;
          statValues[3] = stat4;
          statValues[4] = stat5;
          statValues[5] = stat6;
          statValues[6] = stat7;
          statValues[7] = stat8;
          statValues[8] = stat9;
          statValues[9] = stat10;
          statValues[10] = stat11;
          statValues[11] = stat12;

          // Each entry is 7 bytes (a byte and three shorts), so the count may not exceed the
          // remaining bytes divided by 7; 70 bytes left allows at most 10. The stats above are
          // already updated when this throws.
          int j = localObject1.readInt();
          if ((j < 0) || (j > localObject.available() / 7))
          {
            throw new IOException("Invalid identify entry count: " + j);
          }
          identifyNames = new String[j];
          Log.d("HK", "length:" + j);
          for (int i = 0; i < j; i++)
          {
            byte b2 = localObject1.readByte();
            short i1 = localObject1.readShort();
            short i2 = localObject1.readShort();
            short i3 = localObject1.readShort();

            Buff.nameOf(b2);
            // Each entry becomes its four numbers joined by underscores, for example "3_10_0_5".
            identifyNames[i] = (int) b2 + "_" + (int) i1 + "_" + (int) i2 + "_" + (int) i3;
          }
          // Then the names of the three consumables whose counts statValues[0..2] are.
          GameState.stoneName = localObject1.readUTF();
          GameState.scrollName = localObject1.readUTF();
          GameState.crystalName = localObject1.readUTF();
          // The popup opens only while an equipment stack is selected.
          if (equipSlotView.getStack() != null)
          {
            PopupDialog localObject3 = new PopupDialog((byte) 0);

            IdentifyAgainCallback localObject4 = new IdentifyAgainCallback(this);
            localObject3.setText(MainActivity.instance.getString(R.string.equip_identify_again1));
            localObject3.showIdentifyItems(identifyNames, statValues, null, null);
            localObject3.addCloseButton(MainActivity.instance.getString(R.string.equip_identify_again1), localObject4);
            localObject3.show();
          }
        }
        else if (b1 == 2)
        {
          // The leading string is read and discarded; the byte count of short ids is then checked
          // at 2 bytes each against what remains.
          localObject1.readUTF();
          byte attrCount = localObject1.readByte();
          if ((attrCount < 0) || (attrCount > localObject.available() / 2))
          {
            throw new IOException("Invalid attribute count: " + attrCount);
          }
          attrIds = new Short[attrCount];
          for (int i = 0; i < attrCount; i++)
          {
            short attrId = localObject1.readShort();
            attrIds[i] = attrId;
          }
          identifyCount = localObject1.readInt();
          if (equipSlotView.getStack() != null)
          {
            // An open dialog is cleared and refilled, keeping its existing options and callback.
            if ((dialog != null) && dialog.isActive())
            {
              dialog.clearContent();
              dialog.showIdentifyItems(identifyNames, statValues, attrIds, identifyHint);
              return;
            }
            else
            {
              dialog = (new PopupDialog((byte) 0));
              IdentifyResultCallback callback = new IdentifyResultCallback(this);
              dialog.setText(MainActivity.instance.getString(R.string.equip_identify_again2));
              dialog.showIdentifyItems(identifyNames, statValues, attrIds, identifyHint);
              dialog.addOptions(new String[] { MainActivity.instance.getString(R.string.equip_identify_again_keep), MainActivity.instance.getString(R.string.equip_identify_again2) }, callback);
              dialog.show();
            }
          }
        }
        else if (b1 == 3)
        {
          // Refreshes the page and selection, then builds a packet for selectedSlot and passes it
          // to both GameState.sendPacket and GameView.send.
          arrayOfItemStack = getPageSlots();
          itemGrid.setItems(arrayOfItemStack);
          selectSlot(selectedSlot);
          localPacket = Packet.ofShortListText((byte) 1, selectedSlot, null, 0, null);
          GameState.sendPacket(localPacket, this);
          GameView.send(true, localPacket);
        }
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
      break;
    default:
      break;
    }
  }

  @Override
  public final void handleAction()
  {
    // Mission config is saved after the base class has handled the action.
    super.handleAction();
    GameState.saveMissionConfig();
  }

  @Override
  public final void updateClipRect()
  {
    // The left column is 15/32 of the panel width, so a width of 640 gives 300.
    int i = 15 * width >> 5;
    ImageWidget localImageWidget1 = new ImageWidget(0, 0, i, 3 * ScreenMetrics.offsetY >> 4);
    localImageWidget1.setBgColor(543174656);
    addChild(localImageWidget1);
    alignLabel = new TextLabel(Layout.leftPadding, 0, 3 * i >> 2, 0);
    alignLabel.setOverlayResizing(R.drawable.icon23);
    alignLabel.setEndIcon(R.drawable.icon23, true, false);
    alignLabel.measure(false, true);
    alignLabel.setTextColor(-8643043);
    alignLabel.setAlignment(33);
    // Centers the label vertically in the header bar.
    alignLabel.y = (localImageWidget1.height - alignLabel.height >> 1);
    localImageWidget1.addChild(alignLabel);
    levelLabel = new TextLabel(alignLabel.x + alignLabel.width, alignLabel.y);
    levelLabel.width = ((i >> 2) - Layout.paddingX);
    levelLabel.height = alignLabel.height;
    levelLabel.setTextColor(-8643043);
    levelLabel.setAlignment(34);
    localImageWidget1.addChild(levelLabel);
    ImageWidget localImageWidget2 = new ImageWidget(0, localImageWidget1.height, i, Layout.dividerHeight);
    localImageWidget2.setFrameWithoutSize(Layout.createFrame(i, true, false));
    addChild(localImageWidget2);
    tabBar = new TabStrip(0, localImageWidget2.y + localImageWidget2.height, i, 3 * ScreenMetrics.offsetY >> 4, true);
    tabBar.setItemImages(R.drawable.lable4, R.drawable.lable2, R.drawable.lable2_left, R.drawable.lable2_right);
    tabBar.setItemStyle(Layout.tabTextSize, -13753339, 0, -1, -1203960, Layout.fontSize, -13753339);
    tabBar.width = (4 * i / 5);
    tabBar.setItems(tabTitles, -Layout.spacing, tabListener);

    // The grid starts Layout.gap above the tab bar's bottom and fills the rest of the column
    // height.
    itemGrid = new ItemGrid(0, tabBar.y + tabBar.height - Layout.gap, i, this.height - tabBar.y - tabBar.height + Layout.gap, Layout.gap, gridListener);
    itemGrid.setFrameResizing(R.drawable.button10_2);

    addChild(itemGrid);
    addChild(tabBar);

    // A border line at the column edge, then a strip width/64 wide, separate the two columns.
    ImageWidget localImageWidget3 = new ImageWidget(i, 0, Layout.borderWidth, height);
    localImageWidget3.setBgColor(-13753339);
    addChild(localImageWidget3);

    ImageWidget localImageWidget4 = new ImageWidget(localImageWidget3.x + localImageWidget3.width, 0, width >> 6, height);
    localImageWidget4.setBgColor(-5793930);
    addChild(localImageWidget4);

    int j = localImageWidget4.x + localImageWidget4.width;
    // The right column takes the width left after the strip.
    mainGroup = new ContainerWidget(17001, j, 0, width - j, height);
    addChild(mainGroup);
    ImageWidget localImageWidget5 = new ImageWidget(0, 0);
    localImageWidget5.setFrame(R.drawable.corner11, (byte) 3);
    localImageWidget5.resizeToFrame();
    mainGroup.addChild(localImageWidget5);
    // Uses the grid's touch listener, so touches on the selected item go through the same handler
    // as grid cells.
    equipSlotView = new ItemSlot(32768, Layout.spacing << 1, Layout.gap << 1, GameState.sizes[0], GameState.sizes[1]);
    equipSlotView.setFrameResizing(R.drawable.bg_equip_weapon);
    equipSlotView.setShowLabel(false);
    equipSlotView.enableOverlayStretch();
    equipSlotView.setTouchListener(gridListener);
    mainGroup.addChild(equipSlotView);

    identifyLabel = new TextLabel(equipSlotView.x + equipSlotView.width + (Layout.spacing << 1), equipSlotView.y, mainGroup.width - (equipSlotView.x + equipSlotView.width + (Layout.spacing << 1)) - (Layout.spacing << 2), equipSlotView.height);
    identifyLabel.setAlignment(33);
    identifyLabel.setTextColor(-8643043);

    identifyLabel.setOverlayResizing(R.drawable.icon23);

    identifyLabel.setEndIcon(R.drawable.icon23, true, false);

    mainGroup.addChild(identifyLabel);
    localImageWidget2 = new ImageWidget(0, equipSlotView.y + equipSlotView.height + (Layout.gap << 1));
    localImageWidget2.setFrameWithFlags(Layout.createFrame(mainGroup.width, true, false), true, true);
    mainGroup.addChild(localImageWidget2);

    int k = localImageWidget2.y + localImageWidget2.height + Layout.gap;
    // m is the top of the bottom button row, one slot height above the column's bottom.
    int m = mainGroup.height - GameState.sizes[1];

    // The three buttons are each a third of the column wide and get ids 1, 2 and 3.
    identifyOneButton = new ClickableView(1, 0, m, mainGroup.width / 3, GameState.sizes[1]);
    identifyOneButton.setFrameResizing(R.drawable.button10);
    identifyOneButton.setSecondaryResizing(R.drawable.button15);
    identifyOneButton.setTextStyled(MainActivity.instance.getString(R.string.identify_one_list), -205956, -13753339, Layout.fontSize);
    identifyOneButton.setClickListener(buttonListener);
    mainGroup.addChild(identifyOneButton);

    identifyAllButton = new ClickableView(2, identifyOneButton.width, m, identifyOneButton.width, GameState.sizes[1]);
    identifyAllButton.setFrameResizing(R.drawable.button10);
    identifyAllButton.setSecondaryResizing(R.drawable.button15);
    identifyAllButton.setTextStyled(MainActivity.instance.getString(R.string.identify_all), -205956, -13753339, Layout.fontSize);
    identifyAllButton.setClickListener(buttonListener);
    mainGroup.addChild(identifyAllButton);

    confirmButton = new ClickableView(3, identifyAllButton.x + identifyAllButton.width, m, identifyOneButton.width, GameState.sizes[1]);
    confirmButton.setFrameResizing(R.drawable.button10);
    confirmButton.setSecondaryResizing(R.drawable.button15);
    confirmButton.setTextStyled("再鉴定", -205956, -13753339, Layout.fontSize);
    confirmButton.setClickListener(buttonListener);
    mainGroup.addChild(confirmButton);
    localImageWidget2 = new ImageWidget(0, m);
    localImageWidget2.setFrameWithFlags(Layout.createFrame(mainGroup.width, true, false), true, true);
    localImageWidget2.y -= localImageWidget2.height;
    mainGroup.addChild(localImageWidget2);
    // The tip sits two text lines above the divider that tops the button row.
    int tipY = m - (localImageWidget2.height + (Layout.lineHeight << 1));

    localImageWidget5 = new ImageWidget(mainGroup.width, tipY);
    localImageWidget5.setFrameResizing(R.drawable.corner11);
    localImageWidget5.resizeToFrame();
    localImageWidget5.x -= localImageWidget5.width;
    localImageWidget5.y -= localImageWidget5.height;
    mainGroup.addChild(localImageWidget5);
    tipLabel = new TextLabel(0, tipY, mainGroup.width, Layout.lineHeight << 1);
    tipLabel.setText(MainActivity.instance.getString(R.string.tip_select_equip_identify_attributes), -8643043);
    mainGroup.addChild(tipLabel);
    int bottom = tipY - Layout.gap;
    int n = Layout.paddingX << 1;

    // The attribute panel fills the space between the upper divider and the tip, inset by padding
    // on both sides.
    infoPanel = new ImageWidget(n, k, mainGroup.width - (Layout.paddingX << 2), bottom - k);

    infoPanel.setAccepting(true);
    infoPanel.setFrameResizing(R.drawable.button10);

    mainGroup.addChild(infoPanel);

    // The list is inset by 1/16 of the panel width on the left and is 1/8 narrower, which centers
    // it horizontally.
    listView = new KineticPanel(infoPanel.width >> 4, Layout.gap << 2, infoPanel.width - (infoPanel.width >> 3), infoPanel.height - (Layout.gap << 3), (byte) 0);
    infoPanel.addChild(listView);
    itemGroup = new ContainerWidget(17001, 0, 0, listView.width, 0);
    listView.setContent(itemGroup);
    itemCells = new ClickableView[10];
    int i1 = 0;
    for (int i2 = 0; i2 < itemCells.length; i2++)
    {
      // Row ids OR 0x10000 with the row index, so row 3 gets 0x10003.
      itemCells[i2] = new ClickableView(0x10000 | i2, 0, i1, itemGroup.width, GameState.sizes[1]);
      itemCells[i2].setAlignment(33);
      itemCells[i2].setSecondaryResizing(R.drawable.select3);
      itemCells[i2].setClickListener(buttonListener);
      itemGroup.addChild(itemCells[i2]);
      i1 += itemCells[i2].height + Layout.dividerHeight;
    }
    // The last row's trailing divider is not counted in the height.
    itemGroup.height = (i1 - Layout.dividerHeight);

    // Covers the same bounds as infoPanel; selectSlot shows one or the other.
    needIdentifyLabel = new TextLabel(infoPanel.x, infoPanel.y, infoPanel.width, infoPanel.height);
    needIdentifyLabel.setText(MainActivity.instance.getString(R.string.tip_select_equip_need_to_identify), -8643043);

    mainGroup.addChild(needIdentifyLabel);
    animView = new AnimatedView(0, 0, GameState.coronaSize[0], GameState.coronaSize[1]);
    animView.setFrames(GameState.coronaFrames);
    addChild(animView);
    tipView = new ItemSlot(-1, 0, 0, 5 * GameState.sizes[0] >> 2, 5 * GameState.sizes[1] >> 2);
    tipView.setAccepting(false);
    tipView.setActive(false);
    tipView.setShowLabel(false);
    tipView.enableOverlayStretch();
    addChild(tipView);
    // The panel opens on the page starting at slot 20, a 32-slot page.
    this.slotBase = 20;
    itemGrid.setItems(getPageSlots());
    refreshAlignment();

    // Applies the slot given to the constructor, or -1 for an empty selection.
    selectSlot(selectedSlot);
    // Marks the third tab title as selected.
    tabBar.setSelectedIndex(2);
  }
}

/*
 * Builds and drives a two-column trade window in consignment or purchase mode, chosen at
 * construction: a grid of player slots on the left, and the selected item's details with two
 * action buttons on the right. updateClipRect must run first, because it creates every widget,
 * loads 32 slots starting at rowOffset and shows the first cell. Listener objects are given this
 * window, and the package methods check the selected stack, open dialogs and send order packets.
 * onResult consumes replies: opcode 107 carries an order list shown in a popup layer, while 0 and
 * 102 reload the grid.
 */
package mmo3.android.trade;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import com.lantenor.game.uc.R;

import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.PopupDialog;
import game.android.battle.Item2;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import game.android.battle.ShopItem;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TouchListener;
import app.android.barrier.ItemDetailPanel;
import mmo3.android.archive.Layout;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class ConsignmentWindow extends MenuPanel
{
	/**
	 * Built once at class load from the activity's strings, so MainActivity.instance must already
	 * exist; the first two tabs share one label plus a digit and the third is the pet shelf.
	 */
	private static final String []tabNames;
	static {
		tabNames = new String[] {
				MainActivity.instance.getString(R.string.bag)+"1",
				MainActivity.instance.getString(R.string.bag)+"2",
				MainActivity.instance.getString(R.string.pet_shelf),
			};
	}

	private TextLabel titleLabel;
	/**
	 * Cell i shows player slot rowOffset + i, as loaded by getPetSlots.
	 */
	ItemGrid itemList;
	ClickableView purchaseButton;
	private ClickableView consignButton;

	private ContainerWidget contentPanel;
	private ItemSlot scrollView;
	private TextLabel priceLabel, detailLabel;
	private KineticPanel listScroll;
	private TextLabel hintLabel;
	private TabStrip tabBar;
	/**
	 * Fixed by the constructor; it switches the packet kind, the eligibility checks, the dialog
	 * titles and the button labels between purchase and consignment.
	 */
	boolean purchaseMode = false;

	/**
	 * Player slot index of the grid's first cell; packets and comparisons use rowOffset +
	 * selectedIndex, e.g. 20 + 3 gives slot 23.
	 */
	int rowOffset = 20;
	int lastIndex=-1;
	/**
	 * Grid cell whose stack refreshDetail and the order methods read.
	 */
	int selectedIndex=0;
	int selectedRow=-1; // slot index of the last submitted order
	public ConsignmentWindow()
	{
		this(false);
	}
	
	public ConsignmentWindow(boolean isPurchaseMode)
	{
		super(13524);
		purchaseMode = isPurchaseMode;
	}

	private TabSelectListener tabListener = new LayoutListener(this);
	private TouchListener backListener = new SlotSelectListener(this);

	/**
	 * Shows a read-only item info popup whose single OK button gets an empty listener; the trade
	 * checks use it to say why an item cannot be traded.
	 */
	private static void showItemTip(Item3 item, String comment)
	{
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.item_info));
		dialog.showItem(item, comment);
		dialog.addButton(MainActivity.instance.getString(R.string.ok),
				PopupDialog.createEmpty());
		dialog.show();
	}
	private ClickListener buttonListener = new RequestListener(this);

	// ask for confirmation of the entered order values
	void showOrderConfirm(int[] values)
	{
		ItemStack stack = itemList.getSlot(selectedIndex).getStack();
		// Does nothing when the selected cell is empty or its count is zero, so no summary is
		// built for a missing item.
		if (stack==null || stack.item==null || stack.count<=0) return;
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.sure));
		dialog.showSummary(stack, values, purchaseMode);
		// The listener keeps the entered values, so confirming acts on the same array that was
		// summarised.
		OrderConfirmListener listener = new OrderConfirmListener(this, values);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
		dialog.show();
	}

	// request for purchase or consignment
	void sendOrderRequest(boolean indefinite)
	{
		ItemStack ts = itemList.getSlot(selectedIndex).getStack();
		if (ts==null || ts.item==null) return;
		// The first byte is 2 in purchase mode and 1 in consignment, and the indefinite flag
		// becomes 1 or 2; apart from these, only the selected item's id varies between requests.
		Packet p = Packet.ofExtendedRecord(purchaseMode ? (byte)2 : (byte)1, (byte)0, (byte)100, (byte)0,
				ts.item.id, (byte)-1, (byte)-1, (byte)-1,
				"", 0, 0, (byte)20, (byte)(indefinite?1:2), (byte)0);
		// Marked ready and handed to GameState together with this window before GameView sends it.
		p.ready = true;
		GameState.sendPacket(p, this);
		GameView.send(false, p);
	}

	// show order list
	void showOrders(ShopItem[] orders, int rowHeight, boolean refresh) {
		// Looks for an order popup already open; the dialog created below gets z order 14997, so a
		// later refresh can find it here.
		PopupDialog dialog = (PopupDialog) TouchDispatcher
				.findLayer(15001, 14997);
		// An empty refresh closes any open list and shows a no-order tip instead.
		if (refresh && (orders==null || orders.length<=0))
		{
			if (dialog!=null) dialog.dispose();
			GameView.instance.showTip(MainActivity.instance.getString(R.string.no_order));
			return;
		}

		if (dialog!=null)
		{
			// Rows are stacked top to bottom, row i starting at i * rowHeight, so with rowHeight
			// 50 the third row sits at y 100.
			ItemDetailPanel []rows = new ItemDetailPanel[orders.length];
			int Y=0;
			// Three quarters of the usable width, e.g. 800 * 3 >> 2 = 600.
			int width = ScreenMetrics.usableWidth*3>>2;
			for (int i=0; i<orders.length; i++)
			{
				rows[i] = new ItemDetailPanel(i, Y, width, rowHeight, orders[i]);
				Y+=rowHeight;
			}
			dialog.setOptions(rows, refresh, new TradeCloseCallback(this, dialog));
		}
		else
		if (!refresh)
		{
			// With no dialog open, a non-refresh call opens an empty list titled by mode; the rows
			// are filled in by a refresh call from onResult, which finds this dialog.
			dialog = new PopupDialog((byte) 0);
			dialog.setZOrder(14997);
			dialog.setText(MainActivity.instance.getString(purchaseMode ? R.string.purchase_orders
					: R.string.consignment_orders));
			dialog.setOptions(null, false,
					new TradeAbortCallback(this, dialog));
			dialog.show();
		}
	}

	// change an existing order of the selected item
	void submitOrderChange(int[] values)
	{
		ItemStack stack = itemList.getSlot(selectedIndex).getStack();
		if (stack==null || stack.item==null || stack.count<=0) return;
		// Updates the order on the selected slot without touching selectedRow; values needs at
		// least three entries, and the first is narrowed to a short.
		Packet p = Packet.ofTradeUpdate(stack.item.id, (short)(rowOffset + selectedIndex),
				(short)values[0], values[1], values[2]);
		GameState.sendPacket(p, this);
		GameView.send(true, p);
	}

	// place a new order for the selected item
	void submitOrder(int[] values)
	{
		ItemStack stack = itemList.getSlot(selectedIndex).getStack();
		if (stack==null || stack.item==null || stack.count<=0) return;
		// The slot is remembered before sending, so updateSelectionColor hides the action button
		// for it until opcode 0 or 102 resets selectedRow to -1.
		selectedRow = rowOffset + selectedIndex;
		updateSelectionColor();
		Packet p = Packet.ofTradeOrder(stack.item.id, (short)selectedRow,
				(short)values[0], values[1], values[2]);
		GameState.sendPacket(p, this);
		GameView.send(true, p);
	}

	void refreshDetail()
	{
		// itemPanel is the corona highlight; it moves over the selected cell by converting the
		// cell's absolute position to window coordinates and subtracting the corona offset.
		if (!itemPanel.isActive()) itemPanel.setActive(true);
		ItemSlot slot = itemList.getSlot(selectedIndex);
		int [] pos = slot.getAbsolutePosition();
		itemPanel.x = pos[0]-x-GameState.coronaOffset[0];
		itemPanel.y = pos[1]-y-GameState.coronaOffset[1];
		ItemStack cargo = slot.getStack();
		// For an empty cell, details are hidden and the hint is shown; the button state is left as
		// it was.
		if (cargo==null || cargo.item==null || cargo.count<=0)
		{
			titleLabel.setActive(false);
			contentPanel.setActive(false);
			hintLabel.setActive(true);
			return;
		}
		// The item name goes into priceLabel.
		priceLabel.setText(cargo.item.name, -8643043);
		scrollView.setStack(cargo);
		detailLabel.setJustifiedText(cargo.item.getDescription(), true);
		// The description scroller is reset after its content changes.
		listScroll.reset();
		titleLabel.setPlainText(MainActivity.instance
				.getString(R.string.lveng) + (int) cargo.item.minLevel);
		titleLabel.setActive(true);
		contentPanel.setActive(true);
		hintLabel.setActive(false);
		updateSelectionColor();
	}

	private AnimatedView itemPanel;
	/**
	 * Copies maxSize consecutive player slots starting at rowOffset, e.g. rowOffset 20 with
	 * maxSize 32 gives slots 20 to 51; rowOffset + maxSize must stay within the slot array.
	 */
	ItemStack[] getPetSlots(int maxSize)
	{
		ItemStack[] items = new ItemStack[maxSize];
		for (int i=0; i<maxSize; i++)
		{
			items[i] = GameState.instance.player.slots[rowOffset+i];
		}
		return items;
	}

	// check whether the selected item may be traded and open the trade dialog
	void openTradeDialog()
	{
		ItemStack stack = itemList.getSlot(selectedIndex).getStack();
		if (stack==null || stack.item==null || stack.count<=0) return;
		if (!purchaseMode)
		{
			// Bit 4 of bindFlags blocks consignment, and type 4 items get the pet-specific
			// message.
			if ((stack.item.bindFlags & 4) == 4)
			{
				if (stack.item.type == 4)
				{
					showItemTip(stack.item, MainActivity.instance.getString(R.string.tip_cant_consign_bind_pet));
					return;
				}
				showItemTip(stack.item, MainActivity.instance.getString(R.string.tip_cant_consign_bind_item));
				return;
			}
			// The slot equal to the player's targetSlot cannot be consigned and gets the
			// battle-pet tip.
			if (rowOffset + selectedIndex == GameState.instance.player.targetSlot)
			{
				showItemTip(stack.item, MainActivity.instance.getString(R.string.tip_cant_consign_battle_pet));
				return;
			}
		}
		else
		{
			// Purchase rules: items with an expiry time, enhanced or upgraded type 1 equipment and
			// type 4 items are refused; type 5 passes only with category 8; anything else passes
			// unless job is 2.
			Item3 item = stack.item;
			boolean purchasable;
			if (item == null || item.expireTime > 0L)
			{
				purchasable = false;
			}
			else if (item.type == 1 && (((Equipment) item).isEnhanced() || ((Equipment) item).isUpgraded()))
			{
				purchasable = false;
			}
			else if (item.type == 5)
			{
				purchasable = ((Item2) item).category == 8;
			}
			else if (item.type == 4)
			{
				purchasable = false;
			}
			else
			{
				purchasable = item.job != 2;
			}
			if (!purchasable)
			{
				showItemTip(stack.item, MainActivity.instance.getString(R.string.tip_cant_purchase_item));
				return;
			}
		}
		// Once the checks pass, the order form opens and its close button goes to a
		// TradeFormListener holding this window.
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(purchaseMode ? R.string.purchase : R.string.consignment));
		dialog.showItemOrder(stack, purchaseMode);
		TradeFormListener listener = new TradeFormListener(this);
		dialog.addCloseButton(MainActivity.instance.getString(purchaseMode ? R.string.purchase : R.string.consignment),
				listener);
		dialog.show();
	}

	// price sort options for the order list
	void showSortMenu()
	{
		// The menu is anchored at purchaseButton and offers ascending, then descending price;
		// SortOptionListener receives the window and the menu.
		CompareTooltip menu = new CompareTooltip(purchaseButton, false, false);
		String[] options = new String[] {
				MainActivity.instance.getString(R.string.sort_price_asc),
				MainActivity.instance.getString(R.string.sort_price_desc),
			};
		menu.showStringChoices(options, new SortOptionListener(this, menu));
		menu.show();
	}

	// change button color based on selection
	void updateSelectionColor()
	{
		// This matches only on the slot of the last submitted order: there the action button is
		// hidden, and elsewhere it is shown with its normal color.
		if (this.selectedRow == rowOffset + selectedIndex)
		{
			consignButton.setVisible(false);
			consignButton.setTextColor(-7887463);
		}
		else
		{
			consignButton.setVisible(true);
			consignButton.setTextColor(-13753339);
		}
	}

	@Override
	public final void onResult(Packet packet)
	{
		if (packet==null) return;
		switch (packet.opcode)
		{
		// Clears the submitted slot, reloads the grid with 32 slots for the two bag tabs or 8 for
		// the pet tab, then redraws the details.
		case 0:
		case 102:
			selectedRow = -1;
			itemList.setItems(getPetSlots(tabBar.getSelectedIndex()<2 ? 32 : 8));
			refreshDetail();
			break;
		case 107:
			byte[] buffer = packet.payload;
			ByteArrayInputStream bin = new ByteArrayInputStream(buffer);
			DataInputStream reader = new DataInputStream(bin);
			try
			{
				// Header: a skipped byte, the total order count, a skipped int and byte, then the
				// number of orders in this payload.
				reader.readByte();
				int count = reader.readShort();
				reader.readInt();
				reader.readByte();
				byte size = reader.readByte();
				if (count==0)
				{
					PopupDialog dialog = (PopupDialog) TouchDispatcher
							.findLayer(15001, 14997);
					if (dialog!=null && dialog.isActive()) dialog.dispose();
					GameView.instance.showTip(MainActivity.instance.getString(R.string.no_order));
					return;
				}
				else
				if (count>size && size<20) // fewer orders received than available
				{
					// This return is inside try, so finally still closes both streams.
					sendOrderRequest(autoRefresh);
					return;
				}
				if (size>0)
				{
					ShopItem[] orders = new ShopItem[size];
					// Rows default to 5/4 of the base size; once any order has positive hp and
					// exp, every row uses 3/2, e.g. base 40 gives 50 or 60.
					int rowHeight = GameState.sizes[1]*5>>2;
					for (int i=0; i<size; i++)
					{
						orders[i] = ShopItem.readShopItem(reader);
						if (orders[i].hp>0 && orders[i].exp>0)
						{
							rowHeight = GameState.sizes[1]*3>>1;
						}
					}
					showOrders(orders, rowHeight, true);
				}
				break;
			}catch(Exception e)
			{
				// A malformed payload is only logged, and no list is shown.
				e.printStackTrace();
			}finally
			{
				Layout.closeQuietly(bin);
				Layout.closeQuietly((InputStream) reader);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void updateClipRect()
	{
		// The left column takes 15/32 of the window, e.g. 640 * 15 >> 5 = 300; all widgets are
		// created here, so the widget fields stay null until this runs.
		int width = this.width*15>>5;

		int halfSideMargin = Layout.sideMargin;
		
		titleLabel = new TextLabel(0, 0, width - halfSideMargin, GameState.sizes[1]+Layout.rowHeight);
		titleLabel.setTextColor(-8643043);
		titleLabel.setAlignment(34);
		addChild(titleLabel);
		 
		ImageWidget label = new ImageWidget(0, titleLabel.height, width, Layout.rowHeight);
		{
			label.setFrameWithoutSize(Layout.createFrame(width, true, false));
		}
		addChild(label);

		// create tab bar for panels
		tabBar=new TabStrip(0, label.y + label.height,
				width,
				(ScreenMetrics.offsetY*3)>>4,
				true);
		{
			tabBar.setItemImages(R.drawable.lable4, R.drawable.lable2, R.drawable.lable2_left, R.drawable.lable2_right);
			tabBar.setItemStyle(Layout.itemSize, -13753339, 0, -1, -1203960,
					Layout.textSize, -13753339);
			tabBar.width = width;
			tabBar.setItems(tabNames, -halfSideMargin, tabListener);
		}
		addChild(tabBar);
		// add item grid
		itemList = new ItemGrid(0,
				tabBar.y + tabBar.height - Layout.border,
				width,
				height - tabBar.y - tabBar.height + Layout.border,
				Layout.border,
				backListener);
		{
			itemList.updateClipRect();
			itemList.setFrameResizing(R.drawable.button10_2);
		}
		addChildToFront(itemList);

		// Right of the grid sit a strip buttonWidth wide, then a divider 1/64 of the window wide,
		// then contentPanel, which fills the rest.
		ImageWidget bgNode = new ImageWidget(width, 0, Layout.buttonWidth, this.height);
		bgNode.setBgColor(-13753339);
		addChild(bgNode);

		ImageWidget sideBg = new ImageWidget(bgNode.x + bgNode.width, 0, this.width>>6, this.height);
		sideBg.setBgColor(-5793930);
		addChild(sideBg);

		int groupXl = sideBg.x + sideBg.width;
		contentPanel = new ContainerWidget(17001, groupXl, 0, this.width - groupXl, this.height);
		addChild(contentPanel);
		ContainerWidget group = contentPanel;
		final int groupYl = Layout.spacing;
		// 装备详情
		scrollView = new ItemSlot(-1, group.width>>3, GameState.sizes[1]>>1, GameState.sizes[0],
				GameState.sizes[1]);
		scrollView.setAccepting(false);
		scrollView.setShowLabel(false);
		scrollView.enableOverlayStretch();
		group.addChild(scrollView);
		// The name label starts right of the item icon, after a pad.
		int xl = scrollView.x + GameState.sizes[0]+Layout.pad;
		int yl = 0;
		priceLabel = new TextLabel(xl, yl, group.width - xl - Layout.pad,
				GameState.sizes[1]<<1);
		priceLabel.setSingleLine(false);
		{
			priceLabel.setLeftIcon(R.drawable.icon23);
			priceLabel.setEndIcon(R.drawable.icon23, true, false);
			priceLabel.setTextColor(-8643043);
		}
		group.addChild(priceLabel);
		yl = priceLabel.y + priceLabel.height;
		yl+= groupYl;

		label = new ImageWidget(0, yl);
		label.setFrameWithFlags(Layout.createFrame(group.width, true, true), true, true);
		group.addChild(label);
		yl = label.y;
		yl += label.height;
		yl += groupYl;
		// The description scroller begins here, below the first divider.
		int listTop = yl;

		yl = group.height - GameState.sizes[1];
		{
			// Both buttons sit at the bottom of contentPanel, the first half as wide and the
			// second taking the remainder.
			purchaseButton = new ClickableView(1, 0, yl, group.width>>1, GameState.sizes[1]);
			purchaseButton.setFrameResizing(R.drawable.button10);
			purchaseButton.setSecondaryResizing(R.drawable.button15);
			purchaseButton.setClickListener(buttonListener);
			group.addChild(purchaseButton);
			int buttonRightEnd = purchaseButton.width;
			consignButton = new ClickableView(
					2,
					buttonRightEnd,
					purchaseButton.y,
					group.width - purchaseButton.width
					, purchaseButton.height
					);
			consignButton.setFrameResizing(R.drawable.button10);
			consignButton.setSecondaryResizing(R.drawable.button15);
			consignButton.setClickListener(buttonListener);
			group.addChild(consignButton);

			ImageWidget cornerImage = new ImageWidget(
					group.width,
					consignButton.y);
			cornerImage.setFrameResizing(R.drawable.corner11);
			cornerImage.resizeToFrame();
			// Shifted by its own size after resizeToFrame, so its bottom-right corner meets the
			// top-right of the button row.
			cornerImage.x -= cornerImage.width;
			cornerImage.y -= cornerImage.height;
			group.addChild(cornerImage);

			label = new ImageWidget(0, purchaseButton.y);
			label.setFrameWithFlags(Layout.createFrame(group.width, true, true), true, true);
			// This divider sits just above the buttons, and its y limits the scroller's height.
			label.y -= label.height;
			group.addChild(label);

		}
		{
			int left = group.width>>4,
				panelWidth = group.width-(group.width>>3);
			// Inset by 1/16 of the width on each side, the scroller runs from listTop to groupYl
			// above the lower divider.
			listScroll = new KineticPanel(left,
					listTop, panelWidth, label.y-listTop-groupYl, (byte) 0);
			group.addChild(listScroll);
			detailLabel = new TextLabel(
					0, 0, listScroll.width, 0);
			detailLabel.setSingleLine(false);
			detailLabel.setAlignment(9);
			listScroll.setContent(detailLabel);

		}
		
		// 空白提示
		hintLabel = new TextLabel(contentPanel.x, contentPanel.y, contentPanel.width, contentPanel.height);
		hintLabel.setPlainText(
				MainActivity.instance.getString(R.string.tip_select_one_item));
		addChild(hintLabel);
		// Starts hidden; refreshDetail shows it only for an empty selection.
		hintLabel.setActive(false);
		// add bag panel at corner
		int nodeX = GameState.coronaSize[0];
		int nodeY = GameState.coronaSize[1];
		itemPanel = new AnimatedView(0, 0, nodeX, nodeY);
		itemPanel.setFrames(GameState.coronaFrames);
		addChild(itemPanel);
		
		// In purchase mode the left button lists purchase orders and the right one places a
		// purchase, and consignment mode mirrors this.
		if (purchaseMode)
		{
			purchaseButton.setTextStyled(MainActivity.instance.getString(R.string.purchase_orders), -205956, -13753339, Layout.textSize);
			consignButton.setTextStyled(MainActivity.instance.getString(R.string.purchase), -205956, -13753339, Layout.textSize);
		} else {
			purchaseButton.setTextStyled(MainActivity.instance.getString(R.string.consignment_orders), -205956, -13753339, Layout.textSize);
			consignButton.setTextStyled(MainActivity.instance.getString(R.string.consignment), -205956, -13753339, Layout.textSize);
		}

		// Starts on the first bag at slot 20 with 32 cells, then shows the selected cell's
		// details.
		rowOffset = 20;
		itemList.setItems(getPetSlots(32));
		refreshDetail();
	}
	/**
	 * Passed to sendOrderRequest when a reply holds fewer orders than the total; true by default.
	 */
	boolean autoRefresh = true;
}

/*
 * Builds a trade-market screen that lists other players' orders and requests them from the server
 * in pages of 20. updateClipRect lays out the widgets: a keyword box, a search button and an
 * expandable category menu on the left, and quality and level filters, paging arrows, column
 * headers and the order list on the right. It ends by calling submitOrder, which packs the filter
 * and paging fields into one request packet. onResult then handles the replies: opcode 107 fills a
 * page of orders, 108 refreshes the selected order's details, 105 removes an order by id and 106
 * lowers an order's count. The static helpers that take a TradePage let listener classes change
 * paging fields and open pickers.
 */
package mmo3.android.trade;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import com.lantenor.game.uc.R;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ShopItem;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ExpandableMenu;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.ItemDetailPanel;
import app.android.barrier.TabPanel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class TradePage extends MenuPanel
{
	/**
	 * Labels for the top level of the category menu; an entry's position is also its index into
	 * typeCodes, so both arrays must stay the same length and order.
	 */
	private final String[] categoryNames =
	{
			MainActivity.instance.getString(R.string.all),
			MainActivity.instance.getString(R.string.equip),
			MainActivity.instance.getString(R.string.weapon),
			MainActivity.instance.getString(R.string.drug),
			MainActivity.instance.getString(R.string.gem),
			MainActivity.instance.getString(R.string.tools),};
	/**
	 * Choices shown by the quality picker that clearFilter opens; index 0 is the label for no
	 * restriction.
	 */
	final String[] qualityNames =
	{
			MainActivity.instance.getString(R.string.all),
			MainActivity.instance.getString(R.string.white_above),
			MainActivity.instance.getString(R.string.green_above),
			MainActivity.instance.getString(R.string.orange_above),
			MainActivity.instance.getString(R.string.yellow_above),
			MainActivity.instance.getString(R.string.blue_above),
			MainActivity.instance.getString(R.string.purple),};
	private final String[] slotNames =
	{
			MainActivity.instance.getString(R.string.necklace),
			MainActivity.instance.getString(R.string.helmet),
			MainActivity.instance.getString(R.string.weapon),
			MainActivity.instance.getString(R.string.rider),
			MainActivity.instance.getString(R.string.shoulder),
			MainActivity.instance.getString(R.string.cuirass),
			MainActivity.instance.getString(R.string.glove),
			MainActivity.instance.getString(R.string.belt),
			MainActivity.instance.getString(R.string.cloak),
			MainActivity.instance.getString(R.string.trousers),
			MainActivity.instance.getString(R.string.dark),
			MainActivity.instance.getString(R.string.fashion),
			MainActivity.instance.getString(R.string.ring),
			MainActivity.instance.getString(R.string.charm),};
	private final String[] weaponNames =
	{
			MainActivity.instance.getString(R.string.jian),
			MainActivity.instance.getString(R.string.dao),
			MainActivity.instance.getString(R.string.bang),
			MainActivity.instance.getString(R.string.qiang),
			MainActivity.instance.getString(R.string.chui),
			MainActivity.instance.getString(R.string.gong),
			MainActivity.instance.getString(R.string.shan),
			MainActivity.instance.getString(R.string.qin),
			MainActivity.instance.getString(R.string.quan),
			MainActivity.instance.getString(R.string.zhua),
			MainActivity.instance.getString(R.string.anqi),};
	/**
	 * Server type code for each categoryNames index; -1 is sent for index 0, and indexes 1 and 2
	 * both send 1.
	 */
	private final byte[] typeCodes =
	{
			-1, 1, 1, 2, 7, 3
	};
	/**
	 * Sub-type code sent for subTypeIndex: index 0 sends -1, and every later index n sends n - 1.
	 */
	private final byte[] subTypeCodes =
	{
			-1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13
	};
	/**
	 * Rank code sent for rankIndex: index 0 sends -1, and every later index sends its own value.
	 */
	private final byte[] rankCodes =
	{
			-1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
	};
	/**
	 * Position code sent for positionIndex; that index starts at 0, so 0 is sent until it changes.
	 */
	private final byte[] positionCodes =
	{
			0, 1, 2, 6, 5, 3, 4
	};
	/**
	 * True when the page lists orders the player can provide to, rather than buy from; it switches
	 * the dialog button, the price header and the last column's label.
	 */
	boolean isProvider = false;
	/**
	 * Total number of matching orders, taken from each 107 reply and used to count pages.
	 */
	short totalItems = 0;
	/**
	 * Item offset of the current page; it moves in steps of 20, and each 107 reply overwrites it
	 * with the server's value.
	 */
	int pageOffset = 0;
	/**
	 * Starts at 20 for the request, but each 107 reply replaces it with the number of records in
	 * that reply.
	 */
	byte pageSize = 20;
	byte typeIndex = 0;
	/**
	 * Lower and upper level bounds sent with each request; the two pickers keep min at or below
	 * max inside 0 to 100.
	 */
	byte minValue = 0;
	byte maxValue = 100;
	byte positionIndex = 0;
	byte subTypeIndex = 0;
	byte rankIndex = 0;
	String keyword = "";
	byte sortIndex = 0;
	private byte flags = 0;
	ClickableView keywordInput = null;
	private ClickableView searchButton = null;
	ClickableView qualityInput = null;
	ClickableView minLevelInput = null;
	ClickableView maxLevelInput = null;
	ClickableView prevPageButton = null;
	ClickableView nextPageButton = null;
	ClickableView priceButton = null;
	private TextLabel pageLabel = null;
	private ExpandableMenu itemList;
	private KineticPanel itemScroll;
	private KineticPanel orderScroll;
	private TextLabel statusLabel;
	MenuList orderList;
	/**
	 * Request mode: 2 in provider mode and 1 otherwise. It is sent as the first request field, and
	 * any 107 reply whose first byte differs is ignored.
	 */
	private byte mode;
	/**
	 * One click listener shared by the eight clickable controls, each built with its own number
	 * from 1 to 8.
	 */
	private ClickListener listener = new TradeMenuListener(this);
	/**
	 * Row-selection listener attached to orderList.
	 */
	private OnSelectListener refreshListener = new IndexChangeListener(this);

	public TradePage()
	{
		this(false);
	}

	/**
	 * The argument sets both isProvider and mode, so the two always agree for the life of the
	 * page.
	 */
	public TradePage(boolean isSubmitOrder)
	{
		super(13525);
		isProvider = isSubmitOrder;
		if (isSubmitOrder)
		{
			mode = 2;
		} else
		{
			mode = 1;
		}
	}

	/**
	 * Shows the order's details in a popup. If a popup is already open on that layer, it is
	 * refreshed only when it holds the same itemId; a different item leaves it as it is. With no
	 * popup open, a new one is built only when forceUpdate is false. So a details reply
	 * (forceUpdate true) can update an open popup but never opens one.
	 */
	private void showItemInfo(ShopItem item, boolean forceUpdate)
	{
		if (item != null)
		{
			PopupDialog dialog = (PopupDialog) TouchDispatcher.findLayer(15001, 14998);
			mmo3.android.ui.DialogButtonAction compareListener = new TradeDialogCallback2(this, item);
			if (dialog != null)
			{
				// 如果物品没有发生变化，刷新
				ShopItem oldItem = (ShopItem) dialog.getSelection();
				if (oldItem != null && oldItem.itemId == item.itemId)
				{
					dialog.showOrder(item, isProvider);
					// The compare button is added only when the item's type is not 0 and it is a
					// weapon type. Type 0 is the case in which selectCategory asks the server for
					// full details.
					if (item.stats.type != 0 && item.stats.isWeaponType())
					{
						dialog.addButtonOrdered(MainActivity.instance.getString(R.string.equip_compare),
								compareListener, true);
					}
					dialog.arrangeGrid();
				}
			} else
			{
				if (!forceUpdate)
				{
					dialog = new PopupDialog((byte) 0);
					dialog.setZOrder(14998);
					dialog.setText(MainActivity.instance.getString(R.string.item_info));
					dialog.showOrder(item, isProvider);
					if (item.stats.type != 0 && item.stats.isWeaponType())
					{
						dialog.addCloseButton(MainActivity.instance.getString(R.string.equip_compare),
								compareListener);
					}
					// The button is labeled provide or buy according to isProvider, and it reuses
					// compareListener.
					dialog.addCloseButton(
							isProvider ? MainActivity.instance.getString(R.string.provide)
									: MainActivity.instance.getString(R.string.buy), compareListener);
					dialog.show();
				}
			}
		}
	}

	/**
	 * Handles the choice of a row in the order list. An index outside 0 to count-1 does nothing.
	 * Otherwise it opens the popup and, when the item's type is 0, asks the server for details;
	 * the reply comes back as opcode 108 to onResult.
	 */
	static void selectCategory(TradePage page, int index)
	{
		if (index >= 0 && index < page.orderList.getItemCount())
		{
			ShopItem item = ((ItemDetailPanel) page.orderList.getItem(index)).getItem();
			page.showItemInfo(item, false);
			// 类型为0时向服务器请求详情
			if (item.stats.type == 0)
			{
				Packet p = Packet.ofOrderItem(item.itemId, item.kind);
				p.ready = true;
				GameState.sendPacket(p, page);
				GameView.send(false, p);
			}
		}
	}

	/**
	 * Opens a confirmation dialog for trading count units of item. Each price shown is the unit
	 * amount times count: a unit gold amount (hp) of 15 with count 4 shows 60. A price is shown
	 * only when it is above 0, so gold, copper, both or neither can appear. Pressing OK passes the
	 * page, item and count to SellConfirmListener.
	 */
	static void buyItem(TradePage page, ShopItem item, int count)
	{
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.sure));
		RichText text = new RichText(Layout.inset);
		text.setColor(0xFF2E2405);
		text.appendText(MainActivity.instance.getString(R.string.tip_confirm_trade_sell_1));
		if (item.hp > 0)
		{
			text.appendIcon(GameState.goldIcon);
			text.appendStyledText("" + item.hp * count, 0xFF7C1E1D);
		}
		if (item.exp > 0)
		{
			text.appendIcon(GameState.copperIcon);
			text.appendStyledText("" + item.exp * count, 0xFF7C1E1D);
		}
		text.appendText(MainActivity.instance.getString(R.string.tip_confirm_trade_sell_2));
		text.appendStyledText(item.stats.name + " X " + count, 0xFF7C1E1D);
		text.appendText(MainActivity.instance.getString(R.string.tip_confirm_trade_sell_3));
		dialog.addAlignedText(text, 4);
		mmo3.android.ui.DialogButtonAction okListener = new SellConfirmListener(page, item, count);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), okListener);
		dialog.show();
	}

	/**
	 * Updates the page label, the paging arrows and the choice between the order list and the
	 * empty-list message.
	 */
	private void updatePageControls(boolean isVisible)
	{
		// 显示当前页是否隐藏
		int currentPage = this.pageOffset / 20 + 1;
		// Pages are ceil(totalItems / 20). With 45 items that is 2 + 1 = 3, and an offset of 40 is
		// page 40 / 20 + 1 = 3. With 0 items the current page is clamped to 0, so the label reads
		// "0 / 0".
		int totalPages = totalItems / 20 + (totalItems % 20 != 0 ? 1 : 0);
		if (currentPage > totalPages)
		{
			currentPage = totalPages;
		}
		pageLabel.setPlainText(currentPage + " / " + totalPages);
		// The previous arrow gets setHidden(true) only when the offset is past the first page and
		// there are more than 20 items; it gets false otherwise.
		if (pageOffset > 0 && totalItems > 20)
		{
			prevPageButton.setHidden(true);
		} else
		{
			prevPageButton.setHidden(false);
		}
		// The next arrow gets setHidden(false) when the current page reaches the last item, and
		// true when more items follow it.
		if (totalItems <= pageOffset + 20)
		{
			nextPageButton.setHidden(false);
		} else
		{
			nextPageButton.setHidden(true);
		}
		// 订单
		if (isVisible)
		{
			// When there are orders, the list is shown and scrolled back to the top, and the
			// loading or status label is hidden; otherwise the label shows the no-order text
			// instead.
			orderScroll.setActive(true);
			orderScroll.reset();
			statusLabel.setActive(false);
		} else
		{
			orderScroll.setActive(false);
			statusLabel.setActive(true);
			statusLabel.setPlainText(MainActivity.instance.getString(R.string.no_order));
		}
	}

	/**
	 * Rebuilds the list from scratch, so a null or empty array leaves it empty. Row i is placed at
	 * y = h * i, which stacks the rows at the fixed height h.
	 */
	private void setItems(ShopItem[] items, int h)
	{
		int len;
		orderList.clear();
		if (items == null || (len = items.length) == 0)
		{
			return;
		}
		for (int i = 0; i < len; ++i)
		{
			ItemDetailPanel ip = new ItemDetailPanel(i, h * i, orderList.width, h, items[i]);
			orderList.addItem(ip);
		}
	}

	/**
	 * itemIdCount[0] is the order id and itemIdCount[1] is the amount to subtract from that
	 * order's level field, which serves as its remaining count. For example, 5 - 3 leaves 2 and
	 * the row stays; 5 - 5 reaches 0, so the row is removed and the scroll is clamped to the
	 * shorter content. Only the first matching row is changed; the break also avoids walking on
	 * past a shifted index.
	 */
	private void reduceItemCount(int[] itemIdCount)
	{
		int size = orderList.getItemCount();
		for (int i = 0; i < size; ++i)
		{
			ItemDetailPanel item = (ItemDetailPanel) orderList.getItem(i);
			ShopItem orderItem = item.getItem();
			if (orderItem.itemId == itemIdCount[0])
			{
				orderItem.level -= itemIdCount[1];
				item.showCount();
				if (orderItem.level <= 0)
				{
					orderList.removeItemAt(i);
					orderScroll.clampScroll();
				}
				break;
			}
		}
	}

	/**
	 * Sets the offset back to the first page and returns the new value, 0.
	 */
	static int resetPaging(TradePage page)
	{
		page.pageOffset = 0;
		return 0;
	}

	/**
	 * Only sets pageSize back to the default of 20 and returns it; no filter field is changed.
	 */
	static byte resetFilters(TradePage page)
	{
		page.pageSize = 20;
		return 20;
	}

	/**
	 * Removes only the first row whose id matches, then clamps the scroll so the view stays inside
	 * the shorter list; an unknown id changes nothing.
	 */
	private void removeItemById(int itemId)
	{
		for (int i = 0; i < orderList.getItemCount(); ++i)
		{
			ItemDetailPanel item = (ItemDetailPanel) orderList.getItem(i);
			ShopItem orderItem = item.getItem();
			if (orderItem.itemId == itemId)
			{
				orderList.removeItemAt(i);
				orderScroll.clampScroll();
				break;
			}
		}
	}

	/**
	 * Despite its name, opens a list picker of quality names anchored on the quality control. The
	 * picker is also handed to QualityPickListener.
	 */
	static void clearFilter(TradePage page)
	{
		CompareTooltip picker = new CompareTooltip(page.qualityInput, true);
		picker.showStringChoices(page.qualityNames, new QualityPickListener(page, picker));
		picker.show();
	}

	/**
	 * Opens a number picker on the min-level control, limited to 0 to the current max and starting
	 * at the current min, so the min cannot pass the max.
	 */
	static void toggleSort(TradePage page)
	{
		CompareTooltip picker = new CompareTooltip(page.minLevelInput, false);
		picker.addNumberButton(0, page.maxValue, page.minValue, new MinLevelPickListener(page));
		picker.show();
	}

	/**
	 * Opens the max-level picker, limited to the current min through 100, so the max cannot fall
	 * below the min.
	 */
	static void resetRange(TradePage page)
	{
		CompareTooltip picker = new CompareTooltip(page.maxLevelInput, false);
		picker.addNumberButton(page.minValue, 100, page.maxValue, new MaxLevelPickListener(page));
		picker.show();
	}

	/**
	 * Moves back one page of 20 and returns the new offset; no bounds are checked here.
	 */
	static int stepUp(TradePage page)
	{
		return page.pageOffset -= 20;
	}

	/**
	 * Moves forward one page of 20 and returns the new offset; no bounds are checked here.
	 */
	static int stepDown(TradePage page)
	{
		return page.pageOffset += 20;
	}

	/**
	 * Builds the whole screen and then sends the first request. The request must come last,
	 * because onResult writes to pageLabel, orderScroll, statusLabel and orderList, which are null
	 * until built.
	 */
	@Override
	public final void updateClipRect()
	{
		// 控件的空间
		int space = TabPanel.getCenterBorderHeight();
		// 左侧父容器
		final int PAN_WIDTH = height;
		// The left column takes 3/16 of the width; at a width of 800 it is 800 * 3 >> 4 = 150.
		final int LEFT_WIDTH = width * 3 >> 4;
		final int LEFT_HEIGHT = height;
		ImageWidget left = new ImageWidget(17001, 0, 0, LEFT_WIDTH, LEFT_HEIGHT);
		left.setAccepting(true);
		left.setBgColor(0xFFE4DEC5);
		addChild(left);
		// 搜索栏目
		int startY = Layout.marginY;
		keywordInput = new ClickableView(1, Layout.marginX, startY, (left.width - (Layout.marginX << 1)),
				GameState.sizes[1]);
		keywordInput.setFrameResizing(R.drawable.bg_normal);
		keywordInput.setCaption(MainActivity.instance.getString(R.string.keyword));
		keywordInput.setTextColor(0xFFFCDB7C);
		keywordInput.setClickListener(listener);
		left.addChild(keywordInput);
		startY = keywordInput.y + keywordInput.height + Layout.rowGap;
		searchButton = new ClickableView(2, 0, startY, left.width, GameState.sizes[1]);
		searchButton.setFrameResizing(R.drawable.button10);
		searchButton.setSecondaryResizing(R.drawable.button15);
		searchButton.setTextStyled(MainActivity.instance.getString(R.string.search), 0xFFFCDB7C, 0xFF2E2405,
				Layout.textSize);
		searchButton.setClickListener(listener);
		left.addChild(searchButton);
		startY += searchButton.height + Layout.rowGap;
		// 分割线
		ImageWidget leftBorder = new ImageWidget(0, startY, left.width, Layout.textSize);
		leftBorder.setBgColor(0xFF8D795B);
		left.addChild(leftBorder);
		// 列表容器
		itemScroll = new KineticPanel(0, startY, left.width, PAN_WIDTH - startY, (byte) 0);
		// The category menu takes the rest of the left column below the separator. Slots are the
		// sub-menu of category 1 and weapon kinds the sub-menu of category 2, and
		// TypeSelectListener2 receives every selection.
		left.addChild(itemScroll);
		itemList = new ExpandableMenu(0, 0, startY, left.width, PAN_WIDTH - startY);
		itemList.setMenuItems(categoryNames);
		itemList.setItemSubMenu(1, slotNames, 1);
		itemList.setItemSubMenu(2, weaponNames, 2);
		itemList.setSelectListener(new TypeSelectListener2(this));
		itemList.collapseItem(0);
		itemScroll.setContent(itemList);
		// 左侧边框
		ImageWidget leftFillRect = new ImageWidget(left.width, 0, Layout.sideWidth, PAN_WIDTH);
		leftFillRect.setBgColor(0xFF2E2405);
		addChild(leftFillRect);
		// 上左侧顶部图片
		int startX = leftFillRect.x + leftFillRect.width;
		ImageWidget imgTopLeft = new ImageWidget(startX, 0, (width >> 6), PAN_WIDTH);
		imgTopLeft.setBgColor(0xFFA79776);
		addChild(imgTopLeft);
		int rightX = imgTopLeft.x + imgTopLeft.width;
		// 订单
		startY = space + Layout.topSpacing;
		// The filter row starts below the top border of the center panel; the quality box is 15/64
		// of the width.
		startX = rightX + Layout.colGap;
		TextLabel qualityText = new TextLabel(startX, startY);
		qualityText.setText(MainActivity.instance.getString(R.string.quality), 0xFF2E2405);
		qualityText.height = GameState.sizes[1];
		addChild(qualityText);
		startX = qualityText.x + qualityText.width + Layout.colGap;
		qualityInput = new ClickableView(3, startX, startY, (width * 15 >> 6), GameState.sizes[1]);
		qualityInput.setFrameResizing(R.drawable.button10);
		qualityInput.setSecondaryResizing(R.drawable.button15);
		qualityInput.setFocusColor(0xFFFCDB7C);
		qualityInput.setPlainText(qualityNames[0]);
		qualityInput.setClickListener(listener);
		addChild(qualityInput);
		startX = qualityInput.x + qualityInput.width + Layout.colGap;
		TextLabel levelText = new TextLabel(startX, startY);
		levelText.setText(MainActivity.instance.getString(R.string.level), 0xFF2E2405);
		levelText.height = GameState.sizes[1];
		addChild(levelText);
		startX = levelText.x + levelText.width + Layout.colGap;
		minLevelInput = new ClickableView(4, startX, startY, (Layout.marginX + Layout.inset) << 1,
				GameState.sizes[1]);
		minLevelInput.setFrameResizing(R.drawable.button10);
		minLevelInput.setSecondaryResizing(R.drawable.button15);
		minLevelInput.setText(minValue + "", 0xFF2E2405);
		minLevelInput.setFocusColor(0xFFFCDB7C);
		minLevelInput.setClickListener(listener);
		addChild(minLevelInput);
		startX = minLevelInput.x + minLevelInput.width + Layout.topSpacing;
		TextLabel tripText = new TextLabel(startX, minLevelInput.y);
		tripText.setText("~", 0xFF2E2405);
		tripText.height = GameState.sizes[1];
		addChild(tripText);
		startX = tripText.x + tripText.width + Layout.topSpacing;
		maxLevelInput = new ClickableView(5, startX, tripText.y, (Layout.marginX + Layout.inset) << 1,
				GameState.sizes[1]);
		maxLevelInput.setFrameResizing(R.drawable.button10);
		maxLevelInput.setSecondaryResizing(R.drawable.button15);
		maxLevelInput.setText(maxValue + "", 0xFF2E2405);
		maxLevelInput.setFocusColor(0xFFFCDB7C);
		maxLevelInput.setClickListener(listener);
		addChild(maxLevelInput);
		startX = maxLevelInput.x + maxLevelInput.width;
		prevPageButton = new ClickableView(6, startX, startY, GameState.sizes[0], GameState.sizes[1]);
		if (prevPageButton.width <= 0 && prevPageButton.height <= 0)
		{
			prevPageButton.setActive(true);
		} else
		{
			prevPageButton.setActive(false);
		}
		// The previous arrow shows a grayscale icon, and the next arrow reuses that image flipped
		// horizontally, so both share one resource.
		CachedImage prevPageImage = CachedImage.grayscale(CachedImage
				.fromResource(R.drawable.icon_trade_list_left));
		prevPageButton.setOverlay(prevPageImage);
		prevPageButton.setClickListener(listener);
		addChild(prevPageButton);
		startX = width - GameState.sizes[0];
		nextPageButton = new ClickableView(7, startX, startY, GameState.sizes[0], GameState.sizes[1]);
		nextPageButton.setOverlayFrame(R.drawable.icon_trade_list_left, (byte) 2, false);
		CachedImage nextPageImage = CachedImage.flipHorizontal(prevPageImage);
		nextPageButton.setOverlay(nextPageImage);
		nextPageButton.setClickListener(listener);
		addChild(nextPageButton);
		// The page label starts at the previous arrow's center and is as wide as the distance
		// between the two arrows.
		startX = prevPageButton.x + (prevPageButton.width >> 1);
		pageLabel = new TextLabel(startX, prevPageButton.y, nextPageButton.x - prevPageButton.x,
				GameState.sizes[1]);
		addChild(pageLabel);
		startY += GameState.sizes[1] + Layout.topSpacing;
		ImageWidget rightLine = new ImageWidget(rightX, startY);
		rightLine.setFrameWithFlags(Layout.createFrame(width - rightX, true, true), true, true);
		addChild(rightLine);
		startY += rightLine.height + Layout.rowGap;
		// Column headers split the right area: item 7/16, price 1/4, and the remainder to the
		// right edge for the buyer or seller name.
		int colWidth = width - rightX;
		TextLabel header = new TextLabel(rightX, startY, colWidth * 7 >> 4, GameState.sizes[1]);
		header.setTextStyled(MainActivity.instance.getString(R.string.item), 0xFFFFFFFF, 0xFF2E2405,
				Layout.textSize);
		addChild(header);
		priceButton = new ClickableView(8, header.x + header.width, header.y, colWidth >> 2, GameState.sizes[1]);
		// In provider mode the headers read unit price and buyer; otherwise they read total price
		// and seller.
		priceButton.setTextStyled(MainActivity.instance.getString(isProvider ? R.string.single_price
				: R.string.total_price), 0xFFFFFFFF, 0xFF2E2405, Layout.textSize);
		priceButton.setFocusColor(0xFFFCDB7C);
		priceButton.setEndIconAlt();
		priceButton.setEndIconDefault();
		priceButton.setClickListener(listener);
		addChild(priceButton);
		header = new TextLabel(priceButton.x + priceButton.width, startY, width - priceButton.x - priceButton.width,
				GameState.sizes[1]);
		header.setTextStyled(MainActivity.instance.getString(isProvider ? R.string.buyer : R.string.seller),
				0xFFFFFFFF, 0xFF2E2405, Layout.textSize);
		addChild(header);
		startY += GameState.sizes[1];
		rightLine = new ImageWidget(rightX, startY);
		rightLine.setFrameWithFlags(Layout.createFrame(width - rightX, true, false), true, true);
		addChild(rightLine);
		startY += rightLine.height;
		// The list fills the height left above the bottom border. statusLabel covers the same
		// rectangle and shows the loading text while the list stays inactive until the first 107
		// reply.
		orderScroll = new KineticPanel(rightX, startY, colWidth, height - startY - space, (byte) 0);
		addChild(orderScroll);
		orderList = new MenuList(colWidth, 0);
		orderList.updateClipRect();
		orderList.setKeepSelection(false);
		orderList.setOnSelectListener(refreshListener);
		orderScroll.setContent(orderList);
		statusLabel = new TextLabel(rightX, startY, colWidth, orderScroll.height);
		statusLabel.setTextStyled(MainActivity.instance.getString(R.string.tips_loading), 0xFFFFFFFF, 0xFF2E2405,
				Layout.textSize);
		addChild(statusLabel);
		orderScroll.setActive(false);
		submitOrder();
	}

	/**
	 * Each filter index is mapped through its code table before sending. The page is passed along
	 * with the packet to GameState.sendPacket, and the packet is also handed to GameView.send.
	 */
	final void submitOrder()
	{
		Packet p = Packet.ofExtendedRecord(mode, minValue, maxValue, positionCodes[positionIndex], 0,
				typeCodes[typeIndex], subTypeCodes[subTypeIndex], rankCodes[rankIndex], keyword, 0, pageOffset,
				pageSize, sortIndex, flags);
		GameState.sendPacket(p, this);
		GameView.send(false, p);
	}

	/**
	 * Null packets are ignored, and any opcode other than 105 to 108 is ignored too.
	 */
	@Override
	public final void onResult(Packet p)
	{
		if (p == null)
		{
			return;
		}
		switch (p.opcode)
		{
		case 107:
		{
			byte[] result = p.payload;
			ByteArrayInputStream bais = new ByteArrayInputStream(result);
			DataInputStream dis = new DataInputStream(bais);
			try
			{
				// A reply for the other mode is dropped here, and the finally block still closes
				// the streams.
				byte mainType = dis.readByte();
				if (mode != mainType)
				{
					break;
				}
				// Reply layout: mode byte, total as a short, offset as an int, one skipped byte,
				// record count as a byte, then that many item records.
				totalItems = dis.readShort();
				pageOffset = dis.readInt();
				dis.readByte();
				pageSize = dis.readByte();
				// An empty result shows the no-order text and leaves the old rows in the list
				// while it is hidden.
				if (totalItems == 0 && pageOffset == 0)
				{
					updatePageControls(false);
					break;
				} else
				{
					updatePageControls(true);
				}
				if (pageSize > 0)
				{
					ShopItem[] items = new ShopItem[pageSize];
					// Rows are 5/4 of the base size, or 3/2 if any item has both a gold and a
					// copper price. With a size of 40 that gives 50 or 60, applied to every row of
					// the page.
					int rowHeight = (GameState.sizes[1] * 5) >> 2;
					for (int i = 0; i < pageSize; ++i)
					{
						ShopItem item = ShopItem.readShopItem(dis);
						items[i] = item;
						if (item.hp > 0 && item.exp > 0)
						{
							rowHeight = (GameState.sizes[1] * 3) >> 1;
						}
					}
					setItems(items, rowHeight);
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			} finally
			{
				Layout.closeQuietly(bais);
				Layout.closeQuietly((InputStream) dis);
			}
			break;
		}
		case 108:
		{
			byte[] result = p.payload;
			ByteArrayInputStream bais = new ByteArrayInputStream(result);
			DataInputStream dis = new DataInputStream(bais);
			try
			{
				// The details apply to whichever row is currently selected, and a missing
				// selection or item drops the reply.
				ItemDetailPanel selectedItem = (ItemDetailPanel) orderList.getSelectedItem();
				if (selectedItem == null)
				{
					break;
				}
				ShopItem item = selectedItem.getItem();
				if (item == null)
				{
					break;
				}
				item.itemId = dis.readInt();
				item.kind = dis.readByte();
				item.level = dis.readShort();
				item.hp = dis.readInt();
				item.mp = dis.readInt();
				item.exp = dis.readInt();
				// The stats block is parsed only when its length is positive; otherwise the item
				// keeps its old stats.
				short len = dis.readShort();
				if (len > 0)
				{
					byte[] data = new byte[len];
					dis.readFully(data);
					item.stats = Item3.parseItem(data);
				}
				item.price = dis.readInt();
				item.name = dis.readUTF();
				// forceUpdate is true, so this refreshes an open popup for the same order but
				// never opens a new one.
				showItemInfo(item, true);
			} catch (Exception ex)
			{
				ex.printStackTrace();
			} finally
			{
				Layout.closeQuietly(bais);
				Layout.closeQuietly((InputStream) dis);
			}
			break;
		}
		case 105:
		{
			// The result holds the id of an order to remove from the shown list.
			int itemId = ((Integer) p.result).intValue();
			removeItemById(itemId);
			break;
		}
		case 106:
		{
			// The result is an {order id, amount} pair, which reduceItemCount subtracts.
			int[] param = (int[]) p.result;
			reduceItemCount(param);
			break;
		}
		}
	}
}

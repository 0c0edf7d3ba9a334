/*
 * Shows the player's own trade orders in two tabs, purchases (mode 0) and consignments (mode 1),
 * with a paged list on the left and a detail pane on the right. updateClipRect builds the widgets
 * and sends the first page request. Replies handled in onResult fill or extend the list, fill in
 * one order's details, or remove an order. Selecting a row shows what is known and requests
 * details while stats.type is 0, and the cancel button opens a confirmation whose OK sends the
 * cancel request. mode, nextSeq and pageSize are shared with ModeListener, which resets them on a
 * tab switch.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import mmo3.android.ui.PopupDialog;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ShopItem;
import app.android.barrier.ItemDetailPanel;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class ConsignPage extends MenuPanel {
	/**
	 * Passed as the first argument when the cancel button is built, and compared against the
	 * clicked view's zOrder in ButtonClickListener3.
	 */
	static final int ACT_CANCEL = 1;

	/**
	 * Orders per page. Each page reply overwrites it with the count it carries, and ModeListener
	 * sets it back to 20 on a tab switch.
	 */
	int pageSize = 20;

	/**
	 * 0 selects the purchase tab and list type 2 in requests and replies; any other value selects
	 * the consignment tab and list type 1.
	 */
	int mode = 0;

	/**
	 * Offset of the next page to ask for. requestPage sends it and then advances it by pageSize,
	 * and a page reply replaces it with the offset it carries plus pageSize.
	 */
	int nextSeq = 0;

	/**
	 * Total order count from the last page reply; only its zero case is acted on.
	 */
	private int totalCount = 0;

	MenuList itemAdapter;

	/**
	 * Covers the detail pane while the list is empty, showing either the loading text or the
	 * no-data text.
	 */
	TextLabel loadingLabel;

	TextLabel priceLabel;

	private ContainerWidget mainPanel;

	private ItemSlot scrollBar;

	private TextLabel countLabel;

	private TextLabel infoLabel;

	private ClickableView cancelButton;

	private KineticPanel listPanel;

	private KineticPanel consignPanel;

	private TextLabel tipLabel;

	/**
	 * Each listener keeps a reference to this page and calls back into its package-private fields
	 * and methods.
	 */
	private TabSelectListener tabListener = new ModeListener(this);

	private OnSelectListener itemListener = new ItemSelectListener2(this);

	private ClickListener buttonListener = new ButtonClickListener3(this);

	public ConsignPage() {
		super(13526);
	}

	/**
	 * Fills the detail pane from one order: icon and name, then a line with the gold amount taken
	 * from hp and the copper amount taken from exp, each only when above 0. When both are 0 the
	 * line is empty. The description appears only once stats.type is nonzero; until then the
	 * loading tip stays, and a detail reply calls this again.
	 */
	private void showItemDetail(final ShopItem item) {
		this.scrollBar.setTile(item.stats);
		this.countLabel.setPlainText(item.stats.name);

		final RichText charSeq = new RichText(Layout.textSize);
		charSeq.setColor(0xff7c1e1d);
		if (item.hp > 0) {
			charSeq.appendText(MainActivity.instance.getString(R.string.gold));
			charSeq.appendText(" " + item.hp + " ");
		}

		if (item.exp > 0) {
			charSeq.appendText(MainActivity.instance.getString(R.string.copper));
			charSeq.appendText(" " + item.exp + " ");
		}

		this.infoLabel.setRichText(charSeq);

		if (item.stats.type != 0) {
			this.tipLabel.setJustifiedText(
					item.stats.getDescription(), true);
		} else {
			this.tipLabel.setHighlightedText(
					MainActivity.instance
							.getString(R.string.tips_loading));
		}
		this.consignPanel.reset();
	}

	/**
	 * Rebuilds the list from one page. Null or empty input only clears it, which ModeListener and
	 * the zero-total reply use to reach the empty state. Each row is placed using the adapter's
	 * current count and height, and a non-empty list ends with row 0 selected after
	 * updateEmptyState.
	 */
	void onOrdersLoaded(final ShopItem[] items,
			final int itemHeight) {
		this.listPanel.reset();
		this.itemAdapter.clear();

		if (items != null && items.length > 0) {
			if (this.mode == 0) {
				this.cancelButton
						.setCaption(MainActivity.instance
								.getString(
										R.string.cancel_purchase));
			} else {
				this.cancelButton
						.setCaption(MainActivity.instance
								.getString(
										R.string.cancel_consignment));
			}

			final int offsetY = this.itemAdapter.height;
			final int prevItemCnt = this.itemAdapter.getItemCount();
			for (int i = 0; i < items.length; i++) {
				final ItemDetailPanel itemPanel = new ItemDetailPanel(
						prevItemCnt + i, offsetY, this.itemAdapter.width,
						itemHeight, items[i], true);
				this.itemAdapter.addItem(itemPanel);
			}

			// Re-select the adapter's remembered row if it still lies within the list, otherwise
			// row 0; selectRow also requests details for an order that lacks them.
			if (this.itemAdapter.getSelectedIndex() >= 0
					&& this.itemAdapter.getSelectedIndex() < this.itemAdapter
							.getItemCount()) {
				this.selectRow(this.itemAdapter.getSelectedIndex());
			} else {
				this.itemAdapter.selectItem(0);
			}
		}

		this.updateEmptyState();
		if (this.itemAdapter.getItemCount() > 0) {
			this.itemAdapter.selectItem(0);
		}
	}

	/**
	 * Asks for pageSize orders of the current tab starting at nextSeq, sending the player's
	 * tileId. nextSeq advances at once, so two calls without a reply ask for consecutive pages.
	 * For example, nextSeq 0 and pageSize 20 send offset 0 and leave nextSeq at 20.
	 */
	final void requestPage() {
		final Packet req = Packet.ofExtendedRecord(
				this.mode == 0 ? (byte) 2 : (byte) 1, (byte) 0,
				(byte) 100, (byte) 0, 0, (byte) -1, (byte) -1, (byte) -1,
				"", GameState.instance.player.tileId, this.nextSeq,
				(byte) this.pageSize, (byte) 0, (byte) 0);
		this.nextSeq += this.pageSize;
		GameState.sendPacket(req, this);
		GameView.send(false, req);
	}

	/**
	 * index is only bounds-checked; the order shown comes from the adapter's current selection.
	 * While that order's stats.type is 0, its details are requested, and the detail reply
	 * refreshes the pane if the order is still selected.
	 */
	void selectRow(final int index) {
		if (index >= 0 && index < this.itemAdapter.getItemCount()) {
			final ShopItem order = ((ItemDetailPanel) this.itemAdapter
					.getSelectedItem()).getItem();
			this.showItemDetail(order);
			// details not loaded yet: ask the server for them
			if (order.stats.type == 0) {
				final Packet req = Packet.ofOrderItem(order.itemId,
						order.kind);
				GameState.sendPacket(req, this);
				GameView.sendPacket(req);
			}
		}
	}

	/**
	 * Linear scan for the first row whose order has the given itemId. Null rows and rows without
	 * an order are skipped, and null is returned when nothing matches.
	 */
	private ItemDetailPanel findPanel(final int orderId) {
		final int count = this.itemAdapter.getItemCount();
		for (int i = 0; i < count; i++) {
			final ItemDetailPanel panel = (ItemDetailPanel) this.itemAdapter
					.getItem(i);
			if (panel != null) {
				final ShopItem order = panel.getItem();
				if (order != null && order.itemId == orderId) {
					return panel;
				}
			}
		}
		return null;
	}

	/**
	 * Does nothing without a selected row or an order on it. Otherwise it builds a confirmation
	 * whose highlighted middle reads "name x level", using purchase or consignment wording chosen
	 * by mode. The OK button gets a CancelConfirmListener bound to this order, so the cancel
	 * request is sent only from the dialog.
	 */
	void confirmCancel() {
		final ItemDetailPanel selectedItem = (ItemDetailPanel) this.itemAdapter
				.getSelectedItem();
		if (selectedItem != null) {
			final ShopItem order = selectedItem.getItem();
			if (order != null) {
				final PopupDialog dialog = new PopupDialog((byte) 0);
				final CancelConfirmListener buttonAction = new CancelConfirmListener(
						this, order);

				final RichText richText = new RichText(Layout.textSize);
				richText.setColor(0xff2e2405);
				if (this.mode == 0) {
					richText.appendText(MainActivity.instance
							.getString(
									R.string.tip_confirm_cancel_purchase_1));
					richText.appendStyledText(" " + order.stats.name
							+ " x " + order.level + " ", 0xff7c1e1d);
					richText.appendText(MainActivity.instance
							.getString(
									R.string.tip_confirm_cancel_purchase_2));
				} else {
					richText.appendText(MainActivity.instance
							.getString(
									R.string.tip_confirm_cancel_consign_1));
					richText.appendStyledText(" " + order.stats.name
							+ " x " + order.level + " ", 0xff7c1e1d);
					richText.appendText(MainActivity.instance
							.getString(
									R.string.tip_confirm_cancel_consign_2));
				}

				dialog.setText(MainActivity.instance
						.getString(R.string.sure));
				dialog.addAlignedText(richText, 4);
				dialog.addCloseButton(
						MainActivity.instance
								.getString(R.string.ok),
						buttonAction);
				dialog.show();
			}
		}
	}

	/**
	 * Same scan as findPanel but returns the row index, or -1 when no row matches; the removal
	 * reply uses -1 to ignore unknown orders.
	 */
	private int indexOfOrder(final int orderId) {
		final int count = this.itemAdapter.getItemCount();
		for (int i = 0; i < count; i++) {
			final ItemDetailPanel panel = (ItemDetailPanel) this.itemAdapter
					.getItem(i);
			if (panel != null) {
				final ShopItem order = panel.getItem();
				if (order != null && order.itemId == orderId) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * An empty list hides the detail pane and puts the no-data text on loadingLabel, replacing any
	 * loading text. A non-empty list shows the pane and hides the label.
	 */
	private void updateEmptyState() {
		if (this.itemAdapter.getItemCount() <= 0) {
			this.mainPanel.setActive(false);
			this.loadingLabel.setActive(true);
			this.loadingLabel.setPlainText(MainActivity.instance
					.getString(R.string.tip_no_data_in_list));
		} else {
			this.mainPanel.setActive(true);
			this.loadingLabel.setActive(false);
		}
	}

	@Override
	public final void onResult(final Packet packet) {
		if (packet != null) {
			switch (packet.opcode) {
			case 104: {
				// an order was removed
				final Object extra = packet.extra;
				// With an Integer extra, the row is found by itemId, and an unknown id stops here
				// without touching the list; without one, the selected row is removed.
				if (extra != null && extra instanceof Integer) {
					final int index = this.indexOfOrder(((Integer) extra)
							.intValue());
					if (index == -1) {
						break;
					}
					this.itemAdapter.removeItemAt(index);
				} else {
					this.itemAdapter.removeItemAt(this.itemAdapter
							.getSelectedIndex());
				}
				// Keep the scroll inside the shortened content, switch to the empty state if the
				// last row went, and show the order now at the selected index, requesting its
				// details if needed.
				this.listPanel.clampScroll();
				this.updateEmptyState();
				this.selectRow(this.itemAdapter.getSelectedIndex());
				break;
			}
			case 107: {
				// a page of orders
				final ByteArrayInputStream stream = new ByteArrayInputStream(
						packet.payload);
				final DataInputStream in = new DataInputStream(stream);
				try {
					final byte listType = in.readByte();
					// A page for the other tab, such as a late reply after a tab switch, is
					// dropped. break leaves the switch, the finally block still closes both
					// streams, and nextSeq is left untouched.
					if ((this.mode == 0 ? 2 : 1) != listType) {
						break;
					}
					// totalCount, nextSeq and pageSize come from the reply, so the next
					// requestPage continues from the server's numbers; if a later read throws,
					// these assignments remain.
					this.totalCount = in.readShort();
					this.nextSeq = in.readInt();
					in.readByte();
					this.pageSize = in.readByte();
					// A zero total clears the list and shows the no-orders tip; pageSize is still
					// added to nextSeq below.
					if (this.totalCount == 0) {
						GameView.instance.showTip(MainActivity.instance
								.getString(R.string.no_order));
						this.onOrdersLoaded(null,
								GameState.sizes[1] * 5 >> 2);
					} else if (this.pageSize > 0) {
						final ShopItem[] items = new ShopItem[this.pageSize];
						// Rows are 5/4 of sizes[1] tall unless any order in the page has both hp
						// and exp above 0, in which case they are 3/2. With sizes[1] = 40 that is
						// 50 or 60, and it applies to every row of the page.
						int itemHeight = GameState.sizes[1] * 5 >> 2;
						for (int i = 0; i < this.pageSize; i++) {
							items[i] = ShopItem.readShopItem(in);
							if (items[i].hp > 0 && items[i].exp > 0) {
								itemHeight = GameState.sizes[1] * 3 >> 1;
							}
						}
						// Offset 0 means a first page and replaces the list. Any other offset
						// appends rows after the existing ones with the same placement
						// onOrdersLoaded uses, without reselecting or updating the empty state.
						if (this.nextSeq == 0) {
							this.onOrdersLoaded(items, itemHeight);
						} else {
							final int offsetY = this.itemAdapter.height;
							final int prevItemCnt = this.itemAdapter
									.getItemCount();
							for (int i = 0; i < items.length; i++) {
								final ItemDetailPanel itemPanel = new ItemDetailPanel(
										prevItemCnt + i, offsetY,
										this.itemAdapter.width, itemHeight,
										items[i], true);
								this.itemAdapter.addItem(itemPanel);
							}
						}
					}
					// Move nextSeq past the page just received; for example, offset 20 with 20
					// orders gives 40.
					this.nextSeq += this.pageSize;
				} catch (Exception e) {
					// A payload that fails to parse is only logged. No rows from that page are
					// added, since rows are built only after every order has been read.
					e.printStackTrace();
				} finally {
					Layout.closeQuietly(stream);
					Layout.closeQuietly((InputStream) in);
				}
				break;
			}
			case 108: {
				// details of one order
				final ByteArrayInputStream stream = new ByteArrayInputStream(
						packet.payload);
				final DataInputStream in = new DataInputStream(stream);
				try {
					// The reply starts with the order id. If no row holds that order, the rest is
					// not read and finally still closes the streams.
					final int orderId = in.readInt();
					final ItemDetailPanel panel = this.findPanel(orderId);
					if (panel == null || panel.getItem() == null) {
						break;
					}
					final ShopItem order = panel.getItem();
					// The row's order object is updated in place, so the list row and any later
					// selection see the new values.
					order.kind = in.readByte();
					order.level = in.readShort();
					order.hp = in.readInt();
					order.mp = in.readInt();
					order.exp = in.readInt();
					final short statsLength = in.readShort();
					// A length of 0 or less keeps the existing stats, so stats.type may stay 0 and
					// the loading tip remains.
					if (statsLength > 0) {
						final byte[] statsData = new byte[statsLength];
						in.readFully(statsData);
						order.stats = Item3.parseItem(statsData);
					}
					order.price = in.readInt();
					order.name = in.readUTF();
					// Redraw the pane only if this order is the selected row; otherwise the values
					// show when the row is next selected.
					if (this.indexOfOrder(orderId) == this.itemAdapter
							.getSelectedIndex()) {
						this.showItemDetail(order);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Layout.closeQuietly(stream);
					Layout.closeQuietly((InputStream) in);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public final void updateClipRect() {
		final String[] captions = { MainActivity.instance
				.getString(R.string.my_purchase),
				MainActivity.instance
						.getString(R.string.my_consignment) };
		// Tabs take 9/16 of the width; a width of 1024 gives 576, and the list frame below them
		// uses the same width.
		final TabStrip tabs = new TabStrip(0, 0, this.width * 9 >> 4,
				GameState.sizes[1] * 5 >> 2, true);
		tabs.setBackgroundIds(R.drawable.lable4, -1);
		tabs.setTextStyle(Layout.textSize,
				Layout.SHADOWDEPTH, 0xff87a599, Layout.SHADOWDEPTH);
		tabs.setItems(captions, -Layout.horizontalMargin, this.tabListener);
		this.addChild(tabs);

		// The frame starts verticalGap above the bottom of the tabs so the two overlap, and its
		// height adds that gap back so the frame still reaches the bottom.
		final ImageWidget frame = new ImageWidget(
				0,
				tabs.height - Layout.verticalGap,
				tabs.width, this.height - tabs.height
						+ Layout.verticalGap);
		frame.setAccepting(true);
		frame.setFrameResizing(R.drawable.button10_2);

		this.addChildToFront(frame);

		// The list sits inside the frame with a horizontal margin on both sides, and three
		// vertical gaps are taken off its height.
		this.listPanel = new KineticPanel(
				Layout.horizontalMargin, Layout.verticalGap, frame.width
						- (Layout.horizontalMargin << 1),
				frame.height - Layout.verticalGap * 3, (byte) 0);

		frame.addChild(this.listPanel);

		// The list starts with height 0; its height is later passed as the vertical offset of
		// every new row.
		this.itemAdapter = new MenuList(this.listPanel.width, 0);
		this.itemAdapter.updateClipRect();
		this.itemAdapter.setOnSelectListener(this.itemListener);
		this.listPanel.setContent(this.itemAdapter);

		final ImageWidget sideBar = new ImageWidget(tabs.width, 0,
				Layout.sideBarWidth, this.height);
		sideBar.setBgColor(0xff2e2405);
		this.addChild(sideBar);

		// A strip 1/64 of the width wide sits right of the side bar, and the detail pane takes all
		// width left after it.
		final ImageWidget poly2 = new ImageWidget(
				sideBar.x + sideBar.width, 0, this.width >> 6, this.height);
		poly2.setBgColor(0xffa79776);
		this.addChild(poly2);

		this.mainPanel = new ContainerWidget(17001,
				poly2.x + poly2.width, 0, this.width
						- (poly2.x + poly2.width), this.height);
		this.addChild(this.mainPanel);

		// The icon slot is sizes[0] by sizes[1], inset by a quarter of each.
		this.scrollBar = new ItemSlot(-1, GameState.sizes[0] >> 2,
				GameState.sizes[1] >> 2,
				GameState.sizes[0],
				GameState.sizes[1]);
		this.scrollBar.setShowLabel(false);
		this.scrollBar.enableOverlayStretch();
		this.mainPanel.addChild(this.scrollBar);

		// The name label starts after the icon slot and a margin, and stops a quarter of sizes[0]
		// before the pane's right edge.
		this.countLabel = new TextLabel(
				(GameState.sizes[0] >> 2)
						+ this.scrollBar.width
						+ Layout.horizontalMargin,
				0,
				this.mainPanel.width
						- ((GameState.sizes[0] >> 2)
								+ this.scrollBar.width + Layout.horizontalMargin)
						- (GameState.sizes[0] >> 2),
				GameState.sizes[1] * 3 >> 1);
		this.countLabel.setAlignment(33);
		this.countLabel.setLeftIcon(R.drawable.icon23);
		this.countLabel.setEndIcon(R.drawable.icon23, true,
				false);
		this.countLabel.setTextColor(0xff7c1e1d);
		this.mainPanel.addChild(this.countLabel);

		this.priceLabel = new TextLabel(this.scrollBar.x,
				this.countLabel.y + this.countLabel.height
				, this.mainPanel.width
						- ((GameState.sizes[0] >> 1)),
				Layout.textSize + Layout.innerGap);
		this.priceLabel.setAlignment(33);
		this.priceLabel
				.setPlainText(MainActivity.instance
						.getString(R.string.set_purchase_item_price)
						+ "(" + MainActivity.instance.getString(R.string.single_price) + ")");
		this.mainPanel.addChild(this.priceLabel);

		this.infoLabel = new TextLabel(this.priceLabel.x
				+ (GameState.sizes[0] >> 2),

		this.priceLabel.y + this.priceLabel.height
		, this.priceLabel.width
				- (GameState.sizes[0] >> 1),

		GameState.sizes[1]);
		this.infoLabel.setAlignment(33);
		this.mainPanel.addChild(this.infoLabel);

		final ImageWidget line1 = new ImageWidget(0,
				this.infoLabel.y + this.infoLabel.height
				);
		line1.setFrameWithFlags(Layout.createFrame(
				this.mainPanel.width, true, true), true,
				true);
		this.mainPanel.addChild(line1);

		// The cancel button fills the bottom sizes[1] of the detail pane, with the second divider
		// buttonGap above it.
		this.cancelButton = new ClickableView(ACT_CANCEL, 0,
				this.mainPanel.height
						- GameState.sizes[1]
				, this.mainPanel.width,
				GameState.sizes[1]);
		this.cancelButton.setFrameResizing(R.drawable.button10);
		this.cancelButton
				.setSecondaryResizing(R.drawable.button15);
		this.cancelButton.setOverlayResizing(R.drawable.icon6);
		this.cancelButton.setText(
				MainActivity.instance
						.getString(R.string.cancel_purchase),
				0xff2e2405);
		this.cancelButton.setHighlightColor2(0xffffffff);
		this.cancelButton.setClickListener(this.buttonListener);
		this.mainPanel.addChild(this.cancelButton);
		final ImageWidget line2 = new ImageWidget(
				0,
				this.cancelButton.y - Layout.buttonGap
				);
		line2.setFrameWithFlags(Layout.createFrame(
				this.mainPanel.width, true, true), true,
				true);
		this.mainPanel.addChild(line2);
		// The scrollable description area spans from a gap below the first divider to sectionGap
		// above the second.
		final int listTop = line1.y + line1.height + Layout.verticalGap;
		final int remainHeight = line2.y - Layout.sectionGap;

		this.consignPanel = new KineticPanel(
				GameState.sizes[0] >> 2
				, listTop
				, this.mainPanel.width
						- (GameState.sizes[0] >> 1)
				, remainHeight - listTop, (byte) 0);
		this.mainPanel.addChild(this.consignPanel);
		this.tipLabel = new TextLabel(0, 0, this.consignPanel.width
				, this.consignPanel.height);
		this.tipLabel.setAlignment(9);
		this.tipLabel.setSingleLine(false);
		this.consignPanel.setContent(this.tipLabel);

		this.loadingLabel = new TextLabel(this.mainPanel.x
				, this.mainPanel.y
				, this.mainPanel.width
				, this.mainPanel.height
				);
		this.loadingLabel
				.setTextStyled(
						MainActivity.instance
								.getString(R.string.tips_loading),
						0xffffffff, 0xff2e2405,
						Layout.SHADOWDEPTH);
		this.addChild(this.loadingLabel);

		// The detail pane stays hidden behind the loading label until a reply reaches
		// onOrdersLoaded or a removal runs updateEmptyState.
		this.mainPanel.setActive(false);
		this.requestPage();
	}
}

/*
 * Shows three player lists (recent, friendly and blocked) behind a tab strip, with an add-friend
 * grid above a scrolling list. updateClipRect builds the widgets and ends by selecting tab 0.
 * selectTab then either draws the recent list held by the player or sends a paged request. An
 * opcode 72 reply reloads the group from the player. Tapping a row stores the unit and requests
 * its asset; an opcode 0 reply, or an opcode 73 reply that carries a character, opens a player
 * menu popup, and the list is redrawn when that popup ends. scrollOffset, scrollStep and itemCount
 * are shared with ScrollListener for paging.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Unit;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.Inventory;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.StateListener;
import mmo3.android.ui.list.StateListener2;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.TabPanel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

/**
 * A group of player lists.
 * 
 */

public final class FriendListPanel extends MenuPanel {

	/**
	 * Each helper listener keeps a back reference to this panel and calls its package-private
	 * members.
	 */
	public FriendListPanel() {
		super(13518);
		tabListener = new TabSelectListener2(this);
		scrollListener = new ScrollListener(this);
		selectListener = new FriendSelectListener(this);
		touchListener = new RefreshListener(this);
	}


	/**
	 * Open the player menu popup for the given player.
	 */

	private void sendFriendRequest(PlayerCharacter success, Unit player) {
		// When both arguments are set, the character is used; when neither is set, no popup opens.
		if (success == null && player == null) {
			return;
		}
		
		String caption;
		int type;
		// PlayerMenuPanel gets a type byte equal to requestType for the three known values; any
		// other value gets type 0 and an empty caption.
		switch (requestType) {
		case FRIEND_RECENT_TYPE:
			caption = MainActivity.instance.getString(R.string.friend_recently);
			type = 0;
			break;
		case FRIEND_FRIENDLY_TYPE:
			caption = MainActivity.instance.getString(R.string.friend_friendly);
			type = 1;
			break;
		case FRIEND_BLACK_TYPE:
			caption = MainActivity.instance.getString(R.string.friend_black);
			type = 2;
			break;
		default:
			caption = "";
			type = 0;
			break;
		}
		
		PlayerMenuPanel dialog;
		if (success != null) {
			dialog = new PlayerMenuPanel((byte) type, success);
		} else {
			dialog = new PlayerMenuPanel(player, (byte) type);
		}
		
		TabPanel pop = new TabPanel(12099, caption,
				dialog, (byte) 1);
		// touchListener is the RefreshListener, so the list is rebuilt when the popup reports its
		// end.
		pop.setStateListener(touchListener);
		pop.show();
	}

	/**
	 * Request the next page of a player list from the server.
	 * 
	 * @param page
	 */

	void sendTabRequest(byte page) {
		// The offset grows by the previous step before the packet is built, and the step is then
		// fixed at 20. After selectTab zeroes both, the first request asks from offset 0, the next
		// from 20, then 40, each with the page byte and 25.
		scrollOffset += scrollStep;
		Packet op = Packet.ofTriple(page, (byte) scrollOffset, (byte) 25);
		scrollStep = 20;
		GameState.sendPacket(op, this);
		GameView.send(false, op);

	}


	/**
	 * Switch to a group of friends.
	 */

	private void loadFriendGroup() {
		Inventory oldFriendGroup = friendGroup;
		// Any other tabIndex keeps the current group.
		switch (tabIndex) {
		case 0:
			friendGroup = GameState.instance.player.recentList;
			break;
		case 1:
			friendGroup = GameState.instance.player.friendList;
			break;
		case 2:
			friendGroup = GameState.instance.player.blockList;
			break;
		}
		// Paging state comes from the group: maxSlots becomes the total, limit the step and
		// usedSlots the offset, so the next sendTabRequest asks from usedSlots plus limit.
		itemCount = friendGroup.maxSlots;
		scrollStep = friendGroup.limit;
		scrollOffset = friendGroup.usedSlots;

		refreshList();
	}

	/**
	 * Select a tab of the list.
	 * 
	 * @param pageIndex
	 */

	void selectTab(int pageIndex) {
		if (tabIndex != pageIndex) {
			list.reset();
		}
		tabIndex = pageIndex;
		// Clearing the counters makes the first sendTabRequest start at offset 0.
		scrollOffset = 0;
		scrollStep = 0;
		itemCount = 0;

		switch (pageIndex) {
		// Tab 0 draws the recent list held on the player at once. Tabs 1 and 2 hide the list
		// behind a loading tip and send page 1 or 2 instead.
		case 0:
			requestType = FRIEND_RECENT_TYPE;
			loadFriendGroup();

			// friendGrid gets mode 1 on the recent and friendly tabs and mode 2 on the blocked
			// tab.
			AddFriendPanel.setMode(friendGrid, 1);
			break;
		case 1:
			list.setActive(false);
			tipLabel.setActive(true);
			tipLabel.setPlainText(MainActivity.instance.getString(R.string.tips_loading));

			requestType = FRIEND_FRIENDLY_TYPE;
			sendTabRequest((byte) 1);

			AddFriendPanel.setMode(friendGrid, 1);
			break;
		case 2:
			list.setActive(false);
			tipLabel.setActive(true);
			tipLabel.setPlainText(MainActivity.instance.getString(R.string.tips_loading));

			requestType = FRIEND_BLACK_TYPE;
			sendTabRequest((byte) 2);

			AddFriendPanel.setMode(friendGrid, 2);
			break;
		}
	}

	/**
	 * Re-draw the friend list.
	 */

	final void refreshList() {
		// Rows are rebuilt from friendGroup.units on every call. Each row gets the scroller's
		// count after clearing plus its position as its index, the scroller's width, and a height
		// of three layout units.
		scroller.clear();
		
		int offset = scroller.getItemCount();
		for (int i = 0; i < friendGroup.units.size(); ++i) {
			PlayerInfoPanel item = new PlayerInfoPanel(offset + i,
					scroller.width, Layout.unit * 3,
					(Unit) friendGroup.units.get(i));
			scroller.addItem(item);
		}
		
		// Visibility follows itemCount, which is taken from the group's maxSlots, rather than the
		// number of rows just added.
		if (itemCount > 0) {	
			list.setActive(true);
			list.clampScroll();
			tipLabel.setActive(false);
		} else {
			list.setActive(false);
			tipLabel.setActive(true);
			tipLabel.setPlainText(MainActivity.instance.getString(R.string.tip_no_person_in_list));
		}
	}


	/**
	 * Response listener.
	 */

	@Override
	public void onResult(Packet result) {
		if (result == null) {
			return;
		}
		// Opcode 72 reloads the current group from the player. Opcode 73 carries a
		// PlayerCharacter, and a null one shows a network error tip. Opcode 0 opens the menu for
		// the unit that FriendSelectListener stored.
		switch (result.opcode) {

		case 72:
			loadFriendGroup();
			break;
		case 73:
			PlayerCharacter success = (PlayerCharacter) result.result;
			if (success == null) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_net_error));
				break;
			}
			sendFriendRequest(success, null);
			break;
		case 0:
			if (selectedFriend != null) {
				sendFriendRequest(null, selectedFriend);
				// Clearing it stops a later opcode 0 reply from opening the same menu again.
				selectedFriend = null;
			}
			break;
		}
	}

	@Override
	public void updateClipRect() {
		// xGap is the outer margin; the vertical inset adds yGap to it.
		int xGap = model.getTabOffsetX();
		int yGap = TabPanel.getCenterBorderHeight();
		// Addition binds before the shift, so the height loses twice xGap + yGap; with xGap 10 and
		// yGap 5, a panel 300 high gives 270.
		int height = this.height - (xGap + yGap << 1);

		int x, y, w, h;

		x = xGap;
		y = xGap + yGap;
		// The left column takes a quarter of the usable screen width.
		w = ScreenMetrics.usableWidth >> 2;
		h = height;

		// the enclosing frame
		ImageWidget mainPanel = new ImageWidget(x, y, w, h);
		mainPanel.setAccepting(true);
		mainPanel.setBgColor(0xffe4dec5);
		addChild(mainPanel);

		x = mainPanel.width;
		y = mainPanel.height;
		// The corner image is placed by its bottom-right corner: it starts at the frame's width
		// and height and is then moved back by its own size.
		ImageWidget topFrame = new ImageWidget(x, y);
		topFrame.setFrameResizing(R.drawable.corner12);
		topFrame.resizeToFrame();
		topFrame.x -= topFrame.width;
		topFrame.y -= topFrame.height;
		mainPanel.addChild(topFrame);

		// the tab list
		h = Layout.unit * 15 >> 1;
		// The strip is 7.5 layout units high, and its three labels follow the tabIndex order 0 to
		// 2.
		TabStrip tabList = new TabStrip(0, 0, w, h, false);
		tabList.setBackgroundIds(R.drawable.button16_s, R.drawable.button16);
		tabList.setItems(new String[] {
				MainActivity.instance.getString(R.string.friend_recently), MainActivity.instance.getString(R.string.friend_friendly),
				MainActivity.instance.getString(R.string.friend_black) }, 0, tabListener);
		mainPanel.addChild(tabList);

		x = xGap + w;
		y = mainPanel.y;
		w = Layout.colWidth;
		h = mainPanel.height;
		// Two vertical bars, one column wide and one 1/64 of the panel wide, separate the left
		// column from the right area.
		ImageWidget seperatorA = new ImageWidget(x, y, w, h);
		seperatorA.setBgColor(0xff2e2405);
		addChild(seperatorA);

		x = seperatorA.x + seperatorA.width;
		y = mainPanel.y;
		w = this.width >> 6;
		h = mainPanel.height;
		ImageWidget seperatorB = new ImageWidget(x, y, w, h);
		seperatorB.setBgColor(0xffa79776);
		addChild(seperatorB);

		x = seperatorB.x + seperatorB.width;
		y = xGap + yGap;
		// The right area runs from the second bar to xGap short of the right edge.
		w = this.width - x - xGap;
		h = GameState.sizes[1] * 5 >> 2;
		friendGrid = new AddFriendPanel(this, x, y, w, h);
		addChild(friendGrid);

		// the columns below share the left edge and width of the grid
		int columnWidth = w / 3;

		y = friendGrid.y + friendGrid.height;
		headerPanel = new ImageWidget(x, y);
		headerPanel.setFrameWithFlags(Layout.createFrame(w, true, false), true,
				true);
		addChild(headerPanel);

		y = headerPanel.y + headerPanel.height;
		h = Layout.unit * 3;
		nameTitle = new TextLabel(x, y, columnWidth, h);
		nameTitle.setTextStyled(MainActivity.instance.getString(R.string.player_name),
				-1, 0xff2e2405, Layout.shadowRadius);
		addChild(nameTitle);

		levelTitle = new TextLabel(x + columnWidth, nameTitle.y, columnWidth, nameTitle.height);
		levelTitle.setTextStyled(MainActivity.instance.getString(R.string.level), -1,
				0xff2e2405, Layout.shadowRadius);
		addChild(levelTitle);

		// The status column takes whatever width is left, so with w at 100 the three columns are
		// 33, 33 and 34 wide.
		statusTitle = new TextLabel(levelTitle.x + levelTitle.width, levelTitle.y,
				w - (columnWidth << 1), levelTitle.height);
		statusTitle.setTextStyled(MainActivity.instance.getString(R.string.online_status),
				-1, 0xff2e2405, Layout.shadowRadius);
		addChild(statusTitle);

		y = statusTitle.y + statusTitle.height + Layout.gap;
		footerPanel = new ImageWidget(x, y);
		footerPanel.setFrameWithFlags(Layout.createFrame(w, true, false), true,
				true);
		addChild(footerPanel);

		// the friend list
		y = footerPanel.y + footerPanel.height;
		// The list ends xGap + yGap above the panel bottom, level with the left frame, because its
		// top plus h equals height + xGap + yGap.
		h = height - footerPanel.y - footerPanel.height + xGap + yGap;
		list = new KineticPanel(x, y, w, h, (byte) 0);
		list.setListener(scrollListener);
		addChild(list);

		// The MenuList holds the rows inside the KineticPanel. It, the list, tipLabel and
		// friendGrid must all exist before the closing selectTab(0), which uses them.
		scroller = new MenuList(list.width, 0);
		scroller.updateClipRect();
		scroller.setKeepSelection(false);
		scroller.setOnSelectListener(selectListener);
		list.setContent(scroller);

		// The tip covers exactly the list's area; selectTab and refreshList make one or the other
		// active.
		tipLabel = new TextLabel(list.x, list.y, list.width, list.height);
		tipLabel.setTextColor(-1);
		tipLabel.setShadowColor(0xff2e2405);
		tipLabel.setShadowRadius(Layout.fontSize);
		addChild(tipLabel);

		// start on the first tab
		selectTab(0);
	}

	// request type
	private final byte FRIEND_RECENT_TYPE = 0x00;
	/**
	 * These values match the tab indexes, and ScrollListener tests requestType against 0 so that
	 * the recent list is never paged.
	 */
	private final byte FRIEND_FRIENDLY_TYPE = 0x01;
	private final byte FRIEND_BLACK_TYPE = 0x02;

	// friend list
	protected int scrollOffset;
	/**
	 * itemCount is the total reported for the group, scrollOffset is the start of the last
	 * request, and scrollStep is added to it before the next request.
	 */
	protected int itemCount;
	protected int scrollStep;

	MenuList scroller;

	private TabSelectListener tabListener;
	private StateListener scrollListener;
	private OnSelectListener selectListener;
	private StateListener2 touchListener;

	KineticPanel list;

	/**
	 * FriendSelectListener sets this before its asset request, and onResult clears it once the
	 * menu opens.
	 */
	Unit selectedFriend;

	Inventory friendGroup;
	byte requestType;
	/**
	 * ScrollListener also sends this value as the page byte when it asks for more entries.
	 */
	int tabIndex = 0;

	private ImageWidget headerPanel;
	private ImageWidget footerPanel;
	private TextLabel nameTitle;
	private TextLabel levelTitle;
	private TextLabel statusTitle;
	private TextLabel tipLabel;

	/**
	 * Created in updateClipRect; selectTab switches it between modes 1 and 2.
	 */
	private AddFriendPanel friendGrid;
}

/*
 * Builds the top-level shop or mall window as a tab panel, and provides static helpers for a strip
 * of currency and fame readouts. For mall shop types the constructor installs six icon tabs;
 * otherwise it installs two text tabs. In both cases tab choices go to a ShopPanelListener that
 * reads this panel's shop fields. Callers set the static pendingIndex and callback beforehand, and
 * the listener consumes them. buildShopPanel and refreshValues share one array layout: the
 * container first, then the four value labels.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.StateListener2;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class ShopPanel extends TabPanel
{
	/**
	 * The listener changes this when a mall tab is picked, so it tracks the mall section currently
	 * shown rather than only the value passed in.
	 */
	public short shopType;
	public short shopParam;
	/**
	 * Stacks supplied by the caller. In the mall they are used once, for the first list; outside
	 * it they feed the buy tab on every selection.
	 */
	ItemStack[] items;
	private final String[] tabNames;
	private final String[] shopTitles;
	private TabSelectListener listener;
	/**
	 * Item position to preselect in the next list the listener opens. -1 means none, and the
	 * listener resets it to -1 after reading it.
	 */
	public static int pendingIndex;
	/**
	 * True only for a mall panel built with stacks, and only until the listener has shown them
	 * once without querying the server.
	 */
	boolean hasPendingItems;
	
	// Shop types 9997-9999 are the mall, shown with the icon tab layout
	public static boolean isShopType(short shopType)
	{
		return shopType == 9997 || shopType == 9998 || shopType == 9999;
	}
	
	public ShopPanel(short shopType, short shopParam, ItemStack[] stacks)
	{
		// Maps the mall type to its starting tab: 9997 to 2, 9998 to 1, and anything else, 9999
		// included, to 0. ShopPanelListener maps the tabs back the same way.
		this(shopType == 9997 ? 2 : (shopType == 9998 ? 1 : 0), shopType, shopParam, stacks);
	}
	
	public ShopPanel(int selectedTab, short shopType, short shopParam, ItemStack[] stacks)
	{
		super(12009, MainActivity.instance.getString(isShopType(shopType) ? R.string.mall : R.string.shop));
		listener = new ShopPanelListener(this);
		hasPendingItems = false;
		
		String[] arrayOfString = new String[2];
		arrayOfString[0] = MainActivity.instance.getString(R.string.buy_title);
		arrayOfString[1] = MainActivity.instance.getString(R.string.sell_title);
		tabNames = arrayOfString;
		
		String[] labels = new String[6];
		labels[0] = MainActivity.instance.getString(R.string.shop_title_silver);
		labels[1] = MainActivity.instance.getString(R.string.shop_title_gold);
		labels[2] = MainActivity.instance.getString(R.string.shop_title_copper);
		labels[3] = MainActivity.instance.getString(R.string.pay);
		labels[4] = MainActivity.instance.getString(R.string.reward);
		labels[5] = MainActivity.instance.getString(R.string.exchange);
		shopTitles = labels;
		
		this.shopType = shopType;
		this.shopParam = shopParam;
		items = stacks;
		this.selectedTab = selectedTab;
		y = (x = 0);
		width = ScreenMetrics.usableWidth;
		height = ScreenMetrics.usableHeight;
		// Every shop field above is assigned before the tab names and listener are handed over,
		// because the listener reads them from this panel.
		if (isShopType(shopType))
		{
			activeInstance = this;
			// Non-mall panels never set this flag; their stacks are reused each time the buy tab
			// is selected instead.
			if (items != null)
			{
				hasPendingItems = true;
			}
			setIconTabs(shopTitles, listener);
			return;
		}
		setTabs(tabNames, listener);
	}
	
	public static void refreshValues(ImageWidget[] parts)
	{
		// Expects the array returned by buildShopPanel, and returns without change on null or a
		// short array.
		if (parts == null || parts.length < 4)
		{
			return;
		}
		((TextLabel)parts[1]).setHighlightedText("" + GameState.instance.player.getCounterA());
		((TextLabel)parts[2]).setHighlightedText("" + GameState.instance.player.getCounterB());
		((TextLabel)parts[3]).setHighlightedText("" + GameState.instance.player.getCounterC());
		((TextLabel)parts[4]).setHighlightedText("" + GameState.instance.player.fame);
	}
	
	public static ImageWidget[] buildShopPanel(int width, int height)
	{
		ImageWidget out = new ImageWidget(0, 0, width, height);
		out.setFrameResizing(R.drawable.bg_normal);
		// Shift binds looser than subtraction, so this is the usable width split in four. For
		// example, width 800 with margin 20 gives 760 >> 2 = 190 per group, with groups starting
		// at x = 20, 210, 400 and 590.
		int quarter = width - 2 * Layout.margin >> 2;
		int x = Layout.margin + 0;
		ImageWidget icon = new ImageWidget(x, 0, GameState.sizes[0], GameState.sizes[1]);
		icon.setOverlayResizing(R.drawable.gold);
		// Centers the icon vertically at (height - icon height) / 2; each label below is centered
		// the same way.
		icon.y = height - icon.height >> 1;
		out.addChild(icon);
		TextLabel goldLabel = new TextLabel(icon.x + icon.width, 0);
		goldLabel.disableWrap();
		goldLabel.width = quarter - goldLabel.x - Layout.padding;
		goldLabel.setAlignment(33);
		goldLabel.setTextStyled("" + GameState.instance.player.getCounterA(), -205956, -13753339, Layout.shadowRadius);
		goldLabel.y = height - goldLabel.height >> 1;
		out.addChild(goldLabel);
		int secondLeft = x + quarter;
		icon = new ImageWidget(secondLeft, 0, GameState.sizes[0], GameState.sizes[1]);
		icon.setOverlayResizing(R.drawable.silver);
		icon.y = height - icon.height >> 1;
		out.addChild(icon);
		TextLabel silverLabel = new TextLabel(icon.x + icon.width, 0);
		silverLabel.disableWrap();
		silverLabel.width = quarter - silverLabel.x - Layout.padding;
		silverLabel.setAlignment(33);
		silverLabel.setTextStyled("" + GameState.instance.player.getCounterB(), -205956, -13753339, Layout.shadowRadius);
		silverLabel.y = height - silverLabel.height >> 1;
		out.addChild(silverLabel);
		int thirdLeft = secondLeft + quarter;
		icon = new ImageWidget(thirdLeft, 0, GameState.sizes[0], GameState.sizes[1]);
		icon.setOverlayResizing(R.drawable.copper);
		icon.y = height - icon.height >> 1;
		out.addChild(icon);
		TextLabel copperLabel = new TextLabel(icon.x + icon.width, 0);
		copperLabel.disableWrap();
		copperLabel.width = quarter - copperLabel.x - Layout.padding;
		copperLabel.setAlignment(33);
		copperLabel.setTextStyled("" + GameState.instance.player.getCounterC(), -205956, -13753339, Layout.shadowRadius);
		copperLabel.y = height - copperLabel.height >> 1;
		out.addChild(copperLabel);
		int honorPartLeft = thirdLeft + quarter;
		ImageWidget lastPart = new ImageWidget(honorPartLeft, 0, GameState.sizes[0], GameState.sizes[1]);
		lastPart.setOverlayResizing(R.drawable.honor);
		lastPart.y = height - lastPart.height >> 1;
		out.addChild(lastPart);
		TextLabel honorLabel = new TextLabel(lastPart.x + lastPart.width, 0);
		honorLabel.disableWrap();
		honorLabel.width = quarter - honorLabel.x - Layout.padding;
		honorLabel.setAlignment(33);
		honorLabel.setTextStyled("" + GameState.instance.player.fame, -205956, -13753339, Layout.shadowRadius);
		honorLabel.y = height - honorLabel.height >> 1;
		out.addChild(honorLabel);
		// Index 0 is the container to place. Indexes 1 to 4 are the labels refreshValues later
		// rewrites, in the order getCounterA, getCounterB, getCounterC, fame.
		return new ImageWidget[] { out, goldLabel, silverLabel, copperLabel, honorLabel };
	}
	
	/**
	 * Stored until the listener opens the next list, which takes it and sets it back to null, so
	 * it is attached only once.
	 */
	public static void setCallback(StateListener2 cb)
	{
		callback = cb;
	}
	
	public static void setPendingIndex(int index)
	{
		pendingIndex = index;
	}
	
	@Override
	public final void onUpdate()
	{
		// After the usual update, the panel drops the static reference if it holds it, so
		// activeInstance points at a mall panel only from construction until its first update.
		super.onUpdate();
		if (activeInstance == this)
		{
			activeInstance = null;
		}
	}
	
	/**
	 * Runs at class initialization, in textual order, before the static field initializers below.
	 */
	static
	{
		pendingIndex = -1;
	}
	
	static StateListener2 callback = null;
	public static ShopPanel activeInstance = null;
}

/*
 * Shop screen with a left column of category tabs and a right scrolling item list. setItems sorts
 * the given stacks into eight fixed categories. It shows a tab only for categories that received
 * something, and records in tabCategory which category each visible tab stands for. Choosing a tab
 * goes through ShopTabListener, which fills itemList from that category's items. The getters then
 * use the tab's category and the list's selected row as an index into itemsByTab or stacksByTab,
 * which are filled in step, so the same position names the same item.
 */
package mmo3.android.ui.list;

import android.graphics.Canvas;

import java.util.Vector;

import game.main.MainActivity;
import com.lantenor.game.uc.R;
import game.android.battle.Item3;
import game.android.battle.Equipment;
import game.android.battle.Item2;
import game.android.battle.ItemStack;
import game.android.battle.UsableItem;
import mmo3.android.archive.CachedImage;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.archive.Layout;

public final class ShopPanel extends ClickableView {
	private String[] tabNames;
	private CachedImage backgroundTexture;
	private CachedImage panelTexture;
	private CachedImage panelTexture2;
	private TabStrip tabBar;
	public MenuList itemList;
	private KineticPanel tabScrollArea;
	KineticPanel listScrollArea;
	private int leftWidth;
	private OnSelectListener listener;
	private int tabBarHeight;
	private int tabAreaWidth;
	private int tabTileCount;
	private int tabTileWidth;
	/**
	 * Maps a visible tab position to a category index into tabNames, itemsByTab and stacksByTab;
	 * positions past the last visible tab hold 0.
	 */
	public int[] tabCategory;// 标签重映射表

	private TabSelectListener tabListener = new ShopTabListener(this);
	public Vector[] stacksByTab;// 由具体ItemStack构成的列表
	
	int rightWidth;

	Vector[] itemsByTab;// 具体的Item列表
	private Vector visibleTabNames;

	public ShopPanel(int width, int height, OnSelectListener listener) {
		super(-1, 0, 0, width, height);
		this.listener = listener;
		{
			// The eight names are ordered by category index, and setItems builds this array again
			// because it nulls entries as it goes.
			tabNames = new String[] {
					MainActivity.instance.getString(R.string.others),
					MainActivity.instance.getString(R.string.tools),
					MainActivity.instance.getString(R.string.treasure_box),
					MainActivity.instance.getString(R.string.jade),
					MainActivity.instance.getString(R.string.pet),
					MainActivity.instance.getString(R.string.fashion),
					MainActivity.instance.getString(R.string.rider),
					MainActivity.instance.getString(R.string.equip),
			};
		}
			itemsByTab = new Vector[tabNames.length];
			stacksByTab = new Vector[tabNames.length];
			tabCategory = new int[tabNames.length];// 重映射表

		backgroundTexture = CachedImage.fromResource(R.drawable.new_shop_texture_1);
		leftWidth = (this.width / 3) ;
		tabBarHeight = backgroundTexture.getHeight();
		rightWidth = this.width - leftWidth;
		tabTileWidth = backgroundTexture.getWidth();
		tabAreaWidth = leftWidth - (Layout.edgeMargin << 1);
		// Rounds up so the tiles cover the whole tab header: with tabAreaWidth 100 and tile width
		// 30, 100/30 is 3 with remainder 10, giving 4 tiles.
		tabTileCount = tabAreaWidth / tabTileWidth;
		if (tabAreaWidth % tabTileWidth > 0) {
			tabTileCount++;
		}
		panelTexture = CachedImage.fromResource(R.drawable.new_shop_texture_2);
		panelTexture2 = CachedImage.fromResource(R.drawable.new_shop_texture_3);
		tabBar = new TabStrip();
		tabBar.width = leftWidth- (Layout.padding << 1);
		tabBar.setBackgroundIds(R.drawable.new_shop_btn_selected_bg, R.drawable.new_shop_btn_unselected_bg);
		tabBar.setItemStyle(Layout.fontSize, -1, Layout.outlineWidth, 0xFF000000, 0xFFFCDB7C, Layout.outlineWidth, 0xFF000000);
		tabScrollArea = new KineticPanel(0, tabBarHeight, tabBar.width, this.height - tabBarHeight - (Layout.padding << 1),
				(byte) 0);
		tabScrollArea.setContent(tabBar);
		// Right-aligns the tab scroll area within the tab area.
		tabScrollArea.x = tabAreaWidth - tabScrollArea.width;
		addChild(tabScrollArea);

		// The list starts at the left column's edge, just below the header, and matches the tab
		// area's height.
		listScrollArea = new KineticPanel(leftWidth, tabBarHeight + Layout.spacing, rightWidth, tabScrollArea.height,
				(byte) 0);
		itemList = new MenuList(rightWidth, 0);
		itemList.updateClipRect();
		itemList.setKeepSelection(true);
		itemList.setOnSelectListener(listener);
		listScrollArea.setContent(itemList);
		addChild(listScrollArea);
	}

	@Override
	public final void onUpdate() {
		// The null checks make each texture's release happen once across repeated updates.
		super.onUpdate();
		if (backgroundTexture != null) {
			backgroundTexture.release();
			backgroundTexture = null;
		}
		if (panelTexture != null) {
			panelTexture.release();
			panelTexture = null;
		}
	}

	@Override
	public final void drawBackground(Canvas canvas) {
		super.drawBackground(canvas);
		panelTexture.drawNinePatch(canvas, 0, 0, leftWidth, height, ScreenMetrics.paint);

		canvas.save();
		canvas.clipRect(0, 0, tabAreaWidth, tabBarHeight);
		// Tiles from right to left so whole tiles sit at the right edge and any partial tile falls
		// at the left; with the numbers above, x runs 70, 40, 10, -20 and the clip trims the last
		// one.
		for (int x = tabAreaWidth - tabTileWidth; x >= tabAreaWidth - tabTileCount * tabTileWidth; x -= tabTileWidth) {
			backgroundTexture.draw(canvas, x, 0, ScreenMetrics.paint);
		}
		canvas.restore();
	}

	/**
	 * 按类别把物品分到各标签，只显示有物品的标签。
	 * 
	 * @param itemStacks 要显示的物品
	 */
	public final void setItems(ItemStack[] itemStacks) {
		// A null or empty input returns without clearing, so the previous tabs and lists stay
		// shown.
		if (itemStacks == null || itemStacks.length == 0) {
			return;
		}
		{
			// Fresh names each call, since the loop below nulls each name once its tab is shown.
			tabNames = new String[] { 
					MainActivity.instance.getString(R.string.others),
					MainActivity.instance.getString(R.string.tools),
					MainActivity.instance.getString(R.string.treasure_box),
					MainActivity.instance.getString(R.string.jade),
					MainActivity.instance.getString(R.string.pet),
					MainActivity.instance.getString(R.string.fashion),
					MainActivity.instance.getString(R.string.rider),
					MainActivity.instance.getString(R.string.equip),
			};
		}

		// Each category's vectors are reused and cleared, or created where missing, so every
		// category has a list to add to.
		if (itemsByTab == null) {
			itemsByTab = new Vector[tabNames.length];
		}
		if (itemsByTab != null) {
			for (int i = 0; i < itemsByTab.length; i++) {
				if (itemsByTab[i] != null) {
					itemsByTab[i].clear();
				} else {
					itemsByTab[i] = new Vector();
				}
			}
		}
		if (stacksByTab == null) {
			stacksByTab = new Vector[tabNames.length];
		}
		if (stacksByTab != null) {
			for (int i = 0; i < stacksByTab.length; i++) {
				if (stacksByTab[i] != null) {
					stacksByTab[i].clear();
				} else {
					stacksByTab[i] = new Vector();
				}
			}
		}

		if (visibleTabNames == null) {
			visibleTabNames = new Vector();
		} else {
			visibleTabNames.clear();
		}
		// Mappings from an earlier call are reset to category 0.
		for (int i = 0; i < tabCategory.length; i++) {
			tabCategory[i] = 0;
		}

		int index = 0;
		for (int i = 0; i < itemStacks.length; i++) {
			if (itemStacks[i] == null || itemStacks[i].item == null) {
				continue;
			}
			Item3 item = itemStacks[i].item;
			int tab = 0;
			// Chooses a category from the item type and, for type 1 and type 9 items, from a finer
			// subtype; anything unmatched goes to category 0.
			switch (item.type) {
			case 1:
				if(item.type == 1 && ((Equipment) item).itemType == 3){
					tab = 6;
					break;
				}
				if(item.type == 1 && ((Equipment) item).itemType == 11){
					tab = 5;
					break;
				}
				int itemType = ((Equipment) item).itemType;
				switch (itemType) {
				case 0:
				case 1:
				case 2:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 12:
				case 13:
				case 14:
				case 15:
					tab = 7;
					break;
				case 20:
				case 21:
				case 22:
					tab = 4;
					break;
				default:
					tab = 0;
					break;
				}
				break;
			case 2:
			case 3:
				// Type 2 items with flag 8 set and flag 0x10 clear join category 4; every other
				// type 2 or 3 item goes to category 1.
				if(item.type == 2 && (((UsableItem) item).useFlags & 8) != 0 && (((UsableItem) item).useFlags & 0x10) == 0){
					tab = 4;
				} else {
					tab = 1;
				}
				break;
			case 7:
				tab = 3;
				break;
			case 8:
				tab = 2;
				break;
			case 9:
				Item2 categorized = (Item2) item;
				switch (categorized.category) {
				case 0:
				case 1:
				case 6:
				case 7:
				case 8:
					tab = 1;
					break;
				case 2:
					tab = 2;
					break;
				case 3:
				case 4:
				case 11:
				case 12:
					tab = 4;
					break;
				default:
					tab = 0;
					break;
				}
				break;
			default:
				tab = 0;
			}
			// An item with this id is placed in category 6 whatever its type.
			if(itemStacks[i].item.id == 21075){
				tab = 6;
			}
			// A non-null name means this is the category's first item, so it takes the next
			// visible position and tabs appear in order of first occurrence; categories 7, 1, 7
			// give tabs equip then tools, with tabCategory starting 7, 1.
			if (tabNames[tab] != null) {
				visibleTabNames.addElement(tabNames[tab]);
				tabCategory[index] = tab;
				tabNames[tab] = null;
				index++;
			}
			itemsByTab[tab].addElement(itemStacks[i].item);
			stacksByTab[tab].addElement(itemStacks[i]);
		}
		// Nothing runs if every stack was null or had no item.
		if (index > 0) {
			String[] tempNames = new String[index];
			for (int i = 0; i < visibleTabNames.size(); i++) {
				tempNames[i] = (String) visibleTabNames.elementAt(i);
			}
			tabBar.setItemsFixed(tempNames, leftWidth - (Layout.padding << 1), tabListener);
			tabBar.setSelectedIndex(0);
			// notifySelection runs ShopTabListener, which builds itemList from the first tab's
			// category before its first row is selected.
			tabBar.notifySelection();
			itemList.selectItem(0);
			// Matches the scroll area to the tab bar's width and keeps its right edge at
			// tabAreaWidth.
			tabScrollArea.width = tabBar.width;
			tabScrollArea.x = tabAreaWidth - tabScrollArea.width;
		}
	}

	@Override
	public final void drawContent(Canvas canvas) {
		super.drawContent(canvas);
		// Covers the left column below the header with the tab panel texture.
		panelTexture2.drawNinePatch(canvas, 0, tabBarHeight, leftWidth, height - tabBarHeight, ScreenMetrics.paint);

	}

	/**
	 * 获取当前所选择的Item。
	 * 
	 * @return 当前所选择的Item，没有时为null
	 */
	public final Item3 getSelectedItem() {
		if (tabBar != null) {
			int tab = tabBar.getSelectedIndex();
			// The bounds checks turn an out-of-range tab, category or row into null instead of an
			// exception.
			if (tab < 0 || tab >= tabCategory.length || tabCategory[tab] < 0 || tabCategory[tab] >= itemsByTab.length || itemList == null) {
				return null;
			}
			Vector items = itemsByTab[tabCategory[tab]];
			int item = itemList.getSelectedIndex();
			if (items != null && !items.isEmpty() && item >= 0 && item < items.size()) {
				return (Item3) items.get(item);
			}
		}
		return null;
	}

	/**
	 * 获取当前所选择的ItemStack。
	 * 
	 */
	public final ItemStack getSelectedSlot() {
		if (tabBar != null) {
			int tab = tabBar.getSelectedIndex();
			// Same lookup as getSelectedItem but in stacksByTab, whose entries line up with
			// itemsByTab position for position.
			if (tab < 0 || tab >= tabCategory.length || tabCategory[tab] < 0 || tabCategory[tab] >= stacksByTab.length || itemList == null) {
				return null;
			}
			Vector items = stacksByTab[tabCategory[tab]];

			int item = itemList.getSelectedIndex();
			if (items != null && !items.isEmpty() && item >= 0 && item < items.size()) {
				return (ItemStack) items.get(item);
			}
		}
		return null;

	}

	/**
	 * 设定标签选择项
	 * 
	 * @param index 标签项的索引
	 */
	public final void selectTab(int index) {
		tabBar.setSelectedIndex(index);
	}

	/**
	 * 在列表项中选择指定的项目
	 * 
	 * @param itemId 要选择的项目的ID
	 */
	public final void selectItem(int itemId) {
		// A negative id or missing state leaves the selection untouched.
		if (itemId < 0 || itemsByTab == null || itemsByTab.length <= 0 || tabBar == null || itemList == null || tabCategory == null) {
			return;
		}
		// Searches categories in index order and takes the first item with the id, then scans
		// tabCategory for the visible tab showing that category.
		for (int i = 0; i < itemsByTab.length; i++) {
			if (itemsByTab[i] != null && itemsByTab[i].size() > 0) {
				for (int j = 0; j < itemsByTab[i].size(); j++) {
					Item3 item = (Item3) itemsByTab[i].elementAt(j);
					if (item != null && item.id == itemId) {
						for (int k = 0; k < tabCategory.length; k++) {
							if (i == tabCategory[k]) {
								tabBar.setSelectedIndex(k);
								// Notifying first builds the list from that category, so row j
								// refers to the found item when it is selected.
								tabBar.notifySelection();
								itemList.selectItem(j);
								return;
							}
						}
					}
				}
			}
		}
	}
}

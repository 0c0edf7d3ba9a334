/*
 * Runs an equipment enhancing shop screen. The left half holds a category tree (shopMenu), and a
 * detail panel (contentPanel) that covers the tree once an entry is shown. The right half holds a
 * search box, a paged result list (listView) and a mix button. Server replies reach onResult,
 * which parses category trees and equipment pages into these widgets and then passes each handled
 * opcode to the registered IntArrayCallback. showEquipInfo fills the detail panel, and
 * requestEnhance checks costs before sending a request that carries the version read by
 * parseEquipData. Every widget is created in updateClipRect, so it has to run before the other
 * methods touch them.
 */
package mmo3.android.trade;

import android.graphics.Paint;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import com.lantenor.game.uc.R;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ExpandableMenu;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.StateListener;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.TabPanel;
import app.android.barrier.ShopPanel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

/**
 * Passes 13542 to MenuPanel through the private constructor; all layout happens in updateClipRect,
 * so the widget fields stay null until that call.
 */
public final class EquipEnhanceView extends MenuPanel {
	public KineticPanel shopList;
	KineticPanel equipList;
	private int listWidth;
	ImageWidget contentPanel;
	private ImageWidget itemInfoPanel;
	KineticPanel materialPanel;	// 材料label区域
	TextLabel materialTitle;
	private ImageWidget separator;
	KineticPanel slotPanel;
	/**
	 * slots, slotNames and slotCounts are parallel 16-entry arrays: index i in each belongs to the
	 * same material cell, laid out four per row by updateClipRect.
	 */
	ItemSlot[] slots;
	TextLabel[] slotNames;
	TextLabel[] slotCounts;
	/**
	 * Receives each handled packet's opcode at the end of onResult; requestEnhance instead passes
	 * -1 and then drops the callback when GameView.checkCost returns true.
	 */
	IntArrayCallback listener;
	int pageIndex;
	/**
	 * Set together with selectedMaterials by showEquipInfo; buildBuyDialog builds nothing while
	 * either is still null.
	 */
	Item3 selectedEquip;
	Item[] selectedMaterials;
	public MenuList listView;
	ItemSlot itemSlot;	// 完成后物品图标槽
	TextLabel nameLabel;	// 完成后物品名称
	private ImageWidget[] tabs;
	/**
	 * These three are overwritten by the header of every opcode 187 state 2 page.
	 */
	int refreshType;
	short listMode;
	int itemCount;
	public ClickableView enhanceAllButton, fitButton, searchInput, searchButton, mixButton;
	public ExpandableMenu shopMenu;
	String keyword = "";
	/**
	 * Rebuilt on each category payload: it maps a category id, or under filtering a derived key,
	 * to the index read for that entry.
	 */
	HashMap slotIndexMap = new HashMap();
	/**
	 * Gets the trailing id block of every equipment page appended in arrival order; nothing in
	 * this class clears it.
	 */
	Vector selectedIds = new Vector();
	/**
	 * Starts at 0 and is replaced by the leading short of each opcode 83 payload; requestEnhance
	 * sends it back as the packet's first field.
	 */
	short version = 0;
	
	private OnSelectListener scrollListener = new ItemMenuListener(this);
	private StateListener listListener = new ScrollLoadListener(this);
	private ClickListener slotListener = new ItemInfoClickListener(this);
	
	boolean showAll = true; // 为 true 时显示所有商店分类，不按等级和职业过滤
	boolean refreshing = false;
	private ClickListener buttonListener = new MenuClickListener2(this);
	
	/**
	 * Ids given to the ClickableViews built in updateClipRect: 1 enhance-all, 0 fit, 100 search
	 * input, 101 search button, 102 item info and 103 mix.
	 */
	private final int oneIndex = 1;
	private final int zeroIndex = 0;
	private final int inputId = 100;
	private final int searchId = 101;
	private final int itemInfoId = 102;
	private final int mixId = 103;
	
	public EquipEnhanceView() {
		// Delegates to the private constructor, whose byte argument is ignored.
		this((byte) 0);
	}
	
	private EquipEnhanceView(byte unused) {
		super(13542);
	}

	public void setListener(IntArrayCallback callback) {
		listener = callback;
	}
	
	private static void addRecommendLabel(ClickableView item, Item3 equip) {
		// Lays a label the same size as the row over it, so the recommend tag shares the row's
		// bounds; rows that fail the check get no extra child.
		if (isRecommendedItem(equip)) {
			TextLabel recommendLabel = new TextLabel(0, 0, item.width, item.height);
			recommendLabel.setPlainText("[" + MainActivity.instance.getString(R.string.recommend) + "]");
			recommendLabel.setAlignment(34);
			item.addChild(recommendLabel);
		}
	}
	
	// 检查货币与材料是否足够，足够则发送强化请求
	void requestEnhance(Item3 equip) {
		// Each case assigns rather than adds, so a repeated currency id keeps its last count. For
		// example, attrs {8000 x50, 8003 x10, other} give goldCost 50 and ingotCost 10, and leave
		// the other two costs at 0.
		int goldCost = 0, silverCost = 0, bindSilverCost = 0, ingotCost = 0;
		if (equip.attrs != null) {
			for (int i = 0; i < equip.attrs.length; i++) {
				switch (equip.attrs[i].itemId) {
					case 8000:
						goldCost = equip.attrs[i].count * 1;
						break;
					case 8001:
						silverCost = equip.attrs[i].count * 1;
						break;
					case 8002:
						bindSilverCost = equip.attrs[i].count * 1;
						break;
					case 8003:
						ingotCost = equip.attrs[i].count * 1;
						break;
					default:
						break;
				}
			}
		}
		
		boolean enough;
		// When checkCost returns true, the callback hears -1 and is cleared, and no request is
		// sent. Otherwise ingotCost is compared with player.fame: a cost of 10 against fame 4
		// opens a dialog that shows 10 needed and 4 held.
		if (GameView.checkCost(goldCost, silverCost, bindSilverCost)) {
			if (listener != null) {
				listener.apply(-1);
				listener = null;
			}
			enough = false;
		} else if (ingotCost > GameState.instance.player.fame) {
			RichText text = new RichText(Layout.unit);
			text.appendText(MainActivity.instance.getString(R.string.tip_not_enough_1));
			text.appendText("\n");
			text.appendText(MainActivity.instance.getString(R.string.tip_not_enough_2));
			text.appendIcon(GameState.honorIcon);
			text.appendInt(ingotCost);
			text.appendText("\n");
			text.appendText(MainActivity.instance.getString(R.string.tip_not_enough_3));
			text.appendIcon(GameState.honorIcon);
			text.appendInt(GameState.instance.player.fame);
			text.appendText("\n");
			text.appendText(MainActivity.instance.getString(R.string.tip_not_enough_4));
			PopupDialog dialog = new PopupDialog((byte) 0);
			dialog.setText(MainActivity.instance.getString(R.string.sure));
			dialog.addAlignedText(text, 36);
			dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new NotEnoughConfirmListener(this));
			dialog.addButton(MainActivity.instance.getString(R.string.cancel), PopupDialog.wrap(dialog));
			dialog.show();
			enough = false;
		} else {
			enough = true;
		}
		
		if (enough) {
			boolean materialsReady = true;
			// Entries whose isSpecial() is true are skipped. The first entry the player holds too
			// few of opens a single dialog and ends the loop, so one attempt reports at most one
			// missing material.
			if (equip.attrs != null) {
				for (int i = 0; i < equip.attrs.length; i++) {
					if (!equip.attrs[i].isSpecial() && GameState.instance.player.sumCount(equip.attrs[i].itemId) < equip.attrs[i].count * 1) {
						RichText text = new RichText(Layout.unit);
						text.setColor(0xFF2E2405);
						text.appendText(MainActivity.instance.getString(R.string.equip_enhance_notenough1) + "[ ");
						byte grade = equip.attrs[i].grade;
						short quality = equip.attrs[i].level;
						text.appendIcons(new CachedImage[] { GameState.bgIcons[grade], GameState.icons[quality] });
						text.appendText(equip.attrs[i].name + " ]");
						text.appendText(MainActivity.instance.getString(R.string.equip_enhance_notenough2));
						text.appendText(MainActivity.instance.getString(R.string.new_line));
						PopupDialog dialog = new PopupDialog((byte) 0);
						dialog.setText(MainActivity.instance.getString(R.string.sure));
						dialog.addAlignedText(text, 33);
						dialog.setStateListener(new MaterialDialogCloseListener(this));
						MaterialHelpListener helpListener = new MaterialHelpListener(this);
						String[] buttons = new String[2];
						buttons[0] = MainActivity.instance.getString(R.string.helper);
						buttons[1] = MainActivity.instance.getString(R.string.contest);
						dialog.addOptions(buttons, helpListener);
						dialog.show();
						materialsReady = false;
						break;
					}
				}
			}
			
			if (materialsReady) {
				// The request is built from a copy. Its bindFlags gets the 4 flag when job is 2,
				// or otherwise when expireTime is positive.
				Item3 request = equip.copy();
				if (request.job == 2) {
					request.bindFlags |= 4;
				} else if (request.expireTime > 0) {
					request.bindFlags |= 4;
				}
				// The original id is kept for the packet, and request.id takes index
				// (parseEquipData stores each record's leading int there) before findFreeSlot
				// checks for room for one unit.
				int equipId = request.id;
				request.id = request.index;
				ItemStack stack = new ItemStack(request, (short) 1);
				short bagSlot = GameState.instance.player.findFreeSlot(stack);
				// A negative slot means there is no room: only a tip is shown and nothing is sent.
				if (bagSlot < 0) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_failed_buy));
				} else {
					// The packet carries the last parsed version, the original equipment id,
					// quantity 1, the free bag slot and 0. It is registered with
					// GameState.sendPacket against this panel before GameView.send dispatches it.
					Packet packet = Packet.create(version, equipId, (short) 1, bagSlot, (byte) 0);
					GameState.sendPacket(packet, this);
					GameView.send(false, packet);
				}
			}
		}
	}
	
	// 显示选中装备及所需材料
	void showEquipInfo(Item3 equip, Item[] materials) {
		itemSlot.setTile(equip);
		nameLabel.setPlainText(equip.name);
		contentPanel.setActive(true);
		materialTitle.setJustifiedText(equip.getDescription(), true);
		materialPanel.reset();
		selectedEquip = equip;
		selectedMaterials = materials;
		// count packs the non-special materials into the first slots. For materials {special, A,
		// B}, A goes to slot 0, B to slot 1, and slots 2 to 15 are hidden below; more than 16
		// non-special materials would run past the arrays.
		int count = 0;
		for (int i = 0; i < selectedMaterials.length; i++) {
			if (!selectedMaterials[i].isSpecial()) {
				slots[count].setPortrait(selectedMaterials[i], false);
				int centerX = slots[count].width / 2 + slots[count].x;
				String shownName;
				// Names longer than four characters keep their first three plus the ellipsis
				// string, so "ABCDE" shows as "ABC" plus the ellipsis, while a four-character name
				// shows whole.
				if (selectedMaterials[i].name.length() > 4) {
					shownName = selectedMaterials[i].name.substring(0, 3) + MainActivity.instance.getString(R.string.ellipsis);
				} else {
					shownName = selectedMaterials[i].name;
				}
				slotNames[count].setPlainText(shownName);
				slotNames[count].x = centerX - slotNames[count].width / 2;
				// The held count is capped at the needed count: needing 5 and holding 8 shows 5/5,
				// and holding 2 shows 2/5, inside the bracket strings.
				if (GameState.instance.player.sumCount(selectedMaterials[i].itemId) >= selectedMaterials[i].count) {
					slotCounts[count].setPlainText(MainActivity.instance.getString(R.string.left_brackets) + selectedMaterials[i].count + MainActivity.instance.getString(R.string.slash) + selectedMaterials[i].count + MainActivity.instance.getString(R.string.right_brackets));
				} else {
					slotCounts[count].setPlainText(MainActivity.instance.getString(R.string.left_brackets) + GameState.instance.player.sumCount(selectedMaterials[i].itemId) + MainActivity.instance.getString(R.string.slash) + selectedMaterials[i].count + MainActivity.instance.getString(R.string.right_brackets));
				}
				// Both labels are re-centred under their slot after the text changes, because
				// their width depends on the new text.
				slotCounts[count].x = centerX - slotCounts[count].width / 2;
				slots[count].setActive(true);
				slotNames[count].setActive(true);
				slotCounts[count].setActive(true);
				count++;
			}
		}
		if (count > 0) {
			// Sets the shared container's height to end one gap below the last used count label,
			// so slotPanel scrolls only over the filled rows.
			slotCounts[count - 1].parent.height = slotCounts[count - 1].y + slotCounts[count - 1].height + Layout.gap;
		}
		for (; count < slots.length; count++) {
			slots[count].setActive(false);
			slotNames[count].setActive(false);
			slotCounts[count].setActive(false);
		}
		// Reset after the container height changes so the panel picks up the new content size.
		slotPanel.reset();
	}
	
	static boolean isRecommendedItem(Item3 equip) {
		boolean check = false;
		final int[][] candidates = new int[][] {
				{ 300008, 300009, 300010, 300011, 300012, 300013 },
				{ 300014, 300015, 300016, 300017, 300018, 300019 }
			};
		final int[] mCommonWeapons = new int[] {
				300001, 300002, 300003, 300004, 300005, 300006, 300007
			};
		int index = 0;
		// The player's weapon type picks a candidate row: types 7, 8 and 9 use the second row, and
		// every other value uses the first.
		switch (GameState.instance.player.getWeaponType()) {
			case 0:
			case 1:
			case 5:
			case 6:
			case 10:
				index = 0;
				break;
				
			case 7:
			case 8:
			case 9:
				index = 1;
				break;
				
			default:
				index = 0;
				break;
		}
		
		int[] equipments = candidates[index];
		
		for (int i = 0; i < equipments.length; i ++) {
			if (equipments[i] == equip.id) {
				check = true;
				break;
			}
		}
		
		// A second way to match: an Equipment with type 1 and itemType 2 is recommended when its
		// weaponCategory equals the player's weapon type.
		if (equip.type == 1 && (short) ((Equipment) equip).itemType == 2 && equip instanceof Equipment) {
			for (int j = 0; j < mCommonWeapons.length; j ++) {
				if (((Equipment) equip).weaponCategory == GameState.instance.player.getWeaponType()) {
					check = true;
				}
			}
		}
		return check;
	}
	
	private static boolean hasDecreaseAttr(Item3 selectedEquip) {
		// Reports whether any attr has id 8001, the entry that appendAttributes shows with the
		// silver icon; attrs must be non-null here.
		boolean decreaseAttr = false;
		for (int i = 0; i < selectedEquip.attrs.length; i++) {
			if (selectedEquip.attrs[i].itemId == 8001) {
				decreaseAttr = true;
				break;
			}
		}
		return decreaseAttr;
	}

	private static void appendAttributes(RichText text, Item3 equip) {
		if (equip.attrs != null) {
			// Writes one line per attr and puts the newline string between entries, with none
			// after the last. Ids 8000 to 8003 show a currency icon and the count inside #ae1717
			// markup. Other ids show grade and quality icons with "name x count", and are left out
			// when either index falls outside its icon array.
			for (int j = 0; j < equip.attrs.length; j++) {
				switch (equip.attrs[j].itemId) {
					case 8000:
						text.appendIcon(GameState.goldIcon);
						text.appendText(" #ae1717" + equip.attrs[j].count + "# ");
						break;
						
					case 8001:
						text.appendIcon(GameState.silverIcon);
						text.appendText(" #ae1717" + equip.attrs[j].count + "# ");
						break;
						
					case 8002:
						text.appendIcon(GameState.copperIcon);
						text.appendText(" #ae1717" + equip.attrs[j].count + "# ");
						break;
						
					case 8003:
						text.appendIcon(GameState.honorIcon);
						text.appendText(" #ae1717" + equip.attrs[j].count + "# ");
						break;
						
					default:
						byte grade = equip.attrs[j].grade;
						short quality = equip.attrs[j].level;
						if (grade >= 0 && grade < GameState.bgIcons.length && quality >= 0 && quality < GameState.icons.length) {
							text.appendIcons(new CachedImage[] { GameState.bgIcons[grade], GameState.icons[quality] });
							text.appendText(" #ae1717" + equip.attrs[j].name + " x " + equip.attrs[j].count + "# ");
						}
						break;
				}
				if (j != equip.attrs.length - 1) {
					text.appendText(MainActivity.instance.getString(R.string.new_line));
				}
			}
		}
	}
	
	final void setMixEnabled(boolean enabled) {
		if (enabled) {
			mixButton.setVisible(true);
			// Each state gets a new Paint built from ScreenMetrics.paint, so the alpha change (255
			// enabled, 128 disabled) never touches the shared paint.
			Paint paint = new Paint(ScreenMetrics.paint);
			paint.setAlpha(255);
			mixButton.paint = paint;
			mixButton.setTextColor(0xFFFCDB7C);
		} else {
			mixButton.setVisible(false);
			Paint paint = new Paint(ScreenMetrics.paint);
			paint.setAlpha(128);
			mixButton.paint = paint;
			mixButton.setTextColor(0xFFFEF1CB);
		}
	}
    
	private void parseEquipData(byte[] payload) {
		Vector equips = new Vector();
		ByteArrayInputStream bi = new ByteArrayInputStream(payload);
		DataInputStream di = new DataInputStream(bi);
		
		try {
			// Layout: version short, an ignored byte, a signed byte count, then for each equipment
			// a leading int, an ignored short, the Item3 body and its effects. The order has to
			// match exactly, because every read advances the stream.
			version = di.readShort();
			di.readByte();
			byte equipCount = di.readByte();
			
			ItemStack[] parts = new ItemStack[equipCount];
			
			for (int i = 0; i < equipCount; i ++) {
				int equipId = di.readInt();
				di.readShort();
				Item3 equip = Item3.readItem(di);
				// The leading int is stored in index; requestEnhance later moves it into the
				// request's id.
				equip.index = equipId;
				parts[i] = new ItemStack(equip, (short)1);
				equip.readEffects(di);
				equips.add(equip);
			}
			
			// Rows are built only after the whole loop finishes, so an IOException partway leaves
			// the list untouched. appendItems replaces the list contents, so this payload takes
			// the place of the rows shown before.
			if (equips.size() > 0 && listView != null) {
				ClickableView[] items = MenuList.createItems(equips, listWidth, Layout.unit * 5 >> 1, false, null);
				for (int j = 0; j < items.length; j ++) {
					addRecommendLabel(items[j], (Item3)equips.get(j));
				}
				
				listView.appendItems(items);
				if (equipList != null) {
					equipList.reset();
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Layout.closeQuietly(bi);
			Layout.closeQuietly((InputStream) di);
		}
	}

	@Override
	public void onResult(final Packet packet) {
		// A null packet returns early without notifying the callback; every non-null packet, known
		// opcode or not, reaches the callback at the end.
		if (packet == null)
			return;
		
		switch (packet.opcode) {
			case 83:
				parseEquipData(packet.payload);
				break;
				
			case 84:
				// Opcode 84 greys out the mix button, hides the detail panel and refreshes the
				// bottom tabs' values.
				setMixEnabled(false);
				contentPanel.setActive(false);
				ShopPanel.refreshValues(tabs);
				break;
				
			case 173:
				// Opcode 173 only acts when its result is an Item3; any other result type is
				// ignored.
				if (packet.result != null) {
					if (packet.result instanceof Item3) {
						showSlotItem((Item3) packet.result);
					}
				}
				
				break;
			
			case 187: {
				final byte[] payload = packet.payload;
				ByteArrayInputStream bi = new ByteArrayInputStream(payload);
				DataInputStream di = new DataInputStream(bi);
				
				try {
					// The first byte selects the payload kind: 1 rebuilds the category tree, 2
					// delivers a page of equipment, and any other value is ignored.
					int state = di.readByte();
					switch (state) {
						case 1: {
							// The menu and slotIndexMap are emptied before parsing, so a failure
							// partway leaves only the categories read so far.
							shopMenu.clearItems();
							slotIndexMap = new HashMap();
							if (shopList != null) {
								shopList.reset();
							}
							
							// Each category record holds an int id, a UTF name, an ignored int, an
							// int index, an ignored UTF, two ignored bytes, a minimum and maximum
							// level byte and an int sub count. The sub records that follow must be
							// read even for skipped categories to keep the stream aligned.
							int mainCount = di.readInt();
							for (int i = 0; i < mainCount; i ++) {
								int mainId = di.readInt();
								String mainName = di.readUTF();
								di.readInt();
								int mainIdx = di.readInt();
								di.readUTF();
								di.readByte();
								di.readByte();
								
								byte minLv = di.readByte();
								byte maxLv = di.readByte();
								
								int subCount = di.readInt();
								
								boolean passSub;
								// With showAll, every category is added. Otherwise a category
								// appears only when the player's level falls within its range:
								// with bounds 10 and 20, level 15 shows it, while level 25 skips
								// it along with all its sub-entries.
								if (showAll) {
									slotIndexMap.put(mainId, mainIdx);
									shopMenu.addItem(mainId, mainName, R.drawable.equip_enhance_btn_bg, -1, -1, Layout.lineHeight, 0xFFFCDB7C, null);
									passSub = false;
								} else {
									if (minLv <= GameState.instance.player.level && maxLv >= GameState.instance.player.level) {
										Log.d("EquipEnhanceView", "processEnhanceShop()  add the shop");
										slotIndexMap.put(mainId, mainIdx);
										shopMenu.addItem(mainId, mainName, R.drawable.equip_enhance_btn_bg, -1, -1, Layout.lineHeight, 0xFFFCDB7C, null);
										passSub = false;
									} else {
										Log.d("EquipEnhanceView", "processEnhanceShop()  pass the shop");
										passSub = true;
									}
								}
								
								// items stays null when subCount is 0, and the showAll path passes
								// that null on to setExpandedMenu.
								String[] items = null;
								if (subCount > 0) {
									items = new String[subCount];
								}
								
								Vector treeShopNodes = new Vector();
								
								int actual = 0;
								
								for (int j = 0; j < subCount; j ++) {
									// Each sub record holds an int id, a UTF name, an ignored int,
									// an int index, an ignored UTF, a trait byte, an ignored byte,
									// two level bytes and an ignored int.
									int subId = di.readInt();
									String subName = di.readUTF();
									di.readInt();
									int subIdx = di.readInt();
									di.readUTF();
									byte trait = di.readByte();
									di.readByte();
									
									byte subMinLv = di.readByte();
									byte subMaxLv = di.readByte();
									
									di.readInt();
									// With showAll, sub-entries are keyed by their own id and
									// placed at their read position in items.
									if (showAll) {
										slotIndexMap.put(subId, subIdx);
										items[j] = subName;
									} else {
										if (!passSub) {
											// Under filtering, a sub-entry needs trait 0 or a
											// trait equal to player.subIndex, plus a level range
											// containing the player's level. Accepted entries are
											// keyed mainId plus their accepted count, so the first
											// two accepted under category 500 get keys 501 and
											// 502.
											if ((trait == GameState.instance.player.subIndex || trait == 0) && (subMinLv <= GameState.instance.player.level && subMaxLv >= GameState.instance.player.level)) {
												actual ++;
												slotIndexMap.put(mainId + actual, subIdx);
												items[j] = subName;
												treeShopNodes.add(subName);
											}
										}
									}
								}
								
								if (showAll) {
									shopMenu.setExpandedMenu(mainId, items, shopMenu.indexOfId(mainId), Layout.lineHeight);
								} else {
									if (!passSub) {
										// The filtered menu uses the compact treeShopNodes list
										// instead of items, so rejected entries leave no gaps.
										String[] treeShopItems = new String[treeShopNodes.size()];
										for (int k = 0; k < treeShopItems.length; k ++) {
											treeShopItems[k] = (String)treeShopNodes.get(k);
											Log.d("EquipEnhanceView", "processEnhanceShop()  add the shop:" + treeShopItems[k]);
										}
										
										shopMenu.setExpandedMenu(mainId, treeShopItems, shopMenu.indexOfId(mainId), Layout.lineHeight);
									}
								}
							}
							
							if (shopList != null) {
								shopList.reset();
							}
							break;
						}
							
						case 2: {
							Vector equips = new Vector();
							// Page header: three fields read in a fixed order, then itemCount
							// records, then itemCount trailing ints.
							refreshType = di.readInt();
							listMode = di.readShort();
							itemCount = di.readInt();
							
							// refreshType is the list's total: 0 (nothing found) empties the list.
							// listMode is the page's offset, itemCount its rows (ScrollLoadListener).
							if (refreshType == 0 && listView != null) {
								listView.clear();
								listView.height = 0;
								equipList.reset();
							}
							
							Item3 equip = null;
							for (int i = 0; i < itemCount; i ++) {
								// Record layout: an ignored int, a short length with that many
								// item bytes, then a byte attr count and that many attrs.
								di.readInt();
								short length = di.readShort();
								// A length of 0 takes a copy of the item parsed by the previous
								// record and gives it its own attrs. For this reason the first
								// record must have a nonzero length.
								if (length > 0) {
									byte[] bytes = new byte[length];
									di.readFully(bytes);
									equip = Item3.parseItem(bytes);
								} else if (equip != null) {
									equip = equip.copy();
								}
								
								byte count = di.readByte();
								Item[] attrs = new Item[count];	
								for (int j = 0; j < count; j ++) {
									attrs[j] = Item.read(di);
								}
								
								// The parsed attrs replace whatever attrs the new or copied item
								// held, so each row keeps its own costs.
								equip.attrs = attrs;
								equips.add(equip);
							}
							
							// The trailing id block has to be read after every record, because it
							// follows them in the stream.
							for (int i = 0; i < itemCount; i ++) {
								int id = di.readInt();
								selectedIds.add(Integer.valueOf(id));
							}
							
							if (equips.size() > 0 && listView != null) {
								// The first page (offset 0) takes the list's place (appendItems
								// clears it first); a later page adds each row at the end.
								if (listMode == 0) {
									ClickableView[] items = MenuList.createItems(equips, listWidth, Layout.unit * 5 >> 1, false, null);
									for (int j = 0; j < items.length; j ++) {
										addRecommendLabel(items[j], (Item3)equips.get(j));
									}
									
									listView.appendItems(items);
									if (equipList != null) {
										equipList.reset();
									}
									break;
								}
								
								// A page at a nonzero offset adds each row on its own with
								// addFixedItem, after the recommend tag is attached.
								ClickableView[] items = MenuList.createItems(equips, listWidth, Layout.unit * 5 >> 1, false, null);
								for (int j = 0; j < items.length; j ++) {
									addRecommendLabel(items[j], (Item3)equips.get(j));
									listView.addFixedItem(items[j]);
								}
							}
							break;
						}
						
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Layout.closeQuietly(bi);
					Layout.closeQuietly((InputStream) di);
				}
				break;
			}
			
			default:
				break;
		}
		
		// Runs after every opcode branch, so the callback always sees the server data already
		// applied.
		if (listener != null) {
			listener.apply(packet.opcode);
		}
	}
	
	private void showSlotItem(Item3 equip) {
		Item ctrlItem = null;
		
		// Looks for the first active slot whose portrait has the same item id as the result; if no
		// slot matches, nothing changes.
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].isActive()) {
				Item portrait = slots[i].getPortrait();
				
				if (portrait != null && portrait.itemId == equip.id) {
					ctrlItem = portrait;
					break;
				}
			}
		}
		
		if (ctrlItem != null) {
			ctrlItem.showNote = true;
			// The note falls back to the empty-string resource when the description is null, so
			// showNote never pairs with a null note.
			ctrlItem.note = equip.getDescription();
			if (ctrlItem.note == null) {
				ctrlItem.note = MainActivity.instance.getString(R.string.empty_string);
			}
			
			// An open layer 15002 for this item id is treated as a CompareTooltip, and its header
			// is rebuilt with grade and quality icons and the display name.
			CompareTooltip widget = (CompareTooltip) TouchDispatcher.findLayer(15002, ctrlItem.itemId);
			if (widget != null) {
				RichText text = new RichText(Layout.unit);
				text.setColor(0xFF2E2405);
				text.appendIcons(new CachedImage[] { GameState.bgIcons[ctrlItem.grade], GameState.icons[ctrlItem.level] });
				text.appendText(ctrlItem.getDisplayName());
				widget.refreshItemInfo(text);
			}
		}
	}
	
	@Override
	public void updateClipRect() {
		int tabLeft = model.getTabOffsetX(), tabBottom = model.getArrowHeight(), tabTop = TabPanel.getCenterBorderHeight();
		
		// Space left after the bottom arrow strip and two margins. For example, height 480, arrow
		// height 60 and margin 10 give 400; the side panels are then that value minus twice the
		// border height.
		int panelHeight = height - tabBottom - (tabLeft << 1);
		
		// The left panel covers half the width and holds the two action buttons and the scrollable
		// category tree.
		ImageWidget one = new ImageWidget(tabLeft, tabLeft + tabTop, width >> 1, panelHeight - (tabTop << 1));
		one.setAccepting(true);
		one.setBgColor(0xFFE4DEC5);
		addChild(one);
		
		int targetX = Layout.gap, targetY = Layout.topY;
		// Each button is half the panel width minus two small gaps, and the fit button sits to the
		// right of enhance-all.
		enhanceAllButton = new ClickableView(oneIndex, targetX, targetY, (one.width >> 1) - (Layout.smallGap << 1), GameState.sizes[1]);
		enhanceAllButton.setFrameResizing(R.drawable.button10);
		enhanceAllButton.setSecondaryResizing(R.drawable.button15);
		enhanceAllButton.setTextStyled(MainActivity.instance.getString(R.string.equip_enhance_all), 0xFFFCDB7C, 0xFF2E2405, Layout.textSize);
		enhanceAllButton.setClickListener(buttonListener);
		one.addChild(enhanceAllButton);
		
		targetX = enhanceAllButton.x + enhanceAllButton.width + Layout.smallGap;
		targetY = enhanceAllButton.y;
		fitButton = new ClickableView(zeroIndex, targetX, targetY, enhanceAllButton.width, GameState.sizes[1]);
		fitButton.setFrameResizing(R.drawable.button10);
		fitButton.setSecondaryResizing(R.drawable.button15);
		fitButton.setTextStyled(MainActivity.instance.getString(R.string.equip_enhance_fit), 0xFFFCDB7C, 0xFF2E2405, Layout.textSize);
		fitButton.setClickListener(buttonListener);
		one.addChild(fitButton);
		
		targetX = 0;
		targetY = enhanceAllButton.y + enhanceAllButton.height + Layout.sectionGap;
		// The tree scroller takes the rest of the panel's height below the buttons.
		shopList = new KineticPanel(targetX, targetY, one.width, one.height - enhanceAllButton.y - enhanceAllButton.height - Layout.sectionGap, (byte)0);
		one.addChild(shopList);
		
		shopMenu = new ExpandableMenu(-1, 0, 0, one.width, 0);
		shopMenu.enableSubItems();
		shopMenu.setSubOffset(GameState.sizes[1], GameState.sizes[1]);
		shopMenu.setSelectListener(new TreeSelectListener(this));
		shopList.setContent(shopMenu);
		
		// The detail panel has exactly the same bounds as the left panel and starts hidden, so
		// when showEquipInfo activates it, it covers the tree.
		ImageWidget two = new ImageWidget(tabLeft, tabLeft + tabTop, width >> 1, panelHeight - (tabTop << 1));
		two.setAccepting(true);
		two.setBgColor(0xFFE4DEC5);
		two.setActive(false);
		addChild(two);
		
		contentPanel = two;
		
		itemSlot = new ItemSlot(-1, Layout.gap, Layout.topY, GameState.sizes[0], GameState.sizes[1]);
		itemSlot.setAccepting(false);
		contentPanel.addChild(itemSlot);
		
		ClickableView itemInfoButton = new ClickableView(itemInfoId, 0, itemSlot.y + Layout.gap, GameState.sizes[0], GameState.sizes[1] - (Layout.gap << 1));
		itemInfoButton.setFrameResizing(R.drawable.equip_enhance_iteminfo_back);
		itemInfoButton.x = contentPanel.width;
		// Right-aligns the info button one gap inside the detail panel; nameLabel's width below
		// takes up the room between the slot and this button.
		itemInfoButton.x -= itemInfoButton.width + Layout.gap;
		itemInfoButton.setClickListener(buttonListener);
		contentPanel.addChild(itemInfoButton);
		nameLabel = new TextLabel(itemSlot.x + itemSlot.width + Layout.labelGap, itemSlot.y);
		nameLabel.width = contentPanel.width - nameLabel.x - itemInfoButton.width - Layout.gap;
		nameLabel.height = itemSlot.height;
		nameLabel.setLineHeight(Layout.lineHeight);
		nameLabel.setTextColor(0xFF7C1E1D);
		nameLabel.setSingleLine(false);
		nameLabel.setLeftIcon(R.drawable.icon23);
		nameLabel.setEndIcon(R.drawable.icon23, true, false);
		contentPanel.addChild(nameLabel);
		
		targetX = Layout.gap;
		targetY = contentPanel.x + itemSlot.height + Layout.gap;
		itemInfoPanel = new ImageWidget(targetX, targetY, contentPanel.width - (Layout.gap << 1), contentPanel.height - itemSlot.height - (Layout.gap << 1));
		itemInfoPanel.setAccepting(true);
		itemInfoPanel.setFrameResizing(R.drawable.enhance_item_bg);
		contentPanel.addChild(itemInfoPanel);
		
		targetX = Layout.gap;
		targetY = itemInfoPanel.y + Layout.gap;
		// The description scroller takes half of the detail panel's height left below the item
		// slot.
		materialPanel = new KineticPanel(targetX, targetY, contentPanel.width - (Layout.gap << 1), (contentPanel.height - itemSlot.height - Layout.gap) >> 1, (byte)0);
		
		targetX = Layout.gap;
		targetY = Layout.gap;
		materialTitle = new TextLabel(targetX, targetY, materialPanel.width - (Layout.gap << 1), 0);
		materialTitle.setTextColor(0xFF2E2405);
		materialTitle.setAlignment(9);
		materialTitle.setSingleLine(false);
		
		materialPanel.setContent(materialTitle);
		contentPanel.addChild(materialPanel);
		
		// 分隔线
		targetX = Layout.gap;
		targetY = materialPanel.y + materialPanel.height + Layout.gap;
		separator = new ImageWidget(targetX, targetY);
		separator.setFrameWithFlags(Layout.createFrame(itemInfoPanel.width - Layout.gap, true, true), true, true);
		contentPanel.addChild(separator);
		
		// 拥有材料label区域
		targetX = Layout.gap;
		targetY = separator.y + separator.height + Layout.gap;
		// The material scroller takes what remains of itemInfoPanel below the description and
		// separator, after four gaps.
		slotPanel = new KineticPanel(targetX, targetY, materialPanel.width, itemInfoPanel.height - materialPanel.height - separator.height - (Layout.gap << 2), (byte)0);
		ContainerWidget slotContainer = new ContainerWidget(17001, 0, 0, slotPanel.width, 0);
		
		slots = new ItemSlot[16];
		slotNames = new TextLabel[16];
		slotCounts = new TextLabel[16];
		
		int rowHeight = 0, row = -1;
		// addX is the spacing for four slots per row: (itemInfoPanel width − 4 slot widths) / 5. A
		// width of 300 with 60-wide slots gives 12, and each slot starts addX past the previous
		// slot's right edge.
		int offsetX = Layout.gap, addX = (itemInfoPanel.width - (GameState.sizes[0] << 2)) / 5, offsetY = Layout.gap;
		
		// 16个槽，每行4个
		for (int i = 0; i < 16; i ++) {
			if (i % 4 == 0) {
				row ++;
				offsetX = Layout.gap;
				// rowHeight is 0 for the first row and is fixed from cell 0's count label bottom
				// plus a gap, so row r starts at r times rowHeight plus a gap.
				offsetY = row * rowHeight + Layout.gap;
			}
			
			targetX = offsetX + addX;
			targetY = offsetY;
			slots[i] = new ItemSlot(i, targetX, targetY, GameState.sizes[0], GameState.sizes[1]);
			slots[i].setClickListener(slotListener);
			slotContainer.addChild(slots[i]);
			
			slotNames[i] = new TextLabel(-1, targetX, Layout.gap + GameState.sizes[1] + slots[i].y);
			slotNames[i].setLineHeight(Layout.smallLineHeight);
			slotNames[i].setPlainText(MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis));
			slotContainer.addChild(slotNames[i]);
			
			slotCounts[i] = new TextLabel(-1, targetX, slotNames[i].y + Layout.smallLineHeight);
			slotCounts[i].setLineHeight(Layout.smallLineHeight);
			slotCounts[i].setPlainText(MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis) + MainActivity.instance.getString(R.string.ellipsis));
			slotContainer.addChild(slotCounts[i]);
			
			offsetX = targetX + GameState.sizes[0];
			rowHeight = i == 0 ? slotCounts[i].y + Layout.smallLineHeight + Layout.gap : rowHeight;
		}
		
		slotPanel.setContent(slotContainer);
		contentPanel.addChild(slotPanel);
		
		// Two vertical strips are drawn at the middle of the screen, and the list side starts
		// right after the second one.
		targetX = (width >> 1) + tabLeft;
		ImageWidget divider = new ImageWidget(targetX, tabLeft + tabTop, Layout.splitWidth, panelHeight - (tabTop << 1));
		divider.setBgColor(0xFF2E2405);
		addChild(divider);
		
		targetX = divider.x + divider.width;
		ImageWidget divider2 = new ImageWidget(targetX, tabLeft + tabTop, width >> 6, panelHeight - (tabTop << 1));
		divider2.setBgColor(0xFFA79776);
		addChild(divider2);
		
		int listLeft = divider2.x + divider2.width;
		// listWidth is half the width less the split width, the margin and twice the border
		// height; the search input takes two thirds of it and the search button one third.
		listWidth = (width >> 1) - (Layout.splitWidth + tabLeft + tabTop * 2);
		
		// 搜索输入框
		targetX = listLeft + Layout.smallGap;
		targetY = tabLeft + tabTop + Layout.topGap;
		searchInput = new ClickableView(inputId, targetX, targetY, (listWidth << 1) / 3 - tabLeft, GameState.sizes[1]);
		searchInput.setFrameResizing(R.drawable.bg_normal);
		searchInput.setCaption(MainActivity.instance.getString(R.string.equip_enhance_input_keyword));
		searchInput.setTextColor(0xFFFCDB7C);
		searchInput.setClickListener(buttonListener);
		addChild(searchInput);
		
		targetX = searchInput.x + searchInput.width + Layout.gap;
		targetY = searchInput.y;
		searchButton = new ClickableView(searchId, targetX, targetY, (listWidth / 3) - (tabLeft << 1), GameState.sizes[1]);
		searchButton.setFrameResizing(R.drawable.button10);
		searchButton.setSecondaryResizing(R.drawable.button15);
		searchButton.setTextStyled(MainActivity.instance.getString(R.string.search), 0xFFFCDB7C, 0xFF2E2405, Layout.textSize);
		searchButton.setClickListener(buttonListener);
		addChild(searchButton);
		
		// 搜索结果列表
		targetX = listLeft;
		targetY = searchInput.y + searchInput.height;
		// The result list sits below the search row, and its scroller reports state to
		// listListener; rows keep their selection and send selections to scrollListener.
		equipList = new KineticPanel(targetX, targetY, listWidth, one.height - (GameState.sizes[1] << 1), (byte)0);
		equipList.setListener(listListener);
		listView = new MenuList(listWidth, 0);
		listView.updateClipRect();
		listView.setKeepSelection(true);
		listView.setOnSelectListener(scrollListener);
		equipList.setContent(listView);
		addChild(equipList);
		
		targetX = listLeft;
		targetY = equipList.y + equipList.height;
		mixButton = new ClickableView(mixId, targetX, targetY, listWidth, GameState.sizes[1]);
		mixButton.setFrameResizing(R.drawable.button10);
		mixButton.setSecondaryResizing(R.drawable.button15);
		mixButton.setTextStyled(MainActivity.instance.getString(R.string.equip_enhance_mix), 0xFFFCDB7C, 0xFF2E2405, Layout.textSize);
		mixButton.setClickListener(buttonListener);
		// The mix button starts hidden and half transparent until something enables it.
		setMixEnabled(false);
		addChild(mixButton);
		
		// 添加导航面板
		tabs = ShopPanel.buildShopPanel(width, tabBottom);
		// The tab strip that ShopPanel builds is pinned to the bottom, in the tabBottom band kept
		// free by panelHeight.
		tabs[0].y = height - tabBottom;
		addChild(tabs[0]);
	}
	
	public final PopupDialog buildBuyDialog() {
		PopupDialog dialog = null;
		
		// Returns null without a dialog until showEquipInfo has set both the equipment and its
		// materials.
		if (selectedEquip != null && selectedMaterials != null) {
			RichText text = new RichText(Layout.unit);
			text.setColor(0xFF2E2405);
			text.appendText(MainActivity.instance.getString(R.string.new_line));
			text.appendText(MainActivity.instance.getString(R.string.equip_enhance_buy_1) + "[ ");
			// The header icons index bgIcons by the equipment's color and icons by its durability;
			// the material lines use grade and level instead.
			text.appendIcons(new CachedImage[]{GameState.bgIcons[selectedEquip.color], GameState.icons[selectedEquip.durability]});
			text.appendText(" " + selectedEquip.name + " ] x 1");
			text.appendText(MainActivity.instance.getString(R.string.new_line));
			text.appendText(MainActivity.instance.getString(R.string.equip_enhance_buy_2));
			text.appendText(MainActivity.instance.getString(R.string.new_line));
			appendAttributes(text, selectedEquip);
			
			// When an 8001 cost is present, a notice with the silver icon is added after the cost
			// lines, wrapped in the color_sharp and color_decrease strings.
			final boolean decreaseAttr = hasDecreaseAttr(selectedEquip);
			if (decreaseAttr) {
				text.appendText(MainActivity.instance.getString(R.string.new_line));
				text.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease) + MainActivity.instance.getString(R.string.tip_bind_with_silver_exchange_1) + MainActivity.instance.getString(R.string.color_sharp));
				text.appendIcon(GameState.silverIcon);
				text.appendText(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease) + MainActivity.instance.getString(R.string.tip_bind_with_silver_exchange_2) + MainActivity.instance.getString(R.string.color_sharp));
			}
			
			dialog = new PopupDialog((byte) 0);
			dialog.setText(MainActivity.instance.getString(R.string.equip_enhance_mix));
			dialog.addAlignedText(text, 33);
			// The only button closes the dialog and hands control to RefreshDialogHandler with
			// this panel; the dialog is shown before it is returned.
			dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new RefreshDialogHandler(this));
			dialog.show();
		}
		
		return dialog;
	}
}

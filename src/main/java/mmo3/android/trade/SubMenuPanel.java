/*
 * Builds a vertical, nested menu in which each item can own a child SubMenuPanel keyed by that
 * item's z order. addItem stacks items top to bottom and grows the panel height by the item height
 * plus the gap. refreshSubMenu creates or reuses the child under one item, disposes the child's
 * old contents, refills it, and expands it when autoExpand is set. notifySelect and setItemChecked
 * later find items by z order, either at the top level or in one child menu.
 */
package mmo3.android.trade;

import static mmo3.android.archive.Layout.SPACING;
import static mmo3.android.archive.Layout.TEXT_WIDTH;

import java.util.HashMap;
import java.util.Vector;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ExpandableMenu;
import mmo3.android.ui.list.ImageWidget;

public final class SubMenuPanel extends ExpandableMenu {

	private final int alignStart;
	private final int alignEnd;

	public SubMenuPanel(final int zIndex, final int indent, final int y, final int height) {
		super(zIndex, 0, indent, y, height);
		this.alignStart = 0;
		this.alignEnd = 1;
	}

	/**
	 * Constructor for child menus: it records the parent and depth, then sets the indent to twice
	 * SPACING per level, so depth 2 gives four times SPACING.
	 */
	private SubMenuPanel(final int zIndex, final SubMenuPanel parent, final int depth, final int indent, final int y) {
		this(zIndex, indent, y, 0);
		this.parent2 = parent;
		this.depth = depth;
		this.indent = (SPACING << 1) * depth;
	}

	/**
	 * Places the item at the current height, then adds the item height. A fresh list keeps the
	 * current height. An emptied list restarts at 0. Later items get a divider, when dividers are
	 * enabled, and a gap first. For example, with height 40 and gap 4, items sit at 0, 44 and 88,
	 * and the panel ends at 128.
	 */
	private void addItem(final ClickableView item, final int watermark, final int[] padding, final boolean extra) {
		if (item != null) {
			// The divider list is created on first need, and only when dividers are enabled.
			if (this.dividersEnabled && this.dividers == null) {
				this.dividers = new Vector<>();
			}
			if (this.items == null) {
				this.items = new Vector<>();
			} else if (this.items.size() == 0) {
				this.height = 0;
			} else {
				if (this.dividersEnabled) {
					final ImageWidget divider = new ImageWidget(0, this.height, this.width, this.itemGap);
					divider.setBgColor(-13753339);
					addChild(divider);
					this.dividers.add(divider);
				}
				this.height += this.itemGap;
			}
			if (this.subMenus == null) {
				this.subMenus = new HashMap<>();
			}
			// The caller's geometry is overwritten: every item spans the panel width at
			// itemHeight, and its clicks go through clickRelay.
			item.x = 0;
			item.y = this.height;
			item.width = this.width;
			item.height = this.itemHeight;
			item.setOverlayResizing(R.drawable.button16);
			item.setSecondaryResizing(R.drawable.button16_s);
			if (padding != null) {
				item.setPadding(padding[0], padding[1], padding[2], padding[3]);
			}
			item.setAlignment(33);
			item.setLineHeight(watermark);
			item.setLeftIcon(R.drawable.icon_trade_tips);
			item.setTextColor(-13753339);
			item.setFocusColor(-13753339);
			item.setClickListener(this.clickRelay);
			// Marks are added only when extra is set and the CurrencyItem's quest is
			// non-null. Each mark is shifted back by its own size so it ends at the item's edge.
			if (extra && item instanceof CurrencyItem && ((CurrencyItem) item).getQuest() != null) {
				final ImageWidget mark = new ImageWidget(0, item.width, item.height);
				mark.setFrameResizing(R.drawable.select3);
				mark.width = mark.height = item.height >> 1;
				mark.x -= mark.width;
				mark.y -= mark.height;
				mark.setActive(((CurrencyItem) item).getQuest().isComplete());
				item.addChild(mark);
				// The second mark has child id 1, which setItemChecked looks up later. It is added
				// only when followMode is 0, and it starts active when the quest's id is followed.
				if (GameState.followMode == 0) {
					final ImageWidget mark2 = new ImageWidget(1, item.width, 0);
					mark2.setFrameResizing(R.drawable.icon_mission_target);
					mark2.resizeToFrame();
					mark2.x -= mark2.width;
					item.addChild(mark2);
					mark2.setActive(GameState.isMissionFollowed(((CurrencyItem) item).getQuest().id));
				}
			}
			addChild(item);
			this.items.add(item);
			this.height += this.itemHeight;
		}
	}

	/**
	 * Does nothing unless index addresses an existing item and subMenus exists; addItem creates
	 * subMenus.
	 */
	public final void refreshSubMenu(final int zIndex, final ClickableView[] menu, final int index, final boolean extra) {
		final int watermark = TEXT_WIDTH;
		if (this.items != null && this.subMenus != null && index >= 0 && index < this.items.size() && menu != null) {
			final ClickableView item = (ClickableView) this.items.get(index);
			item.setFocusColor(-13753339);
			item.setFrameAt(R.drawable.button16, (byte) 3);
			item.setLeftIcon(R.drawable.icon_trade_list_add);
			item.setLeftAltIcon(R.drawable.icon_trade_list_sub);
			// The child is keyed by the item's z order, so repeated refreshes reuse one child. A
			// new child copies the gap, item height, toggle, padding and autoExpand settings from
			// this panel.
			SubMenuPanel submenu = (SubMenuPanel) this.subMenus.get(item.zOrder);
			if (submenu == null) {
				submenu = new SubMenuPanel(zIndex, this, this.depth + 1, item.y + item.height, this.width);
				submenu.setItemGap(this.itemGap);
				submenu.setItemHeight(this.itemHeight);
				submenu.setToggleEnabled(this.toggleEnabled);
				submenu.setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
				// The indent is copied only when indentFixed is false; otherwise the child keeps
				// its depth-based indent.
				if (!indentFixed) {
					submenu.setIndent(this.indent);
				}
				submenu.setAutoExpand(this.autoExpand);
				this.subMenus.put(item.zOrder, submenu);
				// The submenu is a child of this panel, under its item, so it is drawn and touched.
				addChild(submenu);
			}
			ClickableView subitem;
			if (submenu.items != null) {
				// Old items are removed and disposed together with any grandchild menu keyed by
				// their z order, so nothing stale stays attached before refilling.
				for (int a = 0; a < submenu.items.size(); a++) {
					subitem = (ClickableView) submenu.items.get(a);
					if (subitem != null) {
						submenu.removeChild(subitem);
						subitem.dispose();
						if (submenu.subMenus != null) {
							final ExpandableMenu subsubmenu = (ExpandableMenu) submenu.subMenus.get(subitem.zOrder);
							if (subsubmenu != null) {
								submenu.removeChild(subsubmenu);
								subsubmenu.dispose();
							}
						}
					}
				}
				submenu.items.clear();
				submenu.height = 0;
			} else {
				submenu.items = new Vector<>();
			}
			if (submenu.subMenus == null) {
				submenu.subMenus = new HashMap<>();
			} else {
				submenu.subMenus.clear();
			}
			if (menu != null && menu.length > 0) {
				// Padding is cloned so the indent is added to a copy and submenu.padding stays
				// unchanged; for example, padding 8 and indent 20 give each new item a left
				// padding of 28.
				final int[] padding = submenu.padding.clone();
				final int[] array = padding;
				final int n = 0;
				array[n] += submenu.indent;
				for (int i = 0; i < menu.length; i++) {
					submenu.addItem(menu[i], watermark, padding, extra);
				}
			}
			notifyParents(submenu);
			// With autoExpand on, the parent item is hidden, the child is shown and the layout is
			// redone. Otherwise the refilled child stays inactive.
			if (this.autoExpand) {
				item.setHidden(true);
				submenu.setActive(true);
				relayout();
			} else {
				submenu.setActive(false);
			}
		}
	}

	/**
	 * Adds a top-level item with left padding increased by this panel's indent and no quest marks.
	 */
	public final void addEntry(final ClickableView widget) {
		if (widget != null) {
			final int[] padding = this.padding.clone();
			final int[] array = padding;
			final int n = 0;
			array[n] += this.indent;
			addItem(widget, TEXT_WIDTH, padding, false);
		}
	}

	/**
	 * Looks only in the child menu keyed 7 and toggles child id 1 on the first item whose z order
	 * equals index. Nothing happens when followMode is 1, or when no item carries that mark.
	 */
	public final void setItemChecked(final int index, final boolean checked) {
		if (GameState.followMode != 1 && this.subMenus != null && this.subMenus.size() != 0) {
			final ExpandableMenu bag = (ExpandableMenu) this.subMenus.get(7);
			if (bag != null && bag.items != null && bag.items.size() != 0) {
				for (int count = bag.items.size(), i = 0; i < count; i++) {
					final ClickableView item = (ClickableView) bag.items.get(i);
					if (item != null && item.zOrder == index && item.findChildById(1) != null) {
						item.findChildById(1).setActive(checked);
						break;
					}
				}
			}
		}
	}

	/**
	 * A non-negative pos searches the child menu keyed by pos, and a negative pos searches the
	 * top-level items. It returns the first item whose z order equals id, or null.
	 */
	public final ClickableView notifySelect(final int pos, final int id) {
		if (pos >= 0) {
			if (this.subMenus == null || this.subMenus.size() == 0) {
				return null;
			}
			final ExpandableMenu menu = (ExpandableMenu) this.subMenus.get(pos);
			if (menu == null || menu.items == null || menu.items.size() == 0) {
				return null;
			}
			for (int count = menu.items.size(), j = 0; j < count; j++) {
				final ClickableView item = (ClickableView) menu.items.get(j);
				if (item != null && item.zOrder == id) {
					return item;
				}
			}
		} else {
			if (this.items == null || this.items.size() == 0) {
				return null;
			}
			for (int count = this.items.size(), j = 0; j < count; j++) {
				final ClickableView item = (ClickableView) this.items.get(j);
				if (item != null && item.zOrder == id) {
					return item;
				}
			}
		}
		return null;
	}
}

/*
 * Builds a vertical list of clickable rows in which a row can own a nested menu, forming a tree of
 * ExpandableMenu instances. The tree is linked upward by parent2 and downward through subMenus,
 * keyed by each row's zOrder. Rows come from addRow, addItem (with a square expander), addTextRow
 * or rebuildItems, and the vectors items, sideItems, textItems and dividers are matched to one
 * another by index. Clicks reach toggleItem through ChildClickRelay, which expands or collapses a
 * sub-menu, opens a tooltip for a popup row, or marks a leaf row and reports it through
 * notifySelect. After a change, relayout re-stacks the rows and open sub-menus and cascades up the
 * parent chain.
 */
package mmo3.android.ui.list;

import android.graphics.Canvas;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import com.lantenor.game.uc.R;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.screen.ScreenMetrics;

public class ExpandableMenu extends ContainerWidget {
	/**
	 * The default row height is five quarters of GameState.sizes[1]; for example, 40 * 5 = 200,
	 * and shifting right by 2 gives 50.
	 */
	protected int itemHeight = GameState.sizes[1] * 5 >> 2;
	protected int itemGap = 0;
	protected boolean autoExpand = false;
	/**
	 * Left, top, right and bottom insets. Rows copy this array when they are built, adding indent
	 * to the left entry, so a later change only affects rows built afterwards. Sub-menus take
	 * their own copy when they are created.
	 */
	protected int[] padding = { Layout.marginH, Layout.marginV, Layout.marginH, Layout.marginV };
	protected int indent = 0;
	/**
	 * Stays true until setIndent is called; while true, new sub-menus keep their own depth-based
	 * indent instead of inheriting this one.
	 */
	protected boolean indentFixed = true;
	/**
	 * When false, clicking a leaf row only reports the choice and leaves the hidden flags
	 * untouched.
	 */
	protected boolean toggleEnabled = true;
	protected byte mode = 0;
	private CachedImage background = null;
	private boolean visible2 = true;
	protected boolean dividersEnabled = false;
	/**
	 * Parallel lists: items holds the rows, sideItems the expander squares from addItem and
	 * textItems the description labels from addTextRow, matched to rows by index.
	 */
	public Vector items, sideItems, textItems, sideTexts;
	/**
	 * Holds one bar per gap between rows, so dividers[i - 1] sits above items[i].
	 */
	protected Vector dividers;
	private int spare = 0;
	/**
	 * Maps a row's zOrder to the sub-menu under it; for a popup row it maps to a zero-size marker
	 * menu.
	 */
	protected HashMap subMenus;
	protected boolean subItemsEnabled = false;
	/**
	 * This is both the side of the expander square and the height of rows built by addItem.
	 */
	private int subWidth = 0;
	/**
	 * The x position where addItem rows start, leaving room for the expander.
	 */
	private int subOffset = 0;
	/**
	 * When set, relayout positions description labels and no longer places open sub-menus.
	 */
	protected boolean labelsEnabled = false;
	private OnLayoutChangedListener layoutListener;
	protected ClickListener clickRelay;
	private OnItemChosenListener selectListener;
	private final int baseIndex = 0, stepIndex = 1;
	/**
	 * The enclosing menu, or null at the root; notifySelect, notifyParents and relayout climb
	 * through it.
	 */
	protected ExpandableMenu parent2;
	protected int depth;
	int nextY = 0;
	private int plusIcon, minusIcon;
    /**
     * Set on the marker sub-menu created by setPopupMenu, so that toggleItem opens a tooltip for
     * its row.
     */
    private boolean popup;
    private HashMap popupTexts;

	public ExpandableMenu(int ZOrder, int x, int y, int w, int h) {
		super(ZOrder, x, y, w, h);
        plusIcon = -1;
        minusIcon = -1;
        popup = false;
        popupTexts = new HashMap();
		// Every row this menu creates shares this relay.
		clickRelay = new ChildClickRelay(this);
		setZOrder(ZOrder);
	}

	/**
	 * Creates a nested menu with zero height at x 0 and y offsetY. Its indent is twice
	 * Layout.indentStep per level; for example, a step of 8 at depth 2 gives 32.
	 */
	private ExpandableMenu(int ZOrder, ExpandableMenu parent, int depth, int offsetY, int w) {
		this(ZOrder, 0, offsetY, w, 0);
		this.parent2 = parent;
		this.depth = depth;
		indent = (Layout.indentStep << 1) * depth;
	}

	/**
	 * Clears the hidden flag of every leaf row in the whole tree, so that afterwards only the leaf
	 * toggleItem marks next carries it. Header rows that own a sub-menu keep their flag. The
	 * method scans this menu, recurses into each sub-menu except exclude, then climbs. The top
	 * menu clamps the scroll of an enclosing KineticPanel, and climbing stops at any menu whose
	 * items are null.
	 */
	protected final void notifyParents(ExpandableMenu exclude) {
		ExpandableMenu t = this;
		while (t.items != null) {
		    ClickableView v;
			for (int i = 0; i < t.items.size(); i++) {
				v = (ClickableView) t.items.get(i);
                final ExpandableMenu sub = (ExpandableMenu) t.subMenus.get(v.zOrder);
                if (sub == null) {
                    v.setHidden(false);
                } else if (sub != exclude) {
                    // Passing t as exclude stops the child from climbing back up into this menu.
                    sub.notifyParents(t);
                }
			}
			// move up to the parent, skipping the branch just handled
			if ((t.parent2 != null) && (t.parent2 != exclude)) {
				final ExpandableMenu next = t.parent2;
				exclude = t;
				t = next;
				continue;
			}
			if (t.parent instanceof KineticPanel) {
				((KineticPanel) t.parent).clampScroll();
			}
			break;
		}
	}

	/**
	 * The row's zOrder selects its sub-menu. With no sub-menu, the row is a leaf that is marked
	 * and reported. A popup marker opens a tooltip. Otherwise the sub-menu is collapsed or
	 * expanded and the tree is re-laid out. A header row has hidden set while its sub-menu is
	 * open.
	 */
	void toggleItem(final ClickableView v, final boolean relayEvent) {
		int idx = v.zOrder;
		ExpandableMenu sub = (ExpandableMenu) subMenus.get(idx);
		if (sub == null) {
			if (toggleEnabled) {
				if (v.hidden) {
					// Clicking the leaf that is already marked neither re-marks nor re-reports it.
					return;
				}
				// Unmarks every other leaf in the tree first, so the mark set below is the only
				// one.
				notifyParents(this);
				if (relayEvent) {
					v.fireClick();
				} else {
					v.setHidden(true);
				}
				// groupId is this menu's own zOrder, so a listener further up can tell which
				// sub-menu the row belongs to.
				notifySelect(zOrder, idx);
			} else {
				notifySelect(zOrder, idx);
			}
            return;
		} else if (sub.popup) {
            final CompareTooltip popup = new CompareTooltip(v, true, true);
            // The row's zOrder, cut to a short, is the quest id. When no quest matches, the
            // tooltip is built but never shown, and the layout is left unchanged.
            final QuestData npc = GameState.findQuest((short) v.zOrder);
            if (npc != null) {
                popup.showStringChoices((String[]) popupTexts.get(Integer.valueOf(v.zOrder)), new NpcFindClickListener(this, popup, npc));
                popup.show();
            }
            return;
        } else if (sub.isActive()) {
            sub.setActive(false);
            v.setHidden(false);
            idx = sub.zOrder;
            // The expander shares the row's zOrder, so the first side item with that zOrder gets
            // the collapsed frame.
            if (sideItems != null) {
                for (int i=0; i<sideItems.size(); i++) {
                    ClickableView c = (ClickableView)sideItems.get(i);
                    if (c.zOrder == v.zOrder) {
                        c.setFrameResizing(R.drawable.equip_enhance_list_plus);
                        break;
                    }
                }
            }
        } else {
            sub.setActive(true);
            v.setHidden(true);
            idx = sub.zOrder;
            if (sideItems != null) {
                for (int i=0; i<sideItems.size(); i++) {
                    ClickableView c = (ClickableView)sideItems.get(i);
                    if (c.zOrder == v.zOrder) {
                        c.setFrameResizing(R.drawable.equip_enhance_list_sub);
                        break;
                    }
                }
            }
            // When expanding with relayEvent set, the first child row receives a click as well.
            if (relayEvent && sub.items != null && sub.items.size() > 0) {
                final ClickableView a = (ClickableView) sub.items.get(0);
                if (a != null) {
                    a.fireClick();
                }
            }
        }
		relayout();
	}

	/**
	 * Disposes every row together with its sub-menu, expander and divider. It then builds one row
	 * per string, with zOrder equal to its index, so lookups by index and by zOrder agree. A null
	 * or empty array leaves no rows. textItems and popupTexts are left as they are.
	 */
	private void rebuildItems(final String[] text, final int background, final int activeBackground,
			final int fontSize, final int textColor, final int endIcon) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				ClickableView v = (ClickableView) items.get(i);
				if (v != null) {
					removeChild(v);
					v.dispose();
					if (subMenus != null) {
						final ExpandableMenu sub = (ExpandableMenu) subMenus.get(v.zOrder);
						if (sub != null) {
							removeChild(sub);
							sub.dispose();
						}
					}
				}
			}
			items.clear();
			if (sideItems != null) {
				for (int i = 0; i < sideItems.size(); i++) {
					final ClickableView s = (ClickableView) sideItems.get(i);
					removeChild(s);
					s.dispose();
				}
				sideItems.clear();
			}
			if (dividers != null) {
				for (int i = 0; i < dividers.size(); i++) {
					final ImageWidget d = (ImageWidget) dividers.get(i);
					removeChild(d);
					d.dispose();
				}
				dividers.clear();
			}
			height = 0;
		} else {
			items = new Vector();
		}
		if (subMenus == null) {
			subMenus = new HashMap();
		} else {
			subMenus.clear();
		}
		if ((text != null) && (text.length > 0)) {
			int[] pad = padding.clone();
			pad[0] += indent;
			for (int idx = 0; idx < text.length; idx++) {
				if (subItemsEnabled) {
					addItem(idx, text[idx], background, activeBackground, endIcon, fontSize, textColor, pad);
				} else {
					addRow(idx, text[idx], background, activeBackground, endIcon, fontSize, textColor, pad);
				}
			}
		}
	}

	/**
	 * Appends a full-width row at the current bottom; height holds the running bottom edge. For
	 * example, with itemHeight 50 and itemGap 2, rows land at y 0, 52 and 104, dividers at 50 and
	 * 102, and height ends at 154.
	 */
	private void addRow(int ZOrder, final String text, final int background, final int activeBackground,
			final int endIcon, final int fontSize, final int textColor, final int[] pad) {
		if (dividersEnabled && (dividers == null)) {
			dividers = new Vector();
		}
		if (items == null) {
			items = new Vector();
		} else {
			if (items.size() == 0) {
				height = 0;
			} else {
				if (dividersEnabled) {
					final ImageWidget divider = new ImageWidget(0, height, width, itemGap);
					divider.setBgColor(textColor);
					addChild(divider);
					dividers.add(divider);
				}
				height += itemGap;
			}
		}
		if (subMenus == null) {
			subMenus = new HashMap();
		}
		ClickableView v = new ClickableView(ZOrder, 0, height, width, itemHeight);
		// A value of 0 or below means no frame; callers pass -1.
		if (background > 0) v.setFrameResizing(background);
		if (activeBackground > 0) v.setSecondaryResizing(activeBackground);
		if (pad != null) v.setPadding(pad[0], pad[1], pad[2], pad[3]);
        v.setAlignment(33);
        v.setLineHeight(fontSize);
        if (endIcon > 0) v.setEndIcon(endIcon, false, false);
		v.setText(text, textColor);
		v.setFocusColor(0xFF2E2405);
		v.setClickListener(clickRelay);
		addChild(v);
		items.add(v);
		height += itemHeight;
	}

	// Reports the choice to the nearest menu up the tree that has a selection listener.
	private void notifySelect(int groupId, int itemId) {
		ExpandableMenu m;
		for (m = this; m.selectListener == null; m = m.parent2) {
			if (m.parent2 == null) {
				return;
			}
		}
		// The ids passed are those of the menu that received the click, not of the menu that holds
		// the listener.
		m.selectListener.onItemChosen(groupId, itemId);
	}

	@Override
	public final void onUpdate() {
		super.onUpdate();
		if (background != null) {
			background.release();
			background = null;
		}
	}

    /**
     * Both values are read only when addItem builds a row, so set them first.
     */
    public final void setSubOffset(int width, int offset) {
        subWidth = width;
        subOffset = offset;
	}

	public final void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

    /**
     * Appends one plain row with a caller-chosen zOrder, without calling relayout.
     */
    public final void addButton(final int zOrder, final String text) {
        int[] pad = padding.clone();
        pad[0] += indent;

        addRow(zOrder, text, R.drawable.button16, R.drawable.button16_s, R.drawable.icon_trade_tips, Layout.fontSmall, 0xFF2E2405, pad);
    }

	/**
	 * Works like addRow, but places a subWidth square expander at x 0 and the text row from
	 * subOffset to the right edge. Both share ZOrder, so a click on either toggles the same
	 * sub-menu. For example, subWidth 40, subOffset 48 and width 300 give a 40x40 expander and a
	 * row 252 wide and 40 tall.
	 */
	public final void addItem(int ZOrder, String text, int background, int activeBackground, int endIcon, int fontSize, int textColor, int[] pad) {
		if (dividersEnabled && (dividers == null)) {
			dividers = new Vector();
		}
		if (items == null) {
			items = new Vector();
		} else {
			if (items.size() == 0) {
				height = 0;
			} else {
				if (dividersEnabled) {
					final ImageWidget divider = new ImageWidget(0, height, width, itemGap);
					divider.setBgColor(textColor);
					addChild(divider);
					dividers.add(divider);
				}
				height += itemGap;
			}
		}
		if (subMenus == null) {
			subMenus = new HashMap();
		}
        if (sideItems == null) {
            sideItems = new Vector();
        }

        ClickableView expand = new ClickableView(ZOrder, 0, height, subWidth, subWidth);
        expand.setClickListener(clickRelay);
        expand.setActive(false);
        addChild(expand);
        sideItems.add(expand);

		ClickableView v = new ClickableView(ZOrder, subOffset, height, width - subOffset, subWidth);
		if (background > 0) v.setFrameResizing(background);
		if (activeBackground > 0) v.setSecondaryResizing(activeBackground);
		if (pad != null) v.setPadding(pad[0], pad[1], pad[2], pad[3]);
		v.setAlignment(36);
		v.setLineHeight(fontSize);
		if (endIcon > 0) v.setEndIcon(endIcon, false, false);
		v.setText(text, textColor);
		v.setFocusColor(0xFF2E2405);
		v.setClickListener(clickRelay);
		addChild(v);
		items.add(v);
		height += subWidth;
	}

	/**
	 * Appends a title row with a multi-line description below it. The start y is rebuilt from the
	 * row heights, plus itemGap for each row after the first when dividers exist. Open sub-menus
	 * are not counted.
	 */
	public final void addTextRow(int ZOrder, String text, int fontSize, String description, int descFontSize) {
		if ((items != null) && (items.size() > 0)) {
			int i = 0;
			for (int s = 0; s < items.size(); s++) {
				ClickableView h_in = (ClickableView) items.get(s);
				i += h_in.height;
			}
			if ((dividers != null) && (dividers.size() > 0)) {
				i += (items.size() - 1) * itemGap;
			}
			nextY = i;
		} else {
			nextY = 0;
		}
		if (dividersEnabled && (dividers == null)) {
			dividers = new Vector();
		}
		if (items == null) {
			items = new Vector();
		} else {
			if (items.size() == 0) {
				nextY = 0;
			} else {
				if (dividersEnabled) {
					final ImageWidget divider = new ImageWidget(0, nextY, width, itemGap);
					divider.setBgColor(0xFFFFFFFF);
					addChild(divider);
					dividers.add(divider);
				}
				nextY += itemGap;
			}
		}
		if (textItems == null) {
			textItems = new Vector();
		}
        if (sideTexts == null) {
            sideTexts = new Vector();
        }
		if (subMenus == null) {
			subMenus = new HashMap();
		}
        // only used to measure how many lines the description needs
        TextLabel htmlLabel = new TextLabel(ZOrder, 0, nextY, width,  height);
        htmlLabel.setLineHeight(descFontSize);
        htmlLabel.setAlignment(1);
        htmlLabel.setPlainText(description);
        htmlLabel.setTextColor(0xFFFF0000);
        htmlLabel.setLineSpacing(Layout.lineSpacing);
        htmlLabel.setSingleLine(false);

        // Each line takes descFontSize plus the spacing, minus one trailing spacing; for example,
        // font 20, spacing 4 and three lines give 24 * 3 - 4 = 68.
        int h = h=(descFontSize+Layout.lineSpacing)*htmlLabel.getLines().length-Layout.lineSpacing;
		int y = nextY;
		// From here this local shadows the height field; the measuring label above got the field's
		// value. Example: 2 * textPadding 6 + 68 + fontSize 24 = 104.
		int height = Layout.textPadding * 2 + (h + fontSize);
		ClickableView v = new ClickableView(ZOrder, 0, y, width, height);
		v.setBgColor(0x77E4DEC5);
		v.setAlignment(9);
		v.setLineHeight(fontSize);
		v.setText(text, 0xFFFFFFFF);
		v.setFocusColor(0xFF2E2405);
		v.setClickListener(clickRelay);
		addChild(v);
		items.add(v);

        y += fontSize;
		y += Layout.textPadding;
        TextLabel descLabel = new TextLabel(ZOrder, 0, y, width,  h);
        descLabel.setLineHeight(descFontSize);
        descLabel.setAlignment(1);
        descLabel.setPlainText(description);
        descLabel.setTextColor(0xFFFFFFFF);
        descLabel.setShadowRadius(Layout.shadowRadius);
        descLabel.setShadowColor(0xFFFF0000);
        descLabel.setLineSpacing(Layout.lineSpacing);
        descLabel.setSingleLine(false);
        addChild(descLabel);
        textItems.add(descLabel);
        htmlLabel.dispose();

		// This method never adds to the height field, so relayout is what recomputes it.
		relayout();
	}

	/**
	 * Creates the sub-menu under row idx once per row zOrder, then rebuilds its rows from text on
	 * every call. The sub-menu inherits the gap, row height, toggle mode, a copy of the padding
	 * and autoExpand. An out-of-range idx or null text does nothing. ZOrder becomes the sub-menu's
	 * own zOrder, which is reported as groupId.
	 */
	public final void setItemSubMenu(int ZOrder, String[] text, int idx) {
		if ((items != null) && (subMenus != null)) {
            if ((idx >= 0) && (idx < items.size()) && (text != null)) {
                final ClickableView v = (ClickableView) items.get(idx);
                v.setFocusColor(0xFF2E2405);
                v.setFrameAt(R.drawable.button16, (byte) 3);
                v.setEndIcon(R.drawable.icon_trade_list_add, false, false);
                v.setEndAltIcon(R.drawable.icon_trade_list_sub);
                ExpandableMenu sub = (ExpandableMenu) subMenus.get(v.zOrder);
                if (sub == null) {
                    sub = new ExpandableMenu(ZOrder, this, depth + 1, v.y + v.height, width);
                    sub.itemGap = itemGap;
                    sub.itemHeight = itemHeight;
                    sub.toggleEnabled = toggleEnabled;
                    final int left = padding[0];
                    final int top = padding[1];
                    final int right = padding[2];
                    final int bottom = padding[3];
                    sub.padding[0] = left;
                    sub.padding[1] = top;
                    sub.padding[2] = right;
                    sub.padding[3] = bottom;
                    if (!indentFixed) {
                        sub.indent = indent;
                        sub.indentFixed = false;
                    }
                    sub.autoExpand = autoExpand;
                    subMenus.put(v.zOrder, sub);
                }
                sub.rebuildItems(text, R.drawable.button16, R.drawable.button16_s, Layout.fontSmall, 0xFF2E2405, R.drawable.icon_trade_tips);
                addChild(sub);
                // With autoExpand the group opens at once and its header is marked, as toggleItem
                // would do; otherwise it starts collapsed.
                if (autoExpand) {
                    v.setHidden(true);
                    sub.setActive(true);
                    relayout();
                } else {
                    sub.setActive(false);
                }
			}
		}
	}

	/**
	 * A variant for rows built by addItem, so sideItems must hold an expander at idx. The sub-menu
	 * builds its own expander rows and doubles subOffset, so 48 becomes 96 one level down and 192
	 * two levels down. The expander frame shows plus while the group is collapsed.
	 */
	public final void setExpandedMenu(int ZOrder, String[] text, int idx, int fontSize) {
		if ((items != null) && (subMenus != null)) {
			if ((idx >= 0) && (idx < items.size()) && (text != null)) {
                ClickableView v1 = (ClickableView) sideItems.get(idx);
                v1.setActive(true);
                final ClickableView v = (ClickableView) items.get(idx);
                v.setFocusColor(0xFF2E2405);
				ExpandableMenu l = (ExpandableMenu) subMenus.get(v.zOrder);
				if (l == null) {
                    l = new ExpandableMenu(ZOrder, this, depth + 1, v.y + v.height, width);
					l.itemGap = itemGap;
					l.itemHeight = itemHeight;
					l.toggleEnabled = toggleEnabled;
					final int left = padding[0];
					final int top = padding[1];
					final int right = padding[2];
					final int bottom = padding[3];
					l.padding[0] = left;
					l.padding[1] = top;
					l.padding[2] = right;
					l.padding[3] = bottom;
					if (!indentFixed) {
						l.indent = indent;
						l.indentFixed = false;
					}
					l.autoExpand = autoExpand;
					subMenus.put(v.zOrder, l);
				}
				l.subItemsEnabled = true;
                l.subWidth = subWidth;
                l.subOffset = subOffset<<1;
				// The -1 values fail the > 0 checks, so these rows get no active background and no
				// end icon.
				l.rebuildItems(text, R.drawable.equip_enhance_btn_bg, -1, fontSize, 0xFFFCDB7C, -1);
				addChild(l);
                plusIcon = R.drawable.equip_enhance_list_plus;
                minusIcon = R.drawable.equip_enhance_list_sub;
				if (autoExpand) {
                    v1.setFrameResizing(R.drawable.equip_enhance_list_sub);
					v.setHidden(true);
					l.setActive(true);
					relayout();
				} else {
                    v1.setFrameResizing(R.drawable.equip_enhance_list_plus);
					l.setActive(false);
				}
			}
		}
	}

	@Override
	public final void drawBackground(final Canvas canvas) {
		if (background != null) {
			if (background.getWidth() == width && background.getHeight() == height) {
				background.drawCentered(canvas, padding[0], padding[1], width - padding[0] - padding[2], height - padding[1] - padding[3],
                                        ScreenMetrics.paint);
			} else {
				background.drawNinePatch(canvas, padding[0], padding[1], width - padding[0] - padding[2], height - padding[1] - padding[3],
                                         ScreenMetrics.paint);
			}
		}
		super.drawBackground(canvas);
	}

	public final void setLayoutListener(final OnLayoutChangedListener listener) {
		layoutListener = listener;
	}

	public final void setSelectListener(final OnItemChosenListener listener) {
		selectListener = listener;
	}

	public final void setAutoExpand(final boolean expand) {
		autoExpand = expand;
	}

	/**
	 * Replaces all rows; their zOrders become 0 to n - 1.
	 */
	public final void setMenuItems(final String[] items) {
		rebuildItems(items, R.drawable.button16, R.drawable.button16_s, Layout.buttonHeight, 0xFF2E2405,
                    R.drawable.icon_trade_tips);
	}

	/**
	 * Toggles rather than sets, so an open row collapses whatever the value of open. open is
	 * passed as relayEvent: on a leaf it fires the row's click instead of marking it, and on
	 * expanding it also clicks the first child row.
	 */
	public final void setExpanded(int idx, boolean open) {
		if (items != null) {
			if (idx >= 0 && idx < items.size()) {
				ClickableView v = (ClickableView) items.get(idx);
				if (v != null) {
					toggleItem(v, open);
				}
			}
		}
	}

    /**
     * A zero-size inactive sub-menu marks the row, so toggleItem shows a tooltip instead of
     * expanding. The texts are stored under the row's zOrder, where toggleItem reads them back.
     */
    public final void setPopupMenu(int ZOrder, String[] text, int idx) {
        if ((items != null) && (subMenus != null)) {
            if ((idx >= 0) && (idx < items.size()) && (text != null)) {
                final ClickableView v = (ClickableView) items.get(idx);
                ExpandableMenu sub = (ExpandableMenu) subMenus.get(v.zOrder);
                if (sub == null) {
                    sub = new ExpandableMenu(ZOrder, this, depth + 1, 0, 0);
                    sub.setActive(false);
                    sub.popup = true;
                    subMenus.put(v.zOrder, sub);
                }
                relayout();
                // The texts are replaced on every call, even when the marker menu already exists.
                popupTexts.put(v.zOrder, text);
            }
        }
    }

	public final void enableDividers() {
		dividersEnabled = true;
	}

	public final void enableSubItems() {
		subItemsEnabled = true;
	}

	/**
	 * Removes the row whose zOrder equals id, along with the expander, the label (when
	 * labelsEnabled) and the sub-menu, then re-stacks. relayout places dividers by index, so
	 * dropping the first or the last still leaves n - 1 dividers for n rows. An unknown id does
	 * nothing.
	 */
	public final void removeItem(int id) {
		if ((items == null) || (items.size() == 0)) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			ClickableView v = (ClickableView) items.get(i);
			if ((v != null) && v.zOrder == id) {
				if (dividersEnabled && (dividers != null) && dividers.size() > 0) {
					if (i == 0) {
						final ImageWidget divider = (ImageWidget) dividers.get(0);
						dividers.remove(divider);
						removeChild(divider);
						divider.dispose();
					} else {
						final ImageWidget divider = (ImageWidget) dividers.get(dividers.size() - 1);
						dividers.remove(divider);
						removeChild(divider);
						divider.dispose();
					}
				}
				if (labelsEnabled && (textItems != null) && textItems.size() > i) {
					TextLabel t = (TextLabel) textItems.get(i);
					textItems.remove(t);
					removeChild(t);
					t.dispose();
				}
				if ((sideItems != null) && (sideItems.size() > i)) {
					ClickableView s = (ClickableView) sideItems.get(i);
					sideItems.remove(s);
					removeChild(s);
					s.dispose();
				}
				items.remove(v);
				removeChild(v);
				v.dispose();
				final ExpandableMenu sub = (ExpandableMenu) subMenus.get(id);
				if (sub != null) {
					subMenus.remove(Integer.valueOf(id));
					removeChild(sub);
					sub.dispose();
				}
				relayout();
				return;
			}
		}
	}

	/**
	 * Sub-menus created after this call inherit the indent.
	 */
	public final void setIndent(int indent) {
		this.indent = indent;
		indentFixed = false;
	}

	/**
	 * Removes row subId from the sub-menu under row id, which must exist; later passes of the loop
	 * find no match and return at once.
	 */
	public final void removeFromSubMenu(int id, int subId) {
		if ((subMenus == null) || subMenus.size() == 0) {
			return;
		}
		for (int i = 0; i < subMenus.size(); i++) {
			ExpandableMenu sub = (ExpandableMenu) subMenus.get(id);
			sub.removeItem(subId);
		}
	}

	public final void setToggleEnabled(boolean enabled) {
		toggleEnabled = enabled;
	}

	public final int indexOfId(int id) {
		if ((items == null) || items.size() == 0) {
			return -1;
		}
		for (int i = 0; i < items.size(); i++) {
			ClickableView v = (ClickableView) items.get(i);
			if (v == items.get(i)) {
				int zOrder = v.zOrder;
				if (zOrder == id) {
					return i;
				}
			}
		}
		return -1;
	}

	public final void setItemHeight(int h) {
		itemHeight = h;
	}

	public final void enableLabels() {
		labelsEnabled = true;
	}

	public final void setItemGap(int i) {
		itemGap = i;
	}

	public final void collapseItem(final int idx) {
		setExpanded(idx, false);
	}

	/**
	 * Walks backwards so that index i still matches the parallel vectors as rows go. Row i drops
	 * divider i - 1, and expanders are dropped only when subItemsEnabled. Any sub-menus left in
	 * the map are disposed too. height is reset without relayout or the listener.
	 */
	public final void clearItems() {
		if ((items == null) || (items.size() == 0)) {
			return;
		}
		for (int i = items.size() - 1; i >= 0; i--) {
			final ClickableView v = (ClickableView) items.get(i);
			if (v != null) {
				if (i > 0 && dividersEnabled && (dividers != null) && dividers.size() >= i) {
					final ImageWidget divider = (ImageWidget) dividers.get(i - 1);
					dividers.remove(divider);
					removeChild(divider);
					divider.dispose();
				}
				if (labelsEnabled && (textItems != null) && (textItems.size() > i)) {
					TextLabel t = (TextLabel) textItems.get(i);
					textItems.remove(t);
					removeChild(t);
					t.dispose();
				}
                if (subItemsEnabled && (sideItems != null) && (sideItems.size() > i)) {
                    ClickableView s = (ClickableView) sideItems.get(i);
                    sideItems.remove(s);
                    removeChild(s);
                    s.dispose();
                }

				items.remove(v);
				removeChild(v);
				v.dispose();
				final ExpandableMenu sub = (ExpandableMenu) subMenus.get(v.zOrder);
				if (sub != null) {
					subMenus.remove(Integer.valueOf(v.zOrder));
					removeChild(sub);
					sub.dispose();
				}
			}
		}
		if (!subMenus.isEmpty()) {
			Collection c = subMenus.values();
			if (c.size() > 0) {
				final Object[] tempItems = new ExpandableMenu[c.size()];
				c.toArray(tempItems);
				for (int i = 0; i < tempItems.length; i++) {
					if (tempItems[i] != null) {
						final ExpandableMenu menu = (ExpandableMenu) tempItems[i];
						removeChild(menu);
						menu.dispose();
					}
				}
			}
			subMenus.clear();
		}
		height = 0;
	}

	/**
	 * Places each row at the running h, its divider in the gap just above it, and its expander at
	 * the same y. Its label goes at titleOffset + textPadding below the row top, and an open
	 * sub-menu goes directly beneath the row. With three closed rows 50 tall and a gap of 2, rows
	 * land at y 0, 52 and 104 and height becomes 156.
	 */
	protected final void relayout() {
		int h = 0;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (dividersEnabled && (dividers != null) && i > 0) {
					final ImageWidget divider = (ImageWidget) dividers.get(i - 1);
					divider.y = h - itemGap;
				}
				final ClickableView v = (ClickableView) items.get(i);
				v.y = h;
                if (subItemsEnabled && (sideItems != null) && (sideItems.size() > i)) {
                    ClickableView v1 = (ClickableView)sideItems.get(i);
                    v1.y = v.y;
                }
				if (labelsEnabled && (textItems != null) && (textItems.size() > i)) {
					TextLabel t = (TextLabel)textItems.get(i);
					t.y = Layout.titleOffset + h + Layout.textPadding;
				}
				h += v.height + itemGap;
				final ExpandableMenu sub = (ExpandableMenu) subMenus.get(v.zOrder);
				if ((sub != null) && sub.isActive()) {
                    if (!labelsEnabled) {
                        sub.y = h;
                        h += sub.height;
                        if (i < items.size() - 1) {
                            h += itemGap;
                        }
                    }
				}
			}
		}
		height = h;
		// The parent re-stacks next, reading this menu's new height; each menu on the way up fires
		// its own listener.
		if (parent2 != null) {
			parent2.relayout();
		}
		if (layoutListener != null) {
			layoutListener.onLayoutChanged();
		}
	}
}

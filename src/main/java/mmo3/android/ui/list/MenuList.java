/*
 * Implements a vertical list of clickable rows inside a container. It keeps its rows in `items`,
 * in the same order as they are added as children, and sets its own height to the stacked height
 * of those rows. Rows come from text arrays or from ready-made views such as MenuItemCell arrays
 * built by createItems. Every add path applies the shared normal and selected row backgrounds and
 * registers the list as click listener. A click is mapped back to an index, then selectIndex
 * updates the previous and new rows and notifies the OnSelectListener.
 */
package mmo3.android.ui.list;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcExitState;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.QuestData;
import game.android.battle.Skill2;
import game.main.GameResources;

import java.util.Vector;

public final class MenuList
extends ContainerWidget
implements ClickListener
{
  /**
   * Row height used by the text helpers and as the starting itemHeight. For example, sizes[1] = 64
   * gives 80.
   */
  private static final int defaultItemHeight = GameState.sizes[1] * 5 >> 2;
  /**
   * One Paint shared by every MenuList instance. It is created lazily by the background builders
   * and is restyled on each use.
   */
  private static Paint paint;
  private int itemHeight = defaultItemHeight;
  private boolean keepSelection = true;
  /**
   * Frame image applied to every row as its main frame. It is released and replaced whenever the
   * backgrounds are rebuilt.
   */
  private CachedImage normalBackground;
  private OnSelectListener listener;
  /**
   * Secondary frame image applied to every row. The lists built here use it as the selected-state
   * look.
   */
  private CachedImage selectedBackground;
  /**
   * Starts at 0 even when the list is empty. getSelectedItem then returns null until rows exist.
   */
  private int selectedIndex = 0;
  /**
   * Rows in display order. Each row is also a child of this container, so both must be removed
   * together.
   */
  private Vector items = new Vector();

  public MenuList(int width, int height)
  {
    super(11004, 0, 0, width, height);
  }

  /**
   * Removes rows from the end backwards so each remaining index stays valid. It removes each row
   * from the children and disposes it, and skips null entries. Height and selectedIndex are left
   * unchanged.
   */
  private void clearItems(Vector list)
  {
    if ((list == null) || (list.isEmpty()))
      return;
    for (int i = -1 + list.size(); i >= 0; --i)
    {
      ClickableView item = (ClickableView)list.remove(i);
      if (item == null)
        continue;
      super.removeChild(item);
      item.dispose();
    }
  }

  /**
   * Replaces all rows with one text row per string, each rowHeight high, stacked from y = 0. For
   * example, three texts at 40 give rows at 0, 40 and 80 and a height of 120. Null or empty input
   * only sets the height to 0 and keeps the existing rows.
   */
  private void fillTexts(String[] texts, int rowHeight, int textColor, int strokeColor, int anchor)
  {
    if ((texts != null) && (texts.length > 0))
    {
      clearItems(this.items);
      this.itemHeight = rowHeight;
      int i = 0;
      while (true)
      {
        if (i >= texts.length)
          break;
        // The row id is its index, so a row's id matches its position right after a fill.
        ClickableView item = new ClickableView(i, 0, i * this.itemHeight, this.width, this.itemHeight);
        item.setAlignment(anchor);
        item.setJustifiedText(texts[i], false);
        // Text and stroke colours are applied only when strokeColor is nonzero, so callers
        // passing 0 keep the item defaults.
        if (strokeColor != 0)
        {
          item.setTextColor(textColor);
          item.setShadowColor(strokeColor);
        }
        if (this.normalBackground != null)
          item.setFrameWithFlags(this.normalBackground, false, false);
        if (this.selectedBackground != null)
          item.setSecondaryFrameObject(this.selectedBackground, false);
        if (this.listener != null)
          item.setClickListener(this);
        super.addChild(item);
        this.items.add(item);
        ++i;
      }
      this.height = (texts.length * this.itemHeight);
    }
    else
    {
      this.height = 0;
    }
  }

  /**
   * Returns null when data is null or empty; otherwise one MenuItemCell per entry. Row i is placed
   * at y = i * rowHeight.
   */
  public static ClickableView[] createItems(Vector data, int width, int rowHeight, boolean showCount, ClickListener detailListener)
  {
    return createItemsFull(data, width, rowHeight, showCount, detailListener, false);
  }

  public static ClickableView[] createItemsFull(Vector data, int width, int rowHeight, boolean showCount, ClickListener detailListener, boolean dimmed)
  {
    ClickableView[] cells = null;
    if ((data != null) && (data.size() > 0))
    {
      // The runtime array type is MenuItemCell[], so only MenuItemCell objects can be stored into
      // the returned array.
      cells = new MenuItemCell[data.size()];
      for (int i = 0; i < data.size(); ++i)
      {
        Object entry = data.get(i);
        MenuItemCell cell = new MenuItemCell(i, i * rowHeight, width, rowHeight, entry, showCount, dimmed);
        if ((entry instanceof Skill2))
          cell.setJustifiedText(((Skill2)entry).name, false);
        else if (entry instanceof QuestData)
          cell.setJustifiedText(((QuestData)entry).name, false);
        else
          cell.setJustifiedText(((Item3)entry).name, false);
        if (detailListener != null)
        {
          // The detail button reuses the row's z-order as its id and starts at 7/8 of the row
          // width. For example, width 320 puts it at x = 280.
          ClickableView detailButton = new ClickableView(cell.zOrder, cell.width * 7 >> 3, 0);
          detailButton.setFrameResizing(R.drawable.item_detail);
          detailButton.resizeToFrame();
          // Centres the button vertically once it has been sized to its frame image.
          detailButton.y = (cell.height - detailButton.height >> 1);
          detailButton.setClickListener(detailListener);
          cell.addChild(detailButton);
        }
        cells[i] = cell;
      }
    }
    return cells;
  }

  /**
   * First restores the previously selected row with setHidden(false), if its index is still in
   * range. It then calls setHidden(keepSelection) on the new row, plays the selection sound and
   * notifies the listener. The new index must be within items, because Vector.get throws for
   * anything else.
   */
  private void selectIndex(int index)
  {
    if ((this.selectedIndex >= 0) && (this.selectedIndex < this.items.size()))
      ((ClickableView)this.items.get(this.selectedIndex)).setHidden(false);
    this.selectedIndex = index;
    ClickableView selected = (ClickableView)this.items.get(this.selectedIndex);
    if (this.keepSelection)
      selected.setHidden(true);
    else
      selected.setHidden(false);
    if (this.listener != null)
    {
      UcExitState audio = GameResources.audio;
      SoundManager.playSound(R.raw.audio_11);
      this.listener.onItemSelected(selected, index);
    }
  }

  private void releaseImages()
  {
    if (this.normalBackground != null)
    {
      this.normalBackground.release();
      this.normalBackground = null;
    }
    if (this.selectedBackground != null)
    {
      this.selectedBackground.release();
      this.selectedBackground = null;
    }
  }

  @Override
  public final void onUpdate()
  {
    // Backgrounds are released and rows disposed before the parent update runs.
    releaseImages();
    clearItems(this.items);
    super.onUpdate();
  }

  /**
   * Finds the clicked view by identity, not by equals. Clicks from views that are not rows are
   * ignored.
   */
  @Override
  public final void onClick(ClickableView clicked)
  {
    if ((this.items == null) || (clicked == null))
      return;
    int i = -1;
    for (int j = 0; j < this.items.size(); ++j)
    {
      if (this.items.get(j) != clicked)
        continue;
      i = j;
      break;
    }
    if (i != -1)
      selectIndex(i);
  }

  /**
   * Stores the listener and hooks this list as click listener on the existing rows only when it is
   * non-null. Rows added later are hooked by the add paths.
   */
  public final void setOnSelectListener(OnSelectListener listener)
  {
    this.listener = listener;
    int i;
    if (!this.items.isEmpty())
      for (i = 0; i < this.items.size(); ++i)
      {
        if (this.listener == null)
          continue;
        ((ClickableView)this.items.get(i)).setClickListener(this);
      }
  }

  public final void setKeepSelection(boolean keepSelection)
  {
    this.keepSelection = keepSelection;
  }

  public final void setTexts(String[] texts, int rowHeight)
  {
    // Zero colours keep the row defaults, and anchor 36 is used for plain text lists.
    fillTexts(texts, rowHeight, 0, 0, 36);
  }

  /**
   * Replaces all rows and stacks the given cells by their own heights, keeping their sizes. For
   * example, heights 40 and 60 give y = 0 and 40 and a total of 100.
   */
  public final void setItems(ClickableView[] cells)
  {
    clearItems(this.items);
    if ((cells != null) && (cells.length > 0))
    {
      int i = 0;
      for (int j = 0; j < cells.length; ++j)
      {
        cells[j].x = 0;
        cells[j].y = i;
        if (this.normalBackground != null)
          cells[j].setFrameWithFlags(this.normalBackground, false, false);
        if (this.selectedBackground != null)
          cells[j].setSecondaryFrameObject(this.selectedBackground, false);
        if (this.listener != null)
          cells[j].setClickListener(this);
        super.addChild(cells[j]);
        this.items.add(cells[j]);
        i += cells[j].height;
      }
      this.height = i;
    }
    else
    {
      this.height = 0;
    }
  }

  /**
   * Appends below the current height, keeping the cell's own size. When the list is empty it
   * starts at y = 0 whatever height holds.
   */
  public final void addItem(ClickableView cell)
  {
    if (cell != null)
    {
      int i = 0;
      if (this.items.size() > 0)
        i = this.height;
      cell.x = 0;
      cell.y = i;
      if (this.normalBackground != null)
        cell.setFrameWithFlags(this.normalBackground, false, false);
      if (this.selectedBackground != null)
        cell.setSecondaryFrameObject(this.selectedBackground, false);
      if (this.listener != null)
        cell.setClickListener(this);
      super.addChild(cell);
      this.items.add(cell);
      this.height = (i + cell.height);
    }
  }

  public final void addTexts(String[] texts, int strokeColor)
  {
    // Text colour -1 and the stroke colour are applied only when strokeColor is nonzero.
    fillTexts(texts, defaultItemHeight, -1, strokeColor, 36);
  }

  /**
   * Clears before adding, so the result replaces the rows. Each cell is forced to the list width
   * and itemHeight. For example, three cells at 40 give y = 0, 40, 80 and a height of 120.
   */
  public final void appendItems(ClickableView[] cells)
  {
    clearItems(this.items);
    if ((cells != null) && (cells.length > 0))
    {
      for (int i = 0; i < cells.length; ++i)
      {
        cells[i].x = 0;
        cells[i].y = (this.itemHeight * i);
        cells[i].width = this.width;
        cells[i].height = this.itemHeight;
        if (this.normalBackground != null)
          cells[i].setFrameWithFlags(this.normalBackground, false, false);
        if (this.selectedBackground != null)
          cells[i].setSecondaryFrameObject(this.selectedBackground, false);
        if (this.listener != null)
          cells[i].setClickListener(this);
        super.addChild(cells[i]);
        this.items.add(cells[i]);
      }
      this.height = (this.itemHeight * cells.length);
    }
    else
    {
      this.height = 0;
    }
  }

  /**
   * Draws both row backgrounds at list width by itemHeight and reapplies them to all rows. The
   * normal image has a top line and a bottom line. The selected image is filled between the line
   * positions and gets the same two lines.
   */
  public final void updateClipRect()
  {
    releaseImages();
    int rowWidth = this.width;
    int rowHeight = this.itemHeight;
    int lightColor = -1;
    int shadowColor = -7505573;
    if (paint == null)
      paint = new Paint();
    CachedImage normalImage = CachedImage.create(rowWidth, rowHeight);
    Canvas canvas = normalImage.getCanvas();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(lightColor);
    canvas.drawLine(0.0F, 0.0F, rowWidth, 0.0F, paint);
    paint.setColor(shadowColor);
    // The bottom line is drawn lineWidth above the bottom edge so it stays inside the image.
    canvas.drawLine(0.0F, rowHeight - Layout.lineWidth, rowWidth, rowHeight - Layout.lineWidth, paint);
    this.normalBackground = normalImage;
    int selWidth = this.width;
    int selHeight = this.itemHeight;
    int fillColor = -995735;
    int selLightColor = -1;
    int selShadowColor = -7505573;
    if (paint == null)
      paint = new Paint();
    CachedImage selectedImage = CachedImage.create(selWidth, selHeight);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(fillColor);
    Canvas selCanvas = selectedImage.getCanvas();
    // The fill leaves lineWidth at the top and bottom, so the lines drawn next are not covered.
    selCanvas.drawRect(0.0F, Layout.lineWidth, selWidth, selHeight - Layout.lineWidth, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(selLightColor);
    selCanvas.drawLine(0.0F, 0.0F, selWidth, 0.0F, paint);
    paint.setColor(selShadowColor);
    selCanvas.drawLine(0.0F, selHeight - Layout.lineWidth, selWidth, selHeight - Layout.lineWidth, paint);
    this.selectedBackground = selectedImage;
    if (!this.items.isEmpty())
      for (int i = 0; i < this.items.size(); ++i)
      {
        ClickableView item = (ClickableView)this.items.get(i);
        item.setFrameWithFlags(this.normalBackground, false, false);
        item.setSecondaryFrameObject(this.selectedBackground, false);
      }
  }

  /**
   * Text rows use anchor 33. Each row's left padding is then overridden with leftPadding.
   */
  public final void addColoredTexts(String[] texts, int leftPadding)
  {
    fillTexts(texts, defaultItemHeight, 0, 0, 33);
    if (this.items != null)
      for (int i = 0; i < this.items.size(); ++i)
      {
        ClickableView item = (ClickableView)this.items.get(i);
        if (item == null)
          continue;
        item.setPadding(leftPadding, 0, 0, 0);
      }
  }

  /**
   * Appends a cell at the uniform slot y = itemHeight * count and forces its size. For example,
   * with 2 rows at 40 it goes to y = 80 and the height becomes 120.
   */
  public final void addFixedItem(ClickableView cell)
  {
    if (cell != null)
    {
      cell.x = 0;
      cell.y = (this.itemHeight * this.items.size());
      cell.width = this.width;
      cell.height = this.itemHeight;
      if (this.normalBackground != null)
        cell.setFrameWithFlags(this.normalBackground, false, false);
      if (this.selectedBackground != null)
        cell.setSecondaryFrameObject(this.selectedBackground, false);
      if (this.listener != null)
        cell.setClickListener(this);
      super.addChild(cell);
      this.items.add(cell);
      this.height = (this.itemHeight * this.items.size());
    }
  }

  /**
   * Like updateClipRect, but the bottom line sits at height - 1. Both images also get a stroked
   * inner rectangle inset by the Layout margins. The selected image additionally fills that
   * rectangle, offset by 1 pixel from its top-left.
   */
  public final void buildBordered()
  {
    releaseImages();
    int rowWidth = this.width;
    int rowHeight = this.itemHeight;
    int lightColor = -1;
    int shadowColor = -7505573;
    if (paint == null)
      paint = new Paint();
    CachedImage normalImage = CachedImage.create(rowWidth, rowHeight);
    Canvas canvas = normalImage.getCanvas();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(lightColor);
    canvas.drawLine(0.0F, 0.0F, rowWidth, 0.0F, paint);
    paint.setColor(shadowColor);
    canvas.drawLine(0.0F, rowHeight - 1, rowWidth, rowHeight - 1, paint);
    int lineWidth = Layout.lineWidth;
    paint.setColor(-4345711);
    canvas.drawRect(Layout.marginLeft, Layout.marginLeft + lineWidth, normalImage.getWidth() - Layout.marginRight, normalImage.getHeight() - Layout.marginBottom, paint);
    this.normalBackground = normalImage;
    int selWidth = this.width;
    int selHeight = this.itemHeight;
    int selLightColor = -1;
    int selShadowColor = -7505573;
    if (paint == null)
      paint = new Paint();
    CachedImage selectedImage = CachedImage.create(selWidth, selHeight);
    Canvas selCanvas = selectedImage.getCanvas();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(selLightColor);
    selCanvas.drawLine(0.0F, 0.0F, selWidth, 0.0F, paint);
    paint.setColor(selShadowColor);
    selCanvas.drawLine(0.0F, selHeight - 1, selWidth, selHeight - 1, paint);
    int selLineWidth = Layout.lineWidth;
    paint.setColor(-4345711);
    selCanvas.drawRect(Layout.marginLeft, Layout.marginLeft + selLineWidth, selectedImage.getWidth() - Layout.marginRight, selectedImage.getHeight() - Layout.marginBottom, paint);
    int fillColor = -995735;
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(fillColor);
    // The fill starts 1 pixel inside the stroked rectangle, so the stroke's top and left edges
    // stay visible.
    selCanvas.drawRect(Layout.marginLeft + 1, Layout.marginLeft + selLineWidth + 1, selectedImage.getWidth() - Layout.marginRight, selectedImage.getHeight() - Layout.marginBottom, paint);
    this.selectedBackground = selectedImage;
    if (!this.items.isEmpty())
      for (int i = 0; i < this.items.size(); ++i)
      {
        ClickableView item = (ClickableView)this.items.get(i);
        item.setFrameWithFlags(this.normalBackground, false, false);
        item.setSecondaryFrameObject(this.selectedBackground, false);
      }
  }

  /**
   * Removes one row and then restacks the rest by their own heights. It also resets each row's
   * z-order to its new index.
   */
  public final void removeItemAt(int index)
  {
    if ((index < 0) || (index >= this.items.size()))
      return;
    ClickableView removed = (ClickableView)this.items.remove(index);
    super.removeChild(removed);
    removed.dispose();
    int i = 0;
    for (int j = 0; j < this.items.size(); ++j)
    {
      ClickableView item = (ClickableView)this.items.get(j);
      item.setZOrder(j);
      item.y = i;
      i += item.height;
    }
    this.height = i;
    // When the removed row was the selected one, selection moves to the same index, clamped to the
    // last row. For example, removing selected index 2 of 3 reselects index 1.
    if ((this.keepSelection) && (this.items.size() > 0) && (index == this.selectedIndex))
    {
      int current = this.selectedIndex;
      if (current < 0)
        current = 0;
      else if (current >= this.items.size())
        current = this.items.size() - 1;
      selectIndex(current);
    }
  }

  /**
   * Same as removeItemAt, but the remaining rows are restacked on the uniform itemHeight grid.
   */
  public final void removeFixedItemAt(int index)
  {
    if ((index < 0) || (index >= this.items.size()))
      return;
    ClickableView removed = (ClickableView)this.items.remove(index);
    super.removeChild(removed);
    removed.dispose();
    for (int i = 0; i < this.items.size(); ++i)
    {
      ClickableView item = (ClickableView)this.items.get(i);
      item.setZOrder(i);
      item.y = (this.itemHeight * i);
    }
    this.height = (this.itemHeight * this.items.size());
    if ((this.keepSelection) && (this.items.size() > 0) && (index == this.selectedIndex))
    {
      int current = this.selectedIndex;
      if (current < 0)
        current = 0;
      else if (current >= this.items.size())
        current = this.items.size() - 1;
      selectIndex(current);
    }
  }

  /**
   * The normal background always comes from the fixed button3 drawable. Only the selected
   * background uses resId.
   */
  public final void setBackgroundRes(int resId)
  {
    releaseImages();
    this.normalBackground = CachedImage.fromResource(R.drawable.button3);
    this.selectedBackground = CachedImage.fromResource(resId);
    if (!this.items.isEmpty())
      for (int i = 0; i < this.items.size(); ++i)
      {
        ClickableView item = (ClickableView)this.items.get(i);
        item.setFrameWithFlags(this.normalBackground, false, false);
        item.setSecondaryFrameObject(this.selectedBackground, false);
      }
  }

  public final void selectItem(int index)
  {
    // Runs the full selection path, including the sound and the listener callback.
    selectIndex(index);
  }

  public final int getSelectedIndex()
  {
    return this.selectedIndex;
  }

  public final ClickableView getItem(int index)
  {
    // Returns null for an empty list or an out-of-range index instead of throwing.
    if ((!this.items.isEmpty()) && (index >= 0) && (index < this.items.size()))
      return (ClickableView)this.items.get(index);
    return null;
  }

  public final ClickableView getSelectedItem()
  {
    return getItem(this.selectedIndex);
  }

  public final int getItemCount()
  {
    return this.items.isEmpty() ? 0 : this.items.size();
  }

  /**
   * Removes and disposes all rows. Height and selectedIndex keep their previous values.
   */
  public final void clear()
  {
    clearItems(this.items);
  }
}

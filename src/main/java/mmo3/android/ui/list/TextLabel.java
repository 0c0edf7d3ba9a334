/*
 * Lays out and draws a text label with an optional left slot (a left icon, its alternate, or a
 * badge animation) and an optional end icon. Setters store one kind of content: plain text split
 * or wrapped into lines, converted display text, rich text, or a caption. They then call
 * updateClipRect to recompute the text extents and measure to resize the widget, and set dirty.
 * drawContent2 recomputes the cached icon and text offsets only while dirty is set, then draws
 * inside a clip of the padded box. hitTest repeats the same placement in absolute coordinates to
 * find the rich-text element under a point, and cached images are released whenever they are
 * replaced and in onUpdate.
 */
package mmo3.android.ui.list;

import android.graphics.Canvas;
import android.graphics.Shader;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.archive.TextElement;
import mmo3.android.image.Animation;
import mmo3.android.screen.ScreenMetrics;
import game.main.GameResources;
import game.main.MainActivity;

/**
 * Content kinds are checked in a fixed priority: multi-line rich text, rich text, wrapped lines,
 * plain text, the focused selectedText, wrapped caption, then caption. measure sizes only the
 * first kind present. Drawing uses the same order except that selectedText is checked right after
 * rich text.
 */
public class TextLabel extends ImageWidget
{
	/**
	 * The shorter constructors pass -1 for z, 11003 for type and 0 for any size left out. Every
	 * constructor sets paint2 to the default text size with anti-aliasing.
	 */
	public TextLabel(int x, int y)
	{
		super(-1, 11003, x, y, 0, 0);
		paint2.setTextSize(Layout.defaultTextSize);
		paint2.setAntiAlias(true);
	}
	
	public TextLabel(int z, int x, int y)
	{
		super(z, 11003, x, y, 0, 0);
		paint2.setTextSize(Layout.defaultTextSize);
		paint2.setAntiAlias(true);
	}
	
	public TextLabel(int x, int y, int w, int h)
	{
		super(-1, 11003, x, y, w, h);
		paint2.setTextSize(Layout.defaultTextSize);
		paint2.setAntiAlias(true);
	}
	
	public TextLabel(int z, int x, int y, int w, int h)
	{
		super(z, 11003, x, y, w, h);
		paint2.setTextSize(Layout.defaultTextSize);
		paint2.setAntiAlias(true);
	}
	
	/**
	 * The only constructor that lets the caller choose the type handed to ImageWidget.
	 */
	public TextLabel(int z, int type, int x, int y, int w, int h)
	{
		super(z, type, x, y, w, h);
		paint2.setTextSize(Layout.defaultTextSize);
		paint2.setAntiAlias(true);
	}

	/**
	 * Raw string from the last setContent call; lines is derived from it by splitting on newlines
	 * or by wrapping.
	 */
	protected String text;
	/**
	 * Output of Layout.toDisplayText for the current text, drawn and measured instead of text
	 * while useDisplayText is set.
	 */
	protected String displayText;
	
	/**
	 * Measured and drawn in place of text while the label is accepting and either selected or
	 * hidden.
	 */
	protected String selectedText;
	protected boolean useDisplayText;
	
	/**
	 * These offsets are relative to the widget's own top-left and are rewritten only by
	 * drawContent2 while dirty is set, so any change to sizes, icons or alignment must also set
	 * dirty.
	 */
	private int contentX = 0;                                   // 文本x偏移值
	private int iconX = 0;                                      // 左端icon x偏移值
	private int contentY = 0;									// 文本 y偏移值
	private int iconY = 0;                                      // 左端icon y偏移值
	private int endIconX = 0;									// endIcon x偏移值
	private int endIconY = 0;									// endIcon y偏移值
	
	/**
	 * Falls back to captionWidth when textWidth is zero or less, so caption-only labels still get
	 * aligned.
	 */
	private int contentWidth = 0;                               // 整段文本宽度
	private boolean dirty = true;                               // 数据变化标识
	private boolean noWrap = false;                             // 是否不换行, true:按照文本长度显示 false:需要换行显示
	
	/**
	 * When true, drawContent2 clips all drawing to the box left inside padding.
	 */
	private boolean clipEnabled2 = true;

	protected RichText richText;
	/**
	 * Per-line pieces of richText, produced by splitLines or by split at a width; they are only
	 * used while singleLine is false.
	 */
	protected RichText[] richTextLines;
	
	/**
	 * In measure, leftIcon takes the left slot before leftAltIcon. While hidden, drawing uses the
	 * alt icons first. Each image is released before it is replaced.
	 */
	protected CachedImage leftIcon;
	protected CachedImage leftAltIcon;
	protected CachedImage endIcon;
	protected CachedImage endIconAlt;
	
	// 单行数据
	protected String caption;
	
	// 多行数据
	protected String[] lines;
	/**
	 * Wrapped pieces of caption, filled by setCaption when the caption is wider than the widget.
	 */
	protected String[] subLines;
	
	/**
	 * Both extents include the shadow radius twice, once on each side.
	 */
	protected int textWidth = 0;
	protected int textHeight = 0;

	/**
	 * Content plus icons and gaps, without padding; measure adds padding only when it writes width
	 * and height.
	 */
	protected int measuredWidth = 0;
	protected int measuredHeight = 0;

	/**
	 * ARGB colour, opaque because the top byte is 0xFF.
	 */
	protected int textColor = 0xFF2E2405;
	/**
	 * Zero means unset; setTextColor and setContent copy textColor into it the first time.
	 */
	protected int focusColor = 0;

	protected boolean justified = false;
	protected boolean spaced = false;
	
	/**
	 * Order is left, top, right, bottom, as written by setPadding.
	 */
	protected int[] padding = new int[4];
	
	/**
	 * As an ARGB int, -1 is 0xFFFFFFFF (opaque white). A radius of 0 makes drawStyled skip the
	 * shadow pass.
	 */
	protected int shadowColor = -1;
	protected int shadowRadius = 0;
	
	/**
	 * Applied only to the main text pass in drawStyled, never to the shadow or caption.
	 */
	protected Shader shader;

	/**
	 * Zero means unset; setContent fills both values from the current shadow style.
	 */
	protected int focusShadowColor = 0;
	protected int focusShadowRadius = 0;
	
	// 标题文字颜色
	protected int highlightColor2 = 0xBBFFFFFF;

	/**
	 * Caption extents, kept apart from textWidth and textHeight so a caption can be aligned when
	 * there is no text.
	 */
	protected int captionWidth = 0;
	protected int captionHeight = 0;

	// 低3位为水平对齐(1左,2右,4居中), 0x38为垂直对齐(8,16,32)
	protected int alignment = 36;
	/**
	 * Also becomes the paint's text size through setLineHeight. setRichTextOptions overwrites it
	 * with the rich text's height.
	 */
	protected int lineHeight = Layout.defaultTextSize;
	protected int lineSpacing = Layout.defaultLineSpacing;
	/**
	 * Drawn in the left slot only when neither left icon is present; its size is cached in
	 * badgeWidth and badgeHeight by setBadge.
	 */
	protected Animation badge;
	
	/**
	 * True by default, so lines, richTextLines and subLines are ignored by measuring and drawing
	 * until multi-line mode is turned on.
	 */
	protected boolean singleLine = true;
	protected int badgeWidth;
	protected int badgeHeight;
	
	/**
	 * Flag 1 is Paint.ANTI_ALIAS_FLAG. This one paint is used for every measurement and text draw,
	 * so size, underline and colour changes carry over between them.
	 */
	protected TextPaint paint2 = new TextPaint(1);
		
	/**
	 * Makes the next setContent zero the width so the widget is sized to the text instead of
	 * wrapping; it does not set dirty by itself.
	 */
	public final void disableWrap() 
	{
		noWrap = true;
	}
	
	public final String getCaption()
	{
		return caption;
	}
	
	public final int getShadowColor() 
	{
		return shadowColor;
	}
	
	public final String getText() 
	{
		return text;
	}
	
	public final void setUnderline()
	{
		// Affects every later text draw made with paint2, captions included.
		paint2.setUnderlineText(true);
	}

	public final void enableSingleLine()
	{
		// Extents are recomputed only when the mode actually switches, but dirty is set every
		// time.
		if (!singleLine)
		{
			singleLine = true;
			updateClipRect();
		}			
		dirty = true;
	}
	
	/*使用显示用文本*/
	public final void enableDisplayText()
	{
		useDisplayText = true;
		// displayText is built from the current text here; after that, setContent rebuilds it for
		// each new string.
		displayText = Layout.toDisplayText(text);
		updateClipRect();
		dirty = true;
	}
	
	/*设置行间距*/
	public final void setLineSpacing(int spacing) 
	{
		// Sets neither dirty nor a new size; the spacing takes effect at the next measure,
		// updateClipRect or setContent.
		lineSpacing = spacing;
	}
	
	/*静态文本*/
	public final void setPlainText(String text) 
	{
		// Keeps the current colours, shadow and spacing with no justification. The height is
		// recomputed only if it is zero or less.
		setContent(text, textColor, shadowColor, shadowRadius, false, spaced, false);
	}
	
	/*设置文本并调整高度*/
	public final void setHighlightedText(String text) 
	{
		// Passing true as the last argument makes setContent recompute the height even when one is
		// already set.
		setContent(text, textColor, shadowColor, shadowRadius, false, spaced, true);
	}
	
	/*设置文本及颜色、阴影*/
	public final void setTextStyled(String text, int color, int shadow, int radius) 
	{
		setContent(text, color, shadow, radius, false, spaced, false);
	}
	
	/*左右对齐并加间距*/
	public final void setEmphasizedText(String text) 
	{
		// Turns on spaced, and the other setters keep it on because they pass the current spaced
		// field back into setContent.
		setContent(text, textColor, shadowColor, shadowRadius, true, true, true);
	}
	
	/*左右对齐*/
	public final void setJustifiedText(String text, boolean resize) 
	{
		setContent(text, textColor, shadowColor, shadowRadius, true, spaced, resize);
	}
	
	/*白色文字,深色阴影*/
	public final void setErrorText(String text, int sh) 
	{
		// Opaque white text with a shadow in the default text colour; sh becomes the shadow
		// radius.
		setContent(text, 0xFFFFFFFF, 0xFF2E2405, sh, false, spaced, true);
	}
	
	/*使用富文本*/
	public final void setRichText(RichText text) 
	{
		// Never widens the widget; the height is set from the content only when it is zero or
		// less.
		setRichTextOptions(text, false, false);
	}
	
	/*使用富文本并调整高度*/
	public final void setRichTextAutoHeight(RichText text) 
	{
		setRichTextOptions(text, false, true);
	}
	
	/*设置底纹*/
	public final void setShader(Shader s)
	{
		// The shader is read at draw time, so dirty is not needed.
		shader = s;
	}
	
	public final void setTextColor(int c) 
	{
		textColor = c;
		// Only the first colour is copied into focusColor while it is zero, so later colour
		// changes leave the focus colour where it was.
		if (focusColor == 0)
		{
			focusColor = textColor;
		}
	}
	
	public final void setShadowColor(int c) 
	{
		// The shadow colour is read on every draw, so no new layout is needed.
		shadowColor = c;
	}
	
	public final void setShadowRadius(int r) 
	{
		// The radius is part of both text extents, so they are recomputed and dirty is set.
		shadowRadius = r;
		updateClipRect();
		dirty = true;
	}
	
	public final void setFocusColor(int c) 
	{
		// Focus colours are chosen at draw time from accepting, selected and hidden.
		focusColor = c;
	}
	
	public final void setFocusShadowColor(int c) 
	{
		focusShadowColor = c;
	}
	
	public final void setFocusShadowRadius(int r) 
	{
		focusShadowRadius = r;
	}
	
	public final void setHighlightColor2(int color)
	{
		highlightColor2 = color;
	}
	
	public final void setLineHeight(int h) 
	{
		lineHeight = h;
		// Keeps the paint's size equal to lineHeight so measureText results match the line height
		// used in layout.
		paint2.setTextSize(h);
		updateClipRect();
		dirty = true;
	}
	
	public final void setLeftIcon(int id)
	{
		// The old image is released before the new one is loaded. The widget width is not
		// recomputed here; that waits for the next measure or setContent.
		if (leftIcon != null)
		{
			leftIcon.release();
		}
		leftIcon = CachedImage.fromResource(id);
		dirty = true;
	}
	
	/*清除左端icon*/
	public final void clearLeftIcon()
	{
		if (leftIcon != null)
		{
			leftIcon.release();
		}
		leftIcon = null;
		dirty = true;
	}
	
	public final void setLeftAltIcon(int id)
	{
		if (leftAltIcon != null)
		{
			leftAltIcon.release();
		}
		// No dirty flag here, unlike setLeftIcon.
		leftAltIcon = CachedImage.fromResource(id);
	}
	
	public final void setAlignment(int a) 
	{
		// Low three bits pick horizontal placement and the 0x38 bits pick vertical placement, as
		// decoded in drawContent2 and hitTest.
		alignment = a;
		dirty = true;
	}
	
	/*使用默认icon*/
	public final void useDefaultIcon()
	{
		// The default icon unflipped, without resizing the widget.
		setEndIcon(R.drawable.icon71, false, false);
	}
	
	/*清除endIcon*/
	public final void clearEndIcon()
	{
		if (endIcon != null)
		{
			endIcon.release();
		}
		endIcon = null;
		dirty = true;
	}
	
	/*设置切换的endIcon*/
	public final void setEndAltIcon(int id)
	{
		if (endIconAlt != null)
		{
			endIconAlt.release();
		}
		endIconAlt = CachedImage.fromResource(id);
	}
	
	/*设置默认endIcon*/
	public final void setEndIconDefault()
	{
		if (endIcon != null)
		{
			endIcon.release();
		}
		// Loaded with transform code 3; setEndIcon uses 2 when flipH is set and 0 otherwise.
		endIcon = CachedImage.fromResourceTransformed(R.drawable.icon71, (byte) 3);
		dirty = true;
	}
	
	/*设置切换的endIcon*/
	public final void setEndIconAlt()
	{
		if (endIconAlt != null)
		{
			endIconAlt.release();
		}
		endIconAlt = CachedImage.fromResource(R.drawable.icon71);
	}
	
	/*设置endIcon*/
	public final void setEndIcon(int resId, boolean flipH, boolean setWidth)
	{
		if (endIcon != null)
		{
			endIcon.release();
		}

		endIcon = CachedImage.fromResourceTransformed(resId, flipH ? (byte) 2 : (byte) 0);
		// Resizes only when an image was actually returned and the caller asked for it.
		if (endIcon != null && setWidth)
		{
			measure(true, true);
		}
		
		dirty = true;
	}
	
	/*重新计算*/
	public final void remeasure()
	{
		// Recomputes both width and height from the current content and icons.
		measure(true, true);
	}
	
	
	/*获取分行文本*/
	public final String[] getLines()
	{
		return lines;
	}
	
	
	public final void disableClip()
	{
		// Turns off the clip save and restore around drawing in drawContent2.
		clipEnabled2 = false;
	}
	
	/*设置是否单行显示*/
	public final void setSingleLine(boolean single)
	{
		// Does nothing when the mode is already the requested one.
		if (singleLine != single)
		{
			singleLine = single;
			updateClipRect();
			dirty = true;
		}
	}
	
	/* 设置文本及颜色 */
	public final void setText(String text, int color)
	{
		// Same as setPlainText except that the colour is replaced.
		setContent(text, color, shadowColor, shadowRadius, false, spaced, false);
	}
	
	/*标记需要重新计算布局*/
	public final void markDirty()
	{
		dirty = true;
	}

	@Override
	public void onUpdate()
	{
		// After the parent update, all four cached icon images are released and dropped; the badge
		// animation is left alone.
		super.onUpdate();

		if (leftIcon != null)
		{
			leftIcon.release();
			leftIcon = null;
		}
		
		if (leftAltIcon != null)
		{
			leftAltIcon.release();
			leftAltIcon = null;
		}
		
		if (endIcon != null)
		{
			endIcon.release();
			endIcon = null;
		}
		
		if (endIconAlt != null)
		{
			endIconAlt.release();
			endIconAlt = null;
		}
	}
	
	/*
	 * TabStrip's item style hands its items a size, a colour and a size between the text colour
	 * and the focus colour: the shadow's radius, the focused shadow's colour and its radius (the
	 * last colour it hands on is the shadow's own, through setShadowColor).
	 */
	public final void setMarginLeft(int radius)
	{
		// Same effect as setShadowRadius.
		shadowRadius = radius;
		updateClipRect();
		dirty = true;
	}
	
	public final void setMarginTop(int color)
	{
		// Same effect as setFocusShadowColor.
		focusShadowColor = color;
	}
	
	public final void setMarginRight(int radius)
	{
		// Same effect as setFocusShadowRadius.
		focusShadowRadius = radius;
	}
	
	/*设置文本左边距*/
	public final void setTextPadding(int left)
	{
		// Changes only the left padding; width is not recomputed, though the wrap width picks it
		// up at the next setContent.
		padding[0] = left;
		dirty = true;
	}
	
	/*设置文本边距*/
	public void setPadding(int left, int top, int right, int bottom)
	{
		// Marks layout dirty but does not resize; measure adds these values the next time it runs.
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
		dirty = true;
	}	

	@Override
	public void onEvent(int type, MotionEvent event, int value) 
	{
		// For event type 1 on an accepting label without rich text, this refreshes textWidth and
		// textHeight to match the string that is about to be shown. The widget's own width and
		// height are not changed.
		if (type == 1)
		{
			if (accepting && richText == null && richTextLines == null)
			{
				if (!selected && !hidden)
				{
					// Multi-line labels take the widest line and stacked height, then return
					// before the single-line checks.
					if (!singleLine && lines != null)
					{
						textWidth = Layout.maxTextWidth(lines, paint2) + (shadowRadius << 1);
						textHeight = (lineHeight + lineSpacing) * lines.length - lineSpacing + (shadowRadius << 1);
						dirty = true;
						return;
					}
					
					// There is nothing to remeasure without text, or when text is the very same
					// object as selectedText.
					if (text == null || text == selectedText)
					{
						return;
					}
					
					if (useDisplayText)
					{
						textWidth = (int)paint2.measureText(displayText) + (shadowRadius << 1);
					}
					else
					{
						textWidth = (int)paint2.measureText(text) + (shadowRadius << 1);
					}
				}
				else
				{
					// The focused state measures selectedText instead, unless it is absent or the
					// same object as text.
					if (selectedText == null || selectedText == text)
					{
						return;
					}
					textWidth = (int)paint2.measureText(selectedText) + (shadowRadius << 1);
				}
				// Shared single-line height: one line plus the shadow above and below.
				textHeight = lineHeight + (shadowRadius << 1);
				dirty = true;
			}
		}
		
	}

	@Override
	public void setSelected(boolean s) 
	{
		super.setSelected(s);
		// Selection can swap colours and, through hidden, alternate icons, so layout is redone.
		dirty = true;
	}

	@Override
	public void setHidden(boolean h) 
	{
		super.setHidden(h);
		dirty = true;
	}
	
	/*设置左端动画*/
	public final void setBadge(Animation anim)
	{
		badge = anim;
		// Dimensions are cached only for a non-null animation. With a null badge the old numbers
		// stay but are never read.
		if (badge != null)
		{
			badgeWidth = badge.getMaxDepth();
			badgeHeight = badge.getMaxHeight();
		}
		dirty = true;
	}

	@Override
	public void afterEvents()
	{
		super.afterEvents();

		if (badge != null)
		{
			// Restarts the badge animation after each pass of event handling.
			badge.reset();
		}
	}
	
	/* 设置富文本,按需调整tag宽度与高度 */
	public final void setRichTextOptions(RichText text, boolean resizeWidth, boolean resizeHeight)
	{
		richText = text;
		// splitLines breaks only at the text's own line breaks; when the widget has a width, the
		// result is replaced below by a split at the available width.
		richTextLines = richText.splitLines();
		// The single-line height formulas then use the rich text's own height.
		lineHeight = richText.height;
		updateClipRect();
		
		if (resizeWidth || width <= 0)
		{
			// With no width, or when a resize is asked for, the widget is sized from the content.
			// The height follows when it is unset or resizeHeight is true.
			measure(true, height <= 0 || resizeHeight);
		}
		else
		{
			// Available width is the widget width minus one left slot and one end slot, each with
			// its gap. For example, width 300 with a 32-pixel left icon and a 24-pixel end icon
			// leaves 244 minus twice iconGap.
			int w = width;
			if (leftIcon != null)
			{
				w -= Layout.iconGap;
				w -= leftIcon.getWidth();
			}
			else if (leftAltIcon != null)
			{
				w -= Layout.iconGap;
				w -= leftAltIcon.getWidth();
			}
			else if (badge != null)
			{
				w -= Layout.iconGap;
				w -= badgeWidth;
			}
			
			if (endIcon != null)
			{
				w -= Layout.iconGap;
				w -= endIcon.getWidth();
			}
			else if (endIconAlt != null)
			{
				w -= Layout.iconGap;
				w -= endIconAlt.getWidth();
			}
			
			richTextLines = richText.split(w);
			
			if (richTextLines != null && !singleLine)
			{
				// Multi-line text takes the whole available width rather than its widest line.
				// Height sums each line plus spacing, then drops the last spacing: lines of height
				// 20, 20 and 24 with spacing 4 give 72.
				textWidth = w;
				textHeight = 0;
				for (int i = 0; i < richTextLines.length; ++i)
				{
					textHeight += richTextLines[i].height + lineSpacing;
				}
				textHeight -= lineSpacing;
			}
			if (height <= 0 || resizeHeight)
			{
				// Only the height is recomputed here; the preset width is kept.
				measure(false, true);				
			}
		}		
		dirty = true;
	}
	
	/* 设置带不同style的富文本 */
	public final void setRichTextLines(RichText[] subs, int fontSize)
	{
		if (subs != null && subs.length > 0)
		{
			// The merged text takes its fixed-height setting from the first piece.
			richText = new RichText(fontSize, subs[0].isFixedHeight());
			for (int i = 0; i < subs.length; i++)
			{
				/*换行符*/
				if (subs[i] != null && subs[i].width > 0)
				{
					if (i > 0)
					{
						MainActivity activity = MainActivity.instance;
						UcInitState state = GameResources.toaster;
						richText.appendText(activity.getString(R.string.new_line));
					}			
				}
				
				richText.appendRichText(subs[i]);				
			}
			
			// The font size is applied after merging so it covers every appended piece.
			richText.setFontSize((float) fontSize);
			if (width <= 0)
			{
				// An unsized widget takes the merged text's width before splitting.
				width = richText.width;
			}
			
			if (richText != null)
			{
			    // Lines are split at the width inside left and right padding; icon widths are not
			    // subtracted here.
			    richTextLines = richText.split(width - padding[0] - padding[2]);
			}						
			updateClipRect();
			dirty = true;
		}
		else
		{
			// A null or empty array clears richText and changes nothing else.
			richText = null;
		}	
	}
	
	/*设置文本*/
	private void setContent(String s, int c, int sc, int sr, boolean justify, boolean spaced, boolean adjustWidth)
	{
		// A null string is ignored completely, including the colour and shadow arguments.
		if (s != null)
		{
			text = s;
			lines = null;
			textColor = c;
			shadowColor = sc;
			shadowRadius = sr;
			
			// Zero focus values are filled from the style just set, so the focused look matches
			// the normal one unless set on its own.
			if (focusColor == 0)
			{
				focusColor = textColor;
			}
			
			if (focusShadowColor == 0)
			{
				focusShadowColor = shadowColor;
			}
			
			if (focusShadowRadius == 0)
			{
				focusShadowRadius = shadowRadius;
			}
			
			justified = justify;
			this.spaced = spaced;
			
			if (useDisplayText)
			{
				displayText = Layout.toDisplayText(s);
			}
			
			// Splitting on newlines first lets updateClipRect measure the widest explicit line
			// when multi-line mode is on.
			lines = s.split("\n");
			updateClipRect();
			if (noWrap)
			{
				// Zeroing the width sends control to the branch that sizes the widget to the text.
				width = 0;
			}
			
			if (width > 0)
			{
				int w = width;
				if (leftIcon != null)
				{
					w -= Layout.iconGap;
					w -= leftIcon.getWidth();
				}
				else if (leftAltIcon != null)
				{
					w -= Layout.iconGap;
					w -= leftAltIcon.getWidth();
				}
				else if (badge != null)
				{
					w -= Layout.iconGap;
					w -= badgeWidth;
				}
				
				if (endIcon != null)
				{
					w -= Layout.iconGap;
					w -= endIcon.getWidth();
				}
				else if (endIconAlt != null)
				{
					w -= Layout.iconGap;
					w -= endIconAlt.getWidth();
				}
				
				// Wraps only when the extent from updateClipRect is wider than the available
				// width, or when the string has explicit breaks.
				if (textWidth > w || s.contains("\n"))
				{
					// The wrap width also removes the shadow on both sides and the horizontal
					// padding. For example, width 300 with no icons, sr 2 and padding 10 on each
					// side wraps at 276.
					lines = Layout.wrapText(s, w - (sr << 1) - padding[0] - padding[2], paint2);
					// In single-line mode the wrapped lines are stored, but the extents from
					// updateClipRect are kept.
					if (!singleLine)
					{
						// 更新最大文本宽度与高度
						textWidth = w - padding[0] - padding[2];
						// For example, lineHeight 20, lineSpacing 4, 3 lines and sr 1 give 24 × 3
						// − 4 + 2 = 70.
						textHeight = (lineHeight + lineSpacing) * lines.length - lineSpacing + (sr << 1);
					}
				}
				
				if (height <= 0 || adjustWidth)
				{
					// A preset width is kept; only the height is recomputed, either when it is
					// unset or when the caller asked for it.
					measure(false, true);
				}
			}
			else
			{
				// With no width, the widget is sized from the text; the height is included when it
				// is unset or adjustWidth is true.
				measure(true, height <= 0 || adjustWidth);
			}
			
			dirty = true;
		}
	}
	
	/*设置header文本*/
	public final void setCaption(String str)
	{
		caption = str;
		// Caption extents start out as one line plus the shadow; the width does not include the
		// shadow radius here.
		captionWidth = (int)paint2.measureText(caption);
		captionHeight = lineHeight + (shadowRadius << 1);
	
		if (width > 0)
		{
			// Wraps only when the caption is wider than the widget. Multi-line mode then takes the
			// full width and the stacked height.
			if (captionWidth > width)
			{
				subLines = Layout.wrapText(caption, width);
			    if (!singleLine)
			    {
			    	// 更新最大文本宽度与高度
					captionWidth = width;
					captionHeight = (lineHeight + lineSpacing) * subLines.length - lineSpacing + (shadowRadius << 1);
			    }
			}			
			if (height <= 0)
			{
				// Sets the height only when it is unset; the width is never changed in this
				// branch.
				height = captionHeight + padding[1] + padding[3];
			}
		}
		else
		{
			// An unsized widget is measured from the caption, which measure reaches only when no
			// text content is present.
			measure(true, height <= 0);		
		}
	}
	
	/*计算文本宽度与高度*/
	public final void measure(boolean adjustWidth, boolean adjustHeight) 
	{
		int w = 0;
		int h = 0;
		
		// 只有标题文本时不计入icon尺寸
		boolean captionOnly = false;
		
		if (!singleLine && richTextLines != null)
		{
			// Multi-line rich text uses the widest line plus shadow. The height is the sum of line
			// heights and the spacing between them.
			textWidth = Layout.maxWidth(richTextLines) + (shadowRadius << 1);
			w = textWidth;
			textHeight = 0;
			for (int i = 0; i < richTextLines.length; ++i)
			{
				textHeight += richTextLines[i].height + lineSpacing;
			}
			textHeight -= lineSpacing;
			h = textHeight;
		}
		else if (richText != null)
		{
			textWidth = richText.width + (shadowRadius << 1);
			w = textWidth;
			textHeight = lineHeight + (shadowRadius << 1);
			h = textHeight;
		}
		else if (!singleLine && lines != null)
		{
			// 更新最大文本宽度
			textWidth = Layout.maxTextWidth(lines, paint2) + (shadowRadius << 1);
			w = textWidth;
			textHeight = (lineHeight + lineSpacing) * lines.length - lineSpacing + (shadowRadius << 1);	
			h = textHeight;
		}
		else if (text != null)
		{
			if (useDisplayText)
			{
				textWidth = (int)paint2.measureText(displayText) + (shadowRadius << 1);
			}
			else
			{				
				textWidth = (int)paint2.measureText(text) + (shadowRadius << 1);
			}			
			w = textWidth;
			textHeight = lineHeight + (shadowRadius << 1);
			h = textHeight;
		}
		else if (accepting && selectedText != null)
		{
			textWidth = (int)paint2.measureText(selectedText) + (shadowRadius << 1);
			w = textWidth;
			textHeight = lineHeight + (shadowRadius << 1);
			h = textHeight;
		}
		else if (!singleLine && subLines != null)
		{
			// Labels with only a caption leave out the icon sizes entirely.
			captionOnly = true;
		    captionWidth = Layout.maxJustifiedWidth(subLines, paint2) + (shadowRadius << 1);
		    w = captionWidth;
		    captionHeight = (lineHeight + lineSpacing) * subLines.length - lineSpacing + (shadowRadius << 1);
		    h = captionHeight;
		}
		else if (caption != null)
		{
			captionOnly = true;
			captionWidth = (int)paint2.measureText(caption) + (shadowRadius << 1);
			w = captionWidth;
			captionHeight = lineHeight + (shadowRadius << 1);
			h = captionHeight;
		}
		
		if (!captionOnly)
		{
			// Only one left slot is counted: leftIcon, else leftAltIcon, else badge. The height
			// becomes the tallest of the text and the icons.
			if (leftIcon != null)
			{
				// A gap is added only when something is already to the left. For example, text 100
				// wide with a 32 left icon and a 24 end icon gives 156 plus two gaps, while an
				// icon alone gets no leading gap.
				if (w > 0)
				{
					w += Layout.iconGap;
				}
				w += leftIcon.getWidth();
				if (leftIcon.getHeight() > h)
				{
					h = leftIcon.getHeight();
				}
			}
			else if (leftAltIcon != null)
			{
				if (w > 0)
				{
					w += Layout.iconGap;
				}
				w += leftAltIcon.getWidth();
				if (leftAltIcon.getHeight() > h)
				{
					h = leftAltIcon.getHeight();
				}
			}
			else if (badge != null)
			{
				if (w > 0)
				{
					w += Layout.iconGap;
				}
				w += badgeWidth;
				if (badgeHeight > h)
				{
					h = badgeHeight;
				}
			}
			
			if (endIcon != null)
			{
				if (w > 0)
				{
					w += Layout.iconGap;
				}
				w += endIcon.getWidth();
				if (endIcon.getHeight() > h)
				{
					h = endIcon.getHeight();
				}
			}
			else if (endIconAlt != null)
			{
				if (w > 0)
				{
					w += Layout.iconGap;
				}
				w += endIconAlt.getWidth();
				if (endIconAlt.getHeight() > h)
				{
					h = endIconAlt.getHeight();
				}
			}
		}
	
		measuredWidth = w;
		measuredHeight = h;
		
		if (adjustWidth)
		{
			// Padding is added only to the widget size, not to the measured values.
			width = measuredWidth + padding[0] + padding[2];
		}
		
		if (adjustHeight)
		{
			height = measuredHeight + padding[1] + padding[3];
		}
		
		dirty = true;
	}
	
	private void updateClipRect()
	{
		if (!singleLine && richTextLines != null)
		{
			textWidth = Layout.maxWidth(richTextLines) + (shadowRadius << 1);
			textHeight = 0;
			for (int i = 0; i < richTextLines.length; ++i)
			{
				textHeight += richTextLines[i].height + lineSpacing;
			}
			textHeight -= lineSpacing;
		}
		else if (richText != null)
		{
			textWidth = richText.width + (shadowRadius << 1);				
			textHeight = lineHeight + (shadowRadius << 1);
		}
		else if (!singleLine && lines != null)
		{
			// 更新最大文本宽度
			textWidth = Layout.maxTextWidth(lines, paint2) + (shadowRadius << 1);				
			textHeight = (lineHeight + lineSpacing) * lines.length - lineSpacing + (shadowRadius << 1);			
		}
		else if (text != null)
		{
			if (useDisplayText)
			{
				textWidth = (int)paint2.measureText(displayText) + (shadowRadius << 1);
			}
			else
			{
				if (justified)
				{					
					textWidth = Layout.justifiedWidth(text, paint2) + (shadowRadius << 1);
				}
				else
				{
					textWidth = (int)paint2.measureText(text) + (shadowRadius << 1);
				}				
			}
			textHeight = lineHeight + (shadowRadius << 1);
		}

		// Caption extents are refreshed even when text content exists, unlike in measure, which
		// stops at the first kind present.
		if (!singleLine && subLines != null)
		{
			// 更新最大文本宽度与高度
			captionWidth = Layout.maxJustifiedWidth(subLines, paint2) + (shadowRadius << 1);
			captionHeight = (lineHeight + lineSpacing) * subLines.length - lineSpacing + (shadowRadius << 1);
		}
		else if (caption != null)
		{
			captionWidth = (int)paint2.measureText(caption) + (shadowRadius << 1);
			captionHeight = lineHeight + (shadowRadius << 1);
		}
		dirty = true;
	}

	/*查找坐标处的富文本元素*/
	public final TextElement hitTest(int x, int y) 
	{
		int[] position = getAbsolutePosition();
		TextElement result = null;
		
		// Bounds are inclusive on all four edges.
		if (x >= position[0] && x <= position[0] + width &&
			y >= position[1] && y <= position[1] + height &&
			richText != null)
		{
			int w = textWidth;
			if (textWidth <= 0 && captionWidth > 0)
			{
				w = captionWidth;
			}
			
			int offset;
			
			// With the default alignment 36, the horizontal bits 36 & 7 give 4 (centre) and the
			// vertical bits 36 & 0x38 give 32 (centre).
			switch (alignment & 7)
			{
			// Left alignment puts the origin after the left padding and the left slot; while
			// hidden, the alternate icon's width is used first.
			case 1:
				{
					position[0] += padding[0];
					if (hidden && leftAltIcon != null)
					{
						position[0] += leftAltIcon.getWidth() + Layout.iconGap;
					}
					else if (leftIcon != null)
					{
						position[0] += leftIcon.getWidth() + Layout.iconGap;
					}
					else if (badge != null) 
					{
						position[0] += badgeWidth + Layout.iconGap;
					}
					offset = 0;
				}
				break;
			// Right alignment leaves position[0] at the right edge of the text, less the end icon,
			// and offset adds the text width back. For example, with width 200, padding 10, w 80
			// and no icons, a tap 150 in gives 150 − 190 + 80 = 40 into the text.
			case 2:
				{
					position[0] += width - padding[2] - w;
					
					// 右对齐时左端icon不影响文本位置
					if (hidden && leftAltIcon != null)
					{
						leftAltIcon.getWidth();
					}
					else if (leftIcon != null)
					{
						leftIcon.getWidth();
					}
					
					if (hidden && endIconAlt != null)
					{
						position[0] -= endIconAlt.getWidth() + Layout.iconGap;
					}
					else if (endIcon != null)
					{
						position[0] -= endIcon.getWidth() + Layout.iconGap;
					}
					
					position[0] += w;
					offset = richText.width;
			 	}
				break;
			// Centre alignment leaves position[0] at the text's midpoint, and half the rich text
			// width converts x back to a distance from its left edge.
			case 4:
				{
					position[0] += (width - padding[0] - padding[2] - w) >> 1;
					
					if (hidden && leftAltIcon != null)
					{
						position[0] += (leftAltIcon.getWidth() + Layout.iconGap) >> 1;
					}
					else if (leftIcon != null)
					{
						position[0] += (leftIcon.getWidth() + Layout.iconGap) >> 1;
					}
					else if (badge != null)
					{
						position[0] += (badgeWidth + Layout.iconGap) >> 1;
					}
					
					if (hidden && endIconAlt != null)
					{
						position[0] -= (endIconAlt.getWidth() + Layout.iconGap) >> 1;
					}
					else if (endIcon != null)
					{
						position[0] -= (endIcon.getWidth() + Layout.iconGap) >> 1;
					}
					
					position[0] += w >> 1;
					offset = richText.width >> 1;
				}
				break;
			default:
				// Any other horizontal value hit-tests from the widget's left edge with no padding
				// or icon shift.
				offset = 0;
				break;
			}
			position[1] += padding[1];
			
			// 16 places content at the bottom of the padded box and 32 centres it; other values
			// leave it at the top padding.
			switch (alignment & 0x38)
			{
			case 16:
				{
					int avail = height - padding[1] - padding[3];
					
					if (text != null || richText != null || lines != null || richTextLines != null)
					{
						position[1] += avail - textHeight;
					}
					else if (subLines != null || caption != null)
					{
						position[1] += avail - captionHeight;
					}
					else
					{
						position[1] += avail;
					}
				}
				break;
			case 32:
				{
					int avail = height - padding[1] - padding[3];
					
					if (text != null || richText != null || lines != null || richTextLines != null)
					{
						position[1] += (avail - textHeight) >> 1;
					}
					else if (subLines != null || caption != null)
					{
						position[1] += (avail - captionHeight) >> 1;
					}
					else
					{
						position[1] += avail >> 1;
					}
				}
				break;
			}
			
			if (!singleLine && richTextLines != null)
			{
				// Walks down the lines, adding each height plus spacing. Only the line whose band
				// contains y is queried, so a point in the spacing between lines returns null.
				switch (alignment & 7)
				{
				case 1:
					{
						for (int i = 0; i < richTextLines.length; ++i)
						{
							if (y >= position[1] && y < position[1] + richTextLines[i].height)
							{
								result = richTextLines[i].itemAt(x - position[0], y - position[1]);
								break;
							}
							position[1] += richTextLines[i].height + lineSpacing;
						}
					}
					break;
				case 2:
					{
						for (int i = 0; i < richTextLines.length; ++i)
						{
							if (y >= position[1] && y < position[1] + richTextLines[i].height)
							{
								// Adding the line's own width turns the right-edge origin into an
								// x measured from that line's left edge.
								result = richTextLines[i].itemAt(x - position[0] + richTextLines[i].width, y - position[1]);
								break;
							}
							position[1] += richTextLines[i].height + lineSpacing;
						}
					}
					break;
				case 4:
					{
						for (int i = 0; i < richTextLines.length; ++i)
						{
							if (y >= position[1] && y < position[1] + richTextLines[i].height)
							{
								result = richTextLines[i].itemAt(x - position[0] + (richTextLines[i].width >> 1), y - position[1]);
								break;
							}
							position[1] += richTextLines[i].height + lineSpacing;
						}
					}
					break;
				}
			}
			else if (richText != null && y >= position[1] && y < position[1] + richText.height)
			{
				// Single rich text uses the offset chosen by the horizontal alignment above.
				result = richText.itemAt(x - position[0] + offset, y - position[1]);
			}
		}
		
		return result;
	}

	@Override
	public void drawBackground(Canvas g) 
	{
		super.drawBackground(g);
		// The content is drawn over the parent background; drawBaseBackground lets a caller draw
		// the background without it.
		drawContent2(g);
	}
	
	/*只绘制父类背景*/
	protected final void drawBaseBackground(Canvas g)
	{
		super.drawBackground(g);
	}

	/*执行文本绘制*/
	protected final void drawContent2(Canvas g)
	{
		// Offsets are recomputed only when a setter or measure has marked the layout dirty.
		if (dirty)
		{
			contentX = 0;
			iconX = 0;
			contentY = padding[1];
			iconY = padding[1];
			endIconX = 0;
			endIconY = padding[1];
			
			contentWidth = textWidth;
			if (textWidth <= 0 && captionWidth > 0)
			{
				contentWidth = captionWidth;
			}
	
			switch (alignment & 7)
			{
			case 1:
				{
					iconX += padding[0];
					contentX += padding[0];
					// The end icon starts just after the text and moves right by the left slot and
					// a gap. It is then clamped so the icon stays inside the width.
					endIconX = padding[0] + contentWidth;
					
					if (hidden && leftAltIcon != null)
					{
						contentX += Layout.iconGap;
						contentX += leftAltIcon.getWidth();
						endIconX += Layout.iconGap;
						endIconX += leftAltIcon.getWidth();
					}
					else if (leftIcon != null) 
					{
						contentX += Layout.iconGap;
						contentX += leftIcon.getWidth();
						endIconX += Layout.iconGap;
						endIconX += leftIcon.getWidth();
					}
					else if (badge != null)
					{
						contentX += Layout.iconGap;
						contentX += badgeWidth;
						endIconX += Layout.iconGap;
						endIconX += badgeWidth;
					}
					
					if (hidden && endIconAlt != null)
					{
						endIconX += Layout.iconGap;
						if (endIconX > width - endIconAlt.getWidth())
						{
							endIconX = width - endIconAlt.getWidth();
						}
					}
					else if (endIcon != null) 
					{
						endIconX += Layout.iconGap;
						if (endIconX > width - endIcon.getWidth())
						{
							endIconX = width - endIcon.getWidth();
						}
					}
				}
				break;
			case 2:
				{
					// Right alignment anchors text at its right edge, so contentX finishes at the
					// text's right end. The end icon is pinned inside the right padding, and the
					// text and left icon move left by its width plus a gap.
					contentX = width - padding[2];
					contentX -= contentWidth;
					if (hidden && leftAltIcon != null)
					{
						iconX = contentX;
						iconX -= Layout.iconGap;
						iconX -= leftAltIcon.getWidth(); 
					}
					else if (leftIcon != null) 
					{
						iconX = contentX;
						iconX -= Layout.iconGap;
						iconX -= leftIcon.getWidth(); 
					}
					else if (badge != null) 
					{
						iconX = contentX;
						iconX -= Layout.iconGap;
						iconX -= badgeWidth; 
					}
					if (hidden && endIconAlt != null)
					{
						endIconX = width - padding[2];
						endIconX -= endIconAlt.getWidth();
						contentX -= Layout.iconGap;
						contentX -= endIconAlt.getWidth();
						iconX -= Layout.iconGap;
						iconX -= endIconAlt.getWidth();
					}
					else if (endIcon != null) 
					{
						endIconX = width - padding[2];
						endIconX -= endIcon.getWidth();
						contentX -= Layout.iconGap;
						contentX -= endIcon.getWidth();
						iconX -= Layout.iconGap;
						iconX -= endIcon.getWidth();
					}

					contentX += contentWidth;
			 	}
				break;
			case 4:
				{
					// Centre alignment shifts the text by half of each icon plus gap, then moves
					// contentX to the text's midpoint to match the centre anchor.
					contentX = (width - padding[0] - padding[2] - contentWidth) >> 1;
					if (hidden && leftAltIcon != null)
					{
						int shift = (leftAltIcon.getWidth() + Layout.iconGap) >> 1;
						iconX = contentX - shift;
						contentX += shift;
					}
					else if (leftIcon != null) 
					{
						int shift = (leftIcon.getWidth() + Layout.iconGap) >> 1;
						iconX = contentX - shift;
						contentX += shift;
					}
					else if (badge != null) 
					{
						int shift = (badgeWidth + Layout.iconGap) >> 1;
						iconX = contentX - shift;
						contentX += shift;
					}
					
					if (hidden && endIconAlt != null)
					{
						int shift = (endIconAlt.getWidth() + Layout.iconGap) >> 1;
						iconX -= shift;
						contentX -= shift;
						endIconX = contentX + contentWidth + Layout.iconGap;
						if (endIconX > width - endIconAlt.getWidth())
						{
							endIconX = width - endIconAlt.getWidth();
						}
					}
					else if (endIcon != null) 
					{
						int shift = (endIcon.getWidth() + Layout.iconGap) >> 1;
						iconX -= shift;
						contentX -= shift;
						endIconX = contentX + contentWidth + Layout.iconGap;
						if (endIconX > width - endIcon.getWidth())
						{
							endIconX = width - endIcon.getWidth();
						}
					}
					
					contentX += contentWidth >> 1;
				}
				break;
			}
	
			// Keeps the left icon from starting left of the widget when the text fills the width.
			if (iconX < 0)
			{
			    iconX = 0;
			}
			
			switch (alignment & 0x38)
			{
			case 8:
				{
					// Top alignment moves only the badge, down by its own height; text and icons
					// stay at the top padding.
					if (badge != null)
					{
						iconY += badgeHeight;
					}
				}
				break;
			case 16:
				{
					// Bottom alignment measures from the padded height, using the text extents
					// first and then the caption extents.
					int offset = height - padding[1] - padding[3];
					
					if (text != null || richText != null || lines != null || richTextLines != null)
					{
						contentY += offset - textHeight;
					}
					else if (subLines != null || caption != null)
					{
						contentY += offset - captionHeight;
					}
					else
					{
						contentY += offset;
					}
					
					if (hidden && leftAltIcon != null)
					{
						iconY += offset - leftAltIcon.getHeight();
					}
					else if (leftIcon != null) 
					{
						iconY += offset - leftIcon.getHeight();
					}
					else if (badge != null) 
					{
						iconY += offset;
					}
					
					if (hidden && endIconAlt != null)
					{
						endIconY += offset - endIconAlt.getHeight();
					}
					else if (endIcon != null) 
					{
						endIconY += offset - endIcon.getHeight();
					}
				}
				break;
			case 32:
				{
					int offset = height - padding[1] - padding[3];
					
					if (text != null || richText != null || lines != null || richTextLines != null)
					{
						contentY += (offset - textHeight) >> 1;
					}
					else if (subLines != null || caption != null)
					{
						contentY += (offset - captionHeight) >> 1;
					}
					else
					{
						contentY += offset >> 1;
					}
					
					if (hidden && leftAltIcon != null)
					{
						iconY += (offset - leftAltIcon.getHeight()) >> 1;
					}
					else if (leftIcon != null) 
					{
						iconY += (offset - leftIcon.getHeight()) >> 1;
					}
					else if (badge != null) 
					{
						// The badge is placed differently from the icons: half of its height plus
						// the available height.
						iconY += (badgeHeight + offset) >> 1;
					}
					
					if (hidden && endIconAlt != null)
					{
						endIconY += (offset - endIconAlt.getHeight()) >> 1;
					}
					else if (endIcon != null) 
					{
						endIconY += (offset - endIcon.getHeight()) >> 1;
					}
				}
				break;
			}
			// Layout is now cached until a change marks it dirty again.
			dirty = false;
		}

		int c = textColor;
		int radius = shadowRadius;
		int shadow = shadowColor;
		
		// Accepting labels that are selected or hidden use the focus colour and focus shadow.
		if (accepting && (selected || hidden))
		{
			c = focusColor;
			radius = focusShadowRadius;
			shadow = focusShadowColor;
		}
		
		int halign = alignment & 7;
		// The anchor combines the horizontal alignment bits with 8.
		int flag = halign | 8;
		if (clipEnabled2)
		{
			// The clip is saved here and restored at the end of drawing, so no later drawing on
			// the canvas is clipped.
			g.save(Canvas.CLIP_SAVE_FLAG);
			g.clipRect(padding[0], padding[1], width - padding[2], height - padding[3]);
		}
		
		// The same left-slot choice as in layout: while hidden, the alternate icon comes first,
		// then leftIcon, then the badge.
		if (hidden && leftAltIcon != null)
		{
			leftAltIcon.draw(g, iconX, iconY, ScreenMetrics.paint);
		}
		else if (leftIcon != null)
		{
			leftIcon.draw(g, iconX, iconY, ScreenMetrics.paint);
		}
		else if (badge != null)
		{
			badge.drawWithPaint(g, iconX, iconY, ScreenMetrics.paint);
		}

		int maxRadius = 0;
		if (shadowRadius > focusShadowRadius)
		{
			maxRadius = shadowRadius;
		}
		else
		{
			maxRadius = focusShadowRadius;
		}
		
		int offsetY = contentY;
		
		if (!singleLine && richTextLines != null)
		{				
			paint2.setColor(c);
			switch (halign)
			{
			case 1:
				{
					for (int i = 0; i < richTextLines.length; ++i)
					{
						// Rich text lines always use anchor 9, so right and centre alignment shift
						// each line's x by its full or half width.
						richTextLines[i].draw(g, contentX, offsetY, 9, ScreenMetrics.paint, paint2);
						offsetY += richTextLines[i].height + lineSpacing;
					}
				}
				break;
			case 2:
				{
					for (int i = 0; i < richTextLines.length; ++i)
					{
						richTextLines[i].draw(g, contentX - richTextLines[i].width, offsetY, 9, ScreenMetrics.paint, paint2);
						offsetY += richTextLines[i].height + lineSpacing;
					}
				}
				break;
			case 4:
				{
					for (int i = 0; i < richTextLines.length; ++i)
					{
						richTextLines[i].draw(g, contentX - (richTextLines[i].width >> 1), offsetY, 9, ScreenMetrics.paint, paint2);
						offsetY += richTextLines[i].height + lineSpacing;
					}
				}
				break;
			}		
		}
		else if (richText != null)
		{
			paint2.setColor(c);
			richText.draw(g, contentX, offsetY, flag, ScreenMetrics.paint, paint2);
		}
		else if (accepting && (selected || hidden) && selectedText != null && selectedText.trim().length() > 0)
		{
			drawStyled(g, selectedText, contentX, offsetY, c, radius, shadow, flag);
			paint2.setAlpha(0xFF);
		}
		else if (!singleLine && lines != null && (lines.length > 1 || (lines.length > 0 && lines[0].trim().length() > 0)))
		{
			switch (halign)
			{
			case 1:
				{
					for (int i = 0; i < lines.length; ++i)
					{
						if (justified)
						{	
							Layout.drawJustified(g, lines[i], c, offsetY, contentX, offsetY, width, lineHeight, paint2, spaced);
						}
						else
						{
							drawStyled(g, lines[i], contentX, offsetY, c, radius, shadow, flag);
						}
						offsetY += lineHeight + lineSpacing;
					}
				}
				break;
			case 2:
				{
					for (int i = 0; i < lines.length; ++i)
					{
						if (justified)
						{
							// Right-aligned justified lines start at contentX minus their
							// justified width, so they end at contentX.
							Layout.drawJustified(g, lines[i], c, offsetY, contentX - Layout.justifiedWidth(lines[i], paint2), offsetY, width, lineHeight, paint2, spaced);
						}
						else
						{
							drawStyled(g, lines[i], contentX, offsetY, c, radius, shadow, flag);
						}
						offsetY += lineHeight + lineSpacing;
					}
				}
				break;
			case 4:
				{
					for (int i = 0; i < lines.length; ++i)
					{
						if (justified)
						{
							Layout.drawJustified(g, lines[i], c, offsetY, contentX - (Layout.justifiedWidth(lines[i], paint2) >> 1), offsetY, width, lineHeight, paint2, spaced);
						}
						else
						{
							drawStyled(g, lines[i], contentX, offsetY, c, radius, shadow, flag);
						}
						offsetY += lineHeight + lineSpacing;
					}
				}
				break;
			}
			// Restores full alpha on the shared paint after the text pass.
			paint2.setAlpha(0xFF);
		}
		else if (text != null && text.trim().length() > 0)
		{
			if (useDisplayText && displayText != null)
			{
				drawStyled(g, displayText, contentX, offsetY, c, radius, shadow, flag);
			}
			else if (justified)
			{
				switch (halign)
				{
				case 1:
					{
						Layout.drawJustified(g, text, c, offsetY, contentX, offsetY, width, lineHeight, paint2, spaced);
					}
					break;
				case 2:
					{
						Layout.drawJustified(g, text, c, offsetY, contentX - Layout.justifiedWidth(text, paint2), offsetY, contentWidth, lineHeight, paint2, spaced);
					}
					break;
				case 4:
					{
						Layout.drawJustified(g, text, c, offsetY, contentX - (Layout.justifiedWidth(text, paint2) >> 1), offsetY, width, lineHeight, paint2, spaced);
					}
					break;
				}
			}
			else
			{
				drawStyled(g, text, contentX, offsetY, c, radius, shadow, flag);
			}
			paint2.setAlpha(0xFF);
		}
		else if (!singleLine && subLines != null)
		{
			for (int i = 0; i < subLines.length; ++i)
			{
				// Caption lines use highlightColor2 and are drawn with no shadow or shader.
				paint2.setColor(highlightColor2);
				Layout.drawText(g, subLines[i], contentX, offsetY, flag, paint2);
				offsetY += lineHeight + lineSpacing;
			}
			paint2.setAlpha(0xFF);
		}
		else if (caption != null && caption.trim().length() > 0)
		{
			paint2.setColor(highlightColor2);
			Layout.drawText(g, caption, contentX, offsetY, flag, paint2);
			paint2.setAlpha(0xFF);
		}

		if (hidden && endIconAlt != null)
		{
			// The end icon is drawn after the text, so it appears over any overlap.
			endIconAlt.draw(g, endIconX, endIconY, ScreenMetrics.paint);
		}
		else if (endIcon != null) 
		{
			endIcon.draw(g, endIconX, endIconY, ScreenMetrics.paint);
		}
		
		if (clipEnabled2)
		{
			g.restore();
		}
	}

	/*draw with style*/
	private void drawStyled(Canvas g, String text, int x, int y, int color, int radius, int shadow, int anchor)
	{
		if (radius > 0)
		{
			Layout.drawShadowText(g, text, shadow, radius, x, y, anchor, paint2);						
		}
		
		paint2.setColor(color);
		if (shader != null)
		{
			paint2.setShader(shader);
			Layout.drawText(g, text, x, y, anchor, paint2);
			paint2.setShader(null);
		}
		else
		{			
			Layout.drawText(g, text, x, y, anchor, paint2);
		}
	}
}

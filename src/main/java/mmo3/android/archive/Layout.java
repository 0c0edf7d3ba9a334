package mmo3.android.archive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.zip.CRC32;

import com.lantenor.game.uc.R;

import game.main.MainActivity;
import mmo3.android.screen.ScreenMetrics;

/**
 * The shared layout metrics and the small static helpers of the client: streams and bytes, text
 * measuring and drawing, line frames, hit tests, random numbers, resources and records.
 * <p>
 * Every metric is in screen pixels. It is a size on the 480x320 design screen multiplied by
 * ScreenMetrics.scale, so an 800x480 screen (scale 1.5) turns a design gap of 4 into 6. Line and
 * text heights come from ScreenMetrics.fontMetrics. Several names stand for one value (margin and
 * MARGIN, gap and GAP ...); init() sets each of them. fontSize is set when the class is first
 * used, which is ScreenMetrics.init() once the scale is known; ScreenMetrics sets its paints to it
 * and then calls init() for the rest.
 * <p>
 * Anchors follow CachedImage.drawAligned: 2 right, 4 horizontal centre (otherwise left), 0x10
 * bottom, 0x20 vertical centre (otherwise top).
 */
public final class Layout {

	/** The font size of the design screen. */
	private static final int DESIGN_FONT = 16;

	/** Dark brown of the UI lines and the gold beside it. */
	private static final int DARK = 0xFF2E2405;
	private static final int GOLD = 0xFF8D795B;

	private static final Rect rect = new Rect();
	private static final Paint linePaint = new Paint();

	public static final Random random = new Random();

	// ---------------------------------------------------------------- font sizes

	/** The normal text size; the shared paints are set to it. */
	public static int fontSize = Math.max(10, Math.round(DESIGN_FONT * ScreenMetrics.scale));
	/** The same size as a float, for RichText. */
	public static float standardSize = fontSize;
	public static int textSize, TEXT_SIZE, FONT_SIZE, defaultFontSize, defaultTextSize, textFontSize,
			textSizeNormal, generalSize, font, defaultFont, textFont, normFont, labelFont, tabFont, defaultHeight;
	/** RichText sizes: the normal text size under the name each caller gives it. */
	public static int defaultStyle, defaultLayout, STANDARD, textStyle, itemSize, bodyWidth, richWidth,
			richTextWidth, tipWidth, tooltipWidth, messageTextSize, battleChatSize, quickChatSize,
			infoSize, alertShader, textPaint, textWidth, TEXT_WIDTH, MODE_INLINE;
	/** Smaller and larger text. */
	public static int fontSmall, fontSizeSmall, smallFontSize, smallTextSize, textSizeSmall, fontSizeTiny;
	public static int fontMedium, fontLarge, titleFontSize, titleSize, titleTextSize, buttonTextSize,
			tabTextSize;

	// ---------------------------------------------------------------- line heights

	/** Ascent plus descent of the normal font. */
	public static int textHeight, fontHeight, charHeightHalf;
	/** One line of normal text, with its leading. */
	public static int lineHeight, LINE_HEIGHT, textLineHeight, nameLineHeight, linkLineHeight,
			titleLineHeight, tipLineHeight, LABEL_HEIGHT;
	/** A line with no leading. */
	public static int smallLineHeight, tightLineHeight, lineHeightTight;
	/** Rows, buttons and bars. */
	public static int rowHeight, ROW_HEIGHT, ITEM_HEIGHT, itemHeight, buttonHeight, titleHeight, tabHeight;
	public static int barHeight, BAR_HEIGHT, boxHeight;

	// ---------------------------------------------------------------- units

	/** Half a text line: rows are 2.5 units high. */
	public static int unit, baseUnit, rowUnit;
	public static int vUnit, unitSize, unitWidth, unitHeight;

	// ---------------------------------------------------------------- margins, gaps and paddings

	public static int margin, MARGIN, frameMargin, sideMargin, horizontalMargin, marginX, marginY, marginH,
			marginV, marginLeft, marginRight, marginTop, marginBottom, leftMargin, rightMargin, topMargin,
			bottomMargin, marginWidth, buttonMargin, innerMargin, labelMargin, rowMargin, edgeMargin, edgeX, buttonX;
	public static int gap, GAP, hGap, gapX, gapY, cellGap, colGap, columnGap, labelGap, nameGap, iconGap,
			itemGap, innerGap, edgeGap, sideGap, topGap, bottomGap, footerGap, titleGap, buttonGap,
			buttonSpacing, marqueeGap, linkGap, verticalGap, gapMedium, sectionGap, rowGap;
	public static int padding, PADDING, pad, PAD, padX, padY, paddingX, paddingY, paddingH, paddingV, hPad,
			INNER_PAD, innerPadding, cellPad, cellPadding, sidePadding, leftPadding, menuPadding,
			buttonPadding, tabPadding, textPadding, TEXT_PAD, BOTTOM_PAD, inset;
	public static int spacing, SPACING, rowSpacing, lineGap, LINE_GAP, topSpacing, tabSpacing;
	/** Small steps. */
	public static int smallGap, SMALL_GAP, gapSmall, smallPad, padSmall, smallMargin, halfGap, vGap,
			vSpace, verticalSpace, lineSpacing, defaultLineSpacing, lineSpacingUnit, textGap, indent,
			indentStep, textOffset, tabOverlap, tabOffset, itemOffset, offset, offsetY, topOffset, topY,
			leftOffset, titleOffset, barOffset, slotSize, extraHeight, extraWidth, separator;
	public static int gapLarge, largePadding;

	// ---------------------------------------------------------------- lines, shadows and sizes

	/** Thickness of a drawn line and of the outline and shadow of text. */
	public static int lineWidth, strokeWidth, outlineWidth, shadowRadius, SHADOW_RADIUS, SHADOWDEPTH, shadowColor,
			shadowStyle, labelStyle, buttonStyle, tabStyle;
	/** Thickness of the divider images and of the thin columns that hold them. */
	public static int dividerWidth, dividerHeight, separatorWidth, splitWidth, thinHeight, frameWidth,
			stripWidth, sideWidth, sideBarWidth, sidePanelWidth, PANEL_WIDTH, panelWidth, columnWidth,
			boxWidth, border, BORDER, borderWidth, frameInset;
	public static int iconSize, iconWidth, thumbSize, buttonSize, buttonWidth, colWidth, statWidth,
			labelWidth, chatButtonWidth, minSide;

	// ---------------------------------------------------------------- motion

	public static int tinyGap, minStep, bobStep, bobRange, bobLift, baseStep, maxFriction, fastStep,
			scrollStep, autoScrollStep;

	// ---------------------------------------------------------------- flags and view parameters

	/** True when the screen is not the design size. */
	public static boolean scaled, scaleFonts;
	/** True unless the screen density is below medium. */
	public static boolean fixedLineHeight;
	/** Places the chat input bar across the bottom of the activity layout. */
	public static ViewGroup.LayoutParams layoutParams;

	private Layout() {
	}

	/** Rounds a design size to screen pixels, at least 1 for a positive size. */
	private static int px(float design) {
		int v = Math.round(design * ScreenMetrics.scale);
		return (v <= 0 && design > 0) ? 1 : v;
	}

	/**
	 * Works out every metric from ScreenMetrics.scale, its density and fontMetrics. The font
	 * sizes follow fontSize; the line heights follow the metrics of the paints set to it.
	 */
	public static void init() {
		final Paint.FontMetricsInt fm = ScreenMetrics.fontMetrics;

		standardSize = fontSize;
		textSize = TEXT_SIZE = FONT_SIZE = defaultFontSize = defaultTextSize = textFontSize = textSizeNormal = generalSize = fontSize;
		defaultFont = textFont = normFont = labelFont = tabFont = defaultHeight = fontSize;
		defaultStyle = defaultLayout = STANDARD = textStyle = itemSize = bodyWidth = richWidth = fontSize;
		richTextWidth = tipWidth = tooltipWidth = messageTextSize = battleChatSize = quickChatSize = fontSize;
		infoSize = alertShader = textPaint = textWidth = TEXT_WIDTH = MODE_INLINE = fontSize;
		fontSmall = fontSizeSmall = smallFontSize = smallTextSize = textSizeSmall = fontSize * 7 >> 3;
		fontSizeTiny = fontSize * 3 >> 2;
		fontMedium = fontLarge = titleFontSize = titleSize = titleTextSize = buttonTextSize = tabTextSize = fontSize * 9 >> 3;

		textHeight = fontHeight = (fm != null) ? fm.descent - fm.ascent : fontSize;
		charHeightHalf = textHeight >> 1;
		lineHeight = (fm != null) ? fm.bottom - fm.top + fm.leading : textHeight + px(2);
		LINE_HEIGHT = nameLineHeight = titleLineHeight = tipLineHeight = LABEL_HEIGHT = lineHeight;
		// The contest log's name links (ChallengePanel, their one user) take the size of the words
		// beside them (nine tenths of a line) and start at the row's top (linkGap 0), so they stand
		// on the words' line; a line high and 6 px down, they stood below it, their feet cut.
		linkLineHeight = lineHeight * 9 / 10;
		// textLineHeight is a text size: its one user (the tower's daily label) hands it to setLineHeight,
		// which sets the font to it, after the label was measured and placed at fontSize.
		textLineHeight = fontSize;
		smallLineHeight = tightLineHeight = lineHeightTight = textHeight;
		rowHeight = ROW_HEIGHT = ITEM_HEIGHT = itemHeight = lineHeight + px(8);
		buttonHeight = titleHeight = tabHeight = lineHeight + px(10);
		barHeight = BAR_HEIGHT = px(16);
		boxHeight = lineHeight + px(8);

		unit = baseUnit = rowUnit = px(8);
		vUnit = unitSize = px(4);
		unitWidth = unitHeight = px(1);

		margin = MARGIN = frameMargin = sideMargin = horizontalMargin = marginX = marginY = marginH = px(8);
		marginV = marginLeft = marginRight = marginTop = marginBottom = leftMargin = rightMargin = px(8);
		topMargin = bottomMargin = marginWidth = buttonMargin = innerMargin = px(8);
		// labelMargin insets an item slot's count from its bottom-right corner (ItemSlot, its one
		// user): 8 design px put the count of a 24 px slot (the tower's rewards) above its top-left.
		labelMargin = px(2);
		rowMargin = edgeMargin = edgeX = buttonX = px(8);
		gap = GAP = hGap = gapX = gapY = cellGap = colGap = columnGap = labelGap = nameGap = iconGap = px(4);
		itemGap = innerGap = edgeGap = sideGap = topGap = bottomGap = footerGap = titleGap = buttonGap = px(4);
		buttonSpacing = marqueeGap = verticalGap = gapMedium = sectionGap = rowGap = px(4);
		linkGap = 0;
		padding = PADDING = pad = PAD = padX = padY = paddingX = paddingY = paddingH = paddingV = hPad = px(4);
		INNER_PAD = innerPadding = cellPad = cellPadding = sidePadding = leftPadding = menuPadding = px(4);
		buttonPadding = tabPadding = textPadding = TEXT_PAD = BOTTOM_PAD = px(4);
		inset = px(6);
		spacing = SPACING = rowSpacing = lineGap = LINE_GAP = topSpacing = tabSpacing = px(4);
		smallGap = SMALL_GAP = gapSmall = smallPad = padSmall = smallMargin = halfGap = vGap = px(2);
		vSpace = verticalSpace = lineSpacing = defaultLineSpacing = lineSpacingUnit = textGap = px(2);
		indent = indentStep = px(3);
		textOffset = tabOverlap = tabOffset = itemOffset = offset = offsetY = topOffset = topY = px(2);
		leftOffset = titleOffset = barOffset = slotSize = extraHeight = extraWidth = separator = px(2);
		gapLarge = largePadding = px(8);

		lineWidth = strokeWidth = outlineWidth = shadowRadius = SHADOW_RADIUS = SHADOWDEPTH = shadowColor = px(1);
		// font is a shadow radius: the labels pass it as setTextStyled's radius (its only use).
		font = 1;
		shadowStyle = labelStyle = buttonStyle = tabStyle = px(1);
		dividerWidth = dividerHeight = separatorWidth = splitWidth = thinHeight = frameWidth = px(2);
		stripWidth = sideWidth = sideBarWidth = sidePanelWidth = PANEL_WIDTH = panelWidth = px(2);
		columnWidth = boxWidth = border = BORDER = borderWidth = frameInset = px(2);
		iconSize = iconWidth = px(32);
		thumbSize = px(12);
		buttonSize = px(24);
		buttonWidth = colWidth = statWidth = labelWidth = chatButtonWidth = px(48);
		minSide = px(16);

		tinyGap = minStep = bobStep = px(1);
		baseStep = px(2);
		maxFriction = fastStep = px(4);
		bobRange = bobLift = scrollStep = autoScrollStep = px(8);

		scaled = scaleFonts = ScreenMetrics.scale != 1.0f;
		fixedLineHeight = ScreenMetrics.density >= 1.0f;
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams = params;
	}

	/**
	 * Puts the shared paints back to their defaults: opaque black fill, no shader, the normal
	 * text size.
	 */
	public static void applyDefaults() {
		ScreenMetrics.paint.setShader(null);
		ScreenMetrics.paint.setStyle(Paint.Style.FILL);
		ScreenMetrics.paint.setColor(0xFF000000);
		ScreenMetrics.paint.setTextSize(fontSize);
		ScreenMetrics.textPaint.setShader(null);
		ScreenMetrics.textPaint.setStyle(Paint.Style.FILL);
		ScreenMetrics.textPaint.setColor(0xFF000000);
		ScreenMetrics.textPaint.setTextSize(fontSize);
	}

	/** The height kept free at the bottom of a panel for its row of buttons. */
	public static int bottomInset() {
		return buttonSize + (margin << 1);
	}

	// ================================================================ scaling

	/**
	 * A signed byte of design pixels (a sprite part offset or size) in screen pixels, e.g. 10 at
	 * scale 1.5 gives 15 and -3 gives -5.
	 */
	public static int scale(byte v) {
		return Math.round(v * ScreenMetrics.scale);
	}

	/** The fraction num/den as a percentage, e.g. 4/5 gives 80; 0 when den is 0. */
	public static int scale(int num, int den) {
		return den == 0 ? 0 : num * 100 / den;
	}

	/** A horizontal design length in screen pixels, by the width factor alone. */
	public static int scaleX(int v) {
		return Math.round(v * ScreenMetrics.getScaleX(0));
	}

	/** A vertical design length in screen pixels, by the height factor alone. */
	public static int scaleY(int v) {
		return Math.round(v * ScreenMetrics.getScaleY(0));
	}

	/** A fractional design length in screen pixels, rounded. */
	public static int toPixels(float v) {
		return (int) (v * ScreenMetrics.scale + 0.5f);
	}

	// ================================================================ streams

	/** Closes c, ignoring null and any error. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	/** Disconnects the connection, ignoring null and any error. */
	public static void closeQuietly(HttpURLConnection c) {
		if (c != null) {
			try {
				c.disconnect();
			} catch (Exception e) {
			}
		}
	}

	/** Sleeps ms milliseconds; an interrupt ends it early. */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	// ================================================================ bytes and bits

	/** Writes value big-endian into data[offset..offset+3]. */
	public static void writeInt(byte[] data, int value, int offset) {
		data[offset] = (byte) (value >>> 24);
		data[offset + 1] = (byte) (value >>> 16);
		data[offset + 2] = (byte) (value >>> 8);
		data[offset + 3] = (byte) value;
	}

	/** The big-endian int at data[offset..offset+3]. */
	public static int readIntAt(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
				| ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
	}

	/** The big-endian short at data[offset..offset+1]. */
	public static short readShort(byte[] data, int offset) {
		return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
	}

	/**
	 * Writes the low count bits of value at bit offset bit of data, most significant bit first.
	 * Bit 0 is the top bit of data[0]. Returns data, so calls can be chained.
	 */
	public static byte[] writeBits(byte[] data, int bit, int count, int value) {
		for (int i = 0; i < count; i++) {
			int pos = bit + i;
			int mask = 0x80 >> (pos & 7);
			if (((value >> (count - 1 - i)) & 1) != 0) {
				data[pos >> 3] |= mask;
			} else {
				data[pos >> 3] &= ~mask;
			}
		}
		return data;
	}

	/** value as a byte, held to 0..255 so a read with & 0xFF gives it back. */
	public static byte packByte(int value) {
		return (byte) (value < 0 ? 0 : value > 255 ? 255 : value);
	}

	/** The low byte of value. */
	public static byte toByte(int value) {
		return (byte) value;
	}

	/** The low byte of value read as unsigned, 0..255. */
	public static int toUnsigned(int value) {
		return value & 0xFF;
	}

	/** b widened to a short; the sign is kept, so 0xFF gives -1. */
	public static short toShort(byte b) {
		return b;
	}

	/**
	 * The image transform for a sprite part flip code: 0 none, 1 vertical flip, 2 mirrored, 3
	 * turned half way. A mirrored part turns the other way, so each code maps to its mirror image.
	 */
	public static byte mirrorFlip(byte flip) {
		switch (flip) {
			case 0:
				return 2;
			case 1:
				return 3;
			case 2:
				return 0;
			case 3:
				return 1;
			case 4:
				return 6;
			case 5:
				return 7;
			case 6:
				return 4;
			case 7:
				return 5;
			default:
				return 2;
		}
	}

	/** data as URL-safe Base64 without padding or line breaks, for a request query. */
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	// ================================================================ numbers

	/** v held to 0..max; a negative max gives 0. */
	public static int clamp(int v, int max) {
		if (v > max) {
			v = max;
		}
		return v < 0 ? 0 : v;
	}

	/** cur plus delta held to 0..max. */
	public static int clampAdd(int cur, int delta, int max) {
		long v = (long) cur + delta;
		return (int) (v < 0 ? 0 : v > max ? max : v);
	}

	/**
	 * Moves cur a quarter of the way to target; the last few pixels are taken in one step, so it
	 * always arrives. Camera easing.
	 */
	public static int approach(int cur, int target) {
		int d = target - cur;
		if (d >= -4 && d <= 4) {
			return target;
		}
		return cur + d / 4;
	}

	/** The straight-line distance between two points. */
	public static double distance(int x1, int y1, int x2, int y2) {
		double dx = x1 - x2, dy = y1 - y2;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** The number of tiles between two tile coordinates. */
	public static int tileDistance(int a, int b) {
		return Math.abs(a - b);
	}

	/** A random int from lo to hi, both included. */
	public static int randomInt(int lo, int hi) {
		return randomInt(random, lo, hi);
	}

	/** A random int from 0 to n - 1; 0 when n is not positive. */
	public static int randomInt(int n) {
		return randomInt(random, n);
	}

	/** A random index below n drawn from rng; 0 when n is not positive. */
	public static int randomInt(Random rng, int n) {
		return n > 0 ? rng.nextInt(n) : 0;
	}

	/** A random int from lo to hi, both included, drawn from rng. */
	public static int randomInt(Random rng, int lo, int hi) {
		return hi > lo ? lo + rng.nextInt(hi - lo + 1) : lo;
	}

	// ================================================================ hit tests

	/** Whether (px, py) lies in the rectangle x, y, w, h (right and bottom edges excluded). */
	public static boolean isInside(int x, int y, int w, int h, int px, int py) {
		return px >= x && py >= y && px < x + w && py < y + h;
	}

	/** Whether (px, py) is within range of (x, y) on both axes. */
	public static boolean inRange(int px, int py, int x, int y, int range) {
		return Math.abs(px - x) <= range && Math.abs(py - y) <= range;
	}

	/** Whether (px, py) is within radius of (x, y), measured as a straight line. */
	public static boolean isNear(int px, int py, int x, int y, int radius) {
		long dx = px - x, dy = py - y;
		return dx * dx + dy * dy <= (long) radius * radius;
	}

	// ================================================================ collections

	/** A shallow copy of table; null stays null. */
	public static Hashtable copyTable(Hashtable table) {
		return table == null ? null : (Hashtable) table.clone();
	}

	/** Removes every element of removed from list. */
	public static void removeAll(Vector list, Vector removed) {
		if (list == null || removed == null) {
			return;
		}
		for (int i = 0; i < removed.size(); i++) {
			list.removeElement(removed.elementAt(i));
		}
	}

	/** Adds value to the Vector that table holds under key, creating it on first use. */
	public static void putIndexed(Hashtable table, String key, Object value) {
		Vector list = (Vector) table.get(key);
		if (list == null) {
			list = new Vector();
			table.put(key, list);
		}
		if (!list.contains(value)) {
			list.addElement(value);
		}
	}

	// ================================================================ text measuring

	/** The advance of c in paint. */
	public static int charWidth(char c, Paint paint) {
		return (int) Math.ceil(paint.measureText(String.valueOf(c)));
	}

	/** The width of s in the shared text paint. */
	public static int measureText(String s) {
		return measureText(s, ScreenMetrics.textPaint);
	}

	/** The width of s in paint. */
	public static int measureText(String s, Paint paint) {
		return s == null ? 0 : (int) Math.ceil(paint.measureText(s));
	}

	/**
	 * The width of s as drawJustified draws it unspaced (labels never set spaced), so that a
	 * centred or right-aligned line lands where its label measured it.
	 */
	public static int justifiedWidth(String s, Paint paint) {
		s = plainText(s);
		if (s == null || s.length() == 0) {
			return 0;
		}
		return (int) Math.ceil(paint.measureText(s));
	}

	/**
	 * The length of the colour code at i of s: 7 for "#rrggbb", which starts a colour; 1 for the
	 * "#" that ends the colour open (coloured is true); 0 for any other character.
	 */
	static int colorCode(String s, int i, boolean coloured) {
		if (s.charAt(i) != '#') {
			return 0;
		}
		if (i + 6 < s.length()) {
			boolean hex = true;
			for (int j = i + 1; j <= i + 6; j++) {
				hex &= isHexDigit(s.charAt(j));
			}
			if (hex) {
				return 7;
			}
		}
		return coloured ? 1 : 0;
	}

	/** The text of s without its colour codes ("#rrggbb" ... "#"), as drawJustified shows it. */
	public static String plainText(String s) {
		if (s == null || s.indexOf('#') < 0) {
			return s;
		}
		StringBuilder plain = new StringBuilder();
		boolean coloured = false;
		for (int i = 0; i < s.length(); i++) {
			int code = colorCode(s, i, coloured);
			if (code == 0) {
				plain.append(s.charAt(i));
			} else {
				coloured = code == 7;
				i += code - 1;
			}
		}
		return plain.toString();
	}

	/** The widest of lines as drawJustified spaces them. */
	public static int maxJustifiedWidth(String[] lines, Paint paint) {
		int max = 0;
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				max = Math.max(max, justifiedWidth(lines[i], paint));
			}
		}
		return max;
	}

	/** The widest of lines in paint. */
	public static int maxTextWidth(String[] lines, Paint paint) {
		int max = 0;
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				if (lines[i] != null) {
					max = Math.max(max, (int) Math.ceil(paint.measureText(lines[i])));
				}
			}
		}
		return max;
	}

	/** The widest of strings in the shared text paint. */
	public static int maxTextWidth(String[] strings) {
		return maxTextWidth(strings, ScreenMetrics.textPaint);
	}

	/** The widest of strings at text size size; the shared paint keeps its own size. */
	public static int maxTextWidth(String[] strings, int size) {
		final float old = ScreenMetrics.textPaint.getTextSize();
		ScreenMetrics.textPaint.setTextSize(size);
		int max = maxTextWidth(strings, ScreenMetrics.textPaint);
		ScreenMetrics.textPaint.setTextSize(old);
		return max;
	}

	/** The widest of the laid-out texts. */
	public static int maxWidth(RichText[] texts) {
		int max = 0;
		if (texts != null) {
			for (int i = 0; i < texts.length; i++) {
				if (texts[i] != null && texts[i].width > max) {
					max = texts[i].width;
				}
			}
		}
		return max;
	}

	/** The number of selected entries times a normal row height: the height a list of them needs. */
	public static int measureSelected(boolean[] flags) {
		int n = 0;
		if (flags != null) {
			for (int i = 0; i < flags.length; i++) {
				if (flags[i]) {
					n++;
				}
			}
		}
		return n * rowHeight;
	}

	// ================================================================ text wrapping and formatting

	/**
	 * Breaks s into lines no wider than width in paint. Newlines always break; a line breaks
	 * after its last space, the space dropped, or, with none, before the character that would
	 * overflow it (text without spaces, Chinese), and every line keeps at least one character.
	 */
	public static String[] wrapText(String s, int width, Paint paint) {
		Vector lines = new Vector();
		if (s != null) {
			int start = 0;
			float w = 0;
			// A colour code takes no room and is never split; a colour still open where a line
			// breaks is opened again at the start of the next line (open), as each line is drawn
			// on its own.
			String colour = null, open = "";
			// The last space of the line: where it stands, the width up to it and the colour there.
			int space = -1;
			float spaceWidth = 0;
			String spaceColour = null;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// A newline, or a space that would overflow the line, ends it and is dropped.
				if (c == '\n' || c == ' ' && w + paint.measureText(s, i, i + 1) > width && i > start) {
					lines.addElement(open + s.substring(start, i));
					start = i + 1;
					w = 0;
					open = colour == null ? "" : colour;
					space = -1;
					continue;
				}
				int code = colorCode(s, i, colour != null);
				if (code != 0) {
					colour = code == 7 ? s.substring(i, i + 7) : null;
					i += code - 1;
					continue;
				}
				float cw = paint.measureText(s, i, i + 1);
				if (w + cw > width && i > start) {
					if (space > start) {
						lines.addElement(open + s.substring(start, space));
						start = space + 1;
						w -= spaceWidth;
						open = spaceColour == null ? "" : spaceColour;
					} else {
						lines.addElement(open + s.substring(start, i));
						start = i;
						w = 0;
						open = colour == null ? "" : colour;
					}
					space = -1;
				}
				w += cw;
				if (c == ' ') {
					space = i;
					spaceWidth = w;
					spaceColour = colour;
				}
			}
			lines.addElement(open + s.substring(start));
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	/** Breaks s into lines no wider than width in the shared text paint. */
	public static String[] wrapText(String s, int width) {
		return wrapText(s, width, ScreenMetrics.textPaint);
	}

	/** The text shown for a hidden input: one '*' per character. */
	public static String toDisplayText(String s) {
		if (s == null) {
			return null;
		}
		char[] c = new char[s.length()];
		for (int i = 0; i < c.length; i++) {
			c[i] = s.charAt(i) == '\n' ? '\n' : '*';
		}
		return new String(c);
	}

	/** template with its first "%s" replaced by arg, or template followed by arg when it has none. */
	public static String formatText(String template, String arg) {
		if (template == null) {
			return arg;
		}
		int at = template.indexOf("%s");
		if (at < 0) {
			return arg == null ? template : template + arg;
		}
		return template.substring(0, at) + (arg == null ? "" : arg) + template.substring(at + 2);
	}

	/** The two texts one after the other. */
	public static String combine(String a, String b) {
		return (a == null ? "" : a) + (b == null ? "" : b);
	}

	/** The two texts on two lines. */
	public static String joinText(String a, String b) {
		if (a == null || a.length() == 0) {
			return b;
		}
		if (b == null || b.length() == 0) {
			return a;
		}
		return a + "\n" + b;
	}

	/** A time in milliseconds as date and time, e.g. 2013-05-01 18:30:00. */
	public static String formatTime(long time) {
		return formatTime(time, true);
	}

	/** A time in milliseconds as date and time, with or without the seconds. */
	public static String formatTime(long time, boolean seconds) {
		return new SimpleDateFormat(seconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** A time in milliseconds as a date, e.g. 2013-05-01. */
	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** A duration in milliseconds as h:mm:ss, or m:ss under an hour; e.g. 65000 gives 1:05. */
	public static String formatDuration(int millis) {
		int seconds = millis < 0 ? 0 : millis / 1000;
		int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (h > 0) {
			sb.append(h).append(':');
			if (m < 10) {
				sb.append('0');
			}
		}
		sb.append(m).append(':');
		if (s < 10) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}

	/** Whether c is 0-9. */
	public static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/** Whether c is 0-9, a-f or A-F. */
	public static boolean isHexDigit(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	/** Whether s looks like a mail address: name@domain.tld, with no spaces. */
	public static boolean isValidEmail(String s) {
		if (s == null) {
			return false;
		}
		int at = s.indexOf('@');
		int dot = s.lastIndexOf('.');
		return at > 0 && at == s.lastIndexOf('@') && dot > at + 1 && dot < s.length() - 1 && s.indexOf(' ') < 0;
	}

	/**
	 * Whether s may be an account name or password: letters, digits and underscores only. The
	 * callers check the length themselves.
	 */
	public static boolean isValidInput(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_')) {
				return false;
			}
		}
		return true;
	}

	// ================================================================ text drawing

	/** The baseline for text whose anchor point is at y. */
	private static int baseline(int y, int anchor, Paint paint) {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		if ((anchor & 0x10) != 0) {
			return y - fm.descent;
		} else if ((anchor & 0x20) != 0) {
			return y - ((fm.ascent + fm.descent) >> 1);
		}
		return y - fm.ascent;
	}

	/** The left edge for text of width w whose anchor point is at x. */
	private static int left(int x, int w, int anchor) {
		if ((anchor & 2) != 0) {
			return x - w;
		} else if ((anchor & 4) != 0) {
			return x - (w >> 1);
		}
		return x;
	}

	/** Draws s at (x, y) by anchor in paint and its colour. */
	public static void drawText(Canvas g, String s, int x, int y, int anchor, Paint paint) {
		if (s == null) {
			return;
		}
		String plain = plainText(s);
		int w = (int) Math.ceil(paint.measureText(plain));
		if (plain == s) {
			g.drawText(s, left(x, w, anchor), baseline(y, anchor, paint), paint);
			return;
		}
		// A colour code ("#rrggbb" ... "#") colours the text up to its end, and is not drawn.
		final int color = paint.getColor();
		float cx = left(x, w, anchor);
		int by = baseline(y, anchor, paint), from = 0;
		boolean coloured = false;
		for (int i = 0; i <= s.length(); i++) {
			int code = i < s.length() ? colorCode(s, i, coloured) : 1;
			if (code != 0) {
				g.drawText(s, from, i, cx, by, paint);
				cx += paint.measureText(s, from, i);
				if (i < s.length()) {
					coloured = code == 7;
					paint.setColor(coloured ? 0xff000000 | Integer.parseInt(s.substring(i + 1, i + 7), 16) : color);
				}
				i += code - 1;
				from = i + 1;
			}
		}
		paint.setColor(color);
	}

	/** Draws s at (x, y) by anchor in the shared text paint. */
	public static void drawText(Canvas g, String s, int x, int y, int anchor) {
		drawText(g, s, x, y, anchor, ScreenMetrics.textPaint);
	}

	/**
	 * Draws s in fill outlined in outline, anchored at (x, y), in paint's size: first the outline,
	 * strokeWidth wide, then the fill on top.
	 */
	public static void drawOutlinedText(Canvas g, int outline, int fill, String s, int x, int y, int anchor,
			Paint paint) {
		if (s == null) {
			return;
		}
		drawShadowText(g, s, outline, strokeWidth, x, y, anchor, paint);
		final int color = paint.getColor();
		final Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fill);
		g.drawText(s, left(x, (int) Math.ceil(paint.measureText(s)), anchor), baseline(y, anchor, paint), paint);
		paint.setStyle(style);
		paint.setColor(color);
	}

	/**
	 * Draws s in fill outlined in outline inside a box of width w and height h, inset by margin
	 * from the edges the anchor names; e.g. anchor 0x12 puts it in the bottom right corner.
	 */
	public static void drawOutlinedText(Canvas g, int outline, int fill, int margin, String s, int w, int h,
			int anchor, Paint paint) {
		int x = (anchor & 2) != 0 ? w - margin : (anchor & 4) != 0 ? w >> 1 : margin;
		int y = (anchor & 0x10) != 0 ? h - margin : (anchor & 0x20) != 0 ? h >> 1 : margin;
		drawOutlinedText(g, outline, fill, s, x, y, anchor, paint);
	}

	/** Draws s in fill outlined in outline, anchored at (x, y), in the shared text paint. */
	public static void drawOutlinedText(Canvas g, int outline, int fill, String s, int x, int y, int anchor) {
		drawOutlinedText(g, outline, fill, s, x, y, anchor, ScreenMetrics.textPaint);
	}

	/** Draws s in the text paint with a shadow one stroke down and right, then s in fill. */
	public static void drawShadowText(Canvas g, int shadow, int fill, String s, int x, int y) {
		if (s == null) {
			return;
		}
		final Paint p = ScreenMetrics.textPaint;
		final int color = p.getColor();
		int lx = left(x, (int) p.measureText(s), 4), by = baseline(y, 0x10, p);
		p.setColor(shadow);
		g.drawText(s, lx + strokeWidth, by + strokeWidth, p);
		p.setColor(fill);
		g.drawText(s, lx, by, p);
		p.setColor(color);
	}

	/**
	 * Draws the shadow of s, anchored at (x, y): s in shadow with the paint's shadow layer of the
	 * given radius (a soft halo that fades over radius pixels, which the label's size leaves room
	 * for), and a thin outline, so that the fill drawn on it reads on any ground.
	 */
	public static void drawShadowText(Canvas g, String s, int shadow, int radius, int x, int y, int anchor,
			Paint paint) {
		if (s == null) {
			return;
		}
		final int color = paint.getColor();
		final Paint.Style style = paint.getStyle();
		final float width = paint.getStrokeWidth();
		paint.setColor(shadow);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setShadowLayer(radius, 0, 0, shadow);
		s = plainText(s);
		g.drawText(s, left(x, (int) Math.ceil(paint.measureText(s)), anchor), baseline(y, anchor, paint), paint);
		paint.clearShadowLayer();
		paint.setStrokeWidth(width);
		paint.setStyle(style);
		paint.setColor(color);
	}

	/**
	 * Draws s with a vertical gradient from top to bottom at text size size, anchored at (x, y).
	 * The paint's shader and size are restored.
	 */
	public static void drawGradientText(Canvas g, int top, int bottom, int size, String s, int x, int y,
			int anchor, Paint paint) {
		if (s == null) {
			return;
		}
		final float oldSize = paint.getTextSize();
		final Shader oldShader = paint.getShader();
		// The colours carry the alpha: the paint's own would apply it a second time (squared).
		final int oldAlpha = paint.getAlpha();
		paint.setAlpha(0xFF);
		paint.setTextSize(size);
		int by = baseline(y, anchor, paint);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		paint.setShader(new LinearGradient(0, by + fm.ascent, 0, by + fm.descent, top, bottom, Shader.TileMode.CLAMP));
		g.drawText(s, left(x, (int) Math.ceil(paint.measureText(s)), anchor), by, paint);
		paint.setShader(oldShader);
		paint.setTextSize(oldSize);
		paint.setAlpha(oldAlpha);
	}

	/**
	 * Draws s centred in the box x, y, w, h in the shared text paint, clipped to the part of the
	 * box below top.
	 */
	public static void drawStringAt(Canvas g, String s, int top, int x, int y, int w, int h) {
		if (s == null) {
			return;
		}
		g.save();
		g.clipRect(x, Math.max(top, y), x + w, y + h);
		final Paint p = ScreenMetrics.textPaint;
		g.drawText(s, left(x + (w >> 1), (int) Math.ceil(p.measureText(s)), 4), baseline(y + (h >> 1), 0x20, p), p);
		g.restore();
	}

	/** Draws one character top left at (x, y). */
	public static void drawChar(Canvas g, char c, int x, int y, Paint paint) {
		g.drawText(String.valueOf(c), x, baseline(y, 9, paint), paint);
	}

	/**
	 * Draws s one character at a time from x, in colour, the line vertically centred in
	 * lineHeight from y; spaced text puts lineSpacing between characters. Characters past width
	 * are clipped. top is where the clip starts.
	 */
	public static void drawJustified(Canvas g, String s, int color, int top, int x, int y, int width,
			int lineHeight, Paint paint, boolean spaced) {
		if (s == null) {
			return;
		}
		paint.setColor(color);
		g.save();
		g.clipRect(x, top, x + Math.max(width, justifiedWidth(s, paint)), y + lineHeight);
		int by = baseline(y + (lineHeight >> 1), 0x20, paint);
		float cx = x;
		boolean coloured = false;
		for (int i = 0; i < s.length(); i++) {
			// A colour code ("#rrggbb" ... "#") colours the text up to its end, and is not drawn.
			int code = colorCode(s, i, coloured);
			if (code != 0) {
				coloured = code == 7;
				paint.setColor(coloured ? 0xff000000 | Integer.parseInt(s.substring(i + 1, i + 7), 16) : color);
				i += code - 1;
				continue;
			}
			g.drawText(s, i, i + 1, cx, by, paint);
			cx += paint.measureText(s, i, i + 1) + (spaced ? lineSpacing : 0);
		}
		paint.setColor(color);
		g.restore();
	}

	/**
	 * Draws number with the digit strip digits: ten equal cells for 0 to 9, an eleventh for the
	 * minus sign when the strip has one. The anchor places the whole number at (x, y). With
	 * density set, cells are drawn at their size over the screen density.
	 */
	public static void drawNumbered(Canvas g, CachedImage digits, int number, int x, int y, int anchor,
			boolean density) {
		if (digits == null || !digits.hasBitmap()) {
			return;
		}
		String s = String.valueOf(number);
		int cells = digits.getWidth() % 11 == 0 && digits.getWidth() % 10 != 0 ? 11 : 10;
		int cw = digits.getWidth() / cells, ch = digits.getHeight();
		int dw = cw, dh = ch;
		if (density) {
			dw = Math.round(cw * ScreenMetrics.invDensity);
			dh = Math.round(ch * ScreenMetrics.invDensity);
		}
		int total = dw * s.length();
		int dx = left(x, total, anchor);
		int dy = (anchor & 0x10) != 0 ? y - dh : (anchor & 0x20) != 0 ? y - (dh >> 1) : y;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int cell = c == '-' ? 10 : c - '0';
			if (cell < cells) {
				g.save();
				g.clipRect(dx, dy, dx + dw, dy + dh);
				g.translate(dx, dy);
				g.scale(dw / (float) cw, dh / (float) ch);
				digits.draw(g, -cell * cw, 0, ScreenMetrics.paint);
				g.restore();
			}
			dx += dw;
		}
	}

	// ================================================================ fills

	/** Fills 0, 0, w, h with paint. */
	public static void fillRect(Canvas g, int w, int h, Paint paint) {
		fillRect(g, 0, 0, w, h, paint);
	}

	/** Fills x, y, w, h with paint. */
	public static void fillRect(Canvas g, int x, int y, int w, int h, Paint paint) {
		g.drawRect(x, y, x + w, y + h, paint);
	}

	/** Fills a band of width w and height h from (0, y) with the shared paint. */
	public static void fillRect(Canvas g, int y, int w, int h) {
		fillRect(g, 0, y, w, h, ScreenMetrics.paint);
	}

	/**
	 * Draws a gauge: a dark outlined frame w by h at (x, y) filled to percent (0 to 100) in color.
	 */
	public static void drawBar(Canvas g, int x, int y, int w, int h, int color, int percent) {
		if (percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 100;
		}
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(0xFF000000);
		g.drawRect(x, y, x + w, y + h, linePaint);
		linePaint.setColor(color);
		g.drawRect(x + 1, y + 1, x + 1 + (w - 2) * percent / 100, y + h - 1, linePaint);
	}

	/** Fills the whole canvas with color. */
	public static void fillBackground(Canvas g, int color) {
		g.drawColor(color);
	}

	/** Draws a horizontal line of the given thickness across width w from (0, y). */
	public static void drawHorizontalLine(Canvas g, int y, int w, int thickness) {
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(DARK);
		g.drawRect(0, y, w, y + thickness, linePaint);
	}

	/** Draws bitmap stretched over 0, 0, w, h. */
	public static void drawScaled(Canvas g, Bitmap bitmap, int w, int h, Paint paint) {
		if (bitmap != null) {
			rect.set(0, 0, w, h);
			g.drawBitmap(bitmap, null, rect, paint);
		}
	}

	// ================================================================ line images

	/**
	 * A line image length long: a dark line with a light one beside it, dividerHeight thick in
	 * all. horizontal lays it along x, otherwise along y. faded lets the ends fade out.
	 */
	private static CachedImage line(int length, boolean horizontal, boolean faded, int dark, int light) {
		if (length <= 0) {
			length = 1;
		}
		int thick = Math.max(2, dividerHeight);
		CachedImage image = horizontal ? CachedImage.create(length, thick) : CachedImage.create(thick, length);
		Canvas c = image.getCanvas();
		Paint p = new Paint();
		int half = thick >> 1;
		if (faded) {
			int fade = Math.min(length >> 2, px(24));
			float f = length > 0 ? fade / (float) length : 0;
			int[] d = { dark & 0x00FFFFFF, dark, dark, dark & 0x00FFFFFF };
			int[] l = { light & 0x00FFFFFF, light, light, light & 0x00FFFFFF };
			float[] pos = { 0, f, 1 - f, 1 };
			p.setShader(horizontal ? new LinearGradient(0, 0, length, 0, d, pos, Shader.TileMode.CLAMP)
					: new LinearGradient(0, 0, 0, length, d, pos, Shader.TileMode.CLAMP));
			fillHalf(c, p, horizontal, length, 0, half);
			p.setShader(horizontal ? new LinearGradient(0, 0, length, 0, l, pos, Shader.TileMode.CLAMP)
					: new LinearGradient(0, 0, 0, length, l, pos, Shader.TileMode.CLAMP));
			fillHalf(c, p, horizontal, length, half, thick);
		} else {
			p.setColor(dark);
			fillHalf(c, p, horizontal, length, 0, half);
			p.setColor(light);
			fillHalf(c, p, horizontal, length, half, thick);
		}
		return image;
	}

	private static void fillHalf(Canvas c, Paint p, boolean horizontal, int length, int from, int to) {
		if (horizontal) {
			c.drawRect(0, from, length, to, p);
		} else {
			c.drawRect(from, 0, to, length, p);
		}
	}

	/** A line of a frame, a divider, a bar or a border: dark brown with gold beside it. */
	public static CachedImage createFrame(int length, boolean horizontal, boolean faded) {
		return line(length, horizontal, faded, DARK, GOLD);
	}

	/** A border line in the two given colours, solid to its ends. */
	public static CachedImage createBorder(int dark, int length, boolean horizontal, int light) {
		return line(length, horizontal, false, dark, light);
	}

	// ================================================================ images

	/** The width and height of image; {0, 0} when it has no bitmap. */
	public static int[] getImageSize(CachedImage image) {
		if (image == null || !image.hasBitmap()) {
			return new int[] { 0, 0 };
		}
		return new int[] { image.getWidth(), image.getHeight() };
	}

	/**
	 * Decodes PNG data named path. A palette (the payload of a PLTE chunk: RGB triples) replaces
	 * the image's own palette first, so one picture serves every colour variant; suffix names the
	 * variant in the image cache.
	 */
	public static CachedImage loadImage(String path, String suffix, byte[] data, byte[] palette) {
		if (data == null) {
			return null;
		}
		if (palette != null && palette.length > 0) {
			data = replacePalette(data, palette);
		}
		return CachedImage.fromNamedBytes(data, data.length, path, suffix);
	}

	/** data with the payload of its PLTE chunk replaced by palette; data itself when it has none. */
	private static byte[] replacePalette(byte[] data, byte[] palette) {
		int pos = 8;
		while (pos + 8 <= data.length) {
			int len = readIntAt(data, pos);
			if (len < 0 || pos + 12 + len > data.length) {
				break;
			}
			if (data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E') {
				ByteArrayOutputStream out = new ByteArrayOutputStream(data.length - len + palette.length);
				out.write(data, 0, pos);
				byte[] head = new byte[8];
				writeInt(head, palette.length, 0);
				System.arraycopy(data, pos + 4, head, 4, 4);
				out.write(head, 0, 8);
				out.write(palette, 0, palette.length);
				CRC32 crc = new CRC32();
				crc.update(head, 4, 4);
				crc.update(palette, 0, palette.length);
				byte[] sum = new byte[4];
				writeInt(sum, (int) crc.getValue(), 0);
				out.write(sum, 0, 4);
				int next = pos + 12 + len;
				out.write(data, next, data.length - next);
				return out.toByteArray();
			}
			pos += 12 + len;
		}
		return data;
	}

	// ================================================================ names and resources

	/** A path without its folders and its extension, e.g. "img/w_1_2.png" gives "w_1_2". */
	public static String normalizeName(String path) {
		if (path == null) {
			return null;
		}
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * The variant number of an image key (the suffix an image is cached under, e.g. "a_b_2.png"
	 * gives 2): the digits after the last '_', 0 when there are none.
	 */
	public static int parseKey(String key) {
		if (key == null) {
			return 0;
		}
		String name = normalizeName(key);
		int index = name.lastIndexOf('_');
		if (index >= 0) {
			try {
				return Integer.parseInt(name.substring(index + 1));
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/** The asset path of a data file: the name without surrounding blanks or leading slashes. */
	public static String resolvePath(String name) {
		if (name == null) {
			return null;
		}
		String path = name.trim();
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}

	/** Opens an asset; null when there is none. */
	public static InputStream openAsset(String path) {
		if (path == null) {
			return null;
		}
		try {
			return MainActivity.instance.getAssets().open(path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The id of R's resource of type named by a file name, e.g. ("skill_3.png", "drawable") is
	 * R.drawable.skill_3 and ("music3.ogg", "raw") is R.raw.music3; 0 when R has none.
	 */
	public static int resourceId(String fileName, String type) {
		if (fileName == null || type == null) {
			return 0;
		}
		String name = normalizeName(fileName).toLowerCase();
		try {
			Class<?> c = Class.forName(R.class.getName() + "$" + type);
			return c.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Opens a raw resource; null for id 0 or when it cannot be opened. */
	public static InputStream openResource(int id) {
		if (id == 0) {
			return null;
		}
		try {
			return ScreenMetrics.resources.openRawResource(id);
		} catch (Exception e) {
			return null;
		}
	}

	/** Shows url in the browser. */
	public static void openUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MainActivity.instance.startActivity(intent);
		} catch (Exception e) {
		}
	}

	// ================================================================ records

	/** The bytes of the private file name; null when there is none. */
	public static byte[] readRecord(String name) {
		FileInputStream in = null;
		try {
			in = MainActivity.instance.openFileInput(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/** Replaces the private file name with data, e.g. the screen settings "mmo3_scr". */
	public static void writeRecord(String name, byte[] data) {
		FileOutputStream out = null;
		try {
			out = MainActivity.instance.openFileOutput(name, 0);
			out.write(data);
			out.flush();
		} catch (Exception e) {
		} finally {
			closeQuietly(out);
		}
	}
}

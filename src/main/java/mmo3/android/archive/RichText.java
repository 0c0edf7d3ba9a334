/*
 * Parses a string with inline escape codes into a row of inline elements, such as text runs, color
 * markers, animations and icons. It then measures the row, draws it, hit-tests it and breaks it
 * into lines. parseText walks the string one token at a time through parseToken and merges runs of
 * plain characters into one element. addItem appends each element, keeping width as the sum of
 * element widths and height as the largest element height unless the height is fixed. draw goes
 * through drawItems, which advances the animation counters on each call, applies the anchor
 * offsets and lays the elements out left to right. The two paints are static and shared by every
 * instance, and initPaints writes this object's font size into the text paint before measuring or
 * drawing.
 */
package mmo3.android.archive;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;

import java.util.Vector;

import game.android.battle.GameState;
import mmo3.android.image.Animation;
import mmo3.android.screen.ScreenMetrics;

public final class RichText {
    /**
     * Shared by every instance; draw(Canvas, int, int) hands it to each element, after initPaints
     * turns on anti-aliasing and bitmap filtering.
     */
    private static Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Static, so its text size is whatever initPaints last set on any instance; character widths
     * measured in parseText and during setFontSize come from that size.
     */
    static TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    /**
     * A vertical gradient from y 0 down to 15/320 of ScreenMetrics.usableHeight as read at class
     * load; for example, a usable height of 640 gives a 30-pixel band. CLAMP repeats the end
     * colors beyond that band.
     */
    public static Shader alertShader = new LinearGradient(0, 0, 0, ScreenMetrics.usableHeight * 15 / 320, new int[]{0xffcc0000, 0xffff6600}, new float[]{0f, 1f}, Shader.TileMode.CLAMP);

    /**
     * width is the sum of the widths of elements added through addItem or prependIcon. height
     * starts at the font size and grows to the tallest element unless fixedHeight is set.
     */
    public int width, height;
    /**
     * Each element's packed int holds its type in the low byte, the number of source characters it
     * consumed in bits 8 to 15, and its height in the top byte.
     */
    public TextElement[] items;

    // system stuff
    public int currentColor = -1;
    // DEFAULT SIZE = standard text size
    float fontSize = Layout.standardSize;
    /**
     * When true, addItem and prependIcon leave height unchanged, so the row keeps the height it
     * was built with.
     */
    boolean fixedHeight;

    // animation stuff
    private int tick;                    // counts up mod cycleLength
    /**
     * When this is set and colors is non-null, drawItems overwrites currentColor with a color from
     * colors on every draw.
     */
    public boolean colorAnimated;        // color animation
    public int[] colors;
    /**
     * While set, drawItems draws nothing during the first half of each cycle, which makes the text
     * blink.
     */
    private boolean pulsing;                // pulsing animation
    private int pulseCount = 1;           // number of times to pulse, -1 for infinite
    /**
     * Counts finished blinks; once it reaches pulseCount, the row is drawn on every call.
     */
    private int pulsesDone = 0;
    private int pulsePeriod = 20;        // number of ticks per color step
    /**
     * Counts draws modulo pulsePeriod. colorIndex steps when phase reaches pulsePeriod - 1, so
     * with 20 the color changes once every 20 draws.
     */
    private int phase = 0;
    private int colorIndex = 0;
    /**
     * With 16, a blink is hidden for ticks 0 to 7 and shown for ticks 8 to 15.
     */
    private byte cycleLength = 2 * 8;    // length of animation cycle - off + on

    /**
     * Set by lock() and copied onto every line that split() produces.
     */
    boolean locked = false;

    // reused buffer for split results
    private Vector lines;

    /**
     * The fontSize field initializer has already run by this point, so this sets height to the
     * standard size and prepares the shared paints.
     */
    public RichText()
    {
        setFontSize(fontSize);
    }

    /**
     * Null or empty text leaves the row empty.
     */
    public RichText(String t)
    {
        setFontSize(fontSize);
        appendText(t);
    }

    /**
     * The value serves as both the font size and the starting height.
     */
    public RichText(int height) {
        setFontSize((float) height);

        this.height = height;
    }

    /**
     * With fixed true, later elements can't raise the height above this value.
     */
    public RichText(int height, boolean fixed) {
        setFontSize((float) height);

        this.height = height;
        fixedHeight = fixed;
    }

    /**
     * Draws the first iMax elements starting at (x, y) after adjusting for the anchor. Counters
     * advance on every call, including calls where nothing is drawn, so animation speed depends on
     * how often this is called.
     */
    private void drawItems(Canvas c, int iMax, int x, int y, int anchor, Paint aSharedPaint, TextPaint aTextPaint) {
        tick = (tick + 1) % cycleLength;
        phase = (phase + 1) % pulsePeriod;

        // Infinite blinking hides the row on every first half-cycle. Finite blinking counts one
        // pulse each time tick reaches cycleLength - 1. With pulseCount 1, calls at ticks 1 to 7
        // draw nothing, the pulse is counted at tick 15, and every later call draws.
        if (pulsing) {
            if (pulseCount == -1) {
                // infinite
                if (tick < cycleLength/2) {
                    return;
                }
            } else {
                if (pulsesDone < pulseCount) {
                    if (tick < cycleLength/2) {
                        return;
                    }
                    if (tick == cycleLength - 1) {
                        pulsesDone++;
                    }
                }
            }
        }

        // Bit 4 centers horizontally and bit 2 right-aligns; otherwise x is the left edge. For
        // example, width 100 with bit 4 moves x = 50 to 0.
        if ((anchor & 4) != 0) {
            x -= (width / 2);
        } else if ((anchor & 2) != 0) {
            x -= width;
        }

        // Bit 8 moves y down by half the row height and bit 0x10 moves it up. With height 20, bit
        // 8 turns y = 10 into 20.
        if ((anchor & 8) != 0) {
            y += (height >> 1);
        } else if ((anchor & 0x10) != 0) {
            y -= (height >> 1);
        }

        // The color is sampled before the elements are drawn, so every element in this call sees
        // the same currentColor.
        if (colorAnimated && colors != null) {
            if (phase == pulsePeriod - 1) {
                colorIndex = (colorIndex + 1) % colors.length;
            }
            currentColor = colors[colorIndex];
        }

        for (int i = 0; i < iMax + 0; i++) {
            TextElement item = items[i];
            // Types 1 and 11 are drawn at y with anchor 33. Every other type is raised by half its
            // own height byte and drawn with anchor 9, which lines the elements up around y.
            if ((item.packed & 0xFF) == 1 || (item.packed & 0xFF) == 11) {
                item.draw(c, x, y, 33, aSharedPaint, aTextPaint);
            } else {
                item.draw(c, x, y - (((item.packed >> 24) & 0xFF) >> 1), 9, aSharedPaint, aTextPaint);
            }
            // Elements sit edge to edge, so an element's x position is the sum of the widths
            // before it.
            x += item.width;
        }
    }

    /**
     * Appends one element and updates the row metrics. Null is ignored.
     */
    private void addItem(TextElement item) {
        if (item == null) return;

        if (items == null) {
            items = new TextElement[]{item};
        } else {
            // The array grows by exactly one per call, so building n elements copies on the order
            // of n squared references.
            TextElement newItems[] = new TextElement[items.length + 1];
            System.arraycopy(items, 0, newItems, 0, items.length);
            newItems[newItems.length - 1] = item;
            items = newItems;
        }

        // Points the element back at this row so it can read row state such as currentColor and
        // fontSize.
        item.style = this;
        width += item.width;
        if (!fixedHeight) {
            // The height is read from the element's top byte, so zero-height markers such as color
            // codes never raise it.
            height = Math.max(height, (item.packed >> 24) & 0xFF);
        }
    }

    public static RichText newText(String text) {
        // Null text gives null rather than an empty row.
        return text == null ? null : RichText.newTextWithWidth(text, Layout.defaultHeight);
    }

    /**
     * The int, despite its name, becomes the font size and starting height, and the height stays
     * free to grow.
     */
    public static RichText newTextWithWidth(String text, int width) {
        if (text == null) return null;

        RichText f = new RichText(width, false);
        f.parseText(text);
        return f;
    }

    /**
     * Like newText, but the height is locked at Layout.defaultHeight.
     */
    public static RichText newFixedText(String text) {
        if (text == null) return null;

        RichText f = new RichText(Layout.defaultHeight, true);
        f.parseText(text);
        return f;
    }

    /**
     * Builds one element from the token that starts at index i. Escape forms are tried in order
     * and anything unrecognised becomes a plain character element. Returns null only when s is
     * null or i is out of range. Each escape branch records in bits 8 to 15 how many characters it
     * spans, so parseText knows how far to advance.
     */
    private TextElement parseToken(String s, int i) {
        TextElement item = null;
        if (s == null || i < 0 || i >= s.length())
            return null;
        char c = s.charAt(i);
        // Both \iNN and \aNN parse a two-digit id and yield a type-4 element.
        if (c == '\\' && ((i + 3) < s.length()) && s.charAt(i+1) == 'i'
                && Layout.isDigit(s.charAt(i+2)) && Layout.isDigit(s.charAt(i+3))) {
            String iIDS = s.charAt(i + 2) + "" + s.charAt(i + 3);
            int id = Integer.parseInt(iIDS);

            item = new TextElement(4, this);
        } else if (c == '\\' && ((i + 3) < s.length()) && s.charAt(i+1) == 'a'
                && Layout.isDigit(s.charAt(i+2)) && Layout.isDigit(s.charAt(i+3))) {
            String iIDS = s.charAt(i + 2) + "" + s.charAt(i + 3);
            int id = Integer.parseInt(iIDS);

            item = new TextElement(4, this);
        } else if (c == '\\' && ((i + 2) < s.length()) && s.charAt(i+1) == 's'
                && Layout.isDigit(s.charAt(i+2))) {
            // \sN takes a single digit, so ids 0 to 9 only.
            String idString = s.charAt(i+2) + "";
            int id = Integer.parseInt(idString);
            // If no animation comes back, a type-3 element is used in its place.
            Animation animation = GameState.icoEffect.createAnimation(id, false);
            if (animation != null) {
                item = new TextElement(animation, this);
            } else {
                item = new TextElement(3, this);
            }
        } else if (c == '#' && ((i + 6) < s.length()) && Layout.isHexDigit(s.charAt(i+1))
                && Layout.isHexDigit(s.charAt(i+2)) && Layout.isHexDigit(s.charAt(i+3))
                && Layout.isHexDigit(s.charAt(i+4)) && Layout.isHexDigit(s.charAt(i+5)) && Layout.isHexDigit(s.charAt(i+6))) {
            // #RRGGBB becomes a zero-width type-3 color marker whose args hold an empty string and
            // the color.
            item = new TextElement((byte)3, this);
            item.packed &= ~0xFF00;
            item.packed |= (Layout.toByte(7) & 0xFF) << 8; // 7 characters: the # and 6 hex digits
            item.width = 0;

            // all 6 digits after '#' are always used
            int fSize = (int)fontSize;

            // The height byte is set to the current font size, so text appended to this marker in
            // parseText is measured against a full line height.
            item.packed &= 0x00FFFFFF;
            item.packed |= (Layout.toByte(fSize) & 0xFF) << 24;

            String colorCode = "" + s.charAt(i+1) + s.charAt(i+2) +
                    s.charAt(i+3) + s.charAt(i+4) +
                    s.charAt(i+5) + s.charAt(i+6);
            // Six hex digits parse to a 24-bit value whose top byte is 0.
            int color = Integer.parseInt(colorCode, 16);
            item.args = new Object[] {"", new Integer(color)};

        } else if (c == '\\' && ((i + 3) < s.length()) && s.charAt(i+1) == 'b'
                && Layout.isHexDigit(s.charAt(i+2)) && Layout.isHexDigit(s.charAt(i+3))) {
            // \bHH becomes a zero-width, zero-height type-6 element spanning 4 characters, with
            // one color argument.
            String colorCode = "" + s.charAt(i+2) + s.charAt(i+3);
            int color = Integer.parseInt(colorCode, 16);
            item = new TextElement((byte)6, this);
            item.packed &= ~0xFF00;
            item.packed |= (Layout.toByte(4) & 0xFF) << 8;
            item.width = 0;
            item.packed &= 0x00FFFFFF;
            item.packed |= (Layout.toByte(0) & 0xFF) << 24;
            item.args = new Object[] {new Integer(color)};
        } else if (c == '\\' && ((i + 5) < s.length()) && s.charAt(i+1) == 'm'
                && Layout.isHexDigit(s.charAt(i+2)) && Layout.isHexDigit(s.charAt(i+3)) && Layout.isHexDigit(s.charAt(i+4))
                && Layout.isHexDigit(s.charAt(i+5))) {
            // \mHHHH becomes a type-7 marker spanning 6 characters, with the four hex digits as
            // its argument.
            String colorCode = "" + s.charAt(i+2) + s.charAt(i+3) + s.charAt(i+4) + s.charAt(i+5);
            int color = Integer.parseInt(colorCode, 16);
            item = new TextElement((byte)7, this);
            item.packed &= ~0xFF00;
            item.packed |= (Layout.toByte(6) & 0xFF) << 8;
            item.width = 0;
            item.packed &= 0x00FFFFFF;
            item.packed |= (Layout.toByte(0) & 0xFF) << 24;
            item.args = new Object[] {new Integer(color)};
        } else if (c == '\\' && ((i + 3) < s.length()) && s.charAt(i+1) == 'e'
                && Layout.isHexDigit(s.charAt(i+2)) && Layout.isHexDigit(s.charAt(i+3))) {
            // \eHH has the same shape as \b but type 9.
            String colorCode = "" + s.charAt(i+2) + s.charAt(i+3);
            int color = Integer.parseInt(colorCode, 16);
            item = new TextElement((byte)9, this);
            item.packed &= ~0xFF00;
            item.packed |= (Layout.toByte(4) & 0xFF) << 8;
            item.width = 0;
            item.packed &= 0x00FFFFFF;
            item.packed |= (Layout.toByte(0) & 0xFF) << 24;
            item.args = new Object[] {new Integer(color)};
        } else if (c == '\\' && ((i + 13) < s.length()) && s.charAt(i+1) == 'o' &&
                Layout.isHexDigit(s.charAt(i+2)) && Layout.isHexDigit(s.charAt(i+3)) && Layout.isHexDigit(s.charAt(i+4))
                && Layout.isHexDigit(s.charAt(i+5)) && Layout.isHexDigit(s.charAt(i+6)) && Layout.isHexDigit(s.charAt(i+7))
                && Layout.isHexDigit(s.charAt(i+8)) && Layout.isHexDigit(s.charAt(i+9)) && Layout.isHexDigit(s.charAt(i+10))
                && Layout.isHexDigit(s.charAt(i+11)) && Layout.isHexDigit(s.charAt(i+12)) && Layout.isHexDigit(s.charAt(i+13))) {

            // \o followed by twelve hex digits spans 14 characters and becomes a type-8 element.
            // Digits 2 to 7 give the color and digits 8 to 13 give the offset, and both are stored
            // after an empty string that later holds text.
            item = new TextElement((byte)8, this);
            item.packed &= ~0xFF00;
            item.packed |= (Layout.toByte(14) & 0xFF) << 8;
            item.width = 0;
            item.packed &= 0x00FFFFFF;
            item.packed |= (Layout.toByte(0) & 0xFF) << 24;
            String colorCode = "" + s.charAt(i+2) + s.charAt(i+3) + s.charAt(i+4) +
                    s.charAt(i+5) + s.charAt(i+6) + s.charAt(i+7);
            int color = Integer.parseInt(colorCode, 16);
            colorCode = "" + s.charAt(i+8) + s.charAt(i+9) + s.charAt(i+10) +
                    s.charAt(i+11) + s.charAt(i+12) + s.charAt(i+13);
            int colorOffset = Integer.parseInt(colorCode, 16);
            item.args = new Object[] {"", new Integer(color), new Integer(colorOffset)};
        } else {
            // plain character element
            item = new TextElement(c, this);
        }
        return item;
    }

    /**
     * Turns text into elements and appends them. Runs of plain characters after a type 0, 3, 4 or
     * 8 element are folded into that element. For example, "#ff0000Hi" gives one type-3 element
     * consuming 9 characters, with args[0] "Hi".
     */
    private void parseText(String text) {
        if (text == null || text.equals("")) {
            return;
        }

        TextElement item;

        int i = 0;
        while(i < text.length()) {
            int lastColor = currentColor;
            item = parseToken(text, i);
            // Advances past the whole token using the length it recorded, 7 for a #RRGGBB marker.
            i += 0xFF & (item.packed >> 8);
            // NEWLINE ELEMENT IS IMPORTANT
            if ((item.packed & 0xFF) == 0 &&
                    ((Character)item.args[0]).charValue() == '\n') {
                // A newline always stays its own element, because split and splitLines look for
                // it; it is never merged into a run.
                addItem(item);
                continue;
            }

            switch(item.packed & 0xFF) {
                case 0:
                case 3:
                case 4:
                case 8:
                    // iStart tracks where the next token begins and can move past i when a \p pair
                    // is skipped.
                    int iStart = i;
                    while(i < text.length()) {
                        lastColor = currentColor;
                        TextElement nextItem = parseToken(text, i);
                        // Any escape element or newline ends the run and is left unconsumed,
                        // because i is not advanced before the break.
                        if ((nextItem.packed & 0xFF) != 0 ||
                                ((Character)nextItem.args[0]).charValue() == '\n') {
                            break;
                        }
                        i += 0xFF & (nextItem.packed >> 8);
                        char c = ((Character)nextItem.args[0]).charValue();
                        // A bare '#' that didn't form a color code closes a color run. It is
                        // counted as consumed but not appended, so in "#ff0000ab#c" the run is
                        // "ab" and 'c' starts a new element.
                        if (c == '#' && (item.packed & 0xFF) == 3) {
                            int w0 = (0xFF & (item.packed >> 8)) + 1;
                            item.packed &= ~0xFF00;
                            item.packed |= (Layout.toByte(w0) & 0xFF) << 8;
                            iStart++;
                            break;
                        } else if (c == '\\' && i < text.length() && text.charAt(i) == 'p' &&
                                (item.packed & 0xFF) != 4) {
                            // A backslash followed by 'p' closes the run and both characters are
                            // skipped. Once a run has become a type-4 string, this check is passed
                            // over and both characters are appended as text.
                            int w0 = (0xFF & (item.packed >> 8)) + 2;
                            item.packed &= ~0xFF00;
                            item.packed |= (Layout.toByte(w0) & 0xFF) << 8;
                            iStart += 2;
                            break;
                        }

                        if ((item.packed & 0xFF) == 3 ||
                                (item.packed & 0xFF) == 8 ||
                                (item.packed & 0xFF) == 0 ||
                                (item.packed & 0xFF) == 4) {
                            // The first merged character turns a single-character element into a
                            // type-4 string element, so "ab" becomes one element with args[0]
                            // "ab".
                            if ((item.packed & 0xFF) == 0) {
                                item.packed &= ~0xFF;
                                item.packed |= 4;
                                // now convert the character to a string
                                item.args[0] = "" + item.args[0];
                            }
                            item.args[0] = ((String)item.args[0]) + c;
                            // The consumed count grows by one for each appended character, which
                            // keeps the count in bits 8 to 15 equal to the source span.
                            int w0 = (0xFF & (item.packed >> 8)) + 1;
                            item.packed &= ~0xFF00;
                            item.packed |= (Layout.toByte(w0) & 0xFF) << 8;
                            switch(item.packed & 0xFF) {
                                case 3:
                                case 4:
                                    // Type 3 and 4 runs grow only in width; the height byte is
                                    // written back unchanged.
                                    item.width += Layout.charWidth(c, textPaint);
                                    int h0 = 0xFF & (item.packed >> 24);
                                    item.packed &= 0x00FFFFFF;
                                    item.packed |= (Layout.toByte(h0) & 0xFF) << 24;
                                    break;
                                case 8:
                                    // Each character in a type-8 run adds its width plus 2 and
                                    // raises the height byte by 2, so three characters raise the
                                    // height byte by 6.
                                    item.width += Layout.charWidth(c, textPaint) +
                                            2;
                                    h0 = 0xFF & (item.packed >> 24);
                                    h0 += 2;
                                    item.packed &= 0x00FFFFFF;
                                    item.packed |= (Layout.toByte(h0) & 0xFF) << 24;
                                    break;
                            }
                        }

                        iStart++;
                    }
                    // Resumes at the first unabsorbed character; this differs from i only after a
                    // \p pair.
                    i = iStart;
                    break;
            }

            addItem(item);

            // item has been added
        }
    }

    /**
     * Resets the shared paints to this object's settings: anti-aliasing, bitmap filtering, fake
     * bold, this fontSize and a fixed text color. The text paint is recreated if it was cleared.
     */
    private void initPaints() {
        if (textPaint == null) {
            textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        }

        sharedPaint.setAntiAlias(true);
        sharedPaint.setFilterBitmap(true);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(fontSize);
        textPaint.setColor(0xFF965617);
    }

    /**
     * The copy shares this object's items array rather than copying it. It gets the default font
     * size and carries no animation, locked or fixedHeight state.
     */
    private RichText copyState() {
        RichText parent = new RichText();
        parent.items = items;
        parent.width = width;
        parent.height = height;
        parent.currentColor = currentColor;
        return parent;
    }

    /**
     * Returns the element whose horizontal span [xPos, xPos + width) contains x, with y only
     * range-checked. With widths 10 and 20, x = 15 hits the second element and x = 30 returns
     * null.
     */
    public final TextElement itemAt(int x, int y) {
        if (x < 0 || x > width || y < 0 || y > height ||
                items == null || items.length <= 0) return null;
        int xPos = 0;
        for (int i = 0; i < items.length; i++) {
            if (x >= xPos && x < (xPos + items[i].width)) {
                return items[i];
            }
            xPos += items[i].width;
        }
        return null;
    }

    /**
     * Resets height to the new size before re-measuring, so a grown height is lost. Each element
     * recomputes its own width with the shared paint that was just updated.
     */
    public final void setFontSize(float size) {
        this.fontSize = size;
        height = (int)fontSize; // max height
        initPaints();

        // update the width of every item
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i].updateWidth();
            }
        }

    }

    public final void setColor(int color) {
        this.currentColor = color;
    }

    public final void insertItem(int index, TextElement item) {
        // index may equal the current length, which appends; anything outside 0 to length, or a
        // null item, is ignored.
        if (index < 0 || (items != null && index > items.length) || item == null) return;
        if (items == null) {
            items = new TextElement[]{item};
        } else {
            TextElement[] newItems = new TextElement[items.length + 1];
            System.arraycopy(items, 0, newItems, 0, index);
            newItems[index] = item;
            System.arraycopy(items, index, newItems, index + 1, items.length - index);
            items = newItems;
        }
    }

    /**
     * Default anchor 12 combines bits 4 and 8, so the row is centered on x and shifted down by
     * half its height.
     */
    public final void draw(Canvas g, int x, int y) {
        if (items != null) {
            initPaints();
            drawItems(g, items.length, x, y, 12, sharedPaint, textPaint);
        }
    }

    /**
     * Uses the caller's paints as they are; initPaints is not called here.
     */
    public final void draw(Canvas g, int x, int y, int anchor, Paint aSharedPaint, TextPaint aTextPaint) {
        if (items != null) {
            drawItems(g, items.length, x, y, anchor, aSharedPaint, aTextPaint);
        }
    }

    public final void appendText(String t) {
        // Parsed like constructor text, so escape codes in t take effect.
        parseText(t);
    }

    public final void appendStyledText(String t, int style) {
        if (t != null) {
            // Added as a single element, with no escape parsing.
            addItem(new TextElement(t, style, this));
        }
    }

    public final void appendFormattedText(String t, int size, int color) {
        addItem(new TextElement(t, size, color, this));
    }

    public final void appendIcon(CachedImage icon) {
        if (icon != null) {
            addItem(new TextElement(icon, this));
        }
    }

    /**
     * Appends the other row's elements themselves, not copies; each keeps its style pointing at
     * its original row.
     */
    public final void appendRichText(RichText text) {
        if (text == null || text.items == null) return;
        text = text.copyState();

        if (items == null) {
            items = new TextElement[text.items.length];
            System.arraycopy(text.items, 0, items, 0, text.items.length);
        } else {
            TextElement[] newItems = new TextElement[items.length + text.items.length];
            System.arraycopy(items, 0, newItems, 0, items.length);
            System.arraycopy(text.items, 0, newItems, items.length, text.items.length);
            items = newItems;
        }
    }

    public final void appendShort(short i) {
        // The decimal string passes through parseText, so "-42" merges into one text element.
        appendText("" + (int) i);
    }

    public final void setFixedHeight(boolean b) {
        this.fixedHeight = b;
    }

    public final void appendIcons(CachedImage icons[]) {
        if (icons != null) {
            addItem(new TextElement(icons, this));
        }
    }

    public final boolean isFixedHeight() {
        return fixedHeight;
    }

    public final void lock() {
        locked = true;
    }

    public final void appendInt(int i) {
        appendText("" + i);
    }

    /**
     * Same metric updates as addItem, but the icon goes first.
     */
    public final void prependIcon(CachedImage icon) {
        if (icon == null) return;

        TextElement item = new TextElement(icon, this);

        if (items == null) {
            items = new TextElement[]{item};
        } else {
            TextElement newItems[] = new TextElement[items.length + 1];
            newItems[0] = item;
            System.arraycopy(items, 0, newItems, 1, items.length);
            items = newItems;
        }

        item.style = this;
        width += item.width;
        if (!fixedHeight) {
            height = Math.max(height, (item.packed >> 24) & 0xFF);
        }
    }

    public final int size() {
        return items == null ? 0 : items.length;
    }

    public final TextElement getItem(int i) {
        // Throws ArrayIndexOutOfBoundsException for i outside 0 to size() - 1.
        return items[i];
    }

    @Override
    public final Object clone() {
        // A shallow copy; see copyState.
        return copyState();
    }

    public final void appendNewline() {
        // NEWLINE ELEMENT IS IMPORTANT
        addItem(new TextElement('\n', this));
    }

    /**
     * Breaks the row into lines no wider than maxWidth, each line a new RichText carrying the
     * current color, color animation, locked and fixedHeight state. It returns null if no line
     * gets content and returns this alone when there are no elements.
     */
    public final RichText[] split(int maxWidth) {
        RichText newText = null;

        // Re-measures every element with the current font size before widths are summed.
        setFontSize(this.fontSize);
        if (items != null) {
            // The buffer belongs to the instance and is cleared on each call; results are copied
            // out into a fresh array.
            if (lines == null) {
                lines = new Vector();
            } else if (!lines.isEmpty()) {
                lines.removeAllElements();
            }
            newText = new RichText((int)fontSize);
            newText.currentColor = currentColor;
            newText.colors = colors;
            newText.colorAnimated = colorAnimated;
            newText.locked = locked;
            newText.fixedHeight = fixedHeight;

            int sum = 0;
            TextElement item;

            for (int i = 0; i < items.length; i++) {
                item = items[i];
                // NEWLINE ELEMENT IS IMPORTANT
                if ((item.packed & 0xFF) == 0 && ((Character)item.args[0]).charValue() == '\n') {
                    // A newline closes the current line and is not itself placed in any line.
                    lines.addElement(newText);
                    newText = new RichText((int)fontSize);
                    newText.currentColor = currentColor;
                    newText.colors = colors;
                    newText.colorAnimated = colorAnimated;
                    newText.locked = locked;
                    newText.fixedHeight = fixedHeight;
                    sum = item.width;
                } else if (item.width + sum > maxWidth) {    // item does not fit in the remaining width
                    // Asks the element to split into a piece that fits the remaining space,
                    // full-width middle pieces and a leftover. With maxWidth 100 and widths 40,
                    // 50, 30, the third element is asked for split(10, 100).
                    TextElement result[] = item.split(maxWidth - sum, maxWidth);
                    // An empty result stops the walk, and any elements after it are dropped.
                    if (result.length == 0) break;

                    if (result[0] != null) {
                        newText.addItem(result[0]);
                    }
                    lines.addElement(newText);
                    // split rest
                    for (int k = 1; k < result.length - 1; k++) {
                        RichText text = new RichText((int)fontSize);
                        text.currentColor = currentColor;
                        text.colors = colors;
                        text.colorAnimated = colorAnimated;
                        text.locked = locked;
                        text.fixedHeight = fixedHeight;
                        text.addItem(result[k]);
                        lines.addElement(text);
                    }
                    // leftover
                    newText = new RichText((int)fontSize);
                    newText.currentColor = currentColor;
                    newText.colors = colors;
                    newText.colorAnimated = colorAnimated;
                    newText.locked = locked;
                    newText.fixedHeight = fixedHeight;

                    newText.addItem(result[result.length - 1]);
                    // The leftover's width seeds the next line's running total; a null leftover
                    // counts as 0.
                    sum = result[result.length - 1]==null?0:result[result.length - 1].width;
                } else {
                    sum += item.width;
                    newText.addItem(item);
                }
            }
            // A final line whose elements sum to zero width is not emitted.
            if (sum != 0) {
                // add the last line
                lines.addElement(newText);
            }
            if (lines.size() == 0) return null;
            RichText[] r = new RichText[lines.size()];
            lines.toArray(r);
            return r;
        }
        return new RichText[]{this};
    }

    // splits only at newline elements
    public final RichText[] splitLines() {
        // With no elements, returns this alone; the lines are otherwise built as in split but
        // never wrapped.
        if (items == null) return new RichText[]{this};
        if (lines == null) {
            lines = new Vector();
        } else if (!lines.isEmpty()) {
            lines.removeAllElements();
        }
        // These lines copy only currentColor and colorAnimated from this row.
        RichText newText = new RichText((int)fontSize);
        newText.currentColor = currentColor;
        newText.colorAnimated = colorAnimated;

        int sum = 0;
        TextElement item;

        for (int i = 0; i < items.length; i++) {
            item = items[i];
            // NEWLINE ELEMENT IS IMPORTANT
            if ((item.packed & 0xFF) == 0 && ((Character)item.args[0]).charValue() == '\n') {
                lines.addElement(newText);
                newText = new RichText((int)fontSize);
                newText.currentColor = currentColor;
                newText.colorAnimated = colorAnimated;
                sum = item.width;
            } else {
                sum += item.width;
                newText.addItem(item);
            }
        }
        // As in split, a trailing line of total width 0 is omitted, and null comes back if no line
        // was kept.
        if (sum != 0) {
            lines.addElement(newText);
        }
        if (lines.size() == 0) {
            return null;
        } else {
            RichText[] r = new RichText[lines.size()];
            for (int i = 0; i < r.length; i++) {
                r[i] = (RichText)lines.elementAt(i);
            }
            return r;
        }
    }

    /**
     * Releases the CachedImage held by each type-1 element; other types are left alone.
     */
    public final void recycleIcons() {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    TextElement item = items[i];
                    switch (item.packed & 0xFF) {
                        case 1:
                            CachedImage icon = (CachedImage)item.args[0];
                            if (icon != null) {
                                icon.release();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public final String toString() {
        // Concatenates each element's string form; an empty row gives "".
        if (items == null) return "";
        String finalR = "";
        for (int i = 0; i < items.length; i++) {
            finalR += items[i];
        }
        return finalR;
    }
}

/*
 * Represents one laid-out unit of rich text, such as a character, a string, a coloured or outlined
 * string, an image, a set of image parts or an animation, together with its measured width and
 * height. Each constructor stores a type code in the low byte of packed and the height in the top
 * byte. It also fills args with the payload that draw, split and toString later cast according to
 * that type code. Measurement uses the shared RichText.textPaint and the style's font size, so
 * updateWidth must run again after either changes. A line breaker can call split to cut string
 * elements so the first piece fits the rest of a line and later pieces fit new lines, and draw
 * then renders each element at an anchored position.
 */
package mmo3.android.archive;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.Vector;

import mmo3.android.image.Animation;

/**
 * Elements are mutable and hold their style by reference, so a change to the shared RichText shows
 * up in later draws and measurements.
 */
public final class TextElement {
    /**
     * Supplies fontSize and fixedHeight for measuring, and currentColor and locked for drawing. It
     * must be non-null for draw and updateWidth, which read it directly.
     */
    RichText style = null;
    /**
     * The payload layout depends on the type. args[0] is the Character, String, CachedImage,
     * CachedImage array or Animation, the string types 3 and 8 add a foreground colour at args[1],
     * and type 8 adds a background colour at args[2].
     */
    public Object[] args = null;
    /**
     * flags and index are copied unchanged onto every piece that split produces.
     */
    public byte flags = 0;
    public int index = -1;
    /**
     * Bits 0–7 hold the type code and bits 8–15 a value passed through Layout.packByte: 1 for
     * characters, 4 for images and animations, or the argument of the int constructor. Bits 24–31
     * hold the height that draw uses for anchoring, and bits 16–23 are never set here.
     */
    public int packed = 0;
    /**
     * Horizontal extent, used for anchoring in draw and compared against the available space in
     * split.
     */
    public int width = 0;

    /**
     * Base constructor for all the others; it clears the low byte and stores the type code,
     * leaving width at 0 and args null until the caller fills them.
     */
    public TextElement(byte type, RichText style) {
        this.packed &= 0xFFFFFF00;
        this.packed |= (type & 0xFF);
        this.style = style;
    }
    /**
     * Creates a type 5 element with no payload, so args stays null and draw renders nothing for
     * it.
     */
    public TextElement(int i, RichText style) {
        this((byte) 5, style);
        this.packed &= 0xFFFF00FF;
        this.packed |= (Layout.packByte(i) & 0xFF) << 8;
    }
    /**
     * The width comes from Layout.charWidth, while the height is the style font size truncated to
     * an int.
     */
    public TextElement(char c, RichText style) {
        this((byte) 0, style);
        this.packed &= 0xFFFF00FF;
        this.packed |= (Layout.packByte(1) & 0xFF) << 8;
        width = Layout.charWidth(c, RichText.textPaint);
        this.packed &= 0x00FFFFFF;
        this.packed |= (Layout.packByte((int)style.fontSize) & 0xFF) << 24;
        args = new Object[1];
        args[0] = new Character(c);
    }
    /**
     * Plain string element (type 4); because the constructor is private, only split creates these
     * here, when cutting type 4 text.
     */
    private TextElement(String s, RichText style) {
        this((byte) 4, style);
        args = new Object[1];
        args[0] = s;
        width = Layout.measureText(s, RichText.textPaint);
        this.packed &= 0x00FFFFFF;
        this.packed |= (Layout.packByte((int)style.fontSize) & 0xFF) << 24;
    }
    /**
     * Coloured string (type 3), measured with textPaint.measureText and truncated rather than
     * measured through Layout.measureText as the plain string is.
     */
    public TextElement(String s, int col, RichText style) {
        this((byte) 3, style);
        args = new Object[2];
        args[0] = s;
        args[1] = new Integer(col);
        width = (int)RichText.textPaint.measureText(s);
        this.packed &= 0x00FFFFFF;
        this.packed |= (Layout.packByte((int)style.fontSize) & 0xFF) << 24;
    }
    /**
     * Outlined string (type 8), with padding added on both sides: with padding 2 and a text
     * measuring 30, the width is 34 and the height is the font size plus 4.
     */
    public TextElement(String s, int col, int bg, RichText style) {
        this((byte) 8, style);
        args = new Object[3];
        args[0] = s;
        args[1] = new Integer(col);
        args[2] = new Integer(bg);
        width = (int)RichText.textPaint.measureText(s) + (Layout.padding << 1);
        this.packed &= 0x00FFFFFF;
        this.packed |= (Layout.packByte((int)style.fontSize + (Layout.padding << 1)) & 0xFF) << 24;
    }
    /**
     * Animation element (type 2), sized by the animation's largest frame.
     */
    public TextElement(Animation anim, RichText style) {
        this((byte) 2, style);
        this.packed &= 0xFFFF00FF;
        this.packed |= (Layout.packByte(4) & 0xFF) << 8;
        args = new Object[1];
        width = anim.getMaxWidth();
        int h = anim.getMaxHeight();
        this.packed &= 0x00FFFFFF;
        this.packed |= (Layout.packByte(h) & 0xFF) << 24;
        args[0] = anim;
    }
    /**
     * Single image (type 1); with fixedHeight the image is sized as a font-size square, otherwise
     * its own dimensions are used.
     */
    public TextElement(CachedImage image, RichText style) {
        this((byte) 1, style);
        this.packed &= 0xFFFF00FF;
        this.packed |= (Layout.packByte(4) & 0xFF) << 8;
        args = new Object[1];
        if (style.fixedHeight) {
            width = (int)style.fontSize;
            int h = (int)style.fontSize;
            this.packed &= 0x00FFFFFF;
            this.packed |= (Layout.packByte(h) & 0xFF) << 24;
        } else {
            width = image.getWidth();
            int h = image.getHeight();
            this.packed &= 0x00FFFFFF;
            this.packed |= (Layout.packByte(h) & 0xFF) << 24;
        }
        args[0] = image;
    }
    /**
     * Image-set element (type 11) whose width and height are the largest among the parts, or the
     * font-size square when fixedHeight is set. A null array leaves both at 0.
     */
    public TextElement(CachedImage[] parts, RichText style) {
        this((byte) 11, style);
        this.packed &= 0xFFFF00FF;
        this.packed |= (Layout.packByte(4) & 0xFF) << 8;
        args = new Object[1];
        int idx;
        if (parts != null) {
            if (!(style.fixedHeight)) {
                for (idx = 0; idx < parts.length; idx++) {
                    if (parts[idx].getWidth() > width) {
                        width = parts[idx].getWidth();
                    }
                    // The current height is read back from the top byte so the loop keeps the
                    // maximum; parts with heights 12, 20 and 16 leave 20.
                    if (parts[idx].getHeight() > ((packed >> 24) & 0xFF)) {
                        int h = parts[idx].getHeight();
                        this.packed &= 0x00FFFFFF;
                        this.packed |= (Layout.packByte(h) & 0xFF) << 24;
                    }
                }
            }
            if (style.fixedHeight) {
                width = (int)style.fontSize;
                int h = (int)style.fontSize;
                this.packed &= 0x00FFFFFF;
                this.packed |= (Layout.packByte(h) & 0xFF) << 24;
            }
        }
        args[0] = parts;
    }
    /**
     * Recomputes width and height for the element's type, for use after the text paint or the
     * style font size changes; types with no case here keep their old values.
     */
    public final void updateWidth() {
        switch (packed & 0xFF) {
            case 0:
                width = Layout.charWidth(((Character)args[0]).charValue(), RichText.textPaint);
                this.packed &= 0x00FFFFFF;
                this.packed |= (Layout.packByte((int)style.fontSize) & 0xFF) << 24;
                break;
            case 8:
                width = (int)RichText.textPaint.measureText((String)args[0])+ (Layout.padding << 1);
                this.packed &= 0x00FFFFFF;
                this.packed |= (Layout.packByte((int)style.fontSize + (Layout.padding << 1)) & 0xFF) << 24;
                break;
            // Both string types are measured with textPaint.measureText here, so a plain string
            // can come out slightly different from the Layout.measureText value its constructor
            // used.
            case 3:
            case 4:
                width = (int)RichText.textPaint.measureText((String)args[0]);
                this.packed &= 0x00FFFFFF;
                this.packed |= (Layout.packByte((int)style.fontSize) & 0xFF) << 24;
                break;
            case 1:
                CachedImage image = (CachedImage)args[0];
                if (style.fixedHeight) {
                    width = (int)style.fontSize;
                    int h = (int)style.fontSize;
                    this.packed &= 0x00FFFFFF;
                    this.packed |= (Layout.packByte(h) & 0xFF) << 24;
                } else {
                    // With no image the previous measurements are kept.
                    if (image != null) {
                        width = image.getWidth();
                        int h = image.getHeight();
                        this.packed &= 0x00FFFFFF;
                        this.packed |= (Layout.packByte(h) & 0xFF) << 24;
                    }
                }
                break;
            case 11:
                CachedImage[] parts = (CachedImage[])args[0];
                int idx;
                if (parts != null) {
                    if (style.fixedHeight) {
                        width = (int)style.fontSize;
                        int h = (int)style.fontSize;
                        this.packed &= 0x00FFFFFF;
                        this.packed |= (Layout.packByte(h) & 0xFF) << 24;
                    } else {
                        // Unlike the fixedHeight branch, this loop starts from the current width
                        // and height, so the values can only grow and never shrink to fit smaller
                        // parts.
                        for (idx = 0; idx < parts.length; idx++) {
                            if (parts[idx].getWidth() > width) {
                                width = parts[idx].getWidth();
                            }
                            if (parts[idx].getHeight() > ((packed >> 24) & 0xFF)) {
                                int h = parts[idx].getHeight();
                                this.packed &= 0x00FFFFFF;
                                this.packed |= (Layout.packByte(h) & 0xFF) << 24;
                            }
                        }
                    }
                }
                break;
        }
    }
    /**
     * Draws at (x, y) after shifting that point by the anchor bits, so (x, y) names the chosen
     * edge or centre of the element's box. The text colour is reset from style.currentColor before
     * each type is drawn.
     */
    public final void draw(Canvas g, int x, int y, int anchor, Paint paint, TextPaint textPaint) {
        int i;
        Integer val;
        Character ch;
        CachedImage[] parts;
        CachedImage image;
        if (args != null) {
            // anchor bits: 4 = horizontal centre, 2 = right, 0x20 = vertical centre, 0x10 = bottom
            if ((anchor & 4) != 0) {
                x -= (width/2);
            } else if ((anchor & 2) != 0) {
                x -= width;
            }
            // Vertical anchoring uses the packed height; a height of 20 with the vertical-centre
            // bit moves y up by 10.
            if ((anchor & 0x20) != 0) {
                y -= (packed >> 24 & 0xFF) / 2;
            } else if ((anchor & 0x10) != 0) {
                y -= (packed >> 24 & 0xFF);
            }
            textPaint.setColor(style.currentColor);
            switch (packed & 0xFF) {
                case 0:
                    ch = (Character)args[0];
                    if (ch != null) {
                        Layout.drawChar(g, ch.charValue(), x, y, textPaint);
                    }
                    break;
                // Missing colours default to opaque black for args[1] and opaque white for
                // args[2]; note that bg is passed before fg.
                case 8:
                    if (args.length >= 3) {
                        int fg = 0xFF000000;
                        int bg = 0xFFFFFFFF;
                        if ((Integer)args[1] != null) fg = (Integer)args[1];
                        if ((Integer)args[2] != null) bg = (Integer)args[2];
                        if (args[0] != null) {
                            Layout.drawOutlinedText(g, bg, fg, (String)args[0], x, y, 9, textPaint);
                        }
                    }
                    break;
                // The colour comes from args[1] with full alpha forced, replacing the style colour
                // set above.
                case 3:
                    val = (Integer)args[1];
                    if (val != null && args[0] != null) {
                        // In a locked style the colour is remapped: exact opaque red and green get
                        // fixed darker shades, and light colours are inverted.
                        if (style != null && style.locked) {
                            // The Integer is unboxed for these comparisons, and only the exact
                            // opaque values match, so a red without the alpha byte falls through
                            // to the general rule.
                            if (val == 0xFFFF0000) {
                                textPaint.setColor(0xFF7C1E1D);
                            } else if (val == 0xFF00FF00) {
                                textPaint.setColor(0xFF177C50);
                            } else {
                                // A colour counts as light when at least two channels exceed 128;
                                // 0xC0C040 has red and green at 192, so it is drawn as (63, 63,
                                // 191).
                                int r = (val >>> 16) & 0xFF;
                                int gg = (val >>> 8) & 0xFF;
                                int b = (val & 0xFF);
                                if ((r > 128 && gg > 128) || (r > 128 && b > 128) || (gg > 128 && b > 128)) {
                                    // light colours are inverted
                                    textPaint.setARGB(0xFF, 0xFF - r, 0xFF - gg, 0xFF - b);
                                } else {
                                    textPaint.setColor(val | 0xFF000000);
                                }
                            }
                        } else {
                            textPaint.setColor(val | 0xFF000000);
                        }
                        Layout.drawText(g, (String)args[0], x, y, 9, textPaint);
                    }
                    break;
                case 4:
                    if (args[0] != null) {
                        Layout.drawText(g, (String)args[0], x, y, 9, textPaint);
                    }
                    break;
                // Parts are drawn in order at the same point until the first null entry. A part
                // shorter than the text size is drawn aligned, and a taller one is drawn as a
                // nine-patch sized to the element's width and packed height.
                case 11:
                    parts = (CachedImage[])args[0];
                    if (parts != null) {
                        for (i = 0; i < parts.length; i++) {
                            if (parts[i] != null) {
                                if (parts[i].getHeight() < textPaint.getTextSize()) {
                                    parts[i].drawAligned(g, x, y, 9, textPaint);
                                } else {
                                    parts[i].drawNinePatch(g, x, y, width, (packed >> 24) & 0xFF, textPaint);
                                }
                            } else break;
                        }
                    }
                    break;
                // Same size rule as the image set, but drawn with the plain paint instead of the
                // text paint.
                case 1:
                    image = (CachedImage)args[0];
                    if (image != null) {
                        if (image.getHeight() < textPaint.getTextSize()) {
                            image.drawAligned(g, x, y, 9, paint);
                        } else {
                            image.drawNinePatch(g, x, y, width, (packed >> 24) & 0xFF, paint);
                        }
                    }
                    break;
                case 2:
                    if (args[0] != null) {
                        Animation anim = (Animation)args[0];
                        // The animation steps forward on every draw call, so its speed follows how
                        // often the element is drawn.
                        anim.advance();
                        anim.draw(g, x, y);
                    }
                    break;
            }
        }
    }
    /**
     * Cuts a string element so the first piece fits in pixRest pixels and each later piece fits in
     * pixNew. Entry 0 is that first piece, or null when not even one character fits. An element
     * that needs no cut, or cannot be cut, comes back as a one-element array holding itself, and a
     * non-text element as {null, this}.
     */
    public final TextElement[] split(int pixRest, int pixNew) {
        int lastMatch = 0;
        TextElement[] parts;
        if ((packed & 0xFF) == 4 || (packed & 0xFF) == 3 || (packed & 0xFF) == 8 || (packed & 0xFF) == 10) {
            if (width <= pixRest) {
                parts = new TextElement[1];
                parts[0] = this;
            } else {
                String s = (String)args[0];
                TextElement newText;
                // This local width shadows the field; from here on it is the cost of one
                // character, plus 2 pixels for outlined text, or the packed height for type 10,
                // when charWidth is positive.
                int width = Layout.charWidth(s.charAt(0), RichText.textPaint);
                if (width > 0) {
                    if ((packed & 0xFF) == 8) width += 2;
                    else if ((packed & 0xFF) == 10) width = (packed >> 24) & 0xFF;
                }
                // lastMatch is still 0 here, so this only asks whether the first character fits
                // the rest of the current line.
                if (width + lastMatch <= pixRest) {
                    Vector textList = new Vector();
                    lastMatch = 0;
                    int i;
                    int max = 0;
                    // With 4-pixel characters, "abcdef", pixRest 10 and pixNew 12: this loop stops
                    // at 'c' to give "ab". The next loop collects "cde" and breaks at 'f', and the
                    // tail adds "f", giving [ab, cde, f].
                    for (i = 0; i < s.length(); i++) {
                        char ch = s.charAt(i);
                        width = Layout.charWidth(ch, RichText.textPaint);
                        if (width > 0) {
                            if ((packed & 0xFF) == 8) width += 2;
                            else if ((packed & 0xFF) == 10) width = (packed >> 24) & 0xFF;
                        }
                        // A newline also ends the piece, even when there is room left.
                        if (lastMatch + width <= pixRest && ch != '\n') {
                            lastMatch += width;
                        } else {
                            max = i;
                            break;
                        }
                    }
                    // the first piece exists only if the text did not fit completely
                    if (i < s.length()) {
                        switch (packed & 0xFF) {
                            case 4:
                                newText = new TextElement(s.substring(0, max), style);
                                newText.flags = flags;
                                newText.index = index;
                                textList.addElement(newText);
                                break;
                            case 3:
                                newText = new TextElement(s.substring(0, max), ((Integer)args[1]).intValue(), style);
                                newText.flags = flags;
                                newText.index = index;
                                textList.addElement(newText);
                                break;
                            case 8:
                                newText = new TextElement(s.substring(0, max), ((Integer)args[1]).intValue(),
                                        ((Integer)args[2]).intValue(), style);
                                newText.flags = flags;
                                newText.index = index;
                                textList.addElement(newText);
                                break;
                        }
                    }
                    lastMatch = 0;
                    // The first later piece starts where the first piece ended.
                    int lastStart = max;
                    for (; i < s.length(); i++) {
                        char ch = s.charAt(i);
                        width = Layout.charWidth(ch, RichText.textPaint);
                        if (width > 0) {
                            if ((packed & 0xFF) == 8) width += 2;
                            else if ((packed & 0xFF) == 10) width = (packed >> 24) & 0xFF;
                        }
                        if (lastMatch + width <= pixNew && ch != '\n') {
                            lastMatch += width;
                        } else {
                            // On overflow the characters since lastStart become a piece, and the
                            // current character starts the next one, so its width seeds lastMatch.
                            int possibleStart = lastStart;
                            lastStart = i;
                            switch (packed & 0xFF) {
                                case 4:
                                    newText = new TextElement(s.substring(possibleStart, lastStart), style);
                                    newText.flags = flags;
                                    newText.index = index;
                                    textList.addElement(newText);
                                    break;
                                case 3:
                                    newText = new TextElement(s.substring(possibleStart, lastStart),
                                            ((Integer)args[1]).intValue(), style);
                                    newText.flags = flags;
                                    newText.index = index;
                                    textList.addElement(newText);
                                    break;
                                case 8:
                                    newText = new TextElement(s.substring(possibleStart, lastStart),
                                            ((Integer)args[1]).intValue(), ((Integer)args[2]).intValue(), style);
                                    newText.flags = flags;
                                    newText.index = index;
                                    textList.addElement(newText);
                                    break;
                            }
                            lastMatch = width;
                        }
                    }
                    // Whatever remains after the last full piece becomes the final piece.
                    if (lastMatch > 0) {
                        switch (packed & 0xFF) {
                            case 4:
                                newText = new TextElement(s.substring(lastStart, i), style);
                                newText.flags = flags;
                                newText.index = index;
                                textList.addElement(newText);
                                break;
                            case 3:
                                newText = new TextElement(s.substring(lastStart, i),
                                        ((Integer)args[1]).intValue(), style);
                                newText.flags = flags;
                                newText.index = index;
                                textList.addElement(newText);
                                break;
                            case 8:
                                newText = new TextElement(s.substring(lastStart, i),
                                        ((Integer)args[1]).intValue(),
                                        ((Integer)args[2]).intValue(), style);
                                newText.flags = flags;
                                newText.index = index;
                                textList.addElement(newText);
                                break;
                        }
                    }
                    parts = new TextElement[textList.size()];
                    for (i = 0; i < parts.length; i++) {
                        parts[i] = (TextElement)textList.elementAt(i);
                    }
                } else {
                    // When the first character fits neither space, the element is returned whole.
                    // Otherwise the text is split entirely for new lines, and a null entry 0
                    // signals that nothing goes on the current line.
                    if (width > pixNew) {
                        parts = new TextElement[1];
                        parts[0] = this;
                    } else {
                        TextElement[] tmp = split(pixNew, pixNew);
                        parts = new TextElement[tmp.length+1];
                        parts[0] = null;
                        System.arraycopy(tmp, 0, parts, 1, tmp.length);
                    }
                }
            }
        } else {
            // Characters, images and animations are not cut, so the whole element goes to a new
            // line.
            parts = new TextElement[2];
            parts[0] = null;
            parts[1] = this;
        }
        return parts;
    }
    @Override
    public final String toString() {
        String ret;
        if (args == null) {
            ret = "null object["+(packed & 0xFF)+"]";
        } else {
            // Text types return their string and characters the character itself; other types
            // return a short backslash token, or a bracketed type number for codes without a case.
            switch (packed & 0xFF) {
                case 0:
                    ret = ""+((Character)args[0]).charValue();
                    break;
                case 1:
                    ret = "\\i";
                    break;
                case 2:
                    ret = "\\a";
                    break;
                case 3:
                    ret = args[0].toString();
                    break;
                case 4:
                    ret = args[0].toString();
                    break;
                case 6:
                    ret = "\\b"+((Integer)args[0]).intValue();
                    break;
                case 7:
                    ret = "\\m"+((Integer)args[0]).intValue();
                    break;
                case 8:
                    ret = args[0].toString();
                    break;
                case 9:
                    ret = "\\e";
                    break;
                case 10:
                    ret = args[0].toString();
                    break;
                default:
                    ret = "["+"Type:"+(packed & 0xFF)+"]";
            }
        }
        return ret;
    }
}

/*
 * Builds and runs a popup dialog. It is a framed panel whose body is an InfoPanel, optionally with
 * a grid of buttons below a separator, a title label, a close button, and sprites that drift
 * across the panel. Most add and show methods only fill the InfoPanel or the button list and
 * attach the given DialogButtonAction to this dialog. show() then calls layoutContent, which sizes
 * the frame around the content and either centres it on the usable screen or, for animated
 * dialogs, anchors it at the panel and grows it step by step from afterEvents. A static openCount,
 * raised in show() and lowered in onUpdate(), ranks the counting dialogs so that only the topmost
 * one draws the dimming overlay. drawContent moves and recycles the floating sprites and draws an
 * optional progress bar.
 */
package mmo3.android.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.Shader;

import java.util.Vector;

import com.lantenor.game.uc.R;
import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.Npc;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.archive.SoundManager;
import game.android.battle.EquipItem;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item2;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import game.android.battle.QuestData;
import game.android.battle.ShopItem;
import game.android.battle.Skill;
import game.android.battle.Skill2;
import mmo3.android.image.Animation;
import mmo3.android.image.ImageLoader;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.EffectView;
import mmo3.android.chatinput.Widget;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.DestroyListener;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class PopupDialog extends ContainerWidget {
    /**
     * Left, top, right and bottom padding, in pixels, between the frame's outer edge and the
     * content, used by every style except 3.
     */
    private static final int innerBorders[];
    /**
     * Padding for style 3. Indices 0 to 3 are left, top, right and bottom. Indices 4 and 5 are the
     * heights of the top dim strip and the top bar, which place the title. Indices 6 and 7 are the
     * close button's right and top margins.
     */
    private static final int centerBorders[];
    /**
     * Largest content size that fits the usable screen inside innerBorders; it is the starting
     * content size of every dialog.
     */
    protected static final int innerWidth;
    protected static final int innerHeight;
    /**
     * Number of shown dialogs that were created with countsOpen. show() adds one and onUpdate()
     * takes one away. A dialog whose openOrder equals this value is the topmost, and only that
     * dialog dims the screen.
     */
    public static int openCount;
    private static Paint paint;
    /**
     * Vertical gradient shader applied to every title label created here. It repeats every
     * Layout.MARGIN pixels.
     */
    private static final LinearGradient titleGradient;
    /**
     * Tiled texture drawn behind the content area. It is loaded for every style except 3 and
     * released in onUpdate.
     */
    private CachedImage titleBar;
    /**
     * Called from show(), not on disposal.
     */
    private DestroyListener listener;
    private final int sideLeft = 0;
    private final int sideTop = 1;
    private final int sideRight = 2;
    private final int sideBottom = 3;
    /**
     * Frame style, 0 to 3. It picks the frame drawables in layoutFrames and the title and close
     * button placement in layoutContent. Styles 0 and 1 use the same drawables.
     */
    private byte style = 0;
    /**
     * When true, handleAction disposes the dialog.
     */
    private boolean closeOnReturn = true;
    private boolean dismissed = false;
    /**
     * Time in milliseconds when show() ran; the timeout in afterEvents counts from here.
     */
    private long openTime = 0L;
    /**
     * Auto-close delay in milliseconds. Any value not above zero, such as the default -1, means no
     * timeout.
     */
    private int timeoutMillis = -1;
    /**
     * Whether this dialog takes part in openCount and in the dimming overlay.
     */
    private boolean countsOpen = true;
    /**
     * Animated dialogs stay anchored at the content panel and grow step by step in afterEvents
     * instead of being centred.
     */
    protected boolean animated = false;
    /**
     * ARGB colour of the dimming overlay. Only its alpha changes, and it never rises above 128.
     */
    private int dimColor = 0;
    /**
     * Top-left corner of the content area in dialog coordinates, set by layoutContent.
     */
    private int originX = 0;
    private int originY = 0;
    /**
     * Content size including the button list and separator; layoutContent derives the frame size
     * from it.
     */
    private int contentWidth = innerWidth;
    private int contentHeight = innerHeight;
    /**
     * When true, drawBackground outlines the area described by the panel's int[] data.
     */
    protected boolean showSelection = false;
    /**
     * Container with id 15003 that holds the bottom buttons. It is created lazily and stays null
     * until a button or option is added.
     */
    public ContainerWidget list = null;
    /**
     * Frame pieces. Index 2 is the top-left piece, 0 the top (title) piece, 1 the left or
     * lower-left piece, and 3 the bottom-right piece.
     */
    private ImageWidget frameParts[] = new ImageWidget[4];
    /**
     * Sprites drawn over the content, kept sorted by bottom edge so that lower sprites draw later
     * and overlap higher ones. The vector is null until the first sprite is added.
     */
    private Vector floatingItems = null;
    /**
     * Drawable for the side image. Only the (byte, boolean) constructor sets it, before
     * layoutFrames reads it.
     */
    private int imageRes = 0;
    protected ImageWidget imageView = null;
    /**
     * The openCount value this dialog expects once it is shown, fixed at construction. A counting
     * dialog gets openCount + 1, because show() will add one; any other dialog gets the current
     * openCount.
     */
    private final int openOrder;
    /**
     * Panel that receives the real body of the dialog. Every public constructor creates it and
     * adds it as a child; the frame pieces are later inserted ahead of it.
     */
    public InfoPanel content;

    static {
        // The padding dimensions are read once, when the class loads, so ScreenMetrics.resources
        // must be ready before the first dialog is created.
        int inner[] = {
            ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_inner_border_left), ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_inner_border_top), ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_inner_border_right), ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_inner_border_bottom)
        };
        innerBorders = inner;
        int center[] = {
            ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_ce_inner_border_left), ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_ce_inner_border_top), ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_ce_inner_border_right), ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_ce_inner_border_bottom), ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_ce_top_dim_height), ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_ce_top_bar_height), ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_ce_close_btn_right_margin), ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_ce_close_btn_top_margin)
        };
        centerBorders = center;
        // Example: a usable width of 800 with left and right borders of 24 each gives innerWidth
        // 752.
        innerWidth = (ScreenMetrics.usableWidth - innerBorders[0]) - innerBorders[2];
        innerHeight = (ScreenMetrics.usableHeight - innerBorders[1]) - innerBorders[3];
        openCount = 0;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. This shared paint fills the dimming overlay.
        paint = new Paint(1);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        int gradientColors[] = {
            -798385, -1591789, -3172844, -3172844
        };
        // With a null positions array the four colours are spread evenly from y 0 to y
        // Layout.MARGIN. REPEAT tiles the gradient down taller text.
        titleGradient = new LinearGradient(0.0F, 0.0F, 0.0F, Layout.MARGIN, gradientColors, null, Shader.TileMode.REPEAT);
    }

    /**
     * The second byte only selects this overload. The dialog counts toward openCount, uses id
     * 15001 and has no side image.
     */
    private PopupDialog(byte dialogStyle, byte unused) {
        this(dialogStyle, true, 15001);
    }

    /**
     * Returns an action built around the given dialog, for use as a button handler.
     */
    public static DialogButtonAction wrap(PopupDialog dialog) {
        return new DismissAndRunAction(dialog);
    }

    /**
     * Delegates through the private constructor, giving a counting, non-animated dialog without a
     * side image.
     */
    public PopupDialog(byte dialogStyle) {
        this(dialogStyle, (byte)0);
    }

    /**
     * This is the only constructor that sets animated and the side image. The image resource must
     * be assigned before layoutFrames, because layoutFrames creates imageView from it.
     */
    public PopupDialog(byte dialogStyle, boolean animatedOpen) {
        super(15001);
        style = dialogStyle;
        enabled = true;
        countsOpen = true;
        animated = animatedOpen;
        // Example: with no dialog open, openCount is 0, so openOrder is 1 and dimColor starts
        // fully transparent and fades in. A second dialog gets openOrder 2 and starts at alpha 128
        // at once.
        openOrder = openCount + 1;
        if(openOrder > 1)
            dimColor = 0x80000000;
        content = new InfoPanel(this);
        addChild(content);
        imageRes = R.drawable.girl;
        layoutFrames();
    }

    /**
     * dimmed decides whether this dialog counts toward openCount and draws the overlay; id is
     * passed to the container.
     */
    public PopupDialog(byte dialogStyle, boolean dimmed, int id) {
        super(id);
        style = dialogStyle;
        enabled = true;
        countsOpen = dimmed;
        if(dimmed) {
            openOrder = openCount + 1;
            if(openOrder > 1)
                dimColor = 0x80000000;
        } else {
            // A non-counting dialog never dims, because drawBackground and afterEvents check
            // countsOpen first.
            openOrder = openCount;
        }
        content = new InfoPanel(this);
        addChild(content);
        layoutFrames();
    }

    /**
     * The new item goes before the first item whose bottom edge is strictly lower, so items with
     * equal bottoms keep the order they were added in. Example: bottoms 50 and 90 plus a new
     * bottom of 70 give the order 50, 70, 90.
     */
    private void addFloating(EffectView effectview) {
        if(floatingItems == null)
            floatingItems = new Vector();
        // keep the floating items sorted by their bottom edge
        for(int i = 0; i < floatingItems.size(); i++) {
            EffectView other = (EffectView)floatingItems.get(i);
            if(other.y + other.height > effectview.y + effectview.height) {
                floatingItems.insertElementAt(effectview, i);
                return;
            }
        }

        floatingItems.add(effectview);
    }

    /**
     * Returns an action built with a null dialog. The methods here that take an action call its
     * setDialog(this) before using it.
     */
    public static DialogButtonAction createEmpty() {
        return new DismissAndRunAction(null);
    }

    /**
     * Creates the four frame pieces at zero position and size and gives each its drawable for the
     * current style. A style outside 0 to 3 leaves the pieces without a drawable.
     */
    private void layoutFrames() {
        for(int i = 0; i < frameParts.length; i++)
            frameParts[i] = new ImageWidget(0, 0);

        switch(style) {
        case 0:
            frameParts[0].setFrameResizing(R.drawable.dialog_title);
            frameParts[2].setFrameResizing(R.drawable.dialog_lt_bg);
            frameParts[3].setFrameResizing(R.drawable.dialog_rb_bg);
            frameParts[1].setFrameResizing(R.drawable.dialog_lb_bg);
            break;

        case 1:
            frameParts[0].setFrameResizing(R.drawable.dialog_title);
            frameParts[2].setFrameResizing(R.drawable.dialog_lt_bg);
            frameParts[3].setFrameResizing(R.drawable.dialog_rb_bg);
            frameParts[1].setFrameResizing(R.drawable.dialog_lb_bg);
            break;

        case 2:
            frameParts[1].setFrameResizing(R.drawable.dialog_lb_bg);
            frameParts[0].setFrameResizing(R.drawable.dialog_rt_bg);
            frameParts[2].setFrameResizing(R.drawable.dialog_lt_bg);
            frameParts[3].setFrameResizing(R.drawable.dialog_rb_bg);
            break;

        case 3:
            frameParts[1].setFrameResizing(R.drawable.dialog_ce_lb_bg);
            frameParts[0].setFrameResizing(R.drawable.dialog_ce_rt_bg);
            frameParts[2].setFrameResizing(R.drawable.dialog_ce_lt_bg);
            frameParts[3].setFrameResizing(R.drawable.dialog_ce_rb_bg);
            break;
        }
        // Style 3 draws no tiled title bar behind the content.
        if(style != 3)
            titleBar = CachedImage.fromResource(R.drawable.f2);
        // imageRes is nonzero only after the (byte, boolean) constructor, so only that path
        // creates imageView.
        if(imageRes != 0) {
            imageView = new ImageWidget(0, 0);
            imageView.setFrameResizing(imageRes);
        }
    }

    /**
     * Computes the whole geometry: button grid, content origin, frame rectangle, title, close
     * button, frame pieces and floating sprite offsets. It runs from show(), from relayout() and
     * on every growth step of an animated dialog. For that reason the title, close button and
     * frame pieces are found again by id or by parent on later passes instead of being added
     * twice.
     */
    private void layoutContent() {
        int imageIndent;
        // Buttons start to the right of 80 percent of the side image's width, leaving room for the
        // image. This indent applies only when there are at least two buttons.
        if(imageView != null && list != null && list.getChildCount() > 1)
            imageIndent = (int)(imageView.width * 0.8);
        else
            imageIndent = 0;
        // Starts from the panel size; the button list and the separator are added to the height
        // below.
        contentWidth = content.width;
        contentHeight = content.height;
        ImageWidget separator = null;
        if(list != null) {
            list.width = content.width;
            int maxWidth = list.getMaxWidth();
            int columns;
            // Example: content width 400, no indent and a widest button of 120 give 3 columns. A
            // widest button of 0, or one wider than the content, gives 0, which the next step
            // handles.
            if(maxWidth <= 0 || (columns = (contentWidth - imageIndent) / maxWidth) <= 0)
                columns = 0;
            int count = list.getChildCount();
            // When no column count fits, every button goes in one row. There are never more
            // columns than buttons.
            if(columns == 0 || columns > count)
                columns = count;
            // More than four buttons always use two rows, with the first row taking the extra
            // button: 5 buttons give 3 columns, 6 give 3, and 7 give 4.
            if(count > 4)
                columns = (count >> 1) + count % 2;
            int cellWidth;
            if(columns > 0) {
                // Cells share the width evenly but are never narrower than the widest button.
                cellWidth = (contentWidth - imageIndent) / columns;
                if(maxWidth >= cellWidth)
                    cellWidth = maxWidth;
            } else {
                cellWidth = maxWidth;
            }
            // lay the buttons out in rows; the last row shares the full width
            int row = 0;
            int column = 0;
            for(int index = 0; index < count; index++) {
                if(column >= columns) {
                    row++;
                    // When the remaining buttons cannot fill a whole row, they share the full
                    // width instead. Example: 5 buttons in 3 columns at width 400 give first-row
                    // cells of 133, and the second row's two cells are 200 each.
                    if(count - index < columns) {
                        cellWidth = (contentWidth - imageIndent) / (count - index);
                        column = 0;
                    } else {
                        column = 0;
                    }
                }
                Widget widget = list.getChildAt(index);
                // Animated dialogs unhide their buttons on each layout pass.
                if(animated && (widget instanceof ClickableView))
                    ((ClickableView)widget).setHidden(false);
                widget.x = cellWidth * column + imageIndent;
                widget.y = Layout.ITEM_HEIGHT * row;
                widget.width = cellWidth;
                column++;
            }

            // Rows are counted from zero, so even an empty list takes one row of height.
            list.height = (row + 1) * Layout.ITEM_HEIGHT;
            separator = new ImageWidget(0, 0);
            // The separator is a horizontal frame built by Layout.createFrame for the content
            // width.
            separator.setFrameWithFlags(Layout.createFrame(contentWidth, true, false), true, true);
            // While the dialog is animated, the separator is not added and its height is left out
            // of contentHeight.
            if(!animated) {
                addChild(separator);
                contentHeight += list.height + separator.height;
            } else {
                contentHeight += list.height;
            }
        }
        if(animated) {
            // Animated dialogs stay where the panel is, offset by the panel's index and
            // scrollOffset fields.
            originX = content.x + content.index;
            originY = content.y + content.scrollOffset;
            content.x = originX;
            content.y = originY;
        } else {
            // Centres the content in the usable area: a usable width of 800 and a content width of
            // 400 give originX 200.
            originX = ScreenMetrics.usableWidth - contentWidth >> 1;
            originY = ScreenMetrics.usableHeight - contentHeight >> 1;
            content.x = originX;
            content.y = originY;
        }
        if(list != null) {
            // The separator sits below the panel's own height and the list sits below the
            // separator, so the button grid starts under the body.
            separator.x = originX;
            separator.y = originY + content.height;
            list.x = originX;
            list.y = separator.y + separator.height;
        }
        // The frame rectangle is the content rectangle grown by the border padding on each side.
        int left = originX - innerBorders[0];
        int top = originY - innerBorders[1];
        int frameWidth = (contentWidth + innerBorders[0]) + innerBorders[2];
        int frameHeight = (contentHeight + innerBorders[1]) + innerBorders[3];
        if(style == 3) {
            left = originX - centerBorders[0];
            top = originY - centerBorders[1];
            frameWidth = (contentWidth + centerBorders[0]) + centerBorders[2];
            frameHeight = (contentHeight + centerBorders[1]) + centerBorders[3];
        }
        TextLabel titleLabel = null;
        // label is the inherited title text set by setText; without it no title is placed. Style 2
        // never gets a title label.
        if(label != null) {
            if(style == 0 || style == 1) {
                if(animated) {
                    // Styles 0 and 1 place the title on the top frame piece. Its x is a fraction
                    // of that piece's width measured in from the frame's right edge: 31/64 for a
                    // new animated title, and 35/64 for a new static one, which is then centred on
                    // that point. A piece 640 wide at 31/64 gives 310.
                    int labelX = (left + frameWidth) - (frameParts[0].width * 31 >> 6);
                    int labelY = top + (frameParts[0].height >> 1);
                    // Id 8003 marks the title. Finding one means an earlier pass created it, so it
                    // is only moved and raised to the front.
                    titleLabel = (TextLabel)findChildById(8003);
                    if(titleLabel != null) {
                        titleLabel.x = (left + frameWidth) - (frameParts[0].width * 19 >> 6);
                        titleLabel.y = top + titleLabel.height;
                        bringChildToFront(titleLabel);
                    } else {
                        titleLabel = new TextLabel(8003, labelX, labelY);
                        titleLabel.setTextStyled(label, -798385, -16775159, Layout.SHADOW_RADIUS);
                        titleLabel.y -= titleLabel.height >> 1;
                        titleLabel.setShader(titleGradient);
                    }
                } else {
                    int labelX = (left + frameWidth) - (frameParts[0].width * 35 >> 6);
                    int labelY = top + (frameParts[0].height >> 1);
                    titleLabel = (TextLabel)findChildById(8003);
                    if(titleLabel != null) {
                        titleLabel.x = (left + frameWidth) - (frameParts[0].width * 31 >> 6);
                        titleLabel.y = top + titleLabel.height;
                        bringChildToFront(titleLabel);
                    } else {
                        titleLabel = new TextLabel(8003, labelX, labelY);
                        titleLabel.setTextStyled(label, -798385, -16775159, Layout.SHADOW_RADIUS);
                        titleLabel.x -= titleLabel.width >> 1;
                        titleLabel.y -= titleLabel.height >> 1;
                        titleLabel.setShader(titleGradient);
                    }
                }
            } else if(style == 3) {
                // Style 3 centres the title across the frame and places it in the middle of the
                // top bar, which lies below the dim strip.
                int labelX = left + (frameWidth >> 1);
                int labelY = top + centerBorders[4] + centerBorders[5] / 2;
                titleLabel = (TextLabel)findChildById(8003);
                if(titleLabel != null) {
                    titleLabel.x = left + (frameWidth >> 1);
                    titleLabel.y = (top + centerBorders[4]) + centerBorders[5] / 2;
                    bringChildToFront(titleLabel);
                } else {
                    titleLabel = new TextLabel(8003, labelX, labelY);
                    titleLabel.setTextStyled(label, -798385, -16775159, Layout.SHADOW_RADIUS);
                    titleLabel.x -= titleLabel.width >> 1;
                    titleLabel.y -= titleLabel.height >> 1;
                    titleLabel.setShader(titleGradient);
                }
            }
        }
        ClickableView closeButton = null;
        // Only styles 0 and 3 get a close button, which later passes find again by id 8002.
        if(style == 0) {
            closeButton = (ClickableView)findChildById(8002);
            if(closeButton != null) {
                closeButton.x = (left + frameWidth) - closeButton.width;
                closeButton.y = top;
                bringChildToFront(closeButton);
            } else {
                // A new style 0 close button is right-aligned to the frame and vertically centred
                // on the top piece. Clicking it runs a DismissAndRunAction built around this
                // dialog.
                closeButton = new ClickableView(8002, left + frameWidth, top + (frameParts[0].height >> 1));
                closeButton.setFrameResizing(R.drawable.icon_close);
                closeButton.setSecondaryResizing(R.drawable.icon_close_click);
                closeButton.resizeToFrame();
                closeButton.x -= closeButton.width;
                closeButton.y -= closeButton.height >> 1;
                closeButton.setClickListener(new DismissAndRunAction(this));
            }
        } else
        if(style == 3) {
            closeButton = (ClickableView)findChildById(8002);
            if(closeButton != null) {
                closeButton.x = (left + frameWidth) - closeButton.width - centerBorders[6];
                closeButton.y = top + centerBorders[7];
                bringChildToFront(closeButton);
            } else {
                // Style 3 insets the close button from the top-right corner by the two margins
                // stored in centerBorders.
                closeButton = new ClickableView(8002, (left + frameWidth) - centerBorders[6], top + centerBorders[7]);
                closeButton.setFrameResizing(R.drawable.icon_ce_close);
                closeButton.setSecondaryResizing(R.drawable.icon_ce_close_click);
                closeButton.x -= closeButton.width;
                closeButton.setClickListener(new DismissAndRunAction(this));
            }
        }
        if(style == 3) {
            // halfWidth rounds up: a frame 301 wide gives 151, so the two lower halves together
            // span the whole width with no gap.
            int halfWidth = frameWidth >> 1;
            if(halfWidth < frameWidth - halfWidth)
                halfWidth = frameWidth - halfWidth;
            frameParts[2].x = left;
            frameParts[2].y = top;
            // The top piece runs from the right of the top-left piece to the frame's right edge;
            // the two halves below fill the rest of the height.
            frameParts[0].x = left + frameParts[2].width;
            frameParts[0].y = top;
            frameParts[1].x = left;
            frameParts[1].y = top + frameParts[2].height;
            frameParts[3].x = (left + frameWidth) - halfWidth;
            frameParts[3].y = top + frameParts[0].height;
            frameParts[0].width = frameWidth - frameParts[2].width;
            frameParts[1].width = halfWidth;
            frameParts[1].height = frameHeight - frameParts[2].height;
            frameParts[3].width = halfWidth;
            frameParts[3].height = frameHeight - frameParts[0].height;
        } else {
            // The other styles layer the pieces. The top-left piece keeps its own size. The top
            // and left pieces are stretched across nearly the whole frame from the borders. The
            // bottom-right piece keeps its own size and is anchored to the bottom-right corner.
            frameParts[2].x = left;
            frameParts[2].y = top;
            frameParts[0].x = left + innerBorders[0];
            frameParts[0].y = top;
            frameParts[1].x = left;
            frameParts[1].y = top + innerBorders[1];
            frameParts[3].x = (left + frameWidth) - frameParts[3].width;
            frameParts[3].y = (top + frameHeight) - frameParts[3].height;
            frameParts[0].width = frameWidth - innerBorders[0];
            frameParts[0].height = frameHeight - innerBorders[3];
            frameParts[1].width = frameWidth - innerBorders[2];
            frameParts[1].height = frameHeight - innerBorders[1];
        }
        // layoutContent runs repeatedly, so a frame part is added only the first time. The parts
        // go first among the children, so that the content, the buttons and the title draw on them.
        for(int part = 0; part < frameParts.length; part++)
            if(frameParts[part].parent == null)
                addChildAt(frameParts[part], part);

        // The side image is aligned with the frame's top-left corner.
        if(imageView != null) {
            imageView.x = left;
            imageView.y = frameParts[2].y;
            if(imageView.parent == null)
                addChild(imageView);
        }
        if(titleLabel != null && titleLabel.parent == null)
            addChild(titleLabel);
        if(closeButton != null && closeButton.parent == null)
            addChild(closeButton);
        // The show methods place floating sprites relative to the panel; adding the panel's
        // position turns those offsets into dialog coordinates.
        if(floatingItems != null) {
            for(int index = 0; index < floatingItems.size(); index++) {
                EffectView effectview = (EffectView)floatingItems.get(index);
                effectview.x += content.x;
                effectview.y += content.y;
            }

        }
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        if(titleBar != null) {
            titleBar.release();
            titleBar = null;
        }
        if(countsOpen)
            openCount--;
    }

    /**
     * This and the other one-line forwarding methods only hand their arguments to the panel; the
     * frame is sized around the result when show() calls layoutContent.
     */
    public final void addEntry(byte kind, QuestData questdata) {
        content.buildSchoolPage(kind, questdata);
    }

    public final void addEntryAt(int i, int j, int k, int l, String s) {
        content.initLayout(i, j, k, l, s);
    }

    @Override
    public final void drawBackground(Canvas canvas) {
        // Only the topmost counting dialog fills the overlay, so dialogs stacked behind it add no
        // second layer of dimming.
        if(countsOpen && openOrder == openCount) {
            paint.setColor(dimColor);
            Layout.fillRect(canvas, width, height, paint);
        }
        if(showSelection) {
            // The panel's data is read as four insets from the left, top, right and bottom screen
            // edges when it is an int array; any other data draws nothing.
            Object data = content.getData();
            if(data != null && (data instanceof int[])) {
                int bounds[] = (int[])data;
                // The first colour fills a slightly larger and a slightly smaller rectangle, then
                // the second colour fills the rectangle between them, on top of both.
                ScreenMetrics.paint.setColor(-256);
                Layout.fillRect(canvas, bounds[0] - 1, bounds[1] - 1, ((ScreenMetrics.screenWidth - bounds[0]) - bounds[2]) + 1, ((ScreenMetrics.screenHeight - bounds[1]) - bounds[3]) + 1, ScreenMetrics.paint);
                Layout.fillRect(canvas, bounds[0] + 1, bounds[1] + 1, (ScreenMetrics.screenWidth - bounds[0]) - bounds[2] - 3, (ScreenMetrics.screenHeight - bounds[1]) - bounds[3] - 3, ScreenMetrics.paint);
                ScreenMetrics.paint.setColor(-65536);
                Layout.fillRect(canvas, bounds[0], bounds[1], (ScreenMetrics.screenWidth - bounds[0]) - bounds[2] - 1, (ScreenMetrics.screenHeight - bounds[1]) - bounds[3] - 1, ScreenMetrics.paint);
            }
        }
        // The title bar texture is tiled over the content rectangle that layoutContent computed.
        if(titleBar != null)
            titleBar.drawTiled(canvas, originX, originY, contentWidth, contentHeight, ScreenMetrics.paint);
    }

    public final void addText(String s, int i) {
        content.addTextBlock(s, i);
    }

    public final void addNumberButton(String s, int i, int j, int k, byte kind, boolean enabledFlag) {
        content.addNumberButton(s, i, j, k, kind, enabledFlag);
    }

    public final void addItemDescription(String s, String s1, int i) {
        content.addItemDescription(s, s1, i);
    }

    public final void addTitledText(String s, String s1, String s2, int i) {
        content.addTitledText(s, null, s1, s2, i);
    }

    /**
     * Adds a button with id 8001 and zero width; layoutContent later gives it its cell width. The
     * list container is created on first use.
     */
    public final void addButton(String s, DialogButtonAction action) {
        if(list == null && list == null) {
            list = new ContainerWidget(15003);
            addChild(list);
        }
        ClickableView button = new ClickableView(8001, 0, 0, 0, Layout.ITEM_HEIGHT);
        button.setFrameResizing(R.drawable.button10);
        button.setSecondaryResizing(R.drawable.button15);
        button.setPlainText(s);
        button.setOverlayResizing(R.drawable.icon6);
        button.setTextColor(-1);
        action.setDialog(this);
        button.setClickListener(action);
        list.addChildToFront(button);
    }

    /**
     * Adds a button with id 8000. With insertBeforeLast, it goes in front of the last child whose
     * zOrder is not 8001. If the list is empty, or every child has zOrder 8001, no place is found
     * and the button is not added.
     */
    public final void addButtonOrdered(String s, DialogButtonAction action, boolean insertBeforeLast) {
        if(list == null && list == null) {
            list = new ContainerWidget(15003);
            addChild(list);
        }
        ClickableView button = new ClickableView(8000, 0, 0, 0, Layout.ITEM_HEIGHT);
        button.setFrameResizing(R.drawable.button10);
        button.setSecondaryResizing(R.drawable.button15);
        button.setPlainText(s);
        button.setOverlayResizing(R.drawable.icon4);
        button.setTextColor(-1);
        action.setDialog(this);
        button.setClickListener(action);
        if(insertBeforeLast) {
            for(int i = list.getChildCount() - 1; i >= 0; i--) {
                Widget widget = list.getChildAt(i);
                if(widget != null && widget.zOrder != 8001) {
                    list.addChildAt(button, i);
                    break;
                }
            }

        } else {
            list.addChild(button);
        }
    }

    /**
     * Sets the title from the tips string resource before the panel lays out the message.
     */
    public final void showTips(String s, boolean flagValue, BooleanCallback tipsListener) {
        setText(MainActivity.instance.getString(R.string.tips));
        content.layoutTips(s, flagValue, tipsListener);
    }

    /**
     * Each option becomes a button whose id is its index, counting from 0, and all of them share
     * one action. A null or empty vector adds nothing and creates no list.
     */
    public final void addOptions(Vector vector, DialogButtonAction action) {
        if(vector != null && vector.size() > 0) {
            if(list == null && list == null) {
                list = new ContainerWidget(15003);
                addChild(list);
            }
            action.setDialog(this);
            for(int i = 0; i < vector.size(); i++) {
                ClickableView button = new ClickableView(i, 0, 0, 0, Layout.ITEM_HEIGHT);
                button.setFrameResizing(R.drawable.button10);
                button.setSecondaryResizing(R.drawable.button15);
                button.setPlainText((String)vector.get(i));
                button.setTextColor(-1);
                button.setClickListener(action);
                list.addChild(button);
            }

        }
    }

    /**
     * The two buy panel methods differ only in the last flag passed to buildBuyPanel: false here,
     * and true for the read-only one.
     */
    public final void showBuyPanel(Vector vector, ItemStack stacks[], DialogButtonAction action) {
        action.setDialog(this);
        content.buildBuyPanel(vector, stacks, action, false);
    }

    public final void showBuyPanelReadOnly(Vector vector, ItemStack stacks[], DialogButtonAction action) {
        action.setDialog(this);
        content.buildBuyPanel(vector, stacks, action, true);
    }

    /**
     * role1's animation is rebuilt from its equipBits and shown as a floating sprite. The sprite
     * is placed only after layoutCompare, because its position depends on the panel size.
     */
    public final void showCompare(Role role, Role role1) {
        role1.setAnimationData(ImageLoader.createLoader(role1.equipBits));
        role1.playAnimation(-1);
        role1.updateAnimation(false);
        EffectView effectview = new EffectView(role1);
        addFloating(effectview);
        content.layoutCompare(role, role1);
        // Centres the sprite in the panel's left third: a width of 600 and a sprite of 80 give
        // (200 - 80) >> 1 = 60.
        effectview.x = content.width / 3 - effectview.width >> 1;
        effectview.y = content.height - effectview.height >> 1;
    }

    /**
     * For a null npc, no sprite is made and a width of 0 is passed to the panel.
     */
    public final void showNpc(Npc npc, QuestData questdata) {
        EffectView effectview = null;
        if(npc != null) {
            AnimatedSprite sprite = new AnimatedSprite(npc.getAnimationData().duplicate());
            sprite.playAnimation(-1);
            sprite.updateAnimation(false);
            effectview = new EffectView(sprite);
            addFloating(effectview);
        }
        content.addItemRow(questdata, npc != null && npc.getPlayer() != null ? npc.getPlayer().getMaxWidth() : 0);
        if(effectview != null) {
            // The sprite sits at the left margin with its bottom edge at one eighth of the usable
            // height; layoutContent later adds the panel's position.
            effectview.x = Layout.MARGIN;
            effectview.y = (ScreenMetrics.usableHeight >> 3) - effectview.height;
        }
    }

    /**
     * The sprite's duplicated animation data goes into a new sprite for the dialog. The max width
     * of sprite.getPlayer() tells the panel how much room the sprite takes; the value is 0 when
     * there is no sprite.
     */
    public final void showButtons(AnimatedSprite sprite, String s, String labels[], DialogButtonAction action) {
        EffectView effectview = null;
        if(sprite != null) {
            AnimatedSprite copy = new AnimatedSprite(sprite.getAnimationData().duplicate());
            copy.playAnimation(-1);
            copy.updateAnimation(false);
            effectview = new EffectView(copy);
            addFloating(effectview);
        }
        if(action != null)
            action.setDialog(this);
        content.layoutButtons(effectview != null ? sprite.getPlayer().getMaxWidth() : 0, s, labels, action);
        if(effectview != null) {
            effectview.x = Layout.MARGIN;
            effectview.y = (ScreenMetrics.usableHeight >> 3) - effectview.height;
        }
    }

    /**
     * Works like showNpc, but a sprite is made only when the given sprite also has animation data.
     */
    public final void showMission(AnimatedSprite sprite, QuestData questdata, boolean accepted, boolean finished) {
        EffectView effectview = null;
        if(sprite != null && sprite.getAnimationData() != null) {
            AnimatedSprite copy = new AnimatedSprite(sprite.getAnimationData().duplicate());
            copy.playAnimation(-1);
            copy.updateAnimation(false);
            effectview = new EffectView(copy);
            addFloating(effectview);
        }
        content.layoutMission(sprite != null && sprite.getPlayer() != null ? sprite.getPlayer().getMaxWidth() : 0, questdata, accepted, finished);
        if(effectview != null) {
            effectview.x = Layout.MARGIN;
            effectview.y = (ScreenMetrics.usableHeight >> 3) - effectview.height;
        }
    }

    public final void showEquip(EquipItem equipitem) {
        showRoleInfo(equipitem, null, false);
    }

    /**
     * Shows two sprites, the current model and a preview. With a null equipitem, the model is a
     * copy of the player and the preview comes from createInfo(equipment). Otherwise both are
     * copies of equipitem with a pet image built from equipBits, and the preview first gets
     * applyBonusOf(equipment).
     */
    public final void showEquipSlots(EquipItem equipitem, Equipment equipment, byte slot) {
        AnimatedSprite sprite;
        EffectView effectview;
        if(equipitem == null) {
            Role role = GameState.instance.player.copy();
            role.playAnimation(-1);
            role.updateAnimation(false);
            effectview = new EffectView(role);
            addFloating(effectview);
            sprite = ((PlayerCharacter)GameState.instance.player.copy()).createInfo(equipment);
        } else {
            Role role = equipitem.copy();
            role.setAnimationData(ImageLoader.createPetImage(equipitem.equipBits));
            role.getAnimationData().reset();
            role.updateAnimation(false);
            role.getAnimationData().build();
            effectview = new EffectView(role);
            addFloating(effectview);
            EquipItem preview = (EquipItem)equipitem.copy();
            preview.applyBonusOf(equipment);
            preview.setAnimationData(ImageLoader.createPetImage(preview.equipBits));
            preview.getAnimationData().reset();
            preview.updateAnimation(false);
            preview.getAnimationData().build();
            sprite = preview;
        }
        sprite.playAnimation(-1);
        sprite.updateAnimation(false);
        EffectView previewView = new EffectView(sprite);
        addFloating(previewView);
        content.layoutEquipSlots(equipitem, equipment, slot);
        // Both sprites are centred in the panel's left quarter. The model ends half a margin above
        // the middle, and the preview ends a margin above the bottom. A width of 800 and a sprite
        // of 100 give x = (200 - 100) >> 1 = 50.
        effectview.x = (content.width >> 2) - effectview.width >> 1;
        effectview.y = (content.height >> 1) - effectview.height - (Layout.MARGIN >> 1);
        previewView.x = (content.width >> 2) - previewView.width >> 1;
        previewView.y = (content.height - previewView.height) - Layout.MARGIN;
    }

    /**
     * Shows equipitem's pet image beside the role info. The sprite's box is a third of the panel
     * wide and as tall as the larger of the info height and the sprite. It is centred on one sixth
     * of the panel width, the middle of the left third.
     */
    public final void showRoleInfo(EquipItem equipitem, int values[], boolean compare) {
        EquipItem copy = (EquipItem)equipitem.copy();
        copy.setAnimationData(ImageLoader.createPetImage(equipitem.equipBits));
        copy.getAnimationData().reset();
        copy.updateAnimation(false);
        copy.getAnimationData().build();
        copy.playAnimation(-1);
        copy.updateAnimation(false);
        EffectView effectview = new EffectView(copy);
        addFloating(effectview);
        int panelHeight = content.buildRoleInfo(equipitem, values, compare);
        if(panelHeight < effectview.height)
            panelHeight = effectview.height;
        effectview.setSize(content.width / 3, panelHeight);
        effectview.x = content.width / 6 - (effectview.width >> 1);
        effectview.y = panelHeight - effectview.height >> 1;
    }

    public final void showSkill(Skill skill, String s, DialogButtonAction action) {
        action.setDialog(this);
        content.layoutInfo(skill, s);
    }

    public final void showTooltip(Skill2 skill2) {
        content.layoutTooltip(skill2);
    }

    public final void showOrder(ShopItem shopitem, boolean selected) {
        content.showOrder(shopitem, selected);
    }

    /**
     * Items of type 4 are read as Item2 and show their pet through showRoleInfo; every other type,
     * and null, goes to the item detail layout.
     */
    public final void showItem(Item3 item3) {
        if(item3 == null || item3.type != 4)
            content.layoutItemDetail(item3, null);
        else
            showRoleInfo(((Item2)item3).pet, null, false);
    }

    public final void showItem(Item3 item3, String s) {
        if(item3 == null || item3.type != 4)
            content.layoutItemDetail(item3, s);
        else
            showRoleInfo(((Item2)item3).pet, null, false);
    }

    /**
     * Passing a null item selects the player path of showEquipSlots; slot -1 is passed on to the
     * panel.
     */
    public final void showEquipment(Equipment equipment) {
        showEquipSlots(null, equipment, (byte)-1);
    }

    public final void showItemPick(ItemStack itemstack, int i, int j, DialogButtonAction action) {
        action.setDialog(this);
        content.buildLayout(itemstack, true, i, j, action);
    }

    public final void showItemPick(ItemStack itemstack, DialogButtonAction action) {
        action.setDialog(this);
        content.buildLayout(itemstack, false, 0, 0, action);
    }

    public final void showItemOrder(ItemStack itemstack, boolean selected) {
        content.layoutOrder(itemstack, selected);
    }

    public final void showSummary(ItemStack itemstack, int values[], boolean compare) {
        content.buildSummary(itemstack, values, compare);
    }

    public final void addRichText(RichText richtext) {
        content.addRichText(richtext);
    }

    public final void addAlignedText(RichText richtext, int i) {
        content.addAlignedText(richtext, i);
    }

    public final void addTitledText(RichText richtext, String s) {
        content.addTitledText(richtext, s);
    }

    public final void addTitledText(RichText richtext, String s, String s1, int i) {
        content.addTitledText(null, richtext, s, s1, i);
    }

    public final void addChoiceList(RichText richtext, RichText choices[], String labels[], byte kinds[], int values[]) {
        content.addChoiceList(richtext, choices, labels, kinds, values);
    }

    public final void bindAction(DialogButtonAction action) {
        action.setDialog(this);
        content.buildVipPanel(action);
    }

    /**
     * Passing false keeps the dialog open when handleAction runs.
     */
    public final void setCloseOnReturn(boolean close) {
        closeOnReturn = close;
    }

    public final void showResultList(Object values[], String s, OnSelectListener onselectlistener) {
        content.buildResultList(null, values, false, s, onselectlistener);
    }

    public final void showSelectionList(String labels[], OnSelectListener onselectlistener) {
        content.showSelectionList(labels, onselectlistener);
    }

    public final void addOptions(String labels[], DialogButtonAction action) {
        if(labels != null && labels.length > 0) {
            if(list == null && list == null) {
                list = new ContainerWidget(15003);
                addChild(list);
            }
            action.setDialog(this);
            for(int i = 0; i < labels.length; i++) {
                ClickableView button = new ClickableView(i, 0, 0, 0, Layout.ITEM_HEIGHT);
                button.setFrameResizing(R.drawable.button10);
                button.setSecondaryResizing(R.drawable.button15);
                button.setPlainText(labels[i]);
                button.setTextColor(-1);
                button.setClickListener(action);
                list.addChild(button);
            }

        }
    }

    public final void showResultList(String labels[], Object values[], boolean multiple, OnSelectListener onselectlistener) {
        content.buildResultList(labels, values, multiple, null, onselectlistener);
    }

    public final void showIdentifyItems(String labels[], Integer ids[], Short counts[], String s) {
        content.buildIdentifyItems(labels, ids, counts, s);
    }

    public final void initLayout(String labels[], RichText texts[]) {
        content.initLayout(labels, texts);
    }

    public final void setOptions(ClickableView buttons[], boolean multiple, OnSelectListener onselectlistener) {
        content.setOptions(buttons, multiple, onselectlistener);
    }

    public final boolean showNpcRow(Npc npc) {
        EffectView effectview = null;
        if(npc != null && npc.getAnimationData() != null) {
            AnimatedSprite sprite = new AnimatedSprite(npc.getAnimationData().duplicate());
            sprite.playAnimation(-1);
            sprite.updateAnimation(false);
            effectview = new EffectView(sprite);
            addFloating(effectview);
        }
        boolean result = content.layoutNpc(npc, effectview != null ? npc.getPlayer().getMaxWidth() : 0);
        if(effectview != null) {
            effectview.x = Layout.MARGIN;
            effectview.y = (ScreenMetrics.usableHeight >> 3) - effectview.height;
        }
        return result;
    }

    @Override
    public final void afterEvents() {
        // fade the dim overlay in; only the topmost dialog dims the screen
        if(countsOpen)
            if(openOrder == openCount && openCount > 1) {
                // A dialog shown on top of others jumps straight to alpha 128; only the first
                // dialog fades in.
                dimColor = 0x80000000;
            } else
            if(dimColor >>> 24 < 128) {
                // Alpha rises by 10 per frame, capped at 128, while the RGB part is kept. Starting
                // from 0, it takes 13 frames: the twelfth frame reaches 120, and the thirteenth
                // reaches 128.
                int alpha = (dimColor >>> 24) + 10;
                if(alpha > 128)
                    alpha = 128;
                dimColor = alpha << 24 | dimColor & 0xffffff;
            }
        // The timeout acts only when timeoutMillis is positive. Closing here does what dispose()
        // does, super.dispose() and the sound, and the rest of the frame's work still runs.
        if(dismissed || timeoutMillis > 0 && System.currentTimeMillis() - openTime > (long)timeoutMillis) {
            super.dispose();
            SoundManager.playSound(R.raw.audio_03);
        }
        // grow the panel a few steps per frame until it reaches its full size
        if(animated) {
            // marginLeft and mode act as the target width and height. Once the panel exceeds
            // either one, the header label is activated and growth stops.
            if(content.width > content.marginLeft || content.height > content.mode) {
                if(content.headerLabel != null)
                    content.headerLabel.setActive(true);
                return;
            }
            // Each frame takes up to five steps. Each step widens the panel by rowGap, makes it
            // taller by columnGap and redoes the layout. Example: a target width of 300, a start
            // of 0 and a rowGap of 20 give a width of 320 after 16 steps, in the fourth frame, so
            // the final size can pass the target by one step.
            for(int step = 0; step < 5; step++)
                if(content.width <= content.marginLeft && content.height <= content.mode) {
                    content.width += content.rowGap;
                    content.height += content.columnGap;
                    layoutContent();
                } else {
                    if(content.headerLabel != null)
                        content.headerLabel.setActive(true);
                    return;
                }

        }
    }

    @Override
    public final void drawContent(Canvas canvas) {
        if(floatingItems != null) {
            canvas.save();
            canvas.clipRect(content.x, 0.0F, content.x + content.width, height, Region.Op.REPLACE);
            for(int i = 0; i < floatingItems.size(); i++) {
                EffectView effectview = (EffectView)floatingItems.get(i);
                // stateIndex is the horizontal speed added each frame. For sprites made by
                // addNotices and by the respawn below, it is negative, so those sprites drift
                // left.
                effectview.x += effectview.stateIndex;
                // A sprite wholly outside the panel's column is respawned. If the default loader
                // resolves, it gets a new looping animation, restarts just past the panel's right
                // edge a random number of Layout.GAP steps back, and gets a new random leftward
                // speed. In every case it is re-inserted in bottom-edge order.
                if(effectview.x + effectview.width < content.x || effectview.x > content.x + content.width) {
                    floatingItems.remove(effectview);
                    if(effectview != null) {
                        ImageLoader loader = ImageLoader.resolve(ImageLoader.defaultKey());
                        if(loader != null) {
                            Animation animation = loader.createAnimation(1, false);
                            animation.setLoopCount(-1);
                            effectview.setEffect(animation);
                            effectview.x = (content.width + effectview.width) - Layout.GAP * Layout.randomInt(0, floatingItems.size());
                            effectview.stateIndex = -Layout.GAP * (Layout.randomInt(0, floatingItems.size()) + 1);
                        }
                    }
                    addFloating(effectview);
                }
                // Each sprite draws in its own coordinates: the canvas is translated to the sprite
                // and back again.
                canvas.translate(effectview.x, effectview.y);
                effectview.draw(canvas);
                canvas.translate(-effectview.x, -effectview.y);
            }

            canvas.restore();
        }
        // The bar spans the panel's bottom edge; progress is the filled share passed to
        // Layout.drawBar.
        if(progress >= 0) {
            Layout.drawBar(canvas, content.x, content.y + content.height - Layout.barHeight, content.width, Layout.barHeight, 0xFF30B030, progress);
        }
    }

    public final void setText(String s) {
        // The title drawn in the frame's title part (layoutContent reads label).
        label = s;
    }

    /**
     * Appends a button with id 8000 at the end of the list.
     */
    public final void addCloseButton(String s, DialogButtonAction action) {
        addButtonOrdered(s, action, false);
    }

    public final void showHeader(RichText richtext, int i) {
        content.showHeader(richtext, i);
    }

    public final void bindAltAction(DialogButtonAction action) {
        action.setDialog(this);
        content.showDialog(action);
    }

    /**
     * Adds one looping animation from the default loader as a floating sprite at the left margin,
     * with its bottom at one eighth of the usable height. Nothing happens when the loader cannot
     * be resolved.
     */
    public final void updateClipRect() {
        ImageLoader loader = ImageLoader.resolve(ImageLoader.defaultKey());
        if(loader != null) {
            Animation animation = loader.createAnimation(1, false);
            animation.setLoopCount(-1);
            EffectView effectview = new EffectView(animation);
            effectview.highlighted = false;
            effectview.x = Layout.MARGIN;
            effectview.y = (ScreenMetrics.usableHeight >> 3) - effectview.height;
            addFloating(effectview);
        }
    }

    public final void setSubtitle(String s) {
        content.showMessage(s);
    }

    public final void showDialog(DialogButtonAction action) {
        action.setDialog(this);
        content.buildDialog(true, false, action);
    }

    /**
     * Only the search text is trimmed, so a button's text must equal it exactly. Returns the first
     * matching button, or null when there is no list, no text or no match.
     */
    public final ClickableView findButton(String s) {
        if(list == null || s == null)
            return null;
        int count = list.getChildCount();
        for(int j = 0; j < count; j++) {
            Widget widget = list.getChildAt(j);
            if(widget != null && (widget instanceof ClickableView) && s.trim().equals(((ClickableView)widget).getText()))
                return (ClickableView)widget;
        }

        return null;
    }

    public final void clearContent() {
        content.updateClipRect();
    }

    /**
     * Spawns count looping sprites just right of the panel, with random spacing, heights near one
     * eighth of the usable height and a random negative speed. drawContent then moves them
     * leftward across the panel and recycles them.
     */
    public final void addNotices(int count) {
        for(int j = 0; j < count; j++) {
            ImageLoader loader = ImageLoader.resolve(ImageLoader.defaultKey());
            if(loader != null) {
                Animation animation = loader.createAnimation(1, false);
                animation.setLoopCount(-1);
                EffectView effectview = new EffectView(animation);
                effectview.highlighted = false;
                effectview.x = (content.width + effectview.width) - Layout.GAP * Layout.randomInt(0, count);
                effectview.y = -effectview.height + (ScreenMetrics.usableHeight >> 3) + Layout.LINE_GAP * Layout.randomInt(-1, 3);
                effectview.stateIndex = -Layout.GAP * (Layout.randomInt(0, count) + 1);
                addFloating(effectview);
            }
        }

    }

    public final void addFaceGrid(DialogButtonAction action) {
        action.setDialog(this);
        content.addFaceGrid(action);
    }

    @Override
    public final void dispose() {
        super.dispose();
        SoundManager.playSound(R.raw.audio_03);
    }

    public final void refreshContent() {
        content.buildBoundsEditor();
    }

    @Override
    public final void show() {
        layoutContent();
        SoundManager.playSound(R.raw.audio_03);
        super.show();
        if(countsOpen)
            openCount++;
        openTime = System.currentTimeMillis();
        if(listener != null)
            listener.onDestroy();
    }

    @Override
    public final void handleAction() {
        if(closeOnReturn) {
            super.dispose();
            SoundManager.playSound(R.raw.audio_03);
        }
    }

    public final void pollSelection() {
        content.buildLayout();
    }

    /**
     * Returns whatever the panel holds as its data, such as the int[] bounds that drawBackground
     * reads.
     */
    public final Object getSelection() {
        return content.getData();
    }

    /** A fixed progress gauge, in percent, drawn along the bottom of the content; -1 for none. */
    private int progress = -1;

    /**
     * Any value of 0 or more shows the bar; -1 hides it.
     */
    public final void setProgress(int percent) {
        progress = percent;
    }

    /**
     * Turns off the auto-close in afterEvents.
     */
    public final void disableTimeout() {
        timeoutMillis = -1;
    }

    /**
     * Recomputes the whole geometry after the content changes.
     */
    protected final void relayout() {
        layoutContent();
    }

    /**
     * Spreads the buttons evenly over the rows that layoutContent settled on. The first count %
     * rows rows get one extra button, and each row splits the list width equally. Example: 5
     * buttons in 2 rows give 3 and then 2 per row. A list shorter than one item height has 0 rows,
     * and nothing moves.
     */
    public final void arrangeGrid() {
        if(list != null) {
            int rows = list.height / Layout.ITEM_HEIGHT;
            int count = list.getChildCount();
            int offset = 0;
            int row = 0;
            while(row < rows)  {
                int inRow = count / rows + (row >= count % rows ? 0 : 1);
                int cellWidth = list.width / inRow;
                for(int column = 0; column < inRow; column++) {
                    ClickableView button = (ClickableView)list.getChildAt(column + offset);
                    if(button != null) {
                        button.x = column * cellWidth;
                        button.y = row * Layout.ITEM_HEIGHT;
                        button.width = cellWidth;
                        button.markDirty();
                    }
                }

                offset += inRow;
                row++;
            }
        }
    }

    @Override
    public final void setDestroyListener(DestroyListener destroyListener) {
        listener = destroyListener;
    }
}

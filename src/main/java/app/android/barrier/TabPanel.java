/*
 * Full-screen container with a title bar (back button, title text, help icon), an optional tab
 * strip and a bordered content area into which one MenuPanel is bound. A static block loads the
 * frame images once and derives three nested rectangles from them; drawBackground paints those
 * rectangles, and setLayout uses them to place the content. The flags byte picks how the frame
 * looks and which rectangle the content fills, so it has to be set before setLayout runs. setTabs
 * or setIconTabs builds the tab strip, scrolling it when it is too wide, and setTabs also creates
 * the slider popup that afterEvents animates while sliding is true.
 */
package app.android.barrier;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcExitState;

import game.android.battle.GameState;
import game.main.GameResources;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.trade.MenuPanel;
import mmo3.android.ui.list.ActionHandler;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ScrollContainer;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import mmo3.dialog.SkillUnlockTable;

public class TabPanel extends ContainerWidget
{
	public int tabIndex = 0;

	public ClickableView getBackButton()
	{
	    return backButton;
	}

	/**
	 * One listener serves both the back button (id 9999) and the scroll button (id 9998);
	 * TabPanelListener tells them apart by zOrder.
	 */
	private ClickListener tabListener = new TabPanelListener(this);

	protected static CachedImage titleBar;
	/**
	 * Title bar width and height: the height comes from Layout.getImageSize, and the static block
	 * replaces the width with the image width scaled for its density.
	 */
	protected static int[] titleBarBounds;
	protected static CachedImage tabBg, tabTransBg;
    protected static CachedImage alignBg;
    protected static CachedImage centerBorder;

    /** 布局边界*/
    protected static int[] panelBounds, alignBounds, centerBounds;
	protected static CachedImage arrowIcon;
	protected static CachedImage tabDivider, tabFill;

	/**
	 * Loads the frame images once per class load and derives the nested layout rectangles, each
	 * stored as {x, y, width, height}.
	 */
	static
	{
	    UcBalanceState ucDishTable = GameResources.display;
	    titleBar = CachedImage.fromResource(R.drawable.title_bar);
	    titleBarBounds = Layout.getImageSize(titleBar);
	    // Example: a 400-pixel-wide title bar image with a horizontal scale of 1.5 yields a stored
	    // width of 600.
	    titleBarBounds[0] = Math.round(titleBar.getWidth() * ScreenMetrics.getScaleX(titleBar.getDensity()));

        ucDishTable = GameResources.display;
        tabBg = CachedImage.fromResource(R.drawable.tab_bg);

        ucDishTable = GameResources.display;
        tabTransBg = CachedImage.fromResource(R.drawable.tab_trans_bg);

        ucDishTable = GameResources.display;
        alignBg = CachedImage.fromResource(R.drawable.align_bg);

        ucDishTable = GameResources.display;
        centerBorder = CachedImage.fromResource(R.drawable.center_border);

        // Example: a tab_bg 40 wide with paddingX 4 gives margin 16, so on an 800-wide usable
        // screen panelBounds starts at x 16 with width 768. Vertically it starts below the title
        // bar, and its height excludes the title bar.
        int margin = (tabBg.getWidth() >> 1) - Layout.paddingX;
        int marginY = (tabBg.getHeight() >> 1) - Layout.paddingY;
        panelBounds = new int[]{margin, titleBarBounds[1] + marginY, ScreenMetrics.usableWidth - (margin << 1), ScreenMetrics.usableHeight - titleBarBounds[1] - (marginY << 1)};
        margin = alignBg.getWidth() >> 1;
        marginY = alignBg.getHeight() >> 1;
        // alignBounds shrinks panelBounds by half of align_bg's width and height on each side, and
        // centerBounds then shrinks alignBounds by half of center_border's size in the same way.
        alignBounds = new int[]{panelBounds[0] + margin, panelBounds[1] + marginY, panelBounds[2] - (margin << 1), panelBounds[3] - (marginY << 1)};
        margin = centerBorder.getWidth() >> 1;
        marginY = centerBorder.getHeight() >> 1;
        centerBounds = new int[]{alignBounds[0] + margin, alignBounds[1] + marginY, alignBounds[2] - (margin << 1), alignBounds[3] - (marginY << 1)};
        ucDishTable = GameResources.display;
        arrowIcon = CachedImage.fromResource(R.drawable.icon22);

        ucDishTable = GameResources.display;
        tabDivider = CachedImage.fromResource(R.drawable.f1);

        ucDishTable = GameResources.display;
        tabFill = CachedImage.fromResource(R.drawable.f2);
	}

	/**
	 * Uses flags 0, which draws the full frame, and adds no content panel.
	 */
	public TabPanel(int id, String title)
	{
	    this(id, title, (byte)0);
	}

    public TabPanel(int id, String title, byte flags)
    {
        super(id);

        label = title;
        this.flags = flags;
        updateClipRect();
    }

	public TabPanel( int id, String title, MenuPanel layout )
    {
	    this(id, title, layout, (byte)0);
    }

    /**
     * flags is assigned before setLayout because setLayout reads its low bits to choose the
     * bounds. The title bar widgets are added only after the content panel.
     */
    public TabPanel( int id, String title, MenuPanel layout, byte flags )
    {
        super( id );

        label = title;
        this.flags = flags;

        if(layout != null)
        {
            setLayout(layout);
        }

        updateClipRect();
    }

	/**
	 * Half of align_bg's width, the same inset that separates alignBounds from panelBounds, or 0
	 * when the image did not load.
	 */
	public static int getAlignCenterX()
	{
	    return alignBg == null ? 0 : alignBg.getWidth() >> 1;
	}

	public static int getAlignCenterY()
	{
	    return alignBg == null ? 0 : alignBg.getHeight() >> 1;
	}

    /**
     * Half of center_border's width, matching the inset between centerBounds and alignBounds; 0 if
     * the image is null.
     */
    public static int getCenterX()
    {
        return centerBorder == null ? 0 : centerBorder.getWidth() >> 1;
    }

    public static int getCenterY()
    {
        return centerBorder == null ? 0 : centerBorder.getHeight() >> 1;
    }

    private static final LinearGradient titleGradient;

	static
	{
	    // The four colors are spread evenly over one item height, since null positions mean even
	    // spacing. REPEAT tiles the gradient for text taller than that.
	    int[] colors = {0xfff3d14f, 0xffe7b613, 0xffcf9614, 0xffcf9614};

	    titleGradient = new LinearGradient(0, 0, 0, Layout.itemHeight, colors, null, Shader.TileMode.REPEAT);
	}

    protected TextLabel titleLabel;
	protected ImageWidget helpButton;
	private ClickableView backButton;

	public static int getTabDividerHeight()
	{
	    return tabDivider == null ? 0 : tabDivider.getHeight();
	}

    public static int getCenterBorderHeight()
    {
        return centerBorder.getHeight();
    }

	public static int getTitleBarHeight()
	{
	    return titleBarBounds[1];
	}

	/**
	 * Recomputes the horizontal margin the static block used for panelBounds; 0 if tab_bg is null.
	 */
	public static int getTabBgX()
	{
	    return tabBg == null ? 0 : (tabBg.getWidth() >> 1) - Layout.paddingX;
	}

	public static int getTabBgY()
	{
	    return tabBg == null ? 0 : (tabBg.getHeight() >> 1) - Layout.paddingY;
	}

	/**
	 * Hook called at the end of updateClipRect with the help button's right edge and the title bar
	 * height, so a subclass can place more title bar widgets; does nothing here.
	 */
	protected void onHelpPlaced(int x, int y)
	{
	}

	// Builds the title bar: back button, title text and help icon
    protected void updateClipRect()
    {
        // Id 9999 is the value TabPanelListener matches to call handleAction. This method runs
        // from the constructors, so an override runs before a subclass's own field initializers.
        backButton = new ClickableView(9999, 0, 0);

	    UcBalanceState ucDishTable = GameResources.display;
        backButton.setOverlayResizing(R.drawable.icon2);

        ucDishTable = GameResources.display;
        backButton.setSecondaryResizing(R.drawable.icon2_click);
         backButton.resizeToFrame();
         backButton.setClickListener(tabListener);

         this.addChild(backButton);

         // The title starts one paddingX right of the back button, and the help icon is placed
         // flush after the title's measured width.
         titleLabel = new TextLabel(backButton.width + Layout.paddingX, 0);

         titleLabel.setLineHeight(Layout.itemHeight);
         titleLabel.setShader(titleGradient);
         titleLabel.setTextStyled(label, 0xfff3d14f, 0xff000809, Layout.strokeWidth);

         if(titleBarBounds != null)
         {
             // Centers the label vertically in the title bar. Example: bar height 60 and label
             // height 30 give y 15.
             titleLabel.y = (titleBarBounds[1] - titleLabel.height) >> 1;
         }
         else
         {
             // Subtraction binds tighter than the shift, so this halves the height difference,
             // centering against the back button instead.
             titleLabel.y = (backButton.height - titleLabel.height >> 1);
         }

         addChild(titleLabel);

         helpButton = new ImageWidget(titleLabel.x + titleLabel.width, 0);

         ucDishTable = GameResources.display;
         helpButton.setFrameResizing(R.drawable.icon10);
         helpButton.resizeToFrame();

         if(titleBarBounds != null)
         {
             helpButton.y = (titleBarBounds[1] - helpButton.height) >> 1;
         }
         else
         {
             helpButton.y = (backButton.height - helpButton.height >> 1);
         }

         addChild(helpButton);

         onHelpPlaced(helpButton.x + helpButton.width, titleBarBounds[1]);
    }

	/**
	 * Looks a tab up by id in the strip; setTabs or setIconTabs has to have created the strip
	 * first.
	 */
	public final ClickableView getTab(int id)
	{
	    return (ClickableView)tabs.findChildById(id);
	}

    public final void setTabChecked(int id, boolean selected)
    {
        // Changes the tab's active state, then asks the strip to lay its children out again.
        tabs.findChildById(id).setActive(selected);

        tabs.relayout();
    }

    /**
     * The index a strip starts on when it is built; setSelectedTab can store it before any tabs
     * exist.
     */
    protected int selectedTab = 0;

    protected TabStrip tabs;

    /**
     * Created only when the tab strip is wider than the panel; otherwise both stay null.
     */
    ScrollContainer scroller;
    ClickableView scrollButton;

    private MenuPanel layout;

    /**
     * Bit 0x01 shortens the content border to leave room for the arrow icon. Bit 0x02 replaces the
     * framed background with the translucent one. Bit 0x10 skips the divider rows. The low four
     * bits, read as a number, pick the rectangle setLayout binds to.
     */
    private byte flags = 0;

    /**
     * Milliseconds the slider stays up once a slide starts, measured against
     * System.currentTimeMillis in afterEvents.
     */
    private static final int SLIDER_SHOWING_LIMIT = 3000;

    public boolean sliding = false;

    public ImageWidget slider = null;

    public TextLabel sliderLabel = null;

    /**
     * 0 means the current slide has not started timing; afterEvents stamps it on the first sliding
     * frame.
     */
    private long slideStartTime = 0;

    /**
     * Returns the slider to its hidden, zero-size state at one third of the screen width, so the
     * next slide grows from nothing. It dereferences slider and sliderLabel, which only setTabs
     * creates.
     */
    public final void resetSlide()
    {
        sliding = false;
        slider.setActive(false);
        sliderLabel.setActive(false);
        slider.x = (ScreenMetrics.usableWidth / 3);
        slider.width = 0;
        slider.height = 0;
        slideStartTime = 0;
    }

    @Override
    public void drawBackground(Canvas canvas)
    {
        if(titleBar != null)
        {
            titleBar.drawNinePatch(canvas, 0, 0, titleBarBounds[0], titleBarBounds[1], ScreenMetrics.paint);
        }

        // With bit 0x02 clear, the full frame is drawn: tab_bg below the title bar, align_bg over
        // panelBounds, then the center border with its fill and dividers. With the bit set, only
        // the translucent background is drawn.
        if((flags & 2) == 0)
        {
            if(tabBg != null)
            {
                tabBg.drawNinePatch(canvas, 0, getTitleBarHeight(),
                        ScreenMetrics.usableWidth, ScreenMetrics.usableHeight - getTitleBarHeight(), ScreenMetrics.paint);
            }

            if(alignBg != null)
            {
                alignBg.drawNinePatch(canvas, panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3], ScreenMetrics.paint);
            }

            if(centerBorder != null)
            {
                int height = centerBounds[3];

                // With bit 0x01 set, the border is cut short by the arrow icon's height and the
                // arrow is drawn at the bottom edge of alignBounds. The fill height shrinks by the
                // same amount.
                if((flags & 1) != 0)
                {
                    height = centerBounds[3] - arrowIcon.getHeight();
                    centerBorder.drawNinePatch(canvas, alignBounds[0], alignBounds[1],
                            alignBounds[2], alignBounds[3] - arrowIcon.getHeight(), ScreenMetrics.paint);
                    arrowIcon.drawAligned(canvas, ScreenMetrics.offsetX,
                            alignBounds[1] + alignBounds[3], 20, ScreenMetrics.paint);
                }
                else
                {
                    centerBorder.drawNinePatch(canvas, alignBounds[0], alignBounds[1], alignBounds[2], alignBounds[3], ScreenMetrics.paint);
                }

                // Fill and dividers are drawn in centerBounds-local coordinates under a clip, so
                // tiles that run past the width or height are cut off.
                canvas.save(Canvas.CLIP_SAVE_FLAG);
                canvas.translate(centerBounds[0], centerBounds[1]);
                canvas.clipRect(0, 0, centerBounds[2], height);
                tabFill.drawTiled(canvas, 0, 0, centerBounds[2], height, ScreenMetrics.paint);

                if((flags & 0x10) == 0)
                {
                    boolean ruleBottom = false;

                    // Dividers are tiled one image width apart along the top and bottom edges.
                    // Example: width 100 with a 30-wide divider draws at x 0, 30, 60 and 90, and
                    // the last tile is clipped.
                    for(int x = 0; centerBounds[2] > x; x += tabDivider.getWidth())
                    {
                        // ruleBottom flips each step, so tiles alternate between the two drawing
                        // variants, starting with the plain top piece at x 0.
                        if(ruleBottom)
                        {
                            tabDivider.drawWithTransform(canvas, (byte)2, x, 0,
                                    9, ScreenMetrics.paint);
                            tabDivider.drawWithTransform(canvas, (byte)3, x, height,
                                    17, ScreenMetrics.paint);
                        }
                        else
                        {
                            tabDivider.draw(canvas, x, 0, ScreenMetrics.paint);
                            tabDivider.drawWithTransform(canvas, (byte)1, x, height,
                                    17, ScreenMetrics.paint);
                        }

                        ruleBottom = !ruleBottom;
                    }
                }

                // Undoing the translation before restore returns the canvas to its incoming
                // origin, so later drawing is not offset.
                canvas.translate(-centerBounds[0], -centerBounds[1]);
                canvas.restore();
            }
        }
        else
        {
            if(tabTransBg != null)
            {
                tabTransBg.drawNinePatch(canvas, 0, getTitleBarHeight(),
                        ScreenMetrics.usableWidth, ScreenMetrics.usableHeight - getTitleBarHeight(), ScreenMetrics.paint);
            }
        }
    }

	/**
	 * Replaces the current content panel, removing and disposing the old one first; a null
	 * argument leaves the current panel in place.
	 */
	public final void setLayout(MenuPanel layout)
	{
	    if(layout == null)
	    {
	        return;
	    }

	    if(this.layout != null)
        {
            removeChild(this.layout);
            this.layout.dispose();
        }

        this.layout = layout;

	    // The low four bits pick the area the panel fills: 0 the innermost centerBounds, 1
	    // alignBounds, 2 panelBounds. Any other value adds the panel without binding it.
	    switch(flags & 0x0f)
	    {
	        case 0:
	            layout.bind(this, centerBounds[0], centerBounds[1], centerBounds[2], centerBounds[3]);
	        break;
	        case 1:
	            layout.bind(this, alignBounds[0], alignBounds[1], alignBounds[2], alignBounds[3]);
	        break;
	        case 2:
	            layout.bind(this, panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);
	        break;
	        default:
	        break;
	    }

        addChildToFront(this.layout);

	    // A panel that is also an ActionHandler becomes this panel's action handler.
	    if(layout instanceof ActionHandler)
	    {
	        setActionHandler((ActionHandler)this.layout);
	    }
	}

    /**
     * Builds a text tab strip to the right of the help button and pre-selects selectedTab. It
     * wraps the strip in a scroller when it overflows, then creates the hidden slider popup. A
     * null or empty label array does nothing.
     */
    public final void setTabs(String labels[], TabSelectListener listener)
    {
        if(labels == null || labels.length <= 0)
        {
            return;
        }

        tabs = new TabStrip(helpButton.x + helpButton.width + Layout.gap, 0, 0, 0, true);

        UcBalanceState ucDishTable = GameResources.display;
        ucDishTable = GameResources.display;
        tabs.setBackgroundIds(R.drawable.select1, R.drawable.unselect2);

        tabs.setItemStyle(Layout.fontSizeTiny, 0xffa99a3d, Layout.strokeWidth, 0xff000809, 0xffb4ffd4, Layout.strokeWidth, 0xff0c2f24);
        tabs.setItemsDefault(labels, listener);

        tabs.selectTab(selectedTab, false);

        // When the strip overruns the panel, a scroll window replaces it, and a scroll button w
        // pixels wide sits at the right edge, w being 3/32 of the usable width. Example: 800 gives
        // w 75, and a strip starting at x 200 on an 800-wide panel gets a 525-wide window.
        if(tabs.x + tabs.width > this.width)
        {
            int w = ScreenMetrics.usableWidth * 3 >> 5;

            scroller = new ScrollContainer(tabs.x, tabs.y, this.width - tabs.x - w, tabs.height);

            // The strip's position becomes relative to the scroller, which now holds the original
            // offset.
            tabs.x = tabs.y = 0;

            scroller.setContent(tabs);

            this.addChild(scroller);

            // Id 9998 routes clicks to TabPanelListener's scroll toggle.
            scrollButton = new ClickableView(9998, this.width - w, 0, w, tabs.height);

            ucDishTable = GameResources.display;
            scrollButton.setOverlayResizing(R.drawable.icon_title_scroll);

            ucDishTable = GameResources.display;
            scrollButton.setOverlayFrame(R.drawable.icon_title_scroll, (byte)2, false);
            scrollButton.setClickListener(tabListener);

            this.addChild(scrollButton);
        }
        else
        {
            this.addChild(tabs);
        }

        SkillUnlockTable.applyUnlocks(this);

        // The slider starts at one third of the screen width with zero size, and stays inactive
        // until afterEvents grows it.
        slider = new ImageWidget(ScreenMetrics.usableWidth / 3, 0, 0, 0);

        ucDishTable = GameResources.display;
        slider.setFrameResizing(R.drawable.mui_team_button_bg1);
        slider.setActive(false);
        this.addChild(slider);

        // The label is one third of the screen wide, the slider's full width, less half of
        // GameState.sizes[1].
        sliderLabel = new TextLabel(0, 0, (ScreenMetrics.usableWidth / 3) - (GameState.sizes[1] >> 1), 0);
        sliderLabel.setLineHeight(Layout.lineHeight);
        sliderLabel.setSingleLine(false);
        sliderLabel.setAlignment(33);
        sliderLabel.setActive(false);
        slider.addChild(sliderLabel);
    }

	public final void selectFirstEnabled()
	{
	    // A tab that is open stays chosen; only a locked one gives way to the first open tab.
	    if(tabs.findChildById(tabs.getSelectedIndex()).isActive())
	    {
	        return;
	    }
	    // Falls back to the first active tab, looking each one up with its index as its id; if no
	    // tab is active the selection stays unchanged.
	    for(int i = 0; i < tabs.getChildCount(); i++)
	    {
	        if(tabs.findChildById(i).isActive())
	        {
	            tabs.selectTab(i, true);
	            break;
	        }
	    }
	}

	@Override
    public void afterEvents()
    {
        super.afterEvents();

        // While sliding, each frame grows the popup, shows the centered label once full width is
        // reached, and ends the slide after SLIDER_SHOWING_LIMIT ms.
        if(sliding && slider != null)
        {
            if(slideStartTime <= 0)
            {
                slideStartTime = System.currentTimeMillis();
            }

            bringChildToFront(slider);
            slider.setActive(true);

            if(slider.width < ScreenMetrics.usableWidth / 3)
            {
                // Width grows by one eighth of the target each frame. Example: usable width 720
                // gives a target of 240 and a step of 30, so eight frames. Addition binds before
                // the shift, so the height step is (label height + half of sizes[1]) >> 3.
                slider.width += (ScreenMetrics.usableWidth / 3) >> 3;
                slider.height += sliderLabel.height + (GameState.sizes[1] >> 1) >> 3;
            }
            else
            {
                // The label is centered in the fully grown slider before it is shown, so it never
                // appears in a half-sized box.
                sliderLabel.x = (slider.width - sliderLabel.width) >> 1;
                sliderLabel.y = (slider.height - sliderLabel.height) >> 1;
                sliderLabel.setActive(true);
            }

            // The timer starts at the first sliding frame, so the 3000 ms include the growth
            // frames.
            if(System.currentTimeMillis() - slideStartTime >= SLIDER_SHOWING_LIMIT)
            {
                resetSlide();
            }
        }
    }

    public final void setFlags(byte flags)
    {
        this.flags = flags;
    }

    @Override
    public void show()
    {
        super.show();

        // Each show asks an existing tab strip to notify its current selection again.
        if(tabs != null)
        {
            tabs.notifySelection();
        }
    }

    /**
     * The index is kept for strips built later, which pre-select it. An existing strip switches
     * now, passing true where the build step passes false.
     */
    public final void setSelectedTab(int index)
    {
        selectedTab = index;

        if(tabs != null)
        {
            tabs.selectTab(selectedTab, true);
        }
    }

    /**
     * Icon variant of setTabs: four tab_unselect images serve as item ids and labels get badges.
     * It scrolls the same way but creates no slider or slider label.
     */
    public final void setIconTabs(String labels[], TabSelectListener listener)
    {
        if(labels == null || labels.length <= 0)
        {
            return;
        }

        tabs = new TabStrip(helpButton.x + helpButton.width + Layout.gap, 0, 0, 0, true);

        UcBalanceState ucDishTable = GameResources.display;
        ucDishTable = GameResources.display;
        ucDishTable = GameResources.display;
        ucDishTable = GameResources.display;
        int[] iconIds = new int[]{R.drawable.tab_unselect1, R.drawable.tab_unselect2,
                R.drawable.tab_unselect3, R.drawable.tab_unselect4};

        ucDishTable = GameResources.display;
        ucDishTable = GameResources.display;
        ucDishTable = GameResources.display;
        tabs.setItemIds(iconIds);
        tabs.setItemStyle(Layout.fontSizeTiny, 0xffa99a3d, Layout.strokeWidth, 0xff000809, 0xffb4ffd4, Layout.strokeWidth, 0xff0c2f24);
        tabs.setItemsWithBadge(labels, listener);

        tabs.selectTab(selectedTab, false);

        if(tabs.x + tabs.width > this.width)
        {
            int w = ScreenMetrics.usableWidth * 3 >> 5;

            scroller = new ScrollContainer(tabs.x, tabs.y, this.width - tabs.x - w, tabs.height);

            tabs.x = tabs.y = 0;

            scroller.setContent(tabs);

            this.addChild(scroller);

            scrollButton = new ClickableView(9998, this.width - w, 0, w, tabs.height);

            ucDishTable = GameResources.display;
            scrollButton.setOverlayResizing(R.drawable.icon_title_scroll);

            ucDishTable = GameResources.display;
            scrollButton.setOverlayFrame(R.drawable.icon_title_scroll, (byte)2, false);
            scrollButton.setClickListener(tabListener);

            this.addChild(scrollButton);
        }
        else
        {
            this.addChild(tabs);
        }

        SkillUnlockTable.applyUnlocks(this);
    }

    @Override
    public final void dispose()
    {
        super.dispose();
        UcExitState ucCashier = GameResources.audio;
        // Plays audio_03 each time the panel is disposed, after the superclass's dispose.
        SoundManager.playSound(R.raw.audio_03);
    }

    public final MenuPanel getLayout()
    {
        return layout;
    }

    public final int getTabOffsetX()
    {
        // With bit 0x01 set, returns the gap between centerBounds and alignBounds, which is half
        // of center_border's width; otherwise 0. Example: a 24-wide border gives 12.
        return (flags & 1) != 0 ? centerBounds[0] - alignBounds[0] : 0;
    }

    public final int getArrowHeight()
    {
        // Height reserved for the arrow, matching what drawBackground subtracts; 0 unless bit 0x01
        // is set and the icon loaded.
        return ((flags & 1) != 0 && arrowIcon != null) ? arrowIcon.getHeight() : 0;
    }

    public final ScrollContainer getScroller()
    {
        return this.scroller;
    }

    public final ClickableView getScrollButton()
    {
        return scrollButton;
    }
}

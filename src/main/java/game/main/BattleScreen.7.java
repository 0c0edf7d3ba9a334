package game.main;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcInitState;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import mmo3.android.map.WorldMap;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.chatinput.EffectView;
import mmo3.android.chatinput.Widget;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.LabelPanel;
import mmo3.android.ui.list.TextLabel;

/**
 * Battle screen made of a player panel, a pet panel, a bottom bar, six command buttons and seven
 * side slots. All of them report to one shared listener.
 */
public class BattleScreen extends ContainerWidget {
    public static boolean active = false;
    public ImageWidget background;
    AnimatedView battleManager;
    protected ImageWidget backgroundPanel = null;
    protected EffectView playerPanel = null;
    protected ImageWidget hpBar = null;
    protected ImageWidget mpBar = null;
    protected ImageWidget commandPanel = null;
    protected EffectView activePet = null;
    protected ImageWidget infoPanel = null;
    protected ImageWidget costPanel = null;
    protected TextLabel rightArrow = null;
    protected TextLabel cursor = null;
    protected ImageWidget bottomBar = null;
    protected LabelPanel chatButton = null;
    protected ClickableView attackIcon = null;
    protected ClickableView battleChatButton = null;
    protected LabelPanel actionButton = null;
    protected LabelPanel skillButton = null;
    protected LabelPanel defBarView = null;
    protected LabelPanel itemButton = null;
    protected LabelPanel catchButton = null;
    protected LabelPanel escapeButton = null;
    protected ClickableView autoButton = null;
    protected ClickableView autoToggleButton = null;
    protected ClickableView[] menuButtons = null;
    protected ItemSlot[] skillSlots = null;
    protected AnimatedView autoBar = null;
    /**
     * This is only a starting value; buildLayout overwrites it once the panel and bar heights are
     * known.
     */
    private int hitOffsetY = ScreenMetrics.usableHeight / 5;
    /**
     * One listener serves every button. The views are told apart by the ids given to their
     * constructors. autoButton and autoToggleButton both pass 13.
     */
    ClickListener buttonListener = new AttackResultListener(this);
    private boolean isLeftSide;

    /**
     * Builds every child of the battle screen. Most positions read the sizes of widgets made
     * earlier, so the order of the steps matters. GameState.currentMap must be non-null by the
     * time the escape button is set up.
     */
    protected void buildLayout() {
        this.backgroundPanel = new ImageWidget(0, 0);
        final ImageWidget backgroundPanel = this.backgroundPanel;
        final UcBalanceState display1 = AppContext.display;
        backgroundPanel.setFrameResizing(R.drawable.battle_player_bar);
        // The sizes read below for offsets are taken after this call, so it must stay before them.
        if (this.isLeftSide) {
            this.backgroundPanel.resizeToFrame();
        }
        this.addChild(this.backgroundPanel);
        (this.playerPanel = new EffectView(null, this.isLeftSide)).highlighted = false;
        this.playerPanel.flipped = true;
        this.playerPanel.autoAdvance = false;
        // width >> 4 is width / 16. The shift binds looser than *, so height * 7 >> 4 gives 7/16
        // of the height; for example, 160 gives 70.
        this.playerPanel.x = this.backgroundPanel.width >> 4;
        this.playerPanel.y = this.backgroundPanel.height * 7 >> 4;
        this.backgroundPanel.setOverlay(this.playerPanel);
        final ImageWidget child = new ImageWidget(this.backgroundPanel.width * 9 >> 6, this.backgroundPanel.height / 5);
        final UcBalanceState display2 = AppContext.display;
        child.setFrameResizing(R.drawable.info_hp);
        if (this.isLeftSide) {
            child.resizeToFrame();
        }
        this.backgroundPanel.addChild(child);
        this.hpBar = new ImageWidget(this.backgroundPanel.width / 5, child.y);
        final ImageWidget hpBar = this.hpBar;
        final UcBalanceState display3 = AppContext.display;
        hpBar.setFrameResizing(R.drawable.info_bar_bg);
        final ImageWidget hpBar2 = this.hpBar;
        final UcBalanceState display4 = AppContext.display;
        hpBar2.setOverlayResizing(R.drawable.info_bar_hp);
        this.hpBar.enableOverlayStretch();
        if (this.isLeftSide) {
            this.hpBar.resizeToFrame();
        }
        // The shift binds looser than the subtraction, so this adds (child.height - hpBar.height)
        // >> 1 and centres the bar on its icon row. For example, an icon 20 high and a bar 12 high
        // give +4. A bar taller than its icon gives a negative offset, rounded down, so -5 >> 1 is
        // -3.
        this.hpBar.y += child.height - this.hpBar.height >> 1;
        this.backgroundPanel.addChild(this.hpBar);
        final ImageWidget child2 = new ImageWidget(child.x, this.backgroundPanel.height * 7 >> 4);
        final UcBalanceState display5 = AppContext.display;
        child2.setFrameResizing(R.drawable.info_mp);
        if (this.isLeftSide) {
            child2.resizeToFrame();
        }
        this.backgroundPanel.addChild(child2);
        this.mpBar = new ImageWidget(this.hpBar.x, child2.y);
        final ImageWidget mpBar = this.mpBar;
        final UcBalanceState display6 = AppContext.display;
        mpBar.setFrameResizing(R.drawable.info_bar_bg);
        final ImageWidget mpBar2 = this.mpBar;
        final UcBalanceState display7 = AppContext.display;
        mpBar2.setOverlayResizing(R.drawable.info_bar_mp);
        this.mpBar.enableOverlayStretch();
        if (this.isLeftSide) {
            this.mpBar.resizeToFrame();
        }
        final ImageWidget mpBar3 = this.mpBar;
        mpBar3.y += child2.height - this.mpBar.height >> 1;
        this.backgroundPanel.addChild(this.mpBar);
        this.commandPanel = new ImageWidget(this.backgroundPanel.width, 0);
        final ImageWidget commandPanel = this.commandPanel;
        final UcBalanceState display8 = AppContext.display;
        commandPanel.setFrameResizing(R.drawable.battle_pet_bar);
        if (this.isLeftSide) {
            this.commandPanel.resizeToFrame();
        }
        final ImageWidget commandPanel2 = this.commandPanel;
        // This puts the pet panel's right edge at the player panel's width. It must follow
        // resizeToFrame, which may change the width.
        commandPanel2.x -= this.commandPanel.width;
        this.addChild(this.commandPanel);
        (this.activePet = new EffectView(null, this.isLeftSide)).highlighted = false;
        this.activePet.flipped = true;
        this.activePet.autoAdvance = false;
        this.activePet.x = this.commandPanel.width / 10;
        this.activePet.y = this.commandPanel.height * 15 >> 5;
        this.commandPanel.setOverlay(this.activePet);
        final ImageWidget child3 = new ImageWidget(this.commandPanel.width * 7 >> 5, this.commandPanel.height / 5);
        final UcBalanceState display9 = AppContext.display;
        child3.setFrameResizing(R.drawable.info_hp);
        if (this.isLeftSide) {
            child3.resizeToFrame();
        }
        this.commandPanel.addChild(child3);
        this.infoPanel = new ImageWidget(this.commandPanel.width * 5 >> 4, child3.y);
        final ImageWidget infoPanel = this.infoPanel;
        final UcBalanceState display10 = AppContext.display;
        infoPanel.setFrameResizing(R.drawable.info_bar_bg);
        if (this.isLeftSide) {
            this.infoPanel.resizeToFrame();
        }
        final ImageWidget infoPanel2 = this.infoPanel;
        final UcBalanceState display11 = AppContext.display;
        infoPanel2.setOverlayResizing(R.drawable.info_bar_hp);
        this.infoPanel.enableOverlayStretch();
        this.infoPanel.y += child3.height - this.infoPanel.height >> 1;
        this.commandPanel.addChild(this.infoPanel);
        final ImageWidget child4 = new ImageWidget(child3.x, this.commandPanel.height * 7 >> 4);
        final UcBalanceState display12 = AppContext.display;
        child4.setFrameResizing(R.drawable.info_mp);
        if (this.isLeftSide) {
            child4.resizeToFrame();
        }
        this.commandPanel.addChild(child4);
        this.costPanel = new ImageWidget(this.infoPanel.x, child4.y);
        final ImageWidget costPanel = this.costPanel;
        final UcBalanceState display13 = AppContext.display;
        costPanel.setFrameResizing(R.drawable.info_bar_bg);
        if (this.isLeftSide) {
            this.costPanel.resizeToFrame();
        }
        final ImageWidget costPanel2 = this.costPanel;
        final UcBalanceState display14 = AppContext.display;
        costPanel2.setOverlayResizing(R.drawable.info_bar_mp);
        this.costPanel.enableOverlayStretch();
        final ImageWidget costPanel3 = this.costPanel;
        costPanel3.y += child4.height - this.costPanel.height >> 1;
        this.commandPanel.addChild(this.costPanel);
        int n2 = Layout.fontSize;
        // Font height is scaled by density * invScale only on the non-left layout, and only when
        // scaling is on. The cast truncates toward zero.
        if (!this.isLeftSide && Layout.scaleFonts) {
            n2 = (int)(n2 * (ScreenMetrics.density * ScreenMetrics.invScale));
        }
        (this.cursor = new TextLabel(0, 0)).setAlignment(34);
        this.cursor.setLineHeight(n2);
        final TextLabel cursor = this.cursor;
        final StringBuilder sb = new StringBuilder();
        final MainActivity activity1 = MainActivity.instance;
        final UcInitState toaster1 = AppContext.toaster;
        final MainActivity activity2 = MainActivity.instance;
        final UcInitState toaster2 = AppContext.toaster;
        // The visible text is the round-left-time string, then empty_string, then "60". The shadow
        // label below carries only the first part.
        cursor.setTextStyled(sb.append(activity1.getString(R.string.battle_round_left_time)).append(activity2.getString(R.string.empty_string)).append("60").toString(), -256, -13753339, Layout.shadowColor);
        final TextLabel shadowLabel = new TextLabel(0, 0);
        shadowLabel.setLineHeight(n2);
        final MainActivity activity3 = MainActivity.instance;
        final UcInitState toaster3 = AppContext.toaster;
        shadowLabel.setTextStyled(activity3.getString(R.string.battle_round_left_time), -256, -13753339, Layout.shadowColor);
        this.cursor.setShadowLabel(shadowLabel);
        this.addChild(this.cursor);
        (this.rightArrow = new TextLabel(0, 0, this.cursor.width, this.cursor.height)).setLineHeight(n2);
        this.rightArrow.setAlignment(34);
        this.rightArrow.setTextColor(-256);
        this.rightArrow.setShadowColor(-13753339);
        this.rightArrow.setShadowRadius(Layout.shadowColor);
        final TextLabel shadowLabel2 = new TextLabel(0, 0);
        shadowLabel2.setLineHeight(n2);
        final MainActivity activity4 = MainActivity.instance;
        final UcInitState toaster4 = AppContext.toaster;
        shadowLabel2.setTextStyled(activity4.getString(R.string.battle_round), -256, -13753339, Layout.shadowColor);
        this.rightArrow.setShadowLabel(shadowLabel2);
        this.addChild(this.rightArrow);
        this.bottomBar = new ImageWidget(0, ScreenMetrics.usableHeight);
        final UcBalanceState display15 = AppContext.display;
        this.bottomBar.setFrameResizing(R.drawable.bottom_bg);
        if (this.isLeftSide) {
            this.bottomBar.resizeToFrameWithoutSize();
        }
        else {
            this.bottomBar.width = ScreenMetrics.usableWidth;
        }
        final ImageWidget bottomBar = this.bottomBar;
        // The bar is created at the bottom edge and then lifted by its own height so that it sits
        // flush with the bottom.
        bottomBar.y -= this.bottomBar.height;
        this.addChild(this.bottomBar);
        this.chatButton = new LabelPanel(15, Layout.chatButtonWidth, ScreenMetrics.usableHeight);
        final UcBalanceState display16 = AppContext.display;
        this.chatButton.setIcon(R.drawable.gameicon_12, this.isLeftSide);
        final LabelPanel chatButton = this.chatButton;
        final MainActivity activity5 = MainActivity.instance;
        final UcInitState toaster5 = AppContext.toaster;
        chatButton.setText(activity5.getString(R.string.chat), this.isLeftSide);
        final LabelPanel chatButton2 = this.chatButton;
        chatButton2.y -= this.chatButton.height;
        this.chatButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.chatButton);
        this.background = new ImageWidget(0, 0);
        final ImageWidget background = this.background;
        final UcBalanceState display17 = AppContext.display;
        background.setFrameResizing(R.drawable.gameicon_32);
        if (this.isLeftSide) {
            this.background.resizeToFrame();
        }
        // Centres the icon horizontally within the chat button.
        this.background.x = this.chatButton.width - this.background.width >> 1;
        if (this.isLeftSide) {
            this.background.y = Layout.margin;
        }
        else {
            this.background.y = 4;
        }
        this.chatButton.addChild(this.background);
        this.background.setActive(false);
        int n3 = Layout.quickChatSize;
        if (!this.isLeftSide && Layout.scaleFonts) {
            n3 = (int)(n3 * (ScreenMetrics.density * ScreenMetrics.invScale));
        }
        // y is usableHeight minus half of (3/5 of the bar + n3 + margin), because the shift
        // applies to the whole sum. For example, a bar of 100, n3 of 20 and a margin of 10 give
        // (60 + 30) >> 1 = 45.
        this.attackIcon = new ClickableView(16, this.chatButton.x + this.chatButton.width + (Layout.buttonSpacing << 1), ScreenMetrics.usableHeight - (this.bottomBar.height * 3 / 5 + n3 + Layout.margin >> 1), ScreenMetrics.usableWidth / 6, Layout.margin + n3);
        final UcBalanceState display18 = AppContext.display;
        this.attackIcon.setIcon(R.drawable.qchat_bg);
        this.attackIcon.setSpacing(n3);
        final ClickableView attackIcon = this.attackIcon;
        final MainActivity activity6 = MainActivity.instance;
        final UcInitState toaster6 = AppContext.toaster;
        attackIcon.setText(activity6.getString(R.string.quick_chat), -1);
        this.attackIcon.setClickListener(this.buttonListener);
        this.addChild((Widget) this.attackIcon);
        int n4 = Layout.battleChatSize;
        if (!this.isLeftSide && Layout.scaleFonts) {
            n4 = (int)(n4 * (ScreenMetrics.density * ScreenMetrics.invScale));
        }
        this.battleChatButton = new ClickableView(14, ScreenMetrics.usableWidth * 3 / 10, ScreenMetrics.usableHeight);
        final UcBalanceState display19 = AppContext.display;
        this.battleChatButton.setIcon(R.drawable.battle_chat_bg);
        if (this.isLeftSide) {
            this.battleChatButton.resizeToFrame();
        }
        final ClickableView battleChatButton = this.battleChatButton;
        battleChatButton.y -= this.bottomBar.height * 3 / 5 + this.battleChatButton.height >> 1;
        this.battleChatButton.setSpacing(n4);
        final ClickableView battleChatButton2 = this.battleChatButton;
        final MainActivity activity7 = MainActivity.instance;
        final UcInitState toaster7 = AppContext.toaster;
        battleChatButton2.setTextStyled(activity7.getString(R.string.battle_chat), -205956, -13753339, Layout.shadowColor);
        this.battleChatButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.battleChatButton);
        this.autoButton = new ClickableView(13, ScreenMetrics.usableWidth, ScreenMetrics.usableHeight);
        final UcBalanceState display20 = AppContext.display;
        this.autoButton.setIcon(R.drawable.battle_auto_bg);
        if (this.isLeftSide) {
            this.autoButton.resizeToFrame();
        }
        // Together with the y shift below, this anchors the auto button to the bottom-right
        // corner.
        this.autoButton.x -= this.autoButton.width;
        final ClickableView autoButton = this.autoButton;
        autoButton.y -= this.autoButton.height;
        this.autoButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.autoButton);
        (this.autoToggleButton = new ClickableView(13, this.autoButton.width * 3 / 5, this.autoButton.height >> 1)).setAccepting(true);
        final UcBalanceState display21 = AppContext.display;
        this.autoToggleButton.setIcon(R.drawable.gameicon_auto);
        if (this.isLeftSide) {
            this.autoToggleButton.resizeToFrame();
        }
        final UcBalanceState display22 = AppContext.display;
        this.autoToggleButton.setSecondaryIcon(R.drawable.gameicon_manual);
        final ClickableView autoToggleButton = this.autoToggleButton;
        // Centres the toggle on (autoButton.width * 3/5, autoButton.height / 2).
        autoToggleButton.x -= this.autoToggleButton.width >> 1;
        final ClickableView autoToggleButton2 = this.autoToggleButton;
        autoToggleButton2.y -= this.autoToggleButton.height >> 1;
        this.autoToggleButton.setClickListener(this.buttonListener);
        this.autoButton.addChild(this.autoToggleButton);
        // The x is a placeholder here; the real x is set further down, once the button's width is
        // known from its icon and text.
        this.actionButton = new LabelPanel(7, 0, ScreenMetrics.usableHeight);
        final UcBalanceState display23 = AppContext.display;
        this.actionButton.setIcon(R.drawable.battle_attack, this.isLeftSide);
        final UcBalanceState display24 = AppContext.display;
        this.actionButton.setIconType(R.drawable.battle_attack_s);
        final LabelPanel actionButton = this.actionButton;
        final MainActivity activity8 = MainActivity.instance;
        final UcInitState toaster8 = AppContext.toaster;
        actionButton.setText(activity8.getString(R.string.attack), this.isLeftSide);
        this.actionButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.actionButton);
        // Six action buttons share the space between the battle chat and auto buttons evenly
        final int width = this.actionButton.width;
        final int n5 = this.battleChatButton.x + this.battleChatButton.width;
        // Six buttons leave seven gaps: one before the first, five between and one after the last.
        // For example, a span of 600 with buttons 80 wide gives (600 - 480) / 7 = 17, and the 1
        // pixel left over by integer division lands after the last button. If the buttons are
        // wider than the span, the gap goes negative and they overlap.
        final int n6 = (this.autoButton.x - n5 - width * 6) / 7;
        this.actionButton.x = n5 + n6;
        final LabelPanel actionButton2 = this.actionButton;
        actionButton2.y -= this.actionButton.height;
        this.skillButton = new LabelPanel(8, this.actionButton.x + (width + n6), ScreenMetrics.usableHeight);
        final UcBalanceState display25 = AppContext.display;
        this.skillButton.setIcon(R.drawable.battle_use_skill, this.isLeftSide);
        final UcBalanceState display26 = AppContext.display;
        this.skillButton.setIconType(R.drawable.battle_use_skill_s);
        final LabelPanel skillButton = this.skillButton;
        final MainActivity activity9 = MainActivity.instance;
        final UcInitState toaster9 = AppContext.toaster;
        skillButton.setText(activity9.getString(R.string.skill), this.isLeftSide);
        final LabelPanel skillButton2 = this.skillButton;
        skillButton2.y -= this.skillButton.height;
        this.skillButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.skillButton);
        this.defBarView = new LabelPanel(9, this.skillButton.x + (width + n6), ScreenMetrics.usableHeight);
        final UcBalanceState display27 = AppContext.display;
        this.defBarView.setIcon(R.drawable.battle_use_item, this.isLeftSide);
        final UcBalanceState display28 = AppContext.display;
        this.defBarView.setIconType(R.drawable.battle_use_item_s);
        final LabelPanel defBarView = this.defBarView;
        final MainActivity activity10 = MainActivity.instance;
        final UcInitState toaster10 = AppContext.toaster;
        defBarView.setText(activity10.getString(R.string.item), this.isLeftSide);
        final LabelPanel defBarView2 = this.defBarView;
        defBarView2.y -= this.defBarView.height;
        this.defBarView.setClickListener(this.buttonListener);
        this.addChild((Widget) this.defBarView);
        this.itemButton = new LabelPanel(10, this.defBarView.x + (width + n6), ScreenMetrics.usableHeight);
        final UcBalanceState display29 = AppContext.display;
        this.itemButton.setIcon(R.drawable.battle_change_pet, this.isLeftSide);
        final UcBalanceState display30 = AppContext.display;
        this.itemButton.setIconType(R.drawable.battle_change_pet_s);
        final LabelPanel itemButton = this.itemButton;
        final MainActivity activity11 = MainActivity.instance;
        final UcInitState toaster11 = AppContext.toaster;
        itemButton.setText(activity11.getString(R.string.change_pet), this.isLeftSide);
        final LabelPanel itemButton2 = this.itemButton;
        itemButton2.y -= this.itemButton.height;
        this.itemButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.itemButton);
        this.catchButton = new LabelPanel(11, this.itemButton.x + (width + n6), ScreenMetrics.usableHeight);
        final UcBalanceState display31 = AppContext.display;
        this.catchButton.setIcon(R.drawable.battle_hunt_pet, this.isLeftSide);
        final UcBalanceState display32 = AppContext.display;
        this.catchButton.setIconType(R.drawable.battle_hunt_pet_s);
        final LabelPanel catchButton = this.catchButton;
        final MainActivity activity12 = MainActivity.instance;
        final UcInitState toaster12 = AppContext.toaster;
        catchButton.setText(activity12.getString(R.string.hunt_pet), this.isLeftSide);
        final LabelPanel catchButton2 = this.catchButton;
        catchButton2.y -= this.catchButton.height;
        this.catchButton.setClickListener(this.buttonListener);
        this.addChild((Widget) this.catchButton);
        this.escapeButton = new LabelPanel(12, this.catchButton.x + (n6 + width), ScreenMetrics.usableHeight);
        final UcBalanceState display33 = AppContext.display;
        this.escapeButton.setIcon(R.drawable.battle_escape, this.isLeftSide);
        final UcBalanceState display34 = AppContext.display;
        this.escapeButton.setIconType(R.drawable.battle_escape_s);
        final LabelPanel escapeButton = this.escapeButton;
        final MainActivity activity13 = MainActivity.instance;
        final UcInitState toaster13 = AppContext.toaster;
        escapeButton.setText(activity13.getString(R.string.escape), this.isLeftSide);
        final LabelPanel escapeButton2 = this.escapeButton;
        escapeButton2.y -= this.escapeButton.height;
        this.escapeButton.setClickListener(this.buttonListener);
        final GameState gameState = GameState.instance;
        // The escape button is greyed out on no-fly maps and in special zones, but it is still
        // added and still keeps its listener.
        if (GameState.currentMap.isNoFly() || WorldMap.isSpecialZone(GameState.currentMap.selectedId)) {
            this.escapeButton.setActive(false);
        }
        this.addChild((Widget) this.escapeButton);
        // Seven side slots stacked above the auto button leave eight vertical gaps, each step
        // taken as the attack button's width. For example, autoButton.y 640 and width 80 give (640
        // - 560) / 8 = 10, so the slots sit at y 10, 100, 190 and so on.
        final int n7 = (this.autoButton.y - width * 7) / 8;
        final int n8 = ScreenMetrics.usableWidth - width - Layout.iconGap;
        this.skillSlots = new ItemSlot[7];
        int n9 = GameState.playerSizes[0];
        // Unlike the font sizes, the slot size is scaled on the non-left layout whatever the value
        // of scaleFonts.
        if (!this.isLeftSide) {
            n9 = (int)(n9 * (ScreenMetrics.density * ScreenMetrics.invScale));
        }
        this.menuButtons = new ClickableView[7];
        int n10 = n7;
        // The loop runs over skillSlots.length but also fills menuButtons, so both arrays must
        // keep the same length of 7.
        for (int i = 0; i < this.skillSlots.length; ++i) {
            (this.menuButtons[i] = new ClickableView(0x8000 | i, n8 - Layout.iconGap, n10 - (n7 >> 1), (Layout.iconGap << 1) + n9, n9 + n7)).setClickListener(this.buttonListener);
            this.addChild((Widget) this.menuButtons[i]);
            this.skillSlots[i] = new ItemSlot(0x8000 | i, n8, n10, n9, n9);
            final UcBalanceState display35 = AppContext.display;
            this.skillSlots[i].setTileIcon(R.drawable.icon12);
            this.skillSlots[i].setClickListener(this.buttonListener);
            this.addChild((Widget) this.skillSlots[i]);
            n10 += width + n7;
        }
        final CachedImage[] array = new CachedImage[6];
        final UcBalanceState display36 = AppContext.display;
        array[0] = CachedImage.fromResource(R.drawable.finger1);
        final UcBalanceState display37 = AppContext.display;
        array[1] = CachedImage.fromResource(R.drawable.finger2);
        final UcBalanceState display38 = AppContext.display;
        array[2] = CachedImage.fromResource(R.drawable.finger3);
        final UcBalanceState display39 = AppContext.display;
        array[3] = CachedImage.fromResource(R.drawable.finger4);
        final UcBalanceState display40 = AppContext.display;
        array[4] = CachedImage.fromResource(R.drawable.finger5);
        final UcBalanceState display41 = AppContext.display;
        array[5] = CachedImage.fromResource(R.drawable.finger6);
        (this.autoBar = new AnimatedView(this.skillSlots[0].x + this.skillSlots[0].width, this.skillSlots[0].y, array[0].getWidth(), array[0].getHeight())).setFrames(array);
        this.autoBar.frameDelay = 250;
        this.autoBar.setLooping(false);
        this.autoBar.x -= this.autoBar.width;
        this.addChild((Widget) this.autoBar);
        this.autoBar.setActive(false);
        final ClickableView clickableView = new ClickableView(n8, this.backgroundPanel.height);
        final UcBalanceState display42 = AppContext.display;
        clickableView.setNormalIcon(R.drawable.unselect3);
        final UcBalanceState display43 = AppContext.display;
        clickableView.setSelectedIcon(R.drawable.select3);
        final UcInitState toaster14 = AppContext.toaster;
        clickableView.setText(MainActivity.instance.getString(R.string.skip_animate), -1);
        clickableView.setReady();
        clickableView.setClickListener(new ProgressCallback(this, clickableView));
        clickableView.y -= clickableView.height;
        // Moves the button left by its own width plus one action-button width, then back right by
        // two icon gaps.
        clickableView.x -= clickableView.width + width;
        clickableView.x += Layout.iconGap << 1;
        // The static flag is shared by every instance, so this check reads whatever value was set
        // before this screen was built.
        if (BattleScreen.active) {
            clickableView.setHidden(true);
        }
        this.addChild((Widget) clickableView);
        (this.battleManager = new AnimatedView(0, 0, (GameState.petSizes[0] << 1) + width, (GameState.petSizes[1] << 1) + width)).setFrames(GameState.battleFrames);
        this.addChild((Widget) this.battleManager);
        this.battleManager.setActive(false);
        this.initMessageScroll();
        // This replaces the field's first value with a fifth of the band between the top panel and
        // the bottom bar. For example, a height of 480, a bar of 80 and a panel of 100 give 60. It
        // must run after both widgets are sized.
        this.hitOffsetY = (ScreenMetrics.usableHeight - this.bottomBar.height - this.backgroundPanel.height) / 5;
    }
}

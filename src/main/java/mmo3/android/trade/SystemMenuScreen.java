/*
 * Builds a help screen with a strip of five section tabs on the left and a scrolling list on the
 * right, which the static show methods fill with titled help entries. addEntry and addGroup each
 * append below the previous content by reading and writing listView.height as a running layout
 * cursor, so entries stack in call order. updateClipRect loads three cached icons, builds the GM
 * contact rich text from them, lays out the panels and only then notifies the tab selection.
 * onUpdate releases those icons after the parent update. The help strings are read from
 * MainActivity.instance when the screen is constructed, so that instance must already exist.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.TabPanel;
import game.main.MainActivity;

/**
 * Holds title, icon and detail arrays that are matched by index per help section; where a loop
 * runs over a title array, its icon and detail arrays need at least as many items or the loop
 * throws ArrayIndexOutOfBoundsException.
 */
public final class SystemMenuScreen extends MenuPanel {
    /**
     * Scrolling panel that hosts listView; updateClipRect creates it to fill the space right of
     * the two divider strips.
     */
    KineticPanel menuPanel;
    /**
     * Content container whose height grows as entries are added.
     */
    ContainerWidget listView;

    /**
     * Set in updateClipRect so buildGmContact can embed it, released in onUpdate; null before the
     * first and after the second.
     */
    private CachedImage helpMenuIcon;
    private CachedImage gmIcon;
    private CachedImage equipIcon;

    /**
     * Titles for the control section, matched by index with moveHintDetails; three of each.
     */
    final String[] moveHintTexts = new String[]{
            MainActivity.instance.getString(R.string.click_move),
            MainActivity.instance.getString(R.string.drag_move),
            MainActivity.instance.getString(R.string.fling_map)
    };
    final String[] moveHintDetails = new String[]{
            MainActivity.instance.getString(R.string.click_move_detail),
            MainActivity.instance.getString(R.string.drag_move_detail),
            MainActivity.instance.getString(R.string.fling_map_detail)
    };
    /**
     * Six topic titles shown by showMenuHelp, matched by index with topicIcons and topicDetails.
     */
    final String[] topicTitles = new String[]{
            MainActivity.instance.getString(R.string.person),
            MainActivity.instance.getString(R.string.pet),
            MainActivity.instance.getString(R.string.other_players),
            MainActivity.instance.getString(R.string.announcement),
            MainActivity.instance.getString(R.string.schedule),
            MainActivity.instance.getString(R.string.map)
    };
    /**
     * Only element 0 is used, as the heading of a group whose rows come from chatIcons and
     * chatDetails.
     */
    final String[] chatTitles = new String[]{
            MainActivity.instance.getString(R.string.chat)
    };
    final String[] featureTitles = new String[]{
            MainActivity.instance.getString(R.string.mail),
            MainActivity.instance.getString(R.string.trade_place),
            MainActivity.instance.getString(R.string.enhance),
            MainActivity.instance.getString(R.string.society),
            MainActivity.instance.getString(R.string.mall),
            MainActivity.instance.getString(R.string.items),
            MainActivity.instance.getString(R.string.menu)
    };
    /**
     * Single heading for a group whose four rows come from accountIcons and accountDetails.
     */
    final String[] accountTitles = new String[]{
            MainActivity.instance.getString(R.string.account_number)
    };

    final String[] systemTitles = new String[]{
            MainActivity.instance.getString(R.string.help),
            MainActivity.instance.getString(R.string.setting)
    };

    final int[] topicIcons = new int[]{
            R.drawable.mui_help_player,
            R.drawable.mui_help_pet,
            R.drawable.gameicon_22,
            R.drawable.gameicon_20,
            R.drawable.mui_schedule_bg,
            R.drawable.mui_map_bg
    };
    final int[] chatIcons = new int[]{
            R.drawable.mui_help_chat_input,
            R.drawable.mui_full_chat_view
    };
    final int[] featureIcons = new int[]{
            R.drawable.gameicon_27,
            R.drawable.mui_exchange_icon,
            R.drawable.gameicon_26,
            R.drawable.gameicon_25,
            R.drawable.gameicon_24,
            R.drawable.gameicon_23,
            R.drawable.mui_help_menu
    };
    /**
     * addGroup makes one row per icon, so this array sets the account group's row count.
     */
    final int[] accountIcons = new int[]{
            R.drawable.mui_account_icon,
            R.drawable.gameicon_19,
            R.drawable.gameicon_18,
            R.drawable.gameicon_13
    };

    final int[] systemIcons = new int[]{
            R.drawable.gameicon_11,
            R.drawable.gameicon_16
    };
    final String[] topicDetails = new String[]{
            MainActivity.instance.getString(R.string.help_person_detail),
            MainActivity.instance.getString(R.string.help_pet_detail),
            MainActivity.instance.getString(R.string.help_search_detail),
            MainActivity.instance.getString(R.string.help_activity_detail),
            MainActivity.instance.getString(R.string.help_schedule_detail),
            MainActivity.instance.getString(R.string.help_map_detail)
    };
    final String[] chatDetails = new String[]{
            MainActivity.instance.getString(R.string.help_quick_chat_detail),
            MainActivity.instance.getString(R.string.help_chat_detail)
    };
    final String[] featureDetails = new String[]{
            MainActivity.instance.getString(R.string.help_mail_detail),
            MainActivity.instance.getString(R.string.help_trade_place),
            MainActivity.instance.getString(R.string.help_enhance_detail),
            MainActivity.instance.getString(R.string.help_society_detail),
            MainActivity.instance.getString(R.string.help_mall_detail),
            MainActivity.instance.getString(R.string.help_item_detail),
            MainActivity.instance.getString(R.string.help_menu_detail)
    };
    final String[] accountDetails = new String[]{
            MainActivity.instance.getString(R.string.help_account_detail),
            MainActivity.instance.getString(R.string.help_exit_detail),
            MainActivity.instance.getString(R.string.help_refresh_detail),
            MainActivity.instance.getString(R.string.help_reset_detail)
    };

    final String[] systemDetails = new String[]{
            MainActivity.instance.getString(R.string.help_help_detail),
            MainActivity.instance.getString(R.string.help_setting_detail)
    };

    final String[] settingLabels = new String[]{
            MainActivity.instance.getString(R.string.view_setting),
            MainActivity.instance.getString(R.string.team_request),
            MainActivity.instance.getString(R.string.chat_setting),
            MainActivity.instance.getString(R.string.battle_setting),
            MainActivity.instance.getString(R.string.battle_chat_setting),
            MainActivity.instance.getString(R.string.music_setting)
    };
    /**
     * Matched by index with settingLabels and settingIcons; showSettingHelp draws each icon
     * centred below its text rather than beside it.
     */
    final String[] settingDetails = new String[]{
            MainActivity.instance.getString(R.string.help_setting_view_detail),
            MainActivity.instance.getString(R.string.help_setting_team_detail),
            MainActivity.instance.getString(R.string.help_setting_chat_detail),
            MainActivity.instance.getString(R.string.help_setting_battle_detail),
            MainActivity.instance.getString(R.string.help_setting_battle_chat_detail),
            MainActivity.instance.getString(R.string.help_setting_music_detail)
    };
    final int[] settingIcons = new int[]{
            R.drawable.help_setting_view,
            R.drawable.help_setting_team,
            R.drawable.help_setting_chat,
            R.drawable.help_setting_battle,
            R.drawable.help_setting_battle_chat,
            R.drawable.help_setting_music
    };
    /**
     * Its length sizes the array buildGmContact returns and the loop in showGmHelp.
     */
    final String[] gmLabels = new String[]{
            MainActivity.instance.getString(R.string.gm_communication)
    };
    /**
     * Built in updateClipRect and null until then, so showGmHelp needs updateClipRect to have run
     * first.
     */
    RichText[] gmContactTexts = null;
    /**
     * Positions of the five sections in the tab titles built by updateClipRect.
     */
    private final int sectionIndex0 = 0;
    private final int sectionIndex1 = 1;
    private final int sectionIndex2 = 2;
    private final int sectionIndex3 = 3;
    private final int sectionIndex4 = 4;
    /**
     * Given to the tab strip in updateClipRect as its selection listener.
     */
    private TabSelectListener itemListener = new TabSwitchListener(this);

    public SystemMenuScreen() {
        super(13527);
    }

    /**
     * Appends one help entry below the current content: a separator if content already exists, a
     * title row, the body text with an optional icon beside it, and an optional image centred
     * below. A positive iconId or correctionIconId turns those images on, while -1 leaves them
     * out; a non-null richText replaces description.
     */
    private void addEntry(String caption, int iconId, String description, RichText richText, int correctionIconId) {
        // listView.height marks where earlier content ends; 0 means this is the first entry, which
        // gets no separator.
        int y = this.listView.height;
        if (y > 0) {
            ImageWidget line = new ImageWidget(0, y);
            line.setFrameWithFlags(Layout.createFrame(this.listView.width, true, false), true, true);
            this.listView.addChild(line);
            y += line.height;
        }
        // Top padding of one eighth of sizes[1], e.g. 3 when it is 24.
        y += GameState.sizes[1] >> 3;
        // The title is inset by a quarter of sizes[0] on each side, so with sizes[0] 32 and a list
        // 400 wide it sits at x 8 with width 384.
        TextLabel titleLabel = new TextLabel(GameState.sizes[0] >> 2, y, this.listView.width - (GameState.sizes[0] >> 1), GameState.sizes[1] + Layout.gap);
        titleLabel.setLeftIcon(R.drawable.icon23);
        titleLabel.setEndIcon(R.drawable.icon23, true, false);
        titleLabel.setAlignment(33);
        titleLabel.setText(caption, -8643043);
        this.listView.addChild(titleLabel);
        y += titleLabel.height;
        // Body starts at half of sizes[0]; with an icon the text moves right by the icon width
        // plus a quarter of sizes[0].
        int x = GameState.sizes[0] >> 1;
        ImageWidget iconWidget = null;
        if (iconId > 0) {
            iconWidget = new ImageWidget(x, y);
            iconWidget.setFrameResizing(iconId);
            iconWidget.resizeToFrame();
            this.listView.addChild(iconWidget);
            x += iconWidget.width + (GameState.sizes[0] >> 2);
        }
        // The width keeps a right margin of half of sizes[0]; the row height is read from the
        // label after its text is set.
        TextLabel textWidget = new TextLabel(x, y, this.listView.width - x - (GameState.sizes[0] >> 1), 0);
        textWidget.setAlignment(9);
        textWidget.setSingleLine(false);
        if (richText != null) {
            textWidget.setRichTextAutoHeight(richText);
        } else {
            textWidget.setJustifiedText(description, true);
        }
        this.listView.addChild(textWidget);
        // Centres the shorter of icon and text against the taller one; shift binds looser than
        // minus, so the offset is half the difference. E.g. text 30 high beside an icon 48 high
        // gives rowHeight 48 and moves the text down 9.
        int rowHeight = textWidget.height;
        if (iconWidget != null) {
            if (rowHeight < iconWidget.height) {
                rowHeight = iconWidget.height;
                textWidget.y += rowHeight - textWidget.height >> 1;
            } else {
                iconWidget.y += rowHeight - iconWidget.height >> 1;
            }
        }
        y += rowHeight + Layout.gap;
        // The image starts at the list centre and is pulled back by half its width, so it ends up
        // centred.
        if (correctionIconId > 0) {
            ImageWidget correctionIcon = new ImageWidget(this.listView.width >> 1, y);
            correctionIcon.setFrameResizing(correctionIconId);
            correctionIcon.resizeToFrame();
            correctionIcon.x -= correctionIcon.width >> 1;
            this.listView.addChild(correctionIcon);
            y += correctionIcon.height + Layout.gap;
        }
        // Stores the new bottom so the next call continues below this entry.
        this.listView.height = y;
    }

    /**
     * Like addEntry, but with one heading over several rows, one per element of iconIds, each
     * pairing that icon with the description of the same index. A missing or null description
     * leaves that row's label empty, and null or empty iconIds adds only the heading. Rows stack
     * with no gap between them; one gap follows the whole group.
     */
    private void addGroup(String groupTitle, int[] iconIds, String[] descriptions) {
        int y = this.listView.height;
        if (y > 0) {
            ImageWidget separator = new ImageWidget(0, y);
            separator.setFrameWithFlags(Layout.createFrame(this.listView.width, true, false), true, true);
            this.listView.addChild(separator);
            y += separator.height;
        }
        y += GameState.sizes[1] >> 3;
        TextLabel titleLabel = new TextLabel(GameState.sizes[0] >> 2, y, this.listView.width - (GameState.sizes[0] >> 1), GameState.sizes[1] + Layout.gap);
        titleLabel.setLeftIcon(R.drawable.icon23);
        titleLabel.setEndIcon(R.drawable.icon23, true, false);
        titleLabel.setAlignment(33);
        titleLabel.setText(groupTitle, -8643043);
        this.listView.addChild(titleLabel);
        y += titleLabel.height;
        if (iconIds != null && iconIds.length > 0) {
            ImageWidget iconWidget = null;
            TextLabel textWidget;
            for (int i = 0; i < iconIds.length; i++) {
                // Each row resets x to the left margin before placing its icon.
                int x = GameState.sizes[0] >> 1;
                if (iconIds[i] > 0) {
                    iconWidget = new ImageWidget(x, y);
                    iconWidget.setFrameResizing(iconIds[i]);
                    iconWidget.resizeToFrame();
                    this.listView.addChild(iconWidget);
                    x += iconWidget.width + (GameState.sizes[0] >> 2);
                }
                textWidget = new TextLabel(x, y, this.listView.width - x - (GameState.sizes[0] >> 1), 0);
                textWidget.setAlignment(9);
                textWidget.setSingleLine(false);
                if (descriptions != null && i < descriptions.length && descriptions[i] != null) {
                    textWidget.setJustifiedText(descriptions[i], true);
                }
                this.listView.addChild(textWidget);
                int rowHeight = textWidget.height;
                if (iconWidget != null) {
                    if (rowHeight < iconWidget.height) {
                        rowHeight = iconWidget.height;
                        textWidget.y += rowHeight - textWidget.height >> 1;
                    } else {
                        iconWidget.y += rowHeight - iconWidget.height >> 1;
                    }
                }
                // Rows abut; no gap is added between them.
                y += rowHeight;
            }
        }
        y += Layout.gap + 0;
        this.listView.height = y;
    }

    // Network section
    static void showNetworkHelp(SystemMenuScreen screen) {
        // A single text-only entry: both image ids are -1.
        screen.addEntry(MainActivity.instance.getString(R.string.net_connection), -1,
                MainActivity.instance.getString(R.string.net_connection_detail), null, -1);
    }

    // Game control section
    static void showControlHelp(SystemMenuScreen screen) {
        // One entry per movement hint, with no icons.
        for (int i = 0; i < screen.moveHintTexts.length; i++) {
            screen.addEntry(screen.moveHintTexts[i], -1, screen.moveHintDetails[i], null, -1);
        }
    }

    // Game menu section
    static void showMenuHelp(SystemMenuScreen screen) {
        // Order on screen: topic entries, the chat group, feature entries, the account group, then
        // system entries.
        for (int i = 0; i < screen.topicTitles.length; i++) {
            screen.addEntry(screen.topicTitles[i], screen.topicIcons[i], screen.topicDetails[i], null, -1);
        }
        screen.addGroup(screen.chatTitles[0], screen.chatIcons, screen.chatDetails);
        for (int i = 0; i < screen.featureTitles.length; i++) {
            screen.addEntry(screen.featureTitles[i], screen.featureIcons[i], screen.featureDetails[i], null, -1);
        }
        screen.addGroup(screen.accountTitles[0], screen.accountIcons, screen.accountDetails);
        for (int i = 0; i < screen.systemTitles.length; i++) {
            screen.addEntry(screen.systemTitles[i], screen.systemIcons[i], screen.systemDetails[i], null, -1);
        }
    }

    /**
     * Assembles one rich text: the first contact string, the three cached icons separated by
     * spaces, then the closing string. It reads helpMenuIcon, equipIcon and gmIcon, so they must
     * be loaded first, as updateClipRect does. Any exception is printed and the array is still
     * returned, with unfilled slots left null.
     */
    private RichText[] buildGmContact() {
        RichText[] richTexts = new RichText[gmLabels.length];
        try {
            richTexts[0] = new RichText(Layout.defaultStyle);
            richTexts[0].setColor(-13753339);
            richTexts[0].setFixedHeight(false);
            richTexts[0].appendText(MainActivity.instance.getString(R.string.help_contact_gm1));
            richTexts[0].appendIcon(helpMenuIcon);
            richTexts[0].appendText(" ");
            richTexts[0].appendIcon(equipIcon);
            richTexts[0].appendText(" ");
            richTexts[0].appendIcon(gmIcon);
            richTexts[0].appendText(MainActivity.instance.getString(R.string.help_contact_gm3));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return richTexts;
    }

    // System setting section
    static void showSettingHelp(SystemMenuScreen screen) {
        // settingIcons goes in the last argument, so each picture is drawn centred below its text.
        for (int i = 0; i < screen.settingLabels.length; i++) {
            screen.addEntry(screen.settingLabels[i], -1, screen.settingDetails[i], null, screen.settingIcons[i]);
        }
    }

    // GM communication section
    static void showGmHelp(SystemMenuScreen screen) {
        for (int i = 0; i < screen.gmLabels.length; i++) {
            // Passes null as description, so the body comes only from the rich text.
            screen.addEntry(screen.gmLabels[i], -1, null, screen.gmContactTexts[i], -1);
        }
    }

    @Override
    public final void onUpdate() {
        // The parent update runs first; each cached icon is then released once and its field
        // cleared, so a second call leaves it untouched.
        super.onUpdate();
        if (helpMenuIcon != null) {
            helpMenuIcon.release();
            helpMenuIcon = null;
        }
        if (gmIcon != null) {
            gmIcon.release();
            gmIcon = null;
        }
        if (equipIcon != null) {
            equipIcon.release();
            equipIcon = null;
        }
    }

    @Override
    public final void updateClipRect() {
        // Icons are loaded before buildGmContact, which embeds them.
        helpMenuIcon = CachedImage.fromResource(R.drawable.mui_help_menu);
        gmIcon = CachedImage.fromResource(R.drawable.gameicon_27);
        equipIcon = CachedImage.fromResource(R.drawable.equip_cmp_icon);
        gmContactTexts = buildGmContact();

        // The column starts borderHeight + offsetX down and menuHeight leaves the same margin at
        // the bottom; e.g. height 600, offset 10 and border 20 give y 30 and height 540.
        int offsetX = model.getTabOffsetX();
        int borderHeight = TabPanel.getCenterBorderHeight();
        int menuHeight = (this.height - ((offsetX + borderHeight) << 1));
        // The left column takes a quarter of the usable width.
        int menuWidth = ScreenMetrics.usableWidth >> 2;
        ImageWidget leftMenuBg = new ImageWidget(offsetX, borderHeight + offsetX, menuWidth, menuHeight);
        leftMenuBg.setAccepting(true);
        leftMenuBg.setBgColor(-1777979);
        addChild(leftMenuBg);
        // Placed at the column's far corner and then moved back by its own size, so the corner
        // image sits just inside the bottom-right corner.
        ImageWidget backIcon = new ImageWidget(leftMenuBg.width, leftMenuBg.height);
        backIcon.setFrameResizing(R.drawable.corner12);
        backIcon.resizeToFrame();
        backIcon.x -= backIcon.width;
        backIcon.y -= backIcon.height;
        leftMenuBg.addChild(backIcon);

        String[] sectionTitles = new String[]{
                /* sectionIndex0: */    MainActivity.instance.getString(R.string.net_setting),
                /* sectionIndex1: */    MainActivity.instance.getString(R.string.game_control),
                /* sectionIndex2: */    MainActivity.instance.getString(R.string.game_menu),
                /* sectionIndex3: */    MainActivity.instance.getString(R.string.system_setting),
                /* sectionIndex4: */    MainActivity.instance.getString(R.string.gm_communication)
        };
        // Each tab gets five quarters of sizes[1]; with 24 that is 30 per tab and 150 for all
        // five.
        int tabHeight = (GameState.sizes[1] * 5 >> 2) * sectionTitles.length;
        TabStrip tabMenu = new TabStrip(0, 0, menuWidth, tabHeight, false);
        tabMenu.setBackgroundIds(R.drawable.button16_s, R.drawable.button16);
        // Starts with tab 0 selected and passes itemListener for selection changes.
        tabMenu.setItems(sectionTitles, 0, this.itemListener);
        // The tabs' words are captions, drawn in the caption colour (a pale white): dark, as the
        // menus' rows write on the same images, they read on the chosen tab's light green too.
        for (int tab = 0; tab < sectionTitles.length; ++tab) {
            ((TextLabel) tabMenu.getChildAt(tab)).setHighlightColor2(-13753339);
        }
        leftMenuBg.addChild(tabMenu);

        // Two divider strips sit right of the column: the first Layout.labelWidth wide, the second
        // a sixty-fourth of the screen width.
        ImageWidget breakLine1 = new ImageWidget(menuWidth + offsetX, leftMenuBg.y, Layout.labelWidth, leftMenuBg.height);
        breakLine1.setBgColor(-13753339);
        addChild(breakLine1);

        ImageWidget breakLine2 = new ImageWidget(breakLine1.x + breakLine1.width, leftMenuBg.y, this.width >> 6, leftMenuBg.height);
        breakLine2.setBgColor(-5793930);
        addChild(breakLine2);

        // The panel takes the remaining width, keeping offsetX on the right; e.g. width 800,
        // offset 10, menu 200 and label width 2 put the strips at 210 and 212 (12 wide) and the
        // panel at 224 with width 566.
        menuPanel = new KineticPanel(breakLine2.x + breakLine2.width, leftMenuBg.y, this.width - (breakLine2.x + breakLine2.width) - offsetX, leftMenuBg.height, (byte) 0);
        addChild(menuPanel);
        // Content starts at height 0, so the first entry added has no separator above it.
        this.listView = new ContainerWidget(17001, 0, 0, this.menuPanel.width, 0);
        this.menuPanel.setContent(this.listView);

        // Called last, after listView and menuPanel exist, so whatever the listener does with the
        // selection finds them in place.
        tabMenu.notifySelection();
    }
}

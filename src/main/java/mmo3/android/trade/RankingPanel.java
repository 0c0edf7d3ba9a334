/*
 * Shows a ranking board: a column of tabs and buttons on the left, and a paged, scrolling table on
 * the right that is filled from server replies. updateClipRect builds every widget and creates the
 * shared Grid, then calls setMode(modePlayer), so the first request goes out only after the
 * headers, list and tip label exist. setMode lays out the headings for the chosen ranking and
 * calls requestPage. The reply arrives in onResult as opcode 182; its records are appended to
 * rankData and drawn by fillList. startIndex, pageSize and totalCount are shared by requestPage,
 * setMode and onResult, and they set the offset of the next request.
 */
package mmo3.android.trade;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import com.lantenor.game.uc.R;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.Grid;
import game.android.battle.RankEntry;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.StateListener;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.TabPanel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

/**
 * Replies for this panel are handled in onResult: opcode 0 shows a server message, 182 loads
 * ranking records and 73 opens a menu for a ranked player.
 */
public final class RankingPanel extends MenuPanel {

    /**
     * Holds one InfoRow per stored entry. fillList clears and refills it, and updateClipRect
     * installs it as the scrolling content of rankList.
     */
    MenuList scrollBar;

    // 当前排行榜数据
    private Grid rankData;

    // 当前请求的排行榜类型
    private byte loadStep;

    /**
     * Scroll container for scrollBar. It covers the same rectangle as tipLabel, and fillList and
     * setMode switch between the two by toggling which one is active.
     */
    KineticPanel rankList;

    // 列表显示对象
    // 表头结构
    private TextLabel rankLabel;
    /**
     * Width is rewritten by setMode: 5/12 of contentWidth for the two-value rankings and 1/4 for
     * the three-column ones.
     */
    private TextLabel nameHeader;
    private TextLabel valueHeader;
    /**
     * Third value column, made active only by the modePet and modeTime cases of setMode.
     */
    private TextLabel subHeader;
    /**
     * Covers the same area as rankList and shows the loading text or the empty-ranking text while
     * the list is hidden.
     */
    private TextLabel tipLabel;

    /**
     * Built in updateClipRect at the bottom of the left column; its clicks go to the same
     * ArenaMenuHandler as the instructions button.
     */
    public ClickableView titleBar;

    public PopupDialog netChannel;

    /**
     * Table width to the right of the separator strips. It is set in updateClipRect before setMode
     * first runs, because setMode derives every column width from it.
     */
    private int contentWidth;

    /**
     * Paging state. startIndex is the offset of the last page, pageSize is the step added to it on
     * the next request, and totalCount is the total the server reported; setMode zeroes all three.
     */
    protected int startIndex;
    protected int totalCount;
    protected int pageSize;

    private final short     rowHeight       = 20;

    /**
     * Ranking modes 0 to 4. setMode requests type mode + 1, which matches the rankType cases 1 to
     * 5 parsed in onResult.
     */
    private final int           modePlayer      = 0;

    private final int			modePerson		= 1;

    private final int			modePet			= 2;

    private final int			modeLevel		= 3;

    private final int			modeTime		= 4;

    private final int           footerHeight    = 100;

    private final int           panelWidth      = 200;
    
    /**
     * mode starts at modePlayer, so the first setMode call from updateClipRect sees no change and
     * skips rankList.reset().
     */
    public RankingPanel() {
        super(13540);
        mode = modePlayer;
    }

    // 用排行榜数据填充列表
    private void fillList(final byte type) {
        // Rows are rebuilt from every stored entry, so all pages appended by onResult appear after
        // each reply.
        scrollBar.clear();
        // Read after clear, so row indexes continue from whatever count clear leaves.
        final int startPos = scrollBar.getItemCount();
        int m = 0;
        // Five quarters of GameState.sizes[1], passed to each InfoRow; for example 40 gives 200 >>
        // 2 = 50.
        m = GameState.sizes[1] * 5 >> 2;
        for (int i = 0; i < rankData.entries.size(); i++) {
            final RankEntry entry = (RankEntry) rankData.entries.get(i);
            final InfoRow item = new InfoRow(startPos + i, scrollBar.width, m, entry, type);
            scrollBar.addFixedItem(item);
        }
        // Visibility follows totalCount, not the entry count. onResult sets totalCount before
        // calling here, so a reply with total 0 shows the no-ranking tip.
        if (totalCount > 0) {
            rankList.setActive(true);
            rankList.clampScroll();
            tipLabel.setActive(false);
        } else {
            rankList.setActive(false);
            tipLabel.setActive(true);
            tipLabel.setPlainText(MainActivity.instance.getString(R.string.tip_no_ranking_in_list));
        }
    }

    // 请求下一页排行榜数据
    void requestPage(final byte oc) {
        // The offset sent is the last start plus the last page size. From setMode both are 0, so
        // the first request asks for offset 0; with startIndex 20 and pageSize 20 the next one
        // asks for 40.
        startIndex += pageSize;
        // startIndex is sent whole as the short offset.
        final Packet pk = Packet.ofByteShort(oc, (short) startIndex);
        // Set only after the packet is built, so 20 becomes the step for the following call unless
        // onResult replaces it from a reply first.
        pageSize = 20;
        GameState.sendPacket(pk, this);
        GameView.send(false, pk);
    }

    /**
     * These listeners are created during construction with this panel. listListener is attached to
     * rankList, scrollListener to scrollBar, and tabListener to the tab strip in updateClipRect.
     */
    private StateListener listListener = new RankingListStateListener(this);

    private OnSelectListener scrollListener = new RankingItemSelectListener(this);

    /**
     * Current ranking mode, one of the mode constants; setMode compares it with the new mode to
     * decide whether to reset the scroll position.
     */
    int mode;

    // 切换排行榜类型并刷新表头
    void setMode(final int mode1) {
        // Scroll is reset only when the ranking changes. Reselecting the same mode keeps the
        // scroll, but the entries are still cleared and reloaded from offset 0.
        if (mode != mode1) {
            rankList.reset();
        }
        // Must happen before requestPage: onResult appends to entries, so rows from the previous
        // ranking would otherwise mix into the new list.
        rankData.entries.clear();
        mode = mode1;
        startIndex = 0;
        // With pageSize at 0, requestPage adds nothing, so the request carries offset 0.
        pageSize = 0;
        totalCount = 0;
        int w;
        switch (mode1) {
            case modePlayer:
                // Two-value layout: the name column gets 5/12 and the value column 1/3 of
                // contentWidth. With 600 that is 250 and 200, which fills 600 together with the
                // 150-wide rank column.
                nameHeader.setTextStyled(MainActivity.instance.getString(R.string.player), -1, -13753339, Layout.textSize);
                nameHeader.x = rankLabel.x + rankLabel.width;
                nameHeader.width = contentWidth * 5 / 12;

                valueHeader.setTextStyled(MainActivity.instance.getString(R.string.combat_effectiveness_tatoal), -1, -13753339, Layout.textSize);
                valueHeader.setAlignment(34);
                valueHeader.x = nameHeader.x + nameHeader.width;
                valueHeader.width = contentWidth / 3;
                valueHeader.setPadding(0, 0, Layout.gap << 2, 0);

                subHeader.setActive(false);

                // loadStep records the requested type; the opcode 73 branch of onResult reads it.
                loadStep = 1;
                requestPage((byte) 1);
                break;
            case modePerson:
                nameHeader.setTextStyled(MainActivity.instance.getString(R.string.player), -1, -13753339, Layout.textSize);
                nameHeader.x = rankLabel.x + rankLabel.width;
                nameHeader.width = contentWidth * 5 / 12;

                valueHeader.setTextStyled(MainActivity.instance.getString(R.string.person) + MainActivity.instance.getString(R.string.combat_effectiveness),
                        -1, -13753339, Layout.textSize);
                valueHeader.setAlignment(34);
                valueHeader.x = nameHeader.x + nameHeader.width;
                valueHeader.width = contentWidth / 3;
                valueHeader.setPadding(0, 0, Layout.gap << 2, 0);
                subHeader.setActive(false);

                // Until the reply arrives the list is hidden and the loading text is shown;
                // fillList switches them back.
                rankList.setActive(false);
                tipLabel.setActive(true);
                tipLabel.setPlainText(MainActivity.instance.getString(R.string.tips_loading));
                loadStep = 2;
                requestPage((byte) 2);
                break;
            case modePet:
                // Three-value layout: name, value and sub column each take a quarter. With
                // contentWidth 600 each is 150 and follows the 150-wide rank column.
                w = contentWidth / 4;
                nameHeader.setTextStyled(MainActivity.instance.getString(R.string.pet), -1, -13753339, Layout.textSize);
                nameHeader.x = rankLabel.x + rankLabel.width;
                nameHeader.width = w;

                valueHeader.setTextStyled(MainActivity.instance.getString(R.string.belong_to) + MainActivity.instance.getString(R.string.player), -1, -13753339, Layout.textSize);
                valueHeader.setAlignment(36);
                valueHeader.x = nameHeader.x + nameHeader.width;
                valueHeader.width = w;
                valueHeader.setPadding(0, 0, 0, 0);

                subHeader.setTextStyled(MainActivity.instance.getString(R.string.pet) + MainActivity.instance.getString(R.string.combat_effectiveness), -1, -13753339, Layout.textSize);
                subHeader.x = valueHeader.x + valueHeader.width;
                subHeader.width = w;
                subHeader.setActive(true);

                rankList.setActive(false);
                tipLabel.setActive(true);
                tipLabel.setPlainText(MainActivity.instance.getString(R.string.tips_loading));
                loadStep = 3;
                requestPage((byte) 3);
                break;
            case modeLevel:
                nameHeader.setTextStyled(MainActivity.instance.getString(R.string.player), -1, -13753339, Layout.textSize);
                nameHeader.x = rankLabel.x + rankLabel.width;
                nameHeader.width = contentWidth * 5 / 12;

                valueHeader.setTextStyled(MainActivity.instance.getString(R.string.level), -1, -13753339, Layout.textSize);
                valueHeader.setAlignment(34);
                valueHeader.x = nameHeader.x + nameHeader.width;
                valueHeader.width = contentWidth / 3;
                valueHeader.setPadding(0, 0, Layout.gap << 2, 0);

                subHeader.setActive(false);

                rankList.setActive(false);
                tipLabel.setActive(true);
                tipLabel.setPlainText(MainActivity.instance.getString(R.string.tips_loading));
                loadStep = 4;
                requestPage((byte) 4);
                break;
            case modeTime:
                w = contentWidth / 4;
                nameHeader.setTextStyled(MainActivity.instance.getString(R.string.player), -1, -13753339, Layout.textSize);
                nameHeader.x = rankLabel.x + rankLabel.width;
                nameHeader.width = w;

                valueHeader.setTextStyled(MainActivity.instance.getString(R.string.time), -1, -13753339, Layout.textSize);
                valueHeader.setAlignment(36);
                valueHeader.x = nameHeader.x + nameHeader.width;
                valueHeader.width = w;
                valueHeader.setPadding(0, 0, 0, 0);

                subHeader.setTextStyled(MainActivity.instance.getString(R.string.layer_amount), -1, -13753339, Layout.textSize);
                subHeader.x = valueHeader.x + valueHeader.width;
                subHeader.width = w;
                subHeader.setActive(true);

                rankList.setActive(false);
                tipLabel.setActive(true);
                tipLabel.setPlainText(MainActivity.instance.getString(R.string.tips_loading));
                loadStep = 5;
                requestPage((byte) 5);
                break;
            default:
                break;
        }
        // The headings take a thin shadow: each case above passes the text size as the radius,
        // which grew a heading by twice 24 px over its row, so only its lower half showed.
        rankLabel.setShadowRadius(Layout.shadowRadius);
        nameHeader.setShadowRadius(Layout.shadowRadius);
        valueHeader.setShadowRadius(Layout.shadowRadius);
        subHeader.setShadowRadius(Layout.shadowRadius);
    }

    private TabSelectListener tabListener = new ArenaSelectListener(this);

    @Override
    public void onResult(final Packet packet) {
        // Streams are created inside each case and closed in finally, even when parsing throws.
        DataInputStream input = null;
        ByteArrayInputStream bais = null;
        if (packet != null) switch (packet.opcode) {
            case 0: {// 服务器返回的提示信息
                bais = new ByteArrayInputStream(packet.payload);
                input = new DataInputStream(bais);
                try {
                    // Read in payload order: a short code, one byte that is read and discarded,
                    // then a UTF message. The tip shows the message followed by the code in
                    // brackets, for example "(3)" for code 3.
                    final short state = input.readShort();
                    Layout.toUnsigned(input.readByte());
                    final String errorMsg = input.readUTF();
                    GameView.instance.showTip(errorMsg + "(" + state + ")");
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    Layout.closeQuietly(bais);
                    Layout.closeQuietly((InputStream) input);
                }
                break;
            }
            case 182: {// 请求排行榜
                bais = new ByteArrayInputStream(packet.payload);
                input = new DataInputStream(bais);
                try {
                    // Header: total as a short, start offset as a short, then type and record
                    // count as bytes. count is a signed byte, so the loops below run only when it
                    // is positive.
                    final short total = input.readShort();
                    final short start = input.readShort();// 表offset

                    final byte rankType = input.readByte();// 榜type
                    final byte count = input.readByte();// 表count

                    // With an empty total the entries are dropped, totalCount is zeroed and
                    // fillList shows the empty-list tip.
                    if (total <= 0) {
                        rankData.x = 0;
                        rankData.y = 0;
                        rankData.entries.clear();
                        totalCount = 0;
                        fillList(rankType);
                    } else {
                        // total and start are kept in rankData and copied into totalCount and
                        // startIndex once the records are parsed.
                        rankData.x = total;
                        rankData.y = start;
                        int ownerId;
                        String ownerName;
                        int styleId1;
                        int score1;
                        int score2;
                        RankEntry entry;
                        // Each ranking type has its own record layout, and reading the wrong
                        // layout shifts every later read. An unknown type adds no entries but
                        // still refreshes the list.
                        switch (rankType) {
                            case 1:// 总战斗力排行榜
                            case 2: {// 个人战斗力排行榜
                                for (int i = 0; i < count; i++) {
                                    ownerId = input.readInt();
                                    ownerName = input.readUTF();
                                    score1 = input.readInt();
                                    styleId1 = input.readInt();
                                    // Rank numbers count from 1 after the page offset: with start
                                    // 20, the first record (i 0) becomes rank 21.
                                    entry = new RankEntry(rankType, i + start + 1, ownerId, ownerName, score1, styleId1);
                                    rankData.entries.addElement(entry);
                                }
                                break;
                            }
                            // Pet records add a second UTF name and a second int after the fields
                            // shared with types 1 and 2.
                            case 3: {// 宠物战斗力排行榜
                                for (int i = 0; i < count; i++) {
                                    ownerId = input.readInt();
                                    ownerName = input.readUTF();
                                    score1 = input.readInt();
                                    styleId1 = input.readInt();
                                    String ownerName2 = input.readUTF();
                                    score2 = input.readInt();
                                    entry = new RankEntry(rankType, i + start + 1, ownerId, ownerName, score1, styleId1, ownerName2, score2);
                                    rankData.entries.addElement(entry);
                                }
                                break;
                            }
                            case 4: {// 等级排行榜
                                for (int i = 0; i < count; i++) {
                                    ownerId = input.readInt();
                                    ownerName = input.readUTF();
                                    score1 = input.readInt();
                                    entry = new RankEntry(rankType, i + start + 1, ownerId, ownerName, score1);
                                    rankData.entries.addElement(entry);
                                }
                                break;
                            }
                            // Time-layer records skip one int between the two values that are
                            // kept.
                            case 5: {// 时间层榜
                                for (int i = 0; i < count; i++) {
                                    ownerId = input.readInt();
                                    ownerName = input.readUTF();
                                    score1 = input.readInt();
                                    input.readInt();// 占位
                                    score2 = input.readInt();
                                    // Without the trailing byte, the call would have the same
                                    // argument types as the one for types 1 and 2 and would reach
                                    // that constructor.
                                    entry = new RankEntry(rankType, i + start + 1, ownerId, ownerName, score1, score2, (byte) 0);
                                    rankData.entries.addElement(entry);
                                }
                                break;
                            }
                            default:
                                break;
                        }

                        // pageSize is taken from rankData.radius rather than from count, so the
                        // step of the next request depends on what Grid holds there.
                        totalCount = rankData.x;// 总供count
                        pageSize = rankData.radius;
                        startIndex = rankData.y;
                        // If an exception is thrown partway through the records, the entries
                        // already parsed stay in rankData but this call is skipped, so they appear
                        // only after the next successful reply.
                        fillList(rankType);// 填充列表
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    Layout.closeQuietly(bais);
                    Layout.closeQuietly((InputStream) input);
                }
                break;
            }
            case 73: {// 查看排行中玩家信息
                // This opcode reads the character from packet.result rather than from the payload.
                // A null result shows only the network-error tip.
                final PlayerCharacter character = (PlayerCharacter) packet.result;
                if (character == null) {
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_net_error));
                    break;
                }

                if (character != null) {
                    PlayerMenuPanel friendMenu = null;
                    TabPanel tabMenu = null;
                    
                    String title = "";
                    byte type = 0;
                    // Title and menu type come from loadStep, the last requested ranking type. 1
                    // gives the friendly title and type 1, 2 gives the blacklist title and type 2,
                    // and any other value gives an empty title and type 0.
                    switch (loadStep) {
                        case 0:// 近期
                            title = MainActivity.instance.getString(R.string.friend_recently);
                            break;
                        case 1:// 好友
                            title = MainActivity.instance.getString(R.string.friend_friendly);
                            type = 1;
                            break;
                        case 2:// 黑名单
                            title = MainActivity.instance.getString(R.string.friend_black);
                            type = 2;
                            break;
                        default:
                            break;
                    }

                    friendMenu = (character != null) ? new PlayerMenuPanel(type, character) : new PlayerMenuPanel(null, type);
                    tabMenu = new TabPanel(12099, title, friendMenu, (byte) 1);
                    tabMenu.show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void updateClipRect() {
        // bh removes the tab offset plus the border height from both top and bottom; for example
        // height 480, offset 10 and border 20 give 480 - 60 = 420.
        final int ofs = model.getTabOffsetX();
        final int spawnHeight = TabPanel.getCenterBorderHeight();
        final int bh = height - ((ofs + spawnHeight) << 1);
        // The left column takes a quarter of the usable screen width; for example 800 gives 200.
        final int w = ScreenMetrics.usableWidth >> 2;

        // -----------------------------绘制排行榜背景及底纹----------------------
        final ImageWidget Mask = new ImageWidget(ofs, ofs + spawnHeight, w, bh);
        Mask.setAccepting(true);
        Mask.setBgColor(-1777979);
        addChild(Mask);

        // 绘制底纹
        final ImageWidget shadow = new ImageWidget(Mask.width, Mask.height);
        shadow.setFrameResizing(R.drawable.corner12);
        shadow.resizeToFrame();
        // 贴在右下角
        shadow.x -= shadow.width;
        shadow.y -= shadow.height;
        Mask.addChild(shadow);

        // ------------------------------绘制Tab分页---------------------------
        final int tabHeight = Layout.rowUnit * 25 >> 1;
        final TabStrip tab = new TabStrip(0, 0, w, tabHeight, false);
        tab.setBackgroundIds(R.drawable.button16_s, R.drawable.button16);
        // Texts follow the order of the mode constants 0 to 4, whose setMode cases put matching
        // headings on the table.
        final String[] tabTexts = new String[5];
        tabTexts[0] = MainActivity.instance.getString(R.string.combat_effectiveness_tatoal);
        tabTexts[1] = MainActivity.instance.getString(R.string.person) + MainActivity.instance.getString(R.string.combat_effectiveness);
        tabTexts[2] = MainActivity.instance.getString(R.string.pet) + MainActivity.instance.getString(R.string.combat_effectiveness);
        tabTexts[3] = MainActivity.instance.getString(R.string.level);
        tabTexts[4] = MainActivity.instance.getString(R.string.tower_break);

        // 构造tabStrip
        tab.setItems(tabTexts, 0, tabListener);
        Mask.addChild(tab);

        //-------------------------绘制游戏说明按钮---------------------------------
        // 实例化一个 menuHandler
        final ArenaMenuHandler menuHandler = new ArenaMenuHandler(this);

        final ClickableView intro = new ClickableView(200, Layout.buttonX, tab.y + tab.height + Layout.spacing);
        // 绘制底图
        intro.setFrameResizing(R.drawable.instruction_btn_bg3);

        // 在图的上方绘制文字
        intro.setText(MainActivity.instance.getString(R.string.instructions), 0xFF000000);
        intro.setAlignment(33);
        intro.setPadding(Layout.toPixels(38.0F), 0, 0, Layout.spacing);

        // 修改宽度
        intro.width = w - Layout.inset;
        // 设置动作监听器
        intro.setClickListener(menuHandler);

        // 添加至背景
        Mask.addChild(intro);

        // ------------------------------战斗力系统按钮---------------------------
        titleBar = new ClickableView(100, 0, bh, w, Layout.rowUnit * 5 >> 1);
        titleBar.setTextStyled(MainActivity.instance.getString(R.string.combat_effectiveness) + MainActivity.instance.getString(R.string.system), -339106, -13161192, Layout.shadowRadius);
        titleBar.setFrameResizing(R.drawable.mui_combat_effectiveness_bg);

        // 贴在底部
        titleBar.y -= titleBar.height;
        titleBar.setClickListener(menuHandler);

        // 添加至上级容器
        Mask.addChild(titleBar);

        //---------------------绘制表头部分---------------------------------------
        final ImageWidget listTitle = new ImageWidget(ofs + w, Mask.y, Layout.dividerWidth, Mask.height);
        listTitle.setBgColor(-13753339);
        addChild(listTitle);

        // 分隔线
        final ImageWidget listBg = new ImageWidget(listTitle.x + listTitle.width, Mask.y, width >> 6, Mask.height);
        listBg.setBgColor(-5793930);
        addChild(listBg);

        final int left = listBg.x + listBg.width;

        // 所剩宽度
        contentWidth = width - left - ofs;

        // Initial columns are rank 1/4, name 1/12 + 1/3 and value 1/3; with 600 that is 150 + 250
        // + 200 = 600, the same layout setMode gives modePlayer.
        final int rankWidth = contentWidth / 3;
        final int nameWidth = contentWidth / 4;
        // Header rows are three row units tall. Inside this method, this local hides the rowHeight
        // field.
        final int rowHeight = Layout.rowUnit * 3;

        // 表头的构成

        // 名次
        rankLabel = new TextLabel(left, ofs + spawnHeight, nameWidth, rowHeight);
        rankLabel.setTextStyled(MainActivity.instance.getString(R.string.position_in_a_ranking_of_names), -1, -13753339, Layout.textSize);
        rankLabel.setPadding(Layout.gap << 2, 0, 0, 0);
        rankLabel.setAlignment(33);
        addChild(rankLabel);

        // 名字
        nameHeader = new TextLabel(rankLabel.x + rankLabel.width, rankLabel.y, contentWidth / 12 + rankWidth, rankLabel.height);
        nameHeader.setTextStyled(MainActivity.instance.getString(R.string.player), -1, -13753339, Layout.textSize);
        addChild(nameHeader);

        valueHeader = new TextLabel(nameHeader.x + nameHeader.width, nameHeader.y, rankWidth, nameHeader.height);
        valueHeader.setTextStyled(MainActivity.instance.getString(R.string.combat_effectiveness_tatoal), -1, -13753339, Layout.textSize);
        valueHeader.setAlignment(34);
        addChild(valueHeader);

        subHeader = new TextLabel(valueHeader.x + valueHeader.width, valueHeader.y, contentWidth / 4, valueHeader.height);
        subHeader.setTextStyled(MainActivity.instance.getString(R.string.combat_effectiveness), -1, -13753339, Layout.textSize);
        subHeader.setAlignment(34);
        subHeader.setPadding(0, 0, Layout.gap << 2, 0);
        subHeader.setActive(false);
        addChild(subHeader);

        //------------------------------绘制列表栏-------------------------
        final int barY = valueHeader.y + valueHeader.height + Layout.sectionGap;
        final ImageWidget bottomBar = new ImageWidget(left, barY);
        bottomBar.setFrameWithFlags(Layout.createFrame(contentWidth, true, false), true, true);
        addChild(bottomBar);

        //-------------------绘制滚动列表--------------------------------------------
        final int listY = bottomBar.height + barY;
        // The height makes the list end at ofs + spawnHeight + bh, the bottom of Mask: after listY
        // is subtracted, the top margin is added back.
        rankList = new KineticPanel(left, listY, contentWidth, bh - listY + ofs + spawnHeight, (byte) 0);
        rankList.setListener(listListener);
        addChild(rankList);

        //------------------------填充列表内容------------------------------------
        scrollBar = new MenuList(rankList.width, 0);
        scrollBar.updateClipRect();
        scrollBar.setKeepSelection(false);
        scrollBar.setOnSelectListener(scrollListener);
        rankList.setContent(scrollBar);

        //------------------------绘制提示语-------------------------------------
        tipLabel = new TextLabel(rankList.x, rankList.y, rankList.width, rankList.height);
        tipLabel.setTextColor(-1);
        tipLabel.setShadowColor(-13753339);
        tipLabel.setShadowRadius(Layout.textSize);
        addChild(tipLabel);

        // Created after every widget and before the closing setMode call, which clears its
        // entries; onResult also writes into it.
        rankData = new Grid();

        // 设置为排名
        setMode(modePlayer);

    }

}

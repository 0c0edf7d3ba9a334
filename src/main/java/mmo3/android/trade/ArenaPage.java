/*
 * Builds an arena screen inside a tabbed menu panel and keeps it in step with server replies.
 * updateClipRect lays out one of two screens: a stats-and-buttons column, or by default a left
 * column of rankings, fractions and match buttons beside a right-hand tab strip with a paged
 * ranking list and a hidden reward list. switchTab, requestNextPage and sendMatchRequest build
 * packets and send them with the static instance registered for the answer. onResult then decodes
 * each reply by opcode into list rows, label text, the match dialog or a player panel. Paging
 * state lives in requestOffset, pendingCount and totalCount, which requestTab advances and the
 * ranking reply overwrites.
 */
package mmo3.android.trade;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcInitState;

import mmo3.android.archive.Layout;
import mmo3.android.ui.PopupDialog;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class ArenaPage extends MenuPanel {
    /**
     * Set to the newest page by the constructor; requestTab and sendMatchRequest pass this static
     * reference, not this, to GameState.sendPacket.
     */
    public static ArenaPage instance;
    mmo3.android.ui.list.TextLabel dailyRankingValue;
    mmo3.android.ui.list.TextLabel dailyFractionTitle;
    mmo3.android.ui.list.TextLabel dailyFractionValue;
    mmo3.android.ui.list.TextLabel weeklyRankingTitle;
    mmo3.android.ui.list.TextLabel weeklyRankingValue;
    mmo3.android.ui.list.TextLabel weeklyFractionTitle;
    mmo3.android.ui.list.TextLabel weeklyFractionValue;
    private mmo3.android.ui.list.TextLabel waitTimeValue;
    private mmo3.android.ui.list.TextLabel challengeTimesValue;
    private mmo3.android.ui.list.ClickableView jumpButton;
    mmo3.android.ui.list.TextLabel headingRanking;
    mmo3.android.ui.list.TextLabel headingName;
    mmo3.android.ui.list.TextLabel headingSchool;
    mmo3.android.ui.list.TextLabel headingLevel;
    mmo3.android.ui.list.TextLabel headingFraction;
    mmo3.android.ui.list.KineticPanel rankScroll;
    mmo3.android.ui.list.MenuList rankMenu;
    public mmo3.android.ui.list.ClickableView startMatchButton;
    mmo3.android.ui.list.TextLabel typeTitle;
    mmo3.android.ui.list.TextLabel rankingTitle;
    mmo3.android.ui.list.TextLabel item1Title;
    mmo3.android.ui.list.TextLabel item2Title;
    mmo3.android.ui.list.TextLabel item3Title;
    mmo3.android.ui.list.KineticPanel itemScroll;
    mmo3.android.ui.list.MenuList itemMenu;
    /**
     * Chooses the title and flag for showFriendPanel: 0, 1 and 2 map to the recent, friendly and
     * black list strings; any other value gives an empty title and flag 0.
     */
    private byte friendFilter;
    /**
     * Row offset of the ranking page being asked for; requestTab adds pendingCount to it before
     * sending, and a 176 reply replaces it with the server's offset.
     */
    short requestOffset;
    /**
     * Total row count reported by the last 176 reply; cleared by switchTab.
     */
    short totalCount;
    /**
     * Size of the last page: set to 20 on each request and to the reply's row count on 176, so the
     * next request starts right after the rows already shown.
     */
    short pendingCount;
    /**
     * Unit picked in showUnitMenu; held until an opcode 0 reply with action 73 opens the friend
     * panel for it, then cleared.
     */
    mmo3.android.actor.Unit selectedUnit;
    /**
     * Waiting dialog; rebuilt on each match status 1 reply while it exists and dropped on status
     * 2.
     */
    public PopupDialog matchDialog;
    mmo3.android.ui.list.TextLabel dailyRankingTitle;
    /**
     * Picks the updateClipRect branch and the match command byte: true gives the stats column and
     * byte 2, false the full arena layout and byte 1.
     */
    boolean wideLayout;
    /**
     * Hold 0 to 4, the same values as the ids given to the five ClickableView buttons in
     * updateClipRect.
     */
    private final int slot0;
    private final int slot1;
    private final int slot2;
    private final int slot3;
    private final int slot4;
    /**
     * Tab whose ranking list is loaded; switchTab compares the new tab against it to decide
     * whether to reset the scroll position.
     */
    int currentTab;
    private final byte code0;
    private final byte code1;
    private final byte code2;
    private final byte code3;
    /**
     * Created once in the constructor and handed to the widgets updateClipRect builds: every
     * button shares clickListener, while the tab strip, rank scroll panel and rank list use the
     * other three.
     */
    private mmo3.android.ui.list.ClickListener clickListener;
    private mmo3.android.ui.list.TabSelectListener tabListener;
    private mmo3.android.ui.list.StateListener stateListener;
    private mmo3.android.ui.list.OnSelectListener selectListener;

    /**
     * 13539 is passed to MenuPanel unchanged. The listeners are built with this page, and the
     * static instance is assigned last, once every field is set.
     */
    public ArenaPage() {
        super(13539);

        wideLayout = true;
        slot0 = 0;
        slot1 = 1;
        slot2 = 2;
        slot3 = 3;
        slot4 = 4;
        currentTab = 0;
        code0 = (byte) 0x0;
        code1 = (byte) 0x1;
        code2 = (byte) 0x2;
        code3 = (byte) 0x3;

        clickListener = new ArenaMenuListener(this);
        tabListener = new TabListener(this);
        stateListener = new ArenaStateListener(this);
        selectListener = new ItemClickListener3(this);

        // Reset after the listeners are built, so a new page starts in the full layout.
        wideLayout = false;
        instance = this;
    }

    /**
     * 显示好友窗口
     */
    private final void showFriendPanel(mmo3.android.actor.PlayerCharacter player, mmo3.android.actor.Unit unit) {
        // Opens the player panel for either a full PlayerCharacter or only a Unit, titled by
        // friendFilter; with both arguments null nothing is shown.
        String tabName;
        byte friendFlag;

        if ((player == null) && (unit == null))
            return;

        // The flag handed to PlayerMenuPanel follows friendFilter for 0 to 2 and falls back to 0
        // otherwise, paired with an empty title.
        switch (friendFlag = friendFilter) {
            case 0: {
                MainActivity main = MainActivity.instance;
                UcInitState res = GameResources.toaster;
                String title = main.getString(R.string.friend_recently);
                tabName = title;
                friendFlag = 0;
                break;
            }
            case 1: {
                MainActivity main = MainActivity.instance;
                UcInitState res = GameResources.toaster;
                String title = main.getString(R.string.friend_friendly);
                tabName = title;
                friendFlag = 1;
                break;
            }
            case 2: {
                MainActivity main = MainActivity.instance;
                UcInitState res = GameResources.toaster;
                String title = main.getString(R.string.friend_black);
                tabName = title;
                friendFlag = 2;
                break;
            }
            default:
                tabName = "";
                friendFlag = 0;
        }

        PlayerMenuPanel menuPanel;
        // PlayerMenuPanel has two constructors told apart by argument order; a player is used when
        // both are given.
        if (player != null) {
            menuPanel = new PlayerMenuPanel(friendFlag, player);
        } else {
            menuPanel = new PlayerMenuPanel(unit, friendFlag);
        }

        // The panel is wrapped in a new TabPanel with id 12099 and the chosen title, then shown.
        app.android.barrier.TabPanel tabPanel = new app.android.barrier.TabPanel(12099, tabName, menuPanel, (byte) 1);
        tabPanel.show();
    }

    /**
     * Starts a tab over. The scroll position resets only when the tab changes, while paging
     * counters and list rows are always cleared, so reselecting the same tab reloads its first
     * page in place.
     */
    static void switchTab(ArenaPage page, int tab) {
        if (page.currentTab != tab) {
            page.rankScroll.reset();
        }
        page.currentTab = tab;
        // Zeroing pendingCount keeps requestTab's offset at 0, so the first request asks for rows
        // from 0.
        page.requestOffset = 0;
        page.pendingCount = 0;
        page.totalCount = 0;
        page.rankMenu.clear();
        page.requestTab(tab);
    }

    // Context menu for a listed player; other players also get friend, black list, guild and whisper entries
    static void showUnitMenu(ArenaPage page, ContainerWidget anchor, mmo3.android.actor.Sprite target) {
        // Only Unit targets with an anchor get a menu. The unit is kept in selectedUnit for the
        // later opcode 0 reply.
        if (anchor != null && target != null && target instanceof mmo3.android.actor.Unit) {
            Vector<String> options = new Vector<>();
            mmo3.android.actor.Unit unit = (mmo3.android.actor.Unit) target;
            page.selectedUnit = unit;
            MainActivity main = MainActivity.instance;
            UcInitState res = GameResources.toaster;
            options.add(main.getString(R.string.detail2));
            // A unit sharing the local player's tileId gets only the detail entry.
            if (unit.tileId != GameState.instance.player.tileId) {
                MainActivity main1 = MainActivity.instance;
                UcInitState res1 = GameResources.toaster;
                options.add(main1.getString(R.string.add_friend));
                MainActivity main2 = MainActivity.instance;
                UcInitState res2 = GameResources.toaster;
                options.add(main2.getString(R.string.add_black));
                // The guild invite needs guild membership and a guildRank of 20 or more. When it
                // is left out, whisper moves from index 4 to index 3 of the items array.
                if (GameState.instance.player.isInGuild() && GameState.instance.player.guildRank >= 20) {
                    MainActivity main3 = MainActivity.instance;
                    UcInitState res3 = GameResources.toaster;
                    options.add(main3.getString(R.string.invite_guild));
                }
                MainActivity main3 = MainActivity.instance;
                UcInitState res3 = GameResources.toaster;
                options.add(main3.getString(R.string.whisper));
            }
            String[] items = new String[options.size()];
            options.toArray(items);
            // The tooltip anchored on the row shows the choices. UnitMenuHandler gets the menu and
            // the unit, and UnitMenuCloseHandler gets the anchor for state changes of the menu.
            mmo3.android.ui.CompareTooltip menu = new mmo3.android.ui.CompareTooltip(anchor, true, true);
            menu.showStringChoices(items, new UnitMenuHandler(page, menu, unit));
            menu.setStateListener(new UnitMenuCloseHandler(page, anchor));
            menu.show();
        }
    }

    /**
     * Decodes a 178 reply: an int row count, then per row three ints and three optional item
     * slots. Each slot starts with a flag byte; only flag 1 is followed by a short length, and
     * only a positive length by the item bytes and an int count. For example, the slot bytes 01 00
     * 00 are read as flag and zero length, leaving the slot empty with no count read.
     */
    private final void buildRewardRows(byte[] payload) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
        DataInputStream dataStream = new DataInputStream(byteStream);
        try {
            // A count of zero or less adds no rows but the list is still cleared.
            int grade = dataStream.readInt();
            // The list is emptied before parsing, so each reply replaces the previous reward rows
            // rather than appending to them.
            if (itemMenu != null) {
                itemMenu.clear();
            }
            for (int i = 0; i < grade; i++) {
                int material = dataStream.readInt();
                int power = dataStream.readInt();
                int defense = dataStream.readInt();
                ItemStack material1 = null;
                ItemStack power1 = null;
                ItemStack defense1 = null;

                if (dataStream.readByte() == 1) {
                    short dataLen = dataStream.readShort();
                    if (dataLen > 0) {
                        byte[] buf = new byte[dataLen];
                        dataStream.readFully(buf);
                        Item3 item = Item3.parseItem(buf);
                        int cnt = dataStream.readInt();
                        // The int count is narrowed to short, so values above 32767 wrap to
                        // negative.
                        material1 = new ItemStack(item, (short) cnt);
                    }
                }

                if (dataStream.readByte() == 1) {
                    short dataLen = dataStream.readShort();
                    if (dataLen > 0) {
                        byte[] buf = new byte[dataLen];
                        dataStream.readFully(buf);
                        Item3 item = Item3.parseItem(buf);
                        int cnt = dataStream.readInt();
                        power1 = new ItemStack(item, (short) cnt);
                    }
                }

                if (dataStream.readByte() == 1) {
                    short dataLen = dataStream.readShort();
                    if (dataLen > 0) {
                        byte[] buf = new byte[dataLen];
                        dataStream.readFully(buf);
                        Item3 item = Item3.parseItem(buf);
                        int cnt = dataStream.readInt();
                        defense1 = new ItemStack(item, (short) cnt);
                    }
                }

                // Row height is sizes[1] * 5 >> 2, a quarter more than the base size: 40 gives 50.
                // The three ints and three stacks go to ArenaRewardPanel in slot order.
                ArenaRewardPanel panel = new ArenaRewardPanel(this, itemMenu.width, GameState.sizes[1] * 5 >> 2, material, power, defense, material1, power1, defense1);
                itemMenu.addFixedItem(panel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Both streams are closed whether or not parsing finished.
            Layout.closeQuietly(byteStream);
            Layout.closeQuietly((InputStream) dataStream);
        }
    }

    /**
     * Asks for the following page of the given tab without clearing anything, so onResult appends
     * the new rows under the old ones.
     */
    static void requestNextPage(ArenaPage page, int tab) {
        page.requestTab(tab);
    }

    /**
     * Advances requestOffset by the size of the last page, then asks for 20 rows from there. Tabs
     * 0, 1 and 2 map to command bytes 3, 1 and 2; any other tab sends nothing and leaves the
     * counters alone. Example: after a reply with offset 20 and 20 rows, the next call asks for
     * rows from 40.
     */
    private final void requestTab(int tab) {
        Packet packet;
        switch (tab) {
            case 0:
                requestOffset += pendingCount;
                packet = Packet.makeSkillCommand((byte) 3, requestOffset, (short) 20);
                pendingCount = (short) 20;
                // The packet is registered with the static page as receiver before GameView sends
                // it.
                GameState.sendPacket(packet, instance);
                GameView view3 = GameView.instance;
                GameView.send(false, packet);
                break;
            case 1:
                requestOffset += pendingCount;
                packet = Packet.makeSkillCommand((byte) 1, requestOffset, (short) 20);
                pendingCount = (short) 20;
                GameState.sendPacket(packet, instance);
                GameView view2 = GameView.instance;
                GameView.send(false, packet);
                break;
            case 2:
                requestOffset += pendingCount;
                packet = Packet.makeSkillCommand((byte) 2, requestOffset, (short) 20);
                pendingCount = (short) 20;
                GameState.sendPacket(packet, instance);
                GameView view1 = GameView.instance;
                GameView.send(false, packet);
                break;
        }
    }

    /**
     * Sends the match command with byte 2 in the wide layout and 1 otherwise, registered to the
     * static instance like the ranking requests.
     */
    static void sendMatchRequest(ArenaPage page) {
        Packet packet = Packet.makeMatchCommand(page.wideLayout ? (byte) 2 : (byte) 1);
        GameState.sendPacket(packet, instance);
        GameView view = GameView.instance;
        GameView.send(false, packet);
    }

    /**
     * Dispatches replies by opcode: 176 ranking page, 178 reward list, 177 match status, 0 an
     * action reply, 73 a looked-up player. Null packets and other opcodes are ignored.
     */
    @Override
    public final void onResult(Packet packet) {
        if (packet == null)
            return;

        int opcode = packet.opcode;
        switch (opcode) {
            case 176: {
                byte[] payload = packet.payload;
                ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    // Reply 176 layout: four ints for daily fraction, weekly fraction, daily
                    // ranking and weekly ranking, two shorts for total and offset, one byte
                    // skipped, then a byte row count.
                    int dailyFraction = dataStream.readInt();
                    int weeklyFraction = dataStream.readInt();
                    int dailyRanking = dataStream.readInt();
                    int weeklyRanking = dataStream.readInt();
                    short total = dataStream.readShort();
                    short offset = dataStream.readShort();
                    dataStream.readByte();
                    byte rowCount = dataStream.readByte();
                    // The server's total, offset and row count replace the local paging state, so
                    // the next requestTab continues from offset plus row count.
                    totalCount = total;
                    requestOffset = offset;
                    pendingCount = (short) rowCount;

                    // Each value label is checked for null because the wide layout never creates
                    // the fraction values.
                    if (dailyFractionValue != null) {
                        String val = "" + dailyFraction;
                        dailyFractionValue.setPlainText(val);
                    }
                    if (weeklyFractionValue != null) {
                        String val = "" + weeklyFraction;
                        weeklyFractionValue.setPlainText(val);
                    }
                    if (dailyRankingValue != null) {
                        String val = "" + dailyRanking;
                        dailyRankingValue.setPlainText(val);
                    }
                    if (weeklyRankingValue != null) {
                        String val = "" + weeklyRanking;
                        weeklyRankingValue.setPlainText(val);
                    }
                    // The row count is a signed byte, so only 1 to 127 rows are ever read.
                    if (rowCount > 0) {
                        // Rows are numbered after those already listed: with 20 rows shown, the
                        // first new row gets 21.
                        int count = rankMenu.getItemCount();
                        for (int i = 0; i < rowCount; i++) {
                            // Each row is an int id, a UTF name, an int score, an int level and a
                            // school byte; ItemCell takes them in the order id, name, school,
                            // level, score.
                            int roleId = dataStream.readInt();
                            String roleName = dataStream.readUTF();
                            int score = dataStream.readInt();
                            int level = dataStream.readInt();
                            byte school = dataStream.readByte();
                            ItemCell itemCell = new ItemCell(this, count + i + 1, rankMenu.width, GameState.sizes[1] * 5 >> 2, roleId, roleName, school, level, score);
                            rankMenu.addFixedItem(itemCell);
                        }
                    }
                } catch (Exception ex) {
                    // A truncated reply keeps whatever labels and rows were set before the failing
                    // read.
                    ex.printStackTrace();
                } finally {
                    Layout.closeQuietly(byteStream);
                    Layout.closeQuietly((InputStream) dataStream);
                }
                break;
            }
            case 178:
                buildRewardRows(packet.payload);
                break;
            case 177: {
                byte[] payload = packet.payload;
                ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    // Reply 177 holds an int waiting count and a status byte; status values other
                    // than 1 and 2 are read and ignored.
                    int waitCount = dataStream.readInt();
                    byte action = dataStream.readByte();
                    switch (action) {
                        // Status 2 ends matching: the dialog is disposed and cleared, and the
                        // start button is made active again.
                        case 2:
                            if (matchDialog != null) {
                                matchDialog.dispose();
                                matchDialog = null;
                            }
                            if (startMatchButton != null) {
                                startMatchButton.setActive(true);
                            }
                            break;
                        case 1:
                            // Status 1 only refreshes a dialog that already exists: the old one is
                            // disposed and a new one is built with the current waiting count and a
                            // cancel button handled by ReturnHandler. With no dialog open the
                            // update is dropped.
                            if (matchDialog != null) {
                                matchDialog.dispose();

                                matchDialog = new PopupDialog((byte) 1);
                                matchDialog.setCloseOnReturn(false);
                                PopupDialog dialog = matchDialog;
                                MainActivity main = MainActivity.instance;
                                UcInitState res = GameResources.toaster;
                                String msg = main.getString(R.string.arena_start_match);
                                dialog.setText(msg);

                                PopupDialog dialog1 = matchDialog;
                                MainActivity main1 = MainActivity.instance;
                                UcInitState res1 = GameResources.toaster;
                                String text = main1.getString(R.string.arena_wait_match_with_num_tips1);
                                MainActivity main2 = MainActivity.instance;
                                UcInitState res2 = GameResources.toaster;
                                String suffix = main2.getString(R.string.arena_wait_match_with_num_tips2);
                                // The count sits between two string resources; a count of 3 gives
                                // tips1 + "3" + tips2.
                                String dialogMsg = text + waitCount + suffix;
                                dialog1.addText(dialogMsg, 4);

                                ReturnHandler handler = new ReturnHandler(this);
                                PopupDialog dialog2 = matchDialog;
                                MainActivity main3 = MainActivity.instance;
                                UcInitState res3 = GameResources.toaster;
                                String cancel = main3.getString(R.string.arena_cancel_match);
                                dialog2.addButton(cancel, handler);

                                matchDialog.show();
                            }
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Layout.closeQuietly(byteStream);
                    Layout.closeQuietly((InputStream) dataStream);
                }
                break;
            }
            case 0: {
                byte[] payload = packet.payload;
                ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
                DataInputStream dataStream = new DataInputStream(byteStream);
                try {
                    // Reply 0: a short is skipped, then the action byte is passed through
                    // Layout.toUnsigned.
                    dataStream.readShort();
                    int action = Layout.toUnsigned((int) dataStream.readByte());
                    // Any widget with id 12005 is disposed for every action, before the action is
                    // checked.
                    ContainerWidget container = TouchDispatcher.find(12005);
                    if (container != null) {
                        container.dispose();
                    }
                    switch (action) {
                        // Action 73 opens the friend panel once for the unit saved by
                        // showUnitMenu, then forgets it; without a saved unit nothing opens.
                        case 73:
                            if (selectedUnit != null) {
                                showFriendPanel(null, selectedUnit);
                                selectedUnit = null;
                            }
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    Layout.closeQuietly(byteStream);
                    Layout.closeQuietly((InputStream) dataStream);
                }
                break;
            }
            case 73: {
                // Opcode 73 carries a PlayerCharacter in packet.result rather than in a payload; a
                // null result shows a network error tip instead of the panel.
                mmo3.android.actor.PlayerCharacter player = (mmo3.android.actor.PlayerCharacter) packet.result;
                if (player == null) {
                    GameView view = GameView.instance;
                    MainActivity main = MainActivity.instance;
                    UcInitState res = GameResources.toaster;
                    String msg = main.getString(R.string.tip_net_error);
                    view.showTip(msg);
                } else {
                    showFriendPanel(player, null);
                }
            }
            // Case 73 falls through to here, which only returns.
            default:
                return;
        }
    }

    /**
     * Builds every child widget from the current size. border combines the model's tab x offset
     * with the center border height, and innerHeight and leftWidth take it off both sides: for a
     * 600x420 page with border 10, innerHeight is 400 and leftWidth is 180.
     */
    @Override
    public final void updateClipRect() {
        int border = this.model.getTabOffsetX();
        app.android.barrier.TabPanel tmp = this.model;
        border += app.android.barrier.TabPanel.getCenterBorderHeight();
        int innerHeight = this.height - (border << 1);
        int leftWidth = this.width / 3 - (border << 1);

        // A copy of the local player gets an animation loader from its equipBits, has its
        // animation loaded, its counter set to -1 and is made inactive before being wrapped in an
        // EffectView.
        mmo3.android.actor.PlayerCharacter playerChar = (mmo3.android.actor.PlayerCharacter) GameState.instance.player.copy();
        playerChar.setAnimationData(mmo3.android.image.ImageLoader.createLoader(playerChar.equipBits));
        playerChar.loadAnimation();
        playerChar.setCounterB(-1);
        playerChar.setActive(false);

        mmo3.android.chatinput.EffectView effectView = new mmo3.android.chatinput.EffectView(playerChar);
        // Shift binds looser than + and -, so y is ((innerHeight >> 1) - height + border) >> 1:
        // with innerHeight 400, height 120 and border 10 this gives 45.
        effectView.y = (innerHeight >> 1) - effectView.height + border >> 1;
        addChild(effectView);

        if (wideLayout) {
            // Same precedence here: the preview is centered in the left sixth, at x = (width / 6 -
            // effect width) >> 1.
            effectView.x = this.width / 6 - effectView.width >> 1;
            // rowGap spreads the four label rows over the top half: ((innerHeight >> 1) - unitSize
            // * 4) >> 2, so innerHeight 400 and unitSize 30 give 20.
            int rowGap = (innerHeight >> 1) - Layout.unitSize * 4 >> 2;
            int columnWidth = this.width / 6;
            int y = border;

            // Daily ranking title + value
            this.dailyRankingTitle = new mmo3.android.ui.list.TextLabel(columnWidth, y);
            // Titles start at width / 6, right of the preview column. Each value label starts at
            // its title's right edge, which is read after the title text is set.
            mmo3.android.ui.list.TextLabel labelRef = this.dailyRankingTitle;
            MainActivity main = MainActivity.instance;
            UcInitState res = GameResources.toaster;
            String title = main.getString(R.string.arena_my_daily_ranking);
            MainActivity main1 = MainActivity.instance;
            UcInitState res1 = GameResources.toaster;
            String colon = main1.getString(R.string.colon_chn);
            labelRef.setPlainText(title + colon);
            this.dailyRankingTitle.setTextColor(-13753339);
            this.addChild(this.dailyRankingTitle);

            int valueX = this.dailyRankingTitle.x + this.dailyRankingTitle.width;
            this.dailyRankingValue = new mmo3.android.ui.list.TextLabel(valueX, y);
            this.dailyRankingValue.setTextColor(-65536);
            this.addChild(this.dailyRankingValue);
            // The next row moves down by the title height plus rowGap.
            y += this.dailyRankingTitle.height + rowGap;

            // Weekly ranking title + value
            this.weeklyRankingTitle = new mmo3.android.ui.list.TextLabel(columnWidth, y);
            labelRef = this.weeklyRankingTitle;
            MainActivity main2 = MainActivity.instance;
            UcInitState res2 = GameResources.toaster;
            String weeklyTitle = main2.getString(R.string.arena_my_weekly_ranking);
            MainActivity main3 = MainActivity.instance;
            UcInitState res3 = GameResources.toaster;
            String weeklyColon = main3.getString(R.string.colon_chn);
            labelRef.setPlainText(weeklyTitle + weeklyColon);
            this.weeklyRankingTitle.setTextColor(-13753339);
            this.addChild(this.weeklyRankingTitle);

            int weeklyValueX = this.weeklyRankingTitle.x + this.weeklyRankingTitle.width;
            this.weeklyRankingValue = new mmo3.android.ui.list.TextLabel(weeklyValueX, y);
            this.weeklyRankingValue.setTextColor(-65536);
            this.addChild(this.weeklyRankingValue);
            y += this.weeklyRankingTitle.height + rowGap;

            // Wait time title + value
            mmo3.android.ui.list.TextLabel waitTimeTitle = new mmo3.android.ui.list.TextLabel(columnWidth, y);
            MainActivity main4 = MainActivity.instance;
            UcInitState res4 = GameResources.toaster;
            String waitTitle = main4.getString(R.string.arena_wait_time);
            MainActivity main5 = MainActivity.instance;
            UcInitState res5 = GameResources.toaster;
            String waitColon = main5.getString(R.string.colon_chn);
            waitTimeTitle.setPlainText(waitTitle + waitColon);
            waitTimeTitle.setTextColor(-13753339);
            this.addChild(waitTimeTitle);

            int waitValueX = waitTimeTitle.x + waitTimeTitle.width;
            this.waitTimeValue = new mmo3.android.ui.list.TextLabel(waitValueX, y);
            this.waitTimeValue.setTextColor(-16711936);
            this.addChild(this.waitTimeValue);
            y += waitTimeTitle.height + rowGap;

            // Challenge times title + value
            mmo3.android.ui.list.TextLabel challengeTimesTitle = new mmo3.android.ui.list.TextLabel(columnWidth, y);
            MainActivity main6 = MainActivity.instance;
            UcInitState res6 = GameResources.toaster;
            String challengeTitle = main6.getString(R.string.arena_left_challenge_times);
            MainActivity main7 = MainActivity.instance;
            UcInitState res7 = GameResources.toaster;
            String challengeColon = main7.getString(R.string.colon_chn);
            challengeTimesTitle.setPlainText(challengeTitle + challengeColon);
            challengeTimesTitle.setTextColor(-13753339);
            this.addChild(challengeTimesTitle);

            int challengeValueX = challengeTimesTitle.x + challengeTimesTitle.width;
            this.challengeTimesValue = new mmo3.android.ui.list.TextLabel(challengeValueX, y);
            this.challengeTimesValue.setTextColor(-1203960);
            this.addChild(this.challengeTimesValue);

            // Buttons
            y = innerHeight >> 1;
            // Buttons start at the middle of the inner area, shifted down by border.
            y += border;

            // The gap between the three buttons splits what the bottom half leaves: ((innerHeight
            // >> 1) - 3 * sizes[1]) >> 1, clamped at 0. With innerHeight 400, sizes[1] 40 and
            // border 10, the gap is 40 and the buttons sit at 210, 290 and 370.
            int spacing = innerHeight >> 1;
            spacing -= GameState.sizes[1] * 3;
            spacing >>= 1;
            if (spacing < 0) {
                spacing = 0;
            }

            // Button 1: Check challenge record
            int buttonHeight = GameState.sizes[1];
            // Ids 0 to 2 identify these three buttons, which all share clickListener.
            mmo3.android.ui.list.ClickableView btnRecord = new mmo3.android.ui.list.ClickableView(0, border, y, leftWidth, buttonHeight);
            MainActivity main8 = MainActivity.instance;
            UcInitState res8 = GameResources.toaster;
            String recordText = main8.getString(R.string.arena_check_challenge_record);
            btnRecord.setPlainText(recordText);
            UcBalanceState bal1a = GameResources.display;
            btnRecord.setFrameResizing(R.drawable.button10);
            UcBalanceState bal1b = GameResources.display;
            btnRecord.setSecondaryResizing(R.drawable.button15);
            btnRecord.setTextColor(-1);
            btnRecord.setClickListener(clickListener);
            this.addChild(btnRecord);
            y += GameState.sizes[1] + spacing;

            // Button 2: Check ranking
            int buttonHeight2 = GameState.sizes[1];
            mmo3.android.ui.list.ClickableView btnRanking = new mmo3.android.ui.list.ClickableView(1, border, y, leftWidth, buttonHeight2);
            MainActivity main9 = MainActivity.instance;
            UcInitState res9 = GameResources.toaster;
            String rankingText = main9.getString(R.string.arena_check_ranking);
            btnRanking.setPlainText(rankingText);
            UcBalanceState bal2a = GameResources.display;
            btnRanking.setFrameResizing(R.drawable.button10);
            UcBalanceState bal2b = GameResources.display;
            btnRanking.setSecondaryResizing(R.drawable.button15);
            btnRanking.setTextColor(-1);
            btnRanking.setClickListener(clickListener);
            this.addChild(btnRanking);
            y += GameState.sizes[1] + spacing;

            // Button 3: Check current reward
            int buttonHeight3 = GameState.sizes[1];
            mmo3.android.ui.list.ClickableView btnReward = new mmo3.android.ui.list.ClickableView(2, border, y, leftWidth, buttonHeight3);
            MainActivity main10 = MainActivity.instance;
            UcInitState res10 = GameResources.toaster;
            String rewardText = main10.getString(R.string.arena_check_current_reward);
            btnReward.setPlainText(rewardText);
            UcBalanceState bal3a = GameResources.display;
            btnReward.setFrameResizing(R.drawable.button10);
            UcBalanceState bal3b = GameResources.display;
            btnReward.setSecondaryResizing(R.drawable.button15);
            btnReward.setTextColor(-1);
            btnReward.setClickListener(clickListener);
            this.addChild(btnReward);
        } else {
            // Layout with the ranking panel on the right
            effectView.x = this.width / 3 - effectView.width;
            // The preview is centered in the left third: (width / 3 - effect width) >> 1.
            effectView.x >>= 1;

            // spacing is half of what a quarter of innerHeight leaves after two unitSize rows,
            // clamped at 0: innerHeight 400 and unitSize 30 give (100 - 60) >> 1 = 20.
            int spacing = innerHeight >> 2;
            spacing -= Layout.unitSize * 2;
            spacing >>= 1;
            if (spacing < 0) {
                spacing = 0;
            }

            // The label block starts at half the inner height, without adding border.
            int y = innerHeight >> 1;

            // Daily ranking title + value
            this.dailyRankingTitle = new mmo3.android.ui.list.TextLabel(border, y);
            mmo3.android.ui.list.TextLabel labelRef2 = this.dailyRankingTitle;
            MainActivity main11 = MainActivity.instance;
            UcInitState res11 = GameResources.toaster;
            String title2 = main11.getString(R.string.arena_my_daily_ranking);
            MainActivity main12 = MainActivity.instance;
            UcInitState res12 = GameResources.toaster;
            String colon2 = main12.getString(R.string.colon_chn);
            labelRef2.setPlainText(title2 + colon2);
            this.dailyRankingTitle.setTextColor(-13753339);
            this.addChild(this.dailyRankingTitle);

            int valueX = this.dailyRankingTitle.x + this.dailyRankingTitle.width;
            this.dailyRankingValue = new mmo3.android.ui.list.TextLabel(valueX, y);
            this.dailyRankingValue.setTextColor(-65536);
            this.addChild(this.dailyRankingValue);

            // Weekly ranking title + value
            this.weeklyRankingTitle = new mmo3.android.ui.list.TextLabel(border, y);
            // The weekly ranking pair is placed at exactly the daily pair's position and starts
            // inactive.
            labelRef2 = this.weeklyRankingTitle;
            MainActivity main13 = MainActivity.instance;
            UcInitState res13 = GameResources.toaster;
            String weeklyTitle2 = main13.getString(R.string.arena_my_weekly_ranking);
            MainActivity main14 = MainActivity.instance;
            UcInitState res14 = GameResources.toaster;
            String weeklyColon2 = main14.getString(R.string.colon_chn);
            labelRef2.setPlainText(weeklyTitle2 + weeklyColon2);
            this.weeklyRankingTitle.setTextColor(-13753339);
            this.weeklyRankingTitle.setActive(false);
            this.addChild(this.weeklyRankingTitle);

            int weeklyValueX = this.weeklyRankingTitle.x + this.weeklyRankingTitle.width;
            this.weeklyRankingValue = new mmo3.android.ui.list.TextLabel(weeklyValueX, y);
            this.weeklyRankingValue.setTextColor(-65536);
            this.weeklyRankingValue.setActive(false);
            this.addChild(this.weeklyRankingValue);

            // Both pairs share one row, so y moves once, by spacing plus the daily title height.
            y += spacing + this.dailyRankingTitle.height;

            // Daily fraction title + value
            this.dailyFractionTitle = new mmo3.android.ui.list.TextLabel(border, y);
            labelRef2 = this.dailyFractionTitle;
            MainActivity main15 = MainActivity.instance;
            UcInitState res15 = GameResources.toaster;
            String fractionTitle = main15.getString(R.string.arena_my_daily_fraction);
            MainActivity main16 = MainActivity.instance;
            UcInitState res16 = GameResources.toaster;
            String fractionColon = main16.getString(R.string.colon_chn);
            labelRef2.setPlainText(fractionTitle + fractionColon);
            this.dailyFractionTitle.setTextColor(-13753339);
            this.addChild(this.dailyFractionTitle);

            int fractionValueX = this.dailyFractionTitle.x + this.dailyFractionTitle.width;
            this.dailyFractionValue = new mmo3.android.ui.list.TextLabel(fractionValueX, y);
            this.dailyFractionValue.setTextColor(-65536);
            this.addChild(this.dailyFractionValue);

            // Weekly fraction title + value
            this.weeklyFractionTitle = new mmo3.android.ui.list.TextLabel(border, y);
            // Weekly fraction overlays daily fraction in the same way and also starts inactive.
            labelRef2 = this.weeklyFractionTitle;
            MainActivity main17 = MainActivity.instance;
            UcInitState res17 = GameResources.toaster;
            String weeklyFractionTitle2 = main17.getString(R.string.arena_my_weekly_fraction);
            MainActivity main18 = MainActivity.instance;
            UcInitState res18 = GameResources.toaster;
            String weeklyFractionColon = main18.getString(R.string.colon_chn);
            labelRef2.setPlainText(weeklyFractionTitle2 + weeklyFractionColon);
            this.weeklyFractionTitle.setTextColor(-13753339);
            this.weeklyFractionTitle.setActive(false);
            this.addChild(this.weeklyFractionTitle);

            int weeklyFractionValueX = this.weeklyFractionTitle.x + this.weeklyFractionTitle.width;
            this.weeklyFractionValue = new mmo3.android.ui.list.TextLabel(weeklyFractionValueX, y);
            this.weeklyFractionValue.setTextColor(-65536);
            this.weeklyFractionValue.setActive(false);
            this.addChild(this.weeklyFractionValue);

            // Start match button
            y = innerHeight * 3 + border;
            // y = (innerHeight * 3 + border) >> 2, about three quarters down: 400 and 10 give 302.
            y >>= 2;

            // The gap below the start button is a quarter of innerHeight less two button heights,
            // clamped at 0: 100 - 80 = 20, which puts the jump button at 362.
            spacing = innerHeight >> 2;
            spacing -= GameState.sizes[1] * 2;
            if (spacing < 0) {
                spacing = 0;
            }

            int buttonWidth = leftWidth - border;
            int buttonHeight = GameState.sizes[1];
            this.startMatchButton = new mmo3.android.ui.list.ClickableView(3, border, y, buttonWidth, buttonHeight);
            mmo3.android.ui.list.ClickableView btnStart = this.startMatchButton;
            MainActivity main19 = MainActivity.instance;
            UcInitState res19 = GameResources.toaster;
            String startText = main19.getString(R.string.arena_start_match);
            btnStart.setPlainText(startText);

            UcBalanceState startBal1 = GameResources.display;
            this.startMatchButton.setFrameResizing(R.drawable.button10);
            UcBalanceState startBal2 = GameResources.display;
            this.startMatchButton.setSecondaryResizing(R.drawable.button15);
            this.startMatchButton.setTextColor(-1);
            this.startMatchButton.setClickListener(this.clickListener);

            // The start button is made inactive while a battle object exists but is not active;
            // with no battle it stays active.
            if (GameState.battle != null && !GameState.battle.isActive()) {
                this.startMatchButton.setActive(false);
            }
            this.addChild(this.startMatchButton);
            y += spacing + GameState.sizes[1];

            // Jump into button
            int jumpHeight = GameState.sizes[1];
            // Ids 3 and 4 mark the start and jump buttons for the shared clickListener.
            this.jumpButton = new mmo3.android.ui.list.ClickableView(4, border, y, leftWidth - border, jumpHeight);
            mmo3.android.ui.list.ClickableView jumpBtn = this.jumpButton;
            MainActivity main20 = MainActivity.instance;
            UcInitState res20 = GameResources.toaster;
            String jumpText = main20.getString(R.string.arena_jump_into);
            jumpBtn.setPlainText(jumpText);

            UcBalanceState jumpBal1 = GameResources.display;
            this.jumpButton.setFrameResizing(R.drawable.button10);
            UcBalanceState jumpBal2 = GameResources.display;
            this.jumpButton.setSecondaryResizing(R.drawable.button15);
            this.jumpButton.setTextColor(-1);
            this.jumpButton.setClickListener(this.clickListener);
            this.addChild(this.jumpButton);

            // Vertical divider frames
            y = border;
            // Although named y, this value is the x of the first divider, just right of the left
            // column at border + leftWidth.
            y += leftWidth;
            int frameWidth = Layout.frameWidth;
            int frameHeight = innerHeight;
            mmo3.android.ui.list.ImageWidget frame1 = new mmo3.android.ui.list.ImageWidget(y, border, frameWidth, frameHeight);
            frame1.setBgColor(-13753339);
            this.addChild(frame1);

            int frame2X = frame1.x + frame1.width;
            // The second divider follows the first and is width / 64 wide: 9 for a 600-wide page.
            int frame2Width = this.width >> 6;
            mmo3.android.ui.list.ImageWidget frame2 = new mmo3.android.ui.list.ImageWidget(frame2X, border, frame2Width, frameHeight);
            frame2.setBgColor(-5793930);
            this.addChild(frame2);

            // Right panel area
            int panelX = this.width / 3;
            // The right panel spans from width / 3 to the right edge.
            y = border;
            int panelWidth = this.width - panelX;

            // Tab strip
            String[] tabNames = new String[4];
            // Tab order is current people, daily ranking, weekly ranking, reward; requestTab sends
            // commands only for indices 0 to 2.
            MainActivity main21 = MainActivity.instance;
            UcInitState res21 = GameResources.toaster;
            tabNames[0] = main21.getString(R.string.arena_current_people);
            MainActivity main22 = MainActivity.instance;
            UcInitState res22 = GameResources.toaster;
            tabNames[1] = main22.getString(R.string.arena_daily_ranking);
            MainActivity main23 = MainActivity.instance;
            UcInitState res23 = GameResources.toaster;
            tabNames[2] = main23.getString(R.string.arena_weekly_ranking);
            MainActivity main24 = MainActivity.instance;
            UcInitState res24 = GameResources.toaster;
            tabNames[3] = main24.getString(R.string.arena_check_reward);

            int tabStripWidth = this.width * 2 / 3;
            int tabStripHeight = GameState.sizes[1];
            mmo3.android.ui.list.TabStrip tabStrip = new mmo3.android.ui.list.TabStrip(panelX, y, tabStripWidth, tabStripHeight, true);
            UcBalanceState tabBal1 = GameResources.display;
            UcBalanceState tabBal2 = GameResources.display;
            tabStrip.setBackgroundIds(R.drawable.lable5_selected, R.drawable.lable5_unselected);
            tabStrip.setItems(tabNames, Layout.tabStyle, this.tabListener);
            this.addChild(tabStrip);

            // The content frame starts right under the strip, which sits at y = border.
            y = tabStrip.height + border;
            mmo3.android.ui.list.ImageWidget contentFrame = new mmo3.android.ui.list.ImageWidget(panelX, y);
            contentFrame.setFrameWithFlags(Layout.createFrame(panelWidth, true, false), true, true);
            this.addChild(contentFrame);

            // Headings
            y += Layout.unitSize >> 1;
            // Headings divide panelWidth into ninths with widths 1, 3, 1, 1 and 3, filling the
            // panel: a panelWidth of 540 gives 60, 180, 60, 60 and 180. Each heading starts at the
            // previous one's right edge.
            int headingRankingWidth = panelWidth / 9;
            int headingHeight1 = Layout.unitSize * 2;
            this.headingRanking = new mmo3.android.ui.list.TextLabel(panelX, y, headingRankingWidth, headingHeight1);
            mmo3.android.ui.list.TextLabel headingBg1 = this.headingRanking;
            MainActivity main25 = MainActivity.instance;
            UcInitState res25 = GameResources.toaster;
            String headingText1 = main25.getString(R.string.arena_heading_ranking);
            headingBg1.setTextStyled(headingText1, -1, -13753339, Layout.fontSize);
            this.addChild(this.headingRanking);

            int headingNameX = this.headingRanking.width + panelX;
            int headingHeight2 = Layout.unitSize * 2;
            this.headingName = new mmo3.android.ui.list.TextLabel(headingNameX, y, headingRankingWidth * 3, headingHeight2);
            mmo3.android.ui.list.TextLabel headingBg2 = this.headingName;
            MainActivity main26 = MainActivity.instance;
            UcInitState res26 = GameResources.toaster;
            String headingText2 = main26.getString(R.string.name);
            headingBg2.setTextStyled(headingText2, -1, -13753339, Layout.fontSize);
            this.addChild(this.headingName);

            int headingSchoolX = this.headingName.width + headingNameX;
            int headingHeight3 = Layout.unitSize * 2;
            this.headingSchool = new mmo3.android.ui.list.TextLabel(headingSchoolX, y, headingRankingWidth, headingHeight3);
            mmo3.android.ui.list.TextLabel headingBg3 = this.headingSchool;
            MainActivity main27 = MainActivity.instance;
            UcInitState res27 = GameResources.toaster;
            String headingText3 = main27.getString(R.string.school);
            headingBg3.setTextStyled(headingText3, -1, -13753339, Layout.fontSize);
            this.addChild(this.headingSchool);

            int headingLevelX = this.headingSchool.width + headingSchoolX;
            int headingHeight4 = Layout.unitSize * 2;
            this.headingLevel = new mmo3.android.ui.list.TextLabel(headingLevelX, y, headingRankingWidth, headingHeight4);
            mmo3.android.ui.list.TextLabel headingBg4 = this.headingLevel;
            MainActivity main28 = MainActivity.instance;
            UcInitState res28 = GameResources.toaster;
            String headingText4 = main28.getString(R.string.level);
            headingBg4.setTextStyled(headingText4, -1, -13753339, Layout.fontSize);
            this.addChild(this.headingLevel);

            int headingFractionX = this.headingLevel.width + headingLevelX;
            int headingHeight5 = Layout.unitSize * 2;
            this.headingFraction = new mmo3.android.ui.list.TextLabel(headingFractionX, y, headingRankingWidth * 3, headingHeight5);
            mmo3.android.ui.list.TextLabel headingBg5 = this.headingFraction;
            MainActivity main29 = MainActivity.instance;
            UcInitState res29 = GameResources.toaster;
            String headingText5 = main29.getString(R.string.arena_heading_fraction);
            headingBg5.setTextStyled(headingText5, -1, -13753339, Layout.fontSize);
            this.addChild(this.headingFraction);

            // Rank scroll panel
            y += (Layout.unitSize * 3) >> 1;
            // The scroll panel begins below the heading row plus Layout.gap and runs down to
            // border above the bottom edge.
            y += Layout.gap;
            int rankScrollHeight = this.height - y - border;
            this.rankScroll = new mmo3.android.ui.list.KineticPanel(panelX, y, panelWidth, rankScrollHeight, (byte) 0);
            this.rankScroll.setListener(this.stateListener);
            this.addChild(this.rankScroll);

            // rankMenu is the list onResult fills with ItemCell rows and switchTab clears; it is
            // set not to keep its selection.
            this.rankMenu = new mmo3.android.ui.list.MenuList(this.rankScroll.width, 0);
            mmo3.android.ui.list.MenuList rankMenuRef = this.rankMenu;
            UcBalanceState rankBal1 = GameResources.display;
            UcBalanceState rankBal2 = GameResources.display;
            rankMenuRef.setBackgroundRes(R.drawable.button10);
            this.rankMenu.setKeepSelection(false);
            this.rankMenu.setOnSelectListener(this.selectListener);
            this.rankScroll.setContent(this.rankMenu);

            // Reward list headings
            y = tabStrip.height + border;
            // Reward headings reuse the same row as the ranking headings; since they start
            // inactive, the two sets overlap in place.
            y += Layout.unitSize >> 1;
            int typeHeadingWidth = panelWidth / 9;
            int typeHeadingHeight = Layout.unitSize * 2;
            // Type and ranking columns take two ninths each, leaving five ninths for three item
            // columns of one ninth.
            this.typeTitle = new mmo3.android.ui.list.TextLabel(panelX, y, typeHeadingWidth << 1, typeHeadingHeight);
            mmo3.android.ui.list.TextLabel typeTitleRef = this.typeTitle;
            MainActivity main30 = MainActivity.instance;
            UcInitState res30 = GameResources.toaster;
            String typeText = main30.getString(R.string.type);
            typeTitleRef.setTextStyled(typeText, -1, -13753339, Layout.fontSize);
            this.addChild(this.typeTitle);

            int rankingTitleX = this.typeTitle.width + panelX;
            int rankingTitleHeight = Layout.unitSize * 2;
            this.rankingTitle = new mmo3.android.ui.list.TextLabel(rankingTitleX, y, typeHeadingWidth << 1, rankingTitleHeight);
            mmo3.android.ui.list.TextLabel rankingTitleRef = this.rankingTitle;
            MainActivity main31 = MainActivity.instance;
            UcInitState res31 = GameResources.toaster;
            String rankingText = main31.getString(R.string.arena_heading_ranking);
            rankingTitleRef.setTextStyled(rankingText, -1, -13753339, Layout.fontSize);
            this.addChild(this.rankingTitle);

            int item1Title = this.rankingTitle.width + rankingTitleX;
            int item1TitleHeight = Layout.unitSize * 2;
            this.item1Title = new mmo3.android.ui.list.TextLabel(item1Title, y, typeHeadingWidth, item1TitleHeight);
            mmo3.android.ui.list.TextLabel item1TitleRef = this.item1Title;
            MainActivity main32 = MainActivity.instance;
            UcInitState res32 = GameResources.toaster;
            String item1Text = main32.getString(R.string.item) + "1";
            item1TitleRef.setTextStyled(item1Text, -1, -13753339, Layout.fontSize);
            this.addChild(this.item1Title);

            // The five spare ninths minus the three item widths are split into four equal gaps,
            // clamped at 0. With ninths of 60, the gap is (300 - 180) >> 2 = 30, placing the items
            // at 270, 360 and 450 from panelX with 30 left after the last.
            int itemPadding = typeHeadingWidth * 5 - this.item1Title.width * 3;
            itemPadding >>= 2;
            if (itemPadding < 0) {
                itemPadding = 0;
            }
            // Both the label and the local x, which shares the field's name, move by one gap; the
            // local then advances past the label and a second gap.
            this.item1Title.x += itemPadding;
            item1Title += itemPadding;
            item1Title += itemPadding + this.item1Title.width;

            int item2TitleHeight = Layout.unitSize * 2;
            this.item2Title = new mmo3.android.ui.list.TextLabel(item1Title, y, typeHeadingWidth, item2TitleHeight);
            mmo3.android.ui.list.TextLabel item2TitleRef = this.item2Title;
            MainActivity main33 = MainActivity.instance;
            UcInitState res33 = GameResources.toaster;
            String item2Text = main33.getString(R.string.item) + "2";
            item2TitleRef.setTextStyled(item2Text, -1, -13753339, Layout.fontSize);
            this.addChild(this.item2Title);

            int item3Title = itemPadding + this.item2Title.width + item1Title;
            int item3TitleHeight = Layout.unitSize * 2;
            this.item3Title = new mmo3.android.ui.list.TextLabel(item3Title, y, typeHeadingWidth, item3TitleHeight);
            mmo3.android.ui.list.TextLabel item3TitleRef = this.item3Title;
            MainActivity main34 = MainActivity.instance;
            UcInitState res34 = GameResources.toaster;
            String item3Text = main34.getString(R.string.item) + "3";
            item3TitleRef.setTextStyled(item3Text, -1, -13753339, Layout.fontSize);
            this.addChild(this.item3Title);

            y += (Layout.unitSize * 3) >> 1;
            y += Layout.gap;
            // The reward list height is innerHeight less the strip height, two heading units, the
            // gap and border.
            int itemScrollHeight = innerHeight - (tabStrip.height + (Layout.unitSize << 1) + Layout.gap);
            itemScrollHeight -= border;
            this.itemScroll = new mmo3.android.ui.list.KineticPanel(panelX, y, panelWidth, itemScrollHeight, (byte) 0);
            this.addChild(this.itemScroll);

            this.itemMenu = new mmo3.android.ui.list.MenuList(this.itemScroll.width, 0);
            this.itemMenu.setKeepSelection(false);
            mmo3.android.ui.list.MenuList itemMenuRef = this.itemMenu;
            UcBalanceState itemBal1 = GameResources.display;
            UcBalanceState itemBal2 = GameResources.display;
            itemMenuRef.setBackgroundRes(R.drawable.button3);
            this.itemScroll.setContent(this.itemMenu);

            // Every reward widget starts inactive, so the ranking list is what shows first.
            this.typeTitle.setActive(false);
            this.rankingTitle.setActive(false);
            this.item1Title.setActive(false);
            this.item2Title.setActive(false);
            this.item3Title.setActive(false);
            this.itemScroll.setActive(false);
            this.itemMenu.setActive(false);

            // Daily ranking (index 1) is preselected unless a battle exists and is active, in
            // which case current people (index 0) is.
            if ((GameState.battle == null) || !GameState.battle.isActive()) {
                tabStrip.setSelectedIndex(1);
            } else {
                tabStrip.setSelectedIndex(0);
            }
        }
    }
}

/*
 * Shows one guild's members of a given type as a paged, scrollable table and opens a dialog for a
 * tapped member. updateClipRect builds the header, list and hint label, then asks for the first
 * page. Each opcode 128 reply appends rows, and MemberScrollListener asks for the next page once
 * the list is scrolled far enough. MemberClickListener stores the tapped member in pendingMember
 * and sends a detail request; onResult handles the reply and calls showOperationDialog.
 * MemberActionListener removes a member's row when that dialog ends with a Unit. total, offset and
 * pageSize track paging and are shared with the listeners.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Unit;
import game.android.battle.Building;
import game.android.battle.GameState;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.StateListener;
import mmo3.android.ui.list.StateListener2;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.CharacterMenu;
import app.android.barrier.TabPanel;
import mmo3.android.archive.Layout;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class GuildMemberPage extends MenuPanel {
    private Building guildInfo;
    /**
     * Member count from the latest page reply; removeMember lowers it by one, and paging stops
     * once offset + pageSize reaches it.
     */
    protected int total;
    /**
     * Index of the first member on the last page; a reply carrying offset 0 makes onResult drop
     * the rows already shown.
     */
    protected int offset;
    /**
     * Chooses which list is requested; types 1 and 3 get their own menu handling, type 3 also
     * hides rank icons, and every page reply overwrites it.
     */
    byte memberType;
    /**
     * Row count of the last page; the scroll listener adds it to offset, so after removeMember
     * lowers it from 20 to 19 at offset 0, the next page starts at 19.
     */
    protected int pageSize;
    KineticPanel listView;
    MenuList itemList;
    TextLabel emptyHint;
    /**
     * Set by MemberClickListener before a detail request; onResult opens the dialog for it only
     * when a reply falls through the switch, then clears it.
     */
    Unit pendingMember;
    private StateListener scrollListener = new MemberScrollListener(this);
    private OnSelectListener clickListener = new MemberClickListener(this);
    private StateListener2 actionListener = new MemberActionListener(this);

    public GuildMemberPage(Building building, byte type) {
        super(13535);
        this.guildInfo = building;
        this.memberType = type;
    }

    private void showOperationDialog(Unit unit) {
        byte menuType = 5;
        String string = MainActivity.instance.getString(R.string.guild_member);
        // Type 1 keeps menu 5 when the player matches this guild's building and uses 6 otherwise;
        // type 3 uses menu 4 with the application title; any other type uses 5.
        switch (this.memberType) {
            case 1:
                if (!GameState.instance.player.matchesBuilding(this.guildInfo)) {
                    menuType = 6;
                    break;
                }
                break;
            case 3:
                menuType = 4;
                string = MainActivity.instance.getString(R.string.guild_apply_member);
                break;
            default:
                menuType = 5;
                break;
        }
        // Type 1 always opens the TabPanel, even for the player's own row; other types open
        // CharacterMenu for the player's own tile id instead.
        if (this.memberType == 1) {
            PlayerMenuPanel playerMenuPanel = unit instanceof PlayerCharacter ? new PlayerMenuPanel(menuType, (PlayerCharacter) unit) : new PlayerMenuPanel(unit, menuType);
            TabPanel tabPanel = new TabPanel(12099, string, playerMenuPanel, (byte) 1);
            tabPanel.setStateListener(this.actionListener);
            tabPanel.show();
        } else if (unit.tileId == GameState.instance.player.tileId) {
            new CharacterMenu().show();
        } else {
            PlayerMenuPanel playerMenuPanel = unit instanceof PlayerCharacter ? new PlayerMenuPanel(menuType, (PlayerCharacter) unit) : new PlayerMenuPanel(unit, menuType);
            TabPanel tabPanel = new TabPanel(12099, string, playerMenuPanel, (byte) 1);
            tabPanel.setStateListener(this.actionListener);
            tabPanel.show();
        }
    }

    /**
     * Removes the first row whose member has the given tile id and lowers total and pageSize to
     * match. Does nothing while the list is unbuilt or empty.
     */
    final void removeMember(int unitId) {
        if (this.itemList != null && this.itemList.getItemCount() > 0) {
            for (int i = 0; i < this.itemList.getItemCount(); i++) {
                GuildMemberRow guildMemberRow = (GuildMemberRow) this.itemList.getItem(i);
                if (guildMemberRow != null) {
                    Unit member = guildMemberRow.getMember();
                    if (member != null && member.tileId == unitId) {
                        this.itemList.removeFixedItemAt(i);
                        this.total--;
                        this.pageSize--;
                        break;
                    }
                }
            }
            // With the last row gone the list is hidden and the no-person hint shown; otherwise
            // clampScroll keeps the scroll position inside the shorter content.
            if (this.itemList.getItemCount() <= 0) {
                this.listView.setActive(false);
                this.emptyHint.setActive(true);
                this.emptyHint.setPlainText(MainActivity.instance.getString(R.string.tip_no_person_in_list));
                return;
            }
            this.listView.clampScroll();
        }
    }

    /**
     * Asks for one page: guild id, offset narrowed to a short, and member type; the page is handed
     * to GameState.sendPacket with the request, and opcode 128 replies are parsed in onResult.
     */
    final void requestMembers() {
        Packet request = Packet.createIntShortByte(this.guildInfo.id, (short) this.offset, this.memberType);
        GameState.sendPacket(request, this);
        GameView.send(false, request);
    }

    @Override
    public final void onResult(Packet packet) {
        if (packet != null) {
            switch (packet.opcode) {
                // Opcode 0 only breaks, so it reaches the pendingMember fallback below.
                case 0:
                    break;
                case 73: {
                    GuildMemberRow guildMemberRow = (GuildMemberRow) this.itemList.getItem(this.itemList.getSelectedIndex());
                    if (guildMemberRow == null) {
                        return;
                    }
                    Unit member = guildMemberRow.getMember();
                    PlayerCharacter playerCharacter = (PlayerCharacter) packet.result;
                    if (member != null && playerCharacter != null) {
                        // Copies the channel that GuildMemberRow.setGroup stored on the row member
                        // onto the fetched character before it is shown.
                        playerCharacter.channel = member.channel;
                    }
                    if (playerCharacter != null) {
                        showOperationDialog(playerCharacter);
                        return;
                    }
                    // Without a character the break falls through to the pendingMember fallback,
                    // so the dialog still opens with the row's Unit.
                    break;
                }
                case 128: {
                    byte[] payload = packet.payload;
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(payload);
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    try {
                        // Header: camp id int (copied to every unit), total short, offset short,
                        // member type byte, page size byte. pageSize is a signed byte, so a page
                        // holds at most 127 rows.
                        int readInt = dataInputStream.readInt();
                        this.total = dataInputStream.readShort();
                        this.offset = dataInputStream.readShort();
                        this.memberType = dataInputStream.readByte();
                        this.pageSize = dataInputStream.readByte();
                        int itemCount = this.itemList.getItemCount();
                        if (this.pageSize > 0) {
                            // Offset 0 marks a fresh first page, so old rows and scroll are
                            // dropped and row numbering restarts at 0.
                            if (this.offset == 0) {
                                this.itemList.clear();
                                this.listView.reset();
                                itemCount = 0;
                            }
                            // Each member record is tile id, name, a length-prefixed equipment
                            // byte block, level, state (its rank), online state, icon name, extra
                            // text, experience and a flag, in that order.
                            for (int i = 0; i < this.pageSize; i++) {
                                Unit unit = new Unit();
                                unit.campId = readInt;
                                unit.tileId = dataInputStream.readInt();
                                unit.name = dataInputStream.readUTF();
                                byte extraLength = dataInputStream.readByte();
                                unit.equipBits = new byte[extraLength];
                                dataInputStream.readFully(unit.equipBits);
                                unit.level = dataInputStream.readByte();
                                unit.state = dataInputStream.readByte();
                                unit.onlineState = dataInputStream.readByte();
                                unit.iconName = dataInputStream.readUTF();
                                unit.extraText = dataInputStream.readUTF();
                                unit.experience = dataInputStream.readLong();
                                unit.extraFlag = dataInputStream.readByte();
                                // Row height is sizes[1] × 5 / 4, so 40 gives 50; rank icons
                                // appear for every type except 3.
                                GuildMemberRow guildMemberRow = new GuildMemberRow(i + itemCount, this.width, (GameState.sizes[1] * 5) >> 2, unit, this.memberType != 3);
                                this.itemList.addFixedItem(guildMemberRow);
                            }
                            // After all member records come pageSize honor ints and then pageSize
                            // group ints, each in row order, addressed as itemCount + i.
                            for (int i = 0; i < this.pageSize; i++) {
                                ((GuildMemberRow) this.itemList.getItem(itemCount + i)).setHonor(dataInputStream.readInt());
                            }
                            for (int i = 0; i < this.pageSize; i++) {
                                ((GuildMemberRow) this.itemList.getItem(itemCount + i)).setGroup(dataInputStream.readInt());
                            }
                            this.listView.setActive(true);
                            this.emptyHint.setActive(false);
                            return;
                        } else if (itemCount <= 0) {
                            this.listView.setActive(false);
                            this.emptyHint.setPlainText(MainActivity.instance.getString(R.string.tip_no_person_in_list));
                            this.emptyHint.setActive(true);
                            return;
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    } finally {
                        Layout.closeQuietly(byteArrayInputStream);
                        Layout.closeQuietly((InputStream) dataInputStream);
                    }
                }
                default:
                    return;
            }
            if (this.pendingMember != null) {
                showOperationDialog(this.pendingMember);
                this.pendingMember = null;
            }
        }
    }

    /**
     * Builds every widget, then requests the first page. The five header columns take 1/4, 1/8,
     * 1/8, 1/4 and 1/4 of the width (200, 100, 100, 200, 200 at 800 px), the same split
     * GuildMemberRow uses, so headers line up with the row cells.
     */
    @Override
    public final void updateClipRect() {
        this.model.getTabOffsetX();
        int centerBorderHeight = TabPanel.getCenterBorderHeight();
        int innerHeight = this.height - (centerBorderHeight << 1);
        int columnWidth = this.width / 4;
        int headerHeight = Layout.lineHeight * 3;
        TextLabel nameHeader = new TextLabel(0, centerBorderHeight, columnWidth, headerHeight);
        nameHeader.setTextStyled(MainActivity.instance.getString(R.string.player_name), -1, -13753339, Layout.shadowRadius);
        addChild(nameHeader);
        TextLabel levelHeader = new TextLabel(nameHeader.x + nameHeader.width, nameHeader.y, columnWidth / 2, nameHeader.height);
        levelHeader.setTextStyled(MainActivity.instance.getString(R.string.level), -1, -13753339, Layout.shadowRadius);
        addChild(levelHeader);
        TextLabel groupHeader = new TextLabel(levelHeader.x + levelHeader.width, nameHeader.y, columnWidth / 2, nameHeader.height);
        groupHeader.setTextStyled(MainActivity.instance.getString(R.string.guild_group), -1, -13753339, Layout.shadowRadius);
        addChild(groupHeader);
        TextLabel honorHeader = new TextLabel(groupHeader.x + groupHeader.width, levelHeader.y, columnWidth, levelHeader.height);
        honorHeader.setTextStyled(MainActivity.instance.getString(R.string.honor), -1, -13753339, Layout.shadowRadius);
        addChild(honorHeader);
        TextLabel statusHeader = new TextLabel(honorHeader.x + honorHeader.width, honorHeader.y, columnWidth, honorHeader.height);
        statusHeader.setTextStyled(MainActivity.instance.getString(R.string.online_status), -1, -13753339, Layout.shadowRadius);
        addChild(statusHeader);
        int dividerY = statusHeader.y + statusHeader.height + Layout.rowGap;
        ImageWidget divider = new ImageWidget(0, dividerY);
        divider.setFrameWithFlags(Layout.createFrame(this.width, true, false), true, true);
        addChild(divider);
        // The list runs from below the divider down to the bottom border: at height 600, with a 20
        // px border and the list top at 100, its height is 20 + 560 − 100 = 480, ending at 580.
        this.listView = new KineticPanel(0, dividerY + divider.height, this.width, centerBorderHeight + (innerHeight - (dividerY + divider.height)), (byte) 0);
        this.listView.setListener(this.scrollListener);
        addChild(this.listView);
        this.itemList = new MenuList(this.listView.width, 0);
        this.itemList.updateClipRect();
        this.itemList.setKeepSelection(false);
        this.itemList.setOnSelectListener(this.clickListener);
        this.listView.setContent(this.itemList);
        this.emptyHint = new TextLabel(this.listView.x, this.listView.y, this.listView.width, this.listView.height);
        this.emptyHint.setTextColor(-1);
        this.emptyHint.setShadowColor(-13753339);
        this.emptyHint.setShadowRadius(Layout.shadowRadius);
        addChild(this.emptyHint);
        // Type 3 shows the no-person text from the start; other types show loading text until the
        // first reply arrives.
        if (this.memberType == 3) {
            this.emptyHint.setPlainText(MainActivity.instance.getString(R.string.tip_no_person_in_list));
        } else {
            this.emptyHint.setPlainText(MainActivity.instance.getString(R.string.tips_loading));
        }
        this.listView.setActive(false);
        requestMembers();
    }
}

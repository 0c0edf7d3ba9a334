/*
 * Builds and runs a two-column panel: a list of missions, activities, deliveries or guide hints on
 * the left, and the details and action buttons for the chosen entry on the right. The mode value
 * decides which of these the panel shows. updateClipRect creates every widget for that mode and
 * must run first, because the readers and layout methods write into the missionList, menuList and
 * detail boxes it makes. onResult passes server replies through parseMissionPacket into
 * readMissionList, readDeliveryList, the acceptable-quest reader or addGuideHints.
 * showMissionDetail, selectMallItem, selectGiftItem and selectPropItem each call updateButtons to
 * switch visibility, then stack the visible rows top to bottom. The static action methods work on
 * the same selection state: showAccepted, selectedIndex and selectedItem.
 */
package mmo3.android.trade;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.lantenor.game.uc.R;
import mmo3.android.ui.PopupDialog;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item3;
import game.android.battle.ItemStack;
import game.android.battle.EquipItem;
import game.android.battle.Item2;
import game.android.battle.QuestData;
import mmo3.android.chatinput.RewardPanel;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ExpandableMenu;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.CharacterMenu;
import app.android.barrier.SocietyPanel;
import app.android.barrier.ChatInfo;
import app.android.barrier.ShopPanel;
import app.android.barrier.TabPanel;
import mmo3.android.archive.Layout;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

/**
 * The widget fields form two sets. mainBox and contentScroll hold the mission layout built by
 * buildRewardLayout. detailBox and detailScroll hold the activity, delivery and guide layout.
 * Which set exists depends on mode, so many fields stay null in a given mode, and the methods
 * null-check them.
 */
public final class MissionPanel extends MenuPanel {

    /**
     * Scrolls mainBox. Created in every mode except 2 and 3, so it is null only in those two.
     */
    private KineticPanel contentScroll;
    /**
     * Holds menuList in the left column. Created only when mode is neither 0 nor 4.
     */
    private KineticPanel leftScroll;
    /**
     * Scrolls detailBox. Created in every mode except 4. selectGiftItem resizes it to leave room
     * for the route button.
     */
    KineticPanel detailScroll;
    /**
     * Holds the mission rows built by buildRewardLayout. showMissionDetail recomputes its height
     * after each layout, and that height is what contentScroll scrolls over.
     */
    private ContainerWidget mainBox;
    /**
     * Covers the content area with a message whenever there is nothing to show. It starts with the
     * loading text; updateButtons later swaps in the text it is given.
     */
    private TextLabel loadingLabel;
    /**
     * Description row of the mission layout; titleText wraps inside it, and its height grows with
     * the wrapped text.
     */
    private ContainerWidget titleBox;
    private TextLabel titleText;
    private ContainerWidget goalBox;
    private TextLabel goalText;
    /**
     * Framed area holding the reward amounts, reward items and finish-condition items. All child
     * coordinates are relative to this frame.
     */
    private ImageWidget rewardFrame;
    /**
     * Four amount slots whose icons, in index order, are silver, exp, copper and honor.
     * showMissionDetail fills index i from the i-th entry of its reward array.
     */
    private ContainerWidget[] rewardSlots;
    private ImageWidget[] rewardIcons;
    private TextLabel[] rewardCounts;
    /**
     * Row of up to five ItemSlots filled from QuestData.rewardItems.
     */
    private ContainerWidget selectableBox;
    ItemSlot[] selectableItems;
    private TextLabel selectableTitle;
    /**
     * Up to five clickable rows filled from QuestData.finishConditions. Each row pairs the icon in
     * questItemIcons with the name in questItemNames at the same index.
     */
    private ClickableView[] questItems;
    /**
     * Expandable list used in modes 0 and 4 instead of menuList. Submenus 7 and 8 (added in mode
     * 4) hold accepted and acceptable missions. In mode 0, readMissionList and readDeliveryList
     * fill submenus 10 and 11.
     */
    public SubMenuPanel missionList;
    /**
     * Shown only for guide entries (layout kind 4 in updateButtons). Created only in the fallback
     * branch of updateClipRect.
     */
    private ClickableView goAheadButton;
    /**
     * Description row used only by guide entries through selectPropItem. Exists only in mode 0.
     */
    ContainerWidget descBox2;
    TextLabel descLabel2;
    ItemSlot[] questItemIcons;
    private TextLabel[] questItemNames;
    private ContainerWidget contentBox;
    private TextLabel contentText;
    /**
     * The hidden flag of this button doubles as the followed state. showMissionDetail sets it from
     * GameState.isMissionFollowed, and toggleFollow reads it to choose between removing and adding
     * a follow.
     */
    ClickableView followButton;
    /**
     * Mode 4 only. Shown together with find-way while the accepted submenu is current.
     */
    private ClickableView deleteButton;
    /**
     * Mode 4 only. Fills the same bottom row as delete and find-way, and is shown instead of them
     * when showAccepted is false.
     */
    private ClickableView acceptButton;
    /**
     * loadedCount and availableCount both take the entry count of the last reply to opcode 179, or
     * 0 when that reply yields nothing.
     */
    private int loadedCount;
    private int availableCount;
    /**
     * Holds the activity, delivery and guide rows. Each select method sets its height to the
     * bottom of the last visible row plus GAP.
     */
    ContainerWidget detailBox;
    ContainerWidget descBox;
    TextLabel descLabel;
    /**
     * Exists only in modes 0 and 3.
     */
    ContainerWidget timeBox;
    TextLabel timeLabel;
    ContainerWidget levelBox;
    TextLabel levelLabel;
    ContainerWidget rewardBox;
    /**
     * Lays out the four amounts and the item rewards for activities and deliveries. After
     * layoutRewards, its height sizes rewardBox.
     */
    RewardPanel rewardPanel;
    /**
     * Exists only in modes 0 and 2. Shows whether the delivery's quest is complete.
     */
    ContainerWidget completionBox;
    TextLabel completionLabel;
    /**
     * Line just above the bottom button row. selectMallItem and selectGiftItem show it only when
     * their button is shown.
     */
    ImageWidget bottomSeparator;
    /**
     * Present in mode 3 and in the fallback mode. selectMallItem hides it for kind-1 activities
     * that have no route target.
     */
    ClickableView participateButton;
    /**
     * Flat list used when mode is neither 0 nor 4. The readers append fixed items to it.
     */
    public MenuList menuList;
    /**
     * Created in every mode except 3. Mode 4 wires it to itemClickListener; the other modes wire
     * it to actionClickListener.
     */
    public ClickableView findWayButton;
    /**
     * Called with 0 after every non-null reply handled by onResult.
     */
    private IntArrayCallback listener;
    /**
     * Scrolls missionList in modes 0 and 4; in mode 4 it starts below headerLabel.
     */
    private KineticPanel headerScroll;
    private TextLabel titleLabel;
    private ImageWidget divider;
    /**
     * Mode 4 only. Shows the accepted mission count, written by showMissionDetail.
     */
    private TextLabel headerLabel = null;
    /**
     * True while submenu 7 (accepted) is the current source of selection. It decides which submenu
     * notifySelect and removeFromSubMenu use, and which bottom buttons show.
     */
    boolean showAccepted = true;
    /**
     * Index of the selected mission within submenu 7 or 8. The delete, follow and find-way actions
     * use it.
     */
    int selectedIndex = 0;
    /**
     * Shown in the mode-4 header. showMissionDetail sets it to 20 when any mission is accepted;
     * onResult sets it to the reply's entry count.
     */
    private int missionLimit = 0;
    /**
     * Current row in mode 0. Its runtime type (GiftItem, CurrencyItem, MallItem or PropItem)
     * decides which action methods respond to it.
     */
    ClickableView selectedItem = null;

    /**
     * The accepted and acceptable labels, in that order.
     */
    private final String[] texts;
    /**
     * touchListener serves menuList selection. itemClickListener is shared by the mode-4 follow,
     * delete and find-way buttons and by the reward item slots. actionClickListener serves accept,
     * participate, go-ahead and the find-way button outside mode 4.
     */
    private OnSelectListener touchListener;
    private ClickListener itemClickListener;
    private ClickListener actionClickListener;
    /**
     * Mode 0 only: the activities read by readMissionList, handed whole to submenu 10.
     */
    private MallItem[] missions;
    /**
     * Mode 0 only: the deliveries read by readDeliveryList for submenu 11. The array is sized to
     * the announced record count.
     */
    private GiftItem[] deliveries;
    /**
     * These match the PropItem guide kinds built in addGuideHints and the cases in goToGuide,
     * whose case labels use the literal values.
     */
    private final int GUIDE_IDENTIFY_EQUIP = 0;
    private final int GUIDE_FOREVER_RIDE = 1;
    private final int GUIDE_LIMIT_RIDE = 2;
    private final int GUIDE_CATCH_PET = 3;
    private final int GUIDE_DISTINGUISH_PET = 4;
    private final int GUIDE_CATCH_SPIRIT_BEAST = 5;
    private final int GUIDE_IDENTIFY_PET = 6;
    private final int GUIDE_ADVANCE_PET = 7;
    private final int GUIDE_MERGE_PET = 8;
    private final int GUIDE_ENCHASE_GEM = 9;
    private final int GUIDE_IDENTIFY_ADVANCED_EQUIP = 10;
    private final int GUIDE_CATCH_SPIRIT_SWORD = 11;
    private final int GUIDE_CATCH_FAIRY = 12;
    private final int GUIDE_JOIN_GUILD = 13;
    private final int GUIDE_BASE_POINT = 14;
    private final int GUIDE_SKILLS_LEARNING = 15;
    private final int GUIDE_BUY_FASHION = 16;
    /**
     * Monster ids compared with each pet's monsterId in addGuideHints. Owning a matching pet
     * suppresses the matching catch hint.
     */
    private final int PET_SPIRIT_BEAST = 40005;
    private final int PET_SPIRIT_SWORD = 40006;
    private final int PET_FAIRY = 40009;
    /**
     * Shop entry indices that goToGuide passes to ShopPanel.setPendingIndex before it asks for a
     * shop panel to open.
     */
    private final int SHOP_ITEM_DISTINGUISH_PET = 40011;
    private final int SHOP_ITEM_FOREVER_RIDE = 263399;
    private final int SHOP_ITEM_LIMIT_RIDE = 262393;
    private final int SHOP_ITEM_IDENTIFY_EQUIP = 9105;
    private final int SHOP_ITEM_IDENTIFY_ADVANCED_EQUIP = 9106;
    private final int SHOP_ITEM_FASHION = 21407;
    private final int SHOP_ITEM_GEM = 30069;
    /**
     * Map id and point used by goToGuide kinds 5, 11 and 12, either to move within the catch map
     * or to transfer to it.
     */
    private final short CATCH_MAP_ID = 10;
    private final byte CATCH_POINT = 41;
    /**
     * Transfer targets for the skills-learning guide, chosen by player.subIndex 1, 2, 4 or 5.
     */
    private final short SCHOOL_1_MAP_ID = 41;
    private final short SCHOOL_2_MAP_ID = 132;
    private final short SCHOOL_4_MAP_ID = 1056;
    private final short SCHOOL_5_MAP_ID = 1059;
    private final byte SCHOOL_1_POINT = 1;
    private final byte SCHOOL_2_POINT = 1;
    private final byte SCHOOL_4_POINT = 9;
    private final byte SCHOOL_5_POINT = 3;
    /**
     * The no-argument constructor sets -1. Values 0, 2, 3 and 4 select the layouts built in
     * updateClipRect; any other value takes the fallback branches.
     */
    int mode;
    /**
     * Quest list given to the constructor. onResult replaces it with the result of
     * parseMissionPacket on opcode 179.
     */
    private QuestData[] questDatas;

    /**
     * Uses mode -1, which takes the fallback branches of updateClipRect and updateButtons, and
     * passes the player's accepted-quest array as the quest list.
     */
    public MissionPanel() {
        this(-1, GameState.instance.player.skillBook);
    }

    /**
     * Only stores state and creates the handlers. No widget exists until updateClipRect runs, so
     * the layout and reader methods must not be called before it.
     */
    public MissionPanel(int mode, QuestData[] quests) {
        super(13502);
        this.texts = new String[] {
            MainActivity.instance.getString(R.string.have_accept),
            MainActivity.instance.getString(R.string.acceptable)
        };
        this.touchListener = new ItemTouchHandler(this);
        this.itemClickListener = new ButtonClickHandler(this);
        this.actionClickListener = new MissionListHandler(this);
        this.missions = null;
        this.deliveries = null;
        this.mode = mode;
        this.questDatas = quests;
    }

    /**
     * Looks up the entry at index n in the current submenu (7 when showAccepted, else 8), keeps
     * its quest name, then removes that entry. The two ternaries are written differently but
     * resolve to the same submenu.
     */
    private String getMissionName(final short n) {
        final CurrencyItem entry = (CurrencyItem)this.missionList.notifySelect(this.showAccepted ? 7 : 8, n);
        String name = null;
        if (entry != null && entry.getQuest() != null) {
            name = entry.getQuest().name;
        }
        // The entry is removed even when no name was found.
        this.missionList.removeFromSubMenu(!this.showAccepted ? 8 : 7, n);
        return name;
    }

    /**
     * Reads n activity records, each in this order: int id, name UTF, kind byte, UTF, four ints,
     * an item count (each item a short length followed by that many bytes for Item3.parseItem),
     * two more UTFs. Kind 1 then adds a short-length quest blob, a short and a byte. Any change to
     * this order misaligns every later record, and an IOException aborts the whole list.
     */
    private void readMissionList(final int n, final DataInputStream dataInputStream) throws IOException {
        if (this.mode == 0) {
            // Mode 0 collects the entries for submenu 10; other modes append each one straight to
            // menuList.
            this.missions = new MallItem[n];
        }
        QuestData questData = null;
        for (int i = 0; i < n; ++i) {
            // Cleared for each record, so a non-kind-1 record, or a kind-1 record with an empty
            // quest blob, carries no quest over from the record before it.
            questData = null;
            final int int1 = dataInputStream.readInt();
            final String utf = dataInputStream.readUTF();
            final byte byte1 = dataInputStream.readByte();
            final String utf2 = dataInputStream.readUTF();
            final int int2 = dataInputStream.readInt();
            final int int3 = dataInputStream.readInt();
            final int int4 = dataInputStream.readInt();
            final int int5 = dataInputStream.readInt();
            final Item3[] array2 = new Item3[dataInputStream.readInt()];
            for (int j = 0; j < array2.length; ++j) {
                // Each item is length-prefixed. readFully throws EOFException if the stream holds
                // fewer bytes than the prefix claims.
                final byte[] array3 = new byte[dataInputStream.readShort()];
                dataInputStream.readFully(array3);
                array2[j] = Item3.parseItem(array3);
            }
            final String utf3 = dataInputStream.readUTF();
            final String utf4 = dataInputStream.readUTF();
            if (byte1 == 1) {
                final short short1 = dataInputStream.readShort();
                // A length of 0 or less means there is no quest blob, but the route fields after
                // it are still read so the stream stays aligned.
                if (short1 > 0) {
                    final byte[] data = new byte[short1];
                    dataInputStream.readFully(data);
                    questData = QuestData.parse(data);
                }
                final short short2 = dataInputStream.readShort();
                final byte byte2 = dataInputStream.readByte();
                // A nextQuestId or nextQuestType of 0 means no route target. For kind 1,
                // selectMallItem then hides the participate button.
                if (questData != null) {
                    questData.nextQuestId = short2;
                    questData.nextQuestType = byte2;
                }
            }
            MallItem mallItem;
            if (this.mode == 0) {
                // The id gets 0x8000 OR'ed in. Row height is sizes[1]*5/4, so 40 gives 50. Mode 0
                // sizes rows to missionList; other modes size them to menuList.
                mallItem = new MallItem(int1 | 0x8000, this.missionList.width, GameState.sizes[1] * 5 >> 2);
            }
            else {
                mallItem = new MallItem(int1 | 0x8000, this.menuList.width, GameState.sizes[1] * 5 >> 2);
            }
            // setData takes the quest (possibly null), the name, the kind and the other strings.
            // setSlots takes the four ints and the parsed items.
            mallItem.setData(questData, utf, byte1, utf2, "", utf3, utf4);
            mallItem.setSlots(int2, int3, int4, int5, array2);
            if (this.mode == 0) {
                this.missions[i] = mallItem;
            }
            else {
                this.menuList.addFixedItem(mallItem);
            }
        }
        if (this.mode == 0) {
            // Hands the whole array to submenu 10 at its current position.
            this.missionList.refreshSubMenu(10, this.missions, this.missionList.indexOfId(10), false);
        }
    }

    /**
     * Lays out the mode-4 mission view top to bottom: header count, title, description, goal,
     * reward frame (amounts, reward items, finish-condition items) and summary. Each row is placed
     * from the bottom of the previous visible row, so empty sections take no space. A null quest
     * only updates the header and switches to the "no such kind" message.
     */
    private void showMissionDetail(final QuestData questData) {
        final int countAcceptedMissions = countAcceptedMissions();
        // With any accepted mission the header reads "count / 20" and missionLimit becomes 20.
        // Otherwise it shows missionLimit alone, which onResult may have set from the last reply.
        if (countAcceptedMissions > 0) {
            this.missionLimit = 20;
            if (this.headerLabel != null) {
                this.headerLabel.setPlainText(MainActivity.instance.getString(R.string.mission_num) + MainActivity.instance.getString(R.string.colon_chn) + countAcceptedMissions + " / " + this.missionLimit);
            }
        }
        else if (this.headerLabel != null) {
            this.headerLabel.setPlainText(MainActivity.instance.getString(R.string.mission_num) + MainActivity.instance.getString(R.string.colon_chn) + this.missionLimit);
        }
        if (questData == null) {
            this.updateButtons(false, MainActivity.instance.getString(R.string.tip_no_such_kind_mission), (byte)3);
            return;
        }
        // Layout kind 3 switches on the mission widgets. In mode 4 the kind is ignored and the
        // visible buttons follow showAccepted.
        this.updateButtons(true, MainActivity.instance.getString(R.string.tip_no_such_kind_mission), (byte)3);
        // The title is the name, an opening bracket, the level prefix, minLevel and a closing
        // bracket.
        this.titleLabel.setPlainText(questData.name + MainActivity.instance.getString(R.string.left_middle_brackets) + MainActivity.instance.getString(R.string.lveng) + (int)questData.minLevel + MainActivity.instance.getString(R.string.right_middle_brackets));
        if (this.followButton != null) {
            // A hidden button marks a followed mission; toggleFollow relies on this.
            this.followButton.setHidden(GameState.isMissionFollowed(questData.id));
        }
        // Each text row is at least ROW_HEIGHT + GAP tall. The next row starts GAP below it, or at
        // this row's y when this row is hidden.
        if (questData.description != null && questData.description.trim().length() > 0) {
            this.titleBox.setActive(true);
            this.titleText.setJustifiedText(questData.description, true);
            this.titleBox.height = this.titleText.height;
            if (this.titleBox.height < Layout.ROW_HEIGHT + Layout.GAP) {
                this.titleBox.height = Layout.ROW_HEIGHT + Layout.GAP;
            }
            this.goalBox.y = this.titleBox.y + this.titleBox.height + Layout.GAP;
        }
        else {
            this.titleBox.setActive(false);
            this.goalBox.y = this.titleBox.y;
        }
        final String goalText = questData.buildDescription();
        if (goalText != null && goalText.trim().length() > 0) {
            this.goalBox.setActive(true);
            this.goalText.setJustifiedText(goalText, true);
            this.goalBox.height = this.goalText.height;
            if (this.goalBox.height < Layout.ROW_HEIGHT + Layout.GAP) {
                this.goalBox.height = Layout.ROW_HEIGHT + Layout.GAP;
            }
            // The extra half row leaves room for the frame's label, which buildRewardLayout places
            // at y = -ROW_HEIGHT/2 inside the frame.
            this.rewardFrame.y = this.goalBox.y + this.goalBox.height + Layout.GAP + (Layout.ROW_HEIGHT >> 1);
        }
        else {
            this.goalBox.setActive(false);
            this.rewardFrame.y = this.goalBox.y + (Layout.ROW_HEIGHT >> 1);
        }
        // Entry i of this array fills rewardSlots[i], whose icon was set in buildRewardLayout.
        final int[] array = { questData.goldReward, questData.expReward, questData.moneyReward, questData.honorReward };
        // start is the frame-relative y of the first amount row. If nothing is placed below it,
        // end equals start and the frame is hidden.
        final int start = (Layout.ROW_HEIGHT >> 1) + Layout.GAP;
        final int n2 = this.rewardFrame.width / 15;
        int n = start;
        int i = 0;
        int n3 = 0;
        // Only positive amounts get a slot, packed two per row by n3, the count placed so far.
        // Even n3 goes in the left column and odd n3 in the right; the third placed amount starts
        // a new row sizes[1] lower. Example: frame width 300 gives n2 = 20, so left x = 20 and
        // right x = 100 + 20 + 20 = 140. Amounts {0, 500, 30, 0} put exp on the left and money on
        // the right of the first row.
        while (i < array.length) {
            if (array[i] <= 0) {
                this.rewardSlots[i].setActive(false);
            }
            else {
                if (n3 == this.rewardSlots.length >> 1) {
                    n += GameState.sizes[1];
                }
                this.rewardCounts[i].setPlainText("" + array[i]);
                this.rewardSlots[i].setActive(true);
                this.rewardSlots[i].x = (n3 & 0x1) * (this.rewardFrame.width / 3 + n2) + n2;
                this.rewardSlots[i].y = n;
                ++n3;
            }
            ++i;
        }
        // After any amount row, n moves below it. With no amounts, n stays at start.
        if (n3 > 0) {
            n += GameState.sizes[1] + Layout.GAP;
        }
        this.selectableBox.y = n;
        // Reward items fill up to five slots in order. Slots with no matching item are hidden, and
        // items past the fifth get no slot.
        if (questData.rewardItems != null && questData.rewardItems.length > 0) {
            for (int j = 0; j < this.selectableItems.length; ++j) {
                if (j >= questData.rewardItems.length) {
                    this.selectableItems[j].setActive(false);
                }
                else {
                    this.selectableItems[j].setActive(true);
                    this.selectableItems[j].setStack(questData.rewardItems[j]);
                }
            }
            this.selectableBox.setActive(true);
            // selectableBox keeps the y set from n above; n then moves past the box.
            n += this.selectableBox.height + Layout.GAP;
        }
        else {
            this.selectableBox.setActive(false);
        }
        // n4 sums the height of the shown finish-condition rows, each sizes[1] + GAP tall and
        // stacked from n.
        int n4 = 0;
        if (questData.finishConditions != null && questData.finishConditions.length > 0) {
            for (int k = 0; k < this.questItems.length; ++k) {
                if (k >= questData.finishConditions.length) {
                    this.questItems[k].setActive(false);
                }
                else {
                    this.questItems[k].setActive(true);
                    this.questItemIcons[k].setStack(questData.finishConditions[k]);
                    this.questItemNames[k].setPlainText(questData.finishConditions[k].item.name);
                    // With sizes[1] = 40 and GAP = 4, rows sit at n, n + 44 and n + 88.
                    this.questItems[k].y = (GameState.sizes[1] + Layout.GAP) * k + n;
                    n4 += GameState.sizes[1] + Layout.GAP;
                }
            }
        }
        else {
            for (int l = 0; l < this.questItems.length; ++l) {
                this.questItems[l].setActive(false);
            }
        }
        if (n4 > 0) {
            this.selectableTitle.setActive(true);
            // Centres the label on the stacked rows: (n4 - GAP - ROW_HEIGHT) / 2 + n, because the
            // shift binds after the subtraction. Example: two rows (n4 = 88), GAP = 4 and
            // ROW_HEIGHT = 30 give n + 27.
            this.selectableTitle.y = (n4 - Layout.GAP - Layout.ROW_HEIGHT >> 1) + n;
        }
        else {
            this.selectableTitle.setActive(false);
        }
        // end equals start only when no amount, reward item or condition was shown. In that case
        // the frame is hidden and contentBox takes its place; otherwise the frame reaches end plus
        // BOTTOM_PAD.
        final int end = n + n4;
        if (end != start) {
            this.rewardFrame.setActive(true);
            this.rewardFrame.height = end + Layout.BOTTOM_PAD;
            this.contentBox.y = this.rewardFrame.y + this.rewardFrame.height + Layout.GAP;
        }
        else {
            this.rewardFrame.setActive(false);
            this.contentBox.y = this.rewardFrame.y;
        }
        // n5 tracks the bottom of the content column in mainBox coordinates.
        int n5 = this.contentBox.y;
        final String summary = questData.summary;
        if (summary != null && summary.trim().length() > 0) {
            this.contentText.setJustifiedText(summary, true);
            this.contentBox.height = this.contentText.height;
            if (this.contentBox.height < Layout.ROW_HEIGHT + Layout.GAP) {
                this.contentBox.height = Layout.ROW_HEIGHT + Layout.GAP;
            }
            this.contentBox.setActive(true);
            n5 += this.contentBox.height;
        }
        else {
            this.contentBox.setActive(false);
        }
        // mainBox height is set before contentScroll.reset(), so the reset sees the new content
        // size.
        this.mainBox.height = n5 + Layout.GAP;
        this.contentScroll.reset();
    }

    /**
     * Static entry point so code holding the panel can run the private mission layout.
     */
    static void showMissionDetail(MissionPanel panel, QuestData questData) {
        panel.showMissionDetail(questData);
    }

    /**
     * Lays out an activity in the detail area as description, time, level and reward rows. Each
     * row is pushed down by the previous visible row plus GAP and half a row. A kind-1 activity
     * shows the participate button only when it has a route target; other kinds always show it.
     */
    static void selectMallItem(MissionPanel panel, MallItem activity) {
        if (activity == null) {
            panel.updateButtons(false, MainActivity.instance.getString(R.string.tip_no_such_kind_mission), (byte)1);
            return;
        }
        panel.updateButtons(true, MainActivity.instance.getString(R.string.tip_no_such_kind_mission), (byte)1);
        if (activity.kind == 1 && (activity.quest == null || activity.quest.nextQuestId == 0 || activity.quest.nextQuestType == 0)) {
            if (panel.participateButton != null) {
                panel.participateButton.setActive(false);
            }
            if (panel.bottomSeparator != null) {
                panel.bottomSeparator.setActive(false);
            }
        }
        else {
            if (panel.participateButton != null) {
                panel.participateButton.setActive(true);
            }
            if (panel.bottomSeparator != null) {
                panel.bottomSeparator.setActive(true);
            }
        }
        int n;
        if (activity.description != null && activity.description.trim().length() > 0) {
            panel.descBox.setActive(true);
            panel.descLabel.setJustifiedText(activity.description, true);
            panel.descBox.height = panel.descLabel.height;
            if (panel.descBox.height < Layout.ROW_HEIGHT + Layout.GAP) {
                panel.descBox.height = Layout.ROW_HEIGHT + Layout.GAP;
            }
            // Example with ROW_HEIGHT 30, GAP 4 and a one-line description 20 high: the height is
            // raised to 34, so timeBox.y = descBox.y + 34 + 4 + 15.
            n = panel.descBox.y + panel.descBox.height + Layout.GAP + (Layout.ROW_HEIGHT >> 1);
        }
        else {
            panel.descBox.setActive(false);
            n = panel.descBox.y + (Layout.ROW_HEIGHT >> 1);
        }
        panel.timeBox.y = n;
        int n2;
        if (activity.timeText != null && activity.timeText.trim().length() > 0) {
            panel.timeBox.setActive(true);
            panel.timeLabel.setJustifiedText(activity.timeText, true);
            panel.timeBox.height = panel.timeLabel.height;
            if (panel.timeBox.height < Layout.ROW_HEIGHT + Layout.GAP) {
                panel.timeBox.height = Layout.ROW_HEIGHT + Layout.GAP;
            }
            n2 = n + (panel.timeBox.height + Layout.GAP + (Layout.ROW_HEIGHT >> 1));
        }
        else {
            panel.timeBox.setActive(false);
            n2 = n + (Layout.ROW_HEIGHT >> 1);
        }
        panel.levelBox.y = n2;
        final String levelText = activity.levelText;
        int n3;
        if (levelText != null && levelText.trim().length() > 0) {
            panel.levelBox.setActive(true);
            panel.levelLabel.setJustifiedText(levelText, true);
            panel.levelBox.height = panel.levelLabel.height;
            if (panel.levelBox.height < Layout.ROW_HEIGHT + Layout.GAP) {
                panel.levelBox.height = Layout.ROW_HEIGHT + Layout.GAP;
            }
            n3 = n2 + (panel.levelBox.height + Layout.GAP + (Layout.ROW_HEIGHT >> 1));
        }
        else {
            panel.levelBox.setActive(false);
            n3 = n2 + (Layout.ROW_HEIGHT >> 1);
        }
        panel.rewardBox.y = n3;
        // The reward row shows when any of the four amounts sum above zero or the first item
        // reward exists. This reads itemRewards[0], so the array must have at least one element.
        if (activity.silverReward + activity.expReward + activity.copperReward + activity.honorReward > 0 || activity.itemRewards[0] != null) {
            panel.rewardBox.setActive(true);
            panel.rewardPanel.layoutRewards(activity.silverReward, activity.expReward, activity.copperReward, activity.honorReward, activity.itemRewards);
            panel.rewardBox.height = panel.rewardPanel.height;
            if (panel.rewardBox.height < Layout.ROW_HEIGHT + Layout.GAP) {
                panel.rewardBox.height = Layout.ROW_HEIGHT + Layout.GAP;
            }
            // Unlike the rows above, no GAP or half row is added after the rewards; detailBox then
            // ends GAP past this bottom.
            n3 += panel.rewardBox.height;
        }
        else {
            panel.rewardBox.setActive(false);
        }
        panel.detailBox.height = Layout.GAP + n3;
        panel.detailScroll.reset();
    }

    /**
     * Guide entries show only descBox2. detailBox height is the description's bottom plus GAP, or
     * just GAP when the guide has no description, because n stays 0.
     */
    static void selectPropItem(MissionPanel panel, PropItem guide) {
        int n = 0;
        if (guide == null) {
            panel.updateButtons(false, MainActivity.instance.getString(R.string.tip_no_such_kind_mission), (byte)4);
            return;
        }
        panel.updateButtons(true, MainActivity.instance.getString(R.string.tip_no_such_kind_mission), (byte)4);
        if (guide.description != null && guide.description.trim().length() > 0) {
            panel.descBox2.setActive(true);
            panel.descLabel2.setJustifiedText(guide.description, true);
            panel.descBox2.height = panel.descLabel2.height;
            if (panel.descBox2.height < Layout.ROW_HEIGHT + Layout.GAP) {
                panel.descBox2.height = Layout.ROW_HEIGHT + Layout.GAP;
            }
            n = panel.descBox2.y + panel.descBox2.height;
        }
        else {
            panel.descBox2.setActive(false);
        }
        panel.detailBox.height = n + Layout.GAP;
        panel.detailScroll.reset();
    }

    /**
     * Lays out a delivery as route button, description, level, rewards and completion state. With
     * a route target the find-way button shows and detailScroll shrinks to make room for it.
     * Without one the scroll takes the panel height minus 8 × PAD (PAD << 2 << 1), so PAD 5 gives
     * height − 40.
     */
    static void selectGiftItem(MissionPanel panel, GiftItem delivery) {
        if (delivery == null) {
            panel.updateButtons(false, MainActivity.instance.getString(R.string.tip_no_such_kind_mission), (byte)2);
            return;
        }
        panel.updateButtons(true, MainActivity.instance.getString(R.string.tip_no_such_kind_mission), (byte)2);
        if (delivery.quest != null && delivery.quest.nextQuestId != 0 && delivery.quest.nextQuestType != 0) {
            if (panel.findWayButton != null) {
                panel.findWayButton.setActive(true);
            }
            if (panel.bottomSeparator != null) {
                // Leaves 4 × INNER_PAD plus the button height below the scroll.
                panel.detailScroll.height = panel.height - (Layout.INNER_PAD << 2) - panel.findWayButton.height;
                panel.bottomSeparator.setActive(true);
            }
        }
        else {
            if (panel.findWayButton != null) {
                panel.detailScroll.height = panel.height - (Layout.PAD << 2 << 1);
                panel.findWayButton.setActive(false);
            }
            if (panel.bottomSeparator != null) {
                panel.bottomSeparator.setActive(false);
            }
        }
        int n;
        if (delivery.description != null && delivery.description.trim().length() > 0) {
            panel.descBox.setActive(true);
            panel.descLabel.setJustifiedText(delivery.description, true);
            panel.descBox.height = panel.descLabel.height;
            if (panel.descBox.height < Layout.ROW_HEIGHT + Layout.GAP) {
                panel.descBox.height = Layout.ROW_HEIGHT + Layout.GAP;
            }
            n = panel.descBox.y + panel.descBox.height + Layout.GAP;
        }
        else {
            panel.descBox.setActive(false);
            n = panel.descBox.y;
        }
        panel.levelBox.y = n;
        final String levelText = delivery.levelText;
        int n2;
        if (levelText != null && levelText.trim().length() > 0) {
            panel.levelBox.setActive(true);
            panel.levelLabel.setJustifiedText(levelText, true);
            panel.levelBox.height = panel.levelLabel.height;
            if (panel.levelBox.height < Layout.ROW_HEIGHT + Layout.GAP) {
                panel.levelBox.height = Layout.ROW_HEIGHT + Layout.GAP;
            }
            n2 = n + (panel.levelBox.height + Layout.GAP + (Layout.ROW_HEIGHT >> 1));
        }
        else {
            panel.levelBox.setActive(false);
            n2 = n + (Layout.ROW_HEIGHT >> 1);
        }
        panel.rewardBox.y = n2;
        int n3;
        // The item array's length counts here, so any item reward shows the row. Unlike
        // selectMallItem, the reward row is not raised to a minimum height.
        if (delivery.silverReward + delivery.expReward + delivery.copperReward + delivery.honorReward + delivery.itemRewards.length > 0) {
            panel.rewardBox.setActive(true);
            panel.rewardPanel.layoutRewards(delivery.silverReward, delivery.expReward, delivery.copperReward, delivery.honorReward, delivery.itemRewards);
            panel.rewardBox.height = panel.rewardPanel.height;
            // The completion row starts GAP plus half a row below the rewards.
            n3 = panel.rewardBox.height + Layout.GAP + (Layout.ROW_HEIGHT >> 1) + n2;
        }
        else {
            panel.rewardBox.setActive(false);
            n3 = (Layout.ROW_HEIGHT >> 1) + n2;
        }
        panel.completionBox.y = n3;
        // The completion text comes from quest.isComplete(). A delivery without a quest hides the
        // row.
        if (delivery.quest != null) {
            panel.completionBox.setActive(true);
            String state;
            if (delivery.quest.isComplete()) {
                state = MainActivity.instance.getString(R.string.have_achieved);
            }
            else {
                state = MainActivity.instance.getString(R.string.not_achieve);
            }
            panel.completionLabel.setJustifiedText(state, true);
            panel.completionBox.height = panel.completionLabel.height;
            if (panel.completionBox.height < Layout.ROW_HEIGHT + Layout.GAP) {
                panel.completionBox.height = Layout.ROW_HEIGHT + Layout.GAP;
            }
            n3 += panel.completionBox.height;
        }
        else {
            panel.completionBox.setActive(false);
        }
        panel.detailBox.height = n3 + Layout.GAP;
        panel.detailScroll.reset();
    }

    /**
     * Switches widget visibility for the current mode. b says whether there is content to show;
     * text is the message for loadingLabel when there is not. b2 names the layout: 1 activity, 2
     * delivery, 3 mission, 4 guide, 0 after list loading. Mode 4 ignores b2, modes 2 and 3 only
     * toggle their detail rows by b, and other modes pick a layout by b2.
     */
    private void updateButtons(final boolean b, final String text, final byte b2) {
        if (this.mode == 4) {
            if (b) {
                if (this.mainBox != null) {
                    this.mainBox.setActive(true);
                }
                this.contentScroll.setActive(true);
                this.loadingLabel.setActive(false);
                this.titleLabel.setActive(true);
                this.divider.setActive(true);
                // Accepted missions get find-way and delete, plus follow when GameState.followMode
                // is 0. Acceptable missions get only the accept button.
                this.findWayButton.setActive(this.showAccepted);
                this.acceptButton.setActive(!this.showAccepted);
                if (this.deleteButton != null) {
                    this.deleteButton.setActive(this.showAccepted);
                }
                if (this.followButton != null && GameState.followMode == 0) {
                    this.followButton.setActive(this.showAccepted);
                }
            }
            else {
                if (this.mainBox != null) {
                    this.mainBox.setActive(false);
                }
                this.contentScroll.setActive(false);
                this.loadingLabel.setActive(true);
                this.loadingLabel.setPlainText(text);
                this.titleLabel.setActive(false);
                this.divider.setActive(false);
                this.findWayButton.setActive(false);
                this.acceptButton.setActive(false);
                if (this.deleteButton != null) {
                    this.deleteButton.setActive(false);
                }
                if (this.followButton != null) {
                    this.followButton.setActive(false);
                }
            }
        }
        else if (this.mode == 3 || this.mode == 2) {
            // In modes 2 and 3 the buttons are untouched and the label text is left as it is.
            // timeBox is toggled only in mode 3 and completionBox only in mode 2, matching where
            // updateClipRect creates them.
            if (this.detailScroll != null) {
                this.detailScroll.setActive(b);
            }
            if (this.descBox != null) {
                this.descBox.setActive(b);
            }
            if (this.mode == 3 && this.timeBox != null) {
                this.timeBox.setActive(b);
            }
            if (this.levelBox != null) {
                this.levelBox.setActive(b);
            }
            if (this.rewardBox != null) {
                this.rewardBox.setActive(b);
            }
            if (this.mode == 2 && this.completionBox != null) {
                this.completionBox.setActive(b);
            }
            if (this.loadingLabel != null) {
                this.loadingLabel.setActive(!b);
            }
        }
        else if (b) {
            switch (b2) {
                // Activity layout: hides the mission widgets and turns on detailBox with the
                // description, time, level and reward rows. selectMallItem then hides the rows
                // that have no data.
                case 1: {
                    if (this.mainBox != null) {
                        this.mainBox.setActive(false);
                    }
                    this.contentScroll.setActive(false);
                    this.loadingLabel.setActive(true);
                    this.loadingLabel.setPlainText(text);
                    this.titleLabel.setActive(false);
                    this.divider.setActive(false);
                    this.findWayButton.setActive(false);
                    if (this.deleteButton != null) {
                        this.deleteButton.setActive(false);
                    }
                    if (this.followButton != null) {
                        this.followButton.setActive(false);
                    }
                    if (this.detailBox != null) {
                        this.detailBox.setActive(true);
                    }
                    if (this.detailScroll != null) {
                        this.detailScroll.setActive(true);
                    }
                    if (this.descBox != null) {
                        this.descBox.setActive(true);
                    }
                    if (this.timeBox != null) {
                        this.timeBox.setActive(true);
                    }
                    if (this.levelBox != null) {
                        this.levelBox.setActive(true);
                    }
                    if (this.rewardBox != null) {
                        this.rewardBox.setActive(true);
                    }
                    if (this.completionBox != null) {
                        this.completionBox.setActive(false);
                    }
                    if (this.descBox2 != null) {
                        this.descBox2.setActive(false);
                    }
                    if (this.goAheadButton != null) {
                        this.goAheadButton.setActive(false);
                    }
                    break;
                }
                // Delivery layout: like case 1, but without the time row and with the completion
                // row.
                case 2: {
                    if (this.mainBox != null) {
                        this.mainBox.setActive(false);
                    }
                    this.contentScroll.setActive(false);
                    this.loadingLabel.setActive(true);
                    this.loadingLabel.setPlainText(text);
                    this.titleLabel.setActive(false);
                    this.divider.setActive(false);
                    this.findWayButton.setActive(false);
                    if (this.deleteButton != null) {
                        this.deleteButton.setActive(false);
                    }
                    if (this.followButton != null) {
                        this.followButton.setActive(false);
                    }
                    if (this.detailBox != null) {
                        this.detailBox.setActive(true);
                    }
                    if (this.detailScroll != null) {
                        this.detailScroll.setActive(true);
                    }
                    if (this.descBox != null) {
                        this.descBox.setActive(true);
                    }
                    if (this.timeBox != null) {
                        this.timeBox.setActive(false);
                    }
                    if (this.levelBox != null) {
                        this.levelBox.setActive(true);
                    }
                    if (this.rewardBox != null) {
                        this.rewardBox.setActive(true);
                    }
                    if (this.completionBox != null) {
                        this.completionBox.setActive(true);
                    }
                    if (this.descBox2 != null) {
                        this.descBox2.setActive(false);
                    }
                    if (this.goAheadButton != null) {
                        this.goAheadButton.setActive(false);
                    }
                    break;
                }
                // Mission layout: hides every detail row and shows mainBox with the title and
                // divider. The delete button shows regardless of showAccepted, while find-way and
                // follow track it.
                case 3: {
                    if (this.detailBox != null) {
                        this.detailBox.setActive(false);
                    }
                    if (this.detailScroll != null) {
                        this.detailScroll.setActive(false);
                    }
                    if (this.descBox != null) {
                        this.descBox.setActive(false);
                    }
                    if (this.timeBox != null) {
                        this.timeBox.setActive(false);
                    }
                    if (this.levelBox != null) {
                        this.levelBox.setActive(false);
                    }
                    if (this.rewardBox != null) {
                        this.rewardBox.setActive(false);
                    }
                    if (this.completionBox != null) {
                        this.completionBox.setActive(false);
                    }
                    if (this.mainBox != null) {
                        this.mainBox.setActive(true);
                    }
                    this.contentScroll.setActive(true);
                    this.loadingLabel.setActive(false);
                    this.titleLabel.setActive(true);
                    this.divider.setActive(true);
                    this.findWayButton.setActive(this.showAccepted);
                    if (this.deleteButton != null) {
                        this.deleteButton.setActive(true);
                    }
                    if (this.followButton != null && GameState.followMode == 0) {
                        this.followButton.setActive(this.showAccepted);
                    }
                    if (this.descBox2 != null) {
                        this.descBox2.setActive(false);
                    }
                    if (this.goAheadButton != null) {
                        this.goAheadButton.setActive(false);
                    }
                    break;
                }
                // Guide layout shows detailBox, detailScroll and the go-ahead button. descBox2 is
                // switched on by selectPropItem.
                case 4: {
                    if (this.mainBox != null) {
                        this.mainBox.setActive(false);
                    }
                    this.contentScroll.setActive(false);
                    this.loadingLabel.setActive(false);
                    this.titleLabel.setActive(false);
                    this.divider.setActive(false);
                    this.findWayButton.setActive(false);
                    if (this.deleteButton != null) {
                        this.deleteButton.setActive(false);
                    }
                    if (this.followButton != null) {
                        this.followButton.setActive(false);
                    }
                    if (this.detailScroll != null) {
                        this.detailScroll.setActive(true);
                    }
                    if (this.descBox != null) {
                        this.descBox.setActive(false);
                    }
                    if (this.timeBox != null) {
                        this.timeBox.setActive(false);
                    }
                    if (this.levelBox != null) {
                        this.levelBox.setActive(false);
                    }
                    if (this.rewardBox != null) {
                        this.rewardBox.setActive(false);
                    }
                    if (this.completionBox != null) {
                        this.completionBox.setActive(false);
                    }
                    if (this.detailBox != null) {
                        this.detailBox.setActive(true);
                    }
                    if (this.goAheadButton != null) {
                        this.goAheadButton.setActive(true);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        else {
            // No content: hides the detail area and shows the message. A null text keeps whatever
            // message was there before.
            if (this.detailBox != null) {
                this.detailBox.setActive(false);
            }
            if (this.loadingLabel != null) {
                if (text != null) {
                    this.loadingLabel.setPlainText(text);
                }
                this.loadingLabel.setActive(true);
            }
        }
    }

    /**
     * Reads the reply's first byte as the list type. Type 3 rebuilds the guide hints and returns
     * null without reading further. Otherwise an int count follows, and a count of 0 or less
     * returns null. Types 1, 2 and 4 read activities, deliveries or acceptable quests; other types
     * read nothing. The returned array holds count null slots, and onResult uses only its length.
     */
    private QuestData[] parseMissionPacket(final byte[] array) {
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        QuestData[] array2;
        try {
            final byte byte1 = dataInputStream.readByte();
            if (byte1 == 3) {
                this.addGuideHints();
                return null;
            }
            final int int1 = dataInputStream.readInt();
            if (int1 <= 0) {
                return null;
            }
            array2 = new QuestData[int1];
            switch (byte1) {
                case 1: {
                    this.readMissionList(int1, dataInputStream);
                    // Selects the first row once menuList is filled. menuList is null in modes 0
                    // and 4.
                    if (this.menuList != null && this.menuList.getItemCount() > 0) {
                        this.menuList.selectItem(0);
                    }
                    break;
                }
                case 2: {
                    this.readDeliveryList(int1, dataInputStream);
                    if (this.menuList != null && this.menuList.getItemCount() > 0) {
                        this.menuList.selectItem(0);
                    }
                    break;
                }
                // Acceptable quests: each is a short-length blob parsed with QuestData.parseFull.
                // Blobs of length 0 or less, blobs that fail to parse, and quests whose id is
                // already accepted are all skipped. Example: accepted ids {5, 9} and incoming {5,
                // 7} leave only 7.
                case 4: {
                    final QuestData[] array3 = new QuestData[int1];
                    int count = 0;
                    for (int i = 0; i < int1; ++i) {
                        final short short1 = dataInputStream.readShort();
                        if (short1 > 0) {
                            final byte[] data = new byte[short1];
                            dataInputStream.readFully(data);
                            final QuestData parseFull = QuestData.parseFull(data);
                            if (parseFull != null) {
                                boolean b2 = false;
                                if (GameState.instance.player.skillBook != null) {
                                    for (int j = 0; j < GameState.instance.player.skillBook.length; ++j) {
                                        if (GameState.instance.player.skillBook[j] != null && GameState.instance.player.skillBook[j].id == parseFull.id) {
                                            b2 = true;
                                            break;
                                        }
                                    }
                                }
                                if (!b2) {
                                    array3[count] = parseFull;
                                    count++;
                                }
                            }
                        }
                    }
                    // The kept quests, compacted in order, become CurrencyItems in submenu 8; this
                    // needs missionList, which exists only in modes 0 and 4. When nothing is
                    // accepted, submenu 8 is expanded and becomes the current source (showAccepted
                    // false).
                    if (count > 0) {
                        final CurrencyItem[] array4 = new CurrencyItem[count];
                        for (int k = 0; k < count; ++k) {
                            array4[k] = new CurrencyItem(array3[k].id, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                            array4[k].setTarget(array3[k]);
                        }
                        this.missionList.refreshSubMenu(8, array4, this.missionList.indexOfId(8), false);
                        if (countAcceptedMissions() == 0) {
                            this.missionList.setExpanded(this.missionList.indexOfId(8), true);
                            this.showAccepted = false;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Layout kind 0. In mode 4 this shows the mission widgets for the current submenu, and
            // in modes 2 and 3 it shows the detail area; other modes are left unchanged.
            this.updateButtons(true, MainActivity.instance.getString(R.string.tip_no_such_kind_mission), (byte)0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            // Both streams are closed here on every path, including the early returns.
            Layout.closeQuietly(byteArrayInputStream);
            Layout.closeQuietly((InputStream)dataInputStream);
        }
        return array2;
    }

    /**
     * Reads n delivery records: int id, three UTFs, four ints, length-prefixed items as in
     * readMissionList, then always a short-length quest blob, a short and a byte. Mode 0 stores
     * the kept entries in deliveries for submenu 11; other modes append them to menuList.
     */
    private void readDeliveryList(final int n, final DataInputStream dataInputStream) throws IOException {
        QuestData questData = null;
        if (this.mode == 0) {
            this.deliveries = new GiftItem[n];
        }
        int n3 = 0;
        for (int i = 0; i < n; ++i) {
            final int int1 = dataInputStream.readInt();
            final String utf = dataInputStream.readUTF();
            final String utf2 = dataInputStream.readUTF();
            final String utf3 = dataInputStream.readUTF();
            final int int2 = dataInputStream.readInt();
            final int int3 = dataInputStream.readInt();
            final int int4 = dataInputStream.readInt();
            final int int5 = dataInputStream.readInt();
            final Item3[] array = new Item3[dataInputStream.readInt()];
            for (int j = 0; j < array.length; ++j) {
                final byte[] array2 = new byte[dataInputStream.readShort()];
                dataInputStream.readFully(array2);
                array[j] = Item3.parseItem(array2);
            }
            final short short1 = dataInputStream.readShort();
            if (short1 > 0) {
                final byte[] data = new byte[short1];
                dataInputStream.readFully(data);
                questData = QuestData.parse(data);
            }
            final short short2 = dataInputStream.readShort();
            final byte byte1 = dataInputStream.readByte();
            if (questData != null) {
                questData.nextQuestId = short2;
                questData.nextQuestType = byte1;
            }
            GiftItem giftItem;
            if (this.mode == 0) {
                // Mode 0 ids use the loop index and other modes use the record id; both get
                // 0x10000 OR'ed in.
                giftItem = new GiftItem(0x10000 | i, this.missionList.width, GameState.sizes[1] * 5 >> 2);
            }
            else {
                giftItem = new GiftItem(0x10000 | int1, this.menuList.width, GameState.sizes[1] * 5 >> 2);
            }
            giftItem.setData(questData, utf, utf2, utf3, int2, int3, int4, int5, array);
            // In delivery mode some entries are hidden depending on the player's school
            if (this.mode != 2 || ((GameState.instance.player.subIndex != 5 && GameState.instance.player.subIndex != 4) || int1 != 1) && ((GameState.instance.player.subIndex != 1 && GameState.instance.player.subIndex != 2) || int1 != 2)) {
                if (this.mode == 0) {
                    this.deliveries[n3] = giftItem;
                }
                else {
                    this.menuList.addFixedItem(giftItem);
                }
                questData = null;
                // n3 counts the kept entries. In mode 0 nothing is filtered, so it always equals
                // i.
                ++n3;
            }
        }
        if (this.mode == 0) {
            this.missionList.refreshSubMenu(11, this.deliveries, this.missionList.indexOfId(11), false);
        }
    }

    /**
     * Creates the mission detail widgets inside mainBox at starting positions; showMissionDetail
     * later moves and hides them for each quest. mainBox must already exist at its final width,
     * since every child width derives from it.
     */
    private void buildRewardLayout() {
        final int n = Layout.SMALL_GAP << 1;
        final int inner_PAD = Layout.INNER_PAD;
        // Rows begin at INNER_PAD. Row labels start at 2 × SMALL_GAP, and the text fields start
        // SMALL_GAP after the description label.
        this.titleBox = new ContainerWidget(17001, 0, inner_PAD, this.mainBox.width, Layout.ROW_HEIGHT + Layout.GAP);
        this.mainBox.addChild(this.titleBox);
        final TextLabel textLabel = new TextLabel(n, 0);
        textLabel.setTextStyled(MainActivity.instance.getString(R.string.simple_desc), -1, -13753339, Layout.SHADOW_RADIUS);
        this.titleBox.addChild(textLabel);
        final int n3 = textLabel.width + textLabel.x + Layout.SMALL_GAP;
        this.titleText = new TextLabel(n3, 0, this.titleBox.width - n3 - Layout.SMALL_GAP, Layout.ROW_HEIGHT);
        this.titleText.setSingleLine(false);
        this.titleText.setAlignment(9);
        this.titleBox.addChild(this.titleText);
        final int n4 = inner_PAD + (this.titleBox.height + Layout.GAP);
        this.goalBox = new ContainerWidget(17001, 0, n4, this.mainBox.width, Layout.ROW_HEIGHT + Layout.GAP);
        this.mainBox.addChild(this.goalBox);
        final TextLabel textLabel2 = new TextLabel(n, 0);
        textLabel2.setTextStyled(MainActivity.instance.getString(R.string.goal), -1, -13753339, Layout.SHADOW_RADIUS);
        this.goalBox.addChild(textLabel2);
        // goalText shares titleText's x (n3) so the two text columns line up.
        this.goalText = new TextLabel(n3, 0, this.mainBox.width - n3 - Layout.SMALL_GAP, Layout.ROW_HEIGHT);
        this.goalText.setSingleLine(false);
        this.goalText.setAlignment(9);
        this.goalBox.addChild(this.goalText);
        // The gap from the goal row to the frame includes half a row for the frame's label.
        final int n5 = n4 + (this.goalBox.height + Layout.GAP + (Layout.ROW_HEIGHT >> 1));
        // The frame is inset by width/32 on each side: width 320 gives x = 10 and a width of 300.
        this.rewardFrame = new ImageWidget(17001, this.mainBox.width >> 5, n5, this.mainBox.width - (this.mainBox.width >> 4), 0);
        this.rewardFrame.setFrameResizing(R.drawable.button10);
        this.mainBox.addChild(this.rewardFrame);
        // The frame label sits half a row above the frame's top edge.
        final TextLabel textLabel3 = new TextLabel(Layout.ROW_HEIGHT, -(Layout.ROW_HEIGHT >> 1));
        textLabel3.setTextStyled(MainActivity.instance.getString(R.string.reward), -1, -13753339, Layout.SHADOW_RADIUS);
        this.rewardFrame.addChild(textLabel3);
        final int n6 = this.rewardFrame.width / 15;
        int n7 = (Layout.ROW_HEIGHT >> 1) + Layout.GAP;
        this.rewardSlots = new ContainerWidget[4];
        this.rewardIcons = new ImageWidget[4];
        this.rewardCounts = new TextLabel[4];
        final int[] array = { R.drawable.silver, R.drawable.info_exp, R.drawable.copper, R.drawable.honor };
        for (int i = 0; i < this.rewardSlots.length; ++i) {
            if (i == this.rewardSlots.length >> 1) {
                n7 += GameState.sizes[1];
            }
            // Slots are 2/5 of the frame wide. With frame width 300, n6 = 20, so x is 20 for even
            // i and 120 + 20 + 20 = 160 for odd i. Slots 2 and 3 drop one row (sizes[1]) lower.
            this.rewardSlots[i] = new ContainerWidget(17001, ((this.rewardFrame.width << 1) / 5 + n6) * (i & 0x1) + n6, n7, (this.rewardFrame.width << 1) / 5, GameState.sizes[1]);
            this.rewardFrame.addChild(this.rewardSlots[i]);
            this.rewardIcons[i] = new ImageWidget(0, 0, GameState.sizes[0], GameState.sizes[1]);
            this.rewardIcons[i].setFrameResizing(array[i]);
            this.rewardSlots[i].addChild(this.rewardIcons[i]);
            // The count label fills the rest of the slot beside the icon, inset by INNER_PAD at
            // top and bottom.
            this.rewardCounts[i] = new TextLabel(this.rewardIcons[i].width, Layout.INNER_PAD, this.rewardSlots[i].width - this.rewardIcons[i].width, GameState.sizes[1] - (Layout.INNER_PAD << 1));
            this.rewardCounts[i].setFrameResizing(R.drawable.button9);
            this.rewardCounts[i].setTextStyled("0", -205956, -13753339, Layout.SHADOW_RADIUS);
            this.rewardSlots[i].addChild(this.rewardCounts[i]);
        }
        // The reward-item row starts one slot row plus GAP below the last amount row.
        final int n8 = n7 + (GameState.sizes[1] + Layout.GAP);
        this.selectableBox = new ContainerWidget(17001, Layout.ROW_HEIGHT, n8, this.rewardFrame.width - (Layout.ROW_HEIGHT << 1), GameState.sizes[1]);
        this.rewardFrame.addChild(this.selectableBox);
        final TextLabel textLabel4 = new TextLabel(0, 0);
        textLabel4.setTextStyled(MainActivity.instance.getString(R.string.reward_item), -1, -13753339, Layout.SHADOW_RADIUS);
        textLabel4.height = GameState.sizes[1];
        this.selectableBox.addChild(textLabel4);
        final int width = textLabel4.width;
        this.selectableItems = new ItemSlot[5];
        // Spreads the five slots evenly after the label: gap = (box width − label width − 5 × icon
        // width) / 6. A box of 240, a label of 60 and icons of 30 give 5.
        final int n9 = (this.selectableBox.width - width - this.selectableItems.length * GameState.sizes[0]) / (this.selectableItems.length + 1);
        int n10 = width + n9;
        for (int j = 0; j < this.selectableItems.length; ++j) {
            // Slot ids carry the index with 0x8000 set; the quest item rows below carry it with
            // 0x10000 set.
            this.selectableItems[j] = new ItemSlot(0x8000 | j, n10, 0, GameState.sizes[0], GameState.sizes[1]);
            this.selectableItems[j].setClickListener(this.itemClickListener);
            this.selectableBox.addChild(this.selectableItems[j]);
            n10 += GameState.sizes[0] + n9;
        }
        final int n11 = n8 + (GameState.sizes[1] + Layout.GAP);
        // Starts two rows below n11; showMissionDetail later centres it on the finish-condition
        // rows.
        this.selectableTitle = new TextLabel(this.selectableBox.x, (GameState.sizes[1] + Layout.GAP << 1) + n11);
        this.selectableTitle.setTextStyled(MainActivity.instance.getString(R.string.selectable_item), -1, -13753339, Layout.SHADOW_RADIUS);
        this.rewardFrame.addChild(this.selectableTitle);
        final int n12 = this.selectableTitle.x + this.selectableTitle.width + (Layout.SMALL_GAP << 1);
        this.questItems = new ClickableView[5];
        this.questItemIcons = new ItemSlot[5];
        this.questItemNames = new TextLabel[5];
        for (int k = 0; k < this.questItems.length; ++k) {
            // All five rows start at the same y and half the frame width; showMissionDetail stacks
            // the ones it shows.
            this.questItems[k] = new ClickableView(0x10000 | k, n12, n11, this.rewardFrame.width >> 1, GameState.sizes[1]);
            this.questItems[k].setClickListener(this.itemClickListener);
            this.rewardFrame.addChild(this.questItems[k]);
            this.questItemIcons[k] = new ItemSlot(k, 0, 0, GameState.sizes[0], GameState.sizes[1]);
            this.questItemIcons[k].disableClip();
            this.questItems[k].addChild(this.questItemIcons[k]);
            this.questItemNames[k] = new TextLabel(this.questItemIcons[k].width, 0, this.questItems[k].width - this.questItemIcons[k].width, GameState.sizes[1]);
            this.questItemNames[k].setFrameResizing(R.drawable.button16);
            this.questItemNames[k].setSecondaryResizing(R.drawable.button16_s);
            this.questItems[k].addChild(this.questItemNames[k]);
        }
        final ContainerWidget lastItem = this.questItems[this.questItems.length - 1];
        // The starting frame height reaches the last quest row plus half a row; showMissionDetail
        // recomputes it.
        this.rewardFrame.height = lastItem.height + lastItem.y + (Layout.ROW_HEIGHT >> 1);
        final int n13 = n5 + (this.rewardFrame.height + Layout.GAP);
        this.contentBox = new ContainerWidget(17001, 0, n13, this.mainBox.width, Layout.ROW_HEIGHT + Layout.GAP);
        this.mainBox.addChild(this.contentBox);
        final TextLabel textLabel5 = new TextLabel(n, 0);
        textLabel5.setTextStyled(MainActivity.instance.getString(R.string.content), -1, -13753339, Layout.SHADOW_RADIUS);
        this.contentBox.addChild(textLabel5);
        final int n14 = textLabel5.width + textLabel5.x + Layout.SMALL_GAP;
        this.contentText = new TextLabel(n14, 0, this.contentBox.width - n14 - Layout.SMALL_GAP, Layout.ROW_HEIGHT);
        this.contentText.setTextColor(-13753339);
        this.contentText.setSingleLine(false);
        this.contentText.setAlignment(9);
        this.contentBox.addChild(this.contentText);
        // Starting height only; each showMissionDetail call replaces it.
        this.mainBox.height = this.contentBox.y + this.contentBox.height;
    }

    /**
     * Asks before deleting the selected mission in the current submenu. The lookup result is cast
     * and used directly, so a mission must be selected. A completed mission is refused with a tip.
     * Otherwise a dialog names the quest, and its OK button is wired to DeleteConfirmHandler with
     * the panel and the quest.
     */
    static void confirmDeleteMission(MissionPanel panel) {
        final QuestData questData = ((CurrencyItem)panel.missionList.notifySelect(panel.showAccepted ? 7 : 8, panel.selectedIndex)).getQuest();
        if (questData != null) {
            if (questData.isComplete()) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cant_delete_finished_mission));
            }
            else {
                final PopupDialog dialog = new PopupDialog((byte)0);
                dialog.setText(MainActivity.instance.getString(R.string.sure));
                dialog.addText("#ae1717" + MainActivity.instance.getString(R.string.tip_confirm_delete_mission_1) + "# #153EB3" + questData.name + "# #ae1717" + MainActivity.instance.getString(R.string.tip_confirm_delete_mission_2) + "#", 4);
                final DeleteConfirmHandler handler = new DeleteConfirmHandler(panel, questData);
                dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), handler);
                dialog.show();
            }
        }
    }

    /**
     * Routes to the selected entry's target when the player can move. Mode 0 goes by
     * selectedItem's runtime type. Modes 2 and 3 cast menuList's selection to GiftItem and
     * MallItem. Mode 4 shows the quest NPC instead of routing. Other modes do nothing.
     */
    static void findWay(MissionPanel panel) {
        if (!GameState.instance.player.canMoveNow()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_find_npc_1));
            return;
        }
        switch (panel.mode) {
            case 0: {
                // GiftItem is checked before CurrencyItem; a selection of any other type does
                // nothing.
                if (panel.selectedItem instanceof GiftItem) {
                    final GiftItem gift = (GiftItem)panel.selectedItem;
                    if (gift != null && gift.quest != null) {
                        GameView.instance.findWay(gift.quest, true);
                    }
                    break;
                }
                if (panel.selectedItem instanceof CurrencyItem) {
                    final CurrencyItem entry = (CurrencyItem)panel.selectedItem;
                    if (entry != null && entry.target != null) {
                        GameView.instance.findWay(entry.target, true);
                    }
                }
                break;
            }
            case 2: {
                final GiftItem gift = (GiftItem)panel.menuList.getSelectedItem();
                if (gift != null && gift.quest != null) {
                    GameView.instance.findWay(gift.quest, true);
                }
                break;
            }
            case 3: {
                final MallItem activity = (MallItem)panel.menuList.getSelectedItem();
                if (activity != null && activity.quest != null) {
                    GameView.instance.findWay(activity.quest, true);
                }
                break;
            }
            case 4: {
                final CurrencyItem entry = (CurrencyItem)panel.missionList.notifySelect(panel.showAccepted ? 7 : 8, panel.selectedIndex);
                if (entry != null) {
                    final QuestData questData = entry.getQuest();
                    if (questData != null) {
                        GameView.instance.showQuestNpc(questData);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Flips follow for the selected mission. A hidden button means followed, so the mission is
     * unfollowed and the row check cleared. Otherwise addFollow's result sets both the button and
     * the check, and a false result shows the max-follow tip.
     */
    static void toggleFollow(MissionPanel panel) {
        final CurrencyItem entry = (CurrencyItem)panel.missionList.notifySelect(panel.showAccepted ? 7 : 8, panel.selectedIndex);
        if (entry != null) {
            final QuestData questData = entry.getQuest();
            if (questData != null) {
                if (panel.followButton.hidden) {
                    ChatInfo.instance.removeFollow(questData.id);
                    panel.followButton.setHidden(false);
                    panel.missionList.setItemChecked(panel.selectedIndex, false);
                }
                else {
                    final boolean followed = ChatInfo.instance.addFollow(questData.id);
                    panel.followButton.setHidden(followed);
                    panel.missionList.setItemChecked(panel.selectedIndex, followed);
                    if (!followed) {
                        GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_mission_max_follow));
                    }
                }
            }
        }
    }

    /**
     * Routes to a CurrencyItem's target. Mode 0 uses selectedItem only if it is a CurrencyItem,
     * mode 4 uses the submenu selection, and other modes cast menuList's selection.
     */
    static void findQuestNpc(MissionPanel panel) {
        if (!GameState.instance.player.canMoveNow()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_find_npc_1));
            return;
        }
        CurrencyItem entry;
        if (panel.mode == 0) {
            if (!(panel.selectedItem instanceof CurrencyItem)) {
                return;
            }
            entry = (CurrencyItem)panel.selectedItem;
        }
        else if (panel.mode == 4) {
            entry = (CurrencyItem)panel.missionList.notifySelect(panel.showAccepted ? 7 : 8, panel.selectedIndex);
        }
        else {
            entry = (CurrencyItem)panel.menuList.getSelectedItem();
        }
        if (entry != null && entry.target != null) {
            GameView.instance.findWay(entry.target, true);
        }
    }

    /**
     * Acts on the activity's kind. Kind 1 routes to its quest if the player can move. Kinds 2 and
     * 5 open SocietyPanel with 3 or 0. Kind 3 opens the shop on tab 3. Other kinds do nothing, and
     * kinds 2, 3 and 5 dispose panel.model first.
     */
    static void goToActivity(MissionPanel panel) {
        MallItem activity;
        if (panel.mode == 0) {
            if (!(panel.selectedItem instanceof MallItem)) {
                return;
            }
            activity = (MallItem)panel.selectedItem;
        }
        else {
            activity = (MallItem)panel.menuList.getSelectedItem();
        }
        if (activity != null) {
            switch (activity.kind) {
                case 1:
                    if (!GameState.instance.player.canMoveNow()) {
                        GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_find_npc_1));
                        break;
                    }
                    if (activity.quest != null) {
                        GameView.instance.findWay(activity.quest, true);
                    }
                    break;
                case 2:
                    panel.model.dispose();
                    new SocietyPanel(3).show();
                    break;
                case 3:
                    panel.model.dispose();
                    // An open shop is reused and switched to tab 3 rather than opening a second
                    // one.
                    if (ShopPanel.activeInstance == null) {
                        new ShopPanel(3, (short)9999, (short)0, null).show();
                        break;
                    }
                    ShopPanel.activeInstance.setSelectedTab(3);
                    break;
                case 5:
                    panel.model.dispose();
                    new SocietyPanel(0).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts on a guide entry's kind (the GUIDE_* values). Shop kinds set a pending shop index and
     * send an open-panel request with showOnReply set. Pet kinds open the pet list, catch kinds
     * move or transfer the player, and the remaining kinds open the society or character menus or
     * transfer to a school map.
     */
    static void goToGuide(MissionPanel panel) {
        PropItem guide;
        if (panel.mode == 0) {
            if (!(panel.selectedItem instanceof PropItem)) {
                return;
            }
            guide = (PropItem)panel.selectedItem;
        }
        else {
            guide = (PropItem)panel.menuList.getSelectedItem();
        }
        // Case labels are the GUIDE_* values, as literals: the constants are instance fields and
        // this method is static.
        if (guide != null) {
            switch (guide.kind) {
                case 0: {
                    // Kinds 0, 1, 2 and 10 request panel 9999 with (0, 0); kinds 4, 9 and 16
                    // request panel 9997 with (0, 2).
                    ShopPanel.setPendingIndex(panel.SHOP_ITEM_IDENTIFY_EQUIP);
                    final Packet packet = Packet.createOpenPanel((short)9999, (byte)0, (byte)0);
                    packet.showOnReply = true;
                    GameView.send(true, packet);
                    break;
                }
                case 1: {
                    ShopPanel.setPendingIndex(panel.SHOP_ITEM_FOREVER_RIDE);
                    final Packet packet = Packet.createOpenPanel((short)9999, (byte)0, (byte)0);
                    packet.showOnReply = true;
                    GameView.send(true, packet);
                    break;
                }
                case 2: {
                    ShopPanel.setPendingIndex(panel.SHOP_ITEM_LIMIT_RIDE);
                    final Packet packet = Packet.createOpenPanel((short)9999, (byte)0, (byte)0);
                    packet.showOnReply = true;
                    GameView.send(true, packet);
                    break;
                }
                case 3: {
                    ChatInfo.startCatchPet();
                    break;
                }
                case 4: {
                    ShopPanel.setPendingIndex(panel.SHOP_ITEM_DISTINGUISH_PET);
                    final Packet packet = Packet.createOpenPanel((short)9997, (byte)0, (byte)2);
                    packet.showOnReply = true;
                    GameView.send(true, packet);
                    break;
                }
                case 5:
                case 11:
                case 12: {
                    // Already on the catch map: queue a move, otherwise travel there first
                    if (panel.CATCH_MAP_ID == GameState.currentMap.selectedId) {
                        // On the catch map the packet goes into player.pendingActions instead of
                        // through GameView.send, and paused is cleared alongside it.
                        final Packet packet = Packet.createMoveTo(panel.CATCH_POINT);
                        GameState.instance.player.pendingActions.addElement(packet);
                        GameState.instance.player.paused = false;
                        break;
                    }
                    final Packet packet = Packet.createTransfer(panel.CATCH_MAP_ID, panel.CATCH_POINT);
                    GameView.send(true, packet);
                    break;
                }
                case 6:
                case 7:
                case 8: {
                    final String title = MainActivity.instance.getString(R.string.pet_list);
                    // PetScreen is sized by the player's pet slot count, narrowed to a short.
                    final short petCount = (short) GameState.instance.player.countPetSlots();
                    final PetScreen source = new PetScreen(petCount);
                    new TabPanel(12099, title, source).show();
                    break;
                }
                case 9: {
                    ShopPanel.setPendingIndex(panel.SHOP_ITEM_GEM);
                    final Packet packet = Packet.createOpenPanel((short)9997, (byte)0, (byte)2);
                    packet.showOnReply = true;
                    GameView.send(true, packet);
                    break;
                }
                case 10: {
                    ShopPanel.setPendingIndex(panel.SHOP_ITEM_IDENTIFY_ADVANCED_EQUIP);
                    final Packet packet = Packet.createOpenPanel((short)9999, (byte)0, (byte)0);
                    packet.showOnReply = true;
                    GameView.send(true, packet);
                    break;
                }
                case 13:
                    new SocietyPanel().show();
                    break;
                case 14:
                    new CharacterMenu(2).show();
                    break;
                case 15:
                    // The school is chosen by subIndex; values other than 1, 2, 4 and 5 send
                    // nothing.
                    switch (GameState.instance.player.subIndex) {
                        case 1: {
                            final Packet packet = Packet.createTransfer(panel.SCHOOL_1_MAP_ID, panel.SCHOOL_1_POINT);
                            GameView.send(true, packet);
                            break;
                        }
                        case 2: {
                            final Packet packet = Packet.createTransfer(panel.SCHOOL_2_MAP_ID, panel.SCHOOL_2_POINT);
                            GameView.send(true, packet);
                            break;
                        }
                        case 4: {
                            final Packet packet = Packet.createTransfer(panel.SCHOOL_4_MAP_ID, panel.SCHOOL_4_POINT);
                            GameView.send(true, packet);
                            break;
                        }
                        case 5: {
                            final Packet packet = Packet.createTransfer(panel.SCHOOL_5_MAP_ID, panel.SCHOOL_5_POINT);
                            GameView.send(true, packet);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 16: {
                    ShopPanel.setPendingIndex(panel.SHOP_ITEM_FASHION);
                    final Packet packet = Packet.createOpenPanel((short)9997, (byte)0, (byte)2);
                    packet.showOnReply = true;
                    GameView.send(true, packet);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Counts the non-null entries in the player's accepted-quest array; the array itself must be
     * non-null.
     */
    private static int countAcceptedMissions() {
        int n = 0;
        for (int i = 0; i < GameState.instance.player.skillBook.length; ++i) {
            if (GameState.instance.player.skillBook[i] != null) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Adds guide entries to missionList for things the player has not done yet, gated by level
     * (15, 17, 18, 20, 22, 25). Each PropItem id is 0x20000 | kind; for example, 131085 = 131072 +
     * 13 for joining a guild. At the end it expands the first entry, or shows the "no schedule"
     * message when nothing was added.
     */
    private void addGuideHints() {
        short fairySlot = 84;
        // The list height is reset before any entries are added.
        this.missionList.height = 0;
        // Level 15 adds five possible hints. Identify equipment when any equipped item has unknown
        // attributes; join a guild when guildId is 0; spend base points when pendingBonus is
        // positive. Learn skills at 50 or more skill exp, and buy fashion when slot 11 is empty.
        if (GameState.instance.player.level >= 15) {
            boolean b = false;
            final Item3[] equipments = GameState.instance.player.getEquipment();
            if (equipments != null) {
                for (int i = 0; i < equipments.length; ++i) {
                    // Every equipment entry is cast to Equipment.
                    final Equipment equipment = (Equipment)equipments[i];
                    if (equipment != null && equipment.unknownAttrCount > 0) {
                        b = true;
                        break;
                    }
                }
            }
            if (b) {
                final PropItem propItem = new PropItem(131072, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem.setInfo(15, MainActivity.instance.getString(R.string.guide_consumption_name_identify_equip), MainActivity.instance.getString(R.string.guide_consumption_desc_identify_equip), GUIDE_IDENTIFY_EQUIP);
                this.missionList.addEntry(propItem);
            }
            if (GameState.instance.player.guildId == 0) {
                final PropItem propItem2 = new PropItem(131085, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem2.setInfo(15, MainActivity.instance.getString(R.string.guide_function_name_join_guild), MainActivity.instance.getString(R.string.guide_function_desc_join_guild), GUIDE_JOIN_GUILD);
                this.missionList.addEntry(propItem2);
            }
            if (GameState.instance.player.pendingBonus > 0) {
                final PropItem propItem3 = new PropItem(131086, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem3.setInfo(15, MainActivity.instance.getString(R.string.guide_other_name_base_point), MainActivity.instance.getString(R.string.guide_other_desc_base_point), GUIDE_BASE_POINT);
                this.missionList.addEntry(propItem3);
            }
            if (GameState.instance.player.getSkillExp() >= 50) {
                final PropItem propItem4 = new PropItem(131087, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem4.setInfo(15, MainActivity.instance.getString(R.string.guide_other_name_skills_learning), MainActivity.instance.getString(R.string.guide_other_desc_skills_learning), GUIDE_SKILLS_LEARNING);
                this.missionList.addEntry(propItem4);
            }
            if (GameState.instance.player.slots[11] == null) {
                final PropItem propItem5 = new PropItem(131088, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem5.setInfo(15, MainActivity.instance.getString(R.string.guide_consumption_name_buy_fashion_learning), MainActivity.instance.getString(R.string.guide_consumption_desc_buy_fashion_learning), GUIDE_BUY_FASHION);
                this.missionList.addEntry(propItem5);
            }
        }
        // Level 17 adds a forever-ride hint when no slot holds a type-1 item with itemType 3, and
        // a limited-ride hint when no equipped item does. Only type-1 items are cast to Equipment.
        if (GameState.instance.player.level >= 17) {
            boolean b2 = false;
            if (GameState.instance.player.slots != null) {
                for (int j = 0; j < GameState.instance.player.slots.length; ++j) {
                    final ItemStack stack = GameState.instance.player.slots[j];
                    if (stack != null && stack.item != null) {
                        final Item3 item = stack.item;
                        if (item.type == 1 && ((Equipment)item).itemType == 3) {
                            b2 = true;
                            break;
                        }
                    }
                }
            }
            if (!b2) {
                final PropItem propItem6 = new PropItem(131073, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem6.setInfo(17, MainActivity.instance.getString(R.string.guide_consumption_name_forever_ride), MainActivity.instance.getString(R.string.guide_consumption_desc_forever_ride), GUIDE_FOREVER_RIDE);
                this.missionList.addEntry(propItem6);
            }
            boolean b4 = false;
            final Item3[] equipments2 = GameState.instance.player.getEquipment();
            if (equipments2 != null) {
                for (int k = 0; k < equipments2.length; ++k) {
                    if (equipments2[k] != null) {
                        final Item3 item = equipments2[k];
                        if (item.type == 1 && ((Equipment)item).itemType == 3) {
                            b4 = true;
                            break;
                        }
                    }
                }
            }
            if (!b4) {
                final PropItem propItem7 = new PropItem(131074, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem7.setInfo(17, MainActivity.instance.getString(R.string.guide_consumption_name_limit_ride), MainActivity.instance.getString(R.string.guide_consumption_desc_limit_ride), GUIDE_LIMIT_RIDE);
                this.missionList.addEntry(propItem7);
            }
        }
        if (GameState.instance.player.level >= 18) {
            boolean b5 = false;
            if (GameState.instance.player.slots != null) {
                // Pet slots are indices 84 to 84 + petSlotCount − 1, so 6 slots scan 84 to 89.
                // With no pet in any of them, both the catch-pet and distinguish-pet hints are
                // added.
                for (short n = 84; n < GameState.petSlotCount + 84; ++n) {
                    if (GameState.instance.player.slots[n] != null && GameState.instance.player.slots[n].item != null && ((Item2)GameState.instance.player.slots[n].item).pet != null) {
                        b5 = true;
                        break;
                    }
                }
            }
            if (!b5) {
                final PropItem propItem8 = new PropItem(131075, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem8.setInfo(18, MainActivity.instance.getString(R.string.guide_consumption_name_catch_pet_18lv), MainActivity.instance.getString(R.string.guide_consumption_desc_catch_pet_18lv), GUIDE_CATCH_PET);
                this.missionList.addEntry(propItem8);
                final PropItem propItem9 = new PropItem(131076, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem9.setInfo(18, MainActivity.instance.getString(R.string.guide_consumption_name_distinguishing_pet), MainActivity.instance.getString(R.string.guide_consumption_desc_distinguishing_pet), GUIDE_DISTINGUISH_PET);
                this.missionList.addEntry(propItem9);
            }
        }
        // Level 20 adds catch spirit beast unless a pet has monsterId PET_SPIRIT_BEAST. It adds
        // identify and advance while petIdentified is 0, and merge while petMerged is 0. A null
        // petInfo skips those last three.
        if (GameState.instance.player.level >= 20) {
            boolean b6 = false;
            if (GameState.instance.player.slots != null) {
                for (short n2 = 84; n2 < GameState.petSlotCount + 84; ++n2) {
                    if (GameState.instance.player.slots[n2] != null && GameState.instance.player.slots[n2].item != null) {
                        final EquipItem pet = ((Item2)GameState.instance.player.slots[n2].item).pet;
                        if (pet != null && pet.monsterId == PET_SPIRIT_BEAST) {
                            b6 = true;
                            break;
                        }
                    }
                }
            }
            if (!b6) {
                final PropItem propItem10 = new PropItem(131077, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem10.setInfo(20, MainActivity.instance.getString(R.string.guide_consumption_name_catch_spirit_beast), MainActivity.instance.getString(R.string.guide_consumption_desc_catch_spirit_beast), GUIDE_CATCH_SPIRIT_BEAST);
                this.missionList.addEntry(propItem10);
            }
            if (GameState.instance.player.petInfo != null) {
                if (GameState.instance.player.petInfo.petIdentified == 0) {
                    final PropItem propItem11 = new PropItem(131078, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                    propItem11.setInfo(20, MainActivity.instance.getString(R.string.guide_consumption_name_identify_pet), MainActivity.instance.getString(R.string.guide_consumption_desc_identify_pet), GUIDE_IDENTIFY_PET);
                    this.missionList.addEntry(propItem11);
                    final PropItem propItem12 = new PropItem(131079, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                    propItem12.setInfo(20, MainActivity.instance.getString(R.string.guide_consumption_name_advance_pet), MainActivity.instance.getString(R.string.guide_consumption_desc_advance_pet), GUIDE_ADVANCE_PET);
                    this.missionList.addEntry(propItem12);
                }
                if (GameState.instance.player.petInfo.petMerged == 0) {
                    final PropItem propItem13 = new PropItem(131080, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                    propItem13.setInfo(20, MainActivity.instance.getString(R.string.guide_consumption_name_merge_pet), MainActivity.instance.getString(R.string.guide_consumption_desc_merge_pet), GUIDE_MERGE_PET);
                    this.missionList.addEntry(propItem13);
                }
            }
        }
        // Level 22 adds the gem hint unless some equipped item has enchaseCount above 0.
        if (GameState.instance.player.level >= 22) {
            boolean b7 = false;
            final Item3[] equipments3 = GameState.instance.player.getEquipment();
            if (equipments3 != null) {
                for (int l = 0; l < equipments3.length; ++l) {
                    final Equipment equipment2 = (Equipment)equipments3[l];
                    if (equipment2 != null && equipment2.enchaseCount > 0) {
                        b7 = true;
                        break;
                    }
                }
            }
            if (!b7) {
                final PropItem propItem14 = new PropItem(131081, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem14.setInfo(22, MainActivity.instance.getString(R.string.guide_consumption_name_enchase_gem), MainActivity.instance.getString(R.string.guide_consumption_desc_enchase_gem), GUIDE_ENCHASE_GEM);
                this.missionList.addEntry(propItem14);
            }
        }
        // Level 25 adds advanced identify under the same unknown-attribute test as level 15. It
        // also adds catch hints for the spirit sword and the fairy unless such a pet is owned.
        if (GameState.instance.player.level >= 25) {
            boolean b8 = false;
            final Item3[] equipments4 = GameState.instance.player.getEquipment();
            if (equipments4 != null) {
                for (int n3 = 0; n3 < equipments4.length; ++n3) {
                    final Equipment equipment3 = (Equipment)equipments4[n3];
                    if (equipment3 != null && equipment3.unknownAttrCount > 0) {
                        b8 = true;
                        break;
                    }
                }
            }
            if (b8) {
                final PropItem propItem15 = new PropItem(131082, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem15.setInfo(15, MainActivity.instance.getString(R.string.guide_consumption_name_identify_advanced_equip), MainActivity.instance.getString(R.string.guide_consumption_desc_identify_advanced_equip), GUIDE_IDENTIFY_ADVANCED_EQUIP);
                this.missionList.addEntry(propItem15);
            }
            boolean b9 = false;
            if (GameState.instance.player.slots != null) {
                for (short n4 = 84; n4 < GameState.petSlotCount + 84; ++n4) {
                    if (GameState.instance.player.slots[n4] != null && GameState.instance.player.slots[n4].item != null) {
                        final EquipItem pet2 = ((Item2)GameState.instance.player.slots[n4].item).pet;
                        if (pet2 != null && pet2.monsterId == PET_SPIRIT_SWORD) {
                            b9 = true;
                            break;
                        }
                    }
                }
            }
            if (!b9) {
                final PropItem propItem16 = new PropItem(131083, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem16.setInfo(20, MainActivity.instance.getString(R.string.guide_consumption_name_catch_spirit_sword), MainActivity.instance.getString(R.string.guide_consumption_desc_catch_spirit_sword), GUIDE_CATCH_SPIRIT_SWORD);
                this.missionList.addEntry(propItem16);
            }
            boolean b10 = false;
            if (GameState.instance.player.slots != null) {
                // fairySlot, declared at the top with 84, is the loop counter here.
                for (; fairySlot < GameState.petSlotCount + 84; ++fairySlot) {
                    if (GameState.instance.player.slots[fairySlot] != null && GameState.instance.player.slots[fairySlot].item != null) {
                        final EquipItem pet3 = ((Item2)GameState.instance.player.slots[fairySlot].item).pet;
                        if (pet3 != null && pet3.monsterId == PET_FAIRY) {
                            b10 = true;
                            break;
                        }
                    }
                }
            }
            if (!b10) {
                final PropItem propItem17 = new PropItem(131084, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                propItem17.setInfo(20, MainActivity.instance.getString(R.string.guide_consumption_name_catch_fairy), MainActivity.instance.getString(R.string.guide_consumption_desc_catch_fairy), GUIDE_CATCH_FAIRY);
                this.missionList.addEntry(propItem17);
            }
        }
        final ExpandableMenu menu = this.missionList;
        // items may be null before any entry is added; that counts as 0.
        final int size = menu.items == null ? 0 : menu.items.size();
        if (size > 0) {
            this.missionList.setExpanded(0, true);
            // With b true and kind 0, updateButtons changes nothing in mode 0 and shows the
            // mission widgets in mode 4.
            this.updateButtons(true, MainActivity.instance.getString(R.string.tip_no_such_kind_mission), (byte)0);
        }
        else {
            // With b false in mode 0, the detail area is hidden and this message replaces it.
            this.updateButtons(false, MainActivity.instance.getString(R.string.tip_no_schedule_datas), (byte)0);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public final void setListener(final IntArrayCallback callback) {
        this.listener = callback;
    }

    /**
     * Handles three reply opcodes. 179 rebuilds the lists from the payload; 22 and 24 remove a
     * mission whose submenu index comes as a Short in packet.extra. A null packet is ignored
     * entirely. Any other packet, including one with an unknown opcode, still triggers the
     * listener with 0.
     */
    @Override
    public final void onResult(final Packet packet) {
        if (packet != null) {
            switch (packet.opcode) {
                case 179: {
                    this.questDatas = this.parseMissionPacket(packet.payload);
                    if (this.questDatas != null && this.questDatas.length > 0) {
                        final int length = this.questDatas.length;
                        // All three counters take the announced entry count, or 0 when parsing
                        // returned null or an empty array.
                        this.missionLimit = length;
                        this.availableCount = length;
                        this.loadedCount = length;
                        break;
                    }
                    this.missionLimit = 0;
                    this.availableCount = 0;
                    this.loadedCount = 0;
                    break;
                }
                case 22: {
                    // Opcode 22 removes the selected menuList row (there is none in modes 0 and
                    // 4) and the matching submenu entry. Opcode 24 removes the entry and names it
                    // in the tip; the name is null when the entry is not found.
                    if (this.menuList != null) {
                        this.menuList.removeItemAt(this.menuList.getSelectedIndex());
                    }
                    this.getMissionName(((Short)packet.extra).shortValue());
                    break;
                }
                case 24: {
                    final String missionName = this.getMissionName(((Short)packet.extra).shortValue());
                    GameView.instance.showTip(MainActivity.instance.getString(R.string.delete) + MainActivity.instance.getString(R.string.mission) + MainActivity.instance.getString(R.string.colon_chn) + " #ae1717" + missionName + "#\uff01");
                    break;
                }
                default:
                    break;
            }
            if (this.listener != null) {
                this.listener.apply(0);
            }
        }
    }

    /**
     * Builds every child widget for the current mode, so it must run before any list or layout
     * method. The left 2/5 holds the list, followed by a separator bar and a strip width/64 wide;
     * everything right of n4 is the detail side. Mode 4 builds the mission view with its buttons,
     * and other modes build the detail rows. The method ends by loading accepted missions (mode 4)
     * or guide hints (mode 0).
     */
    @Override
    public final void updateClipRect() {
        // The left column is 2/5 of the width, so 800 gives 320. List rows are sizes[1]*5/4 tall.
        final int n = this.width * 2 / 5;
        final int n2 = GameState.sizes[1] * 5 >> 2;
        final ImageWidget imageWidget = new ImageWidget(0, 0, n, this.height);
        imageWidget.enableClip();
        imageWidget.setAccepting(true);
        imageWidget.setBgColor(-1777979);
        this.addChild(imageWidget);
        final ImageWidget imageWidget2 = new ImageWidget(n, this.height);
        imageWidget2.setFrameResizing(R.drawable.corner12);
        // The corner image is shifted back by its own size so it sits in the left pane's
        // bottom-right corner.
        imageWidget2.x -= imageWidget2.width;
        imageWidget2.y -= imageWidget2.height;
        imageWidget.addChild(imageWidget2);
        // Modes other than 0 and 4 use a flat menuList; modes 0 and 4 use the expandable
        // missionList.
        if (this.mode != 4 && this.mode != 0) {
            this.leftScroll = new KineticPanel(0, 0, n, this.height, (byte)0);
            imageWidget.addChild(this.leftScroll);
            this.menuList = new MenuList(n, 0);
            this.menuList.buildBordered();
            this.menuList.setOnSelectListener(this.touchListener);
            this.leftScroll.setContent(this.menuList);
        }
        else {
            if (this.mode == 4) {
                // Mode 4 puts a header row above the list; missionList starts below it with height
                // 0.
                this.headerLabel = new TextLabel(0, 0, n, n2);
                this.headerLabel.setFrameResizing(R.drawable.button16);
                this.headerLabel.setTextPadding(Layout.TEXT_PAD);
                this.headerLabel.setTextColor(-13753339);
                this.headerLabel.setFocusColor(-1);
                this.headerLabel.setShadowRadius(Layout.SHADOW_RADIUS);
                imageWidget.addChild(this.headerLabel);
                this.headerScroll = new KineticPanel(0, this.headerLabel.height, imageWidget.width, this.height - this.headerLabel.height, (byte)0);
                imageWidget.addChild(this.headerScroll);
                this.missionList = new SubMenuPanel(-1, this.headerLabel.height, imageWidget.width, 0);
            }
            else {
                // Mode 0 lets missionList fill the whole column.
                this.headerScroll = new KineticPanel(0, 0, imageWidget.width, this.height, (byte)0);
                imageWidget.addChild(this.headerScroll);
                this.missionList = new SubMenuPanel(-1, 0, imageWidget.width, this.height);
            }
            this.missionList.setSelectListener(new ItemSelectHandler(this));
            this.missionList.setPadding(Layout.marginH, 0, Layout.marginH, 0);
            this.headerScroll.setContent(this.missionList);
        }
        final ImageWidget imageWidget3 = new ImageWidget(n, 0, Layout.PANEL_WIDTH, this.height);
        imageWidget3.setBgColor(-13753339);
        this.addChild(imageWidget3);
        final int n3 = imageWidget3.width + imageWidget3.x;
        final ImageWidget imageWidget4 = new ImageWidget(n3, 0, this.width >> 6, this.height);
        imageWidget4.setBgColor(-5793930);
        this.addChild(imageWidget4);
        // n4 is the left edge of the detail side, and n5 its top, below the tab border and PAD.
        final int n4 = imageWidget4.x + imageWidget4.width;
        final int tabOffset = this.model.getTabOffsetX();
        final int borderHeight = TabPanel.getCenterBorderHeight();
        final int n5 = tabOffset + borderHeight + Layout.PAD;
        if (this.mode == 4) {
            this.titleLabel = new TextLabel((Layout.SMALL_GAP << 1) + n4, n5, this.width - n4 - (Layout.SMALL_GAP << 2), Layout.ROW_HEIGHT * 3 >> 1);
            this.titleLabel.setOverlayResizing(R.drawable.icon23);
            this.titleLabel.setEndIcon(R.drawable.icon23, true, false);
            this.titleLabel.setTextColor(-8643043);
            this.titleLabel.setAlignment(33);
            this.addChild(this.titleLabel);
            // The follow button is right-aligned against the title: created at the right edge,
            // then moved left by its own width. It stays off in follow mode 1.
            this.followButton = new ClickableView(3, this.width - (Layout.SMALL_GAP << 2), n5);
            this.followButton.setLeftIcon(R.drawable.unselect3);
            this.followButton.setLeftAltIcon(R.drawable.select3);
            this.followButton.setText(MainActivity.instance.getString(R.string.mission_follow), -13753339);
            this.followButton.x -= this.followButton.width;
            this.followButton.height = this.titleLabel.height;
            this.followButton.setClickListener(this.itemClickListener);
            if (GameState.followMode == 1) {
                this.followButton.setActive(false);
            }
            else {
                this.followButton.setActive(this.showAccepted);
            }
            this.addChild(this.followButton);
            final int n6 = n5 + (this.titleLabel.height + Layout.PAD);
            this.divider = new ImageWidget(n4, n6);
            this.divider.setFrameWithFlags(Layout.createFrame(this.width - n4, true, false), true, true);
            this.addChild(this.divider);
            final int n7 = n6 + this.divider.height;
            // Delete and find-way split the bottom row, (width − n4) / 2 each. Accept spans the
            // whole row in the same place, and showAccepted decides which set shows.
            this.deleteButton = new ClickableView(1, n4, this.height - GameState.sizes[1], this.width - n4 >> 1, GameState.sizes[1]);
            this.deleteButton.setFrameResizing(R.drawable.button10);
            this.deleteButton.setSecondaryResizing(R.drawable.button15);
            this.deleteButton.setOverlayResizing(R.drawable.icon6);
            this.deleteButton.setPlainText(MainActivity.instance.getString(R.string.delete));
            this.deleteButton.setTextColor(-1);
            this.deleteButton.setClickListener(this.itemClickListener);
            this.deleteButton.setActive(this.showAccepted);
            this.addChild(this.deleteButton);
            this.findWayButton = new ClickableView(2, n4 + this.deleteButton.width, this.deleteButton.y, this.width - n4 - this.deleteButton.width, GameState.sizes[1]);
            this.findWayButton.setPlainText(MainActivity.instance.getString(R.string.findway));
            this.findWayButton.setFrameResizing(R.drawable.button10);
            this.findWayButton.setSecondaryResizing(R.drawable.button15);
            this.findWayButton.setOverlayResizing(R.drawable.icon4);
            this.findWayButton.setTextColor(-1);
            this.findWayButton.setClickListener(this.itemClickListener);
            this.findWayButton.setActive(this.showAccepted);
            this.addChild(this.findWayButton);
            this.acceptButton = new ClickableView(4, n4, this.height - GameState.sizes[1], this.width - n4, GameState.sizes[1]);
            this.acceptButton.setPlainText(MainActivity.instance.getString(R.string.accept_mission));
            this.acceptButton.setFrameResizing(R.drawable.button10);
            this.acceptButton.setSecondaryResizing(R.drawable.button15);
            this.acceptButton.setOverlayResizing(R.drawable.icon4);
            this.acceptButton.setTextColor(-1);
            this.acceptButton.setClickListener(this.actionClickListener);
            this.acceptButton.setActive(!this.showAccepted);
            this.addChild(this.acceptButton);
            this.bottomSeparator = new ImageWidget(n4, this.height - GameState.sizes[1]);
            this.bottomSeparator.setFrameWithFlags(Layout.createFrame(this.width - n4, true, false), true, true);
            // The separator sits directly above the button row.
            this.bottomSeparator.y -= this.bottomSeparator.height;
            this.addChild(this.bottomSeparator);
            // contentScroll fills the space between the divider and the separator.
            this.contentScroll = new KineticPanel(n4, n7, this.width - n4, this.bottomSeparator.y - n7, (byte)0);
            this.addChild(this.contentScroll);
            this.mainBox = new ContainerWidget(17001, 0, 0, this.width - n4, 0);
            this.buildRewardLayout();
            this.contentScroll.setContent(this.mainBox);
            this.loadingLabel = new TextLabel(this.contentScroll.x, this.contentScroll.y, this.contentScroll.width, this.contentScroll.height);
            this.loadingLabel.setTextStyled(MainActivity.instance.getString(R.string.tips_loading), -1, -13753339, Layout.TEXT_SIZE);
            this.addChild(this.loadingLabel);
        }
        else {
            // Mode 3 needs only participate and mode 2 only find-way. Both start hidden until
            // selectMallItem or selectGiftItem shows them.
            if (this.mode == 3) {
                this.participateButton = new ClickableView(5, n4, this.height - GameState.sizes[1], this.width - n4, GameState.sizes[1]);
                this.participateButton.setPlainText(MainActivity.instance.getString(R.string.participate_in_activities));
                this.participateButton.setFrameResizing(R.drawable.button10);
                this.participateButton.setSecondaryResizing(R.drawable.button15);
                this.participateButton.setOverlayResizing(R.drawable.icon4);
                this.participateButton.setTextColor(-1);
                this.participateButton.setClickListener(this.actionClickListener);
                this.participateButton.setActive(false);
                this.addChild(this.participateButton);
            }
            else if (this.mode == 2) {
                this.findWayButton = new ClickableView(2, n4, this.height - GameState.sizes[1], this.width - n4, GameState.sizes[1]);
                this.findWayButton.setPlainText(MainActivity.instance.getString(R.string.findway));
                this.findWayButton.setFrameResizing(R.drawable.button10);
                this.findWayButton.setSecondaryResizing(R.drawable.button15);
                this.findWayButton.setOverlayResizing(R.drawable.icon4);
                this.findWayButton.setTextColor(-1);
                this.findWayButton.setClickListener(this.actionClickListener);
                this.findWayButton.setActive(false);
                this.addChild(this.findWayButton);
            }
            else {
                // Modes other than 2, 3 and 4 (0 and the default -1) get the mission header, all
                // three bottom buttons in the same spot, and a hidden mission view. updateButtons
                // can then switch among the activity, delivery, mission and guide layouts here.
                this.titleLabel = new TextLabel((Layout.SMALL_GAP << 1) + n4, n5, this.width - n4 - (Layout.SMALL_GAP << 2), Layout.ROW_HEIGHT * 3 >> 1);
                this.titleLabel.setOverlayResizing(R.drawable.icon23);
                this.titleLabel.setEndIcon(R.drawable.icon23, true, false);
                this.titleLabel.setTextColor(-8643043);
                this.titleLabel.setAlignment(33);
                this.titleLabel.setActive(false);
                this.addChild(this.titleLabel);
                final int n11 = n5 + (this.titleLabel.height + Layout.PAD);
                this.divider = new ImageWidget(n4, n11);
                this.divider.setFrameWithFlags(Layout.createFrame(this.width - n4, true, false), true, true);
                this.divider.setActive(false);
                this.addChild(this.divider);
                final int n12 = n11 + this.divider.height;
                this.participateButton = new ClickableView(5, n4, this.height - GameState.sizes[1], this.width - n4, GameState.sizes[1]);
                this.participateButton.setPlainText(MainActivity.instance.getString(R.string.participate_in_activities));
                this.participateButton.setFrameResizing(R.drawable.button10);
                this.participateButton.setSecondaryResizing(R.drawable.button15);
                this.participateButton.setOverlayResizing(R.drawable.icon4);
                this.participateButton.setTextColor(-1);
                this.participateButton.setClickListener(this.actionClickListener);
                this.participateButton.setActive(false);
                this.addChild(this.participateButton);
                this.findWayButton = new ClickableView(2, n4, this.height - GameState.sizes[1], this.width - n4, GameState.sizes[1]);
                this.findWayButton.setPlainText(MainActivity.instance.getString(R.string.findway));
                this.findWayButton.setFrameResizing(R.drawable.button10);
                this.findWayButton.setSecondaryResizing(R.drawable.button15);
                this.findWayButton.setOverlayResizing(R.drawable.icon4);
                this.findWayButton.setTextColor(-1);
                this.findWayButton.setClickListener(this.actionClickListener);
                this.findWayButton.setActive(false);
                this.addChild(this.findWayButton);
                this.goAheadButton = new ClickableView(9, n4, this.height - GameState.sizes[1], this.width - n4, GameState.sizes[1]);
                this.goAheadButton.setPlainText(MainActivity.instance.getString(R.string.go_ahead));
                this.goAheadButton.setFrameResizing(R.drawable.button10);
                this.goAheadButton.setSecondaryResizing(R.drawable.button15);
                this.goAheadButton.setOverlayResizing(R.drawable.icon4);
                this.goAheadButton.setTextColor(-1);
                this.goAheadButton.setClickListener(this.actionClickListener);
                this.goAheadButton.setActive(false);
                this.addChild(this.goAheadButton);
                this.contentScroll = new KineticPanel(n4, n12, this.width - n4, this.height - GameState.sizes[1] - n12, (byte)0);
                this.contentScroll.setActive(false);
                this.addChild(this.contentScroll);
                this.mainBox = new ContainerWidget(17001, 0, 0, this.width - n4, 0);
                this.mainBox.setActive(false);
                this.buildRewardLayout();
                this.contentScroll.setContent(this.mainBox);
            }
            this.bottomSeparator = new ImageWidget(n4, this.height - GameState.sizes[1]);
            this.bottomSeparator.setFrameWithFlags(Layout.createFrame(this.width - n4, true, false), true, true);
            this.bottomSeparator.y -= this.bottomSeparator.height;
            this.bottomSeparator.setActive(false);
            this.addChild(this.bottomSeparator);
            // detailScroll starts at the same top as the mission title and ends at the separator.
            final int top = tabOffset + borderHeight + Layout.PAD;
            this.detailScroll = new KineticPanel(n4, top, this.width - n4, this.bottomSeparator.y - top, (byte)0);
            this.addChild(this.detailScroll);
            this.detailBox = new ContainerWidget(17001, 0, 0, this.width - n4, 0);
            final int n8 = Layout.SMALL_GAP << 1;
            final int inner_PAD = Layout.INNER_PAD;
            this.descBox = new ContainerWidget(17001, 0, inner_PAD, this.detailBox.width, Layout.ROW_HEIGHT + Layout.GAP);
            this.detailBox.addChild(this.descBox);
            final TextLabel textLabel = new TextLabel(n8, 0);
            textLabel.setTextStyled(MainActivity.instance.getString(R.string.simple_desc), -1, -13753339, Layout.TEXT_SIZE);
            this.descBox.addChild(textLabel);
            // Text fields in the detail rows start SMALL_GAP after the description label; the
            // time, level and reward rows reuse this x.
            int n9 = textLabel.x + textLabel.width + Layout.SMALL_GAP;
            this.descLabel = new TextLabel(n9, 0, this.descBox.width - n9 - Layout.SMALL_GAP, Layout.ROW_HEIGHT);
            this.descLabel.setSingleLine(false);
            this.descLabel.setAlignment(9);
            this.descBox.addChild(this.descLabel);
            this.descBox.setActive(false);
            if (this.mode == 0) {
                this.descBox2 = new ContainerWidget(17001, 0, inner_PAD, this.detailBox.width, Layout.ROW_HEIGHT + Layout.GAP);
                this.detailBox.addChild(this.descBox2);
                final TextLabel textLabel2 = new TextLabel(n8, 0);
                textLabel2.setTextStyled(MainActivity.instance.getString(R.string.simple_desc), -1, -13753339, Layout.TEXT_SIZE);
                this.descBox2.addChild(textLabel2);
                // descLabel2 is placed using the first label's width, whose text and style are the
                // same.
                n9 = textLabel.x + textLabel.width + Layout.SMALL_GAP;
                this.descLabel2 = new TextLabel(n9, 0, this.descBox2.width - n9 - Layout.SMALL_GAP, Layout.ROW_HEIGHT);
                this.descLabel2.setSingleLine(false);
                this.descLabel2.setAlignment(9);
                this.descBox2.addChild(this.descLabel2);
                this.descBox2.setActive(false);
            }
            // Rows are stacked with GAP and half a row between them, the same spacing the select
            // methods use when they reposition rows.
            int n10 = inner_PAD + (this.descBox.height + Layout.GAP);
            if (this.mode == 0 || this.mode == 3) {
                this.timeBox = new ContainerWidget(17001, 0, n10, this.detailBox.width, Layout.ROW_HEIGHT + Layout.GAP);
                this.detailBox.addChild(this.timeBox);
                final TextLabel textLabel3 = new TextLabel(n8, 0);
                textLabel3.setTextStyled(MainActivity.instance.getString(R.string.time), -1, -13753339, Layout.TEXT_SIZE);
                this.timeBox.addChild(textLabel3);
                this.timeLabel = new TextLabel(n9, 0, this.detailBox.width - n9 - Layout.SMALL_GAP, Layout.ROW_HEIGHT);
                this.timeLabel.setSingleLine(false);
                this.timeLabel.setAlignment(9);
                this.timeBox.addChild(this.timeLabel);
                this.timeBox.setActive(false);
                n10 += this.timeBox.height + Layout.GAP + (Layout.ROW_HEIGHT >> 1);
            }
            this.levelBox = new ContainerWidget(17001, 0, n10, this.detailBox.width, Layout.ROW_HEIGHT + Layout.GAP);
            this.detailBox.addChild(this.levelBox);
            final TextLabel textLabel4 = new TextLabel(n8, 0);
            textLabel4.setTextStyled(MainActivity.instance.getString(R.string.level), -1, -13753339, Layout.TEXT_SIZE);
            this.levelBox.addChild(textLabel4);
            this.levelLabel = new TextLabel(n9, 0, this.detailBox.width - n9 - Layout.SMALL_GAP, Layout.ROW_HEIGHT);
            this.levelLabel.setSingleLine(false);
            this.levelLabel.setAlignment(9);
            this.levelBox.addChild(this.levelLabel);
            this.levelBox.setActive(false);
            final int n13 = n10 + (this.levelBox.height + Layout.GAP + (Layout.ROW_HEIGHT >> 1));
            this.rewardBox = new ContainerWidget(17001, 0, n13, this.detailBox.width, Layout.ROW_HEIGHT + Layout.GAP);
            // The reward row and its panel both clip their content.
            this.rewardBox.enableClip();
            this.detailBox.addChild(this.rewardBox);
            final TextLabel textLabel5 = new TextLabel(n8, 0);
            textLabel5.setTextStyled(MainActivity.instance.getString(R.string.reward), -1, -13753339, Layout.TEXT_SIZE);
            this.rewardBox.addChild(textLabel5);
            this.rewardPanel = new RewardPanel(n9, this.detailBox.width - n9 - Layout.SMALL_GAP);
            this.rewardPanel.enableClip();
            this.rewardBox.addChild(this.rewardPanel);
            this.rewardBox.setActive(false);
            final int n14 = n13 + (this.rewardBox.height + Layout.GAP + (Layout.ROW_HEIGHT >> 1));
            if (this.mode == 0 || this.mode == 2) {
                this.completionBox = new ContainerWidget(17001, 0, n14, this.detailBox.width, Layout.ROW_HEIGHT + Layout.GAP);
                this.detailBox.addChild(this.completionBox);
                final TextLabel textLabel6 = new TextLabel(n8, 0);
                textLabel6.setTextStyled(MainActivity.instance.getString(R.string.completion), -1, -13753339, Layout.TEXT_SIZE);
                this.completionBox.addChild(textLabel6);
                final int n15 = textLabel6.width + textLabel6.x + Layout.SMALL_GAP;
                this.completionLabel = new TextLabel(n15, 0, this.detailBox.width - n15 - Layout.SMALL_GAP, Layout.ROW_HEIGHT);
                this.completionLabel.setSingleLine(false);
                this.completionLabel.setAlignment(9);
                this.completionBox.addChild(this.completionLabel);
                this.completionBox.setActive(false);
            }
            this.detailScroll.setContent(this.detailBox);
            this.loadingLabel = new TextLabel(this.detailScroll.x, this.detailScroll.y, this.detailScroll.width, this.detailScroll.height);
            this.loadingLabel.setTextStyled(MainActivity.instance.getString(R.string.tips_loading), -1, -13753339, Layout.TEXT_SIZE);
            this.addChild(this.loadingLabel);
        }
        // Mode 4 adds the accepted (7) and acceptable (8) submenus, then fills 7 with the non-null
        // entries of the accepted array, compacted in order.
        if (this.mode == 4) {
            this.missionList.addButton(7, MainActivity.instance.getString(R.string.have_accept));
            this.missionList.addButton(8, MainActivity.instance.getString(R.string.acceptable));
            int n13 = 0;
            if (GameState.instance.player.skillBook != null && GameState.instance.player.skillBook.length > 0) {
                final QuestData[] array = new QuestData[GameState.instance.player.skillBook.length];
                for (int i = 0; i < GameState.instance.player.skillBook.length; ++i) {
                    final QuestData quest = GameState.instance.player.skillBook[i];
                    if (quest != null) {
                        array[n13] = quest;
                        n13++;
                    }
                }
                if (n13 > 0) {
                    final CurrencyItem[] array2 = new CurrencyItem[n13];
                    for (int j = 0; j < n13; ++j) {
                        array2[j] = new CurrencyItem(array[j].id, this.missionList.width, GameState.sizes[1] * 5 >> 2);
                        array2[j].setTarget(array[j]);
                    }
                    this.missionList.refreshSubMenu(7, array2, this.missionList.indexOfId(7), true);
                }
            }
            // With any accepted mission, submenu 7 opens. Otherwise the acceptable list becomes
            // current, and showMissionDetail(null) shows the "no such kind" message.
            if (n13 > 0) {
                this.missionList.setExpanded(this.missionList.indexOfId(7), true);
                this.showAccepted = true;
            }
            else {
                this.showAccepted = false;
                this.showMissionDetail(null);
            }
        }
        // Mode 0 builds its guide hints right away from player state, without waiting for a server
        // reply.
        if (this.mode == 0) {
            this.addGuideHints();
        }
    }
}

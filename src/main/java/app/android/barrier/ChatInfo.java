package app.android.barrier;

import java.util.Vector;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.lantenor.game.uc.R;

import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.Npc;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.actor.Sprite;
import mmo3.android.actor.Unit;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.map.WorldMap;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.chatinput.EffectView;
import mmo3.android.chatinput.Widget;
import mmo3.android.image.Animation;
import mmo3.android.image.ImageLoader;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.Item2;
import game.android.battle.ItemStack;
import game.android.battle.QuestData;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.ChatChannelPanel;
import mmo3.android.trade.PlayerMenuPanel;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.LotteryView;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ExpandableMenu;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.LabelPanel;
import mmo3.android.ui.list.TextLabel;
import mmo3.dialog.SkillUnlockTable;
import game.main.BattleScreen;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;

/**
 * The in-world screen (layer 20000). It holds the HUD: the character and pet portraits, the menu
 * bar, the side bar with its two side panels, the quest tracker, the chat lines and the busy
 * indicator. Every HUD button carries its command token in zOrder and is routed through
 * MenuActionHandler, which honours tokens only while this layer is on top.
 */
public final class ChatInfo extends ContainerWidget implements ResultListener {

    /**
     * The HUD most recently built. It stays set while a battle has taken the layer away, so the
     * network path can still show the busy indicator.
     */
    public static ChatInfo instance = null;
    /**
     * The world screen that is reused when the world state is entered again. clearState drops it
     * after a battle, so the next entry builds a new screen from the saved state.
     */
    public static ChatInfo current = null;
    /**
     * The equipment icon state waiting for the next refreshEquip: 9 for an intact weapon, 7
     * otherwise, -1 for none.
     */
    public static int pendingTab = -1;
    /**
     * The action that the world screen runs once it is entered; 0 for none.
     */
    public static int pendingAction = 0;
    /**
     * Forces the scaled layout even on screens of density 1.
     */
    public static boolean forceScale = false;
    /**
     * Receives the arena matching replies (token 29). A queue-state reply shows the waiting
     * count; its cancel button sends the cancel request.
     */
    public static ResultListener matchCallback = new ResultListener() {
        @Override
        public void onResult(Packet result) {
            if (instance == null || result.result == null) {
                return;
            }
            if (instance.arenaDialog != null) {
                instance.arenaDialog.dispose();
            }
            PopupDialog dialog = new PopupDialog((byte) 1);
            dialog.setCloseOnReturn(false);
            dialog.setText(MainActivity.instance.getString(R.string.arena_start_match));
            dialog.addText(MainActivity.instance.getString(R.string.arena_wait_match_with_num_tips1) + result.result + MainActivity.instance.getString(R.string.arena_wait_match_with_num_tips2), 4);
            dialog.addButton(MainActivity.instance.getString(R.string.arena_cancel_match), new ConfirmActionReply(instance));
            instance.arenaDialog = dialog;
            dialog.show();
        }
    };

    /** Chat lines kept per channel vector by update. */
    private static final int MAX_CHAT = 50;
    /** Chat lines shown on the HUD. */
    private static final int SHOWN_CHAT = 3;
    /** The busy indicator is shown only after a request has been waiting this long. */
    private static final long BUSY_DELAY = 500L;

    private static boolean netBusy = false;
    private static long busySince = 0L;
    private static boolean touchEnabled = true;
    private static String channelName = "";
    private static QuestData savedQuest = null;
    /** The side panels (quest tracker, team row) open with the side bar until token 21 closes them. */
    private static boolean savedSideOpen = true;
    private static int petIconState = -1;
    /** Ids (Short) of the accepted quests the tracker follows, kept across screens. */
    private static final Vector followedQuests = new Vector();

    final MenuActionHandler handler = new MenuActionHandler(this);

    /** The feature row: schedule, enhance, society, mall, friends, team, trade, contest. */
    ContainerWidget bottomBar;
    ClickableView menuButton;
    ClickableView toggleButton;
    /** The two side panels; token 21 switches them together. */
    ContainerWidget panelOne;
    ContainerWidget panelTwo;
    ClickableView iconButton;
    ClickableView arrowButton;
    /** The hint bar over the character portrait; opening the character menu hides it. */
    ContainerWidget lockBar;
    ClickableView sideBar;
    ContainerWidget sideArea;
    ClickableView hideButton;
    /** The system button; the system menu tooltip points at it. */
    ClickableView anchorPanel;
    public ClickableView anchorView;
    public ClickableView targetView;
    public LabelPanel scheduleLabel;
    public LabelPanel enhanceLabel;
    public ClickableView plunderWidget;
    public ClickableView level15Widget;
    public EffectView effectView;
    public AnimatedView bubbleView;
    ClickableView petButton;
    ClickableView equipButton;
    ClickableView battleButton;
    public TextLabel nameLabel;
    /** The character's HP beside its name: its maximum (SkillEffects.refreshCombatStats), 0 when dead. */
    public TextLabel hpLabel;
    ClickableView petLabel;
    TextLabel channelLabel;
    TextLabel chatLabel;
    TextLabel messageLabel;
    TextLabel busyLabel;
    ExpandableMenu questTracker;
    /** Follower buttons in the second side panel. */
    ContainerWidget teamRow;
    /** Shown beside the helper row of the quest tracker while the helper guide is open. */
    Widget helperPanel;
    boolean helperOpen = false;

    PopupDialog arenaDialog;
    PopupDialog combatDialog;
    CompareTooltip tooltip;
    /** The unlock effect still playing; taps wait for it. */
    Animation pendingTask;
    /** Scaled button size {width, height}; null when the layout is not scaled. */
    int[] scaleLayout;
    boolean inBattle = false;
    boolean wideMode = false;
    /** System menu rows: logout, refresh, reset position, settings. */
    final int[] iconIds = {R.drawable.gameicon_19, R.drawable.gameicon_18, R.drawable.gameicon_13, R.drawable.gameicon_16};
    final boolean[] selectedFlags = {false, false, false, false};
    /** The quest the tracker points at: the one being walked to, or the suggested next quest. */
    QuestData quest;
    /** The NPC index of the quest being walked to, -1 for the quest target itself. */
    int findIndex = -1;
    boolean finding = false;
    /** Set when the message lines must be drawn again. */
    public boolean changed = true;
    /** The message lines under the chat: GameState's message list. */
    public Vector messageLog = new Vector();
    private final int buttonSize;

    public ChatInfo() {
        super(20000);
        instance = this;
        current = this;
        enabled = true;
        setStateListener(new StateCheckTask(this));
        if (ScreenMetrics.density != 1 || forceScale) {
            this.scaleLayout = new int[]{Math.round((ScreenMetrics.usableHeight >> 3) * ScreenMetrics.invScale), Math.round((ScreenMetrics.usableHeight >> 3) * ScreenMetrics.invScale)};
            this.buttonSize = this.scaleLayout[0];
        } else {
            this.buttonSize = ScreenMetrics.usableHeight >> 3;
        }
        int s = this.buttonSize;
        int w = ScreenMetrics.usableWidth;
        int h = ScreenMetrics.usableHeight;

        // Top left: character portrait (22), its second tab (23), pet portrait (24, 26) and the
        // carried pet (25).
        addButton(this, 22, R.drawable.mui_help_player, null, 0, 0);
        this.nameLabel = new TextLabel(s, 0, s << 1, s >> 1);
        addChild(this.nameLabel);
        this.hpLabel = new TextLabel(s * 3, 0, s << 1, s >> 1);
        addChild(this.hpLabel);
        this.equipButton = addButton(this, 23, R.drawable.gameicon_23, null, s, s >> 1);
        // The pet list opened on the hero's pet that is out. Its image is also the Pet list
        // button's, which writes its own word, so this one writes My pet.
        this.petButton = addButton(this, 24, R.drawable.mui_help_pet, MainActivity.instance.getString(R.string.hud_my_pet), 0, s);
        addButton(this, 26, R.drawable.mui_help_pet, MainActivity.instance.getString(R.string.pet_list), s, s + (s >> 1));
        // The carried pet's detail (equip, data, skills).
        addButton(this, 25, R.drawable.gameicon_20, MainActivity.instance.getString(R.string.pet), s << 1, s);
        // The carried pet's name, under its detail button, opens the pet quick menu.
        this.petLabel = new ClickableView(s << 1, s << 1, s << 1, s >> 1);
        this.petLabel.setClickListener(new ClickListener() {
            @Override
            public void onClick(ClickableView view) {
                openPetMenu();
            }
        });
        addChild(this.petLabel);
        this.lockBar = new ContainerWidget(0, 0, s << 1, s << 1, s >> 1);
        addChild(this.lockBar);

        // Top right: map, system menu and the modes.
        this.level15Widget = addButton(this, 10, R.drawable.mui_map_bg, MainActivity.instance.getString(R.string.map), w - s, 0);
        this.anchorPanel = addButton(this, 33, R.drawable.gameicon_11, MainActivity.instance.getString(R.string.system), w - (s << 1), 0);
        this.battleButton = addButton(this, 1, R.drawable.gameicon_manual, null, w - s * 3, 0);
        this.hideButton = addButton(this, 30, R.drawable.mui_icon_zoom_in, null, w - s * 4, 0);
        // Light text on the dark buttons (map, power), as the combat power dialog writes on this image.
        this.level15Widget.setTextColor(0xFFFBF1BF);
        this.level15Widget.setFocusColor(0xFFFBF1BF);
        ClickableView power = addButton(this, 34, R.drawable.mui_combat_effectiveness_btn_bg, MainActivity.instance.getString(R.string.combat_effectiveness), w - s * 5, 0);
        power.setTextColor(0xFFFBF1BF);
        power.setFocusColor(0xFFFBF1BF);
        addButton(this, 29, R.drawable.icon_zhan, null, w - s * 6, 0);
        addButton(this, 13, R.drawable.gameicon_18, MainActivity.instance.getString(R.string.refresh), w - s, s);
        addButton(this, 20, R.drawable.gameicon_13, null, w - (s << 1), s);
        addButton(this, 12, R.drawable.gameicon_19, null, w - s * 3, s);
        this.hideButton.setHidden(!this.wideMode);

        // Side bar (27) with the side area, the two side panels (21), the arrow and sort mode.
        this.sideArea = new ContainerWidget(0, w - s * 3, s << 1, s * 3, h - s * 5);
        addChild(this.sideArea);
        this.sideBar = addButton(this, 27, R.drawable.icon_title_scroll, null, w - s * 3 - (s >> 1), s << 1);
        // Child positions are relative to their container.
        this.panelOne = new ContainerWidget(0, 0, 0, s * 3, (h - s * 5) >> 1);
        this.panelTwo = new ContainerWidget(0, 0, (h - s * 5) >> 1, s * 3, (h - s * 5) >> 1);
        this.sideArea.addChild(this.panelOne);
        this.sideArea.addChild(this.panelTwo);
        // Its word (Hide or Show) follows the side panels (refreshPanelWord). It stands below
        // the team arrow, clear of the side bar, which the shown side area puts at its left.
        this.iconButton = addButton(this, 21, R.drawable.gameicon_31, MainActivity.instance.getString(R.string.show), w - s * 4, s << 2);
        this.arrowButton = addButton(this, 11, R.drawable.gameicon_22, MainActivity.instance.getString(R.string.team), w - s * 4, s * 3);
        addButton(this.panelTwo, 19, R.drawable.gameicon_32, MainActivity.instance.getString(R.string.sort), 0, 0);
        // 17 sends the team and the hero's own tile (the team called to where the hero stands); 14
        // sends again the word the client gives once it is in the world after a sign-in (the
        // world's check-in). Their images are other screens' marks, so the words are the buttons'.
        addButton(this.panelTwo, 17, R.drawable.icon_team_leader, MainActivity.instance.getString(R.string.hud_call_team), s, 0);
        addButton(this.panelTwo, 14, R.drawable.icon_home, MainActivity.instance.getString(R.string.hud_check_in), s << 1, 0);
        addButton(this.panelTwo, 40, R.drawable.gameicon_12, MainActivity.instance.getString(R.string.hud_close), 0, s);
        this.teamRow = new ContainerWidget(0, 0, s << 1, s * 3, s >> 1);
        this.panelTwo.addChild(this.teamRow);

        // The quest tracker in the first side panel, with the helper row -99. Its own id is -1: a
        // row's choice reaches NpcFindListener as (-1, the row's quest id). It starts with no height:
        // its first rows are laid out from its height, so they stand at its top.
        this.questTracker = new ExpandableMenu(-1, 0, 0, s * 3, 0);
        this.questTracker.setLayoutListener(new RefreshListener(this));
        this.questTracker.setSelectListener(new NpcFindListener(this));
        this.panelOne.addChild(this.questTracker);
        this.bubbleView = new AnimatedView(0, 0, s, s);
        this.panelOne.addChild(this.bubbleView);
        this.helperPanel = new ClickableView(s << 1, 0, s, s);
        this.helperPanel.setVisible(false);
        this.panelOne.addChild(this.helperPanel);

        // The feature row along the bottom.
        this.bottomBar = new ContainerWidget(0, 0, h - s, w, s);
        addChild(this.bottomBar);
        this.menuButton = addButton(this, 3, R.drawable.mui_help_menu, MainActivity.instance.getString(R.string.menu), w - s, h - s);
        this.toggleButton = new ClickableView(w - s, h - (s << 1), s, s);
        this.toggleButton.setFrameResizing(R.drawable.icon_red);
        addChild(this.toggleButton);
        this.scheduleLabel = addLabel(4, R.drawable.mui_schedule_bg, MainActivity.instance.getString(R.string.schedule), 0, 0);
        this.enhanceLabel = addLabel(5, R.drawable.gameicon_26, MainActivity.instance.getString(R.string.enhance), s, 0);
        this.targetView = addButton(this.bottomBar, 6, R.drawable.gameicon_25, MainActivity.instance.getString(R.string.society), s << 1, 0);
        addButton(this.bottomBar, 7, R.drawable.gameicon_24, MainActivity.instance.getString(R.string.mall), s * 3, 0);
        addButton(this.bottomBar, 8, R.drawable.icon_chat_add, MainActivity.instance.getString(R.string.friend), s * 4, 0);
        addButton(this.bottomBar, 32, R.drawable.mui_exchange_icon, MainActivity.instance.getString(R.string.trade_place), s * 5, 0);
        this.plunderWidget = addButton(this.bottomBar, 50, R.drawable.icon_stop_pk, MainActivity.instance.getString(R.string.contest), s * 6, 0);
        addButton(this.bottomBar, 15, R.drawable.gameicon_27, MainActivity.instance.getString(R.string.contact_gm), s * 7, 0);
        addButton(this.bottomBar, 9, R.drawable.gameicon_27, MainActivity.instance.getString(R.string.mail), s * 8, 0);
        // The unlock effect sits over the schedule label.
        this.effectView = new EffectView((Animation) null, false);
        this.effectView.x = this.bottomBar.x + this.scheduleLabel.x;
        this.effectView.y = this.bottomBar.y - this.effectView.height;
        addChild(this.effectView);

        // The activities bar (lottery, VIP, first charge, level packs) above the right end of the chat row.
        addChild(new mmo3.android.ui.SkinSelectPanel(w, h - s * 3));
        // The chat lines above the feature row: the chat input (2) and the full chat (35).
        this.anchorView = addButton(this, 35, R.drawable.mui_full_chat_view, null, 0, h - (s << 1));
        this.channelLabel = new TextLabel(s, h - (s << 1), s, s >> 1);
        addChild(this.channelLabel);
        this.chatLabel = new TextLabel(s, h - (s << 1), w - s * 5, s);
        this.chatLabel.setFrameResizing(R.drawable.chatbarbg);
        addChild(this.chatLabel);
        addButton(this, 2, R.drawable.mui_help_chat_input, null, w - s * 4, h - (s << 1));
        this.messageLabel = new TextLabel(s * 3, s, w - s * 6, s >> 1);
        addChild(this.messageLabel);
        this.busyLabel = new TextLabel(w - (s << 1), h - (s << 1), s, s >> 1);
        this.busyLabel.setFrameResizing(R.drawable.loading_c);
        this.busyLabel.setHidden(true);
        addChild(this.busyLabel);

        if (GameState.getMessages() != null) {
            this.messageLog = GameState.getMessages();
        }
        if (savedQuest != null) {
            this.quest = savedQuest;
        }
        this.panelOne.setActive(savedSideOpen);
        this.panelTwo.setActive(savedSideOpen);
        this.iconButton.setState(savedSideOpen ? (byte) 4 : (byte) 0);
        refreshLayout();
    }

    private ClickableView addButton(ContainerWidget parent, int token, int iconRes, String label, int x, int y) {
        ClickableView button = new ClickableView(token, x, y, this.buttonSize, this.buttonSize);
        button.setFrameResizing(iconRes);
        if (label != null) {
            // The word fits its button: two thirds of the text size, and a word a line.
            button.setLineHeight(Layout.fontSize * 2 / 3);
            button.setSingleLine(false);
            button.setPlainText(label.replace(' ', '\n'));
        }
        button.setClickListener(this.handler);
        parent.addChild(button);
        return button;
    }

    private LabelPanel addLabel(int token, int iconRes, String label, int x, int y) {
        LabelPanel panel = new LabelPanel(-1, x, y); // no dock; it takes the size of its icon and text
        panel.setZOrder(token);
        panel.setIcon(iconRes, true);
        // Its word over its icon, a button wide, as the bar's buttons carry theirs (showText's
        // line, a text high under the icon, fell below the screen's edge at the bar's foot).
        int wide = Math.max(panel.width, this.buttonSize);
        TextLabel word = new TextLabel(panel.width - wide >> 1, 0, wide, panel.height);
        word.setLineHeight(Layout.fontSize * 2 / 3);
        word.setSingleLine(true);
        word.setTextStyled(label, 0xFFFCDB7C, 0xFF2E2405, Layout.shadowRadius);
        panel.addChild(word);
        panel.setClickListener(this.handler);
        this.bottomBar.addChild(panel);
        return panel;
    }

    // ---- static entry points ----

    /**
     * Marks a request as waiting or done. The HUD shows the busy indicator while a request has
     * been waiting longer than BUSY_DELAY.
     */
    public static void setNetBusy(boolean busy) {
        if (busy && !netBusy) {
            busySince = System.currentTimeMillis();
        }
        netBusy = busy;
        if (!busy && instance != null) {
            instance.busyLabel.setHidden(true);
        }
    }

    public static void setTouchEnabled(boolean enable) {
        touchEnabled = enable;
        if (instance != null) {
            instance.setAccepting(enable);
            MainActivity.instance.runOnUiThread(new SetFlagRunnable(instance, enable));
        }
    }

    /**
     * The hint of the chat input: the current channel's full name in angle quotes, as the channel
     * picker writes it.
     */
    public static String getInfo() {
        int selected = ChatChannelPanel.selectedChannel;
        String name = ChatChannelPanel.channelNames[Math.min(selected, ChatChannelPanel.channelNames.length - 1)];
        for (int i = 0; i < ChatChannelPanel.guildChannelShortNames.length; i++) {
            if (ChatChannelPanel.guildChannelShortNames[i].equals(channelName)) {
                name = ChatChannelPanel.guildChannelNames[i];
            }
        }
        for (int i = 0; i < ChatChannelPanel.channelShortNames.length; i++) {
            if (ChatChannelPanel.channelShortNames[i].equals(channelName)) {
                name = ChatChannelPanel.channelNames[i];
            }
        }
        return MainActivity.instance.getString(R.string.less_than) + name + MainActivity.instance.getString(R.string.more_than);
    }

    /**
     * Keeps a chat vector to its last MAX_CHAT lines; the HUD redraws its lines on the next
     * update when anything was dropped.
     */
    public static void update(Vector messages) {
        if (messages == null) {
            return;
        }
        boolean dropped = false;
        synchronized (messages) {
            while (messages.size() > MAX_CHAT) {
                messages.removeElementAt(0);
                dropped = true;
            }
        }
        if (dropped && instance != null) {
            instance.changed = true;
        }
    }

    /**
     * Clears what the HUD shows for the moment: the tooltip, the helper guide and the message
     * line. The next refresh rebuilds it.
     */
    public static void reset() {
        if (instance == null) {
            return;
        }
        if (instance.tooltip != null) {
            instance.tooltip.dispose();
            instance.tooltip = null;
        }
        if (instance.helperPanel != null) {
            instance.helperPanel.setVisible(false);
        }
        instance.helperOpen = false;
        instance.messageLabel.setPlainText("");
        instance.changed = true;
        instance.refreshLayout();
    }

    /**
     * Forgets the pet portrait so that refreshPet draws it again.
     */
    public static void resetPet() {
        petIconState = -1;
    }

    static void resetPanel(ChatInfo panel) {
        if (panel.tooltip != null) {
            panel.tooltip.dispose();
            panel.tooltip = null;
        }
        panel.hideMenus();
    }

    static void refreshAfterDelay(ChatInfo owner) {
        if (owner == instance) {
            owner.refresh();
        }
    }

    /**
     * Readies the HUD for the map being loaded: a walk or find in progress belongs to the old map.
     */
    public static void prepareMap() {
        if (current != null) {
            current.finding = false;
            current.findIndex = -1;
            if (current.tooltip != null) {
                current.tooltip.dispose();
                current.tooltip = null;
            }
        }
        pendingAction = 0;
    }

    public static void clearState() {
        current = null;
    }

    /** The cities of the world map, as the server gave them with the world (Packet 29). */
    public static game.android.battle.Skill[] cities;

    public static void openMap() {
        new WorldMapPanel(cities).show();
    }

    public static void showChestPanel() {
        new LotteryView().show();
    }

    /**
     * Quick use from the HUD: an item from the player's bag is used, any other (a carried pet's)
     * shows its info.
     */
    public static void useItem(ClickableView view, ItemStack stack) {
        if (stack == null) {
            return;
        }
        ItemStack[] items = GameState.instance.player.slots;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] == stack) {
                GameView.instance.useItemOrNpc((short) i, instance);
                return;
            }
        }
        ItemSlot.showItemInfo(view, stack);
    }

    /**
     * Tracks the quest and walks to NPC number index of it on this map, or to the first one. An
     * NPC on another map (GameView.findWay sends both here) is reached by the map jump, as a
     * picked NPC row (ItemSelectListener) and the schedule's Findway take it: its map and NPC byte
     * are the quest's variable of that index, or the quest's own target once it is finished or
     * has no variables.
     */
    public static void startMove(QuestData quest, int index) {
        if (instance == null || quest == null) {
            return;
        }
        instance.quest = quest;
        instance.findIndex = index;
        instance.finding = true;
        instance.refreshQuests();
        boolean own = quest.finished || quest.varIds == null;
        short mapId = own ? quest.targetId : quest.varIds[index];
        if (mapId != GameState.currentMapId) {
            GameView.requestMapJumpFor(GameView.instance, mapId, own ? quest.repeatType : quest.varTypes[index]);
            return;
        }
        walkTo(findQuestNpc(quest, index));
    }

    /**
     * Walks straight to the target of a quest on this map.
     */
    public static void startQuestMove(QuestData quest) {
        if (instance == null || quest == null) {
            return;
        }
        instance.quest = quest;
        instance.findIndex = -1;
        instance.finding = true;
        instance.refreshQuests();
        walkTo(findQuestNpc(quest, 0));
    }

    /**
     * A quest picked in the tracker: the route finder decides whether to walk, jump map or let the
     * player choose the NPC.
     */
    static void startQuest(QuestData quest, int variant) {
        if (instance != null) {
            instance.quest = quest;
            instance.findIndex = variant;
        }
        GameView.instance.findWay(quest, false);
    }

    /**
     * An NPC picked from a quest's NPC list; index is its row.
     */
    public static void startFind(QuestData quest, int index) {
        if (instance != null) {
            instance.quest = quest;
            instance.findIndex = index;
            instance.finding = true;
        }
        GameView.instance.showQuestNpc(quest);
    }

    public static void cancelFind() {
        if (instance != null) {
            instance.finding = false;
            instance.findIndex = -1;
        }
        GameState.instance.player.pendingQueue.removeAllElements();
    }

    static void resetFollow() {
        GameState.instance.player.stopFollow();
    }

    static void appointLeader(int unitId) {
        GameView.send(false, Packet.appointLeader(unitId));
    }

    /**
     * Shows another player's details: the request goes out with this screen as the listener,
     * which opens the player panel from the reply.
     */
    public static void showDetail(int playerId) {
        showDetail(playerId, instance);
    }

    public static void showDetail(int playerId, ResultListener listener) {
        Packet packet = Packet.buildAssetRequest(playerId);
        GameState.sendPacket(packet, listener);
        GameView.send(true, packet);
    }

    /** A character met in the world: the player menu of type 3, whose "more" offers PK, duel and its pet. */
    public static void showPlayerInfo(PlayerCharacter player) {
        if (player == null) {
            return;
        }
        new TabPanel(12099, MainActivity.instance.getString(R.string.check_player_info), new PlayerMenuPanel((byte) 3, player), (byte) 1).show();
    }

    static void openPetRepair(ChatInfo owner) {
        ItemStack[] items = GameState.instance.player.slots;
        Vector names = new Vector();
        Vector ids = new Vector();
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null && items[i].item instanceof Item2 && ((Item2) items[i].item).pet != null) {
                names.addElement(((Item2) items[i].item).pet.name);
                ids.addElement(Short.valueOf((short) i));
            }
        }
        if (names.isEmpty()) {
            GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_without_pet));
            return;
        }
        String[] labels = new String[names.size()];
        names.copyInto(labels);
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.repair_equipment));
        dialog.showSelectionList(labels, new PetRepairListener(owner, dialog, ids));
        dialog.addCloseButton(MainActivity.instance.getString(R.string.repair), new PetCheckReply(owner));
        dialog.show();
    }

    static void confirmPetRepair(ChatInfo owner, short slot, int equipId) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        dialog.addText(MainActivity.instance.getString(R.string.tip_confirm_repair_cost_1) + equipId + MainActivity.instance.getString(R.string.tip_confirm_repair_cost_2), 4);
        dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new PetRecallReply(owner, slot));
        dialog.show();
    }

    static void confirmPetAction(ChatInfo owner, short petId, byte npcId) {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.sure));
        dialog.addText(MainActivity.instance.getString(R.string.tip_recover_pet_3_1), 4);
        dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new PetActionReply(owner, petId, npcId));
        dialog.show();
    }

    /**
     * The index-th npc of the map that has this quest (by id: the player's copy of a quest is not
     * the npc's), the first one when there are fewer; null when none has it.
     */
    private static Npc findQuestNpc(QuestData quest, int index) {
        Vector npcs = GameState.npcs;
        if (npcs == null) {
            return null;
        }
        Npc first = null;
        int n = 0;
        for (int i = 0; i < npcs.size(); i++) {
            Npc npc = (Npc) npcs.elementAt(i);
            if (npc != null && hasTask(npc, quest.id)) {
                if (first == null) {
                    first = npc;
                }
                if (n == index) {
                    return npc;
                }
                n++;
            }
        }
        return first;
    }

    private static boolean hasTask(Npc npc, short questId) {
        for (int i = 0; npc.tasks != null && i < npc.tasks.size(); i++) {
            if (((QuestData) npc.tasks.elementAt(i)).id == questId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues the walk to an NPC; the byte keeps the low 8 bits of the tile id.
     */
    private static void walkTo(Npc npc) {
        if (npc == null) {
            return;
        }
        Packet walk = Packet.packByte((byte) npc.tileId);
        walk.ready = true;
        GameState.instance.player.pendingActions.addElement(walk);
        GameState.instance.player.paused = false;
    }

    // ---- the screen ----

    @Override
    public final void show() {
        super.show();
        instance = this;
        MainActivity.instance.runOnUiThread(new ShowRunnable(this));
    }

    /**
     * While a battle is being entered the state listener blocks, and the screen only leaves the
     * touch stack; otherwise it is gone for good and the float button goes with it.
     */
    @Override
    public final void dispose() {
        super.dispose();
        if (getChildCount() == 0) {
            if (instance == this) {
                instance = null;
            }
            if (current == this) {
                current = null;
            }
            MainActivity.instance.runOnUiThread(new ClearFlagRunnable(this));
        }
    }

    /**
     * Runs each time the world state is entered.
     */
    public final void onEnter() {
        this.inBattle = false;
        // Until the schedule has been opened once, players below level 15 are pointed at the
        // helper row.
        this.helperOpen = GameState.savedMode == -1 && GameState.instance.player.getLevel() < 15;
        this.helperPanel.setVisible(this.helperOpen);
        setAccepting(touchEnabled);
        SkillUnlockTable.applyPanelLocks(this);
        refreshLayout();
        refreshQuests();
        // The player data settles shortly after entry, so a second refresh follows a second later.
        new DelayedRefreshThread(this).start();
    }

    /**
     * Keeps what the next screen restores after a battle.
     */
    public final void saveState() {
        savedQuest = this.quest;
        savedSideOpen = this.panelOne.isActive();
    }

    /**
     * The world under the HUD: the map's ground and its layer of units (the npcs, the other
     * players and the player, WorldMap.draw), their names, and the player's marker, with the view
     * following the player. The ground is drawn through the shared screen buffer, made the size of
     * the screen the first time.
     */
    @Override
    public final void drawBackground(Canvas canvas) {
        WorldMap map = GameState.currentMap;
        if (map == null || GameState.instance.player == null) {
            return;
        }
        if (WorldMap.screenBuffer == null) {
            map.setScreenBuffer(CachedImage.create(ScreenMetrics.usableWidth, ScreenMetrics.usableHeight));
        }
        map.centerOnPlayer();
        map.draw(canvas);
        map.drawObjects(canvas, GameState.npcs, Layout.fontSize);
        map.drawMarkers(canvas, false);
    }

    /**
     * One frame of a sprite's animation. Data whose images went (released when a map is loaded)
     * is loaded again, from what the client holds, else asked for; a sprite whose data is complete
     * and has no animation yet gets it.
     */
    private static void animate(AnimatedSprite sprite) {
        ImageLoader loader = sprite.getAnimationData();
        if (loader != null && !loader.isLoaded()) {
            loader.refresh();
            Vector missing = loader.getMissingFiles();
            if (!loader.isLoaded() && !GameState.getPendingNames().containsAll(missing)) {
                GameState.attach(loader, sprite);
            }
        }
        if (sprite.getPlayer() == null && loader != null && loader.isLoaded()) {
            sprite.updateAnimation(false);
        }
        sprite.update();
    }

    /**
     * A tap on the world (one that no button takes): the npc under it (in map coordinates, the
     * view's corner added) is met, GameState.touchNpc (the pet keeper, kind 0, opens its dialog);
     * another character there gets its menu (showUnit); on the ground the player walks there.
     */
    @Override
    public final void onEvent(int action, MotionEvent event, int id) {
        WorldMap map = GameState.currentMap;
        if (action == MotionEvent.ACTION_UP && map != null) {
            int[] pos = TouchDispatcher.getPointerPosition(event, id);
            Npc npc = GameState.npcAt(pos[0] + map.viewX - map.offsetX, pos[1] + map.viewY - map.offsetY);
            Unit unit = unitAt(pos[0] + map.viewX - map.offsetX, pos[1] + map.viewY - map.offsetY);
            if (npc != null && npc.kind == 0) {
                interactWith(npc); // the pet keeper's own dialog
            } else if (npc != null) {
                GameState.touchNpc(npc);
            } else if (unit != null) {
                showUnit(new ClickableView(0, pos[0], pos[1], 1, 1), unit);
            } else {
                walkTo(pos[0], pos[1]);
            }
        }
    }

    /** The other character whose figure stands under this map point (as GameState.npcAt), null when none. */
    static Unit unitAt(int x, int y) {
        for (int i = GameState.units == null ? -1 : GameState.units.size() - 1; i >= 0; i--) {
            Unit unit = (Unit) GameState.units.elementAt(i);
            // At least its tile, while its figure is not loaded.
            int width = Math.max(WorldMap.tileWidth, unit.getAnimationData() == null ? 0 : unit.width);
            int height = Math.max(WorldMap.tileHeight, unit.getAnimationData() == null ? 0 : unit.height);
            if (Layout.isInside(unit.posX + WorldMap.tileWidth / 2 - width / 2, unit.posY + WorldMap.tileHeight - height,
                    width, height, x, y)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Walks the player to the tile under the screen point, along the map's own path (tile by
     * tile, one stride a frame), with the target marked; the server hears where the player will
     * stand (a step, opcode 15, sent with the next request). A tile that can't be reached, or the
     * player's own, moves nothing.
     */
    public final void walkTo(int screenX, int screenY) {
        WorldMap map = GameState.currentMap;
        PlayerCharacter player = GameState.instance.player;
        if (map == null || player == null) {
            return;
        }
        int tileX = (screenX + map.viewX - map.offsetX) / WorldMap.tileWidth;
        int tileY = (screenY + map.viewY - map.offsetY) / WorldMap.tileHeight;
        byte[] path = map.findPath(player.getTileX(), player.getTileY(), tileX, tileY);
        if (path == null) {
            return;
        }
        byte speed = (byte) (player.moveSpeed > 0 ? player.moveSpeed : 4);
        int x = player.getTileX() * WorldMap.tileWidth;
        int y = player.getTileY() * WorldMap.tileHeight;
        for (int i = 0; i < path.length; i++) {
            int[] offset = Sprite.directionOffset(path[i], WorldMap.tileWidth);
            x += offset[0];
            y += (offset[1] / WorldMap.tileWidth) * WorldMap.tileHeight;
            player.handlePacket(Packet.createThreeIntsByte(player.tileId, x, y, speed));
        }
        map.setTarget(x, y);
        this.walkTarget = new int[]{x, y};
        GameView.send(false, Packet.createThreeIntsByte(player.tileId, x, y, speed));
    }

    /** Where the player walks to, until it stands there (the map marks it); null otherwise. */
    private int[] walkTarget;

    @Override
    public final void afterEvents() {
        super.afterEvents();
        // The world moves on a frame: the player's and the other units' queued commands (a step
        // goes one stride a frame), their animations, and the npcs' idle wandering.
        PlayerCharacter player = GameState.instance.player;
        if (player != null && GameState.currentMap != null) {
            player.onTick();
            animate(player);
            for (int i = GameState.units.size() - 1; i >= 0; i--) {
                Unit unit = (Unit) GameState.units.elementAt(i);
                unit.onTick();
                animate(unit);
            }
            for (int i = GameState.npcs.size() - 1; i >= 0; i--) {
                animate((Npc) GameState.npcs.elementAt(i));
            }
            if (this.walkTarget != null && player.posX == this.walkTarget[0] && player.posY == this.walkTarget[1]) {
                GameState.currentMap.clearTarget();
                this.walkTarget = null;
            }
        }
        this.busyLabel.setHidden(!(netBusy && System.currentTimeMillis() - busySince > BUSY_DELAY));
        if (this.changed) {
            refreshMessages();
        }
        if (pendingTab != -1) {
            refreshEquip();
        }
    }

    @Override
    public final void onResult(Packet result) {
        if (result.result instanceof PlayerCharacter) {
            showPlayerInfo((PlayerCharacter) result.result);
        } else {
            refresh();
        }
    }

    public final void refresh() {
        refreshTop();
        refreshPet();
        refreshPetStats();
        refreshEquip();
        refreshQuests();
        this.changed = true;
    }

    public final void refreshTop() {
        PlayerCharacter player = GameState.instance.player;
        if (player != null) {
            this.nameLabel.setPlainText(player.name + " Lv" + player.getLevel());
            this.nameLabel.remeasure();
            // The HP stands after the name and level, however long the name.
            this.hpLabel.x = this.nameLabel.x + this.nameLabel.width + Layout.gap * 3;
            this.hpLabel.setPlainText(MainActivity.instance.getString(R.string.hp) + " " + (player.isDead() && player.guildRank != 100 || player.onlineState == 100 ? 0 : player.maxHp) + "/" + player.maxHp);
            this.hpLabel.remeasure();
        }
    }

    public final void refreshStats() {
        refreshTop();
    }

    public final void refreshPet() {
        EquipItem carried = GameState.instance.player.carried;
        int state = carried != null ? 4 : 0;
        if (state != petIconState) {
            petIconState = state;
            this.petButton.setState((byte) state);
        }
    }

    public final void refreshPetStats() {
        EquipItem carried = GameState.instance.player.carried;
        this.petLabel.setPlainText(carried != null ? carried.name : "");
    }

    public final void refreshEquip() {
        if (pendingTab != -1) {
            this.equipButton.setState((byte) pendingTab);
            pendingTab = -1;
        }
    }

    /**
     * Follows an accepted quest in the tracker. Refused when the tracker has no free row.
     */
    public final boolean addFollow(short questId) {
        Short id = Short.valueOf(questId);
        if (!followedQuests.contains(id)) {
            // One row is kept for the suggested quest and one for the helper: the rows the first
            // side panel holds (the tracker itself is as high as its rows).
            if (followedQuests.size() >= this.panelOne.height / (this.buttonSize >> 1) - 2) {
                return false;
            }
            followedQuests.addElement(id);
        }
        refreshQuests();
        return true;
    }

    public final void removeFollow(short questId) {
        followedQuests.removeElement(Short.valueOf(questId));
        refreshQuests();
    }

    /**
     * The catch-pet guide: the panels close and the HUD goes into battle mode, so that the next
     * encounter can be caught.
     */
    public static void startCatchPet() {
        if (instance == null) {
            return;
        }
        closeAll();
        instance.enterBattle();
    }

    /**
     * Rebuilds the quest tracker: the followed quests, the suggested quest and the helper row.
     */
    public final void refreshQuests() {
        this.questTracker.clearItems();
        for (int i = 0; i < followedQuests.size(); i++) {
            QuestData followed = GameState.findQuest(((Short) followedQuests.elementAt(i)).shortValue());
            if (followed != null) {
                this.questTracker.addButton(followed.id, followed.name);
            }
        }
        if (this.quest != null && !followedQuests.contains(Short.valueOf(this.quest.id))) {
            this.questTracker.addButton(this.quest.id, this.quest.name);
            if (this.quest.varNames != null && this.quest.varNames.length > 0) {
                this.questTracker.setItemSubMenu(this.quest.id, this.quest.varNames, 0);
            }
        }
        this.questTracker.addButton(-99, MainActivity.instance.getString(R.string.helper));
    }

    /**
     * Shows the last SHOWN_CHAT lines of the message list.
     */
    public final void refreshMessages() {
        this.changed = false;
        if (GameState.getMessages() != null) {
            this.messageLog = GameState.getMessages();
        }
        Vector messages = this.messageLog;
        if (messages.isEmpty()) {
            this.chatLabel.setPlainText("");
            return;
        }
        RichText[] lines;
        synchronized (messages) {
            int from = Math.max(0, messages.size() - SHOWN_CHAT);
            lines = new RichText[messages.size() - from];
            for (int i = from; i < messages.size(); i++) {
                Object line = messages.elementAt(i);
                lines[i - from] = line instanceof RichText ? (RichText) line : new RichText(String.valueOf(line));
            }
        }
        this.chatLabel.setRichTextLines(lines, 33);
    }

    /**
     * The settings were read again: the guide locks and the layout follow them.
     */
    public final void refreshSettings() {
        SkillUnlockTable.applyPanelLocks(this);
        refreshLayout();
        syncOptions();
    }

    /**
     * Shows the stored options: the battle mode icon and the chat channel.
     */
    public final void syncOptions() {
        this.battleButton.setFrameResizing(GameState.autoBattle ? R.drawable.gameicon_auto : R.drawable.gameicon_manual);
        for (int i = 0; i < ChatChannelPanel.channelTypes.length; i++) {
            if (ChatChannelPanel.channelTypes[i] == GameState.chatChannel) {
                setChannel(ChatChannelPanel.channelShortNames[i]);
                break;
            }
        }
    }

    public final void setChannel(String name) {
        channelName = name;
        this.channelLabel.setPlainText(name);
    }

    /**
     * Places the side bar and the side area after a change of the sidebar flag or the side panels.
     */
    public final void refreshLayout() {
        boolean sideShown = GameState.showSidebar && this.sideArea.height > 0;
        this.sideArea.setActive(sideShown);
        this.sideBar.setActive(this.sideArea.height > 0);
        if (sideShown) {
            this.sideBar.x = this.sideArea.x - this.sideBar.width;
        } else {
            this.sideBar.x = ScreenMetrics.usableWidth - this.sideBar.width;
        }
        setSideVisible(sideShown);
        refreshPanels();
    }

    final void refreshPanels() {
        refreshPanelWord();
        this.questTracker.setActive(this.panelOne.isActive());
        this.bubbleView.setActive(this.panelOne.isActive());
        // The team row: one button per follower, token 0x20000 | index.
        this.teamRow.removeAllChildren();
        Vector followers = GameState.instance.player.followers;
        for (int i = 0; followers != null && i < followers.size() && i < 3; i++) {
            ClickableView member = new ClickableView(0x20000 | i, i * this.buttonSize, 0, this.buttonSize, this.buttonSize >> 1);
            member.setPlainText(((Unit) followers.elementAt(i)).name);
            member.setClickListener(this.handler);
            this.teamRow.addChild(member);
        }
    }

    final void setSideVisible(boolean visible) {
        this.questTracker.setHidden(!visible);
        this.arrowButton.setHidden(visible);
        refreshPanelWord();
    }

    /** The side panels' button reads Hide while they show (side area and panels on), else Show. */
    private void refreshPanelWord() {
        boolean shown = this.panelOne.isActive() && this.sideArea.isActive();
        this.iconButton.setPlainText(MainActivity.instance.getString(shown ? R.string.hide : R.string.show));
    }

    final void refreshBattleMode() {
        this.hideButton.setFrameResizing(this.wideMode ? R.drawable.mui_icon_zoom_out : R.drawable.mui_icon_zoom_in);
        refreshLayout();
    }

    public final boolean isZoomed() {
        return this.wideMode;
    }

    public final void hideMenus() {
        this.panelOne.setActive(false);
        this.panelTwo.setActive(false);
        this.iconButton.setState((byte) 0);
        if (this.menuButton != null) {
            this.menuButton.setActive(false);
        }
        if (this.tooltip != null) {
            this.tooltip.dispose();
            this.tooltip = null;
        }
        setSideVisible(false);
    }

    public final void onMenuOpened() {
        hideMenus();
    }

    public final void onBattleRequested() {
        this.inBattle = true;
    }

    /**
     * Readies the tracker so that a tip can be anchored at its bubble.
     */
    public final void prepare() {
        this.panelOne.setActive(true);
        this.panelTwo.setActive(true);
        this.iconButton.setState((byte) 4);
        refreshPanels();
        this.bubbleView.setActive(true);
    }

    public final void setEnhanceVisible(boolean visible) {
        this.enhanceLabel.setHidden(!visible);
        this.enhanceLabel.setActive(visible);
        if (visible && this.effectView.effect != null) {
            this.pendingTask = this.effectView.effect;
        }
    }

    final void enterBattle() {
        this.inBattle = !this.inBattle;
        GameState.autoBattle = this.inBattle;
        this.battleButton.setFrameResizing(this.inBattle ? R.drawable.gameicon_auto : R.drawable.gameicon_manual);
    }

    /**
     * Closes every panel over the HUD.
     */
    public static void closeAll() {
        TouchDispatcher.popTo(20000);
        if (instance != null) {
            instance.inBattle = false;
        }
    }

    /**
     * The battle for NPC service index: the NPC's branch at that index gives the opponents (slots
     * 10-19), the player stands in slot 2 of its own side (0-9) with its battle pet in slot 7. Null
     * when the NPC has none, and the service is then asked of the server.
     */
    public static BattleScreen createScene(Npc npc, int index) {
        return createScene(npc.getBranches(index));
    }

    /** The battle against these foes (a fight group, GameState.createRoles), as createScene(npc, index) sets it up; null for none. */
    public static BattleScreen createScene(Role[] foes) {
        if (foes == null) {
            return null;
        }
        Role[] units = new Role[20];
        for (int i = 0; i < foes.length && i < 10; i++) {
            units[10 + i] = foes[i];
            if (foes[i] != null) {
                foes[i].tileId = 10 + i;
            }
        }
        units[2] = GameState.instance.player;
        units[7] = GameState.instance.player.partner;
        return new BattleScreen(0, units);
    }

    final void closePanel() {
        ContainerWidget top = TouchDispatcher.topLayer();
        if (top != null && top != this) {
            top.dispose();
        }
    }

    public final void openMenu() {
        GameState.showMenu = !GameState.showMenu;
        this.bottomBar.setActive(GameState.showMenu);
        this.toggleButton.setActive(GameState.showMenu);
    }

    final void openFriends() {
        new SocietyPanel(1).show();
    }

    final void openStore() {
        new CharacterMenu().show();
    }

    /**
     * The pet quick menu: repair equipment, the carried pet's detail, pet equipment repair.
     */
    final void openPetMenu() {
        PopupDialog dialog = new PopupDialog((byte) 0);
        dialog.setText(MainActivity.instance.getString(R.string.pet));
        dialog.showSelectionList(new String[]{MainActivity.instance.getString(R.string.repair_equipment), MainActivity.instance.getString(R.string.detail), MainActivity.instance.getString(R.string.repair)}, new PetMenuListener(this, dialog));
        dialog.show();
    }

    final void openDetail() {
        EquipItem carried = GameState.instance.player.carried;
        if (carried != null) {
            new PetMenu(carried, 1).show();
        }
    }

    final String getText(int id) {
        Widget widget = findChildById(id);
        return widget instanceof TextLabel ? ((TextLabel) widget).getText() : null;
    }

    final void showText(String text) {
        if (text != null) {
            this.messageLabel.setPlainText(text);
        }
    }

    /**
     * The menu for a follower tapped in the HUD; PlayerMenuListener acts on the label chosen.
     */
    final void showUnit(ClickableView view, Unit unit) {
        PlayerCharacter player = GameState.instance.player;
        Vector labels = new Vector();
        labels.addElement(MainActivity.instance.getString(player.canFollow() ? R.string.stop_follow : R.string.begin_follow));
        labels.addElement(MainActivity.instance.getString(R.string.leave_team));
        labels.addElement(MainActivity.instance.getString(R.string.kick_team));
        labels.addElement(MainActivity.instance.getString(R.string.appoint_teamleader));
        labels.addElement(MainActivity.instance.getString(R.string.invite_guild));
        labels.addElement(MainActivity.instance.getString(R.string.add_friend));
        labels.addElement(MainActivity.instance.getString(R.string.add_black));
        labels.addElement(MainActivity.instance.getString(R.string.check_player_info));
        labels.addElement(MainActivity.instance.getString(R.string.whisper));
        labels.addElement(MainActivity.instance.getString(R.string.detail3));
        String[] choices = new String[labels.size()];
        labels.copyInto(choices);
        CompareTooltip menu = new CompareTooltip(view, true);
        menu.showStringChoices(choices, new PlayerMenuListener(this, menu, unit));
        menu.show();
    }

    /**
     * The world view hands a tapped NPC here. Shop (kind 2), quest item (kind 7), described
     * (kind 6) NPCs and the pet keeper (kind 0) get their dialog; any other kind is left to the caller.
     */
    public final boolean interactWith(Npc npc) {
        PopupDialog dialog;
        switch (npc.kind) {
            case 0:
                // The pet keeper: option 0 rests every tired pet (PetSendReply), 1 one of them (PetSelectListener).
                dialog = new PopupDialog((byte) 0);
                dialog.setText(npc.label);
                dialog.addText(MainActivity.instance.getString(R.string.recover_pet_tired), 33);
                dialog.addOptions(new String[]{MainActivity.instance.getString(R.string.all), MainActivity.instance.getString(R.string.pet)}, new PetRecoverAction(this, npc));
                dialog.show();
                return true;
            case 2:
                dialog = new PopupDialog((byte) 0);
                dialog.setText(npc.name);
                // Option 0 asks for the NPC's shop, option 1 opens the player's own store.
                dialog.addOptions(new String[]{npc.shopNames != null ? npc.shopNames[0] : MainActivity.instance.getString(R.string.mall), MainActivity.instance.getString(R.string.bag)}, new ItemChoiceAction(this, npc));
                dialog.show();
                return true;
            case 7:
                dialog = new PopupDialog((byte) 0);
                dialog.setText(npc.name);
                dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new ItemUseConfirmAction(this, npc));
                dialog.show();
                return true;
            case 6:
                dialog = new PopupDialog((byte) 0);
                dialog.setText(npc.nameText);
                dialog.addText(npc.descText, 4);
                dialog.showSelectionList(new String[]{MainActivity.instance.getString(R.string.detail)}, new ShowDetailListener(this, dialog, npc));
                dialog.show();
                return true;
            default:
                // Led by the newbie guide's finger (step 0), the player meets the npc on arrival as a tap does.
                if (GameState.guideStep == 0) {
                    GameState.guideStep = 1;
                    GameState.touchNpc(npc);
                    return true;
                }
                return false;
        }
    }
}

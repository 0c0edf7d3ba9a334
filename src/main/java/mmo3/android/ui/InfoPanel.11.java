package mmo3.android.ui;

import com.lantenor.game.uc.R;
import mmo3.android.actor.Npc;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.Widget;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.StepSlider;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import mmo3.dialog.SchoolTips;
import game.main.MainActivity;
import mmo3.packet.ResultDispatcher;

public final class InfoPanel extends ContainerWidget {
    PopupDialog host;
    protected int cellHeight = 0;
    protected int columnCount = 0;
    public ClickableView confirmButton;
    Object data;
    public ClickableView identifyButton;
    protected int index = 0;
    protected int mode = 0;
    private boolean loaded = false;
    private int backgroundColor = 0;

    public final void initLayout(String[] labels, RichText[] texts) {
        // Takes 5/6 of the usable width and 5/8 of the height. For example, 960x600 gives 800x375.
        this.width = (ScreenMetrics.usableWidth * 5) / 6;
        this.height = (ScreenMetrics.usableHeight * 5) >> 3;
        TextLabel message = new TextLabel(0, 0);
        message.setSingleLine(false);
        message.setAlignment(9);
        KineticPanel contentPanel = new KineticPanel(Layout.pad, (Layout.pad * 3) >> 1, 0, 0, (byte) 0);
        TabStrip tabs = new TabStrip();
        tabs.setBackgroundIds(R.drawable.activity_selected, R.drawable.activity_unselected);
        tabs.setItemsDefault(labels, new ItemChoiceListener(this, message, texts, contentPanel));
        tabs.setTextStyle(Layout.tabHeight, 0, -7887463, Layout.textSize);
        ImageWidget tabBar = new ImageWidget(0, 0, tabs.width, this.height);
        tabBar.setAccepting(true);
        tabBar.setBgColor(-15978716);
        ImageWidget divider = new ImageWidget(tabBar.width, 0);
        divider.setFrameResizing(R.drawable.activity_divider);
        divider.resizeToFrame();
        // Pins the divider to the right edge of the tab bar, inside it.
        divider.x -= divider.width;
        divider.height = tabBar.height;
        tabBar.addChild(divider);
        addChild(tabBar);
        KineticPanel tabPanel = new KineticPanel(0, 0, tabs.width, this.height, (byte) 0);
        tabPanel.setContent(tabs);
        tabBar.addChild(tabPanel);
        ImageWidget contentFrame = new ImageWidget(tabBar.width, 0, this.width - tabBar.width, this.height);
        contentFrame.setAccepting(true);
        contentFrame.setFrameResizing(R.drawable.button16);
        addChild(contentFrame);
        // The text panel is sized only after the frame exists, inset by one pad on each side.
        contentPanel.width = contentFrame.width - (Layout.pad << 1);
        contentPanel.height = contentFrame.height - (Layout.pad << 1);
        contentPanel.setContent(message);
        contentFrame.addChild(contentPanel);
        // Width must be set before the rich text is fitted so wrapping uses the panel width.
        message.width = contentPanel.width;
        // The first text is shown at start. Null or empty texts leave the message blank.
        if (texts != null && texts.length > 0) {
            message.setRichTextFit(texts[0]);
        }
    }

    public final void setOptions(ClickableView[] entries, boolean dismissable, OnSelectListener listener) {
        // A null list or a non-dismissable call shows a loading label under id 3333 instead. A
        // later call with entries finds that id and hides the label.
        if (!dismissable || entries == null) {
            this.width = ScreenMetrics.offsetX;
            this.height = ScreenMetrics.offsetY;
            TextLabel loading = new TextLabel(3333, 0, 0, this.width, this.height);
            loading.setPlainText(MainActivity.instance.getString(R.string.tip_loading));
            addChild(loading);
            return;
        }
        this.loaded = true;
        this.backgroundColor = -1777979;
        Widget loadingChild = findChildById(3333);
        if (loadingChild != null) {
            loadingChild.setActive(false);
        }
        int maxWidth = 0;
        for (int choiceIndex = 0; choiceIndex < entries.length; choiceIndex++) {
            if (entries[choiceIndex].width > maxWidth) {
                maxWidth = entries[choiceIndex].width;
            }
        }
        int minWidth = ScreenMetrics.offsetX;
        int gap = Layout.gap;
        // Width follows the widest entry, clamped to [offsetX, innerWidth]. When clamped at the
        // top, every entry is narrowed to fit.
        if (maxWidth < minWidth) {
            this.width = ScreenMetrics.offsetX;
        } else if (maxWidth > PopupDialog.innerWidth) {
            this.width = PopupDialog.innerWidth;
            int itemWidth = this.width - 0;
            for (ClickableView entry : entries) {
                entry.width = itemWidth;
            }
        } else {
            this.width = maxWidth;
        }
        ImageWidget title = new ImageWidget(0, gap);
        title.setFrameWithFlags(Layout.buildFrame(this.width, true, false), true, true);
        addChild(title);
        int listTop = title.height + gap;
        MenuList menu = new MenuList(this.width, 0);
        menu.updateClipRect();
        menu.setOnSelectListener(listener);
        menu.setItems(entries);
        KineticPanel contentPanel = new KineticPanel(0, listTop, menu.width, menu.height, (byte) 0);
        // The list scrolls inside a panel capped one gap short of the dialog's inner height. The
        // panel then takes the full inner height.
        if (contentPanel.height >= PopupDialog.innerHeight - Layout.gap) {
            contentPanel.height = PopupDialog.innerHeight - Layout.gap;
            this.height = PopupDialog.innerHeight;
        } else {
            this.height = contentPanel.height + listTop;
        }
        contentPanel.setContent(menu);
        addChild(contentPanel);
        // Size changed after the host laid this panel out, so the host must lay out again.
        if (this.host != null) {
            this.host.relayout();
        }
    }

    /**
     * Builds the option list shown when talking to an NPC and returns whether anything actionable
     * was added. False means no row that sets the flag was created and no extra button was added.
     */
    public final boolean buildNpcPanel(Npc npc, int topOffset) {
        PopupDialog popupDialog = this.host;
        this.width = (ScreenMetrics.usableWidth << 2) / 5;
        this.height = (ScreenMetrics.usableHeight * 3) >> 2;
        if (npc.label != null && npc.label.trim().length() > 0) {
            TextLabel npcNameLabel = new TextLabel((Layout.gap + topOffset) + Layout.innerGap, 0);
            npcNameLabel.setLeftIcon(R.drawable.icon23);
            npcNameLabel.setEndIcon(R.drawable.icon23, true, false);
            npcNameLabel.setTextColor(-8643043);
            npcNameLabel.setHighlightedText(npc.label);
            npcNameLabel.y = ((ScreenMetrics.usableHeight >> 3) - npcNameLabel.height) >> 1;
            addChild(npcNameLabel);
        }
        int frameOffset = ScreenMetrics.usableHeight >> 3;
        ImageWidget npcFrame = new ImageWidget(0, frameOffset);
        npcFrame.setFrameWithFlags(Layout.buildFrame(this.width, true, false), true, true);
        addChild(npcFrame);
        int nextOffset2 = frameOffset + npcFrame.height + (Layout.margin << 1);
        KineticPanel contentPanel = new KineticPanel(0, nextOffset2, this.width, this.height - nextOffset2, (byte) 0);
        addChild(contentPanel);
        int font2 = 0;
        ContainerWidget listHost = new ContainerWidget(17001);
        if (npc.title != null && npc.title.trim().length() > 0) {
            TextLabel npcTitleLabel = new TextLabel(Layout.pad, 0);
            npcTitleLabel.setAlignment(33);
            npcTitleLabel.setTextStyled(npc.title, -1, -13753339, Layout.textSize);
            listHost.addChild(npcTitleLabel);
            font2 = npcTitleLabel.height + Layout.rowGap + 0;
        }
        if (npc.description != null && npc.description.trim().length() > 0) {
            TextLabel npcDescLabel = new TextLabel(Layout.gap, font2, this.width - (Layout.gap << 1), 0);
            npcDescLabel.setSingleLine(false);
            npcDescLabel.setTextColor(-13753339);
            npcDescLabel.setAlignment(33);
            npcDescLabel.setJustifiedText(npc.description, true);
            listHost.addChild(npcDescLabel);
            font2 += npcDescLabel.height + Layout.rowGap;
        }
        IndexedTileAction actionListener = new IndexedTileAction(this);
        boolean hasEntries = false;
        // Button ids keep the row kind in the high bits and the row index in the low bits.
        QuestData[] dbSkills = GameState.current.player.skillBook;
        if (dbSkills != null) {
            for (int i = 0; i < dbSkills.length; i++) {
                QuestData skill = dbSkills[i];
                // Null slots in the skill book are skipped. Row ids keep the slot index, not the
                // count of rows shown.
                if (skill != null && skill.targetId == GameState.currentTeam && skill.repeatType == npc.tileId) {
                    ClickableView skillButton = new ClickableView(0x8000 | i, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.gap);
                    skillButton.setNormalBackground(R.drawable.button10);
                    skillButton.setSelectedBackground(R.drawable.button15);
                    skillButton.setTitleText(GameState.texts.textFor(skill.isComplete() ? 2 : 3, false));
                    skillButton.setText(skill.name, -13753339);
                    skillButton.setFocusColor(-1);
                    skillButton.setOverlay(actionListener);
                    listHost.addChild(skillButton);
                    font2 += skillButton.height + Layout.rowGap;
                    hasEntries = true;
                }
            }
        }
        if (npc.quests != null) {
            for (int i2 = 0; i2 < npc.quests.size(); i2++) {
                QuestData questData = (QuestData) npc.quests.elementAt(i2);
                // A quest is offered only if it is not active, not finished, accepts the player,
                // and no active entry shares its subType.
                if (GameState.findActiveQuest(questData.id) == null && !GameState.isQuestDone(questData.id)
                        && questData.canAccept() && GameState.findByTypeId(questData.subType) == null) {
                    ClickableView questButton = new ClickableView(0x10000 | i2, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.gap);
                    questButton.setNormalBackground(R.drawable.button10);
                    questButton.setSelectedBackground(R.drawable.button15);
                    questButton.setTitleText(GameState.texts.textFor(0, false));
                    questButton.setText(questData.name, -13753339);
                    questButton.setFocusColor(-1);
                    questButton.setOverlay(actionListener);
                    listHost.addChild(questButton);
                    font2 += questButton.height + Layout.rowGap;
                    // A schoolLevel of 0 never matches, so confirmButton keeps its previous value
                    // unless a quest id matches.
                    if (SchoolTips.schoolLevel != 0 && SchoolTips.schoolLevel == questData.id) {
                        this.confirmButton = questButton;
                    }
                    hasEntries = true;
                }
            }
        }
        if (npc.isTypeFive() && npc.itemOptions != null && npc.itemOptions.length > 0) {
            for (int i3 = 0; i3 < npc.itemOptions.length; i3++) {
                // The condition arrays are read with the same index as the option array, so they
                // must be at least as long as it.
                if (GameState.meetsCondition(npc.itemConditions[i3], npc.itemConditionArgs[i3])) {
                    ClickableView itemButton = new ClickableView(0x18000 | i3, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.gap);
                    itemButton.setNormalBackground(R.drawable.button10);
                    itemButton.setSelectedBackground(R.drawable.button15);
                    itemButton.setText(npc.itemOptions[i3], -13753339);
                    itemButton.setFocusColor(-1);
                    itemButton.setOverlay(actionListener);
                    listHost.addChild(itemButton);
                    font2 += itemButton.height + Layout.rowGap;
                    hasEntries = true;
                }
            }
        }
        // Action rows are hidden entirely while the player has followers.
        if (!GameState.current.player.hasFollowers() && npc.actionOptions != null && npc.actionOptions.length > 0) {
            for (int i4 = 0; i4 < npc.actionOptions.length; i4++) {
                if (GameState.meetsCondition(npc.actionConditions[i4], npc.actionConditionArgs[i4])) {
                    ClickableView actionButton = new ClickableView(0x20000 | i4, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.gap);
                    actionButton.setNormalBackground(R.drawable.button10);
                    actionButton.setSelectedBackground(R.drawable.button15);
                    actionButton.setLeftIcon(R.drawable.icon_in_battle);
                    actionButton.setText(npc.actionOptions[i4], -13753339);
                    actionButton.setFocusColor(-1);
                    actionButton.setOverlay(actionListener);
                    listHost.addChild(actionButton);
                    font2 += actionButton.height + Layout.rowGap;
                    hasEntries = true;
                }
            }
        }
        if (npc.chapterOptions != null && npc.chapterOptions.length > 0) {
            for (int num = 0; num < npc.chapterOptions.length; num++) {
                if (GameState.meetsCondition(npc.chapterConditions[num], npc.chapterConditionArgs[num])) {
                    ClickableView chapterButton = new ClickableView(0x28000 | num, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.gap);
                    chapterButton.setNormalBackground(R.drawable.button10);
                    chapterButton.setSelectedBackground(R.drawable.button15);
                    chapterButton.setLeftIcon(R.drawable.gameicon_24);
                    chapterButton.setText(npc.chapterOptions[num], -13753339);
                    chapterButton.setFocusColor(-1);
                    chapterButton.setOverlay(actionListener);
                    listHost.addChild(chapterButton);
                    font2 += chapterButton.height + Layout.rowGap;
                    hasEntries = true;
                }
            }
            // Added whenever chapter options exist, even if every chapter condition fails. It does
            // not set hasEntries on its own.
            ClickableView repairButton = new ClickableView(196608, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.gap);
            repairButton.setNormalBackground(R.drawable.button10);
            repairButton.setSelectedBackground(R.drawable.button15);
            repairButton.setText(MainActivity.instance.getString(R.string.repair_equipment), -13753339);
            repairButton.setFocusColor(-1);
            repairButton.setOverlay(actionListener);
            listHost.addChild(repairButton);
            font2 += repairButton.height + Layout.rowGap;
        }
        if (npc.craftOptions != null && npc.craftOptions.length > 0) {
            int menuButtonIndex = -1;
            if (GameState.current.player.inMenu) {
                switch (GameState.current.player.getWeaponType()) {
                    case 1:
                    case 5:
                    case 7:
                    case 10:
                        menuButtonIndex = 0;
                        break;
                    case 6:
                    case 8:
                    case 9:
                        menuButtonIndex = 1;
                        break;
                    default:
                        break;
                }
                // Only weapon types 1, 5, 7, 10 (first craft row) or 6, 8, 9 (second row) keep the
                // menu state. Any other type clears inMenu, so no floating prompt is added below,
                // yet the panel still counts as having entries.
                if (menuButtonIndex == -1) {
                    GameState.current.player.inMenu = false;
                    PlayerCharacter.setDIFlag();
                    hasEntries = true;
                }
            }
            for (int i5 = 0; i5 < npc.craftOptions.length; i5++) {
                if (GameState.meetsCondition(npc.craftConditions[i5], npc.craftConditionArgs[i5])) {
                    ClickableView craftButton = new ClickableView(0x38000 | i5, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.gap);
                    craftButton.setNormalBackground(R.drawable.button10);
                    craftButton.setSelectedBackground(R.drawable.button15);
                    craftButton.setText(npc.craftOptions[i5], -13753339);
                    craftButton.setFocusColor(-1);
                    craftButton.setOverlay(actionListener);
                    listHost.addChild(craftButton);
                    font2 += craftButton.height + Layout.rowGap;
                    // menuButtonIndex counts craft rows by array index, not by visible position,
                    // so a row hidden by its condition also loses the prompt.
                    if (GameState.current.player.inMenu && i5 == menuButtonIndex) {
                        popupDialog.addFloating(new ShowLearnDialogAction(this, craftButton, popupDialog));
                        hasEntries = true;
                    }
                }
            }
        }
        // font2 has been the running y of the next row since the description, so here it is the
        // total list height.
        listHost.height = font2;
        if (listHost.height < contentPanel.height) {
            contentPanel.height = listHost.height;
            this.height = contentPanel.height + nextOffset2;
            // Short lists still keep at least a third of the usable height and are centred in the
            // space below the frame. For example, with usable height 600 the minimum is 200; with
            // nextOffset2 100 and a 60-high list the panel sits at ((200 - 100) - 60) / 2 + 100 =
            // 120.
            if (this.height < ScreenMetrics.usableHeight / 3) {
                this.height = ScreenMetrics.usableHeight / 3;
                contentPanel.y = ((this.height - nextOffset2) - contentPanel.height >> 1) + nextOffset2;
            }
        }
        this.height += Layout.rowGap;
        contentPanel.setContent(listHost);
        // Stored after the rows are built; the row listeners are given this panel.
        this.data = npc;
        if (ResultDispatcher.getState().mode == 1) {
            if (npc.npcType == 84) {
                hasEntries = true;
                popupDialog.addCloseButton(MainActivity.instance.getString(R.string.submit_flage), new OpenWindowAction(this));
            }
            // The tile id is cut to its low 8 bits for the tent action.
            byte tentIndex = (byte) npc.tileId;
            if (npc.npcType == 83) {
                hasEntries = true;
                popupDialog.addCloseButton(MainActivity.instance.getString(R.string.atk_tent), new ConfirmTentAttackAction(this, tentIndex));
            }
        }
        return hasEntries;
    }

    /**
     * Builds a centred, wrapping title with a "no more tips" toggle underneath. Width and height
     * are derived from the measured text.
     */
    protected final void setTitle(String title) {
        int labelWidth = Layout.measureText(title);
        // Width is the text plus two gaps, at least offsetX and at most 3/4 of the usable width.
        // For example, with gap 10, a 300-wide text gives width 320 when offsetX is under that.
        if (labelWidth < ScreenMetrics.offsetX - (Layout.gap << 1)) {
            this.width = ScreenMetrics.offsetX;
        } else if (labelWidth > ((ScreenMetrics.usableWidth * 3) >> 2) - (Layout.gap << 1)) {
            this.width = (ScreenMetrics.usableWidth * 3) >> 2;
            labelWidth = this.width - (Layout.gap << 1);
        } else {
            this.width = labelWidth + (Layout.gap << 1);
        }
        int labelLeft = (this.width - labelWidth) >> 1;
        TextLabel textLabel = new TextLabel(labelLeft, 0, labelWidth, 0);
        textLabel.setSingleLine(false);
        if (title != null && title.trim().length() > 0) {
            textLabel.setJustifiedText(title, true);
        }
        textLabel.setAlignment(33);
        KineticPanel textPanel = new KineticPanel(0, 0, this.width, textLabel.height, (byte) 0);
        // Tall text scrolls within 3/4 of the usable height minus 1.5 gaps. Short text gets at
        // least one pad of height and is centred vertically.
        if (textPanel.height > ((ScreenMetrics.usableHeight * 3) >> 2) - ((Layout.gap * 3) >> 1)) {
            textPanel.height = ((ScreenMetrics.usableHeight * 3) >> 2) - ((Layout.gap * 3) >> 1);
            this.height = (Layout.gap * 3) >> 1;
            this.height += textPanel.height;
            textPanel.y = Layout.gap;
        } else {
            if (textPanel.height < Layout.pad) {
                textPanel.height = Layout.pad;
                this.height = Layout.pad;
                this.height += Layout.gap << 1;
            } else {
                this.height = (Layout.gap << 1) + textPanel.height;
            }
            textPanel.y = (this.height - textPanel.height) >> 1;
        }
        textPanel.setContent(textLabel);
        addChild(textPanel);
        int buttonTop = textPanel.y + textPanel.height + (Layout.pad << 1);
        this.identifyButton = new ClickableView(Layout.pad << 1, buttonTop);
        this.identifyButton.setLeftIcon(R.drawable.unselect3);
        this.identifyButton.setSelectedIcon(R.drawable.select3);
        this.identifyButton.setPlainText(MainActivity.instance.getString(R.string.equip_identify_again_no_more_tips));
        this.identifyButton.setOverlay(new ToggleFlagAction(this));
        addChild(this.identifyButton);
        // Panel height grows to include the toggle and its top spacing.
        this.height += this.identifyButton.height + (Layout.pad << 1);
    }

    protected final void showDialog(ClickListener closeAction) {
        buildDialog(true, true, closeAction);
    }

    /**
     * Shows the detail text with a 1..maxVal slider below it.
     */
    protected final void showHeader(RichText details, int maxVal) {
        this.width = (ScreenMetrics.offsetX * 5) >> 2;
        this.height = (ScreenMetrics.usableHeight * 2) >> 2;
        int labelX = Layout.pad << 1;
        // The label takes the rich text's own width, not the panel's.
        int availableWidth = details.width;
        details.currentColor = -13753339;
        TextLabel message = new TextLabel(Layout.pad << 2, labelX, availableWidth, 0);
        message.setSingleLine(false);
        message.setRichTextFit(details);
        message.setAlignment(33);
        addChild(message);
        int sliderTop = message.y + message.height + Layout.pad;
        StepSlider slider = new StepSlider(0, sliderTop, true, (byte) 2);
        slider.x = Layout.pad << 2;
        slider.setRange(1, maxVal);
        slider.setValue(1);
        slider.setListener(new IntSliderListener(this));
        addChild(slider);
        // Holds the same starting value as the slider.
        this.data = new int[]{1};
    }
}

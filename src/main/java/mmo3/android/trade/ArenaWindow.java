/*
 * Builds a centered arena panel with two tab states and swaps its contents when a tab is clicked.
 * The constructor lays out the background, tab, close and action buttons, an empty right-hand
 * list, and a hidden tips label and match button. It then stores mode in RankScene.defaultLevel
 * and, for mode 1 only, sends a stage request answered by an ArenaStageResponse. Clicking zOrder 1
 * reloads stages through ProfileCache and rebuilds the right-hand list. Clicking zOrder 2 tears
 * down both lists and reveals the tips label and match button. showStageList fills the left-hand
 * list from stage entries.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcInitState;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.packet.DataRequest;
import mmo3.packet.ProfileCache;
import mmo3.packet.LabelEntry;

public final class ArenaWindow extends ContainerWidget implements ClickListener {
    final RankScene arena;
    /**
     * Centered background that holds every child except the tab button, which is added to this
     * container directly.
     */
    public ImageWidget mainPanel = null;
    /**
     * Right-hand scroll list made by createListPanel; set to null when tab 2 clears it.
     */
    public KineticPanel listPanel = null;
    public ClickableView actionButton = null;
    /**
     * Left-hand stage list made by showStageList; null before that and after tab 2 clears it.
     */
    public KineticPanel playerList = null;
    ClickableView tapButton;
    TextLabel tipsLabel;
    public ClickableView matchButton;
    int stage;
    IntArrayCallback listener;
    /**
     * Content container of listPanel, replaced with a new one each time createListPanel runs.
     */
    public ContainerWidget innerPanel;

    @Override
    public final void onClick(ClickableView button) {
        // Values other than 1 and 2 fall through with no effect.
        switch(button.zOrder) {
        case 1:
            RankScene.defaultLevel = 1;
            // The lists of an earlier tab 1 come off the panel before the new ones are built.
            this.mainPanel.removeChild(this.playerList);
            this.mainPanel.removeChild(this.listPanel);
            // The stage request goes through ProfileCache, and ShowSkillsCallback receives the
            // result for this window.
            ProfileCache.load(DataRequest.requestStages(), new ShowSkillsCallback(this));
            // A new list panel is created right after the load call is issued.
            createListPanel(this.mainPanel);
            break;
        case 2:
            RankScene.defaultLevel = 2;
            ClickableView tab = this.tapButton;
            tab.setAccepting(true);
            ClickableView button1 = this.tapButton;
            UcBalanceState display = GameResources.display;
            button1.setFrameResizing(R.drawable.btn_ld3);
            // Both lists are emptied, detached and nulled, so a later tab 1 click or showStageList
            // call builds fresh ones.
            if(this.playerList != null) {
                this.playerList.removeAllChildren();
                this.mainPanel.removeChild(this.playerList);
                this.playerList = null;
            }

            if(this.listPanel != null) {
                this.listPanel.removeAllChildren();
                this.mainPanel.removeChild(this.listPanel);
                this.listPanel = null;
            }

            // These three calls flip what the constructor set: the action button is hidden and the
            // tips label and match button become visible.
            this.actionButton.setActive(false);
            this.tipsLabel.setActive(true);
            this.matchButton.setActive(true);
        }

    }

    /**
     * Sizes the list from fractions of the panel: x at 42% of the width, y at 20% of the height,
     * width 53%, and height what is left after the top 20% and bottom 12%. For a 1000x500 panel
     * this gives x 420, y 100, width 530 and height 500-100-60 = 340 before the shrink below.
     */
    private void createListPanel(ContainerWidget panel) {
        this.listPanel = new KineticPanel((int)((double)panel.width * 0.42D), (int)((double)panel.height * 0.2D), (int)((double)panel.width * 0.53D), panel.height - (int)((double)panel.height * 0.2D) - (int)((double)panel.height * 0.12D), (byte)0);
        this.innerPanel = new ContainerWidget(17001);
        this.listPanel.setContent(this.innerPanel);
        panel.addChild(this.listPanel);
        KineticPanel list = this.listPanel;
        // The action button sits at height minus its own height minus 10%, so taking its height
        // off the list leaves the list ending just above it.
        list.height -= this.actionButton.height;
    }

    /**
     * Builds the left list at 5% of the width and 38% wide, with the same vertical bounds as the
     * right list. It stacks one button per stage top to bottom, and offset adds up their heights.
     * Needs at least one stage, since the first child is cast and selected.
     */
    static void showStageList(ArenaWindow window, ContainerWidget panel, LabelEntry[] stages) {
        window.playerList = new KineticPanel((int)((double)panel.width * 0.05D), (int)((double)panel.height * 0.2D), (int)((double)panel.width * 0.38D), panel.height - (int)((double)panel.height * 0.2D) - (int)((double)panel.height * 0.12D), (byte)0);
        ContainerWidget stageList = new ContainerWidget(17001);
        int offset = 0;
        for(LabelEntry stage : stages) {
            // The stage kind is both the button's first constructor argument and the id given to
            // its listener.
            ClickableView stageButton = new ClickableView(stage.getKind(), 0, offset);
            UcBalanceState display = GameResources.display;
            stageButton.setFrameResizing(R.drawable.btn_ld1);
            UcBalanceState display1 = GameResources.display;
            stageButton.setSecondaryResizing(R.drawable.btn_ld1_hover);
            stageButton.setLineHeight((int)((double)Layout.lineHeight * 0.9D));
            stageButton.setText(stage.getLabel(), -16760832);
            int stageId = stage.getKind();
            stageButton.setClickListener(new StageClickListener(window, stageList, stageId));
            stageList.addChild(stageButton);
            offset += stageButton.height;
        }

        ((ClickableView)stageList.getChildAt(0)).setSelected(true);
        // The content height equals the summed button heights, so it covers every stacked button.
        stageList.height = offset;
        window.playerList.setContent(stageList);
        panel.addChild(window.playerList);
    }

    public final void setListener(IntArrayCallback callback) {
        this.listener = callback;
    }

    /**
     * mode picks the starting tab: it is stored in RankScene.defaultLevel, and only mode 1 sends
     * the stage request. Any other mode leaves the right list empty until a tab is clicked.
     */
    public ArenaWindow(RankScene scene, int mode) {
        super(17001);
        this.arena = scene;
        this.mainPanel = new ImageWidget(0, 0);
        this.mainPanel.setAccepting(true);
        ImageWidget imageBox = this.mainPanel;
        UcBalanceState display = GameResources.display;
        imageBox.setFrameResizing(R.drawable.bg_activity);
        // >> 1 halves the spare space to center the panel; for example, usable height 720 and
        // panel height 500 give y = 110.
        this.mainPanel.y = ScreenMetrics.usableHeight - this.mainPanel.height >> 1;
        this.mainPanel.x = ScreenMetrics.usableWidth - this.mainPanel.width >> 1;
        this.addChild(this.mainPanel);
        this.tapButton = new ClickableView(1, 0, 0);
        ClickableView button = this.tapButton;
        UcBalanceState imageLabel = GameResources.display;
        button.setFrameResizing(R.drawable.btn_ld3);
        button = this.tapButton;
        imageLabel = GameResources.display;
        button.setSecondaryResizing(R.drawable.btn_ld3_hover);
        button = this.tapButton;
        UcInitState realLabel = GameResources.toaster;
        button.setPlainText(MainActivity.instance.getString(R.string.plunder_tap_title));
        this.tapButton.setClickListener((ClickListener)this);
        // The tab button lives in this container, not in mainPanel, so mainPanel's offsets are
        // added to its position. Its y puts its bottom at 12% of the panel height, then lowers it
        // by 16% of its own height.
        this.tapButton.x = this.mainPanel.x + (int)((double)this.mainPanel.width * 0.26D);
        this.tapButton.y = this.mainPanel.y + (int)((double)this.mainPanel.height * 0.12D) - this.tapButton.height + (int)((double)this.tapButton.height * 0.16D);
        ClickableView button1 = new ClickableView(0, 0);
        UcBalanceState imageLabel1 = GameResources.display;
        button1.setFrameResizing(R.drawable.btn_scquit);
        // The close button sits at the panel's right edge, inset by twice the margin, with its
        // bottom at 12.8% of the panel height.
        button1.x = this.mainPanel.width - button1.width - (Layout.margin << 1);
        button1.y = (int)((double)this.mainPanel.height * 0.128D) - button1.height;
        button1.setClickListener(new CloseArenaListener(this, scene));
        this.mainPanel.addChild(button1);
        this.addChild(this.tapButton);
        ImageWidget tableBox = new ImageWidget(0, 0);
        UcBalanceState rankImage = GameResources.display;
        tableBox.setFrameResizing(R.drawable.bg_ld3);
        // Right-aligned inside the panel.
        tableBox.x = this.mainPanel.width - tableBox.width;
        this.mainPanel.addChild(tableBox);
        this.actionButton = new ClickableView(0, 0);
        ClickableView rank = this.actionButton;
        UcBalanceState levelLabel = GameResources.display;
        rank.setFrameResizing(R.drawable.btn_ld2);
        // Placed 5% of the panel width from the right edge and 10% of the panel height from the
        // bottom.
        this.actionButton.x = this.mainPanel.width - this.actionButton.width - (int)((double)this.mainPanel.width * 0.05D);
        this.actionButton.y = this.mainPanel.height - this.actionButton.height - (int)((double)this.mainPanel.height * 0.1D);
        this.actionButton.setClickListener(new PlunderClickListener(this, scene));
        this.mainPanel.addChild(this.actionButton);
        // Must run after actionButton exists, because createListPanel subtracts that button's
        // height.
        createListPanel(this.mainPanel);
        this.tipsLabel = new TextLabel(this.mainPanel.width / 6, this.mainPanel.height / 5);
        this.tipsLabel.width = this.mainPanel.width * 2 / 3;
        this.tipsLabel.setSingleLine(false);
        TextLabel label = this.tipsLabel;
        UcInitState proLabel = GameResources.toaster;
        label.setPlainText(MainActivity.instance.getString(R.string.mate_tips));
        this.tipsLabel.y = this.mainPanel.height - this.tipsLabel.height >> 1;
        this.tipsLabel.setActive(false);
        this.mainPanel.addChild(this.tipsLabel);
        // Placed twice the gap below the tips label, with its left edge first at the panel's
        // middle. It is then moved left by half its width once the frame has set that width.
        this.matchButton = new ClickableView(this.mainPanel.width >> 1, this.tipsLabel.y + this.tipsLabel.height + (Layout.gap << 1));
        ClickableView plunderB = this.matchButton;
        UcBalanceState exitSkillLabel = GameResources.display;
        plunderB.setFrameResizing(R.drawable.btn_ld4);
        this.matchButton.x -= this.matchButton.width >> 1;
        this.matchButton.setClickListener(new ExitListener(this, scene));
        this.matchButton.setActive(false);
        this.mainPanel.addChild(this.matchButton);
        RankScene.defaultLevel = mode;
        // Only mode 1 reaches this branch. This request is sent with true as the first argument to
        // GameView.send.
        if(mode != 2 && mode == 1) {
            DataRequest ef = DataRequest.requestStages();
            ArenaStageResponse response = new ArenaStageResponse(this, scene);
            GameState.sendPacket(ef, response);
            GameView view = GameView.instance;
            GameView.send(true, ef);
        }

    }
}

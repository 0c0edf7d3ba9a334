/*
 * Shows the units within five tiles of the own character in a panel with three tabs (all, team and
 * booth) and opens a per-unit action menu. updateClipRect builds every widget, sorts the units
 * from GameState.units into allPlayers, teamPlayers and boothPlayers, and then calls switchTab(0).
 * A tab fills two views from the same vector: a grid (layoutItems into listBackground inside
 * sideScroll) and a row list (fillPlayerList into playerList inside listScroll).
 * GameState.listMode decides which scroll panel is active. Taps on units in either view lead to
 * showPlayerMenu.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import java.util.Vector;

import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.Npc;
import mmo3.android.actor.Unit;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.chatinput.EffectView;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.StateListener;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.TabPanel;
import game.main.MainActivity;
import game.main.Packet;

public final class NearbyPlayersPanel extends MenuPanel
{
    /**
     * Grid container that layoutItems fills. It is the content of sideScroll.
     */
    private ImageWidget listBackground;
    KineticPanel sideScroll;
    /**
     * Every unit in range, in the order insertSorted produces.
     */
    private Vector allPlayers;
    /**
     * Filled only as a side effect of insertSorted with isMonster() units. It stays null until the
     * first such unit, and switchTab treats null as empty.
     */
    private Vector teamPlayers;
    /**
     * Units whose isMarked() is true. It stays null until one is found in range.
     */
    private Vector boothPlayers;
    KineticPanel listScroll;
    private MenuList playerList;
    private TextLabel tipLabel;
    /**
     * The grid/list switch button. It is package-visible so ViewToggleListener can flip its hidden
     * flag.
     */
    ClickableView viewToggle;
    private final byte tabAll;
    private final byte tabTeam;
    private final byte tabBooth;
    private final int defaultTab;
    private TabSelectListener tabListener;
    private StateListener scrollListener;
    private OnSelectListener itemListener;
    private ClickListener toggleListener;
    /**
     * Shared by all panels and loaded once at class initialisation. layoutItems puts it in front
     * of a guild name.
     */
    static CachedImage guildIcon;
    
    static {
        NearbyPlayersPanel.guildIcon = CachedImage.fromResource(R.drawable.icon_guild);
    }
    
    public NearbyPlayersPanel() {
        super(13537);
        tabAll = 0;
        tabTeam = 1;
        tabBooth = 2;
        defaultTab = 0;
        // The listeners are made once here and handed to the widgets that updateClipRect creates.
        tabListener = new TabSelectListener4(this);
        scrollListener = new ToggleListener3(this);
        itemListener = new ItemClickListener5(this);
        toggleListener = new ViewToggleListener(this);
    }
    
    // Teamed players are kept ahead of the others and next to their teammates.
    private void insertSorted(final Vector vector, final Unit unit) {
        if (vector != null && unit != null) {
            final int size = vector.size();
            // A unit goes straight to the end when the vector is empty or when its isMonster() is
            // false. Units that are not isMonster() therefore pile up behind the isMonster() block
            // in the order they arrive.
            if (size == 0 || !unit.isMonster()) {
                vector.addElement(unit);
                if (unit.isMonster()) {
                    if (teamPlayers == null) {
                        teamPlayers = new Vector();
                    }
                    teamPlayers.addElement(unit);
                }
            }
            else {
                if (unit.isMonster()) {
                    if (teamPlayers == null) {
                        teamPlayers = new Vector();
                    }
                }
                // For a unit not sharing the own character's owner, the scan walks the leading
                // isMonster() block. It stops before the first other unit. Next to a matching
                // owner it goes right after a leader, or right before anyone else. Entries passed
                // are copied into teamPlayers as they are met, unless they are already there.
                if (!GameState.instance.player.sameOwner(unit)) {
                    int i = 0;
                    while (i < size) {
                        final Unit to = (Unit)vector.elementAt(i);
                        if (!to.isMonster()) {
                            // Example: the vector is [A, B], where A is isMonster() and B is not.
                            // Inserting C, which is isMonster() and has an owner unlike A's,
                            // passes A at i = 0 and stops at B, giving [A, C, B].
                            vector.insertElementAt(unit, i);
                            teamPlayers.addElement(unit);
                            return;
                        }
                        if (!teamPlayers.contains(to)) {
                            if (teamPlayers == null) {
                                teamPlayers = new Vector();
                            }
                            teamPlayers.addElement(to);
                        }
                        if (to.sameOwner(unit)) {
                            // The match's position in teamPlayers is looked up so the unit lands
                            // beside it there as well.
                            final int index = teamPlayers.indexOf(to);
                            if (to.isLeader()) {
                                vector.insertElementAt(unit, i + 1);
                                teamPlayers.insertElementAt(unit, index + 1);
                                return;
                            }
                            vector.insertElementAt(unit, i);
                            teamPlayers.insertElementAt(unit, index);
                            return;
                        }
                        else {
                            ++i;
                        }
                    }
                    // Reached only when every entry is isMonster() and none shares the unit's
                    // owner. The unit goes last in both vectors.
                    vector.addElement(unit);
                    if (unit.isMonster()) {
                        teamPlayers.addElement(unit);
                    }
                }
                else {
                    // The unit shares the own character's owner, so it goes first. It goes second
                    // instead when the first entry is a same-owner leader, which keeps that leader
                    // on top. teamPlayers gets the same index.
                    final Unit unit2 = (Unit)vector.elementAt(0);
                    if (unit2.sameOwner(unit) && unit2.isLeader()) {
                        vector.insertElementAt(unit, 1);
                        teamPlayers.insertElementAt(unit, 1);
                    }
                    else {
                        vector.insertElementAt(unit, 0);
                        teamPlayers.insertElementAt(unit, 0);
                    }
                }
            }
        }
    }
    
    // Lays the players out two per row, each with its sprite and name.
    private void layoutItems(final Vector vector, final ContainerWidget containerWidget) {
        containerWidget.removeAllChildren();
        final PlayerTapListener clickListener = new PlayerTapListener(this, vector);
        // n is a sixth of the panel width. Each row holds two cells 2n wide, and cell j is centred
        // at 2n*j + n. Example: a width of 600 gives n = 100, with centres at 100 and 300.
        final int n = width / 6;
        final EffectView[] array = new EffectView[2];
        int max = 0;
        int i = 0;
        while (i < vector.size()) {
            // A separator goes above every row except the first. max is the running y of the next
            // row.
            if (i > 0) {
                final ImageWidget imageWidget = new ImageWidget(0, max);
                imageWidget.setFrameWithFlags(Layout.createFrame(containerWidget.width, true, false), true, true);
                containerWidget.addChild(imageWidget);
                max += imageWidget.height + Layout.spacing;
            }
            final AnimatedSprite animatedSprite = (AnimatedSprite)vector.get(i);
            // Each cell animates a new AnimatedSprite built from the entry's animation data and
            // player, rather than the entry itself.
            final AnimatedSprite animatedSprite2 = new AnimatedSprite(animatedSprite.getAnimationData());
            animatedSprite2.setPlayer(animatedSprite.getPlayer());
            animatedSprite2.playAnimation(-1);
            animatedSprite2.updateAnimation(false);
            array[0] = new EffectView(animatedSprite2);
            int n2 = array[0].height;
            if (i + 1 < vector.size()) {
                final AnimatedSprite animatedSprite3 = (AnimatedSprite)vector.get(i + 1);
                final AnimatedSprite animatedSprite4 = new AnimatedSprite(animatedSprite3.getAnimationData());
                animatedSprite4.setPlayer(animatedSprite3.getPlayer());
                animatedSprite4.playAnimation(-1);
                animatedSprite4.updateAnimation(false);
                array[1] = new EffectView(animatedSprite4);
                if (n2 < array[1].height) {
                    n2 = array[1].height;
                }
            }
            // The row height n2 is the taller of the two sprites, but never less than half of
            // ScreenMetrics.offsetY.
            if (n2 < ScreenMetrics.offsetY >> 1) {
                n2 = ScreenMetrics.offsetY >> 1;
            }
            Unit unit = null;
            ImageWidget imageWidget2 = null;
            EffectView effectView = null;
            for (int j = 0; j < array.length; ++j) {
                if (array[j] != null) {
                    final TextLabel textLabel = new TextLabel(i + j, 0, 0);
                    final AnimatedSprite animatedSprite5 = (AnimatedSprite)vector.get(i + j);
                    if (animatedSprite5 instanceof Unit) {
                        final Unit unit2 = (Unit)animatedSprite5;
                        textLabel.setErrorText(unit2.label + MainActivity.instance.getString(R.string.left_brackets) + unit2.level + MainActivity.instance.getString(R.string.right_brackets), Layout.textSize);
                        // The badge sits n/4 inside the cell's left edge at the row's top margin.
                        // It is added to the container, not the cell: the icon_team_leader
                        // drawable for leaders, icon_team_follow for units with subordinates.
                        if (unit2.isLeader()) {
                            (imageWidget2 = new ImageWidget((n << 1) * j + (n >> 2), Layout.topMargin + max)).setFrameResizing(R.drawable.icon_team_leader);
                            imageWidget2.resizeToFrame();
                            unit = unit2;
                        }
                        else if (unit2.hasSubordinates()) {
                            (imageWidget2 = new ImageWidget((n << 1) * j + (n >> 2), Layout.topMargin + max)).setFrameResizing(R.drawable.icon_team_follow);
                            imageWidget2.resizeToFrame();
                            unit = unit2;
                        }
                        else {
                            unit = unit2;
                        }
                    }
                    else {
                        // Entries that are not Units must be Npcs. Their animation copy is sized
                        // to GameState.sizes and placed 3n/8 into the cell, again in the
                        // container.
                        final Npc npc = (Npc)animatedSprite5;
                        if (npc.animation != null) {
                            (effectView = new EffectView(npc.animation.copy())).setSize(GameState.sizes[0], GameState.sizes[1]);
                            effectView.x = (n << 1) * j + (n * 3 >> 3);
                            effectView.y = Layout.spacing + max;
                        }
                        textLabel.setErrorText(animatedSprite5.label, Layout.textSize);
                    }
                    // The label is padded to at least 2n, so every cell spans its full half-row.
                    if (textLabel.width < n << 1) {
                        textLabel.width = n << 1;
                    }
                    final int max2 = Math.max(array[j].width, textLabel.width);
                    // i + j is the entry's index in vector, and PlayerTapListener looks the tapped
                    // entry up by the view's zOrder. The cell is as wide as the wider of sprite
                    // and label and is centred on its half. Example: n = 100, j = 1 and max2 = 180
                    // give x = 200 + 100 - 90 = 210.
                    final ClickableView clickableView = new ClickableView(i + j, (n << 1) * j + n - (max2 >> 1), max, max2, Layout.spacing + n2 + textLabel.height);
                    // Subtraction binds before the shift, so the sprite is centred horizontally in
                    // the cell and vertically within the n2 band.
                    array[j].x = clickableView.width - array[j].width >> 1;
                    array[j].y = n2 - array[j].height >> 1;
                    clickableView.addChild(array[j]);
                    if (imageWidget2 != null) {
                        containerWidget.addChild(imageWidget2);
                        imageWidget2 = null;
                    }
                    if (effectView != null) {
                        containerWidget.addChild(effectView);
                        effectView = null;
                    }
                    textLabel.x = clickableView.width - textLabel.width >> 1;
                    textLabel.y = Layout.spacing + n2;
                    // When campId is above zero, the name moves up by one text size. A second
                    // label with guildIcon and eventName then sits right below it, centred in the
                    // cell.
                    if (unit.campId > 0) {
                        textLabel.y -= Layout.textSize;
                        final RichText richText = new RichText();
                        // The guild's name in the dark brown of the names' shadow: in the rich
                        // text's default white it did not read on the light grid.
                        richText.setColor(-13753339);
                        richText.appendIcon(NearbyPlayersPanel.guildIcon);
                        richText.appendText(unit.eventName);
                        final TextLabel textLabel2 = new TextLabel(textLabel.x, textLabel.y);
                        textLabel2.setRichText(richText);
                        textLabel2.y += textLabel.height;
                        textLabel2.x = clickableView.width - textLabel2.width >> 1;
                        clickableView.addChild(textLabel2);
                    }
                    clickableView.addChild(textLabel);
                    clickableView.setClickListener(clickListener);
                    containerWidget.addChild(clickableView);
                    // Clearing the slot matters because array[1] is set only when a second entry
                    // exists. Without it, an odd last row would repeat the previous row's
                    // right-hand cell.
                    array[j] = null;
                }
            }
            i += 2;
            // The next row starts below the sprite band, one row gap and four times the cell
            // padding.
            max += Layout.spacing + n2 + Layout.rowGap + (Layout.cellPadding << 2);
        }
        // The container is at least as tall as sideScroll, so its background fills the viewport
        // even with few units.
        containerWidget.height = max < sideScroll.height ? sideScroll.height : max;
    }
    
    /**
     * Rebuilds the list view; every entry must be a Unit. Row height is 5/4 of
     * GameState.sizes[1], e.g. 40 for 32.
     */
    private void fillPlayerList(final Vector vector, final MenuList list) {
        // Clearing the list and resetting listScroll first means a tab switch never keeps rows or
        // a scroll offset from the previous vector. Each PlayerRow gets its index i and the full
        // width of listScroll.
        list.clear();
        listScroll.reset();
        for (int size = vector.size(), i = 0; i < size; ++i) {
            list.addFixedItem(new PlayerRow(this, i, listScroll.width, GameState.sizes[1] * 5 >> 2, (Unit)vector.get(i)));
        }
    }
    
    /**
     * Does nothing unless both arguments are non-null and the sprite is a Unit. The two detail
     * entries, add friend, add black and whisper are always offered. The rest depend on the unit
     * and the own character.
     */
    void showPlayerMenu(final ContainerWidget containerWidget, final AnimatedSprite animatedSprite) {
        if (containerWidget != null && animatedSprite != null && animatedSprite instanceof Unit) {
            final Vector vector = new Vector();
            final Unit unit = (Unit)animatedSprite;
            vector.add(MainActivity.instance.getString(R.string.detail2));
            vector.add(MainActivity.instance.getString(R.string.detail3));
            if (unit.isMarked()) {
                vector.add(MainActivity.instance.getString(R.string.check_booth));
            }
            vector.add(MainActivity.instance.getString(R.string.add_friend));
            vector.add(MainActivity.instance.getString(R.string.add_black));
            // A guild invite needs the own character to be isAssigned() with state at least 20,
            // and the target to have no campId above zero.
            if (GameState.instance.player.isAssigned() && GameState.instance.player.state >= 20 && unit.campId <= 0) {
                vector.add(MainActivity.instance.getString(R.string.invite_guild));
            }
            // Team, pk and duel options appear only when the unit and the own character have
            // different owners.
            if (!unit.sameOwner(GameState.instance.player)) {
                if (GameState.instance.player.isMonster()) {
                    if (!unit.isMonster() && GameState.instance.player.isLeader()) {
                        vector.add(MainActivity.instance.getString(R.string.team_invitation));
                    }
                }
                else if (unit.isMonster()) {
                    if (unit.isLeader()) {
                        vector.add(MainActivity.instance.getString(R.string.team_application));
                    }
                }
                else {
                    vector.add(MainActivity.instance.getString(R.string.team_invitation));
                    vector.add(MainActivity.instance.getString(R.string.team_application));
                }
                // The same test is applied to both sides. Each must be not isMonster(), or a
                // leader, or foreign-owned with no subordinates.
                if ((!unit.isMonster() || unit.isLeader() || (unit.isForeignOwned() && !unit.hasSubordinates())) && (!GameState.instance.player.isMonster() || GameState.instance.player.isLeader() || (GameState.instance.player.isForeignOwned() && !GameState.instance.player.hasSubordinates()))) {
                    vector.add(MainActivity.instance.getString(R.string.pk));
                    vector.add(MainActivity.instance.getString(R.string.duel));
                }
            }
            vector.add(MainActivity.instance.getString(R.string.whisper));
            // Which options appear depends on the checks above, so an option's position in array
            // changes from unit to unit. MenuActionListener gets the tooltip and the unit together
            // with the choices.
            final String[] array = new String[vector.size()];
            vector.toArray(array);
            // The tooltip is anchored to the tapped cell or row.
            final CompareTooltip compareTooltip = new CompareTooltip(containerWidget, true, true);
            compareTooltip.showStringChoices(array, new MenuActionListener(this, compareTooltip, unit));
            compareTooltip.show();
            compareTooltip.setStateListener(new PassiveListener(this));
        }
    }
    
    /**
     * Packets are ignored. The panel reads everything it shows from GameState.
     */
    @Override
    public final void onResult(final Packet packet) {
    }
    
    /**
     * Tab 0 maps to allPlayers, 1 to teamPlayers and 2 to boothPlayers. Any other n leaves vector
     * null, so the tip is shown without its text being changed.
     */
    void switchTab(final int n) {
        Vector vector = null;
        switch (n) {
            case 0: {
                vector = allPlayers;
                break;
            }
            case 1: {
                vector = teamPlayers;
                break;
            }
            case 2: {
                vector = boothPlayers;
                break;
            }
        }
        // Both views are rebuilt whatever the mode, so a later grid/list toggle needs no refill.
        // Only the panel that matches listMode is activated and scrolled back to its start.
        if (vector != null && vector.size() > 0) {
            this.fillPlayerList(vector, playerList);
            this.layoutItems(vector, listBackground);
            if (GameState.listMode) {
                this.listScroll.setActive(true);
                this.listScroll.reset();
            }
            else {
                this.sideScroll.setActive(true);
                this.sideScroll.reset();
            }
            this.tipLabel.setActive(false);
        }
        else {
            // A null or empty vector hides the active scroll panel and shows the tab's own tip in
            // tipLabel's place.
            if (GameState.listMode) {
                this.listScroll.setActive(false);
            }
            else {
                this.sideScroll.setActive(false);
            }
            this.tipLabel.setActive(true);
            switch (n) {
                case 0: {
                    this.tipLabel.setTextStyled(MainActivity.instance.getString(R.string.tip_no_player_nearby), -1, -13753339, Layout.textSize);
                    break;
                }
                case 1: {
                    this.tipLabel.setTextStyled(MainActivity.instance.getString(R.string.tip_no_player_nearby_teaming), -1, -13753339, Layout.textSize);
                    break;
                }
                case 2: {
                    this.tipLabel.setTextStyled(MainActivity.instance.getString(R.string.tip_no_player_nearby_peddling), -1, -13753339, Layout.textSize);
                    break;
                }
            }
        }
    }
    
    /**
     * Builds the whole panel and then loads its data. The left column holds the tabs and the
     * toggle, followed by a divider and a strip. sideScroll, listScroll and tipLabel all share the
     * rectangle to the right of them.
     */
    @Override
    public final void updateClipRect() {
        final int n = model.getTabOffsetX();
        final int centerBorderHeight = TabPanel.getCenterBorderHeight();
        // Addition binds before the shift, so n2 = 2 * (n + centerBorderHeight). Example: n = 8
        // and a border of 16 give 48, the top margin plus the bottom margin.
        final int n2 = n + centerBorderHeight << 1;
        final int height = this.height;
        final int n3 = ScreenMetrics.usableWidth >> 2;
        // The left column starts at x = n and y = centerBorderHeight + n and takes a quarter of
        // the usable width.
        final ImageWidget imageWidget = new ImageWidget(n, centerBorderHeight + n, n3, height - n2);
        imageWidget.setAccepting(true);
        imageWidget.setBgColor(-1777979);
        this.addChild(imageWidget);
        final int width = imageWidget.width;
        final int height2 = imageWidget.height;
        // The corner image is created at the column's width and height, then pulled back by its
        // own size so it sits in the bottom-right corner.
        final ImageWidget imageWidget2 = new ImageWidget(width, height2);
        imageWidget2.setFrameResizing(R.drawable.corner12);
        imageWidget2.resizeToFrame();
        imageWidget2.x -= imageWidget2.width;
        imageWidget2.y -= imageWidget2.height;
        imageWidget.addChild(imageWidget2);
        // The tab strip is 7.5 row units tall, and tab 0 is preselected to match the switchTab(0)
        // call at the end.
        final TabStrip tabStrip = new TabStrip(0, 0, n3, Layout.rowUnit * 15 >> 1, false);
        tabStrip.setBackgroundIds(R.drawable.button16_s, R.drawable.button16);
        tabStrip.setItems(new String[] { MainActivity.instance.getString(R.string.surround_players_all), MainActivity.instance.getString(R.string.surround_players_teaming), MainActivity.instance.getString(R.string.surround_players_peddling) }, 0, tabListener);
        imageWidget.addChild(tabStrip);
        // The toggle is centred at the column's bottom edge. It is hidden while listMode is set,
        // so it shows only in grid mode.
        viewToggle = new ClickableView(0, imageWidget.width >> 1, imageWidget.height);
        viewToggle.setFrameResizing(R.drawable.unselect3);
        viewToggle.setSecondaryResizing(R.drawable.select3);
        viewToggle.setPlainText(MainActivity.instance.getString(R.string.displayed_as_a_list));
        viewToggle.remeasure();
        final ClickableView viewToggle = this.viewToggle;
        viewToggle.x -= this.viewToggle.width / 2;
        final ClickableView viewToggle2 = this.viewToggle;
        viewToggle2.y -= this.viewToggle.height;
        this.viewToggle.setClickListener(toggleListener);
        this.viewToggle.setHidden(GameState.listMode);
        imageWidget.addChild(this.viewToggle);
        final int n4 = imageWidget.y;
        final int statWidth = Layout.dividerWidth;
        final int height3 = imageWidget.height;
        final ImageWidget imageWidget3 = new ImageWidget(n + n3, n4, statWidth, height3);
        imageWidget3.setBgColor(-13753339);
        this.addChild(imageWidget3);
        final int x = imageWidget3.x;
        final int width2 = imageWidget3.width;
        final int y = imageWidget.y;
        // The strip is one sixty-fourth of the panel width.
        final int n5 = this.width >> 6;
        final int height4 = imageWidget.height;
        final ImageWidget imageWidget4 = new ImageWidget(x + width2, y, n5, height4);
        imageWidget4.setBgColor(-5793930);
        this.addChild(imageWidget4);
        final int x2 = imageWidget4.x;
        final int width3 = imageWidget4.width;
        // The right area reaches the right edge less n, which mirrors the left margin.
        final int width4 = this.width - (x2 + width3) - n;
        final int y2 = imageWidget.y;
        final int height5 = imageWidget.height;
        this.sideScroll = new KineticPanel(x2 + width3, y2, width4, height5, (byte)0);
        this.addChild(this.sideScroll);
        final int y3 = this.sideScroll.y;
        final int width5 = this.sideScroll.width;
        final int height6 = this.sideScroll.height;
        (this.listBackground = new ImageWidget(0, y3, width5, height6)).setAccepting(true);
        this.listBackground.setBgColor(-1777979);
        this.sideScroll.setContent(this.listBackground);
        this.sideScroll.setActive(!GameState.listMode);
        final int y4 = imageWidget.y;
        final int height7 = imageWidget.height;
        // listScroll covers exactly the same rectangle as sideScroll. Only one of them is active
        // at a time, chosen by listMode.
        this.listScroll = new KineticPanel(x2 + width3, y4, width4, height7, (byte)0);
        this.listScroll.setListener(scrollListener);
        this.addChild(this.listScroll);
        (this.playerList = new MenuList(this.listScroll.width, 0)).updateClipRect();
        // The list keeps its selection after a tap, so the chosen row stays marked while its menu
        // is open.
        this.playerList.setKeepSelection(true);
        this.playerList.setOnSelectListener(itemListener);
        this.listScroll.setContent(this.playerList);
        this.listScroll.setActive(GameState.listMode);
        final int y5 = imageWidget.y;
        final int height8 = imageWidget.height;
        (this.tipLabel = new TextLabel(x2 + width3, y5, width4, height8)).setBgColor(-1777979);
        this.addChild(this.tipLabel);
        this.allPlayers = new Vector();
        // Only players within five tiles in each direction are listed.
        for (int size = GameState.units.size(), i = 0; i < size; ++i) {
            final Unit unit = (Unit)GameState.units.elementAt(i);
            if (unit != null) {
                // Only units within five tiles of the own character on both axes are taken,
                // measured with Layout.tileDistance.
                final int tileX = Layout.tileDistance(unit.getTileX(), GameState.instance.player.getTileX());
                final int tileY = Layout.tileDistance(unit.getTileY(), GameState.instance.player.getTileY());
                if (tileX <= 5 && tileY <= 5) {
                    if (unit.isMarked()) {
                        if (this.boothPlayers == null) {
                            this.boothPlayers = new Vector();
                        }
                        this.boothPlayers.addElement(unit);
                    }
                    // insertSorted also fills teamPlayers as it goes, so every tab's vector is
                    // ready when this loop ends.
                    this.insertSorted(this.allPlayers, unit);
                }
            }
        }
        if (this.allPlayers != null && this.allPlayers.size() > 0) {
            this.fillPlayerList(this.allPlayers, this.playerList);
            this.layoutItems(this.allPlayers, this.listBackground);
            if (GameState.listMode) {
                this.playerList.setActive(true);
            }
            else {
                this.sideScroll.setActive(true);
            }
            this.tipLabel.setActive(false);
        }
        else {
            this.tipLabel.setTextStyled(MainActivity.instance.getString(R.string.tip_no_player_nearby), -1, -13753339, Layout.textSize);
            if (GameState.listMode) {
                this.playerList.setActive(false);
            }
            else {
                this.sideScroll.setActive(false);
            }
            this.tipLabel.setActive(true);
        }
        // switchTab(0) refills both views and sets listScroll or sideScroll and the tip for the
        // default tab.
        this.switchTab(0);
    }
}

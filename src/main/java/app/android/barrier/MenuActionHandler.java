/*
 * Routes every click from the HUD's buttons and list rows to an action, keyed on the clicked
 * view's zOrder. A click counts only when layer 20000 is on top and the panel's pending task is
 * absent or done. Tokens that carry one of three flag bits index into the player's slots, carried
 * equipment or followers. Plain tokens map to screens, toggles and server requests, and most of
 * them first reset the player's queued actions. The dialogs and listeners it creates hold this
 * handler or its ChatInfo panel, and GameState statics keep the toggled state between clicks.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import mmo3.android.actor.Unit;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.archive.SoundManager;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.screen.TouchDispatcher;
import mmo3.android.trade.ChatChannelPanel;
import mmo3.android.trade.GmFeedbackPanel;
import mmo3.android.trade.PetScreen;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.PopupDialog;
import mmo3.dialog.DialogFactory;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

/**
 * Holds the ChatInfo panel that owns the HUD widgets toggled here; SelectionMenuListener reaches
 * that panel through this handler.
 */
final class MenuActionHandler implements ClickListener {
    final ChatInfo panel;

    MenuActionHandler(ChatInfo chatInfo) {
        this.panel = chatInfo;
    }

    @Override
    public final void onClick(ClickableView view) {
        ContainerWidget top = TouchDispatcher.topLayer();
        // The click is dropped unless the HUD layer 20000 is the top layer, so clicks beneath an
        // open window do nothing. It is also dropped while the pending task is unfinished; a null
        // task counts as finished.
        if (top != null && top.layer == 20000 && (this.panel.pendingTask == null || this.panel.pendingTask.isDone())) {
            int token = view.zOrder;
            // Flag bits 0x8000, 0x10000 and 0x20000 carry an index into the player's items, carried items or followers
            if ((32768 & token) != 0) {
                // Only bit 15 is cleared, so token 0x8005 gives index 5; the null and bounds
                // checks turn a stale index into a no-op.
                int idx = token & -32769;
                if (!(GameState.instance.player.slots == null || idx < 0 || idx >= GameState.instance.player.slots.length)) {
                    ChatInfo.useItem(view, GameState.instance.player.slots[idx]);
                }
            } else if ((65536 & token) != 0) {
                // Uses the same scheme with bit 16, indexing into the carried item's equipped
                // array; a null carried item or a null array skips the click.
                int idx = token & -65537;
                EquipItem carried = GameState.instance.player.carried;
                if (!(carried == null || carried.equipped == null || idx < 0 || idx >= carried.equipped.length)) {
                    ChatInfo.useItem(view, carried.equipped[idx]);
                }
            } else if ((131072 & token) != 0) {
                // Follower rows react only while the player isMonster and has at least one
                // follower, and the index is checked against the list size at click time.
                if (GameState.instance.player.isMonster() && GameState.instance.player.followers != null && !GameState.instance.player.followers.isEmpty()) {
                    int idx = token & -131073;
                    if (idx >= 0 && idx < GameState.instance.player.followers.size()) {
                        this.panel.showUnit(view, (Unit) GameState.instance.player.followers.get(idx));
                    }
                }
            } else {
                // Tokens 1, 2, 8, 11, 21 and 34 keep the player's queued actions. Every other
                // plain token, including tokens with no case, empties pendingQueue, clears the
                // current action and shows the next system message if one is waiting.
                if (!(token == 2 || token == 1 || token == 8 || token == 21 || token == 11 || token == 34)) {
                    GameState.instance.player.pendingQueue.removeAllElements();
                    GameState.instance.player.clearAction();
                    if (!GameState.getSystemQueue().isEmpty()) {
                        GameView.instance.showNextMessage();
                    }
                }
                // Audio 11 plays for every plain token, whether or not a case below handles it.
                SoundManager.playSound(R.raw.audio_11);
                Packet packet;
                // Each handled case returns at once; tokens with no case, such as 16, 18, 28 and
                // 31, reach default only after the reset and sound above.
                switch (token) {
                    case 1:
                        // Enters battle, resets the game view and hides the bottom bar.
                        this.panel.enterBattle();
                        GameView.resetView();
                        this.panel.bottomBar.setActive(false);
                        return;
                    case 2:
                        GameView.instance.showPrompt((byte) 2, "", ChatInfo.getInfo(), null, null);
                        return;
                    case 3:
                        this.panel.openMenu();
                        return;
                    case 4:
                        // Hides the menu button and the toggle, storing showMenu=false so the
                        // toggle reflects it; in battle it also closes all panels and turns auto
                        // battle off.
                        if (this.panel.menuButton != null) {
                            this.panel.menuButton.setActive(false);
                        }
                        if (this.panel.toggleButton != null) {
                            GameState.showMenu = false;
                            this.panel.toggleButton.setActive(GameState.showMenu);
                        }
                        if (this.panel.inBattle) {
                            this.panel.closeAll();
                            GameState.autoBattle = false;
                        }
                        // When savedMode is -1, players below level 15 get tab 4 and others tab 0,
                        // and that choice is saved for later opens. Example: a level 12 player
                        // with savedMode -1 saves 4 and opens SchedulePanel(4).
                        if (GameState.savedMode == -1) {
                            if (GameState.instance.player.level < 15) {
                                GameState.savedMode = (byte) 4;
                                new SchedulePanel(4).show();
                                return;
                            }
                            GameState.savedMode = (byte) 0;
                            new SchedulePanel(0).show();
                            return;
                        }
                        new SchedulePanel(GameState.savedMode).show();
                        return;
                    case 5:
                        new EnhancePanel().show();
                        return;
                    case 6:
                        new SocietyPanel().show();
                        return;
                    case 7:
                        // Sends a ready request with the fixed short 9999 and two zero bytes.
                        packet = Packet.buildShortTwoBytes((short) 9999, (byte) 0, (byte) 0);
                        packet.ready = true;
                        GameView.send(true, packet);
                        return;
                    case 8:
                        this.panel.openFriends();
                        return;
                    case 9:
                        // The mailbox (the help lists mail among the features of this row).
                        new MailMenu().show();
                        return;
                    case 10:
                        // At level 15 or above the map opens. Lower levels get a one-button dialog
                        // whose tip has 15 formatted into it and which CloseDialogAction closes.
                        if (GameState.instance.player.level >= 15) {
                            ChatInfo.openMap();
                            return;
                        }
                        PopupDialog mapDialog = new PopupDialog((byte) 0);
                        mapDialog.setText(MainActivity.instance.getString(R.string.map));
                        mapDialog.addText(String.format(MainActivity.instance.getString(R.string.map_level_tips), new Object[]{Integer.valueOf(15)}), 36);
                        mapDialog.addCloseButton(MainActivity.instance.getString(R.string.ok), new CloseDialogAction(this));
                        mapDialog.show();
                        return;
                    case 11:
                        new TeamPanel().show();
                        return;
                    case 12:
                        // Clears the chat talk target before it sends command 13; row 0 of
                        // SelectionMenuListener does the same and then also removes the SDK float
                        // button.
                        ChatChannelPanel.resetTalkTarget();
                        GameView.sendCommand((byte) 13);
                        return;
                    case 13:
                        // Sends a request keyed by the current map id, flagged but without setting
                        // ready, unlike cases 7 and 14.
                        packet = Packet.buildCodeRequest(GameState.currentMapId);
                        GameView.send(true, packet);
                        return;
                    case 14:
                        packet = Packet.buildAckPacket();
                        packet.ready = true;
                        // Marks an ack packet ready and sends it with the false flag.
                        GameView.send(false, packet);
                        return;
                    case 15:
                        String gmTitle = MainActivity.instance.getString(R.string.contact_gm);
                        // GM feedback opens in a TabPanel under id 12099, with an extra byte 1
                        // that the other TabPanels opened here do not pass.
                        new TabPanel(12099, gmTitle, new GmFeedbackPanel(), (byte) 1).show();
                        return;
                    case 17:
                        // While system messages are queued, only a non-cancelable dialog is
                        // created. Otherwise the team id, narrowed to a short, and the player's
                        // tile x and y, narrowed to bytes, are sent.
                        if (!GameState.getSystemQueue().isEmpty()) {
                            DialogFactory.createDialogNonCancelable();
                            return;
                        }
                        GameView.send(false, Packet.ofShortBytes((short) GameState.instance.player.teamId, (byte) GameState.instance.player.getTileX(), (byte) GameState.instance.player.getTileY()));
                        return;
                    case 19:
                        // Toggles sortMode between 0 and 6; any other starting value becomes 0.
                        GameState.sortMode = GameState.sortMode == 0 ? (byte) 6 : (byte) 0;
                        this.panel.refreshLayout();
                        return;
                    case 20:
                        // Followers cannot reset: they get a queued tip whose size is scaled by
                        // invScale when the panel uses scaleLayout. Others set resetFlag before
                        // flag command 0 is sent. Row 2 of SelectionMenuListener repeats this
                        // logic.
                        if (GameState.instance.player.isFollower()) {
                            RichText dialog;
                            if (this.panel.scaleLayout != null) {
                                dialog = new RichText(Math.round(Layout.alertShader * ScreenMetrics.invScale));
                            } else {
                                dialog = new RichText(Layout.alertShader);
                            }
                            dialog.appendText(MainActivity.instance.getString(R.string.tip_not_reset));
                            GameState.queueDialog(dialog);
                            return;
                        }
                        GameState.resetFlag = true;
                        packet = Packet.makeFlagCommand((byte) 0);
                        GameView.send(true, packet);
                        return;
                    case 21:
                        // Shows or hides both panels together, setting the icon state to 4 when
                        // shown and 0 when hidden.
                        if (this.panel.panelOne.isActive()) {
                            this.panel.panelOne.setActive(false);
                            this.panel.panelTwo.setActive(false);
                            this.panel.iconButton.setState((byte) 0);
                        } else {
                            this.panel.panelOne.setActive(true);
                            this.panel.panelTwo.setActive(true);
                            this.panel.iconButton.setState((byte) 4);
                        }
                        // The arrow button shows only while the panels are hidden and teamId is
                        // above 10000.
                        if (GameState.instance.player.teamId <= 10000 || this.panel.panelTwo.isActive()) {
                            this.panel.arrowButton.setActive(false);
                        } else {
                            this.panel.arrowButton.setActive(true);
                        }
                        this.panel.refreshPanels();
                        return;
                    case 22:
                        // Shows text 5000, hides the lock bar, then opens the character menu.
                        this.panel.showText(this.panel.getText(5000));
                        this.panel.lockBar.setActive(false);
                        new CharacterMenu().show();
                        return;
                    case 23:
                        new CharacterMenu(2).show();
                        return;
                    case 24:
                        String petTitle = MainActivity.instance.getString(R.string.pet_list);
                        // The pet screen opens on the player's targetSlot.
                        PetScreen petPanel = new PetScreen(GameState.instance.player.targetSlot);
                        new TabPanel(12099, petTitle, petPanel).show();
                        return;
                    case 25:
                        // Does nothing when no item is carried.
                        if (GameState.instance.player.carried != null) {
                            new PetMenu(GameState.instance.player.carried, 1).show();
                            return;
                        }
                        return;
                    case 26:
                        // Opens the pet list only when at least one pet slot is counted; otherwise
                        // it shows the no-pets tip.
                        if (GameState.instance.player.countPetSlots() > 0) {
                            String petListTitle = MainActivity.instance.getString(R.string.pet_list);
                            new TabPanel(12099, petListTitle, new PetScreen()).show();
                            return;
                        }
                        GameView.instance.showTip(MainActivity.instance.getString(R.string.no_pets));
                        return;
                    case 27:
                        // Flips showSidebar; the side area counts as present only when its height
                        // is above 0. When shown, the side bar moves to the side area's x plus
                        // Layout.gap minus its own width. When hidden, it sits flush with the
                        // right edge of usableWidth.
                        GameState.showSidebar = !GameState.showSidebar;
                        this.panel.sideBar.setHidden(GameState.showSidebar && this.panel.sideArea.height > 0);
                        if (GameState.showSidebar) {
                            this.panel.sideBar.x = (this.panel.sideArea.x + Layout.gap) - this.panel.sideBar.width;
                        } else {
                            this.panel.sideBar.x = ScreenMetrics.usableWidth - this.panel.sideBar.width;
                        }
                        this.panel.sideArea.setActive(GameState.showSidebar && this.panel.sideArea.height > 0);
                        this.panel.sideBar.setActive(this.panel.sideArea.height > 0);
                        this.panel.setSideVisible(GameState.showSidebar && this.panel.sideArea.height > 0);
                        if (this.panel.menuButton != null) {
                            // The menu button shows at levels 2 to 15 when the sidebar is off or
                            // empty, and at levels 16 to 20 in every case. Example: a level 10
                            // player with an open, non-empty sidebar has the button hidden.
                            this.panel.menuButton.setActive(((GameState.instance.player.level > 1 && GameState.instance.player.level < 16) && (!GameState.showSidebar || this.panel.sideArea.height <= 0)) || (GameState.instance.player.level > 15 && GameState.instance.player.level < 21));
                            return;
                        }
                        return;
                    case 29:
                        // The arena dialog is built once, kept on the panel and shown again on
                        // later clicks. Return does not close it, and its cancel button sends the
                        // code 2 packet.
                        if (this.panel.arenaDialog == null) {
                            this.panel.arenaDialog = new PopupDialog((byte) 1);
                            this.panel.arenaDialog.setCloseOnReturn(false);
                            this.panel.arenaDialog.setText(MainActivity.instance.getString(R.string.arena_start_match));
                            this.panel.arenaDialog.addText(MainActivity.instance.getString(R.string.arena_wait_match_tips), 4);
                            this.panel.arenaDialog.addButton(MainActivity.instance.getString(R.string.arena_cancel_match), new CancelMatchAction(this));
                        }
                        this.panel.arenaDialog.show();
                        // The code 1 packet is passed to GameState.sendPacket together with
                        // matchCallback, and only then sent.
                        packet = Packet.packPlayerId((byte) 1);
                        GameState.sendPacket(packet, ChatInfo.matchCallback);
                        GameView.send(false, packet);
                        return;
                    case 30:
                        // Cycles modeIndex 0 -> 2 -> 1 -> 0, and any value other than 0 and 1
                        // moves to 1. Modes 1 and 2 set wideMode and show the hide button.
                        if (GameState.modeIndex == 0) {
                            this.panel.wideMode = true;
                            GameState.modeIndex = 2;
                            this.panel.hideButton.setHidden(false);
                        } else if (GameState.modeIndex == 1) {
                            this.panel.wideMode = false;
                            GameState.modeIndex = 0;
                            this.panel.hideButton.setHidden(true);
                        } else {
                            this.panel.wideMode = true;
                            GameState.modeIndex = 1;
                            this.panel.hideButton.setHidden(false);
                        }
                        this.panel.refreshBattleMode();
                        return;
                    case 32:
                        new TradePanel().show();
                        return;
                    case 33:
                        // Any open tooltip is disposed first, so each click builds a fresh list.
                        // Each row is 5/4 of sizes[1] high, so sizes[1]=40 gives 50, and rows
                        // stack at i*h. Every row shares one width: the selected flags' measured
                        // width plus sizes[0] plus padding.
                        if (this.panel.tooltip != null) {
                            this.panel.tooltip.dispose();
                            this.panel.tooltip = null;
                        }
                        if (this.panel.tooltip == null) {
                            int h = (GameState.sizes[1] * 5) >> 2;
                            int minWidth = (Layout.measureSelected(this.panel.selectedFlags) + GameState.sizes[0]) + Layout.padding;
                            ClickableView[] items = new ClickableView[this.panel.iconIds.length];
                            for (int i = 0; i < items.length; i++) {
                                items[i] = new ClickableView(0, i * h, minWidth, h);
                                // selectedFlags is indexed by the same i as iconIds, so it must be
                                // at least as long.
                                items[i].setSelected(this.panel.selectedFlags[i]);
                                items[i].setOverlayResizing(this.panel.iconIds[i]);
                                // The refresh image carries no word (the HUD's Refresh button
                                // writes its own over it), so this row writes Refresh, small
                                // enough for the row.
                                if (this.panel.iconIds[i] == R.drawable.gameicon_18) {
                                    items[i].setLineHeight(Layout.fontSize >> 1);
                                    items[i].setPlainText(MainActivity.instance.getString(R.string.refresh));
                                }
                            }
                            // Selections go to SelectionMenuListener, which disposes this tooltip
                            // and nulls the field.
                            this.panel.tooltip = new CompareTooltip(this.panel.anchorPanel, true);
                            this.panel.tooltip.showButtons(items, new SelectionMenuListener(this));
                            this.panel.tooltip.show();
                            return;
                        }
                        return;
                    case 34:
                        // Each click builds a new combat dialog and replaces the panel's field
                        // with it; the dialog's title joins two strings.
                        this.panel.combatDialog = new PopupDialog((byte) 3);
                        this.panel.combatDialog.setText(MainActivity.instance.getString(R.string.combat_effectiveness) + MainActivity.instance.getString(R.string.system));
                        this.panel.combatDialog.pollSelection();
                        this.panel.combatDialog.show();
                        return;
                    case 35:
                        // The restore listener is created before resetPanel and set as the chat
                        // panel's finish listener, and the bottom bar stays hidden while the chat
                        // is shown. After show, the scroller moves backward and the scroll button
                        // is hidden.
                        ChatCloseListener restore = new ChatCloseListener(this.panel);
                        ChatInfo.resetPanel(this.panel);
                        this.panel.bottomBar.setActive(false);
                        ChatPanel chatPanel = new ChatPanel(7);
                        chatPanel.setFinishListener(restore);
                        chatPanel.show();
                        chatPanel.getScroller().scrollBackward();
                        chatPanel.getScrollButton().setHidden(true);
                        GameView.resetView();
                        return;
                    case 40:
                        this.panel.closePanel();
                        return;
                    case 50:
                        // Marked players get a fixed tip instead of the contest page.
                        if (GameState.instance.player.isMarked()) {
                            GameView.instance.showTip("\u6446\u644a\u4e2d\uff0c\u4e0d\u80fd\u8fdb\u884c\u6bd4\u6b66\u3002");
                            return;
                        } else {
                            new ContestPage().show();
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    }
}

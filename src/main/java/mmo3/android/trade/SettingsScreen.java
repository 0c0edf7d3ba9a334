/*
 * Builds and runs a settings menu with five tabbed pages. Four pages hold grouped radio-style
 * choices for the view, team, chat and battle settings, and the fifth is a scrolling list of
 * editable battle chat lines. updateClipRect lays out every widget and reads GameState to mark
 * each group's current choice. It sends tab changes to one listener, and all option, reset and
 * edit-button clicks to a second, shared listener. The static helpers act on a built screen:
 * applyOptions re-marks choices and saves settings, resetCurrentPage restores defaults for the
 * page pageIndex names, and the dialog helpers open popups whose listeners are handed this screen.
 * chatList and the option arrays exist only after updateClipRect has run, so the helpers that use
 * them need it first.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.ui.PopupDialog;
import game.android.battle.GameState;
import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;
import game.main.GameView;
import app.android.barrier.TabPanel;
import game.main.MainActivity;

public final class SettingsScreen extends MenuPanel {
   private final int SCREEN_VIEW = 0;
   private final int SCREEN_TEAM = 1;
   private final int SCREEN_CHAT = 2;
   private final int SCREEN_BATTLE = 3;
   private final int ACTION_NONE = 0;
   private final int ACTION_FIRST = 1;
   private final int MODE_ZERO = 0;
   private final int MODE_ONE = 1;
   private final int MODE_TWO = 2;
   private final int MODE_THREE = 3;
   private final int LEVEL_NONE = 0;
   private final int LEVEL_LOW = 1;
   private final int LEVEL_MID = 2;
   private final int LEVEL_HIGH = 3;
   private final int LEVEL_MAX = 4;
   /**
    * Tab captions, one per page. Their count, five, sets how many page containers are built and
    * how tall the tab strip is. They are filled in the static block from MainActivity.instance, so
    * that instance must exist before this class is first loaded.
    */
   static final String[] labels;
   /**
    * Page whose defaults resetCurrentPage restores: 0 view, 1 team, 2 chat, 3 battle, 4 battle
    * chat. Any other value does nothing there.
    */
   int pageIndex = 0;
   /**
    * One content area per tab, all laid over the same rectangle below the title. Index 4 ends up
    * holding the scrolling chat panel instead of a plain container.
    */
   mmo3.android.ui.list.ContainerWidget[] rows = null;
   /**
    * Choice buttons per page, indexed [group][choice]. Each group is one setting, and the button
    * with its hidden flag set is that setting's current choice. The team, chat and battle arrays
    * below have the same shape.
    */
   mmo3.android.ui.list.ClickableView[][] screenOptions = null;
   mmo3.android.ui.list.ClickableView[][] teamOptions = null;
   mmo3.android.ui.list.ClickableView[][] chatOptions = null;
   mmo3.android.ui.list.ClickableView[][] battleOptions = null;
   /**
    * Battle chat lines shown on page 4. showBattleChatEditor and resetCurrentPage read and rewrite
    * its items by line index.
    */
   mmo3.android.ui.list.MenuList chatList = null;
   private mmo3.android.ui.list.TabSelectListener itemListener = new mmo3.android.trade.TabSelectListener5(this);
   /**
    * Shared by every choice, the reset button and the chat edit buttons, which are told apart by
    * id. Reset is 1, edit buttons carry bit 16384 plus the line, and choices carry one mask bit of
    * 32768 or higher plus the choice index.
    */
   private mmo3.android.ui.list.ClickListener optionListener = new mmo3.android.trade.OptionToggleListener(this);
   mmo3.android.ui.list.TextLabel title;

   public SettingsScreen() {
      super(13523);
   }

   // Option ids combine the group mask with the option index; the option whose index matches is marked.
   private static void applyOptions(mmo3.android.ui.list.ClickableView[][] options, int[] masks, int[] selected) {
      // masks and selected must each have at least options.length entries. Clearing the group's
      // mask from zOrder leaves the choice index. Example: in the range group (mask 262144), a
      // button with zOrder 262146 gives 2, so with selected 2 it is set hidden and choices 0, 1
      // and 3 are cleared.
      for(int group = 0; group < options.length; ++group) {
         for(int index = 0; index < options[group].length; ++index) {
            if ((options[group][index].zOrder & ~masks[group]) == selected[group]) {
               options[group][index].setHidden(true);
            } else {
               options[group][index].setHidden(false);
            }
         }
      }

      // Saving here means each reset of pages 0 to 3 persists the new defaults. Page 4 saves
      // separately.
      GameState.saveSettings();
   }

   /**
    * Opens an edit dialog pre-filled with line index of chatList, and BattleChatEditListener
    * handles the OK button. index must be a valid list item, and chatList must already be built by
    * updateClipRect.
    */
   static void showBattleChatEditor(SettingsScreen screen, int index) {
      PopupDialog dialog = new PopupDialog((byte)0);
      dialog.setText(MainActivity.instance.getString(R.string.battle_chat));
      String prompt = MainActivity.instance.getString(R.string.tip_modify_battle_chat);
      String text = screen.chatList.getItem(index).getText();
      dialog.addTitledText(prompt, text, MainActivity.instance.getString(R.string.tip_modify_battle_chat), 20);
      BattleChatEditListener listener = new BattleChatEditListener(screen, index);
      dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
      dialog.show();
   }

   /**
    * Maps a range choice index to a limit: 0→5, 1→10, 2→100, anything else →-1. This inverts
    * toIndex, so toIndex(toLimit(i)) gives i for 0 to 3, and every result fits in a byte.
    */
   static byte toLimit(int index) {
      int limit;
      switch(index) {
         case 0:
            limit = 5;
            break;
         case 1:
            limit = 10;
            break;
         case 2:
            limit = 100;
            break;
         default:
            limit = -1;
      }

      return (byte)limit;
   }

   /**
    * Maps a stored limit back to its range choice index: 5→0, 10→1, 100→2. Every other value,
    * including -1, falls to 3, the fourth choice.
    */
   private static int toIndex(int limit) {
      int index;
      switch(limit) {
         case 5:
            index = 0;
            break;
         case 10:
            index = 1;
            break;
         case 100:
            index = 2;
            break;
         default:
            index = 3;
      }

      return index;
   }

   /**
    * Asks for confirmation before a reset. The reset itself is left to ResetConfirmListener, which
    * is attached to the OK button.
    */
   static void confirmReset(SettingsScreen screen) {
      PopupDialog dialog = new PopupDialog((byte)0);
      dialog.setText(MainActivity.instance.getString(R.string.sure));
      dialog.addText(MainActivity.instance.getString(R.string.tip_reset_to_init), 4);
      ResetConfirmListener listener = new ResetConfirmListener(screen);
      dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
      dialog.show();
   }

   /**
    * Writes each setting of the current page back to its default in GameState. applyOptions then
    * re-marks that page's buttons to match and saves.
    */
   static void resetCurrentPage(SettingsScreen screen) {
      int index = 0;
      switch(screen.pageIndex) {
         case 0:
            GameState.screenMode = 0;
            GameState.screenExtraMode = 0;
            GameState.teamPlayerInfo = 0;
            GameState.showRange = 100;
            GameState.soundEnabled = true;
            // These selections mirror how updateClipRect derives choices from the new values:
            // screenMode 0 picks choice 0, range 100 picks toIndex(100) = 2, and sound on picks 0.
            applyOptions(screen.screenOptions, new int[]{32768, 131072, 262144, 524288}, new int[]{0, 0, toIndex(100), 0});
            // Only this page forces a frame to be redrawn after the reset.
            GameView.instance.drawFrame();
            break;
         case 1:
            GameState.teamMode = 0;
            GameState.inviteJoinMode = 0;
            applyOptions(screen.teamOptions, new int[]{1048576, 2097152}, new int[]{0, 0});
            break;
         case 2:
            // updateClipRect reads chatLines 6 as choice 0, so selected 0 below agrees with it.
            GameState.chatLines = 6;
            GameState.chatWorldOn = true;
            GameState.localChannel = true;
            GameState.schoolChannel = true;
            applyOptions(screen.chatOptions, new int[]{4194304, 8388608, 16777216, 33554432}, new int[]{0, 0, 0, 0});
            break;
         case 3:
            GameState.autoBattle = false;
            GameState.autoBattleMode = 0;
            GameState.backShow = false;
            GameState.duelType = 0;
            GameState.hpmpShow = 0;
            applyOptions(screen.battleOptions, new int[]{67108864, 134217728, 268435456, 536870912, 1073741824}, new int[]{0, 0, 0, 0, 0});
            break;
         case 4:
            // Copies each default line over both the edited copy and the list row showing it, so
            // chatMessages must be at least as long as chatMessagesAlt. This page has no choice
            // buttons, so it saves notes directly instead of going through applyOptions.
            for(; index < GameState.instance.player.chatMessagesAlt.length; ++index) {
               GameState.instance.player.chatMessagesAlt[index] = GameState.instance.player.chatMessages[index];
               screen.chatList.getItem(index).setPlainText(GameState.instance.player.chatMessages[index]);
            }

            GameState.saveNotes(GameState.instance.player);
            break;
         default:
            break;
      }
   }

   /**
    * Builds the whole screen from scratch: a tab column on the left, title and separator on the
    * right, a reset button at the bottom and five pages in between. Every widget is created and
    * added anew on each call.
    */
   @Override
   public final void updateClipRect() {
      int margin = this.model.getTabOffsetX();
      int borderHeight = TabPanel.getCenterBorderHeight();
      // + binds tighter than <<, so margin plus border is taken off both top and bottom. With
      // margin 10, border 6 and height 480, the panel is 480 - 32 = 448 tall.
      int tabHeight = this.height - (margin + borderHeight << 1);
      int tabWidth = ScreenMetrics.usableWidth >> 2;
      mmo3.android.ui.list.ImageWidget tabPanel = new mmo3.android.ui.list.ImageWidget(margin, margin + borderHeight, tabWidth, tabHeight);
      tabPanel.setAccepting(true);
      tabPanel.setBgColor(-1777979);
      this.addChild(tabPanel);
      // The corner starts at the panel's far corner and is shifted back by its own size, so it
      // sits inside the panel's bottom-right corner.
      mmo3.android.ui.list.ImageWidget corner = new mmo3.android.ui.list.ImageWidget(tabPanel.width, tabPanel.height);
      corner.setFrameResizing(R.drawable.corner12);
      corner.resizeToFrame();
      corner.x -= corner.width;
      corner.y -= corner.height;
      tabPanel.addChild(corner);
      mmo3.android.ui.list.TabStrip tabs = new mmo3.android.ui.list.TabStrip(0, 0, tabWidth, 0, false);
      // Each tab is 1.25 text heights tall. With sizes[1] 24 that is 30 per tab, or 150 for five.
      tabs.height = (GameState.sizes[1] * 5 >> 2) * labels.length;
      tabs.setBackgroundIds(R.drawable.button16_s, R.drawable.button16);
      tabs.setItems(labels, 0, this.itemListener);
      // The tabs' words are captions, drawn in the caption colour (a pale white): dark, as the
      // menus' rows write on the same images, they read on the chosen tab's light green too.
      for(int tab = 0; tab < labels.length; ++tab) {
         ((mmo3.android.ui.list.TextLabel)tabs.getChildAt(tab)).setHighlightColor2(-13753339);
      }
      tabPanel.addChild(tabs);
      // From here rightward come a divider, then a strip a sixty-fourth of the width wide, then
      // the content column starting at contentX.
      mmo3.android.ui.list.ImageWidget divider = new mmo3.android.ui.list.ImageWidget(margin + tabWidth, tabPanel.y, Layout.dividerWidth, tabPanel.height);
      divider.setBgColor(-13753339);
      this.addChild(divider);
      mmo3.android.ui.list.ImageWidget edge = new mmo3.android.ui.list.ImageWidget(divider.x + divider.width, tabPanel.y, this.width >> 6, tabPanel.height);
      edge.setBgColor(-5793930);
      this.addChild(edge);
      int contentX = edge.x + edge.width;
      // The same gap, a thirty-second of the height, sits above and below the title, spacing it
      // from the panel top and from the separator.
      int titleY = tabPanel.y + (this.height >> 5);
      this.title = new mmo3.android.ui.list.TextLabel((this.width >> 5) + contentX, titleY);
      this.title.setLeftIcon(R.drawable.icon23);
      this.title.setEndIcon(R.drawable.icon23, true, false);
      this.title.setText(MainActivity.instance.getString(R.string.screen_setting), -8643043);
      this.title.markDirty();
      // The title is a text high, and a text's descenders (the g of setting) hang below that: it
      // draws unclipped, so its lower edge shows.
      this.title.disableClip();
      this.addChild(this.title);
      int separatorY = titleY + (this.title.height + (this.height >> 5));
      mmo3.android.ui.list.ImageWidget separator = new mmo3.android.ui.list.ImageWidget(contentX, separatorY);
      separator.setFrameWithFlags(Layout.createFrame(this.width - contentX - margin, true, false), true, true);
      this.addChild(separator);
      int pageTop = separatorY + separator.height;
      // The reset button is one text height tall and its bottom is level with the tab panel's
      // lower edge. The pages fill the space between the separator and the button.
      int resetY = this.height - margin - borderHeight - GameState.sizes[1];
      mmo3.android.ui.list.ClickableView resetButton = new mmo3.android.ui.list.ClickableView(1, contentX, resetY, this.width - contentX - margin, GameState.sizes[1]);
      resetButton.setFrameResizing(R.drawable.button10);
      resetButton.setSecondaryResizing(R.drawable.button15);
      resetButton.setLeftIcon(R.drawable.icon42);
      resetButton.setTextStyled(MainActivity.instance.getString(R.string.reset_status), -205956, -13753339, Layout.shadowStyle);
      resetButton.setClickListener(this.optionListener);
      this.addChild(resetButton);
      this.rows = new mmo3.android.ui.list.ContainerWidget[labels.length];

      for(int page = 0; page < this.rows.length; ++page) {
         // All pages share one rectangle and id 17001, and differ only in their children.
         this.rows[page] = new mmo3.android.ui.list.ContainerWidget(17001, contentX, pageTop, this.width - margin - contentX, resetY - pageTop);
         this.addChild(this.rows[page]);
      }

      int[] viewMasks = new int[]{32768, 131072, 262144, 524288};
      // Four lines with five equal gaps: above the first, between each pair, below the last. With
      // a page 300 tall and sizes[1] 24, the gap is (300 - 96) / 5 = 40.
      int viewGap = (this.rows[0].height - GameState.sizes[1] * viewMasks.length) / (viewMasks.length + 1);
      String[][] viewChoices = new String[][]{{MainActivity.instance.getString(R.string.show), MainActivity.instance.getString(R.string.show_none)}, {MainActivity.instance.getString(R.string.detail), MainActivity.instance.getString(R.string.close)}, {MainActivity.instance.getString(R.string.near), MainActivity.instance.getString(R.string.far), MainActivity.instance.getString(R.string.all), MainActivity.instance.getString(R.string.close)}, {MainActivity.instance.getString(R.string.show), MainActivity.instance.getString(R.string.show_none)}};
      String[] viewLabels = new String[]{MainActivity.instance.getString(R.string.set_other_player_name), MainActivity.instance.getString(R.string.set_team_player_info), MainActivity.instance.getString(R.string.set_show_player_range), MainActivity.instance.getString(R.string.set_welcome)};
      // screenMode 2 maps to the second choice and any other mode to the first. teamPlayerInfo is
      // used as the index directly, the range goes through toIndex, and the sound flag on picks
      // the first choice.
      int[] viewSelected = new int[]{GameState.screenMode == 2 ? 1 : 0, GameState.teamPlayerInfo, toIndex(GameState.showRange), GameState.soundEnabled ? 0 : 1};
      int viewLabelWidth = this.rows[0].width >> 2;
      this.screenOptions = new mmo3.android.ui.list.ClickableView[viewLabels.length][];
      int viewY = viewGap;

      for(int group = 0; group < viewLabels.length; ++group) {
         mmo3.android.ui.list.TextLabel label = new mmo3.android.ui.list.TextLabel(0, viewY, viewLabelWidth, GameState.sizes[1]);
         label.setTextStyled(viewLabels[group], -1, -13753339, Layout.shadowStyle);
         this.rows[0].addChild(label);
         // Choices share the three quarters beside the label equally: two choices get three
         // eighths each, and the range group's four get three sixteenths each.
         int choiceWidth = (this.rows[0].width - (this.rows[0].width >> 2)) / viewChoices[group].length;
         this.screenOptions[group] = new mmo3.android.ui.list.ClickableView[viewChoices[group].length];

         for(int choice = 0; choice < viewChoices[group].length; ++choice) {
            // The id is the group mask | the choice index, the form applyOptions decodes.
            this.screenOptions[group][choice] = new mmo3.android.ui.list.ClickableView(viewMasks[group] | choice, choiceWidth * choice + viewLabelWidth, viewY, choiceWidth, GameState.sizes[1]);
            this.screenOptions[group][choice].setLeftIcon(R.drawable.unselect3_small);
            this.screenOptions[group][choice].setLeftAltIcon(R.drawable.select3_small);
            this.screenOptions[group][choice].setAlignment(33);
            this.screenOptions[group][choice].setPlainText(viewChoices[group][choice]);
            this.screenOptions[group][choice].setClickListener(this.optionListener);
            this.rows[0].addChild(this.screenOptions[group][choice]);
            // Hidden marks the current choice here, as it does in applyOptions.
            if (choice == viewSelected[group]) {
               this.screenOptions[group][choice].setHidden(true);
            }
         }

         viewY += GameState.sizes[1] + viewGap;
      }

      int[] teamMasks = new int[]{1048576, 2097152};
      String[] teamLabels = new String[]{MainActivity.instance.getString(R.string.set_request_join_team), MainActivity.instance.getString(R.string.set_invite_join_team)};
      String[] teamChoices = new String[]{MainActivity.instance.getString(R.string.manual), MainActivity.instance.getString(R.string.accept_auto), MainActivity.instance.getString(R.string.refuse_auto)};
      int[] teamSelected = new int[]{GameState.teamMode, GameState.inviteJoinMode};
      // Each team group spans two lines (three choices, two per line), so four lines and five gaps
      // are spread over the page.
      int teamGap = (this.rows[1].height - GameState.sizes[1] * (teamMasks.length << 1)) / ((teamMasks.length << 1) + 1);
      int teamLabelWidth = this.rows[1].width / 3;
      this.teamOptions = new mmo3.android.ui.list.ClickableView[teamLabels.length][];
      int teamY = teamGap;

      for(int group = 0; group < teamLabels.length; ++group) {
         mmo3.android.ui.list.TextLabel label = new mmo3.android.ui.list.TextLabel(0, teamY, teamLabelWidth, GameState.sizes[1]);
         label.setTextStyled(teamLabels[group], -1, -13753339, Layout.shadowStyle);
         this.rows[1].addChild(label);
         // The two choices of a line share what the label leaves (a third of the width each):
         // shared as if the label took a quarter, the second ran past the panel's edge.
         int choiceWidth = this.rows[1].width - teamLabelWidth >> 1;
         this.teamOptions[group] = new mmo3.android.ui.list.ClickableView[teamChoices.length];

         // Two choices per line: odd indices end a line.
         for(int choice = 0; choice < teamChoices.length; ++choice) {
            // (choice & 1) puts choices 0 and 2 in the first column and choice 1 in the second.
            // Choices 0 and 1 sit at teamY, then teamY moves down one line for choice 2. The step
            // after this loop moves past that line, so each group uses exactly two lines and its
            // label sits on the first.
            this.teamOptions[group][choice] = new mmo3.android.ui.list.ClickableView(teamMasks[group] | choice, (choice & 1) * choiceWidth + teamLabelWidth, teamY, choiceWidth, GameState.sizes[1]);
            this.teamOptions[group][choice].setLeftIcon(R.drawable.unselect3_small);
            this.teamOptions[group][choice].setLeftAltIcon(R.drawable.select3_small);
            this.teamOptions[group][choice].setAlignment(33);
            this.teamOptions[group][choice].setPlainText(teamChoices[choice]);
            this.teamOptions[group][choice].setClickListener(this.optionListener);
            this.rows[1].addChild(this.teamOptions[group][choice]);
            if ((choice & 1) != 0) {
               teamY += GameState.sizes[1] + teamGap;
            }

            if (choice == teamSelected[group]) {
               this.teamOptions[group][choice].setHidden(true);
            }
         }

         teamY += GameState.sizes[1] + teamGap;
      }

      int[] chatMasks = new int[]{4194304, 8388608, 16777216, 33554432};
      // Same spacing as the view page: four lines, five gaps.
      int chatGap = (this.rows[2].height - GameState.sizes[1] * chatMasks.length) / (chatMasks.length + 1);
      String[] chatLabels = new String[]{MainActivity.instance.getString(R.string.set_chat_show_lines), MainActivity.instance.getString(R.string.channel_global), MainActivity.instance.getString(R.string.channel_local), MainActivity.instance.getString(R.string.channel_school)};
      String[][] chatChoices = new String[][]{{MainActivity.instance.getString(R.string.show), MainActivity.instance.getString(R.string.hide)}, {MainActivity.instance.getString(R.string.open), MainActivity.instance.getString(R.string.shield)}, {MainActivity.instance.getString(R.string.open), MainActivity.instance.getString(R.string.shield)}, {MainActivity.instance.getString(R.string.open), MainActivity.instance.getString(R.string.shield)}};
      // Only chatLines 6 counts as the first choice; any other line count selects the second.
      int[] chatSelected = new int[]{GameState.chatLines == 6 ? 0 : 1, GameState.chatWorldOn ? 0 : 1, GameState.localChannel ? 0 : 1, GameState.schoolChannel ? 0 : 1};
      // Three eighths, so Channel school fits; the two choices share the rest.
      int chatLabelWidth = this.rows[2].width * 3 >> 3;
      this.chatOptions = new mmo3.android.ui.list.ClickableView[chatLabels.length][];
      int chatY = chatGap;

      for(int group = 0; group < chatLabels.length; ++group) {
         mmo3.android.ui.list.TextLabel label = new mmo3.android.ui.list.TextLabel(0, chatY, chatLabelWidth, GameState.sizes[1]);
         label.setTextStyled(chatLabels[group], -1, -13753339, Layout.shadowStyle);
         this.rows[2].addChild(label);
         int choiceWidth = this.rows[2].width - chatLabelWidth >> 1;
         this.chatOptions[group] = new mmo3.android.ui.list.ClickableView[chatChoices[group].length];

         for(int choice = 0; choice < chatChoices[group].length; ++choice) {
            this.chatOptions[group][choice] = new mmo3.android.ui.list.ClickableView(chatMasks[group] | choice, choiceWidth * choice + chatLabelWidth, chatY, choiceWidth, GameState.sizes[1]);
            this.chatOptions[group][choice].setLeftIcon(R.drawable.unselect3_small);
            this.chatOptions[group][choice].setLeftAltIcon(R.drawable.select3_small);
            this.chatOptions[group][choice].setAlignment(33);
            this.chatOptions[group][choice].setPlainText(chatChoices[group][choice]);
            this.chatOptions[group][choice].setClickListener(this.optionListener);
            this.rows[2].addChild(this.chatOptions[group][choice]);
            if (choice == chatSelected[group]) {
               this.chatOptions[group][choice].setHidden(true);
            }
         }

         chatY += GameState.sizes[1] + chatGap;
      }

      int[] battleMasks = new int[]{67108864, 134217728, 268435456, 536870912, 1073741824};
      // Five lines with six equal gaps.
      int battleGap = (this.rows[3].height - GameState.sizes[1] * battleMasks.length) / (battleMasks.length + 1);
      String[] battleLabels = new String[]{MainActivity.instance.getString(R.string.battle_mode), MainActivity.instance.getString(R.string.battle_detail), MainActivity.instance.getString(R.string.set_player_atk), MainActivity.instance.getString(R.string.set_duel_type), MainActivity.instance.getString(R.string.set_battle_hpmp_show)};
      String[][] battleChoices = new String[][]{{MainActivity.instance.getString(R.string.local_battle), MainActivity.instance.getString(R.string.network_battle)}, {MainActivity.instance.getString(R.string.detail), MainActivity.instance.getString(R.string.simple)}, {MainActivity.instance.getString(R.string.manual), MainActivity.instance.getString(R.string.auto)}, {MainActivity.instance.getString(R.string.confirm_manual), MainActivity.instance.getString(R.string.refuse_auto)}, {MainActivity.instance.getString(R.string.back_show), MainActivity.instance.getString(R.string.front_show)}};
      // Booleans map true to the second choice. autoBattleMode, duelType and hpmpShow are used as
      // indices directly, so only 0 or 1 marks a button.
      int[] battleSelected = new int[]{GameState.autoBattle ? 1 : 0, GameState.autoBattleMode, GameState.backShow ? 1 : 0, GameState.duelType, GameState.hpmpShow};
      int battleLabelWidth = this.rows[3].width / 3;
      this.battleOptions = new mmo3.android.ui.list.ClickableView[battleLabels.length][];
      int battleY = battleGap;

      for(int group = 0; group < battleLabels.length; ++group) {
         mmo3.android.ui.list.TextLabel label = new mmo3.android.ui.list.TextLabel(0, battleY, battleLabelWidth, GameState.sizes[1]);
         label.setTextStyled(battleLabels[group], -1, -13753339, Layout.shadowStyle);
         this.rows[3].addChild(label);
         // The two choices of a group share the two thirds beside the label.
         int choiceWidth = this.rows[3].width - battleLabelWidth >> 1;
         this.battleOptions[group] = new mmo3.android.ui.list.ClickableView[battleChoices[group].length];

         for(int choice = 0; choice < battleChoices[group].length; ++choice) {
            this.battleOptions[group][choice] = new mmo3.android.ui.list.ClickableView(battleMasks[group] | choice, choiceWidth * choice + battleLabelWidth, battleY, choiceWidth, GameState.sizes[1]);
            this.battleOptions[group][choice].setLeftIcon(R.drawable.unselect3_small);
            this.battleOptions[group][choice].setLeftAltIcon(R.drawable.select3_small);
            this.battleOptions[group][choice].setAlignment(33);
            this.battleOptions[group][choice].setPlainText(battleChoices[group][choice]);
            this.battleOptions[group][choice].setClickListener(this.optionListener);
            this.rows[3].addChild(this.battleOptions[group][choice]);
            if (choice == battleSelected[group]) {
               this.battleOptions[group][choice].setHidden(true);
            }
         }

         battleY += GameState.sizes[1] + battleGap;
      }

      // The battle chat page is replaced by a scrolling panel.
      mmo3.android.ui.list.KineticPanel chatPanel = new mmo3.android.ui.list.KineticPanel(this.rows[4].x, this.rows[4].y, this.rows[4].width, this.rows[4].height, (byte)0);
      // The panel takes the container's place in rows, so page 4 still lines up with the fifth
      // tab. The old container is taken off the screen.
      this.removeChild(this.rows[4]);
      this.addChild(chatPanel);
      this.rows[4] = chatPanel;
      // The list is as wide as the panel. Its rows come from chatMessagesAlt, the editable copy
      // that resetCurrentPage refills.
      this.chatList = new mmo3.android.ui.list.MenuList(chatPanel.width, 0);
      this.chatList.setKeepSelection(false);
      this.chatList.updateClipRect();
      this.chatList.addColoredTexts(GameState.instance.player.chatMessagesAlt, Layout.gap << 1);
      chatPanel.setContent(this.chatList);
      // Edit buttons assume list rows 1.25 text heights tall, the same step the tabs use.
      int rowHeight = GameState.sizes[1] * 5 >> 2;

      // Edit buttons carry the line index in their id, flagged with 0x4000.
      for(int line = 0; line < GameState.instance.player.chatMessagesAlt.length; ++line) {
         // After sizing, x is moved back by the button's width, so its right edge lands two gaps
         // in from the list's right edge.
         int editX = this.chatList.width - (Layout.gap << 1);
         // line | 16384 stays distinct from the other ids only while line is below 16384.
         mmo3.android.ui.list.ClickableView editButton = new mmo3.android.ui.list.ClickableView(line | 16384, editX, rowHeight * line);
         editButton.setFrameResizing(R.drawable.button_edit);
         editButton.resizeToFrame();
         editButton.x -= editButton.width;
         // - binds tighter than >>, so half of (rowHeight - sizes[1]) is added. With rowHeight 30
         // and sizes[1] 24, the button moves 3 down, centring a one-text-high button in its row.
         editButton.y += rowHeight - GameState.sizes[1] >> 1;
         editButton.setClickListener(this.optionListener);
         this.chatList.addChild((mmo3.android.chatinput.Widget)editButton);
      }

      // This call comes last, after all five pages and the chat list exist, so whatever the tab
      // listener does with the initial selection finds them in place.
      tabs.notifySelection();
   }

   static {
      // The order must match page indices 0 to 4 as used by rows and resetCurrentPage.
      String[] texts = new String[]{MainActivity.instance.getString(R.string.view_setting), MainActivity.instance.getString(R.string.team_request), MainActivity.instance.getString(R.string.chat_setting), MainActivity.instance.getString(R.string.battle_setting), MainActivity.instance.getString(R.string.battle_chat_setting)};
      labels = texts;
   }
}

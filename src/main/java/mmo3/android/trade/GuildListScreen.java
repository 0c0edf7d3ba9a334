/*
 * Builds and drives the guild screen, which has a left column of tab buttons and three content
 * views sharing one area: a paged, searchable guild list (rootPanel), a guild war view
 * (detailPanel) and a create or cancel form (formPanel). updateClipRect builds every widget and
 * ends by asking the server for the first list page, so the list shows the loading label until a
 * reply arrives. The tab helpers show one content view, hide its own tab button and send the
 * request that view needs. Server replies come back through onResult, which switches on the opcode
 * to fill the list, show the outcome of creating a guild, open a guild detail dialog or feed the
 * war table to detailPanel.
 */
package mmo3.android.trade;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import game.android.battle.Building;
import game.android.battle.GameState;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.StateListener;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.MemberInfoPanel;
import app.android.barrier.TabPanel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.packet.ResourceTable;
import mmo3.packet.CoordinateRequest;

public final class GuildListScreen extends MenuPanel {
   /**
    * Picks the keyword input rules in openKeywordInput: 1 and 2 give numeric input, and any other
    * value gives the default text input.
    */
   int mode;
   /**
    * Column and sort-menu captions, read once when the class is first loaded, so
    * MainActivity.instance must already exist by then; openSortMenu offers them in this order.
    */
   static final String[] labels = new String[]{MainActivity.instance.getString(R.string.guild_name), MainActivity.instance.getString(R.string.level), MainActivity.instance.getString(R.string.flourish)};
   /**
    * Every button built in updateClipRect shares this one handler, and each passes a distinct
    * first constructor argument.
    */
   ClickListener buttonClickHandler = new ButtonClickListener(this);
   public MenuList listAdapter;
   private OnSelectListener listChangeHandler = new RowSelectListener(this);
   private StateListener listTouchHandler = new ScrollEndListener(this);
   private ClickableView aboutWarButton;
   /**
    * Number of rows in the last list reply; as a signed byte, any value at or below zero adds no
    * rows.
    */
   byte guildCount;
   /**
    * Set through setResultListener, and handed the opcode of every non-null reply after onResult
    * has handled it.
    */
   private IntArrayCallback resultListener;
   String searchKeyword = "";
   int filterLevel = 0;
   byte filterFlag = 0;
   /**
    * Replaced by a new dialog on each guild detail reply, so it holds only the most recent one.
    */
   public MemberInfoPanel guildDetailDialog = null;
   /**
    * Sent with every list request; it starts at 1.
    */
   private byte sortOrder = 1;
   /**
    * Both are read from each list reply; pageIndex is also the page that requestGuildList asks
    * for, and showGuildListTab resets it to 0.
    */
   short pageCount;
   short pageIndex;
   public KineticPanel guildList;
   ClickableView listButton;
   ClickableView myGuildButton;
   ClickableView warListButton;
   TextLabel loadingLabel;
   /**
    * rootPanel and formPanel are built with the same bounds, and detailPanel uses rootPanel's
    * bounds, so the tab helpers turn them on and off to show only one at a time.
    */
   ContainerWidget rootPanel;
   GuildBattlePanel detailPanel;
   ContainerWidget formPanel;
   ClickableView nameSortButton;
   private ClickableView searchButton;
   ClickableView keywordInput;
   TextLabel guildNameLabel;
   ClickableView nameInput;
   TextLabel guildInfoLabel;
   /**
    * createButton and cancelButton sit at the same spot, and the code keeps only one of them
    * active at a time.
    */
   ClickableView createButton;
   ClickableView cancelButton;

   public GuildListScreen() {
      super(13533);
   }

   /**
    * Unlike the list and war requests, this one passes true to GameView.send.
    */
   static void requestGuildDetail(GuildListScreen screen, int guildId) {
      Packet request = Packet.buildGuildDetailRequest(guildId);
      GameState.sendPacket(request, screen);
      GameView.send(true, request);
   }

   /**
    * A null text shows the list and hides the label, while any other text shows the label with
    * that text in the list's place; the form is hidden in both cases.
    */
   final void showStatus(String text) {
      if (text == null) {
         loadingLabel.setActive(false);
         guildList.setActive(true);
         formPanel.setActive(false);
      } else {
         loadingLabel.setPlainText(text);
         loadingLabel.setActive(true);
         guildList.setActive(false);
         formPanel.setActive(false);
      }

   }

   static void showGuildListTab(GuildListScreen screen) {
      screen.listButton.setHidden(true);
      screen.myGuildButton.setHidden(false);
      screen.warListButton.setHidden(false);
      screen.rootPanel.setActive(true);
      screen.showStatus(MainActivity.instance.getString(R.string.tips_loading));
      // Clearing the rows and setting pageIndex to 0 before the request makes the reply fill the
      // list from its first row, not append to old rows.
      screen.listAdapter.clear();
      screen.guildList.reset();
      screen.pageIndex = 0;
      screen.rootPanel.setActive(true);
      screen.detailPanel.setActive(false);
      screen.requestGuildList();
   }

   /**
    * The reply to this request comes back as opcode 190 in onResult, which passes the table to
    * detailPanel.
    */
   static void showWarListTab(GuildListScreen screen) {
      screen.listButton.setHidden(false);
      screen.myGuildButton.setHidden(false);
      screen.warListButton.setHidden(true);
      screen.formPanel.setActive(false);
      screen.rootPanel.setActive(false);
      screen.detailPanel.setActive(true);
      CoordinateRequest request = new CoordinateRequest();
      GameState.sendPacket(request, screen);
      GameView.send(false, request);
   }

   static void showAboutGuildWar() {
      PopupDialog box = new PopupDialog((byte) 0);
      box.setText(MainActivity.instance.getString(R.string.about_guild_war));
      box.addText(MainActivity.instance.getString(R.string.about_guild_war_desc), 1);
      box.show();
   }

   /**
    * myGuildButton is the only tab button hidden, so the other two stay available as ways to leave
    * this tab.
    */
   static void showMyGuildTab(GuildListScreen screen) {
      screen.listButton.setHidden(false);
      screen.warListButton.setHidden(false);
      screen.detailPanel.setActive(false);
      screen.rootPanel.setActive(false);
      screen.loadingLabel.setActive(false);
      screen.myGuildButton.setHidden(true);
      screen.formPanel.setActive(true);
      if (GameState.instance.player.guildId == 0) {
         // Not in a guild yet: show the creation form
         screen.guildNameLabel.setActive(true);
         screen.nameInput.setActive(true);
         screen.createButton.setActive(true);
         screen.cancelButton.setActive(false);
         screen.guildInfoLabel.setCaption(MainActivity.instance
               .getString(R.string.guild_info));
      } else {
         // The player already has a guild, so the name entry and create button are hidden and only
         // cancel is offered; the caption places the guild name between two fixed strings.
         screen.guildNameLabel.setActive(false);
         screen.nameInput.setActive(false);
         screen.guildInfoLabel.setCaption(MainActivity.instance
               .getString(R.string.tip_guild_apply_4_1)
               + " "
               + GameState.instance.player.guildName
               + " "
               + MainActivity.instance.getString(R.string.tip_guild_apply_4_4));
         screen.createButton.setActive(false);
         screen.cancelButton.setActive(true);
      }
   }

   static void openSortMenu(GuildListScreen screen) {
      CompareTooltip menu = new CompareTooltip(screen.nameSortButton, true);
      // Each choice goes to a SortChoiceListener tied to this screen and this menu.
      menu.showStringChoices(labels, new SortChoiceListener(screen, menu));
      menu.show();
   }

   /**
    * The dialog gets keywordInput's current text and caption, and keywordInput as its target; the
    * default is input type 8 with up to 10 characters.
    */
   static void openKeywordInput(GuildListScreen screen) {
      int inputType = 8;
      int maxLength = 10;
      // Searching by level or flourish takes a short numeric keyword
      switch (screen.mode) {
      case 1:
         maxLength = 3;
         inputType = 9;
         break;
      case 2:
         maxLength = 5;
         inputType = 9;
         break;
      default:
         break;
      }
      GameView.instance.showInputDialog((byte) inputType,
            screen.keywordInput.getText(),
            screen.keywordInput.getCaption(), maxLength,
            screen.keywordInput);
   }

   /**
    * Sends the current page, sort order, keyword and both filters, handing this screen to
    * GameState.sendPacket along with the request; replies arrive in onResult as opcode 127.
    */
   final void requestGuildList() {
      Packet request = Packet.buildNamedRequest(pageIndex, sortOrder,
            searchKeyword, filterLevel, filterFlag);
      GameState.sendPacket(request, this);
      GameView.send(false, request);
   }

   public final void setResultListener(IntArrayCallback listener) {
      resultListener = listener;
   }

   @Override
   public final void onResult(Packet packet) {
      // A null packet is ignored completely, and even the result listener is not called.
      if (packet != null) {
         switch (packet.opcode) {
         // The success dialog shows the name still held in nameInput, and confirming it runs a
         // RefreshTask for this screen.
         case 120:
            GameView.showConfirmDialog(MainActivity.instance
                  .getString(R.string.tip_create_guild_success)
                  + MainActivity.instance.getString(R.string.color_sharp)
                  + MainActivity.instance.getString(R.string.color_decrease)
                  + nameInput.getText()
                  + MainActivity.instance.getString(R.string.color_sharp),
                  new RefreshTask(this));
            break;
         // Puts the form back into its create state, the same layout showMyGuildTab uses for a
         // player without a guild.
         case 121:
            guildNameLabel.setActive(true);
            nameInput.setActive(true);
            createButton.setActive(true);
            cancelButton.setActive(false);
            guildInfoLabel.setCaption(MainActivity.instance
                  .getString(R.string.guild_info));
            break;
         case 127:
            // Reply layout: a short page count, a short page index, a byte row count, then that
            // many guild records read by Building.readSimple.
            ByteArrayInputStream input = new ByteArrayInputStream(packet.payload);
            DataInputStream data = new DataInputStream(input);

            try {
               pageCount = data.readShort();
               pageIndex = data.readShort();
               guildCount = data.readByte();
               int start;
               if (guildCount > 0) {
                  // New rows are numbered from the current row count, so a later page adds to the
                  // list rather than replacing it.
                  start = listAdapter.getItemCount();

                  for (int index = 0; index < guildCount; ++index) {
                     Building info = Building.readSimple(data);
                     // Row height is sizes[1] * 5 / 4; for example 40 gives 50.
                     listAdapter.addFixedItem(new GuildRowView(this, start
                           + index, listAdapter.width,
                           GameState.sizes[1] * 5 >> 2, info));
                  }

                  showStatus((String) null);
               } else if (listAdapter.getItemCount() <= 0) {
                  showStatus(MainActivity.instance
                        .getString(R.string.tip_no_guild_in_list));
               }
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               Layout.closeQuietly(input);
               Layout.closeQuietly((InputStream) data);
            }
            break;
         case 134:
            // A new dialog replaces any earlier one on each reply. For the player's own guild, the
            // second argument is true while the player holds a guild rank (20, 90 or 100), as in
            // ScheduleResultHandler: it adds the applications tab.
            Building guild = (Building) packet.result;
            if (guild != null) {
               guildDetailDialog = null;
               // For the player's own guild, the boolean passed to MemberInfoPanel is false only
               // when the player is not wounded, not near death and not dead.
               if (guild.id == GameState.instance.player.guildId) {
                  if (!GameState.instance.player.isWounded()
                        && !GameState.instance.player.isNearDeath()
                        && !GameState.instance.player.isDead()) {
                     guildDetailDialog = new MemberInfoPanel(guild, false);
                  } else {
                     guildDetailDialog = new MemberInfoPanel(guild, true);
                  }
               } else {
                  guildDetailDialog = new MemberInfoPanel(guild);
               }

               guildDetailDialog.show();
            }
            break;
         // Swaps which of the two tab buttons is shown; myGuildButton is not touched.
         case 190:
            ResourceTable table = (ResourceTable) packet.result;

            listButton.setHidden(false);
            warListButton.setHidden(true);
            detailPanel.setMembers(table);
            break;
         }

         // Called for every opcode, including any that the switch does not handle.
         if (resultListener != null) {
            resultListener.apply(packet.opcode);
         }
      }

   }

   @Override
   public final void updateClipRect() {
      // Every call builds and adds a new set of widgets and sends a list request.
      int tabOffset = super.model.getTabOffsetX();
      int borderHeight = TabPanel.getCenterBorderHeight();
      // The shift applies to the sum, so both margins are taken twice; for example a height of 480
      // with offsets 10 and 6 gives 480 - 32 = 448.
      int panelHeight = this.height - (tabOffset + borderHeight << 1);
      // The left tab column is a quarter of the screen width, for example 200 pixels on an
      // 800-pixel screen.
      int sideWidth = ScreenMetrics.screenWidth >> 2;
      ImageWidget panel = new ImageWidget(tabOffset, borderHeight + tabOffset,
            sideWidth, panelHeight);
      panel.setAccepting(true);
      panel.setBgColor(-1777979);
      super.addChild(panel);
      // It starts at the panel's bottom-right point and, once sized to its frame, moves back by
      // its own width and height so it sits inside that corner.
      ImageWidget corner = new ImageWidget(panel.width, panel.height);
      corner.setFrameResizing(R.drawable.corner12);
      corner.resizeToFrame();
      corner.x -= corner.width;
      corner.y -= corner.height;
      panel.addChild(corner);
      // The four tab buttons are stacked from the top, and each one starts at the bottom edge of
      // the one above it.
      listButton = new ClickableView(1, 0, 0, panel.width,
            Layout.ROW_HEIGHT * 3);
      listButton.setFrameResizing(R.drawable.button16);
      listButton.setSecondaryResizing(R.drawable.button16_s);
      listButton.setOverlayResizing(R.drawable.icon_team_leader);
      listButton.setTextStyled(
            MainActivity.instance.getString(R.string.guild_list), -1,
            -13753339, Layout.FONT_SIZE);
      listButton.setClickListener(buttonClickHandler);
      panel.addChild(listButton);
      // The list tab is already open at first, so its button starts hidden.
      listButton.setHidden(true);
      myGuildButton = new ClickableView(2, 0, listButton.y + listButton.height,
            listButton.width, listButton.height);
      myGuildButton.setFrameResizing(R.drawable.button16);
      myGuildButton.setSecondaryResizing(R.drawable.button16_s);
      myGuildButton.setOverlayResizing(R.drawable.icon_team_leader);
      myGuildButton.setTextStyled(
            MainActivity.instance.getString(R.string.guild_mine), -1,
            -13753339, Layout.FONT_SIZE);
      myGuildButton.setClickListener(buttonClickHandler);
      panel.addChild(myGuildButton);
      warListButton = new ClickableView(20, 0,
            myGuildButton.y + myGuildButton.height, listButton.width,
            listButton.height);
      warListButton.setFrameResizing(R.drawable.button16);
      warListButton.setSecondaryResizing(R.drawable.button16_s);
      warListButton.setOverlayResizing(R.drawable.icon_team_leader);
      warListButton.setTextStyled(
            MainActivity.instance.getString(R.string.guild_war_list), -1,
            -13753339, Layout.FONT_SIZE);
      warListButton.setClickListener(buttonClickHandler);
      panel.addChild(warListButton);

      aboutWarButton = new ClickableView(21, 0, warListButton.y
            + warListButton.height, listButton.width, listButton.height);
      aboutWarButton.setFrameResizing(R.drawable.button16);
      aboutWarButton.setSecondaryResizing(R.drawable.button16_s);
      aboutWarButton.setOverlayResizing(R.drawable.icon_team_leader);
      aboutWarButton.setTextStyled(
            MainActivity.instance.getString(R.string.about_guild_war), -1,
            -13753339, Layout.FONT_SIZE);
      aboutWarButton.setClickListener(buttonClickHandler);
      panel.addChild(aboutWarButton);

      ImageWidget divider = new ImageWidget(tabOffset + sideWidth, panel.y,
            Layout.BAR_HEIGHT, panel.height);
      divider.setBgColor(-13753339);
      super.addChild(divider);
      // The stripe is width / 64 wide, for example 10 pixels at a width of 640; content starts
      // right after it.
      ImageWidget stripe = new ImageWidget(divider.x + divider.width, panel.y,
            this.width >> 6, panel.height);
      stripe.setBgColor(-5793930);
      super.addChild(stripe);
      int contentX = stripe.x + stripe.width;
      int contentWidth = this.width - contentX - tabOffset;
      // This repeats the sum that sets the left panel's top, and the search row is placed at that
      // height.
      int listTop = super.model.getTabOffsetX()
            + TabPanel.getCenterBorderHeight();
      rootPanel = new ContainerWidget(17001, contentX, panel.y, contentWidth,
            panel.height);
      super.addChild(rootPanel);

      // Name and level headers each take a third; the flourish header takes what is left, so a
      // width of 301 splits into 100, 100 and 101.
      int columnWidth = rootPanel.width / 3;
      nameSortButton = new ClickableView(6, Layout.GAP, listTop, columnWidth,
            GameState.sizes[1]);
      nameSortButton.setFrameResizing(R.drawable.button10);
      nameSortButton.setSecondaryResizing(R.drawable.button15);
      nameSortButton.setFocusColor(-205956);
      nameSortButton.setCaption(labels[0]);
      nameSortButton.setClickListener(buttonClickHandler);
      rootPanel.addChild(nameSortButton);

      // The search button is a quarter of the width and ends GAP from the right edge, and the
      // keyword field fills the space between it and the sort button.
      searchButton = new ClickableView(8, rootPanel.width
            - (rootPanel.width >> 2) - Layout.GAP, listTop,
            rootPanel.width >> 2, GameState.sizes[1]);
      searchButton.setFrameResizing(R.drawable.button10);
      searchButton.setSecondaryResizing(R.drawable.button15);
      searchButton.setTextStyled(
            MainActivity.instance.getString(R.string.search), -205956,
            -13753339, Layout.FONT_SIZE);
      searchButton.setClickListener(buttonClickHandler);
      rootPanel.addChild(searchButton);

      int keywordX = nameSortButton.x + nameSortButton.width + Layout.GAP;
      int keywordWidth = searchButton.x - keywordX - Layout.GAP;
      keywordInput = new ClickableView(7, keywordX, listTop, keywordWidth,
            GameState.sizes[1]);
      keywordInput.setFrameResizing(R.drawable.bg_normal);
      keywordInput.setCaption(MainActivity.instance.getString(R.string.keyword));
      keywordInput.setTextColor(-205956);
      keywordInput.setClickListener(buttonClickHandler);
      rootPanel.addChild(keywordInput);

      TextLabel nameHeader = new TextLabel(0, GameState.sizes[1] + listTop,
            columnWidth, Layout.ROW_HEIGHT * 3);
      nameHeader.setTextStyled(
            MainActivity.instance.getString(R.string.guild_name), -1,
            -13753339, Layout.FONT_SIZE);
      rootPanel.addChild(nameHeader);
      TextLabel levelHeader = new TextLabel(columnWidth, nameHeader.y,
            columnWidth, nameHeader.height);
      levelHeader.setTextStyled(
            MainActivity.instance.getString(R.string.level), -1, -13753339,
            Layout.FONT_SIZE);
      rootPanel.addChild(levelHeader);
      TextLabel flourishHeader = new TextLabel(levelHeader.x
            + levelHeader.width, levelHeader.y, rootPanel.width
            - (columnWidth << 1), levelHeader.height);
      flourishHeader.setTextStyled(
            MainActivity.instance.getString(R.string.flourish), -1,
            -13753339, Layout.FONT_SIZE);
      rootPanel.addChild(flourishHeader);

      int separatorY = flourishHeader.y + flourishHeader.height
            + Layout.SPACING;
      ImageWidget separator = new ImageWidget(0, separatorY);
      separator.setFrameWithFlags(
            Layout.createFrame(rootPanel.width, true, false), true, true);
      rootPanel.addChild(separator);

      // The list fills the rest of rootPanel below the separator.
      int guildListY = separatorY + separator.height;
      guildList = new KineticPanel(0, guildListY, rootPanel.width,
            rootPanel.height - guildListY, (byte) 0);
      listAdapter = new MenuList(guildList.width, guildList.height);
      listAdapter.updateClipRect();
      listAdapter.setKeepSelection(false);
      listAdapter.setOnSelectListener(listChangeHandler);
      guildList.setContent(listAdapter);
      guildList.setListener(listTouchHandler);
      rootPanel.addChild(guildList);
      // The list starts hidden behind loadingLabel, which has the same bounds, until
      // showStatus(null) swaps them.
      guildList.setActive(false);
      loadingLabel = new TextLabel(guildList.x, guildList.y, guildList.width,
            guildList.height);
      loadingLabel.setLineHeight(Layout.LABEL_HEIGHT);
      loadingLabel.setTextStyled(
            MainActivity.instance.getString(R.string.tips_loading), -1,
            -13753339, Layout.FONT_SIZE);
      rootPanel.addChild(loadingLabel);
      detailPanel = new GuildBattlePanel(rootPanel.x, rootPanel.y,
            rootPanel.width, rootPanel.height);
      detailPanel.setActive(false);
      super.addChild(detailPanel);

      formPanel = new ContainerWidget(17001, contentX, panel.y,
            this.width - contentX - tabOffset, panel.height);
      super.addChild(formPanel);
      guildNameLabel = new TextLabel(formPanel.width >> 3,
            formPanel.height >> 3);
      guildNameLabel.setLineHeight(Layout.LABEL_HEIGHT);
      guildNameLabel.setTextStyled(MainActivity.instance
            .getString(R.string.guild_name), -1, -13753339, Layout.FONT_SIZE);
      formPanel.addChild(guildNameLabel);
      // Starting at width / 16 with width 7 / 8 centres the field; a width of 320 gives x = 20 and
      // 280 wide, leaving 20 on each side.
      nameInput = new ClickableView(3, formPanel.width >> 4, guildNameLabel.y
            + guildNameLabel.height + (Layout.SMALL_GAP << 1),
            formPanel.width * 7 >> 3, GameState.sizes[1]);
      nameInput.setFrameResizing(R.drawable.bg_normal);
      nameInput.setAlignment(33);
      nameInput.setTextColor(-1);
      nameInput.setPadding(Layout.PADDING << 1, 0, Layout.PADDING << 1, 0);
      nameInput.setCaption(MainActivity.instance
            .getString(R.string.input_guild_name));
      nameInput.setClickListener(buttonClickHandler);
      formPanel.addChild(nameInput);
      guildInfoLabel = new TextLabel(formPanel.width >> 3, nameInput.y
            + nameInput.height + Layout.SMALL_GAP * 3, formPanel.width * 3 >> 2,
            0);
      guildInfoLabel.setSingleLine(false);
      guildInfoLabel.setTextColor(-8643043);
      guildInfoLabel.setAlignment(9);
      guildInfoLabel.setShadowColor(-1);
      guildInfoLabel.setShadowRadius(Layout.FONT_SIZE);
      formPanel.addChild(guildInfoLabel);
      // The create button runs the full width along the form's bottom edge.
      createButton = new ClickableView(4, 0, formPanel.height
            - GameState.sizes[1], formPanel.width, GameState.sizes[1]);
      createButton.setFrameResizing(R.drawable.button10);
      createButton.setSecondaryResizing(R.drawable.button15);
      createButton.setOverlayResizing(R.drawable.icon4);
      createButton.setTextStyled(MainActivity.instance
            .getString(R.string.create_guild), -205956, -13753339,
            Layout.FONT_SIZE);
      createButton.setClickListener(buttonClickHandler);
      formPanel.addChild(createButton);
      cancelButton = new ClickableView(5, 0, createButton.y,
            createButton.width, createButton.height);
      cancelButton.setFrameResizing(R.drawable.button10);
      cancelButton.setSecondaryResizing(R.drawable.button15);
      cancelButton.setOverlayResizing(R.drawable.icon6);
      cancelButton.setTextStyled(MainActivity.instance
            .getString(R.string.cancel_apply), -205956, -13753339,
            Layout.FONT_SIZE);
      cancelButton.setClickListener(buttonClickHandler);
      formPanel.addChild(cancelButton);
      // The form and its cancel button start hidden; showMyGuildTab and opcode 121 decide what the
      // form shows.
      cancelButton.setActive(false);
      formPanel.setActive(false);

      // Asks for the current page as soon as the layout exists, so the first list reply fills the
      // guild list.
      requestGuildList();
   }
}

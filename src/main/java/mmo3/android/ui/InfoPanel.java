/*
 * Builds the body of many different popup dialogs in one container. Each build method overwrites
 * width and height from ScreenMetrics, creates its child widgets and wires them to listener
 * objects that receive this panel. The field data holds what the inputs work on, and its type
 * depends on the last builder that ran: an int array, a String array of per-row states, the chosen
 * text, the ShopItem shown by showOrder, or the Npc from layoutNpc. handleAction splits the button
 * ids that layoutNpc builds and reads the Npc from data, so layoutNpc must run first. host is the
 * PopupDialog given to the constructor.
 */
package mmo3.android.ui;

import android.graphics.Rect;
import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.EquipItem;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.ScrollAnimator;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;
import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.trade.PetInfoPanel;
import android.graphics.Canvas;
import game.android.battle.Equipment;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.archive.CachedImage;
import java.util.Vector;
import game.android.battle.ItemStack;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.ui.list.ItemGrid;
import mmo3.android.ui.list.StepSlider;
import mmo3.android.ui.list.TouchAdapter;
import mmo3.android.actor.Role;
import mmo3.android.actor.TimedEntry;
import game.android.battle.Skill;
import game.android.battle.Skill2;
import mmo3.android.trade.AttributePanel2;
import mmo3.android.ui.list.EquipCompareView;
import game.android.battle.Item3;
import game.android.battle.ShopItem;
import android.graphics.Paint;
import mmo3.util.ResourceStrings;
import android.util.Log;
import game.android.battle.Buff;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.chatinput.Widget;
import mmo3.android.actor.Npc;
import mmo3.android.actor.PlayerCharacter;
import mmo3.dialog.SchoolTips;
import mmo3.packet.ResultDispatcher;
import app.android.barrier.ChatInfo;
import game.main.GameView;
import game.main.Packet;
import game.main.BattleScreen;

/**
 * Panel that lays itself out for one page at a time. It sets its own width and height and adds all
 * of its children during a build call.
 *
 * Panel body shown inside a PopupDialog. Each add or build method sets this panel's width and
 * height from the screen size and then adds its children.
 *
 * 信息面板，用于显示物品等附加信息
 *
 * Container that builds one of several dialog bodies; each builder sets its own width and height,
 * and data holds the int array the inputs edit: three values for the money layout, four for the
 * insets editor.
 *
 * Info panel for an NPC: handles the actions chosen from its entries
 * (missions, moving, services, rewards and commands).
 *
 * Combat-power dialog with three tabs (ids 100, 101, 102) that share one TabSwitchListener, over
 * two scrolling pages: the person page starts active and the pet page starts inactive.
 */
public final class InfoPanel extends ContainerWidget {
   /**
    * Public buttons other code can reach: buildLayout sets personTab (tab id 100) and cell (tab id
    * 101), showMessage sets checkBox and setTitle sets identifyButton; each stays null until its
    * builder runs.
    */
   public ClickableView cell, checkBox, personTab, identifyButton;
   /**
    * Set only by buildLayout: cancelButton is the translucent row list on the person page and
    * infoButton the third tab, id 102.
    */
   ClickableView cancelButton, infoButton;
   /** The button a guide tip points at: the tutorial quest's row in layoutNpc. */
   public ClickableView target;
   /**
    * detailWindow is the mission or NPC popup that handleAction opens for players above level 20.
    * host is the dialog passed to the constructor; addTextBlock, buildBoundsEditor, setOptions and
    * layoutNpc read or change it, and most NPC actions in handleAction dispose it.
    */
   PopupDialog detailWindow, host;
   /**
    * The two scrolling pages of buildLayout: contents holds the person page and starts shown,
    * actionPanel holds the pet page and starts hidden.
    */
   KineticPanel actionPanel, contents;
	/**
	 * 鉴定消耗的描述文本
	 */
   RichText description;
   /**
    * Two texts that layoutVipBuy and layoutVipPurchase read at index level minus one, so only VIP
    * levels 1 and 2 have an entry. The initializer calls MainActivity.instance when the class is
    * first loaded, so the activity must exist by then.
    */
   private static String[] vipLabels = {
         MainActivity.instance.getString(R.string.tip_vip_power1),
         MainActivity.instance.getString(R.string.tip_vip_power2) };
   /**
    * Score texts on the person and pet plaques built by buildLayout.
    */
   private TextLabel personValueLabel, petValueLabel;
   /**
    * Label showing the cost text that buildIdentifyItems builds; it stays null until that method
    * runs.
    */
   TextLabel infoBox;
    // Value picked or entered in the panel (an int[] holder or the shown text)
   Object data;
   /**
    * drawBackground paints only while loaded is true. loaded starts false, and only
    * showSelectionList and setOptions set it, together with backgroundColor.
    */
   private boolean loaded = false;
   private int backgroundColor = 0;
   private Rect bounds = null;
   /**
    * marginLeft through scrollOffset are written only by initLayout(int, int, int, int, String),
    * which stores its raw arguments here along with several numbers derived from them.
    */
   protected int marginLeft = 0;
   protected int mode = 0;
   protected int rowGap = 0;
   protected int columnGap = 0;
   protected int paddingLeft = 0;
   protected int paddingTop = 0;
   protected int columnCount = 0;
   protected int cellHeight = 0;
   protected int index = 0;
   protected int scrollOffset = 0;
   /**
    * The wrapped title label that initLayout(int, int, int, int, String) puts in its scroll panel.
    */
   protected TextLabel headerLabel = null;
   public boolean enabled2 = true;
   /**
    * The cost counts given to buildIdentifyItems, kept as the same array.
    */
   Integer[] itemCounts;
   byte sortMode = 0;
	/**
	 * Row kinds used in layoutNpc button ids. Each is a multiple of 0x8000, so the low 15 bits
	 * stay free for the row index: a button made with 0x10000 | 3 has id 0x10003, and handleAction
	 * recovers kind 0x10000 and index 3. The repair button's id, 196608, equals ACTION_OPEN with
	 * index 0.
	 */
	static final int ACTION_SLOT_MISSION = 0x00008000;
	static final int ACTION_NPC_MISSION = 0x00010000;
	static final int ACTION_MOVE = 0x00018000;
	static final int ACTION_SERVICE = 0x00020000;
	static final int ACTION_REWARD_MISSION = 0x00028000;
	static final int ACTION_OPEN = 0x00030000;
	static final int ACTION_COMMAND = 0x00038000;
	/**
	 * totalValueLabel shows the summed power on the person page and petTitleLabel the heading over
	 * the pet score; buildLayout sets both.
	 */
	private TextLabel totalValueLabel;
	private TextLabel petTitleLabel;

   /**
    * Starts at the dialog's inner size. Every builder below overwrites width and height, so these
    * values last only until one of them runs; a builder that reads this.height before setting it,
    * such as layoutVipPurchase, sees whatever is there at that moment.
    */
   public InfoPanel(PopupDialog dialog) {
      super(0x4269);
      host = dialog;
      width = PopupDialog.innerWidth;
      height = PopupDialog.innerHeight;
   }

   /**
    * Opens an item popup: each call makes a fresh PopupDialog of kind 0, titles it with the item
    * text, fills it through the dialog's showItem and shows it at once. Nothing is kept in this
    * class.
    */
   static void showItem(Item3 item) {
      PopupDialog dialog = new PopupDialog((byte) 0);
      dialog.setText(MainActivity.instance.getString(R.string.item_info));
      dialog.showItem(item);
      dialog.show();
   }

   /**
    * Opens a quest detail popup the same way as showItem, with no NPC and both flags false.
    */
   static void showQuest(QuestData mission) {
      PopupDialog dialog = new PopupDialog((byte) 0);
      dialog.setText(MainActivity.instance.getString(R.string.mission_detail));
      dialog.showMission(null, mission, false, false);
      dialog.show();
   }

   /**
    * Lays out a two-column stat table in layer: physical stats on the left (seven rows, or eight
    * when hasPotential adds potential) and magic stats on the right (seven rows). stats is read
    * with one running index over both columns, so it must hold 14 values, or 15 with potential,
    * left column first. When item is given, each row gets a third text with the item's value,
    * coloured and marked by how it differs from stats.
    */
   private static void buildStatCompare(ContainerWidget layer, EquipItem item,
         int[] stats, boolean hasPotential) {

      String[][] lines = new String[2][];
      if (hasPotential) {
         lines[0] = new String[] {
               MainActivity.instance.getString(R.string.nor_phys_atk),
               MainActivity.instance.getString(R.string.phys_def_short),
               MainActivity.instance.getString(R.string.hit_rate),
               MainActivity.instance.getString(R.string.dodge),
               MainActivity.instance.getString(R.string.phys_atk_crit),
               MainActivity.instance.getString(R.string.phys_res_crit),
               MainActivity.instance.getString(R.string.dark_atk_short),
               MainActivity.instance.getString(R.string.skill_potential), };
      } else {
         lines[0] = new String[] {
               MainActivity.instance.getString(R.string.nor_phys_atk),
               MainActivity.instance.getString(R.string.phys_def_short),
               MainActivity.instance.getString(R.string.hit_rate),
               MainActivity.instance.getString(R.string.dodge),
               MainActivity.instance.getString(R.string.phys_atk_crit),
               MainActivity.instance.getString(R.string.phys_res_crit),
               MainActivity.instance.getString(R.string.dark_atk_short), };
      }
      lines[1] = new String[] {
            MainActivity.instance.getString(R.string.nor_magic_atk),
            MainActivity.instance.getString(R.string.magic_def_short),
            MainActivity.instance.getString(R.string.magic_pierce),
            MainActivity.instance.getString(R.string.magic_res),
            MainActivity.instance.getString(R.string.magic_atk_crit),
            MainActivity.instance.getString(R.string.magic_res_crit),
            MainActivity.instance.getString(R.string.speed) };

      String empty_string = MainActivity.instance
            .getString(R.string.empty_string);

      final int n = 2;       // = lines.length
      TextLabel[][] nameTxt = new TextLabel[n][];
      TextLabel[][] attrTxt = new TextLabel[n][];
      TextLabel[][] diffTxt = new TextLabel[n][];
      ImageWidget[][] dashItem = new ImageWidget[n][];
      ScrollAnimator[][] icon_diff = new ScrollAnimator[n][];

      // 均分列
      int columnWidth = layer.width / lines.length;
      int availableHeight = layer.height;
      int spacing = Layout.lineHeight + Layout.lineSpacing;
      // Each column gets half of layer.width. gap spreads the height left over by the left
      // column's rows across the gaps between them: height 300, spacing 30 and eight rows give
      // (300 - 240) / 7 = 8. The right column reuses this gap. When the rows need more than the
      // height, gap is clamped to 0 and the layer is stretched below instead.
      int gap = (availableHeight - spacing * lines[0].length)
            / (lines[0].length - 1);
      if (gap < 0) {
         gap = 0;
      }
      int nameWidth;
      int x = 0, contentHeight = 0, height, total;
      int totalIndex = 0;
      for (int col = 0; col < lines.length; ++col) {
         height = 0;
         nameWidth = Layout.maxTextWidth(lines[col]); // 装备属性宽度
         nameTxt[col] = new TextLabel[lines[col].length];
         attrTxt[col] = new TextLabel[lines[col].length];
         diffTxt[col] = new TextLabel[lines[col].length];
         dashItem[col] = new ImageWidget[lines[col].length];
         icon_diff[col] = new ScrollAnimator[lines[col].length];
         // The first row's compare icon is made before the row loop so its width can go into
         // total; every later row makes its own icon inside the loop.
         dashItem[col][0] = new ImageWidget(0, height);
         dashItem[col][0]
               .setOverlayResizing(R.drawable.equip_cmp_icon);
         dashItem[col][0].resizeToFrame();
         // total is the width left in a column after the name column, the icon, a margin and four
         // gaps, halved so the value text and the difference text get one share each. With a 200
         // column, names 60, icon 16, margin 4 and gap 5: 200 - 60 - 16 - 4 - 20 = 100, so 50
         // each.
         total = columnWidth - nameWidth - dashItem[col][0].width
               - Layout.marginWidth - (Layout.gap << 2);
         total >>= 1;
         for (int row = 0; row < lines[col].length; ++row) {
            if (row > 0) {
               dashItem[col][row] = new ImageWidget(0, height);
               dashItem[col][row]
                     .setOverlayResizing(R.drawable.equip_cmp_icon);
               dashItem[col][row].resizeToFrame();
            }
            // The icon is added at x 0 and moved between the value and difference texts once the
            // value text's position is known.
            layer.addChild(dashItem[col][row]);
            nameTxt[col][row] = new TextLabel(x, height, nameWidth, spacing);
            nameTxt[col][row].setAlignment(33);
            nameTxt[col][row].setLineHeight(Layout.lineHeight);
            nameTxt[col][row].setPlainText(lines[col][row]);
            layer.addChild(nameTxt[col][row]);
            attrTxt[col][row] = new TextLabel(x + nameWidth + Layout.gap,
                  height, total, spacing);
            attrTxt[col][row].setAlignment(33);
            attrTxt[col][row].setLineHeight(Layout.lineHeight);
            // With hasPotential, the eighth row (running index 7) has no current value, so its
            // value text stays empty; every other row shows stats at the running index.
            if (!hasPotential || (hasPotential && totalIndex != 7))
               attrTxt[col][row].setText(
                     empty_string + String.valueOf(stats[totalIndex]),
                     0xFF2C64C0);
            layer.addChild(attrTxt[col][row]);

            dashItem[col][row].x = attrTxt[col][row].x
                  + attrTxt[col][row].width + Layout.gap;
            dashItem[col][row].height = spacing;

            diffTxt[col][row] = new TextLabel(
                  dashItem[col][row].x + dashItem[col][row].width
                        + Layout.gap,
                  height, total, spacing);
            diffTxt[col][row].setAlignment(33);
            diffTxt[col][row].setLineHeight(Layout.lineHeight);
            layer.addChild(diffTxt[col][row]);

            icon_diff[col][row] = new ScrollAnimator(
                  diffTxt[col][row].x + diffTxt[col][row].width + Layout.gap,
                  height);
            icon_diff[col][row].height = spacing;
            layer.addChild(icon_diff[col][row]);
            // Rows step down by the label height plus gap. totalIndex keeps counting across
            // columns, so the right column starts at index 7, or 8 with potential.
            height += diffTxt[col][row].height + gap;
            ++totalIndex;
         }
         x += columnWidth;
         // The content height is the taller column without its trailing gap. The layer only grows
         // to fit it and never shrinks.
         if (contentHeight < height - gap)
            contentHeight = height - gap;
      }
      if (layer.height < contentHeight)
         layer.height = contentHeight;
      // cpr follows the label order, so cpr[col][row] lines up with stats at the same running
      // index.
      int[][] cpr = null;
      if (item != null) {
         cpr = new int[lines.length][];
         cpr[0] = hasPotential ? new int[] { item.attack, item.defense,
               item.hitRate, item.evasion, item.critRate, item.critResist,
               item.specialAttack, item.potential } : new int[] { item.attack,
               item.defense, item.hitRate, item.evasion, item.critRate,
               item.critResist, item.specialAttack };
         cpr[1] = new int[] { item.magicAttack, item.magicDefense, item.magicFocus,
               item.magicWard, item.magicCritRate, item.magicCritResist, item.speed };
      }
      if (cpr != null) {
         totalIndex = 0;
         for (int col = 0; col < lines.length; ++col) {
            for (int row = 0; row < cpr[col].length; ++row) {
               if (hasPotential && totalIndex == 7) {
                  // The potential row shows remaining potential out of maxPotential + 1:
                  // maxPotential 9 and potential 3 give 7/10. The result can only go above the
                  // limit when potential is below 0; that case goes through setJustifiedText with
                  // inline colour markup. The row's arrow is hidden in both cases.
                  int tmp = item.maxPotential + 1 - item.potential;
                  if (tmp > item.maxPotential + 1) {
                     diffTxt[col][row].setJustifiedText(empty_string
                           + String.format("#BC2121%s#/%s",
                                 String.valueOf(tmp),
                                 String.valueOf(item.maxPotential + 1)), false);
                  } else {
                     diffTxt[col][row].setPlainText(empty_string + tmp + "/"
                           + (item.maxPotential + 1));
                  }
                  icon_diff[col][row].setVisible(false);
               } else {
                  diffTxt[col][row].setPlainText(empty_string + cpr[col][row]);
                  // A row whose item value differs from the current stat gets a text colour, an
                  // arrow image and a mode for its direction: a higher item value gets the up icon
                  // and mode 4, a lower one the down icon and mode 8. Equal values keep the
                  // default colour and hide the arrow.
                  if (stats[totalIndex] != cpr[col][row]) {
                     if (stats[totalIndex] < cpr[col][row]) {
                        diffTxt[col][row].setTextColor(0xFF177C50);
                        icon_diff[col][row].setExtent(R.drawable.icon_diff_up);
                        icon_diff[col][row].setMode((byte) 4);
                     } else {
                        diffTxt[col][row].setTextColor(0xFF7C1E1D);
                        icon_diff[col][row].setExtent(R.drawable.icon_diff_down);
                        icon_diff[col][row].setMode((byte) 8);
                     }
                  } else {
                     icon_diff[col][row].setVisible(false);
                  }
               }
               ++totalIndex;
            }
         }
      }
   }

   /**
    * Adds one comparison row at height y: the label at x 0, value1 after the label column (tx
    * wide), the shared dash icon between the two numbers, and value2 coloured by whether it rose,
    * fell or stayed equal. dash is moved, not added, so the caller must already have added it to
    * layer, as layoutCompare does. total is the width each number gets.
    */
   private static void buildStatRow(ContainerWidget layer, ImageWidget dash,
         String label, int value1, int value2, int y, int total, int tx) {
      String empty_string = MainActivity.instance
            .getString(R.string.empty_string);
      TextLabel text = new TextLabel(0, y);
      text.setLineHeight(Layout.lineHeight);
      text.setAlignment(33);
      text.setText(label, 0xFF2E2405);
      layer.addChild(text);

      text = new TextLabel(Layout.smallGap + tx, y, total, 0);
      text.setLineHeight(Layout.lineHeight);
      text.setPlainText(empty_string + value1);
      layer.addChild(text);

      dash.x = text.x + total + Layout.smallGap;
      dash.y = y;

      text = new TextLabel(dash.x + dash.width + Layout.smallGap, y, total, 0);
      text.setLineHeight(Layout.lineHeight);
      if (value1 != value2) {
         text.setTextColor(value1 < value2 ? 0xFF177C50 : 0xFF7C1E1D);
      } else {
         text.setTextColor(0xFF2E2405);
      }
      text.setPlainText(empty_string + value2);
      layer.addChild(text);
   }

   /**
    * Opens a skill detail popup the same way as showItem, filled through the dialog's showTooltip.
    */
   static void showSkill(game.android.battle.Skill2 skill) {
      PopupDialog dialog = new PopupDialog((byte) 0);
      dialog.setText(MainActivity.instance.getString(R.string.skill_detail));
      dialog.showTooltip(skill);
      dialog.show();
   }

	/**
	 * Builds a character sheet in the right two thirds of the panel (x starts at a third of
	 * width): name, level, enhance count and grade, then HP, MP and durability bars, then a
	 * framed, scrolling stat board. Without enemy, PetInfoPanel.fillStatTable fills the board;
	 * with it, buildStatCompare uses enemy as the current stats and myTurn as the potential flag,
	 * and the panel is taller. Returns where the info rows end, which is never above three eighths
	 * of the height.
	 */
	protected final int buildRoleInfo(EquipItem player, int[] enemy, boolean myTurn)
	{
		width = (ScreenMetrics.usableWidth << 2) / 5;
		// Height is 11/16 of the usable height without a comparison and 3/4 with one: 330 or 360
		// for a usable height of 480.
		height = (enemy == null) ? (ScreenMetrics.usableHeight * 11 >> 4) : (ScreenMetrics.usableHeight * 3 >> 2);
		int x = (width / 3);
		int y = 0;
		int y1 = 0;
		TextLabel nameLabel = new TextLabel(x, Layout.rowHeight);
		nameLabel.setTextStyled(MainActivity.instance.getString(R.string.nick_name)
			+ MainActivity.instance.getString(R.string.colon_chn),
			-1, 0xFF2E2405, Layout.fontSize);
		// The name row's height is forced to the icon height and is reused as the height of the
		// name value beside it.
		nameLabel.height = GameState.sizes[1];
		addChild(nameLabel);
		y = nameLabel.height;
		
		TextLabel nameValue = new TextLabel(x + nameLabel.width + (Layout.hGap),
			nameLabel.y, width - x - nameLabel.width - (Layout.hGap << 1), y);
		nameValue.setLeftIcon(R.drawable.icon23);
		nameValue.setEndIcon(R.drawable.icon23, true, false);
		nameValue.setTextColor(0xFF7C1E1D);
		nameValue.setAlignment(33);
		nameValue.setSingleLine(false);
		addChild(nameValue);

		TextLabel levelLabel = new TextLabel(x, nameValue.y + nameValue.height + Layout.vGap);
		levelLabel.setTextStyled(MainActivity.instance.getString(R.string.level)
			+ MainActivity.instance.getString(R.string.colon_chn),
			-1, 0xFF2E2405, Layout.fontSize);
		addChild(levelLabel);
		TextLabel levelValue = new TextLabel(levelLabel.x + levelLabel.width + (Layout.hGap),
			levelLabel.y, (Layout.margin << 1), levelLabel.height);
		levelValue.setAlignment(33);
		addChild(levelValue);
		
		// The enhance and grade columns each step a fifth of the panel width to the right of the
		// one before, starting from the level column.
		TextLabel petMergLevel = new TextLabel(x + width / 5, levelLabel.y);
		petMergLevel.setTextStyled(MainActivity.instance.getString(R.string.pet_merge)
			+ MainActivity.instance.getString(R.string.colon_chn),
			-1, 0xFF2E2405, Layout.fontSize);
		addChild(petMergLevel);
		TextLabel petMergValue = new TextLabel(petMergLevel.x + petMergLevel.width + (Layout.hGap),
			levelLabel.y, width - petMergLevel.x - petMergLevel.width - (Layout.hGap), petMergLevel.height);
		petMergValue.setAlignment(33);
		addChild(petMergValue);
		
		TextLabel petGradeLevelLable = new TextLabel(petMergLevel.x + width / 5, levelLabel.y);
		petGradeLevelLable.setTextStyled(MainActivity.instance.getString(R.string.pet_grade)
			+ MainActivity.instance.getString(R.string.colon_chn),
			-1, 0xFF2E2405, Layout.fontSize);
		addChild(petGradeLevelLable);
		TextLabel petGradeLevelValue = new TextLabel(petGradeLevelLable.x + petGradeLevelLable.width + (Layout.hGap),
			levelLabel.y, width - petGradeLevelLable.x - petGradeLevelLable.width - (Layout.hGap), petGradeLevelLable.height);
		petGradeLevelValue.setAlignment(33);
		addChild(petGradeLevelValue);
		
		y1 = petGradeLevelLable.y + petGradeLevelLable.height + (Layout.vGap);
		ImageWidget hpIcon = new ImageWidget(x, y1);
		hpIcon.setFrameResizing(R.drawable.info_hp);
		hpIcon.resizeToFrame();
		addChild(hpIcon);
		ImageWidget hpBar = new ImageWidget(x + (Layout.inset), hpIcon.y);
		hpBar.setFrameResizing(R.drawable.bar_bg);
		hpBar.resizeToFrame();
		hpBar.setOverlayResizing(R.drawable.bar_hp);
		hpBar.enableOverlayStretch();
		addChild(hpBar);
		TextLabel hpValue = new TextLabel(hpBar.x + hpBar.width + (Layout.hGap), hpBar.y);
		hpValue.setLineHeight(Layout.lineSpacing);
		hpValue.setTextColor(0xFF7C1E1D);
		hpValue.setAlignment(33);
		addChild(hpValue);
		y = y1;
		// y1 is the height of the tallest of the HP icon, bar and text, and each of them is
		// centred in a band that high: a band of 24 and an icon of 16 move the icon down 4. The MP
		// and durability rows reuse this band height without measuring their own parts.
		y1 = Math.max(hpIcon.height, Math.max(hpBar.height, hpValue.height));
		hpIcon.y = y + (y1 - hpIcon.height >> 1);
		hpBar.y = y + (y1 - hpBar.height >> 1);
		hpValue.y = y;
		hpValue.height = y1;
		y += y1 + (Layout.vGap);
		ImageWidget mpIcon = new ImageWidget(x, y);
		mpIcon.setFrameResizing(R.drawable.info_mp);
		mpIcon.resizeToFrame();
		addChild(mpIcon);
		ImageWidget mpBar = new ImageWidget(hpBar.x, mpIcon.y);
		mpBar.setFrameResizing(R.drawable.bar_bg);
		mpBar.resizeToFrame();
		mpBar.setOverlayResizing(R.drawable.bar_mp);
		mpBar.enableOverlayStretch();
		addChild(mpBar);
		TextLabel mpValue = new TextLabel(mpBar.x + mpBar.width + (Layout.hGap), mpBar.y);
		mpValue.setLineHeight(Layout.lineSpacing);
		mpValue.setTextColor(0xFF7C1E1D);
		mpValue.setAlignment(33);
		addChild(mpValue);
		mpIcon.y = y + (y1 - mpIcon.height >> 1);
		mpBar.y = y + (y1 - mpBar.height >> 1);
		mpValue.y = y;
		mpValue.height = y1;
		y += y1 + (Layout.vGap);
		// This y is only a first position; the shared y counter replaces it below.
		ImageWidget expIcon = new ImageWidget(x, mpBar.y + mpBar.height + (Layout.vGap));
		expIcon.setFrameResizing(R.drawable.info_exp);
		expIcon.resizeToFrame();
		addChild(expIcon);
		ImageWidget expBar = new ImageWidget(hpBar.x, expIcon.y);
		expBar.setFrameResizing(R.drawable.bar_bg);
		expBar.resizeToFrame();
		expBar.setOverlayResizing(R.drawable.bar_exp);
		expBar.enableOverlayStretch();
		addChild(expBar);
		TextLabel expValue = new TextLabel(expBar.x + expBar.width + (Layout.hGap), expBar.y);
		expValue.setLineHeight(Layout.lineSpacing);
		expValue.setTextColor(0xFF7C1E1D);
		expValue.setAlignment(33);
		addChild(expValue);
		expIcon.y = y + (y1 - expIcon.height >> 1);
		expBar.y = y + (y1 - expBar.height >> 1);
		expValue.y = y;
		expValue.height = y1;
		y = expValue.y + expValue.height;
		// The board never starts above three eighths of the panel height: with height 360, the
		// info rows end at 135 or lower.
		if (y < ((height * 3) >> 3))
			y = ((height * 3) >> 3);
		// Bottom of the info rows, above the stat board; returned to the caller
		int contentBottom = y;
		y += (Layout.bottomGap);
		// The board fills the width minus two hGaps on each side and runs down to bottomGap above
		// the bottom edge. The scrolling overlay sits inside it, four units in at each side and
		// four bottomGaps in at top and bottom.
		ImageWidget board = new ImageWidget((Layout.hGap << 1), y, width - ((Layout.hGap << 2)), height - y - (Layout.bottomGap));
		board.setAccepting(true);
		board.setFrameResizing(R.drawable.button10);
		addChild(board);
		KineticPanel overlay = new KineticPanel((Layout.unit << 2), (Layout.bottomGap << 2),
			board.width - ((Layout.unit << 3)), board.height - ((Layout.bottomGap << 3)), (byte) 0);
		board.addChild(overlay);
		// The stats container starts at the overlay's size. buildStatCompare may make it taller,
		// and the overlay then scrolls it.
		ContainerWidget stats = new ContainerWidget(17001, 0, 0, overlay.width, overlay.height);
		if (enemy == null)
			PetInfoPanel.fillStatTable(stats, player);
		else
			buildStatCompare(stats, player, enemy, myTurn);
		overlay.setContent(stats);
		nameValue.setPlainText(player.name);
		levelValue.setText(MainActivity.instance.getString(R.string.empty_string) + player.level, 0xFF7C1E1D);
		
		petMergValue.setText(player.enhanceCount + "", 0xFF7C1E1D);
		petGradeLevelValue.setText(player.grade > 0 ? player.grade + MainActivity.instance.getString(R.string.pet_grade_level) : MainActivity.instance.getString(R.string.not_identity) , 0xFF7C1E1D);
		
		// y is reused as scratch space for each current value.
		y = player.hp;
		// The bar's fill is clipped from the right by the empty share: a width of 100 at 37
		// percent clips 63, so 37 pixels of fill show. The percent comes from EquipItem, and the
		// product is cut by integer division.
		hpBar.setOverlayClipRight(hpBar.width - (hpBar.width * player.getHpPercent() / 100));
		hpValue.setPlainText(y + MainActivity.instance.getString(R.string.slash) + player.maxHp);
		hpValue.remeasure();
		y = player.mp;
		mpBar.setOverlayClipRight(mpBar.width - (mpBar.width * player.getMpPercent() / 100));
		mpValue.setPlainText(y + MainActivity.instance.getString(R.string.slash) + player.maxMp);
		mpValue.remeasure();
		y = player.usedDurability;
		expBar.setOverlayClipRight(expBar.width - (expBar.width * player.getDurabilityPercent() / 100));
		expValue.setPlainText(y + MainActivity.instance.getString(R.string.slash) + player.maxDurability);
		expValue.remeasure();
		// The overlay is reset only after its content has its final size.
		overlay.reset();
		return contentBottom;
	}

	/**
	 * Builds a picker with two choices for modes 1, 2 and 5, and a single choice for mode 4. Each
	 * choice is a clickable row with an icon, a name image and a wrapped description. Both rows
	 * share one SchoolSelectAction, and their ids are 0 and 1. Any other mode leaves the images
	 * empty and the descriptions null. Mode 4 also uses a different prompt.
	 */
	public final void buildSchoolPage(byte mode, QuestData quest)
	{
		width = ScreenMetrics.usableWidth * 13 >> 4;
		height = ScreenMetrics.usableHeight * 3 >> 2;
		int y0 = Layout.margin;
		TextLabel prompt = new TextLabel(0, y0, width, Layout.margin);
		String msg;
		if (mode == 4)
			msg = MainActivity.instance.getString(R.string.newbie_click_to_move_on);
		else
			msg = MainActivity.instance.getString(R.string.newbie_click_to_select_weapon);
		prompt.setPlainText(msg);
		prompt.setTextColor(0xFF7C1E1D);
		addChild(prompt);
		// y0 doubles its starting value and adds a gap: with margin 10 and vGap 4 it goes from 10
		// to 24.
		y0 += Layout.vGap + y0;
		ImageWidget head = new ImageWidget(0, y0);
		head.setFrameWithFlags(Layout.createFrame(width, true, false), true, true);
		addChild(head);
		y0 += Layout.vGap;

		SchoolSelectAction action = new SchoolSelectAction(this, mode, quest);
		ClickableView v1 = new ClickableView(0, 0, 0);
		v1.setClickListener(action);
		ImageWidget icon1 = new ImageWidget(0, 0);
		ImageWidget text1 = new ImageWidget(0, 0);
		TextLabel info1 = new TextLabel(0, 0);
		info1.setSingleLine(false);
		info1.setAlignment(33);
		ClickableView v2 = new ClickableView(1, 0, 0);
		v2.setClickListener(action);
		ImageWidget icon2 = new ImageWidget(0, 0);
		ImageWidget text2 = new ImageWidget(0, 0);
		TextLabel info2 = new TextLabel(0, 0);
		info2.setSingleLine(false);
		info2.setAlignment(33);
		String s1 = null, s2 = null;
		switch (mode)
		{
		case 1:
			icon1.setFrameResizing(R.drawable.school_8);
			icon1.resizeToFrame();
			text1.setFrameResizing(R.drawable.school_8_text);
			text1.resizeToFrame();
			s1 = MainActivity.instance.getString(R.string.jian_detail);
			icon2.setFrameResizing(R.drawable.school_7);
			icon2.resizeToFrame();
			text2.setFrameResizing(R.drawable.school_7_text);
			text2.resizeToFrame();
			s2 = MainActivity.instance.getString(R.string.quan_detail);
			break;
		case 2:
			icon1.setFrameResizing(R.drawable.school_3);
			icon1.resizeToFrame();
			text1.setFrameResizing(R.drawable.school_3_text);
			text1.resizeToFrame();
			s1 = MainActivity.instance.getString(R.string.qin_detail);
			icon2.setFrameResizing(R.drawable.school_4);
			icon2.resizeToFrame();
			text2.setFrameResizing(R.drawable.school_4_text);
			text2.resizeToFrame();
			s2 = MainActivity.instance.getString(R.string.shan_detail);
			break;
		case 4:
			icon1.setFrameResizing(R.drawable.school_5);
			icon1.resizeToFrame();
			text1.setFrameResizing(R.drawable.school_5_text);
			text1.resizeToFrame();
			s1 = MainActivity.instance.getString(R.string.zhua_detail);
			icon2.setFrameResizing(R.drawable.school_6);
			icon2.resizeToFrame();
			text2.setFrameResizing(R.drawable.school_6_text);
			text2.resizeToFrame();
			s2 = MainActivity.instance.getString(R.string.an_detail);
			break;
		case 5:
			icon1.setFrameResizing(R.drawable.school_1);
			icon1.resizeToFrame();
			text1.setFrameResizing(R.drawable.school_1_text);
			text1.resizeToFrame();
			s1 = MainActivity.instance.getString(R.string.chui_detail);
			icon2.setFrameResizing(R.drawable.school_2);
			icon2.resizeToFrame();
			text2.setFrameResizing(R.drawable.school_2_text);
			text2.resizeToFrame();
			s2 = MainActivity.instance.getString(R.string.gong_detail);
			break;
		default:
			break;
		}
		// A description gets the width left after its icon, its name image and two insets, but
		// never less than half the panel.
		int n = width - icon1.width - text1.width - ((Layout.inset) << 1);
		if (n < (width >> 1))
			n = (width >> 1);
		info1.width = n;
		info1.setText(s1, 0xFF2E2405);
		n = width - icon2.width - text2.width - ((Layout.inset) << 1);
		if (n < (width >> 1))
			n = (width >> 1);
		info2.width = n;
		info2.setText(s2, 0xFF2E2405);
		// The two rows mirror each other. Row one has its icon at the left margin, its name image
		// at the right margin and its text just left of the name image. Row two has its name image
		// at the left, its text after that and its icon at the right.
		text2.x = icon1.x = Layout.margin;
		info2.x = text2.x + text2.width + (Layout.margin);
		icon2.x = width - Layout.margin - icon2.width;
		text1.x = width - Layout.margin - text1.width;
		info1.x = text1.x - info1.width - (Layout.margin);
		// n is the height of the tallest part in either row, and every part is centred in a band
		// of height n.
		n = Math.max(Math.max(icon1.height, icon2.height), Math.max(Math.max(text1.height, text2.height), Math.max(info1.height, info2.height)));
		// v1 stays at (0, 0), so its children are placed in panel coordinates. v2 is moved to y0,
		// so its children below use coordinates inside v2.
		icon1.y = y0 + (n - icon1.height >> 1);
		info1.y = y0 + (n - info1.height >> 1);
		text1.y = y0 + (n - text1.height >> 1);
		y0 += n + (Layout.vGap);
		ImageWidget footer1 = new ImageWidget(0, y0);
		footer1.setFrameWithFlags(Layout.createFrame(width, true, false), true, true);
		addChild(footer1);
		v2.y = y0;
		v2.width = width;
		v2.height = (Layout.margin + n + (Layout.vGap));
		y0 += Layout.vGap;
		// The second row's children are positioned relative to v2
		icon2.y = Layout.vGap + (n - icon2.height >> 1);
		info2.y = Layout.vGap + (n - info2.height >> 1);
		text2.y = Layout.vGap + (n - text2.height >> 1);
		// With mode 4 only the first row is shown, so the height ends a margin below the divider;
		// otherwise the height also covers the second row.
		if (mode != 4)
		{
			height = y0 + n + Layout.margin;
		} 
		else 
		{
			y0 += Layout.margin;
			height = y0;
		}
		v1.width = width;
		v1.height = (n + Layout.margin + Layout.vGap);
		v1.addChild(icon1);
		v1.addChild(text1);
		v1.addChild(info1);
		addChild(v1);
		if (mode != 4)
		{
			v2.addChild(icon2);
			v2.addChild(text2);
			v2.addChild(info2);
			addChild(v2);
		}
	}

	/**
	 * Makes the panel a quarter of the given width and height, at (x, y), and stores the raw
	 * arguments and figures derived from them in the protected fields. rowGap and columnGap are a
	 * 32nd of the width and height. columnCount and cellHeight are half the usable space left
	 * around that size. index and scrollOffset scale the distance from x and y by those gaps over
	 * three quarters of the given size. A scrolling, wrapped title sits right of the portrait
	 * image and uses the full given size, not the quarter.
	 */
	final protected void initLayout(int x, int y, int width, int height, String title)
	{
		this.width = width >> 2;
		this.height = height >> 2;
		marginLeft = width;
		mode = height;
		this.x = x;
		this.y = y;

		rowGap = width >> 5;
		columnGap = height >> 5;
		paddingLeft = x;
		paddingTop = y;
		columnCount = (ScreenMetrics.usableWidth - width) >> 1;
		cellHeight = (ScreenMetrics.usableHeight - height) >> 1;
		// Example: width 400, x 100 and usableWidth 800 give rowGap 12 and columnCount 200, so
		// index = (200 - 100) * 12 / 300 = 4.
		index = (columnCount - x) * rowGap / (width - (width >> 2));
		scrollOffset = (cellHeight - y) * columnGap / (height - (height >> 2));

		final ImageWidget portrait = new ImageWidget(0, 0);
		portrait.setFrameResizing(R.drawable.girl);

		final KineticPanel textContainer = new KineticPanel(portrait.width, Layout.margin << 1, width - (Layout.margin << 1) - portrait.width, height - (Layout.margin << 1), (byte) 0);
		addChild(textContainer);

		headerLabel = new TextLabel(0, 0);
		headerLabel.width = textContainer.width;
		headerLabel.setPlainText(title);
		headerLabel.setSingleLine(false);
		headerLabel.setAlignment(9);
		headerLabel.disableClip();
		headerLabel.measure(false, true);
		textContainer.setContent(headerLabel);
	}

	/**
	 * Builds a titled list of buttons: the name in the top eighth of the usable height, a divider
	 * at that eighth, then a scrolling column of full-width buttons. Each button's id is its array
	 * index, and all of them share action. When the list is shorter than the space below the
	 * divider, the panel shrinks to fit it.
	 */
	final protected void layoutButtons(int parent_x, String itemName, String[] buttons, DialogButtonAction action)
	{
		width = (ScreenMetrics.usableWidth << 2) / 5;
		height = (ScreenMetrics.usableHeight * 3) >> 2;

		// The title starts parent_x plus a button height and spacing from the left, and is centred
		// vertically in the top eighth; layoutMission places its title the same way.
		final TextLabel title = new TextLabel(Layout.buttonHeight + parent_x + Layout.spacing, 0);
		title.setLeftIcon(R.drawable.icon23);
		title.setEndIcon(R.drawable.icon23, true, false);
		title.setTextColor(0xff7c1e1d);
		title.setHighlightedText(itemName);
		title.y = ((ScreenMetrics.usableHeight >> 3) - title.height) >> 1;
		addChild(title);

		final ImageWidget priceFrame = new ImageWidget(0, ScreenMetrics.usableHeight >> 3);
		priceFrame.setFrameWithFlags(Layout.createFrame(width, true, false), true,
		        true);
		addChild(priceFrame);

		// listTop is the divider's bottom plus two line gaps; the list fills from there to the
		// bottom.
		final int listTop = priceFrame.height + (Layout.lineGap << 1) + priceFrame.y;
		final KineticPanel buttonContainer = new KineticPanel(0, listTop, width,
		        height - listTop, (byte) 0);
		addChild(buttonContainer);

		// height will be reset later
		final ContainerWidget buttonList = new ContainerWidget(17001);
		int boxHeight = 0;

		for (int i = 0; i < buttons.length; ++i)
		{
			final ClickableView button = new ClickableView(i, Layout.margin, boxHeight, width - (Layout.margin << 1), Layout.buttonHeight);
			button.setFrameResizing(R.drawable.button10);
			button.setSecondaryResizing(R.drawable.button15);
			button.setText(buttons[i], 0xff2e2405);
			button.setFocusColor(0xffffffff);
			button.setClickListener(action);
			buttonList.addChild(button);
			// boxHeight ends with one lineGap after the last button, and the list height includes
			// that gap.
			boxHeight += button.height + Layout.lineGap;
		}

		buttonList.height = boxHeight;
		// When the buttons need less than the space, the scroll area and the panel shrink to fit.
		// Otherwise the panel keeps three quarters of the height and the list scrolls.
		if (buttonList.height < buttonContainer.height)
		{
			buttonContainer.height = buttonList.height;
			height = buttonContainer.height + listTop;
		}

		buttonContainer.setContent(buttonList);
	}

	/**
	 * Builds a quest view: name title, divider, then a scrolling column of sections stacked by
	 * boxHeight. The quest text goes above the goal and rewards when accepted is true, and below
	 * them otherwise. The goal appears when buildDescription gives non-blank text. A framed reward
	 * box appears when any amount is positive or either item list has entries. The panel shrinks
	 * to the content as in layoutButtons.
	 */
	final protected void layoutMission(int parent_x, QuestData quest, boolean suitable, boolean accepted)
	{
		width = (ScreenMetrics.usableWidth << 2) / 5;
		height = (ScreenMetrics.usableHeight * 3) >> 2;

		final TextLabel title = new TextLabel(Layout.buttonHeight + parent_x + Layout.spacing, 0);
		title.setLeftIcon(R.drawable.icon23);
		title.setEndIcon(R.drawable.icon23, true, false);
		title.setTextColor(0xff7c1e1d);
		title.setHighlightedText(quest.name);
		title.y = ((ScreenMetrics.usableHeight >> 3) - title.height) >> 1;
		addChild(title);

		final ImageWidget priceFrame = new ImageWidget(0, ScreenMetrics.usableHeight >> 3);
		priceFrame.setFrameWithFlags(Layout.createFrame(width, true, false), true,
		        true);
		addChild(priceFrame);

		final int listTop = priceFrame.y + (priceFrame.height + (Layout.lineGap << 1));
		final KineticPanel buttonContainer = new KineticPanel(0, listTop, width,
		        height - listTop - Layout.lineGap, (byte) 0);
		addChild(buttonContainer);

		// height will be reset later
		final ContainerWidget buttonList = new ContainerWidget(17001);
		int boxHeight = 0;

		final TextLabel descriptionLabel = new TextLabel(Layout.margin, boxHeight);
		descriptionLabel.setTextStyled(MainActivity.instance.getString(R.string.simple_desc), 0xffffffff, 0xff2e2405, Layout.fontSize);
		buttonList.addChild(descriptionLabel);

		final TextLabel description = new TextLabel(descriptionLabel.x + descriptionLabel.width
		        + Layout.spacing, boxHeight);
		description.width = width - Layout.margin - description.x;
		description.setAlignment(33);
		description.setSingleLine(false);
		description.setJustifiedText(quest.description.trim(), true);
		buttonList.addChild(description);

		boxHeight += Math.max(descriptionLabel.height, description.height) + Layout.rowSpacing;

		if (accepted)
		{
			final TextLabel contentLabel = new TextLabel(Layout.margin, boxHeight);
			contentLabel.setTextStyled(MainActivity.instance.getString(R.string.content), 0xffffffff, 0xff2e2405, Layout.fontSize);
			buttonList.addChild(contentLabel);

			final TextLabel content = new TextLabel(contentLabel.x + contentLabel.width + Layout.spacing, boxHeight);
			content.width = width - Layout.margin - content.x;

			// suitable picks resultText and otherwise summary; a null text, or one that measures
			// zero width, is replaced by the no-details message.
			String text = suitable ? quest.resultText : quest.summary;
			if (null == text || Layout.measureText(text, ScreenMetrics.textPaint) <= 0)
			{
				text = MainActivity.instance.getString(R.string.no_mission_details);
			}

			content.setAlignment(33);
			content.setSingleLine(false);
			content.setJustifiedText(text, true);
			buttonList.addChild(content);

			boxHeight += Math.max(contentLabel.height, content.height) + Layout.rowSpacing;
		}

		final String goalDescription = quest.buildDescription();
		if (null != goalDescription && goalDescription.trim().length() > 0)
		{
			final TextLabel goalLabel = new TextLabel(Layout.margin, boxHeight);
			goalLabel.setTextStyled(MainActivity.instance.getString(
			        R.string.goal), 0xffffffff, 0xff2e2405, Layout.fontSize);
			buttonList.addChild(goalLabel);

			final TextLabel goal = new TextLabel(goalLabel.x + goalLabel.width + Layout.spacing, boxHeight);
			goal.width = width - goal.x - Layout.margin;
			goal.setAlignment(33);
			goal.setSingleLine(false);
			goal.setJustifiedText(goalDescription.trim(), true);
			buttonList.addChild(goal);

			boxHeight += Math.max(goalLabel.height, goal.height) + Layout.rowSpacing;
		}

		// The box is built only when an amount is positive or an item list has entries; a quest
		// with none of these gets no reward box.
		if (quest.goldReward > 0 || quest.expReward > 0 || quest.moneyReward > 0 || quest.honorReward > 0
		        || null != quest.acceptConditions && quest.acceptConditions.length > 0 || null != quest.finishConditions
		        && quest.finishConditions.length > 0)
		{
			final ImageWidget bonusBox = new ImageWidget(Layout.buttonHeight, boxHeight + (Layout.margin >> 1), width
			        - (Layout.buttonHeight << 1), 0);
			bonusBox.setAccepting(true);
			bonusBox.setFrameResizing(R.drawable.button10);
			buttonList.addChild(bonusBox);

			// quest reward label
			final TextLabel rewardLabel = new TextLabel(Layout.margin * 3, bonusBox.y
			        - (Layout.margin >> 1));
			// The reward heading sits half a margin above the box's top, over its frame edge.
			rewardLabel.setTextStyled(MainActivity.instance.getString(R.string.reward), 0xffffffff, 0xff2e2405,
			        Layout.fontSize);
			buttonList.addChild(rewardLabel);

			int innerTop = (Layout.margin >> 1) + Layout.rowSpacing;
			ImageWidget item = null;
			TextLabel number = null;

			// Amounts and their icon images alternate, so the loop steps by two and reads the
			// image at rewardIndex + 1.
			final int[] rewards = {
			    quest.goldReward, R.drawable.silver,
			    quest.expReward, R.drawable.info_exp,
			    quest.moneyReward, R.drawable.copper,
			    quest.honorReward, R.drawable.honor,
			};
			int itemIndex = 0;
			for (int rewardIndex = 0; rewardIndex < rewards.length; rewardIndex += 2)
			{
				if (0 < rewards[rewardIndex])
				{
					// Shown rewards fill a two-column grid counted by itemIndex, so a zero amount
					// leaves no gap. Even entries sit an eighth of the box width in, odd ones
					// three eighths further. With gold 0, experience 50 and money 10, experience
					// takes the first column and money the second of the first row, and then the
					// row advances.
					item = new ImageWidget((bonusBox.width >> 3) + (itemIndex & 1) * ((bonusBox.width * 3) >> 3), innerTop, GameState.sizes[0], GameState.sizes[1]);
					item.setFrameResizing(rewards[rewardIndex + 1]);
					bonusBox.addChild(item);

					number = new TextLabel(item.x + GameState.sizes[1] + Layout.iconGap, innerTop,
					        bonusBox.width >> 2, Layout.smallFontSize
					                + (Layout.lineGap << 1));
					number.setLineHeight(Layout.smallFontSize);
					number.setFrameResizing(R.drawable.button9);
					number.setTextStyled(rewards[rewardIndex] + "", 0xfffcdb7c, 0xff2e2405,
					        Layout.fontSize);
					bonusBox.addChild(number);

					// An icon smaller than its cell is centred in it, and the amount label is
					// centred vertically against the cell height.
					if (item.width < GameState.sizes[0])
					{
						item.x += (GameState.sizes[0] - item.width) >> 1;
					}

					if (item.height < GameState.sizes[1])
					{
						item.y += (GameState.sizes[1] - item.height) >> 1;
					}

					if (number.height < GameState.sizes[1])
					{
						number.y += (GameState.sizes[1] - number.height) >> 1;
					}

					itemIndex++;
					if (0 == (itemIndex & 1))
					{
						innerTop += GameState.sizes[1] + Layout.rowSpacing;
					}
				}
			}

			// An odd count leaves the last row half filled; this step moves past it so the next
			// section starts on a new row.
			if (0 != (itemIndex & 1) && null != item && null != number)
			{
				innerTop += GameState.sizes[1] + Layout.rowSpacing;
			}

			// reward items
			if (null != quest.acceptConditions && quest.acceptConditions.length > 0)
			{
				// The label is centred vertically on the single row of fixed reward slots. Every
				// slot in that row shares showItemAction, which is given the quest.
				final TextLabel itemLabel = new TextLabel((bonusBox.width >> 4) + Layout.margin, (GameState.sizes[1] - Layout.margin >> 1) + innerTop);
				itemLabel.setTextStyled(MainActivity.instance.getString(
				        R.string.reward_item), 0xffffffff, 0xff2e2405, Layout.fontSize);
				bonusBox.addChild(itemLabel);

				int left = itemLabel.x + itemLabel.width + Layout.spacing;

				final ApplyItemAction showItemAction = new ApplyItemAction(this,
				        quest);

				for (int i = 0; i < quest.acceptConditions.length; ++i)
				{
					final ItemSlot slot = new ItemSlot(i, left, innerTop, GameState.sizes[0], GameState.sizes[1]);
					slot.setStack(quest.acceptConditions[i]);

					slot.setClickListener(showItemAction);
					bonusBox.addChild(slot);

					left += GameState.sizes[0] + Layout.spacing;
				}

				innerTop += GameState.sizes[1] + Layout.rowSpacing;
			}

			if (null != quest.finishConditions && quest.finishConditions.length > 0)
			{
				final TextLabel itemLabel2 = new TextLabel((bonusBox.width >> 4) + Layout.margin, innerTop + 0);
				// The selectable-item label is centred on the whole block of choice rows: two rows
				// of height 40 with spacing 6 span 86, so the label sits (86 - margin) / 2 below
				// the block's top.
				itemLabel2.y = (quest.finishConditions.length * (GameState.sizes[1] + Layout.rowSpacing) - Layout.rowSpacing - Layout.margin >> 1) + innerTop;
				itemLabel2.setTextStyled(
				        MainActivity.instance.getString(R.string.selectable_item),
				        0xffffffff, 0xff2e2405, Layout.fontSize);
				bonusBox.addChild(itemLabel2);

				int left = itemLabel2.x + itemLabel2.width + Layout.spacing;

				// Both arrays go to SelectSlotAction, which is the click listener of each row and
				// of its button.
				final ClickableView[] itemContainers = new ClickableView[quest.finishConditions.length];
				final ClickableView[] buttons = new ClickableView[itemContainers.length];

				final SelectSlotAction selectAction = new SelectSlotAction(this,
				        itemContainers, quest, suitable, buttons);

				int innerIndex = -1;

				for (int i = 0; i < quest.finishConditions.length; ++i)
				{
					itemContainers[i] = new ClickableView(i, left, innerTop,
					        (bonusBox.width * 7 >> 3) - left, GameState.sizes[1]);

					final ItemSlot slot = new ItemSlot(i, 0, 0, GameState.sizes[0],
					        GameState.sizes[1]);
					slot.setAccepting(false);
					slot.setStack(quest.finishConditions[i]);
					itemContainers[i].addChild(slot);

					int x = slot.x + slot.width;

					// The name button fills the row to the right of the slot.
					buttons[i] = new ClickableView(i, x, 0, (itemContainers[i].width - x),
					        slot.height);

					buttons[i].setFrameResizing(R.drawable.button16);
					buttons[i].setText(quest.finishConditions[i].item.name,
					        0xff2e2405);

					buttons[i].setSecondaryResizing(R.drawable.button16_s);
					buttons[i].setClickListener(selectAction);

					itemContainers[i].addChild(buttons[i]);
					itemContainers[i].setClickListener(selectAction);
					bonusBox.addChild(itemContainers[i]);

					innerTop += itemContainers[i].height + Layout.rowSpacing;

					// At player level 13 or lower, an equipment choice (item type 1) is
					// preselected when its itemType is 2 and its weaponCategory matches the
					// player's weapon type; innerIndex then takes its slot's zOrder. When several
					// choices match, the last one wins; when none does, innerIndex stays -1.
					if (GameState.instance.player.level <= 13
					        && 1 == quest.finishConditions[i].item.type)
					{
						final Equipment equipment = ((Equipment) quest.finishConditions[i].item);
						if (2 == equipment.itemType && GameState.instance.player.getWeaponType() == equipment.weaponCategory)
						{
							buttons[i].setSelected(true);
							slot.setSelected(true);
							innerIndex = slot.zOrder;
						}
					}
				}

				// data is written only when suitable; otherwise it keeps whatever value it
				// held before.
				if (suitable)
				{
					data = Integer.valueOf(innerIndex);
				}
			}

			// The box height covers its rows plus two paddings, and boxHeight moves past the box
			// and another half margin.
			bonusBox.height = (Layout.padding << 1) + innerTop;
			boxHeight += bonusBox.height + (Layout.margin >> 1);
		}

		if (!accepted)
		{
			final TextLabel contentLabel = new TextLabel(Layout.margin, boxHeight);
			contentLabel.setTextStyled(MainActivity.instance.getString(R.string.content), 0xffffffff, 0xff2e2405, Layout.fontSize);
			buttonList.addChild(contentLabel);

			final TextLabel content = new TextLabel(contentLabel.x + contentLabel.width + Layout.spacing, boxHeight);
			content.width = width - Layout.margin - content.x;

			String text = suitable ? quest.resultText : quest.summary;
			if (null == text || Layout.measureText(text, ScreenMetrics.textPaint) <= 0)
			{
				text = MainActivity.instance.getString(R.string.no_mission_details);
			}

			content.setAlignment(33);
			content.setSingleLine(false);
			content.setJustifiedText(text, true);
			buttonList.addChild(content);

			boxHeight += Math.max(contentLabel.height, content.height) + Layout.rowSpacing;
		}

		// Uses the same shrink rule as layoutButtons, with an extra lineGap below the list.
		buttonList.height = boxHeight;
		if (buttonList.height < buttonContainer.height)
		{
			buttonContainer.height = buttonList.height;
			height = buttonContainer.height + listTop + Layout.lineGap;
		}

		buttonContainer.setContent(buttonList);
	}

	/**
	 * Builds the VIP offer: a line showing vipLevel, that level's entry from vipLabels, a second
	 * line formatted with a number taken by level from a two-entry table and with the level, and
	 * an OK button whose id is vipLevel. level = vipLevel - 1 indexes both tables, so vipLevel
	 * must be 1 or 2. The height ends a few line gaps below the button.
	 */
	final public void layoutVipBuy(int vipLevel, ClickListener action)
	{
		final int level = vipLevel - 1;

		width = (int) (0.75 * ScreenMetrics.usableWidth);

		// The portrait is loaded only to read its width for the text offset, and is released right
		// away.
		final CachedImage portrait = CachedImage.fromResource(R.drawable.girl);
		final int iconLeftMargin = portrait.getWidth() + (Layout.spacing << 1);
		portrait.release();

		final TextLabel line1 = new TextLabel(iconLeftMargin - (Layout.lineGap << 3 << 1), Layout.lineGap << 2);
		line1.setPlainText(String.format(MainActivity.instance.getString(R.string.tip_buy_vip_tip1),
		        vipLevel));

		final TextLabel line2 = new TextLabel(iconLeftMargin - (Layout.spacing << 3), line1.y + line1.height
		        + (Layout.lineGap << 1), width - (iconLeftMargin - (Layout.spacing << 3)), 0);
		line2.setSingleLine(false);
		line2.setJustifiedText(vipLabels[level], true);
		line2.setAlignment(1);

		final TextLabel line3 = new TextLabel(Layout.spacing << 2, line2.y + line2.height
		        + (Layout.lineGap << 1), width, Layout.margin);
		line3.setPlainText(String.format(MainActivity.instance.getString(R.string.tip_buy_vip_tip2),
		        new int[]
		            {
		                400, 800
		            }[level], vipLevel));
		line3.setAlignment(36);

		final ClickableView okButton = new ClickableView(vipLevel, Layout.margin << 1, line3.y
		        + line3.height + (Layout.lineGap << 1), width - (Layout.margin << 2), Layout.buttonHeight);
		okButton.setFrameResizing(R.drawable.button10);
		okButton.setSecondaryResizing(R.drawable.button15);
		okButton.setText(MainActivity.instance.getString(R.string.sure),
		        0xff2e2405);
		okButton.setFocusColor(0xffffffff);
		okButton.setClickListener(action);

		// The height is known before any child is added, from the button's bottom edge.
		height = okButton.y + okButton.height + (Layout.lineGap << 2);

		addChild(line3);
		addChild(okButton);

		addChild(line1);
		addChild(line2);
	}

	/**
	 * Fills the whole panel with backgroundColor only after showSelectionList or setOptions has
	 * set loaded. Afterwards the shared paint's alpha is set back to full for whatever draws with
	 * it next.
	 */
	@Override
	public final void drawBackground(Canvas canvas)
	{
		if (loaded)
		{
			ScreenMetrics.paint.setColor(backgroundColor);
			canvas.drawRect(0, 0, width, height, ScreenMetrics.paint);
			ScreenMetrics.paint.setAlpha(0xff);
		}
	}

    /**
     * Shows text in a centred, scrolling block. Text narrower than offsetX minus two margins gets
     * width offsetX. Text wider than three quarters of the usable width minus two margins gets
     * that three quarters and wraps to fit. Anything in between gets its own width plus two
     * margins. With usableWidth 800, offsetX 400 and margin 10: a 300 px text gives 400, a 700 px
     * text gives 600 and wraps at 580, and a 450 px text gives 470.
     */
    public final void addTextBlock(String text, int style) {
        int measured = Layout.measureText(text);
        if (measured < ScreenMetrics.offsetX - (Layout.margin << 1)) {
            width = ScreenMetrics.offsetX;
        } else if (measured > (3 * ScreenMetrics.usableWidth >> 2) - (Layout.margin << 1)) {
            width = 3 * ScreenMetrics.usableWidth >> 2;
            measured = width - (Layout.margin << 1);
        } else {
            width = measured + (Layout.margin << 1);
        }
        // The text is centred unless the host has an image. In that case the text starts at 80
        // percent of the image width and the panel widens to end at the text's right edge.
        int leftOffset = width - measured >> 1;
        // Leave room for the host dialog's image on the left
        if (host.imageView != null) {
            leftOffset = (int) (host.imageView.width * 0.8);
            width = leftOffset + measured;
        }
        TextLabel tLabel = new TextLabel(leftOffset, 0, measured, 0);
        tLabel.setSingleLine(false);
        // A null or blank text leaves the label without text.
        if (text != null && text.trim().length() > 0) {
            tLabel.setJustifiedText(text, true);
        }
        tLabel.setAlignment(style);
        KineticPanel kPanel = new KineticPanel(0, 0, width, tLabel.height, (byte) 0);
        // Height has three cases. Text taller than three quarters of the usable height minus 1.5
        // margins is cut to that height and scrolls, with a margin above it. Text shorter than one
        // gap is padded to a gap and centred. Otherwise the panel is the text height plus two
        // margins, with the text centred.
        if (kPanel.height > (3 * ScreenMetrics.usableHeight >> 2) - (3 * Layout.margin >> 1)) {
            kPanel.height = (3 * ScreenMetrics.usableHeight >> 2) - (3 * Layout.margin >> 1);
            height = kPanel.height + (3 * Layout.margin >> 1);
            kPanel.y = Layout.margin;
        } else if (kPanel.height < Layout.gap) {
            kPanel.height = Layout.gap;
            height = Layout.gap + (Layout.margin << 1);
            kPanel.y = height - kPanel.height >> 1;
        } else {
            height = kPanel.height + (Layout.margin << 1);
            kPanel.y = height - kPanel.height >> 1;
        }
        kPanel.setContent(tLabel);
        addChild(kPanel);
    }

    /**
     * Builds a count picker: an optional wrapped title, a StepSlider over min..max starting at
     * initial, and a one-line box showing the count. IntValueListener receives the slider's
     * changes along with the box. ClampedIntInputListener receives min, max, the slider and the
     * box, and ItemCountPromptListener handles taps on the box. When button is false the box is
     * still built and wired but never added. data starts as {initial}.
     */
    protected final void addNumberButton(String title, int min, int max, int initial, byte fontSize, boolean button) {
        width = ScreenMetrics.offsetX;
        height = ScreenMetrics.usableHeight * 3 >> 3;
        // Without a title, the slider's y starts at the middle of the panel minus half a margin;
        // with a title, it starts a gap below it.
        int sY = height - Layout.margin >> 1;
        if (title != null && title.trim().length() > 0) {
            TextLabel txtLabel = new TextLabel(Layout.margin, Layout.margin, width - (Layout.margin << 1), 0);
            txtLabel.setSingleLine(false);
            txtLabel.setPlainText(title);
            addChild(txtLabel);
            sY = txtLabel.y + txtLabel.height + Layout.gap;
        }
        StepSlider sStrip = new StepSlider(0, sY, true, fontSize);
        // The clicker, a box one line high for the count, is centred under the slider and overlaps
        // its bottom edge by half a gap; its y uses the slider's y before any move below, so without
        // a title it starts half a slider height lower.
        ClickableView clicker = new ClickableView(width - Layout.buttonWidth >> 1, sStrip.y + sStrip.height - (Layout.gap >> 1), Layout.buttonWidth, Layout.lineHeight);
        sStrip.x = width - sStrip.width >> 1;
        // Without a title this shift makes sY the slider's vertical centre rather than its top; under
        // a title the slider keeps its top one gap below it, so its value label stays clear of it.
        if (title == null || title.trim().length() <= 0) sStrip.y -= sStrip.height >> 1;
        sStrip.setRange(min, max);
        sStrip.setValue(initial);
        sStrip.setListener(new IntValueListener(this, clicker));
        addChild(sStrip);
        ClampedIntInputListener inputListener = new ClampedIntInputListener(this, min, max, sStrip, clicker);
        ClickListener onClick = new ItemCountPromptListener(this, clicker, inputListener);
        clicker.setFrameResizing(R.drawable.button9);
        clicker.setText(initial + "", -205956);
        clicker.setClickListener(onClick);
        if (button) {
            addChild(clicker);
        }
        data = new int[] {initial};
    }

    /**
     * Shows an optional name title and, below a divider at an eighth of the usable height, a
     * centred wrapped text. Width follows the addTextBlock rule. The text area is capped at five
     * eighths of the usable height minus sY and two margins, and scrolls when the text is taller.
     * A short text is padded to one gap. When the text fits, its area is centred in the space
     * below sY.
     */
    public final void addItemDescription(String name, String text, int alignment) {
        int measured = Layout.measureText(text);
        if (measured < ScreenMetrics.offsetX - (Layout.margin << 1)) {
            width = ScreenMetrics.offsetX;
        } else if (measured > (3 * ScreenMetrics.usableWidth >> 2) - (Layout.margin << 1)) {
            width = 3 * ScreenMetrics.usableWidth >> 2;
            measured = width - (Layout.margin << 1);
        } else {
            width = measured + (Layout.margin << 1);
        }
        height = 3 * ScreenMetrics.usableHeight >> 2;
        if (name != null) {
            TextLabel nameLabel = new TextLabel(Layout.margin + Layout.gap + Layout.pad, 0);
            nameLabel.setLeftIcon(R.drawable.icon23);
            nameLabel.setEndIcon(R.drawable.icon23, true, false);
            nameLabel.setTextColor(-8643043);
            nameLabel.setHighlightedText(name);
            nameLabel.y = (ScreenMetrics.usableHeight >> 3) - nameLabel.height >> 1;
            addChild(nameLabel);
        }
        int sY = ScreenMetrics.usableHeight >> 3;
        ImageWidget iBox = new ImageWidget(0, sY);
        iBox.setFrameWithFlags(Layout.createFrame(width, true, false), true, true);
        addChild(iBox);
        sY += iBox.height + (Layout.lineSpacing << 1);
        TextLabel tLabel = new TextLabel(width - measured >> 1, 0, measured, 0);
        tLabel.setSingleLine(false);
        tLabel.setJustifiedText(text, true);
        tLabel.setAlignment(alignment);
        KineticPanel kPanel = new KineticPanel(0, sY, width, tLabel.height, (byte) 0);
        addChild(kPanel);
        if (kPanel.height > (5 * ScreenMetrics.usableHeight >> 3) - sY - (Layout.margin << 1)) {
            kPanel.height = (5 * ScreenMetrics.usableHeight >> 3) - sY - (Layout.margin << 1);
            height = kPanel.height + sY + (Layout.margin << 1);
        } else if (kPanel.height < Layout.gap) {
            kPanel.height = Layout.gap;
            height = Layout.gap + sY + (Layout.margin << 1);
            kPanel.y = sY + (height - sY - kPanel.height >> 1);
        } else {
            height = kPanel.height + sY + (Layout.margin << 1);
            kPanel.y = sY + (height - sY - kPanel.height >> 1);
        }
        kPanel.setContent(tLabel);
    }

    /**
     * Builds a wrapped title, or rich text when no title is given, above a centred one-line field
     * that can show a caption and a text. A non-blank text is also stored in data; otherwise data
     * keeps what it held before. The field reports to UseItemAction, which gets id.
     */
    public final void addTitledText(String title, RichText rText, String text, String button, int id) {
        width = 2 * ScreenMetrics.usableWidth / 3;
        height = ScreenMetrics.usableHeight / 3;
        // The field starts at (height + gap) / 2. A title taller than one gap grows the panel by
        // the excess and moves the field down: height 160, gap 20 and a 60 px title give height
        // 200 and a field at (200 - 20 + 60) / 2 = 120.
        int sY = height + Layout.gap >> 1;
        if (title != null && title.trim().length() > 0) {
            TextLabel tLabel = new TextLabel(Layout.margin, Layout.margin, width - (Layout.margin << 1), 0);
            tLabel.setSingleLine(false);
            tLabel.setJustifiedText(title, true);
            addChild(tLabel);
            if (tLabel.height > Layout.gap) {
                height = height + tLabel.height - Layout.gap;
                sY = height - Layout.gap + tLabel.height >> 1;
            }
        } else if (rText != null && rText.width > 0) {
            TextLabel rLabel = new TextLabel(Layout.margin, Layout.margin, width - (Layout.margin << 1), 0);
            rLabel.setSingleLine(false);
            rLabel.setRichText(rText);
            addChild(rLabel);
            if (rLabel.height > Layout.gap) {
                height = height + rLabel.height - Layout.gap;
                sY = height - Layout.gap + rLabel.height >> 1;
            }
        }
        ClickableView tView = new ClickableView(width >> 3, sY, width * 3 >> 2, Layout.lineHeight + (Layout.lineSpacing << 1));
        tView.setFrameResizing(R.drawable.bg_normal);
        tView.enableSingleLine();
        tView.setTextColor(-1);
        tView.setAlignment(33);
        tView.setPadding(Layout.pad, Layout.smallGap, Layout.pad, Layout.smallGap);
        if (button != null && button.trim().length() > 0) {
            tView.setCaption(button);
        }
        if (text != null && text.trim().length() > 0) {
            tView.setPlainText(text);
            data = text;
        }
        ClickListener onClick = new UseItemAction(this, id);
        tView.setClickListener(onClick);
        addChild(tView);
    }

    /**
     * Builds the same centred, scrolling text block as addTextBlock, without the host image
     * offset, and puts a checkbox line two gaps below it. checked is passed to the box's
     * setHidden, and ToggleCheckAction gets the box and callback. The height grows by the checkbox
     * plus two gaps.
     */
    protected final void layoutTips(String tip, boolean checked, BooleanCallback callback) {
        int measured = Layout.measureText(tip);
        if (measured < ScreenMetrics.offsetX - (Layout.margin << 1)) {
            width = ScreenMetrics.offsetX;
        } else if (measured > (3 * ScreenMetrics.usableWidth >> 2) - (Layout.margin << 1)) {
            width = 3 * ScreenMetrics.usableWidth >> 2;
            measured = width - (Layout.margin << 1);
        } else {
            width = measured + (Layout.margin << 1);
        }
        int leftOffset = width - measured >> 1;
        TextLabel tLabel = new TextLabel(leftOffset, 0, measured, 0);
        tLabel.setSingleLine(false);
        if (tip != null && tip.trim().length() > 0) {
            tLabel.setJustifiedText(tip, true);
        }
        tLabel.setAlignment(33);
        KineticPanel kPanel = new KineticPanel(0, 0, width, tLabel.height, (byte) 0);
        if (kPanel.height > (3 * ScreenMetrics.usableHeight >> 2) - (3 * Layout.margin >> 1)) {
            kPanel.height = (3 * ScreenMetrics.usableHeight >> 2) - (3 * Layout.margin >> 1);
            height = kPanel.height + (3 * Layout.margin >> 1);
            kPanel.y = Layout.margin;
        } else if (kPanel.height < Layout.gap) {
            kPanel.height = Layout.gap;
            height = Layout.gap + (Layout.margin << 1);
            kPanel.y = height - kPanel.height >> 1;
        } else {
            height = kPanel.height + (Layout.margin << 1);
            kPanel.y = height - kPanel.height >> 1;
        }
        kPanel.setContent(tLabel);
        addChild(kPanel);
        leftOffset = Layout.gap << 1;
        int topOffset = kPanel.y + kPanel.height + (Layout.gap << 1);
        ClickableView clicker = new ClickableView(leftOffset, topOffset);
        clicker.setLeftIcon(R.drawable.unselect3);
        clicker.setLeftAltIcon(R.drawable.select3);
        clicker.setPlainText(MainActivity.instance.getString(R.string.equip_identify_again_no_more_tips));
        clicker.setHidden(checked);
        ClickListener onClick = new ToggleCheckAction(this, clicker, callback);
        clicker.setClickListener(onClick);
        addChild(clicker);
        height += clicker.height + (Layout.gap << 1);
    }

    /**
     * Builds an item picker. The left two thirds hold a 5 by 7 ItemGrid with gold and copper
     * fields under it. Right of a dark stripe and a thin divider come the item name, a scrolling
     * hint and a bottom button labelled buy when op is true and ok otherwise. ItemSelectHandler
     * receives the animation, name, hint, scroll panel, topContent, both price fields, the button
     * and op. data starts as {0}.
     */
    public final void buildBuyPanel(Vector topContent, ItemStack[] items, ClickListener buy, boolean op) {
        width = 3 * ScreenMetrics.usableWidth >> 2;
        height = 3 * ScreenMetrics.usableHeight >> 2;
        // The dark stripe starts at two thirds of the width; the divider after it is a 64th of the
        // width wide.
        ImageWidget iw = new ImageWidget(width * 2 / 3, 0, Layout.labelWidth, height);
        iw.setBgColor(-13753339);
        addChild(iw);
        ImageWidget divider = new ImageWidget(iw.x + iw.width, 0, width >> 6, height);
        divider.setBgColor(-5793930);
        addChild(divider);
        // sX is where the right column starts, after the stripe and the divider; sY then moves
        // down past the name label.
        int sY = 3 * Layout.gap >> 2, sX = divider.x + divider.width;
        TextLabel tLabel = new TextLabel(Layout.pad + sX, sY, width - sX - (Layout.pad << 1), (Layout.gap << 1) + Layout.extraHeight);
        tLabel.setSingleLine(false);
        tLabel.setLeftIcon(R.drawable.icon23);
        tLabel.setEndIcon(R.drawable.icon23, true, false);
        tLabel.setTextColor(-8643043);
        addChild(tLabel);
        sY += tLabel.height + Layout.smallGap;
        int bX = sX, bY = height - GameState.sizes[1];
        ClickableView button = new ClickableView(bX, bY, width - bX, GameState.sizes[1]);
        button.setFrameResizing(R.drawable.button10);
        button.setSecondaryResizing(R.drawable.button15);
        button.setLeftIcon(R.drawable.icon4);
        String label;
        if (op) {
            label = MainActivity.instance.getString(R.string.buy);
        } else {
            label = MainActivity.instance.getString(R.string.ok);
        }
        button.setTextStyled(label, -205956, -13753339, Layout.textSize);
        button.setClickListener(buy);
        addChild(button);
        KineticPanel cInfo = new KineticPanel(Layout.iconGap + sX, sY, width - sX - Layout.pad, button.y - sY, (byte) 0);
        addChild(cInfo);
        TextLabel hint = new TextLabel(0, 0, cInfo.width, 0);
        hint.setSingleLine(false);
        hint.setAlignment(9);
        cInfo.setContent(hint);
        ImageWidget bg = new ImageWidget(0, 0, width * 2 / 3, height);
        bg.setAccepting(true);
        bg.setBgColor(-1777979);
        addChild(bg);
        AnimatedView animView = new AnimatedView(0, 0, GameState.coronaSize[0], GameState.coronaSize[1]);
        animView.setFrames(GameState.coronaFrames);
        // w is the width of each price field: the space left of the stripe, minus three edge gaps
        // and two icon widths, halved.
        int w = (iw.x - Layout.edgeGap * 3 - (GameState.sizes[1] << 1)) >> 1;
        ImageWidget gIc = new ImageWidget(Layout.edgeGap, bg.height - GameState.sizes[1] - Layout.lineSpacing, GameState.sizes[0], GameState.sizes[1]);
        gIc.setOverlayResizing(R.drawable.gold);
        bg.addChild(gIc);
        TextLabel gField = new TextLabel(gIc.x + gIc.width, gIc.y + Layout.smallGap, w, gIc.height - Layout.lineSpacing);
        gField.setFrameResizing(R.drawable.bg_normal_dark);
        bg.addChild(gField);
        ImageWidget cIc = new ImageWidget(gField.x + gField.width + Layout.edgeGap, gIc.y, GameState.sizes[0], GameState.sizes[1]);
        cIc.setOverlayResizing(R.drawable.copper);
        bg.addChild(cIc);
        TextLabel cField = new TextLabel(cIc.x + cIc.width, cIc.y + Layout.smallGap, w, cIc.height - Layout.lineSpacing);
        cField.setFrameResizing(R.drawable.bg_normal_dark);
        bg.addChild(cField);
        TouchAdapter adapter = new ItemSelectHandler(this, animView, tLabel, hint, cInfo, topContent, gField, cField, button, op);
        // The grid leaves a band at the bottom, one icon high plus a line spacing, for the price
        // fields.
        ItemGrid grid = new ItemGrid(0, 0, bg.width, bg.height - GameState.sizes[1] - Layout.lineSpacing, 5, 7, Layout.frameInset, adapter);
        bg.addChildToFront(grid);
        addChild(animView);
        data = new int[] {0};
        grid.setItems(items);
        // Select the first slot so its details are shown right away
        adapter.onPress(grid.getSlot(0), 0, 0);
    }

	/**
	 * Builds a before-and-after table of ten role stats, from HP to magicWard. buildStatRow builds
	 * each row with the matching label from AttributePanel2.labels, which must have at least ten
	 * entries. Every label first gets a compare icon at (0, 0), and buildStatRow moves the first
	 * ten into place. The table scrolls in the right two thirds, under a heading.
	 */
	protected final void layoutCompare( Role oldRole, Role newRole )
	{
		this.width = ( ScreenMetrics.usableWidth << 1 ) / 3;
		this.height = ScreenMetrics.offsetY;

		ContainerWidget list = new ContainerWidget( 17001, 0, 0,
				this.width * 2 / 3 - Layout.iconWidth, height );
		list.setAccepting( false );

		ImageWidget icon[] = new ImageWidget[AttributePanel2.labels.length];
		for ( int i = 0; i < icon.length; ++i )
		{
			icon[i] = new ImageWidget( 0, 0 );
			icon[i].setFrameResizing( R.drawable.equip_cmp_icon );
			icon[i].resizeToFrame( );
			list.addChild( icon[i] );
		}
		int labelWidth = Layout.maxTextWidth( AttributePanel2.labels, Layout.rowHeight );
		// contentWidth is what a row leaves for its numbers after the edge gaps, the label column
		// and the icon; each number gets half of it.
		int contentWidth = list.width - ( Layout.edgeGap << 1 ) - labelWidth - icon[0].width
				- ( Layout.edgeGap << 2 );
		int contentPos = contentWidth >> 1;

		int y = 0;
		int rowPitch = Layout.rowHeight + Layout.rowSpacing;
		int index = 0;
		buildStatRow( list, icon[index], AttributePanel2.labels[index], oldRole.hp,
				newRole.hp, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel2.labels[index], oldRole.mp,
				newRole.mp, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel2.labels[index], oldRole.attack,
				newRole.attack, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel2.labels[index], oldRole.magicAttack,
				newRole.magicAttack, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel2.labels[index], oldRole.defense,
				newRole.defense, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel2.labels[index], oldRole.magicDefense,
				newRole.magicDefense, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel2.labels[index], oldRole.hitRate,
				newRole.hitRate, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel2.labels[index], oldRole.evasion,
				newRole.evasion, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel2.labels[index], oldRole.magicFocus,
				newRole.magicFocus, y, contentPos, labelWidth );

		++index;
		y += rowPitch;
		buildStatRow( list, icon[index], AttributePanel2.labels[index], oldRole.magicWard,
				newRole.magicWard, y, contentPos, labelWidth );

		// The last row starts nine pitches down: with a pitch of 30 and a row height of 24, the
		// table is 270 + 24 = 294 tall.
		list.height = y + Layout.rowHeight;

		TextLabel prompt = new TextLabel( this.width / 3, Layout.margin );
		prompt.setLeftIcon( R.drawable.icon23 );
		prompt.setEndIcon( R.drawable.icon23, true, false );
		prompt.setTextColor( -8643043 );
		prompt.setHighlightedText( MainActivity.instance.getString( R.string.compare_after_distribute ) );
		addChild( prompt );

		KineticPanel scroll = new KineticPanel( this.width / 3, prompt.y + prompt.height
				+ Layout.vGap, list.width, 0, (byte)0 );
		// The scroll area runs from below the heading to bottomGap above the panel's bottom.
		scroll.height = this.height - scroll.y - Layout.bottomGap;
		scroll.setContent( list );
		addChild( scroll );
	}

	/**
	 * Builds the VIP renewal view: a header formatted with the level and the remaining days and
	 * hours, the level's vipLabels entry and two notices on the right, a vertical divider, and two
	 * buttons, id 1 (renew) and id 2 (buy other), that share parent. The player's level minus one
	 * indexes vipLabels, so only levels 1 and 2 have an entry.
	 */
	public final void layoutVipPurchase( TimedEntry player, ClickListener parent )
	{
		int index = player.getLevel( ) - 1;
		final int BUTTON_WIDTH = ( ScreenMetrics.usableWidth >> 2 ) - ( Layout.hPad << 3 );
		this.width = (int)( ScreenMetrics.usableWidth * 0.75 );

		CachedImage img = CachedImage.fromResource( R.drawable.girl );

		ClickableView button;

		int pos;
		int y;

		TextLabel label;
		pos = ( Layout.hPad << 1 ) + img.getWidth( );
		y = Layout.vGap << 2;
		label = new TextLabel( pos - ( Layout.vGap << 3 ), y, this.width - pos
				- ( Layout.vGap << 2 ), 0 );
		label.setSingleLine( false );
		label.setAlignment( 1 );
		label.setHighlightedText( String.format( MainActivity.instance
				.getString( R.string.tip_buy_vip_tip3 ), player.getLevel( ), player.getRemainingDays( ),
				player.getRemainingHours( ) ) );

		y += ( label.height + ( Layout.vGap << 1 ) );
		pos = Layout.hPad << 1;
		button = new ClickableView( 1, pos, y, BUTTON_WIDTH, Layout.spacing );
		button.setFrameResizing( R.drawable.button10 );
		button.setSecondaryResizing( R.drawable.button15 );
		button.setText( MainActivity.instance.getString( R.string.tip_renew ), -13753339 );
		button.setFocusColor( -1 );
		button.setClickListener( parent );

		final ClickableView buy = new ClickableView( 2, pos, y, BUTTON_WIDTH, Layout.spacing );
		buy.setFrameResizing( R.drawable.button10 );
		buy.setSecondaryResizing( R.drawable.button15 );
		buy.setText( MainActivity.instance.getString( R.string.tip_buy_other ), -13753339 );
		buy.setFocusColor( -1 );
		buy.setClickListener( parent );

		ImageWidget frame = new ImageWidget( buy.x + buy.width + ( Layout.hPad << 1 ), y );
		// The divider is first sized from the height the panel had when this method started, and
		// is sized again below once this.height is final.
		frame.setFrameWithoutSize( Layout.createFrame( this.height - y - ( Layout.bottomGap << 1 ),
				false, true ) );
		frame.height = frame.getFrame( ).getHeight( );
		frame.width = Layout.iconWidth;
		img.release( );

		pos = frame.x + frame.width + Layout.iconWidth;
		TextLabel desc = new TextLabel( pos, y, this.width - pos - Layout.hPad, 0 );
		desc.setSingleLine( false );
		desc.setJustifiedText( vipLabels[index], true );
		desc.setAlignment( 1 );

		y += ( desc.height + ( Layout.vGap << 1 ) );
		TextLabel notice = new TextLabel( pos, y, this.width - pos - ( Layout.hPad << 2 ), 0 );
		notice.setSingleLine( false );
		notice.setJustifiedText( MainActivity.instance.getString( R.string.tip_buy_vip_tip4 ), true );
		notice.setAlignment( 1 );

		y += notice.height + ( Layout.vGap << 1 );
		TextLabel footer = new TextLabel( pos, y, this.width - pos - ( Layout.hPad << 2 ), 0 );
		footer.setSingleLine( false );
		footer.setJustifiedText( MainActivity.instance.getString( R.string.tip_buy_vip_tip5 ), true );
		footer.setAlignment( 1 );

		// The height is set after the last notice. The divider is then rebuilt to run from the
		// header's bottom to two bottomGaps above the panel's bottom.
		this.height = y + footer.height + ( Layout.vGap << 1 ) + ( Layout.vGap << 1 );
		frame.setFrameWithoutSize( Layout.createFrame( this.height - ( label.y + label.height )
				- ( Layout.bottomGap << 1 ), false, true ) );
		frame.height = frame.getFrame( ).getHeight( );
		// The buttons are pinned to the bottom: buy sits a gap above the edge, and renew sits one
		// button height plus a gap above buy.
		buy.y = this.height - buy.height - Layout.vGap;
		button.y = buy.y - buy.height - Layout.vGap;

		addChild( footer );
		addChild( button );
		addChild( notice );
		addChild( desc );
		addChild( label );
		addChild( buy );
		addChild( frame );
	}

	/**
	 * Builds the equipment comparison: current and new item slots with their names along the top,
	 * 'before' and 'after' labels at the left, a vertical divider, and an EquipCompareView filled
	 * by refresh. A slotIndex of -1 means the new item's own itemType. The current item comes from
	 * the player's slots when oldEquips is null, and from oldEquips otherwise.
	 */
	protected final void layoutEquipSlots( EquipItem oldEquips, Equipment newEquip, byte slotIndex )
	{
		this.width = ( ScreenMetrics.usableWidth * 3 ) >> 2;
		this.height = ( ScreenMetrics.usableHeight * 5 ) >> 3;

		int labelY = ( Layout.margin << 1 ) + GameState.sizes[1] + Layout.vGap;

		int pos;
		int y;

		EquipCompareView compare = new EquipCompareView( ( this.width >> 2 ) + Layout.hPad,
				labelY, ( ( this.width * 3 ) >> 2 ) - Layout.margin, this.height - labelY
						- ( Layout.margin >> 1 ) );

		if ( slotIndex == -1 )
			slotIndex = newEquip.itemType;
		compare.refresh( oldEquips, newEquip, slotIndex );

		int H = compare.getHeight( );
		pos = labelY + H + Layout.margin;
		// When the comparison is shorter than the default height, the panel shrinks to it, but not
		// below offsetY, and the compare view is cut to its content height and reset.
		if ( pos < this.height )
		{
			// 没能填满，缩减height
			if ( pos < ScreenMetrics.offsetY )
				pos = ScreenMetrics.offsetY;
			this.height = pos;

			compare.height = H;
			compare.reset( ); // 再重设为正确的参数
		}

		TextLabel prompt;
		pos = this.width >> 3;
		y = Layout.margin;
		prompt = new TextLabel( pos, y );
		prompt.setText( MainActivity.instance.getString( R.string.before_equip ), -8643043 );
		prompt.setLeftIcon( R.drawable.icon23 );
		prompt.setEndIcon( R.drawable.icon23, true, true );
		// Both labels are centred on x = width / 8 by moving them left by half their width; the
		// second one sits at the middle of the height.
		prompt.x -= prompt.width >> 1;
		addChild( prompt );

		prompt = new TextLabel( pos, ( this.height - Layout.vGap ) >> 1 );
		prompt.setText( MainActivity.instance.getString( R.string.after_equip ), -8643043 );
		prompt.setLeftIcon( R.drawable.icon23 );
		prompt.setEndIcon( R.drawable.icon23, true, true );
		prompt.x -= prompt.width >> 1;
		addChild( prompt );

		ImageWidget indicator = new ImageWidget( this.width >> 2, this.height >> 1 );
		indicator.setFrameWithFlags( Layout.createFrame( ( this.height * 3 ) >> 2, false, true ),
				true, true );
		indicator.y -= indicator.height >> 1;
		addChild( indicator );

		ItemStack slot;
		if ( oldEquips == null )
			slot = GameState.instance.player.slots[slotIndex];
		else
			slot = oldEquips.getSlot( (short)slotIndex );

		ItemSlot oldSlot = new ItemSlot( -1, ( this.width >> 2 )
				+ ( Layout.margin >> 1 ), Layout.margin << 1, GameState.sizes[0],
				GameState.sizes[1] );
		oldSlot.setAccepting( false );
		addChild( oldSlot );

		prompt = new TextLabel( oldSlot.x + oldSlot.width + Layout.hPad, oldSlot.y );
		prompt.width = ( ( this.width * 5 ) >> 3 ) - prompt.x;
		prompt.height = oldSlot.height;
		prompt.setTextColor( -8643043 );
		prompt.setSingleLine( false );
		addChild( prompt );

		// A slot counts as empty when it is missing, has no item, or has a count of 0 or less; it
		// then shows no item and the no-equipment text.
		if ( slot != null && slot.item != null && slot.count > 0 )
		{
			oldSlot.setTile( slot.item );
			prompt.setPlainText( slot.item.name );
		}
		else
		{
			oldSlot.setTile( (Item3)null );
			prompt.setPlainText( MainActivity.instance.getString( R.string.no_equip ) );
		}

		ItemSlot newSlot = new ItemSlot( -1, ( ( this.width * 5 ) >> 3 )
				+ ( Layout.margin >> 1 ), Layout.margin << 1, GameState.sizes[0],
				GameState.sizes[1] );
		newSlot.setAccepting( false );
		addChild( newSlot );

		prompt = new TextLabel( newSlot.x + newSlot.width + Layout.hPad, newSlot.y );
		prompt.width = this.width - prompt.x - ( Layout.margin >> 1 );
		prompt.height = newSlot.height;
		prompt.setTextColor( -8643043 );
		prompt.setSingleLine( false );
		addChild( prompt );

		newSlot.setTile( newEquip );
		prompt.setPlainText( newEquip.name );

		// The compare view is positioned again and added last, after every other child.
		compare.x = ( this.width >> 2 ) + Layout.hPad;
		compare.y = labelY;
		addChild( compare );
	}

	/**
	 * Shows a skill's name, a divider and a wrapped description. The height starts at half of
	 * offsetY and grows to fit taller content; it never shrinks.
	 */
	public final void layoutInfo( Skill skill, String desc )
	{
		this.width = ( ScreenMetrics.usableWidth * 3 ) >> 2;
		this.height = ScreenMetrics.offsetY >> 1;

		// name
		TextLabel label = new TextLabel( Layout.margin, Layout.margin, this.width
				- ( Layout.margin << 1 ), 0 );
		label.setSingleLine( false );
		label.setErrorText( skill.name, Layout.infoSize );
		addChild( label );

		int y;
		y = label.y + label.height + ( Layout.margin >> 1 );

		// image
		ImageWidget icon;
		icon = new ImageWidget( 0, y );
		icon.setFrameWithFlags( Layout.createFrame( this.width, true, false ), true, true );
		addChild( icon );

		y += icon.height + Layout.spacing;

		// desc
		label = new TextLabel( this.width >> 4, y, ( this.width * 7 ) >> 3, 0 );
		label.setSingleLine( false );
		label.setJustifiedText( desc, true );
		addChild( label );

		y += label.height + Layout.spacing;

		if ( this.height < y )
			this.height = y;
	}

	/**
	 * Shows a skill's description scrolling on the right, and its icon with the name below it in a
	 * left column 3/16 of the usable width wide, centred vertically as a pair. The description is
	 * first measured unwrapped. If it overruns the panel it is rewrapped to the space left;
	 * otherwise the panel narrows to fit it, but not below offsetX.
	 */
	protected final void layoutTooltip( Skill2 skill )
	{
		this.width = ( ScreenMetrics.usableWidth * 3 ) >> 2;
		this.height = ( ScreenMetrics.usableHeight * 5 ) >> 3;

		int labelX = ( this.width >> 2 ) + Layout.hPad;
		int labelY = ( Layout.margin * 3 ) >> 1;

		String desc = skill.describe( true );

		TextLabel label = new TextLabel( 0, 0 );
		label.setSingleLine( false );
		label.setAlignment( 33 );
		label.setJustifiedText( desc, true );

		// r is the right edge the unwrapped text needs: labelX 160, text 300 and margin 10 give
		// 470, so a panel 600 wide shrinks to 470 when offsetX is no larger than that.
		int r = labelX + label.width + Layout.margin;

		if ( r > this.width )
		{
			label.width = this.width - labelX - Layout.margin;
			label.setJustifiedText( desc, false );
			label.measure( false, true );
		}
		else
		{
			if ( r < ScreenMetrics.offsetX )
			{
				r = ScreenMetrics.offsetX;
				label.width = r - labelX - Layout.margin;
			}
			this.width = r;
		}

		// A short text shrinks the panel to the text's height plus two vGaps, but not below a
		// third of the usable height, and the text is centred again. Otherwise the scroll area
		// ends two vGaps above the bottom.
		r = labelY + label.height + ( Layout.vGap << 1 );

		if ( r < this.height )
		{
			if ( r < ScreenMetrics.usableHeight / 3 )
				r = ScreenMetrics.usableHeight / 3;
			this.height = r;
			// centre the text vertically in the shrunk panel
			labelY = ( this.height + ( ( Layout.margin * 3 ) >> 1 ) - ( Layout.vGap << 1 ) - label.height ) >> 1;
		}
		else
			r = this.height;

		KineticPanel scroll = new KineticPanel( labelX, labelY, label.width, r - labelY
				- ( Layout.vGap << 1 ), (byte)0 );
		scroll.setContent( label );
		addChild( scroll );

		// x that centres the icon in the left column.
		r = ( ( ScreenMetrics.usableWidth * 3 ) >> 4 ) - GameState.sizes[0] >> 1;
		ItemSlot slot = new ItemSlot( -1, r, 0, GameState.sizes[0], GameState.sizes[1] );
		slot.setAccepting( false );
		slot.setSkill( skill );
		addChild( slot );

		label = new TextLabel( Layout.hPad, 0, ( ( ScreenMetrics.usableWidth * 3 ) >> 4 )
				- ( Layout.hPad << 1 ), 0 );
		label.setSingleLine( false );
		label.setLeftIcon( R.drawable.icon23 );
		label.setEndIcon( R.drawable.icon23, true, false );
		label.setText( skill.name, -8643043 );
		addChild( label );

		// The icon and name are centred together: the icon's top is half of what remains after
		// both of them and a gap.
		slot.y = ( this.height - slot.height - label.height - Layout.vGap ) >> 1;
		label.y = slot.y + slot.height + Layout.vGap;
	}

	/**
	 * Shows a market order. The first call, or a call for a different item id than the ShopItem
	 * kept in data, builds the whole view: icon and name, divider, owner and type text, a price
	 * box with two amounts, and the item description or a loading text. A call for the same item
	 * only rewrites the two amounts and the description in the children found by their ids.
	 * item.hp and item.exp fill the gold and copper amounts, and item.level is shown as the count.
	 */
	public final void showOrder(final ShopItem item, boolean forSale) {
		ContainerWidget line;		
		int w;
		int h;

		// The instanceof test also covers a null data or a value left there by another builder.
		if (data == null || !(data instanceof ShopItem) || ((ShopItem)data).itemId != item.itemId) {
			ItemSlot slot;
			TextLabel titlebar;
			ImageWidget split;
			
			// top area
			this.width = (ScreenMetrics.usableWidth << 2) / 5;
			this.height = ScreenMetrics.usableHeight * 5 >> 3;
			slot = new ItemSlot(-1, this.width >> 4, this.height >> 4, GameState.sizes[0], GameState.sizes[1]);
			slot.setTile(item.stats);
			addChild(slot);
			
			titlebar = new TextLabel(slot.x + slot.width + mmo3.android.archive.Layout.gap, slot.y,
				this.width - slot.x - slot.width - (this.width >> 4), slot.height);
			titlebar.setLeftIcon(R.drawable.icon23);
			titlebar.setEndIcon(R.drawable.icon23, true, false);
			titlebar.setAlignment(33);
			titlebar.setText(item.stats.name, 0xff7c1e1d);
			addChild(titlebar);
			
			// the split image
			split = new ImageWidget(0, slot.y + slot.height + (this.height >> 4));
			split.setFrameWithFlags(mmo3.android.archive.Layout.createFrame(this.width, true, false), true, true);
			addChild(split);
			
			// middle area
			h = split.y + split.height + mmo3.android.archive.Layout.padding;
			line = new ContainerWidget(17001, 0, h, this.width, this.height - h);
			line.setZOrder(3332);
			addChild(line);
			
			// right side: owner name and order type
			titlebar = new TextLabel(3333, (this.width >> 1) + (this.width >> 4), 0, (this.width >> 1) - (this.width >> 3), 0);
			titlebar.setAlignment(9);
			titlebar.setSingleLine(false);
			// forSale shows the purchase type; otherwise the type shown is consignment, and a
			// count line is added.
			if (forSale) {
				titlebar.setHighlightedText(MainActivity.instance.getString(R.string.orders_owner) + MainActivity.instance.getString(R.string.colon_chn) + item.name + "\n" 
						+ MainActivity.instance.getString(R.string.type) + MainActivity.instance.getString(R.string.colon_chn) 
						+ MainActivity.instance.getString(R.string.purchase));
			} else {
				titlebar.setHighlightedText(MainActivity.instance.getString(R.string.orders_owner) + MainActivity.instance.getString(R.string.colon_chn) + item.name + "\n" 
					+ MainActivity.instance.getString(R.string.type) + MainActivity.instance.getString(R.string.colon_chn) + MainActivity.instance.getString(R.string.consignment) + "\n" 
					+ MainActivity.instance.getString(R.string.count) + MainActivity.instance.getString(R.string.colon_chn) + (int) item.level);
			}
			line.addChild(titlebar);
			
			// price box with gold and copper amounts
			TextLabel label;
			final ImageWidget priceLine = new ImageWidget(3334, titlebar.x, titlebar.height + mmo3.android.archive.Layout.padding + (mmo3.android.archive.Layout.rowHeight >> 1), titlebar.width, (GameState.sizes[1] << 1) + mmo3.android.archive.Layout.rowHeight);
			priceLine.setFrameResizing(R.drawable.button3);
			line.addChild(priceLine);
			
			// price
			label = new TextLabel(mmo3.android.archive.Layout.rowHeight, -mmo3.android.archive.Layout.rowHeight >> 1);
			label.setTextStyled(MainActivity.instance.getString(forSale ? 
					R.string.price_single_colon : R.string.price_total_colon),
					0xffffffff, 0xff2e2405, mmo3.android.archive.Layout.textSize);
			priceLine.addChild(label);
	
			// gold
			int left = priceLine.width - GameState.sizes[1] - (this.width >> 2) >> 1; 
			// left centres an icon and its amount field, each field a quarter of the panel wide,
			// inside the price box.
			ImageWidget icon = new ImageWidget(left, mmo3.android.archive.Layout.rowHeight >> 1, GameState.sizes[0], GameState.sizes[1]);
			icon.setOverlayResizing(R.drawable.gold);
			priceLine.addChild(icon);
	
			label = new TextLabel(3335, icon.x + icon.width, icon.y + mmo3.android.archive.Layout.padding, this.width >> 2,
				icon.height - (mmo3.android.archive.Layout.padding << 1));
			label.setFrameResizing(R.drawable.bg_normal_dark);
			label.setText("" + item.hp, 0xfffcdb7c);
			priceLine.addChild(label);
	
			// copper
			icon = new ImageWidget(left, GameState.sizes[1] + (mmo3.android.archive.Layout.rowHeight >> 1), GameState.sizes[0], GameState.sizes[1]);
			icon.setOverlayResizing(R.drawable.copper);
			priceLine.addChild(icon);
	
			label = new TextLabel(3336, icon.x + icon.width, mmo3.android.archive.Layout.padding + icon.y, this.width >> 2,
					icon.height - (mmo3.android.archive.Layout.padding << 1));
			label.setFrameResizing(R.drawable.bg_normal_dark);
			label.setText("" + item.exp, 0xfffcdb7c);
			priceLine.addChild(label);
			
			// short description area begins
			line.height = (priceLine.y + priceLine.height); 
			// The content block shrinks to end at the price box, and the panel height follows it
			// plus padding; a vertical divider then splits the block in two.
			h = line.height + mmo3.android.archive.Layout.padding;
			this.height = line.y + h;
			split = new ImageWidget(this.width >> 1, titlebar.y);
			split.setFrameWithFlags(mmo3.android.archive.Layout.createFrame(h - titlebar.y, false, true), true, true);
			line.addChild(split);
			
			// item stats not received yet: show a loading tip instead of the description
			if (item.stats.type == 0) {
				// A type of 0 means the stats have not arrived yet. The content block is switched
				// off and the loading text covers it until the update path switches the block back
				// on and turns the loading text off.
				line.setActive(false);
				label = new TextLabel(3339, line.x, line.y, line.width, line.height);
				label.setPlainText(MainActivity.instance.getString(R.string.tip_loading));
				addChild(label);
			} else {
				h = h - titlebar.y - mmo3.android.archive.Layout.padding; // description panel height
				label = new TextLabel(3337, 0, 0, (this.width >> 1) - (this.width >> 3), 0);
				label.setAlignment(9);
				label.setSingleLine(false);
				label.setJustifiedText(item.stats.getDescription(), true);
	
				// The description is centred vertically when it fits in the area beside the price
				// box, and scrolls inside that area otherwise.
				if (label.height <= h) {
					label.x = this.width >> 4;
					label.y = titlebar.y + (h - label.height >> 1); 
					line.addChild(label);
				} else {
					KineticPanel panel = new KineticPanel(this.width >> 4, titlebar.y, (this.width >> 1) - (this.width >> 3), h, (byte)0);
					panel.setZOrder(3338);
					line.addChild(panel);
					panel.setContent(label);
				}
			}
			
			// Keeping the item here sends the next call for the same id down the update path.
			data = item;
		} else {
			// Update path: the block is switched back on, the amounts are rewritten where their
			// labels are found, and a new description label or scroll panel is added, centred
			// against the whole block's height.
			line = (ContainerWidget)findChildById(3332);
			line.setActive(true);
			
			// price
			ContainerWidget priceLine = (ContainerWidget)findChildById(3334);
			if (priceLine != null) {
				TextLabel label = (TextLabel)priceLine.findChildById(3335);
				if (label != null) {
					label.setText("" + item.hp, 0xfffcdb7c);
				}
				
				label = (TextLabel)priceLine.findChildById(3336);
				if (label != null) {
					label.setText("" + item.exp, 0xfffcdb7c);
				}
			}
			
			findChildById(3337);
			
			w = (this.width >> 1) - (this.width >> 3);
			TextLabel label = new TextLabel(3337, 0, 0, w, 0);
			label.setAlignment(9);
			label.setSingleLine(false);
			label.setJustifiedText(item.stats.getDescription(), true);
			
			if (label.height <= line.height) {
				label.x = this.width >> 4;
				label.y = line.height - label.height >> 1;
				line.addChild(label);
			} else { 
				KineticPanel panel = new KineticPanel(this.width >> 4, 0, (this.width >> 1) - (this.width >> 3), line.height, (byte)0);
				panel.setZOrder(3338);
				line.addChild(panel);
				panel.setContent(label);
			}
				
	        Widget loadingTip = findChildById(3339);
	        if (loadingTip != null) {
	        	loadingTip.setActive(false);
	        }
		}
	}

	/**
	 * Shows an item's icon and name in a left column, and its description on the right, scrolling
	 * and optionally headed by type in colour markup. Width and height follow the same
	 * measure-then-wrap-or-shrink rule as layoutTooltip. Here lineHeight holds a horizontal
	 * offset, a quarter of the width plus a gap, which is the description's x; it is later reused
	 * as the left column's width.
	 */
	protected final void layoutItemDetail(Item3 item, String type) {
		this.width = ScreenMetrics.usableWidth * 3 >> 2;
		this.height = ScreenMetrics.usableHeight * 5 >> 3;
		int lineHeight = (this.width >> 2) + mmo3.android.archive.Layout.gap;
		int fixedHeight = mmo3.android.archive.Layout.rowHeight * 3 >> 1;
		TextLabel label = new TextLabel(0, 0);
		ItemSlot slot;
		
		label.setSingleLine(false);
		label.setAlignment(33);
		String text = type == null ? item.getDescription() : 
				(MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease) + type 
						+ MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.new_line) + item.getDescription());
		label.setJustifiedText(text, true);
		
		int w = label.width + lineHeight + mmo3.android.archive.Layout.rowHeight;
		if (w > this.width) {
			label.width = this.width - lineHeight - mmo3.android.archive.Layout.rowHeight;
			label.setJustifiedText(text, false);
			label.measure(false, true);
		} else {
			if (w < ScreenMetrics.offsetX) {
				w = ScreenMetrics.offsetX;
				label.width = w - lineHeight - mmo3.android.archive.Layout.rowHeight;
			}
			this.width = w;
		}
		
		// h is the text height plus the top offset and two paddings. A smaller h shrinks the
		// panel, but not below a third of the usable height, and fixedHeight is recomputed to
		// centre the text.
		int h = label.height + fixedHeight + (mmo3.android.archive.Layout.padding << 1);
		if (h < this.height) {
			this.height = h < ScreenMetrics.usableHeight / 3 ? ScreenMetrics.usableHeight / 3 : h;
			fixedHeight = this.height + (mmo3.android.archive.Layout.rowHeight * 3 >> 1) - (mmo3.android.archive.Layout.padding << 1) - label.height >> 1;
		}
		
		KineticPanel desc = new KineticPanel(lineHeight, fixedHeight, label.width, this.height - fixedHeight - (mmo3.android.archive.Layout.padding << 1), (byte)0);
		desc.setContent(label);
		addChild(desc);
		
		// left area: the item slot
		lineHeight = ScreenMetrics.usableWidth * 3 >> 4;
		slot = new ItemSlot(-1, lineHeight - GameState.sizes[0] >> 1, 0, GameState.sizes[0], GameState.sizes[1]);
		slot.setAccepting(false);
		slot.setTile(item);
		addChild(slot);
		
		// position name below the item slot
		label = new TextLabel(mmo3.android.archive.Layout.gap, 0, lineHeight - (mmo3.android.archive.Layout.gap << 1), 0);
		label.setSingleLine(false);
		label.setLeftIcon(R.drawable.icon23);
		label.setEndIcon(R.drawable.icon23, true, false);
		label.setText(item.name, 0xff7c1e1d);
		addChild(label);
		
		// align item slot and text
		slot.y = this.height - slot.height - label.height - mmo3.android.archive.Layout.padding >> 1;
		label.y = slot.y + slot.height + mmo3.android.archive.Layout.padding;
	}

	/**
	 * Builds the buy or sell order form: a count row, a framed box of gold and copper inputs (unit
	 * price and total when buying, total only when selling), a tip text and a fee box. The four
	 * inputs have ids 1 to 4 and share one InputTipListener, which receives each field together
	 * with its watcher. data starts as {1, 0, 0}, matching the '1' and '0' texts the fields start
	 * with.
	 */
	public final void layoutOrder(ItemStack stack, boolean isBuyOrder){

		this.width  = (ScreenMetrics.usableWidth << 2) / 5;
		this.height = ScreenMetrics.usableHeight * 5 >> 3;
		
		String label;		
		
		//数量
		{
			int leftOffset        = Layout.unit;
			TextLabel countLabel  = new TextLabel(leftOffset, Layout.unit);
			if (isBuyOrder) {
				label = MainActivity.instance.getString(R.string.buy_num_colon);
			} else {
				label = MainActivity.instance.getString(R.string.sell_num_colon);
			}
			countLabel.setTextStyled(label, 0xFFFFFFFF, 0xFF2E2405, Layout.fontSize);
			addChild(countLabel);			
			
			//购买-------数量输入框
			ClickableView countEdit;
			// Selling a single item needs no count input; the count is shown as the text 1
			// instead.
			if(!isBuyOrder && stack.count == 1){
				countEdit = null;
			} else {
				int width = isBuyOrder ? this.width /3 : Layout.unit * 5 >> 1;
				countEdit = new ClickableView(0, leftOffset + countLabel.width + Layout.spacing, countLabel.y - Layout.margin, width, Layout.unit * 3 >> 1);		
			}
			
			//出售-------数量滑动条
			StepSlider countSlider;
			// The slider exists only when selling more than one item. In that case the count box
			// has been created, so the slider's x can be taken from it.
			if(!isBuyOrder && stack.count != 1){
				countSlider = new StepSlider(countEdit.x + countEdit.width + Layout.spacing, countLabel.y, true, (byte) 2);
			} else {
				countSlider = null;
			}
			
			ClickableView priceGoldEdit   = new ClickableView(1, 0, 0);
			ClickableView priceCopperEdit = new ClickableView(2, 0, 0);
			ClickableView totalGoldEdit   = new ClickableView(3, 0, 0);
			ClickableView totalCopperEdit = new ClickableView(4, 0, 0);
			// The fee fields are created as ClickableView but typed and used as labels; the
			// watchers receive them.
			TextLabel feeCopperLabel      = new ClickableView(0, 0);
			TextLabel feeGoldLabel        = new ClickableView(0, 0);
			QuantityWatcher countTracker   = new QuantityWatcher(this, isBuyOrder, countEdit, feeGoldLabel, feeCopperLabel, totalGoldEdit, totalCopperEdit,
					stack, countSlider);
			UnitPriceWatcher priceTracker  = new UnitPriceWatcher(this, isBuyOrder, priceGoldEdit, totalGoldEdit, feeGoldLabel);
			TotalPriceWatcher totalTracker = new TotalPriceWatcher(this, isBuyOrder, priceCopperEdit, totalCopperEdit, feeCopperLabel);
			ProfitRateWatcher rateTracker = new ProfitRateWatcher(this, isBuyOrder, priceGoldEdit, totalGoldEdit, feeGoldLabel);
			ProfitWatcher profitTracker = new ProfitWatcher(this, isBuyOrder, totalCopperEdit, priceCopperEdit, feeCopperLabel);
			InputTipListener tipListener             = new InputTipListener(this, countEdit, countTracker, priceGoldEdit, priceTracker, priceCopperEdit, totalTracker, totalGoldEdit, rateTracker, totalCopperEdit, profitTracker);
			if(isBuyOrder || stack.count != 1){
				countEdit.setFrameResizing(R.drawable.bg_normal);
				countEdit.setText("1", 0xFFFCDB7C);
				countEdit.setClickListener(tipListener);
				addChild(countEdit);
			}
			
			if(!isBuyOrder){
				if(stack.count == 1){
					//只有一个商品
					TextLabel countLabel1 = new TextLabel(countLabel.x + countLabel.width + Layout.padding, countLabel.y);
					countLabel1.setText("1", 0xFF2E2405);
					addChild(countLabel1);
				}else{
					//有滑动条
					countSlider.setRange(1, stack.count);
					// The slider covers 1 to the stack's count and reports to ValueChangeListener,
					// which also gets the count box.
					countSlider.setListener(new ValueChangeListener(this, isBuyOrder, countEdit));
					addChild(countSlider);
				}
			}
			
			//中
			int y = (Layout.unit << 1) + (Layout.gap << 1) + Layout.unit;
			ImageWidget frame;
			//第二行：购买-单价
			if (isBuyOrder) {
				y -= Layout.gap << 1;
				frame = new ImageWidget(leftOffset, y, this.width - 2 * leftOffset, (GameState.sizes[1] << 1) + Layout.unit + Layout.margin);
				frame.setAccepting(true);
				frame.setFrameResizing(R.drawable.button3);
				addChild(frame);

				int labelX;
				//单价 横向
				{
					//label
					TextLabel priceLabel       = new TextLabel(Layout.thumbSize * 4, Layout.unit >> 1);
					priceLabel.setTextStyled(MainActivity.instance.getString(R.string.single_price_colon), 0xFFFFFFFF, 0xFF2E2405, Layout.fontSize);
					priceLabel.height          = GameState.sizes[1];

					frame.addChild(priceLabel);
					// labelX centres the label, two icons and two fields (each a quarter of the
					// panel) inside the box; the total row reuses it so both labels line up.
					labelX = priceLabel.x      = (frame.width - (this.width >> 1) - 2 * GameState.sizes[0] - priceLabel.width - Layout.padding) >> 1;

					//金-铜
					int x                      = priceLabel.x + priceLabel.width + Layout.spacing;
					ImageWidget goldImage1     = new ImageWidget(x, Layout.unit >> 1, GameState.sizes[0], GameState.sizes[1]);
					goldImage1.setOverlayResizing(R.drawable.gold);
					frame.addChild(goldImage1);
					priceGoldEdit.x            = goldImage1.x + goldImage1.width;
					priceGoldEdit.y            = goldImage1.y + Layout.margin;
					priceGoldEdit.width        = this.width >> 2;
					priceGoldEdit.height       = goldImage1.height - (Layout.margin << 1);
					priceGoldEdit.setText("0", 0xFFFCDB7C);
					frame.addChild(priceGoldEdit);

					ImageWidget copperImage1   = new ImageWidget(priceGoldEdit.x + priceGoldEdit.width + Layout.spacing , goldImage1.y, goldImage1.width, goldImage1.height);
					copperImage1.setOverlayResizing(R.drawable.copper);
					frame.addChild(copperImage1);
					priceCopperEdit.x          = copperImage1.x + copperImage1.width;
					priceCopperEdit.y          = priceGoldEdit.y;
					priceCopperEdit.width      = priceGoldEdit.width;
					priceCopperEdit.height     = priceGoldEdit.height;
					priceCopperEdit.setText("0", 0xFFFCDB7C);
					frame.addChild(priceCopperEdit);
				}

				//总价 横向
				{
					//label
					TextLabel totalLabel       = new TextLabel(labelX, (Layout.unit >> 1) + GameState.sizes[0] + Layout.margin);
					totalLabel.setTextStyled(MainActivity.instance.getString(R.string.total_price_colon), 0xFFFFFFFF, 0xFF2E2405, Layout.fontSize);
					totalLabel.height          = GameState.sizes[1];
					frame.addChild(totalLabel);

					//金-铜
					int x                      = totalLabel.x + totalLabel.width + Layout.spacing;
					ImageWidget goldImage2     = new ImageWidget(x, totalLabel.y, GameState.sizes[0], GameState.sizes[1]);
					goldImage2.setOverlayResizing(R.drawable.gold);
					frame.addChild(goldImage2);
					totalGoldEdit.x            = goldImage2.x + goldImage2.width;
					totalGoldEdit.y            = goldImage2.y + Layout.margin;
					totalGoldEdit.width        = this.width >> 2;
					totalGoldEdit.height       = goldImage2.height - (Layout.margin << 1);
					totalGoldEdit.setText("0", 0xFFFCDB7C);
					frame.addChild(totalGoldEdit);

					ImageWidget copperImage2   = new ImageWidget(totalGoldEdit.x + totalGoldEdit.width + Layout.spacing , goldImage2.y, goldImage2.width, goldImage2.height);
					copperImage2.setOverlayResizing(R.drawable.copper);
					frame.addChild(copperImage2);
					totalCopperEdit.x          = copperImage2.x + copperImage2.width;
					totalCopperEdit.y          = totalGoldEdit.y;
					totalCopperEdit.width      = totalGoldEdit.width;
					totalCopperEdit.height     = totalGoldEdit.height;
					totalCopperEdit.setText("0", 0xFFFCDB7C);
					frame.addChild(totalCopperEdit);

				}

				//适配背景色
				priceGoldEdit.setFrameResizing(R.drawable.bg_normal);
				// When buying, the unit price fields take input and the totals only show results;
				// when selling, the totals take input.
				priceGoldEdit.setClickListener(tipListener);
				priceCopperEdit.setFrameResizing(R.drawable.bg_normal);
				priceCopperEdit.setClickListener(tipListener);
				totalGoldEdit.setFrameResizing(R.drawable.bg_normal_dark);
				totalCopperEdit.setFrameResizing(R.drawable.bg_normal_dark);

			} else {
				frame = new ImageWidget(leftOffset, y, this.width - 2 * leftOffset, Layout.unit + GameState.sizes[1] + Layout.margin);
				frame.setAccepting(true);
				frame.setFrameResizing(R.drawable.button3);
				addChild(frame);

				//总价 横向
				{
					//label
					int x                      = Layout.thumbSize * 4;
					TextLabel totalLabel       = new TextLabel(x, Layout.unit >> 1);
					totalLabel.setTextStyled(MainActivity.instance.getString(R.string.total_price_colon), 0xFFFFFFFF, 0xFF2E2405, Layout.fontSize);
					totalLabel.height          = GameState.sizes[1];
					frame.addChild(totalLabel);
					x                          = (frame.width - (this.width >> 1) - 2 * GameState.sizes[0] -  totalLabel.width - Layout.padding) >> 1;
					totalLabel.x               = x;

					//金-铜
					x                          = totalLabel.x + totalLabel.width + Layout.spacing;
					ImageWidget goldImage2     = new ImageWidget(x, Layout.unit >> 1, GameState.sizes[0], GameState.sizes[1]);
					goldImage2.setOverlayResizing(R.drawable.gold);
					frame.addChild(goldImage2);
					totalGoldEdit.x            = goldImage2.x + goldImage2.width;
					totalGoldEdit.y            = goldImage2.y + Layout.margin;
					totalGoldEdit.width        = this.width >> 2;
					totalGoldEdit.height       = goldImage2.height - (Layout.margin << 1);
					totalGoldEdit.setText("0", 0xFFFCDB7C);
					frame.addChild(totalGoldEdit);

					x                          = totalGoldEdit.x + totalGoldEdit.width + Layout.spacing;
					ImageWidget copperImage2   = new ImageWidget(x , goldImage2.y, goldImage2.width, goldImage2.height);
					copperImage2.setOverlayResizing(R.drawable.copper);
					frame.addChild(copperImage2);
					totalCopperEdit.x          = copperImage2.x + copperImage2.width;
					totalCopperEdit.y          = totalGoldEdit.y;
					totalCopperEdit.width      = totalGoldEdit.width;
					totalCopperEdit.height     = totalGoldEdit.height;
					totalCopperEdit.setText("0", 0xFFFCDB7C);
					frame.addChild(totalCopperEdit);
				}

				//背景适配
				totalGoldEdit.setFrameResizing(R.drawable.bg_normal);
				totalGoldEdit.setClickListener(tipListener);
				totalCopperEdit.setFrameResizing(R.drawable.bg_normal);
				totalCopperEdit.setClickListener(tipListener);

			}
			
			//提示
			y += frame.height + Layout.gap;
			TextLabel tipText = new TextLabel(this.width >> 1, y, (this.width >> 1) - Layout.unit, 0);
			tipText.setSingleLine(false);
			tipText.setTextColor(0xFF7C1E1D);
			tipText.setAlignment(33);
			if(isBuyOrder){
				tipText.setHighlightedText(MainActivity.instance.getString(R.string.buy_order_and_iteminfo_input_tip));
			}else{
				tipText.setHighlightedText(MainActivity.instance.getString(R.string.sell_order_and_iteminfo_input_tip));
			}
			// The panel height set next ends a gap below this tip text.
			addChild(tipText);

			//底
			this.height = y + (tipText.height + Layout.gap);
			int buttonX, buttonWidth, buttonHeight;
			ImageWidget button;
			if(isBuyOrder){
				buttonX      = leftOffset;
				y            = tipText.y;
				buttonWidth  = (this.width >> 1) - (leftOffset * 3 >> 1);
				buttonHeight = GameState.sizes[1] + Layout.unit;
				button = new ImageWidget(buttonX, y, buttonWidth, buttonHeight);
			}else{
				buttonX      = leftOffset;
				// The sell fee box is centred vertically against the tip text; the buy fee box
				// starts level with it.
				y            = tipText.y + (tipText.height - GameState.sizes[1] - (Layout.unit * 3 >> 1) >> 1);
				buttonWidth  = (this.width >> 1) - (leftOffset * 3 >> 1);
				buttonHeight = GameState.sizes[1] + Layout.unit;
				button = new ImageWidget(buttonX, y, buttonWidth, buttonHeight);
			}
			button.setFrameResizing(R.drawable.button3);
			addChild(button);

			//button 标签（交易费/保管费）
			{
				int x1       = Layout.leftOffset;
				int y1       = -Layout.unit >> 1;
				TextLabel feeLabel = new TextLabel(x1, y1);
				String text;
				if (isBuyOrder) {
					text = MainActivity.instance.getString(R.string.trade_fees_colon);
				} else {
					text = MainActivity.instance.getString(R.string.custodial_fees_colon);
				}
				feeLabel.setTextStyled(text, 0xFFFFFFFF, 0xFF2E2405, Layout.fontSize);
				button.addChild(feeLabel);
			}
			
			//费用 金-铜（金在上，铜在下）
			{
				// Both fee icons start at the same place. Once the gold field is added, the box
				// grows by one field height, and the copper icon and field move below the gold
				// ones.
				int iconX         = (button.width - GameState.sizes[1] - (this.width >> 2)) >> 1;
				int iconY         = Layout.unit >> 1;
				ImageWidget feeImage = new ImageWidget(iconX, iconY, GameState.sizes[0], GameState.sizes[1]);
				feeImage.setOverlayResizing(R.drawable.copper);
				button.addChild(feeImage);

				feeCopperLabel.x        = feeImage.x + feeImage.width;
				feeCopperLabel.y        = feeImage.y + Layout.margin;
				feeCopperLabel.width    = this.width * 3 >> 4;
				feeCopperLabel.height   = feeImage.height - (Layout.margin << 1);
				feeCopperLabel.setFrameResizing(R.drawable.bg_normal_dark);
				feeCopperLabel.setText("0", 0xFFFCDB7C);
				button.addChild(feeCopperLabel);

				iconX              = feeImage.x;
				iconY              = Layout.unit >> 1;
				ImageWidget feeImage1 = new ImageWidget(iconX, iconY, GameState.sizes[0], GameState.sizes[1]);
				feeImage1.setOverlayResizing(R.drawable.gold);
				button.addChild(feeImage1);

				feeGoldLabel.x          = feeCopperLabel.x;
				feeGoldLabel.y          = feeImage1.y + Layout.margin;
				feeGoldLabel.width      = feeCopperLabel.width;
				feeGoldLabel.height     = feeCopperLabel.height;
				feeGoldLabel.setFrameResizing(R.drawable.bg_normal_dark);
				feeGoldLabel.setText("0", 0xFFFCDB7C);
				button.addChild(feeGoldLabel);

				button.height     += feeGoldLabel.height;
				feeImage.y         = feeGoldLabel.y + feeGoldLabel.height;
				feeCopperLabel.y   = feeGoldLabel.y + feeGoldLabel.height;
			}
			
			data = new int[]{1, 0, 0};
		
		}
	}

    // Builds the order panel: item details on the left, count, gold and copper price inputs and the confirm button on the right.
    public final void buildLayout(ItemStack item, boolean forceSingle, int goldPrice, int copperPrice, DialogButtonAction handler) {
        // Builds a sale or price form with the item on the left and inputs on the right. The count
        // is either a fixed text, or a slider plus a box wired to InputPromptListener. Gold and
        // copper price boxes, ids 1 and 2, share one InputDialogListener, and an OK button with id
        // 8000 reports to handler. data starts as {1, 0, 0}; with a single item or forceSingle,
        // its first entry becomes the stack count.
        width = (ScreenMetrics.usableWidth * 13) >> 4;
        height = (ScreenMetrics.usableHeight * 5) >> 3;
        final int iconLaneWidth = width / 3;
        final int detailHeight = height;
        ImageWidget detailPanel = new ImageWidget(0, 0, iconLaneWidth, detailHeight);
        detailPanel.setAccepting(true);
        detailPanel.setBgColor(-1777979);
        addChild(detailPanel);
        ImageWidget frameWidget = new ImageWidget(0, 0);
        frameWidget.setFrame(R.drawable.corner12, (byte) 3);
        detailPanel.addChild(frameWidget);
        ItemSlot itemSlot = new ItemSlot(-1, GameState.sizes[0] >> 2, GameState.sizes[1] >> 2, GameState.sizes[0], GameState.sizes[1]);
        itemSlot.setShowLabel(false);
        itemSlot.hideExtra();
        itemSlot.setStack(item);
        detailPanel.addChild(itemSlot);
        final int nameX = itemSlot.x + itemSlot.width + Layout.gap;
        final int nameW = detailPanel.width - nameX - Layout.gap;
        final int nameH = (GameState.sizes[1] * 3) >> 1;
        TextLabel nameLabel = new TextLabel(nameX, 0, nameW, nameH);
        nameLabel.setSingleLine(false);
        nameLabel.setLeftIcon(R.drawable.icon23);
        nameLabel.setEndIcon(R.drawable.icon23, true, false);
        nameLabel.setText(item.item.name, -8643043);
        detailPanel.addChild(nameLabel);
        // detailTextX holds a y, the line below the name label, and detailTextW an x of two gaps;
        // the description panel runs from there down to two paddings above the bottom.
        final int detailTextX = nameLabel.y + nameLabel.height + Layout.rowGap;
        final int detailTextW = Layout.gap << 1;
        final int detailTextWidth = detailPanel.width - Layout.gap * 3;
        final int detailTextHeight = detailPanel.height - detailTextX - (Layout.padding << 1);
        KineticPanel detailTextPanel = new KineticPanel(detailTextW, detailTextX, detailTextWidth, detailTextHeight, (byte) 0);
        detailPanel.addChild(detailTextPanel);
        final int labelX = detailTextPanel.width;
        TextLabel descLabel = new TextLabel(0, 0, labelX, 0);
        descLabel.setAlignment(9);
        descLabel.setSingleLine(false);
        descLabel.setJustifiedText(item.item.getDescription(), true);
        detailTextPanel.setContent(descLabel);
        final int toggleX = detailPanel.width;
        ImageWidget toggleHandle = new ImageWidget(toggleX, 0, Layout.sideWidth, height);
        toggleHandle.setBgColor(-13753339);
        addChild(toggleHandle);
        final int panelX = toggleHandle.x + toggleHandle.width;
        final int panelLeftW = width >> 6;
        final int panelLeftH = height;
        ImageWidget panelLeft = new ImageWidget(panelX, 0, panelLeftW, panelLeftH);
        panelLeft.setBgColor(-5793930);
        addChild(panelLeft);
        final int panelRightX = panelLeft.x + panelLeft.width;
        // panelRightW is the centre x of the right column and panelRightH is half the height; the
        // bg1 image is centred on that point.
        final int panelRightW = (width + panelRightX) >> 1;
        final int panelRightH = (height >> 1);
        ImageWidget initPanel = new ImageWidget(panelRightW, panelRightH);
        initPanel.setFrameResizing(R.drawable.bg1);
        initPanel.resizeToFrame();
        initPanel.x -= initPanel.width >> 1;
        initPanel.y -= initPanel.height >> 1;
        addChild(initPanel);
        data = new int[]{1, 0, 0};
        final int countLabelX = (Layout.gap << 1) + panelRightX;
        final int countLabelY = (Layout.rowHeight * 5) >> 1;
        TextLabel countLabel = new TextLabel(countLabelX, countLabelY);
        countLabel.setTextStyled(MainActivity.instance.getString(R.string.count_colon), -1, -13753339, Layout.textSize);
        addChild(countLabel);
        final int sliderX = countLabel.x + countLabel.width + Layout.gap;
        final int sliderY = countLabel.y;
        int sliderStartY = sliderY + countLabel.height;
        if (item.count == 1 || forceSingle) {
            ((int[]) data)[0] = item.count;
            final int maxCountValX = sliderX + Layout.rowHeight;
            final int maxCountValY = countLabel.y;
            final int maxCountValW = width >> 2;
            final int maxCountValH = countLabel.height;
            TextLabel maxCountVal = new TextLabel(maxCountValX, maxCountValY, maxCountValW, maxCountValH);
            maxCountVal.setAlignment(33);
            maxCountVal.setText(item.count + "", -13753339);
            addChild(maxCountVal);
        } else {
            StepSlider countSlider = new StepSlider(sliderX, sliderStartY, true, (byte) 1);
            // Moving the slider up by its own height puts its bottom level with the count label's
            // bottom.
            countSlider.y -= countSlider.height;
            final int atLabelX = sliderX + GameState.sizes[0];
            final int atLabelY = sliderStartY + Layout.padding;
            final int atLabelW = Layout.rowHeight << 1;
            final int atLabelH = Layout.rowHeight + Layout.padding * 3;
            ClickableView atLabel = new ClickableView(atLabelX, atLabelY, atLabelW, atLabelH);
            countSlider.setRange(1, item.count);
            countSlider.setValue(1);
            countSlider.setListener(new NumberChangeListener(this, atLabel));
            addChild(countSlider);
            atLabel.setFrameResizing(R.drawable.button9);
            atLabel.setText("1", -205956);
            QuantityInputListener listener = new QuantityInputListener(this, item, countSlider, atLabel);
            atLabel.setClickListener(new InputPromptListener(this, atLabel, listener));
            addChild(atLabel);
            // The next row starts below the count box.
            sliderStartY = atLabel.height + Layout.rowGap + sliderStartY;
        }
        final int payLabelX = countLabel.x;
        final int payLabelY = sliderStartY + (Layout.padding << 1);
        TextLabel payLabel = new TextLabel(payLabelX, payLabelY);
        payLabel.setTextStyled(MainActivity.instance.getString(R.string.total_price) + MainActivity.instance.getString(R.string.colon_chn), -1, -13753339, Layout.textSize);
        payLabel.height = GameState.sizes[1];
        addChild(payLabel);
        final int currencyMarkX = payLabel.x + payLabel.width + Layout.gap;
        final int currencyMarkY = payLabel.y;
        final int currencyMarkW = GameState.sizes[0];
        final int currencyMarkH = GameState.sizes[1];
        ImageWidget currencyMark = new ImageWidget(currencyMarkX, currencyMarkY, currencyMarkW, currencyMarkH);
        currencyMark.setOverlayResizing(R.drawable.gold);
        addChild(currencyMark);
        final int gold2X = currencyMark.x + currencyMark.width;
        final int gold2Y = payLabel.y + Layout.rowGap;
        final int gold2W = width >> 2;
        final int gold2H = GameState.sizes[1] - Layout.padding;
        int clickListenableButtonId = 1;
        ClickableView gold = new ClickableView(clickListenableButtonId, gold2X, gold2Y, gold2W, gold2H);
        gold.setFrameResizing(R.drawable.button9);
        gold.setText(goldPrice + "", -1);
        addChild(gold);
        GoldPriceInputListener goldListener = new GoldPriceInputListener(this, gold);
        final int currencyMark2X = payLabel.x + payLabel.width + Layout.gap;
        final int currencyMark2Y = payLabel.y + payLabel.height + (Layout.padding << 1);
        final int currencyMark2W = currencyMarkW;
        final int currencyMark2H = currencyMarkH;
        ImageWidget currencyMark2 = new ImageWidget(currencyMark2X, currencyMark2Y, currencyMark2W, currencyMark2H);
        currencyMark2.setOverlayResizing(R.drawable.copper);
        addChild(currencyMark2);
        final int priceY = currencyMark2Y + Layout.rowGap;
        final int priceW = gold2W;
        final int priceH = currencyMark2H - Layout.padding;
        ClickableView price = new ClickableView(2, currencyMark2X + currencyMark2.width, priceY, priceW, priceH);
        price.setFrameResizing(R.drawable.button9);
        price.setText(copperPrice + "", -1);
        addChild(price);
        PriceInputListener priceListener = new PriceInputListener(this, price);
        InputDialogListener priceInputListener = new InputDialogListener(this, gold, goldListener, price, priceListener);
        gold.setClickListener(priceInputListener);
        price.setClickListener(priceInputListener);
        // The OK button spans the right column along the bottom edge.
        final int okButtonY = height - GameState.sizes[1];
        ClickableView okButton = new ClickableView(8000, panelRightX, okButtonY, width - panelRightX, GameState.sizes[1]);
        okButton.setFrameResizing(R.drawable.button10);
        okButton.setSecondaryResizing(R.drawable.button15);
        okButton.setLeftIcon(R.drawable.icon4);
        okButton.setTextStyled(MainActivity.instance.getString(R.string.ok), -205956, -13753339, Layout.textSize);
        okButton.setClickListener(handler);
        addChild(okButton);
    }

    // Builds the buy or sell summary: item, count, total price and fees in gold and copper, and a closing hint.
    public final void buildSummary(ItemStack entry, final int[] priceInfo, boolean isBuy) {
        // Shows a read-only order summary; priceInfo[0] is the count shown beside the item. When
        // buying, each total is the gold or copper entry times the count, and each fee is one
        // percent of that total rounded up: count 3 at 50 gives a total of 150 and a fee of
        // ceil(1.5) = 2. When selling, the entries are shown as the totals unchanged, and each fee
        // is one percent of them, rounded up.
        width = (ScreenMetrics.usableWidth << 2) / 5;
        height = (ScreenMetrics.usableHeight * 5) >> 3;
        final int skillLabelW = Layout.labelWidth;
        final int skillLabelH = Layout.rowHeight;
        TextLabel skillLabel = new TextLabel(skillLabelW, skillLabelH >> 1);
        skillLabel.setTextStyled(MainActivity.instance.getString(isBuy ? R.string.buy_item_colon : R.string.sell_item_colon), -1, -13753339, Layout.textSize);
        skillLabel.height = GameState.sizes[1];
        addChild(skillLabel);
        final int itemSlotX = skillLabel.x + skillLabel.width;
        ItemSlot itemSlot = new ItemSlot(-1, itemSlotX, skillLabelH >> 1, GameState.sizes[0], GameState.sizes[1]);
        itemSlot.setTile(entry.item);
        addChild(itemSlot);
        final int descX = itemSlot.x + itemSlot.width + Layout.cellGap;
        TextLabel descLabel = new TextLabel(descX, skillLabelH >> 1);
        descLabel.height = GameState.sizes[1];
        descLabel.setLeftIcon(R.drawable.icon23);
        descLabel.setEndIcon(R.drawable.icon23, true, false);
        descLabel.setAlignment(33);
        descLabel.setText(entry.item.name, -8643043);
        addChild(descLabel);
        final int countLabelX = descLabel.x + descLabel.width + (Layout.gap << 1);
        TextLabel countLabel = new TextLabel(countLabelX, skillLabelH >> 1);
        countLabel.height = GameState.sizes[1];
        countLabel.setTextStyled(MainActivity.instance.getString(R.string.count_colon), -1, -13753339, Layout.textSize);
        addChild(countLabel);
        final int goldInputX = countLabel.x + countLabel.width + Layout.cellGap;
        TextLabel currencyMark = new TextLabel(goldInputX, skillLabelH >> 1);
        currencyMark.height = GameState.sizes[1];
        currencyMark.setText(priceInfo[0] + "", -13753339);
        addChild(currencyMark);
        final int priceLabelY = (skillLabelH >> 1) + skillLabel.height;
        final int priceLabelW = (width >> 1);
        final int priceLabelH = Layout.rowHeight;
        final int priceLabelX = priceLabelW + Layout.cellGap;
        final int priceLabelXRight = (width >> 1) - Layout.labelWidth - Layout.cellGap;
        // The total box sits in the right half, and the fee box sits at the left at the same
        // height. Both boxes have the same width, so reusing the total box's measures for the fee
        // fields lines the two up.
        ImageWidget priceLabel = new ImageWidget(priceLabelX, priceLabelY + (priceLabelH >> 1), priceLabelXRight, (GameState.sizes[1] << 1) + priceLabelH);
        priceLabel.setFrameResizing(R.drawable.button3);
        addChild(priceLabel);
        final int priceLabelXY = Layout.rowHeight;
        final int priceLabelHY = -Layout.rowHeight;
        final int priceLabelWY = priceLabelH >> 1;
        TextLabel priceLabelText = new TextLabel(priceLabelXY, priceLabelHY + priceLabelWY);
        priceLabelText.setTextStyled(MainActivity.instance.getString(isBuy ? R.string.price_total_colon : R.string.total_income_colon), -1, -13753339, Layout.textSize);
        priceLabel.addChild(priceLabelText);
        final int coin_1X = (Layout.rowHeight * 3) >> 1;
        final int coin_1Y = priceLabelH >> 1;
        final int coin_1W = GameState.sizes[0];
        final int coin_1H = GameState.sizes[1];
        ImageWidget coin_1 = new ImageWidget(coin_1X, coin_1Y, coin_1W, coin_1H);
        coin_1.setOverlayResizing(R.drawable.gold);
        priceLabel.addChild(coin_1);
        final int coin_1WY = coin_1.width + coin_1X;
        final int priceLabel_1WY = priceLabel.width - coin_1WY - ((Layout.rowHeight * 3) >> 1);
        final int priceLabel_1HY = coin_1.height - (Layout.padding << 1);
        TextLabel priceLabel_1 = new TextLabel(coin_1WY, coin_1Y + Layout.padding, priceLabel_1WY, priceLabel_1HY);
        priceLabel_1.setFrameResizing(R.drawable.bg_normal_dark);
        priceLabel.addChild(priceLabel_1);
        final int coin_2X = coin_1.x;
        final int coin_2Y = coin_1Y + coin_1H;
        final int coin_2W = GameState.sizes[0];
        final int coin_2H = GameState.sizes[1];
        ImageWidget coin_2 = new ImageWidget(coin_2X, coin_2Y, coin_2W, coin_2H);
        coin_2.setOverlayResizing(R.drawable.copper);
        priceLabel.addChild(coin_2);
        final int coin_2WY = coin_2X + coin_2W;
        final int coin_2HY = priceLabel.width - coin_2WY - ((Layout.rowHeight * 3) >> 1);
        final int coin_2WY2 = coin_2H - (Layout.padding << 1);
        TextLabel priceLabel_2 = new TextLabel(coin_2WY, coin_2Y + Layout.padding, coin_2HY, coin_2WY2);
        priceLabel_2.setFrameResizing(R.drawable.bg_normal_dark);
        priceLabel.addChild(priceLabel_2);
        final int servileLabelY = (skillLabelH >> 1) + skillLabel.height;
        final int servileLabelH = Layout.rowHeight;
        final int servileLabelX = Layout.labelWidth;
        final int servileLabelXRight = (width >> 1) - Layout.labelWidth - Layout.cellGap;
        ImageWidget servileLabel = new ImageWidget(servileLabelX, servileLabelY + (servileLabelH >> 1), servileLabelXRight, (GameState.sizes[1] << 1) + servileLabelH);
        servileLabel.setFrameResizing(R.drawable.button3);
        addChild(servileLabel);
        final int servileLabelXY = Layout.rowHeight;
        final int servileLabelWXY = -Layout.rowHeight;
        final int servileLabelWY = servileLabelH >> 1;
        TextLabel servileLabelText = new TextLabel(servileLabelXY, servileLabelWXY + servileLabelWY);
        servileLabelText.setTextStyled(MainActivity.instance.getString(isBuy ? R.string.trade_fees_colon : R.string.custodial_fees_colon), -1, -13753339, Layout.textSize);
        servileLabel.addChild(servileLabelText);
        final int coin_3X = (Layout.rowHeight * 3) >> 1;
        final int coin_3Y = servileLabelH >> 1;
        final int coin_3W = GameState.sizes[0];
        final int coin_3H = GameState.sizes[1];
        ImageWidget coin_3 = new ImageWidget(coin_3X, coin_3Y, coin_3W, coin_3H);
        coin_3.setOverlayResizing(R.drawable.gold);
        servileLabel.addChild(coin_3);
        final int coin_3WY = coin_3Y + Layout.padding;
        final int coin_3HY = priceLabel.width - coin_2WY - ((Layout.rowHeight * 3) >> 1);
        final int coin_3WY2 = coin_3H - (Layout.padding << 1);
        TextLabel servileLabel_1 = new TextLabel(coin_2WY, coin_3WY, coin_3HY, coin_3WY2);
        servileLabel_1.setFrameResizing(R.drawable.bg_normal_dark);
        servileLabel.addChild(servileLabel_1);
        final int coin_4X = coin_3.x;
        final int coin_4Y = coin_3Y + coin_3H;
        final int coin_4W = GameState.sizes[0];
        final int coin_4H = GameState.sizes[1];
        ImageWidget coin_4 = new ImageWidget(coin_4X, coin_4Y, coin_4W, coin_4H);
        coin_4.setOverlayResizing(R.drawable.copper);
        servileLabel.addChild(coin_4);
        final int coin_4XY = coin_4X + coin_4W;
        final int coin_4YY = servileLabel.width - coin_4X - coin_4W - ((Layout.rowHeight * 3) >> 1);
        final int coin_4YYY = coin_4H - (Layout.padding << 1);
        TextLabel servileLabel_2 = new TextLabel(coin_4XY, coin_4Y + Layout.padding, coin_4YY, coin_4YYY);
        servileLabel_2.setFrameResizing(R.drawable.bg_normal_dark);
        servileLabel.addChild(servileLabel_2);
        if (isBuy) {
            int xishou = (int) Math.ceil((double) priceInfo[0] * priceInfo[1] / 100);
            int xicishou = (int) Math.ceil((double) priceInfo[0] * priceInfo[2] / 100);
            servileLabel_1.setText(xishou + "", -205956);
            servileLabel_2.setText(xicishou + "", -205956);
            priceLabel_1.setText(priceInfo[1] * priceInfo[0] + "", -205956);
            priceLabel_2.setText(priceInfo[2] * priceInfo[0] + "", -205956);
        } else {
            int xishou = (int) Math.ceil(priceInfo[1] / 100.0);
            int xicishou = (int) Math.ceil(priceInfo[2] / 100.0);
            servileLabel_1.setText(xishou + "", -205956);
            servileLabel_2.setText(xicishou + "", -205956);
            priceLabel_1.setText(priceInfo[1] + "", -205956);
            priceLabel_2.setText(priceInfo[2] + "", -205956);
        }
        final int infoImageW = 0;
        final int infoImageH = priceLabel.y + priceLabel.height + Layout.padding;
        ImageWidget infoImage = new ImageWidget(infoImageW, infoImageH);
        infoImage.setFrameWithFlags(Layout.createFrame(width, true, true), true, true);
        addChild(infoImage);
        final int infoLabelX = Layout.labelWidth;
        final int infoLabelY = infoImageH + (infoImage.height + Layout.rowGap);
        final int infoLabelW = width - (Layout.labelWidth << 1);
        final int infoLabelH = 0;
        TextLabel infoLabel = new TextLabel(infoLabelX, infoLabelY, infoLabelW, infoLabelH);
        infoLabel.setSingleLine(false);
        infoLabel.setTextColor(-8643043);
        infoLabel.setAlignment(33);
        infoLabel.setHighlightedText(isBuy ? MainActivity.instance.getString(R.string.buy_order_and_iteminfo_result_tip) : MainActivity.instance.getString(R.string.sell_order_and_iteminfo_result_tip));
        addChild(infoLabel);
        // The height ends below the closing hint, plus padding.
        height = infoLabelY + (infoLabel.height + Layout.padding);
    }

	/**
	 * Shows a quest's name, a divider and one scrolling text chosen by the quest's state:
	 * finishText for an active, completed quest; acceptText for an active one not yet complete;
	 * the summary for one that can be accepted; and the description otherwise. iw shifts the title
	 * right by that amount. The panel shrinks when the text is shorter than its area.
	 */
	protected final void addItemRow(QuestData quest,int iw){
		width = usableWidthFifths();
		height = ScreenMetrics.usableHeight * 5/8;
		
		TextLabel name_txt = new TextLabel(Layout.margin + iw + Layout.pad, 0);
		name_txt.setLeftIcon(R.drawable.icon23);
		name_txt.setEndIcon(R.drawable.icon23, true, false);		
		name_txt.setTextColor(-8643043);
		name_txt.setHighlightedText(quest.name);
		
		name_txt.y = (ScreenMetrics.usableHeight >> 3) - name_txt.height >> 1;
		this.addChild(name_txt);
		int ly = ScreenMetrics.usableHeight >> 3;
		//lay out CONTENT
		ImageWidget ext = new ImageWidget(0, ly); 
		ext.setFrameWithFlags(Layout.createFrame(width, true, false),true,true);
		this.addChild(ext);
		ly += ext.height + (Layout.vGap << 1);
		
		KineticPanel scroll = new KineticPanel(Layout.inset, ly, width - (Layout.inset << 1), height - Layout.margin, (byte) 0);
		this.addChild(scroll);
		
		ContainerWidget c_panel = new ContainerWidget(17001);
		int ty = 0;
		if(quest.name != null && quest.name.trim().length() > 0)
		{
			TextLabel t_title = new TextLabel(Layout.inset, 0);
			t_title.setAlignment(33);
			t_title.setTextStyled(quest.name, -1, -13753339, Layout.textSize);
			ty += t_title.height + Layout.sectionGap;
			c_panel.addChild(t_title);
		}
				
		TextLabel t_text = new TextLabel(Layout.margin, ty, scroll.width - (Layout.margin << 1),0);
		t_text.setAlignment(33);
		t_text.setSingleLine(false);
		t_text.setTextColor(-13753339);
		if(GameState.findQuest(quest.id) != null){
			if(quest.isComplete()){
				t_text.setJustifiedText(quest.finishText,true);
			}else{
				t_text.setJustifiedText(quest.acceptText,true);
			}
				
		} else if(quest.canAccept()){
				t_text.setJustifiedText(quest.summary,true);
		}else{
				t_text.setJustifiedText(quest.description,true);
		}
		c_panel.addChild(t_text);
		ty += (t_text.height + Layout.sectionGap);
		c_panel.height = ty;
		
		// The scroll area is cut to the text only when the text plus an inset fits inside the
		// default height.
		if(c_panel.height + Layout.inset < height){
			scroll.height = c_panel.height;
			height = ty + ly + Layout.inset; 
		}
		scroll.setContent(c_panel);
		
	}

	/**
	 * Four fifths of the usable width, the width most order and NPC views use.
	 */
	private static int usableWidthFifths() {
		return (ScreenMetrics.usableWidth << 2) / 5;
	}

	/**
	 * Builds the VIP choice: a title, a description, a vertical divider and two stacked buttons
	 * labelled VIP 1 and VIP 2, with ids 1 and 2, all reporting to listen. A button is switched
	 * off and drawn with a paint at alpha 100 when the player is VIP and the task level is above
	 * the button's number: at level 2, only VIP 1 is switched off.
	 */
	public final void buildVipPanel(ClickListener listen){
		width = (int)(ScreenMetrics.usableWidth * 0.75);

		CachedImage cpt = CachedImage.fromResource(R.drawable.girl);
		// sx is the button width. sy holds the portrait's width plus two pads and is used as the
		// title's x offset.
		int sx = (ScreenMetrics.usableWidth >> 2) - (Layout.pad << 3);
		int sy = cpt.getWidth() + (Layout.pad << 1);
		cpt.release();
		int oy = Layout.vGap << 2;
		TextLabel lb_title = new TextLabel(sy - (Layout.vGap << 3 << 1), oy);
		lb_title.setPlainText(MainActivity.instance.getString(R.string.tip_vip));

		int by = Layout.vSpace + lb_title.height;
		ImageWidget bg = new ImageWidget(sx + Layout.hGap + Layout.inset, by);
		this.addChild(bg);
		int tx = bg.x + bg.width + Layout.pad;

		oy += (lb_title.height + (Layout.vGap << 1));
		TextLabel lb_text = new TextLabel(tx, oy, width - Layout.pad - tx,0);
		lb_text.setSingleLine(false);
		lb_text.setJustifiedText(MainActivity.instance.getString(R.string.tip_vip_desc),true);
		lb_text.disableWrap();
		lb_text.setAlignment(1);
		// The buttons start four insets above the end of the text and follow each other with no
		// gaps.
		oy += (lb_text.height + (Layout.vGap << 1)) - (Layout.inset << 2);
		
		for(int i=0;i<2;i++){
			ClickableView btn = new ClickableView(i + 1,Layout.inset,oy,sx,Layout.margin);
			btn.setFrameResizing(R.drawable.button10);
			btn.setSecondaryResizing(R.drawable.button15);
			btn.setText(ResourceStrings.joinParts(new Object[]{R.string.vip,String.valueOf(i+1)}), -13753339);
			btn.setFocusColor(0xffffffff);
			btn.setClickListener(listen);
			if(GameState.instance.player.task.getLevel() > (i+1) && GameState.instance.player.isVip()){
				btn.setActive(false);
				Paint pt = new Paint(ScreenMetrics.paint);
				pt.setAlpha(100);
				btn.paint = pt;
			}
			oy += btn.height;
			this.addChild(btn);
		}
		
		// The height is only known after the buttons are placed, so the divider is sized here,
		// running from below the title to two vSpaces above the bottom.
		this.height = oy + (Layout.vGap << 1);
		bg.setFrameWithoutSize(Layout.createFrame(height - lb_title.height - (Layout.vSpace << 1),false,true));
		bg.resizeOverlayToFrame();
		bg.height = bg.getFrame().getHeight();
		bg.width = Layout.hGap;
		
		this.addChild(lb_title);
		this.addChild(lb_text);
		
	}

	/**
	 * Shows rich text in a scroll area a third of the usable height tall, with a 'no more tips'
	 * box below it that ToggleFieldAction toggles. A taller text gets an inset of extra space at
	 * its end; a shorter one is stretched to fill the area. The height set from offsetY is
	 * replaced at the end by the box's bottom plus two insets.
	 */
	public final void addRichText(RichText rich) {
		this.width = ScreenMetrics.usableWidth  * 3 / 4;
		int tw = width - (Layout.margin << 1);
		int tx = (width - tw) >> 1;
		TextLabel tmp = new TextLabel(tx,0);
		tmp.width = tw;
		tmp.setSingleLine(false);
		tmp.setRichTextAutoHeight(rich);
		tmp.setAlignment(33);
		KineticPanel scbar = new KineticPanel(0, 0, width, (ScreenMetrics.usableHeight) / 3, (byte) 0);
		if (tmp.height > scbar.height) {
			tmp.height += Layout.inset;
		} else {
			tmp.height = scbar.height;
		}

		height = ScreenMetrics.offsetY * 3 >> 1;
		scbar.y = Layout.margin;
		scbar.setContent(tmp);
		this.addChild(scbar);
		int ox = Layout.inset << 1;
		int oy = scbar.y + scbar.height + (Layout.inset << 1);

		ClickableView c = new ClickableView(ox, oy);
		c.setFrameResizing(R.drawable.unselect3);
		c.setSecondaryResizing(R.drawable.select3);
		c.setCaption(MainActivity.instance.getString(R.string.equip_identify_again_no_more_tips));
		// The box is its words' width and two margins each side (its frame's edge is drawn up to
		// a margin wide), the words in the dialog's dark text colour, as the other option boxes
		// (the caption's own white on the box's light fill, cut to the box's 64 px, read "now th").
		c.setHighlightColor2(0xFF2E2405);
		// The box is measured to fit its caption, then widened by four margins.
		c.measure(true, false);
		c.width += Layout.margin << 2;
		c.setClickListener(new ToggleFieldAction(this, c));
		this.addChild(c);
		oy = c.y + c.height + (Layout.inset << 1);
		height = oy;
	}

	/**
	 * Shows rich text in a scrolling box sized by the addTextBlock width rule, with rich.width as
	 * the text width; currentColor is set on rich before layout. The area is capped at five
	 * eighths of the usable height minus two margins. A text shorter than a margin is stretched to
	 * one margin; otherwise half an inset is added below the text. The height is the area plus one
	 * and a half insets.
	 */
	public final void addAlignedText(RichText rich,int alignment) {
		rich.currentColor = -13753339;
		int tw = rich.width;
		int right;
		if(tw < (ScreenMetrics.offsetX-(Layout.margin<<1))){
			width = ScreenMetrics.offsetX;

		}else if(rich.width >(ScreenMetrics.usableWidth  * 3 / 4 - (Layout.margin << 1))){
			width = ScreenMetrics.usableWidth  * 3 / 4;
			tw = width - (Layout.margin << 1);
		}else{
			width = tw + (Layout.margin << 1);
		}
		right = (width - tw) >> 1;
		TextLabel content = new TextLabel(right,0,tw,0);
		content.setSingleLine(false);
		content.setRichTextAutoHeight(rich);
		content.setAlignment(alignment);

		int oy = Layout.inset;
		KineticPanel scbar = new KineticPanel(0, Layout.inset, width, content.height, (byte) 0);
		if (scbar.height > (ScreenMetrics.usableHeight * 5 / 8) - (Layout.margin << 1)) {
			scbar.height = (ScreenMetrics.usableHeight * 5 / 8) - (Layout.margin << 1);
			height = scbar.height + oy + (oy >> 1);
		} else {
			if (scbar.height < Layout.margin) {
				content.height = Layout.margin;
				scbar.height = content.height;
				height = scbar.height + oy + (oy >> 1);
			} else {
				content.height = content.height + (oy>>1);
				scbar.height = content.height;
				height = scbar.height + oy + (oy >> 1);
			}
		}
		scbar.setContent(content);
		this.addChild(scbar);
	}

	/**
	 * Lays out the text as addAlignedText does, with alignment 1, then puts title below it and a
	 * four-frame image below the title. The image plays once, at 250 ms a frame, and tapping it
	 * reports to ToggleAutoAttackAction, which gets this panel. The panel height grows by the
	 * title's height.
	 */
	public final void addTitledText(RichText rich, String title) {
		rich.currentColor = -13753339;
		int tw = rich.width;
		int right;
		if(tw < (ScreenMetrics.offsetX-(Layout.margin<<1))){
			width = ScreenMetrics.offsetX;

		}else if(rich.width >(ScreenMetrics.usableWidth  * 3 / 4 - (Layout.margin << 1))){
			width = ScreenMetrics.usableWidth  * 3 / 4;
			tw = width - (Layout.margin << 1);
		}else{
			width = tw + (Layout.margin << 1);
		}
		right = (width - tw) >> 1;

		TextLabel content = new TextLabel(right,0,tw,0);
		content.setSingleLine(false);
		content.setRichTextAutoHeight(rich);
		content.setAlignment(1);

		int oy = Layout.inset;
		KineticPanel scbar = new KineticPanel(0, Layout.inset, width, content.height, (byte) 0);
		if (scbar.height > (ScreenMetrics.usableHeight * 5 / 8) - (Layout.margin << 1)) {
			scbar.height = (ScreenMetrics.usableHeight * 5 / 8) - (Layout.margin << 1);
			height = scbar.height + oy + (oy >> 1);
		} else {
			if (scbar.height < Layout.margin) {
				content.height = Layout.margin;
				scbar.height = content.height;
				height = scbar.height + oy + (oy >> 1);
			} else {
				content.height = content.height + (oy>>1);
				scbar.height = content.height;
				height = scbar.height + oy + (oy >> 1);
			}
		}
		scbar.setContent(content);
		this.addChild(scbar);
		TextLabel ttl = new TextLabel(0, content.y + content.height,width,GameState.sizes[1]);
		ttl.setPlainText(title);

		this.addChild(ttl);
		// The frames are loaded on every call, and the first frame's size sets the size of the
		// image and its click area.
		CachedImage[] frames = new CachedImage[4];
		frames[0] = CachedImage.fromResource(R.drawable.vip1);
		frames[1] = CachedImage.fromResource(R.drawable.vip2);
		frames[2] = CachedImage.fromResource(R.drawable.vip3);
		frames[3] = CachedImage.fromResource(R.drawable.vip4);
		int fw = frames[0].getWidth();
		int fh = frames[0].getHeight();
		
		AnimatedView nimage = new AnimatedView(0,0,fw,fh);
		nimage.setFrames(frames);
		nimage.frameDelay = 250;
		nimage.setLooping(false);
		ClickableView vip = new ClickableView(width - nimage.width >> 1,ttl.y + ttl.height -Layout.vGap -Layout.vGap ,fw,fh);
		vip.addChild(nimage);
		vip.setClickListener(new ToggleAutoAttackAction(this));
		this.addChild(vip);
		this.height = height + ttl.height;
	}

	/**
	 * Builds one row per entry in list: the rich text, and to its right a box showing 0 that fills
	 * to the right margin. All boxes share SlotClickListener, which gets cntType, the boxes, idxi
	 * and cntSi. data becomes a String array with '0' for each row, matching what the boxes show.
	 */
	public final void addChoiceList(RichText summary, RichText[] list,String[] idxi,byte[] cntType,int[] cntSi) {
		width = ScreenMetrics.usableWidth * 2 / 3;
		height = ScreenMetrics.offsetY;

		TextLabel descTitle = new TextLabel(Layout.margin, Layout.margin, width - (Layout.margin << 1), 0);
		descTitle.setSingleLine(false);
		descTitle.setRichTextAutoHeight(summary);
		this.addChild(descTitle);

		ClickableView[] clicks = new ClickableView[list.length];
		SlotClickListener item_handler = new SlotClickListener(this, cntType, clicks, idxi,cntSi);

		int ty = descTitle.y + descTitle.height + (Layout.vGap << 1);
		data = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			TextLabel content = new TextLabel(Layout.margin, ty);
			content.setRichText(list[i]);
			// Every row is at least one icon tall, so its box keeps a usable height.
			if(content.height < GameState.sizes[1]){
				content.height = GameState.sizes[1];
			}
			this.addChild(content);

			int ccx0 = content.x + content.width;
			int ccy0 = content.y ;
			clicks[i] = new ClickableView(i, ccx0, ccy0 + Layout.cellPad, width - (Layout.margin << 1) - ccx0, content.height - (Layout.cellPad	<< 1));
			clicks[i].setFrameResizing(R.drawable.bg_normal);
			clicks[i].setPadding(Layout.edgeX, 0, Layout.edgeX, 0);
			clicks[i].setAlignment(33);
			clicks[i].setText("0", -1);
			clicks[i].setClickListener(item_handler);
			this.addChild(clicks[i]);
			((String[]) data)[i] = "0";
		}

	}

	/**
	 * Builds an 18-face picker, three rows of six, centred on an offsetX by offsetY panel. Each
	 * button's id is the resource id of face_N.png, with N = row * 6 + column, looked up by name,
	 * and all buttons report to hndl. Five vertical lines follow the first five faces of the first
	 * row and run the full grid height; horizontal lines follow the first two rows.
	 */
	protected final void addFaceGrid(DialogButtonAction hndl) {
        width = ScreenMetrics.offsetX;
        height = ScreenMetrics.offsetY;
		// The frame holds six cells and five gaps across, and three cells and two row spacings
		// down, plus edge padding: cell 40, gap 4 and edge 6 give 240 + 20 + 12 = 272 wide.
		int f_w = 6 * GameState.sizes[0] + (5 * Layout.hGap) + (Layout.edgeX << 1);
		int f_h = 3 * GameState.sizes[1] + (2 * Layout.vSpace) + (Layout.cellPad << 1);
		int fx = (width - f_w) >> 1;
		int fy = (height - f_h) >> 1;
		ImageWidget facePanel = new ImageWidget(fx,fy,f_w,f_h);
		facePanel.setAccepting(true);
		facePanel.setFrameResizing(R.drawable.button16);
		this.addChild(facePanel);
		int cx = Layout.edgeX;
		int cy = Layout.cellPad;
		int index;
		ClickableView head_btn;
		// 3 rows of 6 faces, with separator lines between cells
		for(int i=0;i<3;i++){
			for(int j=0;j< 6;j++){
				index = i * 6 + j;
				// The face number is replaced by its resource id; for example, row 1, column 2
				// gives face_8.png.
				index = Layout.resourceId("face_" + index + ".png", "drawable");
				head_btn = new ClickableView(index,cx,cy,GameState.sizes[0], GameState.sizes[1]);
				head_btn.setTextColor(-995735);
				head_btn.setOverlayResizing(index);
				head_btn.setClickListener(hndl);
				facePanel.addChild(head_btn);
				cx += GameState.sizes[1];

				if(i==0 && j<5){
					ImageWidget sline = new ImageWidget(cx,cy);
					sline.setFrameWithFlags(Layout.createFrame(f_h - (Layout.cellPad << 1),false,false), true, true);
					facePanel.addChild(sline);
				}
				cx += Layout.hGap;
			}
			cx = Layout.edgeX;
			cy += GameState.sizes[1];

			if(i<2){
				ImageWidget hline = new ImageWidget(cx,cy);
				hline.setFrameWithFlags(Layout.createFrame(f_w - (Layout.edgeX << 1),true,false), true, true);
				facePanel.addChild(hline);
			}

			cy += Layout.vSpace;
		}

	}

	/**
	 * 构造物品选择面板
	 */
	protected final void buildDialog(final boolean nestedSelector,
			final boolean allowFlip, final ClickListener object) {
		// 定义控件的宽和高
		width = ScreenMetrics.usableWidth * 3 >> 2;
		// The left two thirds hold the 5 by 7 grid under a tab strip. A dark stripe and a thin
		// divider separate it from the right column, which holds the name, a scrolling description
		// and an OK button with id 8000 that reports to object. With nestedSelector, a count box
		// sits in the grid's bottom right, with a count label to its left. The tabs are bag 1, bag
		// 2 and, with allowFlip, the pet shelf; they report to ItemGridListener with the grid and
		// the handler.
		height = ScreenMetrics.usableHeight * 3 >> 2;

		// 左侧区域右边的竖条
		int titleWidth;
		ImageWidget imgTitle;
		titleWidth = width * 2 / 3;
		imgTitle = new ImageWidget(titleWidth, 0,
				Layout.stripWidth, height);
		imgTitle.setBgColor(-13753339);
		addChild(imgTitle);

		// 竖条后面的长条
		ImageWidget imgDialog;
		int xLine, widthLine;
		xLine = imgTitle.x + imgTitle.width;
		widthLine = width >> 6;
		imgDialog = new ImageWidget(xLine, 0, widthLine, height);
		imgDialog.setBgColor(-5793930);
		addChild(imgDialog);

		// 右侧区域的起始x坐标
		xLine = imgDialog.x + imgDialog.width;

		// 显示名称的宽
		int wName;
		// 显示名称的x坐标
		int xName;
		// 名称的y坐标
		int yDialog;
		yDialog = Layout.charHeightHalf * 3 >> 2;
		xName = Layout.sideMargin + xLine;
		wName = width - xLine - (Layout.sideMargin << 1);
		TextLabel labelTitle = new TextLabel(
				xName, yDialog, wName, (Layout.charHeightHalf << 1) + Layout.verticalSpace);
		labelTitle.setSingleLine(true);
		labelTitle.setOverlayResizing(R.drawable.icon23);
		labelTitle.setEndIcon(R.drawable.icon23, true, false);
		labelTitle.setTextColor(-8643043);
		addChild(labelTitle);

		// 更新y坐标到名称下方
		yDialog += labelTitle.height + Layout.lineSpacing;

		// 右下角的确认按钮
		ClickableView btnDialog;
		int yButton, haButton;
		yButton = height - GameState.sizes[1];
		haButton = GameState.sizes[1];
		btnDialog = new ClickableView(8000, xLine, yButton, width - xLine, haButton);
		btnDialog.setFrameResizing(R.drawable.button10);
		btnDialog.setSecondaryResizing(R.drawable.button15);
		btnDialog.setOverlayResizing(R.drawable.icon4);
		btnDialog.setTextStyled(MainActivity.instance.getString(R.string.ok),
				-205956, -13753339,
				Layout.fontSize);
		btnDialog.setClickListener(object);
		addChild(btnDialog);

		// 描述区域的x坐标
		int xTextBox;
		xTextBox = Layout.innerMargin + xLine;
		// 描述区域从名称下方一直到按钮上方
		final KineticPanel p;
		p = new KineticPanel(xTextBox, yDialog, width - xLine - Layout.sideMargin,
				btnDialog.y - yDialog, (byte) 0);
		addChild(p);

		// 滚动面板中的描述文本
		final TextLabel labelContent;
		labelContent = new TextLabel(0, 0, p.width, 0);
		labelContent.setSingleLine(false);
		labelContent.setAlignment(9);
		p.setContent(labelContent);

		// 标签栏的高度
		int yArrow;
		yArrow = Layout.charHeightHalf * 5 >> 1;
		final ImageWidget ivSelect;
		ivSelect = new ImageWidget(0, yArrow - Layout.lineSpacing, width * 2 / 3,
				height - yArrow + Layout.lineSpacing);
		ivSelect.setAccepting(true);
		ivSelect.setFrameResizing(R.drawable.button10_2);
		addChild(ivSelect);

		// 数量按钮的宽和高
		int countWidth = Layout.measureText("999") + (Layout.innerMargin << 1);
		int countHeight = Layout.charHeightHalf + (Layout.buttonPadding << 1);

		// 格子之间的横向和纵向间距
		int xMiddleCol = ivSelect.width - GameState.sizes[0] * 7 >> 3;
		// Spare space is split between the cells. Across, it is what seven cell widths leave,
		// divided by eight (width 400 and cell 40 give 15); down, it is what five rows leave,
		// divided by six. These values place the count box.
		int yMiddleRow = (ivSelect.height - GameState.sizes[1] * 5) / 6;

		final ClickableView increaseButton;
		if (nestedSelector) {
			// The count box sits in the bottom-right corner, inside those margins. yArrow is
			// borrowed for its y and then set back to the tab height.
			xName = ivSelect.width - xMiddleCol - countWidth - Layout.itemGap;
			yArrow = ivSelect.height - yMiddleRow - countHeight;
			increaseButton = new ClickableView(xName, yArrow,
					countWidth - Layout.buttonPadding, countHeight);
			yArrow = Layout.charHeightHalf * 5 >> 1;
		} else
			increaseButton = null;

		final TextLabel decreaseButton;
		// decreaseButton is a text label placed at the count box and then moved left by its own
		// width, so the label ends where the box begins.
		if (nestedSelector)
			decreaseButton = new TextLabel(increaseButton.x,
					increaseButton.y);
		else
			decreaseButton = null;

		if (increaseButton != null) {
			increaseButton.setFrameResizing(R.drawable.button9);
			increaseButton.setText("1", -205956);
			increaseButton.setClickListener(new ItemSelectListener(this, increaseButton));
			ivSelect.addChild(increaseButton);

			// 数量按钮左边的说明文字
			decreaseButton.setTextStyled(MainActivity.instance.getString(R.string.count_colon),
					-1, -13753339,
					Layout.fontSize);
			decreaseButton.x -= decreaseButton.width;
			decreaseButton.height = increaseButton.height;
			ivSelect.addChild(decreaseButton);
		}

		final AnimatedView tabContent;
		tabContent = new AnimatedView(0, 0, GameState.coronaSize[0], GameState.coronaSize[1]);
		tabContent.setFrames(GameState.coronaFrames);

		final TabStrip tabStrip;
		tabStrip = new TabStrip(0, 0, ScreenMetrics.offsetX, yArrow, true);

		// 选中物品时更新名称和描述
		final TouchAdapter handler;
		handler = new ItemPickHandler(this, tabContent,
				tabStrip, labelTitle, labelContent, p,
				increaseButton, decreaseButton);

		// 物品格子，5列7行
		final ItemGrid listPanel;
		listPanel = new ItemGrid(0, 0,
				ivSelect.width, ivSelect.height, 5, 7, Layout.itemGap, handler);
		if (nestedSelector) {
			listPanel.updateClipRect();
		}
		ivSelect.addChild(listPanel);
		// The count button sits in the grid's free last row; brought over the grid, taps reach it.
		if (increaseButton != null) {
			ivSelect.bringChildToFront(increaseButton);
		}

		tabStrip.setBackgroundIds(R.drawable.lable2_s,
				R.drawable.lable2);
		tabStrip.setItemStyle(Layout.tabTextSize, -13753339,
				0, -1, -1,
				Layout.fontSize, -13753339);
		// 标签：两个背包，可选宠物栏
		String[] str;
		if (allowFlip)
			str = new String[3];
		else
			str = new String[2];
		str[0] = MainActivity.instance.getString(R.string.bag) + "1";
		str[1] = MainActivity.instance.getString(R.string.bag) + "2";
		if (allowFlip)
			str[2] = MainActivity.instance.getString(R.string.pet_shelf);
		// A negative spacing makes neighbouring tabs overlap by one item gap.
		tabStrip.setItems(str, -Layout.itemGap,
				new ItemGridListener(this, listPanel, handler));
		addChild(tabStrip);

		// 背包中从第20格开始的32个物品
		final ItemStack[] docSynthesize;
		// The first page covers 32 slots starting at slot 20, so the player's slot array must have
		// at least 52 entries. data's first value repeats that start index, and its second the
		// count box's starting 1.
		docSynthesize = new ItemStack[32];
		for (int i = 0; i < docSynthesize.length; i++) {
			docSynthesize[i] = GameState.instance.player.slots[i + 20];
		}

		addChild(tabContent);
		data = new int[]{20, 1};

		listPanel.setItems(docSynthesize);
		handler.onPress(listPanel.getSlot(0), 0, 0);
	}

	/**
	 * 建造选项列表界面
	 */
	public final void showSelectionList(String[] strings,
			OnSelectListener callback) {
		// Builds a plain option menu whose background drawBackground paints. Width comes from the
		// widest option. A narrow list gets offsetX, or three quarters of the usable width when
		// descriptionWidth is above offsetX. A wide list gets the dialog's inner width. Anything
		// else gets its own width plus four frame margins. A divider sits on top, and the menu
		// scrolls below it.
		loaded = true;
		backgroundColor = -1777979;
		// 先进行宽度的计算
		int listWidth = Layout.maxTextWidth(strings);
		int descriptionWidth = Layout.measureText(null);
		// 根据文本宽度设置面板的宽度
		if (listWidth < ScreenMetrics.offsetX - (Layout.frameMargin << 2)) {
			if (descriptionWidth > ScreenMetrics.offsetX)
				width = ScreenMetrics.usableWidth * 3 >> 2;
			else
				width = ScreenMetrics.offsetX;
		} else if (listWidth > PopupDialog.innerWidth - (Layout.frameMargin << 2))
			// 内容过宽时使用最大宽度
			width = PopupDialog.innerWidth;
		else
			width = listWidth + (Layout.frameMargin << 2);

		final int margin = Layout.frameMargin;
		final ImageWidget background;
		background = new ImageWidget(0, margin);
		background.setFrameWithFlags(Layout.createFrame(width, true, false), true, true);
		addChild(background);

		final int layoutY;
		layoutY = background.height + margin;

		// 菜单选项
		final MenuList contentLayout;
		contentLayout = new MenuList(width, 0);
		contentLayout.updateClipRect();
		contentLayout.setOnSelectListener(callback);
		// No stroke colour (0): the rows keep the label's dark text, which reads on the dialog's light
		// fill (white text, which a positive value sets, did not).
		contentLayout.addTexts(
				strings, 0);

		final KineticPanel panel;
		panel = new KineticPanel(0, layoutY, contentLayout.width,
				contentLayout.height, (byte) 0);

		// A menu as tall as the dialog's inner height minus a frame margin, or taller, is cut to
		// that height and scrolls, and the panel height is left as it was. A shorter menu sets the
		// panel height to fit it.
		if (panel.height >= PopupDialog.innerHeight - Layout.frameMargin)
			panel.height = PopupDialog.innerHeight - Layout.frameMargin;
		else
			height = panel.height + layoutY;

		panel.setContent(contentLayout);
		addChild(panel);
	}

	/**
	 * 装备重新鉴定界面，每个附加属性一行
	 */
	protected final void buildIdentifyItems(String[] params,
			Integer[] itemIdentifyCount, Short[] newValues, String needIdentify) {
		// 此对话框的宽和高
		width = ScreenMetrics.offsetX * 6 >> 2;
		// Builds one row per affix in params. Each string is split on '_' into a buff id byte, the
		// current value, and a range taken from the third and fourth parts. With newValues, each
		// row also shows an arrow and the new value. Every row ends with a lock button, and data
		// holds a '0' per row. The cost text follows, then the locks saved in needIdentify are
		// restored by clicking their buttons.
		height = ScreenMetrics.usableHeight * 2 / 3;

		// 当前行的y坐标
		int yLine;
		yLine = Layout.charHeightHalf << 1;
		final TextLabel[] oldValue;
		final TextLabel[] equaliseHeight;
		final ImageWidget[] arrow;
		final TextLabel[] newValue;
		final TextLabel[] range;
		final ClickableView[] btn;
		// 属性名、旧值、箭头、新值、范围、锁按钮
		oldValue = new TextLabel[params.length];
		equaliseHeight = new TextLabel[params.length];
		arrow = new ImageWidget[params.length];
		newValue = new TextLabel[params.length];
		range = new TextLabel[params.length];
		btn = new ClickableView[params.length];

		itemCounts = itemIdentifyCount;
		int count = params.length;

		// 每个属性的锁定状态
		data = new String[params.length];

		int arrowX;
		String[] temp;
		for (int i = 0; i < params.length; i++) {
			((String[]) data)[i] = "0";
			temp = params[i].split("_");
			// 属性名
			arrowX = Layout.charHeightHalf;
			oldValue[i] = new TextLabel(arrowX,
					yLine, (width << 1) / 9, 0);
			// Without new values there is no arrow column, so the name moves a little to the
			// right.
			if (newValues == null)
				oldValue[i].x = (Layout.charHeightHalf << 1);
			oldValue[i].setSingleLine(false);
			oldValue[i].setAlignment(33);
			oldValue[i].setTextStyled(
					Buff.nameOf(Byte.parseByte(temp[0])) + ":",
					-205956, -13753339,
					Layout.fontSize);
			addChild(oldValue[i]);
			// 当前值
			arrowX = oldValue[i].x + oldValue[i].width;
			equaliseHeight[i] = new TextLabel(arrowX,
					yLine, ((width << 1) / 9 - (Layout.charHeightHalf << 1)),
					0);
			equaliseHeight[i].setSingleLine(false);
			equaliseHeight[i].setAlignment(33);
			equaliseHeight[i].setText("+" + temp[1], -13753339);
			addChild(equaliseHeight[i]);

			if (newValues != null) {
				// 箭头
				arrowX = equaliseHeight[i].x + equaliseHeight[i].width;
				arrow[i] = new ImageWidget(arrowX,
						Layout.lineSpacing + yLine);
				arrow[i].setFrameResizing(R.drawable.gameicon_29_2);
				addChild(arrow[i]);

				// 新属性
				arrowX = arrow[i].x + arrow[i].width + Layout.charHeightHalf;
				newValue[i] = new TextLabel(arrowX, yLine,
						((width << 1) / 9) - (Layout.charHeightHalf << 1), 0);
				newValue[i].setSingleLine(false);
				newValue[i].setAlignment(33);
				// The new value's colour is then set by comparing it as a number with the current
				// part: higher, lower and equal each get their own colour.
				newValue[i].setText("+" + newValues[i], -13753339);
				// 比旧值高显示绿色，低显示红色
				if (newValues[i].shortValue() > Integer.parseInt(temp[1]))
					newValue[i].setTextColor(0xFF00FF00);
				else if (newValues[i].shortValue() < Integer.parseInt(temp[1]))
					newValue[i].setTextColor(0xFFFF0000);
				else
					newValue[i].setTextColor(-13753339);
				addChild(newValue[i]);

				// 显示范围
				arrowX = newValue[i].x + newValue[i].width;
				range[i] = new TextLabel(arrowX, yLine, width
						/ 3 + (Layout.charHeightHalf), 0);
				range[i].setSingleLine(false);
				range[i].setAlignment(33);
				range[i].setCaption("(" + temp[2] + "-" + temp[3] + ")");
				range[i].setTextColor(-13753339);
				addChild(range[i]);
			} else {
				// 显示范围
				arrowX = equaliseHeight[i].x + equaliseHeight[i].width;
				range[i] = new TextLabel(arrowX, yLine,
						((width / 3) - (Layout.charHeightHalf << 1)), 0);
				range[i].setSingleLine(false);
				range[i].setAlignment(33);
				range[i].setCaption("(" + temp[2] + "-" + temp[3] + ")");
				range[i].setTextColor(-13753339);
				addChild(range[i]);
			}

			// 锁定按钮
			int lockY = yLine - (Layout.lineSpacing << 1);
			if (newValues != null) {
				arrowX = width - GameState.sizes[1]
						- Layout.charHeightHalf;
				btn[i] = new ClickableView(i, arrowX, lockY, GameState.sizes[1],
						GameState.sizes[1]);
			} else {
				arrowX = width - GameState.sizes[1] * 2;
				btn[i] = new ClickableView(i, arrowX, lockY, GameState.sizes[1],
						GameState.sizes[1]);
			}
			btn[i].setSecondaryResizing(R.drawable.icon_lock);
			btn[i].setOverlayResizing(R.drawable.icon_unlock);
			btn[i].setCaption(" ");
			// Each button gets its own IdentifyToggleListener, and all of them share the button
			// array and the row count.
			btn[i].setClickListener(new IdentifyToggleListener(this, count, btn));
			addChild(btn[i]);

			// 下一行的y坐标
			yLine = oldValue[i].height + ((Layout.lineSpacing) << 2) + yLine;
		}

		arrowX = Layout.charHeightHalf << 2;

		// 提示消息
		final TextLabel windTip;
		windTip = new TextLabel(arrowX, yLine);
		windTip.setSingleLine(false);
		windTip.setText(MainActivity.instance.getString(R.string.equip_identify_again_need_money), -13753339);
		windTip.setAlignment(33);
		addChild(windTip);

		// 每种消耗：需要数量及当前拥有数量
		description = new RichText(Layout.charHeightHalf);
		description.currentColor = -13753339;
		// Each cost line appears only when its count is non-zero, and shows the count needed and,
		// in brackets, how many the player has.
		if (itemIdentifyCount[0].intValue() != 0) {
			description.appendText(GameState.stoneName);
			description.appendText(" x " + itemIdentifyCount[0] + " ");
			description.appendText("(" + MainActivity.instance.getString(R.string.equip_identify_now));
			description.appendText(GameState.stoneName);
			description.appendText(" x " + GameState.instance.player.getAttackCount() + ")");
			description.appendText(MainActivity.instance.getString(R.string.new_line));
		}
		if (itemIdentifyCount[1].intValue() != 0) {
			description.appendText(GameState.scrollName);
			description.appendText(" x " + itemIdentifyCount[1] + " ");
			description.appendText("(" + MainActivity.instance.getString(R.string.equip_identify_now));
			description.appendText(GameState.scrollName);
			description.appendText(" x " + GameState.instance.player.getDefenseCount() + ")");
			description.appendText(MainActivity.instance.getString(R.string.new_line));
		}
		if (itemIdentifyCount[2].intValue() != 0) {
			description.appendText(GameState.crystalName);
			description.appendText(" x " + itemIdentifyCount[2] + " ");
			description.appendText("(" + MainActivity.instance.getString(R.string.equip_identify_now));
			description.appendText(GameState.crystalName);
			description.appendText(" x " + GameState.instance.player.getSupportCount() + ")");
			description.appendText(MainActivity.instance.getString(R.string.new_line));
		}

		int descriptionWidth = description.width;
		int yLock;
		yLock = Layout.charHeightHalf << 2;
		arrowX = windTip.y + windTip.height;
		// The cost label sits four half-character heights from the left, directly below the tip;
		// the local names yLock and arrowX hold that x and y.
		infoBox = new TextLabel(yLock, arrowX, descriptionWidth, 0);
		infoBox.setSingleLine(true);
		infoBox.setRichText(description);
		infoBox.setAlignment(33);
		addChild(infoBox);
		// The height ends two half-character heights below the cost label.
		height = (Layout.charHeightHalf << 1) + infoBox.height + infoBox.y;
		// needIdentify is a comma list matched to rows by position. Each entry ending in '1'
		// clicks that row's lock button, so the list must not have more entries than params.
		if (needIdentify != null) {
			Log.d("HK", "identifyAgainCache:" + needIdentify);
			String[] checkIdentify = needIdentify.split(",");
			for (int i = 0; i < checkIdentify.length; i++) {
				// 上次锁定的属性恢复锁定状态
				if (checkIdentify[i].endsWith("1"))
					btn[i].fireClick();
			}
		}
	}

	/**
	 * Builds a result list: a scrolling MenuList made from the Vector in data[0], an empty hint
	 * over the same area, and, when titles is given, tabs that report to ResultTabListener with
	 * data, the list, listener, the panel and the hint. The parameter data hides the field; only
	 * the last line writes the field, as {0}. The list shows when the first page has entries, and
	 * the hint shows when it is empty.
	 */
	protected final void buildResultList(String[] titles,
			Object[] data, boolean forbiddenFlag,
			String emptyHint, OnSelectListener callback) {
		// 宽度占用屏幕宽的0.75
		width = ScreenMetrics.usableWidth * 3 >> 2;
		height = ScreenMetrics.usableHeight * 5 >> 3;
		final int tabHeight = Layout.charHeightHalf * 5 >> 1;
		// 列表项的点击监听
		final ListItemClickAction listener;
		listener = new ListItemClickAction(this, titles, data);
		final KineticPanel panel;
		// The list starts a font size below the tab row.
		panel = new KineticPanel(0, Layout.fontSize + tabHeight, width,
				height - tabHeight, (byte) 0);
		final MenuList menuWidget;
		menuWidget = new MenuList(width, 0);
		menuWidget.updateClipRect();
		menuWidget.setKeepSelection(false);
		menuWidget.setOnSelectListener(callback);
		menuWidget.setItems(MenuList.createItems((Vector) data[0], width,
				Layout.charHeightHalf * 5 >> 1, forbiddenFlag, listener));
		panel.setContent(menuWidget);
		addChild(panel);

		// 列表为空时显示的提示
		final TextLabel nothingWidget;
		nothingWidget = new TextLabel(panel.x, panel.y, panel.width, panel.height);
		addChild(nothingWidget);

		if (emptyHint != null)
			nothingWidget.setTextStyled(emptyHint, -1,
					-13753339, Layout.fontSize);

		if (titles != null) {
			final TabStrip tabStrip;
			tabStrip = new TabStrip(0, 0, ScreenMetrics.usableWidth / 3, tabHeight, true);
			tabStrip.setBackgroundIds(R.drawable.lable3_s,
					R.drawable.lable3);

			tabStrip.setItemStyle(Layout.tabTextSize,
					-13753339, 0,
					-1, -1, Layout.fontSize,
					-13753339);

			tabStrip.setItems(titles,
					-Layout.itemGap, new ResultTabListener(this, data,
							menuWidget, listener, panel,
							nothingWidget));
			// The tab strip is added at the front of the children.
			addChildToFront(tabStrip);
		}
		{
			final ImageWidget winBackground;
			winBackground = new ImageWidget(0, tabHeight);
			winBackground.setFrameWithFlags(Layout.createFrame(width, true, false), true, true);
			addChild(winBackground);
		}

		if (((Vector) data[0]).size() > 0) {
			panel.setActive(true);
			nothingWidget.setActive(false);
		} else {
			panel.setActive(false);
			nothingWidget.setActive(true);
		}
		this.data = new int[]{0};
	}

    /**
     * Builds two columns: tab labels scrolling down a dark left column with a divider image on its
     * edge, and a framed scroll area on the right. ItemChoiceListener receives the message label,
     * texts and the scroll area. The content panel starts with no size and is sized from its
     * frame. The first text is shown at the start when there is one.
     */
    public final void initLayout(String[] labels, RichText[] texts) {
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
        contentPanel.width = contentFrame.width - (Layout.pad << 1);
        contentPanel.height = contentFrame.height - (Layout.pad << 1);
        contentPanel.setContent(message);
        contentFrame.addChild(contentPanel);
        message.width = contentPanel.width;
        if (texts != null && texts.length > 0) {
            message.setRichTextAutoHeight(texts[0]);
        }
    }

    /**
     * Works in two calls. When entries is null or dismissable is false, the panel shows a loading
     * text with id 3333 at offsetX by offsetY and returns. A later call with entries switches that
     * text off, turns on the painted background, builds a divider and a scrolling menu of the
     * entries, and then asks host to relayout for the new size.
     */
    public final void setOptions(ClickableView[] entries, boolean dismissable, OnSelectListener listener) {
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
        // Width follows the widest entry: at least offsetX and at most the dialog's inner width;
        // in the second case every entry is narrowed to the panel's width.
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
        title.setFrameWithFlags(Layout.createFrame(this.width, true, false), true, true);
        addChild(title);
        int listTop = title.height + gap;
        MenuList menu = new MenuList(this.width, 0);
        menu.updateClipRect();
        menu.setOnSelectListener(listener);
        menu.setItems(entries);
        KineticPanel contentPanel = new KineticPanel(0, listTop, menu.width, menu.height, (byte) 0);
        // A menu as tall as the inner height minus a gap, or taller, scrolls in a panel of the
        // full inner height; a shorter menu sets the height to fit it.
        if (contentPanel.height >= PopupDialog.innerHeight - Layout.gap) {
            contentPanel.height = PopupDialog.innerHeight - Layout.gap;
            this.height = PopupDialog.innerHeight;
        } else {
            this.height = contentPanel.height + listTop;
        }
        contentPanel.setContent(menu);
        addChild(contentPanel);
        if (this.host != null) {
            this.host.relayout();
        }
    }

    /**
     * Builds an NPC's menu: its label as the title, a divider, then a scrolling column with the
     * NPC's title and description and one button row for each entry that passes its checks. Each
     * button id is a row kind from the ACTION constants combined with the row index, and all rows
     * share IndexedTileAction. A repair row is added whenever the NPC has shop names. Returns
     * whether any entry or special case was added; data keeps the Npc for handleAction.
     */
    public final boolean layoutNpc(Npc npc, int topOffset) {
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
        npcFrame.setFrameWithFlags(Layout.createFrame(this.width, true, false), true, true);
        addChild(npcFrame);
        int nextOffset2 = frameOffset + npcFrame.height + (Layout.margin << 1);
        KineticPanel contentPanel = new KineticPanel(0, nextOffset2, this.width, this.height - nextOffset2, (byte) 0);
        addChild(contentPanel);
        int font2 = 0;
        ContainerWidget listHost = new ContainerWidget(17001);
        if (npc.nameText != null && npc.nameText.trim().length() > 0) {
            TextLabel npcTitleLabel = new TextLabel(Layout.pad, 0);
            npcTitleLabel.setAlignment(33);
            npcTitleLabel.setTextStyled(npc.nameText, -1, -13753339, Layout.textSize);
            listHost.addChild(npcTitleLabel);
            font2 = npcTitleLabel.height + Layout.rowGap + 0;
        }
        if (npc.descText != null && npc.descText.trim().length() > 0) {
            TextLabel npcDescLabel = new TextLabel(Layout.gap, font2, this.width - (Layout.gap << 1), 0);
            npcDescLabel.setSingleLine(false);
            npcDescLabel.setTextColor(-13753339);
            npcDescLabel.setAlignment(33);
            npcDescLabel.setJustifiedText(npc.descText, true);
            listHost.addChild(npcDescLabel);
            font2 += npcDescLabel.height + Layout.rowGap;
        }
        IndexedTileAction actionListener = new IndexedTileAction(this);
        boolean hasEntries = false;
        // Button ids keep the row kind in the high bits and the row index in the low bits.
        QuestData[] dbSkills = GameState.instance.player.skillBook;
        if (dbSkills != null) {
            for (int i = 0; i < dbSkills.length; i++) {
                QuestData skill = dbSkills[i];
                // A quest from the player's book appears when its target is the current map and
                // its repeatType is this NPC's tile id; complete and incomplete quests get
                // different badges.
                if (skill != null && skill.targetId == GameState.currentMapId && skill.repeatType == npc.tileId) {
                    ClickableView skillButton = new ClickableView(0x8000 | i, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.buttonHeight);
                    skillButton.setFrameResizing(R.drawable.button10);
                    skillButton.setSecondaryResizing(R.drawable.button15);
                    skillButton.setBadge(GameState.icoEffect.createAnimation(skill.isComplete() ? 2 : 3, false));
                    skillButton.setText(skill.name, -13753339);
                    skillButton.setFocusColor(-1);
                    skillButton.setClickListener(actionListener);
                    listHost.addChild(skillButton);
                    font2 += skillButton.height + Layout.rowGap;
                    hasEntries = true;
                }
            }
        }
        if (npc.tasks != null) {
            for (int i2 = 0; i2 < npc.tasks.size(); i2++) {
                QuestData questData = (QuestData) npc.tasks.elementAt(i2);
                // An NPC task is offered only when it is not active, not finished, can be
                // accepted, and no active quest has its subType.
                if (GameState.findQuest(questData.id) == null && !GameState.isQuestDone(questData.id)
                        && questData.canAccept() && GameState.findByTypeId(questData.subType) == null) {
                    ClickableView questButton = new ClickableView(0x10000 | i2, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.buttonHeight);
                    questButton.setFrameResizing(R.drawable.button10);
                    questButton.setSecondaryResizing(R.drawable.button15);
                    questButton.setBadge(GameState.icoEffect.createAnimation(0, false));
                    questButton.setText(questData.name, -13753339);
                    questButton.setFocusColor(-1);
                    questButton.setClickListener(actionListener);
                    listHost.addChild(questButton);
                    font2 += questButton.height + Layout.rowGap;
                    // A schoolLevel of 0 never matches, so target keeps its previous value
                    // unless a quest id matches.
                    if (SchoolTips.schoolLevel != 0 && SchoolTips.schoolLevel == questData.id) {
                        this.target = questButton;
                    }
                    hasEntries = true;
                }
            }
        }
        // Dialog options are shown only for NPCs where isTypeFive is true, each checked by
        // checkQuestCondition with its next and extra values; the item, shop and quest rows below
        // are checked the same way with their own arrays.
        if (npc.isTypeFive() && npc.dialogTexts != null && npc.dialogTexts.length > 0) {
            for (int i3 = 0; i3 < npc.dialogTexts.length; i3++) {
                if (GameState.checkQuestCondition(npc.dialogNext[i3], npc.dialogExtra[i3])) {
                    ClickableView itemButton = new ClickableView(0x18000 | i3, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.buttonHeight);
                    itemButton.setFrameResizing(R.drawable.button10);
                    itemButton.setSecondaryResizing(R.drawable.button15);
                    itemButton.setText(npc.dialogTexts[i3], -13753339);
                    itemButton.setFocusColor(-1);
                    itemButton.setClickListener(actionListener);
                    listHost.addChild(itemButton);
                    font2 += itemButton.height + Layout.rowGap;
                    hasEntries = true;
                }
            }
        }
        // Item rows are skipped while the player has subordinates.
        if (!GameState.instance.player.hasSubordinates() && npc.itemNames != null && npc.itemNames.length > 0) {
            for (int i4 = 0; i4 < npc.itemNames.length; i4++) {
                if (GameState.checkQuestCondition(npc.itemCounts[i4], npc.itemFlags[i4])) {
                    ClickableView actionButton = new ClickableView(0x20000 | i4, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.buttonHeight);
                    actionButton.setFrameResizing(R.drawable.button10);
                    actionButton.setSecondaryResizing(R.drawable.button15);
                    actionButton.setLeftIcon(R.drawable.icon_in_battle);
                    actionButton.setText(npc.itemNames[i4], -13753339);
                    actionButton.setFocusColor(-1);
                    actionButton.setClickListener(actionListener);
                    listHost.addChild(actionButton);
                    font2 += actionButton.height + Layout.rowGap;
                    hasEntries = true;
                }
            }
        }
        if (npc.shopNames != null && npc.shopNames.length > 0) {
            for (int num = 0; num < npc.shopNames.length; num++) {
                if (GameState.checkQuestCondition(npc.shopPrices[num], npc.shopFlags[num])) {
                    ClickableView chapterButton = new ClickableView(0x28000 | num, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.buttonHeight);
                    chapterButton.setFrameResizing(R.drawable.button10);
                    chapterButton.setSecondaryResizing(R.drawable.button15);
                    chapterButton.setLeftIcon(R.drawable.gameicon_24);
                    chapterButton.setText(npc.shopNames[num], -13753339);
                    chapterButton.setFocusColor(-1);
                    chapterButton.setClickListener(actionListener);
                    listHost.addChild(chapterButton);
                    font2 += chapterButton.height + Layout.rowGap;
                    hasEntries = true;
                }
            }
            // The repair row's id, 196608, is 0x30000, which is ACTION_OPEN with index 0; this row
            // does not count toward hasEntries.
            ClickableView repairButton = new ClickableView(196608, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.buttonHeight);
            repairButton.setFrameResizing(R.drawable.button10);
            repairButton.setSecondaryResizing(R.drawable.button15);
            repairButton.setText(MainActivity.instance.getString(R.string.repair_equipment), -13753339);
            repairButton.setFocusColor(-1);
            repairButton.setClickListener(actionListener);
            listHost.addChild(repairButton);
            font2 += repairButton.height + Layout.rowGap;
        }
        if (npc.questNames != null && npc.questNames.length > 0) {
            int menuButtonIndex = -1;
            // While inMenu is set, the weapon type picks which quest row shows the learn dialog:
            // types 1, 5, 7 and 10 pick row 0, and types 6, 8 and 9 pick row 1. Any other type
            // clears inMenu, calls setDIFlag and still counts as having entries.
            if (GameState.instance.player.inMenu) {
                switch (GameState.instance.player.getWeaponType()) {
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
                if (menuButtonIndex == -1) {
                    GameState.instance.player.inMenu = false;
                    PlayerCharacter.setDIFlag();
                    hasEntries = true;
                }
            }
            for (int i5 = 0; i5 < npc.questNames.length; i5++) {
                if (GameState.checkQuestCondition(npc.questRewards[i5], npc.questFlags[i5])) {
                    ClickableView craftButton = new ClickableView(0x38000 | i5, Layout.pad, font2, this.width - (Layout.pad << 1), Layout.buttonHeight);
                    craftButton.setFrameResizing(R.drawable.button10);
                    craftButton.setSecondaryResizing(R.drawable.button15);
                    craftButton.setText(npc.questNames[i5], -13753339);
                    craftButton.setFocusColor(-1);
                    craftButton.setClickListener(actionListener);
                    listHost.addChild(craftButton);
                    font2 += craftButton.height + Layout.rowGap;
                    // Only the chosen row, and only when it passes its condition, makes the dialog
                    // run ShowLearnDialogAction when it is destroyed.
                    if (GameState.instance.player.inMenu && i5 == menuButtonIndex) {
                        popupDialog.setDestroyListener(new ShowLearnDialogAction(this, craftButton, popupDialog));
                        hasEntries = true;
                    }
                }
            }
        }
        listHost.height = font2;
        // A short list shrinks the scroll area and the panel. If the panel then falls below a
        // third of the usable height, it is raised to that and the list is centred in the space
        // below the divider.
        if (listHost.height < contentPanel.height) {
            contentPanel.height = listHost.height;
            this.height = contentPanel.height + nextOffset2;
            if (this.height < ScreenMetrics.usableHeight / 3) {
                this.height = ScreenMetrics.usableHeight / 3;
                contentPanel.y = ((this.height - nextOffset2) - contentPanel.height >> 1) + nextOffset2;
            }
        }
        // One row gap is always added at the bottom.
        this.height += Layout.rowGap;
        contentPanel.setContent(listHost);
        this.data = npc;
        // While the dispatcher's state type is 1, NPCs with speed 84 and 83 add a close button to
        // the host: submit flag and attack tent respectively; the attack button's action carries
        // the tile id as a byte.
        if (ResultDispatcher.getState().type == 1) {
            if (npc.speed == 84) {
                hasEntries = true;
                popupDialog.addCloseButton(MainActivity.instance.getString(R.string.submit_flage), new OpenWindowAction(this));
            }
            byte tentIndex = (byte) npc.tileId;
            if (npc.speed == 83) {
                hasEntries = true;
                popupDialog.addCloseButton(MainActivity.instance.getString(R.string.atk_tent), new ConfirmTentAttackAction(this, tentIndex));
            }
        }
        return hasEntries;
    }

    /**
     * Builds a centred, scrolling text as addTextBlock does, but with gaps instead of margins and
     * a minimum of one pad, then a 'no more tips' box below it, kept in identifyButton and toggled
     * by ToggleFlagAction.
     */
    protected final void setTitle(String title) {
        int labelWidth = Layout.measureText(title);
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
        // Text taller than three quarters of the usable height minus 1.5 gaps is cut to that
        // height and scrolls, with a gap above it; shorter text is centred.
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
        this.identifyButton.setSecondaryResizing(R.drawable.select3);
        this.identifyButton.setPlainText(MainActivity.instance.getString(R.string.equip_identify_again_no_more_tips));
        this.identifyButton.setClickListener(new ToggleFlagAction(this));
        addChild(this.identifyButton);
        this.height += this.identifyButton.height + (Layout.pad << 1);
    }

    /**
     * Opens the item picker with both the count box and the pet shelf tab.
     */
    protected final void showDialog(ClickListener closeAction) {
        buildDialog(true, true, closeAction);
    }

    /**
     * Shows rich text with a StepSlider below it that runs from 1 to maxVal, starts at 1 and
     * reports to IntSliderListener; data starts as {1}. The text is placed four pads in and two
     * pads down.
     */
    protected final void showHeader(RichText details, int maxVal) {
        this.width = (ScreenMetrics.offsetX * 5) >> 2;
        this.height = (ScreenMetrics.usableHeight * 2) >> 2;
        int labelX = Layout.pad << 1;
        int availableWidth = details.width;
        details.currentColor = -13753339;
        TextLabel message = new TextLabel(Layout.pad << 2, labelX, availableWidth, 0);
        message.setSingleLine(false);
        message.setRichTextAutoHeight(details);
        message.setAlignment(33);
        addChild(message);
        int sliderTop = message.y + message.height + Layout.pad;
        StepSlider slider = new StepSlider(0, sliderTop, true, (byte) 2);
        slider.x = Layout.pad << 2;
        slider.setRange(1, maxVal);
        slider.setValue(1);
        slider.setListener(new IntSliderListener(this));
        addChild(slider);
        this.data = new int[]{1};
    }

	/**
	 * Builds a three-field money form. The left third holds a heading, the three currency names,
	 * and the player's three counters drawn over the same area. The right side holds gold, silver
	 * and copper inputs, ids 1 to 3, which share MoneyInputListener. data starts as {0, 0, 0},
	 * matching the '0' each field shows.
	 */
	protected final void updateClipRect() {
		width = (ScreenMetrics.usableWidth * 3) >> 2;
		height = ScreenMetrics.offsetY;
		int leftWidth = width / 3;
		int leftColumn = height;
		ImageWidget left = new ImageWidget(0, 0, leftWidth, leftColumn);
		left.setBgColor(0xffe4dec5);

		addChild(left);

		ImageWidget overlay = new ImageWidget(0, 0);
		overlay.setFrame(R.drawable.corner12, (byte) 3);
		overlay.resizeToFrame();
		left.addChild(overlay);

		int space = Layout.unit >> 1;
		TextLabel label = new TextLabel(0, space, left.width, Layout.unit * 5 >> 1);
		label.setFrameResizing(R.drawable.icon23);
		label.setEndIcon(R.drawable.icon23, true, false);
		label.setAlignment(36);
		label.setPlainText(MainActivity.instance.getString(R.string.max_donate_money));
		left.addChild(label);

		int top = label.y + label.height;

		RichText rt = new RichText(Layout.unit);
		rt.setColor(0xff2e2405);
		rt.appendText(MainActivity.instance.getString(R.string.gold));
		rt.appendText(MainActivity.instance.getString(R.string.new_line));
		rt.appendText(MainActivity.instance.getString(R.string.silver));
		rt.appendText(MainActivity.instance.getString(R.string.new_line));
		rt.appendText(MainActivity.instance.getString(R.string.copper));
		label = new TextLabel(Layout.unit >> 1, top, left.width - Layout.unit, this.height - top - Layout.unit);
		label.setAlignment(9);
		label.setActive(false);
		label.setRichText(rt);
		left.addChild(label);

		// Player values shown over the same area as the tips
		String stats = GameState.instance.player.getCounterA() + MainActivity.instance.getString(R.string.new_line) + GameState.instance.player.getCounterB() + MainActivity.instance.getString(R.string.new_line) + GameState.instance.player.getCounterC();
		label = new TextLabel(label.x, label.y, label.width, label.height);
		label.setAlignment(10);
		label.setActive(false);
		label.setPlainText(stats);
		left.addChild(label);

		ImageWidget middleColumn = new ImageWidget(left.x + left.width, 0, Layout.frameWidth, this.height);
		middleColumn.setBgColor(0xff2e2405);

		addChild(middleColumn);

		int vGap = Layout.unit;
		int buttonHeight = GameState.sizes[1];
		// startY is a quarter of the height left after the three rows and one unit: height 300,
		// unit 10 and rows of 40 give 42, so gold sits at 52, silver at 52 + 40 + 42 = 134 and
		// copper at 216.
		int startY = (height - vGap - buttonHeight * 3) >> 2;
		int contentWidth = (width >> 6);
		int middleWidth = middleColumn.x + middleColumn.width;

		int contentHeight = this.height;
		ImageWidget spacer = new ImageWidget(middleWidth, 0, contentWidth, contentHeight);
		spacer.setBgColor(0xffa79776);
		addChild(spacer);
		middleWidth += spacer.width;

		// Background centered in the remaining right area
		ImageWidget divider = new ImageWidget((middleWidth + (this.width)) >> 1, this.height >> 1);
		// The bg1 image is centred in the area right of the stripes by moving it left and up by
		// half its size.
		divider.setFrameResizing(R.drawable.bg1);
		divider.resizeToFrame();
		int contentX = -(divider.width >> 1);
		int contentY = -(divider.height >> 1);
		divider.x += contentX;
		divider.y += contentY;
		addChild(divider);

		int goldY = startY + vGap;
		ImageWidget goldIcon = new ImageWidget(middleWidth + Layout.unit, goldY, GameState.sizes[0], GameState.sizes[1]);
		goldIcon.setFrameResizing(R.drawable.gold);
		addChild(goldIcon);
		int labelX = goldIcon.x + goldIcon.width + Layout.hGap;
		int labelY = goldIcon.y + Layout.vGap;
		ClickableView goldLabel = new ClickableView(1, labelX, labelY, this.width - labelX - (Layout.unit * 3 >> 1), goldIcon.height - (Layout.vGap << 1));
		goldLabel.setFrameResizing(R.drawable.bg_normal);
		goldLabel.setPadding(Layout.margin << 1, 0, Layout.margin << 1, 0);
		goldLabel.setAlignment(33);
		goldLabel.setText("0", 0xfffcdb7c);
		addChild(goldLabel);

		int silverY = goldIcon.height + startY + goldY;
		ImageWidget silverIcon = new ImageWidget(middleWidth + Layout.unit, silverY, GameState.sizes[0], GameState.sizes[1]);
		silverIcon.setFrameResizing(R.drawable.silver);
		addChild(silverIcon);
		int siverLabelY = silverIcon.y + Layout.vGap;
		ClickableView silverLabel = new ClickableView(2, labelX, siverLabelY, this.width - labelX - (Layout.unit * 3 >> 1), silverIcon.height - (Layout.vGap << 1));
		silverLabel.setFrameResizing(R.drawable.bg_normal);
		silverLabel.setPadding(Layout.margin << 1, 0, Layout.margin << 1, 0);
		silverLabel.setAlignment(33);
		silverLabel.setText("0", 0xfffcdb7c);
		addChild(silverLabel);

		int copperY = silverY + (silverIcon.height + startY);
		ImageWidget copperIcon = new ImageWidget(middleWidth + Layout.unit, copperY, GameState.sizes[0], GameState.sizes[1]);
		copperIcon.setFrameResizing(R.drawable.copper);
		addChild(copperIcon);
		int copperLabelY = copperIcon.y + Layout.vGap;
		ClickableView copperLabel = new ClickableView(3, labelX, copperLabelY, this.width - labelX - (Layout.unit * 3 >> 1), copperIcon.height - (Layout.vGap << 1));
		copperLabel.setFrameResizing(R.drawable.bg_normal);
		copperLabel.setPadding(Layout.margin << 1, 0, Layout.margin << 1, 0);
		copperLabel.setAlignment(33);
		copperLabel.setText("0", 0xfffcdb7c);
		addChild(copperLabel);

		MoneyInputListener listener = new MoneyInputListener(this, goldLabel, silverLabel, copperLabel);
		goldLabel.setClickListener(listener);
		silverLabel.setClickListener(listener);
		copperLabel.setClickListener(listener);
		this.data = new int[]{0, 0, 0};
	}

	/**
	 * Builds a centred, scrolling message as addTextBlock does, but with paddings instead of
	 * margins and a minimum of one unit, then a 'no more tips' box kept in checkBox and toggled by
	 * ToggleOptionAction. The message label is switched off.
	 */
	protected final void showMessage(String message){

		// Width follows the measured text, limited to 3/4 of the screen
		int maxWidth = ScreenMetrics.usableWidth * 3 >> 2;
		int messageWidth = Layout.measureText(message);


		if(messageWidth < (ScreenMetrics.offsetX - (Layout.padding << 1))){
			width = ScreenMetrics.offsetX;
		}else if(messageWidth > maxWidth - (Layout.padding << 1)){
			width = maxWidth;
			messageWidth = width - (Layout.padding << 1);
		}else{
			width = messageWidth + (Layout.padding << 1);
		}

		int messageX = width - messageWidth >> 1;

		TextLabel label = new TextLabel(messageX, 0, messageWidth, 0);
		label.setActive(false);
		if(message != null && message.trim().length() > 0){
			label.setJustifiedText(message, true);
		}
		label.setAlignment(33);
		KineticPanel panel = new KineticPanel(0, 0, width, label.height, (byte) 0);

		// The text scrolls when it is taller than 3/4 of the screen
		if(panel.height > (ScreenMetrics.usableHeight * 3 >> 2) - (Layout.padding * 3 >> 1)){
			panel.height = (ScreenMetrics.usableHeight * 3 >> 2) - (Layout.padding * 3 >> 1);
			height = panel.height + (Layout.padding * 3 >> 1);
			panel.y = Layout.padding;
		}else if(panel.height < Layout.unit){
			panel.height = Layout.unit;
			height = panel.height + (Layout.padding << 1);
			panel.y = (height - panel.height) >> 1;
		}else{
			height = panel.height + (Layout.padding << 1);
			panel.y = (height - panel.height) >> 1;
		}

		panel.setContent(label);

		addChild(panel);

		int offset = Layout.unit << 1;

		checkBox = new ClickableView(offset, panel.y + panel.height + (Layout.unit << 1));
		checkBox.setFrameResizing(R.drawable.unselect3);
		checkBox.setSecondaryResizing(R.drawable.select3);
		checkBox.setPlainText(MainActivity.instance.getString(R.string.equip_identify_again_no_more_tips));
		checkBox.setClickListener(new ToggleOptionAction(this));
		addChild(checkBox);

		height += checkBox.height + (Layout.unit << 1);


	}

	/**
	 * Builds an inset editor: four number buttons in a cross (top, left, right, bottom), each
	 * labelled and showing the current ScreenMetrics.insets entry, all sharing
	 * BoundsInputListener. The button ids match the inset indexes: 0 left, 1 top, 2 right, 3
	 * bottom. If the insets are missing, they are first created as four zeros. data is a separate
	 * four-int copy of them.
	 */
	protected final void buildBoundsEditor() {

		width = (ScreenMetrics.usableWidth * 3) >> 2;
		height = (ScreenMetrics.usableHeight * 3) >> 2;

		host.showSelection = true;

		TextLabel label = new TextLabel(Layout.padding + Layout.unit + Layout.hGap, 0);
		label.setFrameResizing(R.drawable.icon23);
		label.setEndIcon(R.drawable.icon23, true, false);
		label.setTextColor(0xff7c1e1d);
		label.setActive(false);
		label.setHighlightedText(MainActivity.instance.getString(R.string.tip_need_restart_to_affect));
		label.y = ((ScreenMetrics.usableHeight >> 3) - label.height) >> 1;
		addChild(label);

		int y = ScreenMetrics.usableHeight >> 3;

		ImageWidget frame = new ImageWidget(0, y);
		frame.setFrameWithFlags(Layout.createFrame(width, true, false), true, true);
		addChild(frame);

		y += frame.height + (Layout.vGap << 1);

		// Buttons laid out as a cross: top, left, right, bottom
		ClickableView[] views = new ClickableView[2 << 1];
		label = new TextLabel(width >> 1, y + Layout.vGap);
		label.setPlainText(MainActivity.instance.getString(R.string.set_top_bounds));
		label.x -= label.width >> 1;
		addChild(label);

		y += label.height + (Layout.vGap << 1);

		// The top and bottom buttons are a 16th of the usable width wide and start a 32nd left of
		// the panel's middle, which centres them; the left and right buttons sit a gap to either
		// side of the top button's column.
		ClickableView top = views[1] = new ClickableView(1, (width >> 1) - (ScreenMetrics.usableWidth >> 5), y, ScreenMetrics.usableWidth >> 4, GameState.sizes[1]);
		top.setFrameResizing(R.drawable.button9);
		top.setSecondaryResizing(R.drawable.button16_s);
		addChild(top);

		y += top.height + Layout.vGap;
		ClickableView left = views[0] = new ClickableView(0, top.x - Layout.hGap - (ScreenMetrics.usableWidth >> 4), y, ScreenMetrics.usableWidth >> 4, GameState.sizes[1]);
		left.setFrameResizing(R.drawable.button9);
		left.setSecondaryResizing(R.drawable.button16_s);
		addChild(left);
		label = new TextLabel(Layout.padding, left.y + (left.height >> 1), left.x - Layout.padding, 0);
		label.setHighlightedText(MainActivity.instance.getString(R.string.set_left_bounds));
		label.y -= label.height >> 1;
		addChild(label);

		ClickableView middle = views[2] = new ClickableView(2, top.x + top.width + Layout.hGap, y, ScreenMetrics.usableWidth >> 4, GameState.sizes[1]);
		middle.setFrameResizing(R.drawable.button9);
		middle.setSecondaryResizing(R.drawable.button16_s);
		addChild(middle);
		label = new TextLabel(middle.x + middle.width, middle.y + (middle.height >> 1), width - middle.x - middle.width - Layout.padding, 0);
		label.setHighlightedText(MainActivity.instance.getString(R.string.set_right_bounds));
		label.y -= label.height >> 1;
		addChild(label);

		y += middle.height + Layout.vGap;

		ClickableView bottom = views[3] = new ClickableView(3, (width >> 1) - (ScreenMetrics.usableWidth >> 5), y, ScreenMetrics.usableWidth >> 4, GameState.sizes[1]);
		bottom.setFrameResizing(R.drawable.button9);
		bottom.setSecondaryResizing(R.drawable.button16_s);
		addChild(bottom);

		y += bottom.height + Layout.vGap;

		label = new TextLabel(width >> 1, y + Layout.vGap);
		label.setPlainText(MainActivity.instance.getString(R.string.set_bottom_bounds));
		label.x -= label.width >> 1;
		addChild(label);

		height = label.y + label.height + (Layout.vGap << 1);


		BoundsInputListener listener = new BoundsInputListener(this);
		if (ScreenMetrics.insets == null) ScreenMetrics.insets = new int[4];
		left.setText(MainActivity.instance.getString(R.string.empty_string) + ScreenMetrics.insets[0], 0xfffcdb7c);
		top.setText(MainActivity.instance.getString(R.string.empty_string) + ScreenMetrics.insets[1], 0xfffcdb7c);
		middle.setText(MainActivity.instance.getString(R.string.empty_string) + ScreenMetrics.insets[2], 0xfffcdb7c);
		bottom.setText(MainActivity.instance.getString(R.string.empty_string) + ScreenMetrics.insets[3], 0xfffcdb7c);
		left.setShadowColor(0xff2e2405);
		top.setShadowColor(0xff2e2405);
		middle.setShadowColor(0xff2e2405);
		bottom.setShadowColor(0xff2e2405);
		left.setClickListener(listener);
		top.setClickListener(listener);
		middle.setClickListener(listener);
		bottom.setClickListener(listener);

		// Working copy of the current insets
		this.data = new int[views.length];
		for (int i = 0; i < ScreenMetrics.insets.length; ++i) {
			((int[]) this.data)[i] = ScreenMetrics.insets[i];
		}
	}

    /**
     * Runs the action for a layoutNpc button id; data must hold the Npc from that call. Missions
     * from the book or from the NPC's tasks open MissionPanel up to player level 20. Above that
     * level they open a new popup showing the mission, with an accept or submit button when the
     * player is not busy. The other kinds dispose host and then send a packet, open a scene, or
     * open the menu.
     */
    public final void handleAction(int actionId) {
    	// High bits select the action, the low 15 bits the entry index.
    	int type = actionId & 0xFFFF8000;
    	// The index must stay below 0x8000 so the two parts don't mix: id 0x28003 gives kind
    	// 0x28000 and index 3.
    	int index = actionId & 0x7FFF;
    	
    	Npc npc = (Npc)data;
    	
    	switch(type) {
    	case ACTION_SLOT_MISSION:
    	case ACTION_NPC_MISSION: {
			QuestData data;
			if(type == ACTION_SLOT_MISSION) {
				data = GameState.instance.player.skillBook[index];
			}else {
				data = (QuestData)npc.tasks.elementAt(index);
			}

			// Up to level 20, a mission that is active or not yet done opens MissionPanel, and
			// nothing else happens.
			if(GameState.instance.player.level <= 20) {
				if(data != null &&
					   (GameState.findQuest(data.id) != null || 
						!GameState.isQuestDone(data.id))) {
					MissionPanel dlg = new MissionPanel(npc,data,host);
					dlg.show();
				}
				break;
			}

			Log.d("HK","showMissionDialog in InfoContainer");
			if(data != null &&
				   (GameState.findQuest(data.id) != null || 
							!GameState.isQuestDone(data.id))) {
				
				detailWindow = new PopupDialog((byte)0, true, 16001);
				detailWindow.setText(MainActivity.instance.getString(R.string.npc));
				MissionAcceptAction dlg = new MissionAcceptAction(this, data, npc);
										
				// An active quest shows its submit view when complete and the NPC view otherwise.
				// A quest not yet taken shows the accept view when it can be accepted. Both
				// buttons are left out while the player is busy.
				if(GameState.findQuest(data.id) != null) {
					if(data.isComplete()) {
			            detailWindow.showMission(npc, data, true, true);
			            if(!GameState.instance.player.isBusy()) {
	            	    	detailWindow.addCloseButton(MainActivity.instance.getString(R.string.submit_mission), dlg);
			            }
					}else {
						detailWindow.showNpc(npc, data);
					}
				}else {
					if(data.canAccept()) {
			            detailWindow.showMission(npc, data, false, true);

		            	if(!GameState.instance.player.isBusy()) {
	            	    	detailWindow.addCloseButton(MainActivity.instance.getString(R.string.accept_mission), dlg);
		            	}

						// Tutorial missions get a guided click on the accept button.
						if(data.id == 1 || data.id == 11 || data.id == 2001 || data.id == 2006) {
							ClickableView button = detailWindow.findButton(MainActivity.instance.getString(R.string.accept_mission));
							if(button != null) {
								MissionTutorialDialog dialog = new MissionTutorialDialog(this, button, data, npc);
								detailWindow.setDestroyListener(dialog);
							}									
						}
					}else {
						detailWindow.showNpc(npc, data);	            	
					}
				}
	            
	            detailWindow.show();						
			}
    	}
    		break;
    	// The host is disposed before the packet is sent.
    	case ACTION_MOVE: {
    		host.dispose();
    		Packet packet = Packet.buildShortThreeBytes(npc.dialogIds[index],npc.dialogFlagsA[index],npc.dialogFlagsB[index],(byte)npc.tileId);
    		GameView.instance.send(true,packet);
    	}
    		break;
    	case ACTION_SERVICE: {
    		host.dispose(); 
    		GameView.instance.altTheme = true;
			// When the game is neither busy nor paused, and the player is free or has an empty
			// queue, a scene from ChatInfo.createScene becomes the active scene and command 21 is
			// sent; two tile and map pairs instead show a school tip on that scene. Without a
			// scene, or when the check fails, the service packet is sent.
			if (!GameState.busy && !GameView.paused
					&& (!GameState.instance.player.isBusy() || GameState.instance.player.getQueueCount() <= 0)) {
				BattleScreen screen = ChatInfo.createScene(npc, index);
				if(screen != null) {
					if(npc.tileId == 33 && GameState.currentMap.selectedId == 10
						|| npc.tileId == 43 && GameState.currentMap.selectedId == 1006) {
						SchoolTips.showTipsOk(screen);
						break;
					}
					ChatInfo.closeAll();
					GameView.activeScene = screen;
					GameView.instance.sendCommand((byte)21);
					break;
				}
				Packet packet = Packet.ofIntAndByte((byte)1,(int)npc.itemIds[index],(byte)npc.tileId);
				GameView.instance.send(true,packet);
				break;
			}
    		short serviceId = npc.itemIds[index];
    		GameView.instance.send(true, Packet.ofIntAndByte((byte)1, (int)serviceId, (byte)npc.tileId));
    	}
    		break;
    	// Reward and command packets are marked ready before they are sent.
    	case ACTION_REWARD_MISSION: {
    		host.dispose();
    		Packet packet = Packet.buildShortTwoBytes(npc.shopIds[index],(byte)npc.tileId,(byte)0);
    		packet.ready = true;
   			GameView.instance.send(true,packet);
    	}
    		break;
    	case ACTION_OPEN:
    		host.dispose();
    		ChatInfo.instance.openMenu();
    		break;
    	case ACTION_COMMAND: {
    		host.dispose();
    		Packet packet = Packet.ofIdAndTile(npc.questIds[index],(byte)npc.tileId);
    		packet.ready = true;
    		GameView.instance.send(true,packet);
    	}
    		break;
    	default:
    		break;
    	}
    }

	/**
	 * Builds the combat-power dialog. Each page lists its power sources; every row is a title and
	 * a button whose id is the row index, reporting to EquipMenuListener or ItemMenuListener with
	 * the tips text, and each page ends with a score plaque at the bottom. The person page also
	 * shows the sum of person and pet power, where pet power counts as 0 without a partner, and an
	 * instructions button with id 200.
	 */
	protected final void buildLayout() {
		int personPower = GameState.instance.playerPower();
		int petPower;
		if (GameState.instance.player.partner != null) {
			petPower = GameState.instance.petPower();
		} else {
			petPower = 0;
		}
		int totalPower = personPower + petPower;

		ClickableView panel = new ClickableView(0, 0);
		panel.setFrameResizing(R.drawable.dialog_ce_inner_bg);
		CachedImage playerBg = CachedImage.fromResource(R.drawable.dialog_ce_player_bg);
		CachedImage petBg = CachedImage.fromResource(R.drawable.dialog_ce_pet_bg);
		CachedImage scoreBg = CachedImage.fromResource(R.drawable.mui_combat_effectiveness_fraction_bg);
		int iw = playerBg.getWidth();
		int ih = playerBg.getHeight();
		scoreBg.getWidth();
		int side = iw / 3;

		// tab
		TabSwitchListener tab = new TabSwitchListener(this);
		int topMargin = ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_ce_inner_top_margin);
		int gap = Layout.gap;
		personTab = new ClickableView(100, gap, topMargin);
		personTab.setFrameResizing(R.drawable.mui_combat_effectiveness_btn_unselected_bg);
		personTab.setSecondaryResizing(R.drawable.mui_combat_effectiveness_btn_selected_bg);
		personTab.resizeToFrame();
		personTab.setPlainText(MainActivity.instance.getString(R.string.person)+MainActivity.instance.getString(R.string.combat_effectiveness));
		personTab.setClickListener(tab);
		personTab.setSelected(true);
		panel.addChild(personTab);

		cell = new ClickableView(101, gap, topMargin);
		cell.setFrameResizing(R.drawable.mui_combat_effectiveness_btn_unselected_bg);
		cell.setSecondaryResizing(R.drawable.mui_combat_effectiveness_btn_selected_bg);
		cell.resizeToFrame();
		cell.setPlainText(MainActivity.instance.getString(R.string.pet)+MainActivity.instance.getString(R.string.combat_effectiveness));
		cell.setClickListener(tab);
		cell.setSelected(false);
		panel.addChild(cell);

		infoButton = new ClickableView(102, gap, topMargin);
		infoButton.setFrameResizing(R.drawable.mui_combat_effectiveness_btn_unselected_bg);
		infoButton.setSecondaryResizing(R.drawable.mui_combat_effectiveness_btn_selected_bg);
		infoButton.resizeToFrame();
		infoButton.setPlainText(MainActivity.instance.getString(R.string.combat_effectiveness_ranking));
		infoButton.setClickListener(tab);
		infoButton.setSelected(false);
		panel.addChild(infoButton);

		int py = topMargin + personTab.height;

		// 面板固定大小
		width = Layout.gap + iw + Layout.gap;
		// The height is the smaller of three quarters of the usable height and the tab row plus
		// the background image, plus the bottom margin from the dimension resource.
		height = (ScreenMetrics.usableHeight * 3) >> 2;
		if(height > py + ih) {
			height = py + ih;
		}
		height += ScreenMetrics.resources.getDimensionPixelSize(R.dimen.dialog_ce_inner_bottom_margin);

		int tabWidth = width >> 2;
		// Each tab is a quarter of the width, and tabs are separated by half of a tab width minus
		// two gaps.
		int tabGap = (tabWidth - Layout.gap - Layout.gap) >> 1;
		personTab.setWidth(tabWidth);

		cell.x = personTab.x + personTab.width + tabGap;
		cell.setWidth(tabWidth);

		infoButton.x = tabGap + (cell.x + cell.width);
		infoButton.setWidth(tabWidth);

		// 人物战力页
		ClickableView personPage = new ClickableView(gap, py, iw, ih);
		personPage.setFrameWithoutSize(playerBg);

		String[] titles = { MainActivity.instance.getString(R.string.person)+MainActivity.instance.getString(R.string.level)+MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.equip)+
				MainActivity.instance.getString(R.string.attribute)+
				MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.gem)+
				MainActivity.instance.getString(R.string.level)+
				MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.identify)+
				MainActivity.instance.getString(R.string.attribute)+
				MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.rider)+
				MainActivity.instance.getString(R.string.attribute)+
				MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.fashion)+
				MainActivity.instance.getString(R.string.attribute)+
				MainActivity.instance.getString(R.string.colon_eng)
				};
		String[] values = {
				MainActivity.instance.getString(R.string.rapid_escalation)
				, MainActivity.instance.getString(R.string.gain)+
				MainActivity.instance.getString(R.string.equip),
				MainActivity.instance.getString(R.string.enchase)+
				MainActivity.instance.getString(R.string.gem),
				MainActivity.instance.getString(R.string.identify)+
				MainActivity.instance.getString(R.string.equip),
				MainActivity.instance.getString(R.string.rider)+
				MainActivity.instance.getString(R.string.enhance),
				MainActivity.instance.getString(R.string.gain)+
				MainActivity.instance.getString(R.string.fashion)
				};

		int iconSize = Layout.iconSize;
		// The row list starts right of the left third of the page background, half an icon further
		// in, and leaves an icon and a half free at the bottom.
		cancelButton = new ClickableView(17001, (iconSize >> 1) + side, iconSize, iw - side - iconSize, ih - (iconSize * 3 >> 1));
		cancelButton.setFrameResizing(R.drawable.dialog_ce_translucent_bg);
		personPage.addChild(cancelButton);

		final String tips = MainActivity.instance.getString(R.string.tips);
		EquipMenuListener detail = new EquipMenuListener(this, tips);

		// 行距
		int rowGap = Layout.menuPadding;
		int padLeft = Layout.smallPad + Layout.smallPad;
		int rowY = rowGap;
		for (int i = 0; i < titles.length; i++) {
			TextLabel title = new TextLabel(padLeft, rowY);
			title.setPlainText(titles[i]);
			title.setTextColor(0xFF000000);
			cancelButton.addChild(title);
			// 按钮高度为列表高度的 19/153
			ClickableView stp = new ClickableView(i, title.x + title.width, rowY, cancelButton.width, cancelButton.height * 19 / 153);
			stp.setFrameResizing(R.drawable.mui_combat_effectiveness_btn_bg);
			stp.setSecondaryResizing(R.drawable.mui_combat_effectiveness_btn_bg_selected);
			stp.setTextStyled(values[i], -265793, 0xFF000000, Layout.shadowRadius);
			// The button fills the row after its title; its width and height are set again after
			// the text style is applied.
			stp.width = cancelButton.width - title.width - (padLeft << 1) - Layout.smallPad;
			stp.height = cancelButton.height * 19 / 153;
			stp.setClickListener(detail);
			cancelButton.addChild(stp);
			// A title shorter than its button is centred on the button's row.
			if (title.height < stp.height) {
				title.y += stp.height - title.height >> 1;
			}
			rowY += stp.height + rowGap;
		}

		int font = Layout.shadowRadius;
		TextLabel totalTitle = new TextLabel(Layout.gap, Layout.iconSize >> 1);
		totalTitle.setTextStyled(MainActivity.instance.getString(R.string.combat_effectiveness_tatoal)+MainActivity
				.instance.getString(R.string.colon_eng), -263769, -5295837, font);
		personPage.addChild(totalTitle);
		totalValueLabel = new TextLabel(totalTitle.x + totalTitle.width, totalTitle.y);
		totalValueLabel.setTextStyled("" + totalPower, -263769, -5295837, font);
		personPage.addChild(totalValueLabel);

		ClickableView structStatusButton = new ClickableView(200, Layout.leftMargin, totalTitle.height + totalTitle.y + Layout.menuPadding);
		structStatusButton.setFrameResizing(R.drawable.instruction_btn_bg1);
		structStatusButton.setText(MainActivity.instance.getString(R.string.instructions), -8643043);
		structStatusButton.setAlignment(33);
		structStatusButton.setPadding(Layout.toPixels(28.0F), 0, 0, Layout.smallGap);
		structStatusButton.width = side - Layout.rightMargin;
		structStatusButton.setClickListener(detail);
		personPage.addChild(structStatusButton);

		// The plaque is anchored to the page bottom by moving it up by its own height, and its
		// heading and score are centred in it.
		ImageWidget hl2 = new ImageWidget(0, personPage.height, scoreBg.getWidth(), scoreBg.getHeight());
		hl2.setFrameWithoutSize(scoreBg);
		hl2.resizeToFrame();
		hl2.y -= hl2.height;
		TextLabel helpLabel = new TextLabel(0, 0);
		helpLabel.setTextStyled(MainActivity.instance.getString(R.string.person)+MainActivity.instance.getString(R.string.combat_effectiveness), -263769, -5295837, font);
		helpLabel.x = (hl2.width - helpLabel.width) >> 1;
		helpLabel.y = hl2.height - helpLabel.height - Layout.iconSize;
		hl2.addChild(helpLabel);

		personValueLabel = new TextLabel(0, 0);
		personValueLabel.setTextStyled("" + personPower, -263769, -5295837, font);
		personValueLabel.x = (hl2.width - personValueLabel.width) >> 1;
		personValueLabel.y = helpLabel.y - personValueLabel.height - Layout.smallGap;
		hl2.addChild(personValueLabel);
		personPage.addChild(hl2);

		contents = new KineticPanel(0, py, width, height - py, (byte) 0);
		contents.setContent(personPage);
		panel.addChild(contents);

		// 宠物战力页
		ClickableView petPage = new ClickableView(gap, py, iw, ih);
		petPage.setFrameWithoutSize(petBg);

		String[] rankTitles = {
				MainActivity.instance.getString(R.string.pet)+MainActivity.instance.getString(R.string.level)+MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.enhance_count)+MainActivity.instance.getString(R.string.colon_eng)
				, MainActivity.instance.getString(R.string.pet)+
				MainActivity.instance.getString(R.string.quality)+
				MainActivity.instance.getString(R.string.colon_eng)
				, MainActivity.instance.getString(R.string.pet_grow_up)+
				MainActivity.instance.getString(R.string.colon_eng),
				MainActivity.instance.getString(R.string.basis_property)+
				MainActivity.instance.getString(R.string.colon_eng),
				};
		String[] rankValues = {MainActivity.instance.getString(R.string.rapid_escalation),
				MainActivity.instance.getString(R.string.pet_enhance),
				MainActivity.instance.getString(R.string.quality)+
				MainActivity.instance.getString(R.string.identify),
				MainActivity.instance.getString(R.string.pet)+
				MainActivity.instance.getString(R.string.advance_pet),
				MainActivity.instance.getString(R.string.pet)+
				MainActivity.instance.getString(R.string.category)
				};

		ClickableView petList = new ClickableView(17001, (iconSize >> 1) + side, iconSize, iw - side - iconSize, ih - (iconSize * 3 >> 1));
		petList.setFrameResizing(R.drawable.dialog_ce_translucent_bg);
		petPage.addChild(petList);

		ItemMenuListener petTips = new ItemMenuListener(this, tips);
		int petPadLeft = Layout.smallPad + Layout.smallPad;
		int petRowY = rowGap;
		for (int j = 0; j < rankTitles.length; j++) {
			TextLabel c2 = new TextLabel(petPadLeft, petRowY);
			c2.setPlainText(rankTitles[j]);
			c2.setTextColor(0xFF000000);
			petList.addChild(c2);
			ClickableView stp = new ClickableView(j, c2.x + c2.width, petRowY, petList.width, petList.height * 19 / 153);
			stp.setFrameResizing(R.drawable.mui_combat_effectiveness_btn_bg);
			stp.setSecondaryResizing(R.drawable.mui_combat_effectiveness_btn_bg_selected);
			stp.setTextStyled(rankValues[j], -265793, 0xFF000000, Layout.shadowRadius);
			stp.width = petList.width - c2.width - (petPadLeft << 1) - Layout.smallPad;
			stp.height = petList.height * 19 / 153;
			stp.setClickListener(petTips);
			petList.addChild(stp);
			if (c2.height < stp.height) {
				c2.y += stp.height - c2.height >> 1;
			}
			petRowY += stp.height + rowGap;
		}

		ImageWidget petScore = new ImageWidget(0, petPage.height, scoreBg.getWidth(), scoreBg.getHeight());
		petScore.setFrameWithoutSize(scoreBg);
		petScore.resizeToFrame();
		petScore.y -= petScore.height;

		petTitleLabel = new TextLabel(0, 0);
		String petTitle;
		// Without a partner, the pet plaque asks the player to pick a battle pet and shows no
		// score.
		if (GameState.instance.player.partner != null) {
			petTitle = MainActivity.instance.getString(R.string.pet)+MainActivity.instance.getString(R.string.combat_effectiveness);
		} else {
			petTitle = MainActivity.instance.getString(R.string.combat_effectiveness_select_battle_pet);
		}
		petTitleLabel.setTextStyled(petTitle, -263769, -5295837, font);
		petTitleLabel.x = (petScore.width - petTitleLabel.width) >> 1;
		petTitleLabel.y = petScore.height - petTitleLabel.height - Layout.iconSize;
		petScore.addChild(petTitleLabel);

		petValueLabel = new TextLabel(0, 0);
		petValueLabel.setTextStyled(GameState.instance.player.partner != null ? "" + petPower : "", -263769, -5295837, font);
		petValueLabel.x = (petScore.width - petValueLabel.width) >> 1;
		petValueLabel.y = petTitleLabel.y - petValueLabel.height - Layout.smallGap;
		petScore.addChild(petValueLabel);
		petPage.addChild(petScore);

		actionPanel = new KineticPanel(0, py, width, height - py, (byte) 0);
		actionPanel.setContent(petPage);
		actionPanel.setVisible(false);
		panel.addChild(actionPanel);

		panel.width = width;
		panel.height = height;
		addChild(panel);
	}

	/**
	 * Returns whatever the last builder left in data; callers must cast it to the type that
	 * builder stores.
	 */
	protected final Object getData() {
		return data;
	}
}

package mmo3.android.ui;

import android.graphics.Rect;
import com.lantenor.game.uc.R;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.EquipItem;
import mmo3.android.battle.Item;
import mmo3.android.battle.Mission;
import mmo3.android.battle.Skill;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.ScrollAnimator;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class InfoPanel extends ContainerWidget {

   public ClickableView cell, checkBox, personTab, identifyButton;
   ClickableView cancelButton, confirmButton, infoButton;
   PopupDialog detailWindow, host;
   KineticPanel actionPanel, contents;
   RichText description;

   /**
    * Resolved when the class first loads, so MainActivity.instance must already be set by then.
    */
   private static String[] vipLabels = {
         MainActivity.instance.getString(R.string.tip_vip_power1),
         MainActivity.instance.getString(R.string.tip_vip_power2) };
   private TextLabel pendingBox, header, personValueLabel, petValueLabel;
   TextLabel infoBox;

   Object data;
   private boolean loaded = false;
   private int backgroundColor = 0;
   private Rect bounds = null;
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
   protected TextLabel headerLabel = null;
   public boolean enabled2 = true;
   Integer[] itemCounts;
   byte sortMode = 0;

   /**
    * The panel is sized to the dialog's inner area, not to its content.
    */
   public InfoPanel(PopupDialog dialog) {
      super(0x4269);
      host = dialog;
      width = PopupDialog.innerWidth;
      height = PopupDialog.innerHeight;
   }

   static void showItemInfo(Item item) {
      PopupDialog dialog = new PopupDialog((byte) 0);
      dialog.setTitle(MainActivity.instance.getString(R.string.item_info));
      dialog.setItem(item);
      dialog.show();
   }

   static void showMissionDetail(Mission mission) {
      PopupDialog dialog = new PopupDialog((byte) 0);
      dialog.setTitle(MainActivity.instance.getString(R.string.mission_detail));
      dialog.setMission(null, mission, false, false);
      dialog.show();
   }

   /**
    * Builds a two-column table comparing stats with the item's values. Stats are read in one
    * running order: column 0's rows first, then column 1's. So stats needs at least
    * lines[0].length + lines[1].length entries, and with hasPotential index 7 is never read. A
    * null item shows only the stats column.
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
      // The leftover height is spread over the gaps between rows, e.g. height 300, spacing 30, 8
      // rows gives (300 - 240) / 7 = 8. Column 0 always has 7 or 8 rows, so the divisor is never
      // zero. Column 0 sets the gap for both columns.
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
         nameWidth = Layout.measureWidth(lines[col]); // 装备属性宽度
         nameTxt[col] = new TextLabel[lines[col].length];
         attrTxt[col] = new TextLabel[lines[col].length];
         diffTxt[col] = new TextLabel[lines[col].length];
         dashItem[col] = new ImageWidget[lines[col].length];
         icon_diff[col] = new ScrollAnimator[lines[col].length];
         // Row 0's dash icon is made before the row loop because its width is needed to size the
         // value labels. Later rows create their own.
         dashItem[col][0] = new ImageWidget(0, height);
         dashItem[col][0]
               .setOverlayResizing(R.drawable.equip_cmp_icon);
         dashItem[col][0].resizeToFrame();
         // The two value labels split what is left of the column equally. For example, column 200,
         // names 60, icon 20, margin 10, gap 5 gives (200 - 60 - 20 - 10 - 20) >> 1 = 45.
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
            // The potential row (index 7) leaves the current-value label blank; its figure goes in
            // the diff label below.
            if (!hasPotential || (hasPotential && totalIndex != 7))
               attrTxt[col][row].setText(
                     empty_string + String.valueOf(stats[totalIndex]),
                     0xFF2C64C0);
            layer.addChild(attrTxt[col][row]);

            // The icon is created at x 0 and moved here, between the two value labels, once the
            // first label's width is known.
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
            // Each row adds its label height plus the gap, so one trailing gap is subtracted when
            // the content height is taken.
            height += diffTxt[col][row].height + gap;
            ++totalIndex;
         }
         x += columnWidth;
         if (contentHeight < height - gap)
            contentHeight = height - gap;
      }
      // The layer only grows to fit the rows; it is never shrunk.
      if (layer.height < contentHeight)
         layer.height = contentHeight;
      int[][] cpr = null;
      if (item != null) {
         cpr = new int[lines.length][];
         // These arrays must follow the same order as the labels in lines and the entries in
         // stats, or values land under the wrong names.
         cpr[0] = hasPotential ? new int[] { item.physAtk, item.physDef,
               item.hitRate, item.dodgeRate, item.physCrit, item.physCritRes,
               item.darkAtk, item.potential } : new int[] { item.physAtk,
               item.physDef, item.hitRate, item.dodgeRate, item.physCrit,
               item.physCritRes, item.darkAtk };
         cpr[1] = new int[] { item.magicAtk, item.magicDef, item.magicPierce,
               item.magicRes, item.magicCrit, item.magicCritRes, item.speed };
      }
      if (cpr != null) {
         totalIndex = 0;
         for (int col = 0; col < lines.length; ++col) {
            for (int row = 0; row < cpr[col].length; ++row) {
               if (hasPotential && totalIndex == 7) {
                  // Shows the potential as (maxPotential + 1 - potential) out of (maxPotential +
                  // 1). For example, max 9 and potential 3 gives "7/10".
                  int tmp = item.maxPotential + 1 - item.potential;
                  // This only happens when potential is negative; that value is wrapped in color
                  // markup through the justified-text call.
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
                  // The icon mode and color follow the item's value: higher than the current stat
                  // gets the up icon, lower gets the down icon, and equal hides the icon.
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
    * Lays out a single label, value1, dash and value2 row at y. The dash must already be sized,
    * because its width places value2. tx is the x where value1 starts.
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
      // value2 is colored relative to value1, using the same up and down colors as the table.
      if (value1 != value2) {
         text.setTextColor(value1 < value2 ? 0xFF177C50 : 0xFF7C1E1D);
      } else {
         text.setTextColor(0xFF2E2405);
      }
      text.setPlainText(empty_string + value2);
      layer.addChild(text);
   }

   static void showSkillDetail(Skill skill) {
      PopupDialog dialog = new PopupDialog((byte) 0);
      dialog.setTitle(MainActivity.instance.getString(R.string.skill_detail));
      dialog.setSkill(skill);
      dialog.show();
   }
}

/*
 * Shows an info panel for either the player or one pet, and handles the edits made from it.
 * updateClipRect builds the whole layout in one pass: a buff list on the left, then a branch
 * chosen by the layer code. The player branch adds the sprite, name, level, school, HP/MP/energy
 * bars, a signature box and a StatPanel. The pet branch adds a bind icon, sprite, nickname, level,
 * grade, HP/MP/durability bars, a rename button and a stat table from fillStatTable. Both edit
 * buttons share one listener, and the static show methods open PopupDialogs whose listeners
 * receive this panel. onResult applies packet replies, and each reply expects updateClipRect to
 * have built the matching layout first.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcInitState;

import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Role;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.Buff;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import mmo3.android.image.ImageLoader;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.StatPanel;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.TabPanel;
import mmo3.android.chatinput.EffectView;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

public final class PetInfoPanel extends MenuPanel {
   // Stat captions, one row of labels per table column
   private static final String[][] STAT_NAMES;
   /**
    * Created only in the player branch of updateClipRect, as a child of the signature box. Opcode
    * 74 in onResult rewrites its text, so that reply needs the player layout to exist.
    */
   private TextLabel signButton;
   /**
    * Created only in the pet branch of updateClipRect. Opcode 119 in onResult writes the new name
    * into it, so that reply needs the pet layout to exist.
    */
   private TextLabel nameLabel;
   /**
    * One PetInfoClickListener instance, built with this panel, serves both the player's signature
    * edit button (ClickableView id 1) and the pet's rename button (ClickableView id 2).
    */
   private ClickListener editListener = new PetInfoClickListener(this);
   /**
    * Set only by the one-argument constructor and left null for the player panel. The pet branch
    * of updateClipRect, fillStatTable's caller, showRenameDialog, showRenameConfirm and onResult
    * all read its fields without a null check.
    */
   EquipItem pet;

   static {
      // Runs getString on MainActivity.instance during class initialisation, so that instance must
      // exist before this class is first touched. The rows hold 5, 5 and 4 captions, and
      // fillStatTable builds its value array in the same shape and order. Adding or moving a
      // caption here needs the matching value moved there, or the value loop will index past the
      // end.
      STAT_NAMES = new String[][]{{MainActivity.instance.getString(R.string.nor_phys_atk), MainActivity.instance.getString(R.string.phys_def_short), MainActivity.instance.getString(R.string.phys_atk_crit), MainActivity.instance.getString(R.string.phys_res_crit), MainActivity.instance.getString(R.string.dark_atk_short)}, {MainActivity.instance.getString(R.string.nor_magic_atk), MainActivity.instance.getString(R.string.magic_def_short), MainActivity.instance.getString(R.string.magic_atk_crit), MainActivity.instance.getString(R.string.magic_res_crit), MainActivity.instance.getString(R.string.speed)}, {MainActivity.instance.getString(R.string.hit_rate), MainActivity.instance.getString(R.string.dodge), MainActivity.instance.getString(R.string.magic_pierce), MainActivity.instance.getString(R.string.magic_res)}};
   }

   /**
    * Player panel: no pet is stored. 13505 is the same code that updateClipRect compares against
    * this.layer to choose the player layout and the player's buffs.
    */
   public PetInfoPanel() {
      super(13505);
   }

   /**
    * Pet panel: the item is kept by reference. Renames in onResult write into this same object.
    */
   public PetInfoPanel(EquipItem var1) {
      super(13531);
      this.pet = var1;
   }

   /**
    * Builds a grid of caption and value labels in three columns inside var0. When var1 is not
    * null, it also writes the item's numbers into the value labels. It may make var0 taller so
    * that every row fits.
    */
   public static void fillStatTable(ContainerWidget var0, EquipItem var1) {
      // var3 holds the caption labels and var4 the value labels. Both arrays are jagged and shaped
      // like STAT_NAMES, so column c, row r addresses the same stat in all three arrays.
      TextLabel[][] var3 = new TextLabel[STAT_NAMES.length][];
      TextLabel[][] var4 = new TextLabel[STAT_NAMES.length][];
      // Each column gets an equal third of the container width. For example, a width of 600 gives
      // 200 per column, and any remainder pixels stay unused on the right.
      int var5 = var0.width / 3;
      // A row is a text high and a small gap (a line and a line's gap made two rows 76 px, and the
      // pet data tab's box, 62 px, cut the second).
      int var6 = Layout.textHeight + Layout.vGap;
      // Spreads the height left after the five rows of the first column over the four gaps between
      // them. For example, height 200 and row height 30 give (200 - 150) / 4 = 12. The shorter
      // third column reuses this gap.
      // A container lower than the rows gets none (a negative gap laid the rows over each other):
      // the rows stand a row apart and the container grows.
      int var7 = Math.max(0, (var0.height - STAT_NAMES[0].length * var6) / (STAT_NAMES[0].length - 1));
      // var8 is the left x of the column being built, and var9 is the height of the tallest column
      // seen so far.
      int var8 = 0;
      int var9 = 0;

      int var10;
      int var11;
      int var12;
      // The outer loop walks columns. var4.length equals STAT_NAMES.length, so every caption row
      // gets a column.
      for(var10 = 0; var10 < var4.length; ++var10) {
         // All captions in a column share the width of its widest caption, so the value labels in
         // that column start at the same x.
         int var24 = Layout.maxTextWidth(STAT_NAMES[var10]);
         var3[var10] = new TextLabel[STAT_NAMES[var10].length];
         var4[var10] = new TextLabel[STAT_NAMES[var10].length];
         // var12 is the running y inside the current column and restarts at the top for each
         // column.
         var12 = 0;

         for(var11 = 0; var11 < STAT_NAMES[var10].length; ++var11) {
            var3[var10][var11] = new TextLabel(var8, var12, var24, var6);
            // Alignment 33 is applied to every caption and value label in the grid alike.
            var3[var10][var11].setAlignment(33);
            var3[var10][var11].setLineHeight(Layout.fontSize);
            var3[var10][var11].setPlainText(STAT_NAMES[var10][var11]);
            var0.addChild(var3[var10][var11]);
            // The value label starts labelGap after the caption and is as wide as the column less
            // the caption width and hGap. For example, a 200 px column with an 80 px caption and
            // an hGap of 10 gives a 110 px value label.
            var4[var10][var11] = new TextLabel(var8 + var24 + Layout.labelGap, var12, var5 - var24 - Layout.hGap, var6);
            var4[var10][var11].setAlignment(33);
            var4[var10][var11].setLineHeight(Layout.fontSize);
            var0.addChild(var4[var10][var11]);
            // The step uses the value label's actual height rather than var6, plus the spacing
            // gap. After the last row, var12 therefore carries one trailing gap.
            var12 += var4[var10][var11].height + var7;
         }

         var8 += var5;
         // Subtracting the trailing gap gives the column's real height. For example, five rows of
         // 30 with a gap of 12 end at var12 = 210, giving a column of 198. Only the tallest column
         // is kept.
         if (var9 < var12 - var7) {
            var9 = var12 - var7;
         }
      }

      // The container only grows, never shrinks. This happens when the rows do not fit the given
      // height, as when the gap was clamped to zero.
      if (var0.height < var9) {
         var0.height = var9;
      }

      // Prefixing this resource string turns each number into text through string concatenation.
      String var27 = MainActivity.instance.getString(R.string.empty_string);
      String[][] var25;
      if (var1 == null) {
         var25 = null;
      } else {
         // The rate fields are cast to int before concatenation, so any fractional part is dropped
         // from the displayed text. The nesting mirrors STAT_NAMES column by column.
         var25 = new String[][]{{var27 + var1.attack, var27 + var1.defense, var27 + (int)var1.critRate, var27 + (int)var1.critResist, var27 + var1.specialAttack}, {var27 + var1.magicAttack, var27 + var1.magicDefense, var27 + (int)var1.magicCritRate, var27 + (int)var1.magicCritResist, var27 + var1.speed}, {var27 + (int)var1.hitRate, var27 + (int)var1.evasion, var27 + var1.magicFocus, var27 + var1.magicWard}};
      }

      // With a null item, the grid shows captions only and the value labels stay empty.
      if (var25 != null) {
         for(var10 = 0; var10 < var4.length; ++var10) {
            for(var11 = 0; var11 < var4[var10].length; ++var11) {
               // Colours alternate by row index within a column. Rows 0, 2 and 4 get the first
               // colour and rows 1 and 3 the second, so the same row has the same colour in all
               // three columns.
               var12 = var11 & 1;
               int var23 = -8643043;
               if (var12 != 0) {
                  var23 = -13867840;
               }

               var4[var10][var11].setText(var25[var10][var11], var23);
            }
         }
      }

   }

   /**
    * Builds the confirmation text in this order: tip 1, the cost icons from buildPetStatus, tip 2,
    * the pet's current label in colour markup, tip 3, the requested name var1 in colour markup,
    * then tip 4. The OK button gets a RenameConfirmListener holding both the panel and var1, so
    * the new name travels with the listener rather than through panel state. var0.pet must be
    * non-null.
    */
   static void showRenameConfirm(PetInfoPanel var0, String var1) {
      PopupDialog var2 = new PopupDialog((byte)0);
      var2.setText(MainActivity.instance.getString(R.string.rename));
      RichText var3 = new RichText(Layout.itemSize);
      var3.setColor(-13753339);
      var3.appendText(MainActivity.instance.getString(R.string.tip_rename_pet_1));
      var3.appendRichText(buildPetStatus());
      var3.appendText(MainActivity.instance.getString(R.string.tip_rename_pet_2));
      String var4 = MainActivity.instance.getString(R.string.color_sharp);
      String var5 = MainActivity.instance.getString(R.string.color_decrease);
      String var6 = var0.pet.label;
      // The old name is wrapped between two color_sharp strings, with color_decrease placed after
      // the first. The new name below uses a literal code in place of color_decrease.
      var3.appendText(var4 + var5 + var6 + MainActivity.instance.getString(R.string.color_sharp));
      var3.appendText(MainActivity.instance.getString(R.string.tip_rename_pet_3));
      String var7 = MainActivity.instance.getString(R.string.color_sharp);
      var3.appendText(var7 + "7034b5" + var1 + MainActivity.instance.getString(R.string.color_sharp));
      var3.appendText(MainActivity.instance.getString(R.string.tip_rename_pet_4));
      var2.addAlignedText(var3, 36);
      RenameConfirmListener var8 = new RenameConfirmListener(var0, var1);
      var2.addCloseButton(MainActivity.instance.getString(R.string.ok), var8);
      var2.show();
   }

   /**
    * Opens an input dialog pre-filled with the player's current label2. SignInputListener receives
    * the panel. Opcode 74 in onResult later re-reads label2 into signButton rather than reading
    * the typed text.
    */
   static void showSignDialog(PetInfoPanel var0) {
      PopupDialog var1 = new PopupDialog((byte)0);
      var1.setText(MainActivity.instance.getString(R.string.sign));
      String var2 = MainActivity.instance.getString(R.string.tip_input_special_sign);
      String var3 = GameState.instance.player.label2;
      var1.addTitledText(var2, var3, MainActivity.instance.getString(R.string.tip_input_special_sign), 20);
      SignInputListener var4 = new SignInputListener(var0);
      var1.addCloseButton(MainActivity.instance.getString(R.string.ok), var4);
      var1.show();
   }

   /**
    * Opens the rename input dialog. The prompt is tip 1, the cost icons, a period and a new line,
    * then the input hint. The input starts with the pet's current label, and RenameInputListener
    * receives the panel.
    */
   static void showRenameDialog(PetInfoPanel var0) {
      RichText var1 = new RichText(Layout.itemSize);
      var1.setColor(-13753339);
      var1.appendText(MainActivity.instance.getString(R.string.tip_rename_pet_1));
      var1.appendRichText(buildPetStatus());
      String var2 = MainActivity.instance.getString(R.string.period);
      String var3 = MainActivity.instance.getString(R.string.new_line);
      var1.appendText(var2 + var3 + MainActivity.instance.getString(R.string.tip_input_new_name));
      RenameInputListener var4 = new RenameInputListener(var0);
      PopupDialog var5 = new PopupDialog((byte)0);
      var5.setText(MainActivity.instance.getString(R.string.rename));
      String var6 = var0.pet.label;
      var5.addTitledText(var1, var6, MainActivity.instance.getString(R.string.tip_input_new_name), 20);
      var5.addCloseButton(MainActivity.instance.getString(R.string.ok), var4);
      var5.show();
   }

   // Lists the non-zero entries of bonus row 3, each after its icon
   static RichText buildPetStatus() {
      // Columns 0, 1 and 2 of row 3 pair with the gold, silver and copper icons in that order.
      // Zero or negative entries are skipped, so all-zero costs give an empty RichText and the
      // tips around it run together. For example, {0, 5, 20} yields the silver icon with 5, then
      // the copper icon with 20.
      RichText var0 = new RichText(Layout.itemSize);
      var0.setColor(-13753339);
      int var1 = GameState.costTable[3][0];
      int var2 = GameState.costTable[3][1];
      int var3 = GameState.costTable[3][2];
      if (var1 > 0) {
         var0.appendIcon(GameState.goldIcon);
         // The amount sits between the same # markup the other texts use, followed by a space that
         // separates it from the next entry.
         var0.appendText("#ae1717" + var1 + "# ");
      }

      if (var2 > 0) {
         var0.appendIcon(GameState.silverIcon);
         var0.appendText("#ae1717" + var2 + "# ");
      }

      if (var3 > 0) {
         var0.appendIcon(GameState.copperIcon);
         var0.appendText("#ae1717" + var3 + "# ");
      }

      return var0;
   }

   @Override
   public final void onResult(Packet var1) {
      // A null packet and any opcode other than 74 or 119 are ignored.
      if (var1 != null) {
         switch(var1.opcode) {
         case 74:
            // The new signature is read from the player's label2 again, not from the packet, so
            // whatever updated label2 must do so before this runs.
            this.signButton.setPlainText(GameState.instance.player.label2);
            return;
         case 119:
            short var6;
            String var7;
            // The payload must be an Object[] of exactly two entries: a Short key and a String
            // name. Any other shape skips the rename, but the finish tip below is still shown.
            if (var1.result != null && ((Object[])var1.result).length == 2) {
               var6 = (Short)((Object[])var1.result)[0];
               var7 = (String)((Object[])var1.result)[1];
               // getPetTag looks up the player's own entry by the short key. That entry and
               // this.pet are renamed separately, because they may be different objects.
               EquipItem var8 = GameState.instance.player.getPetTag(var6);
               // Renames both the entry found through getPetTag and this panel's pet, then
               // refreshes the on-screen name. The update is skipped if either the entry or the
               // name is null.
               // The name (the pet list's rows and its Name) is the label too, as readFields sets it.
               if (var8 != null && var7 != null) {
                  var8.label = var7;
                  var8.name = var7;
                  this.pet.label = var7;
                  this.pet.name = var7;
                  this.nameLabel.setPlainText(var7);
               }
            }

            // The finish tip is shown for every 119 reply, including ones whose payload was
            // malformed or whose lookup found nothing.
            GameView var9 = GameView.instance;
            MainActivity var10 = MainActivity.instance;
            UcInitState var11 = GameResources.toaster;
            var9.showTip(var10.getString(R.string.tip_pet_rename_finish));
            return;
         default:
            return;
         }
      }
   }

   @Override
   public final void updateClipRect() {
      // The left buff column is 9/32 of the panel width. For example, width 640 gives 5760 >> 5 =
      // 180. Multiplying before the shift keeps the precision.
      int var1 = this.width * 9 >> 5;
      // Each buff row is 5/4 of sizes[1]. For example, 40 gives 200 >> 2 = 50. The header label
      // uses the same height.
      int var2 = GameState.sizes[1] * 5 >> 2;
      ImageWidget var5 = new ImageWidget(0, 0, var1, this.height);
      var5.enableOverlayStretch();
      var5.setBgColor(-1777979);
      this.addChild(var5);
      TextLabel var6 = new TextLabel(0, 0, var1, var2);
      UcBalanceState var7 = GameResources.display;
      var6.setFrameResizing(R.drawable.button16);
      var6.setLineHeight(Layout.tightLineHeight);
      MainActivity var8 = MainActivity.instance;
      UcInitState var9 = GameResources.toaster;
      var6.setTextStyled(var8.getString(R.string.gain_status), -1, -13753339, Layout.shadowRadius);
      var5.addChild(var6);
      // The corner image is placed at the column's bottom-right point, then shifted left and up by
      // its own size, so its bottom-right corner meets the column's.
      ImageWidget var10 = new ImageWidget(var1, this.height);
      UcBalanceState var11 = GameResources.display;
      var10.setFrameResizing(R.drawable.corner12);
      var10.resizeToFrame();
      var10.x -= var10.width;
      var10.y -= var10.height;
      var5.addChild(var10);
      // The scroll area starts below the header and takes the rest of the panel height.
      int var12 = var6.height;
      int var13 = this.height - var6.height;
      KineticPanel var14 = new KineticPanel(0, var12, var1, var13, (byte)0);
      this.addChild(var14);
      MenuList var15 = new MenuList(var1, var14.height);
      var15.setKeepSelection(false);
      var15.buildBordered();
      var15.setOnSelectListener(new SlotTapListener(this));
      // The layer code picks the player's buffs or the pet's. In the pet case this dereferences
      // this.pet.
      Buff[] var16 = this.layer == 13505 ? GameState.instance.player.buffArray : this.pet.buffArray;
      ClickableView[] var26 = null;
      // With no buffs, var26 stays null and is passed to appendItems as is.
      if (var16 != null && var16.length > 0) {
         var26 = new ClickableView[var16.length];

         for(int var18 = 0; var18 < var16.length; ++var18) {
            // The view id equals the buff index, and rows are stacked var2 apart. For example,
            // buff 3 sits at y = 3 * var2.
            var26[var18] = new ClickableView(var18, 0, var2 * var18, var1, var2);
            // The buff slot is 3/4 of the base size, sits half an item size from the left edge,
            // and is centred vertically in the row on the next line. Accepting is switched off on
            // it.
            ItemSlot var19 = new ItemSlot(-1, Layout.itemSize >> 1, 0, GameState.sizes[0] * 3 >> 2, GameState.sizes[1] * 3 >> 2);
            var19.y = var26[var18].height - var19.height >> 1;
            var19.setAccepting(false);
            var19.setBuff(var16[var18]);
            var26[var18].addChild(var19);
            // The name label fills the row to the right of the slot, less one unit on the right
            // and one vUnit above and below, and may wrap.
            TextLabel var20 = new TextLabel(var19.x + var19.width + Layout.unit, Layout.vUnit);
            var20.width = var26[var18].width - var20.x - Layout.unit;
            var20.height = var26[var18].height - (Layout.vUnit << 1);
            var20.setSingleLine(false);
            var20.setLineHeight(Layout.lineHeight);
            var20.setAlignment(33);
            var20.setText(var16[var18].name, -13753339);
            var26[var18].addChild(var20);
         }
      }

      var15.appendItems(var26);
      var14.setContent(var15);
      // Two vertical strips follow the buff column: one of sidePanelWidth, then one of width/64.
      // For example, width 640 gives a 10 px second strip.
      ImageWidget var29 = new ImageWidget(var1, 0, Layout.sidePanelWidth, this.height);
      var29.setBgColor(-13753339);
      this.addChild(var29);
      int var31 = var29.x + var29.width;
      int var33 = this.width >> 6;
      ImageWidget var37 = new ImageWidget(var31, 0, var33, this.height);
      var37.setBgColor(-5793930);
      this.addChild(var37);
      // Left edge of the info area, right of the buff list and separators
      int var39 = var37.x + var37.width;
      if (this.layer == 13505) {
         // A title plate sits two hGaps into the info area. The type name label is placed at the
         // plate's centre x, then moved left by half its width to centre it.
         ImageWidget var41 = new ImageWidget((Layout.hGap << 1) + var39, Layout.vGap);
         UcBalanceState var75 = GameResources.display;
         var41.setFrameResizing(R.drawable.equip_tips_bg);
         var41.resizeToFrame();
         this.addChild(var41);
         TextLabel var44 = new TextLabel(var41.x + (var41.width >> 1), var41.y);
         var44.setTextStyled(GameState.instance.player.getTypeName(), -205956, -13753339, Layout.shadowRadius);
         var44.x -= var44.width >> 1;
         this.addChild(var44);
         // The animation is set up on the object returned by copy(), not on GameState's player,
         // and that object also supplies every value shown in this branch.
         PlayerCharacter var47 = (PlayerCharacter)GameState.instance.player.copy();
         var47.setAnimationData(ImageLoader.createLoader(var47.equipBits));
         var47.loadAnimation();
         var47.playAnimation(-1);
         var47.updateAnimation(false);
         EffectView var52 = new EffectView(var47);
         // The sprite's centre sits 5/32 of the width into the info area and one fifth of the way
         // down the panel.
         var52.x = var39 + (this.width * 5 >> 5) - (var52.width >> 1);
         var52.y = this.height / 5 - (var52.height >> 1);
         this.addChild(var52);
         // var54 is the x of the text and bar column, a quarter of the width past the info area's
         // left edge.
         int var54 = var39 + (this.width >> 2);
         TextLabel var56 = new TextLabel(var54, this.height >> 6);
         UcBalanceState var57 = GameResources.display;
         var56.setLeftIcon(R.drawable.icon23);
         UcBalanceState var58 = GameResources.display;
         var56.setEndIcon(R.drawable.icon23, true, false);
         var56.setHighlightedText(var47.label);
         var56.setTextColor(-8643043);
         this.addChild(var56);
         TextLabel var60 = new TextLabel(var54, var56.y + var56.height + Layout.vGap);
         StringBuilder var61 = new StringBuilder(String.valueOf(MainActivity.instance.getString(R.string.level)));
         UcInitState var62 = GameResources.toaster;
         var60.setTextStyled(var61.append(MainActivity.instance.getString(R.string.colon_chn)).toString(), -1, -13753339, Layout.shadowRadius);
         this.addChild(var60);
         TextLabel var64 = new TextLabel(var60.x + var60.width + Layout.hGap, var60.y);
         var64.setText(MainActivity.instance.getString(R.string.empty_string) + (int)var47.level, -13753339);
         this.addChild(var64);
         // The school caption shares the level row, one fifth of the width further right, and its
         // value follows it.
         TextLabel var66 = new TextLabel(var54 + this.width / 5, var56.y + var56.height + Layout.vGap);
         StringBuilder var67 = new StringBuilder(String.valueOf(MainActivity.instance.getString(R.string.school)));
         UcInitState var68 = GameResources.toaster;
         var66.setTextStyled(var67.append(MainActivity.instance.getString(R.string.colon_chn)).toString(), -1, -13753339, Layout.shadowRadius);
         this.addChild(var66);
         TextLabel var70 = new TextLabel(var66.x + var66.width + Layout.hGap, var60.y);
         var70.setText(var47.getSubtypeName(), -13753339);
         this.addChild(var70);
         // The three bar rows start one vGap below the level and school row.
         int var72 = var66.y + var66.height + Layout.vGap;
         ImageWidget var76 = new ImageWidget(var54, var72);
         UcBalanceState var79 = GameResources.display;
         var76.setFrameResizing(R.drawable.info_hp);
         var76.resizeToFrame();
         this.addChild(var76);
         ImageWidget var82 = new ImageWidget(var54 + Layout.barOffset, var76.y);
         UcBalanceState var84 = GameResources.display;
         var82.setFrameResizing(R.drawable.bar_bg);
         var82.resizeToFrame();
         UcBalanceState var88 = GameResources.display;
         var82.setOverlayResizing(R.drawable.bar_hp);
         var82.enableOverlayStretch();
         // The clip cuts off the unfilled share from the right, computed in integer pixels. For
         // example, a 100 px bar at 37% clips 100 - 37 = 63 px.
         var82.setOverlayClipRight(var82.width - var82.width * var47.getHpPercent() / 100);
         this.addChild(var82);
         TextLabel var89 = new TextLabel(var82.x + var82.width + Layout.hGap, var82.y);
         var89.setLineHeight(Layout.fontSmall);
         StringBuilder var96 = new StringBuilder(String.valueOf(((Role)var47).hp));
         UcInitState var97 = GameResources.toaster;
         var89.setText(var96.append(MainActivity.instance.getString(R.string.slash)).append(var47.maxHp).toString(), -8643043);
         this.addChild(var89);
         // Each bar row is as tall as its tallest piece, and the icon, bar and text are each
         // centred in it. For example, heights 24, 16 and 20 give a row of 24, the bar offset by 4
         // and the text by 2.
         int var99 = Math.max(var76.height, Math.max(var82.height, var89.height));
         var76.y = var72 + (var99 - var76.height >> 1);
         var82.y = var72 + (var99 - var82.height >> 1);
         var89.y = var72 + (var99 - var89.height >> 1);
         int var101 = var72 + var99 + Layout.vGap;
         ImageWidget var105 = new ImageWidget(var54, var101);
         UcBalanceState var107 = GameResources.display;
         var105.setFrameResizing(R.drawable.info_mp);
         var105.resizeToFrame();
         this.addChild(var105);
         ImageWidget var111 = new ImageWidget(var82.x, var105.y);
         UcBalanceState var113 = GameResources.display;
         var111.setFrameResizing(R.drawable.bar_bg);
         var111.resizeToFrame();
         UcBalanceState var117 = GameResources.display;
         var111.setOverlayResizing(R.drawable.bar_mp);
         var111.enableOverlayStretch();
         var111.setOverlayClipRight(var111.width - var111.width * var47.getMpPercent() / 100);
         this.addChild(var111);
         TextLabel var118 = new TextLabel(var111.x + var111.width + Layout.hGap, var111.y);
         var118.setLineHeight(Layout.fontSmall);
         StringBuilder var125 = new StringBuilder(String.valueOf(((Role)var47).mp));
         UcInitState var126 = GameResources.toaster;
         var118.setText(var125.append(MainActivity.instance.getString(R.string.slash)).append(var47.maxMp).toString(), -8643043);
         this.addChild(var118);
         var105.y = var101 + (var99 - var105.height >> 1);
         var111.y = var101 + (var99 - var111.height >> 1);
         var118.y = var101 + (var99 - var118.height >> 1);
         // The third row starts at var128. Its widgets are first created at a y taken from the MP
         // bar, then moved to var128 further down.
         int var128 = var101 + var99 + Layout.vGap;
         ImageWidget var132 = new ImageWidget(var54, var111.y + var111.height + Layout.vGap);
         UcBalanceState var134 = GameResources.display;
         var132.setFrameResizing(R.drawable.info_exp);
         var132.resizeToFrame();
         this.addChild(var132);
         ImageWidget var138 = new ImageWidget(var82.x, var132.y);
         UcBalanceState var140 = GameResources.display;
         var138.setFrameResizing(R.drawable.bar_bg);
         var138.resizeToFrame();
         UcBalanceState var144 = GameResources.display;
         var138.setOverlayResizing(R.drawable.bar_exp);
         var138.enableOverlayStretch();
         // For the player, the third bar uses the exp graphics but shows currentEnergy over
         // maxEnergy.
         var138.setOverlayClipRight(var138.width - var138.width * var47.getEnergyPercent() / 100);
         this.addChild(var138);
         TextLabel var145 = new TextLabel(var138.x + var138.width + Layout.hGap, var138.y);
         var145.setLineHeight(Layout.fontSmall);
         StringBuilder var152 = new StringBuilder(String.valueOf(var47.currentEnergy));
         UcInitState var153 = GameResources.toaster;
         var145.setText(var152.append(MainActivity.instance.getString(R.string.slash)).append(var47.maxEnergy).toString(), -8643043);
         this.addChild(var145);
         var132.y = var128 + (var99 - var132.height >> 1);
         var138.y = var128 + (var99 - var138.height >> 1);
         var145.y = var128 + (var99 - var145.height >> 1);
         int var156 = Layout.unit << 1;
         // The sign box starts 15/32 of the way down and is 5/32 of the height tall. Its width spans
         // the info area minus two units on each side.
         int var157 = this.height * 15 >> 5;
         int var158 = this.width - var39 - (Layout.unit << 2);
         int var159 = this.height * 5 >> 5;
         ImageWidget var160 = new ImageWidget(var39 + var156, var157, var158, var159);
         UcBalanceState var161 = GameResources.display;
         var160.setFrameResizing(R.drawable.bg_xslc3);
         this.addChild(var160);
         // The coordinates are relative to the signature box. The label is inset eight units from
         // the left and two hGaps from the top, and is 16 units narrower and four vGaps shorter
         // than the box.
         this.signButton = new TextLabel(Layout.unit << 3, Layout.hGap << 1, var160.width - (Layout.unit << 4), var160.height - (Layout.vGap << 2));
         this.signButton.setAlignment(33);
         this.signButton.setUnderline();
         this.signButton.setHighlightColor2(-9423691);
         TextLabel var169 = this.signButton;
         MainActivity var170 = MainActivity.instance;
         UcInitState var171 = GameResources.toaster;
         var169.setCaption(var170.getString(R.string.no_sign));
         this.signButton.setText(var47.label2, -13753339);
         var160.addChild(this.signButton);
         // The Sign heading is placed at the box's top edge, then raised by half its height so
         // that it straddles the edge.
         TextLabel var173 = new TextLabel(var160.x + (Layout.unit << 2), var160.y);
         MainActivity var175 = MainActivity.instance;
         UcInitState var176 = GameResources.toaster;
         var173.setTextStyled(var175.getString(R.string.sign), -1, -13753339, Layout.shadowRadius);
         var173.y -= var173.height >> 1;
         this.addChild(var173);
         // The edit button (id 1) is anchored four units in from the box's bottom-right corner. It
         // is then moved left by its width and up by 3/4 of its height, so a quarter of it hangs
         // below the box.
         ClickableView var178 = new ClickableView(1, var160.x + var160.width - (Layout.unit << 2), var160.y + var160.height);
         UcBalanceState var180 = GameResources.display;
         var178.setFrameResizing(R.drawable.button_edit);
         var178.resizeToFrame();
         var178.x -= var178.width;
         var178.y -= var178.height * 3 >> 2;
         var178.setClickListener(this.editListener);
         this.addChild(var178);
         // The stat box runs from one vGap below the edit button down to a bottom margin of
         // height/64, two hGaps in from each side.
         ImageWidget var184 = new ImageWidget((Layout.hGap << 1) + var39, var178.y + var178.height + Layout.vGap);
         var184.width = this.width - var184.x - (Layout.hGap << 1);
         var184.height = this.height - var184.y - (this.height >> 6);
         var184.enableOverlayStretch();
         UcBalanceState var194 = GameResources.display;
         var184.setFrameResizing(R.drawable.bg_xslc3);
         // The scroll view is inset by two units or two vUnits on every side of the stat box.
         KineticPanel var196 = new KineticPanel(Layout.unit << 1, Layout.vUnit << 1, var184.width - (Layout.unit << 2), var184.height - (Layout.vUnit << 2), (byte)0);
         var184.addChild(var196);
         // The view holds whole rows of the stat panel (a tiny line and its spacing each): the
         // box less two units ended in the third row's descent.
         int var197 = Layout.fontSizeTiny + Layout.rowSpacing;
         // The last row needs no trailing spacing, so rowSpacing is added before rounding down to
         // whole rows. For example, a height of 100 with spacing 4 and a row of 16 gives 104 / 16
         // = 6 rows, so 96.
         var196.setHeight((var196.height + Layout.rowSpacing) / var197 * var197);
         StatPanel var203 = new StatPanel(GameState.instance.player, var196.width - Layout.buttonSize);
         var196.setContent(var203);
         this.addChild(var184);
      } else {
         // Pet branch: its rows start below the tab offset, the tab's centre border and a footer
         // gap.
         int var40 = this.model.getTabOffsetX();
         int var42 = TabPanel.getCenterBorderHeight();
         int var43 = (Layout.hGap << 1) + var39;
         int var44 = var40 + var42 + Layout.footerGap;
         ImageWidget var45 = new ImageWidget(var43, var44);
         UcBalanceState var46 = GameResources.display;
         var45.setFrameResizing(R.drawable.icon_bind);
         var45.resizeToFrame();
         this.addChild(var45);
         // The sprite view starts empty at the bind icon's position. Its sprite, size and final
         // position are set further down, once var87 is known.
         EffectView var47 = new EffectView((AnimatedSprite)null);
         var47.x = var45.x;
         var47.y = var45.y;
         this.addChild(var47);
         // var48 is the x of the pet's text and bar column, 7/32 of the width past the info area's
         // left edge.
         int var48 = (this.width * 7 >> 5) + var39;
         int var49 = var40 + var42 + Layout.footerGap;
         TextLabel var50 = new TextLabel(var48, var49);
         StringBuilder var51 = new StringBuilder(String.valueOf(MainActivity.instance.getString(R.string.nick_name)));
         UcInitState var52 = GameResources.toaster;
         var50.setTextStyled(var51.append(MainActivity.instance.getString(R.string.colon_chn)).toString(), -1, -13753339, Layout.shadowRadius);
         // The caption is forced to sizes[1] so it matches the name label's height beside it.
         var50.height = GameState.sizes[1];
         this.addChild(var50);
         int var53 = var50.width + var48 + Layout.hGap;
         // The name label stretches from after the caption to the panel's right edge less one
         // hGap, and may wrap onto more lines.
         this.nameLabel = new TextLabel(var53, var50.y, this.width - var53 - Layout.hGap, GameState.sizes[1]);
         UcBalanceState var54 = GameResources.display;
         this.nameLabel.setLeftIcon(R.drawable.icon23);
         UcBalanceState var55 = GameResources.display;
         this.nameLabel.setEndIcon(R.drawable.icon23, true, false);
         this.nameLabel.setTextColor(-8643043);
         this.nameLabel.setAlignment(33);
         this.nameLabel.setSingleLine(false);
         this.addChild(this.nameLabel);
         TextLabel var56 = new TextLabel(var48, this.nameLabel.y + this.nameLabel.height + Layout.vGap);
         StringBuilder var57 = new StringBuilder(String.valueOf(MainActivity.instance.getString(R.string.level)));
         UcInitState var58 = GameResources.toaster;
         var56.setTextStyled(var57.append(MainActivity.instance.getString(R.string.colon_chn)).toString(), -1, -13753339, Layout.shadowRadius);
         this.addChild(var56);
         // The level value stays empty here and is filled after the layout, together with the
         // grade value.
         TextLabel var59 = new TextLabel(var56.x + var56.width + Layout.hGap, var56.y, Layout.itemSize << 1, var56.height);
         var59.setAlignment(33);
         this.addChild(var59);
         TextLabel var60 = new TextLabel(this.width / 5 + var48, var56.y);
         StringBuilder var61 = new StringBuilder(String.valueOf(MainActivity.instance.getString(R.string.pet_grade)));
         UcInitState var62 = GameResources.toaster;
         var60.setTextStyled(var61.append(MainActivity.instance.getString(R.string.colon_chn)).toString(), -1, -13753339, Layout.shadowRadius);
         this.addChild(var60);
         int var63 = var60.x + var60.width + Layout.hGap;
         TextLabel var64 = new TextLabel(var63, var56.y, this.width - var63, var60.height);
         var64.setAlignment(33);
         this.addChild(var64);
         int var65 = var60.y + var60.height + Layout.vGap;
         ImageWidget var66 = new ImageWidget(var48, var65);
         UcBalanceState var67 = GameResources.display;
         var66.setFrameResizing(R.drawable.info_hp);
         var66.resizeToFrame();
         this.addChild(var66);
         ImageWidget var68 = new ImageWidget(Layout.barOffset + var48, var66.y);
         UcBalanceState var69 = GameResources.display;
         var68.setFrameResizing(R.drawable.bar_bg);
         var68.resizeToFrame();
         UcBalanceState var70 = GameResources.display;
         var68.setOverlayResizing(R.drawable.bar_hp);
         var68.enableOverlayStretch();
         this.addChild(var68);
         // Unlike in the player branch, the value text is not centred by offset: below it is
         // stretched to the full row height and relies on its alignment.
         TextLabel var71 = new TextLabel(var68.x + var68.width + Layout.hGap, var68.y);
         var71.setLineHeight(Layout.fontSize);
         var71.setTextColor(-8643043);
         var71.setAlignment(33);
         this.addChild(var71);
         int var72 = Math.max(var66.height, Math.max(var68.height, var71.height));
         var66.y = var65 + (var72 - var66.height >> 1);
         var68.y = var65 + (var72 - var68.height >> 1);
         var71.y = var65;
         var71.height = var72;
         int var73 = var65 + (Layout.vGap + var72);
         ImageWidget var74 = new ImageWidget(var48, var73);
         UcBalanceState var75 = GameResources.display;
         var74.setFrameResizing(R.drawable.info_mp);
         var74.resizeToFrame();
         this.addChild(var74);
         ImageWidget var76 = new ImageWidget(var68.x, var74.y);
         UcBalanceState var77 = GameResources.display;
         var76.setFrameResizing(R.drawable.bar_bg);
         var76.resizeToFrame();
         UcBalanceState var78 = GameResources.display;
         var76.setOverlayResizing(R.drawable.bar_mp);
         var76.enableOverlayStretch();
         this.addChild(var76);
         TextLabel var79 = new TextLabel(var76.x + var76.width + Layout.hGap, var76.y);
         var79.setLineHeight(Layout.fontSize);
         var79.setTextColor(-8643043);
         var79.setAlignment(33);
         this.addChild(var79);
         var74.y = var73 + (var72 - var74.height >> 1);
         var76.y = var73 + (var72 - var76.height >> 1);
         var79.y = var73;
         var79.height = var72;
         int var80 = var73 + (Layout.vGap + var72);
         // The third row shows durability with the exp graphics. It is created under the MP bar
         // and moved to var80 below.
         ImageWidget var81 = new ImageWidget(var48, var76.y + var76.height + Layout.vGap);
         UcBalanceState var82 = GameResources.display;
         var81.setFrameResizing(R.drawable.info_exp);
         var81.resizeToFrame();
         this.addChild(var81);
         ImageWidget var83 = new ImageWidget(var68.x, var81.y);
         UcBalanceState var84 = GameResources.display;
         var83.setFrameResizing(R.drawable.bar_bg);
         var83.resizeToFrame();
         UcBalanceState var85 = GameResources.display;
         var83.setOverlayResizing(R.drawable.bar_exp);
         var83.enableOverlayStretch();
         this.addChild(var83);
         TextLabel var86 = new TextLabel(var83.x + var83.width + Layout.hGap, var83.y);
         var86.setLineHeight(Layout.fontSize);
         var86.setTextColor(-8643043);
         var86.setAlignment(33);
         this.addChild(var86);
         var81.y = var80 + (var72 - var81.height >> 1);
         var83.y = var80 + (var72 - var83.height >> 1);
         var86.y = var80;
         var86.height = var72;
         // Sprite area height: down to the last bar, at least a third of the panel
         int var87 = var86.y + var86.height - var47.y;
         // For example, a panel 300 high forces the sprite area to at least 100.
         if (var87 < this.height / 3) {
            var87 = this.height / 3;
         }

         // The stat box starts one vUnit below the sprite area.
         int var88 = var47.y + var87 + Layout.vUnit;
         int var89 = this.width - var39;
         // The rename button's bottom sits on the tab's centre border, so its y is height less the
         // border height less its own height, sizes[1].
         int var90 = this.height - var42 - GameState.sizes[1];
         int var91 = this.width - var39;
         int var92 = GameState.sizes[1];
         // The rename button (id 2) spans the whole info area width and uses the shared edit
         // listener.
         ClickableView var93 = new ClickableView(2, var39, var90, var91, var92);
         UcBalanceState var94 = GameResources.display;
         var93.setFrameResizing(R.drawable.button10);
         UcBalanceState var95 = GameResources.display;
         var93.setSecondaryResizing(R.drawable.button15);
         UcBalanceState var96 = GameResources.display;
         var93.setLeftIcon(R.drawable.icon4);
         MainActivity var97 = MainActivity.instance;
         UcInitState var98 = GameResources.toaster;
         var93.setTextStyled(var97.getString(R.string.rename), -205956, -13753339, Layout.shadowRadius);
         var93.setClickListener(this.editListener);
         this.addChild(var93);
         // The stat box ends one vUnit above the rename button and is four hGaps narrower than the
         // info area.
         int var99 = var90 - Layout.vUnit;
         int var100 = (Layout.hGap << 1) + var39;
         int var101 = var89 - (Layout.hGap << 2);
         ImageWidget var102 = new ImageWidget(var100, var88, var101, var99 - var88);
         var102.enableOverlayStretch();
         UcBalanceState var103 = GameResources.display;
         var102.setFrameResizing(R.drawable.bg_xslc3);
         this.addChild(var102);
         KineticPanel var104 = new KineticPanel(Layout.unit, Layout.vUnit, var102.width - (Layout.unit << 1), var102.height - (Layout.vUnit << 1), (byte)0);
         var102.addChild(var104);
         // fillStatTable may make this container taller than the scroll view when its rows do not
         // fit, leaving the overflow to the scroll view.
         ContainerWidget var105 = new ContainerWidget(17001, 0, 0, var104.width, var104.height);
         fillStatTable(var105, this.pet);
         var104.setContent(var105);
         short var106 = GameState.instance.player.findPetSlot(this.pet.tileId);
         // The bind icon is active only when the bit with value 4 is set in the bindFlags of the
         // player's item at the slot found from the pet's tileId.
         var45.setActive((GameState.instance.player.getItem(var106).bindFlags & 4) == 4);
         ImageLoader var107 = ImageLoader.createPetImage(this.pet.equipBits);
         AnimatedSprite var108 = new AnimatedSprite(var107);
         var108.playAnimationForced(0);
         var108.updateAnimation(false);
         var47.setEffect(var108);
         // The sprite area is 7/32 of the width wide and var87 tall. The sprite is centred 7/64 of
         // the width right of the bind icon's x and centred vertically inside that area.
         var47.setSize(this.width * 7 >> 5, var87);
         var47.x = var45.x + (this.width * 7 >> 6) - (var47.width >> 1);
         var47.y = var45.y + (var87 - var47.height >> 1);
         this.nameLabel.setPlainText(this.pet.label);
         var59.setText(MainActivity.instance.getString(R.string.empty_string) + (int)this.pet.level, -8643043);
         String var109;
         // A grade above zero shows the number followed by the pet_grade_level suffix, for example
         // 3 plus the suffix. Zero or below shows the not_identity text instead.
         if (this.pet.grade > 0) {
            StringBuilder var110 = new StringBuilder(String.valueOf((int)this.pet.grade));
            UcInitState var111 = GameResources.toaster;
            var109 = var110.append(MainActivity.instance.getString(R.string.pet_grade_level)).toString();
         } else {
            MainActivity var112 = MainActivity.instance;
            UcInitState var113 = GameResources.toaster;
            var109 = var112.getString(R.string.not_identity);
         }

         var64.setText(var109, -8643043);
         var68.setOverlayClipRight(var68.width - var68.width * this.pet.getHpPercent() / 100);
         StringBuilder var114 = new StringBuilder(String.valueOf(this.pet.hp));
         UcInitState var115 = GameResources.toaster;
         var71.setPlainText(var114.append(MainActivity.instance.getString(R.string.slash)).append(this.pet.maxHp).toString());
         var71.markDirty();
         var76.setOverlayClipRight(var76.width - var76.width * this.pet.getMpPercent() / 100);
         StringBuilder var116 = new StringBuilder(String.valueOf(this.pet.mp));
         UcInitState var117 = GameResources.toaster;
         var79.setPlainText(var116.append(MainActivity.instance.getString(R.string.slash)).append(this.pet.maxMp).toString());
         var79.markDirty();
         // The bar clip comes from getDurabilityPercent, while the text shows usedDurability over
         // maxDurability.
         var83.setOverlayClipRight(var83.width - var83.width * this.pet.getDurabilityPercent() / 100);
         StringBuilder var118 = new StringBuilder(String.valueOf(this.pet.usedDurability));
         UcInitState var119 = GameResources.toaster;
         var86.setPlainText(var118.append(MainActivity.instance.getString(R.string.slash)).append(this.pet.maxDurability).toString());
         var86.markDirty();
         var104.reset();
      }

   }
}

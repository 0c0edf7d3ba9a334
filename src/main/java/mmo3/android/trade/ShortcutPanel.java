/*
 * Shows a seven-slot shortcut editor in which each slot holds a skill, an item or nothing. The
 * constructor copies the player's 2×7 teamTable into slots. Row 0 of slots holds the kind (1
 * skill, 2 item, 0 empty) and row 1 holds the skill or item id. updateClipRect builds the views
 * and fills them from that copy. SlotClickListener and SlotChoiceListener edit the copy, and
 * onUpdate writes it back to the player's table and saves settings only when the two differ.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import java.lang.reflect.Array;
import mmo3.android.actor.Role;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import game.android.battle.Skill2;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class ShortcutPanel extends MenuPanel {
   Role player;
   int[][] slots;
   ItemSlot[] slotViews;
   ClickableView[] slotLabels;
   private ClickableView[] slotIcons;
   private ClickListener listener;

   public ShortcutPanel() {
      super(13508);
      // Copying the values into a separate array keeps edits local until onUpdate commits them.
      this.slots = (int[][])Array.newInstance(Integer.TYPE, new int[]{2, 7});
      this.slotViews = new ItemSlot[7];
      this.slotLabels = new ClickableView[7];
      this.slotIcons = new ClickableView[7];
      this.listener = new SlotClickListener(this);
      this.player = GameState.instance.player;

      for(int row = 0; row < 2; ++row) {
         for(int col = 0; col < 7; ++col) {
            this.slots[row][col] = this.player.teamTable[row][col];
         }
      }

   }

   @Override
   public final void onUpdate() {
      boolean changed = false;

      for(int row = 0; row < 2; ++row) {
         for(int col = 0; col < 7; ++col) {
            if(this.slots[row][col] != this.player.teamTable[row][col]) {
               changed = true;
               break;
            }
         }

         // The break above leaves only the inner loop, so the outer loop tests changed again to
         // stop the scan at the first difference.
         if(changed) {
            break;
         }
      }

      // The whole copy is committed at once, and settings are saved only when at least one entry
      // changed, so an unchanged panel does not rewrite them on every update.
      if(changed) {
         for(int row = 0; row < 2; ++row) {
            for(int col = 0; col < 7; ++col) {
               this.player.teamTable[row][col] = this.slots[row][col];
            }
         }

         GameState.saveSettings();
      }

      super.onUpdate();
   }

   @Override
   public final void updateClipRect() {
      // The frame is inset by a sixteenth of the panel on the left and top and spans seven eighths
      // of its width and three quarters of its height; for an 800-wide panel it starts at x 50 and
      // is 700 wide.
      ImageWidget frame = new ImageWidget(this.width >> 4, this.height >> 4, this.width - (this.width >> 3), this.height * 3 >> 2);
      frame.setAccepting(true);
      frame.setFrameResizing(R.drawable.button10_3);
      this.addChild(frame);
      TextLabel title = new TextLabel(frame.x + (Layout.indent << 2), frame.y);
      title.setLineHeight(Layout.titleLineHeight);
      title.setTextStyled(MainActivity.instance.getString(R.string.shortcut_key), -1, -13753339, Layout.titleTextSize);
      // Moving the title up by half its height centres it on the frame's top edge.
      title.y -= title.height >> 1;
      this.addChild(title);
      ImageWidget corner = new ImageWidget(frame.width - Layout.spacing, frame.height - Layout.spacing * 3);
      corner.setFrameResizing(R.drawable.corner12);
      corner.resizeToFrame();
      // Shifting back by its own size makes the given point the corner's bottom-right rather than
      // its top-left.
      corner.x -= corner.width;
      corner.y -= corner.height;
      frame.addChild(corner);
      // The space left after the side margins and the two columns' two thirds of the panel width
      // is split into three gaps.
      int columnGap = (frame.width - (Layout.spacing << 2) - this.width * 2 / 3) / 3;
      int rowGap = (frame.height - Layout.rowSpacing * 6 - (GameState.sizes[1] << 2)) / 5;
      int left = (Layout.spacing << 1) + columnGap;
      int top = (Layout.rowSpacing << 1) + rowGap;

      for(int slot = 0; slot < 7; ++slot) {
         int columnOffset;
         // Even slots go in the left column and odd slots in the right one; slot 3, for example,
         // is shifted by columnGap + width/3.
         if((slot & 1) != 0) {
            columnOffset = columnGap + this.width / 3;
         } else {
            columnOffset = 0;
         }

         // ids: 16 | slot opens the chooser, 32 | slot clears the slot
         this.slotViews[slot] = new ItemSlot(slot | 16, left + columnOffset, top, GameState.sizes[0], GameState.sizes[1]);
         this.slotViews[slot].setFrameResizing(R.drawable.icon12);
         this.slotViews[slot].setClickListener(this.listener);
         frame.addChild(this.slotViews[slot]);
         int labelX = this.slotViews[slot].x + this.slotViews[slot].width + Layout.spacing;
         // The label reuses the slot's id, so tapping a name opens the chooser just as tapping the
         // icon does.
         this.slotLabels[slot] = new ClickableView(this.slotViews[slot].zOrder, labelX, top, this.width / 3 - (this.slotViews[slot].width << 1), this.slotViews[slot].height);
         this.slotLabels[slot].setAlignment(33);
         this.slotLabels[slot].setClickListener(this.listener);
         frame.addChild(this.slotLabels[slot]);
         this.slotIcons[slot] = new ClickableView(slot | 32, this.slotLabels[slot].x + this.slotLabels[slot].width, this.slotLabels[slot].y);
         this.slotIcons[slot].setFrameResizing(R.drawable.icon6);
         this.slotIcons[slot].resizeToFrame();
         this.slotIcons[slot].setClickListener(this.listener);
         frame.addChild(this.slotIcons[slot]);
         // After each odd slot below 6, the layout moves down a row with a divider in the gap.
         // Slots 0–1, 2–3 and 4–5 share rows, slot 6 sits alone in a fourth row, and three
         // dividers are drawn.
         if((slot & 1) != 0 && slot < 6) {
            top += GameState.sizes[1];
            ImageWidget divider = new ImageWidget(left, top + (rowGap >> 1));
            divider.setFrameWithFlags(Layout.createFrame(this.width * 2 / 3 + columnGap, true, true), true, true);
            frame.addChild(divider);
            top += rowGap;
         }
      }

      TextLabel detail = new TextLabel(frame.x + (this.width >> 4), frame.y + frame.height + Layout.lineSpacing, frame.width - (this.width >> 3), 0);
      detail.setSingleLine(false);
      detail.setAlignment(33);
      detail.setText(MainActivity.instance.getString(R.string.shortcut_detail), -8643043);
      this.addChild(detail);

      // A kind 0 slot, a skill the player no longer has, or an item whose stack is missing or
      // empty leaves the slot blank.
      for(int i = 0; i < this.slots[0].length; ++i) {
         switch(this.slots[0][i]) {
         case 1:
            Skill2 skill = this.player.findSkill((short)this.slots[1][i]);
            if(skill != null) {
               this.slotViews[i].setSkill(skill);
               this.slotLabels[i].setPlainText(skill.name);
            }
            break;
         case 2:
            ItemStack stack = GameState.instance.player.getSlot(GameState.instance.player.findSlotByItemId(this.slots[1][i]));
            if(stack != null && stack.item != null && stack.count > 0) {
               this.slotViews[i].setTile(stack.item);
               // The badge shows sumCount for the item id rather than the count of this one stack.
               this.slotViews[i].setLabel(GameState.instance.player.sumCount(stack.item.id));
               this.slotLabels[i].setPlainText(stack.item.name);
            }
         }
      }

   }
}

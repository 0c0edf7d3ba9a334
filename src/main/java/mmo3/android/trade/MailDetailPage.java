/*
 * Shows one mail on a page. A framed scroll panel holds two overlaid labels, names on the left and
 * values on the right, and beside it sit the player's fame and two donate buttons. updateClipRect
 * must run first, because it creates the labels and the panel that fillMailText writes into. A
 * server reply with opcode 131 merges new data into the mail and redraws the text.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.Building;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.TabPanel;
import game.main.MainActivity;
import game.main.Packet;

public final class MailDetailPage extends MenuPanel {
   /**
    * A single listener serves both donate buttons and tells them apart by zOrder.
    */
   private ClickListener donateListener = new DonateClickListener(this);
   private TextLabel content;
   private KineticPanel body;
   private Building mail;
   private TextLabel moneyLabel;
   private TextLabel textArea;

   public MailDetailPage(Building mail) {
      super(13536);
      this.mail = mail;
   }

   /**
    * Builds matching line lists for the two labels so each name sits beside its value. The names
    * are flourish, gold, silver and copper followed by each attribute name. The values are cost,
    * baseStat, extraStat and maxStat followed by each attribute value. With attrCount 2, each
    * label gets 6 lines.
    */
   private void fillMailText() {
      TextLabel label = this.content;
      RichText names = new RichText(Layout.defaultFont);
      names.setColor(-13753339);
      names.appendText(MainActivity.instance.getString(R.string.flourish));
      names.appendText(MainActivity.instance.getString(R.string.new_line));
      names.appendText(MainActivity.instance.getString(R.string.gold));
      names.appendText(MainActivity.instance.getString(R.string.new_line));
      names.appendText(MainActivity.instance.getString(R.string.silver));
      names.appendText(MainActivity.instance.getString(R.string.new_line));
      names.appendText(MainActivity.instance.getString(R.string.copper));

      // Each attribute name is placed on its own line, in the same order attrValues is read below,
      // so the two columns stay aligned.
      for(int i = 0; i < this.mail.attrCount; ++i) {
         names.appendText(MainActivity.instance.getString(R.string.new_line));
         names.appendText(this.mail.attrNames[i]);
      }

      label.setRichTextAutoHeight(names);
      TextLabel valueLabel = this.textArea;
      int cost = this.mail.cost;
      String firstBreak = MainActivity.instance.getString(R.string.new_line);
      int baseStat = this.mail.baseStat;
      String secondBreak = MainActivity.instance.getString(R.string.new_line);
      int extraStat = this.mail.extraStat;
      // The four fixed values line up with the four fixed names appended above.
      String values = cost + firstBreak + baseStat + secondBreak + extraStat + MainActivity.instance.getString(R.string.new_line) + this.mail.maxStat;

      for(int i = 0; i < this.mail.attrCount; ++i) {
         String withBreak = values + MainActivity.instance.getString(R.string.new_line);
         values = withBreak + this.mail.attrValues[i];
      }

      valueLabel.setHighlightedText(values);
      // The scroll panel is reset after the labels change, once their content height is known.
      this.body.reset();
      TextLabel honorLabel = this.moneyLabel;
      // Fame is appended to the empty_string resource so the int is turned into text.
      honorLabel.setPlainText(MainActivity.instance.getString(R.string.empty_string) + GameState.instance.player.fame);
   }

   @Override
   public final void onResult(Packet packet) {
      if(packet != null) {
         switch(packet.opcode) {
         // Only opcode 131 is handled, and its result must be a Building. A null packet or any
         // other opcode leaves the page unchanged.
         case 131:
            Building update = (Building)packet.result;
            this.mail.mergeFrom(update);
            // cost is copied as well as merged before the text is rebuilt, so the redrawn first
            // value is the updated one.
            this.mail.cost = update.cost;
            this.fillMailText();
         default:
         }
      }
   }

   /**
    * Builds every widget of the page and then fills the text. Each call adds a new set of
    * children.
    */
   @Override
   public final void updateClipRect() {
      this.model.getTabOffsetX();
      int borderHeight = TabPanel.getCenterBorderHeight();
      // The center border is removed from both the top and the bottom of the height.
      int innerHeight = this.height - (borderHeight << 1);
      // The mail frame takes the left half of the page width, and its height is trimmed by four
      // margins.
      ImageWidget frame = new ImageWidget(Layout.margin << 1, borderHeight + (Layout.margin << 1), this.width >> 1, innerHeight - (Layout.margin << 2));
      frame.setFrameResizing(R.drawable.button10);
      this.addChild(frame);
      // The corner is first placed at a point near the frame's bottom-right. After resizing to its
      // image, it is moved up and left by its own size, so that point becomes its bottom-right
      // corner.
      ImageWidget corner = new ImageWidget(frame.width - (Layout.gapX << 1), frame.height - Layout.gapY);
      corner.setFrameResizing(R.drawable.corner12);
      corner.resizeToFrame();
      corner.x -= corner.width;
      corner.y -= corner.height;
      frame.addChild(corner);
      // The scroll body is inset by 6 gapX on each side and 4 gapY at top and bottom, hence the 12
      // and 8 units taken from the frame size.
      this.body = new KineticPanel(Layout.gapX * 6, Layout.gapY << 2, frame.width - Layout.gapX * 12, frame.height - (Layout.gapY << 3), (byte)0);
      frame.addChild(this.body);
      this.content = new TextLabel(0, 0, this.body.width, this.body.height);
      this.content.setLineSpacing(Layout.lineSpacingUnit << 1);
      this.content.setAlignment(9);
      this.content.setSingleLine(false);
      this.body.addChild(this.content);
      // textArea lies exactly over content and uses the same line spacing, so value lines match
      // name lines. Only the alignment differs.
      this.textArea = new TextLabel(this.content.x, this.content.y, this.content.width, this.content.height);
      this.textArea.setLineSpacing(Layout.lineSpacingUnit << 1);
      this.textArea.setSingleLine(false);
      this.textArea.setAlignment(10);
      this.body.addChild(this.textArea);
      // Everything to the right of the frame starts two margins past its right edge.
      int sideX = frame.x + frame.width + (Layout.margin << 1);
      int sideY = frame.y + Layout.spacing;
      TextLabel title = new TextLabel(Layout.gapX + sideX, sideY);
      title.setTextStyled(MainActivity.instance.getString(R.string.person_info), -205956, -13753339, Layout.fontSize);
      this.addChild(title);
      ImageWidget divider = new ImageWidget(sideX, title.y + title.height + Layout.spacing);
      divider.setFrameWithFlags(Layout.createFrame(this.width - sideX - (Layout.margin << 1), true, true), true, true);
      this.addChild(divider);
      ImageWidget honorIcon = new ImageWidget(sideX, divider.y + divider.height + Layout.lineGap, GameState.sizes[0], GameState.sizes[1]);
      honorIcon.setFrameResizing(R.drawable.honor);
      this.addChild(honorIcon);
      this.moneyLabel = new TextLabel(honorIcon.x + honorIcon.width, honorIcon.y, divider.width - honorIcon.width - Layout.margin, honorIcon.height);
      this.moneyLabel.setAlignment(34);
      this.addChild(this.moneyLabel);
      // The button height is 5/4 of sizes[1], because multiplication binds before the shift. For
      // example, sizes[1] = 32 gives 160 >> 2 = 40.
      int buttonHeight = GameState.sizes[1] * 5 >> 2;
      // The material button sits at the bottom of the side column, level with the frame's bottom
      // edge.
      ClickableView materialButton = new ClickableView(1, sideX, frame.y + frame.height - buttonHeight, divider.width, buttonHeight);
      materialButton.setFrameResizing(R.drawable.button10);
      materialButton.setSecondaryResizing(R.drawable.button15);
      materialButton.setTextStyled(MainActivity.instance.getString(R.string.donate_material), -205956, -13753339, Layout.fontSize);
      materialButton.setClickListener(this.donateListener);
      this.addChild(materialButton);
      // The money button stacks above the material button, with a gap of two spacing units.
      ClickableView moneyButton = new ClickableView(2, sideX, materialButton.y - (Layout.spacing << 1) - buttonHeight, materialButton.width, buttonHeight);
      moneyButton.setFrameResizing(R.drawable.button10);
      moneyButton.setSecondaryResizing(R.drawable.button15);
      moneyButton.setTextStyled(MainActivity.instance.getString(R.string.donate_money), -205956, -13753339, Layout.fontSize);
      moneyButton.setClickListener(this.donateListener);
      this.addChild(moneyButton);
      this.fillMailText();
   }
}

/*
 * Builds the result dialog shown after a contest fight: a centered background image holding a win
 * or loss banner, an OK button and, depending on the session's state, a multi-line rich-text
 * message. The constructor does all the layout, and each child is placed from its parent's size,
 * so every setFrameResizing/resizeToFrame call must come before the x/y arithmetic that reads
 * width and height. ContestResultScene attaches its state listener after construction, and a click
 * on OK disposes the dialog.
 */
package mmo3.main.contest;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcInitState;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.GameState;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.TextLabel;
import game.main.GameResources;
import game.main.MainActivity;
import mmo3.packet.TeamInfo;

final class BattleResultPanel extends ContainerWidget implements ClickListener {
   public BattleResultPanel(byte outcome, TeamInfo session) {
      super(15001);
      this.enabled = true;
      ImageWidget panel = new ImageWidget(0, 0);
      panel.enableOverlayStretch();
      // An image refuses touches unless told: the OK button inside it needs them.
      panel.setAccepting(true);
      UcBalanceState display = GameResources.display;
      panel.setFrameResizing(R.drawable.bg_zh2);
      panel.resizeToFrame();
      this.addChild(panel);
      // Centering: the shift binds looser than subtraction, so the difference is halved; a
      // 400-wide image on an 800-wide usable area gets x = (800 - 400) >> 1 = 200.
      panel.x = ScreenMetrics.usableWidth - panel.width >> 1;
      panel.y = ScreenMetrics.usableHeight - panel.height >> 1;
      ImageWidget banner = new ClickableView(0, 0);
      int bannerId;
      // Outcome 1 picks the pic_hs banner; every other outcome, including 0, picks pic_zb.
      if (outcome == 1) {
         display = GameResources.display;
         bannerId = R.drawable.pic_hs;
      } else {
         display = GameResources.display;
         bannerId = R.drawable.pic_zb;
      }

      banner.setFrameResizing(bannerId);
      banner.resizeToFrame();
      // The banner is centered horizontally in the panel and left at y 0, along its top edge.
      banner.x = panel.width - banner.width >> 1;
      panel.addChild(banner);
      ClickableView okButton = new ClickableView(0, 0);
      display = GameResources.display;
      okButton.setFrameResizing(R.drawable.btn_zh);
      okButton.setAlignment(36);
      UcInitState toaster = GameResources.toaster;
      okButton.setPlainText(MainActivity.instance.getString(R.string.ok));
      okButton.x = panel.width - okButton.width >> 1;
      // Sits a quarter of its own height above the panel's bottom: for panel height 300 and button
      // height 40, y = 300 - 40 - 10 = 250.
      okButton.y = panel.height - okButton.height - (okButton.height >> 2);
      // The panel itself is the listener, so a click on OK reaches onClick below.
      okButton.setClickListener((ClickListener)this);
      panel.addChild(okButton);
      UcInitState lineToaster;
      TextLabel label;
      RichText text;
      // isClosed and isOpen choose the two message variants; if neither holds, no label is added
      // and the dialog shows only the banner and the button.
      if (session.isClosed()) {
         label = new TextLabel(0, 0, panel.width, panel.height);
         label.setSingleLine(false);
         label.setAlignment(36);
         label.setLineHeight(Layout.textPaint);
         text = new RichText(Layout.textPaint);
         int value;
         // The message is chosen by whether the session's rank value equals the local player's
         // tileId, then by the outcome.
         if (session.getRank() == GameState.instance.player.tileId) {
            if (outcome == 1) {
               toaster = GameResources.toaster;
               String tip = MainActivity.instance.getString(R.string.battle_result_tip1);
               // A capacity of 0 falls back to the minimum value: capacity 0 with minimum 50 shows
               // 50, while capacity 120 shows 120.
               value = session.getCapacity() == 0 ? session.getMinValue() : session.getCapacity();
               text.appendFormattedText(tip, -16777216, -1);
               text.appendFormattedText(String.valueOf(value), -16760832, -16711936);
               // The daily copper line, with its icon and amount, is appended only when slot is
               // positive.
               if (session.slot > 0) {
                  lineToaster = GameResources.toaster;
                  text.appendText(MainActivity.instance.getString(R.string.new_line));
                  lineToaster = GameResources.toaster;
                  text.appendFormattedText(MainActivity.instance.getString(R.string.everyday_receive), -16777216, -1);
                  display = GameResources.display;
                  text.appendIcon(CachedImage.fromResource(R.drawable.copper));
                  text.appendInt(session.slot);
               }
            } else {
               toaster = GameResources.toaster;
               text.appendFormattedText(MainActivity.instance.getString(R.string.battle_result_tip2), -16777216, -1);
            }
         } else if (outcome == 1) {
            toaster = GameResources.toaster;
            text.appendFormattedText(MainActivity.instance.getString(R.string.battle_result_tip3), -16777216, -1);
         } else {
            toaster = GameResources.toaster;
            String tip = MainActivity.instance.getString(R.string.battle_result_tip4);
            value = session.getRank() == GameState.instance.player.tileId ? session.getCapacity() : session.getMaxValue();
            text.appendFormattedText(tip, -16777216, -1);
            text.appendFormattedText(String.valueOf(value), -8388608, -65536);
         }

         label.setRichText(text);
         panel.addChild(label);
      } else if (session.isOpen()) {
         label = new TextLabel(0, 0, panel.width, panel.height);
         label.setSingleLine(false);
         label.setAlignment(36);
         label.setLineHeight(Layout.textPaint);
         text = new RichText(Layout.textPaint);
         if (session.getRank() == GameState.instance.player.tileId) {
            if (outcome == 1) {
               // With an award, the text combines the formatted detail, the school name for the
               // award's grade and the award's name; without one, a generic tip is shown.
               if (session.getAward() != null) {
                  toaster = GameResources.toaster;
                  text.appendFormattedText(String.format(MainActivity.instance.getString(R.string.battle_result_tip5), session.getDetail()), -16777216, -1);
                  text.appendText(GameState.schoolName(session.getAward().grade));
                  text.appendFormattedText(String.format("%s", session.getAward().name), -16777216, -1);
                  lineToaster = GameResources.toaster;
                  text.appendText(MainActivity.instance.getString(R.string.new_line));
                  text.appendFormattedText(MainActivity.instance.getString(R.string.contest_rank_up), -16777216, -1);
               } else {
                  toaster = GameResources.toaster;
                  text.appendFormattedText(MainActivity.instance.getString(R.string.battle_result_tip6_1), -16777216, -1);
                  // These extra lines appear when the queue count is not 2 and the player is busy;
                  // the same test, inverted, at the end decides whether the VIP icon is added.
                  if (GameState.instance.player.getQueueCount() != 2 && GameState.instance.player.isBusy()) {
                     lineToaster = GameResources.toaster;
                     text.appendText(MainActivity.instance.getString(R.string.new_line));
                     text.appendFormattedText("开通vip2", -16777216, -1);
                     text.appendFormattedText("可增加10%的掠夺成功率", -16777216, -1);
                  }

                  lineToaster = GameResources.toaster;
                  text.appendText(MainActivity.instance.getString(R.string.new_line));
                  text.appendFormattedText(MainActivity.instance.getString(R.string.contest_rank_up), -16777216, -1);
               }
            } else {
               UcInitState failToaster = GameResources.toaster;
               text.appendFormattedText(MainActivity.instance.getString(R.string.contest_fail_tips), -16777216, -1);
               lineToaster = GameResources.toaster;
               text.appendText(MainActivity.instance.getString(R.string.new_line));
               text.appendFormattedText(MainActivity.instance.getString(R.string.contest_rank_down), -16777216, -1);
            }
         } else {
            // Outcomes 1 and 0 are tested separately, so any other outcome leaves this branch's
            // text empty.
            if (outcome == 1) {
               toaster = GameResources.toaster;
               text.appendFormattedText(MainActivity.instance.getString(R.string.contested_win_tips), -16777216, -1);
               toaster = GameResources.toaster;
               text.appendText(MainActivity.instance.getString(R.string.new_line));
               toaster = GameResources.toaster;
               text.appendFormattedText(MainActivity.instance.getString(R.string.contest_rank_up), -16777216, -1);
            }

            if (outcome == 0) {
               if (session.getAward() != null) {
                  text.appendFormattedText("你的", -16777216, -1);
                  text.appendText(GameState.schoolName(session.getAward().grade));
                  text.appendFormattedText(session.getAward().name, -16777216, -1);
                  // getLabel supplies the other side's name, concatenated into the sentence.
                  text.appendFormattedText("被" + session.getLabel() + "抢去", -16777216, -1);
                  toaster = GameResources.toaster;
                  text.appendText(MainActivity.instance.getString(R.string.new_line));
                  toaster = GameResources.toaster;
                  text.appendFormattedText(MainActivity.instance.getString(R.string.contest_rank_down), -16777216, -1);
               } else {
                  toaster = GameResources.toaster;
                  text.appendFormattedText(MainActivity.instance.getString(R.string.contest_fail_but_no_lose1), -16777216, -1);
                  String winnerText = session.getLabel();
                  lineToaster = GameResources.toaster;
                  winnerText = winnerText + MainActivity.instance.getString(R.string.contest_fail_but_no_lose2);
                  text.appendFormattedText(winnerText, -16777216, -1);
                  toaster = GameResources.toaster;
                  text.appendText(MainActivity.instance.getString(R.string.new_line));
                  toaster = GameResources.toaster;
                  text.appendFormattedText(MainActivity.instance.getString(R.string.contest_rank_down), -16777216, -1);
               }
            }
         }

         label.setRichText(text);
         panel.addChild(label);
         // Returns before the VIP icon when the queue count is 2 or the player is not busy; the
         // label is already attached either way.
         if (GameState.instance.player.getQueueCount() == 2 || !GameState.instance.player.isBusy()) {
            return;
         }

         // Starts at three quarters of the panel width and a quarter of its height, then moves
         // right by its own width and up by its own height once the frame sets its size: a 400x300
         // panel and a 40x40 icon end at (340, 35).
         ClickableView vipButton = new ClickableView(panel.width * 3 >> 2, panel.height >> 2);
         display = GameResources.display;
         vipButton.setFrameResizing(R.drawable.vip1);
         // The listener decides at click time, from the player's busy state, which dialog to open.
         vipButton.setClickListener(new VipToggleListener(this));
         vipButton.x += vipButton.width;
         vipButton.y -= vipButton.height;
         panel.addChild(vipButton);
      }

   }

   @Override
   public final void onClick(ClickableView view) {
      this.dispose();
   }
}

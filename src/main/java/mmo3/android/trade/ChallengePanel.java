/*
 * Builds one challenge-record row on a background frame, choosing its layout by whether the
 * entry's section type equals the current player's tileId. On a match, the row shows fixed text, a
 * clickable note link handled by ChallengeOwnListener, and a result line. Otherwise it shows a
 * clickable title, fixed text, a second clickable title and a result line, with the two titles
 * going to the opponent and detail listeners. Every row ends with a check button that re-enters
 * the scene with the entry's detail.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcInitState;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.TextLabel;
import game.main.GameResources;
import game.main.MainActivity;
import mmo3.packet.SectionEntry;

public final class ChallengePanel extends ClickableView {
    final RankScene arena;
    /**
     * Read at click time by CloseChallengeListener to get the detail to open.
     */
    SectionEntry match;

    public ChallengePanel(RankScene arkScreen, SectionEntry info) {
        super(0, 0);
        this.arena = arkScreen;
        this.match = info;
        UcBalanceState display = GameResources.display;
        this.setFrameResizing(R.drawable.bg_bw2);
        if (info.getSectionType() == GameState.instance.player.tileId) {
            // The first piece starts at 10% of the row width. Each later piece starts at the
            // previous one's x plus its width, so the row fills left to right.
            TextLabel label = new TextLabel((int)((double)this.width * 0.1D), Layout.gap);
            label.height = (int)((double)this.height * 0.53D);
            label.setLineHeight((int)((double)Layout.lineHeight * 0.9D));
            label.setAlignment(1);
            label.setJustifiedText("\u6211\u5bf9", false);
            this.addChild(label);
            ClickableView span1 = new ClickableView(label.x + label.width, Layout.linkGap);
            span1.height = label.height;
            span1.setLineHeight(Layout.linkLineHeight);
            span1.setTextColor(-16760832);
            span1.setPlainText(info.getSectionNote());
            span1.setClickListener(new ChallengeOwnListener(this, arkScreen, info));
            this.addChild(span1);
            TextLabel resultLabel = new TextLabel(span1.x + span1.width, label.y);
            // Text pieces take 53% of the row height, with a line height of 0.9 of the layout
            // default.
            resultLabel.height = (int)((double)this.height * 0.53D);
            resultLabel.setLineHeight((int)((double)Layout.lineHeight * 0.9D));
            resultLabel.setAlignment(1);
            StringBuilder builder = new StringBuilder("\u53d1\u8d77\u6311\u6218,\u6211");
            String text;
            // Section value 1 picks the win string; 0, 2 or any other value picks the fail string,
            // each with its own prefix string.
            if(info.getSectionValue() == 1) {
                UcInitState result = GameResources.toaster;
                text = "#0000FF" + MainActivity.instance.getString(R.string.bw_win);
            } else {
                UcInitState result1 = GameResources.toaster;
                text = "#FF0000" + MainActivity.instance.getString(R.string.bw_fail);
            }

            resultLabel.setJustifiedText(builder.append(text).append("\u4e86").toString(), false);
            this.addChild(resultLabel);
        } else {
            ClickableView link = new ClickableView((int)((double)this.width * 0.1D), Layout.linkGap);
            link.height = (int)((double)this.height * 0.53D);
            link.setLineHeight(Layout.linkLineHeight);
            link.setTextColor(-16760832);
            link.setPlainText(info.getSectionTitle());
            link.setClickListener(new ChallengeOpponentListener(this, arkScreen, info));
            this.addChild(link);
            TextLabel challengeLabel = new TextLabel(link.x + link.width, Layout.gap);
            challengeLabel.height = (int)((double)this.height * 0.53D);
            challengeLabel.setLineHeight((int)((double)Layout.lineHeight * 0.9D));
            challengeLabel.setAlignment(1);

            challengeLabel.setJustifiedText("\u5bf9\u6211\u53d1\u8d77\u6311\u6218,", false);
            this.addChild(challengeLabel);
            ClickableView span = new ClickableView(challengeLabel.x + challengeLabel.width, Layout.gap);
            span.height = (int)((double)this.height * 0.53D);
            span.setLineHeight((int)((double)Layout.lineHeight * 0.9D));
            span.setTextColor(-16760832);
            span.setPlainText(info.getSectionTitle());
            span.setClickListener(new ChallengeDetailListener(this, arkScreen, info));
            this.addChild(span);
            TextLabel resultLabel = new TextLabel(span.x + span.width, challengeLabel.y);
            resultLabel.height = (int)((double)this.height * 0.53D);
            resultLabel.setLineHeight((int)((double)Layout.lineHeight * 0.9D));
            resultLabel.setAlignment(1);
            StringBuilder builder = new StringBuilder();
            String text;
            // Same win or fail choice as the owned layout, but without the fixed leading text.
            if(info.getSectionValue() == 1) {
                UcInitState x1 = GameResources.toaster;
                text = "#0000FF" + MainActivity.instance.getString(R.string.bw_win);
            } else {
                UcInitState x2 = GameResources.toaster;
                text = "#FF0000" + MainActivity.instance.getString(R.string.bw_fail);
            }

            resultLabel.setJustifiedText(builder.append(text).append("\u4e86").toString(), false);
            this.addChild(resultLabel);
        }

        // Fixed at 74% across, 11% wide and 0.9 line height tall, no matter how wide the text
        // pieces before it are.
        ClickableView button = new ClickableView((int)((double)this.width * 0.74D), Layout.gap, (int)((double)this.width * 0.11D), (int)((double)Layout.lineHeight * 0.9D));
        button.setLineHeight((int)((double)Layout.lineHeight * 0.9D));
        button.setAlignment(36);
        UcInitState text1 = GameResources.toaster;
        button.setText(MainActivity.instance.getString(R.string.check), -1203960);
        button.setClickListener(new CloseChallengeListener(this, arkScreen));
        this.addChild(button);
        this.markDirty();
        button.x = (int)((double)this.width * 0.74D);
    }
}

/*
 * Builds a centered ranking window from an array of zone entries. It has a background, a close
 * button, a four-column header strip and a scroll panel with one row per entry. The header and the
 * rows share the first three column fractions, 40%, 17% and 25% of their own widths, so they line
 * up when both frames are the same width. Each row shows rank and zone name, zone x, width, and a
 * trend icon chosen by the entry's height. An empty array gives the header and an empty list.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcInitState;
import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.TextLabel;
import game.main.GameResources;
import game.main.MainActivity;
import mmo3.packet.ZoneInfo;

public final class RankWindow extends ContainerWidget {
    final RankScene arena;

    public RankWindow(RankScene arena, ZoneInfo[] infoList) {
        super(17001);
        this.arena = arena;
        ImageWidget window = new ImageWidget(0, 0);
        window.setAccepting(true);
        UcBalanceState display = GameResources.display;
        window.setFrameResizing(R.drawable.bg_bw8);
        // Halving the spare space centers the window on the usable screen area.
        window.y = ScreenMetrics.usableHeight - window.height >> 1;
        window.x = ScreenMetrics.usableWidth - window.width >> 1;
        this.addChild(window);
        ClickableView quit = new ClickableView(0, 0);
        UcBalanceState display1 = GameResources.display;
        quit.setFrameResizing(R.drawable.btn_scquit);
        quit.x = window.width - quit.width - (Layout.margin << 1);
        // Its bottom sits at 17% of the window height, inset from the right by twice the margin.
        quit.y = (int)((double)window.height * 0.17D) - quit.height;
        quit.setClickListener(new CloseRankListener(this, arena));
        window.addChild(quit);
        // The header strip starts at 25% of the window height and is centered horizontally below.
        ImageWidget imageBox = new ImageWidget(0, (int)((double)window.height * 0.25D));
        UcBalanceState display2 = GameResources.display;
        imageBox.setFrameResizing(R.drawable.bg_bw9);
        imageBox.x = window.width - imageBox.width >> 1;
        window.addChild(imageBox);
        // Each header label starts at the previous label's x plus its width.
        TextLabel sort = new TextLabel(0, 0, (int)((double)imageBox.width * 0.4D), imageBox.height);
        UcInitState contextObj = GameResources.toaster;
        sort.setTextStyled(MainActivity.instance.getString(R.string.player), -16711936, -16760832, 1);
        TextLabel player = new TextLabel(sort.x + sort.width, 0, (int)((double)imageBox.width * 0.17D), imageBox.height);
        UcInitState level = GameResources.toaster;
        player.setTextStyled(MainActivity.instance.getString(R.string.level), -16711936, -16760832, 1);
        TextLabel combatLabel = new TextLabel(player.x + player.width, 0, (int)((double)imageBox.width * 0.25D), imageBox.height);
        UcInitState combat = GameResources.toaster;
        combatLabel.setTextStyled(MainActivity.instance.getString(R.string.combat_effectiveness), -16711936, -16760832, 1);
        TextLabel girl = new TextLabel(combatLabel.x + combatLabel.width, 0, (int)((double)imageBox.width * 0.16D), imageBox.height);
        UcInitState combats = GameResources.toaster;
        girl.setTextStyled(MainActivity.instance.getString(R.string.trend), -16711936, -16760832, 1);
        imageBox.addChild(sort);
        imageBox.addChild(player);
        imageBox.addChild(combatLabel);
        imageBox.addChild(girl);
        // The scroll panel is inset 5% on each side and runs from one gap below the header down to
        // 10% above the window bottom. For an 800x600 window, header y 150, header height 50 and
        // gap 10, this gives x 40, y 210, width 720 and height 600-10-150-50-60 = 330.
        KineticPanel scrollPanel = new KineticPanel((int)((double)window.width * 0.05D), imageBox.y + imageBox.height + Layout.gap, window.width - ((int)((double)window.width * 0.05D) << 1), window.height - Layout.gap - imageBox.y - imageBox.height - (int)((double)window.height * 0.1D), (byte)0);
        MenuList contextObjs = new MenuList(scrollPanel.width, 0);

        int rankPanel;
        // Rows are added in array order, so the list shows entries in the order they arrive.
        for(rankPanel = 0; rankPanel < infoList.length; ++rankPanel) {
            ClickableView image = new ClickableView(0, 0);
            UcBalanceState i = GameResources.display;
            image.setFrameResizing(R.drawable.bg_bw10);
            // The row's width and height come from the frame set just above, and every cell below
            // is sized from them.
            contextObjs.addFixedItem(image);
            TextLabel player1 = new TextLabel(0, 0, (int)((double)image.width * 0.4D), image.height);
            player1.setAlignment(36);
            Object level1 = player1;
            // Rank and zone name are joined with one space; for example, rank 3 gives "3 "
            // followed by the name.
            String combat1 = String.format("%d %s", new Object[]{Integer.valueOf(infoList[rankPanel].getRank()), infoList[rankPanel].getZoneName()});
            ((TextLabel)level1).setTextStyled(combat1, -65536, -1, 1);
            // The header variables player and combatLabel are reused for row cells; the header
            // labels are already in imageBox, so they stay there.
            player = new TextLabel(player1.x + player1.width, 0, (int)((double)image.width * 0.17D), image.height);
            player.setAlignment(36);
            player.setPlainText(String.valueOf(infoList[rankPanel].getZoneX()));
            combatLabel = new TextLabel(player.x + player.width, 0, (int)((double)image.width * 0.25D), image.height);
            combatLabel.setAlignment(36);
            combatLabel.setPlainText(String.valueOf(infoList[rankPanel].getWidth()));
            ImageWidget trendIcon = new ImageWidget(combatLabel.x + combatLabel.width, 0);
            int resId;
            // Height 1 and 2 pick the two trend icons; any other value passes resource id 0.
            if(infoList[rankPanel].getHeight() == 1) {
                UcBalanceState display3 = GameResources.display;
                resId = R.drawable.icon_bw1;
            } else if(infoList[rankPanel].getHeight() == 2) {
                UcBalanceState display4 = GameResources.display;
                resId = R.drawable.icon_bw2;
            } else {
                resId = 0;
            }

            trendIcon.setFrameResizing(resId);
            // Centers the icon vertically in the row, using the height the icon frame just set.
            trendIcon.y = image.height - trendIcon.height >> 1;
            image.addChild(player1);
            image.addChild(player);
            image.addChild(combatLabel);
            image.addChild(trendIcon);
        }

        // The list is set as content only after every row has been added.
        scrollPanel.setContent(contextObjs);
        window.addChild(scrollPanel);
    }
}

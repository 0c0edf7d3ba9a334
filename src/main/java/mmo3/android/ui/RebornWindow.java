/*
 * Shows a dimmed fullscreen dialog whose panel grows from a small box at the right screen edge
 * toward its final size, two steps per afterEvents call. Only after that does it add its close
 * button, title, scrolling message and four action buttons. Child positions are fractions of the
 * panel's final size. Each button's zOrder picks its action in onClick: closing, sending a flag
 * packet, showing a popup, or opening a mail menu.
 */
package mmo3.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.MailMenu;
import mmo3.android.screen.ScreenMetrics;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.android.screen.TouchDispatcher;

/**
 * Fullscreen reborn interface with a close button and four option buttons.
 */
public final class RebornWindow extends ContainerWidget implements ClickListener {

    /**
     * The start size is 3/32 of the usable screen and the end size is 3/4. For example, a
     * 1280-wide screen gives startX 120 and endX 960.
     */
    private static final int startX = (ScreenMetrics.usableWidth * 3) >> 5;
    private static final int startY = (ScreenMetrics.usableHeight * 3) >> 5;

    private static final int endX = (ScreenMetrics.usableWidth * 3) >> 2;
    private static final int endY = (ScreenMetrics.usableHeight * 3) >> 2;

    /**
     * closedX puts the starting panel's right edge on the screen's right edge. closedY and targetY
     * serve only as the targets for the per-step deltas below.
     */
    private static final int closedX = ScreenMetrics.usableWidth - startX;
    private static final int closedY = ScreenMetrics.offsetX - (endX >> 1);
    private static final int targetY = ScreenMetrics.offsetY - (endY >> 1);

    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    private float scale = 1.0f;
    /**
     * Each step covers one fifteenth of the distance from start to end: stepX and stepY for size,
     * stepW for x moving from closedX toward closedY, and stepH for y moving from 0 toward
     * targetY.
     */
    private float stepX = (float) (endX - startX) / (float) 15;
    private float stepY = (float) (endY - startY) / (float) 15;
    private float stepW = (float) (closedY - closedX) / (float) 15;
    private float stepH = (float) (targetY + 0) / (float) 15;

    private ImageWidget panel = null;
    private boolean built = false;

    public RebornWindow() {
        super(17001);
        scale = 1.0f;
        
        panel = new ImageWidget(0, 0);
        panel.setAccepting(true);
        panel.setFrameResizing(R.drawable.bg_zs);
        panel.width  = startX;
        panel.height = startY;
        panel.x = closedX;
        panel.y = 0;
        addChild(panel);
        
        enabled = true;        
    }

    /**
     * Grows the panel by one step; once fully grown, builds its contents a single time.
     */
    private void updateClipRect() {
        // Growth stops once scale passes 15 or either dimension reaches its end size. Each frame's
        // values are computed from the start values times scale rather than accumulated, so
        // rounding errors do not build up.
        if (scale <= 15.0f && panel.width < endX && panel.height < endY) {
            panel.x = closedX + (int) (stepW * scale);
            panel.y = (int) (stepH * scale);
            panel.width  = startX + (int) (stepX * scale);
            panel.height = startY + (int) (stepY * scale);
            scale += 1;
        } else if (!built) {
            panel.setAccepting(true);
            int baseX = panel.x;
            int baseY = panel.y;

            // The close button is added to the window, not the panel, so it starts at the panel's
            // x and y. It is then shifted to the panel's right edge and a quarter of its own
            // height down.
            ClickableView close = new ClickableView(0, baseX, baseY);
            close.setFrameResizing(R.drawable.icon_close);
            close.setSecondaryResizing(R.drawable.icon_close_click);
            close.x += panel.width - close.width;
            close.y += close.height >> 2;
            close.setClickListener(this);
            addChild(close);

            // Offsets are taken against a 377 by 230 reference size. For example, a 754-wide panel
            // puts the title at x 170.
            int titleX = panel.width * 85 / 377;
            int titleY = panel.height * 27 / 230;           
            TextLabel title = new TextLabel(titleX, titleY);
            title.setTextStyled(MainActivity.instance.getString(R.string.reborn), -205956, -13753339, Layout.fontSize);
            title.y -=  title.height;
            panel.addChild(title);

            int cx = panel.width  * 105 / 377;
            int cy = panel.height * 58  / 230;
            int cw = panel.width  * 243 / 377;
            int ch = panel.height * 69  / 230;
            KineticPanel content = new KineticPanel(cx, cy, cw, ch, (byte) 0);

            TextLabel messageWidget = new TextLabel(0, 0);
            messageWidget.width =  content.width;
            messageWidget.setSingleLine(false);
            messageWidget.setAlignment(9);
            messageWidget.setPlainText(MainActivity.instance.getString(R.string.reborn_tips));

            content.setContent(messageWidget);
            panel.addChild(content);

            int okX = panel.width  * 146 / 377;
            int okY = panel.height * 151 / 230;

            ClickableView okButton = new ClickableView(1, okX, okY);
            okButton.setFrameResizing(R.drawable.bg_zsts);
            okButton.setTextStyled(MainActivity.instance.getString(R.string.back_reborn_site),
                    -205956, -13753339, Layout.shadowRadius);
            // Each action button is raised by half its height, so rows 151/230 and 183/230 mark
            // the button centres.
            okButton.y -= okButton.height >> 1;
            okButton.setClickListener(this);
            panel.addChild(okButton);


            int gmX = okButton.x + okButton.width + (Layout.gap << 1);
            int gmY = panel.height * 151 / 230;

            ClickableView gmButton = new ClickableView(2, gmX, gmY);
            gmButton.setFrameResizing(R.drawable.bg_zsts);
            gmButton.setTextStyled(MainActivity.instance.getString(R.string.local_reborn),
                    -205956, -13753339, Layout.shadowRadius);
            gmButton.y -= gmButton.height >> 1;
            gmButton.setClickListener(this);
            panel.addChild(gmButton);

            int combatX = panel.width  * 146 / 377;
            int combatY = panel.height * 183 / 230;
            ClickableView combatButton = new ClickableView(3, combatX, combatY);
            combatButton.setFrameResizing(R.drawable.bg_zsts);
            combatButton.setTextStyled(MainActivity.instance.getString(R.string.combat_effectiveness),
                    -205956, -13753339, Layout.shadowRadius);
            combatButton.y -= combatButton.height >> 1;
            combatButton.setClickListener(this);
            panel.addChild(combatButton);

            int mailX = combatButton.x + combatButton.width + (Layout.gap << 1);
            int mailY = panel.height * 183 / 230;
            ClickableView mailButton = new ClickableView(4, mailX, mailY);
            mailButton.setFrameResizing(R.drawable.bg_zsts);
            mailButton.setTextStyled(MainActivity.instance.getString(R.string.contact_gm),
                    -205956, -13753339, Layout.shadowRadius);
            mailButton.y -= mailButton.height >> 1;
            mailButton.setClickListener(this);
            panel.addChild(mailButton);
            
            built = true;
        }
    }

    /**
     * Draw the semitransparent fullscreen background.
     */
    @Override
    public final void drawBackground(Canvas canvas) {
        // A black fill at alpha 0x70 then covers the window's full width and height, dimming what
        // lies beneath.
        super.drawBackground(canvas);
        paint.setColor(0x70000000);
        Layout.fillRect(canvas, width, height, paint);
    }

    /**
     * Route clicks issued by the buttons presented in the reborn window.
     *
     * 0: close
     * 1: back to the reborn site
     * 2: local reborn
     * 3: combat effectiveness help
     * 4: contact GM
     */
    @Override
    public final void onClick(ClickableView widget) {
        switch (widget.zOrder) {
        case 0:
            dispose();
            break;

        case 1:
            dispose();
            // In a battle map with hasFlag100 set, only a tip is shown. Otherwise rebornMode takes
            // the pending value, TouchDispatcher pops to 20000 and flag command 0 is sent. The
            // window is disposed on both paths.
            if (GameState.currentMap.isBattleMap() && GameState.instance.player.hasFlag100()) {
                GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cannot_back_reborn_arena));
            } else {
                GameState.rebornMode = GameState.pendingReborn;
                TouchDispatcher.popTo(20000);
                GameView.send(true, Packet.makeFlagCommand((byte) 0));
            }
            break;

        case 2:
            // Without a charm, the window stays open and a tip joining two messages is shown.
            if (GameState.instance.player.hasCharm()) {
                dispose();
                GameView.send(true, Packet.makeFlagCommand((byte) 1));
            } else {
                String string1 = MainActivity.instance.getString(R.string.tip_local_reborn_without_charm);                       
                String string2 = MainActivity.instance.getString(R.string.tip_no_reborn);                       
                String text = Layout.joinText(string1, string2);
                GameView.showTip(text, 0, (short) 9999, 9995);
            }
            break;

        case 3: {
            // Cases 3 and 4 leave this window open.
            PopupDialog dialog = new PopupDialog((byte) 3);
            String text = MainActivity.instance.getString(R.string.combat_effectiveness) + MainActivity.instance.getString(R.string.system);                       
            dialog.setText(text);
            dialog.pollSelection();
            dialog.show();
            }
            break;

        case 4: {
            MailMenu menu = new MailMenu(1);
            menu.show();
            }
            break;
        }
    }

    /**
     * Runs the opening animation two steps per update.
     */
    @Override
    public final void afterEvents() {
        // Two calls per update mean the 15 growth steps finish in about eight updates.
        super.afterEvents();
        if (panel != null) {
            updateClipRect();
            updateClipRect();
        }
    }

}

/*
 * Builds a panel from the stored_skin2 image with four looping animated tabs of four frames each,
 * set in a row at fractions of the panel's size. The panel handles clicks on every tab and tells
 * them apart only by zOrder. zOrder 0 opens a LotteryView, 1 a VIP dialog, 2 sends a sync request
 * whose reply shows a FirstChargeView through PanelCallback, and 3 opens an ItemDialog for the
 * player's level. Each request is paired with its listener by GameState.sendPacket before
 * GameView.send sends it.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import mmo3.android.archive.CachedImage;
import game.android.battle.GameState;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.chatinput.Widget;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ImageWidget;
import game.main.GameResources;
import game.main.GameView;
import game.main.Packet;
import mmo3.packet.SyncPacket;
import mmo3.dialog.DialogFactory;

public final class SkinSelectPanel extends ImageWidget implements ClickListener {
    /**
     * The tabs are public; the zOrder values set in the constructor are what onClick matches.
     */
    public AnimatedView scTab;
    public AnimatedView sjTab;
    public AnimatedView vipTab;
    public AnimatedView xbTab;

    public SkinSelectPanel(final int x, final int y) {
        super(x, y);
        this.setAccepting(true);
        final CachedImage[] xbFrames = new CachedImage[4];
        final UcBalanceState xb1Display = GameResources.display;
        xbFrames[0] =CachedImage.fromResource(R.drawable.stored_xb1);
        final UcBalanceState xb2Display = GameResources.display;
        xbFrames[1] = CachedImage.fromResource(R.drawable.stored_xb2);
        final UcBalanceState xb3Display = GameResources.display;
        xbFrames[2] = CachedImage.fromResource(R.drawable.stored_xb3);
        final UcBalanceState xb4Display = GameResources.display;
        xbFrames[3] = CachedImage.fromResource(R.drawable.stored_xb4);

        final CachedImage[] vipFrames = new CachedImage[4];
        final UcBalanceState vip1Display = GameResources.display;
        vipFrames[0] = CachedImage.fromResource(R.drawable.stored_vip1);
        final UcBalanceState vip2Display = GameResources.display;
        vipFrames[1] = CachedImage.fromResource(R.drawable.stored_vip2);
        final UcBalanceState vip3Display = GameResources.display;
        vipFrames[2] = CachedImage.fromResource(R.drawable.stored_vip3);
        final UcBalanceState vip4Display = GameResources.display;
        vipFrames[3] = CachedImage.fromResource(R.drawable.stored_vip4);

        final CachedImage[] scFrames = new CachedImage[4];
        final UcBalanceState sc1Display = GameResources.display;
        scFrames[0] = CachedImage.fromResource(R.drawable.stored_sc1);
        final UcBalanceState sc2Display = GameResources.display;
        scFrames[1] = CachedImage.fromResource(R.drawable.stored_sc2);
        final UcBalanceState sc3Display = GameResources.display;
        scFrames[2] = CachedImage.fromResource(R.drawable.stored_sc3);
        final UcBalanceState sc4Display = GameResources.display;
        scFrames[3] = CachedImage.fromResource(R.drawable.stored_sc4);
        
        final CachedImage[] sjFrames = new CachedImage[4];
        final UcBalanceState sj1Display = GameResources.display;
        sjFrames[0] = CachedImage.fromResource(R.drawable.sj1);
        final UcBalanceState sj2Display = GameResources.display;
        sjFrames[1] =CachedImage.fromResource(R.drawable.sj2);
        final UcBalanceState sj3Display = GameResources.display;
        sjFrames[2] = CachedImage.fromResource(R.drawable.sj3);
        final UcBalanceState sj4Display = GameResources.display;
        sjFrames[3] = CachedImage.fromResource(R.drawable.sj4);

        final UcBalanceState skinDisplay = GameResources.display;
        // The width and height read below come after this call.
        this.setFrameResizing(R.drawable.stored_skin2);
        // Moves x left by 259/315 of the width, so the given x falls that far into the panel: a
        // 315-wide panel at x 500 starts at 241.
        this.x -= this.width * 259 / 315;
        // Tab layout scales with the panel: width 630 and height 220 give startX 76, tabY 50 and a
        // spacing of 132, so the tabs start at 76, 208, 340 and 472.
        final int startX = this.width * 38 / 315;
        final int tabY = this.height * 5 / 22;
        final int tabSpacing = this.width * 21 / 100;
        // All four tabs take the size of xb frame 0.
        final int width = xbFrames[0].getWidth();
        final int height = xbFrames[0].getHeight();
        (this.scTab = new AnimatedView(startX, tabY, width, height)).frameDelay *= 2;
        this.scTab.setLooping(true);
        this.scTab.setAccepting(true);
        this.scTab.setFrames(scFrames);
        this.scTab.setClickListener((ClickListener)this);
        // zOrder is the tab's id in onClick: sc 2, sj 3, vip 1, xb 0; changing it changes what the
        // tab does.
        this.scTab.zOrder = 2;
        (this.sjTab = new AnimatedView(startX + tabSpacing, tabY, width, height)).frameDelay *= 2;
        this.sjTab.setLooping(true);
        this.sjTab.setAccepting(true);
        this.sjTab.setFrames(sjFrames);
        this.sjTab.setClickListener((ClickListener)this);
        this.sjTab.zOrder = 3;
        (this.vipTab = new AnimatedView(startX + 2 * tabSpacing, tabY, width, height)).frameDelay *= 2;
        this.vipTab.setLooping(true);
        this.vipTab.setAccepting(true);
        this.vipTab.setFrames(vipFrames);
        this.vipTab.setClickListener((ClickListener)this);
        this.vipTab.zOrder = 1;
        (this.xbTab = new AnimatedView(startX + 3 * tabSpacing, tabY, width, height)).frameDelay *= 2;
        this.xbTab.setLooping(true);
        this.xbTab.setAccepting(true);
        this.xbTab.setFrames(xbFrames);
        this.xbTab.setClickListener((ClickListener)this);
        this.xbTab.zOrder = 0;
        this.addChild((Widget)this.scTab);
        this.addChild((Widget)this.sjTab);
        this.addChild((Widget)this.vipTab);
        this.addChild((Widget)this.xbTab);
    }

    @Override
    public final void onClick(final ClickableView clickableView) {
        // zOrder values other than 0 to 3 do nothing.
        switch (clickableView.zOrder) {
            case 1: {
                // The VIP tab: the VIP dialog without an active VIP entry, the purchase dialog with
                // one (as VipToggleListener), both for the player's VIP entry.
                if (!GameState.instance.player.isVip()) {
                    DialogFactory.createVipDialog(GameState.instance.player.task);
                    break;
                }
                DialogFactory.createVipPurchaseDialog(GameState.instance.player.task);
                break;
            }
            case 0: {
                final LotteryView lotteryView = new LotteryView();
                // The request is built from 5, 1, 0, 0, and the view is shown at once rather than
                // on reply.
                final Packet ofBytes = Packet.ofIntPair((byte) 5, (byte) 1, 0, 0);
                GameState.sendPacket(ofBytes, lotteryView);
                GameView.send(true, ofBytes);
                lotteryView.show();
                break;
            }
            case 2: {
                // Unlike cases 0 and 3, nothing is shown here; PanelCallback shows FirstChargeView
                // when the reply arrives.
                final SyncPacket syncPacket = new SyncPacket((byte)1);
                GameState.sendPacket(syncPacket, new PanelCallback(this));
                GameView.send(true, syncPacket);
                break;
            }
            case 3: {
                final ItemDialog levelTreasureView = new ItemDialog();
                // The request carries the player's level read at click time.
                final Packet levelPacket = Packet.ofLevel((byte) 1, GameState.instance.player.level, (byte) 0);
                GameState.sendPacket(levelPacket, levelTreasureView);
                GameView.send(true, levelPacket);
                levelTreasureView.show();
                break;
            }
        }
    }
}

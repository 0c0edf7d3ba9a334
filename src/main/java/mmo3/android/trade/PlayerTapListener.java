/*
 * Handles taps on the grid cells built by layoutItems. It finds the tapped entry in the same
 * vector by the view's zOrder and ignores out-of-range values. readOnly is always false, so the
 * entry's type decides: a Unit opens showPlayerMenu. Anything else disposes the panel's model and
 * queues a one-byte packet of its tileId for the own character, which is then unpaused.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import java.util.Vector;

import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.Unit;
import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.Packet;

final class PlayerTapListener implements ClickListener
{
    final NearbyPlayersPanel panel;
    final Vector items;
    final boolean readOnly;
    
    PlayerTapListener(final NearbyPlayersPanel panel, final Vector items) {
        this.panel = panel;
        this.items = items;
        this.readOnly = false;
    }
    
    @Override
    public final void onClick(final ClickableView clickableView) {
        if (clickableView.zOrder >= 0 && clickableView.zOrder < items.size()) {
            SoundManager.playSound(R.raw.audio_11);
            final AnimatedSprite animatedSprite = (AnimatedSprite)items.get(clickableView.zOrder);
            if (readOnly || !(animatedSprite instanceof Unit)) {
                panel.model.dispose();
                // The cast keeps only the low eight bits of tileId.
                final Packet packByte = Packet.packByte((byte)animatedSprite.tileId);
                packByte.ready = true;
                GameState.instance.player.pendingActions.addElement(packByte);
                GameState.instance.player.paused = false;
            }
            else {
                panel.showPlayerMenu(clickableView, animatedSprite);
            }
        }
    }
}

/*
 * Switches the nearby-players panel between grid and list views when its toggle button, with
 * zOrder 0, is tapped. The button's new hidden flag becomes the shared GameState.listMode. The
 * scroll panel matching that mode is made active and the other is deactivated.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class ViewToggleListener implements ClickListener
{
    final NearbyPlayersPanel panel;
    
    ViewToggleListener(final NearbyPlayersPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void onClick(final ClickableView clickableView) {
        SoundManager.playSound(R.raw.audio_11);
        switch (clickableView.zOrder) {
            case 0: {
                panel.viewToggle.setHidden(!panel.viewToggle.hidden);
                GameState.listMode = panel.viewToggle.hidden;
                panel.sideScroll.setActive(!GameState.listMode);
                panel.listScroll.setActive(GameState.listMode);
                break;
            }
        }
    }
}

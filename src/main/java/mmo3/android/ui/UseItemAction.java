/*
 * Click handler that plays a sound, then opens the input dialog with type 8, the view's caption
 * and text, and the stored level. The entered text comes back through NameInputListener.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.archive.SoundManager;
import game.main.GameView;

final class UseItemAction implements ClickListener {
    final InfoPanel owner;
    final byte skillType;
    final int level;
    
    UseItemAction(InfoPanel panel, int index) {
        owner = panel;
        // skillType is fixed at 8 for every instance; only level changes between instances.
        skillType = 8;
        level = index;
    }
    
    @Override
    public final void onClick(ClickableView view) {
        SoundManager.playSound(R.raw.audio_11);
        GameView.instance.showInputDialog(skillType, view.getCaption(), view.getText(), level, new NameInputListener(this, view));
    }
}

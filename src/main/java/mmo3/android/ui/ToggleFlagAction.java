/*
 * Flips the panel's identifyButton visibility on each click and copies the result into the global
 * GameState.identifyEnabled, which is true while the button is visible.
 */
package mmo3.android.ui;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class ToggleFlagAction implements ClickListener {
    final InfoPanel owner;
    
    ToggleFlagAction(InfoPanel instance) {
        owner = instance;
    }
    
    @Override
    public final void onClick(ClickableView flag) {
        owner.identifyButton.setHidden(!owner.identifyButton.hidden);
        GameState.identifyEnabled = !owner.identifyButton.hidden;
    }
}

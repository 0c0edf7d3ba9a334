/*
 * Flips the panel's checkBox visibility on each click and copies the result into the global
 * GameState.optionEnabled, which is true while the box is visible.
 */
package mmo3.android.ui;

import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class ToggleOptionAction implements ClickListener {
    final InfoPanel owner;
    
    ToggleOptionAction(InfoPanel panel) {
        owner = panel;
    }
    
    @Override
    public final void onClick(ClickableView checkBox) {
        owner.checkBox.setHidden(!owner.checkBox.hidden);
        GameState.optionEnabled = !owner.checkBox.hidden;
    }
}

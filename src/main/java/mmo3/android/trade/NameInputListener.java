/*
 * When text entry finishes, adds the unit given at construction to the player's recent list; the
 * entered text is ignored.
 */
package mmo3.android.trade;

import mmo3.android.actor.Unit;
import game.android.battle.GameState;
import mmo3.android.chatinput.TextEntryListener;

final class NameInputListener implements TextEntryListener {
	final Unit target;

	NameInputListener(final Unit unit) {
		target = unit;
	}

	@Override
	public final void onTextEntered(final CharSequence seq) {
        GameState.instance.player.addRecent(target);
	}
}

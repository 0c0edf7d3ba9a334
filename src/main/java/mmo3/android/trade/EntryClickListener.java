/*
 * Handles taps on grid slots built by the NPC screen. Each slot's zOrder indexes the shared list.
 * A valid tap plays a sound, disposes the screen's model and queues the chosen sprite's tile id as
 * a one-byte packet for the player.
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

final class EntryClickListener implements ClickListener {
	
	final SurroundNpcsScreen	owner;
	final Vector				entries;
	final boolean				showAll;

	EntryClickListener(SurroundNpcsScreen parent, Vector list) {
		owner = parent;
		entries = list;
		// Because showAll is fixed to true here, the instanceof Unit test never stops a tap.
		showAll = true;
	}

	@Override
	public void onClick(ClickableView button) {
		// A zOrder outside the list, such as a negative one, is ignored silently.
		if (button.zOrder >= 0 && button.zOrder < entries.size()) {
			SoundManager.playSound(R.raw.audio_11);
			AnimatedSprite animSprite = (AnimatedSprite) entries.get(button.zOrder);

			if (showAll || animSprite instanceof Unit == false) {
				owner.model.dispose();

				// The byte cast keeps the low eight bits of tileId, so 300 becomes 44.
				Packet pe = Packet.packByte((byte) animSprite.tileId);
				pe.ready = true;
				GameState.instance.player.pendingActions.addElement(pe);
				GameState.instance.player.paused = false;
			}
		}
	}
}

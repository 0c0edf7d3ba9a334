/*
 * When its state ends, it may queue a single-byte packet as the player's only pending action and
 * unpause the player. The byte comes from the first quest when any quest is counted, and otherwise
 * from npcs whose direction is 2.
 */
package app.android.barrier;

import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.actor.Npc;
import mmo3.android.ui.list.BaseStateListener;
import game.main.Packet;

final class SkillSelectCallback  extends BaseStateListener {
	final CharacterMenu page;
	
	SkillSelectCallback(CharacterMenu p) {
		this.page = p;
	}
	
	@Override
	public final void onEnd() {			
		int i = GameState.npcs.size() - 1;
		
		// With an active quest slot, queue that quest's packet; otherwise look for a matching entity
		if (GameState.countQuests() > 0) {			
			QuestData quest = GameState.findQuest((short)GameState.firstQuestId());
			if (quest != null) {
				// An unfinished quest with varTypes uses its first entry, and any other quest uses
				// repeatType; a value of -1 means nothing is queued.
				byte var = !quest.finished && quest.varTypes != null ? quest.varTypes[0] : quest.repeatType;
				if (var != -1) {

					// Clearing first leaves this packet as the only pending action.
					GameState.instance.player.pendingActions.clear();
					Packet pk = Packet.packByte(var);
					GameState.instance.player.pendingActions.addElement(pk);
					GameState.instance.player.paused = false;
					
				}				
			}
			return;
		}
		
		Npc npc = null;		
		// Walks from the last npc down to index 0, and each match replaces the queue, so the
		// packet left queued carries the tileId of the lowest-index match.
		for(; i >= 0; --i) {								
			npc = (Npc)GameState.npcs.get(i);
			if (npc != null) {
				if (npc.direction == 2) {

					GameState.instance.player.pendingActions.clear();
					Packet pk = Packet.packByte((byte)npc.tileId);
					GameState.instance.player.pendingActions.addElement(pk);
					GameState.instance.player.paused = false;
				}				
			}
		}		 
	}
}

package mmo3.android.ui;

import android.util.Log;
import mmo3.android.actor.Npc;
import game.android.battle.GameState;
import game.android.battle.QuestData;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.widget.menu.NpcMenu;
import mmo3.dialog.SchoolTips;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.Screen;
import com.lantenor.game.uc.R;

// Info panel for an NPC: handles the actions chosen from its entries
// (missions, moving, services, rewards and commands).
public final class InfoPanel extends ContainerWidget {
	/**
	 * Action codes are multiples of 0x8000, so the low 15 bits stay free for an entry index; for
	 * example, ACTION_MOVE | 3 = 0x18003 decodes to type 0x18000 and index 3.
	 */
	static final int ACTION_SLOT_MISSION = 0x00008000;
	static final int ACTION_NPC_MISSION = 0x00010000;
	static final int ACTION_MOVE = 0x00018000;
	static final int ACTION_SERVICE = 0x00020000;
	static final int ACTION_REWARD_MISSION = 0x00028000;
	static final int ACTION_OPEN = 0x00030000;
	static final int ACTION_COMMAND = 0x00038000;

    PopupDialog detailWindow;
    Object data;
    PopupDialog host;
	protected int mode = 0;
	protected int columnCount = 0;

    public final void handleAction(int actionId) {
    	// High bits select the action, the low 15 bits the entry index.
    	int type = actionId & 0xFFFF8000;
    	int index = actionId & 0x7FFF;
    	
    	Npc npc = (Npc)data;
    	
    	switch(type) {
    	case ACTION_SLOT_MISSION:
    	case ACTION_NPC_MISSION: {
			QuestData data;
			if(type == ACTION_SLOT_MISSION) {
				// The index must lie within questSlots or npc.tasks, or the lookup throws.
				data = GameState.current.player.questSlots[index];
			}else {
				data = (QuestData)npc.tasks.elementAt(index);
			}

			// Players at level 20 or below get a MissionPanel instead of the popup, and the break
			// skips the popup path.
			if(GameState.current.player.level <= 20) {
				// A null entry, or a locked mission the player does not already hold, opens
				// nothing.
				if(data != null &&
					   (GameState.findMission(data.id) != null || 
						!GameState.isMissionLocked(data.id))) {
					MissionPanel dlg = new MissionPanel(npc,data,host);
					dlg.show();
				}
				break;
			}

			Log.d("HK","showMissionDialog in InfoContainer");
			if(data != null &&
				   (GameState.findMission(data.id) != null || 
							!GameState.isMissionLocked(data.id))) {
				
				detailWindow = new PopupDialog((byte)0, true, 16001);
				detailWindow.setHeader(MainActivity.instance.getString(R.string.npc));
				MissionAcceptAction dlg = new MissionAcceptAction(this, data, npc);
										
				// A held mission shows submit when complete and a prompt otherwise; an unheld one
				// shows accept when acceptable and a prompt otherwise.
				if(GameState.findMission(data.id) != null) {
					if(data.isComplete()) {
			            detailWindow.addMissionEntry(npc, data, true, true);
			            if(!GameState.current.player.hasSubmitOption()) {
	            	    	detailWindow.addActionButton(MainActivity.instance.getString(R.string.submit_mission), dlg);
			            }
					}else {
						detailWindow.addMissionPrompt(npc, data);
					}
				}else {
					if(data.canAccept()) {
			            detailWindow.addMissionEntry(npc, data, false, true);

		            	if(!GameState.current.player.hasSubmitOption()) {
	            	    	detailWindow.addActionButton(MainActivity.instance.getString(R.string.accept_mission), dlg);
		            	}

						// Tutorial missions get a guided click on the accept button.
						if(data.id == 1 || data.id == 11 || data.id == 2001 || data.id == 2006) {
							// The button is found by its label, so this text must match the accept
							// label added above; with a submit option no button exists, hence the
							// null check.
							ClickableView button = detailWindow.findButton(MainActivity.instance.getString(R.string.accept_mission));
							if(button != null) {
								MissionTutorialDialog dialog = new MissionTutorialDialog(this, button, data, npc);
								detailWindow.setClickListener(dialog);
							}									
						}
					}else {
						detailWindow.addMissionPrompt(npc, data);	            	
					}
				}
	            
	            detailWindow.show();						
			}
    	}
    		break;
    	case ACTION_MOVE: {
    		host.close();
    		Packet packet = Packet.buildShortThreeBytes(npc.moveMapIds[index],npc.moveXs[index],npc.moveYs[index],(byte)npc.tileId);
    		GameView.current.send(true,packet);
    	}
    		break;
    	case ACTION_SERVICE: {
    		host.close(); 
    		GameView.current.flag = true;
			// While transitioning, paused or busy with pending work, no screen is built and the
			// service request goes straight out below.
			if (!GameState.transitioning && !GameState.paused
					&& (!GameState.current.player.isBusy() || GameState.current.player.pendingCount() <= 0)) {
				Screen screen = NpcMenu.buildScreen(npc, index);
				if(screen != null) {
					if(npc.tileId == 33 && GameState.scene.sceneId == 10
						|| npc.tileId == 43 && GameState.scene.sceneId == 1006) {
						SchoolTips.showTipsOk(screen);
						// These break out of the switch, so no service packet is sent after the
						// tips.
						break;
					}
					NpcMenu.closeAll();
					GameView.pendingScreen = screen;
					GameView.current.sendCommand((byte)21);
					break;
				}
				// No local screen was built for this entry, so the service is requested by id.
				Packet packet = Packet.ofIntAndByte((byte)1,(int)npc.serviceIds[index],(byte)npc.tileId);
				GameView.current.send(true,packet);
				break;
			}
    		short serviceId = npc.serviceIds[index];
    		GameView.current.send(true, Packet.ofIntAndByte((byte)1, (int)serviceId, (byte)npc.tileId));
    	}
    		break;
    	case ACTION_REWARD_MISSION: {
    		host.close();
    		Packet packet = Packet.buildShortTwoBytes(npc.rewardIds[index],(byte)npc.tileId,(byte)0);
    		packet.ready = true;
   			GameView.current.send(true,packet);
    	}
    		break;
    	case ACTION_OPEN:
    		host.close();
    		NpcMenu.instance.open();
    		break;
    	case ACTION_COMMAND: {
    		host.close();
    		Packet packet = Packet.ofIdAndTile(npc.commandIds[index],(byte)npc.tileId);
    		packet.ready = true;
    		GameView.current.send(true,packet);
    	}
    		break;
    	default:
    		break;
    	}
    }
}

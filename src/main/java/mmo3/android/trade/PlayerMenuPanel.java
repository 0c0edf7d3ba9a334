/*
 * Builds and drives a detail panel for one player: an equipment list on the left, a scrolling text
 * block about the target, a grid of social action buttons, and a row of role buttons along the
 * bottom whose set depends on menuType and on the guild ranks of both sides. The target is held in
 * primaryPlayer or secondaryPlayer, and most code takes whichever is non-null, preferring
 * primaryPlayer. updateClipRect lays the whole panel out and ends with rebuildButtons unless
 * GameView is locked. The static helpers send packets through GameState.sendPacket and
 * GameView.send, usually registering the panel so that replies arrive in onResult. onResult can
 * rebuild or drop buttons, show a pet popup, or close the panel through the model.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import java.util.Vector;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.actor.Unit;
import mmo3.android.archive.Layout;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.EquipPanel;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TouchListener;
import app.android.barrier.TabPanel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.packet.NameRequest;
import mmo3.android.screen.TouchDispatcher;

public final class PlayerMenuPanel extends MenuPanel {

	/**
	 * Each constructor overwrites the -1 start value. The code tests the values 0 to 8, and a
	 * value it does not test gets no bottom buttons.
	 */
	private byte menuType = -1;

	/**
	 * Bound to this panel and handed to the EquipPanel built in updateClipRect.
	 */
	private TouchListener clickListener;
	
	/**
	 * Shared by every action and role button made here. The guild group row is the exception and
	 * uses a BatchSendListener. The buttons differ by the first ClickableView argument.
	 */
	private ClickListener actionListener;

	private EquipPanel listView;
	
	/**
	 * topButton is the bottom-left slot and bottomButton the bottom-right slot; both are halfW
	 * wide and arrowHeight tall on the panel's lower edge. Either may be null: onResult nulls them
	 * after a removal, and the type 5 rebuild reuses them when they are set.
	 */
	private ClickableView topButton, bottomButton;

	/**
	 * Filled only in updateClipRect, and only when the detail button is shown; otherwise it stays
	 * null.
	 */
	String[] menuItems;	
	
	/**
	 * Each constructor sets only one of these two, so the other stays null. Only primaryPlayer is
	 * checked for priority2 in openWhisper and in the action grid.
	 */
	PlayerCharacter primaryPlayer;
	Unit secondaryPlayer;
	
	/**
	 * The reversed argument order keeps the two overloads apart. A PlayerCharacter is a Unit, and
	 * this overload stores it as primaryPlayer.
	 */
	public PlayerMenuPanel(byte menuType, PlayerCharacter player) {
		super(13520);

		this.clickListener = new ListItemListener(this);
		this.actionListener = new ContextMenuListener(this);
		
		this.menuType = menuType;
		this.primaryPlayer = player;
	}
	
	public PlayerMenuPanel(Unit player, byte menuType) {
		super(13520);

		this.clickListener = new ListItemListener(this);
		this.actionListener = new ContextMenuListener(this);
		
		this.menuType = menuType;
		this.secondaryPlayer = player;
	}

	// checks the pk rules before sending a pk request
	static void startPk(Unit player) {
		// The checks run in order, and the first one that matches shows its tip: a marked target,
		// a protected target, a level gap over 5, or either side below level 15. Example: local
		// level 30 against target 24 gives 30 - 24 = 6 > 5, so the fight is refused; against 25
		// the gap is 5 and the request goes out. The gap is tested in one direction only, so a
		// lower-level local player is never refused for the gap.
		if (player.isMarked()) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_pk_1));
		} else if (player.isPkProtected()) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_pk_2));
		} else if (GameState.instance.player.level >= 15 && player.level >= 15) {
			if (GameState.instance.player.level - player.level > 5) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_pk_3));
			} else {
				Packet request = Packet.createFightRequest((byte) 2, player.tileId, (byte) -1);
				GameView.send(true, request);
			}
		} else {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_pk_4));
		}
	}

	// asks the server for the battle pet of an online player
	static void summonPet(PlayerMenuPanel panel, Unit player) {
		// An offline target, or a null one, sends nothing. The panel is registered for the reply,
		// and onResult's opcode 110 branch shows either the pet popup or a tip that no pet is set.
		if (player != null && player.priority2 == 1) {
			Packet request = Packet.createPetView(player.tileId);
			request.ready = true;
			GameState.sendPacket(request, panel);
			GameView.send(true, request);
		}
	}

	/**
	 * Applies the same marked and protected checks as startPk but no level rules. On success it
	 * records the target's tileId as the local pkTargetId before sending, then calls
	 * TouchDispatcher.popTo(20000) without waiting for a reply.
	 */
	static void startDuel(Unit player) {
		if (player.isMarked()) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_duel_1));
		} else if (player.isPkProtected()) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_duel_2));
		} else {
			GameState.instance.player.pkTargetId = player.tileId;
			Packet request = Packet.createFightRequest((byte) 3, player.tileId, (byte) -1);
			GameView.send(false, request);
			TouchDispatcher.popTo(20000);
		}
	}

	/**
	 * The local block list is changed at once, before the server answers. The int packet with code
	 * 2 and the target's tileId is registered to this panel, and onResult's opcode 71, sub-code 2
	 * branch repeats the removal and drops the right button.
	 */
	static void removeBlack(PlayerMenuPanel panel, Unit player) {
		GameState.instance.player.blockList.removeById(player.tileId);
		Packet request = Packet.ofIntValue((byte) 2, player.tileId);
		GameState.sendPacket(request, panel);
		GameView.send(false, request);
	}

	/**
	 * Purely local: no packet is sent. The target leaves the block list and becomes GameView's
	 * selected unit.
	 */
	static void removeBlackAndSelect(Unit player) {
		GameState.instance.player.blockList.removeById(player.tileId);
		GameView.instance.selectUnit(player);
	}
	
	/**
	 * Adds the bottom role buttons for menuType. Called from updateClipRect and again from
	 * onResult on a non-negative opcode 129 status. halfW is 5/16 of the width: width 480 gives
	 * 2400 >> 4 = 150, so the left button spans 0 to 150, the right one spans 330 to 480, and
	 * there is a 180 gap between them. Every type except 5 constructs new views on each call,
	 * while type 5 reuses the existing ones.
	 */
	private void rebuildButtons() {
		this.model.getTabOffsetX();
		int arrowSize = model.getArrowHeight();
		int halfW = width * 5 >> 4;
		// Read only by types 4 and 5.
		Unit player = this.primaryPlayer != null ? this.primaryPlayer : this.secondaryPlayer;
		
		switch (this.menuType) {
			case 1: // remove friend						
				// Remove-friend button, id 4, in the bottom-left slot.
				this.topButton = new ClickableView(4, 0, 
							this.height - arrowSize, halfW, arrowSize);
				this.topButton.setFrameResizing(R.drawable.bg_normal);
				this.topButton.setOverlayResizing(R.drawable.icon6);
				this.topButton.setTextStyled(MainActivity.instance.getString(R.string.remove_player), 
						0xFF7C1E1D, 0xFFFFFFFF, Layout.padding);
				this.topButton.setFocusColor(0xFFFF0000);
				this.topButton.setClickListener(actionListener);
				this.addChild(topButton);
				// falls through to add the add-black button as well
				
			case 0:
			// Types 0, 3, 7 and 8, and type 1 through the fall-through, get only the add-block
			// button on the right, id 5.
			case 3:
			case 7:
			case 8:
				// add black
				this.bottomButton = new ClickableView(5, 
						this.width - halfW, this.height - arrowSize, halfW, arrowSize);
				this.bottomButton.setFrameResizing(R.drawable.bg_normal);
				this.bottomButton.setOverlayResizing(R.drawable.icon44);
				this.bottomButton.setTextStyled(MainActivity.instance.getString(R.string.add_black), 
						0xFFEDA108, 0xFFFFFFFF, Layout.padding);
				this.bottomButton.setFocusColor(0xFFF9D23C);
				this.bottomButton.setClickListener(actionListener);
				this.addChild(bottomButton);						
				break;
			
			case 2:
				// remove black
				this.bottomButton = new ClickableView(6, 
						this.width - halfW, this.height - arrowSize, halfW, arrowSize);
				this.bottomButton.setFrameResizing(R.drawable.bg_normal);
				this.bottomButton.setOverlayResizing(R.drawable.icon6);
				this.bottomButton.setTextStyled(MainActivity.instance.getString(R.string.remove_black), 
						0xFF7C1E1D, 0xFFFFFFFF, Layout.padding);
				this.bottomButton.setFocusColor(0xFFFF0000);
				this.bottomButton.setClickListener(actionListener);
				this.addChild(bottomButton);
				break;
				
			case 4: // invite sign
				// The refuse (id 8) and agree (id 7) pair shows only if the target has no guild
				// (campId below 0) or shares the local guild, and the local rank is 20 or more.
				// Example: a local rank of 10 hides both buttons even for a same-guild target.
				// state holds the rank that updateClipRect prints as the job name.
				if ((player.campId < 0 || player.campId == GameState.instance.player.campId) && 
						GameState.instance.player.state >= 20) {
					// refuse
					this.topButton = new ClickableView(8, 
							0, this.height - arrowSize, halfW, arrowSize);
					this.topButton.setFrameResizing(R.drawable.bg_normal);
					this.topButton.setOverlayResizing(R.drawable.icon6);
					this.topButton.setTextStyled(MainActivity.instance.getString(R.string.refuse), 
							0xFF7C1E1D, 0xFFFFFFFF, Layout.padding);
					this.topButton.setFocusColor(0xFFFF0000);
					this.topButton.setClickListener(actionListener);
					this.addChild(topButton);
					
					// agree
					this.bottomButton = new ClickableView(7, 
									this.width - halfW, this.height - arrowSize, halfW, arrowSize);
					this.bottomButton.setFrameResizing(R.drawable.bg_normal);
					this.bottomButton.setOverlayResizing(R.drawable.icon4);
					this.bottomButton.setTextStyled(MainActivity.instance.getString(R.string.agree), 
							0xFF177C50, 0xFFFFFFFF, Layout.padding);
					this.bottomButton.setFocusColor(0xFF00FF00);
					this.bottomButton.setClickListener(actionListener);
					this.addChild(bottomButton);
				}
				break;
				
			case 5: // group unit
				// Requires the same guild, a local rank strictly above the target's, and a local
				// rank of at least 90. The target's rank then picks the pair. Example: a local 90
				// viewing a 20 gets only the left set-as-mass button, because the manager button
				// needs local rank 100. A target ranked 90 is handled only when the local rank is
				// 100.
				if ((GameState.instance.player.campId == player.campId) && 
						(GameState.instance.player.state > player.state) && 
						(GameState.instance.player.state >= 90)) {					
					switch (player.state) {
						case 10: // kick
							// A button is reused when the slot is set. Its zOrder is rewritten to
							// the new action number, but its construction id stays as first built.
							// setActive(true) undoes a deactivation from an earlier pass.
							if (this.topButton == null) {
								this.topButton = new ClickableView(0x0C, 
										0, this.height - arrowSize, halfW, arrowSize);
								this.addChild(topButton);
							}
							this.topButton.zOrder = 0x0C;
							this.topButton.setActive(true);
							this.topButton.setFrameResizing(R.drawable.bg_normal);
							this.topButton.setOverlayResizing(R.drawable.icon6);
							this.topButton.setTextStyled(MainActivity.instance.getString(R.string.kick_member), 
									0xFF7C1E1D, 0xFFFFFFFF, Layout.padding);
							this.topButton.setFocusColor(0xFFFF0000);
							this.topButton.setClickListener(actionListener);
							
							if (this.bottomButton == null) {
								this.bottomButton = new ClickableView(0x0A, 
										this.width - halfW, this.height - arrowSize, halfW, arrowSize);
								this.addChild(bottomButton);
							}
							this.bottomButton.zOrder = 0x0A;
							this.bottomButton.setFrameResizing(R.drawable.bg_normal);
							this.bottomButton.setOverlayResizing(R.drawable.icon4);
							this.bottomButton.setTextStyled(MainActivity.instance.getString(R.string.set_as_admin), 
									0xFF177C50, 0xFFFFFFFF, Layout.padding);
							this.bottomButton.setFocusColor(0xFF00FF00);
							this.bottomButton.setClickListener(actionListener);
							break;
						case 20:
							if (this.topButton == null) {
								this.topButton = new ClickableView(0x0B, 
										0, this.height - arrowSize, halfW, arrowSize);
								this.addChild(topButton);
							}
							this.topButton.zOrder = 0x0B;
							this.topButton.setActive(true);
							this.topButton.setFrameResizing(R.drawable.bg_normal);
							this.topButton.setOverlayResizing(R.drawable.icon6);
							this.topButton.setTextStyled(MainActivity.instance.getString(R.string.set_as_mass), 
									0xFF7C1E1D, 0xFFFFFFFF, Layout.padding);
							this.topButton.setFocusColor(0xFFFF0000);
							this.topButton.setClickListener(actionListener);
							
							if (GameState.instance.player.state == 100) {
								if (this.bottomButton == null) {
									this.bottomButton = new ClickableView(0x09, 
											this.width - halfW, this.height - arrowSize, halfW, arrowSize);
									this.addChild(bottomButton);
								}
								this.bottomButton.zOrder = 0x09;
								this.bottomButton.setFrameResizing(R.drawable.bg_normal);
								this.bottomButton.setOverlayResizing(R.drawable.icon4);
								this.bottomButton.setTextStyled(MainActivity.instance.getString(R.string.set_as_manager), 
										0xFF177C50, 0xFFFFFFFF, Layout.padding);
								this.bottomButton.setFocusColor(0xFF00FF00);
								this.bottomButton.setClickListener(actionListener);
							}
							break;
						
						case 90:
							// The old left button is deactivated and a new one (id 0x0D) replaces
							// the reference. The right button here is set-as-mass with the yellow
							// styling.
							if (this.topButton != null) {
								this.topButton.setActive(false);
							}							
							if (this.bottomButton == null) {
								this.bottomButton = new ClickableView(0x0B, 
										this.width - halfW, this.height - arrowSize, halfW, arrowSize);
								this.addChild(bottomButton);
							}
							this.bottomButton.zOrder = 0x0B;
							this.bottomButton.setFrameResizing(R.drawable.bg_normal);
							this.bottomButton.setOverlayResizing(R.drawable.icon44);
							this.bottomButton.setTextStyled(MainActivity.instance.getString(R.string.set_as_mass), 
									0xFFEDA108, 0xFFFFFFFF, Layout.padding);
							this.bottomButton.setFocusColor(0xFFF9D23C);
							this.bottomButton.setClickListener(actionListener);
							
							this.topButton = new ClickableView(0x0D, 
									0, this.height - arrowSize, halfW, arrowSize);
							this.topButton.setFrameResizing(R.drawable.bg_normal);
							this.topButton.setOverlayResizing(R.drawable.icon4);
							this.topButton.setTextStyled(MainActivity.instance.getString(R.string.set_as_to_create), 
									0xFFEDA108, 0xFFFFFFFF, Layout.padding);
							this.topButton.setFocusColor(0xFFF9D23C);
							this.topButton.setClickListener(actionListener);
							
							this.addChild(topButton);
							break;
					}
				}
				break;
		}
	}

	// opens the whisper chat if the player is online
	static void openWhisper(PlayerMenuPanel panel) {
		// A panel built with a plain Unit has no primaryPlayer, so it always shows the offline
		// tip.
		if (panel.primaryPlayer != null && panel.primaryPlayer.priority2 == 1) {
			ChatChannelPanel.promptTalkToEntry(panel.primaryPlayer != null ? panel.primaryPlayer : panel.secondaryPlayer);
		} else {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cant_chat_offline));
		}
	}

	/**
	 * Sends friend request code 1 with an empty string for whichever target is set, and registers
	 * the panel for the reply.
	 */
	static void addFriend(PlayerMenuPanel panel) {
		Packet request = Packet.createFriendRequest(
				panel.primaryPlayer != null ? panel.primaryPlayer.tileId : panel.secondaryPlayer.tileId,
				(byte) 1, "");
		GameState.sendPacket(request, panel);
		GameView.send(false, request);
	}

	/**
	 * The agree button of an invitation: the same request as a refusal (RefuseApplyListener), with
	 * 1 in place of 0, and sent at once without a confirmation.
	 */
	static void acceptApply(PlayerMenuPanel panel) {
		Unit player = panel.primaryPlayer != null ? panel.primaryPlayer : panel.secondaryPlayer;
		Packet request = Packet.createIntByteString(player.tileId, (byte) 1, "");
		GameState.sendPacket(request, panel);
		GameView.send(false, request);
	}

	/**
	 * Only shows a confirmation. The refusal is left to RefuseApplyListener, built with the panel
	 * and the target and attached to the OK button.
	 */
	static void confirmRefuseApply(PlayerMenuPanel panel) {
		Unit player = panel.primaryPlayer != null ? panel.primaryPlayer : panel.secondaryPlayer;
		RefuseApplyListener listener = new RefuseApplyListener(panel, player);
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.sure));
		dialog.addText(MainActivity.instance.getString(R.string.tip_refuse_apply_1) + player.label
				+ MainActivity.instance.getString(R.string.tip_refuse_apply_2), 36);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
		dialog.show();
	}

	/**
	 * Same shape as the admin, mass and kick confirmations below: a change-authority title, text
	 * that places the target's label between two color_sharp strings with color_decrease after the
	 * first, and an OK button bound to the matching listener. Nothing is sent until that listener
	 * runs.
	 */
	static void confirmUpgradeToManager(PlayerMenuPanel panel) {
		Unit player = panel.primaryPlayer != null ? panel.primaryPlayer : panel.secondaryPlayer;
		UpgradeToManagerListener listener = new UpgradeToManagerListener(panel, player);
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.change_authority));
		dialog.addText(MainActivity.instance.getString(R.string.tip_upgrade_to_manager_1)
				+ MainActivity.instance.getString(R.string.color_sharp)
				+ MainActivity.instance.getString(R.string.color_decrease) + " " + player.label + " "
				+ MainActivity.instance.getString(R.string.color_sharp)
				+ MainActivity.instance.getString(R.string.tip_upgrade_to_manager_2), 36);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
		dialog.show();
	}

	static void confirmUpgradeToAdmin(PlayerMenuPanel panel) {
		Unit player = panel.primaryPlayer != null ? panel.primaryPlayer : panel.secondaryPlayer;
		UpgradeToAdminListener listener = new UpgradeToAdminListener(panel, player);
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.change_authority));
		dialog.addText(MainActivity.instance.getString(R.string.tip_upgrade_to_admin_1)
				+ MainActivity.instance.getString(R.string.color_sharp)
				+ MainActivity.instance.getString(R.string.color_decrease) + " " + player.label + " "
				+ MainActivity.instance.getString(R.string.color_sharp)
				+ MainActivity.instance.getString(R.string.tip_upgrade_to_admin_2), 36);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
		dialog.show();
	}

	static void confirmDowngradeToMass(PlayerMenuPanel panel) {
		Unit player = panel.primaryPlayer != null ? panel.primaryPlayer : panel.secondaryPlayer;
		DowngradeToMassListener listener = new DowngradeToMassListener(panel, player);
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.change_authority));
		dialog.addText(MainActivity.instance.getString(R.string.tip_downgrade_to_mass_1)
				+ MainActivity.instance.getString(R.string.color_sharp)
				+ MainActivity.instance.getString(R.string.color_decrease) + " " + player.label + " "
				+ MainActivity.instance.getString(R.string.color_sharp)
				+ MainActivity.instance.getString(R.string.tip_downgrade_to_mass_2), 36);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
		dialog.show();
	}

	static void confirmKickMember(PlayerMenuPanel panel) {
		Unit player = panel.primaryPlayer != null ? panel.primaryPlayer : panel.secondaryPlayer;
		KickMemberListener listener = new KickMemberListener(panel, player);
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.change_authority));
		dialog.addText(MainActivity.instance.getString(R.string.tip_knick_member_1)
				+ MainActivity.instance.getString(R.string.color_sharp)
				+ MainActivity.instance.getString(R.string.color_decrease) + " " + player.label + " "
				+ MainActivity.instance.getString(R.string.color_sharp)
				+ MainActivity.instance.getString(R.string.tip_knick_member_2), 36);
		dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
		dialog.show();
	}

	/**
	 * Registers a NamedRequestHandler wrapping the panel for the reply, not the panel itself. The
	 * request carries the target's tileId and label.
	 */
	static void sendNamedRequest(PlayerMenuPanel panel) {
		Unit player = panel.primaryPlayer != null ? panel.primaryPlayer : panel.secondaryPlayer;
		NameRequest request = new NameRequest(player.tileId, player.label);
		GameState.sendPacket(request, new NamedRequestHandler(panel));
		GameView.send(true, request);
	}

	@Override
	public final void onResult(Packet resp) {
		// A null reply is ignored. player is the same target the helpers used, so each branch acts
		// on it.
		if (resp != null) {
			Unit player = this.primaryPlayer != null ? this.primaryPlayer : this.secondaryPlayer;
			switch (resp.opcode) {
				case 129: // view info            	
					Layout.readIntAt(resp.payload, 0);
					
					// Opcode 129 keeps a status byte at payload offset 4, after a four-byte int.
					// setState runs before the branch, so the rebuild sees the target updated with
					// this status. Example: -1 stores the target on the model and disposes it, and
					// 20 rebuilds the role buttons.
					byte status = resp.payload[4];
					player.setState(status);
					if (status < 0) {
						this.model.setStateData(player);
						this.model.dispose();
					} else {
						rebuildButtons();
					}
					break;
					
				case 71:
					// The first payload byte is a sub-code: 1 follows a friend removal and 2 a
					// block removal. Other values do nothing.
					switch (resp.payload[0]) {
						case 1: // remove friend
							GameState.instance.player.friendList.removeById(player.tileId);
							// update button
							if (this.topButton != null && this.topButton.parent != null) {
								this.topButton.setActive(false);
								this.topButton = null;
							}							
							GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_remove_friend) + 
									" #ae1717" + player.label + "# !");							
							break;
						case 2: // remove black
							GameState.instance.player.blockList.removeById(player.tileId);
							// update button
							if (this.bottomButton != null && this.bottomButton.parent != null) {
								this.bottomButton.setActive(false);
								this.bottomButton = null;
							}							
							GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_remove_black_1) + 
									" #ae1717" + player.label + "# " +
									MainActivity.instance.getString(R.string.tip_remove_black_2));
							break;
					}
					break;
				case 110:
					// A missing result, or one that is not an EquipItem, shows the no-pet tip
					// instead of a popup.
					if (resp.result == null || !(resp.result instanceof EquipItem)) {
						GameView.instance.showTip(MainActivity.instance.getString(R.string.player) +
								MainActivity.instance.getString(R.string.tip_not_set_battle_pet));
						break;
					}
					EquipItem pet = (EquipItem)resp.result;
					PopupDialog pd = new PopupDialog((byte) 0);
					pd.setText(MainActivity.instance.getString(R.string.pet));
					pd.showEquip(pet);
					pd.addCloseButton(MainActivity.instance.getString(R.string.ok), 
							PopupDialog.createEmpty());
					pd.show();
					break;
				case 122:
					// Closes the panel the same way a negative 129 status does.
					this.model.setStateData(player);
					this.model.dispose();
					break;
			}
		}
	}

	@Override
	public final void updateClipRect() {

		// Every call adds fresh children; it builds the full layout in order and runs
		// rebuildButtons last. Worked example with tab offset 10, header 20, arrow height 40 and a
		// 480x320 panel: maxW = 480 - 20 = 460, maxH = 320 - 40 - 60 = 220.
		int arrowSize = this.model.getTabOffsetX();
		int headerHeight = TabPanel.getCenterBorderHeight();
		int footerHeight = this.model.getArrowHeight();
		int maxW = this.width - (arrowSize << 1);
		int maxH = this.height - footerHeight - ((arrowSize + headerHeight) << 1);

		// info container
		this.listView = new EquipPanel(
				(maxW >> 5) + arrowSize, 
				arrowSize + headerHeight, 
				(maxW * 7) >> 4, maxH, 
				clickListener);		
		this.addChild(listView);

		// listView and detail info, horizontal split
		int startX = listView.x + listView.width + ((maxW * 3) >> 6);
		int endX = this.width - startX - arrowSize - (maxW >> 6);
		int maxY = arrowSize + headerHeight + maxH - Layout.margin;

		Unit player = this.primaryPlayer != null ? this.primaryPlayer : this.secondaryPlayer;
		
		// player social info buttons
		if (player.tileId != GameState.instance.player.tileId && menuType != 2 && !GameView.isLocked()) {
			ContainerWidget actContainer = new ContainerWidget(
					17001, startX, 
					maxY - (GameState.sizes[1] * 5 >> 1), 
					endX, (GameState.sizes[1] * 5 >> 1));
			this.addChild(actContainer);
			
			boolean playerCard = (primaryPlayer != null && primaryPlayer.priority2 == 1);
			
			if (playerCard && !GameView.isLocked() && primaryPlayer.tileId != GameState.instance.player.tileId) {
				ClickableView viewer = new ClickableView(
						14, 0, 0, 
						actContainer.width >> 1, actContainer.height >> 1);
				viewer.setFrameResizing(R.drawable.button16);
				viewer.setSecondaryResizing(R.drawable.button16_s);
				viewer.setOverlayResizing(R.drawable.item_detail);
				viewer.setTextStyled(MainActivity.instance.getString(R.string.player_detail_social), 
						0xFF2E2405, 0xFFFFFFFF, Layout.padding);
				viewer.setClickListener(actionListener);
				actContainer.addChild(viewer);
				
				Vector labels = new Vector();
				// Types 2 and 6 get an empty list. Example for type 3 with an online, unassigned
				// target and a local player of rank 20 or more who is neither marked nor a
				// monster: invite-group, invite-team, apply, pk, duel and pet, six entries in that
				// order.
				if (this.menuType != 2 && this.menuType != 6) {
					if (this.menuType != 4 && this.menuType != 5 && 
							!primaryPlayer.isAssigned() &&
							GameState.instance.player.state >= 20) {
						labels.add(MainActivity.instance.getString(R.string.player_detail_invite_group));
					}
					if (!GameState.instance.player.isMarked()) {
						if (this.menuType != 8 && (GameState.instance.player.isLeader() 
								|| !GameState.instance.player.isMonster())) {
							labels.add(MainActivity.instance.getString(R.string.player_detail_invite_team));
						}
						if (this.menuType != 5 && this.menuType != 4 && this.menuType != 8) {
							if (!GameState.instance.player.isMonster()) {
								labels.add(MainActivity.instance.getString(R.string.player_detail_apply));	
							}
						}
						if (this.menuType == 3) {
							// add player combat
							labels.add(MainActivity.instance.getString(R.string.player_detail_pk));
							// add friendship duel
							labels.add(MainActivity.instance.getString(R.string.player_detail_duel));
						}
					}
					if ((this.menuType == 3 || this.menuType == 7 || this.menuType == 8)) {
						if (this.primaryPlayer.priority2 == 1) {
							labels.add(MainActivity.instance.getString(R.string.player_detail_pet));
						}
					}				
				}
				
				// An empty list gives a zero-length array, not null.
				this.menuItems = new String[labels.size()];
				labels.toArray(this.menuItems);
			}
			
			if (menuType != 1) {
				ClickableView friendHandler = new ClickableView(
						1, 0, 
						(actContainer.height >> 1), 
						(actContainer.width >> 1),
						(actContainer.height >> 1)); 
				friendHandler.setFrameResizing(R.drawable.button16);
				friendHandler.setSecondaryResizing(R.drawable.button16_s);
				friendHandler.setOverlayResizing(R.drawable.icon5);
				friendHandler.setTextStyled(MainActivity.instance.getString(R.string.add_friend), 
						0xFF2E2405, 0xFFFFFFFF, Layout.padding);
				friendHandler.setClickListener(actionListener);
				actContainer.addChild(friendHandler);
			}
			
			if (playerCard) {
				ClickableView chatHandler = new ClickableView(
					2, (actContainer.width >> 1), 0, 
					(actContainer.width >> 1),
					(actContainer.height >> 1)); 
				chatHandler.setFrameResizing(R.drawable.button16);
				chatHandler.setSecondaryResizing(R.drawable.button16_s);
				chatHandler.setOverlayResizing(R.drawable.gameicon_12);
				chatHandler.setTextStyled(MainActivity.instance.getString(R.string.whisper), 
						0xFF2E2405, 0xFFFFFFFF, Layout.padding);
				chatHandler.setClickListener(actionListener);
				actContainer.addChild(chatHandler);				
			}
			
			ClickableView sendHandler = new ClickableView(
					3, actContainer.width >> 1, 
					(actContainer.height >> 1),
					(actContainer.width >> 1),
					(actContainer.height >> 1)); 
			sendHandler.setFrameResizing(R.drawable.button16);
			sendHandler.setSecondaryResizing(R.drawable.button16_s);
			sendHandler.setOverlayResizing(R.drawable.icon_mail_close);
			sendHandler.setTextStyled(MainActivity.instance.getString(R.string.send_mail), 
					0xFF2E2405, 0xFFFFFFFF, Layout.padding);
			sendHandler.setClickListener(actionListener);
			actContainer.addChild(sendHandler);
			
			// Moves maxY up past the grid so the invite label and the detail box stack above it.
			maxY -= (actContainer.height + Layout.margin);
		}

		// invite sign label
		if (menuType == 4) {
			// Created at maxY with zero height, laid out, then raised by its own height so that
			// its bottom sits on maxY. maxY then moves up again by that height plus a margin.
			TextLabel inviteLabel = new TextLabel(startX, maxY, endX, 0);
			inviteLabel.setSingleLine(false);
			String inviteText = MainActivity.instance.getString(R.string.request_sign) + ": ";
			if (this.primaryPlayer != null) {
				inviteText += this.primaryPlayer.label2;
			} else if (this.secondaryPlayer != null) {
				inviteText += this.secondaryPlayer.label2;
			}
			inviteLabel.setAlignment(33);
			inviteLabel.setJustifiedText(inviteText, true);
			inviteLabel.y -= inviteLabel.height;
			this.addChild(inviteLabel);
			
			maxY -= (inviteLabel.height + Layout.margin);
		}
		
		// player detail info widget panel
		ImageWidget detailBackground = new ImageWidget(startX, 
										this.listView.y + Layout.margin, 
										endX, maxY - this.listView.y - Layout.margin);
		detailBackground.setAccepting(true);
		detailBackground.setFrameResizing(
				R.drawable.button10_3);
		this.addChild(detailBackground);

		// add flying widget panel overlay.
		int gap = Layout.margin;
		// The overlay is inset by one margin on the left, right and top, and by 2.5 times that
		// on the bottom.
		KineticPanel flyPanel = new KineticPanel(gap, gap, 
				detailBackground.width - (gap << 1),
				detailBackground.height - (gap * 5 >> 1), (byte)0);
		detailBackground.addChild(flyPanel);
			
		// stack panels together vertically
		ContainerWidget infoContainer = new ContainerWidget(17001,
				0, 0, flyPanel.width, 0);
		
		// view player info
		TextLabel playerInfo = new TextLabel(0, 0, flyPanel.width, 0);
		playerInfo.setSingleLine(false);
		playerInfo.setAlignment(9);

		StringBuffer infoText = new StringBuffer();
		
		Unit dst = this.primaryPlayer != null ? this.primaryPlayer : this.secondaryPlayer;
		// An online target gets name, type name, level and subtype name. Outside type 4 it also
		// gets map, a guild block when campId is above 0, and the request_sign line. Any other
		// target gets only name, type name and level.
		if (dst != null && dst.priority2 == 1) {
			infoText.append(MainActivity.instance.getString(R.string.name) + ": " + dst.label).
					append(MainActivity.instance.getString(R.string.new_line)).
					append(MainActivity.instance.getString(R.string.gender) + ": " + dst.getTypeName()).
					append(MainActivity.instance.getString(R.string.new_line)).
					append(MainActivity.instance.getString(R.string.level) + ": " + (int) dst.level).
					append(MainActivity.instance.getString(R.string.new_line)).
					append(MainActivity.instance.getString(R.string.school) + ": " + dst.getSubtypeName());
			
			if (this.menuType != 4) {
				infoText.append(MainActivity.instance.getString(R.string.new_line)).
						append(MainActivity.instance.getString(R.string.map_in) + ": " + dst.iconName);
				if (dst.campId > 0) {
					infoText.append(MainActivity.instance.getString(R.string.new_line)).
						append(MainActivity.instance.getString(R.string.belong_to) + 
								MainActivity.instance.getString(R.string.guild) + ": " + dst.eventName).
						append(MainActivity.instance.getString(R.string.new_line)).
						append(MainActivity.instance.getString(R.string.job_name) + ": ");
					
					String info = "";
					// Rank values 100, 20, 10, 90 and 0 map to job names; any other value leaves
					// the job text empty.
					switch (dst.state) {
						case 100:
							info = MainActivity.instance.getString(R.string.job_right_president); 
							break;
						case 20:
							info = MainActivity.instance.getString(R.string.job_right_admin); 
							break;
						case 10:
							info = MainActivity.instance.getString(R.string.job_right_mass); 
							break;
						case 90:
							info = MainActivity.instance.getString(R.string.job_right_manager); 
							break;
						case 0:
							info = MainActivity.instance.getString(R.string.job_right_none); 
							break;
					}
					infoText.append(info);					
				}
				infoText.append(MainActivity.instance.getString(R.string.new_line)).
						append(MainActivity.instance.getString(R.string.request_sign) + ": " + dst.label2);
			}
		} else {
			infoText.append(MainActivity.instance.getString(R.string.name) + ": " + dst.label).
					append(MainActivity.instance.getString(R.string.new_line)).
					append(MainActivity.instance.getString(R.string.gender) + ": " + dst.getTypeName()).
					append(MainActivity.instance.getString(R.string.new_line)).
					append(MainActivity.instance.getString(R.string.level) + ": " + (int) dst.level);
		}
		playerInfo.setText(infoText.toString(), 0xFF2E2405);
		infoContainer.height = playerInfo.height + Layout.padding;
		infoContainer.addChild(playerInfo);
		
		dst = this.primaryPlayer != null ? this.primaryPlayer : this.secondaryPlayer;
		// Only for an online target whose task has time left. The icon is placed with its right
		// edge at the container's right edge, then raised by 3/16 of its height: a 32-high icon
		// goes up 96 >> 4 = 6.
		if (dst != null && dst.priority2 == 1 && 
				dst.task != null && dst.task.remainingTime() > 0) {
			ClickableView taskHandler = new ClickableView(
					15, infoContainer.width, 0); 
			taskHandler.setFrameResizing(R.drawable.vip1);
			taskHandler.setPlainText(" ");
			taskHandler.setClickListener(actionListener);
			taskHandler.x -= taskHandler.width;
			taskHandler.y -= (taskHandler.height * 3 >> 4); // float upper
			infoContainer.addChild(taskHandler);
		}
		
		flyPanel.setContent(infoContainer);
		
		// guild group buttons
		if ((GameState.instance.player.isWounded() || GameState.instance.player.isDead())) {
			Unit target = (this.primaryPlayer == null) ? this.secondaryPlayer : this.primaryPlayer;
			if (target.campId == GameState.instance.player.campId) {
				ImageWidget sendPanel = new ImageWidget(0, 0);
				sendPanel.setFrameResizing(R.drawable.gameicon_15);
				ClickListener listener = new BatchSendListener(this, sendPanel);
				
				int startX2 = (width >> 1);
				int startY2 = this.height - Layout.bottomInset();
				ClickableView iconHandler = new ClickableView(0, 0, startY2);
				iconHandler.setFrameResizing(R.drawable.bp_icon);
				iconHandler.setText(MainActivity.instance.getString(R.string.guild_group_N), 0xFFFFFFFF);
				// The first button starts 2 button widths left of centre, and each next button
				// starts one width plus Layout.spacing further right. This centres the row of four
				// except for the spacing.
				iconHandler.x = startX2 - (iconHandler.width * 2);
				// Example with width 480, button width 40 and spacing 4: the buttons start at 160,
				// 204, 248 and 292, so the row spans 160 to 332 around a centre of 240.
				startX2 = iconHandler.x + (iconHandler.width + Layout.spacing);
				iconHandler.setClickListener(listener);
				
				ClickableView groupHandler = new ClickableView(1, startX2, startY2);
				groupHandler.setFrameResizing(R.drawable.bp_icon);
				groupHandler.setText(MainActivity.instance.getString(R.string.guild_group_A), 0xFFFFFFFF);
				startX2 += (iconHandler.width + Layout.spacing);
				groupHandler.setClickListener(listener);
				
				ClickableView groupHandler2 = new ClickableView(2, startX2, startY2);
				groupHandler2.setFrameResizing(R.drawable.bp_icon);
				groupHandler2.setText(MainActivity.instance.getString(R.string.guild_group_B), 0xFFFFFFFF);
				startX2 += (groupHandler.width + Layout.spacing);
				groupHandler2.setClickListener(listener);
				
				ClickableView groupHandler3 = new ClickableView(3, startX2, startY2);
				groupHandler3.setFrameResizing(R.drawable.bp_icon);
				groupHandler3.setText(MainActivity.instance.getString(R.string.guild_group_C), 0xFFFFFFFF);			
				groupHandler3.setClickListener(listener);
				
				this.addChild(iconHandler);
				this.addChild(groupHandler);
				this.addChild(groupHandler2);
				this.addChild(groupHandler3);
				
				target = (this.primaryPlayer == null) ? this.secondaryPlayer : this.primaryPlayer;
				if (target != null) {
					// The sendPanel marker is attached to the child whose id equals
					// target.channel.
					iconHandler = (ClickableView)this.findChildById(target.channel);
					iconHandler.addChild(sendPanel);
				}
			}
		}
		
		// While locked, neither the action grid nor the role buttons are built, leaving only the
		// info text, the equipment area and the optional guild row.
		if (!GameView.isLocked()) {
			this.rebuildButtons();
		}
		
		// Equipment is bound only for an online target; otherwise an offline notice is laid over
		// the list's area.
		if (player != null && player.priority2 == 1) {		
			// bind player equipment
			this.listView.bindEquipment(player);
		} else {
			TextLabel playerInfoLabel = new TextLabel(this.listView.x,
					this.listView.y, this.listView.width, this.listView.height);
			playerInfoLabel.setWidth(Integer.MIN_VALUE);
			playerInfoLabel.setTextStyled(MainActivity.instance.getString(R.string.tip_cant_get_info_offline), 0xFFFFFFFF, 0xFF2E2405, Layout.padding);
			this.addChild(playerInfoLabel);
		}
	}
}

/*
 * Shows nearby NPCs the player can walk to, split by tabs into all, function, mission and teleport
 * groups. They are drawn either as a scrolling list or as a two-column grid. updateClipRect builds
 * every widget first, then sorts GameState.npcs into the group vectors, then fills both views; the
 * tab strip calls selectFilter, which rebuilds both views for the chosen group. The view toggle
 * flips the static GameState.listMode and swaps which panel is active. Choosing an NPC in either
 * view disposes the model and queues the NPC's tile id as a one-byte packet, then unpauses the
 * player.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import java.util.Vector;
import mmo3.android.actor.AnimatedSprite;
import mmo3.android.actor.Npc;
import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.chatinput.EffectView;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.StateListener;
import mmo3.android.ui.list.TabSelectListener;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;
import game.main.Packet;

public final class SurroundNpcsScreen extends MenuPanel {

	/** Button toggling between list and grid mode. */
	ClickableView				viewPanel;

	/**
	 * Both panels cover the same rectangle right of the divider, and the code activates the one
	 * that matches GameState.listMode.
	 */
	KineticPanel				listView;
	KineticPanel				gridView;

	private ImageWidget			listBackground;
	private MenuList			listBox;
	private TextLabel			emptyLabel;

	/**
	 * The group vectors are created lazily in updateClipRect, so a group with no NPCs stays null;
	 * selectFilter treats null the same as empty.
	 */
	private Vector				allNpcs;
	private Vector				functionNpcs;
	private Vector				teleportNpcs;
	private Vector				missionNpcs;

	/**
	 * The mode values match tab positions in the strip (All 0, Function 1, Mission 2, Teleport 3),
	 * so a tab index goes straight to selectFilter.
	 */
	private final byte			modeAll			= 0;
	private final byte			modeFunction	= 1;
	private final byte			modeMission		= 2;
	private final byte			modeTeleport	= 3;
	private final int			modeNone		= 0;

	private TabSelectListener	tabListener		= new TabSelectListener() {

													@Override
													public void onTabSelected(int index) {
														selectFilter(index);
													}

												};

	private StateListener		gridToggleListener	= new StateListener() {

														@Override
														public void onStateChanged(boolean isSelected) {

														}
													};

	private OnSelectListener	itemListener	= new OnSelectListener() {

													@Override
													public void onItemSelected(ClickableView itemView, int position) {
														// The cast holds because list rows come from
														// fillListBox, which adds NpcEntry objects.
														Npc n = ((NpcEntry) itemView).getNpc();
														model.dispose();

														// The byte cast keeps the low eight bits of tileId,
														// so 300 becomes 44; EntryClickListener sends the
														// same packet for grid taps.
														Packet pe = Packet.packByte((byte) n.tileId);
														pe.ready = true;
														GameState.instance.player.pendingActions.addElement(pe);
														GameState.instance.player.paused = false;
													}

												};

	private ClickListener		viewToggleListener	= new ClickListener() {

														@Override
														public void onClick(ClickableView button) {
															SoundManager.playSound(R.raw.audio_11);

															switch (button.zOrder) {
																case 0: {
																	// The button's hidden flag stores the mode, so
																	// flipping it and copying it into GameState.listMode
																	// keeps the button and both panels in step.
																	viewPanel.setHidden(!viewPanel.hidden);
																	GameState.listMode = viewPanel.hidden;

																	gridView.setActive(!GameState.listMode);
																	listView.setActive(GameState.listMode);
																	break;
																}
															}
														}

													};

	public SurroundNpcsScreen() {
		super(13538);
	}

	/**
	 * Rebuilds the grid two NPCs per row, with column k centred at dX + 2·dX·k; with width 600 the
	 * centres are 100 and 300. Each row's image height is the taller of its pair, raised to at
	 * least half of ScreenMetrics.offsetY. Each slot's zOrder is its list index, which
	 * EntryClickListener uses to find the NPC.
	 */
	private void layoutEntries(Vector list, ContainerWidget container) {
		container.removeAllChildren();
		EntryClickListener clickListener = new EntryClickListener(this, list);

		int dX = (width / 6);
		int dY = 0;
		// This array is reused across rows and each slot clears its entry after use, so in a final
		// odd row entryView[1] is null and skipped instead of holding a stale view.
		EffectView[] entryView = new EffectView[2];
		for (int i = 0; i < list.size(); i += 2) {
			// add separator between pair of views
			if (i > 0) {
				ImageWidget separator = new ImageWidget(0, dY);
				separator.setFrameWithFlags(Layout.createFrame(container.width, true, false), true, true);
				container.addChild(separator);
				dY += separator.height + Layout.spacing;
			}

			// first entry
			AnimatedSprite sprite = (AnimatedSprite) list.get(i);
			// Each entry gets a new sprite built from the original's animation data and player,
			// then advanced once, so the grid draws its own sprite object.
			AnimatedSprite spriteClone = new AnimatedSprite(sprite.getAnimationData());
			spriteClone.setPlayer(sprite.getPlayer());
			spriteClone.playAnimation(-1);
			spriteClone.updateAnimation(false);

			entryView[0] = new EffectView(spriteClone);
			// Holds the row's image height: the taller of the pair, raised to half of
			// ScreenMetrics.offsetY when smaller.
			int entryViewCenterY = entryView[0].height;

			// second entry
			if (i + 1 < list.size()) {
				sprite = (AnimatedSprite) list.get(i + 1);
				spriteClone = new AnimatedSprite(sprite.getAnimationData());
				spriteClone.setPlayer(sprite.getPlayer());
				spriteClone.playAnimation(-1);
				spriteClone.updateAnimation(false);

				entryView[1] = new EffectView(spriteClone);
				if (entryViewCenterY < entryView[1].height) {
					entryViewCenterY = entryView[1].height;
				}
			}

			if (entryViewCenterY < (ScreenMetrics.offsetY >> 1)) {
				entryViewCenterY = ScreenMetrics.offsetY >> 1;
			}

			EffectView attrEFView = null;
			ImageWidget attrIMView = null;
			for (int k = 0; k < entryView.length; k++) {
				if (entryView[k] == null) {
					continue;
				}

				TextLabel label = new TextLabel(i + k, 0, 0);

				AnimatedSprite mApProtocolModel = (AnimatedSprite) list.get(i + k);
				// The cast requires every list element to be an Npc, which holds for the vectors
				// updateClipRect fills.
				Npc mMission = (Npc) mApProtocolModel;

				if (mMission.animation != null) {
					attrEFView = new EffectView(mMission.animation.copy());
					attrEFView.setSize(GameState.sizes[0], GameState.sizes[1]);
					// The extra icon sits 3/8 of dX into column k, in container coordinates; with
					// dX 100 it lands at x 37 or 237.
					attrEFView.x = 3 * dX / 8 + (dX << 1) * k;
					attrEFView.y = Layout.spacing + dY;
				} else {
					// This follows the same icon rule as NpcEntry: index speed - 55, where 80, 81
					// and out-of-range values give no icon.
					int iconIndex = mMission.speed - 55;
					if (iconIndex == 80 || iconIndex == 81) {
						iconIndex = -1;
					}
					if (iconIndex >= 0 && iconIndex < GameState.micons.length) {
						attrIMView = new ImageWidget(0, 0);
						attrIMView.setFrameWithFlags(GameState.micons[iconIndex], true, false);
						attrIMView.x = 3 * dX / 8 + (dX << 1) * k;
						attrIMView.y = Layout.spacing + dY;
					}
				}

				label.setErrorText(mApProtocolModel.label, Layout.fontSize);
				// Labels are at least the full column width of two dX, so short names centre
				// within the column.
				if (label.width < (dX << 1)) {
					label.width = dX << 1;
				}

				int minSlotW = entryView[k].width > label.width ? entryView[k].width : label.width;
				int minSlotH = Layout.spacing + entryViewCenterY + label.height;

				// Slot x is the column centre minus half the slot width; for example, dX 100, k 1
				// and width 160 give 300 - 80 = 220.
				ClickableView slotView = new ClickableView(i + k, (dX << 1) * k + dX - (minSlotW >> 1), dY, minSlotW, minSlotH);

				entryView[k].x = slotView.width - entryView[k].width >> 1;
				entryView[k].y = entryViewCenterY - entryView[k].height >> 1;
				slotView.addChild(entryView[k]);

				// this value can be null,this place must add first
				if (attrEFView != null) {
					// Resetting to null stops a later column that builds no icon from adding this
					// one again.
					container.addChild(attrEFView);
					attrEFView = null;
				} else if (attrIMView != null) {
					container.addChild(attrIMView);
					attrIMView = null;
				}

				label.x = slotView.width - label.width >> 1;
				label.y = Layout.spacing + entryViewCenterY;

				slotView.addChild(label); // Add label to the tag
				slotView.setClickListener(clickListener);

				container.addChild(slotView);

				// Clearing the entry lets the next row detect a missing second entry.
				entryView[k] = null;
			}
			// The row pitch is the image height plus spacing, one text line and four paddings.
			dY += Layout.spacing + entryViewCenterY + Layout.lineHeight + (Layout.padding << 2);
		}
		// The content stays at least as tall as the grid viewport, and this reads gridView, so the
		// grid must already exist.
		if (dY < gridView.height) {
			dY = gridView.height;
		}
		container.height = dY;
	}

	/**
	 * Rebuilds list mode with one NpcEntry per NPC and a row height of 5/4 of the icon height, so
	 * 48 gives 60; each row's index is its position in the vector.
	 */
	private void fillListBox(Vector list, MenuList listBox) {
		listBox.clear();
		listView.reset();

		int size = list.size();
		for (int i = 0; i < size; i++) {
			listBox.addFixedItem(new NpcEntry(this, i, listView.width, (GameState.sizes[1] * 5) / 4, (Npc) list.get(i)));
		}
	}

	/**
	 * A non-empty group rebuilds both views, activates and resets the panel for
	 * GameState.listMode, and hides the empty label. A null or empty group deactivates that panel
	 * and shows a group-specific message. A type outside 0 to 3 takes the empty branch and leaves
	 * the message text unchanged.
	 */
	private void selectFilter(int type) {
		Vector list = null;
		switch (type) {
			case modeAll:
				list = allNpcs;
				break;
			case modeFunction:
				list = functionNpcs;
				break;
			case modeTeleport:
				list = teleportNpcs;
				break;
			case modeMission:
				list = missionNpcs;
				break;
		}

		if (list != null && list.size() > 0) {
			fillListBox(list, listBox);
			layoutEntries(list, listBackground);
			if (GameState.listMode) {
				listView.setActive(true);
				listView.reset();
			} else {
				gridView.setActive(true);
				gridView.reset();
			}
			emptyLabel.setActive(false);
		} else {
			if (GameState.listMode) {
				listView.setActive(false);
			} else {
				gridView.setActive(false);
			}
			emptyLabel.setActive(true);
			switch (type) {
				case modeAll:
					emptyLabel.setTextStyled(MainActivity.instance.getString(R.string.tip_no_findway_npc_nearby), -1, -13753339, Layout.fontSize);
					break;
				case modeFunction:
					emptyLabel.setTextStyled(MainActivity.instance.getString(R.string.tip_no_findway_npc_nearby_function), -1, -13753339, Layout.fontSize);
					break;
				case modeMission:
					emptyLabel.setTextStyled(MainActivity.instance.getString(R.string.tip_no_findway_npc_nearby_mission), -1, -13753339,
							Layout.fontSize);
					break;
				case modeTeleport:
					emptyLabel.setTextStyled(MainActivity.instance.getString(R.string.tip_no_findway_npc_nearby_teleport), -1, -13753339,
							Layout.fontSize);
					break;
			}
		}
	}

	@Override
	public final void onResult(Packet result) {
		super.onResult(result);
	}

	/**
	 * Builds the widgets in order (panels, tab strip, toggle, both views, empty label), then the
	 * NPC groups, then the first fill. fillListBox and layoutEntries read listView and gridView,
	 * so those must exist before the data is loaded.
	 */
	@Override
	public final void updateClipRect() {
		////////////////////
		// TabPanel start //
		////////////////////
		int x = model.getTabOffsetX();
		int y = x + model.getCenterBorderHeight();
		// y adds the border height to the tab offset, and pageHeight takes y from both top and
		// bottom; offset 10 with border 20 gives y 30 and height minus 60.
		int pageHeight = height - (y << 1);

		// left tab panel
		int tabW = ScreenMetrics.usableWidth >> 2;
		ImageWidget leftPanel = new ImageWidget(x, y, tabW, pageHeight);
		leftPanel.setAccepting(true);
		leftPanel.setBgColor(-1777979);
		addChild(leftPanel);

		// bottom right corner decoration
		ImageWidget bgCorner = new ImageWidget(leftPanel.width, leftPanel.height);
		bgCorner.setFrameResizing(R.drawable.corner12);
		bgCorner.resizeToFrame();
		// Created at the panel's width and height, then shifted back by its own resized size so
		// its bottom-right corner meets the panel's corner.
		bgCorner.x -= bgCorner.width;
		bgCorner.y -= bgCorner.height;
		leftPanel.addChild(bgCorner);

		int menuH = Layout.rowUnit * 10;
		TabStrip tabStrip = new TabStrip(0, 0, tabW, menuH, false);
		tabStrip.setBackgroundIds(R.drawable.button16_s, R.drawable.button16);
		tabStrip.setItems(new String[] { MainActivity.instance.getString(R.string.surround_npcs_all),
				MainActivity.instance.getString(R.string.surround_npcs_function), MainActivity.instance.getString(R.string.surround_npcs_mission),
				MainActivity.instance.getString(R.string.surround_npcs_teleport) }, 0, tabListener);
		leftPanel.addChild(tabStrip);

		//
		// View switching button (list view and block view)
		//
		viewPanel = new ClickableView(0, leftPanel.width >> 1, leftPanel.height);
		viewPanel.setFrameResizing(R.drawable.unselect3);
		viewPanel.setSecondaryResizing(R.drawable.select3);
		viewPanel.setPlainText(MainActivity.instance.getString(R.string.displayed_as_a_list));
		viewPanel.remeasure();
		// Placed at the panel's bottom centre, then moved left by half its measured width and up
		// by its height.
		viewPanel.x -= (viewPanel.width / 2);
		viewPanel.y -= viewPanel.height;
		viewPanel.setClickListener(viewToggleListener);
		// The hidden state mirrors GameState.listMode, which viewToggleListener relies on when
		// flipping it.
		viewPanel.setHidden(GameState.listMode);
		leftPanel.addChild(viewPanel);

		//
		// Middle tab panel
		//
		ImageWidget midPanel = new ImageWidget(x + tabW, leftPanel.y, Layout.dividerWidth, leftPanel.height);
		midPanel.setBgColor(-13753339);
		addChild(midPanel);

		//
		// Right tab panel
		//
		int pageWidth = midPanel.x + midPanel.width;

		// A strip width >> 6 wide, that is width / 64, separates the divider from the content.
		ImageWidget rightPanel = new ImageWidget(pageWidth, leftPanel.y, width >> 6, leftPanel.height);
		rightPanel.setBgColor(-5793930);
		addChild(rightPanel);

		//
		// KineticPanel as grid view
		//
		pageWidth = rightPanel.x + rightPanel.width;
		// The content width leaves a right margin equal to the left offset x.
		int gridW = width - pageWidth - x;

		gridView = new KineticPanel(pageWidth, leftPanel.y, gridW, leftPanel.height, (byte) 0);
		addChild(gridView);
		// This is the grid content; layoutEntries fills it with slots and sets its height.
		listBackground = new ImageWidget(0, gridView.y, gridView.width, gridView.height);
		listBackground.setAccepting(true);
		listBackground.setBgColor(-1777979);
		gridView.setContent(listBackground);
		gridView.setActive(!GameState.listMode);

		//
		// KineticPanel as list view
		//
		listView = new KineticPanel(pageWidth, leftPanel.y, gridW, leftPanel.height, (byte) 0);
		listView.setListener(gridToggleListener);
		addChild(listView);

		listBox = new MenuList(listView.width, 0);
		listBox.updateClipRect();
		listBox.setKeepSelection(false);
		listBox.setOnSelectListener(itemListener);
		listView.setContent(listBox);
		listView.setActive(GameState.listMode);

		// The empty label covers the same rectangle as both views and is switched on when they are
		// switched off.
		emptyLabel = new TextLabel(pageWidth, leftPanel.y, gridW, leftPanel.height);
		emptyLabel.setBgColor(-1777979);
		addChild(emptyLabel);
		///////////////////////////////////////
		// Prepare data for TabPanel content //
		///////////////////////////////////////

		if (!GameState.instance.player.isBusy() && !GameState.instance.player.locked) {
			allNpcs = new Vector<Object>();
			int index = 0;
			for (int i = 0, N = GameState.npcs.size(); i < N; i++) {
				Npc npc = (Npc) GameState.npcs.elementAt(i);

				// remove un-handle object
				if (npc.isTypeOne2()) {
					continue;
				}

				// An NPC with a null or blank label is kept only when it has both animation data
				// and a player.
				if ((npc.label == null || npc.label.trim().length() <= 0) && (npc.getAnimationData() == null || npc.getPlayer() == null)) {
					continue;
				}

				if (npc.kind == 4) {
					continue;
				}

				if (npc.kind == 3) {
					// Teleport NPCs are inserted at index, which counts the teleports so far, so
					// they stay in encounter order at the front; for example, A teleport, B other,
					// C teleport gives [A, C, B].
					allNpcs.insertElementAt(npc, index);

					if (teleportNpcs == null) {
						teleportNpcs = new Vector<Object>();
					}
					teleportNpcs.addElement(npc);
					index++;
				} else {
					// mission npc
					if (npc.animation != null && (npc.direction == 0 || npc.direction == 2)) {
						if (missionNpcs == null) {
							missionNpcs = new Vector<Object>();
						}
						missionNpcs.addElement(npc);
					}
					// function npc
					else {
						if (functionNpcs == null) {
							functionNpcs = new Vector<Object>();
						}
						functionNpcs.addElement(npc);
					}
					allNpcs.addElement(npc);
				}
			}
		}

		// selectFilter(modeAll) below repeats this fill, again rebuilding both views and
		// activating the current mode's panel.
		if (allNpcs != null && allNpcs.size() > 0) {
			fillListBox(allNpcs, listBox);
			layoutEntries(allNpcs, listBackground);
			if (GameState.listMode) {
				listBox.setActive(true);
			} else {
				gridView.setActive(true);
			}
			emptyLabel.setActive(false);
		} else {
			// Add empty label
			emptyLabel.setTextStyled(MainActivity.instance.getString(R.string.tip_no_findway_npc_nearby), -1, -13753339, Layout.fontSize);
			emptyLabel.setActive(true);
			if (GameState.listMode) {
				listBox.setActive(false);
			} else {
				gridView.setActive(false);
			}
		}
		// The screen opens on the All group, the first tab in the strip.
		selectFilter(modeAll);
	}
}

/*
 * Shows a list of skills with three type tabs on the left and a detail pane for the selected skill
 * on the right, and sends the server requests to activate, give up, learn or upgrade a skill. The
 * constructors choose which skill vector to show and set displayMode. That mode decides which
 * widgets updateClipRect builds, which target id each request carries and how the dialog text is
 * built. The static helpers take the view as their first argument and work on its fields. They
 * switch tabs, fill the detail pane and send packets. onResult patches skillList from a server
 * reply and rebuilds the list, keeping the selected row where it can.
 */
package mmo3.android.trade;

import java.util.Collections;
import java.util.Vector;

import com.lantenor.game.uc.R;

import mmo3.android.actor.PlayerCharacter;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import game.android.battle.Buff;
import game.android.battle.EquipItem;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Skill2;
import mmo3.android.ui.GuideTipView;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import mmo3.dialog.SchoolMenuBuilder;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

/**
 * Every widget field below stays null until updateClipRect runs, so refreshSkillList,
 * showSkillDetail and onResult must not be called before it.
 */
public final class PetSkillView extends MenuPanel {
	private TextLabel potentialLabel;
	private KineticPanel skillPanel;
	/**
	 * The three badge slots of the detail header row. updateClipRect puts levelFrame at the left,
	 * descFrame at the right edge and targetFrame just left of descFrame, and skillNameLabel fills
	 * the gap.
	 */
	ItemSlot levelFrame;
	TextLabel skillNameLabel;
	ItemSlot targetFrame;
	ItemSlot descFrame;
	TextLabel descLabel;
	KineticPanel descPanel;
	ContainerWidget detailSection;
	TextLabel emptyLabel;
	/**
	 * activateButton and giveUpButton are built only when displayMode is not 2, 3, 5 or 6.
	 * teachButton is built only in modes 3, 5 and 6, and upgradeButton only in modes 1 and 4. Code
	 * that touches a button must respect the same mode split.
	 */
	ClickableView activateButton;
	ClickableView giveUpButton;
	public MenuList listView;
	public ClickableView teachButton;
	public ClickableView upgradeButton;

	/**
	 * These strings are read from MainActivity.instance when the view is constructed, so the
	 * activity must already exist. emptyText prefixes the potential numbers, and sharpText and
	 * decreaseText wrap the skill name in the give-up prompt.
	 */
	private final String emptyText =  MainActivity.instance.getString(R.string.empty_string);
	final String sharpText =  MainActivity.instance.getString(R.string.color_sharp);
	final String decreaseText = MainActivity.instance.getString(R.string.color_decrease);
	final String upToText = MainActivity.instance.getString(R.string.up_to);
	final String leftBracketText = MainActivity.instance.getString(R.string.left_brackets);
	final String rightBracketText = MainActivity.instance.getString(R.string.right_brackets);
	
	private final int stateActive = 1;
	private final int statePassive = 2;
	private final int stateAuto = 3;
	private final int stateDefault = 4;
	/**
	 * Tab labels in tab order. selectSkillType maps tab 0 to skillMode 3, tab 1 to 2 and tab 2 to
	 * 1.
	 */
	private static final String[] modeNames;
	/**
	 * refreshSkillList shows only skills whose skillType equals this value. It starts on 3, the
	 * first tab, except in mode 6, where the constructor sets 0.
	 */
	byte skillMode = 3;
	/**
	 * itemId and itemSlot stay -1 unless the four-argument constructor sets them. learnSkill sends
	 * both, and an itemId from 10000 to 10999 makes learnSkill target the battle pet.
	 */
	short itemId = -1;
	byte itemSlot = -1;
	/**
	 * The constructors keep the reference they are given rather than a copy, so the add, set and
	 * remove calls in onResult change the caller's vector too, for example the player's own
	 * skills.
	 */
	Vector skillList;
	private ClickListener actionListener;
	/**
	 * Values used here: 1 is the player's skills, 4 is a pet's skills, and 6 comes from the
	 * one-vector constructor. The four-argument constructor also passes 2, 3 or 5.
	 */
	byte displayMode = 1;
	EquipItem pet;
	
	static {
		// Runs once when the class loads, so MainActivity.instance must be set before PetSkillView
		// is first used.
		String[] modeName = new String[3];
		modeName[0] = MainActivity.instance.getString(R.string.active);
		modeName[1] = MainActivity.instance.getString(R.string.passive);
		modeName[2] = MainActivity.instance.getString(R.string.auto);
		modeNames = modeName;
	}

	/**
	 * Shows the player's own skill vector in mode 1. This vector is not sorted.
	 */
	public PetSkillView() {
		super(13507);
		actionListener = new ArenaButtonHandler(this);
		displayMode = 1;
		skillList = GameState.instance.player.skills;
	}

	/**
	 * Mode 4 for one pet. The pet is kept because requests need its tileId and its activeSkillId
	 * marks the active skill.
	 */
	public PetSkillView(EquipItem pet2) {
		super(13507);
		actionListener = new ArenaButtonHandler(this);
		displayMode = 4;
		pet = pet2;
		skillList = pet2.skills;
	}

	/**
	 * byte1 becomes displayMode and s and byte0 become itemId and itemSlot. The passed vector is
	 * sorted in place by SkillComparator, so the caller's vector order changes as well.
	 */
	public PetSkillView(short s, byte byte0, byte byte1, Vector _skillList) {
		super(13507);
		skillMode = 3;
		itemId = -1;
		itemSlot = -1;
		actionListener = new ArenaButtonHandler(this);
		displayMode = byte1;
		itemId = s;
		itemSlot = byte0;
		if (byte1 == 6) {
			skillMode = 0;
		} else {
			skillMode = 3;
		}
		skillList = _skillList;
		Collections.sort(skillList, new SkillComparator(this));
	}

	/**
	 * Mode 6 with no item, which makes skillMode start at 0.
	 */
	public PetSkillView(Vector skilllist) {
		this((short) -1, (byte) -1, (byte) 6, skilllist);
	}


	/**
	 * Rebuilds the list rows from the given vector. Every skill, including those filtered out,
	 * gets its flag set to displayMode, and buildSkillDialog later checks that flag. A null vector
	 * or a vector with no skills of the current type hands null to appendItems, then hides the
	 * detail pane and shows the empty label.
	 */
	private void refreshSkillList(Vector vector) {
		Vector vector1;
		if (vector != null) {
			vector1 = new Vector();
			for (int i = 0; i < vector.size(); i++) {
				Skill2 skill = (Skill2) vector.get(i);
				skill.flag = displayMode;
				if (skill.skillType == skillMode) {
					vector1.add(skill);
				}
			}

		} else {
			vector1 = null;
		}
		SkillSlotPanel amenuitem[];
		if (vector1 != null && vector1.size() > 0) {
			amenuitem = new SkillSlotPanel[vector1.size()];
			// Row height is five quarters of sizes[1]. With sizes[1] = 40, k = 200 >> 2 = 50, so
			// the rows sit at y = 0, 50, 100 and so on.
			int k = (5 * GameState.sizes[1]) >> 2;
			for (int l = 0; l < amenuitem.length; l++) {
				Skill2 skill1 = (Skill2) vector1.get(l);
				amenuitem[l] = new SkillSlotPanel(this, l, l * k, listView.width, k);
				amenuitem[l].setSkill(skill1);
			}

		} else {
			amenuitem = null;
		}
		listView.appendItems(amenuitem);
		if (amenuitem != null) {
			listView.selectItem(0);
		} else {
			detailSection.setActive(false);
			emptyLabel.setActive(true);
		}
		// Reset after the rows change, so the scroll panel starts again from the new content.
		skillPanel.reset();
	}

	/**
	 * The target id is 0 for the player in mode 1 and the pet's tileId in mode 4. Every other mode
	 * leaves it at -1 and sends nothing. When flag is true the request carries the skill's id, and
	 * when false it carries 0, which toggleActivation uses to turn the current skill off.
	 */
	private void sendSkillRequest(Skill2 skill, boolean flag) {
		int i = -1;
		switch (displayMode) {
		case 1:
			i = 0;
			break;

		case 4:
			i = pet.tileId;
			break;
		}
		if (i != -1) {
			Packet packet;
			if (flag) {
				packet = Packet.ofIntShort(i, skill.skillId);
			} else {
				packet = Packet.ofIntShort(i, (short) 0);
			}
			// The packet and this view go to GameState.sendPacket before GameView.send, the same
			// pairing every request in this file uses.
			GameState.sendPacket(packet, this);
			GameView.send(true, packet);
		}
	}

	/**
	 * Tab index to skill type: 0 gives 3, 1 gives 2 and 2 gives 1. Any other index leaves
	 * skillMode unchanged but still rebuilds the list.
	 */
	static void selectSkillType(PetSkillView view, int index) {
		switch (index) {
		case 0:
			view.skillMode = 3;
			break;

		case 1:
			view.skillMode = 2;
			break;

		case 2:
			view.skillMode = 1;
			break;
		}
		view.refreshSkillList(view.skillList);
	}

	/**
	 * Does nothing for a null skill. Otherwise the prompt shows the name between sharpText
	 * markers, and the OK button's listener carries both the view and the skill.
	 */
	static void confirmGiveUpSkill(PetSkillView view, Skill2 skill) {
		if (skill != null) {
			PopupDialog popupdialog = new PopupDialog((byte) 0);
			popupdialog.setText(MainActivity.instance.getString(R.string.giveup_skill));
			popupdialog.addText(MainActivity.instance.getString(R.string.tip_confirm_giveup_skill) + " " + view.sharpText
					+ view.decreaseText + skill.name + view.sharpText + " ?", 4);
			GiveUpConfirmListener confirmListener = new GiveUpConfirmListener(view, skill);
			popupdialog.addCloseButton(MainActivity.instance.getString(R.string.ok), confirmListener);
			popupdialog.show();
		}
	}

	static void showSkillDetail(PetSkillView view, ClickableView item) {
		// The clicked item must be a SkillSlotPanel, the only row type refreshSkillList builds.
		Skill2 skill = ((SkillSlotPanel) item).getSkill();
		if (skill != null) {
			view.skillNameLabel.setPlainText(skill.name);
			// The flag passed to describe is true in every mode except the player list (1)
			// and the pet list (4).
			view.descLabel.setJustifiedText(skill.describe(view.displayMode != 1 && view.displayMode != 4), true);
			view.descPanel.reset();
			// levelFrame shows only for extraA 0 to 51, descFrame badge 2 only for rangeShape 1
			// to 10, and targetFrame badge 1 only for category 1 or 3.
			if (skill.extraA >= 0 && skill.extraA <= 51) {
				view.levelFrame.setActive(true);
				view.levelFrame.setSkill(skill);
			} else {
				view.levelFrame.setActive(false);
				view.skillNameLabel.x = view.levelFrame.x;
			}
			if (skill.rangeShape > 0 && skill.rangeShape <= 10) {
				view.descFrame.setActive(true);
				view.descFrame.setSkillMode(skill, 2);
			} else {
				view.descFrame.setActive(false);
			}
			if (skill.category != 1 && skill.category != 3) {
				view.targetFrame.setActive(false);
			} else {
				view.targetFrame.setActive(true);
				view.targetFrame.setSkillMode(skill, 1);
			}
			// Recomputed on every selection, so the name always spans from after levelFrame to
			// before targetFrame, whichever badges are visible.
			view.skillNameLabel.x = view.levelFrame.x + view.levelFrame.width + Layout.paddingH;
			view.skillNameLabel.width = view.targetFrame.x - view.skillNameLabel.x - Layout.paddingH;
			view.skillNameLabel.markDirty();
			switch (view.displayMode) {
			case 1:
			case 4:
				// The activate button appears only on the skillMode 1 tab, which is the third tab.
				if (view.skillMode == 1) {
					view.activateButton.setActive(true);
					// the activated skill of the player or of the shown pet gets the "not activation" button
					boolean activated = (view.displayMode == 1
							&& skill.skillId == GameState.instance.player.activeSkillId)
							|| (view.displayMode == 4 && view.pet != null && skill.skillId == view.pet.activeSkillId);
					if (activated) {
						view.activateButton.setLeftIcon(R.drawable.icon44);
						view.activateButton.setPlainText(MainActivity.instance.getString(R.string.not_activation));
					} else {
						view.activateButton.setLeftIcon(R.drawable.icon4);
						view.activateButton.setPlainText(MainActivity.instance.getString(R.string.activation));
					}
					// The give-up button moves right of the activate button and shrinks by its
					// width. With width 800 the left column is 800 * 3 >> 3 = 300. With separator
					// 2 and an activate button half of 500 = 250 wide, give-up starts at 250 and
					// is 800 - 300 - 2 - 250 = 248 wide.
					view.giveUpButton.x = view.activateButton.x + view.activateButton.width;
					view.giveUpButton.width = view.width - (view.width * 3 >> 3) - Layout.separator
							- view.activateButton.width;
					view.giveUpButton.markDirty();
					break;
				}
				// On the other tabs give-up takes the whole row: with the same numbers, x equals
				// activateButton.x and the width is 498.
				view.activateButton.setActive(false);
				view.giveUpButton.x = view.activateButton.x;
				view.giveUpButton.width = view.width - (view.width * 3 >> 3) - Layout.separator;
				view.giveUpButton.markDirty();
				break;

			case 3:
			case 5:
			case 6:
				// In the teaching modes the button is active only when the skill reports it can be
				// upgraded.
				view.teachButton.setActive(skill.canUpgrade());
				break;
			}
			view.detailSection.setActive(true);
			view.emptyLabel.setActive(false);
		} else {
			view.detailSection.setActive(false);
			view.emptyLabel.setActive(true);
		}
	}

	/**
	 * If the skill is the one now active, this sends the off request, and otherwise the on
	 * request. In mode 4 a null pet also leads to the on request. Other modes send nothing.
	 */
	static void toggleActivation(PetSkillView view, Skill2 skill) {
		switch (view.displayMode) {
		case 1:
			if (skill.skillId == GameState.instance.player.activeSkillId) {
				view.sendSkillRequest(skill, false);
				break;
			}
			view.sendSkillRequest(skill, true);
			break;

		case 4:
			EquipItem shownPet = view.pet;
			if (shownPet != null && skill.skillId == shownPet.activeSkillId) {
				view.sendSkillRequest(skill, false);
				break;
			}
			view.sendSkillRequest(skill, true);
			break;
		}
	}

	static void reloadSkills(PetSkillView view) {
		// Builds a school menu whose listener is tied to this view.
		new SchoolMenuBuilder().buildMenu(new SkillReloadListener(view));
	}

	/**
	 * Uses the same target id rule as sendSkillRequest (0 for the player, the pet's tileId in mode
	 * 4, and nothing in other modes), but sends a forget-skill packet.
	 */
	static void giveUpSkill(PetSkillView view, Skill2 skill) {
		int i = -1;
		switch (view.displayMode) {
		case 1:
			i = 0;
			break;

		case 4:
			i = view.pet.tileId;
			break;
		}
		if (i != -1) {
			Packet packet = Packet.forgetSkill(i, skill.skillId);
			GameState.sendPacket(packet, view);
			GameView.send(true, packet);
		}
	}

	static void learnSkill(PetSkillView view, Skill2 skill) {
		// Goes on only when GameView.checkCost returns false for the skill's exp, gold and
		// material costs.
		if (!GameView.checkCost(skill.exp, skill.costGold, skill.costMaterial)) {
			short id = view.itemId;
			// Items 10000 to 10999 teach the battle pet (partner). Checks run in order (partner
			// present, potential, then level) and the first one that fails shows its tip and sends
			// nothing.
			if (id >= 10000 && id < 11000) {
				EquipItem battlePet = GameState.instance.player.partner;
				if (battlePet == null) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_cant_study_no_battle_pet));
				} else if (skill.potentialNeed > battlePet.potential) {
					GameView.instance.showTip(
							MainActivity.instance.getString(R.string.tip_cant_study_no_enough_pet_potential));
				} else if (skill.levelRequired > battlePet.level) {
					GameView.instance.showTip(
							MainActivity.instance.getString(R.string.tip_cant_study_pet_level_too_low));
				} else {
					Packet packet = Packet.learnSkill(battlePet.tileId, view.itemId, skill.skillId, view.itemSlot);
					GameState.sendPacket(packet, view);
					GameView.send(true, packet);
				}
			} else if (skill.potentialNeed > GameState.instance.player.fame) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_no_enough_potential));
			} else if (skill.levelRequired > GameState.instance.player.level) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_level_too_low));
			} else {
				// Target -1 marks the player as the learner, while the pet branch sends the
				// partner's tileId.
				Packet packet = Packet.learnSkill(-1, view.itemId, skill.skillId, view.itemSlot);
				GameState.sendPacket(packet, view);
				GameView.send(true, packet);
			}
		}
	}

	static void sendSkillItemRequest(PetSkillView view, Skill2 skill) {
		// The player's tileId is narrowed to a short and paired with the skill's upgradeItemId.
		// This request passes false to GameView.send, where the activate and learn requests pass
		// true.
		Packet packet = Packet.packShortByte((short) GameState.instance.player.tileId, skill.upgradeItemId);
		GameState.sendPacket(packet, view);
		GameView.send(false, packet);
	}

	/**
	 * Modes 1 and 3 show the player's fame. Modes 4 and 5 show a potential: the shown pet's,
	 * updated from the player's record of that pet when findPetById finds one, otherwise the
	 * partner's, otherwise "0". Modes 2 and 6 have no case, which matches updateClipRect never
	 * creating potentialLabel there.
	 */
	private void refreshPotentialLabel() {
		switch (displayMode) {
		case 1:
		case 3:
			potentialLabel.setText((new StringBuilder()).append(emptyText).append(GameState.instance.player.fame)
					.toString(), 0xff2e2405);
			break;

		case 4:
		case 5:
			if (pet != null) {
				EquipItem e = GameState.instance.player.findPetById(pet.tileId);
				if (e != null) {
					pet.potential = e.potential;
				}
				potentialLabel.setText((new StringBuilder()).append(pet.potential).toString(), 0xff2e2405);
			} else if (GameState.instance.player.partner != null) {
				potentialLabel.setText((new StringBuilder()).append(emptyText)
						.append(GameState.instance.player.partner.potential).toString(), 0xff2e2405);
			} else {
				potentialLabel.setText((new StringBuilder()).append(emptyText).append("0").toString(), 0xff2e2405);
			}
			break;
		}
	}

	public final void updateClipRect() {
		// The left column is three eighths of the width (800 gives 300), and the tab strip is five
		// quarters of sizes[1] tall.
		int leftWidth = (width * 3) >> 3;
		int j = (5 * GameState.sizes[1]) >> 2;
		TabStrip leftstrip = new TabStrip(0, 0, leftWidth, j, true);
		leftstrip.setItemImages(R.drawable.lable4, R.drawable.lable2, R.drawable.lable2_left, R.drawable.lable2_right);
		// The tabs' words at the small size, in the strip's own colours: at the text size Passive ran
		// past its tab (a third of the column).
		leftstrip.setItemStyle(Layout.fontSmall, 0xFF2E2405, 0, -1, 0xFF2E2405, 0, 0xFFFFFFFF);
		leftstrip.setItems(modeNames, -Layout.itemOffset, new ArenaIndexListener(this));
		addChild(leftstrip);

		// The left panel starts paddingV above the tab strip's bottom edge, so the two overlap
		// slightly.
		int k = leftstrip.height - Layout.paddingV;
		ImageWidget imagewidget = new ImageWidget(0, k);
		imagewidget.width = leftWidth;
		imagewidget.height = height - imagewidget.y;
		imagewidget.setAccepting(true);
		imagewidget.setFrameResizing(R.drawable.button16);
		addChildToFront(imagewidget);
		k = (imagewidget.width - Layout.inset);
		int l = (imagewidget.height - Layout.inset);
		// The corner ornament is placed at the panel's inner bottom-right point and then moved
		// back by its own size, so its bottom-right corner lands there.
		ImageWidget imagewidget1 = new ImageWidget(k, l);
		imagewidget1.setFrameResizing(R.drawable.corner12);
		imagewidget1.resizeToFrame();
		imagewidget1.x -= imagewidget1.width;
		imagewidget1.y -= imagewidget1.height;
		imagewidget.addChild(imagewidget1);
		// k is the top of the skill list: paddingV when there is no potential row, otherwise the
		// bottom of the divider under that row.
		k = Layout.paddingV;
		int i;
		// Modes 2 and 6 have no potential row. Otherwise the caption, the value label and a
		// divider are stacked from the top of the panel.
		if (displayMode != 6 && displayMode != 2) {
			i = Layout.paddingH << 1;
			j = Layout.paddingV << 1;
			TextLabel textlabel = new TextLabel(i, j);
			textlabel.setTextStyled(MainActivity.instance.getString(R.string.skill_potential), -1, 0xff2e2405,
					Layout.shadowRadius);
			imagewidget.addChild(textlabel);
			i = (textlabel.x + textlabel.width) + Layout.paddingH;
			j = textlabel.y;
			potentialLabel = new TextLabel(i, j);
			potentialLabel.width = imagewidget.width - Layout.inset - potentialLabel.x;
			potentialLabel.height = textlabel.height;
			potentialLabel.setAlignment(33);
			potentialLabel.setTextColor(0xff2e2405);
			imagewidget.addChild(potentialLabel);
			i = Layout.inset;
			j = textlabel.y;
			j += textlabel.height + (Layout.paddingV << 1);
			l = imagewidget.width - (Layout.inset << 1);
			ImageWidget imagewidget2 = new ImageWidget(i, j, l, Layout.dividerHeight);
			imagewidget2.setBgColor(0xff2e2405);
			imagewidget.addChild(imagewidget2);
			k = imagewidget2.y + imagewidget2.height;
		}
		int i1;
		int j1;
		// Modes 1 and 4 get a button two fifths of the panel wide, aligned to the panel's right
		// edge at its top. A guide tip is attached to it only while the player's inMenu flag is
		// set.
		if (displayMode == 1 || displayMode == 4) {
			i = imagewidget.width * 2 / 5;
			j = (4 * GameState.sizes[1]) >> 2;
			upgradeButton = new ClickableView(4, 0, 0, i, j);
			upgradeButton.setFrameResizing(R.drawable.pet_tired_button);
			upgradeButton.setSecondaryResizing(R.drawable.pet_tired_button);
			upgradeButton.setText(MainActivity.instance.getString(R.string.upgrade), 0xff2e2405);
			upgradeButton.setFocusColor(-1);
			upgradeButton.setClickListener(actionListener);
			upgradeButton.x = imagewidget.width - upgradeButton.width;
			imagewidget.addChild(upgradeButton);
			ClickableView tipTarget = upgradeButton;

			if (GameState.instance.player.inMenu) {
				GuideTipView guidetipview = new GuideTipView(upgradeButton);
				guidetipview.showTip(MainActivity.instance.getString(R.string.tip_learn_skill1_2));
				guidetipview.setStateListener(new ArenaCloseAction(this, tipTarget));
				guidetipview.show();
			}
		}
		i = Layout.inset;
		l = leftWidth - (Layout.inset << 1);
		// Created with height 0 and then stretched down to paddingV above the panel's bottom.
		skillPanel = new KineticPanel(i, k, l, 0, (byte) 0);
		skillPanel.height = (imagewidget.height - skillPanel.y) - Layout.paddingV;
		imagewidget.addChild(skillPanel);
		listView = new MenuList(skillPanel.width, 0);
		listView.buildBordered();
		listView.setOnSelectListener(new ArenaItemClickListener(this));
		skillPanel.setContent(listView);
		i = Layout.separator;
		j = height;
		// Two full-height strips split the columns: a dark one separator wide at leftWidth, then a
		// light one width / 64 wide (800 gives 12).
		ImageWidget imagewidget3 = new ImageWidget(leftWidth, 0, i, j);
		imagewidget3.setBgColor(0xff2e2405);
		addChild(imagewidget3);
		i = imagewidget3.x;
		i += imagewidget3.width;
		j = width >> 6;
		l = height;
		imagewidget3 = new ImageWidget(i, 0, j, l);
		imagewidget3.setBgColor(0xffa79776);
		addChild(imagewidget3);
		i = imagewidget3.x;
		i += imagewidget3.width;
		j = (width - imagewidget3.x) - imagewidget3.width;
		l = height;
		// The empty-list label covers everything right of the two strips and shows while no skill
		// is selected.
		emptyLabel = new TextLabel(i, 0, j, l);
		emptyLabel.setTextStyled(MainActivity.instance.getString(R.string.tip_no_skill_in_list), -1, 0xff2e2405,
				Layout.shadowRadius);
		addChild(emptyLabel);
		i = Layout.separator + leftWidth;
		j = width - leftWidth;
		l = height;
		// The detail pane starts right of the separator and stays hidden until showSkillDetail
		// fills it.
		detailSection = new ContainerWidget(0x4269, i, 0, j, l);
		addChild(detailSection);
		detailSection.setActive(false);

		// y of the bottom button row: one button height plus two paddingV above the bottom. With
		// height 400, paddingV 4 and sizes[1] 40 this is 352.
		int i2 = (height - (Layout.paddingV << 1)) - GameState.sizes[1];
		// Mode 2 gets no buttons in the detail pane.
		if (displayMode == 2) {
		} else if (displayMode != 6 && displayMode != 3 && displayMode != 5) {
			i = detailSection.width;
			j = GameState.sizes[1];
			giveUpButton = new ClickableView(1, 0, i2, i, j);
			giveUpButton.setFrameResizing(R.drawable.button10);
			giveUpButton.setSecondaryResizing(R.drawable.button15);
			giveUpButton.setLeftIcon(R.drawable.icon6);
			giveUpButton.setText(MainActivity.instance.getString(R.string.giveup_skill), 0xff2e2405);
			giveUpButton.setFocusColor(-1);
			giveUpButton.setClickListener(actionListener);
			detailSection.addChild(giveUpButton);
			i = giveUpButton.x;
			j = giveUpButton.y;
			l = giveUpButton.width >> 1;
			i1 = giveUpButton.height;
			// The activate button sits on top of give-up at the same position with half its width.
			// showSkillDetail then either shifts give-up right of it or hides it.
			activateButton = new ClickableView(2, i, j, l, i1);
			activateButton.setFrameResizing(R.drawable.button10);
			activateButton.setSecondaryResizing(R.drawable.button15);
			activateButton.setLeftIcon(R.drawable.icon4);
			activateButton.setText(MainActivity.instance.getString(R.string.activation), 0xff2e2405);
			activateButton.setFocusColor(-1);
			activateButton.setClickListener(actionListener);
			detailSection.addChild(activateButton);
		} else {
			i = detailSection.width;
			j = GameState.sizes[1];
			teachButton = new ClickableView(3, 0, i2, i, j);
			teachButton.setFrameResizing(R.drawable.button10);
			teachButton.setSecondaryResizing(R.drawable.button15);
			teachButton.setLeftIcon(R.drawable.icon5);
			teachButton.setText(MainActivity.instance.getString(R.string.upgrade), 0xff2e2405);
			teachButton.setFocusColor(-1);
			teachButton.setClickListener(actionListener);
			detailSection.addChild(teachButton);
		}
		i = imagewidget3.width;
		j = i2 - (Layout.paddingV << 1);
		ImageWidget imagewidget4 = new ImageWidget(i, j);
		imagewidget4.setFrameWithFlags(Layout.createFrame(detailSection.width - i, true, true), true, true);
		detailSection.addChild(imagewidget4);
		// j1, the divider's top minus vGap, is the lowest point the description panel may reach.
		j = j1 = (i2 - (Layout.paddingV << 1)) - (imagewidget4.height + Layout.vGap);

		i = i + (Layout.paddingH << 1);
		k = Layout.vGap << 1;
		i1 = GameState.sizes[0];
		l = GameState.sizes[1];
		levelFrame = new ItemSlot(-1, i, k, i1, l);
		levelFrame.setAccepting(false);
		detailSection.addChild(levelFrame);

		// descFrame sits paddingH from the pane's right edge, and targetFrame one slot width and
		// paddingH further left.
		i = detailSection.width - (Layout.paddingH << 1) - GameState.sizes[0];
		j = levelFrame.y;
		k = levelFrame.width;
		i1 = levelFrame.height;
		descFrame = new ItemSlot(-1, i, j, k, i1);
		descFrame.setAccepting(false);
		detailSection.addChild(descFrame);

		i = descFrame.x - Layout.paddingH - GameState.sizes[0];
		j = descFrame.y;
		k = descFrame.width;
		i1 = descFrame.height;
		targetFrame = new ItemSlot(-1, i, j, k, i1);
		targetFrame.setAccepting(false);
		detailSection.addChild(targetFrame);

		i = levelFrame.x + levelFrame.width + Layout.paddingH;
		j = levelFrame.y;
		k = (targetFrame.x - Layout.paddingH) - i;
		i1 = levelFrame.height;
		skillNameLabel = new TextLabel(i, j, k, i1);
		skillNameLabel.setAlignment(33);
		skillNameLabel.setTextColor(0xff7c1e1d);
		skillNameLabel.setLeftIcon(R.drawable.icon23);
		skillNameLabel.setEndIcon(R.drawable.icon23, true, false);
		detailSection.addChild(skillNameLabel);

		j = skillNameLabel.y + skillNameLabel.height + (Layout.paddingV << 1);
		imagewidget4 = new ImageWidget(imagewidget3.width, j);
		imagewidget4.setFrameWithFlags(Layout.createFrame(detailSection.width - imagewidget3.width, true, true), true,
				true);
		detailSection.addChild(imagewidget4);

		// The description scroll area runs from below the second divider down to j1, and its label
		// starts at height 0 because it grows to fit the wrapped text.
		j += imagewidget4.height + Layout.vGap;
		i = imagewidget3.width + (Layout.inset << 1);
		k = detailSection.width - imagewidget3.width - (Layout.inset << 2);
		l = j1 - j;
		descPanel = new KineticPanel(i, j, k, l, (byte) 0);
		detailSection.addChild(descPanel);
		i = descPanel.width;
		j = 0;
		k = 0;
		descLabel = new TextLabel(j, k, i, 0);
		descLabel.setSingleLine(false);
		descLabel.setAlignment(9);
		descPanel.setContent(descLabel);
		// Runs last because refreshSkillList and refreshPotentialLabel touch listView, skillPanel,
		// detailSection, emptyLabel and potentialLabel, which exist only from here on.
		refreshSkillList(skillList);
		refreshPotentialLabel();
	}

	/**
	 * Returns null for a null skill or when a check shows a tip instead. Mode 5 first needs a
	 * battle pet and then falls through into mode 3's checks and text, and mode 6 uses the skill's
	 * own tooltip.
	 */
	public final PopupDialog buildSkillDialog(Skill2 skill) {
		PopupDialog popupdialog = null;
		RichText richtext = null;
		if (skill != null) {
			switch (displayMode) {
			case 5:
				if (GameState.instance.player.partner == null) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_not_set_battle_pet));
					return popupdialog;
				}

			case 3:
				// A negative current level and a current level of 0 each stop with their own tip
				// before any text is built.
				if (skill.currentSkillLevel < 0) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_can_teach_up_to));
					return popupdialog;
				}
				if (skill.currentSkillLevel == 0) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_skill_max_level));
					return popupdialog;
				}
				richtext = new RichText(Layout.textWidth);
				richtext.setColor(0xff2e2405);
				richtext.appendText(skill.name);
				// flag holds the displayMode stamped by refreshSkillList, so mode 3 lists the
				// school and the player's fame, while mode 5 uses the partner's potential, whose
				// presence was checked above.
				if (skill.flag == 3) {
					richtext.appendText((new StringBuilder()).append("\n")
							.append(MainActivity.instance.getString(R.string.school)).append("\uFF1A")
							.append(GameState.schoolName(skill.school)).toString());
					if (skill.school != GameState.instance.player.subIndex) {
						richtext.appendText((new StringBuilder()).append("\n")
								.append(MainActivity.instance.getString(R.string.tip_cant_study_other_school_skill))
								.toString());
					}
				}
				richtext.appendText((new StringBuilder()).append("\n").append(MainActivity.instance.getString(R.string.description))
						.append("\uFF1A").append(skill.description).toString());
				richtext.appendText((new StringBuilder()).append("\n").append(MainActivity.instance.getString(R.string.property))
						.append("\uFF1A").append(GameState.getPropertyName(skill.property)).toString());
				richtext.appendText((new StringBuilder()).append("\n").append(MainActivity.instance.getString(R.string.potential_need))
						.append("\uFF1A").append(skill.potentialNeed).toString());
				if (skill.flag == 3) {
					richtext.appendText((new StringBuilder()).append("\n")
							.append(MainActivity.instance.getString(R.string.potential_avaliable)).append("\uFF1A")
							.append(GameState.instance.player.fame).toString());
				} else {
					richtext.appendText((new StringBuilder()).append("\n")
							.append(MainActivity.instance.getString(R.string.potential_avaliable)).append("\uFF1A")
							.append(GameState.instance.player.partner.potential).toString());
				}

				// Each cost line appears only when that cost is above zero, and is followed by the
				// player's matching remaining counter.
				if (skill.exp > 0) {
					richtext.appendText((new StringBuilder()).append("\n").append(MainActivity.instance.getString(R.string.need)).toString());
					richtext.appendIcon(GameState.expIcon);
					richtext.appendText((new StringBuilder()).append(" \uFF1A").append(skill.exp).toString());

					richtext.appendText((new StringBuilder()).append("\n")
							.append(MainActivity.instance.getString(R.string.remain_money)).toString());
					richtext.appendIcon(GameState.expIcon);
					richtext.appendText((new StringBuilder()).append(" \uFF1A")
							.append(GameState.instance.player.getCounterA()).toString());

				}
				if (skill.costGold > 0) {
					richtext.appendText((new StringBuilder()).append("\n").append(MainActivity.instance.getString(R.string.need)).toString());
					richtext.appendIcon(GameState.goldIcon);
					richtext.appendText((new StringBuilder()).append(" \uFF1A").append(skill.costGold).toString());
					richtext.appendText((new StringBuilder()).append("\n")
							.append(MainActivity.instance.getString(R.string.remain_money)).toString());
					richtext.appendIcon(GameState.goldIcon);
					richtext.appendText((new StringBuilder()).append(" \uFF1A")
							.append(GameState.instance.player.getCounterB()).toString());
				}
				if (skill.costMaterial > 0) {
					richtext.appendText((new StringBuilder()).append("\n").append(MainActivity.instance.getString(R.string.need)).toString());
					richtext.appendIcon(GameState.copperIcon);
					richtext.appendText((new StringBuilder()).append(" \uFF1A").append(skill.costMaterial).toString());
					richtext.appendText((new StringBuilder()).append("\n")
							.append(MainActivity.instance.getString(R.string.remain_money)).toString());
					richtext.appendIcon(GameState.copperIcon);
					richtext.appendText((new StringBuilder()).append(" \uFF1A")
							.append(GameState.instance.player.getCounterC()).toString());
				}
				if (Equipment.describeCategoryMask(skill.weaponType) != null) {
					richtext.appendText((new StringBuilder()).append("\n").append(MainActivity.instance.getString(R.string.weapon)).append("\uFF1A")
							.append(Equipment.describeCategoryMask(skill.weaponType)).toString());
				}
				if (skill.skillType == 3) {
					richtext.appendText((new StringBuilder()).append("\n").append(MainActivity.instance.getString(R.string.range)).append("\uFF1A").toString());
					richtext.appendText(skill.getRangeName());
				}

				richtext.appendText((new StringBuilder()).append("\n").append(MainActivity.instance.getString(R.string.cost))
						.append("\uFF1A").append(skill.mpCost).append("MP").toString());
				String s = "";

				// A positive effect type indexes attributeNames, and a negative one is negated to
				// index statusNames, so -2 reads statusNames[2]. Zero skips the line.
				if (skill.effectType1 != 0) {
					s = (new StringBuilder()).append("\n").append(MainActivity.instance.getString(R.string.effect)).append("\uFF1A")
							.append(skill.effectType1 <= 0 ? Buff.statusNames[-skill.effectType1]
									: Buff.attributeNames[skill.effectType1])
							.append(skill.effectValue1).append(Buff.unitSuffix(skill.effectType1)).toString();
					richtext.appendText(s);
				}
				s = "";
				if (skill.effectType2 != 0) {
					s = (new StringBuilder()).append("\n").append(MainActivity.instance.getString(R.string.effect)).append("\uFF1A")
							.append(skill.effectType2 <= 0 ? Buff.statusNames[-skill.effectType2]
									: Buff.attributeNames[skill.effectType2])
							.append(skill.effectValue2).append(Buff.unitSuffix(skill.effectType2)).toString();
					richtext.appendText(s);
				}
				richtext.appendText((new StringBuilder()).append("\n")
						.append(MainActivity.instance.getString(R.string.level_required)).append("\uFF1A")
						.append(skill.levelRequired).toString());
				break;

			case 6: // '\006'
				richtext = skill.buildTooltip();
				break;
			}
			popupdialog = new PopupDialog((byte) 0);
			popupdialog.setText(MainActivity.instance.getString(R.string.skill));
			popupdialog.addAlignedText(richtext, 1);
			// The dialog's button carries a callback tied to this view and the skill. While inMenu
			// is set, a tutorial action is attached to the dialog's destroy, holding that button.
			SkillUseCallback clicklistener = new SkillUseCallback(this, skill);
			popupdialog.addCloseButton(MainActivity.instance.getString(R.string.upgrade), clicklistener);
			if (GameState.instance.player.inMenu) {
				ClickableView clickableview = popupdialog.findButton(MainActivity.instance.getString(R.string.upgrade));
				popupdialog.setDestroyListener(new TutorialAction(this, clickableview));
			}
			popupdialog.show();
		}
		return popupdialog;
	}

	/**
	 * Removes only the first skill with a matching id. An empty list or an id that is not present
	 * changes nothing.
	 */
	private void removeSkillById(int i) {
		if (skillList.size() == 0)
			return;
		for (int j = 0; j < skillList.size(); j++) {
			Skill2 skill = (Skill2) skillList.elementAt(j);
			if (skill.skillId == i) {
				skillList.remove(j);
				break;
			}
		}

	}

	@Override
	public final void onResult(Packet packet) {
		if (packet == null)
			return;
		// Opcodes 82 and 161 carry an array of old and new skill. Both present means replace the
		// entry with the old id, old only means remove it, and new only means append it. A new
		// skill gets flag = displayMode first.
		switch (packet.opcode) {
		case 82:
		case 161:
			Skill2 skill = (Skill2) ((Object[]) packet.result)[0];
			Skill2 skill1 = (Skill2) ((Object[]) packet.result)[1];
			if (skill != null) {
				if (skill1 != null) {
					skill1.flag = displayMode;
					if (skill1 != null && skill != null) {
						for (int i = 0; i < skillList.size(); i++) {
							Skill2 skill2 = (Skill2) skillList.elementAt(i);
							if (skill2.skillId != skill.skillId) {
								continue;
							}
							skillList.set(i, skill1);
							break;
						}

					}
					refreshPotentialLabel();
				} else {
					removeSkillById(skill.skillId);
					refreshPotentialLabel();
				}
			} else {
				if (skill1 != null) {
					if (skill1 != null) {
						skill1.flag = displayMode;
						skillList.add(skill1);
					}
				}
				refreshPotentialLabel();
			}
			break;

		case 86:
			// The skill id to forget is read as an int at byte 24 of the payload.
			int i = Layout.readIntAt(packet.payload, 24);
			removeSkillById(i);
			refreshPotentialLabel();
			break;
		}
		// Any packet, including an unknown opcode, rebuilds the list. The earlier index is kept
		// while it is still in range. For example, index 4 with four rows left falls back to 0.
		int j = listView.getSelectedIndex();
		refreshSkillList(skillList);
		if (j < listView.getItemCount()) {
			listView.selectItem(j);
		} else {
			listView.selectItem(0);
		}
		// A reply to opcode 82 during the menu guide clears inMenu and sets the player's dialog
		// flags.
		if (GameState.instance.player.inMenu && packet.opcode == 82) {
			GameState.instance.player.inMenu = false;
			PlayerCharacter.setDIFlag();
			GameState.instance.player.inDialog = true;
		}
	}

	public final void showNewbieTip() {
		// Anchored on teachButton, which only modes 3, 5 and 6 create.
		GuideTipView guidetipview = new GuideTipView(teachButton);
		String s = MainActivity.instance.getString(R.string.newbie_skill_learn_3);
		int i = Layout.rowGap;
		guidetipview.setText(s);
		guidetipview.updateClipRect();
		guidetipview.hideTip();
		guidetipview.setStateListener(new ArenaRefreshAction(this));
		guidetipview.show();
	}

	/**
	 * Sends a fixed short and byte pair with a detail callback tied to this view, and returns the
	 * packet it sent.
	 */
	public final Packet createSkillListRequest() {
		Packet packet = Packet.packShortByte((short) 10000, (byte) 36);

		GameState.sendPacket(packet, new ArenaDetailCallback(this));
		GameView.send(false, packet);
		return packet;
	}

}

/*
 * Shows the player's pets as a selectable list on the left and the selected pet's figure, stats,
 * bars and action buttons on the right. updateClipRect builds every widget once and then fills the
 * list. Picking an entry leads to showSelectedPet, which writes the chosen pet into the detail
 * widgets. The static helpers open dialogs or send packets for the selected entry, always locating
 * it through selectedIndex or the list's selected item. onResult reacts to server replies by
 * rebuilding the list or refreshing entries, keeping the selection on the same pet where it can.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.actor.AnimatedSprite;
import game.android.battle.EquipItem;
import game.android.battle.GameState;
import game.android.battle.Item3;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.ui.PopupDialog;
import mmo3.android.image.ImageLoader;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import mmo3.android.ui.list.StateListener2;
import mmo3.android.ui.list.TextLabel;
import app.android.barrier.ChatInfo;
import app.android.barrier.PetMenu;
import app.android.barrier.TabPanel;
import mmo3.android.chatinput.EffectView;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import mmo3.util.ResourceStrings;

/**
 * 宠物系统界面
 */
public final class PetScreen extends MenuPanel {
	// 统计字段的显示名称
	private static final String[][] statLabelNames = new String[][] {
		new String[]{
				MainActivity.instance.getString(R.string.nor_phys_atk),
				MainActivity.instance.getString(R.string.phys_def_short),
				MainActivity.instance.getString(R.string.phys_atk_crit),
				MainActivity.instance.getString(R.string.phys_res_crit),
				MainActivity.instance.getString(R.string.dark_atk_short)},
		new String[]{
				MainActivity.instance.getString(R.string.nor_magic_atk),
				MainActivity.instance.getString(R.string.magic_def_short),
				MainActivity.instance.getString(R.string.magic_atk_crit),
				MainActivity.instance.getString(R.string.magic_res_crit),
				MainActivity.instance.getString(R.string.speed)
				},
		new String[]{
				MainActivity.instance.getString(R.string.hit_rate),
				MainActivity.instance.getString(R.string.dodge),
				MainActivity.instance.getString(R.string.magic_pierce),
				MainActivity.instance.getString(R.string.magic_res)
				},
	};

	// 按钮ID
	private static final byte BUTTON_ID_BATTLE = 1;
	/**
	 * These ids are given to the ClickableView buttons, which all share one buttonListener, so the
	 * id is what tells the presses apart; the values need not follow the order of the fields.
	 */
	private static final byte BUTTON_ID_ADVANCE = 3;
	private static final byte BUTTON_ID_IDENTIFY = 2;
	private static final byte BUTTON_ID_MERGE = 4;
	private static final byte BUTTON_ID_DETAIL = 5;
	private static final byte BUTTON_ID_TRICK = 6;
	private static final byte BUTTON_ID_TIRED = 7;

	/** 默认情况下选中第一项 */
	int selectedIndex = 0;
	
	/** 宠物标题 */
	private TextLabel titleLabel;

	/** 宠物列表 */
	public MenuList petList;
	/**
	 * Scroll panel that holds petList under the title; it is reset after every rebuild so the view
	 * returns to the top.
	 */
	private KineticPanel scrollBar;
	
	// 详情
	TextLabel nameLabel, levelLabel, gradeLabel;
	TextLabel hpLabel, mpLabel, expLabel;
	ImageWidget hpBar, mpBar, expBar;
	EffectView petSprite;
	/**
	 * Height of the figure area, measured from the sprite's top; it also sets where the stat frame
	 * begins.
	 */
	int detailTop;
	/**
	 * Value labels indexed [group][row], with the same shape as statLabelNames, so showPetInfo can
	 * write into them by position.
	 */
	private TextLabel[][] statCells;
	KineticPanel detailScroll;
	ImageWidget bindIcon;

	// 设置战斗宠物
	ClickableView battleButton;

	/**
	 * Created in updateClipRect; until that runs these are null.
	 */
	public ClickableView identifyButton, advanceButton, mergeButton,
		detailButton, skillButton, tiredButton;

	// 进阶前的宠物，用于对比属性
	EquipItem pendingPet;
	
	/**
	 * -1 lies outside the pet slot range, so the first entry is selected.
	 */
	public PetScreen() {
		this((short) -1);
	}
	/**
	 * The base panel is built with this fixed id. A slot inside the pet range is turned into a
	 * list position; a slot in range that holds no pet gives -1, which falls back to 0.
	 */
	public PetScreen(short defaultSlotIndex) {
		super(13528);
		if (defaultSlotIndex >= 84
				&& defaultSlotIndex < 84 + GameState.petSlotCount) {
			selectedIndex = findPetIndex(defaultSlotIndex);
			if (selectedIndex < 0)
				selectedIndex = 0;
		} else {
			selectedIndex = 0;
		}
	}

	/**
	 * Walks the pet slots from 84 in order and counts the occupied ones, so the count reached at
	 * the target slot is that pet's position among shown pets. Example: slot 84 empty and 85 and
	 * 86 filled; target 86 returns 1. It returns -1 when the target slot is empty or outside the
	 * range.
	 */
	private static int findPetIndex(short defaultSlotIndex) {
		for (int i = 0, ii = 0; i < GameState.petSlotCount; i++) {
			Item3 item = GameState.instance.player.getItem((short) (i + 84));
			if (i + 84 == defaultSlotIndex) {
				return item != null ? ii : -1;
			} else if (item != null) {
				ii++;
			}
		}
		return -1;
	}

	/**
	 * Fills the stat cells for one pet and sets the tiredness text on tiredButton. A null pet
	 * changes nothing.
	 */
	private void showPetInfo(EquipItem pet) {
		final String spare = MainActivity.instance.getString(R.string.empty_string);
		// Each row of this table must match the length of the matching statLabelNames group (5, 5,
		// 4); otherwise the loop below would index past its end.
		final String[][] items = pet == null ? null : new String[][] {
				new String[] { spare + pet.attack, spare + pet.defense, spare + (int) pet.critRate, spare + (int) pet.critResist, spare + pet.specialAttack },
				new String[] { spare + pet.magicAttack, spare + pet.magicDefense, spare + (int) pet.magicCritRate, spare + (int) pet.magicCritResist, spare + pet.speed },
				new String[] { spare + (int) pet.hitRate, spare + (int) pet.evasion, spare + pet.magicFocus, spare + pet.magicWard  }, };
		if (items == null)
			return;
		
		for (int row = 0; row < statCells.length; row++) {
			for (int col = 0; col < statCells[row].length; col++) {
				// Here col is the row inside a screen column, so rows 0, 2 and 4 get the red-brown
				// colour and rows 1 and 3 get blue, making neighbouring rows easy to tell apart.
				statCells[row][col].setText(items[row][col], (col & 0x1) != 0 ? 0xff2c64c0 : 0xff7c1e1d);
			}
		}
		
		// 疲劳度
		tiredButton.setTextStyled(MainActivity.instance.getString(R.string.tired
				) + MainActivity.instance.getString(R.string.colon_eng) + pet.enhanceLevel, 0xff7c1e1d, 0xffffffff, Layout.shadowRadius);
	}

	/**
	 * Each group in statLabelNames becomes one screen column a third of the panel wide. paddingY
	 * spreads the rows of the first group over the panel height. For example, with height 200,
	 * stepY 30 and 5 rows, (200 - 150) / 4 = 12. The first group needs at least two entries, or
	 * this divides by zero. A panel lower than the rows gets no padding (a negative one laid the
	 * rows over each other): the rows stand a step apart and the panel grows to hold them.
	 */
	private void layoutStats(ContainerWidget statsPanel) {
		statCells = new TextLabel[statLabelNames.length][];
		TextLabel[][] statLabels = new TextLabel[statLabelNames.length][];

		// columnSpan gives each of the three groups a third of the panel width. Each value cell
		// starts after its label plus colGap and ends padX short of the next column.
		int columnSpan = statsPanel.width / 3,
				stepY = Layout.rowHeight + Layout.cellGap,
				paddingY = Math.max(0, (statsPanel.height - stepY * statLabelNames[0].length) / (statLabelNames[0].length - 1)),
				columnWidth = 0, shiftX = 0, shiftY = 0;
		// columnWidth ends up holding the height of the tallest group, not a width.
		for (int i = 0; i < statCells.length; i++) {
			int labelWidth = Layout.maxTextWidth(statLabelNames[i]);
			statLabels[i] = new TextLabel[statLabelNames[i].length];
			statCells[i] = new TextLabel[statLabelNames[i].length];
			shiftY = 0;
			for (int ii = 0; ii < statLabelNames[i].length; ii++) {
				statLabels[i][ii] = new TextLabel(shiftX, shiftY, labelWidth, stepY);
				statLabels[i][ii].setAlignment(33);
				statLabels[i][ii].setLineHeight(Layout.fontSize);
				statLabels[i][ii].setPlainText(statLabelNames[i][ii]);
				statsPanel.addChild(statLabels[i][ii]);

				statCells[i][ii] = new TextLabel(shiftX + labelWidth + Layout.colGap, shiftY, columnSpan - labelWidth - Layout.padX, stepY);
				statCells[i][ii].setAlignment(33);
				statCells[i][ii].setLineHeight(Layout.fontSize);
				statsPanel.addChild(statCells[i][ii]);

				// The first group sets paddingY, and the later groups use the same spacing, so the
				// four-row group ends higher than the five-row ones.
				shiftY += statCells[i][ii].height + paddingY;
			}
			shiftX += columnSpan;
			// The last row adds padding that nothing follows, so it is taken off. With the
			// javadoc's numbers: 5 × (30 + 12) − 12 = 198, which fits in 200, so the panel keeps
			// its height.
			if (columnWidth < shiftY - paddingY)
				columnWidth = shiftY - paddingY;
		}

		if (statsPanel.height < columnWidth)
			statsPanel.height = columnWidth;
	}

	// 设置或取消出战宠物
	static void toggleBattlePet(PetScreen screen) {
		// The checks run in a fixed order: the equipped pet is always recalled; otherwise level,
		// resting and death are tested, and the first failing test shows its tip.
		if (screen.selectedIndex >= 0 && screen.selectedIndex < screen.petList.getItemCount()) {
			EquipItem pet = ((EquipSlotPanel) screen.petList.getItem(screen.selectedIndex)).getPlayer();
			if (pet != null) {
				if (pet.isEquippedByCurrentPlayer()) {
					// To recall the pet, the packet is built from the negated targetSlot; the call
					// pattern below is the same one used to send a pet out.
					Packet packet = Packet.create((short) -GameState.instance.player.targetSlot);
					GameState.sendPacket(packet, screen);
					GameView.send(false, packet);
				} else if (pet.requiredLevel > GameState.instance.player.level) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_set_battle_pet_1_1)
							+ pet.requiredLevel + MainActivity.instance.getString(R.string.tip_set_battle_pet_1_2));
				} else if (pet.isResting()) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_set_battle_pet_2));
				} else if (pet.isDead()) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_set_battle_pet_3));
				} else {
					// The pet is identified by its position among the player's pets, found through
					// its tileId.
					Packet packet = Packet.create(GameState.instance.player.indexOfPet(pet.tileId));
					GameState.sendPacket(packet, screen);
					GameView.send(false, packet);
				}
			}
		}
	}

	// 丢弃宠物，需要输入确认
	static void confirmDiscardPet(PetScreen screen, int index) {
		// An equipped pet cannot be discarded. For any other pet, a dialog asks the player to type
		// the highlighted word, and DiscardPetInputListener receives the screen and pet for the OK
		// button.
		if (index >= 0 && index < screen.petList.getItemCount()) {
			EquipItem pet = ((EquipSlotPanel) screen.petList.getItem(index)).getPlayer();
			if (pet.isEquippedByCurrentPlayer()) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_not_discard_battle_pet));
			} else {
				PopupDialog dialog = new PopupDialog((byte) 0);
				dialog.setText(MainActivity.instance.getString(R.string.discard)
						+ MainActivity.instance.getString(R.string.pet));
				RichText text = new RichText(Layout.bodyWidth);
				text.setColor(0xff2e2405);
				text.appendText(MainActivity.instance.getString(R.string.tip_discard_pet));
				text.appendStyledText(pet.name, 0xff177c50);
				text.appendText("?" + MainActivity.instance.getString(R.string.new_line)
						+ MainActivity.instance.getString(R.string.less_than));
				text.appendText(MainActivity.instance.getString(R.string.tip_input_discard_pet1));
				text.appendStyledText(MainActivity.instance.getString(R.string.delete_en), 0xff2c64c0);
				text.appendText(MainActivity.instance.getString(R.string.tip_input_discard_pet2));
				text.appendText(MainActivity.instance.getString(R.string.more_than));
				dialog.addTitledText(text, null, MainActivity.instance.getString(R.string.tip_input_discard_pet), 6);
				DiscardPetInputListener listener = new DiscardPetInputListener(screen, pet);
				dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
				dialog.show();
			}
		}
	}

	// 丢弃带装备的宠物
	static void confirmDiscardPetWithEquip(PetScreen screen, EquipItem pet) {
		// A simpler OK-only confirmation for pets that carry equipment, with the same rule against
		// discarding the pet in battle. A null pet does nothing.
		if (pet != null) {
			if (pet.isEquippedByCurrentPlayer()) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_not_discard_battle_pet));
			} else {
				PopupDialog dialog = new PopupDialog((byte) 0);
				dialog.setText(MainActivity.instance.getString(R.string.tip_discard_pet));
				dialog.addText(MainActivity.instance.getString(R.string.tip_discard_pet_with_equip), 36);
				DiscardPetConfirmListener listener = new DiscardPetConfirmListener(screen, pet);
				dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
				dialog.show();
			}
		}
	}

	/**
	 * Rebuilds the list while keeping the selection. With refresh set, the selected pet is found
	 * again by tileId, because positions shift when pets are added or removed; if nothing was
	 * selected, the first pet slot is used.
	 */
	private void reselect(boolean refresh) {
		if (refresh) {
			EquipSlotPanel b = (EquipSlotPanel) petList.getItem(selectedIndex);
			EquipItem currant = b == null ? null : b.getPlayer();
			short focusSlot = currant == null
					? (short) 84 : GameState.instance.player.findPetSlot(currant.tileId);
			// Example: the pet at position 2 stays in its slot while an earlier pet is removed, so
			// findPetIndex now returns 1. A result of -1 is caught by the clamp below.
			selectedIndex = findPetIndex(focusSlot);
		}
		
		rebuildList();

		// Without refresh, only clamping keeps selectedIndex valid: position 2 of three entries
		// becomes 1 when two remain.
		if (petList.getItemCount() > 0) {
			if (selectedIndex < 0)
				selectedIndex = 0;
			else if (selectedIndex >= petList.getItemCount())
				selectedIndex = petList.getItemCount() - 1;
			petList.selectItem(selectedIndex);
		} else {
			// With no pets left, the whole screen is disposed instead of showing an empty
			// selection.
			model.dispose();
			if (ChatInfo.instance != null) {
				ChatInfo.instance.refresh();
			}
		}
	}

	// 宠物品质鉴定
	static void showIdentifyDialog(PetScreen screen) {
		// Opens the grade identification dialog for the selected pet, with one OK option that is
		// handled by IdentifyPetListener.
		if (screen.selectedIndex >= 0 && screen.selectedIndex < screen.petList.getItemCount()) {
			EquipItem pet = ((EquipSlotPanel) screen.petList.getItem(screen.selectedIndex)).getPlayer();
			if (pet != null) {
				PopupDialog dialog = new PopupDialog((byte) 0);
				dialog.setText(MainActivity.instance.getString(R.string.pet_grade)
						+ MainActivity.instance.getString(R.string.identify));
				dialog.addText(MainActivity.instance.getString(R.string.pet_grade_tips), 33);
				IdentifyPetListener listener = new IdentifyPetListener(screen, pet);
				String[] buttons = new String[1];
				buttons[0] = MainActivity.instance.getString(R.string.ok);
				dialog.addOptions(buttons, listener);
				dialog.show();
			}
		}
	}

	/**
	 * Opens the pet's menu at the given page, wired to resultListener so this screen can update
	 * when the menu reports back.
	 */
	static void openPetInfo(PetScreen screen, int page) {
		if (screen.selectedIndex >= 0 && screen.selectedIndex < screen.petList.getItemCount()) {
			EquipItem pet = ((EquipSlotPanel) screen.petList.getItem(screen.selectedIndex)).getPlayer();
			if (pet != null) {
				PetMenu info = new PetMenu(pet, page);
				info.setStateListener(screen.resultListener);
				info.show();
			}
		}
	}

	// 宠物进阶确认
	static void showAdvanceDialog(PetScreen screen) {
		// pendingPet is stored before the dialog appears, so that onResult can later compare the
		// pet's new attributes with its old ones. Option 0 is a combined keep-level label and
		// option 1 is plain advance; AdvancePetListener tells them apart.
		if (screen.selectedIndex >= 0 && screen.selectedIndex < screen.petList.getItemCount()) {
			EquipItem pet = ((EquipSlotPanel) screen.petList.getItem(screen.selectedIndex)).getPlayer();
			if (pet != null) {
				screen.pendingPet = pet;
				PopupDialog dialog = new PopupDialog((byte) 0);
				dialog.setText(MainActivity.instance.getString(R.string.advance_pet));
				dialog.addText(MainActivity.instance.getString(R.string.tip_confirm_advance_pet), 33);
				String[] buttons = new String[2];
				buttons[0] = ResourceStrings.resolveIds(new int[] { R.string.keep_level, R.string.advance_pet });
				buttons[1] = MainActivity.instance.getString(R.string.advance_pet);
				dialog.addOptions(buttons, new AdvancePetListener(screen, pet));
				dialog.show();
			}
		}
	}

	static void showMaxElementTip() {
	}

	// 宠物合成，至少需要两只宠物
	static void openMergeScreen(PetScreen screen) {
		// Merging needs another pet besides the selected one, so a list with one entry only shows
		// a tip.
		if (screen.selectedIndex >= 0 && screen.selectedIndex < screen.petList.getItemCount()) {
			EquipItem pet = ((EquipSlotPanel) screen.petList.getItem(screen.selectedIndex)).getPlayer();
			if (pet != null) {
				if (screen.petList.getItemCount() <= 1) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.not_enhance));
				} else {
					String title = MainActivity.instance.getString(R.string.pet_merge);
					PetEnhanceWindow panel = new PetEnhanceWindow(pet);
					TabPanel tabs = new TabPanel(12099, title, panel);
					tabs.setStateListener(screen.resultListener);
					tabs.show();
				}
			}
		}
	}

	// 恢复宠物疲劳
	static void showRecoverDialog(PetScreen screen) {
		// Reads the list's selected item rather than selectedIndex. A tiredness of zero needs no
		// recovery; otherwise the cost shown is tiredness × level, for example 3 × 20 = 60.
		EquipItem pet = ((EquipSlotPanel) screen.petList.getSelectedItem()).getPlayer();
		if (pet.enhanceLevel == 0) {
			GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_recover_pet_2));
		} else {
			RichText text = new RichText(Layout.bodyWidth);
			text.appendText(MainActivity.instance.getString(R.string.tip_recover_pet_3_1));
			text.appendStyledText(pet.name, 0xff7c1e1d);
			text.appendText(MainActivity.instance.getString(R.string.tip_recover_pet_3_2));
			text.appendText(MainActivity.instance.getString(R.string.copper));
			text.appendStyledText(" " + pet.enhanceLevel * pet.level, 0xff7c1e1d);
			text.appendText(MainActivity.instance.getString(R.string.tip_recover_pet_3_3));
			PopupDialog dialog = new PopupDialog((byte) 0);
			dialog.setText(MainActivity.instance.getString(R.string.sure));
			RecoverPetListener listener = new RecoverPetListener(screen, pet);
			dialog.addAlignedText(text, 4);
			dialog.addCloseButton(MainActivity.instance.getString(R.string.ok), listener);
			dialog.show();
		}
	}

	// 显示选中宠物的详情
	static void showSelectedPet(PetScreen screen) {
		// Writes the selected pet into every detail widget and then resets the stat scroll to the
		// top.
		EquipItem pet = ((EquipSlotPanel) screen.petList.getSelectedItem()).getPlayer();
		if (pet != null) {
			short slot = GameState.instance.player.findPetSlot(pet.tileId);
			Item3 item = GameState.instance.player.getItem(slot);
			// The bind icon shows only when bit value 4 is set in the flags of the item in the
			// pet's slot.
			screen.bindIcon.setVisible((item.bindFlags & 4) == 4);
			AnimatedSprite sprite = new AnimatedSprite(ImageLoader.createPetImage(pet.equipBits));
			sprite.loop = false;
			sprite.playAnimationForced(0);
			screen.petSprite.setEffect(sprite);
			// The sprite is sized to a column width×7/32 wide and detailTop high. Its x places its
			// centre at width×7/64 from the bind icon, the middle of that column; for width 800,
			// that is 87 pixels in.
			screen.petSprite.setSize(screen.width * 7 >> 5, screen.detailTop);
			screen.petSprite.x = screen.bindIcon.x + (screen.width * 7 >> 6) - (screen.petSprite.width >> 1);
			screen.petSprite.y = screen.bindIcon.y + (screen.detailTop - screen.petSprite.height >> 1);
			screen.nameLabel.setPlainText(pet.name);
			screen.levelLabel.setText(MainActivity.instance.getString(R.string.empty_string) + pet.level, 0xff7c1e1d);
			String grade;
			if (pet.grade > 0) {
				grade = pet.grade + MainActivity.instance.getString(R.string.pet_grade_level);
			} else {
				grade = MainActivity.instance.getString(R.string.not_identity);
			}
			screen.gradeLabel.setText(grade, 0xff7c1e1d);
			// The clip takes the unfilled part off the right of the bar. Example: for a 120-pixel
			// bar at 25%, 120 − 30 = 90 pixels are clipped and 30 stay visible.
			screen.hpBar.setOverlayClipRight(screen.hpBar.width - screen.hpBar.width * pet.getHpPercent() / 100);
			screen.hpLabel.setPlainText(pet.hp + MainActivity.instance.getString(R.string.slash) + pet.maxHp);
			// Remeasured after every text change, since the text length varies from pet to pet.
			screen.hpLabel.remeasure();
			screen.mpBar.setOverlayClipRight(screen.mpBar.width - screen.mpBar.width * pet.getMpPercent() / 100);
			screen.mpLabel.setPlainText(pet.mp + MainActivity.instance.getString(R.string.slash) + pet.maxMp);
			screen.mpLabel.remeasure();
			screen.expBar.setOverlayClipRight(screen.expBar.width - screen.expBar.width * pet.getDurabilityPercent() / 100);
			screen.expLabel.setPlainText(pet.usedDurability + MainActivity.instance.getString(R.string.slash) + pet.maxDurability);
			screen.expLabel.remeasure();
			if (pet.isEquippedByCurrentPlayer()) {
				screen.battleButton.setPlainText(MainActivity.instance.getString(R.string.set_no_battle_pet));
				screen.battleButton.setHidden(true);
			} else {
				screen.battleButton.setPlainText(MainActivity.instance.getString(R.string.set_battle_pet));
				screen.battleButton.setHidden(false);
			}
			screen.showPetInfo(pet);
			screen.detailScroll.reset();
		}
	}

	/**
	 * Entry point for other classes to rebuild the list and keep the same pet selected.
	 */
	static void reloadPets(PetScreen screen) {
		screen.reselect(true);
	}

	/**
	 * Clears the list and adds one entry for each pet slot whose pet tag is present. position
	 * counts the entries, i is the slot offset, and actualIndex adds up entry heights so each
	 * entry knows its y position.
	 */
	private void rebuildList() {
		int position = 0, actualIndex = 0;
		petList.clear();
		for (int i = 0; i < GameState.petSlotCount; i++) {
			EquipItem pet = GameState.instance.player.getPetTag((short) (i + 84));
			if (pet != null) {
				// Entry height is 1.25 times sizes[1], for example 32 → 40, matching the title row
				// made in updateClipRect.
				EquipSlotPanel panel = new EquipSlotPanel(this, position, i, actualIndex, petList.width, GameState.sizes[1] * 5 >> 2, pet, buttonListener);
				petList.addFixedItem(panel);
				position++;
				actualIndex += panel.height;
			}
		}
		// The title shows how many pets are held out of all slots, for example 3 / 8.
		scrollBar.reset();
		// 重画标题
		titleLabel.setTextStyled(MainActivity.instance.getString(R.string.take_num)
				+ MainActivity.instance.getString(R.string.colon_chn)
				+ petList.getItemCount() + " / " + GameState.petSlotCount, 0xffffffff, 0xff2e2405, Layout.shadowRadius);
	}

	/**
	 * Handed to the pet menu and the merge tabs so their results come back to this screen.
	 */
	StateListener2 resultListener = new UpdateTask(this);

	@Override
	public final void onResult(Packet packet) {
		if (packet != null) {
			switch (packet.opcode) {
			case 118:
				// For opcode 118, the battle button is set for the selected pet, and every entry
				// is refreshed because sending out or recalling one pet can change more than one
				// entry.
				EquipSlotPanel slotPanel = (EquipSlotPanel) petList.getItem(selectedIndex);
				if (slotPanel != null) {
					EquipItem pet = slotPanel.getPlayer();
					if (pet != null) {
						if (pet.isEquippedByCurrentPlayer()) {
							battleButton.setPlainText(MainActivity.instance.getString(R.string.set_no_battle_pet));
							battleButton.setHidden(true);
						} else {
							battleButton.setPlainText(MainActivity.instance.getString(R.string.set_battle_pet));
							battleButton.setHidden(false);
						}
						for (int i = 0; i < petList.getItemCount(); i++) {
							EquipSlotPanel bui = ((EquipSlotPanel) petList.getItem(i));
							if (bui != null) {
								bui.refresh();
							}
						}
					}
				}

				if (ChatInfo.instance != null)
					ChatInfo.instance.refresh();
				break;
			case 60:
			case 196:
				// For opcodes 60 and 196, the list is rebuilt at the same position. If the pet
				// there now differs in tileId from pendingPet, a dialog shows its attributes
				// against the values stored before advancing.
				EquipSlotPanel b = (EquipSlotPanel) petList.getItem(selectedIndex);
				@SuppressWarnings( "unused" )
				EquipItem player = b.getPlayer();
				reselect(false);
				b = (EquipSlotPanel) petList.getItem(selectedIndex);
				if (b != null) {
					EquipItem pet = b.getPlayer();
					EquipItem limit = pendingPet;
					if (pet != null && limit != null && pet.tileId != limit.tileId) {
						// The previous values are passed in this fixed order, which showRoleInfo's
						// reading has to match.
						int[] prevAttrs = new int[] {
							limit.attack, limit.defense, limit.hitRate, limit.evasion,
							limit.critRate, limit.critResist, limit.specialAttack,
							limit.magicAttack, limit.magicDefense, limit.magicFocus, limit.magicWard,
							limit.magicCritRate, limit.magicCritResist, limit.speed
						};

						PopupDialog dialog = new PopupDialog((byte) 0);
						dialog.setText(MainActivity.instance.getString(R.string.pet)
								+ MainActivity.instance.getString(R.string.attribute));
						dialog.showRoleInfo(pet, prevAttrs, false);
						dialog.show();
					}
				}
				break;
			case 144:
				// For opcode 144, the list is rebuilt and the selection follows the same pet.
				reselect(true);
				break;
			case 62:
				// For opcode 62, a rebuild happens only when the result is an Item3 of type 4.
				if (packet.result != null && ((Item3) packet.result).type == 4) {
					reselect(true);
				}
				break;
			}
		}
	}

	/**
	 * Created as field initializers, so both listeners exist before updateClipRect wires them to
	 * widgets.
	 */
	private ClickListener buttonListener = new PetMenuListener(this);
	private OnSelectListener listListener = new PetSelectListener2(this);

	@Override
	public final void updateClipRect() {
		// Builds every widget on the screen, from left to right: the pet list, the divider, the
		// border strip, and the info column with its figure, labels, bars, buttons and stats. It
		// ends by filling the list.
		int dy = model.getTabOffsetX();
		int by = TabPanel.getCenterBorderHeight();
		int entryHeight = GameState.sizes[1] * 5 >> 2,
				leftWidth = ScreenMetrics.usableWidth >> 2,
				shiftX, shiftY;

		// 宠物列表框
		ImageWidget lp;
		// Because + binds tighter than <<, the height loses (dy + by) × 2, an equal margin at top
		// and bottom; with dy 10 and by 6, that is height − 32.
		ImageWidget lpPanel = new ImageWidget(dy, dy + by, leftWidth, height - (dy + by << 1));
		lpPanel.setAccepting(true);
		lpPanel.setBgColor(0xffe4dec5);
		addChild(lpPanel);

		// 右下角
		{
			ImageWidget plx;
			shiftX = lpPanel.width;
			shiftY = lpPanel.height;
			// Placed at the panel's far corner and then moved back by its own size so it sits
			// inside the bottom-right corner.
			plx = new ImageWidget(shiftX, shiftY);
			plx.setFrameResizing(R.drawable.corner12);
			plx.resizeToFrame();
			plx.x -= plx.width;
			plx.y -= plx.height;
			lpPanel.addChild(plx);
		}

		titleLabel = new TextLabel(0, 0, leftWidth, entryHeight);
		titleLabel.setFrameResizing(R.drawable.button16);
		titleLabel.setLineHeight(Layout.fontSize);
		titleLabel.setTextColor(0xff2e2405);
		titleLabel.setShadowColor(0xffffffff);// 阴影颜色
		titleLabel.setShadowRadius(Layout.shadowRadius);
		lpPanel.addChild(titleLabel);

		// The scroll area fills the panel below the title; petList is its content and grows as
		// entries are added.
		scrollBar = new KineticPanel(0, titleLabel.height, leftWidth, lpPanel.height - titleLabel.height, (byte) 0);
		lpPanel.addChild(scrollBar);
		petList = new MenuList(leftWidth, 0);
		petList.buildBordered();
		petList.setOnSelectListener(listListener);
		scrollBar.setContent(petList);

		// 中分隔线
		lp = new ImageWidget(lpPanel.x + lpPanel.width, lpPanel.y, Layout.sideWidth, lpPanel.height);
		lp.setBgColor(0xff2e2405);
		addChild(lp);

		// 信息栏
		shiftX = lp.x + lp.width;
		shiftY = lpPanel.y;
		// The border strip is a sixty-fourth of the screen width; infoX, just to its right, is
		// where the whole info column starts.
		lp = new ImageWidget(shiftX, shiftY, this.width >> 6, lpPanel.height);
		lp.setBgColor(0xffa79776);// 边框
		addChild(lp);

		int infoX = lp.x + lp.width;
		shiftX = infoX + (Layout.padX << 1);
		shiftY = dy + by + Layout.marginTop;
		bindIcon = new ImageWidget(shiftX, shiftY);
		bindIcon.setFrameResizing(R.drawable.icon_bind);
		bindIcon.resizeToFrame();
		addChild(bindIcon);
		// The sprite shares the bind icon's origin; showSelectedPet sizes and centres it later.
		petSprite = new EffectView((AnimatedSprite) null);
		petSprite.x = bindIcon.x;
		petSprite.y = bindIcon.y;
		addChild(petSprite);
		
		// Name, level and grade start a width×7/32 column further right, leaving room for the
		// figure.
		shiftX = infoX + (this.width * 7 >> 5);
		TextLabel lifa = new TextLabel(shiftX, shiftY);
		lifa.setTextStyled(MainActivity.instance.getString(R.string.nick_name)
				+ MainActivity.instance.getString(R.string.colon_chn), 0xffffffff, 0xff2e2405, Layout.shadowRadius);
		lifa.height = GameState.sizes[1];
		addChild(lifa);

		// 宠物名字
		nameLabel = new TextLabel(shiftX + lifa.width + Layout.padX, lifa.y, this.width >> 3, GameState.sizes[1]);
		nameLabel.setLeftIcon(R.drawable.icon23);
		nameLabel.setEndIcon(R.drawable.icon23, true, false);
		nameLabel.setSingleLine(false);
		nameLabel.setTextColor(0xff7c1e1d);
		nameLabel.setAlignment(33);
		addChild(nameLabel);

		// 等级
		shiftY = nameLabel.y + nameLabel.height + Layout.gap;
		lifa = new TextLabel(shiftX, shiftY);
		lifa.setTextStyled(MainActivity.instance.getString(R.string.level)
				+ MainActivity.instance.getString(R.string.colon_chn), 0xffffffff, 0xff2e2405, Layout.shadowRadius);
		addChild(lifa);
		levelLabel = new TextLabel(lifa.x + lifa.width + Layout.padX, shiftY,
				Layout.bodyWidth << 1, lifa.height);
		levelLabel.setAlignment(33);
		addChild(levelLabel);
		
		// 品质
		lifa = new TextLabel(shiftX + (this.width * 3 >> 4), shiftY);
		lifa.setTextStyled(MainActivity.instance.getString(R.string.pet_grade)
				+ MainActivity.instance.getString(R.string.colon_chn), 0xffffffff, 0xff2e2405, Layout.shadowRadius);
		addChild(lifa);
		gradeLabel = new TextLabel(lifa.x + lifa.width + Layout.padX, shiftY, this.width - (lifa.x + lifa.width + Layout.padX), lifa.height);
		gradeLabel.setAlignment(33);
		addChild(gradeLabel);

		// 血条
		shiftY += lifa.height + Layout.gap;
		ImageWidget icon = new ImageWidget(shiftX, shiftY);
		icon.setFrameResizing(R.drawable.info_hp);
		icon.resizeToFrame();
		addChild(icon);

		hpBar = new ImageWidget(shiftX + Layout.barOffset, icon.y);
		hpBar.setFrameResizing(R.drawable.bar_bg);
		hpBar.resizeToFrame();
		hpBar.setOverlayResizing(R.drawable.bar_hp);
		hpBar.enableOverlayStretch();
		addChild(hpBar);
		hpLabel = new TextLabel(hpBar.x + hpBar.width + Layout.padX, hpBar.y);
		hpLabel.setLineHeight(Layout.smallLineHeight);
		hpLabel.setTextColor(0xff7c1e1d);
		hpLabel.setAlignment(33);
		addChild(hpLabel);

		// 调整高度
		int lifaHeight = Math.max(icon.height, Math.max(hpBar.height, hpLabel.height));
		icon.y = (lifaHeight - icon.height >> 1) + shiftY;
		hpBar.y = (lifaHeight - hpBar.height >> 1) + shiftY;
		hpLabel.y = shiftY;
		hpLabel.height = lifaHeight;

		// 魔条
		shiftY += lifaHeight + Layout.gap;
		icon = new ImageWidget(shiftX, shiftY);
		icon.setFrameResizing(R.drawable.info_mp);
		icon.resizeToFrame();
		addChild(icon);

		mpBar = new ImageWidget(hpBar.x, icon.y);
		mpBar.setFrameResizing(R.drawable.bar_bg);
		mpBar.resizeToFrame();
		mpBar.setOverlayResizing(R.drawable.bar_mp);
		mpBar.enableOverlayStretch();
		addChild(mpBar);
		mpLabel = new TextLabel(mpBar.x + mpBar.width + Layout.padX, mpBar.y);
		mpLabel.setLineHeight(Layout.smallLineHeight);
		mpLabel.setTextColor(0xff7c1e1d);
		mpLabel.setAlignment(33);
		addChild(mpLabel);

		// 调整高度
		icon.y = (lifaHeight - icon.height >> 1) + shiftY;
		mpBar.y = (lifaHeight - mpBar.height >> 1) + shiftY;
		mpLabel.y = shiftY;
		mpLabel.height = lifaHeight;

		// 经验
		shiftY += lifaHeight + Layout.gap;
		// This y is overwritten below when the row is centred on shiftY.
		icon = new ImageWidget(shiftX, mpBar.y + mpBar.height + Layout.gapLarge);
		icon.setFrameResizing(R.drawable.info_exp);
		icon.resizeToFrame();
		addChild(icon);

		expBar = new ImageWidget(hpBar.x, icon.y);
		expBar.setFrameResizing(R.drawable.bar_bg);
		expBar.resizeToFrame();
		expBar.setOverlayResizing(R.drawable.bar_exp);
		expBar.enableOverlayStretch();
		addChild(expBar);
		expLabel = new TextLabel(expBar.x + expBar.width + Layout.padX, expBar.y);
		expLabel.setLineHeight(Layout.smallLineHeight);
		expLabel.setTextColor(0xff7c1e1d);
		expLabel.setAlignment(33);
		addChild(expLabel);

		// 调整高度
		icon.y = (lifaHeight - icon.height >> 1) + shiftY;
		expBar.y = (lifaHeight - expBar.height >> 1) + shiftY;
		expLabel.y = shiftY;
		expLabel.height = lifaHeight;

		// The figure area runs from the sprite's top to the bottom of the experience row, but
		// never less than a third of the panel height.
		detailTop = expLabel.y + expLabel.height - petSprite.y;
		if (detailTop < this.height / 3) {
			detailTop = this.height / 3;
		}

		// 激活状态
		battleButton = new ClickableView(BUTTON_ID_BATTLE, this.width - (this.width * 3 >> 4), nameLabel.y, this.width * 3 >> 4,  GameState.sizes[1]);
		battleButton.setFrameResizing(R.drawable.button10);
		battleButton.setSecondaryResizing(R.drawable.button15);
		battleButton.setOverlayResizing(R.drawable.icon_in_battle);
		battleButton.setLeftAltIcon(R.drawable.icon44);
		battleButton.setFrameAt(R.drawable.button10, (byte) 3);
		battleButton.setTextStyled(MainActivity.instance.getString(R.string.set_battle_pet), 0xff8cd8ff, 0xff2e2405, Layout.shadowRadius);
		battleButton.setFocusColor(0xffeda108);
		battleButton.setClickListener(buttonListener);
		addChild(battleButton);
		nameLabel.width = battleButton.x - nameLabel.x - (Layout.padSmall << 1);

		shiftX = infoX;
		shiftY = petSprite.y + detailTop + Layout.padY;

		// 按钮栏
		int buttonStepX = this.width - shiftX;
		int buttonStepY = lp.y + lp.height - GameState.sizes[1];

		// 鉴定按钮
		identifyButton = new ClickableView(BUTTON_ID_IDENTIFY, shiftX, buttonStepY, buttonStepX / 5,  GameState.sizes[1]);
		identifyButton.setFrameResizing(R.drawable.button10);
		identifyButton.setSecondaryResizing(R.drawable.button15);
		identifyButton.setTextStyled(MainActivity.instance.getString(R.string.identify),
				0xfffcdb7c, 0xff2e2405, Layout.shadowRadius);
		identifyButton.setClickListener(buttonListener);
		addChild(identifyButton);
		shiftX += identifyButton.width;

		// 宠物合成
		mergeButton = new ClickableView(BUTTON_ID_MERGE, shiftX, buttonStepY
				, identifyButton.width,  GameState.sizes[1]);
		mergeButton.setFrameResizing(R.drawable.button10);
		mergeButton.setSecondaryResizing(R.drawable.button15);
		mergeButton.setTextStyled(MainActivity.instance.getString(R.string.pet_merge),
				0xfffcdb7c, 0xff2e2405, Layout.shadowRadius);
		mergeButton.setClickListener(buttonListener);
		addChild(mergeButton);
		shiftX += mergeButton.width;

		// 宠物升级
		advanceButton = new ClickableView(BUTTON_ID_ADVANCE, shiftX, buttonStepY
				, identifyButton.width,  GameState.sizes[1]);
		advanceButton.setFrameResizing(R.drawable.button10);
		advanceButton.setSecondaryResizing(R.drawable.button15);
		advanceButton.setTextStyled(MainActivity.instance.getString(R.string.advance_pet),
				0xfffcdb7c, 0xff2e2405, Layout.shadowRadius);
		advanceButton.setClickListener(buttonListener);
		addChild(advanceButton);
		shiftX += advanceButton.width;

		// 法术技能
		skillButton = new ClickableView(BUTTON_ID_TRICK, shiftX, buttonStepY
				, identifyButton.width,  GameState.sizes[1]);
		skillButton.setFrameResizing(R.drawable.button10);
		skillButton.setSecondaryResizing(R.drawable.button15);
		skillButton.setTextStyled(MainActivity.instance.getString(R.string.skill),
				0xfffcdb7c, 0xff2e2405, Layout.shadowRadius);
		skillButton.setClickListener(buttonListener);
		addChild(skillButton);
		shiftX += skillButton.width;

		// 详细信息
		detailButton = new ClickableView(BUTTON_ID_DETAIL, shiftX, buttonStepY, this.width - shiftX,  GameState.sizes[1]);
		detailButton.setFrameResizing(R.drawable.button10);
		detailButton.setSecondaryResizing(R.drawable.button15);
		detailButton.setTextStyled(MainActivity.instance.getString(R.string.detail),
				0xfffcdb7c, 0xff2e2405, Layout.shadowRadius);
		detailButton.setClickListener(buttonListener);
		addChild(detailButton);

		// 基本属性框
		lifaHeight = buttonStepY - Layout.padY;
		ImageWidget statFrame = new ImageWidget(infoX + (Layout.padX << 1), shiftY, buttonStepX - (Layout.padX << 2), lifaHeight - shiftY);
		statFrame.setAccepting(true);
		statFrame.setFrameResizing(R.drawable.button10);
		addChild(statFrame);
		detailScroll = new KineticPanel(Layout.padSmall << 1, Layout.padY, statFrame.width - (Layout.padSmall << 2)
				, statFrame.height - (Layout.padY << 1), (byte) 0);
		statFrame.addChild(detailScroll);
		// Starts at the viewport's size; layoutStats may make it taller, in which case
		// detailScroll scrolls it.
		ContainerWidget statPanel = new ContainerWidget(17001, 0, 0, detailScroll.width, detailScroll.height);
		layoutStats(statPanel);
		detailScroll.setContent(statPanel);

		// 疲劳按钮
		// As tall as the buttons, in the sprite's column beside the bind icon, up to the name's
		// column: above the figure, which the column's middle and foot hold. The stat frame is lower
		// than its rows (they scroll), so a button in its corner covered the third column.
		shiftX = bindIcon.x + bindIcon.width + Layout.padSmall;
		// Width runs from just right of the bind icon to padSmall before the name column at
		// width×7/32.
		tiredButton = new ClickableView(BUTTON_ID_TIRED, shiftX, bindIcon.y
				, infoX + (this.width * 7 >> 5) - Layout.padSmall - shiftX,  GameState.sizes[1]);
		tiredButton.setFrameResizing(R.drawable.pet_tired_button);
		tiredButton.setClickListener(buttonListener);
		addChild(tiredButton);

		// 装载宠物列表
		rebuildList();
		if (selectedIndex >= 0 && selectedIndex < petList.getItemCount())
			petList.selectItem(selectedIndex);
	}
}

/*
 * Handles a tap on an inventory slot. It plays a click sound, moves the AnimatedView onto the
 * slot, stores the player-slot index in entry 0 of the owner's int data, and fills or clears the
 * name, description and quantity controls. Entry 1 of the same array holds the chosen quantity;
 * ItemSelectListener reads both entries in this layout.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TabStrip;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TouchAdapter;
import game.main.MainActivity;

/**
 * Updates the detail pane when the user taps an inventory item in the picker list.
 */
final class ItemPickHandler extends TouchAdapter {
	final InfoPanel owner;
	final AnimatedView list;
	final TabStrip panel;
	final TextLabel titleLabel;
	final TextLabel infoLabel;
	final KineticPanel listBar;
	final ClickableView addButton;
	final TextLabel hintLabel;

	ItemPickHandler(InfoPanel owner, AnimatedView list, TabStrip panel, TextLabel titleLabel,
			TextLabel infoLabel, KineticPanel listBar, ClickableView addButton, TextLabel hintLabel) {
		this.owner = owner;
		this.list = list;
		this.panel = panel;
		this.titleLabel = titleLabel;
		this.infoLabel = infoLabel;
		this.listBar = listBar;
		this.addButton = addButton;
		this.hintLabel = hintLabel;
	}

	@Override
	public final void onPress(ClickableView widget, int x, int y) {
		SoundManager.playSound(R.raw.audio_11);
		
		ItemSlot slot = (ItemSlot) widget;
		int[] coordinates = slot.getAbsolutePosition();

		// The position is relative to the owner: the slot's absolute screen position minus the
		// owner's origin and GameState.coronaOffset.
		list.x = coordinates[0] - owner.x - GameState.coronaOffset[0];
		list.y = coordinates[1] - owner.y - GameState.coronaOffset[1];

		int tab = panel.getSelectedIndex();
		// Turns the slot's grid position (its zOrder) into a player-slot index with the same block
		// layout as ItemGridListener. For example, tab 1, slot 5 gives 1*32+20+5 = 57, and on tab
		// 2 or later, slot 3 gives 87.
		if (tab < 2) {
			((int[]) owner.data)[0] = tab * 32 + 20 + widget.zOrder;
		} else {
			((int[]) owner.data)[0] = widget.zOrder + 84;
		}
		
		ItemStack stack = slot.getStack();
		// Only a stack that is non-null, has an item and has a positive count counts as a
		// selection; anything else goes to the clearing branch.
		if (stack != null && stack.item != null && stack.count > 0) {
			titleLabel.setActive(true);
			titleLabel.setPlainText(stack.item.name);
			
			infoLabel.setAlignment(9);
			infoLabel.setJustifiedText(stack.item.getDescription(), true);
			
			listBar.reset();
			
			// addButton may be null, and then the quantity controls are skipped entirely. A
			// quantity of 1 is stored in both cases, but the selector button and hint appear only
			// when the stack holds more than one, which matches the count > 1 test in
			// ItemSelectListener.
			if (addButton != null) {
				if (stack.count > 1) {
					((int[]) owner.data)[1] = 1;
					addButton.setPlainText("1");
					addButton.setActive(true);
					hintLabel.setActive(true);
				} else {
					((int[]) owner.data)[1] = 1;
					addButton.setActive(false);
					hintLabel.setActive(false);
				}
			}
		} else {
			titleLabel.setActive(false);
			
			infoLabel.setAlignment(36);
			infoLabel.setHighlightedText(MainActivity.instance.getString(R.string.tip_select_one_item));
			
			listBar.reset();
			// With nothing selected, the stored quantity drops to 0 and both quantity controls are
			// hidden.
			if (addButton != null) {
				((int[]) owner.data)[1] = 0;
				addButton.setActive(false);
				hintLabel.setActive(false);
			}
		}
	}
}

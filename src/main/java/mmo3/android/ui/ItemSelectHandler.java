/*
 * Handles a tap on an item slot whose extra values come from a Vector of Record entries. It plays
 * a click sound, moves the AnimatedView onto the slot and stores the slot's raw zOrder in entry 0
 * of the owner's int data. It then fills the name and description labels plus two value labels.
 * Unlike ItemPickHandler, no tab block offset is added to the index.
 */
package mmo3.android.ui;

import com.lantenor.game.uc.R;

import java.util.Vector;

import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import game.android.battle.ItemStack;
import game.android.battle.Record;
import mmo3.android.chatinput.AnimatedView;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import mmo3.android.ui.list.TouchAdapter;
import game.main.MainActivity;

/**
 * Shows the tapped item's details together with the two values of its matching record.
 */
final class ItemSelectHandler extends TouchAdapter {
	final InfoPanel owner;
	final AnimatedView list;
	final TextLabel panel;
	final TextLabel titleLabel;
	final KineticPanel listBar;
	final Vector entries;
	final TextLabel nameLabel;
	final TextLabel countLabel;
	final ClickableView confirmButton;
	final boolean showButton;

	ItemSelectHandler(InfoPanel owner, AnimatedView list, TextLabel panel, TextLabel titleLabel,
			KineticPanel listBar, Vector entries, TextLabel nameLabel, TextLabel countLabel,
			ClickableView confirmButton, boolean showButton) {
		this.owner = owner;
		this.list = list;
		this.panel = panel;
		this.titleLabel = titleLabel;
		this.listBar = listBar;
		this.entries = entries;
		this.nameLabel = nameLabel;
		this.countLabel = countLabel;
		this.confirmButton = confirmButton;
		this.showButton = showButton;
	}

	@Override
	public final void onPress(ClickableView widget, int x, int y) {
		SoundManager.playSound(R.raw.audio_11);
		
		ItemSlot slot = (ItemSlot) widget;
		int[] coordinates = slot.getAbsolutePosition();
		list.x = coordinates[0] - owner.x - GameState.coronaOffset[0];
		list.y = coordinates[1] - owner.y - GameState.coronaOffset[1];
		((int[]) owner.data)[0] = widget.zOrder;
		
		ItemStack stack = slot.getStack();
		// Only a non-null stack with an item and a positive count is treated as a valid selection.
		if (stack != null && stack.item != null && stack.count > 0) {
			panel.setActive(true);
			panel.setPlainText(stack.item.name);
			
			titleLabel.setAlignment(9);
			titleLabel.setJustifiedText(stack.item.getDescription(), true);
			
			listBar.reset();
			Record tooltip;
			// Linear search for the first Record whose kind equals the slot's zOrder; its
			// startTime and duration are shown as text. If no record matches, the two labels keep
			// whatever they showed before.
			for (int i = 0; i < entries.size(); i++) {
				tooltip = (Record) entries.get(i);
				if (widget.zOrder == tooltip.kind) {
					nameLabel.setText(tooltip.startTime+ "", -205956);
					countLabel.setText(tooltip.duration+ "", -205956);
					break;
				}
			}
			
			// confirmButton is enabled for any valid item, but on an empty slot it is disabled
			// only when showButton is true.
			confirmButton.setActive(true);
		} else {
			panel.setActive(false);
			
			titleLabel.setAlignment(36);
			titleLabel.setHighlightedText(MainActivity.instance.getString(R.string.tip_select_one_item));
			
			listBar.reset();
			// The two record labels are blanked for an empty slot, so values from the previous tap
			// do not linger.
			nameLabel.setPlainText("");
			countLabel.setPlainText("");
			
			if (showButton) {
				confirmButton.setActive(false);
			}
		}
	}
}

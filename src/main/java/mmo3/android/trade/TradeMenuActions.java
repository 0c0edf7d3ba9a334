/*
 * Handles clicks on the shop panel after playing a click sound. A zOrder with bit 0x8000 set picks
 * an option cell and opens a tooltip for its item; plain codes toggle compare mode, confirm the
 * selected item with a count, switch between the two equipment detail tabs, or open a count input
 * dialog. The detail tabs take the item from itemList at selectedIndex in sell mode and from
 * bagList otherwise.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcExitState;
import com.lantenor.game.uc.UcInitState;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.archive.SoundManager;
import game.android.battle.Equipment;
import game.android.battle.GameState;
import game.android.battle.Item;
import mmo3.android.ui.CompareTooltip;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ItemSlot;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class TradeMenuActions implements ClickListener {
	final ShopPanel window;

	TradeMenuActions(final ShopPanel window) {
		this.window = window;
	}

	@Override
	public final void onClick(final ClickableView button) {
		UcExitState sounds = GameResources.audio;
		SoundManager.playSound(R.raw.audio_11);
		if ((button.zOrder & 0x8000) != 0) {
			// XOR with 0x8000 clears the flag bit, which must be set to reach this line, so zOrder
			// 0x8003 gives cell 3.
			ItemSlot slot = this.window.optionCells[button.zOrder ^ 0x8000];
			if (slot != null) {
				Item item = slot.getPortrait();
				// Special items, empty cells and cells with no item show no tooltip.
				if (item != null && !item.isSpecial()) {
					CompareTooltip tooltip = new CompareTooltip(slot, true);
					tooltip.setZOrder(item.itemId);
					String text = item.getDisplayName();
					// When the item's note is not yet shown, a loading line is added and a request
					// packet is sent, with the shop panel passed along with the packet to
					// sendPacket.
					if (!item.showNote) {
						UcInitState strings = GameResources.toaster;
						String newLine = MainActivity.instance.getString(R.string.new_line);
						String loading = MainActivity.instance.getString(R.string.tips_loading);
						text = text + newLine + loading;
						Packet packet = Packet.ofString(item.itemId);
						GameState.sendPacket(packet, this.window);
						GameView.send(false, packet);
					}

					RichText richText = new RichText(Layout.textFont);
					richText.setColor(-13753339);
					richText.appendIcons(new CachedImage[]{GameState.bgIcons[item.grade], GameState.icons[item.level]});
					richText.appendText(text);
					tooltip.showRichText(richText);
					tooltip.show();
				}
			}
			return;
		}

		switch (button.zOrder) {
		case 1: {
			boolean compare;
			// compareMode is a shared static flag, so this toggle affects every view that reads
			// it.
			if (!GameState.compareMode) {
				compare = true;
			} else {
				compare = false;
			}

			GameState.compareMode = compare;
			if (GameState.compareMode) {
				UcBalanceState drawables = GameResources.display;
				this.window.compareButton.setOverlayResizing(R.drawable.icon44);
				UcInitState strings = GameResources.toaster;
				this.window.compareButton.setPlainText(MainActivity.instance.getString(R.string.cancel_compare));
			} else {
				UcBalanceState drawables = GameResources.display;
				this.window.compareButton.setOverlayResizing(R.drawable.icon47);
				UcInitState strings = GameResources.toaster;
				this.window.compareButton.setPlainText(MainActivity.instance.getString(R.string.compare));
			}

			// In compare mode the right frame is active and the content frame stops accepting
			// input; leaving compare mode reverses both.
			this.window.rightFrame.setActive(GameState.compareMode);
			boolean interactive;
			if (GameState.compareMode) {
				interactive = false;
			} else {
				interactive = true;
			}

			this.window.contentFrame.setAccepting(interactive);
			return;
		}
		case 2: {
			short count;
			// The slider's count is used only while the count row is visible; otherwise one item
			// is chosen.
			if (this.window.countRow.isActive()) {
				count = (short) this.window.countSlider.getValue();
			} else {
				count = 1;
			}

			ShopPanel.selectItemAt(this.window, count);
			return;
		}
		case 3:
			// Clicking the tab that is already selected does nothing; otherwise this tab hides and
			// the other one shows.
			if (!this.window.leftButton.selected) {
				this.window.leftButton.setHidden(true);
				this.window.rightButton.setHidden(false);
				Equipment equipment;
				if (this.window.sellMode) {
					equipment = (Equipment) this.window.itemList.getSlot(this.window.selectedIndex).getStack().item;
				} else {
					equipment = (Equipment) this.window.bagList.getSelectedItem();
				}

				ShopPanel.showEquipDetail(this.window, equipment, equipment.itemType);
				return;
			}

			return;
		case 4:
			if (!this.window.rightButton.selected) {
				this.window.leftButton.setHidden(false);
				this.window.rightButton.setHidden(true);
				Equipment equipment;
				if (this.window.sellMode) {
					equipment = (Equipment) this.window.itemList.getSlot(this.window.selectedIndex).getStack().item;
				} else {
					equipment = (Equipment) this.window.bagList.getSelectedItem();
				}

				byte detailType = equipment.itemType;
				// Accessories are shown with detail type 14 or 15 instead of their own item type.
				if (equipment.isAccessoryA()) {
					detailType = 14;
				} else if (equipment.isAccessoryB()) {
					detailType = 15;
				}

				ShopPanel.showEquipDetail(this.window, equipment, detailType);
				return;
			}

			return;
		case 5: {
			String countText = "" + this.window.countSlider.getValue();
			UcInitState strings = GameResources.toaster;
			// The entered count is handled by the panel's bagListener, which clamps it and updates
			// the slider.
			GameView.instance.showInputDialog((byte) 9, countText, MainActivity.instance.getString(R.string.tip_input_item_count), 3, this.window.bagListener);
			return;
		}
		default:
			return;
		}
	}
}

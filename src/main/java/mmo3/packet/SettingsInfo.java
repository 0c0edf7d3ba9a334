/*
 * Decodes two flags and up to three item slots for SyncPacket's kind-1 reply.
 */
package mmo3.packet;

import java.io.IOException;

import game.android.battle.ItemStack;
import mmo3.android.stream.PrefixedReader;

public final class SettingsInfo {
	private boolean enabledA;
	private boolean enabledB;
	private ItemStack[] slots;

	public static SettingsInfo readSettings(PrefixedReader in)
			throws IOException {
		SettingsInfo settings = new SettingsInfo();
		settings.enabledA = in.readBoolean();
		settings.enabledB = in.readBoolean();
		settings.slots = new ItemStack[3];
		for (int i = 0; i < settings.slots.length; i++) {
			try {
				// The int is narrowed to short, so 70000 becomes 4464; any failure ends the loop
				// quietly and leaves the later slots null.
				settings.slots[i] = new ItemStack(in.readPacket(), (short) in
						.readInt());
			} catch (Exception e) {
				break;
			}
		}
		return settings;
	}

	public final ItemStack[] getSlots() {
		return slots;
	}
}

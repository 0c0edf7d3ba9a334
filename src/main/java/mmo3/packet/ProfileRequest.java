/*
 * Sends opcode 198 with a target id and reads the reply into a TimedEntry that becomes the
 * player's current task.
 */
package mmo3.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import game.android.battle.GameState;
import game.main.Packet;
import mmo3.android.actor.TimedEntry;
import mmo3.android.stream.PrefixedReader;

public final class ProfileRequest extends BaseRequest {

	public ProfileRequest(int targetId) {
		super((short) 198, targetId);
	}

	public static void handleProfile(final Packet packet) {
		packet.state = 1;
		PrefixedReader pr = new PrefixedReader(packet.payload);
		try {
			// Reads the long before the int, while TimedEntry takes level first; on failure,
			// result and task keep their earlier values.
			long expired = pr.readLong();
			int level = pr.readInt();
			packet.result = new TimedEntry(level, expired);
			GameState.instance.player.task = (TimedEntry) packet.result;
			pr.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected final void writePayload(final DataOutputStream out,
			Object... params) throws IOException {
		out.writeInt((Integer) params[0]);
	}

}

/*
 * Sends opcode 205 with an empty payload and decodes the reply into a ZoneInfo array stored in
 * packet.result.
 */
package mmo3.packet;

import java.io.DataOutputStream;

import mmo3.android.stream.PrefixedReader;
import game.main.Packet;

public final class ZoneListPacket extends BaseRequest {
	@Override
	protected final void writePayload(DataOutputStream arg0, Object... arg1) {
	}

	public static void handleResponse(Packet packet) {
		// state becomes 1 even if decoding fails; failures are printed, and result stays
		// unassigned.
		packet.state = 1;
		try {
			PrefixedReader in = new PrefixedReader(packet.payload);
			packet.result = ZoneInfo.readZones(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ZoneListPacket() {
		super((short) 205);
	}
}

/*
 * Sends opcode 204 with a single kind byte (1 from requestReward, 2 from claimReward) and decodes
 * the reply into a StatusInfo stored in packet.result.
 */
package mmo3.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import mmo3.android.stream.PrefixedReader;
import game.main.Packet;

public final class StatusPacket extends BaseRequest {
	@Override
	protected final void writePayload(DataOutputStream out, Object... obj)
			throws IOException {
		byte kind = (Byte) obj[0];
		out.writeByte(kind);
	}

	public static void handleResponse(Packet packet) {
		packet.state = 1;
		// Decoding errors are swallowed without logging; state is already 1 and result stays
		// unassigned.
		try {
			PrefixedReader in = new PrefixedReader(packet.payload);
			packet.result = StatusInfo.readStatus(in);
			in.close();
		} catch (Exception e) {
		}
	}

	private StatusPacket(byte kind) {
		super((short) 204, kind);
	}

	public static StatusPacket requestReward() {
		return new StatusPacket((byte) 0x01);
	}

	public static StatusPacket claimReward() {
		return new StatusPacket((byte) 0x02);
	}
}

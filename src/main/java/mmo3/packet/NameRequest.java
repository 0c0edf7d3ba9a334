/*
 * Sends opcode 193 with a user id and a nickname; isSuccess treats a non-negative first reply byte
 * as success.
 */
package mmo3.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import game.main.Packet;

public final class NameRequest extends BaseRequest {

	public NameRequest(final int userId, final String nickname) {
		super((short) 193, userId, nickname);
	}

	public static boolean isSuccess(Packet packet) {
		byte state = packet.payload[0];
		return state >= 0;
	}

	@Override
	protected final void writePayload(DataOutputStream out, Object... params)
			throws IOException {
		out.writeInt((Integer) params[0]);
		// writeUTF adds a 2-byte length prefix and throws if the encoded name exceeds 65535 bytes.
		out.writeUTF(params[1].toString());
	}

}

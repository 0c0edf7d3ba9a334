/*
 * Sends opcode 199 with a kind byte. A kind-1 reply carries settings, which are stored in
 * packet.result. A kind-2 reply carries nested packets, which are decoded and executed in order
 * without setting result.
 */
package mmo3.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import mmo3.android.stream.PrefixedReader;
import game.main.Packet;

public final class SyncPacket extends BaseRequest {
	@Override
	protected final void writePayload(DataOutputStream out, Object... arg1)
			throws IOException {
		byte kind = (Byte) arg1[0];
		out.writeByte(kind);
	}

	public static void handleResponse(Packet packet) throws IOException {
		packet.state = 1;
		PrefixedReader in = new PrefixedReader(packet.payload);
		byte kind = in.readByte();
		if (kind == 1) {
			packet.result = SettingsInfo.readSettings(in);
		} else if (kind == 2) {
			Packet[] requests = null;
			try {
				requests = Packet.readArray(in);
			} catch (Exception e) {
				// Errors from readArray reach the caller as an IOException; any other exception
				// type is wrapped in one.
				throw e instanceof IOException ? (IOException) e : new IOException(e);
			}
			for (int i = 0; i < requests.length; i++) {
				requests[i].execute();
			}
		}
		in.close();
	}

	public SyncPacket(byte kind) {
		super((short) 199, kind);
	}
}

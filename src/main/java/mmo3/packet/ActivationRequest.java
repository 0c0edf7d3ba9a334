/*
 * Builds and reads opcode 197 messages. The two factories create a mode 1 request carrying layer
 * and level, or a mode 2 request that adds one more byte, and writePayload serializes those
 * parameters. handleActivation reads a reply by its first byte: mode 1 becomes PetData, and mode 2
 * becomes a list of packets that are run in order.
 */
package mmo3.packet;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import game.main.Packet;
import mmo3.android.archive.Layout;
import mmo3.android.stream.PrefixedReader;

public final class ActivationRequest extends BaseRequest {

	private ActivationRequest(final int layer, final int level) {
		super((short) 197, (byte) 1, layer, level);
	}

	private ActivationRequest(final int layer, final int level,
			final byte choice) {
		super((short) 197, (byte) 2, layer, level, choice);
	}

	public static ActivationRequest create(final int layer, final int level) {
		return new ActivationRequest(layer, level);
	}

	public static ActivationRequest createWithMode(final int layer,
			final int level, final byte mode) {
		return new ActivationRequest(layer, level, mode);
	}

	/**
	 * Sets state to 1 before parsing; a first byte other than 1 or 2 leaves result unset.
	 */
	public static void handleActivation(final Packet packet) {
		packet.state = 1;
		switch (packet.payload[0]) {
		case 1:
			// The reader spans the whole payload, so PetData.parse skips the mode byte itself.
			PrefixedReader pr = new PrefixedReader(packet.payload);
			try {
				packet.result = PetData.parse(pr);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				Layout.closeQuietly((InputStream) pr);
			}
			break;
		case 2:
			pr = new PrefixedReader(packet.payload);
			Packet[] execution = null;
			try {
				// Skips the mode byte that comes before the packet array.
				pr.readByte();
				execution = Packet.readArray(pr);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Runs outside the try, so when reading fails execution stays null and nothing is
			// executed.
			for (int i = 0; execution != null && i < execution.length; i++) {
				execution[i].execute();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected final void writePayload(DataOutputStream out, Object... params)
			throws IOException {
		// Byte order is mode, layer, level, then the choice byte only in mode 2; e.g. mode 2 with
		// 3, 7, 1 gives 1+4+4+1 = 10 bytes.
		byte mode = (Byte) params[0];
		out.writeByte(mode);
		out.writeInt((Integer) params[1]);
		out.writeInt((Integer) params[2]);
		if (mode == 2) {
			out.writeByte((Byte) params[3]);
		}
	}

}

/*
 * Sends opcode 190 with the fixed values 0 and 24, each written as a 16-bit short, giving a 4-byte
 * payload.
 */
package mmo3.packet;

import java.io.DataOutputStream;
import java.io.IOException;

public final class CoordinateRequest extends BaseRequest {

	public CoordinateRequest() {
		super((short) 190, 0, 24);
	}

	@Override
	protected final void writePayload(DataOutputStream out, Object... params) throws IOException {
		out.writeShort((Integer) params[0]);
		out.writeShort((Integer) params[1]);

	}

}

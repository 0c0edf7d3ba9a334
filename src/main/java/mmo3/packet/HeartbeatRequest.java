/*
 * Sends opcode 137 with no parameters, so its payload is empty.
 */
package mmo3.packet;

import java.io.DataOutputStream;

public final class HeartbeatRequest extends BaseRequest {

	public HeartbeatRequest() {
		super((short) 137);
	}

	@Override
	protected final void writePayload(DataOutputStream out, Object... params) {

	}

}

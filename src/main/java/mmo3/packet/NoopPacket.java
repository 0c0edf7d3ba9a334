/*
 * Request for opcode 136 whose payload is empty; writePayload writes nothing.
 */
package mmo3.packet;

import java.io.DataOutputStream;

public final class NoopPacket extends BaseRequest {
	@Override
	protected final void writePayload(DataOutputStream arg0, Object... arg1) {
	}

	public NoopPacket() {
		super((short) 136);
	}
}

/*
 * Uses opcode 202 in two modes: requestOrder sends mode 1 alone, and create sends mode 2 followed
 * by a list of skill ids. A mode 1 reply is read as exactly five skills.
 */
package mmo3.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import game.android.battle.Skill2;
import game.main.Packet;
import mmo3.android.stream.PrefixedReader;

public final class ShortListRequest extends BaseRequest {

	private ShortListRequest() {
		super((short) 202, (byte) 1);
	}

	private ShortListRequest(short[] skills) {
		super((short) 202, (byte) 2, skills);
	}

	public static ShortListRequest create(short[] skills) {
		return new ShortListRequest(skills);
	}

	/**
	 * Only mode 1 sets result; other modes and read errors leave it unset.
	 */
	public static void handleShortList(Packet packet) {
		packet.state = 1;
		PrefixedReader pr = null;
		try {
			pr = new PrefixedReader(packet.payload);
			switch (pr.readByte()) {
			case 1:
				Skill2[] skills = new Skill2[5];
				for (int i = 0; i < skills.length; i++) {
					skills[i] = Skill2.readSkill(pr);
				}
				packet.result = skills;
				break;
			}
			pr.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static ShortListRequest requestOrder() {
		return new ShortListRequest();
	}

	@Override
	protected final void writePayload(DataOutputStream out, Object... params)
			throws IOException {
		out.writeByte((Byte) params[0]);
		// Only mode 2 passes a second parameter. The ids are written back to back with no count,
		// so the list length follows from the payload size; e.g. 3 ids give 7 bytes.
		if (params.length == 2) {
			short[] skills = (short[]) params[1];
			for (short sid : skills) {
				out.writeShort(sid);
			}
		}
	}

}

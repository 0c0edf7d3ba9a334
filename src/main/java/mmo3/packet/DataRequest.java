/*
 * Builds requests for server opcode 203 and decodes its replies. Every request starts with a kind
 * byte, and writePayload then appends the fields that kind needs: a byte for kind 2, an int and a
 * boolean for kind 3, two ints for kind 7, and nothing for the others. handleResponse reads the
 * reply's own kind byte and hands the rest of the payload to the matching decoder, storing the
 * decoded object in packet.result.
 */
package mmo3.packet;

import java.io.DataOutputStream;
import java.io.IOException;

import game.android.battle.GameState;
import mmo3.android.stream.PrefixedReader;
import game.main.Packet;

public final class DataRequest extends BaseRequest {
	private DataRequest(byte kind) {
		super((short) 203, kind);
	}

	/**
	 * The second parameter only selects this overload and is not used; the request goes out as
	 * kind 2 carrying the given byte, so ofTypeCode(5) writes 2 then 5.
	 */
	private DataRequest(byte kind, byte unused) {
		super((short) 203, (byte) 2, kind);
	}

	private DataRequest(int id, int version) {
		super((short) 203, (byte) 0x07, id, version);
	}

	private DataRequest(int id, boolean active) {
		super((short) 203, (byte) 0x03, id, active);
	}

	public static DataRequest ofTypeCode(byte kind) {
		return new DataRequest(kind, (byte) 0x00);
	}

	public static DataRequest ofIndexPair(int offset, int count) {
		return new DataRequest(offset, count);
	}

	public static DataRequest ofIndexFlag(int offset, boolean enabled) {
		return new DataRequest(offset, enabled);
	}

	public static void handleResponse(Packet packet) {
		// state is set to 1 before parsing, so it is 1 even when decoding fails, and in that case
		// result is not assigned.
		packet.state = 1;
		try {
			PrefixedReader in = new PrefixedReader(packet.payload);
			byte kind = in.readByte();
			switch (kind) {
			case 1: {
				packet.result = ResourceStats.readFull(in);
				break;
			}
			case 2: {
				packet.result = AwardList.readAwards(in);
				break;
			}
			case 3: {
				packet.result = ItemList.readItems(in);
				break;
			}
			case 4: {
				packet.result = SectionList.readSections(in);
				break;
			}
			case 5: {
				packet.result = ResourceStats.readShort(in);
				break;
			}
			case 6: {
				packet.result = ResourceStats.readCompact(in);
				break;
			}
			case 7: {
				packet.result = TeamInfo.readDetailed(in);
				break;
			}
			case 8: {
				packet.result = LabelEntry.readLabels(in);
				break;
			}
			// Unknown reply kinds leave packet.result unassigned.
			default:
				break;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DataRequest requestState() {
		return new DataRequest((byte) 0x01);
	}

	public static DataRequest requestRecords() {
		return new DataRequest((byte) 0x04);
	}

	public static DataRequest requestClearCooldown() {
		return new DataRequest((byte) 0x05);
	}

	public static DataRequest requestAddTry() {
		return new DataRequest((byte) 0x06);
	}

	public static DataRequest requestStages() {
		return new DataRequest((byte) 0x08);
	}

	@Override
	protected final void writePayload(DataOutputStream out, Object... arg1)
			throws IOException {
		byte kind = (Byte) arg1[0];
		out.writeByte(kind);
		switch (kind) {
		case 2:
			byte arg2 = (Byte) arg1[1];
			out.writeByte(arg2);
			break;
		case 3:
			int arg3a = (Integer) arg1[1];
			boolean arg3b = (Boolean) arg1[2];
			out.writeInt(arg3a);
			out.writeBoolean(arg3b);
			break;
		case 7:
			int arg4a = (Integer) arg1[1];
			int arg4b = (Integer) arg1[2];
			out.writeInt(arg4a);
			out.writeInt(arg4b);
			// Kind 7 also records the player's current tile id as targetId while writing.
			this.targetId = GameState.instance.player.tileId;
			break;
		default:
			break;
		}
	}
}

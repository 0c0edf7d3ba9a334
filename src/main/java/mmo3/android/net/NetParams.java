package mmo3.android.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import mmo3.android.archive.Layout;

public final class NetParams extends NetRequest {
	public short sequenceNo = -1;
	public int sid;
	public short mapId;
	public int stamp;
	public int playerId;
	public String uid = "";
	public byte[] payload;
	public boolean secure;

	/**
	 * Frame: int length excluding itself, short sequenceNo, short mapId, int stamp, then the
	 * payload or a single 0 byte. A 10-byte payload gives 22 bytes with a length field of 18. The
	 * uid is not written.
	 */
	public final byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);

		try {
			if (this.uid == null) {
				this.uid = "";
			}

			out.writeInt(0); // Placeholder for length
			out.writeShort(this.sequenceNo);
			out.writeShort(this.mapId);
			out.writeInt(this.stamp);

			if (this.payload != null) {
				out.write(this.payload);
			} else {
				out.writeByte(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			Layout.closeQuietly(out);
			Layout.closeQuietly(baos);
		}

		byte[] data = baos.toByteArray();
		Layout.writeInt(data, data.length - 4, 0); // Write length at front

		return data;
	}
}

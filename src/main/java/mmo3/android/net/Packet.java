package mmo3.android.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import mmo3.android.archive.Layout;

public final class Packet extends Request {
	public short sequenceNo = -1;
	public int appId;
	public short cmdType;
	public int stamp;
	public int clientId;
	public String address = "";
	public byte[] payload;
	public boolean cancelled = false;

	/**
	 * Frame: int length excluding itself, short sequenceNo, short cmdType, int stamp, then the
	 * payload or a single 0 byte. A 10-byte payload gives 22 bytes with a length field of 18. The
	 * address is not written.
	 */
	public final byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);

		try {
			if (this.address == null) {
				this.address = "";
			}

			out.writeInt(0); // Placeholder for length
			out.writeShort(this.sequenceNo);
			out.writeShort(this.cmdType);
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

/*
 * Parses a byte buffer into a header of version, flags and count, followed by count ResourceEntry
 * records.
 */
package mmo3.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import mmo3.android.archive.Layout;

public final class ResourceTable {

	public short version;
	public short flags;
	public byte count;
	public ResourceEntry[] entries;

	// [short][short][byte][[int][int][UTF][UTF][int][int][long] x count]
	public static ResourceTable parse(byte[] buf) {
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		DataInputStream dis = new DataInputStream(bais);
		ResourceTable table = null;
		try {
			short version = dis.readShort();
			short flags = dis.readShort();
			byte count = dis.readByte();
			table = new ResourceTable();
			table.count = count;
			table.version = version;
			table.flags = flags;
			// count is a signed byte, so a table holds at most 127 entries, and a negative count
			// fails here and returns null.
			table.entries = new ResourceEntry[count];
			for (int i = 0; i < count; i++) {
				int id = dis.readInt();
				int prefix = dis.readInt();
				String idname = dis.readUTF();
				String path = dis.readUTF();
				int width = dis.readInt();
				int height = dis.readInt();
				long stamp = dis.readLong();
				ResourceEntry entry = new ResourceEntry();
				entry.id = id;
				entry.amount = prefix;
				entry.width = width;
				entry.height = height;
				entry.stamp = stamp;
				entry.name = idname;
				entry.path = path;
				table.entries[i] = entry;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			Layout.closeQuietly(bais);
			Layout.closeQuietly((InputStream) dis);
		}
		return table;
	}

}

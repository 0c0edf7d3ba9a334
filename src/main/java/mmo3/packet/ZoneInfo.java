/*
 * Decodes a byte-counted list of zones, each a UTF name followed by four ints for position and
 * size.
 */
package mmo3.packet;

import java.io.IOException;

import mmo3.android.stream.PrefixedReader;

public final class ZoneInfo {
	private String zoneName;
	private int zoneX;
	private int zoneY;
	private int width;
	private int height;

	public static ZoneInfo[] readZones(PrefixedReader in) throws IOException {
		// The count is a signed byte, so there are at most 127 zones; a negative byte makes the
		// array allocation throw NegativeArraySizeException.
		ZoneInfo[] list = new ZoneInfo[in.readByte()];
		for (int i = 0; i < list.length; i++) {
			list[i] = new ZoneInfo();
			list[i].zoneName = in.readUTF();
			list[i].zoneX = in.readInt();
			list[i].zoneY = in.readInt();
			list[i].width = in.readInt();
			list[i].height = in.readInt();
		}
		return list;
	}

	public final String getZoneName() {
		return zoneName;
	}

	public final int getZoneX() {
		return zoneX;
	}

	public final int getRank() {
		return zoneY;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}

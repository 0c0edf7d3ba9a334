/*
 * Plain holder for one entry decoded by ItemList.readItems; data keeps the raw bytes.
 */
package mmo3.packet;

public final class ItemEntry {
	public int index;
	public String title;
	public int itemLevel;
	public int rank;
	public int portraitId;
	public byte[] data;
}

/*
 * One entry filled by ResourceTable.parse; amount receives the entry's second int.
 */
package mmo3.packet;

public final class ResourceEntry {

	public int id;
	public int amount;
	public String name;
	public String path;
	public int width;
	public int height;
	public long stamp;

}

/*
 * Plain holder for a point, a radius starting at 20, and an entries list.
 */
package game.android.battle;

import java.util.Vector;

public final class Grid {
	private byte version = 1;
	
	public short x = 0;
	public short y = 0;
	public byte radius = 20;
	public Vector entries = new Vector();
}

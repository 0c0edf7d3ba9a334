/*
 * TreeNode is a tree entry with a parent link, title, size, selection and state fields. read fills
 * only index, parentId, title and depth. On an IOException it prints the trace and still returns
 * the node, with unread fields at their defaults.
 */
package game.android.battle;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class TreeNode {
	public byte          depth = 0;
	public byte         flags = 0;
	public short index = 0;
	public short      parentId = 0;
	public String      title;
	public short  width = 0;
	public  byte align = 0;
	public short height = 0;	
	public TreeNode[] children = null; 
	public boolean selected = false;
	public byte state = 0;
	
	private short offset = 0;
	private byte style = 0;
	public Vector items = new Vector();
	public byte level = 0;
	private int count = 0;

	public static TreeNode read(DataInputStream in) {
		TreeNode node = new TreeNode();

		try {
			node.index = in.readShort();
			node.parentId = in.readShort();
			node.title = in.readUTF();
			node.depth = in.readByte();
		} catch (IOException e) {		
			e.printStackTrace();
		}		
		
		return node;
	}
}

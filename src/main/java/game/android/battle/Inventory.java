/*
 * Keeps an ordered Vector of units and looks them up or removes them by tileId. A unit whose
 * priority2 is 1 is inserted ahead of the first null or priority-0 entry, and any other unit is
 * appended to the end.
 */
package game.android.battle;

import java.util.Vector;

public final class Inventory {
	private int owner = 0;
	public Vector units = new Vector();
	public boolean full = false;
	public byte maxSlots = 0;
	public byte usedSlots = 0;
	public byte limit = 25;

	/**
	 * The byte argument is widened and stored in owner; the slot fields keep their defaults.
	 */
	public Inventory(byte sz) {
		owner = sz;
	}

	/**
	 * Linear scan that returns the first non-null unit with this tileId, or null if none matches.
	 */
	public final mmo3.android.actor.Unit find(int id) {
		for (int i = 0; i < units.size(); i++) {
			mmo3.android.actor.Unit uSt3 = (mmo3.android.actor.Unit) units.elementAt(i);
			if (uSt3 != null && uSt3.tileId == id)
				return uSt3;
		}
		return null;
	}

	public final void add(mmo3.android.actor.Unit item) {

		if (item != null) {
			if (item.priority2 == 1) {
				// Insert before the first empty or priority-0 entry, or at the end.
				int pos = units.size();
				for (int i = 0; i < units.size(); i++) {
					mmo3.android.actor.Unit e = (mmo3.android.actor.Unit) units.get(i);
					if (e != null) {
						if (e.priority2 == 0) {
							pos = i;
							break;
						}
					} else {
						pos = i;
						break;
					}
				}

				// Keeps pos within 0..size, the range insertElementAt accepts. For example, with
				// [A(1), B(0), C(0)], adding D with priority2 1 stops at B, so pos is 1 and the
				// list becomes [A, D, B, C].
				if (pos >= 0) {
					if (pos > units.size()) {
						pos = units.size();
					}
				}

				units.insertElementAt(item, pos);

			} else {
				units.addElement(item);
			}
		}
	}


	public final void removeById(int tileId) {

		for (int i = 0; i < units.size(); i++) {
			mmo3.android.actor.Unit uSt3 = (mmo3.android.actor.Unit) units.elementAt(i);
			if (uSt3.tileId == tileId) {
				units.remove(i);
				// Stepping back after a remove makes the next pass check the element that shifted
				// into slot i, so adjacent units with the same tileId are all removed.
				i--;
			}
		}
	}

}

/*
 * Status reply record parsed from bytes: four ints, a counted list of Npc records, a counted list
 * of int ids and two closing ints. parse always writes into, and returns, the single instance held
 * by ResultDispatcher.
 */
package mmo3.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import mmo3.android.actor.Npc;
import mmo3.android.archive.Layout;

public final class StateData {

	public int leadValue;
	public int nextValue;
	public int type;
	public int count;
	public Npc[] items;
	public int ids_count;
	public int[] ids;
	public int tailValue;
	public int endValue;

	/**
	 * Fills and returns the shared ResultDispatcher.state rather than a new object; its fields are
	 * cleared when reading stops early, with type -1, so that no handler runs.
	 */
	public static StateData parse(final byte[] buf) {
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		DataInputStream dis = new DataInputStream(bais);
		try {
			ResultDispatcher.state.leadValue = dis.readInt();
			ResultDispatcher.state.nextValue = dis.readInt();
			ResultDispatcher.state.type = dis.readInt();
			ResultDispatcher.state.count = dis.readInt();
			// A count below zero or above the bytes left is rejected before the array is
			// allocated; e.g. with 12 bytes left, at most 12 is accepted.
			if (ResultDispatcher.state.count < 0
					|| ResultDispatcher.state.count > dis.available()) {
				throw new IOException("Invalid item count: "
						+ ResultDispatcher.state.count);
			}
			ResultDispatcher.state.items = new Npc[ResultDispatcher.state.count];
			for (int j = 0; j < ResultDispatcher.state.count; j++) {
				Npc npc = Npc.read(dis);
				ResultDispatcher.state.items[j] = npc;
			}

			ResultDispatcher.state.ids_count = dis.readInt();
			// Each id takes 4 bytes, so e.g. with 20 bytes left, at most 5 ids are accepted.
			if (ResultDispatcher.state.ids_count < 0
					|| ResultDispatcher.state.ids_count > dis.available() / 4) {
				throw new IOException("Invalid id count: "
						+ ResultDispatcher.state.ids_count);
			}
			ResultDispatcher.state.ids = new int[ResultDispatcher.state.ids_count];
			for (int n = 0; n < ResultDispatcher.state.ids_count; n++) {
				ResultDispatcher.state.ids[n] = dis.readInt();
			}

			ResultDispatcher.state.tailValue = dis.readInt();
			ResultDispatcher.state.endValue = dis.readInt();

		} catch (IOException ex) {
			// Errors are only printed, and the state is cleared before it is returned.
			ex.printStackTrace();
			clear(ResultDispatcher.state);
		} finally {
			Layout.closeQuietly(bais);
			Layout.closeQuietly((InputStream) dis);
		}
		return ResultDispatcher.state;
	}

	/**
	 * Resets every field and uses empty arrays rather than null, so callers can still read array
	 * lengths after a failed parse.
	 */
	private static void clear(final StateData s) {
		s.leadValue = 0;
		s.nextValue = 0;
		s.type = -1;
		s.count = 0;
		s.items = new Npc[0];
		s.ids_count = 0;
		s.ids = new int[0];
		s.tailValue = 0;
		s.endValue = 0;
	}

}

/*
 * Parses status replies into the shared StateData and calls the single registered listener, the
 * ResultListener of this package, by type: 0 for success, 1 for failure, 2 for done.
 */
package mmo3.packet;

import game.main.Packet;

public final class ResultDispatcher {

	private static ResultListener listener = null;

	static final StateData state = new StateData();

	public static StateData getState() {
		return state;
	}

	private static int lastType = -1;

	public static void setListener(ResultListener listener) {
		ResultDispatcher.listener = listener;
	}

	public static void dispatch(final Packet packet) {
		packet.markResolved();

		StateData state = StateData.parse(packet.payload);

		lastType = state.type;

		if (listener != null) {
			// Any other type, including -1 after a failed parse, calls nothing.
			if (lastType == 0) {
				listener.onSuccess(state);
			}

			if (lastType == 1) {
				listener.onFailure(state);
			}

			if (lastType == 2) {
				listener.onDone();
			}
		}

	}
}

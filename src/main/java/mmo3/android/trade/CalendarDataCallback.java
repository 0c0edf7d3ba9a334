/*
 * Receives the reply to a month request and passes its PetData result to the owning CalendarPage's
 * bindData.
 */
package mmo3.android.trade;

import game.main.Packet;
import game.main.ResultListener;
import mmo3.packet.PetData;

final class CalendarDataCallback implements ResultListener {

	final CalendarPage owner;

	CalendarDataCallback(final CalendarPage page) {
		owner = page;
	}

	@Override
	public final void onResult(final Packet data) {
		final PetData activated = (PetData) data.result;

		owner.bindData(activated);
	}
}

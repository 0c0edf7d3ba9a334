/*
 * On any reply, reloads the owning CalendarPage's current month through loadMonth; the packet is
 * not read.
 */
package mmo3.android.trade;

import game.main.Packet;
import game.main.ResultListener;

final class RefreshCallback2 implements ResultListener {
	
	final CalendarPage owner;

	RefreshCallback2(final CalendarPage calendarPage) {
		owner = calendarPage;
	}

	@Override
	public final void onResult(final Packet receipt) {
		owner.loadMonth();
	}
}

/*
 * Opens the payment form on the UI thread for the pay option at the trade screen's selectedIndex,
 * after setting the user, service URL and pay mode.
 */
package mmo3.android.trade;

import com.lantenor.pay.PayForm;

import game.android.battle.GameState;
import game.main.MainActivity;

final class PayLaunchTask implements Runnable {
	final TradeScreen owner;

	PayLaunchTask(final TradeScreen owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		PayForm.setUser(GameState.uid, true, GameState.serviceUrl);
		PayForm.isUCPay(true);
		// The option's opId is cast to int and passed as text, and the order tag joins serverId,
		// misc and the int-cast currency with underscores: for example server 3, misc 7 and
		// currency 6 give "3_7_6".
		PayForm.launchPay(MainActivity.instance, GameState.gameCode, "" + (int) this.owner.entries[this.owner.selectedIndex].opId,
				GameState.serverId + "_" + this.owner.entries[this.owner.selectedIndex].misc + "_" + (int) this.owner.entries[this.owner.selectedIndex].currency);
	}
}

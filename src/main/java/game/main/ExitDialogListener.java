package game.main;

import android.content.DialogInterface;

import game.android.battle.GameState;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final MainActivity	activity;

	ExitDialogListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dlg, final int idx) {
		dlg.dismiss();
		// -1 is DialogInterface.BUTTON_POSITIVE, which leaves the world (cmd 7, as ExitListener) and
		// finishes and exits after a delay. Otherwise
		// a battle resends the code request for the selected server, and outside battle the screen
		// changes to 1.
		if (-1 == idx) {
			if (GameState.instance != null && GameState.instance.player != null)
				GameView.send(false, new Packet((short) 7));
			MainActivity.instance.finish();
			(new Thread(new DelayedExitRunnable(this))).start();
		} else {
			if (GameState.instance != null && GameState.instance.player != null) {
				final Packet request = Packet.buildCodeRequest(GameState.serverIndex);
				GameView.send(false, request);
			} else
				GameView.sendCommand((byte)1);
		}
	}
}

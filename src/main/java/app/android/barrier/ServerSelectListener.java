/*
 * Applies the server picked from the popup: it closes the dialog, records the index, name, host
 * and looked-up URL in GameState, and updates the page's last-login label.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;
import game.main.MainActivity;

final class ServerSelectListener implements OnSelectListener {
	final PopupDialog serverDialog;
	final LoginPage loginPage;
	ServerSelectListener(LoginPage loginPage, PopupDialog serverDialog) {
		this.loginPage = loginPage;
		this.serverDialog = serverDialog;
	}

	@Override
	public final void onItemSelected(ClickableView source, int index) {
		// The dialog closes before the range check, so an out-of-range index just closes it with
		// nothing changed.
		serverDialog.dispose();
		if (index >= 0 && index < GameState.serverNames.length) {
            // Once a server is chosen, later select-server clicks go through the version request
            // instead of opening the list directly.
            loginPage.needServerChoice = false;
			GameState.serverIndex = (byte)index;
			GameState.selectedServerName = GameState.serverNames[index];
			GameState.serverUrl = GameState.lookupServer(
				GameState.serverAddress = GameState.serverHosts[index]);
			if (GameState.selectedServerName != null && GameState.selectedServerName.trim().length() > 0) {
				loginPage.lastLoginLabel.setPlainText(GameState.selectedServerName);
			} else {
				loginPage.lastLoginLabel.setPlainText(MainActivity.instance.getString(R.string.tip_not_login));
			}
		}
	}

}

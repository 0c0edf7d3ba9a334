/*
 * Turns clicks on the login page's views into actions, choosing by each view's zOrder id, which is
 * the first argument the page passes when it creates each ClickableView. It edits the page's input
 * fields through dialogs, starts a login or registration, and handles server selection. For server
 * selection it either opens the server list at once or first requests version info.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.Packet;

final class LoginButtonListener implements ClickListener {
	/**
	 * The page whose input views, flags and login methods every case below reads or calls.
	 */
	final LoginPage loginPage;
	LoginButtonListener(LoginPage loginPage) {
		this.loginPage = loginPage;
	}

	@Override
	public final void onClick(ClickableView source) {
		// Every button except the service icon plays this sound first.
		if (source.zOrder != 1) {
			SoundManager.playSound(R.raw.audio_11);
		}
		switch (source.zOrder) {
		case 1:
			// The service icon (id 1) closes the page and sends command 1, the same command as
			// LoginPage.handleAction.
			loginPage.dispose();
			GameView.sendCommand((byte) 1);
			break;
		case 2: // modify account
			// Opens an input dialog seeded with the view's current text and caption, and passes
			// the view itself as the last argument. The numeric argument differs per field: 56
			// here, 20 for the password, 4 for the verify code.
			GameView.instance.showInputDialog(
			    (byte)8, loginPage.accountInput.getText(), 
			    loginPage.accountInput.getCaption(), 
			    56, loginPage.accountInput);
			break;
		case 3: // modify password
			GameView.instance.showInputDialog(
		        (byte)24, loginPage.passwordInput.getText(), loginPage.passwordInput.getCaption(), 
		        20, loginPage.passwordInput);
			break;
		case 4: // verify code edit
			GameView.instance.showInputDialog((byte)8,
				loginPage.verifyCodeInput.getText(), loginPage.verifyCodeInput.getCaption(), 4, loginPage.verifyCodeInput);
			break;
		case 5: // Login
			LoginPage.startLogin(loginPage, false);
			break;
		case 6: // register
			LoginPage.startLogin(loginPage, true);
			break;
		case 7: // select server
			// If servers are already loaded and none has been chosen yet, the list opens directly.
			// Otherwise loginRequested marks the version request as list-only, so
			// LoginPage.onResult opens the list on opcode 9 instead of continuing the login.
			if (loginPage.needServerChoice && GameState.serverNames != null) {
				loginPage.updateClipRect();
			} else {
				loginPage.loginRequested = true;
				Packet request = Packet.buildVersionInfo();
				GameState.sendPacket(request, loginPage);
				GameView.send(true, request, true);
			}
			break;
		case 8: // Service
			Layout.openUrl("http://service.example/in?tro/kefulist.do?type=rd");
			break;
		default:
			break;
		}
	}

}

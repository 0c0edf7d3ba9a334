/*
 * Builds the login screen by placing labels, inputs and buttons at fractions of the screen
 * metrics, prefilled from GameState. It validates the credentials, stores them in GameState and
 * sends a version-info packet with itself as the result listener. On opcode 9 the reply either
 * opens the server list (when loginRequested was set by the select-server button) or resolves the
 * chosen server and sends command 7. Any other opcode brings the login button back with a failure
 * tip. GameState and the loginRequested and needServerChoice flags are shared with
 * LoginButtonListener and ServerSelectListener.
 */
package app.android.barrier;

import android.graphics.Canvas;

import com.lantenor.game.uc.R;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import game.android.battle.GameState;
import mmo3.android.ui.PopupDialog;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.TextLabel;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;
import game.main.ResultListener;

public final class LoginPage extends ContainerWidget implements ResultListener {
	private final String serviceUrl = "http://service.example/in?tro/kefulist.do?type=rd";
	private CachedImage background;
	private ClickableView loginButton;
	ClickableView accountInput;
	ClickableView passwordInput;
	ClickableView verifyCodeInput;
	private ImageWidget verifyCodeField;
	private TextLabel loginingLabel;
	TextLabel lastLoginLabel;
	private ClickListener buttonListener;
	/**
	 * Set by the select-server button before it requests version info; onResult clears it and
	 * shows the server list instead of finishing a login.
	 */
	public boolean loginRequested = false;
	/**
	 * Stays true until ServerSelectListener accepts a valid index; while true and names are
	 * loaded, the select-server button opens the list without a network request.
	 */
	public boolean needServerChoice = true;

	public LoginPage() {
		super(12003);
		buttonListener = new LoginButtonListener(this);
		
		background = CachedImage.fromResource(R.drawable.login_background);
		// The first constructor argument is the id LoginButtonListener switches on; the service
		// icon is id 1, placed at the origin.
		ClickableView serviceIcon = new ClickableView(1, 0, 0);
		serviceIcon.setFrameResizing(R.drawable.icon2);
		serviceIcon.resizeToFrame();
		serviceIcon.setSecondaryResizing(R.drawable.icon2_click);
		serviceIcon.setClickListener(buttonListener);
		addChild(serviceIcon);
		
		// Account Id
		int lineY = (ScreenMetrics.usableHeight / 5) << 1;
		ImageWidget idLabel = new ImageWidget(ScreenMetrics.offsetX >> 1, lineY);
		idLabel.setFrameResizing(R.drawable.text_id);
		idLabel.resizeToFrame();
		idLabel.y -= idLabel.height;
		addChild(idLabel);
		
		// The head sits two gapX units right of the label and is centred on it vertically, e.g.
		// label height 40 and head height 30 move it down 5.
		ImageWidget accountHead = new ImageWidget(idLabel.x + idLabel.width + (Layout.gapX << 1), idLabel.y);
		accountHead.setFrameResizing(R.drawable.blank_login_head);
		accountHead.resizeOverlayToFrame();
		accountHead.y += ((idLabel.height - accountHead.height) >> 1);
		addChild(accountHead);
		// The input continues the head to its right, and its bottom is aligned with the head's
		// bottom.
		accountInput = new ClickableView(2, accountHead.x+accountHead.width, accountHead.y);
		accountInput.setFrameResizing(R.drawable.blank_login_tail);
		accountInput.resizeOverlayToFrame();
		accountInput.y += (accountHead.height - accountInput.height);
		accountInput.setCaption(MainActivity.instance.getString(R.string.register_input_name));
		accountInput.setClickListener(buttonListener);
		addChild(accountInput);
		
		// Password
		lineY = (ScreenMetrics.usableHeight * 9) >> 4;
		ImageWidget pwLabel = new ImageWidget(ScreenMetrics.offsetX >> 1, lineY);
		pwLabel.setFrameResizing(R.drawable.text_pwd);
		pwLabel.resizeToFrame();
		pwLabel.y -= pwLabel.height;
		addChild(pwLabel);
		
		ImageWidget passwordHead = new ImageWidget(pwLabel.x + pwLabel.width + (Layout.gapX << 1), pwLabel.y);
		passwordHead.setFrameResizing(R.drawable.blank_login_head);
		passwordHead.resizeOverlayToFrame();
		passwordHead.y += ((pwLabel.height - passwordHead.height) >> 1);
		addChild(passwordHead);
		passwordInput = new ClickableView(3, passwordHead.x+passwordHead.width, passwordHead.y);
		passwordInput.setFrameResizing(R.drawable.blank_login_tail);
		passwordInput.resizeOverlayToFrame();
		passwordInput.y += (passwordHead.height - passwordInput.height);
		passwordInput.enableDisplayText();
		passwordInput.setCaption(MainActivity.instance.getString(R.string.register_input_pwd));
		passwordInput.setClickListener(buttonListener);
		addChild(passwordInput);
		
		// With a verify-code image of positive size, both rows move up to fixed fractions of
		// offsetY to make room. Each head is placed first, and the input and label positions are
		// derived from the head's new y.
		if (GameState.verifyCodeImage != null &&
			GameState.verifyCodeImage.getWidth() > 0 &&
			GameState.verifyCodeImage.getHeight() > 0) {
			accountHead.y = (ScreenMetrics.offsetY >> 1) + Layout.gapY;
			accountInput.y = accountHead.y + accountHead.height - accountInput.height;
			idLabel.y = accountHead.y + ( (accountHead.height - idLabel.height) >> 1);
			
			passwordHead.y = (ScreenMetrics.offsetY * 3 >> 2);
			passwordInput.y = passwordHead.y + passwordHead.height - passwordInput.height;
			pwLabel.y = passwordHead.y + ( (passwordHead.height - pwLabel.height) >> 1);
			
			lineY = (ScreenMetrics.offsetY);
			ImageWidget imageLabel = new ImageWidget((ScreenMetrics.offsetX >> 1), lineY,
					pwLabel.width, pwLabel.height);
			imageLabel.setFrameResizing(R.drawable.verifycode);
			imageLabel.disableStretch();
			addChild(imageLabel);
			
			// The verify-code input matches the width of the password head plus input, and the
			// label's height.
			verifyCodeInput = new ClickableView(4, passwordHead.x,
					imageLabel.y, passwordHead.width+passwordInput.width, imageLabel.height);
			verifyCodeInput.setBgColor(-3093328);
			verifyCodeInput.setCaption(MainActivity.instance.getString(R.string.tip_input_verify_code));
			verifyCodeInput.setClickListener(buttonListener);
			addChild(verifyCodeInput);
			
			// The code image goes below the input, separated by twice gapY.
			verifyCodeField = new ImageWidget(verifyCodeInput.x, verifyCodeInput.y+verifyCodeInput.height+(Layout.gapY << 1));
			verifyCodeField.setFrameWithFlags(GameState.verifyCodeImage, true, false);
			verifyCodeField.resizeToFrame();
			verifyCodeField.setBgColor(-1);
			addChild(verifyCodeField);
		}
		
		// Login Button
		loginButton = new ClickableView(5, ScreenMetrics.offsetX, ScreenMetrics.usableHeight * 2 / 3);
		loginButton.setFrameResizing(R.drawable.button_login);
		loginButton.setOverlayResizing(R.drawable.login);
		loginButton.setSecondaryResizing(R.drawable.button_login_click);
		loginButton.resizeToFrame();
		loginButton.x -= (loginButton.width >> 1);
		loginButton.setClickListener(buttonListener);
		addChild(loginButton);
		
		// Covers the same rectangle as the login button and stays hidden until login swaps the
		// two.
		loginingLabel = new TextLabel(loginButton.x, loginButton.y, loginButton.width, loginButton.height);
		loginingLabel.setText(MainActivity.instance.getString(R.string.tip_logining), -13753339);
		addChild(loginingLabel);
		loginingLabel.setActive(false);
		
		
		// Last Login
		TextLabel label = new TextLabel(ScreenMetrics.offsetX, (ScreenMetrics.usableHeight * 51) >> 6);
		label.setPlainText(MainActivity.instance.getString(R.string.last_login));
		label.x -= label.width;
		addChild(label);
		lastLoginLabel = new TextLabel(ScreenMetrics.offsetX, label.y, ScreenMetrics.offsetX/3, Layout.rowHeight);
		addChild(lastLoginLabel);
		
		// Register Button
		ClickableView registerButton = new ClickableView(6, ScreenMetrics.offsetX * 3 >> 2, 
			ScreenMetrics.usableHeight * 7 >> 3);
		registerButton.setFrameResizing(R.drawable.button_login2);
		registerButton.setOverlayResizing(R.drawable.text_register);
		registerButton.setSecondaryResizing(R.drawable.button_login2_click);
		registerButton.resizeToFrame();
		registerButton.x -= registerButton.width;
		registerButton.setClickListener(buttonListener);
		addChild(registerButton);
		
		// Select Server Button
		ClickableView selectServerButton = new ClickableView(7, ScreenMetrics.offsetX * 5 >> 2, 
			registerButton.y);
		selectServerButton.setFrameResizing(R.drawable.button_login2);
		selectServerButton.setOverlayResizing(R.drawable.text_repalce_region);
		selectServerButton.setSecondaryResizing(R.drawable.button_login2_click);
		selectServerButton.resizeToFrame();
		selectServerButton.setClickListener(buttonListener);
		addChild(selectServerButton);
		
		// Only non-blank stored credentials are prefilled.
		if (GameState.userId != null && GameState.userId.trim().length() > 0) {
			accountInput.setPlainText(GameState.userId);
		}
		
		if (GameState.userPassword != null && GameState.userPassword.trim().length() > 0) {
			passwordInput.setPlainText(GameState.userPassword);
		}
		
		// show the last used server
		if (GameState.selectedServerName != null && GameState.selectedServerName.trim().length() > 0) {
			lastLoginLabel.setPlainText(GameState.selectedServerName);
		} else {
			lastLoginLabel.setPlainText(MainActivity.instance.getString(R.string.tip_not_login));
		}
	}
	
	// lets the button listener reach the private login method
	static void startLogin(LoginPage loginPage, boolean register) {
		loginPage.login(register);
	}
	
	/**
	 * Registration opens RegisterPage and returns. Otherwise the account, then the password, must
	 * be non-blank, and the first blank one shows a tip and stops the login.
	 */
	private void login(boolean register) {
		if (register) {
			// Enter the register page
			new RegisterPage().show();
		} else {
			String name = accountInput.getText();
			if (name == null || name.trim().length() <= 0) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_account_null));
				return;
			} else {
				String password = passwordInput.getText();
				if (password == null || password.trim().length() <= 0) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_password_null));
					return;
				} else {
					// The credentials are written to GameState before saveSettings. A blank verify
					// code leaves any earlier extraLoginInfo unchanged.
					GameState.userId = name;
					GameState.userPassword = password;
					if (verifyCodeInput != null) {
						String extraCode = verifyCodeInput.getText();
						if (extraCode == null) extraCode = "";
						if (extraCode.length() > 0) {
							GameState.extraLoginInfo = extraCode;
						}
					}
					GameState.saveSettings();
					if (GameState.autoLogin) {
						GameState.autoLogin = true;
						GameState.autoLoginPending = false;
					}
					// Hides the button behind the logining label until onResult restores it, so
					// the login cannot be clicked twice.
					loginingLabel.setActive(true);
					loginButton.setActive(false);
					Packet request = Packet.buildVersionInfo();
					// Registers this page so onResult gets the reply; this path passes false to
					// send, while the select-server path passes true.
					GameState.sendPacket(request, this);
					GameView.send(false, request, true);
				}
			}
		}
	}
	/**
	 * Shows the server names in a popup whose ServerSelectListener disposes the dialog on
	 * selection.
	 */
	final void updateClipRect() {
		PopupDialog dialog = new PopupDialog((byte) 0);
		dialog.setText(MainActivity.instance.getString(R.string.server_list));
		dialog.showSelectionList(GameState.serverNames, 
			new ServerSelectListener(this, dialog));
		dialog.show();
	}
	@Override
	public final void onUpdate() {
		super.onUpdate();
		// Releases and clears the background after the first update, so drawBackground only draws
		// it before that.
		if (background != null) {
			background.release();
			background = null;
		}
	}
	@Override
	public final void drawBackground(Canvas canvas) {
		if (background != null) {
			// Stretches the nine-patch over the whole usable area.
			background.drawNinePatch(canvas, 0, 0, 
				ScreenMetrics.usableWidth, ScreenMetrics.usableHeight,
				ScreenMetrics.paint);
		}
	}
	
	// ResultListener
	@Override
	public final void onResult(Packet response) {
		// A null response is ignored. Any opcode other than 9 shows a network failure message
		// and brings the login button back.
		if (response != null) {
			switch (response.opcode) {
			case 9:
				// In the list-only case, the login button and label stay as they are and only a
				// non-empty list is shown.
				if (loginRequested) {
					loginRequested = false;
					if (GameState.serverNames != null && GameState.serverNames.length > 0) {
						updateClipRect();
					}
					break;
				}
				loginingLabel.setActive(false);
				loginButton.setActive(true);
				
				// A blank saved name falls back to index 0, taking names[0] and hosts[0].
				// Otherwise a linear scan matches the name, and if nothing matches the previous
				// index and URL are kept. serverNames and serverHosts are parallel arrays.
				if (GameState.selectedServerName == null || 
						"".equals(GameState.selectedServerName.trim())) {
					GameState.serverIndex = 0;
					GameState.selectedServerName = GameState.serverNames[0];
					GameState.serverUrl = GameState.lookupServer(GameState.serverAddress = GameState.serverHosts[0]);
				} else {
					for (int i = 0; i < GameState.serverNames.length; ++i) {
						if (GameState.selectedServerName.equals(GameState.serverNames[i])) {
							GameState.serverIndex = (byte)i;
							GameState.serverUrl = GameState.lookupServer(GameState.serverAddress = GameState.serverHosts[i]);
						}
					}
				}
				GameView.sendCommand((byte) 7);
				break;
			default:
				loginingLabel.setActive(false);
				loginButton.setActive(true);
				GameView.instance.showTip(MainActivity.instance.getString(R.string.tip_fail_to_net));
				break;
			}
		}
	}
	@Override
	public final void show() {
		super.show();
		// With loginMode 1, showing the page goes straight to registration.
		if (GameState.loginMode == 1) {
			login(true);
		}
	}
	@Override
	public final void handleAction() {
		GameView.sendCommand((byte) 1);
	}
}

/*
 * Handles every click on RegisterPage, switching on the clicked view's zOrder. Field clicks open
 * an input dialog bound to that field, and the checkbox toggles the email row. The register click
 * checks the entered values in order and stops at the first failure with a tip. Only when every
 * check passes are the values copied into GameState and a register packet sent.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.archive.SoundManager;
import game.android.battle.GameState;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;
import game.main.Packet;

final class RegisterPageListener implements ClickListener 
{
	final RegisterPage page;
	
	RegisterPageListener(RegisterPage newPage) {
		this.page = newPage;
	}
		
	@Override
	public final void onClick(ClickableView btn) {
		// The sound plays only for id 1, ahead of the dispatch.
		if (btn.zOrder == 1) {									
			SoundManager.playSound(R.raw.audio_11);
		}
		switch (btn.zOrder) {
		case 1:
			page.handleAction();
			break;	
		case 2:
			// Each dialog is seeded with the field's current text and caption and targets the
			// field itself. The limits 18 and 20 passed for the account and password dialogs match
			// the upper bounds checked in case 7, and the email dialog gets 50.
			GameView.instance.showInputDialog((byte) 8, this.page.accountInput.getText(),this.page.accountInput.getCaption(), 18, this.page.accountInput);
			break;
		case 3:
			GameView.instance.showInputDialog((byte) 24, this.page.passwordInput.getText(),this.page.passwordInput.getCaption(), 20, this.page.passwordInput);
			break;
		case 4:
			GameView.instance.showInputDialog((byte) 24, this.page.confirmPasswordInput.getText(),this.page.confirmPasswordInput.getCaption(), 20, this.page.confirmPasswordInput);
			break;
		case 5:
			// Flips hidden and sets both email widgets active when hidden becomes true. The tip
			// then moves up to 1.5 × offsetY with the with-email text, or down to two thirds of
			// the height with the no-email text.
			boolean showEmail = !this.page.emailCheckbox.hidden;
			this.page.emailCheckbox.setHidden(showEmail);
			this.page.emailLabel.setActive(showEmail);
			this.page.emailInput.setActive(showEmail);	
			if (showEmail) {
				this.page.registerTipText.y = (ScreenMetrics.offsetY * 3) >> 1;							
				this.page.registerTipText.setPlainText(MainActivity.instance.getString(R.string.tip_register_ps_with_email_cn));
			} else {
				this.page.registerTipText.y = (ScreenMetrics.usableHeight * 2) / 3;						
				this.page.registerTipText.setPlainText(MainActivity.instance.getString(R.string.tip_register_ps_without_email_cn));
			}
			this.page.registerTipText.width  = ScreenMetrics.offsetX;								
			break;
		case 6:
			GameView.instance.showInputDialog((byte) 8, this.page.emailInput.getText(),this.page.emailInput.getCaption(), 50, this.page.emailInput);
			break;
		case 7:
			this.page.accountName = this.page.accountInput.getText();
			// Account length is checked on the trimmed text (4–18), so "  abc  " fails at 3, but
			// isValidInput below receives the untrimmed string.
			if(this.page.accountName == null || this.page.accountName.trim().length() < 4 || this.page.accountName.trim().length() > 18 ) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.register_id_failed));
				return;
			}
			if(!Layout.isValidInput(this.page.accountName)) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.register_id_failed));
				return;
			}
			this.page.password = this.page.passwordInput.getText();
			// Password length (6–20) is checked without trimming; after that the password must
			// differ from the account and equal the confirmation.
			if(this.page.password == null || this.page.password.length() < 6 || this.page.password.length() > 20) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.register_pwd_failed_1));
				return;
			}
			if(!Layout.isValidInput(this.page.password)) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.register_pwd_failed_1));
				return;
			}
			if(this.page.accountName.equals(this.page.password)) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.register_pwd_failed_2));
				return;
			}
			String confirmPassword = this.page.confirmPasswordInput.getText();
			if(!this.page.password.equals(confirmPassword)) {
				GameView.instance.showTip(MainActivity.instance.getString(R.string.register_pwd_failed_3));
				return;
			}
			// Checked only when optionalInput has been set.
			if(this.page.optionalInput != null) {
				this.page.optionalValue = this.page.optionalInput.getText();
				if (this.page.optionalValue == null || this.page.optionalValue.trim().length() < 6) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.register_pwd_failed_3));
					return;
				}
			}
			// Email is required and must pass isValidEmail only while the checkbox's hidden flag
			// is set.
			if (this.page.emailCheckbox != null && this.page.emailCheckbox.hidden) {
				this.page.emailValue = this.page.emailInput.getText();
				if (this.page.emailValue == null || !Layout.isValidEmail(this.page.emailValue)) {
					GameView.instance.showTip(MainActivity.instance.getString(R.string.register_email_failed));
					return;
				}
			}
			// A blank value leaves the earlier GameState value in place, so savedEmail can still
			// hold an address from a previous attempt.
			if(this.page.accountName != null && !"".equals(this.page.accountName.trim())) {
				GameState.userId = this.page.accountName;
			}
			if(this.page.password != null && !"".equals(this.page.password.trim())) {
				GameState.userPassword = this.page.password;
			}
			if(this.page.optionalValue != null && !"".equals(this.page.optionalValue.trim())) {
				GameState.savedOptionalValue = this.page.optionalValue;
			}
			if(this.page.emailValue != null && !"".equals(this.page.emailValue.trim())) {
				GameState.savedEmail = this.page.emailValue;
			}
			// The boolean argument is true only when savedEmail is non-empty and valid; the third
			// and fifth arguments are always empty strings.
			Packet pk = Packet.createRegisterRequest(this.page.accountName, this.page.password, "", GameState.savedEmail != null && !"".equals(GameState.savedEmail) && Layout.isValidEmail(GameState.savedEmail), "");
			GameView.sendPackets(true, new Packet[] { pk }, true);
			break;
		}
	}
}

/*
 * Handles TitleScreen's buttons by zOrder after playing a click sound: 1 logs in or opens the UC
 * center, and 8 and 9 toggle brightness and sound.
 */
package app.android.barrier;

import com.lantenor.passport.LoginSdkUC;
import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.MainActivity;

final class TitleButtonListener implements ClickListener {
	final TitleScreen screen;

	TitleButtonListener(TitleScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(ClickableView who) {
		SoundManager.playSound(R.raw.audio_11);
		switch (who.zOrder) {
		case 1:
			// loginState keeps its initial -10 until UcLoginCallback records a login, so a press
			// before that flags pendingLogin and starts the version check.
			if (TitleScreen.loginState == -10) {
				this.screen.pendingLogin = true;
				this.screen.checkVersion();
			} else {
				LoginSdkUC.enterUCCenter(MainActivity.instance, 3, 503911,
						1703, 2);
			}
			break;
		case 8:
			// The icon's hidden flag is flipped first and then read back, so hidden equals the
			// negated setting, matching how TitleScreen's constructor sets it.
			this.screen.findChildById(8).setHidden(
					!this.screen.findChildById(8).hidden);
			MainActivity.instance
					.setBrightnessDimmed(!this.screen.findChildById(8).hidden);
			break;
		case 9:
			// Same toggle-then-read order for sound.
			this.screen.findChildById(9).setHidden(
					!this.screen.findChildById(9).hidden);
			SoundManager.setEnabled(!this.screen.findChildById(9).hidden);
			break;
		}
	}
}

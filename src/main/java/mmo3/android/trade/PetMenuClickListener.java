/*
 * Routes clicks on the GM feedback panel's buttons by zOrder, after playing a click sound.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import game.main.GameView;
import game.main.MainActivity;

final class PetMenuClickListener implements ClickListener
{
	final GmFeedbackPanel owner;

	PetMenuClickListener(GmFeedbackPanel panel)
	{
		this.owner = panel;
	}

	@Override
	public final void onClick(ClickableView b)
	{
		// The click sound is played before the click is handled.
		SoundManager.playSound(R.raw.audio_11);

		// zOrder 1 opens the type menu, 2 opens text input, and 3 submits the issue. Any other
		// value only plays the sound.
		switch (b.zOrder)
		{
		case 1:
			GmFeedbackPanel.showTypeMenu(this.owner);
			break;
		case 2:
			GameView view = GameView.instance;
			String text = this.owner.adviceLabel.getText();
			String title = (MainActivity.instance).getString(R.string.tip_gm_input_advice);
			GmInputCallback listener = new GmInputCallback(this);
			// The input is seeded with the current advice text and passes 250. GmInputCallback
			// writes the result back into adviceLabel.
			view.showTextInput(text, title, 250,listener);
			break;
		case 3:
			GmFeedbackPanel.submitIssue(this.owner);
			break;
		default:
			break;
		}
	}
}

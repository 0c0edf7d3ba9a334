/*
 * Handles the speaker menu entry. After closing the menu it either toggles the speaker flag
 * directly or, when turning it on would have no targets, shows a confirmation tip first.
 */
package mmo3.android.chatinput;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;

import game.android.battle.GameState;
import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.OnSelectListener;

final class SpeakerToggleListener implements OnSelectListener {
    SpeakerToggleListener(ChatInputBar panel) {
        super();
        this.owner = panel;
    }

    @Override
    public final void onItemSelected(ClickableView widget, int index) {
        this.owner.menuPopup.dispose();
        ChatInputBar.clearMenuState(this.owner);
        // Confirmation is needed only when turning the speaker on while countSpeakerTargets() is
        // zero or less; turning it off always toggles straight away.
        boolean needConfirm = !this.owner.speakerOn && GameState.instance.player.countSpeakerTargets() <= 0;
        if (needConfirm) {
            MainActivity.instance.runOnUiThread(this.owner.updateRunnable);
            GameView gameView = GameView.instance;
            MainActivity mainActivity = MainActivity.instance;
            UcInitState ucInitState = GameResources.toaster;
            // The dialog's SpeakerTipCallback later resets speakerOn to false.
            GameView.showConfirmDialog(mainActivity.getString(R.string.use_speaker_tip), new SpeakerTipCallback(this));
        } else {
            MainActivity.instance.runOnUiThread(new ToggleSpeakerTask(this));
        }
    }

    final ChatInputBar owner;
}

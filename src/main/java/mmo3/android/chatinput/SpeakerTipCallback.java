/*
 * When the speaker tip dialog ends, posts a TipHideTask to the UI thread, which turns the speaker
 * off again.
 */
package mmo3.android.chatinput;

import mmo3.android.ui.list.BaseStateListener;
import game.main.MainActivity;

final class SpeakerTipCallback extends BaseStateListener {
    SpeakerTipCallback(SpeakerToggleListener listener) {
        super();
        this.owner = listener;
    }

    @Override
    public final void onEnd() {
        MainActivity.instance.runOnUiThread(new TipHideTask(this));
    }

    final SpeakerToggleListener owner;
}

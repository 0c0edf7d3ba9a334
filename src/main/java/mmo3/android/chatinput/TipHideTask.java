/*
 * Forces the chat bar's speaker off after the tip dialog ends, then syncs and redraws the speaker
 * button, reaching the bar through listener.owner.owner.
 */
package mmo3.android.chatinput;

final class TipHideTask implements Runnable {
    TipHideTask(SpeakerTipCallback listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.owner.owner.speakerOn = false;
        this.listener.owner.owner.speakerButton.setSelected(this.listener.owner.owner.speakerOn);
        this.listener.owner.owner.speakerButton.invalidate();
    }

    final SpeakerTipCallback listener;
}

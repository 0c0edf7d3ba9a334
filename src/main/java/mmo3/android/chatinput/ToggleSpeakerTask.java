/*
 * Flips the chat bar's speakerOn flag and makes the speaker button's selected state match it, on
 * the UI thread.
 */
package mmo3.android.chatinput;

final class ToggleSpeakerTask implements Runnable {
    ToggleSpeakerTask(SpeakerToggleListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.owner.speakerOn = !this.owner.owner.speakerOn;
        this.owner.owner.speakerButton.setSelected(this.owner.owner.speakerOn);
    }

    final SpeakerToggleListener owner;
}

/*
 * Appends an image to the chat input by its int value when run, but only while the text is shorter
 * than 50 characters.
 */
package mmo3.android.chatinput;

final class InputLengthTask implements Runnable {
    final int value;

    InputLengthTask(FaceSelectListener handler, int value) {
        super();
        this.handler = handler;
        this.value = value;
    }

    @Override
    public final void run() {
        if (this.handler.owner.inputField.getText().length() < 50) {
            this.handler.owner.inputField.appendImage(this.value);
        }
    }

    final FaceSelectListener handler;
}

/*
 * Configures the screen's chatInput from values captured at construction and then shows it.
 * Nothing is applied until run is called.
 */
package game.main;

import mmo3.android.chatinput.TextEntryListener;
import mmo3.android.ui.list.TextLabel;

final class TextInputTask implements Runnable {
    final GameView screen;
    final boolean visible;
    final byte mode;
    final byte level;
    final int value;
    final String title;
    final String subtitle;
    final TextLabel entry;
    final TextEntryListener info;
    final Object[] params;

    TextInputTask(GameView gameView, boolean visible, byte mode, byte level, int value, String title, String subtitle, TextLabel entry, TextEntryListener info, Object[] params) {
        this.screen = gameView;
        this.visible = visible;
        this.mode = mode;
        this.level = level;
        this.value = value;
        this.title = title;
        this.subtitle = subtitle;
        this.entry = entry;
        this.info = info;
        this.params = params;
    }

    @Override
    public final void run() {
        // The visible flag goes to setSingleLineMode, not to visibility; the input is made visible
        // at the end of run in every case.
        screen.chatInput.setSingleLineMode(visible);
        screen.chatInput.setMode(mode);
        screen.chatInput.setInputType(level, value);
        // title and subtitle become the text and hint; entry becomes the send listener, info the
        // change listener, and params the extra arguments.
        screen.chatInput.setTextAndHint(title, subtitle);
        screen.chatInput.setSendListener(entry);
        screen.chatInput.setChangeListener(info);
        screen.chatInput.setExtraArgs(params);
        // bringToFront and setVisibility(0) run last, after every setter, so the input is already
        // configured when it is brought forward.
        screen.chatInput.bringToFront();
        screen.chatInput.setVisibility(0);
    }
}

package app.android.barrier;

import game.main.GameView;
import mmo3.android.ui.list.FinishListener;

/**
 * The full chat (HUD token 35) closed: the HUD's feature row and its menu button, which the chat
 * took away, are back as they were before it, and the HUD, which GameView.resetView set inactive
 * while the chat was shown, takes touches again (resetView once more, with the chat gone).
 */
final class ChatCloseListener implements FinishListener {
    final ChatInfo panel;
    final boolean barActive;
    final boolean menuActive;

    ChatCloseListener(ChatInfo panel) {
        this.panel = panel;
        this.barActive = panel.bottomBar.isActive();
        this.menuActive = panel.menuButton.isActive();
    }

    @Override
    public final void onFinish() {
        this.panel.bottomBar.setActive(this.barActive);
        this.panel.menuButton.setActive(this.menuActive);
        GameView.resetView();
    }
}

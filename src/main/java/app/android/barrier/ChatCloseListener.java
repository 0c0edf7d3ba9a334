package app.android.barrier;

import mmo3.android.ui.list.FinishListener;

/**
 * The full chat (HUD token 35) closed: the HUD's feature row and its menu button, which the chat
 * took away, are back as they were before it.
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
    }
}

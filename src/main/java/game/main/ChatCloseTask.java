package game.main;

/**
 * Hides the info panel when run.
 */
final class ChatCloseTask implements Runnable {
    final GameView screen;

    ChatCloseTask(GameView gameView) {
        this.screen = gameView;
    }

    @Override
    public final void run() {
        screen.chatInput.setVisibility(8);
    }
}

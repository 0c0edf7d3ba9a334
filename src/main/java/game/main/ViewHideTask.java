package game.main;

/**
 * Hides the info panel when run.
 */
final class ViewHideTask implements Runnable {
    final GameView screen;

    ViewHideTask(GameView gameView) {
        this.screen = gameView;
    }

    @Override
    public final void run() {
        screen.infoPanel.setVisibility(8);
    }
}

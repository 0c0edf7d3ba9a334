package game.main;

import mmo3.android.screen.TouchDispatcher;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.StateListener2;

final class BattleEnterListener implements StateListener2 {
	final GameView	view;
	final ContainerWidget	widget;

	BattleEnterListener(final GameView gameView, final ContainerWidget container) {
		view = gameView;
		widget = container;
	}

	@Override
	public final void onEnd() {
		// Removes its container from touch dispatch when the state ends. It never blocks other
		// states.
		TouchDispatcher.removeLayer(widget);
	}

	@Override
	public final boolean isBlocking() {
		return false;
	}
}

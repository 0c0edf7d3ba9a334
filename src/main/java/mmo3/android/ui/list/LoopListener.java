package mmo3.android.ui.list;

/** Listener interface used by {@link MarqueeView}s. The {@link #onLoop()} method is 
 * called each time the text has scrolled through once. */
public interface LoopListener {
	/**
	 * Called from afterEvents once per pass, just before the offset wraps to -gap.
	 */
	void onLoop();
}

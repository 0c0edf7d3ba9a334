package mmo3.android.ui.list;

/** 
 * Notified when a {@link KineticPanel KineticPanel's} content is scrolled to its bottom.
 */
public interface StateListener {
	/**
	 * Drags pass true only on first reaching the bottom and false afterwards. Arrow clicks always
	 * pass true.
	 */
	void onStateChanged(boolean notified);
}

package mmo3.android.ui.list;

/** Receives integer values. */
public interface IntListener {
	/**
	 * SeekHandler sends live values only to listeners that extend ProgressCallback.
	 */
	void onValue(int value);
}

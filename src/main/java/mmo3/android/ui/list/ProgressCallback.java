package mmo3.android.ui.list;

/**
 * Sequel to {@link IntListener} for use in {@link StepSlider StepSliders}. Differs from
 * {@link IntListener} in that a class extending {@link ProgressCallback} must implement
 * only one method - {@link #applyValue(int)}.
 */
public abstract class ProgressCallback implements IntListener {
	/**
	 * Final, so every value arriving through IntListener goes to applyValue.
	 */
	@Override
	public final void onValue(int value) {
		applyValue(value);
	}
	
	public abstract void applyValue(int value);
}

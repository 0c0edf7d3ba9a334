package mmo3.android.ui.list;

/**
 * Touch handler for a StepSlider. Press and drag move the knob and report the value live; release
 * commits it through the owner.
 */
final class SeekHandler implements TouchListener {
	
	final StepSlider owner;

	SeekHandler(StepSlider owner) {
		this.owner = owner;
		// A release with no earlier press passes minValue as the previous value.
		lastPosition = this.owner.minValue;
	}

	/** {@link StepSlider#value value} captured at the last {@link #onPress(ClickableView, int, int) onPress}, passed on release as the previous value. */
	private int lastPosition;
	
	@Override
	public final void onPress(ClickableView view, int x, int y) {
		lastPosition = owner.value;
		
		// Offset is measured from the bar's left edge and clamped to 0..width. Example: minValue
		// 0, maxValue 10, width 200 and offset 50 give round(2.5) = 3.
		int offset = x - owner.scrollBar.getAbsolutePosition()[0];
		
		// normalize 'offset' into range of 0 - owner.scrollBar.width
		offset = offset < 0 ? 0 : ( offset > owner.scrollBar.width ? owner.scrollBar.width : offset );
		
		// update visible part of owner.scrollBar.overlayImage
		owner.scrollBar.setOverlayClipRight(owner.scrollBar.width - offset);
		
		// move the knob over there
		owner.knob.x = owner.scrollBar.x + offset - (owner.knob.width >> 1);
		
		// update 'value', based on 'offset'
		int value = Math.round((owner.maxValue - owner.minValue) * offset * 1.0f / owner.scrollBar.width + owner.minValue);
		
		if (owner.valueLabel != null) {
			owner.valueLabel.setPlainText(StepSlider.emptyLabel + value);
			// Centres the label over the knob: offset plus half the difference between knob and
			// label width.
			owner.valueLabel.x = owner.track.x + offset + ((owner.knob.width - owner.valueLabel.width) >> 1);
		}
		
		// Listeners that are not a ProgressCallback get no value during press or drag.
		if (owner.listener != null && (owner.listener instanceof ProgressCallback)) {
			((ProgressCallback)owner.listener).applyValue(value);
		}
	}

	@Override
	public final void onDrag(ClickableView view, int x, int y, int pointerId, boolean flag) {
		int offset = x - owner.scrollBar.getAbsolutePosition()[0];
		
		// normalize 'offset' into range of 0 - owner.scrollBar.width
		offset = offset < 0 ? 0 : ( offset > owner.scrollBar.width ? owner.scrollBar.width : offset );
		
		// update visible part of owner.scrollBar.overlayImage
		owner.scrollBar.setOverlayClipRight(owner.scrollBar.width - offset);
		
		// move the knob over there
		owner.knob.x = owner.scrollBar.x + offset - (owner.knob.width >> 1);
		
		// update 'value', based on 'offset'
		int value = Math.round((owner.maxValue - owner.minValue) * offset * 1.0f / owner.scrollBar.width + owner.minValue);
		
		if (owner.valueLabel != null) {
			owner.valueLabel.setPlainText(StepSlider.emptyLabel + value);
			owner.valueLabel.x = owner.track.x + offset + ((owner.knob.width - owner.valueLabel.width) >> 1);
		}
		
		if (owner.listener != null && (owner.listener instanceof ProgressCallback)) {
			((ProgressCallback)owner.listener).applyValue(value);
		}
	}

	@Override
	public final void onRelease(ClickableView view, int x, int y, boolean dragged,
			boolean pressed) {
		int offset = x - owner.scrollBar.getAbsolutePosition()[0];
		// normalize 'offset' into range of 0 - owner.scrollBar.width
		offset = offset < 0 ? 0 : ( offset > owner.scrollBar.width ? owner.scrollBar.width : offset );
		// update 'value', based on 'offset'
		int value = Math.round(offset * (owner.maxValue - owner.minValue) * 1.0f / owner.scrollBar.width + owner.minValue);
		// Release does not move the knob or label. It only commits the value together with the one
		// captured at press.
		owner.applyValue(value, lastPosition);
	}
}

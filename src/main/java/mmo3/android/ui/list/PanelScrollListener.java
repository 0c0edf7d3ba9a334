/*
 * Turns a click on a KineticPanel scroll arrow into a one-page auto-scroll target: a view with
 * zOrder 1 raises targetOffset, capped at 0, and any other view lowers it, floored at the
 * content's bottom offset; the panel's updateScroll then steps toward it.
 */
package mmo3.android.ui.list;

/** Scrolls a {@link KineticPanel} by one page when its top arrow (id 1) or bottom arrow is clicked. */
final class PanelScrollListener implements ClickListener {
	
	final KineticPanel owner;

	PanelScrollListener(KineticPanel context) {
		this.owner = context;
	}

	@Override
	public final void onClick(ClickableView button) {
		// animate scroll forward or reverse
		if (button.zOrder == 1) {
			// A pending target is extended rather than restarted, so quick clicks stack pages:
			// with height 200 and vertical padding 10+10, offset -500 targets -320, and a second
			// click targets -140.
			if (owner.targetOffset != Integer.MAX_VALUE) {
				owner.targetOffset = owner.targetOffset + owner.height - owner.padding[1] - owner.padding[3];
			} else {
				owner.targetOffset = owner.scrollOffset + owner.height - owner.padding[1] - owner.padding[3];
			}
			if (owner.targetOffset > 0) {
				owner.targetOffset = 0;
			}
		} else {
			if (owner.targetOffset != Integer.MAX_VALUE) {
				owner.targetOffset = owner.targetOffset - owner.height + owner.padding[1] + owner.padding[3];
			} else {
				owner.targetOffset = owner.scrollOffset - owner.height + owner.padding[1] + owner.padding[3];
			}
			// Clamping at the bottom always reports true, even if the listener was already told.
			if (owner.targetOffset < owner.height - owner.content.height - owner.padding[1] - owner.padding[3]) {
				owner.targetOffset = owner.height - owner.content.height - owner.padding[1] - owner.padding[3];
				if (owner.listener != null) {
					owner.listener.onStateChanged(true);
				}
			}
		}
	}
}

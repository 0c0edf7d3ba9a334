package mmo3.android.ui.list;

/**
 * The listener in this interface is notified while a pointer hits, drags and
 * leaves a widget.
 */
public interface TouchListener
{
	/**
	 * This method is called when the widget is pressed.
	 */
	public void onPress(ClickableView comp, int x, int y);

	/**
	 * This method is called when a pointer is up from this guy.
	 */
	public void onRelease(ClickableView comp, int x, int y, boolean pressed,
			boolean cancelled);

	/**
	 * Called on each move that has a previous position. cancelled stays true once the pointer has
	 * left the widget during this gesture.
	 */
	public void onDrag(ClickableView component, int x, int y,
            int pointerIndex, boolean cancelled);

}

package mmo3.android.ui.list;

/**
 * Implements all three callbacks as no-ops; subclasses override only the events they need.
 */
public class TouchAdapter implements TouchListener
{
	/**
	 * This method is called when the widget is pressed.
	 */
	@Override
	public void onPress(ClickableView comp, int x, int y)
	{
	}

	/**
	 * This method is called when a pointer moves over the widget.
	 */
	@Override
	public void onDrag(ClickableView comp, int x, int y, int pointerIndex,
			boolean cancelled)
	{
	}

	/**
	 * This method is called when a pointer is up from this guy.
	 */
	@Override
	public void onRelease(ClickableView comp, int x, int y, boolean pressed,
			boolean cancelled)
	{
	}
}

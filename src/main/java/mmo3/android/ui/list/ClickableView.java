/*
 * Turns a touch sequence into a click. A down selects the view and reports a press. A move or
 * release outside its bounds marks the sequence cancelled and deselects it. A release inside,
 * while still selected and not cancelled, fires the click listener. The touch listener sees each
 * stage, and every event is then passed on to the superclass.
 */
package mmo3.android.ui.list;

import android.view.MotionEvent;

import mmo3.android.screen.TouchDispatcher;

/**
 * This widget can listen touch events and fire click event when touch sequence
 * completes.
 */
public class ClickableView extends TextLabel
{
	private boolean pressed = false;
	private boolean cancelled = false;

	private TouchListener touchListener = null;
	protected ClickListener clickListener = null;

	public ClickableView()
	{
		super(-1, 11007, 0, 0, 0, 0);

		super.accepting = true;
	}

	public ClickableView(int x, int y)
	{
		super(-1, 11002, x, y, 0, 0);

		super.accepting = true;
	}

	public ClickableView(int align, int x, int y)
	{
		super(align, 11002, x, y, 0, 0);

		super.accepting = true;
	}

	public ClickableView(int x, int y, int width, int height)
	{
		super(-1, 11002, x, y, width, height);

		super.accepting = true;
	}

	public ClickableView(int align, int x, int y, int width, int height)
	{
		super(align, 11002, x, y, width, height);

		super.accepting = true;
	}

	@Override
	public void onEvent(int type, MotionEvent e, int pointerIndex)
	{
		// A hidden view skips all press and click tracking and only forwards the event.
		if (!visible)
		{
			super.onEvent(type, e, pointerIndex);
			return;
		}

		// May be null, so each branch checks it before reading coordinates.
		int[] pos = TouchDispatcher.getPointerPosition(e, pointerIndex);

		switch (type)
		{
		case MotionEvent.ACTION_DOWN:
		{
			// Resetting the flags here keeps a cancel from an earlier sequence from blocking this
			// one.
			pressed = false;
			this.cancelled = false;
			setSelected(true);
			if (touchListener != null && pos != null)
				touchListener.onPress(this, pos[0], pos[1]);
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			if (pos != null)
			{
				boolean hit = hitTestAbsolute(pos[0], pos[1]);
				if (!hit)
				{
					cancelled = true;
					setSelected(false);
				}

				// The release report comes before the click, with pressed true if any move
				// happened.
				if (touchListener != null)
					touchListener.onRelease(this, pos[0], pos[1], pressed,
							cancelled);

				// If the finger left the bounds during a move and came back, that move already
				// cleared selection and set cancelled, so no click fires.
				if (hit && selected)
				{
					if (!cancelled && clickListener != null)
						clickListener.onClick(this);
					setSelected(false);
				}
			}

			// Reset even when no position was found, so the next sequence starts fresh.
			pressed = false;
			this.cancelled = false;
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			// Here pressed means the pointer moved at least once.
			pressed = true;
			if (pos != null)
			{
				if (selected && !hitTestAbsolute(pos[0], pos[1]))
				{
					cancelled = true;
					setSelected(false);
				}

				// A drag is reported only when the dispatcher holds an earlier position for this
				// pointer.
				int[] prev = TouchDispatcher.getPreviousPosition(pointerIndex);
				if (prev != null && touchListener != null)
				{
					touchListener.onDrag(this, pos[0], pos[1], pointerIndex,
							this.cancelled);
				}
			}
			break;
		}
		}

		super.onEvent(type, e, pointerIndex);
	}

	/**
	 * Set the listener which is notified when this widget was clicked.
	 */
	public final void setClickListener(ClickListener l)
	{
		clickListener = l;
	}

	/**
	 * Set the listener which is notified of press, drag and release events on
	 * this widget.
	 */
	public final void setTouchListener(TouchListener o)
	{
		touchListener = o;
	}

	/**
	 * Calls the click listener directly, with no touch checks.
	 */
	public final void fireClick()
	{
		if (clickListener != null)
			clickListener.onClick(this);
	}
}

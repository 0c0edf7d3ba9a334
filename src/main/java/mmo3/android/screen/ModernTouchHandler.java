/*
 * Handles multi-touch by reading the masked action and the action index directly. It then follows
 * the same layer walk, position bookkeeping and pointer capture as LegacyTouchHandler, reusing
 * that class's static downTime and dispatchToTarget. Positions and captured widgets are written
 * into TouchDispatcher's per-pointer arrays.
 */
package mmo3.android.screen;

import android.view.MotionEvent;

import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.chatinput.Widget;

public final class ModernTouchHandler extends LegacyTouchHandler {
    protected static boolean dispatchModernTouch(MotionEvent event) {
        pointerCount = event.getPointerCount();
        if(pointerCount > 10)
            pointerCount = 10;
        int rawX = 0, rawY = 0, pointerId = 0;
        int action = event.getActionMasked();
        if(action != 2) {
            // Any exception while reading the acting pointer leaves the event unhandled.
            try {
                pointerId = event.getPointerId(event.getActionIndex());
                // Hit-testing uses the acting pointer's own coordinates from getX and getY.
                rawX = Math.round(event.getX(event.getActionIndex()));
                rawY = Math.round(event.getY(event.getActionIndex()));
            } catch(Exception exception) {
                return false;
            }
        }
        synchronized(TouchDispatcher.layers) {
            if(TouchDispatcher.layers.isEmpty())
                return false;
            for(int layerIndex = TouchDispatcher.layers.size() - 1; layerIndex >= 0; layerIndex--) {
				ContainerWidget activeLayer = (ContainerWidget)TouchDispatcher.layers.elementAt(layerIndex);
				Widget widget;
				synchronized(activeLayer) {
                    if(!activeLayer.isActive() || !activeLayer.isAccepting() || !activeLayer.contains(rawX, rawY))
                        continue;
                    widget = activeLayer.findChild(rawX, rawY);
                }
                switch (action)
				{
				    default:
				        break;
				
				    // getActionMasked strips the pointer index, so 5 covers every secondary
				    // pointer-down. A down resets all three stored positions for that pointer and
				    // captures the hit widget.
				    case 0: // '\0'
				    case 5: // '\005'
				        downTime = System.currentTimeMillis();
				        TouchDispatcher.multiStart[pointerId][0] = TouchDispatcher.multiPrevious[pointerId][0] = TouchDispatcher.multiCurrent[pointerId][0] = rawX;
				        TouchDispatcher.multiStart[pointerId][1] = TouchDispatcher.multiPrevious[pointerId][1] = TouchDispatcher.multiCurrent[pointerId][1] = rawY;
				        TouchDispatcher.pointerTargets[pointerId] = widget;
				        action = 0;
				        break;
				
				    case 2: // '\002'
				        // Moves within 150 ms of the last down are swallowed and reported as
				        // handled.
				        if(System.currentTimeMillis() - downTime < 150L)
				            return true;
				        boolean moved = false;
				        for(int index = 0; index < pointerCount; index++) {
				        	rawX = Math.round(event.getX(index));
				        	rawY = Math.round(event.getY(index));
				            pointerId = event.getPointerId(index);
				            // Movement under 5 pixels on both axes against the previous position
				            // is ignored. Otherwise previous takes the old current value and
				            // current takes the new point.
				            if(Math.abs(rawX - TouchDispatcher.multiPrevious[pointerId][0]) < 5 && Math.abs(rawY - TouchDispatcher.multiPrevious[pointerId][1]) < 5)
				                continue;
				            TouchDispatcher.multiPrevious[pointerId][0] = TouchDispatcher.multiCurrent[pointerId][0];
				            TouchDispatcher.multiPrevious[pointerId][1] = TouchDispatcher.multiCurrent[pointerId][1];
				            TouchDispatcher.multiCurrent[pointerId][0] = rawX;
				            TouchDispatcher.multiCurrent[pointerId][1] = rawY;
				            // The widget captured at down receives the move even if another widget
				            // is under the finger now.
				            if(TouchDispatcher.pointerTargets[pointerId] != null) {
				                widget = TouchDispatcher.pointerTargets[pointerId];
				            }
				            dispatchToTarget(widget, action, event, pointerId);
				            moved = true;
				        }

				        if(moved) {
				            return true;
				        }
				        break;
				
				    // Up, cancel and pointer-up release the pointer's capture and reach widgets as
				    // action 1.
				    case 1: // '\001'
				    case 3: // '\003'
				    case 6: // '\006'
				        downTime = -1L;
				        TouchDispatcher.multiCurrent[pointerId][0] = rawX;
				        TouchDispatcher.multiCurrent[pointerId][1] = rawY;
				        if(TouchDispatcher.pointerTargets[pointerId] != null) {
				            widget = TouchDispatcher.pointerTargets[pointerId];
				            TouchDispatcher.pointerTargets[pointerId] = null;
				        }
				        action = 1;
				        break;
				}
                // Moves never dispatch here because they were sent inside the loop; a false result
                // moves the search to the next lower layer.
                if(action != 2 && dispatchToTarget(widget, action, event, pointerId))
                    return true;
            }

            return false;
        }
    }
}

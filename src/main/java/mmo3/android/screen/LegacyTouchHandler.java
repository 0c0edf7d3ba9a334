/*
 * Routes multi-touch events through TouchDispatcher's layer stack on devices whose action code
 * also carries the pointer index. dispatchLegacyTouch reads the acting pointer and walks the
 * layers from top to bottom. It updates TouchDispatcher's per-pointer start, previous and current
 * arrays and its pointerTargets capture table, then queues the event on a widget through
 * dispatchToTarget. ModernTouchHandler subclasses this class, shares the static downTime and
 * follows the same steps with masked actions.
 */
package mmo3.android.screen;

import android.view.MotionEvent;

import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.chatinput.Widget;

/**
 * Multi-touch handling for {@link TouchDispatcher} on API levels 5 to 7.
 */
public class LegacyTouchHandler {
    // Touch state
    protected static int pointerCount = 0;
    private static int pointerIds[] = new int[10];
    protected static long downTime = -1L;

    protected static int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }

    /**
     * Holds the target's lock while queueing and returns what queueEventWithData reports, so false
     * lets the caller try a lower layer.
     */
    protected static boolean dispatchToTarget(Widget target, int action, MotionEvent event, int pointerId) {
        synchronized(target) {
            if(target.queueEventWithData(action, event, pointerId)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * If the pointer index is rejected with IllegalArgumentException, the first pointer's position
     * is returned instead.
     */
    protected static int[] getPointerPosition(MotionEvent event, int ptrIndex) {
        try {
            return (new int[] {
                (int)event.getX(ptrIndex), (int)event.getY(ptrIndex)
            });
        } catch(IllegalArgumentException e) {
            return (new int[] {
                (int)event.getX(0), (int)event.getY(0)
            });
        }
    }

    protected static boolean dispatchLegacyTouch(MotionEvent event) {
        pointerCount = event.getPointerCount();
        // TouchDispatcher's pointer slots hold 10 entries, so the count is capped at 10.
        if(pointerCount > 10)
            pointerCount = 10;
        // The low 8 bits hold the action code and the next 8 bits the pointer index.
        int action = event.getAction();
        int rawX = 0, rawY = 0, pointerId = 0;
        if(action != 2) {
            // For example action 261 masks to 256 and shifts to pointer index 1. Moves skip this
            // because a move carries every pointer and is read per index below.
            pointerId = event.getPointerId((action & 65280) >> 8);
            rawX = Math.round(event.getRawX());
            rawY = Math.round(event.getRawY());
        }
        synchronized(TouchDispatcher.layers) {
            if(!TouchDispatcher.layers.isEmpty()) {
                // Walks from the top of the stack down, skipping layers that are inactive, not
                // accepting or not under the point; the first widget that accepts the event ends
                // the search.
                for(int layerIndex = TouchDispatcher.layers.size() - 1; layerIndex >= 0; layerIndex--) {
                    ContainerWidget widget = (ContainerWidget)TouchDispatcher.layers.elementAt(layerIndex);
                    Widget target;
                    synchronized(widget) {
                        if(!widget.isActive() || !widget.isAccepting() || !widget.contains(rawX, rawY))
                            continue;
                        target = widget.findChild(rawX, rawY);
                    }
                    switch (action)
					{
					    default:
					        break;
					
					    // A first-pointer down (0), a pointer-down (5), and pointer-downs for
					    // indexes 1 (261) and 2 (517) reset all three stored positions of that
					    // pointer and capture the hit widget. The action then becomes 0, so
					    // widgets see a plain down.
					    case 0: // '\0'
					    case 5: // '\005'
					    case 261:
					    case 517:
					        downTime = System.currentTimeMillis();
					        TouchDispatcher.multiStart[pointerId][0] = TouchDispatcher.multiPrevious[pointerId][0] = TouchDispatcher.multiCurrent[pointerId][0] = rawX;
					        TouchDispatcher.multiStart[pointerId][1] = TouchDispatcher.multiPrevious[pointerId][1] = TouchDispatcher.multiCurrent[pointerId][1] = rawY;
					        TouchDispatcher.pointerTargets[pointerId] = target;
					        action = 0;
					        break;
					
					    case 2: // '\002'
					        // Moves within 150 ms of the last down are consumed without being
					        // dispatched.
					        if(System.currentTimeMillis() - downTime < 150L)
					            return true;
					        boolean moved = false;
					        for(int index = 0; index < pointerCount; index++) {
					            rawX = Math.round(event.getX(index));
					            rawY = Math.round(event.getY(index));
					            pointerId = event.getPointerId(index);
					            // A pointer that moved under 5 pixels on both axes since its
					            // previous position is skipped; with previous (100, 100), a move
					            // to (103, 104) is ignored while (106, 100) is sent.
					            if(Math.abs(rawX - TouchDispatcher.multiPrevious[pointerId][0]) < 5 && Math.abs(rawY - TouchDispatcher.multiPrevious[pointerId][1]) < 5)
					                continue;
					            TouchDispatcher.multiPrevious[pointerId][0] = TouchDispatcher.multiCurrent[pointerId][0];
					            TouchDispatcher.multiPrevious[pointerId][1] = TouchDispatcher.multiCurrent[pointerId][1];
					            TouchDispatcher.multiCurrent[pointerId][0] = rawX;
					            TouchDispatcher.multiCurrent[pointerId][1] = rawY;
					            // The widget captured at down keeps receiving this pointer's moves
					            // even when the finger leaves it.
					            if(TouchDispatcher.pointerTargets[pointerId] != null)
					                target = TouchDispatcher.pointerTargets[pointerId];
					            dispatchToTarget(target, action, event, pointerId);
					            moved = true;
					        }
					
					        if(moved)
					            return true;
					        break;
					
					    // Up, cancel and pointer-up variants, including indexes 1 and 2, use the
					    // captured widget as the target, release the capture and become action 1.
					    case 1: // '\001'
					    case 3: // '\003'
					    case 6: // '\006'
					    case 262:
					    case 518:
					        downTime = -1L;
					        TouchDispatcher.multiCurrent[pointerId][0] = rawX;
					        TouchDispatcher.multiCurrent[pointerId][1] = rawY;
					        if(TouchDispatcher.pointerTargets[pointerId] != null) {
					            target = TouchDispatcher.pointerTargets[pointerId];
					            TouchDispatcher.pointerTargets[pointerId] = null;
					        }
					        action = 1;
					        break;
					}
                    // Moves were already dispatched per pointer above, so only downs, ups and
                    // other actions are queued here.
                    if(action != 2 && dispatchToTarget(target, action, event, pointerId))
                        return true;
                }
            }
        }
        return false;
    }
}

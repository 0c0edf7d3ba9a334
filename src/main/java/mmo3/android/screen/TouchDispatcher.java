/*
 * Keeps the stack of widget layers, routes touch events to them, and records where each pointer
 * started, was and is now. The static initializer picks a mode from the SDK level: below 5 a
 * single tracked point, otherwise ten per-pointer slots plus a capture table. postTouch hands
 * multi-touch events to LegacyTouchHandler below SDK 8 or to ModernTouchHandler from 8, and
 * handles single touch itself. Those handlers write the shared arrays declared here, and the
 * position getters read them back. Layer methods search the stack from the top, dispose layers by
 * id or position, and draw and update them.
 */
package mmo3.android.screen;

import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;

import java.util.Stack;

import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.chatinput.Widget;

/** Routes touch input down through the active widget layer stack. */
public final class TouchDispatcher {

    /**
     * Widget under the finger at the last single-touch down; later moves and the up go to it when
     * it is clickable.
     */
    private static Widget grabbedTarget;
    /**
     * Time of the last single-touch down, or -1 after an up or cancel; used to swallow moves for
     * 150 ms.
     */
    private static long downTime;
    /**
     * Layers in push order, so the topmost layer is the last element and every search runs from
     * the end.
     */
    protected static Stack layers;
    /**
     * Single-touch positions as {x, y}, allocated only below SDK 5 and otherwise null.
     */
    protected static int[] singleStart;
    protected static int[] singleCurrent;
    protected static int[] singlePrevious;
    /**
     * Widget captured at down for each pointer id, allocated with the multi arrays for 10
     * pointers.
     */
    protected static Widget[] pointerTargets;
    /**
     * Indexed first by pointer id, then by 0 for x and 1 for y.
     */
    protected static int[][] multiStart;
    protected static int[][] multiCurrent;
    protected static int[][] multiPrevious;
    /**
     * Set once in the static initializer from the SDK level; it decides which arrays exist.
     */
    protected static boolean multiTouchSupported;

    public static int getPointerCount(MotionEvent event) {
        int count;
        synchronized(event){
            // Without multi-touch APIs the count is inferred from the action: 0 after up (1) or
            // cancel (3), otherwise 1.
            if(Build.VERSION.SDK_INT < 5) {
                if(event.getAction() == 1 || event.getAction() == 3)
                    count = 0;
                else
                    count = 1;
            } else {
                count = LegacyTouchHandler.getPointerCount(event);
            }
        }
        return count;
    }

    public static ContainerWidget findLayer(int layer, int zorder) {
        if(layers.isEmpty()) {
            return null;
        } else {
            synchronized(layers) {
                ContainerWidget result;
                for(int i = layers.size() - 1; i >= 0; i--) {
                    result = (ContainerWidget)layers.elementAt(i);
                    // Both the layer id and zOrder must match, and the topmost match wins.
                    if(result.layer == layer && result.zOrder == zorder) {
                        return result;
                    }
                }
                return null;
            }
        }
    }

    public static void clear() {
        if(layers.isEmpty())
            return;
        synchronized(layers) {
            // Disposes every non-null layer, from the top down.
            for(int i = layers.size() - 1; i >= 0; i--) {
                ContainerWidget layer = (ContainerWidget)layers.elementAt(i);
                if(layer != null)
                    layer.dispose();
            }
        }
    }

    public static void removeAt(int index) {
        if(layers.isEmpty()) {
            return;
        } else {
            // Out-of-range indexes are ignored instead of throwing.
            if(index >= 0 && index < layers.size())
                layers.remove(index);
            return;
        }
    }

    public static void draw(Canvas canvas) {
        if(layers.isEmpty() || canvas == null)
            return;
        int size = layers.size();
        int i = -1;
        if(layers.isEmpty())
            i = -1;
        else
        // Drawing starts at the topmost full-screen layer that is not flagged.
        for(int k = layers.size() - 1; k >= 0; k--) {
            ContainerWidget layer = (ContainerWidget)layers.elementAt(k);
            // A layer that covers the whole usable screen and is not enabled hides everything
            // beneath it. With four layers and index 2 matching, only layers 2 and 3 are drawn,
            // bottom to top.
            boolean flag = layer.width == ScreenMetrics.usableWidth && layer.height == ScreenMetrics.usableHeight && !layer.enabled;
            if(flag) {
                i = k;
                break;
            }
        }

        // When no layer qualifies, every layer is drawn starting from the bottom.
        if(i < 0)
            i = 0;
        int stop = layers.size();
        int start = i >= size ? size - 1 : i;
        for(int l = start; l < stop; l++) {
            ((ContainerWidget)layers.elementAt(l)).draw(canvas);
        }
    }

    public static void addLayer(ContainerWidget widget) {
        if(widget != null) {
            synchronized(layers) {
                layers.push(widget);
            }
        }
    }

    public static int[] getPointerPosition(MotionEvent event, int count) {
        synchronized(event) {
            // Below SDK 5 there is only one pointer, so count is ignored.
            if(Build.VERSION.SDK_INT < 5) {
                return (new int[] {
                    (int)event.getX(), (int)event.getY()
                });
            } else {
                return LegacyTouchHandler.getPointerPosition(event, count);
            }
        }
    }

    public static Widget findTouchTarget(int x, int y) {
        for(int i = layers.size() - 1; i >= 0; i--) {
            ContainerWidget activeLayer = (ContainerWidget)layers.elementAt(i);
            synchronized(activeLayer) {
                // Returns the child under the point in the topmost layer that is active, accepting
                // and contains it; layers with id 15002 are passed over.
                if(activeLayer.layer != 15002 && activeLayer.isActive() && activeLayer.isAccepting() && activeLayer.contains(x, y)) {
                    return activeLayer.findChild(x, y);
                }
            }
        }
        return null;
    }

    public static void popToRoot() {
        if(layers.isEmpty())
            return;
        synchronized(layers) {
            for(int i = layers.size() - 1; i >= 0; i--) {
                ContainerWidget layer = (ContainerWidget)layers.elementAt(i);
                // Layers with ids 20000 and 16002 are left alone; every other non-null layer is
                // disposed.
                if(layer != null && layer.layer != 20000 && layer.layer != 16002)
                    layer.dispose();
            }
        }
    }

    public static void popTo(int layer) {
        if(layers.isEmpty()) {
            return;
        } else {
            synchronized(layers) {
                ContainerWidget activeLayer = null;
                for(int i = layers.size() - 1; i >= 0; i--) {
                    if(i >= 0 && i < layers.size())
                        activeLayer = (ContainerWidget)layers.elementAt(i);
                    // Every layer whose id differs from the argument is disposed, top first.
                    if(activeLayer != null && activeLayer.layer != layer)
                        activeLayer.dispose();
                }
            }
            return;
        }
    }

    public static void removeLayer(ContainerWidget widget) {
        // Stack.remove(Object) drops the first element equal to widget and does nothing if none
        // matches.
        if(widget != null)
            layers.remove(widget);
    }

    public static boolean postTouch(MotionEvent event) {
        boolean handled;
        // Multi-touch events go to a handler chosen by SDK level: the legacy one unpacks the
        // pointer index from the action, and the modern one uses the masked actions available from
        // SDK 8.
        if(multiTouchSupported) {
            if(Build.VERSION.SDK_INT < 8)
                handled = LegacyTouchHandler.dispatchLegacyTouch(event);
            else
                handled = ModernTouchHandler.dispatchModernTouch(event);
        } else {
            // The single-touch path hit-tests with screen coordinates.
            int x = Math.round(event.getRawX());
            int y = Math.round(event.getRawY());
            synchronized(layers) {
                if(layers.isEmpty())
                    return false;
                for(int l = layers.size() - 1; l >= 0; l--) {
                    ContainerWidget activeLayer = (ContainerWidget)layers.elementAt(l);
                    Widget widget;
                    synchronized(activeLayer) {
                        if(!activeLayer.isActive() || !activeLayer.isAccepting() || !activeLayer.contains(x, y))
                            continue;
                        widget = activeLayer.findChild(x, y);
                    }
                    int action = event.getAction();
                    switch (action)
					{
					    default:
					        break;
					
					    case 0:
					        // A down records the hit widget as the grabbed target and resets
					        // start, previous and current to the touch point.
					        downTime = System.currentTimeMillis();
					        grabbedTarget = widget;
					        singleStart[0] = singlePrevious[0] = singleCurrent[0] = x;
					        singleStart[1] = singlePrevious[1] = singleCurrent[1] = y;
					        break;
					
					    case 2:
					        long time = System.currentTimeMillis();
					        // Moves within 150 ms of the down are swallowed and reported as
					        // handled.
					        if((time - downTime) < 150L)
					            return true;
					        singlePrevious[0] = singleCurrent[0];
					        singlePrevious[1] = singleCurrent[1];
					        singleCurrent[0] = x;
					        singleCurrent[1] = y;
					        // A clickable grabbed target keeps getting moves after the finger
					        // leaves it; otherwise the move goes to the widget under the finger.
					        if(grabbedTarget != null && grabbedTarget.clickable)
					            widget = grabbedTarget;
					        break;
					
					    case 1: // '\001'
					    case 3: // '\003'
					        downTime = -1L;
					        singleCurrent[0] = x;
					        singleCurrent[1] = y;
					        // The grab is cleared on up or cancel whether or not the target was
					        // clickable.
					        if(grabbedTarget != null) {
					            if(grabbedTarget.clickable) {
					                widget = grabbedTarget;
					            }
					            grabbedTarget = null;
					        }
					        break;
					}
                    // The action code is queued unchanged; if the widget refuses it, the next
                    // lower layer is tried.
                    synchronized(widget) {
                        if(widget.queueEvent(action, event))
                            return true;
                    }
                }
                return false;
            }
        }
        return handled;
    }

    public static ContainerWidget topLayer() {
        if(layers.isEmpty())
            return null;
        else
            return (ContainerWidget)layers.peek();
    }

    public static void updateById(int layer) {
        if(layers.isEmpty())
            return;
        synchronized(layers) {
            for(int i = layers.size() - 1; i >= 0; i--) {
                ContainerWidget activeLayer = (ContainerWidget)layers.elementAt(i);
                // Disposes every layer with the given id, not just the topmost one.
                if(activeLayer != null && activeLayer.layer == layer)
                    activeLayer.dispose();
            }
        }
    }

    public static void updateFromLayer(ContainerWidget from) {
        if(layers.isEmpty() || from == null) {
            return;
        } else {
            int index = indexOfLayer(from);
            if(index >= 0) {
                synchronized(layers) {
                    ContainerWidget layer;
                    // Disposes from and every layer above it, topmost first; with four layers and
                    // from at index 1, layers 3, 2 and 1 are disposed.
                    for(int i = layers.size() - 1; i >= index; i--) {
                        layer = (ContainerWidget)layers.elementAt(i);
                        if(layer != null)
                            layer.dispose();
                    }
                }
            }
            return;
        }
    }

    /**
     * Returns -1 when the layer is absent, otherwise its index in the stack, counted from the
     * bottom. With four layers and a match at element 1 the result is 1. Matching uses equals().
     */
    public static int indexOfLayer(ContainerWidget layer) {
        if(layer == null || layers.isEmpty()) {
            return -1;
        } else {
            synchronized(layers) {
                // Counting down from the top makes the first match the topmost equal layer; with
                // no match the loop ends with count at -1.
                int lastIdx = layers.size() - 1, count = lastIdx;
                for(; count >= 0; count--) {
                    if(layer.equals(layers.elementAt(count))) {
                        break;
                    }
                }
                return count;
            }
        }
    }

    /**
     * Same test that draw uses to pick its first layer: full usable screen size and not
     * enabled.
     */
    public static ContainerWidget focused() {
        ContainerWidget layer;
        if(layers.isEmpty()) {
            return null;
        } else {
            // Unlike draw, this method does not fall back to the bottom layer: null means no layer
            // qualifies.
            for(int i = layers.size() - 1; i >= 0; i--) {
                layer = (ContainerWidget)layers.elementAt(i);
                if(layer.width == ScreenMetrics.usableWidth && layer.height == ScreenMetrics.usableHeight && !layer.enabled)
                    return layer;
            }
            return null;
        }
    }

    public static ContainerWidget find(int layer) {
        if(layers.isEmpty()) {
            return null;
        } else {
            synchronized(layers) {
                ContainerWidget activeLayer;
                for(int i = layers.size() - 1; i >= 0; i--) {
                    activeLayer = (ContainerWidget)layers.elementAt(i);
                    // Only the layer id is compared, and the topmost layer with that id is
                    // returned.
                    if(activeLayer.layer == layer)
                        return activeLayer;
                }
                return null;
            }
        }
    }

    public static int layerCount() {
        return layers.size();
    }

    public static int[] getStartPosition(int pointerId) {
        int position[] = null;
        // Ids outside 0 to 10 give null. In single-touch mode the id is ignored and the one
        // tracked point is returned.
        if(pointerId >= 0 && pointerId <= 10) {
            position = new int[2];
            if(multiTouchSupported) {
                // The copy is taken under the array's lock, and callers get a new array rather
                // than the shared one.
                synchronized(multiStart) {
                    position[0] = multiStart[pointerId][0];
                    position[1] = multiStart[pointerId][1];
                }
            } else {
                synchronized(singleStart) {
                    position[0] = singleStart[0];
                    position[1] = singleStart[1];
                }
            }
        }
        return position;
    }

    public static boolean isOverlayTop() {
        if(layers.isEmpty())
            return false;
        else
            return topLayer() != null && topLayer().layer == 20000;
    }

    public static int[] getCurrentPosition(int pointerId) {
        int position[] = null;
        // Same range rule and single-touch fallback as getStartPosition, reading current
        // positions.
        if(pointerId >= 0 && pointerId <= 10) {
            position = new int[2];
            if(multiTouchSupported) {
                synchronized(multiCurrent) {
                    position[0] = multiCurrent[pointerId][0];
                    position[1] = multiCurrent[pointerId][1];
                }
            } else {
                synchronized(singleCurrent) {
                    position[0] = singleCurrent[0];
                    position[1] = singleCurrent[1];
                }
            }
        }
        return position;
    }

    public static void update() {
        if(layers.isEmpty())
            return;
        // The size check ends the loop early if the stack has shrunk below the current index while
        // layers dispatch their events.
        for(int i = layers.size() - 1; i >= 0 && layers.size() > i; i--) {
            ContainerWidget layer = (ContainerWidget)layers.elementAt(i);
            if(layer != null)
                layer.dispatchEvents();
        }
    }

    public static int[] getPreviousPosition(int pointerId) {
        int position[] = null;
        // Same range rule and fallback, reading the position held before the latest accepted move.
        if(pointerId >= 0 && pointerId <= 10) {
            position = new int[2];
            if(multiTouchSupported) {
                synchronized(multiPrevious) {
                    position[0] = multiPrevious[pointerId][0];
                    position[1] = multiPrevious[pointerId][1];
                }
            } else {
                synchronized(singlePrevious) {
                    position[0] = singlePrevious[0];
                    position[1] = singlePrevious[1];
                }
            }
        }
        return position;
    }

    public static int[][] getCurrentPositions() {
        int positions[][];
        int i;
        // Below SDK 5 the result holds the single tracked point; otherwise it copies only the
        // first two pointer slots, ids 0 and 1.
        if(Build.VERSION.SDK_INT < 5) {
            synchronized(singleCurrent) {
                positions = (new int[][] {
                    new int[] {
                        singleCurrent[0], singleCurrent[1]
                    }
                });
            }
        } else {
            synchronized(multiCurrent) {
                positions = new int[2][2];
                for(i = 0; i < positions.length; i++) {
                    positions[i][0] = multiCurrent[i][0];
                    positions[i][1] = multiCurrent[i][1];
                }
            }
        }
        return positions;
    }

    public static int[][] getPreviousPositions() {
        int positions[][];
        int i;
        // Same shape as getCurrentPositions, built from the previous positions.
        if(Build.VERSION.SDK_INT < 5) {
            synchronized(singlePrevious) {
                positions = (new int[][] {
                    new int[] {
                        singlePrevious[0], singlePrevious[1]
                    }
                });
            }
        } else {
            synchronized(multiPrevious) {
                positions = new int[2][2];
                for(i = 0; i < positions.length; i++) {
                    positions[i][0] = multiPrevious[i][0];
                    positions[i][1] = multiPrevious[i][1];
                }
            }
        }
        return positions;
    }

    public static int[][] getStartPositions() {
        int positions[][];
        int i;
        // Same shape as getCurrentPositions, built from the start positions.
        if(Build.VERSION.SDK_INT < 5) {
            synchronized(singleStart) {
                positions = (new int[][] {
                    new int[] {
                        singleStart[0], singleStart[1]
                    }
                });
            }
        } else {
            synchronized(multiStart) {
                positions = new int[2][2];
                for(i = 0; i < positions.length; i++) {
                    positions[i][0] = multiStart[i][0];
                    positions[i][1] = multiStart[i][1];
                }
            }
        }
        return positions;
    }

    static  {
        layers = new Stack();
        grabbedTarget = null;
        singleStart = null;
        singleCurrent = null;
        singlePrevious = null;
        pointerTargets = null;
        multiStart = (int[][])null;
        multiCurrent = (int[][])null;
        multiPrevious = (int[][])null;
        // Only the arrays for the chosen mode are allocated, so the arrays of the other mode stay
        // null.
        if(Build.VERSION.SDK_INT < 5) {
            singleStart = new int[2];
            singleCurrent = new int[2];
            singlePrevious = new int[2];
            multiTouchSupported = false;
        } else {
            pointerTargets = new Widget[10];
            multiStart = new int[10][2];
            multiCurrent = new int[10][2];
            multiPrevious = new int[10][2];
            multiTouchSupported = true;
        }
        // -1 marks that no single-touch down is in progress.
        downTime = -1L;
    }
}

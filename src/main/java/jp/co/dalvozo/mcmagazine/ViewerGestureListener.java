/*
 * Turns gestures on a FloatWindowView into viewer actions. A long press sets pendingRestore and
 * shows the magnifier, a pinch scales, a two-finger move pans, a drag or tap turns pages, and a
 * double tap switches between default and saved bounds. It reads and writes the view's fields
 * directly, so each choice depends on isSlideshow, needsRedraw, arrowDirection, selectionRects and
 * useSavedBounds as the view left them.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.PointF;

import jp.co.dalvozo.mecl.AnchorInfo;
import jp.co.dalvozo.ui.TouchGestureHandler;

class ViewerGestureListener extends TouchGestureHandler {

    final FloatWindowView viewer;

    ViewerGestureListener(FloatWindowView window, Context context) {
        super(context);
        this.viewer = window;
    }

    @Override
    public boolean onLongPress(float x, float y) {
        // Outside slideshow mode a long press is swallowed while needsRedraw is set. In slideshow
        // mode it is swallowed too, since the block below runs only outside it.
        if (!viewer.isSlideshow && viewer.needsRedraw) {
            return true;
        }
        if (!viewer.isSlideshow) {
            viewer.hideArrows();
            // pendingRestore makes ViewerTouchListener track the following moves until ACTION_UP.
            // pendingReload is cleared so its edge-drag mode is not active at the same time.
            viewer.pendingRestore = true;
            viewer.pendingReload = false;
            viewer.dragTo(x, y);
            viewer.showMagnifierAt(x, y);
        }
        return true;
    }

    @Override
    public boolean onPinch(PointF origin, float beforeLen, float afterLen) {
        // The factor is the ratio of the finger spans: a span going from 100 to 150 pixels gives
        // 1.5, and one going from 150 to 100 gives about 0.67.
        viewer.scaleBy(origin, afterLen / beforeLen);
        return true;
    }

    @Override
    public boolean onDrag(PointF start, PointF last, float dx, float dy) {
        if (viewer.isSlideshow || !viewer.needsRedraw) {
            // lastDragStartX holds the x where the last handled drag started, and -1 means none
            // yet. Later callbacks with the same start x are skipped, so one drag turns at most
            // one page.
            if (viewer.lastDragStartX == -1.0F || start.x != viewer.lastDragStartX) {
                viewer.lastDragStartX = start.x;
                int dir = 0;
                // arrowDirection 0 and 1 turn pages horizontally, 2 and 3 vertically.
                if (Math.abs(last.x - start.x) > Math.abs(last.y - start.y)) {
                    switch (viewer.arrowDirection) {
                    case 0:
                        dir = last.x > start.x ? -1 : 1;
                        break;
                    case 1:
                        dir = last.x > start.x ? 1 : -1;
                        break;
                    default:
                        dir = 0;
                        break;
                    }
                }
                else if (Math.abs(last.y - start.y) > Math.abs(last.x - start.x)) {
                    switch (viewer.arrowDirection) {
                    case 2:
                        dir = last.y > start.y ? -1 : 1;
                        break;
                    case 3:
                        dir = last.y > start.y ? 1 : -1;
                        break;
                    default:
                        // no move
                        break;
                    }
                }

                // A dir of 0 means no page turn, so a drag along the axis that arrowDirection does
                // not use does nothing.
                if (dir != 0) {
                    viewer.refreshArrows();

                    viewer.movePage(dir);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onMultiTouchMove(PointF[] origins, PointF[] latest) {
        // Only the first pointer's offset from its start point is used.
        viewer.moveBy(latest[0].x - origins[0].x, latest[0].y - origins[0].y);
        return true;
    }

    @Override
    public boolean onSingleTap(float x, float y) {
        if (viewer.isSlideshow || !viewer.needsRedraw) {
            boolean skipPageTurn = false;
            AnchorInfo anchor = null;
            int direction = 0;
            if (!viewer.isSlideshow) {
                anchor = PageRenderer.getInstance().getCharInfo((int)x, (int)y);
            }
            // A tap on an anchor goes to linkListener. While selectionRects is set, a tap only resets
            // the drag. In both cases no page turns.
            if (anchor != null) {
                viewer.linkListener.accept(anchor, -1, false);
                skipPageTurn = true;
            }
            else if (viewer.selectionRects != null) {
                viewer.resetDrag();
                skipPageTurn = true;
            }
            if (!skipPageTurn) {
                int width, height;
                if (viewer.useSavedBounds) {
                    width = viewer.savedBounds.width();
                    height = viewer.savedBounds.height();
                }
                else {
                    width = viewer.bounds.width();
                    height = viewer.bounds.height();
                }
                // For example, a width of 800 with arrowDirection 0 puts the split at 400, so a
                // tap at x 300 turns by -1 and one at x 500 turns by 1. The halving uses integer
                // division.
                switch (viewer.arrowDirection) {
                case 0:
                    direction = x < (width / 2) ? -1 : 1;
                    break;
                case 1:
                    direction = x < (width / 2) ? 1 : -1;
                    break;
                case 2:
                    direction = y < (height / 2) ? -1 : 1;
                    break;
                case 3:
                    direction = y < (height / 2) ? 1 : -1;
                    break;
                default:
                    direction = 0;
                    break;
                }
                viewer.movePage(direction);
            }
            // The superclass handler runs only when the tap was handled here; otherwise the method
            // returns true without calling it.
            return super.onSingleTap(x, y);
        }
        else {
            return true;
        }
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        // Each double tap flips useSavedBounds. Turning it on recomputes the default bounds, and
        // turning it off goes back to bounds.
        if (!viewer.useSavedBounds) {
            viewer.useSavedBounds = true;
            viewer.savedBounds = viewer.getDefaultBounds();
            viewer.applyBounds(viewer.savedBounds, false);
        }
        else {
            viewer.useSavedBounds = false;
            viewer.applyBounds(viewer.bounds, false);
        }
        return super.onDoubleTap(x, y);
    }
}

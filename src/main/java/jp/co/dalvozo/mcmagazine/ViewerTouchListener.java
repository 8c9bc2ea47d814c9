/*
 * Drives touch handling on a FloatWindowView as a small state machine. pendingRestore, set by a
 * long press, and pendingReload, set when hitsEdge is true while selectionRects is set, each keep
 * moving the point and magnifier until ACTION_UP. On that UP they hide the magnifier and show
 * quick actions. Events outside those modes show or refresh the arrows and then go to the content
 * handle's gesture handler.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.MotionEvent;
import android.view.View;

class ViewerTouchListener implements View.OnTouchListener {

    final FloatWindowView viewer;

    ViewerTouchListener(FloatWindowView window) {
        this.viewer = window;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        boolean ret = true;
        float x = ev.getX();
        float y = ev.getY();

        if (viewer.pendingRestore) {
            boolean tracking = true;
            // Only MOVE and UP are consumed in this mode. UP clears the flag before the tracking
            // step, so the code below sees it off and ends the mode.
            switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                viewer.pendingRestore = false;
                break;
            default:
                // Other actions go on to the checks below.
                tracking = false;
                break;
            }
            if (tracking) {
                viewer.moveTo(x, y);
                // While tracking continues with a selection, the magnifier is previewed if it is
                // already enabled and shown otherwise.
                if (viewer.pendingRestore && viewer.selectionRects != null) {
                    if (viewer.magnifier.getMagnifierEnabled()) {
                        viewer.previewMagnifierAt(x, y);
                    }
                    else {
                        viewer.showMagnifierAt(x, y);
                    }
                }
                else {
                    viewer.hideMagnifier();
                    if (viewer.selectionRects != null) {
                        viewer.showQuickActions();
                    }
                }
                // ret is still true here, so consumed events are reported as handled without
                // reaching the gesture handler.
                return ret;
            }
        }

        // On DOWN or MOVE at an edge while selectionRects is set, pendingReload starts and later events
        // go to the block below.
        if (viewer.selectionRects != null && !viewer.pendingReload) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (viewer.hitsEdge(x, y)) {
                    viewer.pendingReload = true;
                    if (viewer.magnifier.getMagnifierEnabled()) {
                        viewer.previewMagnifierAt(x, y);
                    }
                    else {
                        viewer.dragTo(x, y);
                        viewer.showMagnifierAt(x, y);
                    }
                    return ret;
                }
                break;
            }
        }

        if (viewer.pendingReload) {
            boolean tracking = true;
            switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                viewer.pendingReload = false;
                break;
            default:
                // Other actions go on to the checks below.
                tracking = false;
                break;
            }
            if (tracking) {
                viewer.moveTo(x, y);
                // Unlike the pendingRestore block, this one does not show a disabled magnifier; it
                // only previews an enabled one.
                if (viewer.pendingReload && viewer.selectionRects != null) {
                    if (viewer.magnifier.getMagnifierEnabled()) {
                        viewer.previewMagnifierAt(x, y);
                    }
                }
                else {
                    viewer.hideMagnifier();
                    if (viewer.selectionRects != null) {
                        viewer.showQuickActions();
                    }
                }
                return ret;
            }
        }

        // Arrows are shown on DOWN only when selectionRects is null and no reload is pending. UP and
        // CANCEL refresh them.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (viewer.selectionRects == null) {
                if (!viewer.pendingReload) {
                    viewer.showArrows();
                }
                // The indicator is updated on every DOWN while selectionRects is null, even when
                // the arrows are not shown.
                viewer.updateIndicator();
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            viewer.refreshArrows();
            break;
        default:
            break;
        }

        // Every event that gets this far goes to the content handle's touch handler, and its
        // result is returned.
        ret = viewer.handleTouchHandlers[FloatWindowView.CONTENT_HANDLE].handleTouch(ev);
        return ret;
    }
}

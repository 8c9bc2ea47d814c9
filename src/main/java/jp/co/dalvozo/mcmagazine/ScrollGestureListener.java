package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.PointF;

import jp.co.dalvozo.ui.TouchGestureHandler;

class ScrollGestureListener extends TouchGestureHandler {

    final FloatWindowView viewer;

    ScrollGestureListener(FloatWindowView window, Context context) {
        super(context);
        this.viewer = window;
    }

    @Override
    public boolean onDrag(PointF start, PointF last, float dx, float dy) {
        // The offset is the total from the drag start, not the per-step dx and dy.
        viewer.dragOffset.set(last.x - start.x, last.y - start.y);
        // The top edge (1) moves only when there is vertical movement, so a purely horizontal
        // drag does nothing.
        if (0.0F != viewer.dragOffset.y) {
            viewer.moveEdges(1);
        }
        return true;
    }
}

/*
 * Turns drags on the bottom-right handle of a FloatWindowView into edge moves: each drag update
 * stores the total offset from the drag's start in the owner's shared dragOffset, then calls
 * moveEdges(6).
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.PointF;

import jp.co.dalvozo.ui.TouchGestureHandler;

class BottomRightHandleDragListener extends TouchGestureHandler {
	final FloatWindowView owner;

	BottomRightHandleDragListener(FloatWindowView view, Context context) {
		super(context);
		owner = view;
	}

	@Override
	public boolean onDrag(PointF start, PointF end, float lastMoveX, float lastMoveY) {
		owner.dragOffset.set(end.x - start.x, end.y - start.y);

		// The offset is measured from where the drag started; only vertical movement moves edge 6.
		if (0 != owner.dragOffset.y) {
			owner.moveEdges(6);
		}

		return true;
	}
}

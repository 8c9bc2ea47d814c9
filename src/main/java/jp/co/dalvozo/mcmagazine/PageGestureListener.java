/*
 * Routes touch gestures to the FloatWindowView: a drag moves it by the offset from the gesture's
 * start point to its current point, and a single tap goes to the tap listener; both report the
 * event as handled.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.PointF;

import jp.co.dalvozo.ui.TouchGestureHandler;

class PageGestureListener extends TouchGestureHandler {
	final FloatWindowView owner;

	PageGestureListener(FloatWindowView view, Context context) {
		super(context);
		owner = view;
	}

	@Override
	public boolean onDrag(PointF start, PointF end, float lastMoveX, float lastMoveY) {
		owner.moveBy(end.x - start.x, end.y - start.y);
		return true;
	}

	@Override
	public boolean onSingleTap(float x, float y) {
		if (null != owner.tapListener) {
			owner.tapListener.onWindowTap();
		}
		return true;
	}

}

/*
 * Gives thumbnail images press feedback and turns a tap into a page choice. The first event caches
 * the view's untinted bitmap in the activity's shared thumbnailBitmap field. While the finger is
 * down or moving, the view shows a tinted, outlined copy of that bitmap. On lift, the original is
 * restored, the view's id is returned as the activity result and the activity closes. Any other
 * action only restores the original and clears the cache.
 */
package jp.co.dalvozo.mcmagazine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.co.dalvozo.ui.DisplayUtils;

class PageTouchListener implements View.OnTouchListener
{
	final ThumbnailGridActivity activity;

	PageTouchListener(final ThumbnailGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		final ImageView imageView = (ImageView) v;

		// Capturing only when nothing is cached keeps later MOVE events from grabbing the tinted
		// copy already on screen.
		if (activity.thumbnailBitmap == null) {
			final BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();

			activity.thumbnailBitmap = drawable.getBitmap();
		}

		if (activity.thumbnailBitmap != null) {
			// Drawing goes onto a mutable copy, so the cached original stays intact for restoring.
			final Bitmap bitmap = activity.thumbnailBitmap.copy(Bitmap.Config.ARGB_4444, true);
			final Canvas canvas = new Canvas(bitmap);
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final Paint paint = new Paint();

			paint.setColor(DisplayUtils.faintBlue);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rect, paint);

			paint.setColor(DisplayUtils.blueOverlay);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rect, paint);

			// Masking drops the pointer-index bits, so multi-touch action codes match the plain
			// constants.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE: {
					imageView.setImageBitmap(bitmap);
					break;
				}
				case MotionEvent.ACTION_UP: {
					imageView.setImageBitmap(activity.thumbnailBitmap);
					// Clearing the cache makes the next touch capture whatever drawable the view
					// then holds.
					activity.thumbnailBitmap = null;
					// The extra carries the view's id as text.
					activity.setResult(Activity.RESULT_OK, new Intent().putExtra("jp.co.dalvozo.mcmagazine.intent.extra.PAGE_ID", String.valueOf(imageView.getId())));
					activity.clearAndClose();
					break;
				}
				// Covers ACTION_CANCEL and the rest: the tint is removed but no result is set.
				default: {
					imageView.setImageBitmap(activity.thumbnailBitmap);
					activity.thumbnailBitmap = null;
					break;
				}
			}
		}
		// Consuming every event keeps MOVE and UP coming to this listener after DOWN.
		return true;
	}
}

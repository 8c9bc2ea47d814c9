/*
 * Posted runnable that sets a thumbnail bitmap on its ImageView on the handler's thread.
 */
package jp.co.dalvozo.mcmagazine;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ThumbnailImageUpdater implements Runnable {
	
	final ThumbnailGridActivity activity;
	private final ImageView imageView;
	private final Bitmap bitmap;
	
	ThumbnailImageUpdater(ThumbnailGridActivity activity, ImageView imageView, Bitmap bitmap) {
		this.activity = activity;
		this.imageView = imageView;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
		imageView.setImageBitmap(bitmap);
		// The drawing cache is dropped after the new bitmap is set, so no cached image of the old
		// content remains.
		imageView.destroyDrawingCache();
	}
	
}

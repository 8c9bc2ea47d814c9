/*
 * A contract with no state of its own. Its only results are the point consumeDrag returns, whether
 * the page is fitted, a content rectangle, a state code, image paths and whether stopMedia stopped
 * anything.
 */
package jp.co.dalvozo.mcmagazine;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Zoom, scroll, highlight, link and media operations that a page view offers.
 */
interface PageViewControl {

	public PointF consumeDrag(float dx, float dy, int overscroll);

	public void scheduleFit(boolean animate);

	public void setHighlight(boolean highlight, Rect rect);

	public void fadeScrollIndicator();

	public void setLoadState(int state, int distance);

	public void reset();

	public void showScrollIndicator();

	public boolean isFitted();

	public Rect getContentRect();

	public int getState();

	public String[] getImagePaths();

	public void setLinkHighlight(boolean highlight, String itemId, String label);

	public boolean stopMedia(boolean audio, boolean video);
}

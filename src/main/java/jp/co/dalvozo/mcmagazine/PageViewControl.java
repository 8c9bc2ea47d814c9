package jp.co.dalvozo.mcmagazine;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Zoom, scroll, selection, link and page-flip operations that a page view offers.
 */
interface PageViewControl {

	public PointF toPoint(float x, float y, int viewMode);

	public void setScrolling(boolean animate);

	public void zoomToRect(boolean animate, Rect rect);

	public void clearSelection();

	public void setLoadState(int x, int y);

	public void reset();

	public void refresh();

	public boolean isAnimating();

	public Rect getBounds2();

	public int getState();

	public String[] getLabels();

	public void openLink(boolean overlay, String linkText, String target);

	public boolean flipPage(boolean forward, boolean animate);
}

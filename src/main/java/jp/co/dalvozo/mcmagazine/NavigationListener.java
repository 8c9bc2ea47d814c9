/*
 * Callbacks for page touches, taps, long presses and annotations, each returning whether handled.
 */
package jp.co.dalvozo.mcmagazine;

import jp.co.dalvozo.mcmagazine.issue.Chapter;

interface NavigationListener {
	public boolean handleTouch(int pageIndex, float x, float y);
	public boolean onLongPress();
	public boolean onTap();
	public boolean onAnnotation(int pageIndex, Chapter region);
}

package jp.co.dalvozo.mcmagazine;

/**
 * An area that reports whether it is enabled and whether it contains a point.
 */
interface HitTestable {
	public boolean isEnabled();
	public boolean contains(float x, float y);
}

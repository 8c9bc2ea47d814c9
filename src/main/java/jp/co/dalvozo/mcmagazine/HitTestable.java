package jp.co.dalvozo.mcmagazine;

/**
 * Told of a page drag (contains, with the distance moved) and of its end (onScrollFinished).
 */
interface HitTestable {
	public boolean onScrollFinished();
	public boolean contains(float x, float y);
}

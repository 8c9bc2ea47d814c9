package jp.co.dalvozo.mcmagazine;

/**
 * Told of a page drag (onDrag, with the distance moved) and of its end (onScrollFinished).
 */
interface HitTestable {
	public boolean onScrollFinished();
	public boolean onDrag(float dx, float dy);
}

package jp.co.dalvozo.mcmagazine;

/**
 * Told of a page drag (onDrag, with the distance moved) and of its end (onScrollFinished).
 */
interface PageDragListener {
	public boolean onScrollFinished();
	public boolean onDrag(float dx, float dy);
}

/*
 * Orders tiles by ascending priority using the sign of the float difference; non-Tile arguments
 * throw ClassCastException.
 */
package jp.co.dalvozo.mcmagazine;

import java.util.Comparator;

public class TileComparator implements Comparator{
	public int compareTiles(Tile t1, Tile t2) {
		float p = t1.getPriority() - t2.getPriority();
		return (p > 0. ? 1 : (p < 0. ? -1 : 0));
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareTiles((Tile) o1, (Tile) o2);
	}
}

/*
 * Holds one block: index, order, count and a tiles array. isComplete() is true only when tiles is
 * set and count equals its length.
 */
package jp.co.dalvozo.mcmagazine;

public class Block {

	private int index = 0;
	private int order = 0;
	private int count = 0;
	private Tile[] tiles = null;
	
	public Block(){}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setTiles(Tile[] tiles) {
		this.tiles = tiles;
	}
	
	public int getOrder() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public Tile[] getTiles() {
		return tiles;
	}
	
	/**
	 * An empty array with count 0 is complete; a null array never is.
	 */
	public boolean isComplete() {
		return (tiles != null && count == tiles.length);
	}
}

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
	
	public void setIndex(int i) {
		index = i;
	}
	
	public void setTiles(Tile[] t) {
		tiles = t;
	}
	
	public int getOrder() {
		return order;
	}
	
	public void setOrder(int o) {
		order = o;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int c) {
		count = c;
	}
	
	public Tile[] getTiles() {
		return tiles;
	}
	
	/**
	 * True only when a tile array is set and its length equals count. With no tiles it is never
	 * complete.
	 */
	public boolean isComplete() {
		return (tiles != null && count == tiles.length);
	}
}

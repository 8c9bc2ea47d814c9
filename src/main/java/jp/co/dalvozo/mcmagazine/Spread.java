/*
 * Holds a spread: an index, an offset, a visibility flag that starts true, and a blocks array that
 * stays null until setBlocks is called.
 */
package jp.co.dalvozo.mcmagazine;

public class Spread {
	private int index = 0;
	private int offset = 0;
	private boolean visible = true;
	private Block[] blocks = null;
	
	public Spread(){}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int i) {
		index = i;
	}
	
	public void setVisible(boolean v) {
		visible = v;
	}
	
	public void setBlocks(Block[] b) {
		blocks = b;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public void setOffset(int o) {
		offset = o;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public Block[] getBlocks() {
		return blocks;
	}
}

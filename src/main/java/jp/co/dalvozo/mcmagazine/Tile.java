/*
 * Holds one tile: a bitmap, a label, a rectangle, a float priority, and selected and visible
 * flags. A new tile has no bitmap and priority Float.MAX_VALUE, so an ascending TileComparator
 * sort puts it after any tile with a lower priority. setRect keeps the given Rect itself.
 */
package jp.co.dalvozo.mcmagazine;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class Tile {
	private Bitmap bitmap = null;
	private String label = "";
	private Rect rect = new Rect();
	private float priority = Float.MAX_VALUE;
	private boolean selected = false;
	private boolean visible = false;
	
	public Tile() {
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap b) {
		bitmap = b;
	}
	
	public void setRect(Rect r) {
		rect = r;
	}
	
	public void setLabel(String s) {
		label = s;
	}
	
	public void setSelected(boolean s) {
		selected = s;
	}
	
	public void setPriority(float p) {
		priority = p;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setVisible(boolean v) {
		visible = v;
	}
	
	public Rect getRect() {
		return rect;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public float getPriority() {
		return priority;
	}
	
	public boolean isVisible() {
		return visible;
	}
}

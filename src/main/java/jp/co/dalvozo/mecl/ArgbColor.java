/*
 * Holds a rectangle's four edges, a stroke value and one packed ARGB color.
 */
package jp.co.dalvozo.mecl;

public class ArgbColor {
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int stroke;
	private int color;

	/**
	 * Alpha 500 packs as 500*255/1000 = 127, so the top byte is 0x7F.
	 */
	public ArgbColor(int left, int top, int right, int bottom, int stroke, int rgb, int alpha) {
		this.left = left;
	    this.top = top;
	    this.right = right;
	    this.bottom = bottom;
	    this.stroke = stroke;
	    // alphaは0〜1000の千分率。上位8ビットに詰めてARGBにする
	    this.color = (alpha * 255 / 1000) << 24 | rgb;
	}
}

/*
 * Stores a line's end points as given and packs its colour once, in the constructor, the same way
 * Box does.
 */
package jp.co.dalvozo.mecl;

/**
 * A rule line of a composed page: start and end points, stroke width, and a colour given as rgb
 * with a per-mille alpha, as in ArgbColor.
 */
public class Line {
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int stroke;
	private int color;

	public Line(int startX, int startY, int endX, int endY, int stroke, int rgb, int alpha) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.stroke = stroke;
		// Alpha 0 gives a fully transparent colour; alpha 250 gives 250 * 255 / 1000 = 63 (63.75
		// truncated), which is 0x3F in the top byte above rgb.
		this.color = (alpha * 255 / 1000) << 24 | rgb;
	}

	public int getColor() {
		return color;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public int getEndX() {
		return endX;
	}

	public int getEndY() {
		return endY;
	}
}

/*
 * Stores a rectangle's edges as given and packs its colour once, in the constructor.
 */
package jp.co.dalvozo.mecl;

/**
 * A framed rectangle of a composed page: edges, stroke width, a colour given as rgb with a
 * per-mille alpha (as in ArgbColor), and its kind.
 */
public class Box {
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int stroke;
	private int color;
	private int kind;

	public Box(int left, int top, int right, int bottom, int stroke, int rgb, int alpha, int kind) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.stroke = stroke;
		// The per-mille alpha becomes a byte by integer division and goes to the top 8 bits: 500
		// gives 500 * 255 / 1000 = 127, so 0x7F000000 | rgb. rgb is ORed in unchanged, so only its
		// low 24 bits leave that alpha as computed.
		this.color = (alpha * 255 / 1000) << 24 | rgb;
		this.kind = kind;
	}

	public int getColor() {
		return color;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}

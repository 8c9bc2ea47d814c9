/*
 * Mutable pair of ints, direction and ruby; MeCLController stores column gap and ruby offset in
 * it, and toString prints e.g. direction=2;ruby=1.
 */
package jp.co.dalvozo.mecl;

public class Direction {
	private int direction;
	private int ruby;

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getRuby() {
		return ruby;
	}

	public void setRuby(int ruby) {
		this.ruby = ruby;
	}

	@Override
	public String toString() {
		return String.format("direction=%d;ruby=%d", direction, ruby);
	}
}

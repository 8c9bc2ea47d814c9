/*
 * Builds one laid-out page from the engine: the constructor stores its geometry and counts, then
 * for each nonzero count asks the engine to fill a flat int array, which readLines, readBoxes or
 * readImages cuts into objects. Only a zero return from the engine leads to parsing; otherwise
 * that array field stays null while its count keeps its value, so getLine and getBox return null
 * and callers stop iterating.
 */
package jp.co.dalvozo.mecl;

import android.graphics.Rect;

public class Page {
	private MeCL engine = null;
	private int lineCount = 0;
	private int boxCount = 0;
	private int imageCount = 0;
	private String title = null;

	private Line[] lines = null;
	private Box[] boxes = null;
	private BitmapItem[] images = null;

	private int left;
	private int top;
	private int width;
	private int height;
	private int rotation;
	private int scaleX;
	private int scaleY;
	private int marginX;
	private int originX;
	private int originY;
	private int paddingX;
	private String name;

	public Page(MeCL engine, int left, int top, int width, int height,
			int rotation, int scaleX, int scaleY,
			int marginX, int originX, int originY, int paddingX,
			int lineCount, int boxCount, int imageCount,
			String name, String title) {
		this.engine = engine;

		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.marginX = marginX;
		this.originX = originX;
		this.originY = originY;
		this.paddingX = paddingX;
		this.lineCount = lineCount;
		this.boxCount = boxCount;
		this.imageCount = imageCount;
		this.name = name;
		this.title = title;

		// Create a line information.
		if (this.lineCount != 0) {
			// Seven ints per line, so three lines need a 21-slot array filled by the engine.
			int[] records = new int[this.lineCount * 7];
			if (records != null && this.engine.createLineInfo(2, records) == 0) {
				readLines(records);
			}
		}

		// Create a box information.
		if (this.boxCount != 0) {
			// Eight ints per box; readBoxes passes each group of eight to Box in array order.
			int[] records = new int[this.boxCount * 8];
			if (records != null && this.engine.createRectInfo(2, records) == 0) {
				readBoxes(records);
			}
		}

		// Create a image information.
		if (this.imageCount != 0) {
			// Four ints per image, read as left, top, width and height by BitmapItem's
			// constructor.
			int[] records = new int[this.imageCount * 4];
			if (records != null && this.engine.createGaijiInfo(2, records) == 0) {
				readImages(records);
			}
		}
	}

	/**
	 * A single running index i advances seven per line, so line j reads records[7j] through
	 * records[7j+6].
	 */
	private boolean readLines(int[] records) {
		boolean success = false;
		if (records == null) {
			lines = null;
			success = true;
		} else if (lineCount == 0) {
			lines = null;
			success = true;
		} else {
			lines = new Line[lineCount];
			if (lines != null) {
				int i = 0;
				for (int j = 0; j < lineCount; j++) {
					lines[j] = new Line(
							records[i++], records[i++], records[i++],
							records[i++], records[i++], records[i++],
							records[i++]);
					if (lines[j] == null) {
						return success;
					}
				}
				success = true;
			}
		}
		return success;
	}

	private boolean readBoxes(int[] records) {
		boolean success = false;
		boxes = null;
		if (records == null) {
			success = true;
		} else if (boxCount == 0) {
			success = true;
		} else {
			boxes = new Box[boxCount];
			if (boxes != null) {
				int i = 0;
				for (int j = 0; j < boxCount; j++) {
					boxes[j] = new Box(
							records[i++], records[i++], records[i++], records[i++],
							records[i++], records[i++], records[i++], records[i++]);
					if (boxes[j] == null) {
						return success;
					}
				}
				success = true;
			}
		}
		return success;
	}

	private boolean readImages(int[] records) {
		boolean success = false;
		images = null;
		if (records == null) {
			success = true;
		} else if (imageCount == 0) {
			success = true;
		} else {
			images = new BitmapItem[imageCount];
			if (images != null) {
				int i = 0;
				for (int j = 0; j < imageCount; j++) {
					// The file name is fetched from the engine by index j rather than taken from
					// the records.
					String path = engine.getGaijiFileName(j, -1);
					images[j] = new BitmapItem(
							engine,
							records[i++], records[i++], records[i++], records[i++],
							path);
					if (images[j] == null) {
						return success;
					}
				}
				success = true;
			}
		}
		return success;
	}

	public Rect getBounds() {
		return new Rect(left, top, left + width, top + height);
	}

    /**
     * Null for an index at or past lineCount or when no line array was built; a negative index
     * still throws.
     */
    public Line getLine(int idx) {
        return (idx < lineCount && lines != null) ? lines[idx] : null;
    }
    public int getLineCount () {
        return lineCount;
    }

    /**
     * Same rule as getLine, checked against boxCount and boxes.
     */
    public Box getBox(int idx) {
        return (idx < boxCount && boxes != null) ? boxes[idx] : null;
    }
    public int getBoxCount () {
        return boxCount;
    }
}

/*
 * An image's rectangle and file name; its bytes are fetched from the engine on demand for the
 * current target content.
 */
package jp.co.dalvozo.mecl;

import android.graphics.Rect;

public class BitmapItem {
	private MeCL engine = null;
	private int left;
	private int top;
	private int width;
	private int height;
	private String fileName;

	public BitmapItem(MeCL engine, int left, int top, int width, int height, String name) {
		this.engine = engine;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.fileName = name;
	}

	public Rect getBounds() {
		return new Rect(left, top, left + width, top + height);
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Two engine calls: a null buffer returns the length, then an array of that size is filled; a
	 * result of zero or less on either call yields null.
	 */
	public byte[] getImageData() {
		byte[] bytes = null;
		int len = engine.getGaijiImage(
				engine.getTargetContent(), fileName, null);
		if (len > 0) {
			bytes = new byte[len];
			len = engine.getGaijiImage(
					engine.getTargetContent(), fileName, bytes);
			if (len <= 0) {
				bytes = null;
			}
		}
		return bytes;
	}
}

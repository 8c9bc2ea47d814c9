/*
 * The constructor stores position, anchor and fileName as given, without checks, and nothing here
 * changes them afterwards.
 */
package jp.co.dalvozo.mecl;

/**
 * A named anchor of a composed sheet: its text position, anchor name and file name.
 */
public class NameEntry {
	private int position;
	private String anchor;
	private String fileName;

	public NameEntry(int position, String anchor, String fileName) {
		this.position = position;
		this.anchor = anchor;
		this.fileName = fileName;
	}
}

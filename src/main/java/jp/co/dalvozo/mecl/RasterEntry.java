/*
 * Three public, mutable int fields, each 0 until assigned.
 */
package jp.co.dalvozo.mecl;

/**
 * One entry handed to MeCL.rasterizeChar, packed as three ints.
 */
public class RasterEntry {
	public int first;
	public int second;
	public int third;
}

/*
 * Mutable holder for three public ints: start, end and count.
 */
package jp.co.dalvozo.mecl;

public class IntTriple {
	public int start;
	public int end;
	public int count;
}

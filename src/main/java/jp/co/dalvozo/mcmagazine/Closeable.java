/*
 * Declares one no-argument close method that returns nothing and throws no checked exception.
 */
package jp.co.dalvozo.mcmagazine;

interface Closeable
{
	public void close();
}

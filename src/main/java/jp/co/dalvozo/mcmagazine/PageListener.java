/*
 * MagazinePager calls onPageSelected with the new index after each change of selection.
 */
package jp.co.dalvozo.mcmagazine;

interface PageListener extends NavigationListener {
	public void onPageSelected(int pageIndex);
}

/*
 * Receives top-bar button clicks and preview page choices from the control bar.
 */
package jp.co.dalvozo.mcmagazine;

import android.view.View;

interface ControlListener
{
	public boolean onViewClicked(View view);

	public boolean onPreviewPageSelected(int index);
}

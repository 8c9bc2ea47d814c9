/*
 * Runnable posted by the layout after a low-memory report: it shows a short out-of-memory toast in
 * the layout's context, then requests garbage collection.
 */
package jp.co.dalvozo.mcmagazine;

import android.widget.Toast;

class OutOfMemoryToast implements Runnable
{
    final PageOverlayLayout pageLayout;

    OutOfMemoryToast(PageOverlayLayout pageLayout)
    {
		super();
		
		this.pageLayout = pageLayout;
	}

	@Override
	public void run()
	{
        Toast.makeText(pageLayout.getContext(), R.string.mrsw_toast_outofmemory, Toast.LENGTH_SHORT).show();
        System.gc();
	}
}

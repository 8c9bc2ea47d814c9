/*
 * Shows the issue's table of contents as a list. onCreate applies the stored orientation and
 * closes the viewer callback. It tiles the watermark when that is enabled, then attaches a
 * TocAdapter and TocItemClickListener to the list. When the adapter yields no rows, a dialog with
 * TocDialogCloseListener is shown. computeMargin and addTopView are package-visible helpers that
 * this class does not call.
 */
package jp.co.dalvozo.mcmagazine;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.dalvozo.ui.DisplayUtils;

public class TableOfContentsActivity extends Activity {
    static AppSettings appInstance = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(LayoutRes.mrsw_activity_tableofcontents);

        appInstance = AppSettings.getInstance();
		if (appInstance.getSettings() != null) {
			appInstance.getSettings().applyOrientation(this, appInstance.getSettings().getDirection());
		}

		appInstance.getViewerCallback().close();
        
		if (appInstance.isWatermarkEnabled()) {
            BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(appInstance.getWatermarkImagePath()));
            drawable.setTileModeX(Shader.TileMode.REPEAT);
            drawable.setTileModeY(Shader.TileMode.REPEAT);
            
            View watermark = findViewById(IdRes.mrsw_activity_tableofcontents_view_watermarkingimage);
            watermark.setDrawingCacheEnabled(true);
            watermark.setBackgroundDrawable(drawable);
        }

	    final ListView tocList = (ListView) findViewById(IdRes.mrsw_activity_tableofcontents_list);
	    
	    final TocAdapter adapter = new TocAdapter(this, this);
	    tocList.setAdapter(adapter);
	    tocList.setOnItemClickListener(new TocItemClickListener(this));

    	// The count comes from TocAdapter right after setAdapter, so an empty contents list is
    	// reported as soon as the screen opens.
    	if(tocList.getCount() == 0) {
    		DisplayUtils.showPositiveDialog(this, getString(StringRes.mrsw_massage_toc_not_found), StringRes.mrsw_button_back, new TocDialogCloseListener(this));
    	}
    }
	
	final int computeMargin() {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Gives 2% of the screen width in dp. For example, 1080 px at density 3.0 is 360 dp, and
		// 360 * 2 / 100 = 7.2, which truncates to 7.
		return (int) ((dm.widthPixels / dm.density * 2) / 100);
	}
	
	final void addTopView(LinearLayout parent, View view, int width, int height) {
		// Inserts at index 0, so the view comes first.
		parent.addView(view, 0, new LinearLayout.LayoutParams(width, height));
	}
}

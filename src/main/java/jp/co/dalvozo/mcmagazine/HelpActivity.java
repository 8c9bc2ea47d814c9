/*
 * Shows the help page in a WebView. onCreate first applies the stored orientation and closes the
 * viewer callback. When the watermark is enabled, it tiles the watermark image over its view. It
 * then loads a local HTML help file from the app's files directory, choosing the file name by
 * whether BookpicBridge reports Bookpic use.
 */
package jp.co.dalvozo.mcmagazine;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class HelpActivity extends Activity {

    private static AppSettings appInstance = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.mrsw_activity_help);

        appInstance = AppSettings.getInstance();

        appInstance.getSettings().applyOrientation(this, appInstance.getSettings().getDirection());
        appInstance.getViewerCallback().close();

		if (appInstance.isWatermarkEnabled()) {
            // REPEAT on both axes tiles the decoded image across the whole watermark view.
            BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(appInstance.getWatermarkImagePath()));
            drawable.setTileModeX(Shader.TileMode.REPEAT);
            drawable.setTileModeY(Shader.TileMode.REPEAT);

            View watermark = findViewById(IdRes.mrsw_activity_help_view_watermarkingimage);
            watermark.setDrawingCacheEnabled(true);
            watermark.setBackgroundDrawable(drawable);
		}

		WebView webView = findViewById(IdRes.mrsw_activity_help_web);
		if (BookpicBridge.isUsingBookpic()) {
		    webView.loadUrl(String.format("file://%s/help/%s", getFilesDir().getPath(), getString(StringRes.bp_help_filename)));
		} else {
		    webView.loadUrl(String.format("file://%s/help/%s", getFilesDir().getPath(), getString(StringRes.mrsw_help_filename)));
		}
	}
}

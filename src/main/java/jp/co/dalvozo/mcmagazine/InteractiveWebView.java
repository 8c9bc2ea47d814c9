/*
 * Provides a WebView in which the page can decide, touch by touch, whether the view consumes a
 * gesture. The constructor enables scripting, storage and caching. It injects a script that keeps
 * a registry of interactive elements, and it exposes JsBridge under the name android. With the hit
 * test enabled, each touch down asks that registry whether a registered element lies under the
 * finger, and JsBridge stores the answer in forwardTouches. Touches then go to the WebView and the
 * gesture handler, or are declined.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

import jp.co.dalvozo.ui.DisplayUtils;
import jp.co.dalvozo.ui.TouchGestureHandler;

/**
 * 拡張機能に対応した WebView です。<br />
 * <br />
 */
class InteractiveWebView extends WebView {

	/**
	 * Receives each forwarded touch after the WebView has handled it; it reports double taps and
	 * two-finger taps to touchListener.
	 */
	private TouchGestureHandler gestureDetector = null;
	TouchListener touchListener = null;
	private boolean jsHitTestEnabled = false;
	/**
	 * The page's last hit-test answer, written by JsBridge; it keeps its old value if no answer
	 * arrives within the wait.
	 */
	boolean forwardTouches = false;
	/**
	 * Guarded by this object's monitor: cleared on each touch down, and set by JsBridge when the
	 * page answers.
	 */
	boolean jsResponded = false;
	/**
	 * True between a forwarded down and up; while it is set, the delayed layout task keeps
	 * postponing itself.
	 */
	boolean pressed = false;
	Runnable offscreenTapTask = new LongPressChecker(this);

	public InteractiveWebView(Context context) {
		super(context);

		setWebChromeClient(new QuotaChromeClient(this));

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);

		settings.setPluginsEnabled(true);
		settings.setLightTouchEnabled(true);
		settings.setSupportZoom(true);

		settings.setDatabaseEnabled(true);
		settings.setDatabasePath("/data/data/" + context.getPackageName() + "/database");
		settings.setDomStorageEnabled(true);
		// 8 MB, that is 8 * 1024 * 1024 = 8,388,608 bytes.
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		settings.setAppCachePath("/data/data/" + context.getPackageName() + "/cache");
		settings.setAppCacheEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setCacheMode(WebSettings.LOAD_NORMAL);

		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		// JavaScript 経由で MC Magazine オブジェクトに対して拡張機能を注入
		loadUrl("javascript:(function(){\"undefined\"==typeof Dalvozo&&(Dalvozo={});if(!Dalvozo.MCMagazine)Dalvozo.MCMagazine={};if(!Dalvozo.MCMagazine.Classes)Dalvozo.MCMagazine.Classes={};if(!Dalvozo.MCMagazine.alert)Dalvozo.MCMagazine.alert=function(a){alert(a)};if(!Dalvozo.MCMagazine.getUUID)Dalvozo.MCMagazine.getUUID=function(){var a=function(){return(65536*(1+Math.random())|0).toString(16).substring(1)};return a()+a()+\"-\"+a()+\"-\"+a()+\"-\"+a()+\"-\"+a()+a()+a()};Dalvozo.MCMagazine.Classes.Interactives=function(){this.initialize.apply(this, arguments)};Dalvozo.MCMagazine.Classes.Interactives.prototype={elements:[],arrayIndexesForElements:{},initialize:function(){this.elements=[];this.arrayIndexesForElements={}},isElementRegistered:function(a){for(;\"undefined\"!=typeof a;){if(\"undefined\"!=typeof this.arrayIndexesForElements[a.getAttribute(\"x-dalvozo-uuid\")])return!0;if(a==document.documentElement)break;a=a.parentNode}return!1},registerElement:function(a){if(!this.isElementRegistered(a)){var b=a.getAttribute(\"x-dalvozo-uuid\");b||(b=Dalvozo.MCMagazine.getUUID(),a.setAttribute(\"x-dalvozo-uuid\",b));this.elements.push(a);this.arrayIndexesForElements[b]=this.elements.length-1}},registerElementsWithTagNameInDocument:function(a){for(var a=document.getElementsByTagName(a),b=0;b<a.length;++b)this.registerElement(a[b])},registerDefaultElementsInDocument:function(){for(var a=\"a,video,audio,embed,object,form,fieldset,select,input,textarea,button,area\".split(\",\"),b=0;b<a.length;++b)this.registerElementsWithTagNameInDocument(a[b])},removeElement:function(a){this.isElementRegistered(a)&&(a=a.getAttribute(\"x-dalvozo-uuid\"),this.elements.splice(this.arrayIndexesForElements[a],1),delete this.arrayIndexesForElements[a])},removeAllElements:function(){for(var a=0;a<this.elements.length;++a)this.elements[a].removeAttribute(\"x-dalvozo-uuid\");this.elements=[];this.arrayIndexesForElements={}},elementExistsFromPoint:function(a,b){return this.isElementRegistered(document.elementFromPoint(a,b))}};Dalvozo.MCMagazine.interactives=new Dalvozo.MCMagazine.Classes.Interactives})();");
		addJavascriptInterface(new JsBridge(this), "android");

		gestureDetector = new TouchGestureListener(this, context);
	}

	/**
	 * Synchronized so that wait() holds the same monitor that JsBridge notifies; checking
	 * jsResponded again inside the lock stops an answer that came after the caller's check from
	 * costing the full 500 ms.
	 */
	private synchronized void waitBriefly() {
		try {
			// Waits at most 500 ms on this object's monitor, unless the answer has already come. An
			// interrupt ends the wait early and is ignored.
			if (!jsResponded) wait(500);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * このクラスのタッチ処理を経由せずに、WebView 本来のタッチ処理を呼び出します。<br />
	 * <br />
	 * 
	 * @param e
	 *            タッチイベント。
	 * @return WebView のタッチ処理の戻り値。
	 */
	boolean performDefaultTouch(MotionEvent e) {
		return super.onTouchEvent(e);
	}

	/**
	 * タッチリスナーを指定します。<br />
	 * <br />
	 * 
	 * @param touchListener
	 *            タッチリスナー。
	 */
	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * JavaScript 経由での Interactive 要素判定を有効化します。<br />
	 * <br />
	 * 
	 * @param enable
	 *            有効にするなら true、無効にするなら false。
	 */
	public void setJsHitTestEnabled(boolean enable) {
		jsHitTestEnabled = enable;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Removing first leaves at most one task pending: quick successive layouts keep pushing
		// the synthetic tap back until 400 ms pass with no new layout.
		removeCallbacks(offscreenTapTask);
		postDelayed(offscreenTapTask, 400);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (jsHitTestEnabled) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				jsResponded = false;
				int[] location = new int[2];
				getLocationInWindow(location);
				// Converts the touch from view pixels to page coordinates by dividing by the zoom
				// scale and adding the view's window offset. Example: x 300, scale 1.5 and window
				// x 90 give 300/1.5 + 60 = 260. Above SDK 7 the scroll offset is added and then
				// subtracted, so the point stays relative to the viewport. Locale.US keeps the
				// decimal point a dot inside the script.
				loadUrl("javascript:android.elementExistsFromPoint(" + (Build.VERSION.SDK_INT <= 7 ? String.format(Locale.US, "Dalvozo.MCMagazine.interactives.elementExistsFromPoint((%d)/(%f)+((window.pageXOffset)+(%d)), (%d)/(%f)+((window.pageYOffset)+(%d)))",
						DisplayUtils.roundToInt(e.getX()), getScale(), DisplayUtils.roundToInt(location[0]/getScale()),
						DisplayUtils.roundToInt(e.getY()), getScale(), DisplayUtils.roundToInt(location[1]/getScale())
						)
						: String.format(Locale.US, "Dalvozo.MCMagazine.interactives.elementExistsFromPoint((%d)/(%f)+((window.pageXOffset)+(%d))-(window.pageXOffset), (%d)/(%f)+((window.pageYOffset)+(%d))-(window.pageYOffset))",
						DisplayUtils.roundToInt(e.getX()), getScale(), DisplayUtils.roundToInt(location[0]/getScale()),
						DisplayUtils.roundToInt(e.getY()), getScale(), DisplayUtils.roundToInt(location[1]/getScale())
												)
						) + ")");
				boolean isIdling;
				synchronized (this) {
					isIdling = !jsResponded;
				}
				// Blocks this touch for at most 500 ms while the page answers; the check below
				// then reads the answer from forwardTouches.
				if (isIdling) waitBriefly();
			}
			if (forwardTouches) {
				switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN: pressed = true; break;
					case MotionEvent.ACTION_UP: pressed = false; break;
				}
				super.onTouchEvent(e);
				
				gestureDetector.handleTouch(e);
				return true;
			}
			// Declining the down means the rest of that gesture normally does not reach this view.
			return false;
		} else {
			super.onTouchEvent(e);
			
			return true;
		}
	}
}

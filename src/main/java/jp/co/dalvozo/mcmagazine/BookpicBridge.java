/*
 * Wraps an optional library that is reached only through reflection, so the app still runs when
 * those classes cannot be loaded. The constructor, normally reached once through getInstance,
 * looks up two classes by name and fetches the manager singleton. It stores them, with the
 * context, in static fields that every static method reads. Until that has run, or if any lookup
 * failed, the fields stay null and each method does nothing or returns its default: false, an
 * empty string for getScreenName, or null for getBookCode. Every reflective call swallows its
 * exceptions.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;

/**
 * BookPicライブラリとのインターフェースです。<br />
 */
class BookpicBridge {

	/**
	 * Manager singleton used by the book code calls; it stays null unless the constructor gets as
	 * far as calling getInstance.
	 */
	private static Object apiInstance = null;
	private static Class<?> apiClass = null;
	/**
	 * Class whose static methods drive the tweet views, the OAuth data and the status queries;
	 * null if its name lookup failed.
	 */
	private static Class<?> bridgeClass = null;
	/**
	 * Passed as the first argument to each bridge method that takes a Context; each constructor
	 * call overwrites it.
	 */
	private static Context context = null;

	/**
	 * コンストラクタ。
	 * <br />
	 * 
	 * @param context
	 * アプリケーションのコンテキスト。
	 * <br />
	 */
	public BookpicBridge(Context context) {
		// All the lookups share one try block, so a failure at any step leaves the later fields
		// null; for example, if the bridge class is found but getInstance throws, apiInstance
		// stays null and only the bridge methods work.
		try {
			BookpicBridge.context = context;
			apiClass = Class.forName("jp.co.bijutsu.bookpic.BookpicApiManager");
			bridgeClass = Class.forName("jp.co.bijutsu.bookpic.BookpicModuleBridge");
			apiInstance = apiClass.getMethod("getInstance").invoke(null);
		} catch (Exception e) {
		}		
	}

	private static BookpicBridge instance = null;

	/**
	 * BookPic ライブラリとのインターフェースに対応するクラスのインスタンスを取得します。<br />
	 * <br />
	 * 
	 * @param context
	 *            アプリケーションのコンテキスト。<br />
	 * @return BookPic ライブラリとのインターフェースに対応するクラスのインスタンス。<br />
	 */
	public synchronized static BookpicBridge getInstance(Context context) {
		// Only the first caller's context is stored; later calls get the existing instance and
		// their context is ignored.
		if (instance == null) instance = new BookpicBridge(context);
		return instance;
	}

	/**
	 * ブックコードを設定します。<br />
	 * <br />
	 * 
	 * @param bookCode
	 *            ブックコード。
	 */
	public static void setBookCode(String bookCode) {
		try {
			if (apiInstance != null) apiClass.getMethod("setBookCode", String.class).invoke(apiInstance, bookCode);
		} catch (Exception e) {
		}
	}

	/**
	 * BookPic ツイートビューの表示・非表示を設定します。<br />
	 * <br />
	 * 
	 * @param visible
	 *            表示・非表示の状態。<br />
	 */
	public static void setTweetLayerVisible(boolean visible) {
		try {
			if (bridgeClass != null) bridgeClass.getMethod("setVisibilityTweetLayer", Context.class, Boolean.class).invoke(null, context, visible);
		} catch (Exception e) {
		}
	}

	/**
	 * BookPic タイムラインビューの表示・非表示を設定します。<br />
	 * <br />
	 * 
	 * @param visible
	 *            表示・非表示の状態。<br />
	 */
	public static void setTweetTimelineVisible(boolean visible) {
		try {
			if (bridgeClass != null) bridgeClass.getMethod("setVisibilityTweetTimeline", Context.class, Boolean.class).invoke(null, context, visible);
		} catch (Exception e) {
		}
	}

	/**
	 * BookPic ライブラリを使用しているかを返します。<br />
	 * <br />
	 * 
	 * @return BookPic ライブラリを使用していれば true、そうでなければ false。<br />
	 */
	public static boolean isUsingBookpic() {
		boolean result = false;
		try {
			// The Boolean is unboxed on assignment, so a null return throws here; the exception is
			// swallowed and the result stays false.
			if (bridgeClass != null) result = (Boolean)bridgeClass.getMethod("isUsingBookpic").invoke(null);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * BookPic ライブラリのツイートが許可されているかを返します。<br />
	 * <br />
	 * 
	 * @return BookPic ライブラリのツイートが許可されていれば true、そうでなければ false。<br />
	 */
	public static boolean isPermitTweet() {
		boolean result = false;
		try {
			if (bridgeClass != null) result = (Boolean)bridgeClass.getMethod("isPermitTweet").invoke(null);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * BookPic ツイートビューが表示状態かを返します。<br />
	 * <br />
	 * 
	 * @return BookPic ツイートビューが表示状態であれば true、そうでなければ false。<br />
	 */
	public static boolean isTweetLayerVisible() {
		boolean result = false;
		try {
			if (bridgeClass != null) result = (Boolean)bridgeClass.getMethod("isVisibleTweetLayer", Context.class).invoke(null, context);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * BookPic タイムラインビューが表示状態かを返します。<br />
	 * <br />
	 * 
	 * @return BookPic タイムラインビューが表示状態であれば true、そうでなければ false。<br />
	 */
	public static boolean isTweetTimelineVisible() {
		boolean result = false;
		try {
			if (bridgeClass != null) result = (Boolean)bridgeClass.getMethod("isVisibleTweetTimeline", Context.class).invoke(null, context);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * BookPic ライブラリの OAuth データをクリアします。<br />
	 */
	public static void resetOauthData() {
		try {
			if (bridgeClass != null) bridgeClass.getMethod("resetOauthData", Context.class).invoke(null, context);
		} catch (Exception e) {
		}
	}

	/**
	 * BookPic ライブラリのスクリーンネームを取得します。<br />
	 * <br />
	 * 
	 * @return スクリーンネーム。<br />
	 */
	public static String getScreenName() {
		String result = "";
		try {
			if (bridgeClass != null) result = (String)bridgeClass.getMethod("getScreenName", Context.class).invoke(null, context);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * BookPic ライブラリのブックコードを取得します。<br />
	 * <br />
	 * 
	 * @return ブックコード。<br />
	 */
	public static String getBookCode() {
		String result = null;
		try {
			if (apiInstance != null) result = (String)apiClass.getMethod("getBookCode").invoke(apiInstance);
		} catch (Exception e) {
		}
		return result;
	}
}

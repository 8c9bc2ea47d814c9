package jp.co.bijutsu.bookpic;

import android.content.Context;

/**
 * Stand-in for the optional Bookpic module's static bridge (an outside sign-in and posting
 * service that can't be had here). It is not app code: it lives in stubs/ and is only on the class
 * path of the start and of the tests. BookpicBridge calls these members by reflection.
 * usingBookpic, permitTweet and screenName are the stand-in's setting; the visibility setters and
 * getters only hold state.
 */
public class BookpicModuleBridge {

	public static boolean usingBookpic = true;
	public static boolean permitTweet = true;
	public static String screenName = "reader";

	private static boolean tweetLayerVisible = false;
	private static boolean tweetTimelineVisible = false;

	public static boolean isUsingBookpic() {
		return usingBookpic;
	}

	public static boolean isPermitTweet() {
		return permitTweet;
	}

	public static void setVisibilityTweetLayer(Context context, Boolean visible) {
		tweetLayerVisible = visible;
	}

	public static boolean isVisibleTweetLayer(Context context) {
		return tweetLayerVisible;
	}

	public static void setVisibilityTweetTimeline(Context context, Boolean visible) {
		tweetTimelineVisible = visible;
	}

	public static boolean isVisibleTweetTimeline(Context context) {
		return tweetTimelineVisible;
	}

	/** Signing out clears the screen name. */
	public static void resetOauthData(Context context) {
		screenName = "";
	}

	public static String getScreenName(Context context) {
		return screenName;
	}
}

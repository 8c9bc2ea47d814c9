package jp.co.bijutsu.bookpic.tweet;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the optional Bookpic module's tweet layer (an outside posting service that can't
 * be had here). It is not app code: it lives in stubs/ and is only on the class path of the start
 * and of the tests. PageView and MagazineGestureListener call these members by reflection. It
 * draws nothing and holds no tweets: it keeps the page's position, the write position and
 * whether the balloon and the timeline are shown.
 */
public class BookpicTweetLayerView extends View {

	public String pageId = null;
	public String regions = null;
	public int scrollX = 0;
	public int scrollY = 0;
	public float scale = 1.0f;
	public Float writeX = null;
	public Float writeY = null;

	private boolean shownBalloon = false;
	private boolean shownTimeline = false;

	public BookpicTweetLayerView(Context context) {
		super(context);
	}

	public void initialize(String pageId, String regions, Integer scrollX, Integer scrollY, Float scale) {
		this.pageId = pageId;
		this.regions = regions;
		updateTweetLayer(scrollX, scrollY, scale);
	}

	public void updateTweetLayer(Integer scrollX, Integer scrollY, Float scale) {
		this.scrollX = scrollX;
		this.scrollY = scrollY;
		this.scale = scale;
	}

	/** Setting the write position opens the write balloon there. */
	public void setTweetWritePosition(Float x, Float y) {
		writeX = x;
		writeY = y;
		shownBalloon = true;
	}

	/** The stand-in holds no tweets, so no icon is ever tapped. */
	public Boolean existTappedTweetIconView(Float x, Float y) {
		return false;
	}

	public Boolean isShownBalloon() {
		return shownBalloon;
	}

	public void hideBalloon() {
		shownBalloon = false;
	}

	public void showTimeline() {
		shownTimeline = true;
	}

	public void hideTimeline() {
		shownTimeline = false;
	}

	public Boolean isShownTimeline() {
		return shownTimeline;
	}
}

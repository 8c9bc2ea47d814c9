/*
 * Loads the reader's display settings (direction, floating position, floating alpha, character
 * size, font type) from SharedPreferences into fields, and each setter writes its value back and
 * commits it at once. A single shared instance is built lazily by getInstance. The constructor
 * applies the saved direction as the screen orientation, so the first context it receives must be
 * an Activity. Getters return only the cached fields and never re-read the preferences.
 */
package jp.co.dalvozo.mcmagazine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

class ReaderSettings {

	private static final String prefsName = null;
	private static ReaderSettings instance = null;
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;
	private int direction = 0;
	private int floatPosition = 0;
	private int floatAlpha = 95;
	private int charSize = 8;
	private int fontType = 0;
	
	
	/**
	 * Synchronized so that concurrent first calls build only one instance; the context is used
	 * only on the first call, and later contexts are ignored.
	 */
	public static synchronized ReaderSettings getInstance(Context context) {
		if(instance == null) {
			instance = new ReaderSettings(context);
		}
		return instance;
	}


	public ReaderSettings(Context context) {
		prefs = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
		editor = prefs.edit();

		int defaultSize = 0;
		// Default character size by screen bucket: small or normal gives 8, large gives 9, and any
		// other value gives 10; it applies only when no CHARSIZE is stored.
		switch(context.getResources().getConfiguration().screenLayout &
			   Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			defaultSize = 8;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			defaultSize = 9;
			break;
		default:
			defaultSize = 10;
			break;
		}
		
		direction = prefs.getInt("DIRECTION", 0);//初期値
		floatPosition = prefs.getInt("FLOATPOSITION", 0);
		floatAlpha = prefs.getInt("FLOATALPHA", 95);
		charSize = prefs.getInt("CHARSIZE", defaultSize);
		fontType = prefs.getInt("FONTTYPE", 0);

		applyOrientation(context, direction);
	}
	
	/**
	 * 1 requests portrait, 2 landscape and 0 unspecified; any other value leaves the orientation
	 * as it was. The cast fails if the context is not an Activity.
	 */
	void applyOrientation(Context context, int value) {
		switch(value) {
		case 1:
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 2:
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 0:
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		}
	}
	

	public int getFloatPosition() {
		return floatPosition;
	}
	public void setFloatPosition(int value) {
		floatPosition=value;
		editor.putInt("FLOATPOSITION", floatPosition);
		editor.commit();
	}
	

	/**
	 * The orientation is applied before the value is stored, so a failing cast leaves the stored
	 * direction unchanged.
	 */
	public void setDirection(Context context, int value) {
		direction = value;
		applyOrientation(context, direction);
		editor.putInt("DIRECTION", value);
		editor.commit();
	}


	public int getFloatAlpha() {
		return floatAlpha;
	}
	public void setFloatAlpha(int value) {
		floatAlpha=value;
		editor.putInt("FLOATALPHA", floatAlpha);
		editor.commit();
	}


	public int getCharSize() {
		return charSize;
	}
	public void setCharSize(int value) {
		charSize=value;
		editor.putInt("CHARSIZE", charSize);
		editor.commit();
	}
	
	
	public int getDirection() {
		return direction;
	}


	/**
	 * Handed to PageRenderer.setRenderOptions: the character size, then the font type.
	 */
	public int[] getRenderOptions() {
		// The order matters: index 0 is the character size and index 1 is the font type.
		return new int[] {charSize, fontType};
	}


}

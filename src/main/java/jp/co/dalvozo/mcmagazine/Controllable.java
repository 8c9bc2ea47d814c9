package jp.co.dalvozo.mcmagazine;

/**
 * Playback control of a media or HTML overlay, driven by OverlayItem and SelectionOverlay.
 */
interface Controllable {
	/**
	 * Stops playback when it runs (BACK, leaving the page, another video tapped).
	 * @return true when something was playing
	 */
	public boolean isLoading();

	/** Stops for good and frees the player; the view is removed afterwards. */
	public void release();

	public boolean isPlaying();

	/** Pauses while the page zooms. */
	public void pause();

	/** Resumes what pause stopped. */
	public void resume();
}

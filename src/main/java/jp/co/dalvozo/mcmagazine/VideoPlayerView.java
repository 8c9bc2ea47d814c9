/*
 * Stacks a VideoView under a centred ImageView button. Every change of play state ends in
 * updateButton, so the icon shows stop while playing and play otherwise. The pausedByZoom flag
 * lets the Controllable pause and resume calls restart only playback that pause itself stopped.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

/**
 * Plays a video, or with video false an audio file, of the issue in a VideoView. Inline, a play
 * button sits in the middle of the hotspot; in the full-page view (showVideo) the owner calls play
 * once its zoom animation ends, and with gestures enabled a tap pauses or plays.
 */
class VideoPlayerView extends FrameLayout implements Controllable, View.OnClickListener, MediaPlayer.OnCompletionListener {
	private VideoView videoView;
	private ImageView playButton;
	private PanelListener listener = null;
	private boolean video = true;
	/**
	 * True only after pause() stopped running playback. Every other call that changes playback
	 * clears it, so a later resume() never restarts media the user stopped.
	 */
	private boolean pausedByZoom = false;

	public VideoPlayerView(Context context) {
		super(context);
		videoView = new VideoView(context);
		videoView.setOnCompletionListener(this);
		addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		playButton = new ImageView(context);
		playButton.setOnClickListener(this);
		addView(playButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * @param listener told when memory runs out
	 */
	public void setListener(PanelListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens dir/path. Audio keeps the video surface at 1 pixel, so only the button shows.
	 * @throws IOException when the file is missing
	 */
	public void setMedia(String dir, String path, boolean video) throws IOException {
		this.video = video;
		File file = new File(dir, path);
		if (!file.isFile()) {
			throw new IOException("no media file " + file.getPath());
		}
		if (!video) {
			videoView.setLayoutParams(new FrameLayout.LayoutParams(1, 1, Gravity.LEFT | Gravity.TOP));
		}
		try {
			videoView.setVideoPath(file.getPath());
		} catch (OutOfMemoryError e) {
			if (listener != null) listener.onLowMemory();
		}
		updateButton();
	}

	/** The full-page view: no play button, the video fills the view. */
	public void showVideo() {
		playButton.setVisibility(View.GONE);
	}

	public void setGestureEnabled(boolean enabled) {
		// Disabling removes both the listener and clickability, so this view no longer consumes
		// taps.
		setOnClickListener(enabled ? this : null);
		setClickable(enabled);
	}

	/** The button's side in pixels. */
	public void setThumbnailSize(int size) {
		playButton.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
	}

	public void play() {
		pausedByZoom = false;
		videoView.start();
		updateButton();
	}

	/** Pauses without resuming later (the full-page view closing). */
	public void pauseWithoutResume() {
		pausedByZoom = false;
		videoView.pause();
		updateButton();
	}

	@Override
	public boolean stopIfPlaying() {
		// Nothing happens when idle: the button is not refreshed, and false tells the caller that
		// nothing was stopped.
		if (!videoView.isPlaying()) {
			return false;
		}
		pausedByZoom = false;
		videoView.pause();
		// Rewinds to the start, so the next play() begins again rather than where it stopped,
		// unlike pauseWithoutResume.
		videoView.seekTo(0);
		updateButton();
		return true;
	}

	@Override
	public void release() {
		pausedByZoom = false;
		videoView.stopPlayback();
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public void pause() {
		// Only running playback is paused and flagged. Pausing idle media leaves the flag false,
		// so resume() keeps the media idle.
		if (videoView.isPlaying()) {
			videoView.pause();
			pausedByZoom = true;
		}
	}

	@Override
	public void resume() {
		if (pausedByZoom) {
			pausedByZoom = false;
			videoView.start();
		}
	}

	@Override
	public void onClick(View view) {
		// A tap on the whole view (gesture mode) pauses in place, while a tap on the play button
		// stops and rewinds. Either way, an idle player starts.
		if (videoView.isPlaying()) {
			if (view == this) pauseWithoutResume();
			else stopIfPlaying();
		} else {
			play();
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// At the end of the media isPlaying is false again, so this restores the play icon.
		updateButton();
	}

	private void updateButton() {
		if (videoView.isPlaying()) {
			playButton.setImageResource(DrawableRes.mrsw_asset_media_stop);
		} else {
			playButton.setImageResource(video ? DrawableRes.mrsw_asset_media_play_video : DrawableRes.mrsw_asset_media_play_audio);
		}
	}
}

/*
 * Builds the viewer's overlay controls as one RelativeLayout: a top strip of menu buttons, a
 * download-progress strip below it, a seek bar along the bottom and, except for content format 2,
 * a compact preview pager just above the seek bar. The constructor sizes the buttons by screen
 * class, the set methods store listeners, and buildLayout then creates every child view. The seek
 * and panel listeners are read during buildLayout, so they have to be set before it runs. Button
 * clicks and preview taps are passed to the ControlListener, while the orientation toggle writes
 * the direction setting itself. updateProgress and setProgressEnabled work on views that only
 * exist once buildLayout has run.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.dalvozo.mcmagazine.issue.Chapter;
import jp.co.dalvozo.ui.CheckableImageView;
import jp.co.dalvozo.ui.CheckedChangeListener;
import jp.co.dalvozo.ui.DisplayUtils;
import jp.co.dalvozo.ui.status.EnableState;

class ControlBar extends RelativeLayout
		implements View.OnClickListener, CheckedChangeListener, PageListener
{
	/**
	 * Static, so every construction reassigns the one reference shared by all instances.
	 */
	private static AppSettings appSettings = null;
	private ControlListener buttonListener = null;
	private SeekBar.OnSeekBarChangeListener seekListener = null;
	private PanelListener panelListener = null;

	/**
	 * Both sizes are static and given in dp before scaling; they hold 48 until a ControlBar is
	 * constructed, after which the latest constructor call decides them for every reader of
	 * barHeight.
	 */
	private static int buttonSize = 48;
	public static int barHeight = buttonSize;

	private RelativeLayout topBar = null;
	private ImageButton infoButton = null;
	private ImageButton thumbnailButton = null;
	private ImageButton searchButton = null;
	private ImageButton tocButton = null;
	private ImageButton preferencesButton = null;
	private ImageButton bookmarkButton = null;
	private CheckableImageView orientationButton = null;
	private ImageButton snsButton = null;

	private RelativeLayout progressLayout = null;
	private ProgressBar progressBar = null;
	private TextView progressText = null;

	private RelativeLayout seekBarLayout = null;
	private MagazinePager previewPanel = null;
	private SeekBar positionBar = null;

	public ControlBar(Context context)
	{
		super(context);
		appSettings = AppSettings.getInstance();
		// Only the xlarge size class gets 48 dp buttons; every other class, including an undefined
		// one, gets 42.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
			== Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			buttonSize = 48;
			barHeight = buttonSize;
		}
		else
		{
			buttonSize = 42;
			barHeight = buttonSize;
		}
	}

	public void hidePreview()
	{
		if (previewPanel != null)
		{
			previewPanel.recycle();
		}
	}

	public void buildLayout(int page)
	{
		topBar = new RelativeLayout(getContext());
		// The hard-coded ids from 110608 upward must stay distinct within this layout: the
		// RelativeLayout rules below (BELOW topBar, LEFT_OF each button, ABOVE seekBarLayout) find
		// views by them, and onCheckedChanged matches 110615.
		topBar.setId(110608);
		topBar.setBackgroundResource(DrawableRes.mrsw_background_tile_b);

		LayoutParams params;

		infoButton = new ImageButton(getContext());
		infoButton.setId(110609);
		infoButton.setImageResource(DrawableRes.mrsw_menu_info);
		infoButton.setScaleType(ImageView.ScaleType.CENTER);
		infoButton.setBackgroundResource(DrawableRes.mrsw_menu_button);
		infoButton.setOnClickListener(this);

		thumbnailButton = new ImageButton(getContext());
		thumbnailButton.setId(110610);
		thumbnailButton.setImageResource(DrawableRes.mrsw_menu_thumbnail);
		thumbnailButton.setScaleType(ImageView.ScaleType.CENTER);
		thumbnailButton.setBackgroundResource(DrawableRes.mrsw_menu_button);
		thumbnailButton.setOnClickListener(this);

		searchButton = new ImageButton(getContext());
		searchButton.setId(110611);
		searchButton.setImageResource(DrawableRes.mrsw_menu_search);
		searchButton.setScaleType(ImageView.ScaleType.CENTER);
		searchButton.setBackgroundResource(DrawableRes.mrsw_menu_button);
		searchButton.setOnClickListener(this);

		tocButton = new ImageButton(getContext());
		tocButton.setId(110612);
		tocButton.setImageResource(DrawableRes.mrsw_menu_toc);
		tocButton.setScaleType(ImageView.ScaleType.CENTER);
		tocButton.setBackgroundResource(DrawableRes.mrsw_menu_button);
		tocButton.setOnClickListener(this);
        // The table-of-contents button is hidden when there is nothing to list; format 2 counts
        // navigation entries, and other formats count chapters.
        if (appSettings.getContentFormat() == 2)
        {
            if (MagazineLibrary.getInstance().buildNavigation().getEntries().size() == 0)
            {
                tocButton.setVisibility(View.GONE);
            }
        }
        else
        {
            if (MagazineLibrary.getInstance().getChapters().getEntries().size() == 0)
            {
                tocButton.setVisibility(View.GONE);
            }
        }

		preferencesButton = new ImageButton(getContext());
		preferencesButton.setId(110613);
		preferencesButton.setImageResource(DrawableRes.mrsw_menu_preferences);
		preferencesButton.setScaleType(ImageView.ScaleType.CENTER);
		preferencesButton.setBackgroundResource(DrawableRes.mrsw_menu_button);
		preferencesButton.setOnClickListener(this);

		// No image is set on this button here; callers reach it through getBookmarkButton.
		bookmarkButton = new ImageButton(getContext());
		bookmarkButton.setId(110614);
		bookmarkButton.setScaleType(ImageView.ScaleType.CENTER);
		bookmarkButton.setBackgroundResource(DrawableRes.mrsw_menu_button);
		bookmarkButton.setOnClickListener(this);

		orientationButton = new CheckableImageView(getContext());
		orientationButton.setId(110615);
		orientationButton.setImageResource(DrawableRes.mrsw_menu_orientation);
		orientationButton.setScaleType(ImageView.ScaleType.CENTER);
		orientationButton.setBackgroundResource(DrawableRes.mrsw_menu_button);
		// Direction 0 shows as checked, matching the value onCheckedChanged stores when the toggle
		// is checked.
		if (appSettings.getSettings().getDirection() == 0)
		{
			orientationButton.setChecked(true);
		}
		else
		{
			orientationButton.setChecked(false);
		}
		orientationButton.setOnCheckedChangeListener(this);

		snsButton = new ImageButton(getContext());
		snsButton.setId(110616);
		snsButton.setImageResource(DrawableRes.mrsw_menu_sns);
		snsButton.setScaleType(ImageView.ScaleType.CENTER);
		snsButton.setBackgroundResource(DrawableRes.mrsw_menu_button);
		snsButton.setOnClickListener(this);
        // Format 2 also drops search and preferences; the sns button stays visible only when
        // BookpicBridge reports it is in use and permits tweeting.
        if (appSettings.getContentFormat() == 2)
		{
			searchButton.setVisibility(View.GONE);
			preferencesButton.setVisibility(View.GONE);
		}
		if (BookpicBridge.isUsingBookpic())
		{
			if (!BookpicBridge.isPermitTweet())
			{
				snsButton.setVisibility(View.GONE);
			}
		}
		else
		{
			snsButton.setVisibility(View.GONE);
		}

		// The orientation toggle is hidden in every case, after its state and listener have been
		// set.
		orientationButton.setVisibility(View.GONE);

		progressLayout = new RelativeLayout(getContext());
		progressLayout.setId(110624);
		progressLayout.setBackgroundResource(DrawableRes.mrsw_background_tile_b);

		progressBar = (ProgressBar) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(LayoutRes.mrsw_widget_progressbar, null);
		progressBar.setId(110625);
		progressBar.setPadding(DisplayUtils.scaleByDensity(10), DisplayUtils.scaleByDensity(5),
				DisplayUtils.scaleByDensity(10), DisplayUtils.scaleByDensity(5));

		progressText = new TextView(getContext());
		progressText.setId(110626);
		progressText.setTextColor(Color.WHITE);
		progressText.setTextSize(10.0f);
		progressText.setBackgroundColor(Color.TRANSPARENT);

		// If the controller is already complete, the progress strip is hidden at once and never
		// filled. Otherwise url protocol 1 takes the enabled or disabled look from EnableState,
		// protocol 2 always uses the enabled look, and updateProgress fills in the counts.
		if (appSettings.getController().isComplete())
		{
			progressLayout.setVisibility(View.GONE);
		}
		else
		{
			progressBar.setIndeterminate(false);
			if (appSettings.getUrlProtocol() == 1)
			{
				setProgressEnabled(EnableState.isEnabled(getContext()));
			}
			else if (appSettings.getUrlProtocol() == 2)
			{
				progressBar.setProgressDrawable(getResources().getDrawable(
						DrawableRes.mrsw_progress_horizontal_enable));
			}
			updateProgress();
		}

		seekBarLayout = new RelativeLayout(getContext());
		seekBarLayout.setId(110640);
		seekBarLayout.setBackgroundResource(DrawableRes.mrsw_background_tile_b);

        if (appSettings.getContentFormat() != 2)
        {
            previewPanel = new MagazinePager(getContext());
            previewPanel.setCompactMode(true);
            previewPanel.setBackgroundColor(DisplayUtils.blackOverlay);
            previewPanel.setPageListener(this);
            // panelListener is read at this point, so setPanelListener has to come before
            // buildLayout; setting it later leaves this pager without the listener.
            previewPanel.setMemoryListener(panelListener);
        }

		positionBar = new SeekBar(getContext());
		positionBar.setId(110641);
		// Same ordering as the panel listener: setSeekBarListener has to be called before
		// buildLayout.
		positionBar.setOnSeekBarChangeListener(seekListener);
		positionBar.setPadding(DisplayUtils.scaleByDensity(50), DisplayUtils.scaleByDensity(5),
				DisplayUtils.scaleByDensity(50), DisplayUtils.scaleByDensity(5));
		positionBar.setProgressDrawable(getContext().getResources().getDrawable(
				DrawableRes.mrsw_positionbar_progress));

		// The top strip is barHeight dp tall, matching the button size chosen in the constructor.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.scaleByDensity(barHeight));
		params.addRule(ALIGN_PARENT_TOP);
		addView(topBar, params);

		// The buttons form a right-to-left chain: bookmark, preferences, toc, search, thumbnail, sns,
		// orientation. Each button is anchored LEFT_OF the id of the next, so reordering means
		// updating those anchors.
		params = new LayoutParams(
				DisplayUtils.scaleByDensity(buttonSize), DisplayUtils.scaleByDensity(buttonSize));
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(CENTER_VERTICAL);
		topBar.addView(infoButton, params);

		params = new LayoutParams(
				DisplayUtils.scaleByDensity(buttonSize), DisplayUtils.scaleByDensity(buttonSize));
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(CENTER_VERTICAL);
		topBar.addView(bookmarkButton, params);
		params = new LayoutParams(
				DisplayUtils.scaleByDensity(buttonSize), DisplayUtils.scaleByDensity(buttonSize));
		params.addRule(LEFT_OF, bookmarkButton.getId());
		params.addRule(CENTER_VERTICAL);
		topBar.addView(preferencesButton, params);
		params = new LayoutParams(
				DisplayUtils.scaleByDensity(buttonSize), DisplayUtils.scaleByDensity(buttonSize));
		params.addRule(LEFT_OF, preferencesButton.getId());
		params.addRule(CENTER_VERTICAL);
		topBar.addView(tocButton, params);
		params = new LayoutParams(
				DisplayUtils.scaleByDensity(buttonSize), DisplayUtils.scaleByDensity(buttonSize));
		params.addRule(LEFT_OF, tocButton.getId());
		params.addRule(CENTER_VERTICAL);
		topBar.addView(searchButton, params);
		params = new LayoutParams(
				DisplayUtils.scaleByDensity(buttonSize), DisplayUtils.scaleByDensity(buttonSize));
		params.addRule(LEFT_OF, searchButton.getId());
		params.addRule(CENTER_VERTICAL);
		topBar.addView(thumbnailButton, params);
		params = new LayoutParams(
				DisplayUtils.scaleByDensity(buttonSize), DisplayUtils.scaleByDensity(buttonSize));
		params.addRule(LEFT_OF, thumbnailButton.getId());
		params.addRule(CENTER_VERTICAL);
		topBar.addView(snsButton, params);
		params = new LayoutParams(
				DisplayUtils.scaleByDensity(buttonSize), DisplayUtils.scaleByDensity(buttonSize));
		params.addRule(LEFT_OF, snsButton.getId());
		params.addRule(CENTER_VERTICAL);
		topBar.addView(orientationButton, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(BELOW, topBar.getId());
		addView(progressLayout, params);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		progressLayout.addView(progressBar, params);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		progressLayout.addView(progressText, params);

		// The seek strip is a fixed 48 dp, independent of buttonSize.
		params = new LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.scaleByDensity(48));
		params.addRule(ALIGN_PARENT_BOTTOM);
		addView(seekBarLayout, params);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		seekBarLayout.addView(positionBar, params);

        // Placed ABOVE seekBarLayout, so it needs that id. It is added last so it draws over the
        // other strips. rebuildPages runs only after the pager is attached.
        if (previewPanel != null)
        {
            params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, DisplayUtils.scaleByDensity(92));
            params.addRule(ABOVE, seekBarLayout.getId());
            addView(previewPanel, params);
            previewPanel.rebuildPages(page);
        }
	}

	/**
	 * Does nothing for content format 2, where no preview pager is built.
	 */
	public void showPreviewAt(int page, Rect position)
	{
		if (previewPanel != null)
		{
			previewPanel.setHighlight(page, true, position);
		}
	}

	public void applyConfiguration(Configuration config)
	{

	}

	public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener)
	{
		seekListener = listener;
	}

	public void setButtonListener(ControlListener listener)
	{
		buttonListener = listener;
	}

	public void setPanelListener(PanelListener listener)
	{
		panelListener = listener;
	}

	public void setProgressEnabled(boolean enable)
	{
		// Before buildLayout, progressBar is still null and the call has no effect.
		if (progressBar != null)
		{
			Drawable progressDrawable = null;
			if (enable)
			{
				progressDrawable = getResources().getDrawable(DrawableRes.mrsw_progress_horizontal_enable);
			}
			else
			{
				progressDrawable = getResources().getDrawable(DrawableRes.mrsw_progress_horizontal_disable);
			}
			// Copying the old drawable's bounds lets the new drawable draw at the same size
			// without waiting for another layout pass.
			progressDrawable.setBounds(progressBar.getProgressDrawable().getBounds());
			progressBar.setProgressDrawable(progressDrawable);
			// ProgressBar ignores setProgress with the value it already holds, so dropping to 0
			// first makes the new drawable pick up the current level.
			progressBar.setProgress(0);
			progressBar.setProgress(appSettings.getController().getCompletedCount());
		}
	}

	public ImageButton getBookmarkButton()
	{
		return bookmarkButton;
	}

	public void onPageCountChanged(int count)
	{
		if (previewPanel != null)
		{
			previewPanel.goToPage(count);
		}
	}

	public SeekBar getPositionBar()
	{
		return positionBar;
	}

    @Override
    public boolean handleTouch(int page, float x, float y)
	{
        // Format 2 converts the pager's page through toPageIndex and ignores the coordinates,
        // while other formats pass the coordinates, truncated to int, to findPageAt. A negative
        // result means the touch hit no page and nothing is reported, and the touch is consumed
        // either way.
        if (appSettings.getContentFormat() == 2)
		{
            page = MagazineLibrary.getInstance().toPageIndex(page, true);
            if (page > -1)
			{
                buttonListener.onPreviewPageSelected(page);
			}
		}
		else
		{
            page = MagazineLibrary.getInstance().findPageAt(page, (int)x, (int)y);
            if (page > -1)
			{
                buttonListener.onPreviewPageSelected(page);
			}
		}
		return true;
	}

	@Override
	public boolean onAnnotation(int page, Chapter chapter)
	{
		return false;
	}

	@Override
	public boolean onCheckedChanged(boolean flag, View view, boolean checked)
	{
		// 110615 is the orientation toggle's id.
		if (view.getId() == 110615)
		{
			if (checked)
			{
				appSettings.getSettings().setDirection(getContext(), 0);
			}
			else
			{
				// lock to the orientation currently shown
				int orientation = getResources().getConfiguration().orientation;
				// Portrait stores 1 and landscape stores 2; any other orientation value leaves the
				// stored direction unchanged.
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					appSettings.getSettings().setDirection(getContext(), 1);
				}
				else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					appSettings.getSettings().setDirection(getContext(), 2);
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTap()
	{
		return false;
	}

	@Override
	public boolean onLongPress()
	{
		return false;
	}

	@Override
	public void onPageSelected(int index)
	{
		// Moves the preview pager to the selected index; does nothing when there is no pager.
		if (previewPanel != null)
		{
			previewPanel.goToPage(index);
		}
	}

	@Override
	public void onClick(View view)
	{
		// Every button shares this handler, and the listener tells the buttons apart by the view
		// it receives. Clicks are dropped while no listener is set.
		if (buttonListener != null)
		{
			buttonListener.onViewClicked(view);
		}
	}

	public void updateProgress()
	{
		// Equal counts, including 0 of 0, take the hide branch, so the percentage is only computed
		// while the total differs from the completed count.
		if (appSettings.getController().getTotalCount()
			== appSettings.getController().getCompletedCount())
		{
			// The visibility check makes the 500 ms fade-out run only on the first call that finds
			// the work finished.
			if (progressLayout.getVisibility() != View.GONE)
			{
				progressLayout.setVisibility(View.GONE);
				AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
				fadeOut.setDuration(500L);
				progressLayout.startAnimation(fadeOut);
			}
		}
		else
		{
			// setMax comes before setProgress so the count is not clamped to the previous maximum.
			// The percentage uses integer division: 3 completed of 8 gives 300 / 8 = 37, shown as
			// "37 %".
			progressBar.setMax(appSettings.getController().getTotalCount());
			progressBar.setProgress(appSettings.getController().getCompletedCount());
			int percent = progressBar.getProgress()
					* 100 / progressBar.getMax();
			progressText.setText(String.format("%d %%", percent));
		}
	}

}

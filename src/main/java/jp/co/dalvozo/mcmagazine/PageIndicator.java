/*
 * Draws a small rounded slider along the bottom edge, or along the right edge when vertical, whose
 * length and offset show which pages are in view out of the whole set. show() makes it visible and
 * posts a HideTask 800 ms later; that task starts the 400 ms fade, and FadeListener hides the view
 * when the fade ends. Calling show() again cancels any pending hide and clears a running fade, so
 * repeated calls keep it visible.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;

import jp.co.dalvozo.ui.DisplayUtils;

class PageIndicator extends View
{
	private Paint fillPaint = null;
	private Paint strokePaint = null;

	private int currentPage = 0;
	private int lastPage = 0;
	/**
	 * Index of the last page; it stays 1, meaning two pages, until setPageTotal is called.
	 */
	private int lastIndex = 1;

	private boolean forward = true;
	private boolean vertical = false;

	private boolean disabled = false;

	AlphaAnimation fadeAnimation = null;
	private Runnable hideTask = null;

	public PageIndicator(Context context)
	{
		super(context);
		setDrawingCacheEnabled(true);
		setVisibility(View.INVISIBLE);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setARGB(128, 0, 0, 0);
		fillPaint.setAntiAlias(true);
		strokePaint = new Paint();
		strokePaint.setColor(Color.argb(128, 255, 255, 255));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2.0f);
		strokePaint.setAntiAlias(true);

		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setDuration(400L);
		fadeAnimation.setAnimationListener(new FadeListener(this));
	}

	public void show()
	{
		if (!disabled)
		{
			clearAnimation();
			if (hideTask != null)
			{
				removeCallbacks(hideTask);
				hideTask = null;
			}

			setVisibility(View.VISIBLE);
			hideTask = new HideTask(this);
			postDelayed(hideTask, 800L);
			invalidate();
		}
	}

	public void setCurrentPage(int pos)
	{
		// Collapses the visible range to the single page pos.
		currentPage = pos;
		lastPage = currentPage;
	}

	/**
	 * The slider covers pages position through last inclusive.
	 */
	public void setPosition(int position, int last)
	{
		currentPage = position;
		lastPage = last;
	}

	public void setForward(boolean isForward)
	{
		forward = isForward;
	}

	public void setPageTotal(int pages)
	{
		lastIndex = pages - 1;
	}

	public void setVertical(boolean isVertical)
	{
		vertical = isVertical;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int length;
		if (vertical)
		{
			length = getHeight() - 4;
		}
		else
		{
			length = getWidth() - 4;
		}
		// Example: width 404 gives length 400; with ten pages (lastIndex 9) and pages 4 to 5 in
		// view, per = 4 / (9 - 1) = 0.5 and sliderSize = 400 * 2 / 10 = 80. The forward position
		// is then round(320 * 0.5 + 2) = 162, so the slider spans x 162 to 242.
		float per = (float) currentPage / (lastIndex - (lastPage - currentPage));
		int sliderSize = (int) ((float) length
				* (lastPage - currentPage + 1) / (lastIndex + 1));
		if (sliderSize < 48)
		{
			sliderSize = 48;
		}
		// A slider as long as the track, for example when every page is in view, is not drawn.
		if (sliderSize < length)
		{
			int pos;
			if (forward)
			{
				pos = DisplayUtils.roundToInt((length - sliderSize) * per + 2);
			}
			else
			{
				pos = DisplayUtils.roundToInt((length - sliderSize) * (1.0f - per) + 2);
			}
			if (pos > length - sliderSize + 2)
			{
				pos = length - sliderSize + 2;
			}
			if (pos < 2)
			{
				pos = 2;
			}
			RectF bounds = new RectF();
			if (vertical)
			{
				bounds.left = getWidth() - 10 - 2;
				bounds.right = getWidth() - 2;
				bounds.top = pos;
				bounds.bottom = (int) (bounds.top + sliderSize);
			}
			else
			{
				bounds.left = pos;
				bounds.right = (int) (bounds.left + sliderSize);
				bounds.top = getHeight() - 10 - 2;
				bounds.bottom = getHeight() - 2;
			}

			canvas.drawRoundRect(bounds, 4, 4, strokePaint);
			bounds.set(bounds.left + 1, bounds.top + 1, bounds.right - 1, bounds.bottom - 1);
			// The fill is inset by 1 px inside the 2 px light stroke, leaving the stroke's outer
			// half as a border.
			canvas.drawRoundRect(bounds, 4, 4, fillPaint);
		}
	}
}

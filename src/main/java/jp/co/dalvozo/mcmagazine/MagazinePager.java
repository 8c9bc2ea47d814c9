/*
 * Shows a magazine issue as a horizontal strip of page views that scrolls as one, with a page
 * indicator pinned to the bottom of the visible area. rebuildPages creates one view per page for
 * the current orientation, and onLayout places them side by side. Drags, swipes and scroll ends
 * move the scroll position, then call selectPage, which records the current page and schedules
 * PreloadTask; that task reads currentPage, lastPage, compact and preloadDistance directly.
 * Compact mode shows a strip of thumbnails that is centred or clamped at its ends, while full mode
 * brings one page into view at a time and logs page opens and exits. setCompactMode should run
 * before rebuildPages, because the landscape flag and preload range it sets decide the page count
 * and how pages are sized.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.dalvozo.ui.DisplayUtils;
import jp.co.dalvozo.mcmagazine.issue.Chapter;

class MagazinePager extends FrameLayout implements SearchListener, ItemFilter, HitTestable, NavigationListener {
	/**
	 * Static and reassigned by every constructor, so all pagers share it; onLayout and
	 * rebuildPages read the content format from it.
	 */
	private static AppSettings settings = null;
	PageViewControl[] pageViews = null;
	private PageIndicator scrollIndicator = null;
	private PageListener pageListener = null;
	private PanelListener memoryListener = null;
	/**
	 * With 0, index 0 is the leftmost page; any other value reverses the strip, and every step
	 * between neighbours flips its sign to match. It stays -1 only until the constructor reads it
	 * from MagazineLibrary.
	 */
	private int direction = -1;
	int currentPage = -1;
	/**
	 * The -2 sentinel means nothing has been selected yet, so the first selectPage logs no
	 * pageExit; after that, selectPage sets it together with currentPage.
	 */
	int lastPage = -2;
	/**
	 * 20 in compact mode and 2 otherwise, as set by setCompactMode; it is 0 before that call.
	 */
	int preloadDistance;
	private boolean landscape = false;
	/**
	 * Records the orientation in which currentPage was chosen, so selectPage accepts the same
	 * index again after a rotation and logs the exit with the old orientation.
	 */
	private boolean selectedInLandscape = false;
	private int highlightedPage = -1;
	/**
	 * When false, the next onLayout recentres on the current page even if the size did not change.
	 */
	private boolean laidOut = false;
	boolean compact = false;
	/**
	 * A single instance, so that schedulePreload can cancel a pending run before posting again.
	 */
	private Runnable preloadTask = new PreloadTask(this);

    public MagazinePager(Context context) {
        super(context);
        settings = AppSettings.getInstance();
        direction = MagazineLibrary.getInstance().getPageDirection();
        scrollIndicator = new PageIndicator(context);
        scrollIndicator.setForward(true);
        // The indicator is 14 px tall and spans the full width; it is positioned only by scrollBy
        // and scrollTo, not by onLayout.
        scrollIndicator.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 14));
        addView(scrollIndicator);
        setAnimationCacheEnabled(false);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claims every touch that reaches the pager itself; page children report drags, swipes and
		// taps back through the listener callbacks below.
		return true;
	}

	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
		// Lays the indicator out in scrolled coordinates so it stays at the bottom of the visible
		// area; for example, with height 800, indicator height 14 and scrollX 1200, it spans from
		// (1200, 786) to (1200 + width, 800).
		scrollIndicator.layout(getScrollX(), getScrollY() + getMeasuredHeight() - scrollIndicator.getMeasuredHeight(),  getScrollX() + scrollIndicator.getMeasuredWidth(), getScrollY() + getMeasuredHeight());
		updateIndicator();
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		scrollIndicator.layout(getScrollX(), getScrollY() + getMeasuredHeight() - scrollIndicator.getMeasuredHeight(),  getScrollX() + scrollIndicator.getMeasuredWidth(), getScrollY() + getMeasuredHeight());
		updateIndicator();
	}

	/**
	 * Works out the horizontal shift that brings the current page into view, scrolls by it and
	 * returns true only if it scrolled.
	 */
	boolean scrollToPage(boolean animate) {
		boolean changed = false;
		if(pageViews!= null)
    	{
            View currentPageView = (View) getPageView(currentPage);
    		if(currentPageView != null)
    		{
    			int leftOffset = 0;
    			if(!compact)
    			{
    				// In full mode the pager moves only if the page sticks out; for example, a
    				// page left of 1000 with scrollX 1100 sits at -100 on screen, so the offset is
    				// -100 and the left edge lands at 0.
    				if(currentPageView.getLeft() - getScrollX() < 0)
    					leftOffset = currentPageView.getLeft() - getScrollX();
    				else if(currentPageView.getRight() - getScrollX() > getMeasuredWidth())
    					leftOffset = currentPageView.getRight() - getScrollX() - getMeasuredWidth();
    			}
    			else
    			{
    				int left = currentPageView.getLeft() - getScrollX();
    				// In compact mode the page is centred; for example, with an on-screen left of
    				// 300, page width 200 and view width 1000, the offset is 300 + 100 - 500 =
    				// -100. Subtracting computeOffset then keeps the strip's ends from leaving a
    				// gap.
    				leftOffset = left + (currentPageView.getMeasuredWidth()/2 - getMeasuredWidth()/2);
    				int pageOffset = computeOffset(getScrollX() + leftOffset);
    				leftOffset -= pageOffset;
    			}
    			
    			if(leftOffset != 0)
    			{
	    			if(animate)
	    			{
	    				// Each page that is visible before or after the scroll gets a 250 ms slide
	    				// starting at +leftOffset. Since scrollBy moves the content by leftOffset,
	    				// the page is first drawn where it was and then slides to its new place.
	    				for(int i = 0; i < pageViews.length; i++)
	    				{
	    	        		View page = (View)pageViews[i];
	    	        		if(page == null)
	    	        			continue;
	    	        		
	    	        		page.clearAnimation();
	    	        		if(leftOffset >= 0)
	    	        		{
	    	    	        	// For a positive offset, the old-screen band from 0 to width +
	    	    	        	// leftOffset covers both the old and the new viewport.
	    	    	        	if(page.getLeft() - getScrollX() < leftOffset + getMeasuredWidth() && page.getRight() - getScrollX() > 0)
	    	    	        	{
	    	    	        		Animation pageAnimation = new TranslateAnimation(leftOffset, 0, 0, 0);
		    	        			pageAnimation.setDuration(250);
		    	        			page.startAnimation(pageAnimation);
	    	    	        	}
	    	        		}
	    	        		else
	    	        		{
	    	    	        	// For a negative offset, the band extends left to leftOffset
	    	    	        	// instead.
	    	    	        	if(page.getLeft() - getScrollX() < getMeasuredWidth() && page.getRight() - getScrollX() > leftOffset)
	    	    	        	{
	    	    	        		Animation pageAnimation = new TranslateAnimation(leftOffset, 0, 0, 0);
	    	    	        		pageAnimation.setDuration(250);
	    	    	        		page.startAnimation(pageAnimation);
	    	    	        	}
	    	        		}
	    	        	}
	    			}
		        	scrollBy(leftOffset, 0);
		        	changed = true;
    			}
    		}
    	}
		return changed;
	}
	
	/**
	 * Returns null for an out-of-range index or when no pages exist, so callers can pass -1 or
	 * currentPage ± 1 without checking bounds.
	 */
	final PageViewControl getPageView(int index)
	{
		PageViewControl view = null;
		if(pageViews != null && index >= 0 && index < pageViews.length)
			view = pageViews[index];
		return view;
	}
	
	final boolean selectPage(int targetPage)
	{
		boolean changed = false;
        // The target must lie within the page count for the current orientation, and it must
        // differ from the current page unless the orientation has changed since the last
        // selection.
        if(targetPage >= 0 && targetPage < MagazineLibrary.getInstance().getPageCount(landscape) && (targetPage != currentPage || selectedInLandscape != landscape))
        {
        	if(!compact)
        	{
	            // The else pairs with the inner if; both branches log lastPage with the
	            // orientation in which it was selected.
	            if(lastPage != -2)
	            	if(selectedInLandscape != landscape)
	            		ReadingLog.logPageOpen("pageExit", lastPage, selectedInLandscape);
	            	else
	            		ReadingLog.logPageOpen("pageExit", lastPage, landscape);
	
	        	ReadingLog.logPageOpen("pageOpen", targetPage, landscape);
        	}
        	
        	lastPage = targetPage;
        	currentPage = targetPage;
        	selectedInLandscape = landscape;
        	
        	// Loading is deferred, so a quick run of selections triggers one preload pass.
        	schedulePreload();
        	
        	if(pageListener != null)
        		pageListener.onPageSelected(currentPage);
        	changed = true;
        }
        return changed;
	}
	
	/**
	 * In full mode the page fills the pager. In compact mode its width follows the section's
	 * aspect ratio at the pager's height; for example, with height 210, padding 10 and bounds
	 * 400×600, the scale is 200/600 and the width is round(133.3) + 10 = 143.
	 */
	private PageView createPageView(int pageIndex)
	{
		PageView page = new PageView(getContext());
		page.setContent(pageIndex, landscape, compact);
		page.setPageListener(this);
		page.setEventListener(this);
		page.setDragListener(this);
		page.setMemoryListener(memoryListener);
		if(compact)
		{
			page.setInnerPadding(10, 10);
			Rect rect = MagazineLibrary.getInstance().getSectionBounds(pageIndex);
			int padding = DisplayUtils.scaleByDensity(10);
			float scale = 1;
			// The area check avoids dividing by a zero height: an empty rect keeps a scale of 1.
			// Compact mode needs the pager's layout params already set.
			if(rect.width() * rect.height() > 0)
				scale = (float)(getLayoutParams().height - padding)/(float)rect.height();
			page.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.roundToInt(scale * (float)rect.width()) + padding, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else
			page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return page;
	}
	
	/**
	 * Same sizing as createPageView, but it uses the paper size and the PageViewer setters.
	 */
	private PageViewer createPageViewer(int pageIndex)
	{
		PageViewer page = new PageViewer(getContext());
		page.setPage(pageIndex, landscape, compact);
		page.setListener(this);
		page.setSwipeListener(this);
		page.setDragListener(this);
		page.setMemoryListener(memoryListener);
		if(compact)
		{
			page.setInnerPadding(10, 10);
			Rect rect = MagazineLibrary.getInstance().getPaperSize(pageIndex);
			int padding = DisplayUtils.scaleByDensity(10);
			float scale = 1;
			if(rect.width() * rect.height() > 0)
				scale = (float)(getLayoutParams().height - padding)/(float)rect.height();
			page.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.roundToInt(scale * (float)rect.width()) + padding, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else
			page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return page;
	}

	/**
	 * Returns how far the strip at the given scroll position must move so that no empty space
	 * shows at its ends; callers scroll by its negative. For example, a gap of 120 left of the
	 * first page gives -120, and scrollBy(120) then puts that page at 0.
	 */
	private int computeOffset(int scrollX)
	{
		int offset = 0;
		if(pageViews != null)
    	{
			View firstPageView = null;
			View lastPageView = null;
			if(pageViews.length > 0)
			{
				if(direction != 0)
				{
					// With a reversed direction, onLayout puts the last array entry at the left
					// end.
					firstPageView = (View)pageViews[pageViews.length - 1];
					lastPageView = (View)pageViews[0];
				}
				else
				{
					firstPageView = (View)pageViews[0];
					lastPageView = (View)pageViews[pageViews.length - 1];
				}
			}
			
        	if(firstPageView != null && lastPageView != null && lastPageView.getRight() - firstPageView.getLeft() <= getMeasuredWidth())
        	{
    			// When the whole strip fits, the offset centres it; for example, with width 1000,
    			// strip 600 and scrollX 50, the offset is 500 - 300 + 50 = 250, so scrollX becomes
    			// -200 and the strip spans 200–800.
    			offset = getMeasuredWidth() / 2 - (lastPageView.getRight() - firstPageView.getLeft()) / 2 + scrollX;
        	}
        	else
        	{
        		if(firstPageView != null && firstPageView.getLeft() - scrollX > 0)
        			offset = -(firstPageView.getLeft() - scrollX);
        		else if(lastPageView != null && lastPageView.getRight() - scrollX < getMeasuredWidth())
        			offset = getMeasuredWidth() - (lastPageView.getRight() - scrollX);
        	}
    	}
		
		return offset;
	}
	
	/**
	 * Starting from currentPage, walks to neighbours until it reaches a page that covers the
	 * horizontal centre of the view. It stops at either end of the array and returns currentPage
	 * if that view is missing.
	 */
	final int getCenteredPage() {
		int centeredPage = currentPage;
    	View currentTestView = (View)getPageView(currentPage);
    	if(currentTestView != null)
    	{
    		// While the page ends left of centre, moves to the page on its right; which index that
    		// is depends on direction.
    		while(currentTestView.getRight() - getScrollX() < getMeasuredWidth()/2) {
        		int targetPage = (direction == 0? centeredPage + 1: centeredPage - 1);
        		View nextView = (View)getPageView(targetPage);
        		if(nextView == null)
        			break;
        		currentTestView = nextView;
        		centeredPage = targetPage;
        	}
            // While the page starts right of centre, moves to the page on its left instead.
            while(currentTestView.getLeft() - getScrollX() > getMeasuredWidth()/2) {
            	int targetPage = (direction == 0? centeredPage - 1: centeredPage + 1);
            	currentTestView = (View)getPageView(targetPage);
        		if(currentTestView != null)
        			centeredPage = targetPage;
        		else
        			break;
            }
    	}
		return centeredPage;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places pages from x = 0 in screen order at their measured sizes; l, t, r and b are not
        // used.
        int pageX = 0;
		if(pageViews != null)
    	{
			for(int i = 0; i < pageViews.length; i++)
			{
				// Page 0 is placed leftmost when direction is 0, rightmost otherwise
				int pageIndex = i;
				if(direction != 0)
					pageIndex = pageViews.length - i - 1;
				
				// The casts depend on rebuildPages having filled every slot with the type that
				// matches the content format.
				if(settings.getContentFormat() == 2)
				{
					PageViewer page = (PageViewer)pageViews[pageIndex];
					page.layout(pageX, 0, pageX + page.getMeasuredWidth(), 0 + page.getMeasuredHeight());
					if(!compact)
					{
						// In full mode, a 4 px gap follows FIT_CENTER and FIT_START pages, and
						// none follows FIT_END; any other scale type adds nothing to pageX.
						ImageView.ScaleType scaleType = page.getScaleType();
						if(scaleType == ImageView.ScaleType.FIT_CENTER)
							pageX += page.getMeasuredWidth() + 4;
						else if(scaleType == ImageView.ScaleType.FIT_START)
							pageX += page.getMeasuredWidth() + 4;
						else if(scaleType == ImageView.ScaleType.FIT_END)
							pageX += page.getMeasuredWidth();
					}
					else
						pageX += page.getMeasuredWidth();
				}
				else
				{
					PageView page = (PageView)pageViews[pageIndex];
					page.layout(pageX, 0, pageX + page.getMeasuredWidth(), 0 + page.getMeasuredHeight());
					if(!compact)
					{
						ImageView.ScaleType scaleType = page.getScaleType();
						if(scaleType == ImageView.ScaleType.FIT_CENTER)
							pageX += page.getMeasuredWidth() + 4;
						else if(scaleType == ImageView.ScaleType.FIT_START)
							pageX += page.getMeasuredWidth() + 4;
						else if(scaleType == ImageView.ScaleType.FIT_END)
							pageX += page.getMeasuredWidth();
					}
					else
						pageX += page.getMeasuredWidth();
				}
			}
			// The indicator receives the total strip width.
			scrollIndicator.setPageTotal(pageX);
    	}
		
		// Recentres only on the first layout after a rebuild or orientation change, or when the
		// size changed; otherwise the user's scroll position is kept. For example, a page at left
		// 2008 with width 1000 in a view of width 1000 gives scrollX 2008.
		if(!laidOut || changed)
		{
			laidOut = true;
	        View currentPageView = (View)getPageView(currentPage);
	        if(currentPageView != null)
	        	scrollTo(currentPageView.getLeft() - (getMeasuredWidth() - currentPageView.getMeasuredWidth())/2, 0);
	        
	        if(compact)
	        {
	        	int pageOffset = computeOffset(getScrollX());
		        scrollBy(-pageOffset, 0);
	        }
		}
	}

	private void schedulePreload() {
		// Cancelling first means selections less than 50 ms apart produce one preload run.
		removeCallbacks(preloadTask);
    	postDelayed(preloadTask, 50);
	}
	
	/**
	 * Removes each page from the pager and resets it, then drops the array, so getPageView returns
	 * null for every index afterwards.
	 */
	private void releasePages() {
		if(pageViews != null)
	    {
	        for(int i = 0; i < pageViews.length; i++)
	        {
	        	PageViewControl view = pageViews[i];
	        	if(view == null)
	        		continue;
	        	
	        	removeView((View)view);
	        	view.reset();
	        	pageViews[i] = null;
	        }
	        pageViews = null;
	    }
	}

	/**
	 * Pulls the strip back inside its bounds with a 250 ms slide; SnapTask uses this in compact
	 * mode.
	 */
	final void snapToPage()
	{
		if(pageViews != null)
    	{
        	int pageOffset = computeOffset(getScrollX());
        	if(pageOffset != 0)
        	{
        		for(int i = 0; i < pageViews.length; i++)
	        	{
	        		View page = (View)pageViews[i];
	        		if(page == null)
	        			continue;
	
	        		// A page is animated if it is visible now or will be after the shift by
	        		// pageOffset.
	        		if((page.getRight() - getScrollX() >= 0 && page.getLeft() - getScrollX() <= getWidth())
	        				|| (page.getRight() - getScrollX() + pageOffset >= 0 && page.getLeft() - getScrollX() + pageOffset <= getWidth()))
	        		{
		        		// The slide starts at -pageOffset because scrollBy(-pageOffset) moves the
		        		// content right by pageOffset on screen.
		        		Animation pageAnimation = new TranslateAnimation(-pageOffset, 0, 0, 0);
			        	pageAnimation.setDuration(250);
			        	page.startAnimation(pageAnimation);
	        		}
	        	}
	        	scrollBy(-pageOffset, 0);
        	}
    	}
	}

	private void updateIndicator() {
		// Raised on every update so the pages added later do not draw over it; the visible range
		// is scrollX to scrollX + width.
		scrollIndicator.bringToFront();
		scrollIndicator.setPosition(getScrollX(), getScrollX() + getMeasuredWidth());
		scrollIndicator.show();
	}
	
	/**
	 * Maps a rect given for a page through that page's current scale and its image view's scroll;
	 * for a missing page it returns a copy of anchor unchanged.
	 */
	public Rect getPageRect(int pageIndex, Rect anchor) {
		Rect sourceRect = new Rect(anchor);
		PageViewControl page = getPageView(pageIndex);
		if(page instanceof PageView)
		{
			View imageView = ((PageView)page).getImageView();
			sourceRect.set(DisplayUtils.scaleRectWithOffset(anchor, ((PageView)page).getTotalScale(), imageView.getScrollX(), imageView.getScrollY()));
		}
		else if(page instanceof PageViewer)
		{
			View imageView = ((PageViewer)page).imageView;
			sourceRect.set(DisplayUtils.scaleRectWithOffset(anchor, ((PageViewer)page).getEffectiveScale(), imageView.getScrollX(), imageView.getScrollY()));
		}
		return sourceRect;
	}

	@Override
	public void onDownloadFinished(String name, int priority, int result) {
	}

	/**
	 * Unregisters from the downloader before releasing pages; the pager is empty afterwards until
	 * rebuildPages runs.
	 */
	public void recycle() {
		IssueDownloader downloader = settings.getController();
		if(downloader != null)
			downloader.removeListener(this);
		releasePages();
	}

	public void setHighlight(int pageIndex, boolean highlight, Rect rect) {
		// Only one page carries a highlight at a time; highlightedPage tracks it. The old highlight is
		// cleared even when highlight is false.
		PageViewControl previous = getPageView(highlightedPage);
		if(previous != null)
			previous.setHighlight(false, null);
		highlightedPage = -1;
		if(highlight)
		{
			PageViewControl page = getPageView(pageIndex);
			if(page != null)
				page.setHighlight(highlight, rect);
			highlightedPage = pageIndex;
		}
	}

	/**
	 * Shares highlightedPage with setHighlight, so a text highlight replaces a region highlight
	 * and the reverse.
	 */
	public void setTextHighlight(int pageIndex, boolean highlight, String text, String key) {
		PageViewControl previous = getPageView(highlightedPage);
		if(previous != null)
			previous.setHighlight(false, null);
		highlightedPage = -1;
		if(highlight)
		{
			PageViewControl page = getPageView(pageIndex);
			if(page != null)
				page.setLinkHighlight(highlight, text, key);
			highlightedPage = pageIndex;
		}
	}

	/**
	 * Reads the current orientation from resources rather than from the configuration argument.
	 */
	protected void onOrientationChanged(Configuration configuration) {
		if(!compact)
		{
			int targetPage;
			if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			{
				// The index is converted between page and section numbering before landscape is
				// updated, because the conversion takes the old orientation.
				targetPage = MagazineLibrary.getInstance().toPageIndex(currentPage, landscape);
				landscape = false;
			}
			else
			{
				targetPage = MagazineLibrary.getInstance().toSectionIndex(currentPage, landscape);
				landscape = true;
			}
			rebuildPages(targetPage);
		}
		else
		{
			// Compact mode keeps its pages and only recentres on the next layout.
			laidOut = false;
			requestLayout();
		}
	}

	public void setMemoryListener(PanelListener listener) {
		this.memoryListener = listener;
	}

	public void setPageListener(PageListener listener) {
		this.pageListener = listener;
	}

	public void setCompactMode(boolean compact) {
		this.compact = compact;
		if(compact)
		{
			this.preloadDistance = 20;
			// Compact mode always uses landscape (section) numbering.
			this.landscape = true;
		}
		else
		{
			this.preloadDistance = 2;
			if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
				this.landscape = false;
			else
				this.landscape = true;
		}
	}

	public void setPagesVisible(boolean visible, boolean animate) {
		if(pageViews!= null)
    	{
        	for(int i = 0; i < pageViews.length; i++)
        	{
        		PageViewControl page = getPageView(i);
            	if(page != null)
            	{
            		// The visible and animate flags are passed to each page; the results are
            		// ignored.
            		page.stopMedia(visible, animate);
            	}
        	}
    	}
	}

	@Override
	public boolean onDrag(float x, float y) {
		if(!compact)
		{
			PageViewControl currentPageView = getPageView(currentPage);
			if(currentPageView != null)
			{
				// The current page may consume part of the drag, given the pager's scroll relative
				// to the page's left edge; it returns the remaining delta, if any, and only x of
				// that moves the strip.
				PointF point = currentPageView.consumeDrag(x, y, getScrollX() - ((View)currentPageView).getLeft());
				if(point != null)
				{
					x = point.x;
					y = point.y;
				}
			}
			
			for(int i = currentPage - 1; i <= currentPage + 1; i++)
	        {
	        	PageViewControl page = getPageView(i);
	        	if(page != null)
	        		page.showScrollIndicator();
	        }
		}
		
		// The fraction of x is dropped by the int cast; the pager scrolls horizontally only.
		scrollBy((int)x, 0);
		return true;
	}

	@Override
	public boolean onSwipeLeft(int page) {
		if(!compact)
		{
			View pageView = (View)getPageView(page);
			// Acts only when the swiped page is the current one and its left edge is already
			// scrolled off the left side.
			if(pageView != null && pageView.getLeft() - getScrollX() < 0 && page == currentPage)
			{
				int targetPage = currentPage;
				if(direction == 0)
					targetPage++;
				else
					targetPage--;
				// An out-of-range target is rejected by selectPage, and scrollToPage then
				// re-aligns the unchanged current page.
				selectPage(targetPage);
				scrollToPage(true);
			}
		}
		return true;
	}

	@Override
	public boolean onTap() {
		// Without a listener, the tap counts as handled.
		return pageListener != null? pageListener.onTap(): true;
	}

	@Override
	public boolean onSwipeRight(int page) {
		if(!compact)
		{
			View pageView = (View)getPageView(page);
			// Mirror of onSwipeLeft: a gap at the left moves back one page in reading direction.
			if(pageView != null && pageView.getLeft() - getScrollX() > 0 && page == currentPage)
			{
				int targetPage = currentPage;
				if(direction == 0)
					targetPage--;
				else
					targetPage++;
				selectPage(targetPage);
				scrollToPage(true);
			}
		}
		return true;
	}

	@Override
	public boolean onLongPress() {
		return pageListener != null? pageListener.onLongPress(): true;
	}

	@Override
	public boolean handleTouch(int pageIndex, float x, float y) {
		return pageListener != null? pageListener.handleTouch(pageIndex, x, y): true;
	}

	/**
	 * A page that is not fitted is scheduled to fit, and media on the page is stopped; both may
	 * happen in one press. Returns false only when neither did anything, so the caller can go back
	 * by default.
	 */
	public boolean handleBackPress() {
		boolean handled = false;
		PageViewControl currentView = getPageView(currentPage);
		if(currentView != null)
		{
			if(!currentView.isFitted())
			{
				currentView.scheduleFit(true);
				handled = true;
			}
			if(currentView.stopMedia(true, true))
				handled = true;
		}
		return handled;
	}

	public void goToPage(int page) {
		// Scrolls only when the selection actually changed.
		if(selectPage(page))
			scrollToPage(true);
	}

	public boolean isLandscape() {
		return landscape;
	}

	/**
	 * Discards all pages and creates one per page for the current orientation: PageViewer for
	 * content format 2, PageView otherwise. It then selects targetSpread and requests a layout,
	 * which recentres because laidOut was reset.
	 */
	public void rebuildPages(int targetSpread) {
		laidOut = false;
        releasePages();
        
		// The count depends on landscape, so the orientation must be set before this call.
		int pageCount = MagazineLibrary.getInstance().getPageCount(landscape);
        switch(settings.getContentFormat())
        {
        	case 2:
        		pageViews = new PageViewer[pageCount];
        		for(int i = 0; i < pageCount; i++)
        		{
        			PageViewer page = createPageViewer(i);
        			pageViews[i] = page;
        			addView(page);
        		}
        		break;
        	default:
        		pageViews = new PageView[pageCount];
        		for(int i = 0; i < pageCount; i++)
        		{
        			PageView page = createPageView(i);
        			pageViews[i] = page;
        			addView(page);
        		}
        		break;
        }
		
		selectPage(targetSpread);
		requestLayout();
	}

	public void toggleTweetLayer() {
		if(!compact)
		{
			PageViewControl page = getPageView(currentPage);
	        if(page instanceof PageView)
	        {
	        	((PageView)page).toggleTweetLayer();
	        }
		}
	}

	public void toggleTweetTimeline() {
		if(!compact)
		{
			PageViewControl page = getPageView(currentPage);
	        if(page instanceof PageView)
	        {
	        	((PageView)page).toggleTimeline();
	        }
		}
	}

	public Rect getCurrentRect() {
		PageViewControl currentView = getPageView(currentPage);
        if(currentView != null)
        {
            return currentView.getContentRect();
        }
        // Returns null when no current page exists.
        return null;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public boolean onScrollFinished() {
		// Posted so that selection and snapping run after the current event has been handled.
		post(new SnapTask(this));
		return true;
	}

	public String[] getImagePaths(int pageIndex) {
		String[] paths = null;
		PageViewControl page = getPageView(pageIndex);
		if(page != null)
			paths = page.getImagePaths();
		// Returns null when the page does not exist.
		return paths;
	}

	@Override
	public boolean onAnnotation(int pageIndex, Chapter region) {
		// Without a listener, the annotation counts as handled.
		return pageListener != null? pageListener.onAnnotation(pageIndex, region): true;
	}
}

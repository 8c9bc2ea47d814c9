/*
 * Shows one rendered page or one slide image in a floating window over the viewer that the user
 * can move and resize. The window has edge and corner handles, a close button, page arrows, a page
 * indicator, a magnifier and a quick-action menu for selected text. showPage sizes the window,
 * builds the child views through layoutFrame and asks the downloader for the resources it needs.
 * onDownloadFinished records what has arrived and calls updateContent, which starts a worker
 * thread through renderPage or renderSlide once the required pieces are present. moveBy, scaleBy
 * and moveEdges all pass through clampRect and applyBounds, and applyBounds records the wanted
 * index and size through setRequestedSize before asking for a new render. animatePageChange
 * rotates the pending, current and previous bitmaps, and these are recycled when they are
 * replaced, when the size changes, or in release.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.dalvozo.ui.DisplayUtils;

/**
 * Passed as the listener to every requestItem call in this class and removed from the downloader
 * again in release, so download results reach it through onDownloadFinished.
 */
class FloatWindowView extends RelativeLayout implements SearchListener
{
	static AppSettings appState = null;
	private static int highlightColor = 0x7F2D72B9;
	
	/**
	 * Indexes into handles and handleTouchHandlers. Each init method gives its view the id index
	 * plus one, so the content view gets 1 rather than 0. The border frame gets no id and no touch
	 * handler, so its slot in handleTouchHandlers stays null.
	 */
	static final int CONTENT_HANDLE		= 0;
	static final int TOP_HANDLE 		= 1;
	static final int LEFT_HANDLE		= 2;
	static final int RIGHT_HANDLE		= 3;
	static final int BOTTOM_HANDLE 		= 4;
	static final int CLOSE_BUTTON		= 5;
	static final int TOP_RIGHT_HANDLE	= 6;
	static final int BOTTOM_LEFT_HANDLE	= 7;
	static final int BOTTOM_RIGHT_HANDLE	= 8;
	static final int BORDER_FRAME		= 9;
	
	/**
	 * Sizes both per-handle arrays, so it must stay one more than the largest index above.
	 */
	static final int HANDLE_COUNT = 10;

	/**
	 * Set once in the constructor from density-scaled values. minWidth and minHeight are the floor
	 * that scaleBy, moveEdges, clampRect and showPage enforce on the content rectangle.
	 */
	private int minWidth;
	private int minHeight;
	private int cornerSize;
	private int closeButtonSize;
	private int handleWidth;
	private int handleHeight;

	private RelativeLayout contentLayout;
	private ImageView previousPageView;
	private ImageView[] handles;
	jp.co.dalvozo.ui.TouchGestureHandler[] handleTouchHandlers;

	ImageView arrowStart, arrowEnd;
	MagnifierLayout magnifier = null;
	private jp.co.dalvozo.ui.quickaction.QuickAction quickActionMenu = null;
	private PageIndicator pageIndicator = null;
	private LinearLayout indicatorFrame = null;
	
	/**
	 * pendingBitmap holds the newest render until animatePageChange promotes it to currentBitmap.
	 * The outgoing current bitmap becomes previousBitmap, which previousPageView shows during the
	 * slide-out, and it is recycled at the next change, at a size change or in release.
	 */
	Bitmap pendingBitmap = null;
	Bitmap currentBitmap = null;
	private Bitmap previousBitmap = null;
	
	/**
	 * Holds the last worker started by renderPage or renderSlide. A new worker is only started
	 * while rendering is false.
	 */
	private Thread renderThread = null;
	
	private final Animation.AnimationListener outAnimationListener = new AnimationEndHandler(this);

	final Runnable refreshTask = new DeferredUpdateRunnable(this);
	
	private final Runnable hideStartArrowTask = new StartArrowFadeOutRunnable(this);
	private final Runnable hideEndArrowTask = new EndArrowFadeOutRunnable(this);
	
	ListingCallback tapListener;
	DecodeCallback linkListener;
	StatusListener selectionListener;
	
	PanelListener lowMemoryListener;
	
	boolean released;
	/**
	 * True between showArrows and the next refreshArrows or hideArrows. While it is true,
	 * updateArrows does nothing, so the arrows stay visible with no timed hide.
	 */
	private boolean arrowsSuppressed;
	/**
	 * While rendering or animating is true, renderPage and renderSlide start no new worker. While
	 * pageChanging is true, both render methods only hide the indicator frame; movePage clears it
	 * before applying the new index.
	 */
	boolean rendering, animating, pageChanging;
	/**
	 * bounds is the content rectangle in this view's coordinates. While useSavedBounds is true,
	 * savedBounds is what is actually shown. The next move, scale or edge drag copies savedBounds
	 * into bounds and clears the flag.
	 */
	Rect bounds = new Rect();
	Rect savedBounds = new Rect();
	boolean useSavedBounds;
	/**
	 * Set by showPage when snapping must wait for the first resource. onDownloadFinished consumes
	 * it once by switching to getDefaultBounds as saved bounds.
	 */
	private boolean deferredLayout;
	
	String bookId, pageId;
	/**
	 * Starts empty and is set by showPage from the first section's source. onDownloadFinished
	 * matches keys against it to learn that the main resource has arrived.
	 */
	private String firstResourcePath = "";
	/**
	 * Everything up to and including the last slash of firstResourcePath. Slide paths are appended
	 * to it to form both download keys and match keys.
	 */
	String pathPrefix;
	/**
	 * True at start and after every size change in page mode. renderPage only skips work for an
	 * unchanged index and size while this is false.
	 */
	boolean needsRedraw;
	
	/**
	 * requestedIndex starts at -2, so it matches neither the initial currentPage of -1 nor any
	 * slide index. renderSlide therefore treats it as out of range until setRequestedSize stores a
	 * real index.
	 */
	int requestedIndex, requestedWidth, requestedHeight, currentPage;
	int renderedWidth, renderedHeight;
	/**
	 * firstIndex and lastIndex bound the pages or slides that can be reached; -1 in either one
	 * means the range is not known yet. While it is unknown, movePage, the arrows and the
	 * indicator all stay inactive.
	 */
	int selectedIndex, lastSelectedIndex, firstIndex, lastIndex;
	/**
	 * Values 0 to 3 choose arrow placement, indicator orientation and slide animation. It stays -1
	 * until loadPageInfo sets it, and while it is -1 ensureArrows and ensureIndicator create
	 * nothing.
	 */
	int arrowDirection;
	
	jp.co.dalvozo.mecl.ContentTable contentTable;
	int textNo, startTextNo, endTextNo;
	private jp.co.dalvozo.mecl.TextConfig resourceKeys;
	boolean isSlideshow;
	jp.co.dalvozo.mcmagazine.issue.Slideshow pageSet;
	/**
	 * Accumulated outside the methods shown here. scaleBy and moveEdges apply it once and then
	 * reset it to zero.
	 */
	PointF dragOffset = new PointF();
	float lastDragStartX = -1;
	/**
	 * Null means no selection. updateDragPoint fills it with the rectangles of the selected text,
	 * and resetDrag clears it.
	 */
	Rect[] selectionRects;
	/**
	 * The screen-coordinate union of the last selection. showQuickActions reads it once to anchor
	 * the menu and then clears it.
	 */
	private Rect unionBounds = null;
	private String[] selectedText;
	/**
	 * Out-arrays of length one and two that findTextRects fills on each drag. They are allocated
	 * once in the constructor and reused.
	 */
	private int[] textPositions;
	boolean pendingRestore, pendingReload;
	private float startX, startY, currentX, currentY;
	
	/**
	 * Nothing renders until this is true. It is set when the first resource arrives without error,
	 * or at once in showPage when there is no downloader.
	 */
	boolean loaded;
	/**
	 * onDownloadFinished only updates keys that are already present in the map, setting them to
	 * true and re-rendering.
	 */
	HashMap completedKeys;
	/**
	 * One entry per slide, allocated by loadPageInfo. A slide is rendered only when it is marked
	 * loaded, and a slide marked failed makes renderSlide hide the waiting frame.
	 */
	private boolean[] loadedPages, failedPages;
	/**
	 * Bit set for the six resources; see onDownloadFinished for the meaning of each bit.
	 */
	private int loadedFlags;
	
	public FloatWindowView(Context context) {
		this(context, null);
	}
	
	public FloatWindowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The constructor builds every child view but attaches none of them. They are added to the
	 * layout only when showPage calls layoutFrame.
	 */
	public FloatWindowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Both arrays must exist before the init methods below fill them.
		handles = new ImageView[HANDLE_COUNT];
		handleTouchHandlers = new jp.co.dalvozo.ui.TouchGestureHandler[HANDLE_COUNT];
		
		selectedText = new String[1];
		textPositions = new int[2];
		
		completedKeys = new HashMap();
		// -1 means unset for the indexes and text numbers. The arrow and indicator code checks for
		// these values before acting.
		this.selectedIndex = -1;
		this.lastSelectedIndex = -1;
		this.firstIndex = -1;
		this.lastIndex = -1;
		this.arrowDirection = -1;
		this.textNo = -1;
		this.startTextNo = -1;
		this.endTextNo = -1;
		this.lastDragStartX = -1;
		
		this.requestedIndex = -2;
		this.requestedWidth = 0;
		this.requestedHeight = 0;
		this.currentPage = -1;
		this.renderedWidth = 0;
		this.renderedHeight = 0;
		this.needsRedraw = true;
		this.pathPrefix = "";
		this.released = false;
		
		// appState must be assigned before initContent, which reads the float window alpha from
		// its settings.
		appState = AppSettings.getInstance();
		
		minWidth = DisplayUtils.scaleByDensity(192);
		minHeight = DisplayUtils.scaleByDensity(192);
		cornerSize = DisplayUtils.scaleByDensity(48);
		closeButtonSize = DisplayUtils.scaleByDensity(48);
		handleWidth = DisplayUtils.scaleByDensity(48);
		handleHeight = DisplayUtils.scaleByDensity(48);
		
		// Each init method creates one view and its listeners. The border is created first, but
		// the stacking order is decided later by the order of the addView calls in layoutFrame.
		initBorder(context);
		initContent(context);
		initTopHandle(context);
		initLeftHandle(context);
		initRightHandle(context);
		initBottomHandle(context);
		initCloseButton(context);
		initTopRightHandle(context);
		initBottomLeftHandle(context);
		initBottomRightHandle(context);
		
		// layoutFrame later adds the magnifier over the content with the same size parameters.
		magnifier = new MagnifierLayout(context);
		magnifier.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Returns the bounding box of rects shifted into screen coordinates, or null when rects is
	 * null. For example, rectangles (10,20,50,40) and (30,10,90,35) give (10,10,90,40), which is
	 * then offset by the content view's position on screen.
	 */
	private Rect unionRects(Rect[] rects) {
		// Starts inverted, with left and top at the far edges and right and bottom at zero, so the
		// first rectangle sets every edge. An empty array leaves the result inverted.
		Rect zeroRect = new Rect(getWidth(), getHeight(), 0, 0);
		Rect result = null;

		if (rects != null) {
			for (int i = 0; i < rects.length; i++) {
				if (rects[i].left < zeroRect.left) {
					zeroRect.left = rects[i].left;
				}
				
				if (rects[i].top < zeroRect.top) {
					zeroRect.top = rects[i].top;
				}
				
				if (rects[i].right > zeroRect.right) {
					zeroRect.right = rects[i].right;
				}
				
				if (rects[i].bottom > zeroRect.bottom) {
					zeroRect.bottom = rects[i].bottom;
				}
			}

			// The rectangles are relative to the content image view, so the view's on-screen
			// position is added to every edge so the quick-action menu can anchor to them.
			int[] locationArray = new int[2];
			handles[CONTENT_HANDLE].getLocationOnScreen(locationArray);

			zeroRect.set(zeroRect.left + locationArray[0],
					zeroRect.top + locationArray[1],
					zeroRect.right + locationArray[0],
					zeroRect.bottom + locationArray[1]);
			result = zeroRect;
		}
		
		return result;
	}

	/**
	 * Copies the stored text positions into the caller's array only if it is large enough. Returns
	 * a copy of the selected text, or null while nothing is selected.
	 */
	String readSelectedText(int[] positions) {
		String result = null;

		if (selectionRects != null) {
			if (positions != null && positions.length >= this.textPositions.length) {
				for (int i = 0; i < this.textPositions.length; i++) {
					positions[i] = this.textPositions[i];
				}
			}

			result = new String(selectedText[0]);
		}
		
		return result;
	}

	/**
	 * Adds the movement to the current rectangle, clamps it inside this view and applies it.
	 * Fractional movement is dropped by the int casts.
	 */
	void moveBy(float xMovement, float yMovement) {
		if (useSavedBounds) {
			useSavedBounds = false;
			bounds.set(savedBounds);
		}

		// Works on a copy, so bounds changes only when applyBounds stores the clamped rectangle.
		Rect movedRect = new Rect(bounds);
		movedRect.offset((int)xMovement, (int)yMovement);
		clampRect(movedRect, getWidth(), getHeight());
		applyBounds(movedRect, true);
	}

	/**
	 * The selection runs from the anchor (startX, startY) to the current point. readSelectedText
	 * later returns the selectedText and textPositions passed here.
	 */
	private void updateDragPoint(float x, float y, boolean refreshImmediately) {
		currentX = x;
		currentY = y;
		
		// The renderer fills selectedText and textPositions as out-arrays and returns the
		// rectangles. readSelectedText later hands these values out as the selection.
		selectionRects = PageRenderer.getInstance()
			.findTextRects((int)startX, (int)startY, (int)currentX, (int)currentY, selectedText, textPositions);
		
		// Recomputed on every drag, so the quick-action menu anchors to the final selection.
		unionBounds = unionRects(selectionRects);
		if (magnifier != null) {
			magnifier.setHighlightColor(highlightColor);
			magnifier.setSelection(selectionRects, refreshImmediately);
		}
	}

	/**
	 * Records the index and content size the next render should use. The whole update runs under
	 * this view's monitor, which resetDrag also takes.
	 */
	private void setRequestedSize(int index, int width, int height) {
		synchronized (this) {
			// サイズが変わった場合は表示状態をリセット
			if (width != requestedWidth || height != requestedHeight) {
				// A new size invalidates whatever is on screen: running slide animations are
				// cancelled and the arrows are hidden.
				handles[CONTENT_HANDLE].clearAnimation();
				previousPageView.clearAnimation();
				animating = false;
				hideArrows();
				
				// In page mode both bitmaps are released and the range is reset to -1, so arrows
				// and the indicator wait for the new render. Slideshow bitmaps are kept.
				if (!isSlideshow) {
					needsRedraw = true;
					firstIndex = -1;
					lastIndex = -1;
					handles[CONTENT_HANDLE].setImageBitmap(null);
					previousPageView.setImageBitmap(null);
					
					if (currentBitmap != null) {
						currentBitmap.recycle();
						currentBitmap = null;
					}
					
					if (previousBitmap != null) {
						previousBitmap.recycle();
						previousBitmap = null;
					}
				}
			}
			
			// The index and size are stored even when the size is unchanged, so a page turn at the
			// same size still updates requestedIndex.
			requestedIndex = index;
			requestedWidth = width;
			requestedHeight = height;
		}
	}

	/**
	 * The border frame only carries the window background drawable. layoutFrame and applyBounds
	 * make it 16 px larger than the content on every side.
	 */
	private void initBorder(Context context) {
		handles[BORDER_FRAME] = new ImageView(context);
		handles[BORDER_FRAME].setBackgroundResource(DrawableRes.mrsw_floatwindow);
		handles[BORDER_FRAME].setScaleType(ImageView.ScaleType.CENTER);
	}

	/**
	 * Scales the window about its centre by scaleFactor, then shifts it by any pending drag
	 * offset. Any text selection and quick-action menu are dropped first.
	 */
	void scaleBy(PointF dragDistance, float scaleFactor) {
		resetDrag();
		
		if (useSavedBounds) {
			useSavedBounds = false;
			bounds.set(savedBounds);
		}

		// For example, a 200x200 window with factor 1.5 becomes 300x300. The result is held
		// between the minimum and the view size less a scaled 16 px margin on each side.
		int newWidth = (int)(bounds.width() * scaleFactor);
		int newHeight = (int)(bounds.height() * scaleFactor);
		
		if (newWidth < minWidth) {
			newWidth = minWidth;
		} else if (newWidth > getWidth() - DisplayUtils.scaleByDensity(16)*2) {
			newWidth = getWidth() - DisplayUtils.scaleByDensity(16)*2;
		}
		
		if (newHeight < minHeight) {
			newHeight = minHeight;
		} else if (newHeight > getHeight() - DisplayUtils.scaleByDensity(16)*2) {
			newHeight = getHeight() - DisplayUtils.scaleByDensity(16)*2;
		}

		// Half of the size change goes to each side. With bounds (100,100,300,300) and a new width
		// of 300, left becomes 50 and right becomes 350.
		Rect scaledRect = new Rect(bounds);
		scaledRect.left = bounds.left - (newWidth - bounds.width())/2;
		scaledRect.top = bounds.top - (newHeight - bounds.height())/2;
		scaledRect.right = bounds.right + (newWidth - bounds.width())/2;
		scaledRect.bottom = bounds.bottom + (newHeight - bounds.height())/2;

		// The pending drag offset moves all four edges at once, so a pinch that also drifts moves
		// the window too. The offset is zeroed after use.
		scaledRect.left += (int)dragOffset.x;
		scaledRect.right += (int)dragOffset.x;
		scaledRect.top += (int)dragOffset.y;
		scaledRect.bottom += (int)dragOffset.y;

		clampRect(scaledRect, getWidth(), getHeight());
		applyBounds(scaledRect, true);
		dragOffset.set(0, 0);
	}

	/**
	 * Attaches every child view once, around contentRect, and seeds bounds. applyBounds relies on
	 * the layout params set here, so this must run first.
	 */
	private void layoutFrame(Rect contentRect) {
		// The border extends 16 px beyond the content on each side, so its size is the content
		// size plus 32 and its margins start 16 px up and to the left.
		RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(
				contentRect.width() + 16 + 16,
				contentRect.height() + 16 + 16);
		borderParams.setMargins(contentRect.left - 16,
				contentRect.top - 16, 0, 0);

		// Children added later draw above earlier ones. The border is therefore lowest, the page
		// images and magnifier sit above it, and the handles and close button are on top.
		addView(handles[BORDER_FRAME], borderParams);

		previousPageView.setDrawingCacheEnabled(true);
		handles[CONTENT_HANDLE].setDrawingCacheEnabled(true);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(contentRect.width(), contentRect.height());

		// previousPageView goes in first, so the outgoing page slides out underneath the current
		// one.
		contentLayout.addView(previousPageView);
		contentLayout.addView(handles[CONTENT_HANDLE]);
		addView(contentLayout, contentParams);
		addView(magnifier, contentParams);

		// The handles start with bare size params. applyBounds then positions them through
		// placeHandle, which casts these params to the RelativeLayout type.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(cornerSize, closeButtonSize);
		addView(handles[CLOSE_BUTTON], closeParams);

		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(handleWidth, handleHeight);
		addView(handles[TOP_HANDLE], topParams);

		RelativeLayout.LayoutParams topRightParams = new RelativeLayout.LayoutParams(handleWidth, handleHeight);
		addView(handles[TOP_RIGHT_HANDLE], topRightParams);

		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(handleWidth, handleHeight);
		addView(handles[LEFT_HANDLE], leftParams);

		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(handleWidth, handleHeight);
		addView(handles[RIGHT_HANDLE], rightParams);

		RelativeLayout.LayoutParams bottomLeftParams = new RelativeLayout.LayoutParams(handleWidth, handleHeight);
		addView(handles[BOTTOM_LEFT_HANDLE], bottomLeftParams);

		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(handleWidth, handleHeight);
		addView(handles[BOTTOM_HANDLE], bottomParams);

		RelativeLayout.LayoutParams bottomRightParams = new RelativeLayout.LayoutParams(handleWidth, handleHeight);
		addView(handles[BOTTOM_RIGHT_HANDLE], bottomRightParams);

		// bounds starts as the initial content rectangle. showPage then passes it straight back
		// into applyBounds.
		bounds.set(contentRect);
	}

	/**
	 * Repositions the border, the content and every handle around contentRect. It then stores the
	 * selected index and size through setRequestedSize and calls updateContent. bounds is
	 * overwritten only when updateBounds is true; callers that show savedBounds pass false so
	 * bounds survives.
	 */
	void applyBounds(Rect contentRect, boolean updateBounds) {
		RelativeLayout.LayoutParams borderParams = (RelativeLayout.LayoutParams)handles[BORDER_FRAME].getLayoutParams();
		borderParams.width = contentRect.width() + 16 + 16;
		borderParams.height = contentRect.height() + 16 + 16;
		borderParams.setMargins(contentRect.left - 16,
				contentRect.top - 16, 0, 0);

		handles[BORDER_FRAME].setLayoutParams(borderParams);
		placeHandle(handles[CLOSE_BUTTON], contentRect.left, contentRect.top, closeButtonSize, cornerSize);
		placeHandle(handles[TOP_HANDLE], contentRect.centerX(), contentRect.top, handleWidth, handleHeight);
		placeHandle(handles[TOP_RIGHT_HANDLE], contentRect.right, contentRect.top, handleWidth, handleHeight);
		placeHandle(handles[LEFT_HANDLE], contentRect.left, contentRect.centerY(), handleWidth, handleHeight);

		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
		contentParams.width = contentRect.width();
		contentParams.height = contentRect.height();
		contentParams.setMargins(contentRect.left, contentRect.top, 0, 0);
		contentLayout.setLayoutParams(contentParams);

		// Both image views fill contentLayout, so the previous page slides out exactly where the
		// current one sits.
		RelativeLayout.LayoutParams handleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		handles[CONTENT_HANDLE].setLayoutParams(handleParams);
		previousPageView.setLayoutParams(handleParams);
		
		placeHandle(handles[RIGHT_HANDLE], contentRect.right, contentRect.centerY(), handleWidth, handleHeight);
		placeHandle(handles[BOTTOM_LEFT_HANDLE], contentRect.left, contentRect.bottom, handleWidth, handleHeight);
		placeHandle(handles[BOTTOM_HANDLE], contentRect.centerX(), contentRect.bottom, handleWidth, handleHeight);
		placeHandle(handles[BOTTOM_RIGHT_HANDLE], contentRect.right, contentRect.bottom, handleWidth, handleHeight);
		
		// setRequestedSize must run before updateContent so that the render checks see the new
		// index and size.
		setRequestedSize(selectedIndex, contentRect.width(), contentRect.height());
		updateContent();
		
		if (updateBounds) {
			bounds.set(contentRect);
		}
	}

	/**
	 * Centres handle on (centerX, centerY) using margins. For example, a 48x48 handle at (300,100)
	 * in a 1000x800 view gets margins 276, 76, 676 and 676.
	 */
	private void placeHandle(View handle, int centerX, int centerY, int width, int height) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)handle.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.setMargins(centerX - width / 2, centerY - height / 2, getWidth() - centerX - width / 2,
				getHeight() - centerY - height / 2);
		handle.setLayoutParams(layoutParams);
	}

	/**
	 * Moves one or two edges by dragOffset according to the codes in the comment below, keeping at
	 * least the minimum size and a scaled 16 px margin to the view edges. Any other code moves no
	 * edge, but the rectangle is still clamped and applied.
	 */
	void moveEdges(int edge) {
		resetDrag();
		
		if (useSavedBounds) {
			useSavedBounds = false;
			bounds.set(savedBounds);
		}

		boolean moveLeft = false;
		boolean moveRight = false;
		boolean moveTop = false;
		boolean moveBottom = false;
		
		// edge: 0=左, 1=上, 2=右, 3=下, 4=右上, 5=左下, 6=右下
		switch (edge) {
		case 0:
			moveLeft = true;
			break;
		case 1:
			moveTop = true;
			break;
		case 2:
			moveRight = true;
			break;
		case 3:
			moveBottom = true;
			break;
		case 4:
			moveRight = true;
			moveTop = true;
			break;
		case 5:
			moveLeft = true;
			moveBottom = true;
			break;
		case 6:
			moveRight = true;
			moveBottom = true;
			break;
		}
		
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		Rect adjustedRect = new Rect(bounds);
		
		// Example with minWidth 192: for bounds with left 100 and right 400, a drag of +150 gives
		// 250. That is at least 400 - 192 = 208, so left stops at 208.
		if (moveLeft) {
			adjustedRect.left += (int)dragOffset.x;
			
			if (adjustedRect.left >= adjustedRect.right-minWidth) {
				adjustedRect.left = adjustedRect.right-minWidth;
			} else if (adjustedRect.left <= DisplayUtils.scaleByDensity(16)) {
				adjustedRect.left = DisplayUtils.scaleByDensity(16);
			}
		}
		
		if (moveRight) {
			adjustedRect.right += (int)dragOffset.x;
			
			if (adjustedRect.right <= adjustedRect.left + minWidth) {
				adjustedRect.right = adjustedRect.left + minWidth;
			} else if (adjustedRect.right >= viewWidth - DisplayUtils.scaleByDensity(16)) {
				adjustedRect.right = viewWidth - DisplayUtils.scaleByDensity(16);
			}
		}
		
		if (moveTop) {
			adjustedRect.top += (int)dragOffset.y;
			
			if (adjustedRect.top >= adjustedRect.bottom - minHeight) {
				adjustedRect.top = adjustedRect.bottom - minHeight;
			} else if (adjustedRect.top <= DisplayUtils.scaleByDensity(16)) {
				adjustedRect.top = DisplayUtils.scaleByDensity(16);
			}
		}
		
		if (moveBottom) {
			adjustedRect.bottom += (int)dragOffset.y;
			
			if (adjustedRect.bottom <= adjustedRect.top + minHeight) {
				adjustedRect.bottom = adjustedRect.top + minHeight;
			} else if (adjustedRect.bottom >= viewHeight - DisplayUtils.scaleByDensity(16)) {
				adjustedRect.bottom = viewHeight - DisplayUtils.scaleByDensity(16);
			}
		}

		// clampRect runs afterwards, so the rectangle is also held inside the view when the edge
		// checks above are not enough.
		clampRect(adjustedRect, viewWidth, viewHeight);
		applyBounds(adjustedRect, true);
		dragOffset.set(0, 0);
	}

	/**
	 * Builds the two stacked page image views inside contentLayout. Both get the same translucent
	 * white background, and only the front view receives touches.
	 */
	private void initContent(Context context) {
		contentLayout = new RelativeLayout(context);
		
		// The percentage setting is turned into an alpha byte with integer maths: 50 gives 255 *
		// 50 / 100 = 127.
		int opacity = 255 * appState.getSettings().getFloatAlpha()/100;
		
		previousPageView = new ImageView(context);
		previousPageView.setBackgroundColor(Color.argb(opacity, 255, 255, 255));
		previousPageView.setVisibility(View.INVISIBLE);
		
		handles[CONTENT_HANDLE] = new ImageView(context);
		handles[CONTENT_HANDLE].setId(CONTENT_HANDLE + 1);
		handles[CONTENT_HANDLE].setScaleType(ImageView.ScaleType.CENTER);
		
		handles[CONTENT_HANDLE].setBackgroundColor(Color.argb(opacity, 255, 255, 255));
		
		// The content view's gesture listener is stored in handleTouchHandlers, and its touch
		// listener is built on this view.
		handleTouchHandlers[CONTENT_HANDLE] = new ViewerGestureListener(this, context);
		handles[CONTENT_HANDLE].setOnTouchListener(new ViewerTouchListener(this));
	}

	/**
	 * Tells whether (x, y) lies on either end of the current selection. It is false when nothing
	 * is selected.
	 */
	final boolean hitsEdge(float x, float y) {
		boolean result = false;
		
		if (selectionRects != null) {
			Rect firstRect = selectionRects[0];
			Rect lastRect = selectionRects[selectionRects.length - 1];
			
			// When the renderer's direction is 1, the ends are bands 90 px tall centred on the top
			// of the first rectangle and the bottom of the last. Otherwise they are bands 90 px
			// wide centred on the left of the first rectangle and the right of the last.
			if (PageRenderer.getInstance().getDirection() == 1) {
				result = ((firstRect.left <= x && x <= firstRect.right) && (firstRect.top - 45 < y && y < firstRect.top + 45)) ||
					((lastRect.left <= x && x <= lastRect.right) && (lastRect.bottom - 45 < y && y < lastRect.bottom + 45));
			} else {
				result = ((firstRect.left - 45 < x && x < firstRect.left + 45) && firstRect.top <= y && y <= firstRect.bottom) ||
					((lastRect.right - 45 < x && x < lastRect.right + 45) && lastRect.top <= y && y <= lastRect.bottom);
			}
		}
		
		return result;
	}

	/**
	 * Extends or starts a text selection at (x, y), updating the magnifier orientation first.
	 */
	final void dragTo(float x, float y) {
		magnifier.setOrientation(PageRenderer.getInstance().getDirection());
		
		if (selectionRects != null) {
			// If the touch is nearer the anchor than the moving end, the old moving end becomes
			// the anchor so the user drags the anchor side. With anchor (0,0), end (100,0) and a
			// touch at (10,0), 100 is less than 8100, so the anchor becomes (100,0).
			if ((float) (Math.pow(x - startX, 2) + Math.pow(y - startY, 2)) < 
					(float) (Math.pow(x - currentX, 2) + Math.pow(y - currentY, 2))) {
				startX = currentX;
				startY = currentY;
			}
			
		    moveTo(x, y);
		} else {
			// With no selection yet, both points are set to the touch and no text search is done.
			startX = currentX = x;
			startY = currentY = y;
		}
	}

	/**
	 * Every edge and corner handle follows this pattern: a drag-dot image, id index plus one,
	 * centred scale type, a gesture handler in handleTouchHandlers and a touch listener built on
	 * this view.
	 */
	private void initTopHandle(Context context) {
		handles[TOP_HANDLE] = new ImageView(context);
		handles[TOP_HANDLE].setImageResource(DrawableRes.mrsw_floatwindow_dragdot);
		handles[TOP_HANDLE].setId(TOP_HANDLE + 1);
		handles[TOP_HANDLE].setScaleType(ImageView.ScaleType.CENTER);
		
		handleTouchHandlers[TOP_HANDLE] = new ScrollGestureListener(this, context);
		handles[TOP_HANDLE].setOnTouchListener(new SecondTouchListener(this));
	}

	/**
	 * Always refreshes the magnifier selection at once.
	 */
	final void moveTo(float x, float y) {
		updateDragPoint(x, y, true);
	}

	private void initLeftHandle(Context context) {
		handles[LEFT_HANDLE] = new ImageView(context);
		handles[LEFT_HANDLE].setImageResource(DrawableRes.mrsw_floatwindow_dragdot);
		handles[LEFT_HANDLE].setId(LEFT_HANDLE + 1);
		handles[LEFT_HANDLE].setScaleType(ImageView.ScaleType.CENTER);

		handleTouchHandlers[LEFT_HANDLE] = new LeftHandleDragListener(this, context);
		handles[LEFT_HANDLE].setOnTouchListener(new LeftHandleTouchListener(this));
	}

	/**
	 * Running out of memory while magnifying tells lowMemoryListener through onLowMemory. The
	 * preview below ignores the error and does not enable the magnifier.
	 */
	final void showMagnifierAt(float x, float y) {
		if (magnifier != null) {

			try {
				magnifier.updateMagnifier((int) x, (int) y);
				magnifier.setMagnifierEnabled(true);
			} catch (OutOfMemoryError e) {
				if (lowMemoryListener != null) {
					lowMemoryListener.onLowMemory();
				}
			}
		}
	}

	private void initRightHandle(Context context) {
		handles[RIGHT_HANDLE] = new ImageView(context);
		handles[RIGHT_HANDLE].setImageResource(DrawableRes.mrsw_floatwindow_dragdot);
		handles[RIGHT_HANDLE].setId(RIGHT_HANDLE + 1);
		handles[RIGHT_HANDLE].setScaleType(ImageView.ScaleType.CENTER);

		handleTouchHandlers[RIGHT_HANDLE] = new RightHandleDragListener(this, context);
		handles[RIGHT_HANDLE].setOnTouchListener(new RightHandleTouchListener(this));
	}

	/**
	 * Only moves the magnifier content. Whether it is visible depends on an earlier
	 * setMagnifierEnabled call.
	 */
	final void previewMagnifierAt(float x, float y) {
		if (magnifier != null) {
			
			try {
				magnifier.updateMagnifier((int) x, (int) y);
			} catch (OutOfMemoryError e) {
			}
		}
	}

	private void initBottomHandle(Context context) {
		handles[BOTTOM_HANDLE] = new ImageView(context);
		handles[BOTTOM_HANDLE].setImageResource(DrawableRes.mrsw_floatwindow_dragdot);
		handles[BOTTOM_HANDLE].setId(BOTTOM_HANDLE + 1);
		handles[BOTTOM_HANDLE].setScaleType(ImageView.ScaleType.CENTER);

		handleTouchHandlers[BOTTOM_HANDLE] = new BottomHandleDragListener(this, context);
		handles[BOTTOM_HANDLE].setOnTouchListener(new BottomHandleTouchListener(this));
	}

	/**
	 * Creates the two arrows once, and only after arrowDirection is known. The start arrow points
	 * forward in the reading direction and the end arrow points back.
	 */
	private void ensureArrows() {
		// 矢印アイコンがnullならデフォルトの矢印を作成
		if (arrowStart == null && arrowDirection != -1) {
			// 次ページ方向の矢印表示用のImageViewを作成
			arrowStart = new ImageView(getContext());
			// Both arrows start invisible; updateArrows or showArrows reveal them.
			arrowStart.setPadding(
					DisplayUtils.scaleByDensity(4),
					DisplayUtils.scaleByDensity(4),
					DisplayUtils.scaleByDensity(4),
					DisplayUtils.scaleByDensity(4));
			arrowStart.setScaleType(ImageView.ScaleType.CENTER);
			arrowStart.setVisibility(View.INVISIBLE);
			
			// 前ページ方向の矢印表示用のImageViewを作成
			arrowEnd = new ImageView(getContext());
			arrowEnd.setPadding(
					DisplayUtils.scaleByDensity(4),
					DisplayUtils.scaleByDensity(4),
					DisplayUtils.scaleByDensity(4),
					DisplayUtils.scaleByDensity(4));
			arrowEnd.setScaleType(ImageView.ScaleType.CENTER);
			arrowEnd.setVisibility(View.INVISIBLE);
			
			// 矢印をviewに追加
			switch (arrowDirection) {
			// Direction 0 puts the forward arrow on the right and the back arrow on the left;
			// direction 1 mirrors this, and 2 and 3 do the same vertically.
			case 0:
				arrowStart.setImageResource(DrawableRes.mrsw_floatwindow_arrowright);
				RelativeLayout.LayoutParams startRightParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				startRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				contentLayout.addView(arrowStart, startRightParams);
				
				arrowEnd.setImageResource(DrawableRes.mrsw_floatwindow_arrowleft);
				RelativeLayout.LayoutParams endLeftParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				endLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				contentLayout.addView(arrowEnd, endLeftParams);
				break;
				
			case 1:
				arrowStart.setImageResource(DrawableRes.mrsw_floatwindow_arrowleft);
				RelativeLayout.LayoutParams startLeftParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				startLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				contentLayout.addView(arrowStart, startLeftParams);
				
				arrowEnd.setImageResource(DrawableRes.mrsw_floatwindow_arrowright);
				RelativeLayout.LayoutParams endRightParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				endRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				contentLayout.addView(arrowEnd, endRightParams);
				break;
			case 2:
				arrowStart.setImageResource(DrawableRes.mrsw_floatwindow_arrowdown);
				RelativeLayout.LayoutParams startBottomParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				startBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				contentLayout.addView(arrowStart, startBottomParams);
				
				arrowEnd.setImageResource(DrawableRes.mrsw_floatwindow_arrowup);
				RelativeLayout.LayoutParams endTopParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				endTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				contentLayout.addView(arrowEnd, endTopParams);
				break;
			case 3:
				arrowStart.setImageResource(DrawableRes.mrsw_floatwindow_arrowup);
				RelativeLayout.LayoutParams startTopParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				startTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				contentLayout.addView(arrowStart, startTopParams);
				
				arrowEnd.setImageResource(DrawableRes.mrsw_floatwindow_arrowdown);
				RelativeLayout.LayoutParams endBottomParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				endBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				contentLayout.addView(arrowEnd, endBottomParams);
				break;
			}
		}
	}

	/**
	 * Same pattern as the handles, with the close-button image and a PageGestureListener as its
	 * gesture handler.
	 */
	private void initCloseButton(Context context) {
		handles[CLOSE_BUTTON] = new ImageView(context);
		handles[CLOSE_BUTTON].setImageResource(DrawableRes.mrsw_floatwindow_closebtn);
		handles[CLOSE_BUTTON].setId(CLOSE_BUTTON + 1);
		handles[CLOSE_BUTTON].setScaleType(ImageView.ScaleType.CENTER);

		handleTouchHandlers[CLOSE_BUTTON] = new PageGestureListener(this, context);
		handles[CLOSE_BUTTON].setOnTouchListener(new CloseButtonTouchListener(this));
	}

	/**
	 * Briefly shows whichever arrows have a page to go to, then schedules them to fade. It does
	 * nothing while the range is unknown or while showArrows holds them.
	 */
	private void updateArrows() {
		// 矢印アイコンがなければ作成
		ensureArrows();
		
		// 矢印アイコンがnullでないなら矢印を更新
		if (arrowStart != null &&
				firstIndex != -1 && lastIndex != -1 && !arrowsSuppressed) {
			// With firstIndex 0, lastIndex 4 and currentPage 4, only the end arrow shows.
			boolean showStart = currentPage < lastIndex;
			boolean showEnd = currentPage > firstIndex;
			
			arrowStart.clearAnimation();
			arrowEnd.clearAnimation();
			
			// Removing the callbacks before posting again leaves at most one pending hide task for
			// each arrow.
			removeCallbacks(hideStartArrowTask);
			removeCallbacks(hideEndArrowTask);
			
			if (showStart) {
				arrowStart.setVisibility(View.VISIBLE);
				// The hide runnable is posted 100 ms later.
				postDelayed(hideStartArrowTask, 100L);
			} else {
				arrowStart.setVisibility(View.INVISIBLE);
			}
			
			if (showEnd) {
				arrowEnd.setVisibility(View.VISIBLE);
				postDelayed(hideEndArrowTask, 100L);
			} else {
				arrowEnd.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void initTopRightHandle(Context context) {
		handles[TOP_RIGHT_HANDLE] = new ImageView(context);
		handles[TOP_RIGHT_HANDLE].setImageResource(DrawableRes.mrsw_floatwindow_dragdot);
		handles[TOP_RIGHT_HANDLE].setId(TOP_RIGHT_HANDLE + 1);
		handles[TOP_RIGHT_HANDLE].setScaleType(ImageView.ScaleType.CENTER);

		handleTouchHandlers[TOP_RIGHT_HANDLE] = new TopRightHandleDragListener(this, context);
		handles[TOP_RIGHT_HANDLE].setOnTouchListener(new TopRightHandleTouchListener(this));
	}

	/**
	 * Also clears the suppression set by showArrows, so the next updateArrows works again.
	 */
	final void hideArrows() {
		// 矢印がnullでないなら矢印を隠す
		if (arrowStart != null) {
			// Does nothing before ensureArrows has created the arrows.
			arrowsSuppressed = false;
			
			arrowStart.clearAnimation();
			removeCallbacks(hideStartArrowTask);
			arrowStart.setVisibility(View.INVISIBLE);
			
			arrowEnd.clearAnimation();
			removeCallbacks(hideEndArrowTask);
			arrowEnd.setVisibility(View.INVISIBLE);
		}
	}

	private void initBottomLeftHandle(Context context) {
		handles[BOTTOM_LEFT_HANDLE] = new ImageView(context);
		handles[BOTTOM_LEFT_HANDLE].setImageResource(DrawableRes.mrsw_floatwindow_dragdot);
		handles[BOTTOM_LEFT_HANDLE].setId(BOTTOM_LEFT_HANDLE + 1);
		handles[BOTTOM_LEFT_HANDLE].setScaleType(ImageView.ScaleType.CENTER);

		handleTouchHandlers[BOTTOM_LEFT_HANDLE] = new BottomLeftHandleDragListener(this, context);
		handles[BOTTOM_LEFT_HANDLE].setOnTouchListener(new BottomLeftHandleTouchListener(this));
	}

	/**
	 * Shows the reachable arrows and cancels their pending hide tasks, so they stay visible until
	 * refreshArrows or hideArrows.
	 */
	final void showArrows() {
		ensureArrows();
		if (arrowStart != null && firstIndex != -1 && lastIndex != -1) {
			// Suppression is set even when neither arrow qualifies, which blocks updateArrows
			// until refreshArrows or hideArrows runs.
			arrowsSuppressed = true;
			boolean showStart = currentPage < lastIndex;
			boolean showEnd = currentPage > firstIndex;
			
			if (showStart) {
				arrowStart.clearAnimation();
				removeCallbacks(hideStartArrowTask);
				arrowStart.setVisibility(View.VISIBLE);
				arrowStart.invalidate();
			}
			
			if (showEnd) {
				arrowEnd.clearAnimation();
				removeCallbacks(hideEndArrowTask);
				arrowEnd.setVisibility(View.VISIBLE);
				arrowEnd.invalidate();
			}
		}
	}

	private void initBottomRightHandle(Context context) {
		handles[BOTTOM_RIGHT_HANDLE] = new ImageView(context);
		handles[BOTTOM_RIGHT_HANDLE].setImageResource(DrawableRes.mrsw_floatwindow_dragdot);
		handles[BOTTOM_RIGHT_HANDLE].setId(BOTTOM_RIGHT_HANDLE + 1);
		handles[BOTTOM_RIGHT_HANDLE].setScaleType(ImageView.ScaleType.CENTER);

		handleTouchHandlers[BOTTOM_RIGHT_HANDLE] = new BottomRightHandleDragListener(this, context);
		handles[BOTTOM_RIGHT_HANDLE].setOnTouchListener(new BottomRightHandleTouchListener(this));
	}

	/**
	 * Ends a showArrows hold. If an arrow is still visible, updateArrows shows the arrows again
	 * with the timed fade.
	 */
	final void refreshArrows() {
		if (arrowStart != null && firstIndex != -1 && lastIndex != -1 &&
				arrowsSuppressed) {
			arrowsSuppressed = false;
			
			if ((arrowStart != null && arrowStart.getVisibility() == View.VISIBLE) ||
					(arrowEnd != null && arrowEnd.getVisibility() == View.VISIBLE)) {
				updateArrows();
			}
		}
	}

	/**
	 * Promotes pendingBitmap to the shown page and slides the old and new images according to
	 * arrowDirection and whether the page index went up or down.
	 */
	final void animatePageChange() {
		int currentAnimation = 0;
		int previousAnimation = 0;
		
		// Moving forward from page 2 to 3 with direction 0 uses the right-to-left pair; going back
		// uses the opposite pair. An unchanged index or an unknown direction leaves both ids 0 and
		// no animation runs.
		if (lastSelectedIndex < currentPage) {
			switch (arrowDirection) {
			case 0:
				currentAnimation = AnimationRes.mrsw_floatwindow_right_to_left_in;
				previousAnimation = AnimationRes.mrsw_floatwindow_right_to_left_out;
				break;
				
			case 1:
				currentAnimation = AnimationRes.mrsw_floatwindow_left_to_right_in;
				previousAnimation = AnimationRes.mrsw_floatwindow_left_to_right_out;
				break;
				
			case 2:
				currentAnimation = AnimationRes.mrsw_floatwindow_down_to_up_in;
				previousAnimation = AnimationRes.mrsw_floatwindow_down_to_up_out;
				break;
				
			case 3:
				currentAnimation = AnimationRes.mrsw_floatwindow_up_to_down_in;
				previousAnimation = AnimationRes.mrsw_floatwindow_up_to_down_out;
				break;
			}
		} else if (lastSelectedIndex > currentPage) {
			switch (arrowDirection) {
			case 0:
				currentAnimation = AnimationRes.mrsw_floatwindow_left_to_right_in;
				previousAnimation = AnimationRes.mrsw_floatwindow_left_to_right_out;
				break;
				
			case 1:
				currentAnimation = AnimationRes.mrsw_floatwindow_right_to_left_in;
				previousAnimation = AnimationRes.mrsw_floatwindow_right_to_left_out;
				break;
				
			case 2:
				currentAnimation = AnimationRes.mrsw_floatwindow_up_to_down_in;
				previousAnimation = AnimationRes.mrsw_floatwindow_up_to_down_out;
				break;
				
			case 3:
				currentAnimation = AnimationRes.mrsw_floatwindow_down_to_up_in;
				previousAnimation = AnimationRes.mrsw_floatwindow_down_to_up_out;
				break;
			}
		}
		
		// Any running slide is cut short. The old previous bitmap is detached from its view before
		// it is recycled so the view never draws a recycled bitmap.
		previousPageView.clearAnimation();
		handles[CONTENT_HANDLE].clearAnimation();
		
		animating = false;
		previousPageView.setImageBitmap(null);
		
		if (previousBitmap != null) {
			previousBitmap.recycle();
			previousBitmap = null;
		}
		
		// Bitmap rotation: current becomes previous and pending becomes current. pendingBitmap is
		// cleared, so the same render cannot be promoted twice.
		previousBitmap = currentBitmap;
		currentBitmap = pendingBitmap;
		pendingBitmap = null;
		handles[CONTENT_HANDLE].setImageBitmap(currentBitmap);
		lastSelectedIndex = currentPage;
		
		// animating is true only when the outgoing animation starts. outAnimationListener is
		// attached to that animation.
		if (previousAnimation != 0) {
			previousPageView.setImageBitmap(previousBitmap);
			Animation animation = AnimationUtils.loadAnimation(getContext(), previousAnimation);
			animating = true;
			animation.setAnimationListener(outAnimationListener);
			previousPageView.startAnimation(animation);
		}
		
		if (currentAnimation != 0) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), currentAnimation);
			handles[CONTENT_HANDLE].startAnimation(animation);
		}
	}

	/**
	 * Drops any text selection and closes the quick-action menu. It runs under this view's
	 * monitor, which setRequestedSize also takes.
	 */
	final synchronized void resetDrag() {
	    if (selectionRects != null) {
	        selectionRects = null;
			startX = currentX = 0;
			startY = currentY = 0;
			magnifier.setSelection(null, true);
	    }
	    
		if (quickActionMenu != null) {
			quickActionMenu.dismiss();
			quickActionMenu = null;
		}
	}

	/**
	 * Creates the indicator once, after arrowDirection is known. Directions 0 and 1 are horizontal
	 * and 2 and 3 vertical; a value outside 0 to 3 leaves forward and vertical unset.
	 */
	private void ensureIndicator() {
		if (pageIndicator == null && arrowDirection != -1) {
			pageIndicator = new PageIndicator(getContext());
			
			switch (arrowDirection) {
			case 0:
				pageIndicator.setForward(true);
				pageIndicator.setVertical(false);
				break;
				
			case 1:
				pageIndicator.setForward(false);
				pageIndicator.setVertical(false);
				break;
				
			case 2:
				pageIndicator.setForward(true);
				pageIndicator.setVertical(true);
				break;
				
			case 3:
				pageIndicator.setForward(false);
				pageIndicator.setVertical(true);
				break;
			}
			
			RelativeLayout.LayoutParams indicatorParams;
			
			// Vertical directions get a 14 px strip down the right edge; all others get a 14 px
			// strip along the bottom.
			switch (arrowDirection) {
			case 2:
			case 3:
				indicatorParams = new RelativeLayout.LayoutParams(
						14,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
				
			default:
				indicatorParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						14);
				indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			}
			
			contentLayout.addView(pageIndicator, indicatorParams);
		}
	}

	/**
	 * Slideshows use the zero-based slide index, while pages subtract 1 from currentPage, which
	 * counts from 1. The indicator is shown only for a positive total.
	 */
	final void updateIndicator() {
		ensureIndicator();
		
		if (pageIndicator != null && firstIndex != -1 && lastIndex != -1 && currentPage != -1) {
		    int pageCount = 0;
		    int pageIndex = 0;
		    
		    if (isSlideshow) {
		        pageCount = pageSet.getSlides().size();
		        pageIndex = this.currentPage;
		    } else {
		        pageCount = PageRenderer.getInstance().getSheetCount();
		        pageIndex = this.currentPage - 1;
		    }
		    
		    if (pageCount > 0) {
	            pageIndicator.setPageTotal(pageCount);
	            pageIndicator.setCurrentPage(pageIndex);
	            pageIndicator.bringToFront();
	            pageIndicator.show();
		    }
		}
	}

	final void hideMagnifier() {
		if (magnifier != null) {
			magnifier.setMagnifierEnabled(false);
		}
	}

	/**
	 * Builds the copy, search, web and optional dictionary items and shows the menu anchored to
	 * the last selection's screen bounds.
	 */
	final void showQuickActions() {
		jp.co.dalvozo.ui.quickaction.ActionItem copyItem = new jp.co.dalvozo.ui.quickaction.ActionItem();
		
		copyItem.setTitle(getContext().getString(StringRes.mrsw_quickAction_copy));
		copyItem.setListener(new CopyTextClickListener(this));
		
		jp.co.dalvozo.ui.quickaction.ActionItem searchItem = new jp.co.dalvozo.ui.quickaction.ActionItem();
		
		searchItem.setTitle(getContext().getString(StringRes.mrsw_quickAction_search));
		searchItem.setListener(new SearchClickListener(this));

		jp.co.dalvozo.ui.quickaction.ActionItem webItem = new jp.co.dalvozo.ui.quickaction.ActionItem();
		
		webItem.setTitle(getContext().getString(StringRes.mrsw_quickAction_web));
		webItem.setListener(new WebClickListener(this));
		
		jp.co.dalvozo.ui.quickaction.ActionItem dictionaryItem = new jp.co.dalvozo.ui.quickaction.ActionItem();
		
		dictionaryItem.setTitle(getContext().getString(StringRes.mrsw_quickAction_dictionary));
		dictionaryItem.setListener(new DictionaryClickListener(this));
		
		// unionBounds is consumed here and cleared, so a second call before a new drag passes null
		// as the anchor.
		quickActionMenu = new jp.co.dalvozo.ui.quickaction.QuickAction(handles[CONTENT_HANDLE], unionBounds);
		unionBounds = null;
		
		quickActionMenu.addItem(copyItem);
		quickActionMenu.addItem(searchItem);
		quickActionMenu.addItem(webItem);
		
		// 辞書URLがある場合のみ辞書ボタンを表示
		if (!TextUtils.isEmpty(appState.getDictionaryUrl())) {
			quickActionMenu.addItem(dictionaryItem);
		}
		
		quickActionMenu.setOrientation(2);
		quickActionMenu.setStyle(1);
		quickActionMenu.setArrowPosition(3);
		quickActionMenu.show();
	}

	/**
	 * Loads the slideshow for bookId, picks the starting slide, sets the reachable range and the
	 * reading direction, and requests every slide image.
	 */
	private void loadPageInfo() {
		pageSet = MagazineLibrary.getInstance().loadEntryContent(bookId);
		
		if (pageSet != null) {
			// The stored attribute is an int and is compared as a string with each slide's page
			// id. If nothing matches, the selection stays on slide 0.
			String slideId = String.valueOf(MagazineLibrary.getInstance().getIntAttribute(bookId, pageId));
			selectedIndex = 0;
			
			ArrayList entries = pageSet.getSlides();
			int count = entries.size();
			firstIndex = 0;
			lastIndex = count - 1;
			
		    // The loop does not stop at a match, so with duplicate ids the last one wins. An empty
		    // slideshow gives firstIndex 0 and lastIndex -1, which keeps movePage and the arrows
		    // inactive.
		    for (int i = 0; i < count; i++) {
		        if (slideId.equals(((jp.co.dalvozo.mcmagazine.issue.PageEntry)entries.get(i)).getPageId())) {
		            selectedIndex = i;
		        }
		    }
		    
		    lastSelectedIndex = selectedIndex;
			IssueDownloader downloader = appState.getController();
			
			if (downloader != null) {
				// The value passed with each request grows with distance from the selected slide.
				// With selectedIndex 2, slide 0 is sent 20002 and slide 2 is sent 20000.
				for (int i = 0; i < count; i++) {
					jp.co.dalvozo.mcmagazine.issue.PageEntry entry = (jp.co.dalvozo.mcmagazine.issue.PageEntry)entries.get(i);
					downloader.requestItem(String.format("%s%s", pathPrefix, entry.getPath()),
							Math.abs(i - selectedIndex) + 20000, this);
				}
			}
		    
			// New arrays are allocated on every call, so earlier load and failure marks are
			// discarded.
			loadedPages = new boolean[count];
			failedPages = new boolean[count];
			// Without a downloader the slides are already stored.
			if (downloader == null) {
				java.util.Arrays.fill(loadedPages, true);
			}
			
			// A position string outside the five handled values leaves arrowDirection as it was.
			String pagePosition = pageSet.getPosition();
			
			if (pagePosition.equals("inherit")) {
				arrowDirection = MagazineLibrary.getInstance().getPageDirection();
			} else if (pagePosition.equals("left")) {
				arrowDirection = 0;
			} else if (pagePosition.equals("right")) {
				arrowDirection = 1;
			} else if (pagePosition.equals("top")) {
				arrowDirection = 2;
			} else if (pagePosition.equals("bottom")) {
				arrowDirection = 3;
			}
		}
	}

	/**
	 * Inflates the waiting frame once and lays it over the whole content area. Further calls do
	 * nothing while it exists.
	 */
	private void showIndicatorFrame() {
		if (indicatorFrame == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			indicatorFrame = (LinearLayout)inflater.inflate(LayoutRes.mrsw_indicator_flame_inverse, null);
			contentLayout.addView(indicatorFrame, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Detaches the frame and drops the reference, so the next showIndicatorFrame inflates a fresh
	 * one.
	 */
	private void hideIndicatorFrame() {
		if (indicatorFrame != null) {
			if (contentLayout != null && indicatorFrame.getParent() != null) {
				contentLayout.removeView(indicatorFrame);
			}
			
			indicatorFrame = null;
		}
	}

	/**
	 * Marks the view released and releases the shared renderer while holding the renderer's
	 * monitor. It then stops download callbacks and frees both bitmaps.
	 */
	public void release() {
	    synchronized (PageRenderer.getInstance()) {
	        released = true;
	        PageRenderer.getInstance().release();
	    }
	    
	    IssueDownloader downloader = appState.getController();
	    if (downloader != null) {
	        downloader.removeListener(this);
	    }
	    
	    // The image views are cleared before the recycle calls so they never draw a recycled
	    // bitmap.
	    if (handles[CONTENT_HANDLE] != null) {
	        handles[CONTENT_HANDLE].setImageBitmap(null);
	    }
	    
	    if (previousPageView != null) {
	        previousPageView.setImageBitmap(null);
	    }
	    
	    if (currentBitmap != null) {
	        currentBitmap.recycle();
	        currentBitmap = null;
	    }
	    
	    if (previousBitmap != null) {
	        previousBitmap.recycle();
	        previousBitmap = null;
	    }
	}

	/**
	 * Adapts the window to a rotation. Saved bounds are transposed, and otherwise bounds is scaled
	 * to the estimated new container size and clamped.
	 */
	protected void onScreenRotated(Configuration newConfig) {
		if (useSavedBounds) {
			// Swapping x and y turns (10,20,110,220) into (20,10,220,110). The result is applied
			// with updateBounds false and kept as the new savedBounds.
			Rect rotatedRect = new Rect(savedBounds.top, savedBounds.left,
					savedBounds.bottom, savedBounds.right);
			applyBounds(rotatedRect, false);
			savedBounds.set(rotatedRect);
		} else {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Example: at 800x1200 with widthPixels 1280, xPadding is 80 and the new size is
			// 1280x720. The factors are 1.6 and 0.6, so (100,100,500,700) becomes
			// (160,60,800,420).
			int xPadding = metrics.widthPixels - getHeight();
			int currentWidth = getWidth();
			int currentHeight = getHeight();
			int newWidth = getHeight() + xPadding;
			int newHeight = getWidth() - xPadding;
			
			float xMultiplier = (float)newWidth / currentWidth;
			float yMultiplier = (float)newHeight / currentHeight;
			
			bounds.set((int)(bounds.left * xMultiplier), (int)(bounds.top * yMultiplier),
					(int)(bounds.right * xMultiplier), (int)(bounds.bottom * yMultiplier));
			
			clampRect(bounds, newWidth, newHeight);
			applyBounds(bounds, true);
		}
	}

	/**
	 * Forces rect to at least the minimum size and at most the parent size less a scaled 16 px
	 * margin on each side. It keeps rect centred where possible and then pushes it inside the
	 * margins.
	 */
	public void clampRect(Rect rect, int parentWidth, int parentHeight) {
		int width = rect.width();
		int height = rect.height();

		if (width < minWidth) {
			width = minWidth;
		}
		if (width > parentWidth - DisplayUtils.scaleByDensity(16)*2) {
			width = parentWidth - DisplayUtils.scaleByDensity(16)*2;
		}

		if (height < minHeight) {
			height = minHeight;
		}
		if (height > parentHeight - DisplayUtils.scaleByDensity(16)*2) {
			height = parentHeight - DisplayUtils.scaleByDensity(16)*2;
		}

		// Worked case with a 16 px margin, minimum 192 and an 800x600 parent: (700,100,800,200)
		// widens to 192, so left becomes 654 and top 54. Left is then pulled back to 800 - 16 -
		// 192 = 592, giving (592,54,784,246).
		rect.left -= (width - rect.width()) / 2;
		rect.top -= (height - rect.height()) / 2;
		
		if (rect.left < DisplayUtils.scaleByDensity(16)) {
			rect.left = DisplayUtils.scaleByDensity(16);
		}
		
		if (rect.top < DisplayUtils.scaleByDensity(16)) {
			rect.top = DisplayUtils.scaleByDensity(16);
		}
		
		// These limits are applied after the low-side limits, so when the window is wider than the
		// space, the right and bottom margins win.
		if (rect.left > parentWidth - DisplayUtils.scaleByDensity(16) - width) {
			rect.left = parentWidth - DisplayUtils.scaleByDensity(16) - width;
		}
		
		if (rect.top > parentHeight - DisplayUtils.scaleByDensity(16) - height) {
			rect.top = parentHeight - DisplayUtils.scaleByDensity(16) - height;
		}
		
		rect.right = rect.left + width;
		rect.bottom = rect.top + height;
	}

	/**
	 * Handles every finished download. One key is checked against the first resource, the six text
	 * resources, the content table keys and each slide path, and any failure removes the waiting
	 * frame.
	 */
	@Override
	public void onDownloadFinished(String key, int group, int error) {
		boolean failed = false;
		
		// The first resource unlocks rendering. Slideshows now read their slide list; pages either
		// apply the deferred snap or just render.
		if (key.equals(firstResourcePath)) {
			if (error == 0) {
				loaded = true;
				
				if (isSlideshow) {
					loadPageInfo();
				} else {
					// The snap is shown through savedBounds with updateBounds false, so bounds
					// still holds the window the user had.
					if (deferredLayout) {
						deferredLayout = false;
						useSavedBounds = true;
						savedBounds = getDefaultBounds();
						applyBounds(savedBounds, false);
					} else {
						updateContent();
					}
				}
			} else {
				failed = true;
			}
		}
		
		// Bits 0x01 to 0x20 mark, in order, the font family, font file, font style, text language,
		// dictionary and path prefix resources. showPage sets a bit at once for any key that is
		// empty.
		if (resourceKeys != null) {
			boolean fontRequest = false;
			if (key.equals(resourceKeys.getFontFamily())) {
				if (error == 0) {
					loadedFlags |= 0x01;
					fontRequest = true;
				} else {
					failed = true;
				}
			} else if (key.equals(resourceKeys.getFontFile())) {
				if (error == 0) {
					loadedFlags |= 0x02;
					fontRequest = true;
				} else {
					failed = true;
				}
			} else if (key.equals(resourceKeys.getFontStyle())) {
				if (error == 0) {
					loadedFlags |= 0x04;
					fontRequest = true;
				} else {
					failed = true;
				}
			} else if (key.equals(resourceKeys.getTextLanguage())) {
				if (error == 0) {
					loadedFlags |= 0x08;
					fontRequest = true;
				} else {
					failed = true;
				}
			} else if (key.equals(resourceKeys.getDictionary())) {
				if (error == 0) {
					loadedFlags |= 0x10;
					fontRequest = true;
				} else {
					failed = true;
				}
			} else if (key.equals(resourceKeys.getPathPrefix())) {
				if (error == 0) {
					loadedFlags |= 0x20;
					fontRequest = true;
				} else {
					failed = true;
				}
			}
			
			// A page render needs all six bits, so only the arrival that completes 0x3F triggers
			// updateContent.
			if (fontRequest && loadedFlags == 0x3F) {
				updateContent();
			}
		}
		
		// Only keys already present in completedKeys are tracked, and each successful arrival
		// re-renders.
		if (contentTable != null && completedKeys != null) {
			if (completedKeys.get(key) != null) {
				if (error == 0) {
					completedKeys.put(key, true);
					
					updateContent();
				} else {
					failed = true;
				}
			}
		}

		// Slide keys are rebuilt as pathPrefix plus path, the same way loadPageInfo requested
		// them.
		if (pageSet != null) {
			ArrayList entries = pageSet.getSlides();
			int count = entries.size();
			for (int i = 0; i < count; i++) {
				String keyName = pathPrefix + ((jp.co.dalvozo.mcmagazine.issue.PageEntry)entries.get(i)).getPath();
				if (key.equals(keyName)) {
					if (error == 0) {
						loadedPages[i] = true;
						// Only the slide being shown triggers a render, at the size of whichever
						// rectangle is currently displayed.
						if (i == selectedIndex) {
							if (useSavedBounds) {
								setRequestedSize(selectedIndex, savedBounds.width(), savedBounds.height());
							} else {
								setRequestedSize(selectedIndex, bounds.width(), bounds.height());
							}
							updateContent();
						}
					} else {
						failedPages[i] = true;
						failed = true;
					}
				}
			}
		}
		
		// A failed download removes the waiting frame so it does not spin forever.
		if (failed) {
			hideIndicatorFrame();
		}
	}

	public void setLinkListener(DecodeCallback listener) {
		linkListener = listener;
	}

	public void setTapListener(ListingCallback tap) {
		tapListener = tap;
	}

	public void setSelectionListener(StatusListener selection) {
		selectionListener = selection;
	}

	/**
	 * Opens the window for a chapter near rect, adjusting rect in place. It finds the first
	 * resource and slideshow type, requests text resources, lays out the views and either waits
	 * for downloads or renders at once.
	 */
	public void showPage(jp.co.dalvozo.mcmagazine.issue.Chapter chapter, Rect rect, boolean snapToPage) {
		bookId = chapter.getItemId();
		pageId = chapter.getLabel();
		
		DisplayMetrics metrics = new DisplayMetrics();
		((MagazineViewerActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		textNo = MagazineLibrary.getInstance().getIntAttribute(bookId, pageId);
		ArrayList entries = MagazineLibrary.getInstance().copyEntries(bookId);
		if (entries != null) {
		    firstResourcePath = ((jp.co.dalvozo.mcmagazine.issue.Section)entries.get(0)).getSrc();
		    // The prefix keeps the trailing slash: "a/b/c.xml" gives "a/b/". Without a slash, the
		    // prefix stays as it was.
		    int pos = firstResourcePath.lastIndexOf('/');
		    if (pos != -1) {
		        pathPrefix = firstResourcePath.substring(0, pos + 1);
		    }
		    
		    // Only the first section's type string decides slideshow mode. isSlideshow is never
		    // set back to false here.
		    if (((jp.co.dalvozo.mcmagazine.issue.Section)entries.get(0)).getType().equals("application/x-vnd.dalvozo.morissue.slideshow")) {
		        this.isSlideshow = true;
		    }
		}
		
		// Slides are scaled to fit inside an 8 px inset instead of being drawn at native size like
		// rendered pages.
		if (isSlideshow) {
            previousPageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            previousPageView.setPadding(8, 8, 8, 8);
            handles[CONTENT_HANDLE].setScaleType(ImageView.ScaleType.FIT_CENTER);
            handles[CONTENT_HANDLE].setPadding(8, 8, 8, 8);
		}
		
		// Each of the six text resources is either requested or, when its key is empty, counted as
		// present at once through its loadedFlags bit.
		IssueDownloader downloader = appState.getController();
		if (downloader != null) {
			resourceKeys = MagazineLibrary.getInstance().getTextConfig(bookId);
			if (!TextUtils.isEmpty(resourceKeys.getFontFamily())) {
				downloader.requestItem(resourceKeys.getFontFamily(), 20000, this);
			} else {
				loadedFlags |= 0x01;
			}
			
			if (!TextUtils.isEmpty(resourceKeys.getFontFile())) {
				downloader.requestItem(resourceKeys.getFontFile(), 20000, this);
			} else {
				loadedFlags |= 0x02;
			}
			
			if (!TextUtils.isEmpty(resourceKeys.getFontStyle())) {
				downloader.requestItem(resourceKeys.getFontStyle(), 20000, this);
			} else {
				loadedFlags |= 0x04;
			}
			
			if (!TextUtils.isEmpty(resourceKeys.getTextLanguage())) {
				downloader.requestItem(resourceKeys.getTextLanguage(), 20000, this);
			} else {
				loadedFlags |= 0x08;
			}
			
			if (!TextUtils.isEmpty(resourceKeys.getDictionary())) {
				downloader.requestItem(resourceKeys.getDictionary(), 20000, this);
			} else {
				loadedFlags |= 0x10;
			}
			
			if (!TextUtils.isEmpty(resourceKeys.getPathPrefix())) {
				downloader.requestItem(resourceKeys.getPathPrefix(), 20000, this);
			} else {
				loadedFlags |= 0x20;
			}
		}
		
		// Clamps the size to the screen less margins and to the minimum. Example: width 900 on an
		// 800 px screen becomes 768, so left moves by 66, giving 66 to 834, and the later shift
		// moves it to 16 to 784.
		int spreadWidth = rect.width();
		int spreadHeight = rect.height();
		
		if (spreadWidth > metrics.widthPixels - DisplayUtils.scaleByDensity(16)*2) {
			spreadWidth = metrics.widthPixels - DisplayUtils.scaleByDensity(16)*2;
		} else if (spreadWidth < minWidth) {
			spreadWidth = minWidth;
		}
		if (spreadHeight > metrics.heightPixels - DisplayUtils.scaleByDensity(16)*2) {
			spreadHeight = metrics.heightPixels - DisplayUtils.scaleByDensity(16)*2;
		} else if (spreadHeight < minHeight) {
			spreadHeight = minHeight;
		}
		
		// The size change is split evenly, so the rectangle stays centred on its old middle.
		rect.left -= (spreadWidth - rect.width()) / 2;
		rect.top -= (spreadHeight - rect.height()) / 2;
		rect.right = rect.left + spreadWidth;
		rect.bottom = rect.top + spreadHeight;
		
		if (rect.left <= DisplayUtils.scaleByDensity(16)) {
			rect.offset(DisplayUtils.scaleByDensity(16) - rect.left, 0);
		} else if (rect.right >= metrics.widthPixels - DisplayUtils.scaleByDensity(16)) {
			rect.offset(metrics.widthPixels - DisplayUtils.scaleByDensity(16) - rect.right, 0);
		}
		
		if (rect.top <= DisplayUtils.scaleByDensity(16)) {
			rect.offset(0, DisplayUtils.scaleByDensity(16) - rect.top);
		} else if (rect.bottom >= metrics.heightPixels - DisplayUtils.scaleByDensity(16)) {
			rect.offset(0, metrics.heightPixels - DisplayUtils.scaleByDensity(16) - rect.bottom);
		}
		
		// layoutFrame must run before applyBounds because applyBounds reuses the layout params it
		// sets.
		layoutFrame(rect);
		applyBounds(bounds, false);
		
		// Page snapping needs the first resource, so with a downloader it waits for
		// onDownloadFinished. Otherwise ApplyScaledPageRunnable is posted to run after the current
		// layout pass.
		if (snapToPage) {
			if (downloader != null && !isSlideshow) {
				deferredLayout = true;
			} else {
				post(new ApplyScaledPageRunnable(this));
			}
		}
		
		// The waiting frame shows until the first resource arrives.
		if (downloader != null) {
			showIndicatorFrame();
			downloader.requestItem(firstResourcePath, 20000, this);
		} else {
			// With no downloader nothing calls onDownloadFinished, so every resource counts as arrived and
			// the first render is requested directly.
			loaded = true;
			loadedFlags = 0x3F;
			if (isSlideshow) {
				loadPageInfo();
			}
			setRequestedSize(selectedIndex, rect.width(), rect.height());
			updateContent();
		}
	}

	public void setLowMemoryListener(PanelListener lowMemory) {
		lowMemoryListener = lowMemory;
	}

	/**
	 * Turns by direction pages or slides within firstIndex to lastIndex. It returns false when the
	 * range is unknown or the target is outside it; with selectedIndex 2, direction -1 moves to 1.
	 */
	public boolean movePage(int direction) {
		boolean moved = false;
		// インデックスが有効範囲内なら移動
		if (firstIndex != -1 && lastIndex != -1) {
			// ドラッグ解除
			resetDrag();
			// 選択インデックスを更新
			int newSelectedIndex = selectedIndex + direction;
			// The drag is reset even when the target turns out to be out of range.
			if (newSelectedIndex >= firstIndex && newSelectedIndex <= lastIndex) {
				// 選択インデックスを移動
				pageChanging = false;
				selectedIndex = newSelectedIndex;
				// 表示範囲を再適用
				if (useSavedBounds) {
					// Re-applying the rectangle that is shown stores the new index through
					// setRequestedSize and starts the render.
					applyBounds(savedBounds, false);
				} else {
					applyBounds(bounds, false);
				}
				moved = true;
			}
		}
		return moved;
	}

	/**
	 * Suggests a window rectangle centred on the current one and clamped to the view. Slideshows
	 * get a fixed share of the view; pages get the size the renderer reports for the page.
	 */
	public Rect getDefaultBounds() {
		Rect defaultRect = new Rect(bounds);

		if (isSlideshow)
        {
		    // 8/20 on each side gives 80% of the view. A 1000 px wide view yields an 800 px wide
		    // rectangle around the current centre.
		    defaultRect.set(bounds.centerX() - (getWidth() * 8)/20, bounds.centerY() - (getHeight() * 8)/20,
	                        bounds.centerX() + (getWidth() * 8)/20, bounds.centerY() + (getHeight() * 8)/20);
        }
		else
		{
	        int[] imageSize = {0, 0};
	        int minExtent = getWidth() < getHeight() ? getWidth() : getHeight();
	        
	        String pageKey = MagazineLibrary.getInstance().getEntrySrc(bookId);
	        // The renderer is asked for a size between the minimum and a box whose height is the
	        // shorter view side less margins, with width three quarters of that.
	        int renderStatus = PageRenderer.getInstance().queryLayout(
	                        pageKey,
	                        minWidth,
	                        minHeight,
	                        (minExtent - DisplayUtils.scaleByDensity(16)*2)*3/4,
	                        minExtent - DisplayUtils.scaleByDensity(16)*2,
	                        4,
	                        imageSize);
	        
	        // Only a status of 0 uses imageSize. Any other status keeps the current size before
	        // clamping.
	        if (renderStatus == 0)
	        {
	            defaultRect.left -= (imageSize[0] - defaultRect.width())/2;
	            defaultRect.top -= (imageSize[1] - defaultRect.height())/2;
	            defaultRect.right = defaultRect.left + imageSize[0];
	            defaultRect.bottom = defaultRect.top + imageSize[1];
	        }
		}
		
		clampRect(defaultRect, getWidth(), getHeight());
		return defaultRect;
	}

	/**
	 * Does nothing before the first resource is loaded. Each call drops the text selection, shows
	 * the waiting frame while nothing is displayed and hands off to the slide or page renderer.
	 */
	public void updateContent() {
		if (loaded) {
			resetDrag();
			
			if (currentBitmap == null) {
				showIndicatorFrame();
			} else {
				hideIndicatorFrame();
			}

			if (isSlideshow) {
				renderSlide();
			} else {
				renderPage();
			}
		}
	}

	/**
	 * Starts a page render only once the first resource and all six text resources are present. It
	 * skips the work when the wanted index and size are already displayed and no redraw is
	 * pending.
	 */
	public void renderPage() {
		if (loaded && loadedFlags == 0x3F) {
			// pageChanging and an up-to-date bitmap both just remove the waiting frame.
			if (pageChanging) {
				hideIndicatorFrame();
			} else if (currentBitmap != null && currentPage == requestedIndex &&
					renderedWidth == requestedWidth && renderedHeight == requestedHeight && !needsRedraw) {
				hideIndicatorFrame();
			} else if (!rendering && !animating) {
				// The old previous bitmap is released before the worker starts, so at most the
				// current bitmap and the new render are held at once.
				previousPageView.setImageBitmap(null);
				
				if (previousBitmap != null) {
					previousBitmap.recycle();
					previousBitmap = null;
				}
				
				rendering = true;
				renderThread = new Thread(new BitmapLoadRunnable(this));
				renderThread.start();
			}
		}
	}

	/**
	 * Shows the requested slide, waits for it to download, or gives up on it. An index outside the
	 * slide range only hides the waiting frame.
	 */
	public void renderSlide() {
		if (pageSet != null && loadedPages != null && failedPages != null) {
			// requestedIndex is -2 until setRequestedSize runs, so this check fails before the
			// first index is stored.
			if (requestedIndex >= 0 && requestedIndex < loadedPages.length) {
				if (pageChanging) {
					hideIndicatorFrame();
				} else if (currentBitmap == null || currentPage != requestedIndex) {
					// A failed slide keeps whatever is on screen and only removes the waiting
					// frame.
					if (failedPages[requestedIndex]) {
						hideIndicatorFrame();
					} else if (!loadedPages[requestedIndex]) {
						// A slide not yet downloaded clears the display, frees both bitmaps and
						// shows the waiting frame. The render is then triggered from
						// onDownloadFinished when the slide arrives.
						handles[CONTENT_HANDLE].setImageBitmap(null);
						previousPageView.setImageBitmap(null);
						
						if (currentBitmap != null) {
							currentBitmap.recycle();
							currentBitmap = null;
						}
						
						if (previousBitmap != null) {
							previousBitmap.recycle();
							previousBitmap = null;
						}
						
						showIndicatorFrame();
						updateIndicator();
					} else if (!rendering && !animating) {
						// Same sequence as renderPage: free the previous bitmap, then start
						// exactly one worker while neither rendering nor animating.
						previousPageView.setImageBitmap(null);
						
						if (previousBitmap != null) {
							previousBitmap.recycle();
							previousBitmap = null;
						}
						
						rendering = true;
						renderThread = new Thread(new PageBitmapLoader(this));
						renderThread.start();
					}
				}
			} else {
			    hideIndicatorFrame();
			}
		}
	}

	/**
	 * Consumes every touch that reaches this container and reports only the first contact of each
	 * gesture to tapListener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (tapListener != null) {
				tapListener.onWindowTap();
			}
		}
		return true;
	}

	/**
	 * When the window stops being visible, both pending flags are cleared and the magnifier is
	 * turned off.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			if (pendingRestore) {
				pendingRestore = false;
			}

			if (pendingReload) {
				pendingReload = false;
			}
			
			hideMagnifier();
		}
	}
}

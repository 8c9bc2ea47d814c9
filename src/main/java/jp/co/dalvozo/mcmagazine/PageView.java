/*
 * Shows one page, or one region of a multi-region section, as a zoomable and scrollable image with
 * hotspots, media overlays and an optional tweet layer. setContent picks the page, its viewport,
 * its alignment and the file labels to fetch. setLoadState then sets the view mode and the page
 * distance, asks the shared IssueDownloader for missing layer files (codes from 10000) and page
 * files (codes from 30000), and calls startLoad, which creates a PageLoaderThread; finishLoad
 * shows the best bitmap held and calls startLoad again until loadState matches viewMode. In mode 2
 * a Spread of tile levels is built from slice documents, prioritizeTiles requests the level that
 * suits the current zoom, and composeTiles paints decoded tiles into pageBitmap. Zoom and scroll
 * requests are stored as pending flags and applied in onLayout, and clampScrollPoint keeps the
 * page inside the view plus slack taken from boundsRect.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import jp.co.dalvozo.mcmagazine.issue.Anchor;
import jp.co.dalvozo.mcmagazine.issue.Caption;
import jp.co.dalvozo.mcmagazine.issue.Chapter;
import jp.co.dalvozo.mcmagazine.issue.EmbeddedObject;
import jp.co.dalvozo.mcmagazine.issue.Image;
import jp.co.dalvozo.mcmagazine.issue.Manifest;
import jp.co.dalvozo.mcmagazine.issue.MorissueXmlParser;
import jp.co.dalvozo.mcmagazine.issue.PageLayout;
import jp.co.dalvozo.mcmagazine.issue.Region;
import jp.co.dalvozo.mcmagazine.issue.Section;
import jp.co.dalvozo.mcmagazine.issue.Slice;
import jp.co.dalvozo.mcmagazine.issue.SliceList;
import jp.co.dalvozo.mcmagazine.issue.Typography;
import jp.co.dalvozo.mcmagazine.issue.Zoom;
import jp.co.dalvozo.ui.DisplayUtils;

class PageView extends RelativeLayout implements SearchListener, PageViewControl {
    /**
     * Shared by all instances and reassigned by each constructor; its controller serves every
     * download request and its content path every file read below.
     */
    static AppSettings appSettings = null;
    /**
     * Static lock shared by every instance; reset sets destroyed while holding it.
     */
    static Object lock = new Object();
    /**
     * maxZoom and the three zoom steps are static, so setPageBitmap on any page changes them for
     * all pages. Every zoom is capped at baseScale times maxZoom.
     */
    static float maxZoom = 3.0f;
    /**
     * The steps lie two thirds, one half and one third of the way from 1 to maxZoom, and
     * setPageBitmap recomputes them together with maxZoom.
     */
    static float zoomStepLarge = 2.3f;
    static float zoomStepMedium = 2.0f;
    static float zoomStepSmall = 1.6f;
    static Drawable strokeDrawable = null;
    static Drawable fillDrawable = null;
    /**
     * Tweet layer class looked up by reflection on first use and then cached for all instances.
     */
    static Class tweetLayerClass = null;
    /**
     * Full-size child that draws the page; its scroll position and image matrix hold the zoomed
     * pan and the zoom.
     */
    HighlightOverlayView pageImage;
    private ScrollIndicatorView overlayView;
    private MagazineGestureListener gestureDetector;
    private ProgressBar loadingIndicator;
    /**
     * Loader thread created by startLoad at minimum priority.
     */
    Thread decodeThread;
    /**
     * pageBitmap is the page composed from tiles and thumbBitmap the bitmap kept in mode 1;
     * displayedBitmap is whichever bitmap is set on pageImage, and recycleIfUnused never frees
     * that one.
     */
    Bitmap pageBitmap;
    Bitmap thumbBitmap;
    private Bitmap displayedBitmap;
    /**
     * startLoad returns at once while this is true; prioritizeTiles and onDownloadFinished clear
     * it.
     */
    boolean reloadPending;
    /**
     * pageNames are the labels requested with codes from 30000 and layerNames those requested from
     * 10000; pageLoaded and layerLoaded are parallel flag arrays of the same lengths, set as each
     * download succeeds.
     */
    String[] pageNames;
    String[] layerNames;
    private boolean[] pageLoaded;
    private boolean[] layerLoaded;
    /**
     * Set by setContent outside preview; when all page files have arrived, onDownloadFinished
     * builds the tile set instead of reloading.
     */
    boolean needsPageData;
    /**
     * Tile pyramid of the page: each block is one zoom level, with its width in getIndex, its
     * height in getOrder and its tiles placed in that level's pixel grid.
     */
    Spread tileSet;
    /**
     * Tile level last composed into pageBitmap, next to the level that prioritizeTiles picked for
     * the current scale; -1 means none yet.
     */
    private int loadedZoomIndex = -1;
    private int zoomIndex = -1;
    /**
     * Hit areas of the page in page units, built on the first layout; overlays holds the
     * OverlayItem players made from type 2 hotspots.
     */
    ArrayList<Chapter> hotspots;
    ArrayList overlays;
    /**
     * pageIndex is the page given to setContent, and contentIndex is the section that
     * MagazineLibrary maps it to.
     */
    int pageIndex;
    private int contentIndex;
    /**
     * viewportRect is the page area in page units and fullRect the whole section. boundsRect is
     * the viewport grown to cover percentage regions, and its extra size becomes scroll slack.
     */
    private Rect viewportRect;
    Rect fullRect;
    private Rect boundsRect;
    /**
     * Preview turns off zoom, hotspots, overlays and the tweet layer.
     */
    boolean previewMode;
    boolean zoomEnabled;
    private boolean isTiled;
    /**
     * Horizontal placement of a page narrower than the view: FIT_START keeps it at the left edge,
     * FIT_END at the right edge, and anything else centres it.
     */
    private ImageView.ScaleType alignment;
    private int paddingX;
    private int paddingY;
    /**
     * Hotspots and overlays are built on the first layout outside preview only.
     */
    private boolean initialLayoutDone;
    boolean destroyed;
    /**
     * True while the page is fitted: drags scroll this whole view and isFitted reports it.
     * zoomToFit sets it, and every other zoom that changes the scale clears it.
     */
    private boolean scrollsParent;
    /**
     * Set when a section policy lets the page stay below fit size; setPageBitmap then shrinks
     * baseScale by pageScale again on later size changes.
     */
    boolean smallPageFit;
    /**
     * scale is the current image matrix scale, baseScale the scale that fits the bitmap in the
     * view, and densityRatio the bitmap pixels per page unit.
     */
    float scale;
    float baseScale;
    float densityRatio;
    /**
     * Hotspot found under the last touch down, or null.
     */
    Chapter hotspot;
    /**
     * Both are set by setHighlight and setLinkHighlight, which then invalidate pageImage; the
     * rectangles are in page units.
     */
    boolean hasSelection;
    ArrayList selectionRects;
    /**
     * loading is true from startLoad until finishLoad. loadState tells what is shown: 0 nothing, 1
     * thumbBitmap, 2 pageBitmap.
     */
    private boolean loading;
    private int loadState;
    /**
     * Load mode set by setLoadState: 0 drops both bitmaps, 1 keeps only thumbBitmap, and 2 wants
     * pageBitmap and its tiles.
     */
    private int viewMode;
    /**
     * Distance given to setLoadState: the tweet layer may show at 0, overlays exist at 1 or less,
     * and the value is added to download request codes.
     */
    private int pageDistance;
    /**
     * Pending work for onLayout: needsLayout asks for a fit, pendingZoomRect for a zoom to
     * pendingZoomRectValue, pendingPan for a zoom to pendingZoom at pendingOffset, pendingScroll
     * for a scroll by scrollOffset, and pendingSnap for a clamp after that scroll.
     */
    private boolean needsLayout;
    private boolean pendingZoomRect;
    private boolean pendingPan;
    private boolean pendingScroll;
    private boolean pendingSnap;
    private Rect pendingZoomRectValue;
    private float pendingZoom;
    private PointF pendingOffset;
    private PointF scrollOffset;
    /**
     * Whether the pending fit or zoom is animated.
     */
    private boolean pendingAnimate;
    /**
     * While true, onTouchEvent swallows every event.
     */
    boolean consumeTouch;
    boolean finishLoadPending;
    /**
     * End scale and end scroll of an animated zoom in, stored while the animation runs.
     */
    float pendingZoomScale;
    Point pendingZoomPoint;
    /**
     * Scroll of pageImage at the last touch down.
     */
    Point touchDownScroll;
    /**
     * True during a drag; onTouchEvent clears it when the finger lifts and then snaps the page
     * back.
     */
    boolean touchDragging;
    /**
     * Instance of the reflected tweet layer class, held as Object and cast to View when added or
     * shown; null when absent.
     */
    Object tweetLayer;
    NavigationListener pageListener;
    ItemFilter eventListener;
    HitTestable dragListener;
    PanelListener memoryListener;
    /**
     * layoutRunnable runs directly on a layout change after the first layout. zoomRunnable is
     * posted 100 ms after a notified scale change. callback receives tile download results apart
     * from this view's own registration.
     */
    private Runnable layoutRunnable;
    private Runnable zoomRunnable;
    private SearchListener callback;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pageImage = null;
        this.overlayView = null;
        this.gestureDetector = null;
        this.loadingIndicator = null;
        this.decodeThread = null;
        this.pageBitmap = null;
        this.thumbBitmap = null;
        this.displayedBitmap = null;
        this.reloadPending = false;
        this.pageNames = null;
        this.layerNames = null;
        this.pageLoaded = null;
        this.layerLoaded = null;
        this.needsPageData = false;
        this.tileSet = null;
        this.loadedZoomIndex = -1;
        this.zoomIndex = -1;
        this.hotspots = null;
        this.overlays = null;
        this.pageIndex = -1;
        this.contentIndex = -1;
        this.viewportRect = new Rect();
        this.fullRect = new Rect();
        this.boundsRect = new Rect();
        this.previewMode = false;
        this.zoomEnabled = true;
        this.isTiled = false;
        this.alignment = ImageView.ScaleType.FIT_CENTER;
        this.paddingX = 0;
        this.paddingY = 0;
        this.initialLayoutDone = false;
        this.destroyed = false;
        this.scrollsParent = true;
        this.smallPageFit = false;
        this.scale = 1.0f;
        this.baseScale = 1.0f;
        this.densityRatio = 1.0f;
        this.hotspot = null;
        this.hasSelection = false;
        this.selectionRects = new ArrayList();
        this.loading = false;
        this.loadState = 0;
        this.viewMode = 0;
        this.pageDistance = 0;
        this.needsLayout = true;
        this.pendingZoomRect = false;
        this.pendingPan = false;
        this.pendingScroll = false;
        this.pendingSnap = false;
        this.pendingZoomRectValue = new Rect();
        this.pendingZoom = 0.0f;
        this.pendingOffset = new PointF();
        this.scrollOffset = new PointF();
        this.pendingAnimate = false;
        this.consumeTouch = false;
        this.finishLoadPending = false;
        this.pendingZoomScale = 1.0f;
        this.pendingZoomPoint = new Point();
        this.touchDownScroll = new Point();
        this.touchDragging = false;
        this.tweetLayer = null;
        this.pageListener = null;
        this.eventListener = null;
        this.dragListener = null;
        this.memoryListener = null;
        this.layoutRunnable = new PostLayoutTask(this);
        this.zoomRunnable = new PostScrollTask(this);
        this.callback = new DownloadCompleteListener(this);
        // appSettings is static and reassigned by every new PageView.
        appSettings = AppSettings.getInstance();
        // The page image is the first child, so the overlays, the indicator and the tweet layer
        // added later stack above it.
        this.pageImage = new HighlightOverlayView(this, context);
        this.pageImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.pageImage.setScaleType(ImageView.ScaleType.MATRIX);
        addView(this.pageImage);
        // Touches reach this listener through onTouchEvent after the hotspot lookup.
        this.gestureDetector = new MagazineGestureListener(this, getContext());
        setAnimationCacheEnabled(false);
    }

    /**
     * Picks the tile level for the page's height on screen, orders each level's tiles by distance
     * to the view centre, and requests the tiles of the chosen level. Nothing is done while the
     * picked level equals the composed one.
     */
    final void prioritizeTiles() {
        if (this.tileSet != null) {
            Block[] blocks = this.tileSet.getBlocks();
            if (blocks != null) {
                Drawable drawable = this.pageImage.getDrawable();
                if (drawable != null) {
                    // Page height on screen at the current scale.
                    int activeHeight = DisplayUtils.roundToInt(drawable.getBounds().height() * this.scale);
                    // The level is the rounded natural log of the full tile height over the height
                    // on screen: 4000 over 1000 gives ln 4, about 1.39, so level 1. It is then
                    // clamped into the block array.
                    this.zoomIndex = Math.round((float) Math.log(((float) this.tileSet.getOffset()) / ((float) activeHeight)));
                    if (this.zoomIndex < 0) {
                        this.zoomIndex = 0;
                    }
                    if (this.zoomIndex >= blocks.length) {
                        this.zoomIndex = blocks.length - 1;
                    }
                    // Only a level change leads to sorting and new requests.
                    if (this.zoomIndex != this.loadedZoomIndex) {
                        this.reloadPending = false;
                        int bitmapWidth = drawable.getBounds().width();
                        int bitmapHeight = drawable.getBounds().height();
                        // View centre as a fraction of the bitmap: half the view plus the scroll,
                        // divided by scale and then by the bitmap size.
                        PointF viewspaceOffset = new PointF(((float) ((getMeasuredWidth() / 2) + this.pageImage.getScrollX())) / this.scale / ((float) bitmapWidth), ((float) ((getMeasuredHeight() / 2) + this.pageImage.getScrollY())) / this.scale / ((float) bitmapHeight));
                        // tiles nearest to the view centre are requested first
                        for (int blockIndex = 0; blockIndex < blocks.length; blockIndex++) {
                            Block block = blocks[blockIndex];
                            Tile[] blockTiles = block.getTiles();
                            if (blockTiles != null) {
                                for (int tileIndex = 0; tileIndex < blockTiles.length; tileIndex++) {
                                    Tile tile = blockTiles[tileIndex];
                                    // Tiles already painted get the largest priority value.
                                    if (tile.isSelected()) {
                                        tile.setPriority(Float.MAX_VALUE);
                                    } else {
                                        // Priority is the squared distance between the tile
                                        // centre, as a fraction of the level width and height, and
                                        // the view centre fraction. A tile centred at 256,256 in a
                                        // 1024 by 1024 level, with the view centre at 0.5,0.5,
                                        // gets 0.0625 + 0.0625 = 0.125.
                                        tile.setPriority((float) (Math.pow((((float) tile.getRect().centerX()) / ((float) block.getIndex())) - viewspaceOffset.x, 2.0d) + Math.pow((((float) tile.getRect().centerY()) / ((float) block.getOrder())) - viewspaceOffset.y, 2.0d)));
                                    }
                                }
                                // Each level's array is sorted in place, so the requests below and
                                // composeTiles walk the tiles in TileComparator order.
                                Arrays.sort(blockTiles, new TileComparator());
                            }
                        }
                        IssueDownloader controller = appSettings.getController();
                        if (controller != null) {
                            // The shared callback is detached before the chosen level is requested
                            // again with code pageDistance + 30000. Only that level is requested.
                            controller.removeListener(this.callback);
                            // zoomIndex is already clamped into the block array here.
                            Tile[] activeTiles = this.tileSet.getBlocks()[this.zoomIndex].getTiles();
                            if (activeTiles != null) {
                                for (int tileIndex = 0; tileIndex < activeTiles.length; tileIndex++) {
                                    controller.requestItem(activeTiles[tileIndex].getLabel(), this.pageDistance + 30000, this.callback);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True in mode 2 with tile levels when the wanted level differs from the composed one, or when
     * the composed level is in range and its Block reports itself incomplete.
     */
    final boolean needsTileUpdate() {
        return this.viewMode == 2 && this.tileSet != null && this.tileSet.getBlocks() != null && (this.zoomIndex != this.loadedZoomIndex || (this.loadedZoomIndex >= 0 && this.loadedZoomIndex < this.tileSet.getBlocks().length && !this.tileSet.getBlocks()[this.loadedZoomIndex].isComplete()));
    }

    /**
     * Paints tiles of the chosen level into pageBitmap and returns how many were decoded from
     * files in this call. The result is 0 with no tile set, no level, no tiles, or when memory
     * runs out while resizing.
     */
    final int composeTiles() {
        int loaded = 0;
        if (this.tileSet != null) {
            Block[] blocks = this.tileSet.getBlocks();
            if (blocks != null) {
                // The wanted level becomes the composed one before any drawing, so needsTileUpdate
                // stops reporting a level change even when this call paints nothing.
                this.loadedZoomIndex = this.zoomIndex;
                if (this.loadedZoomIndex >= 0 && this.loadedZoomIndex < blocks.length) {
                    Block activeBlock = blocks[this.loadedZoomIndex];
                    Tile[] activeTiles = activeBlock.getTiles();
                    if (activeTiles != null) {
                        // pageBitmap is rebuilt at the level's size whenever it is missing or
                        // sized for another level.
                        if (this.pageBitmap == null || this.pageBitmap.getWidth() != activeBlock.getIndex() || this.pageBitmap.getHeight() != activeBlock.getOrder()) {
                            try {
                                if (this.pageBitmap != null) {
                                    // The old page image is drawn scaled into the new bitmap, so
                                    // the new level starts from the old pixels; the old bitmap is
                                    // then freed unless it is on screen.
                                    Bitmap previousBitmap = this.pageBitmap;
                                    this.pageBitmap = Bitmap.createBitmap(activeBlock.getIndex(), activeBlock.getOrder(), Bitmap.Config.RGB_565);
                                    Canvas compositor = new Canvas();
                                    compositor.setBitmap(this.pageBitmap);
                                    Paint paint = new Paint();
                                    paint.setFilterBitmap(true);
                                    compositor.drawBitmap(previousBitmap, new Rect(0, 0, previousBitmap.getWidth(), previousBitmap.getHeight()), new Rect(0, 0, activeBlock.getIndex(), activeBlock.getOrder()), paint);
                                    recycleIfUnused(previousBitmap);
                                } else if (this.thumbBitmap != null) {
                                    // With no earlier page bitmap the thumbnail is scaled up
                                    // instead, and it stays owned by thumbBitmap.
                                    this.pageBitmap = Bitmap.createBitmap(activeBlock.getIndex(), activeBlock.getOrder(), Bitmap.Config.RGB_565);
                                    Canvas compositor = new Canvas();
                                    compositor.setBitmap(this.pageBitmap);
                                    Paint paint = new Paint();
                                    paint.setFilterBitmap(true);
                                    compositor.drawBitmap(this.thumbBitmap, new Rect(0, 0, this.thumbBitmap.getWidth(), this.thumbBitmap.getHeight()), new Rect(0, 0, activeBlock.getIndex(), activeBlock.getOrder()), paint);
                                } else {
                                    // With neither bitmap the new one starts blank.
                                    this.pageBitmap = Bitmap.createBitmap(activeBlock.getIndex(), activeBlock.getOrder(), Bitmap.Config.RGB_565);
                                }
                            } catch (OutOfMemoryError e) {
                                if (this.memoryListener != null) {
                                    this.memoryListener.onLowMemory();
                                }
                                // pageBitmap keeps its old value here, because the assignment
                                // never took place.
                                return loaded;
                            }
                            // After a resize every painted flag and level count is cleared, then
                            // tiles that still hold a bitmap are drawn again without reading
                            // files; the rest are decoded below.
                            clearTileFlags();
                            for (int tileIndex = 0; tileIndex < activeTiles.length; tileIndex++) {
                                Tile tile = activeTiles[tileIndex];
                                if (!tile.isSelected() && tile.getBitmap() != null) {
                                    Canvas compositor = new Canvas();
                                    compositor.setBitmap(this.pageBitmap);
                                    compositor.drawBitmap(tile.getBitmap(), tile.getRect().left, tile.getRect().top, null);
                                    // A selected tile is one painted into pageBitmap, and the
                                    // level count tracks how many are.
                                    tile.setSelected(true);
                                    activeBlock.setCount(activeBlock.getCount() + 1);
                                }
                            }
                        }
                        // at most four tiles are decoded per call
                        int drawn = 0;
                        for (int tileIndex = 0; tileIndex < activeTiles.length; tileIndex++) {
                            Tile tile = activeTiles[tileIndex];
                            // Only tiles flagged visible and not yet painted are decoded.
                            if (tile.isVisible() && !tile.isSelected()) {
                                Bitmap tileImage;
                                try {
                                    // Tile files are read under the folder from
                                    // appSettings.getContentPath(). An OutOfMemoryError here skips the
                                    // tile, which stays unselected so a later call tries it again.
                                    tileImage = MagazineLibrary.getInstance().loadBitmap(appSettings.getContentPath() + File.separator + tile.getLabel(), 1.0f);
                                } catch (OutOfMemoryError e) {
                                    if (this.memoryListener != null) {
                                        this.memoryListener.onLowMemory();
                                    }
                                    tileImage = null;
                                }
                                if (tileImage != null) {
                                    Canvas compositor = new Canvas();
                                    compositor.setBitmap(this.pageBitmap);
                                    compositor.drawBitmap(tileImage, tile.getRect().left, tile.getRect().top, null);
                                    // The decoded tile is freed after painting, so only pageBitmap
                                    // keeps its pixels.
                                    tileImage.recycle();
                                    tile.setSelected(true);
                                    // Clearing the Spread's visible flag records that tiles were
                                    // painted, which is what lets resetTiles act later.
                                    this.tileSet.setVisible(false);
                                    activeBlock.setCount(activeBlock.getCount() + 1);
                                    drawn++;
                                    if (drawn >= 4) {
                                        return drawn;
                                    }
                                }
                            }
                        }
                        // Fewer than four means the level had no more decodable visible tiles in
                        // this pass; 0 means nothing new was painted.
                        return drawn;
                    }
                }
            }
        }
        return loaded;
    }

    /**
     * Drops every tile's bitmap and painted flag and zeroes each level count, but only after tiles
     * were painted; it then sets the Spread visible again, so repeated calls do nothing.
     */
    private void resetTiles() {
        if (this.tileSet != null && !this.tileSet.isVisible()) {
            this.tileSet.setVisible(true);
            Block[] blocks = this.tileSet.getBlocks();
            if (blocks != null) {
                for (int blockIndex = 0; blockIndex < blocks.length; blockIndex++) {
                    blocks[blockIndex].setCount(0);
                    Tile[] activeTiles = blocks[blockIndex].getTiles();
                    if (activeTiles != null) {
                        for (int tileIndex = 0; tileIndex < activeTiles.length; tileIndex++) {
                            activeTiles[tileIndex].setBitmap(null);
                            activeTiles[tileIndex].setSelected(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike resetTiles this keeps tile bitmaps and runs on every call, so composeTiles can
     * repaint from them into a new pageBitmap.
     */
    private void clearTileFlags() {
        if (this.tileSet != null) {
            Block[] blocks = this.tileSet.getBlocks();
            if (blocks != null) {
                for (int blockIndex = 0; blockIndex < blocks.length; blockIndex++) {
                    blocks[blockIndex].setCount(0);
                    Tile[] activeTiles = blocks[blockIndex].getTiles();
                    if (activeTiles != null) {
                        for (int tileIndex = 0; tileIndex < activeTiles.length; tileIndex++) {
                            activeTiles[tileIndex].setSelected(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports what the current mode still lacks: 1 when the thumbnail is missing in mode 1 or 2, 2
     * in mode 2 when pageBitmap is missing or a tile set exists, and 0 in every other case,
     * including other modes.
     */
    final int getPageState() {
        if (this.viewMode == 2) {
            if (this.thumbBitmap == null) {
                return 1;
            }
            if (this.pageBitmap == null) {
                return 2;
            }
            if (this.tileSet != null) {
                return 2;
            }
            return 0;
        } else if (this.viewMode == 1) {
            if (this.thumbBitmap == null) {
                return 1;
            }
            return 0;
        } else if (this.viewMode == 0) {
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Inflates a ProgressBar, centres it and adds it above the page; until hideLoadingIndicator
     * removes it, repeated calls do nothing.
     */
    private void showLoadingIndicator() {
        if (this.loadingIndicator == null) {
            if (!this.previewMode) {
                this.loadingIndicator = (ProgressBar) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.mrsw_indicator, null);
            } else {
                this.loadingIndicator = (ProgressBar) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.mrsw_indicator, null);
            }
            // Only one indicator exists at a time.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.loadingIndicator.setLayoutParams(layoutParams);
            addView(this.loadingIndicator);
        }
    }

    private void hideLoadingIndicator() {
        if (this.loadingIndicator != null) {
            removeView(this.loadingIndicator);
            this.loadingIndicator = null;
        }
    }

    /**
     * Applies the summed scrollOffset, to this whole view when fitted and to pageImage when
     * zoomed, then clamps once if pendingSnap is set.
     */
    private void applyPendingScroll() {
        if (this.scrollsParent) {
            scrollBy((int) this.scrollOffset.x, (int) this.scrollOffset.y);
        } else {
            this.pageImage.scrollBy((int) this.scrollOffset.x, (int) this.scrollOffset.y);
        }
        if (this.pendingSnap) {
            Point scrollPoint = new Point(this.pageImage.getScrollX(), this.pageImage.getScrollY());
            Point maxScroll = clampScrollPoint(scrollPoint, this.scale);
            if (maxScroll != null) {
                // The clamp is applied to the scroll at once, and animateScroll makes it look like
                // a glide from the old position.
                this.pageImage.scrollBy(maxScroll.x - scrollPoint.x, maxScroll.y - scrollPoint.y);
                animateScroll(scrollPoint, maxScroll);
            }
            this.pendingSnap = false;
        }
        // The scroll indicator is redrawn for the new position.
        if (this.overlayView != null) {
            this.overlayView.invalidate();
        }
    }

    /**
     * Rebuilds the hotspot list from four MagazineLibrary lists for contentIndex, keeping only
     * items whose rectangle meets the viewport placed at the origin. regionRect may grow
     * boundsRect along the way.
     */
    private void buildHotspots() {
        this.hotspots = new ArrayList();
        // regionIDs starts as the set of all rectangle ids of the section and loses each id that
        // an anchor, object, link or zoom uses, even one outside the viewport.
        HashMap regionIDs = new HashMap();
        HashMap focusIDs = MagazineLibrary.getInstance().getSectionRectangles(this.contentIndex);
        if (focusIDs != null) {
            for (String key : (Set<String>) focusIDs.keySet()) {
                regionIDs.put(key, null);
            }
        }
        Rect viewport = new Rect(0, 0, this.viewportRect.width(), this.viewportRect.height());
        ArrayList anchorList = MagazineLibrary.getInstance().getSectionAnchors(this.contentIndex);
        if (anchorList != null) {
            int total = anchorList.size();
            for (int anchorIndex = 0; anchorIndex < total; anchorIndex++) {
                Anchor anchor = (Anchor) anchorList.get(anchorIndex);
                Manifest manifest = MagazineLibrary.getInstance().getEntry(anchor.getItemId());
                if (manifest != null) {
                    // Anchors become type 1 hotspots that carry the item, the range as label, the
                    // target rectangle and the target.
                    Rect rect = regionRect(anchor.getRegionId());
                    if (DisplayUtils.intersects(viewport, rect)) {
                        Chapter chapter = new Chapter();
                        chapter.setType(1);
                        chapter.setItemId(anchor.getItemId());
                        chapter.setLabel(anchor.getRange());
                        chapter.setRegionId(anchor.getRegionId());
                        chapter.setBounds(rect);
                        chapter.setTargetRect(regionRect(anchor.getTargetRegionId()));
                        chapter.setTarget(anchor.getTarget());
                        // The first source of the manifest with a nonzero MIME code sets the
                        // hotspot's code; if there is none, the hotspot is dropped.
                        ArrayList items = manifest.getSources();
                        if (items != null) {
                            int itemTotal = items.size();
                            for (int itemIndex = 0; itemIndex < itemTotal; itemIndex++) {
                                chapter.setMimeCode(MorissueXmlParser.getMimeCode(((Section) items.get(itemIndex)).getType()));
                                if (chapter.getMimeCode() != 0) {
                                    break;
                                }
                            }
                        }
                        if (chapter.getMimeCode() != 0) {
                            this.hotspots.add(chapter);
                        }
                    }
                    // This step sits inside the manifest check, so an anchor without a manifest
                    // leaves its region id in regionIDs.
                    if (regionIDs.containsKey(anchor.getRegionId())) {
                        regionIDs.remove(anchor.getRegionId());
                    }
                }
            }
        }
        ArrayList objects = MagazineLibrary.getInstance().getSectionObjects(this.contentIndex);
        if (objects != null) {
            int total = objects.size();
            for (int objectIndex = 0; objectIndex < total; objectIndex++) {
                EmbeddedObject embeddedObject = (EmbeddedObject) objects.get(objectIndex);
                Manifest manifest = MagazineLibrary.getInstance().getEntry(embeddedObject.getItemId());
                if (manifest != null) {
                    Rect rect = regionRect(embeddedObject.getRegionId());
                    if (DisplayUtils.intersects(viewport, rect)) {
                        // Embedded objects become type 2 hotspots, the only type that
                        // buildOverlays turns into media views.
                        Chapter chapter = new Chapter();
                        chapter.setType(2);
                        chapter.setItemId(embeddedObject.getItemId());
                        chapter.setRegionId(embeddedObject.getRegionId());
                        chapter.setBounds(rect);
                        ArrayList items = manifest.getSources();
                        if (items != null) {
                            int itemTotal = items.size();
                            for (int itemIndex = 0; itemIndex < itemTotal; itemIndex++) {
                                chapter.setMimeCode(MorissueXmlParser.getMimeCode(((Section) items.get(itemIndex)).getType()));
                                if (chapter.getMimeCode() != 0) {
                                    break;
                                }
                            }
                        }
                        if (chapter.getMimeCode() != 0) {
                            this.hotspots.add(chapter);
                        }
                    }
                    if (regionIDs.containsKey(embeddedObject.getRegionId())) {
                        regionIDs.remove(embeddedObject.getRegionId());
                    }
                }
            }
        }
        ArrayList captions = MagazineLibrary.getInstance().getSectionLinks(this.contentIndex);
        if (captions != null) {
            int total = captions.size();
            for (int captionIndex = 0; captionIndex < total; captionIndex++) {
                Caption caption = (Caption) captions.get(captionIndex);
                if (DisplayUtils.intersects(viewport, regionRect(caption.getRegion()))) {
                    // Links become type 3 hotspots that hold the target page, with the credit
                    // stored as item id; they need no manifest.
                    Chapter chapter = new Chapter();
                    chapter.setType(3);
                    chapter.setPage(caption.getPage());
                    chapter.setRegionId(caption.getRegion());
                    chapter.setItemId(caption.getCredit());
                    chapter.setBounds(regionRect(caption.getRegion()));
                    this.hotspots.add(chapter);
                }
                if (regionIDs.containsKey(caption.getRegion())) {
                    regionIDs.remove(caption.getRegion());
                }
            }
        }
        ArrayList zooms = MagazineLibrary.getInstance().getZooms(this.contentIndex);
        if (zooms != null) {
            int total = zooms.size();
            for (int imageIndex = 0; imageIndex < total; imageIndex++) {
                Zoom zoom = (Zoom) zooms.get(imageIndex);
                if (DisplayUtils.intersects(viewport, regionRect(zoom.getRegionId()))) {
                    // Zooms become type 4 hotspots with a target rectangle.
                    Chapter chapter = new Chapter();
                    chapter.setType(4);
                    chapter.setRegionId(zoom.getRegionId());
                    chapter.setBounds(regionRect(zoom.getRegionId()));
                    chapter.setTargetRect(regionRect(zoom.getTargetRegionId()));
                    this.hotspots.add(chapter);
                }
                if (regionIDs.containsKey(zoom.getRegionId())) {
                    regionIDs.remove(zoom.getRegionId());
                }
            }
        }
        // focus regions not used by any other hotspot go to the front of the list
        if (focusIDs != null) {
            // Unlike the others, these leftover ids are added without a viewport test and without
            // a target rectangle, and their order among themselves follows HashMap iteration,
            // which is unspecified.
            int insertIndex = 0;
            for (String key : (Set<String>) regionIDs.keySet()) {
                if (regionIDs.containsKey(key)) {
                    Chapter focusSpot = new Chapter();
                    focusSpot.setType(4);
                    focusSpot.setRegionId(key);
                    focusSpot.setBounds(regionRect(key));
                    this.hotspots.add(insertIndex, focusSpot);
                    insertIndex++;
                }
            }
        }
    }

    /**
     * Recomputes the bounds of type 2 hotspots from their region ids, which for percentage regions
     * depend on the current view size; other types keep the bounds they were built with.
     */
    final void updateHotspotRects() {
        if (!this.previewMode && this.hotspots != null) {
            int total = this.hotspots.size();
            for (int hotspotIndex = 0; hotspotIndex < total; hotspotIndex++) {
                Chapter spot = this.hotspots.get(hotspotIndex);
                if (spot != null && spot.getType() == 2) {
                    spot.setBounds(regionRect(spot.getRegionId()));
                }
            }
        }
    }

    /**
     * Creates one hidden media view per type 2 hotspot, picked by MIME code, but only while no
     * overlay list exists; clearOverlays must run before the list can be built again.
     */
    private void buildOverlays() {
        if (!this.previewMode && this.hotspots != null && this.overlays == null) {
            this.overlays = new ArrayList();
            int total = this.hotspots.size();
            for (int spotIndex = 0; spotIndex < total; spotIndex++) {
                Chapter spot = this.hotspots.get(spotIndex);
                if (spot != null && spot.getType() == 2) {
                    switch (spot.getMimeCode()) {
                        // These overlays are type 2 and get the memory listener. stopMedia checks
                        // type 2 when asked about video.
                        case 769: {
                            // Only the first entry copied for the item is used.
                            ArrayList entries = MagazineLibrary.getInstance().copyEntries(spot.getItemId());
                            Section section;
                            if (entries != null) {
                                section = (Section) entries.get(0);
                            } else {
                                section = null;
                            }
                            if (section != null) {
                                // The video player is handed this view's memory listener.
                                VideoPlayerView contentPlayer = new VideoPlayerView(getContext());
                                contentPlayer.setListener(this.memoryListener);
                                contentPlayer.setVisibility(View.INVISIBLE);
                                addView(contentPlayer);
                                // Failures to open the media are ignored, so the overlay is still
                                // added with its player.
                                try {
                                    contentPlayer.setMedia(appSettings.getContentPath(), section.getSrc(), true);
                                } catch (IOException | IllegalStateException e) {
                                }
                                OverlayItem contentOverlay = new OverlayItem(this);
                                contentOverlay.setMode(2);
                                contentOverlay.setController(contentPlayer);
                                contentOverlay.setView(contentPlayer);
                                contentOverlay.setPageInfo(spot);
                                this.overlays.add(contentOverlay);
                            }
                            break;
                        }
                        // These overlays are type 1, which stopMedia checks when asked about
                        // audio.
                        case 1025:
                        case 1027:
                        case 1029:
                        case 1030: {
                            ArrayList entries = MagazineLibrary.getInstance().copyEntries(spot.getItemId());
                            Section section;
                            if (entries != null) {
                                section = (Section) entries.get(0);
                            } else {
                                section = null;
                            }
                            if (section != null) {
                                VideoPlayerView playerView = new VideoPlayerView(getContext());
                                playerView.setVisibility(View.INVISIBLE);
                                // These players fill the view and are opened with false where the
                                // video case passes true.
                                addView(playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                try {
                                    playerView.setMedia(appSettings.getContentPath(), section.getSrc(), false);
                                } catch (IOException | IllegalStateException e) {
                                }
                                OverlayItem layerItem = new OverlayItem(this);
                                layerItem.setMode(1);
                                layerItem.setController(playerView);
                                layerItem.setView(playerView);
                                layerItem.setPageInfo(spot);
                                this.overlays.add(layerItem);
                            }
                            break;
                        }
                        // Type 3 overlays are never checked by stopMedia.
                        case 1288:
                        case 1289: {
                            ArrayList entries = MagazineLibrary.getInstance().copyEntries(spot.getItemId());
                            Section section;
                            if (entries != null) {
                                section = (Section) entries.get(0);
                            } else {
                                section = null;
                            }
                            if (section != null) {
                                // MIME codes 1288 and 1289 get an interactive LocalPageView opened
                                // on the section file, with taps passed through a
                                // TapGestureListener built on this view.
                                LocalPageView pageContent = new LocalPageView(getContext());
                                pageContent.setInteractive(true);
                                pageContent.setTapListener(new TapGestureListener(this));
                                pageContent.setVisibility(View.INVISIBLE);
                                addView(pageContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                try {
                                    pageContent.open(appSettings.getContentPath(), section.getSrc());
                                } catch (IllegalStateException e) {
                                }
                                OverlayItem mediaItem = new OverlayItem(this);
                                mediaItem.setMode(3);
                                mediaItem.setController(pageContent);
                                mediaItem.setView(pageContent);
                                mediaItem.setPageInfo(spot);
                                this.overlays.add(mediaItem);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Lays out each overlay for the current pageImage scroll and total scale; onLayout calls it
     * after each applied zoom or scroll.
     */
    final void updateOverlayPositions() {
        if (!this.previewMode && this.overlays != null) {
            int total = this.overlays.size();
            for (int overlayIndex = 0; overlayIndex < total; overlayIndex++) {
                ((OverlayItem) this.overlays.get(overlayIndex)).layoutView(this.pageImage.getScrollX(), this.pageImage.getScrollY(), getTotalScale());
            }
        }
    }

    /**
     * Creates the tweet layer once, for a shown page outside preview, passing the page id, the
     * page rectangles, the current scroll and the zoom. Every reflective failure is swallowed.
     */
    private void showTweetLayer() {
        if (this.pageImage.getDrawable() != null && !this.previewMode && this.tweetLayer == null) {
            synchronized (this.pageImage) {
                String pageId = MagazineLibrary.getInstance().getPageName(this.pageIndex, this.isTiled);
                // dpiScale is the zoom relative to fit, 1 when fitted.
                float dpiScale = this.scale / this.baseScale;
                Rect[] regionArray;
                if (this.isTiled) {
                    ArrayList sources = MagazineLibrary.getInstance().getSectionItems(this.contentIndex);
                    int total = sources.size();
                    regionArray = new Rect[total];
                    for (int regionIndex = 0; regionIndex < total; regionIndex++) {
                        Region currentRegion = (Region) sources.get(regionIndex);
                        // Coordinates are multiplied by getTotalScale over dpiScale, which works
                        // out to densityRatio times baseScale: with densityRatio 1.5 and baseScale
                        // 0.8, a region from x 100 to 300 becomes 120 to 360.
                        int x = (int) (currentRegion.getX() * getTotalScale() / dpiScale);
                        int y = (int) (currentRegion.getY() * getTotalScale() / dpiScale);
                        int right = (int) ((currentRegion.getX() + currentRegion.getWidth()) * getTotalScale() / dpiScale);
                        int bottom = (int) ((currentRegion.getHeight() + currentRegion.getY()) * getTotalScale() / dpiScale);
                        regionArray[regionIndex] = new Rect(x, y, right, bottom);
                    }
                } else {
                    // A single-region page gets one rectangle of its own size at the origin.
                    regionArray = new Rect[1];
                    Region currentRegion = MagazineLibrary.getInstance().getPage(this.pageIndex);
                    int totalWidth = (int) (currentRegion.getWidth() * getTotalScale() / dpiScale);
                    int totalHeight = (int) (currentRegion.getHeight() * getTotalScale() / dpiScale);
                    regionArray[0] = new Rect(0, 0, totalWidth, totalHeight);
                }
                try {
                    if (tweetLayerClass == null) {
                        tweetLayerClass = Class.forName("jp.co.bijutsu.bookpic.tweet.BookpicTweetLayerView");
                    }
                    // Rectangles are sent as left:top:right:bottom joined by commas, for example
                    // 0:0:1200:1600,1200:0:2400:1600 for two regions.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < regionArray.length; i++) {
                        if (i != 0) {
                            sb.append(",");
                        }
                        sb.append(regionArray[i].left);
                        sb.append(":");
                        sb.append(regionArray[i].top);
                        sb.append(":");
                        sb.append(regionArray[i].right);
                        sb.append(":");
                        sb.append(regionArray[i].bottom);
                    }
                    if (tweetLayerClass != null) {
                        // The layer is built with the view's context and then given the page id,
                        // the rectangles, the scroll and dpiScale.
                        this.tweetLayer = tweetLayerClass.getDeclaredConstructor(new Class[]{Context.class}).newInstance(new Object[]{getContext()});
                        tweetLayerClass.getMethod("initialize", new Class[]{String.class, String.class, Integer.class, Integer.class, Float.class}).invoke(this.tweetLayer, new Object[]{pageId, sb.toString(), Integer.valueOf(this.pageImage.getScrollX()), Integer.valueOf(this.pageImage.getScrollY()), Float.valueOf(dpiScale)});
                    }
                    ((View) this.tweetLayer).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    // Added last, so the layer sits above the page and the overlays.
                    addView((View) this.tweetLayer);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Removes the layer view and forgets it, so showTweetLayer can create a new one.
     */
    private void hideTweetLayer() {
        if (!this.previewMode && this.tweetLayer != null) {
            removeView((View) this.tweetLayer);
            this.tweetLayer = null;
        }
    }

    /**
     * Tells the layer where the page will end up: the clamped scroll when the page is out of
     * bounds, else the current scroll, along with dpiScale.
     */
    final void updateTweetLayer() {
        if (BookpicBridge.isUsingBookpic() && !this.previewMode && this.tweetLayer != null) {
            try {
                float dpiScale = this.scale / this.baseScale;
                if (tweetLayerClass != null) {
                    Method notify = tweetLayerClass.getMethod("updateTweetLayer", new Class[]{Integer.class, Integer.class, Float.class});
                    Point scrollPoint = new Point(this.pageImage.getScrollX(), this.pageImage.getScrollY());
                    Point maxScroll = clampScrollPoint(scrollPoint, this.scale);
                    if (maxScroll != null) {
                        notify.invoke(this.tweetLayer, new Object[]{Integer.valueOf(maxScroll.x), Integer.valueOf(maxScroll.y), Float.valueOf(dpiScale)});
                    } else {
                        notify.invoke(this.tweetLayer, new Object[]{Integer.valueOf(scrollPoint.x), Integer.valueOf(scrollPoint.y), Float.valueOf(dpiScale)});
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Calls the layer's no-argument hideBalloon by reflection; errors are ignored, as in
     * showTimeline and hideTimeline.
     */
    final void hideTweetBalloon() {
        if (this.tweetLayer != null) {
            try {
                if (tweetLayerClass != null) {
                    tweetLayerClass.getMethod("hideBalloon", new Class[0]).invoke(this.tweetLayer, new Object[0]);
                }
            } catch (Exception e) {
            }
        }
    }

    private void showTimeline() {
        if (this.tweetLayer != null) {
            try {
                if (tweetLayerClass != null) {
                    tweetLayerClass.getMethod("showTimeline", new Class[0]).invoke(this.tweetLayer, new Object[0]);
                }
            } catch (Exception e) {
            }
        }
    }

    private void hideTimeline() {
        if (this.tweetLayer != null) {
            try {
                if (tweetLayerClass != null) {
                    tweetLayerClass.getMethod("hideTimeline", new Class[0]).invoke(this.tweetLayer, new Object[0]);
                }
            } catch (Exception e) {
            }
        }
    }

    final void startOverlays() {
        if (!this.previewMode && this.overlays != null) {
            int total = this.overlays.size();
            for (int overlayIndex = 0; overlayIndex < total; overlayIndex++) {
                ((OverlayItem) this.overlays.get(overlayIndex)).pause();
            }
        }
    }

    final void stopOverlays() {
        if (!this.previewMode && this.overlays != null) {
            int total = this.overlays.size();
            for (int overlayIndex = 0; overlayIndex < total; overlayIndex++) {
                ((OverlayItem) this.overlays.get(overlayIndex)).resume();
            }
        }
    }

    /**
     * Returns the scroll that brings the page, scaled by targetScale and scrolled by scroll, back
     * inside the view, or null when no snap is needed or no drawable is set.
     */
    private Point clampScrollPoint(Point scroll, float targetScale) {
        Point result = null;
        if (this.pageImage.getDrawable() != null) {
            Rect bounds = this.pageImage.getDrawable().getBounds();
            // content is the page's rectangle on screen at that scroll.
            Rect content = new Rect(0, 0, DisplayUtils.roundToInt(bounds.width() * targetScale), DisplayUtils.roundToInt(bounds.height() * targetScale));
            content.offset(-scroll.x, -scroll.y);
            Rect viewRect = new Rect(this.pageImage.getLeft(), this.pageImage.getTop(), this.pageImage.getRight(), this.pageImage.getBottom());
            // Slack is the share by which boundsRect exceeds the viewport, applied to the content
            // size and split between both sides: boundsRect 1100 wide, viewport 1000 and content
            // 2000 give 200, so the page may overrun each side by 100.
            int widthSlack = DisplayUtils.roundToInt(((float) this.boundsRect.width() / this.viewportRect.width() - 1.0f) * content.width());
            int heightSlack = DisplayUtils.roundToInt(((float) this.boundsRect.height() / this.viewportRect.height() - 1.0f) * content.height());
            viewRect.left += widthSlack / 2;
            viewRect.top += heightSlack / 2;
            viewRect.right -= widthSlack / 2;
            viewRect.bottom -= heightSlack / 2;
            boolean snap = false;
            int snapX = scroll.x;
            int snapY = scroll.y;
            // A page wider than the view snaps only when one of its edges has moved inside the
            // view.
            if (content.width() >= viewRect.width()) {
                if (content.left > viewRect.left) {
                    snapX = -viewRect.left;
                    snap = true;
                } else if (content.right < viewRect.right) {
                    snapX = content.width() - viewRect.right;
                    snap = true;
                }
            } else {
                // A narrower page is always placed by alignment, so the result is never null here.
                // Centred content 800 wide in a 1000-wide view gives (800 - 1000) / 2 = -100,
                // which leaves 100 pixels free on each side.
                switch (this.alignment) {
                    case FIT_START:
                        snapX = -viewRect.left;
                        break;
                    case FIT_END:
                        snapX = content.width() - viewRect.right;
                        break;
                    default:
                        snapX = ((content.width() - viewRect.width()) / 2) - viewRect.left;
                        break;
                }
                snap = true;
            }
            if (content.height() >= viewRect.height()) {
                if (content.top > viewRect.top) {
                    snapY = -viewRect.top;
                    snap = true;
                } else if (content.bottom < viewRect.bottom) {
                    snapY = content.height() - viewRect.bottom;
                    snap = true;
                }
            } else {
                // A shorter page is always centred vertically, whatever the alignment.
                snapY = ((content.height() - viewRect.height()) / 2) - viewRect.top;
                snap = true;
            }
            if (snap) {
                result = new Point(snapX, snapY);
            }
        }
        return result;
    }

    /**
     * Looks up a rectangle of the section by id and returns it in page units for this page, or
     * null for an empty id or an unknown rectangle.
     */
    private Rect regionRect(String identifier) {
        Rect fragment;
        if (TextUtils.isEmpty(identifier)) {
            return null;
        }
        Typography area = MagazineLibrary.getInstance().getSectionRectangle(this.contentIndex, identifier);
        if (area == null) {
            return null;
        }
        switch (area.getUnit()) {
            case 1:
                // percentage coordinates relative to the displayed page
                float displayRatio = Math.min((float) getWidth() / this.viewportRect.width(), (float) getHeight() / this.viewportRect.height());
                // The virtual size matches the viewport on the tighter axis and stretches on the
                // other: a 1200 by 800 view over a 1000 by 1000 viewport gives a ratio of 0.8 and
                // a virtual size of 1500 by 1000.
                int virtualWidth = DisplayUtils.roundToInt(getWidth() / displayRatio);
                int virtualHeight = DisplayUtils.roundToInt(getHeight() / displayRatio);
                fragment = new Rect(DisplayUtils.roundToInt(virtualWidth * area.getX() / 100.0f), DisplayUtils.roundToInt(virtualHeight * area.getY() / 100.0f), DisplayUtils.roundToInt(virtualWidth * (area.getX() + area.getWidth()) / 100.0f), DisplayUtils.roundToInt((area.getHeight() + area.getY()) * virtualHeight / 100.0f));
                // Untiled pages are shifted by their region's origin, so coordinates start at this
                // page.
                if (!this.isTiled) {
                    Region bounds = MagazineLibrary.getInstance().getPage(this.pageIndex);
                    fragment.offset(-bounds.getX(), -bounds.getY());
                }
                // The virtual area is then placed in the viewport. In the example, centred, the
                // horizontal shift is (1000 - 1500) / 2 = -250, so a region at 10 percent lands at
                // 150 - 250 = -100.
                int verticalShift = (this.viewportRect.height() - virtualHeight) / 2;
                int horizontalShift;
                switch (this.alignment) {
                    case FIT_END:
                        horizontalShift = this.viewportRect.width() - virtualWidth;
                        break;
                    case FIT_START:
                        horizontalShift = 0;
                        break;
                    default:
                        horizontalShift = (this.viewportRect.width() - virtualWidth) / 2;
                        break;
                }
                fragment.offset(horizontalShift, verticalShift);
                // Percentage rectangles grow boundsRect, which clampScrollPoint and consumeDrag
                // read as extra scroll room; in the example its left edge moves to -100.
                this.boundsRect.left = Math.min(this.boundsRect.left, fragment.left);
                this.boundsRect.top = Math.min(this.boundsRect.top, fragment.top);
                this.boundsRect.right = Math.max(this.boundsRect.right, fragment.right);
                this.boundsRect.bottom = Math.max(this.boundsRect.bottom, fragment.bottom);
                break;
            default:
                // Other units are taken as page units, truncated to int.
                fragment = new Rect((int) area.getX(), (int) area.getY(), ((int) area.getX()) + ((int) area.getWidth()), ((int) area.getHeight()) + ((int) area.getY()));
                if (!this.isTiled) {
                    Region sourceRegion = MagazineLibrary.getInstance().getPage(this.pageIndex);
                    fragment.offset(-sourceRegion.getX(), -sourceRegion.getY());
                }
                break;
        }
        return fragment;
    }

    /**
     * Animates from scale fromScale at scroll fromScroll to scale toScale at toOffset over 400 ms.
     * Both scale factors are divided by this.scale at the time of the call, with the pivot at the
     * top-left corner, so the caller must set the starting scale first.
     */
    private AnimationSet createZoomAnimation(float fromScale, float toScale, Point fromScroll, Point toOffset) {
        AnimationSet group = new AnimationSet(getContext(), null);
        ScaleAnimation scaleAnim = new ScaleAnimation(fromScale / this.scale, toScale / this.scale, fromScale / this.scale, toScale / this.scale);
        scaleAnim.setDuration(400L);
        group.addAnimation(scaleAnim);
        TranslateAnimation moveAnim = new TranslateAnimation((-fromScroll.x) + ((this.pageImage.getScrollX() * fromScale) / this.scale), toOffset.x + ((this.pageImage.getScrollX() * toScale) / this.scale), (-fromScroll.y) + ((this.pageImage.getScrollY() * fromScale) / this.scale), toOffset.y + ((this.pageImage.getScrollY() * toScale) / this.scale));
        moveAnim.setDuration(400L);
        group.addAnimation(moveAnim);
        return group;
    }

    /**
     * Adds to scrollOffset, so several drags before the next layout are applied as one sum by
     * applyPendingScroll.
     */
    private void scrollByOffset(float moveX, float moveY) {
        this.scrollOffset.offset(moveX, moveY);
        this.pendingScroll = true;
        requestLayout();
    }

    /**
     * Queues a zoom to zoom at a focus offset for onLayout. A zoom at or below the fit scale
     * becomes a fit instead, and nothing happens while zoom is disabled.
     */
    void scheduleZoomAt(float zoom, float focusX, float focusY, boolean animate) {
        if (this.zoomEnabled) {
            if (this.baseScale >= zoom) {
                scheduleFit(false);
                return;
            }
            this.pendingZoom = zoom;
            // Offsets add up across calls until onLayout clears them.
            this.pendingOffset.offset(focusX, focusY);
            this.pendingAnimate = animate;
            this.pendingPan = true;
            requestLayout();
        }
    }

    /**
     * Moves to scale zoom with scroll target, animated when animate is true. Zooming out, or
     * keeping the scale, applies the end state at once. An animated zoom in leaves the end state
     * to the animation listener.
     */
    private void zoomTo(float zoom, Point target, boolean animate) {
        if (!animate || zoom <= this.scale) {
            if (animate) {
                float startScale = this.scale;
                Point startOffset = new Point(this.pageImage.getScrollX(), this.pageImage.getScrollY());
                Point endOffset = new Point(this.pageImage.getLeft() - target.x, this.pageImage.getTop() - target.y);
                if (this.pageImage.getDrawable() != null) {
                    Rect bounds = new Rect(this.pageImage.getDrawable().getBounds());
                    Point snapPoint = new Point();
                    // The animated zoom out first jumps the image to the fit position and scale,
                    // so the animation, whose factors are divided by the current scale, runs from
                    // that state.
                    switch (this.alignment) {
                        case FIT_START:
                            snapPoint.set(0, (((int) (bounds.height() * this.baseScale)) - getMeasuredHeight()) / 2);
                            break;
                        case FIT_END:
                            snapPoint.set(((int) (bounds.width() * this.baseScale)) - getMeasuredWidth(), (((int) (bounds.height() * this.baseScale)) - getMeasuredHeight()) / 2);
                            break;
                        default:
                            snapPoint.set((((int) (bounds.width() * this.baseScale)) - getMeasuredWidth()) / 2, (((int) (bounds.height() * this.baseScale)) - getMeasuredHeight()) / 2);
                            break;
                    }
                    this.pageImage.scrollTo(snapPoint.x, snapPoint.y);
                    setScaleInternal(this.baseScale, false);
                }
                clearAnimation();
                AnimationSet zoomAnimation = createZoomAnimation(startScale, zoom, startOffset, endOffset);
                zoomAnimation.setAnimationListener(new ZoomAnimationListener(this));
                startAnimation(zoomAnimation);
            }
            this.pageImage.scrollTo(target.x, target.y);
            setScaleInternal(zoom, true);
        } else if (animate) {
            float startScale = this.scale;
            Point startOffset = new Point(this.pageImage.getScrollX(), this.pageImage.getScrollY());
            Point endOffset = new Point(this.pageImage.getLeft() - target.x, this.pageImage.getTop() - target.y);
            clearAnimation();
            AnimationSet zoomAnimation = createZoomAnimation(startScale, zoom, startOffset, endOffset);
            zoomAnimation.setAnimationListener(new ScrollAnimationListener(this));
            startAnimation(zoomAnimation);
            // scale and scroll keep their start values while the animation runs; pendingZoomScale
            // and pendingZoomPoint hold the end state.
            this.pendingZoomScale = zoom;
            this.pendingZoomPoint.set(target.x, target.y);
        }
    }

    /**
     * Clamps the target scale between baseScale and baseScale times maxZoom, turns offset into a
     * scroll, clamps that scroll and zooms. When capped, offset is shrunk around the view centre
     * so the capped zoom still aims at the same spot.
     */
    private void zoomAtPoint(float targetScale, PointF offset, boolean animate) {
        if (targetScale < this.baseScale) {
            targetScale = this.baseScale;
        } else if (targetScale > this.baseScale * maxZoom) {
            // baseScale 1, maxZoom 3 and a target of 6 give an adjustment of 0.5, so an x offset
            // of 400 in a 1000-wide view becomes 200 - 250 = -50.
            float adjustment = (this.baseScale * maxZoom) / targetScale;
            offset.set((int) (offset.x * adjustment - getMeasuredWidth() * (1.0f - adjustment) / 2.0f), (int) (offset.y * adjustment - (1.0f - adjustment) * getMeasuredHeight() / 2.0f));
            targetScale = this.baseScale * maxZoom;
        }
        // A zoom to the current scale does nothing and leaves scrollsParent as it was.
        if (targetScale != this.scale) {
            // The new scroll is the old one grown by the scale ratio plus offset: scroll 300 going
            // from scale 1 to 2 with offset 100 gives 700.
            Point startOffset = new Point((int) (this.pageImage.getScrollX() * targetScale / this.scale + offset.x), (int) (this.pageImage.getScrollY() * targetScale / this.scale + offset.y));
            Point snapPoint = clampScrollPoint(startOffset, targetScale);
            if (snapPoint != null) {
                startOffset.set(snapPoint.x, snapPoint.y);
            }
            zoomTo(targetScale, startOffset, animate);
            this.scrollsParent = false;
        }
    }

    /**
     * Zoom is drawn through the image matrix, which is why pageImage uses the MATRIX scale type.
     * When notify is true the zoom task runs 100 ms later, and removing it first means a burst of
     * changes runs it once.
     */
    void setScaleInternal(float scaleFactor, boolean notify) {
        this.scale = scaleFactor;
        Matrix transform = new Matrix();
        transform.setScale(scaleFactor, scaleFactor);
        this.pageImage.setImageMatrix(transform);
        if (notify) {
            removeCallbacks(this.zoomRunnable);
            postDelayed(this.zoomRunnable, 100L);
        }
        if (this.overlayView != null) {
            this.overlayView.invalidate();
        }
    }

    /**
     * Shows bitmap on pageImage and frees the bitmap it replaces unless pageBitmap or thumbBitmap
     * still hold it; on a size change it recomputes densityRatio, baseScale and the zoom limits. A
     * null bitmap clears the image and hides the overlays.
     */
    private void setPageBitmap(Bitmap bitmap) {
        boolean sizeChanged = false;
        if (bitmap != null) {
            if (bitmap != this.displayedBitmap) {
                if (this.displayedBitmap == null) {
                    sizeChanged = true;
                } else if (this.displayedBitmap.getWidth() != bitmap.getWidth() || this.displayedBitmap.getHeight() != bitmap.getHeight()) {
                    sizeChanged = true;
                }
                this.pageImage.setImageBitmap(bitmap);
                if (this.displayedBitmap != null && !this.displayedBitmap.equals(this.pageBitmap) && !this.displayedBitmap.equals(this.thumbBitmap) && !this.displayedBitmap.equals(bitmap)) {
                    this.displayedBitmap.recycle();
                }
                this.displayedBitmap = bitmap;
            } else {
                invalidate();
            }
            if (sizeChanged) {
                // densityRatio averages bitmap pixels per page unit over both axes: a 2000 by 3000
                // bitmap on a 1000 by 1500 viewport gives 2.
                this.densityRatio = ((float) bitmap.getWidth() / this.viewportRect.width() + (float) bitmap.getHeight() / this.viewportRect.height()) / 2.0f;
                // pageScale averages viewport size over view size; below 1 the page is smaller
                // than the view in page units.
                float pageScale = ((float) this.viewportRect.width() / getMeasuredWidth() + (float) this.viewportRect.height() / getMeasuredHeight()) / 2.0f;
                // A nonzero loadState means a bitmap was already shown, for example a switch from
                // the thumbnail to the full page, so the zoom state is kept.
                if (this.loadState != 0) {
                    float priorScale = this.baseScale;
                    this.baseScale = Math.min(DisplayUtils.scaleRatio(bitmap.getWidth(), getMeasuredWidth() - this.paddingX), DisplayUtils.scaleRatio(bitmap.getHeight(), getMeasuredHeight() - this.paddingY));
                    if (this.smallPageFit && !this.previewMode && pageScale < 1.0f) {
                        this.baseScale *= pageScale;
                    }
                    if (this.scrollsParent) {
                        zoomToFit(false);
                    } else {
                        // If the bitmap doubles, baseScale halves and adjustment is 0.5: scale 1
                        // becomes 0.5 and scroll 400 becomes 400 x 0.5 + 200 = 400, so the page
                        // stays put on screen.
                        float adjustment = this.baseScale / priorScale;
                        float offsetX = this.pageImage.getScrollX() * (1.0f - adjustment);
                        float offsetY = (1.0f - adjustment) * this.pageImage.getScrollY();
                        zoomAtPoint(this.scale * adjustment, new PointF(offsetX, offsetY), false);
                    }
                } else {
                    // First bitmap: the fit scale is computed and a fit is queued for the next
                    // layout.
                    this.baseScale = Math.min(DisplayUtils.scaleRatio(bitmap.getWidth(), getMeasuredWidth() - this.paddingX), DisplayUtils.scaleRatio(bitmap.getHeight(), getMeasuredHeight() - this.paddingY));
                    scheduleFit(false);
                    if (this.zoomEnabled) {
                        String[] policy = MagazineLibrary.getInstance().getSectionInfo(this.contentIndex);
                        // Section info gives a width and a height with a pt suffix and a flag at
                        // index 2. When the flag is true the page may stay below fit size,
                        // smallPageFit may be set, and the method returns early, leaving maxZoom
                        // and overlay visibility unchanged.
                        if (policy != null && Boolean.parseBoolean(policy[2])) {
                            if (!this.previewMode && pageScale < 1.0f) {
                                this.baseScale *= pageScale;
                            }
                            int width = DisplayUtils.pointsToPixels(Float.parseFloat(policy[0].replace("pt", "")));
                            int height = DisplayUtils.pointsToPixels(Float.parseFloat(policy[1].replace("pt", "")));
                            int scaledWidth = DisplayUtils.roundToInt(width * DisplayUtils.scaleRatio(this.fullRect.width(), this.viewportRect.width()));
                            int scaledHeight = DisplayUtils.roundToInt(height * DisplayUtils.scaleRatio(this.fullRect.height(), this.viewportRect.height()));
                            float zoomLimit = (DisplayUtils.scaleRatio(getMeasuredWidth(), scaledWidth) + DisplayUtils.scaleRatio(getMeasuredHeight(), scaledHeight)) / 2.0f;
                            if (pageScale < 1.0f) {
                                this.smallPageFit = true;
                            }
                            return;
                        }
                        // Otherwise maxZoom becomes the average view-to-viewport ratio, never
                        // below 3, and the steps sit at a third, a half and two thirds of the way
                        // from 1: maxZoom 4 gives 2, 2.5 and 3.
                        maxZoom = Math.max((DisplayUtils.scaleRatio(getMeasuredWidth(), this.viewportRect.width()) + DisplayUtils.scaleRatio(getMeasuredHeight(), this.viewportRect.height())) / 2.0f, 3.0f);
                        zoomStepMedium = (maxZoom - 1.0f) / 2.0f + 1.0f;
                        zoomStepSmall = (maxZoom - 1.0f) / 3.0f + 1.0f;
                        zoomStepLarge = ((maxZoom - 1.0f) * 2.0f) / 3.0f + 1.0f;
                    }
                }
            }
            // Overlays become visible only for pages at distance 1 or less.
            if (this.pageDistance <= 1) {
                setOverlayVisibility(true);
            }
            return;
        }
        this.pageImage.setImageBitmap(null);
        // Clearing likewise frees the old bitmap only when neither pageBitmap nor thumbBitmap
        // holds it.
        if (!(this.displayedBitmap == null || this.displayedBitmap.equals(this.pageBitmap) || this.displayedBitmap.equals(this.thumbBitmap))) {
            this.displayedBitmap.recycle();
        }
        this.displayedBitmap = null;
        setOverlayVisibility(false);
    }

    /**
     * Plays a 250 ms slide from the old position to the new one after the scroll has already been
     * applied: going from scroll 500 to 400 starts the view shifted by -100 and ends at 0.
     */
    private void animateScroll(Point from, Point to) {
        clearAnimation();
        Animation snapAnim = new TranslateAnimation(to.x - from.x, 0.0f, to.y - from.y, 0.0f);
        snapAnim.setDuration(250L);
        startAnimation(snapAnim);
    }

    /**
     * Queues zoomToRegion for the next layout; the Rect is kept by reference, so the caller must
     * leave it unchanged until then.
     */
    void scheduleRectZoom(Rect rect, boolean animate) {
        if (this.zoomEnabled) {
            this.pendingZoomRectValue = rect;
            this.pendingAnimate = animate;
            this.pendingZoomRect = true;
            requestLayout();
        }
    }

    /**
     * Frees bitmap unless it is the one on screen; the callers shown here set their own field to
     * null afterwards.
     */
    void recycleIfUnused(Bitmap bitmap) {
        if (bitmap != null) {
            if (this.displayedBitmap == null) {
                bitmap.recycle();
            } else if (!this.displayedBitmap.equals(bitmap)) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Zooms so the whole rectangle, in bitmap pixels (page units times densityRatio), fits the
     * view and is centred along the axis with room to spare, within the same limits as
     * zoomAtPoint.
     */
    private void zoomToRegion(Rect rect, boolean animate) {
        float snapScale;
        float widthRatio = DisplayUtils.scaleRatio(rect.width(), getMeasuredWidth());
        float heightRatio = DisplayUtils.scaleRatio(rect.height(), getMeasuredHeight());
        Point targetScroll = new Point();
        // The smaller of the two ratios is used, and the other axis is centred by moving the
        // scroll back by half of the spare space.
        if (widthRatio < heightRatio) {
            snapScale = widthRatio;
            targetScroll.y = (int) (rect.top * snapScale);
            targetScroll.y = (int) (targetScroll.y - (getMeasuredHeight() - rect.height() * snapScale) / 2.0f);
            targetScroll.x = (int) (rect.left * snapScale);
        } else {
            snapScale = heightRatio;
            targetScroll.x = (int) (rect.left * snapScale);
            targetScroll.x = (int) (targetScroll.x - (getMeasuredWidth() - rect.width() * snapScale) / 2.0f);
            targetScroll.y = (int) (rect.top * snapScale);
        }
        // Clamped as in zoomAtPoint, with the scroll shrunk around the view centre when the zoom
        // is capped.
        if (snapScale < this.baseScale) {
            snapScale = this.baseScale;
        } else if (snapScale > this.baseScale * maxZoom) {
            float adjustment = (this.baseScale * maxZoom) / snapScale;
            targetScroll.set((int) (targetScroll.x * adjustment - getMeasuredWidth() * (1.0f - adjustment) / 2.0f), (int) (targetScroll.y * adjustment - (1.0f - adjustment) * getMeasuredHeight() / 2.0f));
            snapScale = this.baseScale * maxZoom;
        }
        if (snapScale != this.scale) {
            Point scroll = new Point(targetScroll.x, targetScroll.y);
            Point snapPoint = clampScrollPoint(scroll, snapScale);
            if (snapPoint != null) {
                scroll.set(snapPoint.x, snapPoint.y);
            }
            zoomTo(snapScale, scroll, animate);
            this.scrollsParent = false;
        }
    }

    /**
     * Zooms to baseScale with the page centred, then placed by alignment through clampScrollPoint,
     * and marks the page fitted.
     */
    private void zoomToFit(boolean animate) {
        if (this.pageImage.getDrawable() != null) {
            Rect bounds = new Rect(this.pageImage.getDrawable().getBounds());
            int horizontalExtra = (((int) (bounds.width() * this.baseScale)) - getMeasuredWidth()) / 2;
            Point target = new Point(horizontalExtra, (((int) (bounds.height() * this.baseScale)) - getMeasuredHeight()) / 2);
            Point snapPoint = clampScrollPoint(target, this.baseScale);
            if (snapPoint != null) {
                target.set(snapPoint.x, snapPoint.y);
            }
            zoomTo(this.baseScale, target, animate);
            this.scrollsParent = true;
        }
    }

    /**
     * True when the view point x,y lies on the scaled page: at scale 2, a 500-wide drawable
     * scrolled by 100 covers x from -100 to 900.
     */
    boolean isInsidePage(float x, float y) {
        if (this.pageImage.getDrawable() == null) {
            return false;
        }
        Rect bounds = new Rect(this.pageImage.getDrawable().getBounds());
        Point scroll = new Point(this.pageImage.getScrollX(), this.pageImage.getScrollY());
        if (x < -scroll.x || x > bounds.width() * this.scale - scroll.x || y < -scroll.y || y > bounds.height() * this.scale - scroll.y) {
            return false;
        }
        return true;
    }

    /**
     * Returns the hotspot containing x,y in page units with the largest number after the word
     * region in its id. Ties keep the earlier hotspot, and a number of 0 or below never wins
     * because bestNumber starts at 0.
     */
    private Chapter hotspotAt(int x, int y) {
        Chapter candidate;
        if (this.hotspots != null) {
            int index = 0;
            int bestNumber = 0;
            int total = this.hotspots.size();
            Chapter found = null;
            // the hit hotspot with the highest region number wins
            while (index < total) {
                Chapter region = this.hotspots.get(index);
                Rect bounds = region.getBounds();
                // Every hotspot id is parsed, hit or not, so an id that is not region followed by
                // an integer makes Integer.parseInt throw.
                int number = Integer.parseInt(region.getRegionId().replace("region", ""));
                if (!bounds.contains(x, y) || bestNumber >= number) {
                    candidate = found;
                    number = bestNumber;
                } else {
                    candidate = region;
                }
                index++;
                found = candidate;
                bestNumber = number;
            }
            return found;
        }
        return null;
    }

    /**
     * Shows or hides every overlay view at once; does nothing in preview or without overlays.
     */
    private void setOverlayVisibility(boolean visible) {
        if (!this.previewMode && this.overlays != null) {
            int total = this.overlays.size();
            for (int targetIndex = 0; targetIndex < total; targetIndex++) {
                OverlayItem target = (OverlayItem) this.overlays.get(targetIndex);
                if (visible) {
                    target.getView().setVisibility(View.VISIBLE);
                } else {
                    target.getView().setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Work starts only when the mode differs from what is shown, or mode 2 still needs tiles, and
     * never while a reload is pending.
     */
    final void startLoad() {
        boolean definiteLoad;
        if (!(this.viewMode == this.loadState && (this.viewMode != 2 || !needsTileUpdate()))) {
            definiteLoad = true;
        } else {
            definiteLoad = false;
        }
        if (this.reloadPending || !definiteLoad) {
            return;
        }
        // Mode 0 unloads at once on this thread, but only while no loader is running.
        if (this.viewMode == 0) {
            if (!this.loading) {
                recycleIfUnused(this.pageBitmap);
                this.pageBitmap = null;
                recycleIfUnused(this.thumbBitmap);
                this.thumbBitmap = null;
                setPageBitmap(null);
                this.loadState = 0;
            }
        } else if (!this.loading) {
            // The loading flag keeps a second loader from starting, and finishLoad clears it.
            this.loading = true;
            // The thread is only created here; LoaderStartTask is posted to the view's message
            // queue.
            this.decodeThread = new PageLoaderThread(this);
            this.decodeThread.setPriority(Thread.MIN_PRIORITY);
            post(new LoaderStartTask(this));
        }
    }

    /**
     * Completes a load: first drops the bitmaps that the mode does not keep, then shows
     * pageBitmap, else thumbBitmap, else nothing, and sets loadState to 2, 1 or 0 to match.
     */
    final void finishLoad() {
        if (this.viewMode == 1) {
            recycleIfUnused(this.pageBitmap);
            this.pageBitmap = null;
            resetTiles();
        } else if (this.viewMode == 0) {
            recycleIfUnused(this.pageBitmap);
            this.pageBitmap = null;
            recycleIfUnused(this.thumbBitmap);
            this.thumbBitmap = null;
            resetTiles();
        }
        if (this.pageBitmap != null) {
            setPageBitmap(this.pageBitmap);
            this.loadState = 2;
        } else if (this.thumbBitmap != null) {
            setPageBitmap(this.thumbBitmap);
            this.loadState = 1;
        } else {
            setPageBitmap(null);
            this.loadState = 0;
        }
        hideLoadingIndicator();
        this.loading = false;
        // If the mode changed meanwhile or tiles are still missing, another load starts; loading
        // was cleared just before, so startLoad is not blocked.
        if (!(this.viewMode == this.loadState && !needsTileUpdate())) {
            startLoad();
        }
    }

    /**
     * Builds the tile pyramid once, from the slice document of each region of the page, with
     * regions joined side by side; prioritizeTiles then runs on every call.
     */
    private void buildTileSet() {
        if (this.tileSet == null) {
            // Regions are read from consecutive page indexes starting at the page's first one.
            int firstRegionIndex = MagazineLibrary.getInstance().toPageIndex(this.pageIndex, this.isTiled);
            ArrayList sources = this.isTiled ? MagazineLibrary.getInstance().getSectionItems(this.pageIndex) : new ArrayList();
            if (!this.isTiled) {
                sources.add(MagazineLibrary.getInstance().getPage(this.pageIndex));
            }
            String regionPath = "";
            int total = sources.size();
            for (int regionIndex = 0; regionIndex < total; regionIndex++) {
                Region region = MagazineLibrary.getInstance().getPage(firstRegionIndex + regionIndex);
                String documentPath;
                if (region != null) {
                    regionPath = region.getSrc();
                    // A missing region gives an empty path, and only a non-null slice list adds
                    // tiles.
                    documentPath = String.format("%s/%s", appSettings.getContentPath(), regionPath);
                } else {
                    documentPath = "";
                }
                SliceList sliceList = MagazineLibrary.getInstance().loadDocument(documentPath);
                if (sliceList != null) {
                    if (this.tileSet == null) {
                        this.tileSet = new Spread();
                    }
                    String labelRoot = "";
                    // Tile labels share the directory of the region path.
                    if (regionPath.lastIndexOf('/') != -1) {
                        labelRoot = regionPath.substring(0, regionPath.lastIndexOf('/') + 1);
                    }
                    // The Spread's width (index) sums the region widths and its height (offset)
                    // keeps the largest, so two 2048-wide regions make 4096.
                    this.tileSet.setIndex(this.tileSet.getIndex() + sliceList.getWidth());
                    this.tileSet.setOffset(Math.max(this.tileSet.getOffset(), sliceList.getHeight()));
                    // In a tiled section each region's tiles move right by its x position
                    // converted into slice pixels.
                    int hdOffset = this.isTiled ? DisplayUtils.roundToInt(region.getX() * sliceList.getWidth() / region.getWidth()) : 0;
                    ArrayList zoomLevels = sliceList.getSlices();
                    int levelCount = zoomLevels.size();
                    Block[] levelBlocks = this.tileSet.getBlocks();
                    // Levels are created once, sized by the first slice list; later regions add to
                    // the same blocks by level index.
                    if (levelBlocks == null) {
                        levelBlocks = new Block[levelCount];
                        for (int blockIndex = 0; blockIndex < levelCount; blockIndex++) {
                            levelBlocks[blockIndex] = new Block();
                        }
                        this.tileSet.setBlocks(levelBlocks);
                    }
                    for (int levelIndex = 0; levelIndex < levelCount; levelIndex++) {
                        Slice zoomSlice = (Slice) zoomLevels.get(levelIndex);
                        Block activeBlock = levelBlocks[levelIndex];
                        // Level L is the full size halved L - 1 times: a 4096-wide slice at level
                        // 3 is 1024 wide.
                        int levelWidth = sliceList.getWidth() / ((int) Math.pow(2.0d, zoomSlice.getLevel() - 1));
                        int levelHeight = sliceList.getHeight() / ((int) Math.pow(2.0d, zoomSlice.getLevel() - 1));
                        activeBlock.setIndex(activeBlock.getIndex() + levelWidth);
                        activeBlock.setOrder(Math.max(activeBlock.getOrder(), levelHeight));
                        ArrayList images = zoomSlice.getImages();
                        int imageTotal = images.size();
                        Tile[] newTiles = new Tile[imageTotal];
                        for (int tileIndex = 0; tileIndex < imageTotal; tileIndex++) {
                            Image image = (Image) images.get(tileIndex);
                            Tile tile = new Tile();
                            newTiles[tileIndex] = tile;
                            tile.setLabel(labelRoot + image.getFileName());
                            // Tiles fill rows left to right: a 1024-wide level with 256-pixel
                            // tiles has (1023 / 256) + 1 = 4 columns, so tile 5 sits at column 1,
                            // row 1, x 256 and y 256, plus the scaled region shift.
                            int columns = (levelWidth - 1) / sliceList.getTileWidth() + 1;
                            int tileX = tileIndex % columns * sliceList.getTileWidth() + hdOffset / ((int) Math.pow(2.0d, zoomSlice.getLevel() - 1));
                            int tileY = tileIndex / columns * sliceList.getTileHeight();
                            Rect tileRect = new Rect(0, 0, sliceList.getTileWidth(), sliceList.getTileHeight());
                            tileRect.offset(tileX, tileY);
                            tile.setRect(tileRect);
                        }
                        // Tiles of a later region are appended after the tiles already in the
                        // level.
                        Tile[] allTiles = activeBlock.getTiles();
                        if (allTiles != null) {
                            Tile[] combinedTiles = new Tile[(allTiles.length + newTiles.length)];
                            for (int index = 0; index < allTiles.length; index++) {
                                combinedTiles[index] = allTiles[index];
                            }
                            for (int index = 0; index < newTiles.length; index++) {
                                combinedTiles[allTiles.length + index] = newTiles[index];
                            }
                            newTiles = combinedTiles;
                        }
                        activeBlock.setTiles(newTiles);
                    }
                }
            }
        }
        prioritizeTiles();
    }

    /**
     * Scrolls a zoomed page by a drag and returns the horizontal part it could not use. It returns
     * null when fitted, leaving the whole drag to the caller, and always passes dy to
     * scrollByOffset in full.
     */
    @Override
    public PointF consumeDrag(float dx, float dy, int overscroll) {
        if (isFitted()) {
            return null;
        }
        Rect bounds = this.pageImage.getDrawable().getBounds();
        Rect content = new Rect(0, 0, DisplayUtils.roundToInt(bounds.width() * this.scale), DisplayUtils.roundToInt(bounds.height() * this.scale));
        content.offset(this.pageImage.getScrollX(), this.pageImage.getScrollY());
        Rect viewRect = new Rect(this.pageImage.getLeft(), this.pageImage.getTop(), this.pageImage.getRight(), this.pageImage.getBottom());
        // Slack as in clampScrollPoint lets the page overrun each edge by half of it.
        int widthSlack = DisplayUtils.roundToInt(((float) this.boundsRect.width() / this.viewportRect.width() - 1.0f) * content.width());
        int heightSlack = DisplayUtils.roundToInt(((float) this.boundsRect.height() / this.viewportRect.height() - 1.0f) * content.height());
        viewRect.left += widthSlack / 2;
        viewRect.top += heightSlack / 2;
        viewRect.right -= widthSlack / 2;
        viewRect.bottom -= heightSlack / 2;
        int snapX = 0;
        // Only a page wider than the allowed area scrolls sideways. Otherwise all of dx is
        // handed back.
        if (content.width() > viewRect.width()) {
            int scrollX = this.pageImage.getScrollX();
            if (dx > 0.0f) {
                // An overscroll of the opposite sign is used up first. With dx 30 and
                // overscroll -10 the page scrolls 20 and hands back 10; with overscroll -40
                // nothing scrolls.
                if (overscroll < 0) {
                    if (overscroll + dx > 0.0f) {
                        snapX = DisplayUtils.roundToInt(dx) + overscroll;
                    }
                } else if (scrollX + dx > content.width() - viewRect.right) {
                    snapX = content.width() - viewRect.right - scrollX;
                } else {
                    snapX = DisplayUtils.roundToInt(dx);
                }
            } else if (overscroll > 0) {
                if (overscroll + dx < 0.0f) {
                    snapX = DisplayUtils.roundToInt(dx) + overscroll;
                }
            } else if (scrollX + dx < -viewRect.left) {
                snapX = -viewRect.left - scrollX;
            } else {
                snapX = DisplayUtils.roundToInt(dx);
            }
        }
        scrollByOffset(snapX, dy);
        // the horizontal part that could not be scrolled is handed back
        return new PointF(dx - snapX, 0.0f);
    }

    /**
     * This view's own download registration and its tile callback's are removed here.
     */
    @Override
    public void reset() {
        IssueDownloader network = appSettings.getController();
        if (network != null) {
            network.removeListener(this);
            network.removeListener(this.callback);
        }
        // Overlays are dismissed and their views removed before the page is marked destroyed.
        clearOverlays();
        synchronized (lock) {
            // The flag is set under the static lock shared by all instances.
            this.destroyed = true;
        }
        // The image is detached before any bitmap is freed, and the displayed bitmap is freed last
        // even if pageBitmap or thumbBitmap held it.
        if (this.pageImage != null) {
            this.pageImage.setImageBitmap(null);
        }
        recycleIfUnused(this.pageBitmap);
        this.pageBitmap = null;
        recycleIfUnused(this.thumbBitmap);
        this.thumbBitmap = null;
        if (this.displayedBitmap != null) {
            this.displayedBitmap.recycle();
            this.displayedBitmap = null;
        }
    }

    /**
     * The padding is taken off the view size when setPageBitmap computes the fit scale, so it
     * takes effect on the next bitmap size change.
     */
    public void setInnerPadding(int padLeft, int padTop) {
        this.paddingX = padLeft;
        this.paddingY = padTop;
    }

    /**
     * Binds the view to a page before layout and loading: resolves its section, its viewport and
     * full rectangles, the zoom policy, the alignment and the labels to download.
     */
    public void setContent(int index, boolean tiled, boolean preview) {
        this.pageIndex = index;
        this.contentIndex = MagazineLibrary.getInstance().toSectionIndex(index, tiled);
        this.isTiled = tiled;
        this.previewMode = preview;
        if (this.isTiled) {
            this.viewportRect = MagazineLibrary.getInstance().getSectionBounds(index);
        } else {
            this.viewportRect = MagazineLibrary.getInstance().getPageBounds(index);
        }
        this.fullRect = MagazineLibrary.getInstance().getSectionBounds(this.contentIndex);
        if (this.previewMode) {
            this.zoomEnabled = false;
        } else {
            this.zoomEnabled = true;
            PageLayout layout = MagazineLibrary.getInstance().getSection(this.contentIndex);
            // A "viewport" size turns zooming off, as preview does.
            if (layout != null && TextUtils.equals(layout.getSize(), "viewport")) {
                this.zoomEnabled = false;
            }
        }
        // In an untiled section with several regions, the first region aligns to the end and the
        // others to the start when the page direction is 0, and the reverse otherwise; a single
        // region is centred.
        if (!this.isTiled) {
            ArrayList regionList = MagazineLibrary.getInstance().getSectionItems(this.contentIndex);
            if (regionList.size() > 1) {
                Region focusRegion = MagazineLibrary.getInstance().getPage(this.pageIndex);
                if (MagazineLibrary.getInstance().getPageDirection() == 0) {
                    if (((Region) regionList.get(0)).getId().equals(focusRegion.getId())) {
                        this.alignment = ImageView.ScaleType.FIT_END;
                    } else {
                        this.alignment = ImageView.ScaleType.FIT_START;
                    }
                } else if (((Region) regionList.get(0)).getId().equals(focusRegion.getId())) {
                    this.alignment = ImageView.ScaleType.FIT_START;
                } else {
                    this.alignment = ImageView.ScaleType.FIT_END;
                }
            } else {
                this.alignment = ImageView.ScaleType.FIT_CENTER;
            }
        } else {
            this.alignment = ImageView.ScaleType.FIT_CENTER;
        }
        // Layer labels are always fetched; page labels are fetched only outside preview, which
        // also sets needsPageData.
        this.layerNames = MagazineLibrary.getInstance().getImagePaths(this.pageIndex, this.isTiled);
        if (this.layerNames != null) {
            this.layerLoaded = new boolean[this.layerNames.length];
        }
        if (!this.previewMode) {
            this.needsPageData = true;
            this.pageNames = MagazineLibrary.getInstance().getSourcePaths(this.pageIndex, this.isTiled);
            if (this.pageNames != null) {
                this.pageLoaded = new boolean[this.pageNames.length];
            }
        }
        // An empty viewport falls back to the whole section when tiled, or to an equal share by
        // layer count otherwise: a 2000 by 1400 section with two layers gives 1000 by 1400.
        if (this.viewportRect.width() * this.viewportRect.height() <= 0) {
            if (this.isTiled) {
                this.viewportRect.set(0, 0, this.fullRect.width(), this.fullRect.height());
            } else {
                this.viewportRect.set(0, 0, this.fullRect.width() / this.layerNames.length, this.fullRect.height());
            }
        }
        // boundsRect starts as the viewport at the origin and afterwards only grows, through
        // regionRect.
        this.boundsRect.set(0, 0, this.viewportRect.width(), this.viewportRect.height());
    }

    /**
     * Handles a finished download: status 0 marks the label loaded, and once every label of its
     * group is in, the tiles are built or the page reloads; any other status only hides the
     * indicator.
     */
    @Override
    public void onDownloadFinished(String label, int requestCode, int status) {
        if (status == 0) {
            boolean reload = false;
            // request codes from 30000 are tiles, from 10000 layers
            if (requestCode >= 30000) {
                // Codes are pageDistance plus the base, so a page at distance 2 uses 30002 for
                // page files and 10002 for layers.
                for (int index = 0; index < this.pageNames.length; index++) {
                    if (label.equals(this.pageNames[index])) {
                        // Only the first equal label is marked, and the completion check runs each
                        // time a label of the group succeeds, repeats included.
                        this.pageLoaded[index] = true;
                        boolean completed = true;
                        for (int check = 0; check < this.pageLoaded.length; check++) {
                            if (!this.pageLoaded[check]) {
                                completed = false;
                                break;
                            }
                        }
                        if (completed) {
                            if (this.needsPageData) {
                                buildTileSet();
                            } else {
                                reload = true;
                            }
                        }
                        break;
                    }
                }
            } else if (requestCode >= 10000) {
                for (int index = 0; index < this.layerNames.length; index++) {
                    if (label.equals(this.layerNames[index])) {
                        this.layerLoaded[index] = true;
                        boolean completed = true;
                        for (int check = 0; check < this.layerLoaded.length; check++) {
                            if (!this.layerLoaded[check]) {
                                completed = false;
                                break;
                            }
                        }
                        if (completed) {
                            reload = true;
                        }
                        break;
                    }
                }
            }
            // reloadPending is cleared first, or startLoad would return at once.
            if (reload) {
                this.reloadPending = false;
                startLoad();
            }
            return;
        }
        // A failed download leaves every loaded flag untouched.
        hideLoadingIndicator();
    }

    public void setMemoryListener(PanelListener listener) {
        this.memoryListener = listener;
    }

    public void setEventListener(ItemFilter listener) {
        this.eventListener = listener;
    }

    public void setDragListener(HitTestable listener) {
        this.dragListener = listener;
    }

    public void setPageListener(NavigationListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void scheduleFit(boolean animate) {
        this.pendingAnimate = animate;
        this.needsLayout = true;
        requestLayout();
    }

    /**
     * Sets one highlighted rectangle, and in preview also an orange or transparent background;
     * turning it off keeps the old rectangles but clears hasSelection.
     */
    @Override
    public void setHighlight(boolean highlight, Rect rect) {
        if (this.previewMode) {
            if (highlight) {
                setBackgroundColor(DisplayUtils.orangeOverlay);
            } else {
                setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
        }
        this.hasSelection = highlight;
        if (highlight) {
            this.selectionRects.clear();
            this.selectionRects.add(rect);
        }
        this.pageImage.invalidate();
    }

    /**
     * Highlights the bounds of each hotspot with this item id and label; if none matches the
     * label, the last hotspot with that item id is used, and with no match at all the list stays
     * empty.
     */
    @Override
    public void setLinkHighlight(boolean highlight, String itemId, String label) {
        this.hasSelection = highlight;
        if (highlight && itemId != null && label != null) {
            this.selectionRects.clear();
            Rect lastRect = null;
            if (this.hotspots != null) {
                int total = this.hotspots.size();
                for (int spotIndex = 0; spotIndex < total; spotIndex++) {
                    Chapter spot = this.hotspots.get(spotIndex);
                    if (spot.getItemId().equals(itemId)) {
                        lastRect = new Rect(spot.getBounds());
                        if (spot.getLabel().equals(label)) {
                            this.selectionRects.add(lastRect);
                        }
                    }
                }
            }
            if (this.selectionRects.size() == 0 && lastRect != null) {
                this.selectionRects.add(lastRect);
            }
        }
        this.pageImage.invalidate();
    }

    /**
     * Stops the playing type 1 (audio) overlays when audio is set and the playing type 2 (video)
     * overlays when video is set; true when any of them was playing.
     */
    @Override
    public boolean stopMedia(boolean audio, boolean video) {
        boolean active = false;
        if (!this.previewMode && this.overlays != null) {
            int total = this.overlays.size();
            for (int overlayIndex = 0; overlayIndex < total; overlayIndex++) {
                OverlayItem overlay = (OverlayItem) this.overlays.get(overlayIndex);
                switch (overlay.getMode()) {
                    case 1:
                        if (audio && overlay.stopPlayback()) {
                            active = true;
                        }
                        break;
                    case 2:
                        if (video && overlay.stopPlayback()) {
                            active = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return active;
    }

    public HighlightOverlayView getImageView() {
        return this.pageImage;
    }

    /**
     * pageDistance is stored first, so the overlay and tweet layer steps below already see the new
     * value.
     */
    @Override
    public void setLoadState(int mode, int distance) {
        this.pageDistance = distance;
        // In mode 2 every call returns a zoomed page to fit and stops all playing media.
        if (this.viewMode == 2) {
            if (!this.scrollsParent) {
                scheduleFit(false);
            }
            stopMedia(true, true);
        }
        // Overlays exist only for pages at distance 1 or less; farther pages release theirs.
        if (this.pageDistance <= 1) {
            buildOverlays();
            updateOverlayPositions();
            if (this.displayedBitmap != null) {
                setOverlayVisibility(true);
            }
        } else {
            clearOverlays();
        }
        // The tweet layer follows a narrower rule: distance 0 only, and only while the global
        // tweet setting is on.
        if (BookpicBridge.isUsingBookpic() && BookpicBridge.isTweetLayerVisible()) {
            if (this.pageDistance == 0) {
                showTweetLayer();
            } else {
                hideTweetLayer();
            }
        }
        // The remaining steps run only when the mode changes.
        if (this.viewMode != mode) {
            if (this.thumbBitmap == null && this.pageBitmap == null) {
                showLoadingIndicator();
            }
            this.viewMode = mode;
            // This view's own registration is removed before new requests are made with it; the
            // tile callback stays registered.
            IssueDownloader network = appSettings.getController();
            if (network != null) {
                network.removeListener(this);
            }
            switch (mode) {
                case 0:
                    startLoad();
                    break;
                case 1:
                    // If any layer is missing, every layer is requested again with code
                    // pageDistance + 10000.
                    if (network != null && this.layerLoaded != null) {
                        for (int lIndex = 0; lIndex < this.layerLoaded.length; lIndex++) {
                            if (!this.layerLoaded[lIndex] && this.layerNames != null) {
                                for (String name : this.layerNames) {
                                    network.requestItem(name, this.pageDistance + 10000, this);
                                }
                                break;
                            }
                        }
                    }
                    startLoad();
                    break;
                case 2:
                    // With a controller this case ends after startLoad and leaves the tile set to
                    // onDownloadFinished; only without one is it built at once below.
                    if (network != null) {
                        if (this.layerLoaded != null) {
                            for (int lIndex = 0; lIndex < this.layerLoaded.length; lIndex++) {
                                if (!this.layerLoaded[lIndex] && this.layerNames != null) {
                                    for (String name : this.layerNames) {
                                        network.requestItem(name, this.pageDistance + 10000, this);
                                    }
                                    break;
                                }
                            }
                        }
                        if (this.pageLoaded != null) {
                            for (int pIndex = 0; pIndex < this.pageLoaded.length; pIndex++) {
                                if (!this.pageLoaded[pIndex] && this.pageNames != null) {
                                    for (String name : this.pageNames) {
                                        network.requestItem(name, this.pageDistance + 30000, this);
                                    }
                                    break;
                                }
                            }
                        }
                        startLoad();
                        break;
                    }
                    if (this.needsPageData) {
                        buildTileSet();
                    }
                    startLoad();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Screen pixels per page unit: scale 0.5 on a bitmap with densityRatio 2 gives 1.
     */
    public float getTotalScale() {
        return this.scale * this.densityRatio;
    }

    @Override
    public String[] getImagePaths() {
        return this.layerNames;
    }

    public ImageView.ScaleType getScaleType() {
        return this.alignment;
    }

    /**
     * Returns a copy of the viewport, moved to the origin for untiled pages so that callers get
     * coordinates relative to the page.
     */
    @Override
    public Rect getContentRect() {
        Rect bounds = new Rect(0, 0, 0, 0);
        bounds.set(this.viewportRect);
        if (!this.isTiled) {
            bounds.offset(-bounds.left, -bounds.top);
        }
        return bounds;
    }

    @Override
    public int getState() {
        return this.loadState;
    }

    @Override
    public boolean isFitted() {
        return this.scrollsParent;
    }

    /**
     * Dismisses each overlay, removes its view and detaches it, then drops the list so
     * buildOverlays can make a new one.
     */
    public void clearOverlays() {
        if (!this.previewMode && this.overlays != null) {
            int total = this.overlays.size();
            for (int overlayIndex = 0; overlayIndex < total; overlayIndex++) {
                OverlayItem overlayTag = (OverlayItem) this.overlays.get(overlayIndex);
                overlayTag.dismiss();
                removeView(overlayTag.getView());
                overlayTag.setView(null);
            }
            this.overlays.clear();
            this.overlays = null;
        }
    }

    /**
     * Flips the global tweet layer setting and shows or hides this page's layer to match; nothing
     * happens when BookpicBridge reports it unused.
     */
    public void toggleTweetLayer() {
        if (BookpicBridge.isUsingBookpic()) {
            if (BookpicBridge.isTweetLayerVisible()) {
                hideTweetLayer();
                BookpicBridge.setTweetLayerVisible(false);
                return;
            }
            showTweetLayer();
            BookpicBridge.setTweetLayerVisible(true);
        }
    }

    /**
     * Asks the layer whether its timeline is shown, flips it and records the new state globally;
     * any reflective error is ignored.
     */
    public void toggleTimeline() {
        Object layer = this.tweetLayer;
        try {
            if (layer != null && tweetLayerClass != null) {
                if (((Boolean) tweetLayerClass.getMethod("isShownTimeline", new Class[0]).invoke(this.tweetLayer, new Object[0])).booleanValue()) {
                    hideTimeline();
                    BookpicBridge.setTweetTimelineVisible(false);
                    return;
                }
                showTimeline();
                BookpicBridge.setTweetTimelineVisible(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the tweet layer and its balloon while the indicator shows, and creates the indicator
     * view on first use.
     */
    @Override
    public void showScrollIndicator() {
        if (this.tweetLayer != null) {
            hideTweetBalloon();
            ((View) this.tweetLayer).setVisibility(View.GONE);
        }
        if (this.overlayView == null) {
            this.overlayView = new ScrollIndicatorView(this, getContext());
            this.overlayView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            addView(this.overlayView);
        }
        this.overlayView.show();
    }

    /**
     * Brings the tweet layer back at the current scroll and lets the indicator fade.
     */
    @Override
    public void fadeScrollIndicator() {
        if (this.tweetLayer != null) {
            updateTweetLayer();
            ((View) this.tweetLayer).setVisibility(View.VISIBLE);
        }
        if (this.overlayView != null) {
            this.overlayView.scheduleFade();
        }
    }

    /**
     * Applies pending zoom and scroll work after each layout in a fixed order, then builds the
     * hotspots on the first layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Pending work waits until a bitmap is on pageImage; the flags stay set for a later
        // layout.
        if (this.pageImage.getDrawable() != null && (this.thumbBitmap != null || this.pageBitmap != null)) {
            boolean zoomProcessed;
            // A fit wins over everything else and clears all other pending work.
            if (this.needsLayout) {
                zoomToFit(this.pendingAnimate);
                this.needsLayout = false;
                this.pendingZoomRect = false;
                this.pendingPan = false;
                this.pendingOffset.set(0.0f, 0.0f);
                this.pendingScroll = false;
                this.scrollOffset.set(0.0f, 0.0f);
                zoomProcessed = true;
            } else {
                zoomProcessed = false;
            }
            // A rectangle zoom clears pending pans and scrolls.
            if (this.pendingZoomRect) {
                zoomToRegion(this.pendingZoomRectValue, this.pendingAnimate);
                this.needsLayout = false;
                this.pendingZoomRect = false;
                this.pendingPan = false;
                this.pendingOffset.set(0.0f, 0.0f);
                this.pendingScroll = false;
                this.scrollOffset.set(0.0f, 0.0f);
                zoomProcessed = true;
            }
            // Reached only when no fit or rectangle zoom ran in this layout, since both clear
            // pendingPan; a pending scroll still runs after the pan.
            if (this.pendingPan) {
                zoomAtPoint(this.pendingZoom, this.pendingOffset, this.pendingAnimate);
                this.pendingPan = false;
                this.pendingOffset.set(0.0f, 0.0f);
                zoomProcessed = true;
            }
            if (this.pendingScroll) {
                applyPendingScroll();
                this.pendingScroll = false;
                this.scrollOffset.set(0.0f, 0.0f);
                zoomProcessed = true;
            }
            // After any applied change the overlays are placed again and shown for near pages.
            if (this.pageDistance <= 1 && zoomProcessed) {
                updateOverlayPositions();
                setOverlayVisibility(true);
            }
            if (BookpicBridge.isUsingBookpic() && BookpicBridge.isTweetLayerVisible() && this.pageDistance == 0 && zoomProcessed && this.tweetLayer == null) {
                showTweetLayer();
            }
        }
        if (!this.previewMode) {
            // Hotspots need the laid-out size, because percentage regions use getWidth and
            // getHeight, so they are built on the first layout.
            if (!this.initialLayoutDone) {
                this.initialLayoutDone = true;
                buildHotspots();
                if (this.pageDistance <= 1) {
                    buildOverlays();
                }
            } else if (changed) {
                // Later size changes run the layout task directly instead of posting it.
                this.layoutRunnable.run();
            }
        }
    }

    /**
     * Finishes drags on lift, records the hotspot and the scroll on touch down, and hands every
     * event to the gesture listener, whose result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if (this.consumeTouch) {
            return true;
        }
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            if (this.touchDragging) {
                this.touchDragging = false;
                if (this.dragListener != null) {
                    this.dragListener.onScrollFinished();
                }
                // A zoomed page is snapped back inside the view: through pendingSnap when a scroll
                // still waits for layout, so the snap uses the final position, and at once
                // otherwise.
                if (!this.scrollsParent) {
                    if (this.pendingScroll) {
                        this.pendingSnap = true;
                    } else {
                        Point startOffset = new Point(this.pageImage.getScrollX(), this.pageImage.getScrollY());
                        Point snapPoint = clampScrollPoint(startOffset, this.scale);
                        if (snapPoint != null) {
                            scrollByOffset(snapPoint.x - startOffset.x, snapPoint.y - startOffset.y);
                            animateScroll(startOffset, snapPoint);
                        }
                    }
                }
            } else {
                // A lift without a drag lets the scroll indicator fade.
                fadeScrollIndicator();
            }
        }
        // The hotspot under the finger is found in page units, and the scroll at touch down is
        // remembered.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // The lookup runs only outside preview and once some bitmap is held; otherwise hotspot
            // keeps its earlier value.
            if (!this.previewMode && (this.thumbBitmap != null || this.pageBitmap != null)) {
                this.hotspot = hotspotAt(DisplayUtils.cellIndex(event.getX() + getLeft(), this.pageImage.getScrollX() - getLeft(), getTotalScale()), DisplayUtils.cellIndex(event.getY() + getTop(), this.pageImage.getScrollY() - getTop(), getTotalScale()));
            }
            this.touchDownScroll.set(this.pageImage.getScrollX(), this.pageImage.getScrollY());
        }
        if (this.gestureDetector != null) {
            handled = this.gestureDetector.handleTouch(event);
        } else {
            handled = false;
        }
        return handled;
    }
}

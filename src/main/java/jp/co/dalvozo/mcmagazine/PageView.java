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

/**
 * Shows one page or spread of an issue with zoom, tiled high-resolution loading, hotspots and
 * media overlays. pageBitmap and thumbBitmap are owned by this view, and displayedBitmap is
 * whichever bitmap pageImage currently shows.
 */
class PageView extends RelativeLayout implements SearchListener, PageViewControl {
    static AppSettings bookCache = null;
    static Object lock = new Object();
    /**
     * maxZoom and the three steps are static and rewritten by setPageBitmap, so every page shares
     * the latest values.
     */
    static float maxZoom = 3.0f;
    static float zoomStepLarge = 2.3f;
    static float zoomStepMedium = 2.0f;
    static float zoomStepSmall = 1.6f;
    static Drawable placeholderDrawable = null;
    static Drawable emptyDrawable = null;
    static Class tweetLayerClass = null;
    HighlightOverlayView pageImage;
    private ScrollIndicatorView overlayView;
    private MagazineGestureListener gestureDetector;
    private ProgressBar loadingIndicator;
    Thread decodeThread;
    Bitmap pageBitmap;
    Bitmap thumbBitmap;
    private Bitmap displayedBitmap;
    boolean reloadPending;
    String[] pageNames;
    String[] layerNames;
    private boolean[] pageLoaded;
    private boolean[] layerLoaded;
    boolean needsPageData;
    Spread tileSet;
    /**
     * -1 means no tile level has been chosen or composited yet.
     */
    private int loadedZoomIndex = -1;
    private int zoomIndex = -1;
    ArrayList<Chapter> hotspots;
    ArrayList overlays;
    int pageIndex;
    private int contentIndex;
    private Rect viewportRect;
    Rect fullRect;
    private Rect boundsRect;
    boolean previewMode;
    boolean zoomEnabled;
    private boolean isTiled;
    private ImageView.ScaleType alignment;
    private int paddingX;
    private int paddingY;
    private boolean initialLayoutDone;
    boolean destroyed;
    private boolean scrollsParent;
    boolean smallPageFit;
    float scale;
    float baseScale;
    float densityRatio;
    Chapter hotspot;
    boolean hasSelection;
    ArrayList selectionRects;
    private boolean loading;
    /**
     * 0 means nothing is shown, 1 the thumb and 2 the full page, as set by finishLoad.
     */
    private int loadState;
    private int viewMode;
    private int displayMode;
    private boolean needsLayout;
    private boolean pendingZoomRect;
    private boolean pendingPan;
    private boolean pendingScroll;
    private boolean pendingSnap;
    private Rect pendingZoomRectValue;
    private float pendingZoom;
    private PointF pendingOffset;
    private PointF scrollOffset;
    private boolean pendingAnimate;
    boolean consumeTouch;
    boolean panEnabled;
    float pendingZoomScale;
    Point pendingZoomPoint;
    Point touchDownScroll;
    boolean touchDragging;
    Object tweetLayer;
    NavigationListener pageListener;
    ItemFilter eventListener;
    HitTestable dragListener;
    PanelListener memoryListener;
    private Runnable layoutRunnable;
    private Runnable zoomRunnable;
    private SearchListener callback;

    public PageView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * pageImage is added first, so views added later draw above it.
     */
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
        this.displayMode = 0;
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
        this.panEnabled = false;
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
        // bookCache is static and reassigned by every new PageView.
        bookCache = AppSettings.getInstance();
        this.pageImage = new HighlightOverlayView(this, context);
        this.pageImage.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.pageImage.setScaleType(ImageView.ScaleType.MATRIX);
        addView(this.pageImage);
        this.gestureDetector = new MagazineGestureListener(this, getContext());
        setAnimationCacheEnabled(false);
    }

    /**
     * Picks the tile level for the current zoom. When it differs from the composited level, this
     * orders every level's tiles by distance from the view centre and requests the chosen level's
     * tiles.
     */
    final void prioritizeTiles() {
        if (this.tileSet != null) {
            Block[] blocks = this.tileSet.getBlocks();
            if (blocks != null) {
                Drawable drawable = this.pageImage.getDrawable();
                if (drawable != null) {
                    int activeHeight = DisplayUtils.roundToInt(((float) drawable.getBounds().height()) * this.scale);
                    // The level index is the rounded natural logarithm of spread height over
                    // displayed height. A 4000-pixel spread shown 1000 high gives ln 4 = 1.39, so
                    // index 1; shown 800 high it gives ln 5 = 1.61, so index 2. A zero displayed
                    // height gives an infinite ratio, which the clamp below turns into the last
                    // index.
                    this.zoomIndex = Math.round((float) Math.log(((float) this.tileSet.getOffset()) / ((float) activeHeight)));
                    if (this.zoomIndex < 0) {
                        this.zoomIndex = 0;
                    }
                    if (this.zoomIndex >= blocks.length) {
                        this.zoomIndex = blocks.length - 1;
                    }
                    if (this.zoomIndex != this.loadedZoomIndex) {
                        // reloadPending is cleared so that startLoad does not stop early for the
                        // new level.
                        this.reloadPending = false;
                        int bitmapWidth = drawable.getBounds().width();
                        int bitmapHeight = drawable.getBounds().height();
                        // The view centre is taken as a fraction of the unscaled drawable, so it
                        // can be compared with tile centres divided by their level's size. A value
                        // of 0.5 is the middle.
                        PointF viewspaceOffset = new PointF(((float) ((getMeasuredWidth() / 2) + this.pageImage.getScrollX())) / this.scale / ((float) bitmapWidth), ((float) ((getMeasuredHeight() / 2) + this.pageImage.getScrollY())) / this.scale / ((float) bitmapHeight));
                        // tiles nearest to the view centre are requested first
                        for (int blockIndex = 0; blockIndex < blocks.length; blockIndex++) {
                            Block block = blocks[blockIndex];
                            Tile[] blockTiles = block.getTiles();
                            if (blockTiles != null) {
                                for (int tileIndex = 0; tileIndex < blockTiles.length; tileIndex++) {
                                    Tile tile = blockTiles[tileIndex];
                                    if (tile.isSelected()) {
                                        // Tiles already drawn into pageBitmap get the largest
                                        // possible value, so they sort apart from the tiles still
                                        // needed.
                                        tile.setPriority(Float.MAX_VALUE);
                                    } else {
                                        // This is the squared distance in that 0..1 space.
                                        // block.getIndex() and block.getOrder() are the level's
                                        // width and height.
                                        tile.setPriority((float) (Math.pow((((float) tile.getRect().centerX()) / ((float) block.getIndex())) - viewspaceOffset.x, 2.0d) + Math.pow((((float) tile.getRect().centerY()) / ((float) block.getOrder())) - viewspaceOffset.y, 2.0d)));
                                    }
                                }
                                Arrays.sort(blockTiles, new TileComparator());
                            }
                        }
                        IssueDownloader controller = bookCache.getController();
                        if (controller != null) {
                            // The shared callback is detached before the chosen level is requested
                            // again with code displayMode + 30000. Only that level is requested.
                            controller.removeListener(this.callback);
                            Tile[] activeTiles = this.tileSet.getBlocks()[this.zoomIndex].getTiles();
                            if (activeTiles != null) {
                                for (int tileIndex2 = 0; tileIndex2 < activeTiles.length; tileIndex2++) {
                                    controller.requestItem(activeTiles[tileIndex2].getLabel(), this.displayMode + 30000, this.callback);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only in view mode 2 with tiles, when the wanted level differs from the composited one
     * or the composited level is still incomplete. The index is range-checked before use.
     */
    final boolean needsTileUpdate() {
        return this.viewMode == 2 && this.tileSet != null && this.tileSet.getBlocks() != null && (this.zoomIndex != this.loadedZoomIndex || (this.loadedZoomIndex >= 0 && this.loadedZoomIndex < this.tileSet.getBlocks().length && !this.tileSet.getBlocks()[this.loadedZoomIndex].isComplete()));
    }

    /**
     * Draws tiles of the chosen level into pageBitmap. Returns how many were newly decoded, or 0
     * when there is nothing to do or memory runs out.
     */
    final int composeTiles() {
        int loaded = 0;
        if (this.tileSet != null) {
            Block[] blocks = this.tileSet.getBlocks();
            if (blocks != null) {
                // loadedZoomIndex takes the new value before any work, so a failure below still
                // counts that level as loaded.
                this.loadedZoomIndex = this.zoomIndex;
                if (this.loadedZoomIndex >= 0 && this.loadedZoomIndex < blocks.length) {
                    Block activeBlock = blocks[this.loadedZoomIndex];
                    Tile[] activeTiles = activeBlock.getTiles();
                    if (activeTiles != null) {
                        // pageBitmap must match the level's size. The previous page, or else the
                        // thumb, is scaled in as a backdrop so the page is not blank while tiles
                        // arrive. RGB_565 uses half the memory of ARGB_8888.
                        if (this.pageBitmap == null || this.pageBitmap.getWidth() != activeBlock.getIndex() || this.pageBitmap.getHeight() != activeBlock.getOrder()) {
                            try {
                                if (this.pageBitmap != null) {
                                    Bitmap previousBitmap = this.pageBitmap;
                                    this.pageBitmap = Bitmap.createBitmap(activeBlock.getIndex(), activeBlock.getOrder(), Bitmap.Config.RGB_565);
                                    Canvas compositor = new Canvas();
                                    compositor.setBitmap(this.pageBitmap);
                                    Paint paint = new Paint();
                                    paint.setFilterBitmap(true);
                                    compositor.drawBitmap(previousBitmap, new Rect(0, 0, previousBitmap.getWidth(), previousBitmap.getHeight()), new Rect(0, 0, activeBlock.getIndex(), activeBlock.getOrder()), paint);
                                    // The old bitmap is kept while it is still on screen, and
                                    // setPageBitmap releases it later.
                                    recycleIfUnused(previousBitmap);
                                } else if (this.thumbBitmap != null) {
                                    this.pageBitmap = Bitmap.createBitmap(activeBlock.getIndex(), activeBlock.getOrder(), Bitmap.Config.RGB_565);
                                    Canvas compositor2 = new Canvas();
                                    compositor2.setBitmap(this.pageBitmap);
                                    Paint paint2 = new Paint();
                                    paint2.setFilterBitmap(true);
                                    compositor2.drawBitmap(this.thumbBitmap, new Rect(0, 0, this.thumbBitmap.getWidth(), this.thumbBitmap.getHeight()), new Rect(0, 0, activeBlock.getIndex(), activeBlock.getOrder()), paint2);
                                } else {
                                    this.pageBitmap = Bitmap.createBitmap(activeBlock.getIndex(), activeBlock.getOrder(), Bitmap.Config.RGB_565);
                                }
                            } catch (OutOfMemoryError e) {
                                if (this.memoryListener != null) {
                                    this.memoryListener.onPanelHidden();
                                }
                                return loaded;
                            }
                            // With a new pageBitmap, selection flags are cleared, and tiles that
                            // still hold a bitmap are drawn again without a decode.
                            clearTileFlags();
                            for (int tileIndex = 0; tileIndex < activeTiles.length; tileIndex++) {
                                Tile target = activeTiles[tileIndex];
                                if (!target.isSelected() && target.getBitmap() != null) {
                                    Canvas compositor3 = new Canvas();
                                    compositor3.setBitmap(this.pageBitmap);
                                    compositor3.drawBitmap(target.getBitmap(), (float) target.getRect().left, (float) target.getRect().top, (Paint) null);
                                    target.setSelected(true);
                                    activeBlock.setCount(activeBlock.getCount() + 1);
                                }
                            }
                        }
                        // at most four tiles are decoded per call
                        int drawn = 0;
                        for (int tileIndex2 = 0; tileIndex2 < activeTiles.length; tileIndex2++) {
                            Tile target2 = activeTiles[tileIndex2];
                            if (target2.isVisible() && !target2.isSelected()) {
                                Bitmap tileImage;
                                try {
                                    // Tile files are read under the folder from
                                    // bookCache.getUserAgent(). An OutOfMemoryError here skips the
                                    // tile, which stays unselected so a later call tries it again.
                                    tileImage = MagazineLibrary.getInstance().loadBitmap(bookCache.getUserAgent() + File.separator + target2.getLabel(), 1.0f);
                                } catch (OutOfMemoryError e2) {
                                    if (this.memoryListener != null) {
                                        this.memoryListener.onPanelHidden();
                                    }
                                    tileImage = null;
                                }
                                if (tileImage != null) {
                                    Canvas compositor4 = new Canvas();
                                    compositor4.setBitmap(this.pageBitmap);
                                    compositor4.drawBitmap(tileImage, (float) target2.getRect().left, (float) target2.getRect().top, (Paint) null);
                                    // The decoded tile is recycled at once, and only its pixels in
                                    // pageBitmap remain.
                                    tileImage.recycle();
                                    target2.setSelected(true);
                                    // Marking the set as not visible flags it for resetTiles,
                                    // which otherwise does nothing.
                                    this.tileSet.setVisible(false);
                                    activeBlock.setCount(activeBlock.getCount() + 1);
                                    drawn++;
                                    if (drawn >= 4) {
                                        return drawn;
                                    }
                                }
                            }
                        }
                        return drawn;
                    }
                }
            }
        }
        return loaded;
    }

    /**
     * Drops tile bitmaps, counts and flags on every level, but only when something was composited
     * since the last reset.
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
                            activeTiles[tileIndex].setBitmap((Bitmap) null);
                            activeTiles[tileIndex].setSelected(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Like resetTiles, but keeps each tile's bitmap so composeTiles can draw it again without
     * decoding.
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
     * Returns 1 while the thumb is missing, 2 while the full page is missing or a tile set exists,
     * and 0 otherwise. In view mode 2 any tile set keeps the answer at 2, and view modes other
     * than 1 and 2 always give 0.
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

    private void showLoadingIndicator() {
        if (this.loadingIndicator == null) {
            if (!this.previewMode) {
                this.loadingIndicator = (ProgressBar) ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(LayoutRes.mrsw_indicator, null);
            } else {
                this.loadingIndicator = (ProgressBar) ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(LayoutRes.mrsw_indicator, null);
            }
            // -2 is WRAP_CONTENT and rule 13 is CENTER_IN_PARENT. Only one indicator exists at a
            // time.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(13);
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
     * At fit scale the whole view scrolls; once zoomed, only the image inside it scrolls.
     */
    private void applyPendingScroll() {
        if (this.scrollsParent) {
            scrollBy((int) this.scrollOffset.x, (int) this.scrollOffset.y);
        } else {
            this.pageImage.scrollBy((int) this.scrollOffset.x, (int) this.scrollOffset.y);
        }
        // pendingSnap is set on touch-up while this scroll was still queued. The snap jump is
        // animated so the page appears to slide.
        if (this.pendingSnap) {
            Point scrollPoint = new Point(this.pageImage.getScrollX(), this.pageImage.getScrollY());
            Point maxScroll = clampScrollPoint(scrollPoint, this.scale);
            if (maxScroll != null) {
                this.pageImage.scrollBy(maxScroll.x - scrollPoint.x, maxScroll.y - scrollPoint.y);
                animateScroll(scrollPoint, maxScroll);
            }
            this.pendingSnap = false;
        }
        if (this.overlayView != null) {
            this.overlayView.invalidate();
        }
    }

    /**
     * Rebuilds hotspots from anchors (type 1), embedded objects (type 2), captions (type 3) and
     * zooms (type 4) whose regions touch the page. Focus regions used by none of these become
     * extra type 4 hotspots.
     */
    private void buildHotspots() {
        this.hotspots = new ArrayList();
        // regionIDs starts with every focus region id. Captions and zooms remove their own id, and
        // anchors and embedded objects do so when their manifest exists, whether or not the region
        // touches the page.
        HashMap regionIDs = new HashMap();
        HashMap focusIDs = MagazineLibrary.getInstance().getSectionLinks(this.contentIndex);
        if (focusIDs != null) {
            for (String key : (Set<String>) focusIDs.keySet()) {
                regionIDs.put(key, (Object) null);
            }
        }
        // This is the page placed at the origin; regions outside it get no hotspot.
        Rect viewport = new Rect(0, 0, this.viewportRect.width(), this.viewportRect.height());
        ArrayList anchorList = MagazineLibrary.getInstance().getSectionImages(this.contentIndex);
        if (anchorList != null) {
            int total = anchorList.size();
            for (int anchorIndex = 0; anchorIndex < total; anchorIndex++) {
                Anchor anchor2 = (Anchor) anchorList.get(anchorIndex);
                Manifest section2 = MagazineLibrary.getInstance().getEntry(anchor2.getItemId());
                if (section2 != null) {
                    Rect rect2 = regionRect(anchor2.getRegionId());
                    if (DisplayUtils.intersects(viewport, rect2)) {
                        Chapter chapter = new Chapter();
                        chapter.setType(1);
                        chapter.setItemId(anchor2.getItemId());
                        chapter.setLabel(anchor2.getRange());
                        chapter.setRegionId(anchor2.getRegionId());
                        chapter.setBounds(rect2);
                        chapter.setTargetRect(regionRect(anchor2.getTargetRegionId()));
                        chapter.setTarget(anchor2.getTarget());
                        ArrayList items = section2.getSources();
                        if (items != null) {
                            int total2 = items.size();
                            for (int itemIndex = 0; itemIndex < total2; itemIndex++) {
                                // The first section with a nonzero mime code sets it, and anchors
                                // or embedded objects without one are dropped.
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
                    if (regionIDs.containsKey(anchor2.getRegionId())) {
                        regionIDs.remove(anchor2.getRegionId());
                    }
                }
            }
        }
        ArrayList videoRef = MagazineLibrary.getInstance().getSectionVideos(this.contentIndex);
        if (videoRef != null) {
            int total3 = videoRef.size();
            for (int videoIndex = 0; videoIndex < total3; videoIndex++) {
                EmbeddedObject embeddedObject = (EmbeddedObject) videoRef.get(videoIndex);
                Manifest manifest = MagazineLibrary.getInstance().getEntry(embeddedObject.getItemId());
                if (manifest != null) {
                    Rect rect4 = regionRect(embeddedObject.getRegionId());
                    if (DisplayUtils.intersects(viewport, rect4)) {
                        Chapter chapter2 = new Chapter();
                        chapter2.setType(2);
                        chapter2.setItemId(embeddedObject.getItemId());
                        chapter2.setRegionId(embeddedObject.getRegionId());
                        chapter2.setBounds(rect4);
                        ArrayList items2 = manifest.getSources();
                        if (items2 != null) {
                            int total4 = items2.size();
                            for (int itemIndex2 = 0; itemIndex2 < total4; itemIndex2++) {
                                chapter2.setMimeCode(MorissueXmlParser.getMimeCode(((Section) items2.get(itemIndex2)).getType()));
                                if (chapter2.getMimeCode() != 0) {
                                    break;
                                }
                            }
                        }
                        if (chapter2.getMimeCode() != 0) {
                            this.hotspots.add(chapter2);
                        }
                    }
                    if (regionIDs.containsKey(embeddedObject.getRegionId())) {
                        regionIDs.remove(embeddedObject.getRegionId());
                    }
                }
            }
        }
        ArrayList popupLink = MagazineLibrary.getInstance().getSectionSlideshows(this.contentIndex);
        if (popupLink != null) {
            int total5 = popupLink.size();
            for (int popupIndex = 0; popupIndex < total5; popupIndex++) {
                Caption link = (Caption) popupLink.get(popupIndex);
                if (DisplayUtils.intersects(viewport, regionRect(link.getRegion()))) {
                    Chapter newSpot2 = new Chapter();
                    newSpot2.setType(3);
                    newSpot2.setPage(link.getPage());
                    newSpot2.setRegionId(link.getRegion());
                    newSpot2.setItemId(link.getCredit());
                    newSpot2.setBounds(regionRect(link.getRegion()));
                    this.hotspots.add(newSpot2);
                }
                if (regionIDs.containsKey(link.getRegion())) {
                    regionIDs.remove(link.getRegion());
                }
            }
        }
        ArrayList imageLink = MagazineLibrary.getInstance().getZooms(this.contentIndex);
        if (imageLink != null) {
            int total6 = imageLink.size();
            for (int imageIndex = 0; imageIndex < total6; imageIndex++) {
                Zoom zoom2 = (Zoom) imageLink.get(imageIndex);
                if (DisplayUtils.intersects(viewport, regionRect(zoom2.getRegionId()))) {
                    Chapter chapter3 = new Chapter();
                    chapter3.setType(4);
                    chapter3.setRegionId(zoom2.getRegionId());
                    chapter3.setBounds(regionRect(zoom2.getRegionId()));
                    chapter3.setTargetRect(regionRect(zoom2.getTargetRegionId()));
                    this.hotspots.add(chapter3);
                }
                if (regionIDs.containsKey(zoom2.getRegionId())) {
                    regionIDs.remove(zoom2.getRegionId());
                }
            }
        }
        // focus regions not used by any other hotspot go to the front of the list
        if (focusIDs != null) {
            // HashMap order is unspecified, so the focus hotspots come in no fixed order among
            // themselves. Being at the front, they win region-number ties in hotspotAt.
            int insertIndex = 0;
            for (String key2 : (Set<String>) regionIDs.keySet()) {
                if (regionIDs.containsKey(key2)) {
                    Chapter focusSpot = new Chapter();
                    focusSpot.setType(4);
                    focusSpot.setRegionId(key2);
                    focusSpot.setBounds(regionRect(key2));
                    this.hotspots.add(insertIndex, focusSpot);
                    insertIndex++;
                }
            }
        }
    }

    /**
     * Only embedded-object hotspots (type 2) get fresh rectangles; the others keep theirs.
     */
    final void updateHotspotRects() {
        if (!this.previewMode && this.hotspots != null) {
            int total = this.hotspots.size();
            for (int hotspotIndex = 0; hotspotIndex < total; hotspotIndex++) {
                Chapter target = (Chapter) this.hotspots.get(hotspotIndex);
                if (target != null && target.getType() == 2) {
                    target.setBounds(regionRect(target.getRegionId()));
                }
            }
        }
    }

    /**
     * Creates one overlay view per type 2 hotspot whose mime code has a case below, and only while
     * overlays is null. clearOverlays allows a rebuild.
     */
    private void buildOverlays() {
        if (!this.previewMode && this.hotspots != null && this.overlays == null) {
            this.overlays = new ArrayList();
            int total = this.hotspots.size();
            for (int spotIndex = 0; spotIndex < total; spotIndex++) {
                Chapter target = (Chapter) this.hotspots.get(spotIndex);
                if (target != null && target.getType() == 2) {
                    switch (target.getMimeCode()) {
                        // These overlays are type 2 and get the memory listener. flipPage checks
                        // type 2 when asked about backward.
                        case 769: {
                            ArrayList sourceItems = MagazineLibrary.getInstance().copyEntries(target.getItemId());
                            Section localBook;
                            if (sourceItems != null) {
                                localBook = (Section) sourceItems.get(0);
                            } else {
                                localBook = null;
                            }
                            if (localBook != null) {
                                VideoPlayerView contentPlayer = new VideoPlayerView(getContext());
                                contentPlayer.setListener(this.memoryListener);
                                // Overlay views start invisible, and setOverlayVisibility shows
                                // them once a page bitmap is shown.
                                contentPlayer.setVisibility(4);
                                addView(contentPlayer);
                                try {
                                    // A failure to open is ignored, and the overlay is still
                                    // added.
                                    contentPlayer.setMedia(bookCache.getUserAgent(), localBook.getSrc(), true);
                                } catch (IOException | IllegalStateException e) {
                                }
                                OverlayItem contentOverlay = new OverlayItem(this);
                                contentOverlay.setMode(2);
                                contentOverlay.setController((Controllable) contentPlayer);
                                contentOverlay.setView((View) contentPlayer);
                                contentOverlay.setPageInfo(target);
                                this.overlays.add(contentOverlay);
                            }
                            break;
                        }
                        // These overlays are type 1, which flipPage checks when asked about
                        // forward.
                        case 1025:
                        case 1027:
                        case 1029:
                        case 1030: {
                            ArrayList imageSet = MagazineLibrary.getInstance().copyEntries(target.getItemId());
                            Section section;
                            if (imageSet != null) {
                                section = (Section) imageSet.get(0);
                            } else {
                                section = null;
                            }
                            if (section != null) {
                                VideoPlayerView playerView = new VideoPlayerView(getContext());
                                playerView.setVisibility(4);
                                addView(playerView, new FrameLayout.LayoutParams(-1, -1));
                                try {
                                    playerView.setMedia(bookCache.getUserAgent(), section.getSrc(), false);
                                } catch (IOException | IllegalStateException e2) {
                                }
                                OverlayItem layerItem = new OverlayItem(this);
                                layerItem.setMode(1);
                                layerItem.setController((Controllable) playerView);
                                layerItem.setView((View) playerView);
                                layerItem.setPageInfo(target);
                                this.overlays.add(layerItem);
                            }
                            break;
                        }
                        // Type 3 overlays are never checked by flipPage.
                        case 1288:
                        case 1289: {
                            ArrayList dataList = MagazineLibrary.getInstance().copyEntries(target.getItemId());
                            Section book;
                            if (dataList != null) {
                                book = (Section) dataList.get(0);
                            } else {
                                book = null;
                            }
                            if (book != null) {
                                LocalPageView pageContent = new LocalPageView(getContext());
                                pageContent.setInteractive(true);
                                pageContent.setTapListener(new TapGestureListener(this));
                                pageContent.setVisibility(4);
                                addView(pageContent, new FrameLayout.LayoutParams(-1, -1));
                                try {
                                    pageContent.open(bookCache.getUserAgent(), book.getSrc());
                                } catch (IllegalStateException e3) {
                                }
                                OverlayItem mediaItem = new OverlayItem(this);
                                mediaItem.setMode(3);
                                mediaItem.setController((Controllable) pageContent);
                                mediaItem.setView((View) pageContent);
                                mediaItem.setPageInfo(target);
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

    final void updateOverlayPositions() {
        if (!this.previewMode && this.overlays != null) {
            int total = this.overlays.size();
            for (int overlayIndex = 0; overlayIndex < total; overlayIndex++) {
                ((OverlayItem) this.overlays.get(overlayIndex)).layoutView(this.pageImage.getScrollX(), this.pageImage.getScrollY(), getTotalScale());
            }
        }
    }

    /**
     * Creates the tweet layer by reflection, at most one per page. A missing class or a failing
     * call is ignored, and the page stays without a layer.
     */
    private void showTweetLayer() {
        if (this.pageImage.getDrawable() != null && !this.previewMode && this.tweetLayer == null) {
            synchronized (this.pageImage) {
                String pageId = MagazineLibrary.getInstance().getPageName(this.pageIndex, this.isTiled);
                // dpiScale is the zoom relative to fit, 1.0 at fit scale.
                float dpiScale = this.scale / this.baseScale;
                new ArrayList();
                Rect[] regionArray;
                if (this.isTiled) {
                    ArrayList sources = MagazineLibrary.getInstance().getSectionItems(this.contentIndex);
                    int total = sources.size();
                    regionArray = new Rect[total];
                    for (int regionIndex = 0; regionIndex < total; regionIndex++) {
                        Region currentRegion = (Region) sources.get(regionIndex);
                        // Scaling by getTotalScale / dpiScale equals baseScale * densityRatio, so
                        // regions are given at fit size whatever the zoom. The last two values are
                        // the right and bottom edges, not sizes.
                        int x = (int) ((((float) currentRegion.getX()) * getTotalScale()) / dpiScale);
                        int y = (int) ((((float) currentRegion.getY()) * getTotalScale()) / dpiScale);
                        int w = (int) ((((float) (currentRegion.getX() + currentRegion.getWidth())) * getTotalScale()) / dpiScale);
                        int h = (int) ((((float) (currentRegion.getHeight() + currentRegion.getY())) * getTotalScale()) / dpiScale);
                        regionArray[regionIndex] = new Rect(x, y, w, h);
                    }
                } else {
                    regionArray = new Rect[1];
                    Region currentRegion2 = MagazineLibrary.getInstance().getPage(this.pageIndex);
                    int totalWidth = (int) ((((float) currentRegion2.getWidth()) * getTotalScale()) / dpiScale);
                    int totalHeight = (int) ((((float) currentRegion2.getHeight()) * getTotalScale()) / dpiScale);
                    regionArray[0] = new Rect(0, 0, totalWidth, totalHeight);
                }
                try {
                    // The class is looked up once and kept in a static field for all pages. After
                    // a failed lookup it stays null and is looked up again on the next call.
                    if (tweetLayerClass == null) {
                        tweetLayerClass = Class.forName("jp.co.bijutsu.bookpic.tweet.BookpicTweetLayerView");
                    }
                    // Regions are sent as "left:top:right:bottom" joined by commas, for example
                    // "0:0:500:700,500:0:1000:700".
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
                        this.tweetLayer = tweetLayerClass.getDeclaredConstructor(new Class[]{Context.class}).newInstance(new Object[]{getContext()});
                        tweetLayerClass.getMethod("initialize", new Class[]{String.class, String.class, Integer.class, Integer.class, Float.class}).invoke(this.tweetLayer, new Object[]{pageId, sb.toString(), Integer.valueOf(this.pageImage.getScrollX()), Integer.valueOf(this.pageImage.getScrollY()), Float.valueOf(dpiScale)});
                    }
                    ((View) this.tweetLayer).setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
                    addView((View) this.tweetLayer);
                } catch (Exception e2) {
                }
            }
        }
    }

    private void hideTweetLayer() {
        if (!this.previewMode && this.tweetLayer != null) {
            removeView((View) this.tweetLayer);
            this.tweetLayer = null;
        }
    }

    /**
     * Sends the scroll the page will snap to, or the current scroll when it is already in bounds.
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
                ((OverlayItem) this.overlays.get(overlayIndex)).activate();
            }
        }
    }

    final void stopOverlays() {
        if (!this.previewMode && this.overlays != null) {
            int total = this.overlays.size();
            for (int overlayIndex = 0; overlayIndex < total; overlayIndex++) {
                ((OverlayItem) this.overlays.get(overlayIndex)).deactivate();
            }
        }
    }

    /**
     * Returns the scroll position that brings the page, drawn at targetScale, back into the
     * allowed area, or null when the given position already fits. The page rectangle is placed in
     * view coordinates by subtracting the scroll, so a page edge sits at minus the scroll offset.
     */
    private Point clampScrollPoint(Point offsetFlag, float targetScale) {
        Point target = null;
        if (this.pageImage.getDrawable() != null) {
            Rect bounds = this.pageImage.getDrawable().getBounds();
            Rect target2 = new Rect(0, 0, DisplayUtils.roundToInt(((float) bounds.width()) * targetScale), DisplayUtils.roundToInt(((float) bounds.height()) * targetScale));
            target2.offset(-offsetFlag.x, -offsetFlag.y);
            Rect viewRect = new Rect(this.pageImage.getLeft(), this.pageImage.getTop(), this.pageImage.getRight(), this.pageImage.getBottom());
            // The slack is how far boundsRect exceeds the page, scaled to the drawn size, and half
            // of it loosens each side. With a 1000-wide page, a 1100-wide boundsRect and a
            // 2000-pixel drawing, the slack is 200, so each edge may sit 100 pixels inside the
            // view. When boundsRect equals the page the slack is 0.
            int widthSlack = DisplayUtils.roundToInt((((float) this.boundsRect.width()) / ((float) this.viewportRect.width()) - 1.0f) * ((float) target2.width()));
            int heightSlack = DisplayUtils.roundToInt((((float) this.boundsRect.height()) / ((float) this.viewportRect.height()) - 1.0f) * ((float) target2.height()));
            viewRect.left += widthSlack / 2;
            viewRect.top += heightSlack / 2;
            viewRect.right -= widthSlack / 2;
            viewRect.bottom -= heightSlack / 2;
            boolean snap = false;
            int snapX = offsetFlag.x;
            int snapY = offsetFlag.y;
            // A page at least as wide as the view is only pulled back when an edge shows a gap. A
            // narrower page is always repositioned, so the result is never null in that case.
            if (target2.width() >= viewRect.width()) {
                if (target2.left > viewRect.left) {
                    snapX = -viewRect.left;
                    snap = true;
                } else if (target2.right < viewRect.right) {
                    snapX = target2.width() - viewRect.right;
                    snap = true;
                }
            } else {
                // FIT_START puts the page against the left of the view, FIT_END against the right,
                // and anything else centres it.
                switch (this.alignment) {
                    case FIT_START:
                        snapX = -viewRect.left;
                        break;
                    case FIT_END:
                        snapX = target2.width() - viewRect.right;
                        break;
                    default:
                        snapX = ((target2.width() - viewRect.width()) / 2) - viewRect.left;
                        break;
                }
                snap = true;
            }
            // Vertically a short page is always centred, whatever the alignment.
            if (target2.height() >= viewRect.height()) {
                if (target2.top > viewRect.top) {
                    snapY = -viewRect.top;
                    snap = true;
                } else if (target2.bottom < viewRect.bottom) {
                    snapY = target2.height() - viewRect.bottom;
                    snap = true;
                }
            } else {
                snapY = ((target2.height() - viewRect.height()) / 2) - viewRect.top;
                snap = true;
            }
            if (snap) {
                target = new Point(snapX, snapY);
            }
        }
        return target;
    }

    /**
     * Converts a typography region to a rectangle in page coordinates, or returns null when the id
     * is empty or unknown. Percentage regions also widen boundsRect, which enlarges the area
     * clampScrollPoint allows.
     */
    private Rect regionRect(String hotspotID) {
        Rect fragment;
        if (TextUtils.isEmpty(hotspotID)) {
            return null;
        }
        Typography hotspot = MagazineLibrary.getInstance().getSectionEntry(this.contentIndex, hotspotID);
        if (hotspot == null) {
            return null;
        }
        switch (hotspot.getUnit()) {
            case 1:
                // percentage coordinates relative to the displayed page
                float displayRatio = Math.min(((float) getWidth()) / ((float) this.viewportRect.width()), ((float) getHeight()) / ((float) this.viewportRect.height()));
                int virtualWidth = DisplayUtils.roundToInt(((float) getWidth()) / displayRatio);
                int virtualHeight = DisplayUtils.roundToInt(((float) getHeight()) / displayRatio);
                fragment = new Rect(DisplayUtils.roundToInt((((float) virtualWidth) * hotspot.getX()) / 100.0f), DisplayUtils.roundToInt((((float) virtualHeight) * hotspot.getY()) / 100.0f), DisplayUtils.roundToInt((((float) virtualWidth) * (hotspot.getX() + hotspot.getWidth())) / 100.0f), DisplayUtils.roundToInt(((hotspot.getHeight() + hotspot.getY()) * ((float) virtualHeight)) / 100.0f));
                // A single page of a spread is shifted by its region origin, so the rectangle is
                // relative to that page.
                if (!this.isTiled) {
                    Region bounds = MagazineLibrary.getInstance().getPage(this.pageIndex);
                    fragment.offset(-bounds.getX(), -bounds.getY());
                }
                // The base is then centred vertically on the page and placed horizontally by
                // alignment. In the example above the vertical shift is (1400 - 1778) / 2 = -189.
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
                this.boundsRect.left = Math.min(this.boundsRect.left, fragment.left);
                this.boundsRect.top = Math.min(this.boundsRect.top, fragment.top);
                this.boundsRect.right = Math.max(this.boundsRect.right, fragment.right);
                this.boundsRect.bottom = Math.max(this.boundsRect.bottom, fragment.bottom);
                break;
            default:
                // Other units are page pixels. Each part is truncated to int before right and
                // bottom are formed, and boundsRect is left unchanged.
                fragment = new Rect((int) hotspot.getX(), (int) hotspot.getY(), ((int) hotspot.getX()) + ((int) hotspot.getWidth()), ((int) hotspot.getHeight()) + ((int) hotspot.getY()));
                if (!this.isTiled) {
                    Region sourceRegion = MagazineLibrary.getInstance().getPage(this.pageIndex);
                    fragment.offset(-sourceRegion.getX(), -sourceRegion.getY());
                }
                break;
        }
        return fragment;
    }

    /**
     * Animates from scale targetScale at scroll progress to scale maxZoom2 at minZoom over 400 ms.
     * Both scale factors are divided by this.scale at the time of the call, with the pivot at the
     * top-left corner, so the caller must set the starting scale first.
     */
    private AnimationSet createZoomAnimation(float targetScale, float maxZoom2, Point progress, Point minZoom) {
        AnimationSet group = new AnimationSet(getContext(), (AttributeSet) null);
        ScaleAnimation scaleAnim = new ScaleAnimation(targetScale / this.scale, maxZoom2 / this.scale, targetScale / this.scale, maxZoom2 / this.scale);
        scaleAnim.setDuration(400L);
        group.addAnimation(scaleAnim);
        TranslateAnimation moveAnim = new TranslateAnimation((-progress.x) + ((this.pageImage.getScrollX() * targetScale) / this.scale), minZoom.x + ((this.pageImage.getScrollX() * maxZoom2) / this.scale), (-progress.y) + ((this.pageImage.getScrollY() * targetScale) / this.scale), minZoom.y + ((this.pageImage.getScrollY() * maxZoom2) / this.scale));
        moveAnim.setDuration(400L);
        group.addAnimation(moveAnim);
        return group;
    }

    /**
     * Offsets add up until the next layout applies them.
     */
    private void scrollByOffset(float moveX, float moveY) {
        this.scrollOffset.offset(moveX, moveY);
        this.pendingScroll = true;
        requestLayout();
    }

    /**
     * A target at or below fit scale becomes a fit request. Otherwise the scale and offset wait
     * for layout, and offsets add up until they are applied.
     */
    void schedulePan(float newScale, float moveX, float moveY, boolean zoomToScale) {
        if (this.zoomEnabled) {
            if (this.baseScale >= newScale) {
                setScrolling(false);
                return;
            }
            this.pendingZoom = newScale;
            this.pendingOffset.offset(moveX, moveY);
            this.pendingAnimate = zoomToScale;
            this.pendingPan = true;
            requestLayout();
        }
    }

    /**
     * Moves to scale maxZoom2 with scroll minZoom, animated when progress is true. Zooming out, or
     * keeping the scale, applies the end state at once. An animated zoom in leaves the end state
     * to the animation listener.
     */
    private void zoomTo(float maxZoom2, Point minZoom, boolean progress) {
        if (!progress || maxZoom2 <= this.scale) {
            if (progress) {
                float startScale = this.scale;
                // The start is captured, the view is reset to the fit position at baseScale, and
                // the animation is built against that scale, because createZoomAnimation's factors
                // are relative to the current scale.
                Point startOffset = new Point(this.pageImage.getScrollX(), this.pageImage.getScrollY());
                Point endOffset = new Point(this.pageImage.getLeft() - minZoom.x, this.pageImage.getTop() - minZoom.y);
                if (this.pageImage.getDrawable() != null) {
                    Rect bounds = new Rect(this.pageImage.getDrawable().getBounds());
                    Point snapPoint = new Point();
                    switch (this.alignment) {
                        case FIT_START:
                            snapPoint.set(0, (((int) (((float) bounds.height()) * this.baseScale)) - getMeasuredHeight()) / 2);
                            break;
                        case FIT_END:
                            snapPoint.set(((int) (((float) bounds.width()) * this.baseScale)) - getMeasuredWidth(), (((int) (((float) bounds.height()) * this.baseScale)) - getMeasuredHeight()) / 2);
                            break;
                        default:
                            snapPoint.set((((int) (((float) bounds.width()) * this.baseScale)) - getMeasuredWidth()) / 2, (((int) (((float) bounds.height()) * this.baseScale)) - getMeasuredHeight()) / 2);
                            break;
                    }
                    this.pageImage.scrollTo(snapPoint.x, snapPoint.y);
                    setScaleInternal(this.baseScale, false);
                }
                clearAnimation();
                AnimationSet zoomAnimation = createZoomAnimation(startScale, maxZoom2, startOffset, endOffset);
                zoomAnimation.setAnimationListener(new ZoomAnimationListener(this));
                startAnimation(zoomAnimation);
            }
            // The end state is applied right after the animation starts, so the animation plays
            // over the final layout.
            this.pageImage.scrollTo(minZoom.x, minZoom.y);
            setScaleInternal(maxZoom2, true);
        } else if (progress) {
            float startScale2 = this.scale;
            Point startOffset2 = new Point(this.pageImage.getScrollX(), this.pageImage.getScrollY());
            Point endOffset2 = new Point(this.pageImage.getLeft() - minZoom.x, this.pageImage.getTop() - minZoom.y);
            clearAnimation();
            AnimationSet zoomAnimation2 = createZoomAnimation(startScale2, maxZoom2, startOffset2, endOffset2);
            zoomAnimation2.setAnimationListener(new ScrollAnimationListener(this));
            startAnimation(zoomAnimation2);
            // The end state is only recorded here. Nothing in this method applies the end scale or
            // scroll when zooming in with animation.
            this.pendingZoomScale = maxZoom2;
            this.pendingZoomPoint.set(minZoom.x, minZoom.y);
        }
    }

    /**
     * Zooms to targetScale with the scroll moved by offset, limited to baseScale .. baseScale *
     * maxZoom. When the upper limit applies, the offset object is changed in place.
     */
    private void zoomAtPoint(float targetScale, PointF offset, boolean animate) {
        if (targetScale < this.baseScale) {
            targetScale = this.baseScale;
        } else if (targetScale > this.baseScale * maxZoom) {
            // Above the limit the offset shrinks by the same factor around the view centre. With
            // baseScale 0.5, maxZoom 3 and a wanted scale of 3.0 the factor is 0.5, so an x offset
            // of 100 in a 1000-wide view becomes 50 - 250 = -200.
            float adjustment = (this.baseScale * maxZoom) / targetScale;
            offset.set((float) ((int) ((offset.x * adjustment) - ((((float) getMeasuredWidth()) * (1.0f - adjustment)) / 2.0f))), (float) ((int) ((offset.y * adjustment) - (((1.0f - adjustment) * ((float) getMeasuredHeight())) / 2.0f))));
            targetScale = this.baseScale * maxZoom;
        }
        // With no change of scale the scroll is not applied either, and scrollsParent keeps its
        // value.
        if (targetScale != this.scale) {
            Point startOffset = new Point((int) ((((float) this.pageImage.getScrollX()) * targetScale) / this.scale + offset.x), (int) ((((float) this.pageImage.getScrollY()) * targetScale) / this.scale + offset.y));
            Point snapPoint = clampScrollPoint(startOffset, targetScale);
            if (snapPoint != null) {
                startOffset.set(snapPoint.x, snapPoint.y);
            }
            zoomTo(targetScale, startOffset, animate);
            // From here on, drags move the image inside this view rather than going to the parent.
            this.scrollsParent = false;
        }
    }

    /**
     * Zoom is drawn through the image matrix, which is why pageImage uses the MATRIX scale type.
     * When test is true the zoom task runs 100 ms later, and removing it first means a burst of
     * changes runs it once.
     */
    void setScaleInternal(float scaleFactor, boolean test) {
        this.scale = scaleFactor;
        Matrix transform = new Matrix();
        transform.setScale(scaleFactor, scaleFactor);
        this.pageImage.setImageMatrix(transform);
        if (test) {
            removeCallbacks(this.zoomRunnable);
            postDelayed(this.zoomRunnable, 100L);
        }
        if (this.overlayView != null) {
            this.overlayView.invalidate();
        }
    }

    /**
     * Shows bitmap in pageImage. When its size differs from the bitmap shown before, this
     * recomputes densityRatio, baseScale and the zoom limits. A null bitmap clears the image and
     * hides the overlays.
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
                // pageBitmap and thumbBitmap are owned by their fields and released elsewhere.
                // Only a shown bitmap that neither field nor the new bitmap holds is recycled
                // here.
                if (this.displayedBitmap != null && !this.displayedBitmap.equals(this.pageBitmap) && !this.displayedBitmap.equals(this.thumbBitmap) && !this.displayedBitmap.equals(bitmap)) {
                    this.displayedBitmap.recycle();
                }
                this.displayedBitmap = bitmap;
            } else {
                invalidate();
            }
            if (sizeChanged) {
                // densityRatio is the average of bitmap size over page size on both axes. A 2000 x
                // 2800 bitmap for a 1000 x 1400 page gives 2.0, so getTotalScale maps page units
                // to screen pixels.
                this.densityRatio = (((float) bitmap.getWidth()) / ((float) this.viewportRect.width()) + ((float) bitmap.getHeight()) / ((float) this.viewportRect.height())) / 2.0f;
                // pageScale is the average of page size over view size. Below 1.0 the page is
                // smaller than the view.
                float pageScale = (((float) this.viewportRect.width()) / ((float) getMeasuredWidth()) + ((float) this.viewportRect.height()) / ((float) getMeasuredHeight())) / 2.0f;
                // A nonzero loadState means a bitmap was already on screen, so the new one must
                // replace it at the same place.
                if (this.loadState != 0) {
                    float priorScale = this.baseScale;
                    this.baseScale = Math.min(DisplayUtils.scaleRatio(bitmap.getWidth(), getMeasuredWidth() - this.paddingX), DisplayUtils.scaleRatio(bitmap.getHeight(), getMeasuredHeight() - this.paddingY));
                    if (this.smallPageFit && !this.previewMode && pageScale < 1.0f) {
                        this.baseScale *= pageScale;
                    }
                    if (this.scrollsParent) {
                        zoomToFit(false);
                    } else {
                        // When zoomed, scale and offset are scaled by the change of baseScale so
                        // the same content stays on screen. Take a thumb fitting at 1.0 that is
                        // replaced by a bitmap twice as large: baseScale becomes 0.5 and a scale
                        // of 2.0 becomes 1.0. The offset then keeps the scroll position where it
                        // was, since the drawn size is the same.
                        float adjustment = this.baseScale / priorScale;
                        float progress = ((float) this.pageImage.getScrollX()) * (1.0f - adjustment);
                        float maxZoom2 = (1.0f - adjustment) * ((float) this.pageImage.getScrollY());
                        zoomAtPoint(this.scale * adjustment, new PointF(progress, maxZoom2), false);
                    }
                } else {
                    this.baseScale = Math.min(DisplayUtils.scaleRatio(bitmap.getWidth(), getMeasuredWidth() - this.paddingX), DisplayUtils.scaleRatio(bitmap.getHeight(), getMeasuredHeight() - this.paddingY));
                    // The first bitmap always starts at fit scale, applied at the next layout.
                    setScrolling(false);
                    if (this.zoomEnabled) {
                        String[] policy = MagazineLibrary.getInstance().getSectionInfo(this.contentIndex);
                        // policy[0] and policy[1] are sizes in points with an optional "pt"
                        // suffix, and policy[2] is a boolean. A size without a number throws
                        // NumberFormatException.
                        if (policy != null && Boolean.parseBoolean(policy[2])) {
                            if (!this.previewMode && pageScale < 1.0f) {
                                this.baseScale *= pageScale;
                            }
                            int width = DisplayUtils.pointsToPixels(Float.parseFloat(policy[0].replace("pt", "")));
                            int height = DisplayUtils.pointsToPixels(Float.parseFloat(policy[1].replace("pt", "")));
                            int width2 = DisplayUtils.roundToInt(width * DisplayUtils.scaleRatio(this.fullRect.width(), this.viewportRect.width()));
                            int height2 = DisplayUtils.roundToInt(height * DisplayUtils.scaleRatio(this.fullRect.height(), this.viewportRect.height()));
                            float zoomLimit = (DisplayUtils.scaleRatio(getMeasuredWidth(), width2) + DisplayUtils.scaleRatio(getMeasuredHeight(), height2)) / 2.0f;
                            if (pageScale < 1.0f) {
                                this.smallPageFit = true;
                            }
                            // This return skips the maxZoom update below and the overlay
                            // visibility step at the end of the method.
                            return;
                        }
                        if (0.0f != 0.0f) {
                            maxZoom = 0.0f;
                        } else {
                            // maxZoom is static, so the value set here applies to every PageView.
                            // It is the average of view size over page size, but never below 3.0.
                            maxZoom = Math.max((DisplayUtils.scaleRatio(getMeasuredWidth(), this.viewportRect.width()) + DisplayUtils.scaleRatio(getMeasuredHeight(), this.viewportRect.height())) / 2.0f, 3.0f);
                        }
                        // With maxZoom 3.0 the steps come out as 2.0, about 1.67 and about 2.33,
                        // close to the starting values of the fields.
                        zoomStepMedium = (maxZoom - 1.0f) / 2.0f + 1.0f;
                        zoomStepSmall = (maxZoom - 1.0f) / 3.0f + 1.0f;
                        zoomStepLarge = ((maxZoom - 1.0f) * 2.0f) / 3.0f + 1.0f;
                    }
                }
            }
            if (this.displayMode <= 1) {
                setOverlayVisibility(true);
            }
            return;
        }
        // The bitmap is detached from pageImage before anything is recycled, so the view never
        // draws a recycled bitmap.
        this.pageImage.setImageBitmap((Bitmap) null);
        if (!(this.displayedBitmap == null || this.displayedBitmap.equals(this.pageBitmap) || this.displayedBitmap.equals(this.thumbBitmap))) {
            this.displayedBitmap.recycle();
        }
        this.displayedBitmap = null;
        setOverlayVisibility(false);
    }

    /**
     * Starts translated by the jump already made and slides to 0 over 250 ms, so the content seems
     * to move rather than jump.
     */
    private void animateScroll(Point newOffset, Point maxScroll) {
        clearAnimation();
        Animation snapAnim = new TranslateAnimation((float) (maxScroll.x - newOffset.x), 0.0f, (float) (maxScroll.y - newOffset.y), 0.0f);
        snapAnim.setDuration(250L);
        startAnimation(snapAnim);
    }

    /**
     * The rectangle is kept by reference and read at the next layout, so it must not change before
     * then.
     */
    void scheduleRectZoom(Rect maxZoom2, boolean target) {
        if (this.zoomEnabled) {
            this.pendingZoomRectValue = maxZoom2;
            this.pendingAnimate = target;
            this.pendingZoomRect = true;
            requestLayout();
        }
    }

    /**
     * Recycles the bitmap unless it is the one on screen; null is ignored.
     */
    void recycleIfUnused(Bitmap displayHeight) {
        if (displayHeight != null) {
            if (this.displayedBitmap == null) {
                displayHeight.recycle();
            } else if (!this.displayedBitmap.equals(displayHeight)) {
                displayHeight.recycle();
            }
        }
    }

    /**
     * Zooms so the whole rectangle, in bitmap pixels (page units times densityRatio), fits the
     * view and is centred along the axis with room to spare, within the same limits as
     * zoomAtPoint.
     */
    private void zoomToRegion(Rect target, boolean target2) {
        float snapScale;
        float placeHeight = DisplayUtils.scaleRatio(target.width(), getMeasuredWidth());
        float fullScale = DisplayUtils.scaleRatio(target.height(), getMeasuredHeight());
        Point targetScroll = new Point();
        // The smaller ratio wins so both sides fit. A 400 x 300 rectangle in a 1000 x 1500 view
        // gives 2.5 and 5, so 2.5 is used, and scroll y is top * 2.5 - (1500 - 750) / 2.
        if (placeHeight < fullScale) {
            snapScale = placeHeight;
            targetScroll.y = (int) (((float) target.top) * snapScale);
            targetScroll.y = (int) (((float) targetScroll.y) - (((float) getMeasuredHeight()) - (((float) target.height()) * snapScale)) / 2.0f);
            targetScroll.x = (int) (((float) target.left) * snapScale);
        } else {
            snapScale = fullScale;
            targetScroll.x = (int) (((float) target.left) * snapScale);
            targetScroll.x = (int) (((float) targetScroll.x) - (((float) getMeasuredWidth()) - (((float) target.width()) * snapScale)) / 2.0f);
            targetScroll.y = (int) (((float) target.top) * snapScale);
        }
        if (snapScale < this.baseScale) {
            snapScale = this.baseScale;
        } else if (snapScale > this.baseScale * maxZoom) {
            float adjustment = (this.baseScale * maxZoom) / snapScale;
            targetScroll.set((int) ((((float) targetScroll.x) * adjustment) - ((((float) getMeasuredWidth()) * (1.0f - adjustment)) / 2.0f)), (int) ((((float) targetScroll.y) * adjustment) - (((1.0f - adjustment) * ((float) getMeasuredHeight())) / 2.0f)));
            snapScale = this.baseScale * maxZoom;
        }
        if (snapScale != this.scale) {
            Point offsetFlag = new Point(targetScroll.x, targetScroll.y);
            Point snapPoint = clampScrollPoint(offsetFlag, snapScale);
            if (snapPoint != null) {
                offsetFlag.set(snapPoint.x, snapPoint.y);
            }
            zoomTo(snapScale, offsetFlag, target2);
            this.scrollsParent = false;
        }
    }

    /**
     * Centres the page at baseScale and sends later drags to the parent.
     */
    private void zoomToFit(boolean minZoom) {
        if (this.pageImage.getDrawable() != null) {
            Rect bounds = new Rect(this.pageImage.getDrawable().getBounds());
            int horizontalExtra = (((int) (((float) bounds.width()) * this.baseScale)) - getMeasuredWidth()) / 2;
            Point offsetFlag2 = new Point(horizontalExtra, (((int) (((float) bounds.height()) * this.baseScale)) - getMeasuredHeight()) / 2);
            Point snapPoint = clampScrollPoint(offsetFlag2, this.baseScale);
            if (snapPoint != null) {
                offsetFlag2.set(snapPoint.x, snapPoint.y);
            }
            zoomTo(this.baseScale, offsetFlag2, minZoom);
            this.scrollsParent = true;
        }
    }

    /**
     * Points on the edges count as inside; the result is false when there is no drawable.
     */
    boolean isInsidePage(float moveX, float moveY) {
        if (this.pageImage.getDrawable() == null) {
            return false;
        }
        Rect bounds = new Rect(this.pageImage.getDrawable().getBounds());
        Point lPos = new Point(this.pageImage.getScrollX(), this.pageImage.getScrollY());
        if (moveX < ((float) (-lPos.x)) || moveX > (((float) bounds.width()) * this.scale) - ((float) lPos.x) || moveY < ((float) (-lPos.y)) || moveY > (((float) bounds.height()) * this.scale) - ((float) lPos.y)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the hotspot under the page point, or null. Region ids must read "region" followed by
     * a number, or parseInt throws NumberFormatException.
     */
    private Chapter hotspotAt(int x, int y) {
        Chapter spot2;
        if (this.hotspots != null) {
            int depthLevel = 0;
            int regionLevel = 0;
            int total = this.hotspots.size();
            Chapter spot = null;
            // the hit hotspot with the highest region number wins
            while (depthLevel < total) {
                Chapter target = (Chapter) this.hotspots.get(depthLevel);
                Rect esRect = target.getBounds();
                int hotLevel = Integer.parseInt(target.getRegionId().replace("region", ""));
                // Equal numbers keep the earlier hotspot. Numbers of 0 or less never win, since
                // the running best starts at 0.
                if (!esRect.contains(x, y) || regionLevel >= hotLevel) {
                    spot2 = spot;
                    hotLevel = regionLevel;
                } else {
                    spot2 = target;
                }
                depthLevel++;
                spot = spot2;
                regionLevel = hotLevel;
            }
            return spot;
        }
        return null;
    }

    private void setOverlayVisibility(boolean visState) {
        if (!this.previewMode && this.overlays != null) {
            int total = this.overlays.size();
            for (int targetIndex = 0; targetIndex < total; targetIndex++) {
                OverlayItem target = (OverlayItem) this.overlays.get(targetIndex);
                if (visState) {
                    target.getView().setVisibility(0);
                } else {
                    target.getView().setVisibility(4);
                }
            }
        }
    }

    /**
     * Starts loading only when the loaded state lags the view mode, or in mode 2 when the tiles
     * are out of date. Nothing happens while reloadPending is set.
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
        // Mode 0 releases both bitmaps at once, unless a loader is still running.
        if (this.viewMode == 0) {
            if (!this.loading) {
                recycleIfUnused(this.pageBitmap);
                this.pageBitmap = null;
                recycleIfUnused(this.thumbBitmap);
                this.thumbBitmap = null;
                setPageBitmap((Bitmap) null);
                this.loadState = 0;
            }
        } else if (!this.loading) {
            // The loading flag keeps a second loader from starting, and finishLoad clears it.
            // Priority 1 is Thread.MIN_PRIORITY.
            this.loading = true;
            this.decodeThread = new PageLoaderThread(this);
            this.decodeThread.setPriority(1);
            // The thread is only created here; it is handed to LoaderStartTask through the message
            // queue.
            post(new LoaderStartTask(this));
        }
    }

    /**
     * Ends a load: drops the bitmaps the current mode no longer needs, shows the best one left and
     * records it in loadState.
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
            setPageBitmap((Bitmap) null);
            this.loadState = 0;
        }
        hideLoadingIndicator();
        this.loading = false;
        // The mode may have changed while the loader ran, so another load starts if the state
        // still lags.
        if (!(this.viewMode == this.loadState && !needsTileUpdate())) {
            startLoad();
        }
    }

    /**
     * Builds the tile set once from the slice lists of the page's regions, placed side by side for
     * a spread. It reprioritises the tiles even when the set already existed.
     */
    private void buildTileSet() {
        if (this.tileSet == null) {
            int firstRegionIndex = MagazineLibrary.getInstance().toPageIndex(this.pageIndex, this.isTiled);
            ArrayList sources = this.isTiled ? MagazineLibrary.getInstance().getSectionItems(this.pageIndex) : new ArrayList();
            if (!this.isTiled) {
                sources.add(MagazineLibrary.getInstance().getPage(this.pageIndex));
            }
            String regionPath = "";
            int total = sources.size();
            for (int regionIndex = 0; regionIndex < total; regionIndex++) {
                // Regions are read by global index, starting from the page's first region. A
                // region without a slice list adds nothing, and with none at all tileSet stays
                // null.
                Region region = MagazineLibrary.getInstance().getPage(firstRegionIndex + regionIndex);
                String regionID;
                if (region != null) {
                    regionPath = region.getSrc();
                    regionID = String.format("%s/%s", bookCache.getUserAgent(), regionPath);
                } else {
                    regionID = "";
                }
                SliceList param = MagazineLibrary.getInstance().loadDocument(regionID);
                if (param != null) {
                    if (this.tileSet == null) {
                        this.tileSet = new Spread();
                    }
                    String labelRoot = "";
                    // 47 is the '/' character, so tile labels share the directory of the region
                    // path.
                    if (regionPath.lastIndexOf(47) != -1) {
                        labelRoot = regionPath.substring(0, regionPath.lastIndexOf(47) + 1);
                    }
                    // The spread width is the sum of the region widths, and its height is that of
                    // the tallest region.
                    this.tileSet.setIndex(this.tileSet.getIndex() + param.getWidth());
                    this.tileSet.setOffset(Math.max(this.tileSet.getOffset(), param.getHeight()));
                    // hdOffset is the region's x position in slice pixels. A region at x 1000,
                    // 1000 wide, with a 4000-pixel slice gives 4000.
                    int hdOffset = this.isTiled ? DisplayUtils.roundToInt(region.getX() * param.getWidth() / region.getWidth()) : 0;
                    ArrayList zoomLevels = param.getSlices();
                    int depthLevels = zoomLevels.size();
                    Block[] levelBlocks = this.tileSet.getBlocks();
                    if (levelBlocks == null) {
                        // The level count comes from the first region that has a slice list, and
                        // later regions add to the same blocks.
                        levelBlocks = new Block[depthLevels];
                        for (int zoomIndex3 = 0; zoomIndex3 < depthLevels; zoomIndex3++) {
                            levelBlocks[zoomIndex3] = new Block();
                        }
                        this.tileSet.setBlocks(levelBlocks);
                    }
                    for (int levelIndex = 0; levelIndex < depthLevels; levelIndex++) {
                        Slice zoomSlice = (Slice) zoomLevels.get(levelIndex);
                        Block activeBlock = levelBlocks[levelIndex];
                        // Level n is reduced by 2^(n - 1): a 4000-pixel slice is 4000 at level 1,
                        // 2000 at level 2 and 1000 at level 3.
                        int levelWidth = param.getWidth() / ((int) Math.pow(2.0d, (double) (zoomSlice.getLevel() - 1)));
                        int levelHeight = param.getHeight() / ((int) Math.pow(2.0d, (double) (zoomSlice.getLevel() - 1)));
                        activeBlock.setIndex(activeBlock.getIndex() + levelWidth);
                        activeBlock.setOrder(Math.max(activeBlock.getOrder(), levelHeight));
                        ArrayList thumbList = zoomSlice.getImages();
                        int thumbTotal = thumbList.size();
                        Tile[] newTiles = new Tile[thumbTotal];
                        for (int tileIndex = 0; tileIndex < thumbTotal; tileIndex++) {
                            Image thumb = (Image) thumbList.get(tileIndex);
                            Tile target = new Tile();
                            newTiles[tileIndex] = target;
                            target.setLabel(String.valueOf(labelRoot) + thumb.getFileName());
                            // Columns round up: a 1000-wide level with 256-wide tiles has 999 /
                            // 256 + 1 = 4 columns, so tile 5 sits at column 1, row 1. Edge tiles
                            // keep the full tile size.
                            int columns = (levelWidth - 1) / param.getTileWidth() + 1;
                            int tileX = tileIndex % columns * param.getTileWidth() + hdOffset / ((int) Math.pow(2.0d, (double) (zoomSlice.getLevel() - 1)));
                            int tileY = tileIndex / columns * param.getTileHeight();
                            Rect target2 = new Rect(0, 0, param.getTileWidth(), param.getTileHeight());
                            target2.offset(tileX, tileY);
                            target.setRect(target2);
                        }
                        // Tiles of later regions are appended after those already in the level.
                        Tile[] allTiles = activeBlock.getTiles();
                        if (allTiles != null) {
                            Tile[] combinedTiles = new Tile[(allTiles.length + newTiles.length)];
                            for (int tileIndex2 = 0; tileIndex2 < allTiles.length; tileIndex2++) {
                                combinedTiles[tileIndex2] = allTiles[tileIndex2];
                            }
                            for (int tileIndex3 = 0; tileIndex3 < newTiles.length; tileIndex3++) {
                                combinedTiles[allTiles.length + tileIndex3] = newTiles[tileIndex3];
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
     * Applies a horizontal drag to the zoomed page and hands back the part it could not use.
     * Returns null at fit scale, where the parent handles the drag. Needs a drawable in pageImage.
     */
    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public PointF toPoint(float focusX, float focusY, int targetPoint) {
        if (isAnimating()) {
            return null;
        }
        Rect bounds = this.pageImage.getDrawable().getBounds();
        Rect preferredRect = new Rect(0, 0, DisplayUtils.roundToInt(((float) bounds.width()) * this.scale), DisplayUtils.roundToInt(((float) bounds.height()) * this.scale));
        preferredRect.offset(this.pageImage.getScrollX(), this.pageImage.getScrollY());
        Rect viewRect = new Rect(this.pageImage.getLeft(), this.pageImage.getTop(), this.pageImage.getRight(), this.pageImage.getBottom());
        int widthSlack = DisplayUtils.roundToInt((((float) this.boundsRect.width()) / ((float) this.viewportRect.width()) - 1.0f) * ((float) preferredRect.width()));
        int heightSlack = DisplayUtils.roundToInt((((float) this.boundsRect.height()) / ((float) this.viewportRect.height()) - 1.0f) * ((float) preferredRect.height()));
        viewRect.left += widthSlack / 2;
        viewRect.top += heightSlack / 2;
        viewRect.right -= widthSlack / 2;
        viewRect.bottom -= heightSlack / 2;
        int snapX = 0;
        // Only a page wider than the allowed area scrolls sideways. Otherwise all of focusX is
        // handed back.
        if (preferredRect.width() > viewRect.width()) {
            int xPos = this.pageImage.getScrollX();
            if (focusX > 0.0f) {
                // A targetPoint of the opposite sign is used up first. With focusX 30 and
                // targetPoint -10 the page scrolls 20 and hands back 10; with targetPoint -40
                // nothing scrolls.
                if (targetPoint < 0) {
                    if (((float) targetPoint) + focusX > 0.0f) {
                        snapX = DisplayUtils.roundToInt(focusX) + targetPoint;
                    }
                } else if (((float) xPos) + focusX > ((float) (preferredRect.width() - viewRect.right))) {
                    snapX = preferredRect.width() - viewRect.right - xPos;
                } else {
                    snapX = DisplayUtils.roundToInt(focusX);
                }
            } else if (targetPoint > 0) {
                if (((float) targetPoint) + focusX < 0.0f) {
                    snapX = DisplayUtils.roundToInt(focusX) + targetPoint;
                }
            } else if (((float) xPos) + focusX < ((float) (-viewRect.left))) {
                snapX = -viewRect.left - xPos;
            } else {
                snapX = DisplayUtils.roundToInt(focusX);
            }
        }
        // The vertical part is always taken in full, and the snap on touch-up pulls it back within
        // bounds.
        scrollByOffset((float) snapX, focusY);
        // the horizontal part that could not be scrolled is handed back
        return new PointF(focusX - ((float) snapX), 0.0f);
    }

    /**
     * This view's own download registration and its tile callback's are removed here.
     */
    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public void reset() {
        IssueDownloader network = bookCache.getController();
        if (network != null) {
            network.removeListener(this);
            network.removeListener(this.callback);
        }
        clearOverlays();
        // destroyed is written under the shared static lock.
        synchronized (lock) {
            this.destroyed = true;
        }
        if (this.pageImage != null) {
            // The image is detached before the bitmaps behind it are recycled.
            this.pageImage.setImageBitmap((Bitmap) null);
        }
        recycleIfUnused(this.pageBitmap);
        this.pageBitmap = null;
        recycleIfUnused(this.thumbBitmap);
        this.thumbBitmap = null;
        // recycleIfUnused skipped whichever bitmap was on screen, so it is recycled here.
        if (this.displayedBitmap != null) {
            this.displayedBitmap.recycle();
            this.displayedBitmap = null;
        }
    }

    public void setInnerPadding(int padLeft, int padTop) {
        this.paddingX = padLeft;
        this.paddingY = padTop;
    }

    public void setContent(int pageIndex2, boolean isTiled2, boolean previewState) {
        this.pageIndex = pageIndex2;
        this.contentIndex = MagazineLibrary.getInstance().toSectionIndex(pageIndex2, isTiled2);
        this.isTiled = isTiled2;
        this.previewMode = previewState;
        if (this.isTiled) {
            this.viewportRect = MagazineLibrary.getInstance().getSectionBounds(pageIndex2);
        } else {
            this.viewportRect = MagazineLibrary.getInstance().getPageBounds(pageIndex2);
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
        if (!this.isTiled) {
            ArrayList regionList = MagazineLibrary.getInstance().getSectionItems(this.contentIndex);
            // For a single page of a multi-region spread, page direction 0 aligns the first region
            // FIT_END and the others FIT_START. Any other direction does the reverse.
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
        // An empty page rectangle falls back to the whole spread, or for a single page to its
        // share of the spread width: a 2000-wide spread with two layer names gives 1000. This
        // needs layerNames to be non-null and non-empty.
        if (this.viewportRect.width() * this.viewportRect.height() <= 0) {
            if (this.isTiled) {
                this.viewportRect.set(0, 0, this.fullRect.width(), this.fullRect.height());
            } else {
                this.viewportRect.set(0, 0, this.fullRect.width() / this.layerNames.length, this.fullRect.height());
            }
        }
        // boundsRect restarts at the page size, and regionRect grows it as hotspots are built.
        this.boundsRect.set(0, 0, this.viewportRect.width(), this.viewportRect.height());
    }

    /**
     * Download callback. Status 0 is success; any other status only hides the loading indicator.
     */
    @Override // jp.co.dalvozo.mcmagazine.SearchListener
    public void onSearch(String label, int requestCode, int status) {
        if (status == 0) {
            boolean reload = false;
            // request codes from 30000 are tiles, from 10000 layers
            if (requestCode >= 30000) {
                // Only the first entry with a matching name is marked, and unknown names are
                // ignored.
                for (int pIndex = 0; pIndex < this.pageNames.length; pIndex++) {
                    if (label.equals(this.pageNames[pIndex])) {
                        this.pageLoaded[pIndex] = true;
                        boolean completed = true;
                        for (int pIndex2 = 0; pIndex2 < this.pageLoaded.length; pIndex2++) {
                            if (!this.pageLoaded[pIndex2]) {
                                completed = false;
                                break;
                            }
                        }
                        // With every tile present, the tile set is built when it is still needed;
                        // otherwise the page reloads.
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
                for (int idx = 0; idx < this.layerNames.length; idx++) {
                    if (label.equals(this.layerNames[idx])) {
                        this.layerLoaded[idx] = true;
                        boolean completed = true;
                        for (int idx2 = 0; idx2 < this.layerLoaded.length; idx2++) {
                            if (!this.layerLoaded[idx2]) {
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
            if (reload) {
                // reloadPending must be cleared first, since startLoad returns early while it is
                // set.
                this.reloadPending = false;
                startLoad();
            }
            return;
        }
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

    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public void setScrolling(boolean animate) {
        this.pendingAnimate = animate;
        this.needsLayout = true;
        requestLayout();
    }

    /**
     * In preview a selection tints the background. Deselecting keeps the old rectangles.
     */
    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public void zoomToRect(boolean selectState, Rect targetRect) {
        if (this.previewMode) {
            if (selectState) {
                setBackgroundColor(DisplayUtils.orangeOverlay);
            } else {
                setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
        }
        this.hasSelection = selectState;
        if (selectState) {
            this.selectionRects.clear();
            this.selectionRects.add(targetRect);
        }
        this.pageImage.invalidate();
    }

    /**
     * Selects hotspots with the item id and label. Without a label match, the last hotspot with
     * that item id is used. Deselecting keeps the old rectangles but clears hasSelection.
     */
    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public void openLink(boolean selectState, String linkTarget, String pageLabel) {
        this.hasSelection = selectState;
        if (selectState && linkTarget != null && pageLabel != null) {
            this.selectionRects.clear();
            Rect typoRect = null;
            if (this.hotspots != null) {
                int total = this.hotspots.size();
                for (int spotIndex = 0; spotIndex < total; spotIndex++) {
                    Chapter spot = (Chapter) this.hotspots.get(spotIndex);
                    if (spot.getItemId().equals(linkTarget)) {
                        typoRect = new Rect(spot.getBounds());
                        if (spot.getLabel().equals(pageLabel)) {
                            this.selectionRects.add(typoRect);
                        }
                    }
                }
            }
            if (this.selectionRects.size() == 0 && typoRect != null) {
                this.selectionRects.add(typoRect);
            }
        }
        this.pageImage.invalidate();
    }

    /**
     * True when an active type 1 overlay exists and forward is set, or an active type 2 overlay
     * exists and backward is set.
     */
    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public boolean flipPage(boolean forward, boolean backward) {
        boolean active = false;
        if (!this.previewMode && this.overlays != null) {
            int total = this.overlays.size();
            for (int overlayIndex = 0; overlayIndex < total; overlayIndex++) {
                OverlayItem overlayTag = (OverlayItem) this.overlays.get(overlayIndex);
                switch (overlayTag.getMode()) {
                    case 1:
                        if (forward && overlayTag.isEnabled()) {
                            active = true;
                        }
                        break;
                    case 2:
                        if (backward && overlayTag.isEnabled()) {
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
     * displayMode is stored first, so the overlay and tweet layer steps below already see the new
     * value.
     */
    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public void setLoadState(int viewMode2, int displayMode2) {
        this.displayMode = displayMode2;
        // Whatever the new mode, a page zoomed in mode 2 goes back to fit.
        if (this.viewMode == 2) {
            if (!this.scrollsParent) {
                setScrolling(false);
            }
            flipPage(true, true);
        }
        if (this.displayMode <= 1) {
            buildOverlays();
            updateOverlayPositions();
            if (this.displayedBitmap != null) {
                setOverlayVisibility(true);
            }
        } else {
            clearOverlays();
        }
        if (BookpicBridge.isUsingBookpic() && BookpicBridge.isTweetLayerVisible()) {
            if (this.displayMode == 0) {
                showTweetLayer();
            } else {
                hideTweetLayer();
            }
        }
        // Downloads and loading only start when the view mode actually changes.
        if (this.viewMode != viewMode2) {
            if (this.thumbBitmap == null && this.pageBitmap == null) {
                showLoadingIndicator();
            }
            this.viewMode = viewMode2;
            IssueDownloader network = bookCache.getController();
            if (network != null) {
                network.removeListener(this);
            }
            switch (viewMode2) {
                case 0:
                    startLoad();
                    break;
                case 1:
                    // If any layer is missing, every layer is requested again with code
                    // displayMode + 10000.
                    if (network != null && this.layerLoaded != null) {
                        for (int lIndex = 0; lIndex < this.layerLoaded.length; lIndex++) {
                            if (!this.layerLoaded[lIndex] && this.layerNames != null) {
                                for (String name : this.layerNames) {
                                    network.requestItem(name, this.displayMode + 10000, this);
                                }
                                break;
                            }
                        }
                    }
                    startLoad();
                    break;
                case 2:
                    if (network != null) {
                        if (this.layerLoaded != null) {
                            for (int lIndex2 = 0; lIndex2 < this.layerLoaded.length; lIndex2++) {
                                if (!this.layerLoaded[lIndex2] && this.layerNames != null) {
                                    for (String name2 : this.layerNames) {
                                        network.requestItem(name2, this.displayMode + 10000, this);
                                    }
                                    break;
                                }
                            }
                        }
                        if (this.pageLoaded != null) {
                            for (int pIndex = 0; pIndex < this.pageLoaded.length; pIndex++) {
                                if (!this.pageLoaded[pIndex] && this.pageNames != null) {
                                    for (String name3 : this.pageNames) {
                                        network.requestItem(name3, this.displayMode + 30000, this);
                                    }
                                    break;
                                }
                            }
                        }
                        startLoad();
                        break;
                    }
                    // Without a download controller, the tile set is built from what is already
                    // there.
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
     * Converts page units to screen pixels: scale 0.5 with densityRatio 2.0 gives 1.0.
     */
    public float getTotalScale() {
        return this.scale * this.densityRatio;
    }

    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public String[] getLabels() {
        return this.layerNames;
    }

    public ImageView.ScaleType getScaleType() {
        return this.alignment;
    }

    /**
     * A single page comes back at the origin; a spread keeps its rectangle as is.
     */
    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public Rect getBounds2() {
        Rect bounds = new Rect(0, 0, 0, 0);
        bounds.set(this.viewportRect);
        if (!this.isTiled) {
            bounds.offset(-bounds.left, -bounds.top);
        }
        return bounds;
    }

    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public int getState() {
        return this.loadState;
    }

    /**
     * Returns scrollsParent, which is true after zoomToFit and false after a zoom in.
     */
    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public boolean isAnimating() {
        return this.scrollsParent;
    }

    /**
     * Releases and removes every overlay view and nulls the list, so buildOverlays can build them
     * again.
     */
    public void clearOverlays() {
        if (!this.previewMode && this.overlays != null) {
            int total = this.overlays.size();
            for (int overlayIndex = 0; overlayIndex < total; overlayIndex++) {
                OverlayItem overlayTag = (OverlayItem) this.overlays.get(overlayIndex);
                overlayTag.dismiss();
                removeView(overlayTag.getView());
                overlayTag.setView((View) null);
            }
            this.overlays.clear();
            this.overlays = null;
        }
    }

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
     * Hides the tweet layer (GONE) and shows the scroll indicator, creating it on first use.
     */
    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public void refresh() {
        if (this.tweetLayer != null) {
            hideTweetBalloon();
            ((View) this.tweetLayer).setVisibility(8);
        }
        if (this.overlayView == null) {
            this.overlayView = new ScrollIndicatorView(this, getContext());
            this.overlayView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            addView(this.overlayView);
        }
        this.overlayView.show();
    }

    /**
     * Brings the tweet layer back in sync and visible, and lets the scroll indicator fade.
     */
    @Override // jp.co.dalvozo.mcmagazine.PageViewControl
    public void clearSelection() {
        if (this.tweetLayer != null) {
            updateTweetLayer();
            ((View) this.tweetLayer).setVisibility(0);
        }
        if (this.overlayView != null) {
            this.overlayView.scheduleFade();
        }
    }

    /**
     * Pending zoom and scroll requests are applied here because they need the measured size.
     * Without a drawable and a bitmap they stay queued for a later layout.
     */
    @Override // android.widget.RelativeLayout, android.view.ViewGroup, android.view.View
    protected void onLayout(boolean state, int x, int y, int maxX, int maxY) {
        super.onLayout(state, x, y, maxX, maxY);
        if (this.pageImage.getDrawable() != null && (this.thumbBitmap != null || this.pageBitmap != null)) {
            boolean zoomProcessed;
            // Fitting to the page drops every other pending request.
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
            // A rectangle zoom likewise drops pending pan and scroll requests.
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
            // A pan keeps any pending scroll, which is applied after it.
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
            if (this.displayMode <= 1 && zoomProcessed) {
                updateOverlayPositions();
                setOverlayVisibility(true);
            }
            if (BookpicBridge.isUsingBookpic() && BookpicBridge.isTweetLayerVisible() && this.displayMode == 0 && zoomProcessed && this.tweetLayer == null) {
                showTweetLayer();
            }
        }
        if (!this.previewMode) {
            // Hotspots are built on the first layout because percentage regions need the view
            // size. Building them also widens boundsRect.
            if (!this.initialLayoutDone) {
                this.initialLayoutDone = true;
                buildHotspots();
                if (this.displayMode <= 1) {
                    buildOverlays();
                }
            } else if (state) {
                this.layoutRunnable.run();
            }
        }
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        // While consumeTouch is set, every event is swallowed, and the gesture detector never sees
        // it.
        if (this.consumeTouch) {
            return true;
        }
        // 255 is MotionEvent.ACTION_MASK and 1 is ACTION_UP.
        if ((event.getAction() & 255) == 1) {
            if (this.touchDragging) {
                this.touchDragging = false;
                if (this.dragListener != null) {
                    this.dragListener.onScrollFinished();
                }
                if (!this.scrollsParent) {
                    // A scroll still waiting for layout is snapped after it is applied, so the
                    // snap starts from the final position.
                    if (this.pendingScroll) {
                        this.pendingSnap = true;
                    } else {
                        Point startOffset = new Point(this.pageImage.getScrollX(), this.pageImage.getScrollY());
                        Point snapPoint = clampScrollPoint(startOffset, this.scale);
                        if (snapPoint != null) {
                            // The snap is queued as a scroll and animated from where the page was.
                            scrollByOffset((float) (snapPoint.x - startOffset.x), (float) (snapPoint.y - startOffset.y));
                            animateScroll(startOffset, snapPoint);
                        }
                    }
                }
            } else {
                // An up without a drag counts as a tap and brings the tweet layer and the
                // indicator fade back.
                clearSelection();
            }
        }
        // 0 is ACTION_DOWN. The hotspot under the finger is found in page units, and the scroll at
        // touch down is remembered.
        if ((event.getAction() & 255) == 0) {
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

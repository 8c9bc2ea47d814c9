/*
 * Shows one magazine page or a two-page spread as a zoomable, pannable image, with tappable
 * regions and embedded media views laid over it. setPage asks the IssueDownloader for page images
 * and page XML, and onDownloadFinished marks each item done; once all the XML is in, it requests
 * the three tile levels and then builds them. setLoadState sets the wanted displayState (0
 * nothing, 1 fallbackBitmap, 2 tileBitmap). requestTileLoad starts a LoadThread, and refreshBitmap
 * moves bitmapState to match and swaps the shown bitmap through setBitmap. Zoom, fit and scroll
 * requests only set pending fields; onLayout applies them once a bitmap is shown.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.dalvozo.mcmagazine.issue.Chapter;
import jp.co.dalvozo.mcmagazine.issue.Typography;
import jp.co.dalvozo.mcmagazine.issue.Region;
import jp.co.dalvozo.mcmagazine.issue.Section;
import jp.co.dalvozo.mcmagazine.metadata.LevelImages;
import jp.co.dalvozo.mcmagazine.metadata.RichMedia;
import jp.co.dalvozo.mcmagazine.metadata.RichMediaList;
import jp.co.dalvozo.ui.DisplayUtils;

class PageViewer extends RelativeLayout implements SearchListener, PageViewControl {
   /**
    * Set again by every constructor from AppSettings.getInstance(). Every instance shares it and
    * reads content paths and the downloader from it.
    */
   static AppSettings appSettings;
   /**
    * A single static monitor shared by every PageViewer; reset writes released while holding it.
    */
   static Object lock = new Object();
   /**
    * fitScale * maxScale is the zoom ceiling used by zoomAt and zoomToRect. Because these four
    * scales are static, setBitmap in any panning viewer recomputes them for all viewers.
    */
   static float maxScale = 3.0f;
   static float midScale = 2.3f;
   static float halfScale = 2.0f;
   static float thirdScale = 1.6f;
   static Drawable strokeDrawable = null;
   static Drawable fillDrawable = null;
   HighlightOverlay imageView;
   private ScrollOverlayView overlayView;
   private PageGestureHandler gestureHandler;
   private ProgressBar loadingIndicator;
   Thread decodeThread;
   /**
    * tileBitmap is the canvas that decodeVisibleTiles draws the current level's tiles onto, sized
    * to that block; refreshBitmap shows it in preference to fallbackBitmap whenever both exist.
    */
   Bitmap tileBitmap;
   Bitmap fallbackBitmap;
   /**
    * The bitmap now in imageView. It may be the same object as tileBitmap or fallbackBitmap, which
    * is why recycling goes through recycleIfUnused and the identity checks in setBitmap.
    */
   private Bitmap displayBitmap;
   /**
    * While true, requestTileLoad starts nothing. A finished download or a change of tile level in
    * requestVisibleTiles clears it.
    */
   boolean suspended;
   /**
    * tileNames, pageXmlNames and imageNames each pair with a done array of the same length, whose
    * flags onDownloadFinished sets when that item arrives.
    */
   String[] tileNames;
   private String[] pageXmlNames;
   String[] imageNames;
   private boolean[] tileDone;
   private boolean[] pageXmlDone;
   private boolean[] imageDone;
   /**
    * Set by setPage only outside fixed mode. It decides whether finished tiles lead to
    * buildTileLevels or only to a load request.
    */
   boolean xmlRequested;
   /**
    * Holds three Blocks, with index 0 the largest level. currentLevel is the block drawn into
    * tileBitmap and targetLevel the block wanted at the current zoom; both stay -1 until tiles are
    * in use.
    */
   Spread tileLevels;
   private int currentLevel;
   private int targetLevel;
   /**
    * regions are tappable areas in page pixels that buildRegions rebuilds. regionViews holds the
    * overlays with their media views and exists only while pageDistance is 0 or 1.
    */
   ArrayList<Chapter> regions;
   ArrayList<SelectionOverlay> regionViews;
   int pageIndex;
   private int spreadIndex;
   /**
    * pageBounds is the page or spread size in lv3 tile pixels, set when the page XML is read.
    * contentBounds starts equal to it and grows in getRegionRect to cover unit-1 region rects.
    */
   private Rect pageBounds;
   Rect viewBounds;
   private Rect contentBounds;
   /**
    * Fixed mode turns off panning, the scroll overlay, the page XML requests and all region views.
    */
   boolean fixedMode;
   boolean panEnabled;
   private boolean spreadMode;
   private ImageView.ScaleType scaleType;
   /**
    * Subtracted from the measured size when setBitmap computes fitScale.
    */
   private int paddingX;
   private int paddingY;
   private boolean initialized;
   boolean released;
   /**
    * True while the page sits at fitScale. fitToView sets it; zoomAt and zoomToRect clear it when
    * they change the scale.
    */
   private boolean fitMode;
   boolean ready;
   /**
    * scale is the imageView matrix scale applied to displayBitmap, and fitScale is the scale that
    * fits the bitmap inside the view. bitmapScale is bitmap pixels per page pixel, set in
    * setBitmap.
    */
   float scale;
   float fitScale;
   float bitmapScale;
   Chapter selectedRegion;
   boolean hasHighlight;
   /**
    * Rects in page pixels, drawn only while hasHighlight is true.
    */
   ArrayList highlightRects;
   private boolean loadingTiles;
   /**
    * 0 when nothing is shown, 1 when fallbackBitmap is shown, 2 when tileBitmap is shown. Only
    * requestTileLoad and refreshBitmap assign it, and getState returns it.
    */
   private int bitmapState;
   /**
    * The state requested through setLoadState, which bitmapState catches up with.
    */
   private int displayState;
   /**
    * Distance from the current page, given to setLoadState. Region views are kept only at 0 or 1,
    * and the value is added to each download priority base.
    */
   private int pageDistance;
   /**
    * Each pending flag is set by a schedule method and consumed in onLayout. layoutDirty starts
    * true so that the first bitmap to be laid out is fitted.
    */
   private boolean layoutDirty;
   private boolean rectPending;
   private boolean scrollPending;
   private boolean offsetPending;
   private boolean snapPending;
   private Rect pendingRect;
   private float pendingScale;
   /**
    * pendingFocus builds up offsets from scheduleZoomAt until onLayout resets it. scrollOffset
    * builds up drags from scrollByOffset in the same way.
    */
   private PointF pendingFocus;
   private PointF scrollOffset;
   private boolean pendingCenter;
   /**
    * While set, onTouchEvent returns true for every event without acting on it.
    */
   boolean inputLocked;
   boolean refreshPending;
   /**
    * When zoomTo animates a zoom-in, it stores the target scale and scroll here instead of
    * applying them.
    */
   float pendingZoom;
   Point zoomPoint;
   /**
    * Image scroll position recorded at each ACTION_DOWN.
    */
   Point touchStart;
   boolean dragging;
   ItemFilter swipeListener;
   HitTestable dragListener;
   PanelListener memoryListener;
   /**
    * layoutRunnable runs on each later layout whose size changed. refreshRunnable is posted 100 ms
    * after a notifying setScale. tileListener receives the tile requests made by
    * requestVisibleTiles.
    */
   private Runnable layoutRunnable;
   private Runnable refreshRunnable;
   private SearchListener tileListener;
   NavigationListener listener;

   public PageViewer(Context context) {
      this(context, null);
   }

   public PageViewer(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.imageView = null;
      this.overlayView = null;
      this.gestureHandler = null;
      this.loadingIndicator = null;
      this.decodeThread = null;
      this.tileBitmap = null;
      this.fallbackBitmap = null;
      this.displayBitmap = null;
      this.suspended = false;
      this.tileNames = null;
      this.pageXmlNames = null;
      this.imageNames = null;
      this.tileDone = null;
      this.pageXmlDone = null;
      this.imageDone = null;
      this.xmlRequested = false;
      this.tileLevels = null;
      this.currentLevel = -1;
      this.targetLevel = -1;
      this.regions = null;
      this.regionViews = null;
      this.pageIndex = -1;
      this.spreadIndex = -1;
      this.pageBounds = new Rect();
      this.viewBounds = new Rect();
      this.contentBounds = new Rect();
      this.fixedMode = false;
      this.panEnabled = true;
      this.spreadMode = false;
      this.scaleType = ImageView.ScaleType.FIT_CENTER;
      this.paddingX = 0;
      this.paddingY = 0;
      this.initialized = false;
      this.released = false;
      this.fitMode = true;
      this.ready = false;
      this.scale = 1.0f;
      this.fitScale = 1.0f;
      this.bitmapScale = 1.0f;
      this.selectedRegion = null;
      this.hasHighlight = false;
      this.highlightRects = new ArrayList();
      this.loadingTiles = false;
      this.bitmapState = 0;
      this.displayState = 0;
      this.pageDistance = 0;
      this.layoutDirty = true;
      this.rectPending = false;
      this.scrollPending = false;
      this.offsetPending = false;
      this.snapPending = false;
      this.pendingRect = new Rect();
      this.pendingScale = 0.0f;
      this.pendingFocus = new PointF();
      this.scrollOffset = new PointF();
      this.pendingCenter = false;
      this.inputLocked = false;
      this.refreshPending = false;
      this.pendingZoom = 1.0f;
      this.zoomPoint = new Point();
      this.touchStart = new Point();
      this.dragging = false;
      this.swipeListener = null;
      this.dragListener = null;
      this.memoryListener = null;
      this.layoutRunnable = new RefreshTask(this);
      this.refreshRunnable = new ProgressTask(this);
      this.tileListener = new SearchCallback(this);
      this.listener = null;
      appSettings = AppSettings.getInstance();
      this.imageView = new HighlightOverlay(this, context);
      this.imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      // With MATRIX scaling, the matrix from setScale alone sets the drawn size. Scrolling the
      // image view then pans the page.
      this.imageView.setScaleType(ImageView.ScaleType.MATRIX);
      this.addView(this.imageView);
      this.gestureHandler = new PageGestureHandler(this, this.getContext());
      this.setAnimationCacheEnabled(false);
   }

   /**
    * Clears the drawn flags and counts on every block but keeps each tile's bitmap. This lets
    * decodeVisibleTiles redraw those tiles into a resized tileBitmap; releaseTiles, by contrast,
    * also drops the bitmaps.
    */
   private void resetTiles() {
      if(this.tileLevels != null) {
         Block[] blocks = this.tileLevels.getBlocks();
         if(blocks != null) {
            for(int blockIndex = 0; blockIndex < blocks.length; ++blockIndex) {
               blocks[blockIndex].setCount(0);
               Tile[] tiles = blocks[blockIndex].getTiles();
               if(tiles != null) {
                  for(int tileIndex = 0; tileIndex < tiles.length; ++tileIndex) {
                     tiles[tileIndex].setSelected(false);
                  }
               }
            }

         }
      }
   }

   /**
    * In state 2 it returns 1 while fallbackBitmap is missing, and 2 while tileBitmap is missing or
    * tile levels exist. In state 1 it returns 1 while fallbackBitmap is missing. Every other case,
    * including state 2 with both bitmaps but no tileLevels, returns 0.
    */
   final int computeLoadStage() {
      if(this.displayState == 2) {
         if(this.fallbackBitmap == null) {
            return 1;
         }

         if(this.tileBitmap == null) {
            return 2;
         }

         if(this.tileLevels != null) {
            return 2;
         }
      } else if(this.displayState == 1) {
         if(this.fallbackBitmap == null) {
            return 1;
         }
      } else if(this.displayState == 0) {
         return 0;
      }

      return 0;
   }

   private void showLoadingIndicator() {
      if(this.loadingIndicator == null) {
         if(!this.fixedMode) {
            this.loadingIndicator = (ProgressBar)((LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.mrsw_indicator, null);
         } else {
            this.loadingIndicator = (ProgressBar)((LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.mrsw_indicator, null);
         }

         // At most one spinner exists, centered in the viewer; hideLoadingIndicator removes it and
         // nulls the field so a later call can add it again.
         LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
         params.addRule(RelativeLayout.CENTER_IN_PARENT);
         this.loadingIndicator.setLayoutParams(params);
         this.addView(this.loadingIndicator);
      }

   }

   private void hideLoadingIndicator() {
      if(this.loadingIndicator != null) {
         this.removeView(this.loadingIndicator);
         this.loadingIndicator = null;
      }

   }

   /**
    * Applies the drags gathered by scrollByOffset during onLayout. In fit mode the whole viewer
    * scrolls; when zoomed only the image view scrolls.
    */
   private void applyScroll() {
      if(this.fitMode) {
         this.scrollBy((int)this.scrollOffset.x, (int)this.scrollOffset.y);
      } else {
         this.imageView.scrollBy((int)this.scrollOffset.x, (int)this.scrollOffset.y);
      }

      // onTouchEvent sets snapPending when a drag ends while an offset is still queued. The bounds
      // check therefore runs only after that offset has been applied.
      if(this.snapPending) {
         Point scroll = new Point(this.imageView.getScrollX(), this.imageView.getScrollY());
         Point corrected = this.computeScrollCorrection(scroll, this.scale);
         if(corrected != null) {
            this.imageView.scrollBy(corrected.x - scroll.x, corrected.y - scroll.y);
            this.animateBack(scroll, corrected);
         }

         this.snapPending = false;
      }

      // The scroll overlay is redrawn so that it follows the new position.
      if(this.overlayView != null) {
         this.overlayView.invalidate();
      }

   }

   /**
    * Rebuilds regions from each page's rich-media list, replacing the previous list as a whole. It
    * reads imageNames, so setPage must run before the first layout reaches it.
    */
   private void buildRegions() {
      this.regions = new ArrayList();
      // Index of the first page in this view; page data is read for it and for each following page
      // covered by imageNames.
      int firstPage = MagazineLibrary.getInstance().toPageIndex(this.pageIndex, this.spreadMode);

      for(int page = 0; page < this.imageNames.length; ++page) {
         if(MagazineLibrary.getInstance().loadPageData(firstPage + page) != null) {
            RichMediaList mediaList = MagazineLibrary.getInstance().loadPageData(firstPage + page).getRichMediaList();
            if(mediaList != null) {
               ArrayList items = mediaList.getItems();
               if(items != null) {
                  int size = items.size();
                  // Numbering starts again at 1 for each page, so the two pages of a spread can
                  // hold regions with the same id.
                  int regionNumber = 1;

                  for(int index = 0; index < size; ++index) {
                     Chapter region = new Chapter();
                     // Each range splits into at most four parts, and items 0 and 2 are read as
                     // start and end fractions of the page. With page width 2000, a first value of
                     // 0.1 and a third of 0.3 give left 200 and right 600.
                     String[] xValues = ((RichMedia)items.get(index)).getXRange().split(",", 4);
                     String[] yValues = ((RichMedia)items.get(index)).getYRange().split(",", 4);
                     int left = (int)(MagazineLibrary.getInstance().getPageWidth() * Float.parseFloat(xValues[0]));
                     int top = (int)(MagazineLibrary.getInstance().getPageHeight() * Float.parseFloat(yValues[0]));
                     float pageWidth = MagazineLibrary.getInstance().getPageWidth();
                     int right = (int)((Float.parseFloat(xValues[2]) - Float.parseFloat(xValues[0])) * pageWidth) + left;
                     float pageHeight = MagazineLibrary.getInstance().getPageHeight();
                     int bottom = (int)((Float.parseFloat(yValues[2]) - Float.parseFloat(yValues[0])) * pageHeight) + top;
                     Rect bounds = new Rect(left, top, right, bottom);
                     // Regions built here get type 3; updateRegionRects and
                     // createRegionViews handle only type 2.
                     region.setType(3);
                     region.setPage(((RichMedia)items.get(index)).getLink().getTarget().getUrl().replace("page://", ""));
                     region.setRegionId(String.format("region%d", regionNumber));
                     region.setBounds(bounds);
                     this.regions.add(region);
                     ++regionNumber;
                  }
               }
            }
         }
      }

   }

   /**
    * Refreshes the bounds of type-2 regions from getRegionRect, which may also grow
    * contentBounds.
    */
   final void updateRegionRects() {
      if(!this.fixedMode && this.regions != null) {
         int size = this.regions.size();

         for(int index = 0; index < size; ++index) {
            Chapter region = this.regions.get(index);
            if(region != null && region.getType() == 2) {
               String identifier = region.getRegionId();
               // getRegionRect returns null for an empty identifier or a missing rectangle, and
               // that null becomes the region's bounds.
               Rect bounds = this.getRegionRect(identifier);
               region.setBounds(bounds);
            }
         }

      }
   }

   /**
    * Builds one overlay with a media view for each type-2 region whose mime code is in a known
    * group. Views start invisible and wait for setRegionViewsVisible.
    */
   private void createRegionViews() {
      // The regionViews == null guard means the views are built once, until clearRegionViews sets
      // the list back to null.
      if(!this.fixedMode && this.regions != null && this.regionViews == null) {
         this.regionViews = new ArrayList();
         int size = this.regions.size();

         for(int index = 0; index < size; ++index) {
            Chapter region = this.regions.get(index);
            if(region != null && region.getType() == 2) {
               ArrayList entries;
               Section section;
               switch(region.getMimeCode()) {
               case 769:
                  // Only the first entry copied for the region's item id is used, and its src is
                  // resolved under the content path.
                  entries = MagazineLibrary.getInstance().copyEntries(region.getItemId());
                  if(entries != null) {
                     section = (Section)entries.get(0);
                  } else {
                     section = null;
                  }

                  if(section != null) {
                     VideoPlayerView player = new VideoPlayerView(this.getContext());
                     player.setListener(this.memoryListener);
                     player.setVisibility(View.INVISIBLE);
                     this.addView(player);

                     // A failure in setMedia is ignored; the overlay is still created, holding a
                     // player without media.
                     try {
                        String directory = appSettings.getContentPath();
                        String path = section.getSrc();
                        player.setMedia(directory, path, true);
                     } catch (IOException | IllegalStateException e) {
                     }

                     SelectionOverlay overlay = new SelectionOverlay(this);
                     // Overlay state is 2 for this type, 1 for the 1025 group and 3 for the 1288
                     // group; stopMedia reads states 1 and 2.
                     overlay.setState(2);
                     overlay.setControllable(player);
                     overlay.setOverlayView(player);
                     overlay.setItem(region);
                     this.regionViews.add(overlay);
                  }
                  break;
               case 1025:
               case 1027:
               case 1029:
               case 1030:
                  entries = MagazineLibrary.getInstance().copyEntries(region.getItemId());
                  if(entries != null) {
                     section = (Section)entries.get(0);
                  } else {
                     section = null;
                  }

                  if(section != null) {
                     VideoPlayerView player = new VideoPlayerView(this.getContext());
                     player.setVisibility(View.INVISIBLE);
                     // This group fills the viewer through FrameLayout parameters, whereas the 769
                     // player is added with default layout parameters.
                     this.addView(player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                     try {
                        String directory = appSettings.getContentPath();
                        String path = section.getSrc();
                        player.setMedia(directory, path, false);
                     } catch (IOException | IllegalStateException e) {
                     }

                     SelectionOverlay overlay = new SelectionOverlay(this);
                     overlay.setState(1);
                     overlay.setControllable(player);
                     overlay.setOverlayView(player);
                     overlay.setItem(region);
                     this.regionViews.add(overlay);
                  }
                  break;
               case 1288:
               case 1289:
                  entries = MagazineLibrary.getInstance().copyEntries(region.getItemId());
                  if(entries != null) {
                     section = (Section)entries.get(0);
                  } else {
                     section = null;
                  }

                  if(section != null) {
                     // The embedded page view is interactive, and its taps go to a GestureHandler
                     // bound to this viewer.
                     LocalPageView pageView = new LocalPageView(this.getContext());
                     pageView.setInteractive(true);
                     pageView.setTapListener(new GestureHandler(this));
                     pageView.setVisibility(View.INVISIBLE);
                     this.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                     try {
                        String directory = appSettings.getContentPath();
                        String path = section.getSrc();
                        pageView.open(directory, path);
                     } catch (IllegalStateException e) {
                     }

                     SelectionOverlay overlay = new SelectionOverlay(this);
                     overlay.setState(3);
                     overlay.setControllable(pageView);
                     overlay.setOverlayView(pageView);
                     overlay.setItem(region);
                     this.regionViews.add(overlay);
                  }
                  break;
               default:
                  break;
               }
            }
         }

      }
   }

   /**
    * Places each overlay at the image's current scroll and effective scale. onLayout calls it
    * after any move, and setLoadState calls it when the page comes near.
    */
   final void updateRegionViews() {
      if(!this.fixedMode && this.regionViews != null) {
         int size = this.regionViews.size();

         for(int index = 0; index < size; ++index) {
            SelectionOverlay overlay = this.regionViews.get(index);
            overlay.layoutOverlay(this.imageView.getScrollX(), this.imageView.getScrollY(), this.getEffectiveScale());
         }

      }
   }

   final void startRegionViews() {
      if(!this.fixedMode && this.regionViews != null) {
         int size = this.regionViews.size();

         for(int index = 0; index < size; ++index) {
            SelectionOverlay overlay = this.regionViews.get(index);
            overlay.pause();
         }

      }
   }

   final void stopRegionViews() {
      if(!this.fixedMode && this.regionViews != null) {
         int size = this.regionViews.size();

         for(int index = 0; index < size; ++index) {
            SelectionOverlay overlay = this.regionViews.get(index);
            overlay.resume();
         }

      }
   }

   /**
    * Returns the scroll that keeps the scaled drawable inside the frame at the given zoom, or null
    * if the scroll is already valid. It returns null as well when no drawable is set.
    */
   private Point computeScrollCorrection(Point scroll, float zoom) {
      boolean corrected = false;
      Point result;
      if(this.imageView.getDrawable() == null) {
         result = null;
      } else {
         Rect drawableBounds = this.imageView.getDrawable().getBounds();
         Rect content = new Rect(0, 0, DisplayUtils.roundToInt(drawableBounds.width() * zoom), DisplayUtils.roundToInt(drawableBounds.height() * zoom));
         // Shifting by the negative scroll places the content in frame coordinates, so its edges
         // can be compared directly with the frame's edges.
         content.offset(-scroll.x, -scroll.y);
         Rect frame = new Rect(this.imageView.getLeft(), this.imageView.getTop(), this.imageView.getRight(), this.imageView.getBottom());
         // Content beyond pageBounds narrows the frame by half the surplus on each side. If
         // contentBounds is 1.1 times the page width and the content is 2000 wide, the surplus is
         // 200 and each side moves in by 100.
         float widthRatio = (float)this.contentBounds.width() / this.pageBounds.width();
         float heightRatio = (float)this.contentBounds.height() / this.pageBounds.height();
         int extraWidth = DisplayUtils.roundToInt((widthRatio - 1.0F) * content.width());
         int extraHeight = DisplayUtils.roundToInt((heightRatio - 1.0F) * content.height());
         frame.left += extraWidth / 2;
         frame.top += extraHeight / 2;
         frame.right -= extraWidth / 2;
         frame.bottom -= extraHeight / 2;
         int x = scroll.x;
         int y = scroll.y;
         // Content narrower than the frame is aligned according to scaleType: against the right
         // edge, against the left, or centered. This is marked as a correction even when x does
         // not change.
         if(content.width() < frame.width()) {
            switch(this.scaleType) {
            case FIT_END:
               x = content.width() - frame.right;
               break;
            case FIT_START:
               x = -frame.left;
               break;
            default:
               x = (content.width() - frame.width()) / 2 - frame.left;
               break;
            }

            corrected = true;
         } else if(content.left > frame.left) {
            x = -frame.left;
            corrected = true;
         } else if(content.right < frame.right) {
            x = content.width() - frame.right;
            corrected = true;
         }

         // The vertical axis is always centered when the content is shorter, whatever the
         // scaleType.
         if(content.height() < frame.height()) {
            y = (content.height() - frame.height()) / 2 - frame.top;
            corrected = true;
         } else if(content.top > frame.top) {
            y = -frame.top;
            corrected = true;
         } else if(content.bottom < frame.bottom) {
            y = content.height() - frame.bottom;
            corrected = true;
         }

         if(corrected) {
            result = new Point(x, y);
         } else {
            result = null;
         }
      }

      return result;
   }

   /**
    * Unit 1 stores percentages of the viewer area; other units store page pixels, as x, y, width
    * and height.
    * Outside spread mode, the rect is moved into the page's own coordinates.
    */
   private Rect getRegionRect(String identifier) {
      Rect rect = null;
      if(!TextUtils.isEmpty(identifier)) {
         Typography area = MagazineLibrary.getInstance().getSectionRectangle(this.spreadIndex, identifier);
         if(area != null) {
            switch(area.getUnit()) {
            case 1:
               // fit maps page pixels to view pixels, and width and height give the view size in
               // page pixels. For a 1080 × 1920 view over a 2000 × 2800 page, fit = min(0.54,
               // 0.686) = 0.54, width is 2000 and height is 3556. A 10% x then puts
               // left at 200.
               float fit = Math.min((float)this.getWidth() / this.pageBounds.width(), (float)this.getHeight() / this.pageBounds.height());
               int width = DisplayUtils.roundToInt(this.getWidth() / fit);
               int height = DisplayUtils.roundToInt(this.getHeight() / fit);
               int left = DisplayUtils.roundToInt(width * area.getX() / 100.0F);
               int top = DisplayUtils.roundToInt(height * area.getY() / 100.0F);
               int right = DisplayUtils.roundToInt(width * (area.getX() + area.getWidth()) / 100.0F);
               float areaTop = area.getY();
               int bottom = DisplayUtils.roundToInt((area.getHeight() + areaTop) * height / 100.0F);
               rect = new Rect(left, top, right, bottom);
               if(!this.spreadMode) {
                  Region page = MagazineLibrary.getInstance().getPage(this.pageIndex);
                  rect.offset(-page.getX(), -page.getY());
               }

               // The same unit-1 rect is then placed in the page, centered vertically. In the
               // example, (2800 − 3556) / 2 gives offsetY −378, and FIT_CENTER gives offsetX (2000
               // − 2000) / 2 = 0.
               int offsetY = (this.pageBounds.height() - height) / 2;
               int offsetX;
               switch(this.scaleType) {
               case FIT_END:
                  offsetX = this.pageBounds.width() - width;
                  break;
               case FIT_START:
                  offsetX = 0;
                  break;
               default:
                  offsetX = (this.pageBounds.width() - width) / 2;
                  break;
               }

               rect.offset(offsetX, offsetY);
               // contentBounds grows to take in every such rect; computeScrollCorrection and
               // consumeDrag use that growth to inset the frame.
               this.contentBounds.left = Math.min(this.contentBounds.left, rect.left);
               this.contentBounds.top = Math.min(this.contentBounds.top, rect.top);
               this.contentBounds.right = Math.max(this.contentBounds.right, rect.right);
               this.contentBounds.bottom = Math.max(this.contentBounds.bottom, rect.bottom);
               break;
            default:
               // Other units are already in page pixels and are truncated to int without
               // rescaling.
               rect = new Rect((int)area.getX(), (int)area.getY(), (int)area.getX() + (int)area.getWidth(), (int)area.getY() + (int)area.getHeight());
               if(!this.spreadMode) {
                  Region page = MagazineLibrary.getInstance().getPage(this.pageIndex);
                  rect.offset(-page.getX(), -page.getY());
               }
               break;
            }
         }
      }

      return rect;
   }

   /**
    * The view is already drawn at this.scale, so the scale factors are given relative to it. At a
    * current scale of 0.5, a zoom from 0.5 to 1.0 animates from 1× to 2×. The translation moves
    * from the old scroll to the new offset, each scaled the same way, over 400 ms.
    */
   private AnimationSet createZoomAnimation(float fromScale, float toScale, Point fromScroll, Point toOffset) {
      AnimationSet set = new AnimationSet(this.getContext(), null);
      ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale / this.scale, toScale / this.scale, fromScale / this.scale, toScale / this.scale);
      scaleAnimation.setDuration(400L);
      set.addAnimation(scaleAnimation);
      TranslateAnimation translateAnimation = new TranslateAnimation(-fromScroll.x + this.imageView.getScrollX() * fromScale / this.scale, toOffset.x + this.imageView.getScrollX() * toScale / this.scale, -fromScroll.y + this.imageView.getScrollY() * fromScale / this.scale, toOffset.y + this.imageView.getScrollY() * toScale / this.scale);
      translateAnimation.setDuration(400L);
      set.addAnimation(translateAnimation);
      return set;
   }

   /**
    * Only accumulates the offset and requests layout; onLayout applies it through applyScroll.
    */
   private void scrollByOffset(float dx, float dy) {
      this.scrollOffset.offset(dx, dy);
      this.offsetPending = true;
      this.requestLayout();
   }

   /**
    * Ignored when panning is off. A zoom at or below fitScale becomes a fit; otherwise the zoom is
    * stored, and the focus is added to any already pending, until onLayout runs zoomAt.
    */
   void scheduleZoomAt(float zoom, float focusX, float focusY, boolean animate) {
      if(this.panEnabled) {
         if(this.fitScale >= zoom) {
            this.scheduleFit(false);
         } else {
            this.pendingScale = zoom;
            this.pendingFocus.offset(focusX, focusY);
            this.pendingCenter = animate;
            this.scrollPending = true;
            this.requestLayout();
         }

      }
   }

   /**
    * Applies a zoom and scroll that have already been clamped, animating if asked.
    */
   private void zoomTo(float zoom, Point target, boolean animate) {
      // An animated zoom-in only starts the animation here. It leaves scroll and scale unchanged
      // and records them in pendingZoom and zoomPoint.
      if(animate && zoom > this.scale) {
         float startScale = this.scale;
         Point startScroll = new Point(this.imageView.getScrollX(), this.imageView.getScrollY());
         Point endOffset = new Point(this.imageView.getLeft() - target.x, this.imageView.getTop() - target.y);
         this.clearAnimation();
         AnimationSet animation = this.createZoomAnimation(startScale, zoom, startScroll, endOffset);
         animation.setAnimationListener(new AnimationStartHandler(this));
         this.startAnimation(animation);
         this.pendingZoom = zoom;
         this.zoomPoint.set(target.x, target.y);
      } else {
         // An animated zoom-out or same-scale change first jumps to the fit position for
         // scaleType, animates from the starting scale, and then falls through to set the final
         // scroll and scale.
         if(animate) {
            float startScale = this.scale;
            Point startScroll = new Point(this.imageView.getScrollX(), this.imageView.getScrollY());
            Point endOffset = new Point(this.imageView.getLeft() - target.x, this.imageView.getTop() - target.y);
            if(this.imageView.getDrawable() != null) {
               Rect bounds = new Rect(this.imageView.getDrawable().getBounds());
               Point fitScroll = new Point();
               switch(this.scaleType) {
               case FIT_END:
                  // FIT_END puts the right edge of the scaled page against the view's right edge.
                  // A 2000-wide bitmap at fitScale 0.5 in a 1080-wide view gives scroll x −80.
                  fitScroll.set((int)(bounds.width() * this.fitScale) - this.getMeasuredWidth(), ((int)(bounds.height() * this.fitScale) - this.getMeasuredHeight()) / 2);
                  break;
               case FIT_START:
                  fitScroll.set(0, ((int)(bounds.height() * this.fitScale) - this.getMeasuredHeight()) / 2);
                  break;
               default:
                  fitScroll.set(((int)(bounds.width() * this.fitScale) - this.getMeasuredWidth()) / 2, ((int)(bounds.height() * this.fitScale) - this.getMeasuredHeight()) / 2);
                  break;
               }

               this.imageView.scrollTo(fitScroll.x, fitScroll.y);
               this.setScale(this.fitScale, false);
            }

            this.clearAnimation();
            AnimationSet animation = this.createZoomAnimation(startScale, zoom, startScroll, endOffset);
            animation.setAnimationListener(new SecondaryAnimationHandler(this));
            this.startAnimation(animation);
         }

         this.imageView.scrollTo(target.x, target.y);
         this.setScale(zoom, true);
      }
   }

   /**
    * Clamps zoom to the range fitScale to fitScale * maxScale, turns the focus offset into a
    * scroll, corrects that scroll with computeScrollCorrection and passes the result to zoomTo.
    * The focus object is changed in place when the ceiling applies.
    */
   private void zoomAt(float zoom, PointF focus, boolean animate) {
      if(zoom < this.fitScale) {
         zoom = this.fitScale;
      } else if(zoom > this.fitScale * maxScale) {
         float ratio = this.fitScale * maxScale / zoom;
         // Above the ceiling, the focus is scaled toward the view center. With fitScale 0.5 and
         // maxScale 3 the ceiling is 1.5; a request for 2 gives ratio 0.75, and focus.x 100 in a
         // 1000-wide view becomes 75 − 125 = −50.
         focus.set((int)(focus.x * ratio - this.getMeasuredWidth() * (1.0F - ratio) / 2.0F), (int)(focus.y * ratio - (1.0F - ratio) * this.getMeasuredHeight() / 2.0F));
         zoom = this.fitScale * maxScale;
      }

      if(zoom != this.scale) {
         // The scroll grows with the zoom and is then moved by the focus. A scroll of 200 at scale
         // 1, zoomed to 2 with zero focus, becomes 400.
         Point target = new Point((int)(this.imageView.getScrollX() * zoom / this.scale + focus.x), (int)(this.imageView.getScrollY() * zoom / this.scale + focus.y));
         Point corrected = this.computeScrollCorrection(target, zoom);
         if(corrected != null) {
            target.set(corrected.x, corrected.y);
         }

         this.zoomTo(zoom, target, animate);
         this.fitMode = false;
      }

   }

   /**
    * Replaces the image matrix with a uniform scale. When notify is set it also schedules
    * refreshRunnable.
    */
   void setScale(float zoom, boolean notify) {
      this.scale = zoom;
      Matrix matrix = new Matrix();
      matrix.setScale(zoom, zoom);
      this.imageView.setImageMatrix(matrix);
      if(notify) {
         // Removing the earlier post before posting again collapses rapid scale changes into one
         // run 100 ms after the last one.
         this.removeCallbacks(this.refreshRunnable);
         this.postDelayed(this.refreshRunnable, 100L);
      }

      if(this.overlayView != null) {
         this.overlayView.invalidate();
      }

   }

   /**
    * Shows a new bitmap, or clears the image when given null. When the size changes it recomputes
    * bitmapScale, fitScale and the zoom limits and keeps the view position.
    */
   private void setBitmap(Bitmap bitmap) {
      if(bitmap != null) {
         boolean sizeChanged;
         if(bitmap != this.displayBitmap) {
            sizeChanged = this.displayBitmap == null || this.displayBitmap.getWidth() != bitmap.getWidth() || this.displayBitmap.getHeight() != bitmap.getHeight();
            this.imageView.setImageBitmap(bitmap);
            // The outgoing bitmap is recycled unless it is still held as tileBitmap or
            // fallbackBitmap, or is the incoming bitmap.
            if(this.displayBitmap != null && !this.displayBitmap.equals(this.tileBitmap) && !this.displayBitmap.equals(this.fallbackBitmap) && !this.displayBitmap.equals(bitmap)) {
               this.displayBitmap.recycle();
            }

            this.displayBitmap = bitmap;
         } else {
            this.invalidate();
            sizeChanged = false;
         }

         if(sizeChanged) {
            // Average of the two axis ratios; a 1000 × 1400 bitmap over a 2000 × 2800 page gives
            // 0.5.
            this.bitmapScale = ((float)bitmap.getWidth() / this.pageBounds.width() + (float)bitmap.getHeight() / this.pageBounds.height()) / 2.0F;
            // A state other than 0 means a bitmap was already shown, so the current fit or zoom is
            // carried over. State 0 means this is the first bitmap, so a fit is scheduled.
            if(this.bitmapState != 0) {
               float previousFitScale = this.fitScale;
               this.fitScale = Math.min(DisplayUtils.scaleRatio(bitmap.getWidth(), this.getMeasuredWidth() - this.paddingX), DisplayUtils.scaleRatio(bitmap.getHeight(), this.getMeasuredHeight() - this.paddingY));
               if(this.fitMode) {
                  this.fitToView(false);
               } else {
                  // The focus is chosen so the scroll stays where it was: the target scroll ×
                  // ratio + scroll × (1 − ratio) equals the scroll. For scroll 400 and ratio 0.5
                  // that is 200 + 200 = 400.
                  float ratio = this.fitScale / previousFitScale;
                  PointF focus = new PointF(this.imageView.getScrollX() * (1.0F - ratio), (1.0F - ratio) * this.imageView.getScrollY());
                  this.zoomAt(this.scale * ratio, focus, false);
               }
            } else {
               this.fitScale = Math.min(DisplayUtils.scaleRatio(bitmap.getWidth(), this.getMeasuredWidth() - this.paddingX), DisplayUtils.scaleRatio(bitmap.getHeight(), this.getMeasuredHeight() - this.paddingY));
               this.scheduleFit(false);
            }

            if(this.panEnabled) {
               float average = (DisplayUtils.scaleRatio(this.getMeasuredWidth(), this.pageBounds.width()) + DisplayUtils.scaleRatio(this.getMeasuredHeight(), this.pageBounds.height())) / 2.0F;
               maxScale = Math.min(Math.max(average, 3.0F), 3.0F);
               // With maxScale 3 these become 2, about 1.67 and about 2.33: the points one half,
               // one third and two thirds of the way from 1 to maxScale.
               halfScale = (maxScale - 1.0F) / 2.0F + 1.0F;
               thirdScale = (maxScale - 1.0F) / 3.0F + 1.0F;
               midScale = (maxScale - 1.0F) * 2.0F / 3.0F + 1.0F;
            }
         }

         // Region views appear only at page distance 0 or 1, matching setLoadState and onLayout.
         if(this.pageDistance <= 1) {
            this.setRegionViewsVisible(true);
         }
      } else {
         // Clearing also recycles the shown bitmap unless it is still held as tileBitmap or
         // fallbackBitmap, and it hides the region views.
         this.imageView.setImageBitmap(null);
         if(this.displayBitmap != null && !this.displayBitmap.equals(this.tileBitmap) && !this.displayBitmap.equals(this.fallbackBitmap)) {
            this.displayBitmap.recycle();
         }

         this.displayBitmap = null;
         this.setRegionViewsVisible(false);
      }

   }

   /**
    * The scroll has already jumped to the target, so the animation starts offset by the difference
    * and slides back to zero over 250 ms.
    */
   private void animateBack(Point from, Point to) {
      this.clearAnimation();
      TranslateAnimation animation = new TranslateAnimation(to.x - from.x, 0.0F, to.y - from.y, 0.0F);
      animation.setDuration(250L);
      this.startAnimation(animation);
   }

   /**
    * Stores the rect for onLayout, where zoomToRect runs. Ignored when panning is off.
    */
   private void scheduleRectZoom(Rect rect, boolean animate) {
      if(this.panEnabled) {
         this.pendingRect = rect;
         this.pendingCenter = animate;
         this.rectPending = true;
         this.requestLayout();
      }

   }

   /**
    * Recycles the bitmap unless imageView is showing it. In that case the bitmap is left for
    * setBitmap or reset to recycle later.
    */
   void recycleIfUnused(Bitmap bitmap) {
      if(bitmap != null) {
         if(this.displayBitmap == null) {
            bitmap.recycle();
         } else if(!this.displayBitmap.equals(bitmap)) {
            bitmap.recycle();
         }
      }

   }

   /**
    * The axis with the smaller ratio sets the zoom so the whole rect fits. The rect is centered
    * along the other axis, and the result is clamped as in zoomAt and corrected by
    * computeScrollCorrection.
    */
   void zoomToRect(Rect rect, boolean animate) {
      float widthRatio = DisplayUtils.scaleRatio(rect.width(), this.getMeasuredWidth());
      float heightRatio = DisplayUtils.scaleRatio(rect.height(), this.getMeasuredHeight());
      Point target = new Point();
      float zoom;
      if(widthRatio < heightRatio) {
         zoom = widthRatio;
         target.y = (int)(rect.top * widthRatio);
         target.y = (int)(target.y - (this.getMeasuredHeight() - rect.height() * widthRatio) / 2.0F);
         target.x = (int)(rect.left * widthRatio);
      } else {
         zoom = heightRatio;
         target.x = (int)(rect.left * heightRatio);
         target.x = (int)(target.x - (this.getMeasuredWidth() - rect.width() * heightRatio) / 2.0F);
         target.y = (int)(rect.top * heightRatio);
      }

      if(zoom < this.fitScale) {
         zoom = this.fitScale;
      } else if(zoom > this.fitScale * maxScale) {
         float ratio = this.fitScale * maxScale / zoom;
         target.set((int)(target.x * ratio - this.getMeasuredWidth() * (1.0F - ratio) / 2.0F), (int)(target.y * ratio - (1.0F - ratio) * this.getMeasuredHeight() / 2.0F));
         zoom = this.fitScale * maxScale;
      }

      if(zoom != this.scale) {
         Point scroll = new Point(target.x, target.y);
         Point corrected = this.computeScrollCorrection(scroll, zoom);
         if(corrected != null) {
            scroll.set(corrected.x, corrected.y);
         }

         this.zoomTo(zoom, scroll, animate);
         this.fitMode = false;
      }

   }

   /**
    * Scrolls so the page sits centered at fitScale, with computeScrollCorrection applying
    * scaleType alignment. Without a drawable it does nothing and leaves fitMode unchanged.
    */
   void fitToView(boolean animate) {
      if(this.imageView.getDrawable() != null) {
         Rect bounds = new Rect(this.imageView.getDrawable().getBounds());
         Point target = new Point(((int)(bounds.width() * this.fitScale) - this.getMeasuredWidth()) / 2, ((int)(bounds.height() * this.fitScale) - this.getMeasuredHeight()) / 2);
         Point corrected = this.computeScrollCorrection(target, this.fitScale);
         if(corrected != null) {
            target.set(corrected.x, corrected.y);
         }

         this.zoomTo(this.fitScale, target, animate);
         this.fitMode = true;
      }

   }

   /**
    * Tests a view point against the scaled, scrolled drawable. A drawable 1000 wide at scale 0.5
    * with scroll x 100 covers x from −100 to 400.
    */
   boolean containsPoint(float x, float y) {
      boolean contains = false;
      if(this.imageView.getDrawable() != null) {
         Rect bounds = new Rect(this.imageView.getDrawable().getBounds());
         Point scroll = new Point(this.imageView.getScrollX(), this.imageView.getScrollY());
         if(x >= -scroll.x && x <= bounds.width() * this.scale - scroll.x && y >= -scroll.y && y <= bounds.height() * this.scale - scroll.y) {
            contains = true;
         }
      }

      return contains;
   }

   /**
    * Returns null when no region contains the point. Ids must be "region" followed by an integer,
    * and among regions with the same number the first one found wins.
    */
   private Chapter findRegionAt(int x, int y) {
      Chapter found = null;
      if(this.regions != null) {
         int size = this.regions.size();
         int index = 0;
         int bestNumber = 0;

         // the region with the highest number containing the point wins
         while(index < size) {
            Chapter region = this.regions.get(index);
            Rect bounds = region.getBounds();
            int number = Integer.parseInt(region.getRegionId().replace("region", ""));
            if(bounds.contains(x, y) && bestNumber < number) {
               bestNumber = number;
            } else {
               region = found;
               number = bestNumber;
            }

            found = region;
            bestNumber = number;
            ++index;
         }
      }

      return found;
   }

   /**
    * Shows or hides every overlay's media view. It does nothing in fixed mode or when no views
    * were built.
    */
   private void setRegionViewsVisible(boolean visible) {
      if(!this.fixedMode && this.regionViews != null) {
         int size = this.regionViews.size();

         for(int index = 0; index < size; ++index) {
            SelectionOverlay overlay = this.regionViews.get(index);
            if(visible) {
               overlay.getOverlayView().setVisibility(View.VISIBLE);
            } else {
               overlay.getOverlayView().setVisibility(View.INVISIBLE);
            }
         }

      }
   }

   /**
    * Starts work only when not suspended and either the shown state lags displayState or state 2
    * still needs tiles. State 0 releases every bitmap at once unless a load thread is running.
    * Other states start one LoadThread at a time, and loadingTiles stays set until
    * refreshBitmap.
    */
   final void requestTileLoad() {
      boolean changed;
      if(this.displayState != this.bitmapState || this.displayState == 2 && this.needsRedraw()) {
         changed = true;
      } else {
         changed = false;
      }

      boolean load;
      if(!this.suspended && changed) {
         load = true;
      } else {
         load = false;
      }

      if(load) {
         // In state 0, recycleIfUnused skips whichever bitmap is displayed. setBitmap(null) then
         // recycles that one through displayBitmap, so each bitmap is recycled only once. While a
         // load is running, refreshBitmap handles the release.
         if(this.displayState == 0) {
            if(!this.loadingTiles) {
               this.recycleIfUnused(this.tileBitmap);
               this.tileBitmap = null;
               this.recycleIfUnused(this.fallbackBitmap);
               this.fallbackBitmap = null;
               this.setBitmap(null);
               this.bitmapState = 0;
            }
         } else if(!this.loadingTiles) {
            this.loadingTiles = true;
            this.decodeThread = new LoadThread(this);
            // The posted StartTask runs on the UI thread afterwards.
            this.decodeThread.setPriority(Thread.MIN_PRIORITY);
            this.post(new StartTask(this));
         }
      }

   }

   /**
    * Runs when a load finishes. It drops the bitmaps the current displayState no longer wants,
    * shows the best remaining one, records bitmapState and, if the state still lags, starts
    * another load.
    */
   final void refreshBitmap() {
      if(this.displayState == 1) {
         this.recycleIfUnused(this.tileBitmap);
         this.tileBitmap = null;
         this.releaseTiles();
      } else if(this.displayState == 0) {
         this.recycleIfUnused(this.tileBitmap);
         this.tileBitmap = null;
         this.recycleIfUnused(this.fallbackBitmap);
         this.fallbackBitmap = null;
         this.releaseTiles();
      }

      if(this.tileBitmap != null) {
         this.setBitmap(this.tileBitmap);
         this.bitmapState = 2;
      } else if(this.fallbackBitmap != null) {
         this.setBitmap(this.fallbackBitmap);
         this.bitmapState = 1;
      } else {
         this.setBitmap(null);
         this.bitmapState = 0;
      }

      this.hideLoadingIndicator();
      // loadingTiles must be cleared before the re-request below, because requestTileLoad starts
      // nothing while it is set.
      this.loadingTiles = false;
      if(this.displayState != this.bitmapState || this.needsRedraw()) {
         this.requestTileLoad();
      }

   }

   /**
    * Builds the tile levels once, stacking the pages of a spread side by side in each block. It
    * always ends by requesting the visible tiles, even when the levels already existed.
    */
   private void buildTileLevels() {
      if(this.tileLevels == null) {
         int firstPage = MagazineLibrary.getInstance().toPageIndex(this.pageIndex, this.spreadMode);

         for(int page = 0; page < this.imageNames.length; ++page) {
            if(this.tileLevels == null) {
               this.tileLevels = new Spread();
               // Spread index and offset hold the page width and height. requestVisibleTiles reads
               // the offset as the full page height.
               this.tileLevels.setIndex(this.pageBounds.width());
               this.tileLevels.setOffset(this.pageBounds.height());
            }

            LevelImages levelImages = MagazineLibrary.getInstance().loadPageData(firstPage + page).getLevelImages();
            if(levelImages != null) {
               int pageOffset = 0;
               // In a spread, one page of each pair is shifted right by one page width, chosen by
               // the parity of its index and the page direction. The shift is basePixelWidth
               // scaled by each level's partition count, so with base 256 and 4 lv3 partitions the
               // lv3 tiles move by 1024.
               if(this.imageNames.length > 1) {
                  boolean isEven;
                  if((firstPage + page) % 2 == 0) {
                     isEven = true;
                  } else {
                     isEven = false;
                  }

                  if(MagazineLibrary.getInstance().getPageDirection() == 0) {
                     if(isEven) {
                        pageOffset = levelImages.getBasePixelWidth();
                     }
                  } else if(!isEven) {
                     pageOffset = levelImages.getBasePixelWidth();
                  }
               }

               Block[] blocks = this.tileLevels.getBlocks();
               if(blocks == null) {
                  // There are three blocks in fixed order: index 0 holds lv3 tiles, 1 holds lv2
                  // and 2 holds lv1. The lv3 partition count also sets pageBounds in onDownloadFinished, so
                  // block 0 is the one whose size matches pageBounds.
                  blocks = new Block[3];

                  for(int blockIndex = 0; blockIndex < 3; ++blockIndex) {
                     blocks[blockIndex] = new Block();
                  }

                  this.tileLevels.setBlocks(blocks);
               }

               Tile[] tiles = null;

               for(int level = 0; level < 3; ++level) {
                  Block block = blocks[level];
                  int levelWidth;
                  int levelHeight = 0;
                  int tileCount = 0;
                  switch(level) {
                  case 0:
                     levelWidth = levelImages.getBasePixelWidth() * levelImages.getLevel3Partitions();
                     levelHeight = levelImages.getBasePixelHeight() * levelImages.getLevel3Partitions();
                     tiles = new Tile[levelImages.getLevel3Partitions() * levelImages.getLevel3Partitions()];

                     for(int column = 0; column < levelImages.getLevel3Partitions(); ++column) {
                        for(int row = 0; row < levelImages.getLevel3Partitions(); ++row) {
                           // Labels follow the directory, level, column, row and file-type pattern
                           // that onDownloadFinished used to request them, so the same files are
                           // found on disk.
                           String label = String.format("%slv3_%d_%d.%s", levelImages.getDirectory(), column, row, levelImages.getFileType());
                           Tile tile = new Tile();
                           tiles[tileCount] = tile;
                           tile.setLabel(label);
                           int left = levelImages.getBasePixelWidth() * column + levelImages.getLevel3Partitions() * pageOffset;
                           int top = levelImages.getBasePixelHeight() * row;
                           Rect rect = new Rect(0, 0, levelImages.getBasePixelWidth(), levelImages.getBasePixelHeight());
                           rect.offset(left, top);
                           tile.setRect(rect);
                           ++tileCount;
                        }
                     }
                     break;
                  case 1:
                     levelWidth = levelImages.getBasePixelWidth() * levelImages.getLevel2Partitions();
                     levelHeight = levelImages.getBasePixelHeight() * levelImages.getLevel2Partitions();
                     tiles = new Tile[levelImages.getLevel2Partitions() * levelImages.getLevel2Partitions()];

                     for(int column = 0; column < levelImages.getLevel2Partitions(); ++column) {
                        for(int row = 0; row < levelImages.getLevel2Partitions(); ++row) {
                           String label = String.format("%slv2_%d_%d.%s", levelImages.getDirectory(), column, row, levelImages.getFileType());
                           Tile tile = new Tile();
                           tiles[tileCount] = tile;
                           tile.setLabel(label);
                           int left = levelImages.getBasePixelWidth() * column + levelImages.getLevel2Partitions() * pageOffset;
                           int top = levelImages.getBasePixelHeight() * row;
                           Rect rect = new Rect(0, 0, levelImages.getBasePixelWidth(), levelImages.getBasePixelHeight());
                           rect.offset(left, top);
                           tile.setRect(rect);
                           ++tileCount;
                        }
                     }
                     break;
                  case 2:
                     levelWidth = levelImages.getBasePixelWidth() * levelImages.getLevel1Partitions();
                     levelHeight = levelImages.getBasePixelHeight() * levelImages.getLevel1Partitions();
                     tiles = new Tile[levelImages.getLevel1Partitions() * levelImages.getLevel1Partitions()];

                     for(int column = 0; column < levelImages.getLevel1Partitions(); ++column) {
                        for(int row = 0; row < levelImages.getLevel1Partitions(); ++row) {
                           String label = String.format("%slv1_%d_%d.%s", levelImages.getDirectory(), column, row, levelImages.getFileType());
                           Tile tile = new Tile();
                           tiles[tileCount] = tile;
                           tile.setLabel(label);
                           int left = levelImages.getBasePixelWidth() * column + levelImages.getLevel1Partitions() * pageOffset;
                           int top = levelImages.getBasePixelHeight() * row;
                           Rect rect = new Rect(0, 0, levelImages.getBasePixelWidth(), levelImages.getBasePixelHeight());
                           rect.offset(left, top);
                           tile.setRect(rect);
                           ++tileCount;
                        }
                     }
                     break;
                  default:
                     levelWidth = 0;
                     break;
                  }

                  // The widths of the pages add up, while the height is the tallest page. Two
                  // pages each 1024 wide at a level give a block 2048 wide, the size
                  // decodeVisibleTiles uses for tileBitmap.
                  block.setIndex(levelWidth + block.getIndex());
                  block.setOrder(Math.max(block.getOrder(), levelHeight));
                  Tile[] existing = block.getTiles();
                  // The second page's tiles are appended after the first's in the same block.
                  if(existing != null) {
                     Tile[] merged = new Tile[existing.length + tiles.length];

                     for(int index = 0; index < existing.length; ++index) {
                        merged[index] = existing[index];
                     }

                     for(int index = 0; index < tiles.length; ++index) {
                        merged[existing.length + index] = tiles[index];
                     }

                     tiles = merged;
                  }

                  block.setTiles(tiles);
               }
            }
         }
      }

      this.requestVisibleTiles();
   }

   /**
    * Does nothing while the target level is already drawn. Otherwise it reorders every block's
    * tiles, removes the tile listener, and requests the target block's tiles at pageDistance + 30000.
    */
   final void requestVisibleTiles() {
      // Picks the level from the natural log of page height over displayed height. For page height
      // 2800, a displayed height of 2800 gives ln 1 = 0 (level 0), 1000 gives about 1.03 (level 1)
      // and 380 gives about 2.0 (level 2). Results are clamped to 0 through 2.
      if(this.tileLevels != null) {
         Drawable drawable = this.imageView.getDrawable();
         if(drawable != null) {
            int displayedHeight = DisplayUtils.roundToInt(drawable.getBounds().height() * this.scale);
            this.targetLevel = Math.round((float)Math.log((float)this.tileLevels.getOffset() / (float)displayedHeight));
            if(this.targetLevel < 0) {
               this.targetLevel = 0;
            }

            Block[] blocks = this.tileLevels.getBlocks();
            if(blocks != null) {
               if(this.targetLevel >= blocks.length) {
                  this.targetLevel = blocks.length - 1;
               }

               if(this.targetLevel != this.currentLevel) {
                  this.suspended = false;
                  int width = drawable.getBounds().width();
                  int height = drawable.getBounds().height();
                  // View center as a fraction of the drawable. A 1000-wide view with scroll x 500
                  // at scale 0.5 over a 4000-wide drawable gives (500 + 500) / 0.5 / 4000 = 0.5.
                  PointF center = new PointF((float)(this.getMeasuredWidth() / 2 + this.imageView.getScrollX()) / this.scale / (float)width, (float)(this.getMeasuredHeight() / 2 + this.imageView.getScrollY()) / this.scale / (float)height);

                  // tiles nearest to the view center are requested first
                  for(int blockIndex = 0; blockIndex < blocks.length; ++blockIndex) {
                     Block block = blocks[blockIndex];
                     Tile[] tiles = block.getTiles();
                     if(tiles != null) {
                        for(int tileIndex = 0; tileIndex < tiles.length; ++tileIndex) {
                           Tile tile = tiles[tileIndex];
                           if(!tile.isSelected()) {
                              // Priority is the squared distance between the tile center, as a
                              // fraction of the block, and the view center. Tiles already drawn
                              // get Float.MAX_VALUE. A tile centered at 512 in a 2048-wide block
                              // has x fraction 0.25, which adds 0.0625 against a center of 0.5.
                              tile.setPriority((float)(Math.pow((float)tile.getRect().centerX() / block.getIndex() - center.x, 2.0D) + Math.pow((float)tile.getRect().centerY() / block.getOrder() - center.y, 2.0D)));
                           } else {
                              tile.setPriority(Float.MAX_VALUE);
                           }
                        }

                        Arrays.sort(tiles, new TileComparator());
                     }
                  }

                  IssueDownloader downloader = appSettings.getController();
                  if(downloader != null) {
                     // The tile listener is removed from the downloader before being reused for
                     // the new level's requests.
                     downloader.removeListener(this.tileListener);
                     Tile[] tiles = this.tileLevels.getBlocks()[this.targetLevel].getTiles();
                     if(tiles != null) {
                        for(int tileIndex = 0; tileIndex < tiles.length; ++tileIndex) {
                           downloader.requestItem(tiles[tileIndex].getLabel(), this.pageDistance + 30000, this.tileListener);
                        }

                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Only in state 2 with tile levels: true when the wanted level is not the drawn one, or when
    * the drawn block is not yet complete.
    */
   final boolean needsRedraw() {
      if(this.displayState == 2 && this.tileLevels != null) {
         Block[] blocks = this.tileLevels.getBlocks();
         if(blocks != null && (this.targetLevel != this.currentLevel || this.currentLevel >= 0 && this.currentLevel < blocks.length && !blocks[this.currentLevel].isComplete())) {
            return true;
         }
      }

      return false;
   }

   /**
    * Makes targetLevel the drawn level, sizes tileBitmap to the block and draws at most 4 newly
    * loaded tiles. Returns how many were drawn. It also returns 0 after an OutOfMemoryError, which
    * is reported to memoryListener and leaves the previous bitmap in place.
    */
   final int decodeVisibleTiles() {
      int decoded = 0;
      if(this.tileLevels != null) {
         Block[] blocks = this.tileLevels.getBlocks();
         if(blocks != null) {
            this.currentLevel = this.targetLevel;
            if(this.currentLevel >= 0 && this.currentLevel < blocks.length) {
               Block block = blocks[this.currentLevel];
               Tile[] tiles = block.getTiles();
               if(tiles != null) {
                  // tileBitmap is reallocated when the block size differs, such as after a level
                  // change. The old tile image or fallbackBitmap is scaled into it, so a picture
                  // stays visible until the sharper tiles are drawn.
                  if(this.tileBitmap == null || this.tileBitmap.getWidth() != block.getIndex() || this.tileBitmap.getHeight() != block.getOrder()) {
                     try {
                        if(this.tileBitmap != null) {
                           Bitmap previous = this.tileBitmap;
                           this.tileBitmap = Bitmap.createBitmap(block.getIndex(), block.getOrder(), Bitmap.Config.RGB_565);
                           Canvas canvas = new Canvas();
                           canvas.setBitmap(this.tileBitmap);
                           Paint paint = new Paint();
                           paint.setFilterBitmap(true);
                           canvas.drawBitmap(previous, new Rect(0, 0, previous.getWidth(), previous.getHeight()), new Rect(0, 0, block.getIndex(), block.getOrder()), paint);
                           // The previous tile image is recycled here only if it is not on screen;
                           // otherwise setBitmap recycles it once the new bitmap replaces it.
                           this.recycleIfUnused(previous);
                        } else if(this.fallbackBitmap != null) {
                           this.tileBitmap = Bitmap.createBitmap(block.getIndex(), block.getOrder(), Bitmap.Config.RGB_565);
                           Canvas canvas = new Canvas();
                           canvas.setBitmap(this.tileBitmap);
                           Paint paint = new Paint();
                           paint.setFilterBitmap(true);
                           canvas.drawBitmap(this.fallbackBitmap, new Rect(0, 0, this.fallbackBitmap.getWidth(), this.fallbackBitmap.getHeight()), new Rect(0, 0, block.getIndex(), block.getOrder()), paint);
                        } else {
                           this.tileBitmap = Bitmap.createBitmap(block.getIndex(), block.getOrder(), Bitmap.Config.RGB_565);
                        }
                     } catch (OutOfMemoryError e) {
                        if(this.memoryListener != null) {
                           this.memoryListener.onLowMemory();
                        }

                        return decoded;
                     }

                     // After a resize, all drawn flags are cleared, and tiles that still hold a
                     // bitmap are drawn into the new canvas straight away.
                     this.resetTiles();

                     for(int tileIndex = 0; tileIndex < tiles.length; ++tileIndex) {
                        Tile tile = tiles[tileIndex];
                        if(!tile.isSelected() && tile.getBitmap() != null) {
                           Canvas canvas = new Canvas();
                           canvas.setBitmap(this.tileBitmap);
                           canvas.drawBitmap(tile.getBitmap(), tile.getRect().left, tile.getRect().top, null);
                           tile.setSelected(true);
                           block.setCount(block.getCount() + 1);
                        }
                     }
                  }

                  decoded = 0;

                  for(int tileIndex = 0; tileIndex < tiles.length; ++tileIndex) {
                     Tile tile = tiles[tileIndex];
                     // Only tiles marked visible and not yet drawn are read from disk, at full
                     // size, under the content path.
                     if(tile.isVisible() && !tile.isSelected()) {
                        Bitmap bitmap;
                        try {
                           String path = appSettings.getContentPath() + File.separator + tile.getLabel();
                           bitmap = MagazineLibrary.getInstance().loadBitmap(path, 1.0F);
                        } catch (OutOfMemoryError e) {
                           if(this.memoryListener != null) {
                              this.memoryListener.onLowMemory();
                           }

                           bitmap = null;
                        }

                        if(bitmap != null) {
                           Canvas canvas = new Canvas();
                           canvas.setBitmap(this.tileBitmap);
                           canvas.drawBitmap(bitmap, tile.getRect().left, tile.getRect().top, null);
                           // The decoded tile is recycled after it is drawn; only its drawn flag
                           // and the block count remain.
                           bitmap.recycle();
                           tile.setSelected(true);
                           // Marks that tiles were drawn, so that the next releaseTiles call has
                           // work to do.
                           this.tileLevels.setVisible(false);
                           block.setCount(block.getCount() + 1);
                           ++decoded;
                           if(decoded >= 4) {
                              return decoded;
                           }
                        }
                     }
                  }

                  return decoded;
               }
            }
         }
      }

      return decoded;
   }

   /**
    * Does work only after tiles were drawn since the last release. It drops every tile bitmap and
    * drawn flag and zeroes the counts, so a later load redraws from scratch.
    */
   private void releaseTiles() {
      if(this.tileLevels != null && !this.tileLevels.isVisible()) {
         this.tileLevels.setVisible(true);
         Block[] blocks = this.tileLevels.getBlocks();
         if(blocks != null) {
            for(int blockIndex = 0; blockIndex < blocks.length; ++blockIndex) {
               blocks[blockIndex].setCount(0);
               Tile[] tiles = blocks[blockIndex].getTiles();
               if(tiles != null) {
                  for(int tileIndex = 0; tileIndex < tiles.length; ++tileIndex) {
                     tiles[tileIndex].setBitmap(null);
                     tiles[tileIndex].setSelected(false);
                  }
               }
            }

         }
      }
   }

   /**
    * Takes only horizontal drag while zoomed: the vertical part is always passed on in full. The
    * unused horizontal part is returned in x (y is 0), and null is returned in fit mode.
    */
   @Override
   public PointF consumeDrag(float dx, float dy, int overscroll) {
      PointF remaining = null;
      // isFitted reports fitMode, so this runs only while zoomed and returns null in fit mode.
      if(!this.isFitted()) {
         Rect drawableBounds = this.imageView.getDrawable().getBounds();
         Rect content = new Rect(0, 0, DisplayUtils.roundToInt(drawableBounds.width() * this.scale), DisplayUtils.roundToInt(drawableBounds.height() * this.scale));
         content.offset(this.imageView.getScrollX(), this.imageView.getScrollY());
         Rect frame = new Rect(this.imageView.getLeft(), this.imageView.getTop(), this.imageView.getRight(), this.imageView.getBottom());
         float widthRatio = (float)this.contentBounds.width() / this.pageBounds.width();
         float heightRatio = (float)this.contentBounds.height() / this.pageBounds.height();
         int extraWidth = DisplayUtils.roundToInt((widthRatio - 1.0F) * content.width());
         int extraHeight = DisplayUtils.roundToInt((heightRatio - 1.0F) * content.height());
         frame.left += extraWidth / 2;
         frame.top += extraHeight / 2;
         frame.right -= extraWidth / 2;
         frame.bottom -= extraHeight / 2;
         int shift = 0;
         // The horizontal drag is taken only when the scaled content is wider than the inset
         // frame. Otherwise shift stays 0 and the whole dx is returned.
         if(content.width() > frame.width()) {
            int scrollX = this.imageView.getScrollX();
            if(dx > 0.0F) {
               if(overscroll < 0) {
                  // Overscroll in the opposite direction is used up first. With overscroll −30 and
                  // dx 50, the shift is 20 and 30 is returned; with dx 20, nothing is applied.
                  if(overscroll + dx > 0.0F) {
                     shift = DisplayUtils.roundToInt(dx) + overscroll;
                  }
               } else if(scrollX + dx > content.width() - frame.right) {
                  shift = content.width() - frame.right - scrollX;
               } else {
                  shift = DisplayUtils.roundToInt(dx);
               }
            } else if(overscroll > 0) {
               if(overscroll + dx < 0.0F) {
                  shift = DisplayUtils.roundToInt(dx) + overscroll;
               }
            } else if(scrollX + dx < -frame.left) {
               shift = -frame.left - scrollX;
            } else {
               shift = DisplayUtils.roundToInt(dx);
            }
         }

         this.scrollByOffset(shift, dy);
         remaining = new PointF(dx - shift, 0.0F);
      }

      return remaining;
   }

   /**
    * released is written under lock, a static lock shared by every PageViewer. A tile or fallback
    * bitmap still on screen is skipped by recycleIfUnused, then recycled once through
    * displayBitmap.
    */
   @Override
   public void reset() {
      IssueDownloader downloader = appSettings.getController();
      if(downloader != null) {
         // Both listeners are removed so that no more download results reach this viewer.
         downloader.removeListener(this);
         downloader.removeListener(this.tileListener);
      }

      this.clearRegionViews();
      synchronized(lock) {
         this.released = true;
      }

      // The image is cleared before recycling, so the view no longer refers to a bitmap that is
      // about to be recycled.
      if(this.imageView != null) {
         this.imageView.setImageBitmap(null);
      }

      this.recycleIfUnused(this.tileBitmap);
      this.tileBitmap = null;
      this.recycleIfUnused(this.fallbackBitmap);
      this.fallbackBitmap = null;
      if(this.displayBitmap != null) {
         this.displayBitmap.recycle();
         this.displayBitmap = null;
      }

   }

   /**
    * Read the next time setBitmap computes fitScale for a bitmap of a new size.
    */
   public void setInnerPadding(int horizontal, int vertical) {
      this.paddingX = horizontal;
      this.paddingY = vertical;
   }

   /**
    * Must run before the first layout and before setLoadState, since both read imageNames and the
    * done arrays it creates. Each call outside fixed mode adds another scroll overlay.
    */
   public void setPage(int page, boolean spread, boolean fixed) {
      this.pageIndex = page;
      this.spreadMode = spread;
      this.fixedMode = fixed;
      // The section index is what getRegionRect uses to look up region rectangles.
      this.spreadIndex = MagazineLibrary.getInstance().toSectionIndex(page, spread);
      if(!this.fixedMode) {
         this.overlayView = new ScrollOverlayView(this, this.getContext());
         this.overlayView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
         this.addView(this.overlayView);
      }

      if(this.fixedMode) {
         this.panEnabled = false;
      } else {
         this.panEnabled = true;
      }

      // Page 0 and spreads are centered. Other single pages are aligned to the start or end by
      // their parity and the page direction; with direction 0, page 4 gets FIT_START and page 5
      // gets FIT_END.
      if(!this.spreadMode) {
         if(this.pageIndex == 0) {
            this.scaleType = ImageView.ScaleType.FIT_CENTER;
         } else {
            boolean isEven;
            if(this.pageIndex % 2 == 0) {
               isEven = true;
            } else {
               isEven = false;
            }

            if(MagazineLibrary.getInstance().getPageDirection() == 0) {
               if(isEven) {
                  this.scaleType = ImageView.ScaleType.FIT_START;
               } else {
                  this.scaleType = ImageView.ScaleType.FIT_END;
               }
            } else if(isEven) {
               this.scaleType = ImageView.ScaleType.FIT_END;
            } else {
               this.scaleType = ImageView.ScaleType.FIT_START;
            }
         }
      } else {
         this.scaleType = ImageView.ScaleType.FIT_CENTER;
      }

      this.imageNames = MagazineLibrary.getInstance().getPageImagePaths(this.pageIndex, this.spreadMode);
      if(this.imageNames != null) {
         this.imageDone = new boolean[this.imageNames.length];
      }

      IssueDownloader downloader = appSettings.getController();
      if(downloader != null && this.imageNames != null) {
         for(int index = 0; index < this.imageNames.length; ++index) {
            // Page images are requested at base priority 10000, below the 20000 used for page XML
            // and 30000 for tiles.
            downloader.requestItem(this.imageNames[index], 10000, this);
         }
      }

      if(!this.fixedMode) {
         this.xmlRequested = true;
         this.pageXmlNames = MagazineLibrary.getInstance().getPageDxPaths(this.pageIndex, this.spreadMode);
         if(this.pageXmlNames != null) {
            this.pageXmlDone = new boolean[this.pageXmlNames.length];
         }

         if(downloader != null && this.pageXmlNames != null) {
            for(int index = 0; index < this.pageXmlNames.length; ++index) {
               downloader.requestItem(this.pageXmlNames[index], 20000, this);
            }
         }
      }

   }

   // priority 30000 and up: tiles, 20000 and up: page XML, 10000 and up: page images
   @Override
   public void onDownloadFinished(String name, int priority, int result) {
      // A result of 0 marks an item done. Any other result only removes the loading indicator and
      // leaves the done flags unset.
      if(result == 0) {
         boolean ready = false;
         if(priority >= 30000) {
            // Tile results are ignored until tileNames exists.
            if(this.tileNames != null) {
               for(int index = 0; index < this.tileNames.length; ++index) {
                  if(name.equals(this.tileNames[index])) {
                     this.tileDone[index] = true;
                     boolean allDone = true;

                     for(int check = 0; check < this.tileDone.length; ++check) {
                        if(!this.tileDone[check]) {
                           allDone = false;
                           break;
                        }
                     }

                     // Once every tile is in, buildTileLevels runs if the page XML was requested;
                     // otherwise a load is started.
                     if(allDone) {
                        if(this.xmlRequested) {
                           this.buildTileLevels();
                        } else {
                           ready = true;
                        }
                     }
                     break;
                  }
               }
            }
         } else if(priority >= 20000) {
            for(int index = 0; index < this.pageXmlNames.length; ++index) {
               if(name.equals(this.pageXmlNames[index])) {
                  if(this.fixedMode) {
                     Log.d("ViewerViewForDx", "[onRequestReturn] : prepared pageXml[" + (index + 1) + "/" + this.pageXmlNames.length + "]=" + this.pageXmlNames[index]);
                  }

                  this.pageXmlDone[index] = true;
                  boolean allDone = true;

                  for(int check = 0; check < this.pageXmlDone.length; ++check) {
                     if(!this.pageXmlDone[check]) {
                        allDone = false;
                        break;
                     }
                  }

                  // The first layout may have built the regions before the page XML arrived.
                  if(allDone) {
                     this.buildRegions();
                  }

                  // Tile names are created once, from the XML file that just completed the set.
                  // With lv1, lv2 and lv3 partitions of 1, 2 and 4 there are 1 + 4 + 16 = 21
                  // names, ordered lv1, lv2, lv3.
                  if(allDone && this.tileNames == null) {
                     IssueDownloader downloader = appSettings.getController();
                     if(downloader != null) {
                        String path = String.format("%s/%s", appSettings.getContentPath(), name);
                        LevelImages levelImages = MagazineLibrary.getInstance().loadPageFile(path).getLevelImages();
                        if(levelImages != null) {
                           this.tileNames = new String[levelImages.getLevel1Partitions() * levelImages.getLevel1Partitions() + levelImages.getLevel2Partitions() * levelImages.getLevel2Partitions() + levelImages.getLevel3Partitions() * levelImages.getLevel3Partitions()];
                           int tileIndex = 0;

                           for(int column = 0; column < levelImages.getLevel1Partitions(); ++column) {
                              for(int row = 0; row < levelImages.getLevel1Partitions(); ++row) {
                                 String label = String.format("%slv1_%d_%d.%s", levelImages.getDirectory(), column, row, levelImages.getFileType());
                                 downloader.requestItem(label, 30000, this);
                                 this.tileNames[tileIndex] = label;
                                 ++tileIndex;
                              }
                           }

                           for(int column = 0; column < levelImages.getLevel2Partitions(); ++column) {
                              for(int row = 0; row < levelImages.getLevel2Partitions(); ++row) {
                                 String label = String.format("%slv2_%d_%d.%s", levelImages.getDirectory(), column, row, levelImages.getFileType());
                                 downloader.requestItem(label, 30000, this);
                                 this.tileNames[tileIndex] = label;
                                 ++tileIndex;
                              }
                           }

                           for(int column = 0; column < levelImages.getLevel3Partitions(); ++column) {
                              for(int row = 0; row < levelImages.getLevel3Partitions(); ++row) {
                                 String label = String.format("%slv3_%d_%d.%s", levelImages.getDirectory(), column, row, levelImages.getFileType());
                                 downloader.requestItem(label, 30000, this);
                                 this.tileNames[tileIndex] = label;
                                 ++tileIndex;
                              }
                           }

                           if(this.tileNames != null) {
                              this.tileDone = new boolean[this.tileNames.length];
                           }

                           // The full lv3 width multiplied by the number of XML files, one per
                           // page. With base 256 × 360, 4 lv3 partitions and 2 files, the page is
                           // 2048 × 1440.
                           this.pageBounds.set(0, 0, levelImages.getBasePixelWidth() * levelImages.getLevel3Partitions() * this.pageXmlNames.length, levelImages.getBasePixelHeight() * levelImages.getLevel3Partitions());
                           this.contentBounds.set(0, 0, this.pageBounds.width(), this.pageBounds.height());
                           this.viewBounds.set(0, 0, this.pageBounds.width(), this.pageBounds.height());
                        }
                     }
                  }
                  break;
               }
            }
         } else if(priority >= 10000) {
            for(int index = 0; index < this.imageNames.length; ++index) {
               if(name.equals(this.imageNames[index])) {
                  this.imageDone[index] = true;
                  boolean allDone = true;

                  for(int check = 0; check < this.imageDone.length; ++check) {
                     if(!this.imageDone[check]) {
                        allDone = false;
                        break;
                     }
                  }

                  if(allDone) {
                     ready = true;
                  }
                  break;
               }
            }
         }

         // Also clears suspended, so that the load actually starts.
         if(ready) {
            this.suspended = false;
            this.requestTileLoad();
         }
      } else {
         this.hideLoadingIndicator();
      }

   }

   /**
    * Also passed to video players created later by createRegionViews, so it must be set before
    * those views are built.
    */
   public void setMemoryListener(PanelListener memoryListener) {
      this.memoryListener = memoryListener;
   }

   public void setSwipeListener(ItemFilter swipeListener) {
      this.swipeListener = swipeListener;
   }

   public void setDragListener(HitTestable dragListener) {
      this.dragListener = dragListener;
   }

   public void setListener(NavigationListener listener) {
      this.listener = listener;
   }

   /**
    * Only marks the layout dirty. The fit happens in onLayout and overrides any pending rect, zoom
    * or scroll.
    */
   @Override
   public void scheduleFit(boolean animate) {
      this.pendingCenter = animate;
      this.layoutDirty = true;
      this.requestLayout();
   }

   /**
    * In fixed mode the highlight also tints the viewer background. A false value keeps the old
    * rects but turns drawing off.
    */
   @Override
   public void setHighlight(boolean highlight, Rect rect) {
      if(this.fixedMode) {
         if(highlight) {
            this.setBackgroundColor(DisplayUtils.orangeOverlay);
         } else {
            this.setBackgroundColor(Color.argb(0, 0, 0, 0));
         }
      }

      this.hasHighlight = highlight;
      if(highlight) {
         // A true highlight replaces the list with this single rect.
         this.highlightRects.clear();
         this.highlightRects.add(rect);
      }

      this.imageView.invalidate();
   }

   /**
    * Highlights regions matching both item id and label. If none matches the label, the last
    * region with that item id is used. A false highlight keeps the old rects but clears
    * hasHighlight.
    */
   @Override
   public void setLinkHighlight(boolean highlight, String itemId, String label) {
      this.hasHighlight = highlight;
      if(highlight && itemId != null && label != null) {
         this.highlightRects.clear();
         Rect lastRect = null;
         if(this.regions != null) {
            int size = this.regions.size();

            for(int index = 0; index < size; ++index) {
               Chapter region = this.regions.get(index);
               if(region.getItemId().equals(itemId)) {
                  lastRect = new Rect(region.getBounds());
                  if(region.getLabel().equals(label)) {
                     this.highlightRects.add(lastRect);
                  }
               }
            }
         }

         if(this.highlightRects.size() == 0 && lastRect != null) {
            this.highlightRects.add(lastRect);
         }
      }

      this.imageView.invalidate();
   }

   /**
    * Stops the playing state 1 (audio) overlays when audio is set and the playing state 2 (video)
    * overlays when video is set; true when any of them was playing.
    */
   @Override
   public boolean stopMedia(boolean audio, boolean video) {
      boolean active = false;
      if(!this.fixedMode && this.regionViews != null) {
         int size = this.regionViews.size();

         for(int index = 0; index < size; ++index) {
            SelectionOverlay overlay = this.regionViews.get(index);
            // Overlays in state 3 are never stopped here.
            switch(overlay.getState()) {
            case 1:
               if(audio && overlay.stopPlayback()) {
                  active = true;
               }
               break;
            case 2:
               if(video && overlay.stopPlayback()) {
                  active = true;
               }
               break;
            default:
               break;
            }
         }

         return active;
      } else {
         return active;
      }
   }

   /**
    * Maps page pixels to screen pixels: bitmapScale 0.5 at matrix scale 1.2 gives 0.6.
    */
   public float getEffectiveScale() {
      return this.scale * this.bitmapScale;
   }

   /**
    * While the current state is 2, a zoomed page is scheduled to fit again and stopMedia is called.
    * Region views exist only for page distances 0 and 1. Nothing else happens when state is
    * unchanged.
    */
   @Override
   public void setLoadState(int state, int distance) {
      this.pageDistance = distance;
      // This checks the state from before the call, so leaving state 2 also refits the page and
      // stops its media.
      if(this.displayState == 2) {
         if(!this.fitMode) {
            this.scheduleFit(false);
         }

         this.stopMedia(true, true);
      }

      if(this.pageDistance <= 1) {
         this.createRegionViews();
         this.updateRegionViews();
         if(this.displayBitmap != null) {
            this.setRegionViewsVisible(true);
         }
      } else {
         this.clearRegionViews();
      }

      // Downloads are re-requested only when the state actually changes.
      if(this.displayState != state) {
         if(this.fallbackBitmap == null && this.tileBitmap == null) {
            // The spinner appears only while neither bitmap exists; refreshBitmap or a failed
            // download removes it.
            this.showLoadingIndicator();
         }

         this.displayState = state;
         // The listener is removed before re-requesting. If any item of a kind is unfinished, all
         // items of that kind are requested again at pageDistance plus the kind's base: 10000 for
         // images, 20000 for page XML, 30000 for tiles.
         IssueDownloader downloader = appSettings.getController();
         if(downloader != null) {
            downloader.removeListener(this);
         }

         switch(state) {
         case 0:
            this.requestTileLoad();
            break;
         case 1:
            if(downloader != null) {
               if(this.imageDone != null) {
                  for(int index = 0; index < this.imageDone.length; ++index) {
                     if(!this.imageDone[index] && this.imageNames != null) {
                        for(int request = 0; request < this.imageNames.length; ++request) {
                           downloader.requestItem(this.imageNames[request], this.pageDistance + 10000, this);
                        }
                        break;
                     }
                  }
               }

               this.requestTileLoad();
            } else {
               this.requestTileLoad();
            }
            break;
         case 2:
            if(downloader != null) {
               if(this.imageDone != null) {
                  for(int index = 0; index < this.imageDone.length; ++index) {
                     if(!this.imageDone[index] && this.imageNames != null) {
                        for(int request = 0; request < this.imageNames.length; ++request) {
                           downloader.requestItem(this.imageNames[request], this.pageDistance + 10000, this);
                        }
                        break;
                     }
                  }
               }

               if(this.pageXmlDone != null) {
                  for(int index = 0; index < this.pageXmlDone.length; ++index) {
                     if(!this.pageXmlDone[index] && this.pageXmlNames != null) {
                        for(int request = 0; request < this.pageXmlNames.length; ++request) {
                           downloader.requestItem(this.pageXmlNames[request], this.pageDistance + 20000, this);
                        }
                        break;
                     }
                  }
               }

               if(this.tileDone != null) {
                  for(int index = 0; index < this.tileDone.length; ++index) {
                     if(!this.tileDone[index] && this.tileNames != null) {
                        for(int request = 0; request < this.tileNames.length; ++request) {
                           downloader.requestItem(this.tileNames[request], this.pageDistance + 30000, this);
                        }
                        break;
                     }
                  }
               }

               this.requestTileLoad();
            } else {
               // Without a downloader, tile levels are built straight from the content already on
               // disk.
               if(this.xmlRequested) {
                  this.buildTileLevels();
               }

               this.requestTileLoad();
            }
            break;
         default:
            break;
         }

      }
   }

   public ImageView.ScaleType getScaleType() {
      return this.scaleType;
   }

   @Override
   public String[] getImagePaths() {
      return this.imageNames;
   }

   /**
    * Releases each overlay, removes its view from the layout and nulls the list, so
    * createRegionViews can build a fresh set later.
    */
   public void clearRegionViews() {
      if(!this.fixedMode && this.regionViews != null) {
         int size = this.regionViews.size();

         for(int index = 0; index < size; ++index) {
            SelectionOverlay overlay = this.regionViews.get(index);
            overlay.release();
            this.removeView(overlay.getOverlayView());
            overlay.setOverlayView(null);
         }

         this.regionViews.clear();
         this.regionViews = null;
      }

   }

   /**
    * A new rect each call, sized to the image view's current width and height.
    */
   @Override
   public Rect getContentRect() {
      Rect bounds = new Rect(0, 0, 0, 0);
      bounds.set(0, 0, this.imageView.getWidth(), this.imageView.getHeight());
      return bounds;
   }

   /**
    * Reports the state actually shown, which can lag the state requested through setLoadState.
    */
   @Override
   public int getState() {
      return this.bitmapState;
   }

   @Override
   public boolean isFitted() {
      return this.fitMode;
   }

   /**
    * Creates the scroll overlay on first use, even in fixed mode where setPage does not add one.
    */
   @Override
   public void showScrollIndicator() {
      if(this.overlayView == null) {
         this.overlayView = new ScrollOverlayView(this, this.getContext());
         this.overlayView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
         this.addView(this.overlayView);
      }

      this.overlayView.show();
   }

   @Override
   public void fadeScrollIndicator() {
      if(this.overlayView != null) {
         this.overlayView.fadeOut();
      }

   }

   /**
    * Applies the pending fit, rect zoom, focus zoom and drag offset in that order. Each earlier
    * step clears the requests it overrides. On the first layout it also builds regions and region
    * views.
    */
   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // Until a drawable and one of the two bitmaps exist, pending requests stay queued for a
      // later layout.
      if(this.imageView.getDrawable() != null && (this.fallbackBitmap != null || this.tileBitmap != null)) {
         boolean moved = false;
         if(this.layoutDirty) {
            this.fitToView(this.pendingCenter);
            this.layoutDirty = false;
            this.rectPending = false;
            this.scrollPending = false;
            this.pendingFocus.set(0.0F, 0.0F);
            this.offsetPending = false;
            this.scrollOffset.set(0.0F, 0.0F);
            moved = true;
         }

         if(this.rectPending) {
            this.zoomToRect(this.pendingRect, this.pendingCenter);
            this.layoutDirty = false;
            this.rectPending = false;
            this.scrollPending = false;
            this.pendingFocus.set(0.0F, 0.0F);
            this.offsetPending = false;
            this.scrollOffset.set(0.0F, 0.0F);
            moved = true;
         }

         // A focus zoom can still run after a rect zoom or a fit only if it was scheduled again
         // after they cleared it. The drag offset is applied afterward.
         if(this.scrollPending) {
            this.zoomAt(this.pendingScale, this.pendingFocus, this.pendingCenter);
            this.scrollPending = false;
            this.pendingFocus.set(0.0F, 0.0F);
            moved = true;
         }

         if(this.offsetPending) {
            this.applyScroll();
            this.offsetPending = false;
            this.scrollOffset.set(0.0F, 0.0F);
            moved = true;
         }

         if(this.pageDistance <= 1 && moved) {
            this.updateRegionViews();
            this.setRegionViewsVisible(true);
         }
      }

      // The first layout builds regions, and region views when the page is near. Later layouts
      // that change size run layoutRunnable instead.
      if(!this.fixedMode) {
         if(!this.initialized) {
            this.initialized = true;
            this.buildRegions();
            if(this.pageDistance <= 1) {
               this.createRegionViews();
            }
         } else if(changed) {
            this.layoutRunnable.run();
         }
      }

   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean handled = true;
      if(!this.inputLocked) {
         if(MotionEvent.ACTION_UP == (MotionEvent.ACTION_MASK & event.getAction())) {
            if(this.dragging) {
               if(this.dragListener != null) {
                  this.dragListener.onScrollFinished();
               }

               if(!this.fitMode) {
                  // If a drag offset has not yet been applied, the snap back is left to
                  // applyScroll. Otherwise the correction is queued as an offset and animated from
                  // the old position.
                  if(this.offsetPending) {
                     this.snapPending = true;
                  } else {
                     Point scroll = new Point(this.imageView.getScrollX(), this.imageView.getScrollY());
                     Point corrected = this.computeScrollCorrection(scroll, this.scale);
                     if(corrected != null) {
                        this.scrollByOffset(corrected.x - scroll.x, corrected.y - scroll.y);
                        this.animateBack(scroll, corrected);
                     }
                  }
               }
            } else {
               this.fadeScrollIndicator();
            }
         }

         if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            if(!this.fixedMode && (this.fallbackBitmap != null || this.tileBitmap != null)) {
               // The touch point and image scroll, with the effective scale, go through
               // DisplayUtils.cellIndex to give the page point that findRegionAt checks against
               // region bounds.
               this.selectedRegion = this.findRegionAt(DisplayUtils.cellIndex(event.getX() + this.getLeft(), this.imageView.getScrollX() - this.getLeft(), this.getEffectiveScale()), DisplayUtils.cellIndex(event.getY() + this.getTop(), this.imageView.getScrollY() - this.getTop(), this.getEffectiveScale()));
            }

            this.touchStart.set(this.imageView.getScrollX(), this.imageView.getScrollY());
         }

         // Returns the gesture handler's result, or false when there is no handler. Locked input
         // returns true.
         handled = false;
         if(this.gestureHandler != null) {
            handled = this.gestureHandler.handleTouch(event);
         }
      }

      return handled;
   }
}

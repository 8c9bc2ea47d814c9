/*
 * Shows page thumbnails in two tabbed grids, one for all pages and one for bookmarked pages.
 * onCreate reads the sheet number, sets up the tabs and calls reloadGrids. reloadGrids derives the
 * column count from the screen width and fills pageOrder and bookmarkOrder, which map grid
 * positions to page indices, with -1 for padding slots. When page direction is 1, each row is
 * mirrored so pages run right to left. reloadGrids runs again on configuration change, and the two
 * ThumbnailGridAdapter instances receive this activity with modes 1 and 2.
 */
package jp.co.dalvozo.mcmagazine;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.dalvozo.mcmagazine.db.MagazineDatabase;
import jp.co.dalvozo.mcmagazine.issue.Region;
import jp.co.dalvozo.ui.DisplayUtils;

public class ThumbnailGridActivity extends TabActivity {
	
	/** The app instance. */
	static AppSettings appInstance = null;
	
	/**
	 * Created on the main thread during construction; loadThumbnail posts bitmap updates through
	 * it so views change on that thread.
	 */
	private Handler handler = new Handler();
	private TabHost tabHost = null;
	private GridView pagesGrid = null;
	private GridView bookmarksGrid = null;
	
	/** The page order. */
	int[] pageOrder = null;
	
	/** The bookmark order. */
	int[] bookmarkOrder = null;
	
	/** The initially selected grid position. */
	private int selectedPosition = 0;
	
	/** The sheet number. */
	int sheetNumber = 0;
	
	/** The thumbnail bitmap. */
	Bitmap thumbnailBitmap = null;

	/**
	 * Rounds up to whole rows only in direction 1, so mirrored rows stay aligned; 10 pages with 4
	 * columns gives 10 % 4 = 2, and 2 more slots make 12. Relies on columnCount having been set by
	 * reloadGrids.
	 */
	private int adjustToColumns(int pageCount) {
		// pad the page count to whole rows if the order is reversed
		if (MagazineLibrary.getInstance().getPageDirection() == 1) {
			if (pageCount % columnCount != 0) {
				pageCount += columnCount - pageCount % columnCount;
			}
		}
		return pageCount;
	}

	/**
	 * Joins the 1-based page numbers of the regions with "  -  ". In direction 1 each number is
	 * inserted at the front, so regions at indices 2 and 3 read "4  -  3" instead of "3  -  4".
	 */
	String buildPageLabel(ArrayList entries) {
	    StringBuilder label = new StringBuilder();
	    Iterator iterator = entries.iterator();
	    for (int i = 0; iterator.hasNext(); ++i) {
	        Region r = (Region) iterator.next();
	        if (MagazineLibrary.getInstance().getPageDirection() == 1) {
	            if (i != 0) {
	                label.insert(0, "  -  ");
	            }
	            label.insert(0, MagazineLibrary.getInstance().findPageIndex(r.getId(), false) + 1);
	        } else {
	            if (i != 0) {
	                label.append("  -  ");
	            }
	            label.append(MagazineLibrary.getInstance().findPageIndex(r.getId(), false) + 1);
	        }
	    }
	    return label.toString();
	}

	private void setupTabs(TabHost tabHost) {
	    TabHost.TabSpec pagesTab = tabHost.newTabSpec("First");
	    pagesTab.setIndicator(getString(StringRes.mrsw_thumbnail_grid), getResources().getDrawable(DrawableRes.mrsw_menu_thumbnail));
	    pagesTab.setContent(IdRes.mrsw_activity_thumbnailgrid_girdview_thumbnails);
	    tabHost.addTab(pagesTab);

	    TabHost.TabSpec bookmarksTab = tabHost.newTabSpec("Second");
	    bookmarksTab.setIndicator(getString(StringRes.mrsw_thumbnail_bookmark), getResources().getDrawable(DrawableRes.mrsw_menu_bookmark));
	    bookmarksTab.setContent(IdRes.mrsw_activity_thumbnailgrid_girdview_bookmarks);
	    tabHost.addTab(bookmarksTab);
	    
	    tabHost.setCurrentTabByTag("First");

	    TabWidget tabs = getTabWidget();
	    int i = 0;
	    int count = tabs.getChildCount();
	    while (i < count) {
			// Each tab indicator is given a height of 48 scaled by screen density.
			tabs.getChildTabViewAt(i).getLayoutParams().height = DisplayUtils.scaleByDensity(48);
			i++;
	    }
	}

	/**
	 * Load thumbnail.
	 * 
	 * @param id the id
	 * @param imgView the img view
	 */
	void loadThumbnail(String id, ImageView imgView) {
		// The id must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException.
		imgView.setId(Integer.valueOf(id));

		String src = MagazineLibrary.getInstance().getPageDxPath(id);
		if (!TextUtils.isEmpty(src)) {
			// Size arguments of 512 by 512 are passed to loadScaledBitmap; a null result leaves
			// the view unchanged.
			Bitmap bitmap = MagazineLibrary.getInstance().loadScaledBitmap(appInstance.getContentPath(), src, 512, 512);
			if (bitmap != null) {
				handler.post(new ThumbnailImageUpdater(this, imgView, bitmap));
			}
		}
	}

	private void fillPageIndices(int[] array) {
	    int i = 0;
	    if (MagazineLibrary.getInstance().getPageDirection() == 1) {
	        while (i < array.length) {
	            // Mirrors each row. With 4 columns, positions 0 to 3 become 3, 2, 1, 0, and
	            // position 5 becomes 4 + (4 - 1 - 1) = 6.
	            array[i] = i / columnCount * columnCount + (columnCount - i % columnCount - 1);
	            ++i;
	        }
	    } else {
	        while (i < array.length) {
	            array[i] = i;
	            ++i;
	        }
	    }
	    // The sheet number (0-based, as the viewer sends it) is the grid position. This runs for
	    // both arrays with the same result.
	    selectedPosition = sheetNumber;
	}

	/**
	 * Apply indices.
	 * 
	 * @param array the array
	 * @param pages the pages
	 */
	private void mapIndices(int[] array, List pages) {
		int listSize = pages.size();
		for (int i = 0; i < array.length; i++) {
			if (array[i] >= listSize) {
				array[i] = -1; // empty slot
				continue;
			}
			// Swaps each position for the bookmarked page index at that list slot. With 3
			// bookmarks, 4 columns and direction 1, the order 3, 2, 1, 0 becomes -1, b2, b1, b0.
			array[i] = (Integer) pages.get(array[i]);
		}
	}
	
	/**
	 * Sets the item visibility.
	 * 
	 * @param position the position
	 * @param holder the holder
	 * 
	 * @return true, if successful
	 */
	boolean setItemVisibility(int position, ThumbnailViewHolder holder) {
		boolean isVisible = true;
		// The total page count bounds every position, so padding and out-of-range positions hide
		// both images and the label.
		int limit = MagazineLibrary.getInstance().getPageCount(true);
		if ((position < 0) || (position >= limit)) {
			holder.leftImage.setVisibility(View.INVISIBLE);
			holder.rightImage.setVisibility(View.INVISIBLE);
			holder.label.setVisibility(View.INVISIBLE);
			isVisible = false;
		} else {
			holder.leftImage.setVisibility(View.VISIBLE);
			holder.rightImage.setVisibility(View.VISIBLE);
			holder.label.setVisibility(View.VISIBLE);
		}
		return isVisible;
	}
	
	private void showWithAnimation() {
	    if (appInstance.isWatermarkEnabled()) {
	        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(appInstance.getWatermarkImagePath()));
	        drawable.setTileModeX(Shader.TileMode.REPEAT);
	        drawable.setTileModeY(Shader.TileMode.REPEAT);

	        View view = this.findViewById(IdRes.mrsw_activity_thumbnailgrid_view_watermarkingimage);
	        view.setDrawingCacheEnabled(true);
	        view.setBackgroundDrawable(drawable);
	    }
	    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), AnimationRes.mrsw_activity_open_enter);
	    animation.setAnimationListener(new ThumbnailAnimationListener(this));
	    // Animates the whole tab host; ThumbnailAnimationListener receives the animation's events.
	    tabHost.startAnimation(animation);
	}

	/**
	 * Clear and close.
	 */
	final void clearAndClose() {
	    // Drops the view references before finishing.
	    tabHost = null;
	    bookmarksGrid = null;
	    pagesGrid = null;
	    finish();
	}
	
	/**
	 * Set by reloadGrids; adjustToColumns and fillPageIndices read it, so they must run after it
	 * is computed.
	 */
	private int columnCount;

	private void reloadGrids() {
		// Masks out the screen size bucket from the other screenLayout bits.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// For example, 800 px at density 2.0 is 400 dp; with 150 dp icons, 400 / 150 = 2.67
		// truncates to 2 columns.
		int iconWidth = (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? 260 : 150;
		columnCount = (int) ((dm.widthPixels / dm.density) / iconWidth);

		pageOrder = new int[adjustToColumns(MagazineLibrary.getInstance().getPageCount(true))];
		fillPageIndices(pageOrder);

		ArrayList<Integer> bookmark = new ArrayList<Integer>();
		Cursor bookmarkCursor = MagazineDatabase.getBookmarkDao().findBookmarks(appInstance.getContentId());
		try {
			boolean available  = bookmarkCursor.moveToFirst();
			while(available) {
				// Page ids from the "_page_id" column become page indices; a page bookmarked twice
				// is listed once, in cursor order.
				int pageIndex = MagazineLibrary.getInstance().findPageIndex(bookmarkCursor.getString(bookmarkCursor.getColumnIndex("_page_id")), true);
				if (!bookmark.contains(pageIndex)) {
					bookmark.add(pageIndex);
				}
				available = bookmarkCursor.moveToNext();
			}
		} finally {
			if(bookmarkCursor != null) {
				bookmarkCursor.close();
			}
		}
		bookmarkOrder = new int[adjustToColumns(bookmark.size())];
		fillPageIndices(bookmarkOrder);
		mapIndices(bookmarkOrder, bookmark);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		reloadGrids();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(LayoutRes.mrsw_activity_thumbnailgrid);
		
		appInstance = AppSettings.getInstance();
		if (appInstance.getSettings() != null) {
			appInstance.getSettings().applyOrientation(this, appInstance.getSettings().getDirection());
		}

		Intent intent = getIntent();
		// Defaults to sheet 0 when the intent carries no sheet number.
		sheetNumber = intent.getIntExtra("jp.co.dalvozo.mcmagazine.intent.extra.SHEET_NUMBER", 0);

		tabHost = getTabHost();
		setupTabs(tabHost);

		// Must come before the adapters are set so both order arrays and columnCount exist.
		reloadGrids();

		pagesGrid = (GridView)findViewById(IdRes.mrsw_activity_thumbnailgrid_girdview_thumbnails);
		pagesGrid.setAdapter(new ThumbnailGridAdapter(this, this, 1));
		pagesGrid.setBackgroundResource(DrawableRes.mrsw_background_tile_b);
		pagesGrid.setFastScrollEnabled(true);

		bookmarksGrid = (GridView)findViewById(IdRes.mrsw_activity_thumbnailgrid_girdview_bookmarks);
		bookmarksGrid.setAdapter(new ThumbnailGridAdapter(this, this, 2));
		bookmarksGrid.setBackgroundResource(DrawableRes.mrsw_background_tile_b);
		bookmarksGrid.setFastScrollEnabled(true);
		
		// selectedPosition holds a grid position, here taken from the sheet number.
		pagesGrid.setSelection(selectedPosition);

		showWithAnimation();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed so the references are cleared before the activity finishes.
			clearAndClose();
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}

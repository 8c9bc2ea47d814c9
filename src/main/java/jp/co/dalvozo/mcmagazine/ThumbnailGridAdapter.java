/*
 * Supplies grid rows, one per sheet, taking sheet numbers from the activity's pageOrder (mode 1)
 * or bookmarkOrder (mode 2). Each row keeps a ThumbnailViewHolder as its tag, with touch listeners
 * attached once when the row is first inflated. getView highlights the activity's current sheet
 * and checks setItemVisibility. It then loads one or two thumbnails and a label, from page paths
 * for content format 2 or from section regions otherwise. The page direction decides which image
 * gets the first page.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dalvozo.mcmagazine.issue.Region;
import jp.co.dalvozo.mcmagazine.metadata.PageDetail;
import jp.co.dalvozo.ui.DisplayUtils;

class ThumbnailGridAdapter extends BaseAdapter
{
	final ThumbnailGridActivity activity;

	private final LayoutInflater inflater;
	/**
	 * Overwritten on every getView call, so it only refers to the row being bound at that moment.
	 */
	private ThumbnailViewHolder holder;
	// 1: page thumbnails, 2: bookmark thumbnails
	private int mode;

	public ThumbnailGridAdapter(final ThumbnailGridActivity activity, final Context context, final int mode)
	{
		super();

		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mode = mode;
	}

	/**
	 * Rows never take list clicks, so taps reach only the PageTouchListeners on the images.
	 */
	@Override
	public boolean isEnabled(final int position) { return false; }

	@Override
	public int getCount() {
		// Any mode other than 1 or 2 gives an empty grid.
		int count = 0;

		if (mode == 1) {
			count = activity.pageOrder.length;
		} else if (mode == 2) {
			count = activity.bookmarkOrder.length;
		}

		return count;
	}

	@Override
	public Object getItem(final int position) {
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		// Recycled rows reuse their tagged holder, so each image gets only one listener.
		if (convertView == null) {
			convertView = inflater.inflate(LayoutRes.mrsw_activity_thumbnailgrid_item, null);

			holder = new ThumbnailViewHolder(activity);
			holder.leftImage = (ImageView) convertView.findViewById(IdRes.mrsw_activity_thumbnailgrid_item_imageview_left);
			holder.leftImage.setOnTouchListener(new PageTouchListener(activity));
			holder.rightImage = (ImageView) convertView.findViewById(IdRes.mrsw_activity_thumbnailgrid_item_imageview_right);
			holder.rightImage.setOnTouchListener(new PageTouchListener(activity));
			holder.label = (TextView) convertView.findViewById(IdRes.mrsw_activity_thumbnailgrid_item_textview);

			convertView.setTag(holder);
		}
		else {
			holder = (ThumbnailViewHolder) convertView.getTag();
		}

		int sheetNumber = 0;

		if (mode == 1) {
			sheetNumber = activity.pageOrder[position];
		} else if (mode == 2) {
			sheetNumber = activity.bookmarkOrder[position];
		}

		// The labelled block lets break Row skip the remaining binding while still returning the
		// view.
		Row:
		{
			if (sheetNumber == activity.sheetNumber) {
				convertView.setBackgroundColor(DisplayUtils.orangeOverlay);
			}
			else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			// When this returns false, the row keeps only its background.
			if (!activity.setItemVisibility(sheetNumber, holder)) {
				break Row;
			}

			// In this format, the page count comes from the number of paths. For example, two
			// paths with leftPageIndex 10 load pages 10 and 11, and the label reads as both page
			// numbers joined by " - ".
			if (ThumbnailGridActivity.appInstance.getContentFormat() == 2) {
				String suffix = "";

				if (mode == 1) {
					// " *" marks a bookmarked sheet, and only in page mode.
					if (ReadingLog.getBookmarkIconRes(sheetNumber, true) == DrawableRes.mrsw_menu_bookmark_active) {
						suffix = " *";
					}
				}

				final String pagePaths[] = MagazineLibrary.getInstance().getPageDxPaths(sheetNumber, true);
				final int leftPageIndex = MagazineLibrary.getInstance().toPageIndex(sheetNumber, true);

				if (pagePaths.length == 1) {
					final PageDetail leftPageDetail = MagazineLibrary.getInstance().loadPageData(leftPageIndex);

					// With direction 1, the first page goes into the right image. A single page is
					// centred and the unused image is hidden.
					if (MagazineLibrary.getInstance().getPageDirection() == 1) {
						activity.loadThumbnail(leftPageDetail.getId(), holder.rightImage);
						holder.rightImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
						holder.leftImage.setVisibility(View.GONE);
					}
					else {
						activity.loadThumbnail(leftPageDetail.getId(), holder.leftImage);
						holder.leftImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
						holder.rightImage.setVisibility(View.GONE);
					}
					holder.label.setText(String.format("%d%s", leftPageDetail.getPageNumber(), suffix));
				} else if (pagePaths.length == 2) {
					final PageDetail leftPageDetail = MagazineLibrary.getInstance().loadPageData(leftPageIndex);
					final PageDetail rightPageDetail = MagazineLibrary.getInstance().loadPageData(leftPageIndex + 1);

					if (MagazineLibrary.getInstance().getPageDirection() == 1) {
						activity.loadThumbnail(leftPageDetail.getId(), holder.rightImage);
						// FIT_START on the right image and FIT_END on the left push both pages
						// toward the middle, so the spread meets at the gutter.
						holder.rightImage.setScaleType(ImageView.ScaleType.FIT_START);
						activity.loadThumbnail(rightPageDetail.getId(), holder.leftImage);
						holder.leftImage.setScaleType(ImageView.ScaleType.FIT_END);
					}
					else {
						activity.loadThumbnail(leftPageDetail.getId(), holder.leftImage);
						holder.leftImage.setScaleType(ImageView.ScaleType.FIT_END);
						activity.loadThumbnail(rightPageDetail.getId(), holder.rightImage);
						holder.rightImage.setScaleType(ImageView.ScaleType.FIT_START);
					}
					holder.label.setText(String.format("%d - %d%s", leftPageDetail.getPageNumber(), rightPageDetail.getPageNumber(), suffix));
				}
				// Path counts other than 1 or 2 set neither images nor label.
				break Row;
			}

			// Other formats take the pages from the sheet's section regions.
			final ArrayList<Region> pages = MagazineLibrary.getInstance().getSectionItems(sheetNumber);

			// Sizes other than 1 or 2 load no images, but the label below is still set.
			switch (pages.size()) {
				case 1:
					if (MagazineLibrary.getInstance().getPageDirection() == 1) {
						activity.loadThumbnail(pages.get(0).getId(), holder.rightImage);
						holder.rightImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
						holder.leftImage.setVisibility(View.GONE);
					}
					else {
						activity.loadThumbnail(pages.get(0).getId(), holder.leftImage);
						holder.leftImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
						holder.rightImage.setVisibility(View.GONE);
					}
					break;
				case 2:
					if (MagazineLibrary.getInstance().getPageDirection() == 1) {
						activity.loadThumbnail(pages.get(0).getId(), holder.rightImage);
						holder.rightImage.setScaleType(ImageView.ScaleType.FIT_START);
						activity.loadThumbnail(pages.get(1).getId(), holder.leftImage);
						holder.leftImage.setScaleType(ImageView.ScaleType.FIT_END);
					}
					else {
						activity.loadThumbnail(pages.get(0).getId(), holder.leftImage);
						holder.leftImage.setScaleType(ImageView.ScaleType.FIT_END);
						activity.loadThumbnail(pages.get(1).getId(), holder.rightImage);
						holder.rightImage.setScaleType(ImageView.ScaleType.FIT_START);
					}
					break;
			}

			String suffix = "";

			if (mode == 1) {
				if (ReadingLog.getBookmarkIconRes(sheetNumber, true) == DrawableRes.mrsw_menu_bookmark_active) {
					suffix = " *";
				}
			}

			// The label text comes from the activity's buildPageLabel for the same regions.
			holder.label.setText(String.format("%s%s", activity.buildPageLabel(pages), suffix));
		}

		return convertView;
	}
}

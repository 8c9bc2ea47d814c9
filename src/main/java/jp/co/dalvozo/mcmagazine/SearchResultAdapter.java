/*
 * List adapter for search hits held in SearchActivity.results. Each row shows a thumbnail, plus
 * the hit's label with the search text highlighted. Hidden text views in the row keep the page id,
 * author and summary so that the click listener can read them back. Row views are reused through a
 * ThumbnailHolder tag that points to a SearchItemHolder.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.dalvozo.mcmagazine.export.ArticleEntry;

class SearchResultAdapter extends BaseAdapter {
	
    private final LayoutInflater inflater;
    final SearchActivity activity;
	
    public SearchResultAdapter(SearchActivity activity, Context context) {
        super();
        this.activity = activity;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reads the activity's list on each call, so a new results list is seen only after
        // notifyDataSetChanged or a new adapter.
        return activity.results.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ThumbnailHolder holder = null;
    	SearchItemHolder item = null;
    	
    	// A new row is inflated and its holders are tagged only when there is no recycled view; a
    	// recycled view reuses both holders from its tags.
    	if (convertView == null) {
    		// コンテナ
            convertView = inflater.inflate(LayoutRes.mrsw_activity_search_item, null);
            
            holder = new ThumbnailHolder(activity);
            holder.thumbnail = (ImageView) convertView.findViewById(IdRes.mrsw_activity_search_list_item_imageview);
            holder.container = (LinearLayout) convertView.findViewById(IdRes.mrsw_activity_search_list_item_layout);
            
            // コンテナ内の表示項目
            item = new SearchItemHolder(activity);
        	item.titleView         = (TextView) convertView.findViewById(IdRes.mrsw_activity_search_list_item_textview_title);
        	item.pageView          = (TextView) convertView.findViewById(IdRes.mrsw_activity_search_list_item_textview_page);
        	item.assetIdView       = (TextView) convertView.findViewById(IdRes.mrsw_activity_search_list_item_textview_assetid);
        	item.rangeIdView       = (TextView) convertView.findViewById(IdRes.mrsw_activity_search_list_item_textview_rangeid);
        	item.beginPositionView = (TextView) convertView.findViewById(IdRes.mrsw_activity_search_list_item_textview_beginposition);
        	item.endPositionView   = (TextView) convertView.findViewById(IdRes.mrsw_activity_search_list_item_textview_endposition);
        	
        	holder.container.setTag(item);
        	convertView.setTag(holder);
            
        } else {
        	holder = (ThumbnailHolder) convertView.getTag();
        	item = (SearchItemHolder) holder.container.getTag();
        }

		final ArticleEntry entry = (ArticleEntry) getItem(position);
		// The thumbnail path is looked up by the article title, which also serves as the page id
		// below.
		final String thumbPath = MagazineLibrary.getInstance().getPageDxPath(entry.getArticle().getTitle());
		
        // サムネイル
		if (!TextUtils.isEmpty(thumbPath)) {
			// The image is loaded scaled to 120 by 120 from the content path of the shared app
			// instance.
			Bitmap bitmap = MagazineLibrary.getInstance().loadScaledBitmap(SearchActivity.appInstance.getContentPath(), thumbPath, 120, 120);
			
			// INVISIBLE rather than GONE keeps the image space, so rows with and without
			// thumbnails line up.
			if (bitmap == null) {
				// 非表示（レイアウトを変化させない）
				holder.thumbnail.setVisibility(View.INVISIBLE);
			}
			else {
				holder.thumbnail.setVisibility(View.VISIBLE);
				// The ImageView gets a mutable RGB_565 copy, and the loaded bitmap is then
				// recycled, since only the copy stays on screen.
				holder.thumbnail.setImageBitmap(bitmap.copy(Bitmap.Config.RGB_565, true));
				bitmap.recycle();
			}
		} else {
			holder.thumbnail.setVisibility(View.INVISIBLE);
		}

        final String htmlColor = "White";
        final String replaceColor = "Red";
        
        // Each literal, case-sensitive match of the search text ends the white font and opens a
        // red, big, bold span. For label "abc news" and query "news" this gives white "abc ", a
        // red bold "news", and an empty white font.
        Spanned labelText = Html.fromHtml(
        		String.format("<font color=\"%s\">%s</font>",
            	htmlColor,
            	entry.getLabel().replace(
                	activity.searchField.getText(),
                	String.format("</font><font color=\"%s\"><big><b>%s</b></big></font><font color=\"%s\">",
                	replaceColor,
                	activity.searchField.getText(),
                	htmlColor))));
		
		// コンテナ内の表示項目
		item.pageId            = entry.getArticle().getTitle();
		item.titleView.setText(labelText);
		
		// The index is stored as text, but its view is hidden below.
		int pageIndex = MagazineLibrary.getInstance().findPageIndexById(entry.getArticle().getTitle());
		item.pageView.setText(String.valueOf(pageIndex));
		item.assetIdView.setText(entry.getArticle().getAuthor());
		item.rangeIdView.setText(entry.getArticle().getSummary());
		
		// 非表示にしたい項目
		item.pageView.setVisibility(View.GONE);
		item.assetIdView.setVisibility(View.GONE);
		item.rangeIdView.setVisibility(View.GONE);
		item.beginPositionView.setVisibility(View.GONE);
		item.endPositionView.setVisibility(View.GONE);
		
		return convertView;
    }
    
}

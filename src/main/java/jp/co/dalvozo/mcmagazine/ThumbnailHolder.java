/*
 * Row holder for a search result, kept as the row view's tag: the thumbnail image and the
 * container whose tag holds the SearchItemHolder.
 */
package jp.co.dalvozo.mcmagazine;

import android.widget.ImageView;
import android.widget.LinearLayout;

class ThumbnailHolder {
	
	final SearchActivity activity;
	
	ThumbnailHolder(SearchActivity activity) {
		this.activity = activity;
	}

	ImageView thumbnail;
	
	LinearLayout container;

}

/*
 * Per-row view holder for search results, stored as the container's tag; its hidden text views and
 * pageId carry the ids that SearchItemClickListener reads back.
 */
package jp.co.dalvozo.mcmagazine;

import android.widget.TextView;

class SearchItemHolder {
	
	final SearchActivity activity;
	
	SearchItemHolder(SearchActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Title
	 */
	TextView titleView;

	/**
	 * Page
	 */
	TextView pageView;

	/**
	 * AssetId
	 */
	TextView assetIdView;

	/**
	 * RangeId
	 */
	TextView rangeIdView;
	
	/**
	 * BeginPosition
	 */
	TextView beginPositionView;
	
	/**
	 * EndPosition
	 */
	TextView endPositionView;
	
	/**
	 * PageId
	 */
	String pageId;

}

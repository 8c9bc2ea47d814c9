/*
 * Returns a picked search hit to the caller: it builds an Intent with page, asset and range ids,
 * sets RESULT_OK and closes the search screen.
 */
package jp.co.dalvozo.mcmagazine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
	
	final SearchActivity activity;
	
	SearchItemClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int index, long id) {
		
		// The tags are set by SearchResultAdapter.getView, with the row tag holding a
		// ThumbnailHolder and its container tag holding a SearchItemHolder, whose hidden views
		// carry the ids.
		final ThumbnailHolder holder = (ThumbnailHolder) v.getTag();
		final SearchItemHolder item = (SearchItemHolder) holder.container.getTag();
		
		Intent intent = new Intent();
		intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.PAGE_ID",  item.pageId);
		intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.ASSET_ID", item.assetIdView.getText());
		intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.RANGE_ID", item.rangeIdView.getText());
		
		activity.setResult(Activity.RESULT_OK, intent);
		activity.clearAndClose();
	}
	
}

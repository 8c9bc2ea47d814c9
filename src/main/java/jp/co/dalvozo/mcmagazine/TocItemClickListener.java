/*
 * Returns the picked table-of-contents entry: it takes the page id from the row's tagged TextView,
 * sets it as RESULT_OK with an Intent and finishes.
 */
package jp.co.dalvozo.mcmagazine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class TocItemClickListener implements AdapterView.OnItemClickListener {
	
	final TableOfContentsActivity activity;

	
	TocItemClickListener(TableOfContentsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        // TocAdapter.getView sets this tag to the hidden page TextView, and the cast depends on
        // it.
        TextView textview = (TextView) v.getTag();
        
        Intent intent = new Intent();
        intent.putExtra("jp.co.dalvozo.mcmagazine.intent.extra.PAGE_ID", textview.getText().toString());
        
        activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
	
}

/*
 * Builds the table-of-contents rows from MagazineLibrary once, in the constructor. Content format
 * 2 uses navigation articles, and any other format uses chapter index entries with colors and
 * parent ids. getView builds a new row for each call. For formats other than 2, color bars for the
 * ancestors come first, then the item layout. The row is tagged with a hidden TextView that holds
 * the page id, which TocItemClickListener reads.
 */
package jp.co.dalvozo.mcmagazine;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.dalvozo.mcmagazine.issue.IndexEntry;
import jp.co.dalvozo.mcmagazine.metadata.Article;
import jp.co.dalvozo.ui.DisplayUtils;

class TocAdapter extends BaseAdapter {

    /**
     * Filled only in the constructor, in the map's iteration order, so later library changes need
     * a new adapter.
     */
    private List items;
    private Context context;
    private final LayoutInflater inflater;
    final TableOfContentsActivity activity;
    
    public TocAdapter(TableOfContentsActivity activity, Context context) {
		super();

		this.activity = activity;
		this.context = context;
        items = new ArrayList();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (TableOfContentsActivity.appInstance.getContentFormat() == 2) {
        	// Navigation articles give the title and the summary as page id; the colors and parent
        	// id are empty, so the rows fall back to white and black.
        	for (Map.Entry entry : (Set<Map.Entry>) MagazineLibrary.getInstance().buildNavigation().getEntries().entrySet()) {
        		this.items.add(new TocItem(
    				activity,
    				((Article) entry.getValue()).getTitle(),
    				"",
    				"",
    				((Article) entry.getValue()).getSummary(),
    				""));
        	}
        }
        else {
        	// Chapter entries give the title, text color, background color, page and parent id.
        	for (Map.Entry entry : (Set<Map.Entry>) MagazineLibrary.getInstance().getChapters().getEntries().entrySet()) {
        		this.items.add(new TocItem(
        			activity,
        			((IndexEntry) entry.getValue()).getTitle(),
        			((IndexEntry) entry.getValue()).getColor(),
        			((IndexEntry) entry.getValue()).getBackgroundColor(),
        			((IndexEntry) entry.getValue()).getPage(),
        			((IndexEntry) entry.getValue()).getParentId()));
        	}
        }
	}

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	final TocItem item = (TocItem) getItem(position);
    	
    	// A new row is built for each call and convertView is ignored, so the ancestor bars always
    	// match the current item.
    	LinearLayout parentView = new LinearLayout(this.context);
    	
    	if (TableOfContentsActivity.appInstance.getContentFormat() != 2) {
	    	// One color bar per ancestor, each computeMargin wide, colored from the entry's
	    	// background color. getParentId of each entry is read as the next parent id. The chain
	    	// must end at an id with no entry, or this loop never stops.
	    	int width = activity.computeMargin();
	    	// The walk starts at the item's parent, so a top-level item gets no bars.
	    	IndexEntry ancestor = MagazineLibrary.getInstance().getChapters().getEntry(item.parentId);
	    	
	    	// 親項目ごとに色ラベルを並べる
	    	while (ancestor != null) {
		    	TextView colorLabelView = new TextView(this.context);
		    	activity.addTopView(parentView, colorLabelView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				colorLabelView.setBackgroundColor(DisplayUtils.parseCssColor(ancestor.getBackgroundColor()));
				colorLabelView.setWidth(width);
	    		ancestor = MagazineLibrary.getInstance().getChapters().getEntry(ancestor.getParentId());
	    	}
    	}
    	
    	// The inflated item layout fills the rest of the row's width after any bars.
    	LinearLayout itemLayout = (LinearLayout) inflater.inflate(LayoutRes.mrsw_activity_tableofcontents_item, null);
    	parentView.addView(itemLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	
    	// An empty color falls back to a white background and black text.
    	if (!TextUtils.isEmpty(item.backgroundColor)) {
	    	itemLayout.setBackgroundColor(DisplayUtils.parseCssColor(item.backgroundColor));
    	}
    	else {
    		itemLayout.setBackgroundColor(Color.WHITE);
    	}
    	
    	TextView titleTextView = (TextView) itemLayout.findViewById(IdRes.mrsw_activity_toc_item_title);
    	titleTextView.setText(item.title);
    	
    	if (!TextUtils.isEmpty(item.textColor)) {
    		titleTextView.setTextColor(DisplayUtils.parseCssColor(item.textColor));
    	}
    	else {
    		titleTextView.setTextColor(Color.BLACK);
    	}
    	
    	TextView pageTextView = ((TextView) itemLayout.findViewById(IdRes.mrsw_activity_toc_item_page));
    	// The page id is kept in a hidden view and not shown.
    	pageTextView.setText(item.pageId);
    	pageTextView.setVisibility(View.GONE);
    	
        // TocItemClickListener reads this tag to get the page id.
        parentView.setTag(pageTextView);
        
        return parentView;
        
    }
}

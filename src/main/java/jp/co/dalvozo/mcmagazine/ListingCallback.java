/*
 * Callbacks for a window tap and for a book's loaded page IDs.
 */
package jp.co.dalvozo.mcmagazine;

import java.util.ArrayList;

interface ListingCallback {
    public void onWindowTap();

    public boolean onPagesLoaded(String bookId, ArrayList<String> pageIds,
        boolean changePage);
}

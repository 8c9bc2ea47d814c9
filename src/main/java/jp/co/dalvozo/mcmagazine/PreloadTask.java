/*
 * Runs on the UI thread after MagazinePager.schedulePreload. In full mode it gives the current
 * page and its direct neighbours state 2, sets pages beyond preloadDistance from both currentPage
 * and lastPage to state 0, and raises the other state-0 pages to 1.
 */
package jp.co.dalvozo.mcmagazine;

class PreloadTask implements Runnable {
	final MagazinePager pager;
	PreloadTask(MagazinePager pager) {
		this.pager = pager;
	}

	@Override
	public void run() {
    	if(pager.pageViews!= null)
    	{
        	// Choose each page's load state from its distance to the current and last selected page
        	for(int i = 0; i < pager.pageViews.length; i++)
        	{
        		int distance = Math.abs(pager.currentPage - i);
        		int lastDistance = Math.abs(pager.lastPage - i);
        		PageViewControl page = pager.pageViews[i];
            	if(page != null)
            	{
            		if(!pager.compact && distance <= 1)
	            		page.setLoadState(2, distance);
	            	else if(distance > pager.preloadDistance && lastDistance > pager.preloadDistance)
	            		page.setLoadState(0, distance);
	            	else if(page.getState() == 0)
	            		page.setLoadState(1, distance);
            	}
        	}
    	}
    }
}

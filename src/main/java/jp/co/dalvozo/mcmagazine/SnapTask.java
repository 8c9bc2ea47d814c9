package jp.co.dalvozo.mcmagazine;

/**
 * Selects the centred page after a scroll ends, aligns it, then fades the scroll indicators on it
 * and its neighbours.
 */
class SnapTask implements Runnable {
	final MagazinePager pager;
	SnapTask(MagazinePager pager) {
		this.pager = pager;
	}

	@Override
	public void run() {
		pager.selectPage(pager.getCenteredPage());
		if(!pager.compact)
			pager.scrollToPage(true);
		else
			pager.snapToPage();
		
		for(int i = pager.currentPage - 1; i <= pager.currentPage + 1; i++)
        {
        	PageViewControl page = pager.getPageView(i);
        	if(page != null)
        		page.fadeScrollIndicator();
        }
	}
}

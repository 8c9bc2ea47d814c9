/*
 * Runs on the activity handler and redraws the seek bar through the viewer controller of the
 * listener's activity.
 */
package jp.co.dalvozo.mcmagazine;

class ViewerRefreshRunnable implements Runnable {

    final PageLoadProgressListener listener;

    ViewerRefreshRunnable(PageLoadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.viewerController.refreshSeekBarView();
    }
}

/*
 * Turns page progress reports into a seek bar refresh. It ignores the counts and URL and posts a
 * ViewerRefreshRunnable to the activity handler while a viewer controller exists.
 */
package jp.co.dalvozo.mcmagazine;

class PageLoadProgressListener implements PageProgressListener {

    final MagazineViewerActivity activity;

    PageLoadProgressListener(MagazineViewerActivity viewer) {
        this.activity = viewer;
    }

    @Override
    public void onPageProgress(int total, int completed, String url) {
        if (activity.viewerController != null) {
            activity.handler.post(new ViewerRefreshRunnable(this));
        }
    }
}

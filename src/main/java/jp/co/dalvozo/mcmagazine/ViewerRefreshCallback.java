/*
 * Adapts the viewer to Closeable: closing it only calls hideLoadingIndicator on the
 * MagazineViewerActivity it was built with.
 */
package jp.co.dalvozo.mcmagazine;

/**
 * Handed to the secondary screens through AppSettings.setViewerCallback. Each screen closes it
 * once it is shown, which takes the viewer's loading indicator away.
 */
class ViewerRefreshCallback implements Closeable {

    final MagazineViewerActivity activity;

    ViewerRefreshCallback(MagazineViewerActivity viewer) {
        this.activity = viewer;
    }

    @Override
    public void close() {
        activity.hideLoadingIndicator();
    }
}

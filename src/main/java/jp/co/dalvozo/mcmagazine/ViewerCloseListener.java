package jp.co.dalvozo.mcmagazine;

class ViewerCloseListener implements jp.co.dalvozo.mcmagazine.Closeable {

    final MagazineViewerActivity activity;

    ViewerCloseListener(MagazineViewerActivity viewer) {
        this.activity = viewer;
    }

    @Override
    public void close() {
        activity.hideLoadingIndicator();
        activity.showProgressDialog();
        // The cast selects the Closeable overload. Clearing the listener means this close runs
        // once per registration.
        MagazineViewerActivity.session.getController().setStartListener((Closeable) null);
    }
}

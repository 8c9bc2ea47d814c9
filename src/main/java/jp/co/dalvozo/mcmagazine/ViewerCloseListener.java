package jp.co.dalvozo.mcmagazine;

class ViewerCloseListener implements Closeable {

    final MagazineViewerActivity activity;

    ViewerCloseListener(MagazineViewerActivity viewer) {
        this.activity = viewer;
    }

    @Override
    public void close() {
        activity.hideLoadingIndicator();
        activity.showProgressDialog();
        // Clearing the listener means this close runs once per registration.
        MagazineViewerActivity.session.getController().setStartListener(null);
    }
}

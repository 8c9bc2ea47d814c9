package jp.co.dalvozo.mcmagazine;

class ViewerRefreshRunnable implements Runnable {

    final PageLoadProgressListener presenter;

    ViewerRefreshRunnable(PageLoadProgressListener listener) {
        this.presenter = listener;
    }

    @Override
    public void run() {
        // Reads viewerController when run. PageLoadProgressListener checked it at posting time.
        presenter.activity.viewerController.refreshSeekBarView();
    }
}

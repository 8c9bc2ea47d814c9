/*
 * Ends a download task with result -20212 when posted after a delay.
 */
package jp.co.dalvozo.mcmagazine;

class TimeoutRunnable implements Runnable {
    final ContentDownloadTask task;

    TimeoutRunnable(ContentDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.finish(-20212);
    }
}

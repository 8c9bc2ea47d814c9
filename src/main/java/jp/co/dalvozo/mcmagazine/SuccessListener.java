/*
 * Notified by ContentDownloadTask, on its background thread, after a successful copy.
 */
package jp.co.dalvozo.mcmagazine;

public interface SuccessListener {
    public void onSuccess();
}

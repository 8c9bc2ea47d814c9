/*
 * Single-method callback through which a download task reports its status.
 */
package jp.co.dalvozo.mcmagazine;

/**
 * Receives the status code: 0 on success, negative on failure or cancellation.
 */
public interface DownloadResultListener {
    public void onResult(Integer result);
}

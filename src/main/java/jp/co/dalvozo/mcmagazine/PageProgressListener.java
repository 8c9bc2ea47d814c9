/*
 * Callback for page loading progress, giving total and completed counts and the related URL.
 */
package jp.co.dalvozo.mcmagazine;

public interface PageProgressListener {
    void onPageProgress(int total, int completed, String url);
}
